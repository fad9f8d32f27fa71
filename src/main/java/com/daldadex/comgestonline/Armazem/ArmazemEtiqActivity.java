/*
 * Lets a warehouse operator queue product label jobs. A code is typed or scanned, looked up on the
 * remote SQL server, then sent to the server's label queue, saved locally and optionally printed
 * on the configured price printer. Lookup runs in ConsultaProdutoSQL off the UI thread. It writes
 * the shared result set and flags, which its onPostExecute reads and then uses to trigger the
 * launch button when auto-approve is checked. The connection opened in onCreate is reused and
 * reopened on demand by the lookup, and is closed in onDestroy. LoadEtiquetasSQL fills the
 * label-type spinner whose selection becomes the destination.
 */
package com.daldadex.comgestonline.Armazem;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.daldadex.comgestonline.utils.SunmiPrintHelper;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity tying the barcode scanner, product lookup, label-queue insert and printer dispatch
 * together; most state lives in fields shared between the UI listeners and the two AsyncTasks.
 */
public class ArmazemEtiqActivity extends AppCompatActivity {

    /**
     * Local database used both to record each launched label as a 'Q' movement and to read back
     * the latest such movements for the list.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(ArmazemEtiqActivity.this);
    EditText inputSerie;
    EditText inputDestino, inputDcr, inputPVP;
    LinearLayout layVal, layLote,layDestino,layCod2,layLabel;
    Spinner spetiquetas;
    /**
     * Becomes 1 after the first successful launch, so the empty placeholder row is only looked for
     * once.
     */
    int init = 0;
    /**
     * Static list of label-type names returned by SqlHandler.getEtiquetas; it is replaced by a
     * fresh empty list once the spinner adapter has taken it.
     */
    public static List<String> ArrayEtiq = new ArrayList<String>();

    EditText inputQnt,inputLote,inputValidade,inputCod;
    ListView lv;
    /**
     * artigo holds the code being looked up, and artigo8 is the shortened form derived from it in
     * doInBackground. z carries the lookup's error state from the background step to
     * onPostExecute.
     */
    String z, artigo = "", artigo8 = "", PVPA = "0", PVOA = "0", pikok = "0";
    /**
     * Backing list of the movements ListView; launch appends to it and notifies the adapter, so it
     * must be the same object the adapter was built with.
     */
    ArrayList<HashMap<String, String>> list;
    ArrayList<HashMap<String, String>> Linhas;
    ListAdapter2Cor adapter;
    HashMap<String, String> queryValues;
    /**
     * Remote connection opened in onCreate when the server is reachable; ConsultaProdutoSQL
     * retries opening it when null, and onDestroy closes it.
     */
    Connection con;
    Statement s;
    ImageButton btnBarcode;
    /**
     * Set to 1 by the lookup when the query returned at least one row; onPostExecute only reads
     * the result set when it is nonzero.
     */
    int size = 0;
    String cab, lin;
    int icab, ilin, etq, guardado;
    String data;
    CheckBox chk,chkimprimir;
    Cursor cursor;
    int linha = 0;
    Button btnLanca;
    SqlConnectionClass connectionClass;
    String myquery;

