/*
 * Runs a price screen for the warehouse. A code is typed or scanned into inputCod, and
 * ConsultaProdutoSQL looks it up on the server. The result fills the description, price, discount
 * and stock fields, plus cost and margin fields when cost viewing is enabled, and then moves focus
 * to the new-price field. Every lookup is followed by LoadLocalStocksSQL, which fills the list
 * with promotion rows for the same code. Saving runs gravapreco, which updates the price on the
 * server and in the local database unless the price was left empty, records a label and can pass
 * label data to a printer activity. The connection, result set and progress dialog are activity
 * fields shared by these steps.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Keeps all screen state in fields. The two AsyncTask inner classes read and write those fields,
 * and the promotion task is started from the end of the lookup task.
 */
public class ArmazemPrecoActivity extends AppCompatActivity {

    /**
     * Local database handle. It receives a new PVP only after the server update reports OK.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    int imprimir = 0;
    String statusMessage;

    /**
     * Holds the code as read. artigo8 holds the shortened form used for barcode matching. Both
     * tasks recompute these fields, so the promotion task overwrites the values the lookup left.
     */
    String artigo = "";
    String artigo8 = "";
    /**
     * Prices kept from the last successful lookup. They stay "0" until the first row is read.
     */
    String PVPA = "0";
    String PVOA = "0";

    String pikok="0";

    /**
     * Filled by doInBackground and read row by row in onPostExecute, which closes both at its end.
     */
    PreparedStatement preparedStatement;
    ResultSet resultSet;
    /**
     * Shared progress dialog. Each task creates a new one in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Set to 1 when the lookup query returned at least one row. It is reset to 0 at the start of
     * every lookup and decides which branch onPostExecute takes.
     */
    int size = 0;
    SqlConnectionClass connectionClass;
    /**
     * Shared connection. It is opened in onCreate when the server answers, otherwise it stays null
     * and the lookup opens it later. onBackPressed closes it.
     */
    Connection con;
    int guardado=0;
    /**
     * Set to 1 when a save runs with an empty PVP. The save then skips the price update, records
     * only the label and prints the existing price.
     */
    int etq = 0;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    private static final String TAG_SUCCESS = "success";
    String myquery;
    String data;
    Statement statement;

    Cursor cursor = null;
    int linha = 0;
    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Uses no grouping and at most two decimals, so 25.0 formats as "25" and 12.5 as "12.5".
     */
    DecimalFormat df = new DecimalFormat("#####.##");
    ListAdapter2Cor adapter;

    int icab;
    int ilin;
    String cab;
    String lin;

    /**
     * Promotion rows from SqlHandler.getProdutosEmPromo. They are keyed by the doc, ini, fim, num,
     * prc, tipo, prca and ppp names that the list adapter maps to views.
     */
    ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();

    Button btnVer, btnLanca;
    ImageButton btnBarcode;
    EditText inputCod, inputDcr, inputQnt, inputPVO, inputDSC,
            inputPVP, inputMED, inputPCU, inputMRG1, inputMRG2;
    CheckBox chkimprimir;
    ListView lv;

    HashMap<String, String> queryValues;
    // true while a lookup's result moves the focus from the code field to the price field
    boolean focoDaConsulta;

