/*
 * Lists the unpaid documents for the entity whose id arrives as the "pid" intent extra, and lets
 * the user email or Bluetooth-print a statement of them. When LoginActivity.dboffline starts with
 * "1", rows and totals come from the local database through DatabaseHandler, steered by the static
 * DatabaseHandler.myquery that is set right before each call. Otherwise LoadPenClientsSQL fetches
 * them from SqlHandler off the main thread. Both paths fill the same row layout and total spinner,
 * but they leave the statement text in different static buffers. For that reason the email and
 * print handlers pick their source with the same dboffline test. Tapping a row opens
 * DetalhesCompraActivity.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.utils.TestPrinter;
import com.daldadex.comgestonline.utils.WoosimPrnMng;
import com.daldadex.comgestonline.utils.printerFactory;
import com.sdk.bluetooth.android.BluetoothPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class PendentesporFornecedorActivity extends AppCompatActivity {

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PENDENTES = "pencli";

    private static final String TAG_TDD = "tdd";
    private static final String TAG_NUM  = "num";
    private static final String TAG_DATE  = "date";
    private static final String TAG_TOT  = "tot";
    private static final String TAG_PGO  = "pgo";
    private static final String TAG_PEN  = "pen";

    private static final String TAG_PID = "pid";
    private static final String TAG_NAME ="name";
    private static final String TAG_EMAIL ="email";
    private static final String TAG_SUMTOT = "sumtot";
    private static final String TAG_PENTOTCLI = "pentotcli";




    String pid, name, pen,tdd,num,date,tot, pgo;
    EditText txtName,  txtSumtot;
    Spinner spinner;
    private ProgressDialog pDialog;
    Button btnPrint, btnEmail;
    ListView lv;
    BluetoothPrinter mPrinter;
    int success;
    JSONParser jParser = new JSONParser();
    ListAdapter2Cor adapter;
    List<String> PenSumTot = new ArrayList<String>();
    DatabaseHandler db=DatabaseHandler.getInstance(this);;
    String cemail, sumtot;
    JSONArray pencli = null;
    JSONArray pencli2 = null;
    JSONObject json;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pendentes_entidade);

        // Above Gingerbread this lifts StrictMode's checks on the main thread, so blocking work
        // done there, such as the Bluetooth printing in the click handler, is not reported or
        // refused.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.listapendentes));
        setSupportActionBar(toolbar);
        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        spinner = (Spinner) findViewById(R.id.inputnamepen);
        btnEmail = (Button) findViewById(R.id.btnEmail);
        btnPrint = (Button) findViewById(R.id.btnPrint);
        lv = (ListView) findViewById(R.id.list);
        Intent i = getIntent();
        // Every query below filters on pid. Log.d throws on a null message, so the caller must
        // supply this extra.
        pid = i.getStringExtra(TAG_PID);
        Log.d("pid nos pendentes:", pid);
        // Starts as an empty list so it is not null before the online task replaces it.
        PenClients = new ArrayList<HashMap<String, String>>();

        // Static buffers shared through SqlHandler. Online the email body reads sb and the printout
        // reads sbprinter (on the device, DatabaseHandler's texts), so they are restarted here to hold
        // only this screen's text.
        SqlHandler.sb = new StringBuilder();
        SqlHandler.sbprinter = new StringBuilder();

        // Offline mode reads everything from the device database; the else branch talks to the
        // server instead.
        if (LoginActivity.dboffline.startsWith("1")){
            DatabaseHandler dbHandler= DatabaseHandler.getInstance(this);
            // Full SELECT over tabpen: penent matches pid, pentent is 'F', and dbprofile matches
            // the login profile. Both values pass through sqlEscapeString, which quotes them and
            // doubles any inner quote. The statement is stored in the shared static immediately
            // before getAllPendentes, the next DatabaseHandler call.
            DatabaseHandler.myquery="SELECT  * FROM tabpen WHERE penent LIKE "+DatabaseUtils.sqlEscapeString(String.valueOf(pid))+" and pentent LIKE 'F' and dbprofile LIKE "+DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile))+" ";


            ArrayList<HashMap<String, String>> pendOfflineList = dbHandler.getAllPendentes();
            if(pendOfflineList.size() != 0) {

                // Keys are tabpen column names, mapped in order to the same seven views that the
                // online adapter fills using its TAG keys.
                ListAdapter2Cor adapter = new ListAdapter2Cor(this, pendOfflineList,
                        R.layout.list_pendentes_entidade, new String[]{"penent", "pendata", "pentdoc", "pendoc", "pentot","penpago", "penpend"}, new int[]{
                        R.id.pid, R.id.date, R.id.tdd, R.id.num, R.id.tot,R.id.pgo, R.id.pen});
                lv.setAdapter(adapter);

                // Loads the total spinner and the entity name from the local tables, which the
                // print and email texts rely on.
                CarregaTotais();

            }else {

                // With no open documents offline, the screen shows a toast and closes at once.
                AppStatus.Toast(getApplicationContext(),"Não foram encontrados pendentes.");
                finish();

            }

        }  else {


            // Online, data is only requested when the server answers; otherwise the list stays
            // empty and a toast explains why.
            if (AppStatus.getInstance(this).isServerAvailable()) {
                new LoadPenClientsSQL().execute();
            } else {
                try {
                    Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        }


        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The recipient comes from cemail. The body is chosen by the same offline test
                // used for loading.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{cemail});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Resumo de Documentos por Liquidar");
                // Offline text is the name followed by DatabaseHandler's detail and footer texts.
                // Online text is whatever SqlHandler.sb holds, which onCreate reset to a fresh
                // builder before loading.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, LoginActivity.dboffline.startsWith("1")
                        ? name + "\n\n" + DatabaseHandler.detalhes + "\n" + DatabaseHandler.rodape : SqlHandler.sb.toString());
                // The message/rfc822 type makes the chooser offer mail clients rather than every
                // share target.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Contas Correio :"));
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null adapter means the device has no Bluetooth, and the click is ignored
                // without any message.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (mBluetoothAdapter == null) {
                    return;
                }
                if (!mBluetoothAdapter.isEnabled()) {
                    Toast.makeText(getApplicationContext(), "Deve ligar o Bluetooth. ", Toast.LENGTH_LONG).show();
                } else {

                    // The statement is built in five parts. cab holds the company name; rua holds
                    // the address, recipient and column heading; det holds the document lines; rod
                    // holds the total; rod2 holds the closing lines and paper feed.
                    StringBuilder cab = new StringBuilder(),rua = new StringBuilder(), det = new StringBuilder(),rod = new StringBuilder(), rod2 = new StringBuilder();

                    cab.append(LoginActivity.empnome.toString()).append("\n");

                    rua.append(LoginActivity.empmorada).append("\n");
                    rua.append(LoginActivity.empcodpostal).append("\n");
                    rua.append("NIF.:  ").append(LoginActivity.empcontrib).append("\n");
                    rua.append("Tel.:  ").append(LoginActivity.emptelefone).append("\n");
                    rua.append("Email: ").append(LoginActivity.empemail).append("\n");
                    rua.append("\n\n");
                    rua.append("Exmo.(s) Cliente\n");
                    // name is null on a fresh online screen until the task returns at least two
                    // totals entries, so it prints as an empty line.
                    rua.append(name == null ? "" : name).append("\n");
                    rua.append("\n\n");
                    rua.append("Documentos em divida:\n");
                    rua.append("-----------------------------------------------\n");

                    rua.append("DATA").append("         ").append("Documento").append("         ").append("TOTAL").append("       ").append("PEND").append("\n");
                    rua.append("-----------------------------------------------\n");

                    // Document lines come from DatabaseHandler.detalhesprinter offline and from
                    // SqlHandler.sbprinter online, mirroring the email body choice.
                    det.append(LoginActivity.dboffline.startsWith("1") ? DatabaseHandler.detalhesprinter.toString() : SqlHandler.sbprinter.toString());

                    // Online, the total is the sumtot string taken from the second entry of the
                    // server's totals list.
                    rod.append(LoginActivity.dboffline.startsWith("1") ? DatabaseHandler.rodape.toString() : "Total em Divida: " + sumtot + "\n");
                    rod2.append("\n");
                    rod2.append("...................").append("\n");
                    rod2.append("\n\n");
                    rod2.append("Cumprimentos").append("\n");
                    rod2.append("\n\n");
                    rod2.append("\n\n");
                    rod2.append("\n\n");
                    rod2.append("\n\n");

                    // Picks the printer driver from the configured printer string. A value
                    // starting with "SPRT" or "Tiii", or one without any ':', goes to the SDK
                    // BluetoothPrinter. A value containing ':' that starts with neither prefix
                    // goes to the printer-manager branch below.
                    if (LoginActivity.dbstrPrinter.startsWith("SPRT") || LoginActivity.dbstrPrinter.startsWith("Tiii") || !LoginActivity.dbstrPrinter.contains(":") ) {
                        mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
                        // Only a "Tiii" prefix selects the TIII type. "SPRT" and colon-free names
                        // such as "MyPrinter" fall to T9.
                        if (!LoginActivity.dbstrPrinter.startsWith("SPRT") && LoginActivity.dbstrPrinter.startsWith("Tiii"))
                            mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
                        else
                            mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);

                    // open() returns a status. Only 0 leads to printing and closing, 2 shows a
                    // no-connection toast, and any other value does nothing.
                    int check = mPrinter.open();

                    if (check == 0) {
                            // One command array is sent before the header and the total, the other
                            // before the address block and closing lines, so those sections print
                            // in different text modes.
                            byte[] IMP_txt_grande = {0x1D, 0x21, 0x10};
                            byte[] IMP_txt_normal = {0x1D, 0x21, 0x0};

                            // Printing Cabecalho
                            mPrinter.send(IMP_txt_grande);
                            mPrinter.send(Funcoes.convertToASCII2(cab.toString()));

                            mPrinter.send(IMP_txt_normal);
                            mPrinter.send(Funcoes.convertToASCII2(rua.toString()));

                            mPrinter.setPrinter(4);
                            mPrinter.setPrinter(4);
                            mPrinter.setPrinter(10, 80);

                            // Printing Descricao
                            mPrinter.send(Funcoes.convertToASCII2(det.toString() + "\n"));

                            // Printing Rodape
                            mPrinter.send(IMP_txt_grande);
                            mPrinter.send(Funcoes.convertToASCII2(rod.toString()));

                            // Printing Ultimas Linhas
                            mPrinter.send(IMP_txt_normal);
                            mPrinter.send(Funcoes.convertToASCII2(rod2.toString()));

                            mPrinter.setPrinter(4);


                            // Finish communication with bluetooth printer
                            mPrinter.close();

                        } else if (check == 2) {
                            Toast.makeText(getApplicationContext(), "Sem conexão á Impressora", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (LoginActivity.dbstrPrinter.contains(":")) {
                            try {
                                // For printer strings containing ':' the assembled text is handed
                                // over through MainScreenActivity's static fields. The printer
                                // manager is then created from the configured string and a
                                // TestPrinter. The active-printer preference is saved as 1 first.
                                SharedPref.saveActivePrinter(PendentesporFornecedorActivity.this, 1);
                                String macAddress = LoginActivity.dbstrPrinter.toString();
                                // StringBuilder.append returns the same builder, so cab itself now
                                // also holds rua, and rod also holds rod2.
                                MainScreenActivity.cab = cab.append(rua);
                                MainScreenActivity.det = det;
                                MainScreenActivity.rod = rod.append(rod2);
                                TestPrinter testPrinter = new TestPrinter(0, PendentesporFornecedorActivity.this, "A", "B", "C", "D", "12345678", "2025-01-01", "12:30", "SHORT", "LONG", 0.0, 0.0, "23", "0", "€");
                                mPrnMng = printerFactory.createPrnMng(PendentesporFornecedorActivity.this,
                                        macAddress, testPrinter);

                            } catch (Exception ex) {
                                // Any failure while creating the manager only surfaces as a toast
                                // with the exception message.
                                Toast.makeText(PendentesporFornecedorActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
            }
        });



        lv.setFastScrollEnabled(true);
        // Opens the document detail for the tapped row.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String num;
                // With a connector starting with "phc", the key is read from the tdd view instead
                // of the num view. Either way it travels under the "num" extra.
                if (LoginActivity.dbconnector.startsWith("phc")) {
                    TextView textView = (TextView) view.findViewById(R.id.tdd);
                    num = textView.getText().toString();
                } else {
                    TextView textView = (TextView) view.findViewById(R.id.num);
                    num = textView.getText().toString();
                }
                Intent in = new Intent(getApplicationContext(), DetalhesCompraActivity.class);

                in.putExtra(TAG_NUM, num);
                Log.d("pid dos pendentes:", pid);

                // Started with request code 100.
                startActivityForResult(in, 100);
            }
        });



    }

    private List<String> CarregaTotais()
    {

        // Here myquery holds only a condition, unlike the full SELECT in onCreate, and it is set
        // just before getTagPendentes. Replacing either string changes what the other call would
        // see.
        DatabaseHandler.myquery="penent LIKE "+DatabaseUtils.sqlEscapeString(String.valueOf(pid))+" and pentent='F' and dbprofile LIKE "+DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile));
        List<String> TotalPendetes = db.getTagPendentes();
        // the supplier's name for the printed and shared statement (online it comes with the server's text)
        Cursor forn = db.getReadableDatabase().rawQuery("SELECT name FROM tabfor WHERE pidfor=? and dbprofile=?", new String[]{pid, LoginActivity.dbprofile});
        // If the profile has no tabfor row for this pid, name becomes "". The cursor is closed
        // before the totals are checked.
        name = forn.moveToFirst() ? forn.getString(0) : "";
        forn.close();

        // An empty totals list leaves the spinner without an adapter. The list is still returned.
        if(TotalPendetes.size() != 0) {

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TotalPendetes);
            spinner.setAdapter(dataAdapter);
        }

        return TotalPendetes;
    }

    /**
     * Check if we are connected to Internet.
     *
     */
    public boolean isNetworkAvailable() {
        // Same check as in PendentesActivity: true on the first network in the CONNECTED state,
        // false if the manager or array is missing.
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager == null){
            return false;
        }
        NetworkInfo[] networks = manager.getAllNetworkInfo();
        if(networks!= null){
            for(int i = 0; i < networks.length; i++){
                if(networks[i].getState() == NetworkInfo.State.CONNECTED){
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Detail rows for the list. It is set in onCreate and replaced by the background task with the
     * server's rows.
     */
    ArrayList<HashMap<String, String>> PenClients;

    /**
     * Loads the online rows and totals. onPreExecute and onPostExecute run on the main thread,
     * while doInBackground runs on a worker thread that only assigns the two fields.
     */
    class LoadPenClientsSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(PendentesporFornecedorActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // Two separate SqlHandler requests for the same pid: detail rows first, then the name
            // and total list.
            SqlHandler pendent = new SqlHandler();
            PenClients = null;
            PenClients = pendent.getDetalhesPendenteFor(pid);
            PenSumTot = null;
            PenSumTot = pendent.getTotalPendenteFor(pid);

            return null;

        }

        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            Log.d("Pendentes do Fornecedor", "A FINALIZAR");
            // onPostExecute already runs on the main thread, so runOnUiThread executes this block
            // immediately rather than queuing it.
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("Pendentes do Fornecedor", "VOU ESCREVER LIST");

                    // The spinner shows every entry of PenSumTot, so online it lists the name and
                    // then the total.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PendentesporFornecedorActivity.this, android.R.layout.simple_list_item_1, PenSumTot);
                    spinner.setAdapter(dataAdapter);
                    // getTotalPendenteFor gives [name, total], or no total when nothing came back.
                    if (PenSumTot.size() > 1) {
                        // With zero or one entries, name and sumtot keep their earlier values.
                        name = PenSumTot.get(0);
                        sumtot = PenSumTot.get(1);
                    }

                    // The TAG keys select the server fields that fill the same seven views used by
                    // the offline adapter.
                    adapter = new ListAdapter2Cor(PendentesporFornecedorActivity.this, PenClients, R.layout.list_pendentes_entidade,
                            new String[]{TAG_PID, TAG_DATE, TAG_TDD, TAG_NUM, TAG_TOT,TAG_PGO, TAG_PEN}, new int[]{
                            R.id.pid, R.id.date, R.id.tdd, R.id.num, R.id.tot,R.id.pgo, R.id.pen});
                    // updating listview
                    lv.setAdapter(adapter);
                }
            });


        }

    }


    //############################################################################################
    // Menu multi-opções

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Of the five shared menu slots, only print and email are shown.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem opt1 = menu.findItem(R.id.opt1);
        opt1.setIcon(R.drawable.ic_action_save);
        opt1.setTitle("Guardar");
        opt1.setVisible(false);
        MenuItem opt2 = menu.findItem(R.id.opt2);
        opt2.setIcon(R.drawable.ic_printer);
        opt2.setTitle("Imprimir");
        opt2.setVisible(true);
        MenuItem opt3 = menu.findItem(R.id.opt3);
        opt3.setIcon(R.drawable.ic_action_email);
        opt3.setTitle("Enviar Email");
        opt3.setVisible(true);
        MenuItem opt4 = menu.findItem(R.id.opt4);
        opt4.setIcon(R.drawable.ic_action_sort_by_size_off);
        opt4.setTitle("Cardex Offline");
        opt4.setVisible(false);
        MenuItem opt5 = menu.findItem(R.id.opt5);
        opt5.setIcon(R.drawable.ic_action_sort_by_size);
        opt4.setTitle("Cardex");
        opt5.setVisible(false);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Print and email reuse the buttons' click handlers through performClick, so the menu and
        // the buttons behave the same. The hidden slots are consumed with no action, and Up closes
        // the screen.
        switch (item.getItemId()) {

            // botão salvar
            case R.id.opt1:

                return true;

            case R.id.opt2:
                btnPrint.performClick();
                return true;

            case R.id.opt3:
                btnEmail.performClick();
                return true;

            case R.id.opt4:

                return true;

            case R.id.opt5:

                return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //###############################################################################################

    //impressora
    private WoosimPrnMng mPrnMng = null;
    String print ="";

}