    private static final String TAG_SUCCESS = "success";
    /**
     * Progress dialog shared by both AsyncTasks; each onPreExecute replaces it and the matching
     * onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Statement and result set of the latest lookup, written in the background step, read on the
     * UI thread in onPostExecute and closed there afterwards.
     */
    ResultSet rs;
    PreparedStatement ps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_etiquetas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.etiquetas));
        setSupportActionBar(toolbar);
        String apptam = getString(R.string.app_name);
        boolean directo = apptam.startsWith("3bc");
        //Habilita o botão para trás
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The connection is opened up front so a lookup does not pay for it; when the server is
        // unreachable con stays null and the user is told to check the network.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con = null;
            AppStatus.getInstance(this);
            AppStatus.Mensagem(this,"Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        // Printer settings are copied into ArmazemActivity statics: the IP gates printing, the
        // type picks the print path and filters the label list, and the model is passed to the
        // printing activities.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        ArmazemActivity.impip = sharedPreferences.getString("prefIPIPrecos", "");
        ArmazemActivity.imptipo = sharedPreferences.getString("prefImpressoraPrecos", "");
        ArmazemActivity.impmodelo = sharedPreferences.getString("prefImpressoraPrecosEtqDef", "");

        inputCod = (EditText) findViewById(R.id.inputCod);
        inputLote = (EditText) findViewById(R.id.inputLote);
        inputSerie = (EditText) findViewById(R.id.inputSerie);
        inputValidade = (EditText) findViewById(R.id.inputValidade);
        inputDestino = (EditText) findViewById(R.id.inputDestino);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputPVP = (EditText) findViewById(R.id.inputPVP);
        inputDcr = (EditText) findViewById(R.id.inputDcr);
        spetiquetas= (Spinner) findViewById(R.id.spetiquetas);
        lv = (ListView) findViewById(R.id.listview);
        chk = (CheckBox) findViewById(R.id.chkauto);
        chkimprimir = (CheckBox) findViewById(R.id.chkimprimir);
        btnLanca = (Button) findViewById(R.id.btnLanca);

        layVal = (LinearLayout) findViewById(R.id.layVal);
        layLote = (LinearLayout) findViewById(R.id.layLote);
        layDestino = (LinearLayout) findViewById(R.id.layDestino);
        layCod2 = (LinearLayout) findViewById(R.id.layCod2);
        layVal.setVisibility(View.GONE);
        layLote.setVisibility(View.GONE);
        // The destination row is only shown for connectors starting with "3bc"; other connectors
        // keep it hidden but still fill it from the spinner.
        if (!LoginActivity.dbconnector.startsWith("3bc")) {
            layDestino.setVisibility(View.GONE);
        }
        layCod2.setVisibility(View.GONE);
        chk.setChecked(true);

        // Selecting a label type copies its trimmed name into the destination field, which launch
        // validates and sends as the label destination.
        spetiquetas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                inputDestino.setText(spetiquetas.getSelectedItem().toString().trim());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
        // The scanner is only started when camera permission is already granted; otherwise the
        // user is told to enable it in the system settings, and nothing is requested here.
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ArmazemEtiqActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(ArmazemEtiqActivity.this);
                    integrator.addExtra("ASSUME_GS1", true);
                    integrator.initiateScan();
                } else {
                    AppStatus.Mensagem(ArmazemEtiqActivity.this,"Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }
            }
        });

        // Enter on the quantity field only moves focus to the launch button; returning true
        // consumes the key so the launch is not triggered by it.
        inputQnt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER && keyEvent.getAction()==KeyEvent.ACTION_DOWN) {
                    btnLanca.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Launch handler, also reached from the save menu item and from auto-approve after a
        // lookup. It validates the input, unpacks GS1 barcodes, queues the label on the server,
        // records it locally and optionally prints it.
        btnLanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty code aborts before any other field is touched.
                    if (inputCod.length()==0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    // Commas are read as decimal points, so "2,5" parses as 2.5. Only values above
                    // 1000 are rejected: "1500" stops the launch, an empty field becomes "1", and
                    // text that does not parse shows the same range message.
                    if (inputQnt.length() > 0 && Float.parseFloat(inputQnt.getText().toString().trim().replace(",", ".")) > 1000) {
                        Toast.makeText(getApplicationContext(),"Introduza a Quantidade entre 1-1000",Toast.LENGTH_LONG).show();
                        return;
                    } else if (inputQnt.length()==0) {
                        inputQnt.setText("1");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(),"Introduza a Quantidade entre 1-1000",Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty destination blocks launch unless the connector starts with "sage", in
                // which case the fixed type "Etiqueta" is used.
                try {
                    if (inputDestino.length()==0) {
                        if (!LoginActivity.dbconnector.startsWith("sage")) {
                            Toast.makeText(getApplicationContext(), "Introduza o Tipo da Etiqueta", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            inputDestino.setText("Etiqueta");
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Scanner control characters are removed first so the length test and the GS1
                // parsing see only the payload; the cleaned code is written back to the field.
                String lido = AppStatus.removeScanchr(inputCod.getText().toString().trim());
                inputCod.setText(lido);
                Log.e("Leitor 1", lido);
                // Only codes longer than 15 characters are treated as GS1-128; a plain 13-digit
                // EAN skips this block and keeps the lot and expiry already in the fields.
                if (lido.trim().length() > 15) {
                    new GS1Code128Data(lido,'\f');
                    // GS1Code128Data leaves its results in a static map keyed by application
                    // identifier; when both 01 and 02 are present, 02 runs second and wins the
                    // code field.
                    if (GS1Code128Data.data.containsKey("01")) {
                        inputCod.setText(GS1Code128Data.data.get("01"));lido = inputCod.getText().toString().trim();
                        Log.e("GS1 01", GS1Code128Data.data.get("01"));
                    }
                    if (GS1Code128Data.data.containsKey("02")) {
                        inputCod.setText(GS1Code128Data.data.get("02"));lido = inputCod.getText().toString().trim();
                        Log.e("GS1 02", GS1Code128Data.data.get("02"));
                    }
                    // The lot is cleared before the lot identifiers are applied so a previous
                    // scan's lot cannot carry over; when both 10 and 230 are present, 230 wins.
                    inputLote.setText("");
                    if (GS1Code128Data.data.containsKey("10")) {
                        inputLote.setText(GS1Code128Data.data.get("10"));
                    }
                    if (GS1Code128Data.data.containsKey("230")) {
                        inputLote.setText(GS1Code128Data.data.get("230"));
                    }
                    // Expiry comes from AI 17, and AI 15 overrides it when both exist; with
                    // neither, the field is emptied. With only 17, the else branch below leaves
                    // its value in place.
                    if (GS1Code128Data.data.containsKey("17")) {
                        inputValidade.setText(GS1Code128Data.data.get("17"));
                    } else {
                        inputValidade.setText("");
                    }
                    if (GS1Code128Data.data.containsKey("15")) {
                        inputValidade.setText(GS1Code128Data.data.get("15"));
                    } else if (!GS1Code128Data.data.containsKey("17")) {
                        inputValidade.setText("");
                    }
                    if (GS1Code128Data.data.containsKey("3102")) {
                    }
                    if (GS1Code128Data.data.containsKey("3103")) {
                    }
                    if (GS1Code128Data.data.containsKey("21")) {
                        inputSerie.setText(GS1Code128Data.data.get("21"));
                    }
                    if (GS1Code128Data.data.containsKey("30")) {
                    }
                    if (GS1Code128Data.data.containsKey("37")) {
                    }
                }


                // Values for the local movement row are taken after GS1 parsing, so the stored
                // code is the extracted identifier, not the raw scan.
                queryValues = new HashMap<String, String>();
                String codartigo= inputCod.getText().toString();
                String lote= inputLote.getText().toString();
                String serie= inputLote.getText().toString();
                String val= inputValidade.getText().toString();
                String des= inputDestino.getText().toString();
                String qnt = inputQnt.getText().toString();

                queryValues.put("artigo", codartigo.trim());
                // The code doubles as the description because no description is read from the
                // lookup here.
                queryValues.put("descricao", codartigo.trim());
                queryValues.put("lote", lote.trim());
                queryValues.put("validade", val.trim());
                queryValues.put("origem", "Etiquetas");
                queryValues.put("destino", des.trim());
                queryValues.put("quantidade", qnt.trim().replaceAll(",","."));
                // Type "Q" is the same value CarregaUltimasLinhas filters on, so these rows are
                // the ones shown when the activity reopens.
                queryValues.put("tipo", "Q");
                queryValues.put("estado", "9");
                queryValues.put("operador", LoginActivity.dbvendedor);
                queryValues.put("dbprofile", LoginActivity.dbprofile);

                SqlHandler sqlHandler = new SqlHandler();
                // For a "(portatil)" destination on a "3bc" connector, nothing is sent to the
                // server queue and the status is set to OK directly, so the label is only recorded
                // locally and printed below.
                if (des.contains("(portatil)") && LoginActivity.dbconnector.startsWith("3bc")) {
                    sqlHandler.statusMessage="OK";
                }else{
                    sqlHandler.InsereEtiquetaSQL(codartigo, qnt, des);
                }
                // Any status other than OK is shown to the user as the error text, and the code
                // field is cleared for a new scan.
                if (sqlHandler.statusMessage == "OK") {
                    // The movement is stored locally only after the server accepted the label, so
                    // the list reflects queued labels.
                    db.insertlinhaMov(queryValues, "Q", "");
                    inputCod.setText("");
                    inputLote.setText("");
                    inputValidade.setText("");
                    inputQnt.setText("");
                    inputCod.requestFocus();
                    Toast.makeText(getApplicationContext(), "Etiqueta de produto lançada", Toast.LENGTH_SHORT).show();
                    // Atualiza a lista
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("movref", codartigo.trim());
                    map.put("movlot", lote.trim());
                    map.put("movdes", des.trim());
                    map.put("movqnt", qnt.trim().replaceAll(",","."));
                    map.put("estado", "0");
                    // The empty placeholder row at index 0 is dropped only on the first successful
                    // launch in this activity; init then stays 1.
                    if (init == 0) {
                        if (list.size() > 0 && list.get(0).isEmpty()) list.remove(0);
                        init = 1;
                    }
                    AppStatus.Ok(ArmazemEtiqActivity.this);
                    list.add(map);
                    adapter.notifyDataSetChanged();
                    //imprime etiqueta
                    if (chkimprimir.isChecked() || (des.contains("(portatil)") && LoginActivity.dbconnector.startsWith("3bc"))) {
                        // With no printer IP configured, printing is refused for every printer
                        // type.
                        if (ArmazemActivity.impip.trim().length() != 0) {
                            // The label data is cleared and then reloaded for this code; the
                            // non-empty barcode test after these two calls decides whether there
                            // is anything to print.
                            AppStatus.limpaetq();
                            if (codartigo.length() != 0) {
                                SqlHandler sh = new SqlHandler();
                                sh.GetDadosEtqArtigo(codartigo, codartigo);
                                if (PrintingActivity.codigobarras.length() != 0) {
                                    // The first character of the printer type picks the path: "0"
                                    // and "1" start a printing activity with the model and IP and
                                    // quantity 1 in auto mode, and "2" prints directly through
                                    // SunmiPrintHelper when it is in label mode.
                                    if (ArmazemActivity.imptipo.startsWith("0")) {
                                        Intent myIntent = new Intent(getApplicationContext(), PrintingActivity.class);
                                        myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
                                        myIntent.putExtra("ip", ArmazemActivity.impip);
                                        myIntent.putExtra("quantidade", "1");
                                        myIntent.putExtra("auto", "1");
                                        startActivity(myIntent);
                                    } else if (ArmazemActivity.imptipo.startsWith("1")) {
                                        Intent myIntent = new Intent(getApplicationContext(), XprintActivity.class);
                                        myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
                                        myIntent.putExtra("ip", ArmazemActivity.impip);
                                        myIntent.putExtra("quantidade", "1");
                                        myIntent.putExtra("auto", "1");
                                        startActivity(myIntent);
                                    } else if (ArmazemActivity.imptipo.startsWith("2")) {
                                        if (SunmiPrintHelper.getInstance().isLabelMode()) {
                                            setService();
                                            SunmiPrintHelper.getInstance().printEtiqueta(des);
                                        } else {
                                            Toast.makeText(ArmazemEtiqActivity.this, R.string.toast_12, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    AppStatus.Mensagem(ArmazemEtiqActivity.this, "Não consegui recolher dados para imprimir a etiqueta.");
                                }
                            }
                        } else {
                            AppStatus.Mensagem(ArmazemEtiqActivity.this, "Não existe impressora de Preços configurada no PDA.");
                        }
                    }
                } else {
                    // On failure the code is cleared but lot, expiry and quantity are kept for a
                    // retry.
                    inputCod.setText("");
                    inputCod.requestFocus();
                    Toast.makeText(getApplicationContext(), sqlHandler.statusMessage, Toast.LENGTH_LONG).show();
                    AppStatus.Wrong(ArmazemEtiqActivity.this);
                }
            }
        });

        // Leaving the code field with text in it starts a lookup. The code moves into artigo and
        // the visible fields are cleared until onPostExecute refills them.
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {// código
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && inputCod.getText().toString().trim().length() > 0) {
                    artigo = inputCod.getText().toString().trim();
                    inputCod.setText("");
                    inputDcr.setText("");
                    inputPVP.setText("");
                    inputQnt.setText("");
                    new ConsultaProdutoSQL().execute();
                }
            }
        });
        // Recent movements are loaded first so the list exists before any launch appends to it.
        CarregaUltimasLinhas();
        // The label types load in the background; until then the spinner is empty and destination
        // must be typed, except under the "sage" default.
        new LoadEtiquetasSQL().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A scan result puts the code in the field and moves focus to quantity; if the code field
        // held focus, losing it fires the lookup listener.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            String scanData = scanResult.getContents();
            inputCod.setText(scanData);
            artigo = inputCod.getText().toString().trim();
            if (artigo.toString().length() > 0) {
                inputQnt.requestFocus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            // Result code 100 restarts the activity with its own intent, which reloads the list
            // and the label types from scratch.
            switch (resultCode) {
                case 100:
                    //limpa results
                    Intent refresh = getIntent();
                    finish();
                    startActivity(refresh);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the stock lines for the current code and profile, and rebinds the list to stock
     * columns only when rows exist. The query text is handed to DatabaseHandler through its static
     * myquery before getLinhasStk reads it.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and (artigo LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(artigo)) + " )";
        list = db.getLinhasStk(0);
        Log.e("LIST", list.toString());
        if(list.size()!=0){
            adapter = new ListAdapter2Cor(this, list, R.layout.list_linhas_artigo,
                    new String[] {"stkref", "stkloc", "stkqnt", "stklot","estado"}, new int[] {
                    R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});
            lv.setAdapter(adapter);
        }
        return list;
    }

    /**
     * Rebinds the list to the last 20 'Q' movements of the current profile, newest first.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {
        Toast.makeText(getApplicationContext(), "A Carregar movimentos...", Toast.LENGTH_SHORT).show();
        // The values are escaped with sqlEscapeString because this query is built as a string
        // rather than bound.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and tipo='Q' order by id DESC LIMIT 20 ";
        list = db.getLinhasMov(0);
        // An empty result gets one empty map, so the list is never empty when the adapter is
        // built; launch removes it on first use.
        if (list.size() == 0) list.add(new HashMap<String, String>());
        if(list.size()!=0){
            adapter = new ListAdapter2Cor(this, list, R.layout.list_linhas_artigo,
                    new String[] {"movref", "movdes", "movqnt", "movlot", "estado"}, new int[] {
                    R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});
            lv.setAdapter(adapter);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        // Closes the shared connection; a close failure is only logged.
        super.onDestroy();
        try {
            if (con != null)
                con.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Save runs the same click handler as the launch button, so all its validation applies;
        // cancel clears only code and quantity.
        switch (id) {
            case R.id.action_guardar:
                btnLanca.performClick();
                return true;
            case R.id.action_cancel:
                inputCod.setText("");
                inputQnt.setText("");
                return true;
            // Leaving through the home button releases the printer service that LoadEtiquetasSQL
            // started for printer type "2".
            case android.R.id.home:
                SunmiPrintHelper.getInstance().deInitSunmiPrinterService(this);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Polls the helper's printer state every 2000 ms while it still reports the check state, by
     * re-posting itself on a Handler; the found state or any other state ends the polling.
     */
    private void setService() {
        if (SunmiPrintHelper.getInstance().sunmiPrinter != SunmiPrintHelper.FoundSunmiPrinter) {
            if (SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.CheckSunmiPrinter) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setService();
                    }
                }, 2000);
            } else if (SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.LostSunmiPrinter) {

            }
        }

    }

    /**
     * Looks up the code held in artigo on the remote server. The background step only prepares and
     * runs the query and sets size and z; onPostExecute reads the row, fills the fields and may
     * launch the label.
     */
    class ConsultaProdutoSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable, so the user can dismiss the dialog; the task itself keeps running.
            pDialog = new ProgressDialog(ArmazemEtiqActivity.this);
            pDialog.setMessage("A Carregar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Flags are reset per lookup so a previous result or error cannot leak into this one.
            z = "";
            size = 0;
            artigo8 = artigo;
            // artigo8 is a shortened code used as a second barcode match by the "sage" query. For
            // a 14-character code it keeps the first 8 characters, or characters 1–7 when it
            // starts with 020/021/022. For example, "02112345678901" gives "2112345", and any
            // other code longer than 6 characters keeps its first 7, so "2912345000123" gives
            // "2912345".
            if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) {
                if (artigo.trim().length() >= 7) {
                    if (artigo.length() == 14) { //códigos internos
                        artigo8 = artigo.substring(0, 8);
                        if (artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022"))
                            artigo8 = artigo.trim().substring(1, 8);
                    } else if (artigo.length() > 6) {
                        artigo8 = artigo.substring(0, 7);
                    }
                } else if (artigo.length() > 6) {
                    artigo8 = artigo.substring(0, 7);
                }
            } else if (artigo.length() > 6) {
                artigo8 = artigo.substring(0, 7);
            }
            try {
                // The connection is reopened here if onCreate could not open it, so a lookup works
                // once the network returns.
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemEtiqActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }
                if (con == null) {
                    z = "Erro ao ligar ao server";
                } else {
                    // valores ligados aos parâmetros da query, pela ordem dos '?'
                    String[] params = new String[0];
                    // Query text is chosen by connector prefix; params lists the bound values in
                    // the order of the '?' marks.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // Matches the code against reference, the art_cbp column or the cba
                        // barcode table. prcfinal is art_ppp when art_pmt is 1, otherwise art_ven
                        // reduced by art_ppp percent. For example, art_ven 10 and art_ppp 20 give
                        // 8.00. art_ppp itself is shown with one decimal only when art_pmt is 2.
                        SqlConnectionClass.sqlquery = "select art_ref,art_dcr,art_qnt,art_ven,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal from art where art_ref=? OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE ART_CBA=?) ";
                        params = new String[] {artigo, artigo, artigo};
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // Same lookup as above, except the barcode table value is trimmed on both
                        // sides before comparison.
                        SqlConnectionClass.sqlquery = "select art_ref,art_dcr,art_qnt,art_ven,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal from art where art_ref=? OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE RTRIM(LTRIM(ART_CBA))=?) ";
                        params = new String[] {artigo, artigo, artigo};
                    }else if (LoginActivity.dbconnector.startsWith("sage")){
                        SqlConnectionClass.sqlquery = "select (select top 1 CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) from ItemSellingPrices where "+
                                "ItemSellingPrices.SizeID=0 and ItemSellingPrices.ItemID=Item.ItemID and "+
                                "ItemSellingPrices.PricelineID=1) as art_ppp,"+
                                "CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) AS prcfinal,"+
                                "Item.AvailableQty as art_qnt,"+
                                "Item.ItemID as art_ref,"+
                                "ItemNames.Description as art_dcr, "+
                                "CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) AS art_ven "+
                                "FROM ItemSellingPrices,ItemNames,Item "+
                                "left join POSIdentity on Item.ItemID=POSIdentity.PosItemID and POSIdentity.ItemID=? " +
                                " where ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and Item.ItemID=ItemNames.ItemID and " +
                                "ItemNames.LanguageID='PTG' and ItemSellingPrices.PricelineID=? and " +
                                "(Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        // Bound in order: POSIdentity join code, price line, item id, barcode,
                        // shortened barcode artigo8, and the POS item id subquery.
                        params = new String[] {artigo, LoginActivity.dbprice, artigo, artigo, artigo8, artigo};
                    }else if (LoginActivity.dbconnector.startsWith("phc")){
                        SqlConnectionClass.sqlquery = "XXX";
                    }
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps =null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < params.length; i++) {
                        ps.setString(i + 1, params[i]);
                    }
                    rs = null;
                    rs = ps.executeQuery();
                    // For "3bc.pt" and "3bcmysql" the presence of a row is tested by advancing and
                    // stepping back, so onPostExecute's next() lands on the first row. Other
                    // connectors use isBeforeFirst, which does not move the cursor.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        if (rs.next()) {
                            size = 1;
                            rs.previous();
                        }
                    } else {
                        if (rs.isBeforeFirst() == true) {
                            size = 1;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                z = "Erro..";
            }
            return null;
        }


        @Override
        protected void onPostExecute(String f_url) {
            // Runs on the UI thread and reads the shared result set left by doInBackground, then
            // closes it at the end.
            pDialog.dismiss();
            if (size != 0) {
                try {
                    try {
                        // Only the first row is used; the returned reference replaces the typed or
                        // scanned code in the field.
                        rs.next();
                        inputCod.setText(rs.getString("art_ref").trim());
                        inputDcr.setText(rs.getString("art_dcr").trim());
                        inputPVP.setText(rs.getString("prcfinal").trim());
                        //Aprova automatico
                        if (chk.isChecked()) {
                            if (rs.getString("prcfinal").trim().length()>0) {
                                btnLanca.performClick();
                            }else{
                                AppStatus.Mensagem(ArmazemEtiqActivity.this,"Artigo sem Preço");
                            }
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        z = "Erro SQL";
                        Log.e("Erro", "Erro SQL");
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    Log.e("Erro", "Erro Null");
                }
            } else if (!z.startsWith("Erro")) {
                // A lookup with no row and no error counts as product not found.
                Log.e("z", z);
                // Setting z to "OK" on the not-found path means the "Erro" block below does not
                // also report it as a connection error.
                z = "OK";
                inputCod.setText("");
                inputDcr.setText("");
                inputPVP.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
                AppStatus.Wrong(ArmazemEtiqActivity.this);
                AppStatus.Mensagem(ArmazemEtiqActivity.this,"Produto não encontrado.\n" + artigo);
            }
            Log.e("zzz", z);
            // Both a failed connection and an exception during the query ("Erro..") end here with
            // the same no-connection message and cleared fields.
            if (z.startsWith("Erro")) {
                inputCod.setText("");
                inputDcr.setText("");
                inputPVP.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
                AppStatus.Mensagem(ArmazemEtiqActivity.this,"Sem conexão ao Servidor.");
            }
            // Statement and result set are closed after each lookup; the fields are reassigned by
            // the next one.
            try {
                if (rs != null)
                    rs.close();
                if (ps != null)
                    ps.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    //Carrega Etiquetas
    class LoadEtiquetasSQL extends AsyncTask<String, String, String> {

        /**
         * Loads the label-type names for the configured printer type into the spinner, and starts
         * the printer service for type "2".
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemEtiqActivity.this);
            pDialog.setMessage("A Carregar etiquetas...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the screen stays blocked until the label list has loaded.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The list comes from SqlHandler.getEtiquetas filtered by the printer type read from
            // preferences in onCreate.
            SqlHandler sqlHandler = new SqlHandler();
            ArrayEtiq = new ArrayList<String>();
            ArrayEtiq = sqlHandler.getEtiquetas(ArmazemActivity.imptipo);
            return null;
        }

        /**
         * Builds the spinner adapter from the loaded list, which also selects the first entry and
         * so fills the destination field.
         */
        protected void onPostExecute(String f_url) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ArmazemEtiqActivity.this, R.layout.spinner, ArrayEtiq);
                    spetiquetas.setAdapter(adapter);
                    // The adapter keeps the list object it was given, so pointing the static field
                    // at a new list does not empty the spinner.
                    ArrayEtiq = new ArrayList<String>();
                }
            });
            // Printer type "2" starts the helper service here and polls until it leaves the check
            // state, so a later launch can print in label mode.
            if (ArmazemActivity.imptipo.startsWith("2")) { // impressoras sunmi
                SunmiPrintHelper.getInstance().initSunmiPrinterService(ArmazemEtiqActivity.this);
                setService();
            }
        }
    }
}