    /**
     * Assigned only in pullWakeLock, so releaseWakeLock must come after it.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Builds the screen, prepares the connection, loads printer preferences and wires the
     * listeners. Views are looked up before any listener that uses them is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.armazem_preco);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String titulo = getString(R.string.consultaprecos);
        toolbar.setTitle(titulo);
        setSupportActionBar(toolbar);
        final String versao= getString(R.string.app_name);
        versao.startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The connection is opened up front only when the server answers. Otherwise con stays null
        // and the user is told; ConsultaProdutoSQL tries to connect again on the next lookup.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con = null;
            AppStatus.getInstance(this);
            AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }
        if (LoginActivity.dbconnector.startsWith("sage")) {
            TextView thist = (TextView) findViewById(R.id.tdsc);
            thist.setText("PVP1");
            thist = (TextView) findViewById(R.id.tpva);
            thist.setText("PVP" + LoginActivity.dbprice.trim());
            thist = (TextView) findViewById(R.id.tpvn);
            thist.setText("Novo " + LoginActivity.dbprice.trim());
        }

        // Copies the printer settings into the static fields of ArmazemActivity that gravapreco
        // reads. An empty IP turns printing off even when the checkbox is ticked.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        ArmazemActivity.impip=sharedPrefs.getString("prefIPIPrecos","");
        ArmazemActivity.imptipo=sharedPrefs.getString("prefImpressoraPrecos","");
        ArmazemActivity.impmodelo=sharedPrefs.getString("prefImpressoraPrecosEtqDef","");


        inputCod = (EditText) findViewById(R.id.inputCod);
        inputDcr = (EditText) findViewById(R.id.inputDcr);
        inputPVO = (EditText) findViewById(R.id.inputPVO);
        inputDSC = (EditText) findViewById(R.id.inputDSC);
        inputPVP = (EditText) findViewById(R.id.inputPVP);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputMED = (EditText) findViewById(R.id.inputMED);
        inputPCU = (EditText) findViewById(R.id.inputPCU);
        inputMRG1 = (EditText) findViewById(R.id.inputMRG1);
        inputMRG2 = (EditText) findViewById(R.id.inputMRG2);
        lv = (ListView) findViewById(R.id.list);

        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnVer = (Button) findViewById(R.id.btnVer);
        chkimprimir=(CheckBox) findViewById(R.id.chkimprimir);

        data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        btnBarcode=(ImageButton) findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning starts only when camera permission is granted. The ASSUME_GS1 extra
                // goes to the scanner, and the result returns through onActivityResult.
                if(ContextCompat.checkSelfPermission(ArmazemPrecoActivity.this, android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
                    IntentIntegrator scanIntegrator =
                            new IntentIntegrator(ArmazemPrecoActivity.this);
                    scanIntegrator.addExtra("ASSUME_GS1", true);
                    scanIntegrator.initiateScan();
                }else{
                    AppStatus.Mensagem(ArmazemPrecoActivity.this,"Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }
            }
        });

        // Leaving the code field triggers the lookup, so a scan followed by a focus change needs
        // no button press. The lookup's own move to the price field is not the user leaving it.
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !focoDaConsulta) {
                    btnVer.performClick();
                }
            }
        });

        // Pressing Enter with more than 6 characters in the price field treats the text as a code.
        // For example, "5601234567890" scanned into the price field after a lookup moves to
        // inputCod and starts a new lookup. Every Enter key-down is consumed, so a short value
        // stays as the price and the keyboard's own action does not run.
        inputPVP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (inputPVP.getText().toString().length() > 6) {
                        inputCod.setText(inputPVP.getText().toString());
                        inputPVP.setText("");
                        btnVer.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        // While focused, the save button text is orange when PVP has 8 or fewer characters and
        // black otherwise. It turns black again when focus leaves.
        btnLanca.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (inputPVP.getText().toString().length() > 8) {
                        btnLanca.setTextColor(getResources().getColor(R.color.preto));
                    } else {
                        btnLanca.setTextColor(getResources().getColor(R.color.laranja));
                    }
                } else {
                    btnLanca.setTextColor(getResources().getColor(R.color.preto));
                }

            }
        });
        // Checks run in this order: the code is required, an empty PVP sets etq, the discount is
        // required, and the server must answer. Only then does the confirmation or the save
        // follow.
        btnLanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (inputCod.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(),
                                "Introduza o Cod. /Ref.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                try {
                    // etq is cleared before the check so a value from an earlier click does not
                    // carry over.
                    etq=0;
                    if (inputPVP.getText().toString().trim().length() == 0) {
                        etq=1;
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                try {
                    // The lookup fills the discount field from art_ppp, so it is normally empty
                    // only when no lookup has filled the form.
                    if (inputDSC.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(),
                                "Introduza o Desconto", Toast.LENGTH_LONG).show();
                        return;
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                if (AppStatus.getInstance(ArmazemPrecoActivity.this).isServerAvailable()) {
                    // When no price was typed, the user must confirm. "Sim" saves with the
                    // existing price; "Nao" only logs and leaves the form as it is.
                    if (etq>0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ArmazemPrecoActivity.this);

                        alert.setTitle("Continuar?");
                        alert.setMessage("Não introduziu Preço, deseja lancar a etiqueta com o preço existente?");

                        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d("AlertDialog","Positive");
                                gravapreco();
                            }
                        });

                        alert.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d("AlertDialog","Negative");
                            }
                        });

                        alert.show();
                    }else{
                        gravapreco();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Sem ligação ao servidor.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // consultar o artigo lido
        btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (inputCod.getText().toString().trim().length() > 0) {
                    // The cleaned value is written back so the field shows exactly what will be
                    // queried.
                    String lido=AppStatus.removeScanchr(inputCod.getText().toString().trim());
                    inputCod.setText(lido);
                    Log.e("Leitor 1",lido);
                    // A read longer than 15 characters is parsed as GS1 data with '\f' as the
                    // separator, and the parsed values are read back through the static
                    // GS1Code128Data.data map. Identifier 01 replaces the code. Identifier 02,
                    // when present, wins because it is applied afterwards.
                    if (lido.trim().length()>15){
                        new GS1Code128Data (lido, '\f');
                        if (GS1Code128Data.data.containsKey("01")) {
                            inputCod.setText(GS1Code128Data.data.get ("01"));
                            Log.e("GS1 01",GS1Code128Data.data.get ("01"));
                        }
                        if (GS1Code128Data.data.containsKey("02")) {
                            inputCod.setText(GS1Code128Data.data.get ("02"));
                        }
                        if (GS1Code128Data.data.containsKey("10")) {

                        }
                        if (GS1Code128Data.data.containsKey("230")) {

                        }
                        if (GS1Code128Data.data.containsKey("17")) {

                        }
                        if (GS1Code128Data.data.containsKey("15")) {

                        }
                        if (GS1Code128Data.data.containsKey("3102")) {

                        }
                        if (GS1Code128Data.data.containsKey("3103")) {

                        }
                        if (GS1Code128Data.data.containsKey("21")) {

                        }
                        if (GS1Code128Data.data.containsKey("30")) {

                        }
                        if (GS1Code128Data.data.containsKey("37")) {

                        }

                    }
                    // Checked again because GS1 parsing may have replaced the field's text.
                    if (inputCod.getText().toString().trim().length() != 0) {
                        new ConsultaProdutoSQL().execute();
                    }
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position,
                                    long id) {

            }
        });

    }

    /**
     * Closes the shared connection before finishing. A failure while closing is only logged.
     */
    @Override
    public void onBackPressed() {
        try{
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A non-null result is a scan. Its contents go to the code field and the lookup starts at
        // once, skipping the cleaning and GS1 parsing that btnVer does.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String lido = scanningResult.getContents();
            inputCod.setText(lido);
            if (inputCod.getText().toString().trim().length() > 0) {
                new ConsultaProdutoSQL().execute();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
            // For other results, code 100 restarts this activity with the same intent.
            if (resultCode == 100) {
                Intent refresh = getIntent();
                finish();
                startActivity(refresh);
            }
        }
    }

    /**
     * Hides the soft keyboard for the window of v. It does nothing when the input service is
     * unavailable.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Shows statusMessage in a dialog. OK dismisses it and also finishes the activity when the
     * message does not start with "Erro" and the offline check on ArmazemActivity passes.
     */
    public void Mensagem() {
        AlertDialog alertDialog = new AlertDialog.Builder(ArmazemPrecoActivity.this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(statusMessage);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!statusMessage.startsWith("Erro") && ArmazemActivity.offline == "1") {
                    finish();
                }
            }
        });
        alertDialog.show();

    }

    // Manter o ecra ligado

    public void pullWakeLock() {
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, until releaseWakeLock is called.
        PowerManager powermanager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powermanager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        mWakeLock.release();
    }


    /**
     * Shows only the cancel (opt1) and save (opt2) actions, with their own icons and titles. opt3
     * to opt5 are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        MenuItem item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.ic_action_cancel);
        item.setTitle("Cancelar");
        item.setVisible(true);

        item = menu.findItem(R.id.opt2);
        item.setIcon(R.drawable.ic_action_save);
        item.setTitle("Gravar");
        item.setVisible(true);

        item = menu.findItem(R.id.opt3);
        item.setIcon(R.drawable.ic_action_search);
        item.setVisible(false);

        item = menu.findItem(R.id.opt4);
        item.setIcon(R.drawable.ic_action_share);
        item.setVisible(false);

        item = menu.findItem(R.id.opt5);
        item.setIcon(R.drawable.ic_action_accept);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.opt1:
                // Cancel clears the same ten fields that a save clears and empties the promotion
                // list. The connection stays open.
                inputCod.setText("");
                inputDcr.setText("");
                inputPVO.setText("");
                inputDSC.setText("");
                inputPVP.setText("");
                inputQnt.setText("");
                inputMED.setText("");
                inputPCU.setText("");
                inputMRG1.setText("");
                inputMRG2.setText("");

                lv.setAdapter(null);
                return true;
            case R.id.opt2:
                // Save goes through btnLanca so it gets the same validation and confirmation.
                btnLanca.performClick();
                return true;
            case R.id.opt3:
                return true;
            case R.id.opt4:
                return true;
            case R.id.opt5:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only after the checks in btnLanca. It updates the price when etq is 0, always records a
     * label, optionally prints, then clears the form and returns focus to the code field.
     */
    private void gravapreco() {
        String codigo = inputCod.getText().toString().trim();
        String PVPT = inputPVP.getText().toString().trim();
        String PVOT = inputPVO.getText().toString().trim();
        // A PVP above 9999 is refused before anything reaches the server. For example, 12500 stops
        // here and 12.5 goes on. An empty PVP skips this check.
        if (PVPT.length()>0){
            if (Double.parseDouble(PVPT)>9999){
                AppStatus.Mensagem(this,"O Valor colocado no PVP é demasiado elevado, verifique pf.");
                return;
            }
        }
        SqlHandler sqlhand=new SqlHandler();
        // The local database is changed only when the server call reports OK, so the device never
        // shows a price the server rejected.
        if (etq==0) {
            // atualizar o PVP
            sqlhand.AlteraPVPSQL(codigo, PVPT);
            if (sqlhand.statusMessage == "OK") {
                //Atualizar a DB Local
                db.updateArtigoPVP(codigo, PVPT);
                Toast.makeText(getApplicationContext(),
                        "Atualizado com Sucesso no Servidor", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Ligação ao Servidor falhou.", Toast.LENGTH_LONG).show();
            }
        }
        // Lancar a etiqueta na tabela
        sqlhand.InsereEtiquetaSQL(codigo, "1","");
        //***********Optar por imprimir***********
        if (chkimprimir.isChecked() && ArmazemActivity.impip.trim().length()!=0) {
            AppStatus.limpaetq();
            if (codigo.length()!=0) {
                PrintingActivity.codigobarras = inputCod.getText().toString().trim();
                PrintingActivity.nomeproduto = inputDcr.getText().toString().trim();
                PrintingActivity.refproduto=inputCod.getText().toString().trim();
                // With etq 1 the existing price from the PVO field is printed, otherwise the new
                // PVP. For example, PVO 3.99 with an empty PVP prints 3.99.
                PrintingActivity.precoproduto = (etq == 1) ? PVOT : inputPVP.getText().toString().trim();
                PrintingActivity.precoanterior= "0";
                if (PrintingActivity.codigobarras.length()!=0){
                    // The printer-type preference picks the activity: "0" starts PrintingActivity
                    // and "1" starts XprintActivity. Any other value starts nothing, though the
                    // static fields are already set. "quantidade" is the quantity field's text,
                    // which the lookup fills from art_qnt.
                    if (ArmazemActivity.imptipo.startsWith("0")){
                        Intent intent = new Intent(getApplicationContext(), PrintingActivity.class);
                        intent.putExtra("modelo", ArmazemActivity.impmodelo);
                        intent.putExtra("ip", ArmazemActivity.impip);
                        intent.putExtra("quantidade", inputQnt.getText().toString());
                        intent.putExtra("auto", "1");
                        startActivity(intent);
                    }else if (ArmazemActivity.imptipo.startsWith("1")){
                        Intent intent = new Intent(getApplicationContext(), XprintActivity.class);
                        intent.putExtra("modelo", ArmazemActivity.impmodelo);
                        intent.putExtra("ip", ArmazemActivity.impip);
                        intent.putExtra("quantidade", inputQnt.getText().toString());
                        intent.putExtra("auto", "1");
                        startActivity(intent);
                    }
                }
            }
        }
        // etq is reset here and at the start of each save. The next save is a price update
        // unless PVP is empty again.
        etq=0;
        inputCod.setText("");
        inputDcr.setText("");
        inputPVO.setText("");
        inputDSC.setText("");
        inputPVP.setText("");
        inputQnt.setText("");
        inputMED.setText("");
        inputPCU.setText("");
        inputMRG1.setText("");
        inputMRG2.setText("");

        // The focus move is posted 200 ms later, so it runs after this click and the field
        // clearing have been handled on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                inputPVP.clearFocus();
                inputCod.requestFocus();
            }
        }, 200);
    }

    /**
     * Looks a product up on the server in the background. The open ResultSet is kept in a field
     * and read on the UI thread in onPostExecute, which then starts the promotion task.
     */
    class ConsultaProdutoSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPrecoActivity.this);
            pDialog.setMessage("A Carregar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Reset so the status and row flag of an earlier lookup cannot leak into this one.
            statusMessage = "";
            size = 0;
            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;
            // Codes with the listed prefixes are shortened for barcode matching. For example,
            // "20123456789012" (14 characters) gives "20123456", "02012345678901" gives "2012345"
            // after dropping the leading 0, and "2012345678901" gives "2012345". Any other code
            // longer than 6 characters keeps its first 7, so "5601234567890" gives "5601234".
            if (artigo.startsWith("29") || artigo.startsWith("27")
                    || artigo.startsWith("22") || artigo.startsWith("21")
                    || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) {
                if (artigo.trim().length() >= 7) {
                    if (artigo.length()==14){
                        artigo8 = artigo.substring(0, 8);
                        if (artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022")){
                            artigo8 = artigo.trim().substring(1, 8);
                        }
                    }else{
                        artigo8 = artigo.substring(0, 7);
                    }
                }
            }else{
                if (artigo.length() > 6) {
                    artigo8 = artigo.substring(0, 7);
                }
            }
            try {
                // Connects again here when onCreate left con null and the server now answers.
                if (con == null && AppStatus.getInstance(ArmazemPrecoActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }
                if (con == null) {
                    statusMessage = "Erro ao ligar ao server";
                } else {
                    // valores a passar a query pela ordem dos "?"
                    ArrayList<String> parametros = new ArrayList<String>();
                    // The 3bc connectors pass the full code three times. It matches the reference,
                    // art_cbp, or a barcode in cba that points to the reference.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // prcfinal is art_ppp when art_pmt is 1. Otherwise it is
                        // art_ven*(1-art_ppp/100) rounded to 2 places, so 10.00 with 20 gives
                        // 8.00. art_ppp comes back as one-decimal text only when art_pmt is 2, and
                        // as "XX" otherwise.
                        SqlConnectionClass.sqlquery = "select art_med,art_pcu,art_ref,art_dcr,art_qnt,art_ven,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal from art where art_ref="
                                + "? OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE ART_CBA=?) ";
                        parametros.add(artigo);
                        parametros.add(artigo);
                        parametros.add(artigo);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "select art_med,art_pcu,art_ref,art_dcr,art_qnt,art_ven,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal from art where art_ref="
                                + "? OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE ART_CBA=?) ";
                        parametros.add(artigo);
                        parametros.add(artigo);
                        parametros.add(artigo);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // The sage query takes six parameters, in this order: the code for the
                        // POSIdentity join, the dbprice line, the code as ItemID, the code as
                        // Barcode, artigo8 as Barcode, and the code as POSItemID. prcfinal is
                        // empty, so PVP starts blank and saving asks the no-price question.
                        SqlConnectionClass.sqlquery=
                                "select AverageCostPrice as art_med,(select top 1 CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) from ItemSellingPrices where ItemSellingPrices.SizeID=0 and ItemSellingPrices.ItemID=Item.ItemID and ItemSellingPrices.PricelineID=0) as art_pcu," +
                                        "(select top 1 CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) from ItemSellingPrices where ItemSellingPrices.SizeID=0 and ItemSellingPrices.ItemID=Item.ItemID and ItemSellingPrices.PricelineID=1) as art_ppp," +
                                        "'' as prcfinal,Item.AvailableQty as art_qnt" +
                                        ",Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) AS art_ven " +
                                        "FROM ItemSellingPrices,ItemNames,Item left join POSIdentity on Item.ItemID=POSIdentity.PosItemID and POSIdentity.ItemID=?" +
                                        "  where ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and Item.ItemID=ItemNames.ItemID" +
                                        " and ItemNames.LanguageID='PTG' and ItemSellingPrices.PricelineID=?" +
                                        " and (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        parametros.add(artigo);
                        parametros.add(LoginActivity.dbprice);
                        parametros.add(artigo);
                        parametros.add(artigo);
                        parametros.add(artigo8);
                        parametros.add(artigo);
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }
                    Log.e("Query",SqlConnectionClass.sqlquery);
                    preparedStatement = null;
                    if (con != null) // if con is not null then
                    {
                        // sent query to server and get result
                        preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                        // JDBC parameters are numbered from 1, hence i + 1.
                        for (int i = 0; i < parametros.size(); i++) {
                            preparedStatement.setString(i + 1, parametros.get(i));
                        }
                    }
                    resultSet = null;
                    resultSet = preparedStatement.executeQuery();
                    // The MySQL connectors test for a row by stepping to it and back, so the
                    // next() in onPostExecute lands on the first row. The others use
                    // isBeforeFirst, which is true only when rows exist and does not move the
                    // cursor.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        if (resultSet.next() != false) {
                            size = 1;
                            resultSet.previous(); // Move to BFR 1st Row for
                            // default
                        }
                    }else {
                        if (resultSet.isBeforeFirst()) {
                            size = 1;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                statusMessage = "Erro..";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if (size != 0) {
                try {
                    try {
                        // Only the first row is read; any further matches are ignored.
                        resultSet.next();
                        // Dados do Artigo
                        inputCod.setText(resultSet.getString("art_ref").trim());
                        inputDcr.setText(resultSet.getString("art_dcr").trim());
                        // A NullPointerException while reading, such as from a null column, is
                        // caught by the outer handler and only logged. Fields set before it keep
                        // their values.
                        inputPVO.setText(resultSet.getString("art_ven")
                                .trim());

                        inputDSC.setText(resultSet.getString("art_ppp")
                                .trim());
                        inputPVP.setText(resultSet.getString("prcfinal").trim());
                        inputQnt.setText(resultSet.getString("art_qnt").trim());
                        // Margins are shown only when pvercst is "1". MRG1 is 100*(PVO/MED-1) and
                        // MRG2 uses PCU instead of MED. For example, PVO 15 and MED 12 give 25. A
                        // zero cost gives a non-finite quotient.
                        if (LoginActivity.pvercst.equals("1")) {
                            inputMED.setText(resultSet.getString("art_med").trim());
                            inputPCU.setText(resultSet.getString("art_pcu").trim());
                            String p = String
                                    .valueOf(df.format(100 * ((Float.parseFloat(inputPVO.getText().toString().trim()) / Float.parseFloat(inputMED.getText().toString().trim())) - 1)));
                            inputMRG1.setText(p);
                            p = String
                                    .valueOf(df.format(100 * ((Float.parseFloat(inputPVO.getText().toString().trim()) / Float.parseFloat(inputPCU.getText().toString().trim())) - 1)));
                            inputMRG2.setText(p);
                        } else {
                            inputMED.setText("");
                            inputPCU.setText("");
                            inputMRG1.setText("");
                            inputMRG2.setText("");
                        }
                        PVPA = inputPVP.getText().toString().trim();
                        PVOA = inputPVO.getText().toString().trim();
                        // mudar o focus para o PVP
                        focoDaConsulta = true;
                        // requestFocus takes focus from inputCod and runs its listener while the
                        // flag is true, so btnVer is not clicked and no second lookup starts. The
                        // flag is cleared right away so that later user focus changes trigger
                        // lookups again.
                        inputPVP.requestFocus();
                        focoDaConsulta = false;
                        // Selecting the whole price lets a typed value replace the looked-up one.
                        inputPVP.selectAll();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                        statusMessage = "Erro SQL";
                        Log.e("Erro", "Erro SQL");
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                    Log.e("Erro", "Erro Null");
                }
            } else {
                Log.e("z",statusMessage);
                // With no row, statusMessage becomes "Erro CONN" for an unknown code as well as
                // for a failed connection, so the error block below also runs.
                statusMessage = "Erro CONN";
                inputCod.setText("");
                inputDcr.setText("");
                inputPVO.setText("");
                inputDSC.setText("");
                inputPVP.setText("");
                inputQnt.setText("");

                inputCod.requestFocus();
            }
            Log.e("zzz",statusMessage);
            // Clears the product fields after any error, including a SQL error raised while
            // reading a row that was found.
            if (statusMessage.startsWith("Erro")){
                inputCod.setText("");
                inputDcr.setText("");
                inputPVO.setText("");
                inputDSC.setText("");
                inputPVP.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
            }
            try {
                // Closed here rather than in doInBackground because the row had to be read first.
                if (resultSet != null) {
                    resultSet.close();
                }
                if (preparedStatement != null) {
                    preparedStatement.close();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Promotions load after every lookup, success or not. The task reads inputCod, which
            // now holds art_ref from the row or has been cleared.
            new ArmazemPrecoActivity.LoadLocalStocksSQL().execute();

        }
    }
	// *****Vericar se o artigo tem Promoção - inicio
    class LoadLocalStocksSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPrecoActivity.this);
            pDialog.setMessage("A Carregar Promoções...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Fetches the promotion rows for the current code through SqlHandler. It uses its own code
         * shortening, not the lookup's connection.
         */
        @Override
        protected String doInBackground(String... arg0) {
            // Unlike the lookup, codes without the listed prefixes are not shortened. Matching
            // codes of 7 or more characters also cut artigo to 7. For example, "20123456789012"
            // gives artigo8 "20123456" and artigo "2012345".
            artigo8 = artigo = inputCod.getText().toString().trim();
            if (artigo.startsWith("29") || artigo.startsWith("27")
                    || artigo.startsWith("22") || artigo.startsWith("21")
                    || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) {
                if (artigo.trim().length() >= 7) {
                    if (artigo.length()==14){
                        artigo8 = artigo.substring(0, 8);
                        if (artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022")){
                            artigo8 = artigo.trim().substring(1, 8);
                        }
                    }else{
                        artigo8 = artigo.substring(0, 7);
                    }
                    artigo = artigo.substring(0, 7); // Ref de Balança
                }
            }
            SqlHandler sqlhand=new SqlHandler();
            Lista=null;
            // Lista is replaced by whatever getProdutosEmPromo returns for this code.
            Lista=sqlhand.getProdutosEmPromo(artigo, artigo8);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    // Each key is mapped in order to the view id at the same position. The adapter
                    // is detached first so the list shows only the new promotion rows.
                    adapter = new ListAdapter2Cor(
                            ArmazemPrecoActivity.this, Lista,
                            R.layout.list_linhas_promo, new String[] { "doc", "ini",
                            "fim", "num", "prc", "tipo", "prca", "ppp" }, new int[] {
                            R.id.doc, R.id.ini, R.id.fim, R.id.num, R.id.prc, R.id.tipo, R.id.prca, R.id.ppp });
                    // updating listview
                    lv.setAdapter(null);
                    lv.setAdapter(adapter);
                }
            });
        }
    }
// *****Verificar se o Artigo tem Promoção - fim

}
