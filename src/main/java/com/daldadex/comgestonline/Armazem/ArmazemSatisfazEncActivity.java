/*
 * Runs the order-picking screen. It first lists customers or documents with pending orders; when
 * modo starts with "2" it goes straight to the order lines. The user picks a row in lv2, and
 * reference, lot, validity, ordered and available quantity are then filled from a tapped line, a
 * typed code or a scanned GS1 barcode. LoadVerRefSQL matches the code against the selected order,
 * LoadStocksRefSQL lists lots into lv1, and the launch button writes the quantity through
 * SqlHandler.AtualizaLinhaEncSQL before LoadListArtigosSQL reloads the lines. The tasks share con,
 * resultSet, preparedStatement, pDialog and Lista, and many steps branch on the prefix of
 * LoginActivity.dbconnector.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * UI listeners and the AsyncTask subclasses below both read and write the fields of this activity.
 * A value set in a task's doInBackground is read back in that task's onPostExecute, which runs on
 * the UI thread. Order state therefore carries from one step to the next through these fields, not
 * through method arguments.
 */
public class ArmazemSatisfazEncActivity extends AppCompatActivity {


    private static final String TAG_SUCCESS = "success";

    //Variaveis
    EditText inputCod;
    EditText inputLote;
    EditText inputValidade;
    EditText inputQnt;
    EditText inputExiste;
    EditText inputPik;
    EditText inputQntEnc;
    EditText inputQntInt;
    TextView txtCaixas;
    TextView txtLastCaixa;
    Button btnLanca;
    Button btnLimpa;
    Button btnEnvia;
    ListView lv1;
    ListView lv2;
    LinearLayout layrem;
    LinearLayout laycxa;
    Spinner lista;

    //Variaveis Sql
    SqlConnectionClass connectionClass;
    Connection con;
    String statusMessage;
    PreparedStatement preparedStatement;
    ResultSet resultSet;
    String aaa = "";
    ListAdapter2Cor adapter;
    /**
     * Each task's onPreExecute replaces this single field with a new progress dialog, and that
     * task's onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    //Variaveis Serviços Texto para Voz
    TextToSpeech t1;

    //Variaveis Não sei
    HashMap<String, String> queryValues;
    String myquery;
    String qntant = "0";
    String local;
    String data;
    /**
     * The box value from the "caixa" column of a sage lookup. After a successful launch it is
     * shown in txtLastCaixa and spoken through AppStatus.
     */
    String caixalida = "";
    String pikid = "";
    String pikok = "0";
    /**
     * Starts at 0 so that the first onItemSelected call, which the spinner fires when its adapter
     * is set, is skipped. Only later selections copy the code into inputPik.
     */
    int init = 0;
    /**
     * The fetch size reported by the last query. LoadVerRefSQL.onPostExecute fills the form only
     * when this is above 0; otherwise it clears the form with a "not found" toast.
     */
    int sqlok = 0;
    /**
     * Becomes 1 after the sage box-preparation message has been shown, so LoadListArtigosSQL shows
     * it at most once per activity instance.
     */
    int initcxa=0;
    /**
     * Passed as the third argument of getDetalhesComEnc on the first line load while l2 is 2, then
     * dropped to 0 for every later reload.
     */
    int inicial = 1;


    //Variaveis encomendas
    String chave1 = "";
    /**
     * The key taken from the row most recently tapped in lv2. A customer row also copies it into
     * chave1; an order-line row only logs it.
     */
    String chave = "";
    String myref = "";
    String cab;
    String descricao = "";
    String lin;
    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Replaced wholesale by each load task in doInBackground and then handed to a new
     * ListAdapter2Cor in onPostExecute. The adapter built last owns the list it was given.
     */
    ArrayList<HashMap<String, String>> Lista = new ArrayList<>();
    /**
     * The extra lot filter placed into the 3bcsql or eticadata lookup. It is empty when no lot was
     * typed, and the code that fills the parameters depends on where the text is spliced.
     */
    String sqllotes = "";
    /**
     * The key of the selected order line. An empty value means no line is bound, and the launch
     * button refuses to write. It is set by a tap on a line row or by the lin_chv column of a
     * lookup, and cleared after each write or reset.
     */
    String linchv = "";
    /**
     * Held as text. "1" or "0" comes from the NS marker on a tapped line; a count comes from the
     * eticadata lookup. Any value that parses above zero routes the flow through LoadNumSeriesSQL
     * to show the line's serial numbers.
     */
    String nserie = "";
    /**
     * The quantity a barcode carries. It is reset to "1" on each focus change of inputCod and set
     * from the weight or count fields of a GS1 scan. It feeds the automatic quantity choice when
     * qntauto is on.
     */
    String qntlida = "1";
    int icab;
    int ilin;
    /**
     * Set to 1 when the typed quantity exceeds the available stock. It makes the launch button ask
     * for confirmation before writing, and only that confirmation branch resets it to 0.
     */
    int stop=0;
    /**
     * Tells the serial-number dialog what to do on OK. With 1 (set after a write) it clears the
     * form and reloads the lines. With 0 (set before a write) it only shows the serials.
     */
    int lanca =0;
    /**
     * Chooses the numeric keypad's caption and what happens to its result. The value 3 means the
     * picked quantity and 4 means inteiros; 1 and 2 only change the caption.
     */
    int posicao=0;
    /**
     * With 1, imprimeetq and the A4 and PDF menu entries may act. imprimeetq sets it to 0 after
     * its check, and the Inicio button sets it back to 1 for a new separation.
     */
    int novosep=1;
    /**
     * The inteiros value of the tapped order line, kept apart from the inputQntInt field and
     * passed as the last argument of AtualizaLinhaEncSQL. A long GS1 scan resets it to "0".
     */
    String inteirosinit="0";


    JSONParser jsonParser = new JSONParser();
    Cursor cursor = null;
    int linha = 0;
    /**
     * Holds 1 while lv2 shows the customer list (set by LoadListClientesSQL) and 2 while it shows
     * order lines (set by LoadListArtigosSQL). The lv2 click handler and LoadListArtigosSQL branch
     * on it.
     */
    int l2 = 0;
    /**
     * Comes from the launching intent. The value "1" selects lookups bound to the chosen customer
     * or line. The value "2" starts directly on order lines and makes Inicio reload lines instead
     * of customers.
     */
    String modo = "0";
    /**
     * The box value from the intent, passed unchanged to every getDetalhesComEnc call.
     */
    String caixainit = "0";
    /**
     * The movement type from the intent. The launch button writes only when it equals "V" ignoring
     * case; any other value falls through to the error branch.
     */
    String tipomov="V";
    protected PowerManager.WakeLock mWakeLock;


    /**
     * Read from preferences in onCreate. The three flags control, in order, whether a matched
     * lookup asks for confirmation before launching, whether the quantity is filled from the
     * barcode automatically, and which layout is inflated.
     */
    Boolean separapede=false;
    Boolean qntauto=false;
    Boolean naopedelotes=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Preferences are read before setContentView because naopedelotes decides which layout is
        // inflated.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // A comma-separated preference becomes the inside of a quoted SQL list by turning each
        // comma into quote-comma-quote. For example "A,B" becomes "A','B", which the list queries
        // can wrap in outer quotes.
        MainScreenActivity.docsatenc=prefs.getString("prefSatdocori","0").replace(",","','");
        MainScreenActivity.sersatenc=prefs.getString("prefSatserori","").replace(",","','");
        separapede=prefs.getBoolean("prefSatseppede",true);
        qntauto=prefs.getBoolean("prefSatsepqnt",false);
        ArmazemActivity.impip=prefs.getString("prefIPIDocumentos","");
        ArmazemActivity.imptipo=prefs.getString("prefImpressoraDocumentos","");
        ArmazemActivity.impmodelo=prefs.getString("prefImpressoraDocumentosEtqDef","");
        naopedelotes=prefs.getBoolean("prefSatlotenao",false);
        if (naopedelotes){
            setContentView(R.layout.armazem_satisfaz_enc_ref);
        }else{
            setContentView(R.layout.armazem_satisfaz_enc);
        }
        // The launch handler calls AtualizaLinhaEncSQL and the A4 entry opens a socket directly on
        // the UI thread. permitAll stops StrictMode from rejecting that network use on the main
        // thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.sepencomenda));
        setSupportActionBar(toolbar);
        if (getString(R.string.app_name).startsWith("3bc")){
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        layrem = (LinearLayout) findViewById(R.id.layrem);
        laycxa = (LinearLayout) findViewById(R.id.laycxa);
        txtCaixas = (TextView) findViewById(R.id.txtCaixas);
        txtLastCaixa = (TextView) findViewById(R.id.txtLastCaixa);
        inputCod = (EditText) findViewById(R.id.inputCod);
        inputLote = (EditText) findViewById(R.id.inputLote);
        inputValidade = (EditText) findViewById(R.id.inputValidade);
        inputExiste = (EditText) findViewById(R.id.inputExiste);
        inputQntEnc = (EditText) findViewById(R.id.inputQntEnc);
        inputQntInt = (EditText) findViewById(R.id.inputQntInt);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputPik = (EditText) findViewById(R.id.inputPik);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnLimpa = (Button) findViewById(R.id.btnLimpa);
        lista = (Spinner) findViewById(R.id.lista);
        lv1 = (ListView) findViewById(R.id.listLin);
        lv2 = (ListView) findViewById(R.id.listCab);

        // For sage the lot list stays hidden. Lookups there come from sale transaction lines, and
        // LoadStocksRefSQL is never started for that connector.
        if (LoginActivity.dbconnector.startsWith("sage")) {
            lv1.setVisibility(View.GONE);
        }
        // Cleared on entry. LoadListArtigosSQL later reads it to build the one-time
        // box-preparation message.
        MainScreenActivity.caixassep ="";
        data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Intent i = getIntent();
        // These three extras are read without defaults, and modo and tipomov are later compared
        // with startsWith and equalsIgnoreCase, so the caller must supply them.
        modo = i.getStringExtra("modo");
        caixainit = i.getStringExtra("caixa");
        tipomov = i.getStringExtra("tipomov");

        //Ligar a base de dados
        connectionClass = new SqlConnectionClass();
        if (AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con = null;
            AppStatus.getInstance(ArmazemSatisfazEncActivity.this);
            AppStatus.Mensagem(ArmazemSatisfazEncActivity.this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The item text is trimmed and characters 2 and 3 go into inputPik. For example "L 07
            // Loja" gives "07", so an item needs at least four characters. In modo "1" the order
            // lines are reloaded after the selection.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (init==1) {
                    inputPik.setText(lista.getSelectedItem().toString().trim().substring(2,4));
                    if (modo.startsWith("1")) {
                        new LoadListArtigosSQL().execute();
                    }
                }
                else{
                    init=1;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Any focus change resets qntlida to "1", so a quantity from an earlier barcode is
            // never reused for a new code.
            public void onFocusChange(View v, boolean hasFocus) {
                qntlida="1";
                // On gaining focus a non-empty code is selected after a 200 ms delay, so the next
                // scan or keystroke replaces it instead of appending to it.
                if (hasFocus) {
                    if (inputCod.getText().toString().trim().length()>0){
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                inputCod.selectAll();
                            }
                        };
                        handler.postDelayed(runnable, 200);
                    }
                }
                if (!hasFocus) {
                    if(inputCod.getText().toString().trim().length()>0) {
                        // After scanner control characters are stripped, a value longer than 15
                        // characters is treated as a GS1-128 string. '\f' is passed as the group
                        // separator, and the bound order line is cleared because the scan may name
                        // another item.
                        String leitura = AppStatus.removeScanchr(inputCod.getText().toString().trim());
                        inputCod.setText(leitura);
                        if (leitura.trim().length() > 15) {
                            linchv = "";
                            GS1Code128Data gs1 = new GS1Code128Data(leitura, '\f');
                            // Later checks overwrite earlier ones: AI 02 wins over 01 for the
                            // code, 230 over 10 for the lot, and 15 over 17 for validity. The
                            // validity stays in its raw YYMMDD form.
                            if (gs1.data.containsKey("01")) {
                                inputCod.setText(gs1.data.get("01"));
                            }
                            if (gs1.data.containsKey("02")) {
                                inputCod.setText(gs1.data.get("02"));
                            }
                            if (gs1.data.containsKey("10")) {
                                inputLote.setText(gs1.data.get("10"));
                            }
                            if (gs1.data.containsKey("230")) {
                                inputLote.setText(gs1.data.get("230"));
                            }
                            if (gs1.data.containsKey("17")) { //YYMMDD
                                inputValidade.setText(gs1.data.get("17"));
                            }
                            if (gs1.data.containsKey("15")) { //YYMMDD
                                inputValidade.setText(gs1.data.get("15"));
                            }
                            // The weight AIs carry an implied decimal point given by their last
                            // digit. With 3102 the value "001250" becomes 12.5, and with 3103 the
                            // same value becomes 1.25. If both are present, 3103 wins.
                            if (gs1.data.containsKey("3102")) { //peso
                                inputQnt.setText(String.valueOf(Float.parseFloat(gs1.data.get("3102")) / 100));
                                qntlida= String.valueOf(Float.parseFloat(gs1.data.get("3102")) / 100);
                            }
                            if (gs1.data.containsKey("3103")) { //peso
                                inputQnt.setText(String.valueOf(Float.parseFloat(gs1.data.get("3103")) / 1000));
                                qntlida= String.valueOf(Float.parseFloat(gs1.data.get("3103")) / 1000);
                            }
                            if (gs1.data.containsKey("21")) { //serialnumber
                            }
                            if (gs1.data.containsKey("30")) { //quantidade
                            }
                            // AI 37 supplies the unit count directly. Without it, and without a
                            // weight, the quantity read stays at 1.
                            if (gs1.data.containsKey("37")) { //quantidade
                                qntlida=gs1.data.get("37");
                            }else if (!gs1.data.containsKey("3102") && !gs1.data.containsKey("3103")){
                                qntlida="1";
                            }
                            inteirosinit="0";
                            inputQntInt.setText("0");
                        }
                        // The lookup runs only while inputQnt is empty. A scan that already wrote
                        // a weight into the quantity therefore skips it here; onActivityResult
                        // does not apply this check.
                        if (AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
                            if (inputQnt.length() == 0) {
                                new LoadVerRefSQL().execute();
                            }
                        } else {
                            con = null;
                            AppStatus.getInstance(ArmazemSatisfazEncActivity.this);
                            AppStatus.Mensagem(ArmazemSatisfazEncActivity.this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
                        }
                    }
                }
            }
        });

        inputLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the lot field runs the lookup again, so a typed lot is checked against
                // the order line and stock, provided a code is present.
                if (!hasFocus) {
                    if(inputCod.getText().toString().trim().length()>0) {
                        if (AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
                            new LoadVerRefSQL().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // With no code yet, focus is sent back to inputCod through a posted runnable, so
                // the change happens after the current focus event finishes.
                if (hasFocus) {
                    if (inputCod.getText().toString().trim().length()==0) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });
                    }else {
                        // For sage the keypad opens for the picked quantity only when neither
                        // confirmation-before-launch nor automatic quantity is enabled. Either
                        // option supplies the quantity another way.
                        if (LoginActivity.dbconnector.startsWith("sage")) {
                            posicao=3;
                            if (!separapede && !qntauto) {
                                tecladonumerico();
                            }
                        }
                    }
                }
                if (!hasFocus) {
                    if(inputQnt.getText().toString().trim().length()>0) {
                    }
                }
            }
        });

        inputQntInt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (inputCod.getText().toString().trim().length()==0) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });
                    }else {
                        // Focusing inteiros always opens the keypad in position 4, whose result is
                        // written back into inputQntInt.
                        posicao=4;
                        tecladonumerico();
                    }
                }
                if (!hasFocus) {
                    if(inputQntInt.getText().toString().trim().length()>0) {
                    }
                }
            }
        });

        //Botão Lancar
        btnLanca.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order: reference, then lot, then quantity, then stock
            // shortfall, then the bound order line. Each failing check shows a toast, refocuses
            // the offending field after 200 ms and returns without writing.
            @Override
            public void onClick(View v) {
                try {
                    if (inputCod.length() == 0) {
                        Toast.makeText(getApplicationContext(),
                                "Introduza a Referencia",
                                Toast.LENGTH_LONG).show();
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                inputCod.requestFocus();
                            }
                        };
                        handler.postDelayed(runnable, 200);
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    // A lot is required for every connector. A sage lookup with no lot typed fills
                    // "S/LOTE" so that this check passes.
                    if (inputLote.length() == 0 ) {
                        Toast.makeText(getApplicationContext(),
                                "Introduza o Lote",
                                Toast.LENGTH_LONG).show();
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                inputLote.requestFocus();
                            }
                        };
                        handler.postDelayed(runnable, 200);
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputQnt.length() == 0) {
                        Toast.makeText(getApplicationContext(),
                                "Introduza a Quantidade!",
                                Toast.LENGTH_LONG).show();
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                inputQnt.requestFocus();
                            }
                        };
                        handler.postDelayed(runnable, 200);
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try{
                    // A comma decimal is turned into a point before parsing. If the quantity
                    // exceeds the available amount, for example 8 against 5, stop becomes 1. An
                    // empty or non-numeric available field throws NumberFormatException, which is
                    // caught and leaves stop as it was.
                    if(Float.parseFloat(inputQnt.getText().toString().trim().replace(",","."))>Float.parseFloat(inputExiste.getText().toString().trim().replace(",","."))){
                        stop=1;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try{
                    // Without a bound order line there is nothing to update, so the write is
                    // refused even when every input field is filled.
                    if (linchv.length()==0){
                        Toast.makeText(getApplicationContext(),
                                "Não existe linha de encomenda relacionada com este produto.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The confirmation path needs stop set, movement type V, a non-zero quantity and a
                // quantity no larger than ordered. For example, ordered 10, available 5 and typed
                // 8 asks first; typed 12 skips this branch and the next, and falls to the error
                // branch.
                if (stop>0&&tipomov.equalsIgnoreCase("V")&&Float.parseFloat(inputQnt.getText().toString().trim().replace(",","."))!=0 && Float.parseFloat(inputQnt.getText().toString().trim().replace(",","."))<=Float.parseFloat(inputQntEnc.getText().toString().trim().replace(",","."))) {
                    String dados="";
                    if (stop==1){
                        dados="Quantidade insuficiente neste lote.\r\nDeseja Continuar?";
                    }
                    // stop is reset before the dialog opens, so a later attempt computes the
                    // shortfall again whichever button is pressed.
                    stop=0;
                    new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
                            .setTitle("Mensagem?")
                            .setMessage(dados)
                            .setPositiveButton("Sim",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // A confirmed shortfall writes the line with the
                                            // values as currently typed. A comma decimal is turned
                                            // into a point so that the quantity strings parse on
                                            // the server side and in the check below.
                                            Log.d("AlertDialog", "Positive");
                                            String ref = inputCod.getText().toString().trim();
                                            String lote = inputLote.getText().toString().trim();
                                            String validade = inputValidade.getText().toString().trim();
                                            String qnt = inputQnt.getText().toString().trim().replace(",",".");
                                            String qntEnc = inputQntEnc.getText().toString().trim().replace(",",".");
                                            String qntInt = inputQntInt.getText().toString().trim().replace(",",".");
                                            SqlHandler sqlh = new SqlHandler();
                                            sqlh.AtualizaLinhaEncSQL(linchv, ref, lote, validade, qnt,qntEnc,chave1,qntInt,inteirosinit);
                                            // The follow-up runs only when the handler reports
                                            // "OK" and the quantity is not zero. A line with
                                            // serial numbers shows them with lanca set to 1, so
                                            // that dialog's OK performs the reset; any other line
                                            // resets the form here and reloads the order lines.
                                            if (sqlh.statusMessage == "OK" && Float.parseFloat(qnt) != 0) {
                                                Log.e("Nserie1", nserie);
                                                if (nserie.trim().length()>0){
                                                    if (Float.parseFloat(nserie.trim())>0){
                                                        lanca =1;
                                                        new LoadNumSeriesSQL().execute();
                                                    }else {
                                                        linchv = "";
                                                        inputCod.setText("");
                                                        inputLote.setText("");
                                                        inputValidade.setText("");
                                                        inputQnt.setText("");
                                                        inputExiste.setText("");
                                                        inputQntEnc.setText("");
                                                        inputQntInt.setText("");
                                                        lv1.setAdapter(null);
                                                        inputCod.requestFocus();
                                                        new LoadListArtigosSQL().execute();
                                                    }
                                                }else {
                                                    linchv = "";
                                                    inputCod.setText("");
                                                    inputLote.setText("");
                                                    inputValidade.setText("");
                                                    inputQnt.setText("");
                                                    inputExiste.setText("");
                                                    inputQntEnc.setText("");
                                                    inputQntInt.setText("");
                                                    lv1.setAdapter(null);
                                                    inputCod.requestFocus();
                                                    new LoadListArtigosSQL().execute();
                                                }
                                            } else {
                                                // A failed write keeps the entered values, so the
                                                // user can retry or change them.
                                                AppStatus.Mensagem(getApplicationContext(), "Erro ao inserir movimento na BD");
                                                AppStatus.Wrong(ArmazemSatisfazEncActivity.this);
                                            }
                                        }
                                    })
                            .setNegativeButton("Nao",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Declining the shortfall keeps every field and
                                            // returns focus to the quantity for correction.
                                            Log.d("AlertDialog", "Negative");
                                            Handler handler = new Handler();
                                            Runnable runnable = new Runnable() {
                                                public void run() {
                                                    inputQnt.requestFocus();
                                                }
                                            };
                                            handler.postDelayed(runnable, 200);
                                            AppStatus.Wrong(ArmazemSatisfazEncActivity.this);
                                        }
                                    })
                            .show();
                }
                else if (tipomov.equalsIgnoreCase("V") && Float.parseFloat(inputQnt.getText().toString().trim().replace(",","."))!=0 && Float.parseFloat(inputQnt.getText().toString().trim().replace(",","."))<=Float.parseFloat(inputQntEnc.getText().toString().trim().replace(",","."))) {
                    String ref = inputCod.getText().toString().trim();
                    String lote = inputLote.getText().toString().trim();
                    String validade = inputValidade.getText().toString().trim();
                    String qnt = inputQnt.getText().toString().trim().replace(",", ".");
                    String qntEnc = inputQntEnc.getText().toString().trim().replace(",", ".");
                    String qntInt = inputQntInt.getText().toString().trim().replace(",",".");
                    SqlHandler sqlh = new SqlHandler();
                    sqlh.AtualizaLinhaEncSQL(linchv, ref, lote, validade, qnt, qntEnc,chave1,qntInt,inteirosinit);
                    if (sqlh.statusMessage == "OK" && Float.parseFloat(qnt) != 0) {
                        AppStatus.Ok(ArmazemSatisfazEncActivity.this);
                        if(LoginActivity.dbconnector.startsWith("sage")) {
                            txtLastCaixa.setText(caixalida);
                            AppStatus.texto=txtLastCaixa.getText().toString();
                            AppStatus.falar(ArmazemSatisfazEncActivity.this);
                        }
                        Log.e("Nserie2", nserie);
                        // An empty nserie or a value of 0 or below resets at once. A positive
                        // value delays the reset until the serial-number dialog is acknowledged.
                        if (nserie.trim().length()>0){
                            if (Float.parseFloat(nserie.trim())>0){
                                lanca =1;
                                new LoadNumSeriesSQL().execute();
                            }else {
                                linchv = "";
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputQnt.setText("");
                                inputExiste.setText("");
                                inputQntEnc.setText("");
                                inputQntInt.setText("");
                                lv1.setAdapter(null);
                                inputCod.requestFocus();
                                new LoadListArtigosSQL().execute();
                            }
                        }else {

                            linchv = "";
                            inputCod.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            inputQnt.setText("");
                            inputExiste.setText("");
                            inputQntEnc.setText("");
                            inputQntInt.setText("");
                            lv1.setAdapter(null);
                            inputCod.requestFocus();
                            new LoadListArtigosSQL().execute();
                        }
                    } else {
                        AppStatus.Mensagem(getApplicationContext(), "Erro ao inserir movimento na BD");
                        AppStatus.Wrong(ArmazemSatisfazEncActivity.this);
                        return;
                    }
                }
                else {
                    // Reached for a zero quantity, a quantity above the ordered amount, or a
                    // movement type other than V. The form is cleared and no write happens.
                    linchv = "";
                    inputCod.setText("");
                    inputLote.setText("");
                    inputValidade.setText("");
                    inputQnt.setText("");
                    inputExiste.setText("");
                    inputQntEnc.setText("");
                    inputQntInt.setText("");
                    inputCod.requestFocus();
                    AppStatus.Toast(getApplicationContext(),"Erro - A quantidade é superior ao encomendado");
                    AppStatus.Wrong(ArmazemSatisfazEncActivity.this);
                    return;
                }
                // Hides the soft keyboard after a launch that did not return early, using the
                // window of whichever view currently has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide the soft keyboard
                imm.hideSoftInputFromWindow(ArmazemSatisfazEncActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        });

        //Botão Enviar
        btnEnvia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inicio arms label printing again. In modo "2" it reloads the same order lines;
                // otherwise it returns to the customer list, where l2 becomes 1 again.
                novosep=1;
                if(modo.startsWith("2")){
                    new LoadListArtigosSQL().execute();
                }
                else {
                    new LoadListClientesSQL().execute();
                }
                lv1.setAdapter(null);
            }
        });

        //Botão Limpar
        btnLimpa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the bound line and every input field, and empties the lot list, without
                // touching the selected customer in chave1.
                linchv = "";
                inputCod.setText("");
                inputLote.setText("");
                inputValidade.setText("");
                inputQnt.setText("");
                inputExiste.setText("");
                inputQntEnc.setText("");
                inputQntInt.setText("");
                lv1.setAdapter(null);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        inputCod.requestFocus();
                    }
                };
                handler.postDelayed(runnable, 200);
            }
        });

        // With offline at "0", the back button closes the connection and leaves without asking.
        ArmazemActivity.offline = "0";
        btnEnvia.setText("Inicio");
        btnLimpa.setVisibility(View.VISIBLE);
        // For eticadata the lot area and lot list stay hidden until a customer row is tapped.
        if (LoginActivity.dbconnector.startsWith("eticadata")) {
            layrem.setVisibility(View.GONE);
            lv1.setVisibility(View.GONE);
        }
        if (!LoginActivity.dbconnector.startsWith("sage")) {
            laycxa.setVisibility(View.GONE);
        }


        lv2.setFastScrollEnabled(true);
        //listview on item click listener
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // With l2 at 1 a row is a customer or document, and its key is taken from the pid view
            // for 3bcsql or the name view otherwise. With l2 at 2 a row is an order line.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (l2 == 1) {

                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        chave = ((TextView) view.findViewById(R.id.pid))
                                .getText().toString();
                    } else {
                        chave = ((TextView) view.findViewById(R.id.name))
                                .getText().toString();
                        if (LoginActivity.dbconnector.startsWith("eticadata")) {
                            layrem.setVisibility(View.VISIBLE);
                            lv1.setVisibility(View.VISIBLE);
                        }
                    }
                    // The print document is the first 28 characters of the key, so a non-3bcsql
                    // key must be at least that long. Customer name, address, locality and the
                    // pid, pending and obs texts are stored statically for the label and A4
                    // printouts.
                    chave1 = chave;
                    Log.e("chave cliente", chave1);
                    AppStatus.limpaetq();
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        PrintingActivity.documento = chave1;
                    } else {
                        PrintingActivity.documento = chave1.substring(0, 28);
                    }
                    PrintingActivity.nomecliente = ((TextView) view.findViewById(R.id.nomecliente))
                            .getText().toString();
                    PrintingActivity.moradacliente = ((TextView) view.findViewById(R.id.moradacliente))
                            .getText().toString();
                    PrintingActivity.localcliente = ((TextView) view.findViewById(R.id.cpcliente))
                            .getText().toString();
                    MainScreenActivity.text1 = ((TextView) view.findViewById(R.id.pid))
                            .getText().toString();
                    MainScreenActivity.text2 = ((TextView) view.findViewById(R.id.qntpen))
                            .getText().toString();
                    MainScreenActivity.text3 = ((TextView) view.findViewById(R.id.obs))
                            .getText().toString();
                    MainScreenActivity.text4 = LoginActivity.utilizador;
                    Log.d("local", PrintingActivity.localcliente);
                    new LoadListArtigosSQL().execute();

                } else if (l2 == 2 && (LoginActivity.dbconnector.equals("Eticadata") == false || LoginActivity.dashdisponivel == "1")) {
                    // An order-line row is handled unless the connector is exactly "Eticadata"
                    // with that capitalisation and the dashboard is not marked "1".
                    if (((TextView) view.findViewById(R.id.nserie))
                            .getText().toString().equals("NS")) {
                        // The NS marker in the row maps to "1", and anything else maps to "0".
                        // Later steps only test whether this value parses above zero.
                        nserie = "1";
                    } else {
                        nserie = "0";
                    }
                    linchv = ((TextView) view.findViewById(R.id.chave))
                            .getText().toString();
                    chave = ((TextView) view.findViewById(R.id.pid))
                            .getText().toString();
                    // Only when the connector is exactly "sage" and the row carries a barcode does
                    // the barcode go into the code field; otherwise the article code does.
                    if (LoginActivity.dbconnector.equals("sage") && ((TextView) view.findViewById(R.id.cba))
                            .getText().toString().length()!=0) {
                        inputCod.setText(((TextView) view.findViewById(R.id.cba))
                                .getText().toString());
                    }
                    else{
                        inputCod.setText(((TextView) view.findViewById(R.id.pid))
                                .getText().toString());
                    }
                    inputQntEnc.setText(((TextView) view.findViewById(R.id.qnt))
                            .getText().toString());
                    inputQntInt.setText(((TextView) view.findViewById(R.id.inteiros))
                            .getText().toString());
                    // inteirosinit keeps the row's inteiros value, while the field itself is
                    // cleared a few lines below along with lot, quantity, validity and available
                    // amount.
                    inteirosinit=((TextView) view.findViewById(R.id.inteiros))
                            .getText().toString();
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        inputLote.setText("");
                        inputQnt.setText("");
                        inputValidade.setText("");
                        inputExiste.setText("");
                        inputQntInt.setText("");
                    } else {
                        inputLote.setText("");
                        inputQnt.setText("");
                        inputValidade.setText("");
                        inputExiste.setText("");
                        inputQntInt.setText("");
                    }
                    Log.e("chave artigo", chave);
                    // Every connector except exactly "sage" then loads the lots in stock for the
                    // chosen article into lv1.
                    if (!LoginActivity.dbconnector.equals("sage"))
                        new LoadStocksRefSQL().execute();

                }
            }
        });


        lv1.setFastScrollEnabled(true);
        //listview on item click listener
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A lot row copies its lot, validity and quantity into the form. The picked
                // quantity is then chosen from the ordered amount, the lot quantity or the barcode
                // quantity.
                inputLote.setText(((TextView) view.findViewById(R.id.lot))
                        .getText().toString());
                inputValidade.setText(((TextView) view.findViewById(R.id.validade))
                        .getText().toString());
                inputExiste.setText(((TextView) view.findViewById(R.id.qnt))
                        .getText().toString());
                if (inputExiste.getText().toString().trim().length() > 0 && inputQntEnc.getText().toString().trim().length() > 0) {
                    // When the lot covers the order, the ordered amount is used. For example, lot
                    // 20 against ordered 6 gives 6. With qntauto and no serial numbers, the
                    // barcode quantity is used instead, but only if the field holds at most one
                    // character.
                    if (Float.parseFloat(inputExiste.getText().toString()) >= Float.parseFloat(inputQntEnc.getText().toString())) {
                        if (qntauto) {
                            if (!(nserie.trim().length() > 0 && Float.parseFloat(nserie) > 0)) {
                                if (inputQnt.getText().toString().trim().length()<=1){
                                    inputQnt.setText(qntlida);
                                }
                            }else{
                                inputQnt.setText(inputQntEnc.getText().toString());
                            }
                        }else{
                            inputQnt.setText(inputQntEnc.getText().toString());
                        }
                    } else {
                        // When the lot falls short, the lot's own quantity is used. For example,
                        // lot 4 against ordered 6 gives 4. With qntauto and no serial numbers, the
                        // barcode quantity rule applies as above.
                        if (qntauto) {
                            if (!(nserie.trim().length() > 0 && Float.parseFloat(nserie) > 0)) {
                                if (inputQnt.getText().toString().trim().length()<=1){
                                    inputQnt.setText(qntlida);
                                }
                            }else{
                                inputQnt.setText(
                                        ((TextView) view.findViewById(R.id.qnt))
                                                .getText().toString()
                                );
                            }
                        }else{
                            inputQnt.setText(
                                    ((TextView) view.findViewById(R.id.qnt))
                                            .getText().toString()
                            );
                        }
                    }
                } else {
                    // When either amount is empty, the lot quantity is used, or under qntauto
                    // without serials the barcode quantity is used.
                    if (qntauto) {
                        if (!(nserie.trim().length() > 0 && Float.parseFloat(nserie) > 0)) {
                            if (inputQnt.getText().toString().trim().length()<=1){
                                inputQnt.setText(qntlida);
                            }
                        }else{
                            inputQnt.setText(
                                    ((TextView) view.findViewById(R.id.qnt))
                                            .getText().toString());
                        }
                    }else{
                        inputQnt.setText(
                                ((TextView) view.findViewById(R.id.qnt))
                                        .getText().toString());
                    }
                }
                // A line with serial numbers shows them with lanca at 0, so the form is kept for
                // launching. Otherwise focus moves to the launch button.
                if (nserie.length()!=0 && Float.parseFloat(nserie) > 0) {
                    lanca=0;
                    new LoadNumSeriesSQL().execute();
                }else {
                    btnLanca.requestFocus();
                }
            }
        });

        if(AppStatus.getInstance(this).isServerAvailable()) {
            // Modo "2" skips the customer list, so l2 is set to 2 before the first line load. A
            // non-zero ArmazemActivity.numenc first sets satdocs to "('')".
            if(modo.startsWith("2")){
                l2=2;
                if (ArmazemActivity.numenc!=0){
                    MainScreenActivity.satdocs="('')";
                }
                new LoadListArtigosSQL().execute();
            }
            else {
                new LoadListClientesSQL().execute();
            }
        }else{
            Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The parser returns null for a result that is not a scan. A scan gets the same GS1
        // handling as a typed code leaving inputCod.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            inputCod.setText(scanResult.getContents());
            String leitura = AppStatus.removeScanchr(inputCod.getText().toString().trim());
            inputCod.setText(leitura);
            qntlida="1";
            // GS1 handling for a camera scan. The AI mapping, the precedence and the weight
            // scaling by 100 or 1000 match the inputCod focus listener, and inteiros is reset to
            // "0".
            if (leitura.trim().length()>15){
                linchv = "";
                GS1Code128Data gs1 = new GS1Code128Data(leitura,'\f');
                if (gs1.data.containsKey("01")){ inputCod.setText(gs1.data.get("01")); }
                if (gs1.data.containsKey("02")){inputCod.setText(gs1.data.get("02"));}
                if (gs1.data.containsKey("10")){inputLote.setText(gs1.data.get("10"));}
                if (gs1.data.containsKey("230")){inputLote.setText(gs1.data.get("230"));}
                if (gs1.data.containsKey("17")){//YYMMDD
                    inputValidade.setText(gs1.data.get("17"));}
                if (gs1.data.containsKey("15")){//YYMMDD
                    inputValidade.setText(gs1.data.get("15"));}
                if (gs1.data.containsKey("3102")){//peso
                    inputQnt.setText(String.valueOf(Float.parseFloat(gs1.data.get("3102"))/100));
                    qntlida= String.valueOf(Float.parseFloat(gs1.data.get("3102")) / 100);
                }
                if (gs1.data.containsKey("3103")){//peso
                    inputQnt.setText(String.valueOf(Float.parseFloat(gs1.data.get("3103"))/1000));
                    qntlida= String.valueOf(Float.parseFloat(gs1.data.get("3103")) / 1000);
                }
                if (gs1.data.containsKey("21")){//serialnumber
                }
                if (gs1.data.containsKey("30")){//quantidade
                }
                if (gs1.data.containsKey("37")) { //quantidade
                    qntlida=gs1.data.get("37");
                }else if (!gs1.data.containsKey("3102") && !gs1.data.containsKey("3103")){
                    qntlida="1";
                }
                inteirosinit="0";
                inputQntInt.setText("0");
            }

            // Unlike the focus listener, the lookup runs even when the barcode already filled the
            // quantity.
            if (AppStatus.getInstance(this).isServerAvailable()) {new LoadVerRefSQL().execute();}
            else {
                con = null;
                AppStatus.getInstance(this);
                AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // onCreate sets offline to "0", which leads to the direct close. The "1" value asks for
        // confirmation before finishing.
        if (ArmazemActivity.offline == "1") {
            AlertDialog alertDialog = new AlertDialog.Builder(ArmazemSatisfazEncActivity.this).create();
            alertDialog.setTitle("Sair?");
            alertDialog.setMessage("Deseja mesmo Sair?");
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ArmazemSatisfazEncActivity.this.finish();
                }
            });
            alertDialog.show();
        } else {
            try {
                // Closes the shared connection before finishing. A close error is only logged.
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ArmazemSatisfazEncActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Closes the shared connection when the activity is destroyed. A task whose
            // doInBackground runs later reconnects, because it finds con null.
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Releases the shared result set and statement left by the last query, passing null because
     * the connection stays open.
     */
    private void fechaQuery() {
        SqlConnectionClass.fecha(resultSet, preparedStatement, null);
    }

    //Query para ver validade do produto
    class LoadVerRefSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            // Opens a cancelable progress dialog while the code is checked. onPostExecute
            // dismisses it before reading the results.
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A verificar Codigo...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Builds and runs the lookup query in background thread
         */
        @Override
        protected String doInBackground(String... params) {
            // Builds the lookup from the connector, whether a lot was typed, modo and whether an
            // order line is bound. Values for "?" markers go into sqlparams in the order the
            // markers appear, so any change to a query string must keep the two in step.
            SqlConnectionClass.sqlquery = "";
            List<String> sqlparams = new ArrayList<>();
            String cod = inputCod.getText().toString().trim();
            String lote = inputLote.getText().toString().trim();

            if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("eticadata") || LoginActivity.dbconnector.startsWith("sage")) {
                // The lot filter is reset each run, so one without a lot never inherits the filter
                // of the previous run.
                sqllotes="";
                if (inputLote.getText().toString().trim().length()>0){
                    // For 3bcsql the lot marker sits inside the join text, which comes before the
                    // where clause, so the lot is the first parameter. For eticadata the filter
                    // comes after the code alternatives, so the lot follows the three code values.
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        sqllotes=" and lot_num= ? ";
                    }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        sqllotes=" and Mov_Venda_Lin.strCodLote= ? ";
                    }
                    if (modo.startsWith("1")) {
                        // With a bound line the lookup matches that line directly. Without one it
                        // searches the chosen customer's open lines for the code.
                        if (linchv.length() > 0) {
                            Log.e("lotes", "teste1");
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // Returns at most one open line of an active order that matches
                                // the code or its barcode. Rows come ordered by stock quantity
                                // descending, so the lot with most stock is taken first. Remaining
                                // quantity is the line quantity minus satisfied and not-satisfied
                                // amounts, for example 10 minus 3 and 1 gives 6.
                                SqlConnectionClass.sqlquery = "select top 1 lin_int,art.art_enc,lot_val as validade,lin_chv,lie.art_ref as codigo," +
                                        "lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as quantidade, " +
                                        "CASE WHEN art_qnt is not NULL THEN art_qnt ELSE '' END as existe " +
                                        "from enc " +
                                        "inner join lie on enc.DAD_CHV=lie.LIN_DAD " +
                                        "left join art on lie.art_ref=art.art_ref " +
                                        "left join cba on lie.art_ref=cba.art_ref " +
                                        "left join exs on lie.art_ref=exs.art_ref " + sqllotes +
                                        " where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_chv=? " +
                                        "and lin_lot='S/LOTE' and lin_tal='' and lin_stk=''  " +
                                        "and (lie.art_ref=?" +
                                        " or lie.art_ref=(SELECT ART_REF FROM CBA WHERE ART_CBA=?) ) " +
                                        "and exs.art_qnt>0 order by exs.art_qnt DESC ";
                                // Marker order: the lot in the join, the line key, then the code
                                // twice, once as reference and once as barcode.
                                sqlparams.add(lote);
                                sqlparams.add(linchv);
                                sqlparams.add(cod);
                                sqlparams.add(cod);
                            }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                            // For a bound eticadata line the lookup selects by line id only.
                            // nserie is the count of serial rows for the line, remaining is
                            // quantity minus CA_Campo10, and existe is stock minus reserved plus
                            // that remaining amount. The warehouse code is spliced from
                            // LoginActivity.loja.
                            SqlConnectionClass.sqlquery = "select '0' as lin_int,'0' as art_enc,(select count(*) as nserie from Mov_Venda_LinNrSerie where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha) as nserie,Mov_Venda_Lin.id as lin_chv,Mov_Venda_Lin.strCodArtigo as codigo,strDescArtigo as nome,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as quantidade,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as existe,CAST(dtmSaida as DATE) as validade from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem='"+LoginActivity.loja+"'  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where Mov_Venda_Lin.id=?";
                            sqlparams.add(linchv);
                            }
                        } else {
                            Log.e("lotes", "teste2");
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                // Same as the bound-line query, but the line is found through
                                // lin_ent matched against the chosen customer key instead of
                                // lin_chv.
                                SqlConnectionClass.sqlquery = "select top 1 lin_int,art.art_enc,lot_val as validade,lin_chv,lie.art_ref as codigo," +
                                        "lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as quantidade, " +
                                        "CASE WHEN art_qnt is not NULL THEN art_qnt ELSE '' END as existe " +
                                        "from enc " +
                                        "inner join lie on enc.DAD_CHV=lie.LIN_DAD " +
                                        "left join art on lie.art_ref=art.art_ref " +
                                        "left join cba on lie.art_ref=cba.art_ref " +
                                        "left join exs on lie.art_ref=exs.art_ref " + sqllotes +
                                        " where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent=? " +
                                        "and lin_lot='S/LOTE' and lin_tal='' and lin_stk=''  " +
                                        "and (lie.art_ref=?" +
                                        " or lie.art_ref=(SELECT ART_REF FROM CBA WHERE ART_CBA=?) ) " +
                                        "and exs.art_qnt>0 order by exs.art_qnt DESC ";
                                // Marker order: lot, customer key, code, code.
                                sqlparams.add(lote);
                                sqlparams.add(chave1);
                                sqlparams.add(cod);
                                sqlparams.add(cod);

                            }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                // Matches the code as an article code or through either barcode
                                // table, keeps lines with remaining quantity above zero, and reads
                                // exercise, document type and number from chave1 at fixed
                                // positions 1, 11 and 21, seven characters each.
                                SqlConnectionClass.sqlquery = "select top 1 '0' as lin_int,'0' as art_enc,(select count(*) as nserie from Mov_Venda_LinNrSerie where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha) as nserie,Mov_Venda_Lin.id as lin_chv,Mov_Venda_Lin.strCodArtigo as codigo,strDescArtigo as nome,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as quantidade,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as existe,CAST(dtmSaida as DATE) as validade from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem='"+LoginActivity.loja+"'  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where ( Mov_Venda_Lin.strCodArtigo=?" +
                                        " or Mov_Venda_Lin.strCodArtigo=(Select strCodArtigo from Tbl_Gce_ArtigosCodigoBarras where strCodBarras<>'' and strCodBarras=?)" +
                                        " or Mov_Venda_Lin.strCodArtigo=(Select strCodigo from Tbl_Gce_Artigos where strCodBarras<>'' and strCodBarras=?) ) "+sqllotes+" and CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2))>0 " +
                                        "and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7)";
                                // Marker order: three copies of the code, then the lot spliced
                                // after them, then the customer key once for each SUBSTRING.
                                sqlparams.add(cod);
                                sqlparams.add(cod);
                                sqlparams.add(cod);
                                sqlparams.add(lote);
                                sqlparams.add(chave1);
                                sqlparams.add(chave1);
                                sqlparams.add(chave1);

                            }
                        }
                    } else {

                        // Outside modo "1" the lookup is limited to the reference and uses the enc
                        // and lie tables, whatever the connector. The lot marker is bound only
                        // when a filter was set.
                        SqlConnectionClass.sqlquery = "select  top 1 lin_int,art_enc," +
                                "lot_val as validade,lin_chv,lie.art_ref as codigo," +
                                "lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as quantidade, " +
                                "CASE WHEN art_qnt is not NULL THEN art_qnt ELSE '' END as existe " +
                                "from enc " +
                                "inner join lie on enc.DAD_CHV=lie.LIN_DAD " +
                                "left join art on lie.art_ref=art.art_ref " +
                                "left join exs on lie.art_ref=exs.art_ref " + sqllotes +
                                " where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat " +
                                "and lin_lot='S/LOTE' and lin_tal='' and lin_stk=''  " +
                                "and lie.art_ref=?" +
                                " and exs.art_qnt>0 order by exs.art_qnt DESC ";
                        if (sqllotes.length() > 0) {
                            sqlparams.add(lote);
                        }
                        sqlparams.add(cod);

                    }
                } else {
                    // Without a typed lot the queries aggregate and leave existe empty. Stock then
                    // has to be chosen from the lot list, which onPostExecute loads when the form
                    // stays incomplete.
                    if (modo.startsWith("1")) {
                        if (linchv.length() > 0) {
                            Log.e("semlotes", "teste1");
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                // For a bound 3bcsql line the remaining quantity is summed over
                                // the grouped rows of that line and reference.
                                SqlConnectionClass.sqlquery = "select top 1 min(lin_int) as lin_int,min(art.art_enc) as art_enc," +
                                        "lin_chv,lie.art_ref as codigo," +
                                        "lin_dcr as nome, " +
                                        "SUM((lin_qnt-(lin_sat+lin_nsat))) as quantidade, " +
                                        "'' as existe " +
                                        "from enc " +
                                        "inner join lie on enc.DAD_CHV=lie.LIN_DAD " +
                                        "left join art on lie.art_ref=art.art_ref " +
                                        "left join exs on lie.art_ref=exs.art_ref " +
                                        "where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat " +
                                        "and lin_chv=?  and lie.art_ref=?" +
                                        " and exs.art_qnt>0 " +
                                        "group by lie.lin_chv,lie.art_ref,lin_dcr,lin_num,exs.art_qnt";
                                sqlparams.add(linchv);
                                sqlparams.add(cod);



                            }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                SqlConnectionClass.sqlquery = "select '0' as lin_int,'0' as art_enc,(select count(*) as nserie from Mov_Venda_LinNrSerie where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha) as nserie,Mov_Venda_Lin.id as lin_chv,Mov_Venda_Lin.strCodArtigo as codigo,strDescArtigo as nome,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as quantidade,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as existe,CAST(dtmSaida as DATE) as validade from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem='"+LoginActivity.loja+"'  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where Mov_Venda_Lin.id=?";
                                sqlparams.add(linchv);
                            }
                        } else {
                            Log.e("semlotes", "teste2");
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                // Without a bound line the largest remaining amount among matching
                                // lines is taken, matching the code as article, line reference or
                                // barcode.
                                SqlConnectionClass.sqlquery = "select top 1 min(lin_int) as lin_int,min(art.art_enc) as art_enc," +
                                        "lin_chv,lie.art_ref as codigo," +
                                        "lin_dcr as nome, " +
                                        "MAX(lin_qnt-(lin_sat+lin_nsat)) as quantidade, " +
                                        "'' as existe " +
                                        "from enc " +
                                        "inner join lie on enc.DAD_CHV=lie.LIN_DAD " +
                                        "left join art on lie.art_ref=art.art_ref " +
                                        "left join cba on lie.art_ref=cba.art_ref " +
                                        "left join exs on lie.art_ref=exs.art_ref " +
                                        "where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat " +
                                        "and lin_ent=? and (art.art_ref=?" +
                                        " or lie.art_ref=?" +
                                        " or (lie.art_ref=cba.art_ref and art_cba=?)) and exs.art_qnt>0 " +
                                        "group by lie.lin_chv,lie.art_ref,lin_dcr,lin_num,exs.art_qnt";
                                // Marker order: customer key, then the code for each of the three
                                // alternatives.
                                sqlparams.add(chave1);
                                sqlparams.add(cod);
                                sqlparams.add(cod);
                                sqlparams.add(cod);



                            }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                // The same eticadata search as the lot variant, without the lot
                                // filter. Its markers are the code three times and then the
                                // customer key three times.
                                SqlConnectionClass.sqlquery = "select top 1 '0' as lin_int,'0' as art_enc,(select count(*) as nserie from Mov_Venda_LinNrSerie where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha) as nserie,Mov_Venda_Lin.id as lin_chv,Mov_Venda_Lin.strCodArtigo as codigo,strDescArtigo as nome,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as quantidade,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as existe,CAST(dtmSaida as DATE) as validade from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem='"+LoginActivity.loja+"'  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where ( Mov_Venda_Lin.strCodArtigo=?" +
                                        " or Mov_Venda_Lin.strCodArtigo=(Select strCodArtigo from Tbl_Gce_ArtigosCodigoBarras where strCodBarras<>'' and strCodBarras=?) " +
                                        " or Mov_Venda_Lin.strCodArtigo=(Select strCodigo from Tbl_Gce_Artigos where strCodBarras<>'' and strCodBarras=?) ) and CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2))>0 " +
                                        "and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7)";
                                sqlparams.add(cod);
                                sqlparams.add(cod);
                                sqlparams.add(cod);
                                sqlparams.add(chave1);
                                sqlparams.add(chave1);
                                sqlparams.add(chave1);
                            }
                        }
                    } else {
                        Log.e("semlotes", "teste3");
                        if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                            // Outside modo "1" for 3bcsql, the customer's open lines for the
                            // reference are summed.
                            SqlConnectionClass.sqlquery = "select top 1 min(lin_int) as lin_int,min(art.art_enc) as art_enc," +
                                    "lin_chv,lie.art_ref as codigo," +
                                    "lin_dcr as nome, " +
                                    "SUM((lin_qnt-(lin_sat+lin_nsat))) as quantidade, " +
                                    "'' as existe " +
                                    "from enc " +
                                    "inner join lie on enc.DAD_CHV=lie.LIN_DAD " +
                                    "left join art on lie.art_ref=art.art_ref " +
                                    "left join exs on lie.art_ref=exs.art_ref " +
                                    "where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat " +
                                    "and lin_ent=?  and lie.art_ref=?" +
                                    " and exs.art_qnt>0 " +
                                    "group by lie.art_ref,lin_dcr,lin_num,exs.art_qnt";
                            sqlparams.add(chave1);
                            sqlparams.add(cod);
                        } else if(LoginActivity.dbconnector.startsWith("sage")) {

                            String ordem="";
                            // One configured value of LoginActivity.empcontrib sorts by location
                            // descending; all other values sort by location ascending. Both then
                            // sort by name and by available amount descending.
                            if (LoginActivity.empcontrib.equals("513237909")) {
                                ordem="local DESC,nome,existe desc";
                            }else{
                                ordem="local,nome,existe desc";
                            }
                            // The sage batch has a single marker, the scanned value, which the
                            // script copies into a local variable and reuses.
                            sqlparams.add(cod);
                            // The script first treats the value as an item without colours, then
                            // as a POS barcode giving item, colour and size, and otherwise matches
                            // a barcode built from an 8-character item barcode plus colour and
                            // size, or from a 7-character one plus colour, size and a check digit.
                            // Remaining quantity subtracts delivered and a numeric comment, so 10,
                            // 2 and "3" give 5. The satdocs and ignoraartigos lists are spliced
                            // in.
                            SqlConnectionClass.sqlquery = "DECLARE @var as varchar(25),@ref1 as varchar(25),@ref2 as varchar(25),@cor as varchar(25),@tam as varchar(25);\n" +
                                    "SET @var=?;\n" +
                                    "select @ref1=ItemID,@cor='0',@tam='0' from Item where ItemID=@var and ItemID not in (select distinct ItemID from ItemColor);\n" +
                                    "if @ref1 is not null\n" +
                                    "select top 1 RegistrationPlate as caixa,'0' as lin_int,'0' as art_enc,'0' as nserie,'0' as lote\n" +
                                    ",linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']'+CAST(LineItemID as varchar(10))+'#' as lin_chv\n" +
                                    ",CONCAT(linhas.ItemID,'') as codigo\n" +
                                    ",linhas.description as nome\n" +
                                    ",POSIdentity.POSItemID as codbar\n" +
                                    ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0) " +
                                    " ELSE 0 END as quantidade \n" +
                                    ",iif(Stock.BinLocation='',(Select Binlocation from Item where linhas.itemid=Item.ItemID),Stock.Binlocation) as local \n" +
                                    ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0) " +
                                    " ELSE 0 END as existe \n" +
                                    "from SaleTransactionDetails as linhas inner join SaleTransaction on linhas.TransSerial=SaleTransaction.TransSerial \n" +
                                    "and linhas.TransDocNumber=SaleTransaction.TransDocNumber and linhas.TransDocument=SaleTransaction.TransDocument \n" +
                                    "left join Stock on Stock.WarehouseID=1 and Stock.ItemID=linhas.ItemID and Stock.ColorID=linhas.ColorID and Stock.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID\n" +
                                    "left join POSIdentity on POSIdentity.ItemID=linhas.ItemID and POSIdentity.ColorID=linhas.ColorID and POSIdentity.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID\n" +
                                    "where linhas.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and linhas.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                                    "and linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + " \n" +
                                    "and linhas.ItemID=@ref1 and linhas.ColorID=@cor and linhas.SizeID=@tam order by "+ordem+"\n" +
                                    "else\n" +
                                    "select @ref2=ItemID,@cor=ColorID,@tam=SizeID from POSIdentity where POSItemID=@var;\n" +
                                    "if @ref2 is not null\n" +
                                    "select top 1 RegistrationPlate as caixa,'0' as lin_int,'0' as art_enc,'0' as nserie,'0' as lote\n" +
                                    ",linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']'+CAST(LineItemID as varchar(10))+'#' as lin_chv\n" +
                                    ",CONCAT(linhas.ItemID,'') as codigo\n" +
                                    ",linhas.description+iif(linhas.ColorID=0,'','\\n'+s.Description+' - '+c.Description) as nome\n" +
                                    ",POSIdentity.POSItemID as codbar\n" +
                                    ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0) " +
                                    " ELSE 0 END as quantidade \n" +
                                    ",iif(Stock.BinLocation='',(Select Binlocation from Item where linhas.itemid=Item.ItemID),Stock.Binlocation) as local \n" +
                                    ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0) " +
                                    " ELSE 0 END as existe \n" +
                                    "from SaleTransactionDetails as linhas with (nolock) inner join SaleTransaction with (nolock) on linhas.TransSerial=SaleTransaction.TransSerial \n" +
                                    "and linhas.TransDocNumber=SaleTransaction.TransDocNumber and linhas.TransDocument=SaleTransaction.TransDocument \n" +
                                    "left join Color as c with (nolock) on linhas.ColorID=c.ColorID left join Size as s with (nolock) on linhas.SizeID=s.SizeID \n" +
                                    "left join Stock with (nolock) on Stock.WarehouseID=1 and Stock.ItemID=linhas.ItemID and Stock.ColorID=linhas.ColorID and Stock.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID\n" +
                                    "left join POSIdentity with (nolock) on POSIdentity.ItemID=linhas.ItemID and POSIdentity.ColorID=linhas.ColorID and POSIdentity.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID\n" +
                                    "where linhas.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and linhas.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                                    "and linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + " \n" +
                                    "and linhas.ItemID=@ref2 and linhas.ColorID=@cor and linhas.SizeID=@tam order by "+ordem+"\n" +
                                    "else\n" +
                                    "if @ref1 is null and @ref2 is null\n" +
                                    "select top 1 * from (select '0' as lin_int,'0' as art_enc,'0' as nserie,'0' as lote\n" +
                                    ",linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']'+CAST(LineItemID as varchar(10))+'#' as lin_chv\n" +
                                    ",CONCAT(linhas.ItemID,'') as codigo\n" +
                                    ",linhas.description+iif(linhas.ColorID=0,'','\\n'+s.Description+' - '+c.Description) as nome\n" +
                                    ",CASE WHEN POSIdentity.PosItemID is not null THEN POSIdentity.PosItemID ELSE (\n" +
                                    "select top 1 cba from ( SELECT art.ItemID,barcode,colorid,sizeid," +
                                    "CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)+dbo.sfn_ean_chkdigit" +
                                    "(CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2))" +
                                    " as cba from item as art with (nolock) \n" +
                                    "inner join ItemColor as color with (nolock) on art.itemid=color.Itemid and color.colorid>0 " +
                                    "inner join ItemSize as size with (nolock) on art.itemid=size.Itemid and size.sizeid>0 " +
                                    "where (len(art.barcode)=7) and (len(size.sizeid)<3) and art.itemid = linhas.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                    "Union all select art.ItemID,barcode,colorid,sizeid," +
                                    "CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba from item as art with (nolock) \n" +
                                    "inner join ItemColor as color with (nolock) on art.itemid=color.Itemid and color.colorid>0 " +
                                    "inner join ItemSize as size with (nolock) on art.itemid=size.Itemid and size.sizeid>0 " +
                                    "where (len(art.barcode)=7) and (len(size.sizeid)=3) and art.itemid = linhas.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                    "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(8))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba \n" +
                                    "from item as art with (nolock) inner join ItemColor as color with (nolock) on art.itemid=color.Itemid and color.colorid>0 " +
                                    "inner join ItemSize as size with (nolock) on art.itemid=size.Itemid and size.sizeid>0 " +
                                    "where art.itemid = linhas.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID and (len(art.barcode)=8)) as a)  END as codbar\n" +
                                    ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0) " +
                                    " ELSE 0 END as quantidade \n" +
                                    ",iif(Stock.BinLocation='',(Select Binlocation from Item where linhas.itemid=Item.ItemID),Stock.Binlocation) as local \n" +
                                    ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0) " +
                                    " ELSE 0 END as existe \n" +
                                    "from SaleTransactionDetails as linhas with (nolock) inner join SaleTransaction with (nolock) on linhas.TransSerial=SaleTransaction.TransSerial \n" +
                                    "and linhas.TransDocNumber=SaleTransaction.TransDocNumber and linhas.TransDocument=SaleTransaction.TransDocument\n" +
                                    "left join Color as c with (nolock) on linhas.ColorID=c.ColorID left join Size as s with (nolock) on linhas.SizeID=s.SizeID \n" +
                                    "left join Stock with (nolock) on Stock.WarehouseID=1 and Stock.ItemID=linhas.ItemID and Stock.ColorID=linhas.ColorID and Stock.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID\n" +
                                    "left join POSIdentity with (nolock) on POSIdentity.ItemID=linhas.ItemID and POSIdentity.ColorID=linhas.ColorID and POSIdentity.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID\n" +
                                    "where linhas.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and linhas.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                                    "and linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + " \n" +
                                    ") as kk where codbar=@var\n" +
                                    "order by "+ordem+"\n";
                        }
                    }
                }
            } else {
                // Connectors other than the three handled get a statement that cannot run. Its
                // failure is caught, sqlok stays 0, and the form is cleared as not found.
                SqlConnectionClass.sqlquery = "XXX";
            }
            Log.e("Query LoadVerRef", SqlConnectionClass.sqlquery);
            // Reset before running, so an exception or a missing connection leads onPostExecute to
            // the not-found branch.
            sqlok = 0;

            try {
                // Reconnects here, off the UI thread, when onCreate or onDestroy left no
                // connection and the server responds.
                if (con == null && AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();        //Connection Object
                }
                if (con == null) {
                    statusMessage = "Erro ao ligar ao servidor";
                    Log.e("zzz", statusMessage);
                } else {
                    preparedStatement = null;
                    preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // Binds every collected value as a string in collection order. JDBC parameter
                    // indexes start at 1.
                    for (int p = 0; p < sqlparams.size(); p++) {
                        preparedStatement.setString(p + 1, sqlparams.get(p));
                    }
                    resultSet = null;
                    resultSet = preparedStatement.executeQuery();
                    // A positive fetch size is taken as success. The result set is not read here;
                    // it is kept open for onPostExecute.
                    sqlok = resultSet.getFetchSize();
                }
            } catch (Exception ex) {
                statusMessage = "Não consegui connectar ao Servidor";
                Log.e("Query", "Erro :: "+SqlConnectionClass.sqlquery);
                Log.e("Query", "Erro : " + ex.getMessage());
                resultSet = null;
            }
            return statusMessage;
        }

        protected void onPostExecute(String ret) {
            // Reads the row left by doInBackground, fills the form, and then either launches,
            // asks, opens the keypad or loads lots depending on the options.
            pDialog.dismiss();
            if (sqlok>0) {
                Log.e("Registos dev VerRef:", String.valueOf(sqlok));
                try {
                    // An empty result clears the form and shows a toast. In order-line mode it
                    // also unbinds the line so a launch cannot write to the previous line.
                    if (!resultSet.next()) {
                        System.out.println("ResultSet Vazio");
                        if (inputLote.getText().toString().trim().length()>= 0) {
                            inputCod.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            inputQnt.setText("");
                            inputExiste.setText("");
                            inputQntEnc.setText("");
                            inputQntInt.setText("");
                            inputCod.requestFocus();
                            Toast.makeText(getApplicationContext(), "Não encontrei esse ref/lote no ERP", Toast.LENGTH_LONG).show();
                            if (l2 == 2) {
                                linchv = "";
                            }
                        }
                    } else {
                        System.out.println("ResultSet com Resultados");
                        sqlok = 1;

                        // For sage the row carries the box value, which the launch later shows and
                        // speaks.
                        if(LoginActivity.dbconnector.startsWith("sage")) {
                            caixalida=resultSet.getString("caixa");
                        }
                        // Validity is taken from the row only when a lot was typed. With no lot,
                        // sage writes "S/LOTE" so that the launch's lot check passes.
                        if (inputLote.getText().toString().trim().length()>0) {
                            try {
                                inputValidade.setText(resultSet.getString("validade"));
                            }catch(final NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            if(LoginActivity.dbconnector.startsWith("sage")) {
                                inputLote.setText("S/LOTE");
                            }
                            inputValidade.setText("");
                        }
                        try{
                            // Binding the returned line key lets the launch update that exact
                            // line, even when the code matched through a barcode.
                            linchv = resultSet.getString("lin_chv");
                        }catch(final NullPointerException e) {
                            e.printStackTrace();
                        }

                        try{
                            inputCod.setText(resultSet.getString("codigo"));
                        }catch(final NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            inputQntEnc.setText(resultSet.getString("quantidade"));
                            Log.d("QntLida", "" + resultSet.getString("quantidade"));
                        }catch(final NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            descricao = resultSet.getString("nome");
                        }catch(final NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            inputExiste.setText(resultSet.getString("existe"));
                        }catch(final NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            // nserie comes from the row. A query without that column raises
                            // SQLException, which skips the remaining fills and jumps to the catch
                            // below.
                            nserie=resultSet.getString("nserie");
                        }catch(final NullPointerException e) {
                            e.printStackTrace();
                        }


                        try {
                            if (inputExiste.getText().toString().trim().length() >0 && inputQntEnc.getText().toString().trim().length() >0)
                            {
                                // Under qntauto without serials, the barcode quantity is used when
                                // stock covers it or covers the order; otherwise the field stays
                                // empty. For example, stock 20 and barcode 1 gives 1.
                                if (qntauto) {
                                    if (!(Float.parseFloat(nserie) > 0)) {
                                        if (Float.parseFloat(inputExiste.getText().toString().trim()) >= Float.parseFloat(qntlida)) {
                                            inputQnt.setText(qntlida);
                                            inputQnt.selectAll();
                                        } else if(Float.parseFloat(inputExiste.getText().toString().trim()) >= Float.parseFloat(inputQntEnc.getText().toString().trim())) {
                                            inputQnt.setText(qntlida);
                                            inputQnt.selectAll();
                                        }
                                    }else {
                                        if (Float.parseFloat(inputExiste.getText().toString().trim()) >= Float.parseFloat(inputQntEnc.getText().toString().trim())) {
                                            inputQnt.setText(inputQntEnc.getText().toString().trim());
                                        } else {
                                            inputQnt.setText(qntlida);
                                            inputQnt.selectAll();
                                        }
                                    }
                                }else{
                                    // Without qntauto, full coverage uses the ordered amount and a
                                    // shortfall uses the barcode quantity. For example, stock 20
                                    // against ordered 6 gives 6, and stock 4 against ordered 6
                                    // gives the barcode quantity with the text selected.
                                    if (Float.parseFloat(inputExiste.getText().toString().trim()) >= Float.parseFloat(inputQntEnc.getText().toString().trim())) {
                                        inputQnt.setText(inputQntEnc.getText().toString().trim());
                                    } else {
                                        inputQnt.setText(qntlida);
                                        inputQnt.selectAll();
                                    }
                                }
                            }
                        }catch(final NullPointerException e) {
                            e.printStackTrace();
                        }
                        statusMessage="Dados Atualizados";
                    }

                    // Closes the statement and results as soon as the row has been read.
                    // fechaQuery in finally repeats the release after an error.
                    resultSet.close(); preparedStatement.close();
                } catch (final NumberFormatException e) {
                    e.printStackTrace();
                } catch (final SQLException e) {
                    e.printStackTrace();
                } finally {
                    fechaQuery();
                }
                // Moves on only with a positive quantity and either code, lot, validity and
                // quantity all set, or a sage code. Any other result keeps the form and shows the
                // lots, so the user picks one.
                if ((inputCod.getText().toString().length() > 0 && inputLote.getText().toString().length()>0 && inputValidade.getText().toString().length()>0 && inputQnt.getText().toString().length()>0  && Float.parseFloat(inputQnt.getText().toString().trim())>0)||(LoginActivity.dbconnector.startsWith("sage") && inputCod.getText().toString().length() > 0 && Float.parseFloat(inputQnt.getText().toString().trim())>0))
                {
                    // Confirmation mode asks before launching, and only when the available amount
                    // covers the quantity.
                    if (separapede) {
                        if (Float.parseFloat(inputExiste.getText().toString().trim()) >= Float.parseFloat(inputQnt.getText().toString().trim())) {
                            String lote = inputLote.getText().toString().trim();
                            String referencia = inputCod.getText().toString().trim();
                            String quantidade = inputQnt.getText().toString().trim();
                            String mensagem = "Vai separar : " + quantidade + "\r\nreferencia : " + referencia + " \r\nlote : " + lote + "\r\nQueira confirmar a separação";
                            // A box quantity above the ordered amount is capped to the order, for
                            // example 12 capped to 5. The message keeps the value read before the
                            // cap.
                            if (Float.parseFloat(qntlida)>Float.parseFloat(inputQntEnc.getText().toString().trim())){
                                inputQnt.setText(inputQntEnc.getText().toString().trim());
                                mensagem = "Atenção: Separar dessa caixa : " + quantidade + "Unid.\r\nreferencia : " + referencia + " \r\nlote : " + lote + "\r\nQueira confirmar a separação";
                            }
                            new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
                                    .setTitle("Continuar?")
                                    .setMessage(mensagem)
                                    .setPositiveButton("Sim",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.d("AlertDialog", "Positive");
                                                    // Confirming opens the serial numbers without
                                                    // writing when the line has any; otherwise it
                                                    // presses the launch button, which runs all its
                                                    // checks.
                                                    if(Float.parseFloat(nserie)>0){
                                                        lanca =0;
                                                        new LoadNumSeriesSQL().execute();
                                                    }else {
                                                        btnLanca.performClick();
                                                    }
                                                }
                                            })
                                    .setNegativeButton("Nao",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Log.d("AlertDialog", "Negative");
                                                }
                                            })
                                    .show();
                            }

                    }else if (qntauto && Float.parseFloat(inputQnt.getText().toString().trim())==1){

                        // Automatic quantity of exactly one launches without asking, after capping
                        // a larger barcode quantity to the ordered amount.
                        Log.d("AlertDialog", "Positive");
                        if (Float.parseFloat(qntlida)>Float.parseFloat(inputQntEnc.getText().toString().trim())){
                            inputQnt.setText(inputQntEnc.getText().toString().trim());
                        }
                        if (Float.parseFloat(nserie)>0){
                            lanca =0;
                            new LoadNumSeriesSQL().execute();
                        }else{
                            btnLanca.performClick();
                        }

                    }else{
                            // Otherwise serial lines show their serials, and other lines open the
                            // keypad for the quantity, whose result triggers the launch.
                            Log.d("AlertDialog", "Positive");
                            if(Float.parseFloat(nserie)>0){
                                lanca =0;
                                new LoadNumSeriesSQL().execute();
                            }else {
                                btnLanca.requestFocus();
                                posicao = 3;
                                tecladonumerico();
                            }
                    }

                }
                else{
                    // An incomplete form loads the lot list for every connector except exactly
                    // "sage", so a lot can be tapped to complete it.
                    if(!LoginActivity.dbconnector.equals("sage"))
                    new LoadStocksRefSQL().execute();
                }
            }
            else {
                // Reached when the query failed or reported no rows. The form and lot list are
                // cleared and the bound line is dropped in order-line mode.
                fechaQuery();
                inputCod.setText("");
                inputLote.setText("");
                inputValidade.setText("");
                inputQnt.setText("");
                inputExiste.setText("");
                inputQntEnc.setText("");
                inputQntInt.setText("");
                lv1.setAdapter(null);
                inputCod.requestFocus();
                Toast.makeText(getApplicationContext(), "Não encontrei essa necessidade para continuar!!", Toast.LENGTH_LONG).show();
                if (l2 == 2) {
                    linchv = "";
                }
            }
        }
    }

    //Query para ver stocks existentes desse produto no armazem
    class LoadStocksRefSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            // Opens a cancelable dialog while the lots for the current code, line and customer are
            // loaded.
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A carregar stocks...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Loads the lots in stock in background thread
         */
        @Override
        protected String doInBackground(String... params) {
            SqlHandler sqlHandler = new SqlHandler();
            // The handler returns the lots as a list of maps. The next line's toString call
            // requires a non-null result.
            Lista = null;

            Lista = sqlHandler.getLotesEmArmazem(inputCod.getText().toString().trim(),linchv,chave1);
            Log.e("Lista", Lista.toString());
            return null;
        }

        protected void onPostExecute(String ret) {
            pDialog.dismiss();
            // Binds the lot fields to the row views of the lot layout. lv1 clicks read the lot,
            // validity and quantity views back from those rows.
            runOnUiThread(new Runnable() {
                public void run() {
                    // updating listview
                    adapter = new ListAdapter2Cor(
                            ArmazemSatisfazEncActivity.this, Lista,
                            R.layout.list_linhas_artigo_lotval, new String[]{"stkref", "stkloc",
                            "stkqnt", "stklot", "stkval", "estado"}, new int[]{
                            R.id.ref, R.id.ori, R.id.qnt, R.id.lot,
                            R.id.validade, R.id.estado});

                    lv1.setAdapter(adapter);
                }
            });

        }
    }

    //Query para ver os numeros de serie da linha da encomenda
    class LoadNumSeriesSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            // This dialog cannot be cancelled, so the user waits for the serial list before
            // continuing.
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A carregar numeros de serie...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Runs the serial number query in background thread
         */
        @Override
        protected String doInBackground(String... params) {

            // Lists the serial numbers attached to the bound line, selected by its id through the
            // exercise, section, document type, number and line columns. The only marker is
            // linchv.
            SqlConnectionClass.sqlquery="select strNrSerie1 as nserie " +
                    "from  Mov_Venda_Lin,Mov_Venda_LinNrSerie " +
                    "where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao " +
                    "and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero " +
                    "and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha " +
                    "and Mov_Venda_Lin.id=?";
            Log.e("Query", ": " + SqlConnectionClass.sqlquery);

            try {
                if (con == null && AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();        //Connection Object
                }if (con == null && AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();        //Connection Object
                }
                if (con == null) {
                    statusMessage = "Erro ao ligar ao servidor";
                    Log.e("zzz", statusMessage);
                } else {
                    preparedStatement = null;
                    preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                    preparedStatement.setString(1, linchv);
                    resultSet = null;
                    resultSet = preparedStatement.executeQuery();
                    // As in the code lookup, the result set stays open for onPostExecute to read.
                    sqlok = resultSet.getFetchSize();
                }
            } catch (Exception ex) {
                statusMessage = "Não consegui connectar ao Servidor";
                Log.e("Query", "Erro :: "+SqlConnectionClass.sqlquery);
                Log.e("Query", "Erro : " + ex.getMessage());
                resultSet = null;
            }
            return null;
        }

        protected void onPostExecute(String ret) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    // Every returned serial is appended as an "SN: " line. Reaching the end, or an
                    // error, leaves existe false when nothing was read.
                    String msg="";
                    boolean existe=false;
                    try {
                        while (resultSet.next()) {
                            try{
                                msg=msg+"SN: " + resultSet.getString("nserie")+"\r\n";
                            }catch(final NullPointerException e) {
                                e.printStackTrace();
                            }
                            existe=true;
                        }
                        resultSet.close();
                        preparedStatement.close();
                    } catch (final NumberFormatException e) {
                        e.printStackTrace();
                    } catch (final SQLException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With serials the dialog lists them. Without any, for whatever reason, the
                    // alert asks the user to check serials on paper. In both cases OK resets and
                    // reloads only when lanca is 1.
                    if (existe==true) {
                        new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
                                .setTitle("Numeros de Serie")
                                .setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Log.d("AlertDialog", "Positive");
                                                if(lanca==1) {
                                                    linchv = "";
                                                    inputCod.setText("");
                                                    inputLote.setText("");
                                                    inputValidade.setText("");
                                                    inputQnt.setText("");
                                                    inputExiste.setText("");
                                                    inputQntEnc.setText("");
                                                    inputQntInt.setText("");
                                                    lv1.setAdapter(null);
                                                    inputCod.requestFocus();
                                                    new LoadListArtigosSQL().execute();
                                                    lanca=0;
                                                }
                                            }
                                        })
                                .show();
                    }else{
                        new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
                                .setTitle("Alerta")
                                .setMessage("Erro ao ligar ao servidor.Terá que consultar os Numeros de Serie em papel.")
                                .setCancelable(false)
                                .setPositiveButton("Aceitar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Log.d("AlertDialog", "Positive");
                                                if(lanca==1) {
                                                    linchv = "";
                                                    inputCod.setText("");
                                                    inputLote.setText("");
                                                    inputValidade.setText("");
                                                    inputQnt.setText("");
                                                    inputExiste.setText("");
                                                    inputQntEnc.setText("");
                                                    inputQntInt.setText("");
                                                    lv1.setAdapter(null);
                                                    inputCod.requestFocus();
                                                    new LoadListArtigosSQL().execute();
                                                    lanca=0;
                                                }
                                            }
                                        })
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Loads the customers or documents that have pending orders for the current mode and movement
     * type, and turns lv2 into the customer list, which sets l2 to 1.
     */
    class LoadListClientesSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A actualizar listas...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
            Log.e("Onde", "LoadListClientesSQL");
        }

        /**
         * Loads the customers with orders in background thread
         */

        @Override
        protected String doInBackground(String... params) {
            SqlHandler sqlHandler = new SqlHandler();
            // Both connector branches make the same call with modo and tipomov.
            Lista = null;

            if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                Lista = sqlHandler.getClientesComEnc(modo,tipomov);
            } else {
                Lista = sqlHandler.getClientesComEnc(modo,tipomov);
            }
            return null;
        }

        protected void onPostExecute(String ret) {
            pDialog.dismiss();
            // Binds obs, key, code, name, account, pending count and customer address fields. The
            // lv2 click handler reads these views back, and after binding the form is cleared for
            // a new choice.
            runOnUiThread(new Runnable() {
                public void run() {
                    // updating listview
                    adapter = new ListAdapter2Cor(
                            ArmazemSatisfazEncActivity.this, Lista,
                            R.layout.list_satisfaz_cli, new String[]{"obs", "chave",
                            "cod", "nome", "conta", "pendentes", "nomecliente",
                            "moradacliente", "cpcliente"}, new int[]{
                            R.id.obs, R.id.chave, R.id.pid, R.id.name, R.id.qnt,R.id.qntpen,
                            R.id.nomecliente, R.id.moradacliente, R.id.cpcliente});

                    lv2.setAdapter(adapter);
                    l2 = 1;
                    inputCod.setText("");
                    inputLote.setText("");
                    inputValidade.setText("");
                    inputQnt.setText("");
                    inputExiste.setText("");
                    inputQntEnc.setText("");
                    inputQntInt.setText("");
                    lv1.setAdapter(null);
                    // eticadata hides the lot area again until the next customer is chosen.
                    if (LoginActivity.dbconnector.startsWith("eticadata")) {

                        layrem.setVisibility(View.GONE);
                        lv1.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    //Actualizar listview lv2 dos artigos nas encomendas do cliente
    class LoadListArtigosSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            // Loads the order lines into lv2 and marks l2 as 2, so further taps are treated as
            // line selections.
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A actualizar listas...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
            Log.e("Onde", "LoadListArtigosSQL");
        }

        /**
         * Loads the order lines in background thread
         */

        @Override
        protected String doInBackground(String... params) {
            SqlHandler sqlHandler = new SqlHandler();
            Lista = null;

            // In line mode the selected customer key and the inicial flag go to the handler, with
            // inicial passed as 1 only on the first call. From the customer list, the key of the
            // tapped row is used with 0.
            if (l2 == 2) {

                Lista = sqlHandler.getDetalhesComEnc(modo, chave1, inicial,caixainit);
                if (inicial == 1) {
                    inicial = 0;
                }
            } else {
                Lista = sqlHandler.getDetalhesComEnc(modo, chave, 0,caixainit);
            }
            return null;
        }

        protected void onPostExecute(String ret) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                // The nserie, local, inteiros, uni and cba texts bound here are what the
                // line-click handler reads back.
                public void run() {
                    // updating listview
                    adapter = new ListAdapter2Cor(
                            ArmazemSatisfazEncActivity.this, Lista,
                            R.layout.list_satisfaz, new String[]{"chave", "cod",
                            "nome", "conta", "nserie", "local", "inteiros", "uni", "cba"}, new int[]{
                            R.id.chave, R.id.pid, R.id.name, R.id.qnt,
                            R.id.nserie, R.id.local, R.id.inteiros, R.id.uni, R.id.cba});

                    lv2.setAdapter(adapter);
                    l2 = 2;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    // For sage, a load with no records clears the document list used by the
                    // lookups.
                    if (MainScreenActivity.semregistos == 1 && LoginActivity.dbconnector.startsWith("sage")){
                        MainScreenActivity.satdocs="";
                    }
                    // A load with no records, or a novosep of 2, offers the label outside modo
                    // "2". imprimeetq does so only while novosep is 1.
                    if ((MainScreenActivity.semregistos == 1 || novosep==2)&& !modo.startsWith("2")) {
                        imprimeetq();
                    }else{
                        // The box list is shown once, for sage, when its text is longer than one
                        // character. The first and last characters are stripped, so ",12,15,"
                        // shows as "12,15".
                        if (initcxa==0 && LoginActivity.dbconnector.startsWith("sage") && MainScreenActivity.caixassep.length()!=0 && MainScreenActivity.caixassep.length()-1!=0) {
                            AppStatus.Mensagem(ArmazemSatisfazEncActivity.this, "Prepare as seguintes caixas para separação\n"
                                    +MainScreenActivity.caixassep.substring(1,MainScreenActivity.caixassep.length()-1));
                            initcxa=1;
                            txtCaixas.setText("Caixas : "+MainScreenActivity.caixassep.substring(1,MainScreenActivity.caixassep.length()-1));
                        }
                    }

                    // The keyboard is hidden only when a view has focus. inputCod is refocused
                    // after 200 ms for the next scan.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // hide the soft keyboard
                    if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(ArmazemSatisfazEncActivity.this.getCurrentFocus().getWindowToken(), 0);
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            inputCod.requestFocus();
                        }
                    };
                    handler.postDelayed(runnable, 200);
                }
            });
        }
    }

    //query que sacar lojas
    class LoadLojasSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            // Loads the store list for the spinner. The first selection that setting an adapter
            // triggers is skipped through the init flag.
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A actualizar Lojas...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SqlHandler sqlHandler = new SqlHandler();

            ArrayID = new ArrayList<String>();

            ArrayID = sqlHandler.getLojasPed();
            return null;
        }

        protected void onPostExecute(String ret) {
            pDialog.dismiss();
            // The adapter keeps the list it was created with, so replacing ArrayID afterwards does
            // not change the spinner.
            runOnUiThread(new Runnable() {
                public void run() {
                    CustomSpinnerAdapter SpnArrayAdapterlojas = new CustomSpinnerAdapter(ArmazemSatisfazEncActivity.this, ArrayID);
                    lista.setAdapter(SpnArrayAdapterlojas);
                    ArrayID = new ArrayList<String>();
                }
            });
        }
    }

    //Inflate o menu; isto adiciona itens na barra de ação se estiver presente
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // opt1 and opt5 stay hidden. The visible entries are A4, print label and camera scan,
        // handled in onOptionsItemSelected.
        getMenuInflater()
                .inflate(R.menu.menu_multiopt, menu);
        MenuItem item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.ic_print);
        item.setTitle("A4_v2");
        item.setVisible(false);
        item = menu.findItem(R.id.opt2);
        item.setIcon(R.drawable.ic_printer_a4);
        item.setTitle("A4");
        item.setVisible(true);
        item = menu.findItem(R.id.opt3);
        item.setIcon(R.drawable.ic_printer);
        item.setTitle("Imprimir");
        item.setVisible(true);
        item = menu.findItem(R.id.opt4);
        item.setIcon(R.drawable.ic_barcode_scan);
        item.setTitle("Barcode");
        item.setVisible(true);
        item = menu.findItem(R.id.opt5);
        item.setIcon(R.drawable.ic_action_save);
        item.setTitle("Guardar");
        item.setVisible(false);
        return true;
    }

    //Ao clicar em Itens na Barra de ação
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lida com o click de itens na barra de ações
        int id = item.getItemId();
        // The print entries act only while novosep is 1 and a printer address is set; opt3
        // delegates to imprimeetq, which checks the same flag.
        switch (id) {
            case R.id.opt1:
                if (novosep==1&&ArmazemActivity.impip.length() !=0) {
                    // The PDF name is the document with slashes and spaces removed, so "ENC A/15"
                    // becomes "ENCA15.pdf".
                    String ficheiro = PrintingActivity.documento.replace("/","").replace(" ","");
                    ficheiro =ficheiro+".pdf";
                    AppStatus.getInstance(ArmazemSatisfazEncActivity.this).generatePDF(ficheiro);
                    Handler mHandler = new Handler();
                    Runnable mDialogRunnable = new Runnable() {
                        @Override
                        public void run() {



                        }
                    };
                    mHandler.postDelayed(mDialogRunnable, 200);
                }
                return true;
            case R.id.opt2:

                if (novosep==1&&ArmazemActivity.impip.length() !=0) {
                    try {
                        // Sends plain text lines to port 9100 at the configured address: customer
                        // code, name, locality, pending, notes, user and document, taken from the
                        // statics filled by a customer tap.
                        Socket socket = new Socket(ArmazemActivity.impip,9100);
                        PrintWriter out = new PrintWriter(socket.getOutputStream());
                        out.println("\n\n\n"+ "SEPARACAO" + "\r\n" + "\r\n");
                        out.println("Cod. Cliente: " + MainScreenActivity.text1 + "\r\n\r\n");
                        out.println("Cliente: " + PrintingActivity.nomecliente + "\r\n\r\n");
                        out.println("Localidade: " + PrintingActivity.localcliente + "\r\n\r\n");
                        out.println("Pend: " + MainScreenActivity.text2 + "\r\n\r\n");
                        out.println("Obs: " + MainScreenActivity.text3+ "\r\n\r\n");
                        out.println("Utilizador: " + MainScreenActivity.text4+ "\r\n\r\n");
                        out.println("Documento: " + PrintingActivity.documento+ "\r\n\r\n");
                        out.println("\n");
                        out.close();
                        socket.close();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case R.id.opt3:
                imprimeetq();
                return true;
            case R.id.opt4:
                // The scan starts only when camera permission was already granted. Its result
                // comes back through onActivityResult.
                if (ContextCompat.checkSelfPermission(ArmazemSatisfazEncActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    //chamar o leitor
                    final IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                    scanIntegrator.addExtra("ASSUME_GS1", true);
                    scanIntegrator.initiateScan();
                } else {
                    AppStatus.Mensagem(ArmazemSatisfazEncActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }
                return true;
            case R.id.opt5:
                return true;
            case android.R.id.home:
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Spinner adapter over a list of strings. It builds a new black TextView for each call, larger
     * in the drop-down, with an expand icon in the closed view, and uses the position as the item
     * id.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context context, List<String> asr) {
            this.asr = asr;
            activity = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(ArmazemSatisfazEncActivity.this);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int i) {
            return asr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TextView txt = new TextView(ArmazemSatisfazEncActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }

    /**
     * Filled by LoadLojasSQL and then replaced by an empty list once the spinner adapter holds the
     * loaded one.
     */
    List<String> ArrayID = new ArrayList<String>();

    /**
     * Asks once whether to print a label, and only while novosep is 1. Printer type "0" opens
     * PrintingActivity and "1" opens XprintActivity, each with the model, address, quantity 1 and
     * auto "1". An unset address or type only plays the error signal.
     */
    private void imprimeetq() {

        if (novosep==1) {
            if (ArmazemActivity.impip.length() != 0 && ArmazemActivity.imptipo.length() != 0) {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ArmazemSatisfazEncActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.dialog_new_simnao, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(true);
                    LinearLayout linitems = (LinearLayout) dialogView.findViewById(R.id.laybutton);
                    linitems.setWeightSum(2);
                    final AlertDialog alertDialog = dialogBuilder.create();
                    TextView text = (TextView) dialogView.findViewById(R.id.tv_message);
                    final EditText editText = (EditText) dialogView.findViewById(R.id.ed_text1);
                    TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
                    TextView btn_ok = (TextView) dialogView.findViewById(R.id.btn_ok);
                    TextView btn_no = (TextView) dialogView.findViewById(R.id.btnNo);
                    TextView btn_other = (TextView) dialogView.findViewById(R.id.btnOther);
                    btn_other.setVisibility(View.GONE);
                    btn_other.setText("");
                    text.setText("Deseja imprimir etiqueta?");
                    editText.setVisibility(View.GONE);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            if (ArmazemActivity.imptipo.startsWith("0")) {
                                Intent i = new Intent(ArmazemSatisfazEncActivity.this.getApplicationContext(), PrintingActivity.class);
                                // sending data to new activity
                                i.putExtra("modelo", ArmazemActivity.impmodelo);
                                i.putExtra("ip", ArmazemActivity.impip);
                                i.putExtra("quantidade", "1");
                                i.putExtra("auto", "1");
                                startActivity(i);
                            } else if (ArmazemActivity.imptipo.startsWith("1")) {
                                Intent i = new Intent(ArmazemSatisfazEncActivity.this.getApplicationContext(), XprintActivity.class);
                                // sending data to new activity
                                i.putExtra("modelo", ArmazemActivity.impmodelo);
                                i.putExtra("ip", ArmazemActivity.impip);
                                i.putExtra("quantidade", "1");
                                i.putExtra("auto", "1");
                                startActivity(i);
                            }
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    btn_other.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppStatus.Wrong(ArmazemSatisfazEncActivity.this);
            }
        }
        // Cleared whatever happened above, so the prompt is offered again only after Inicio sets
        // novosep back to 1.
        novosep=0;
    }

    /**
     * Speaks the last box text in UK English once the engine reports a status other than ERROR.
     */
    private void falar () {

        t1 = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR){
                    t1.setLanguage(Locale.UK);
                    t1.speak(txtLastCaixa.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

    }

    /**
     * Shows the numeric keypad with a caption for the current position. Positions 3 and 4 include
     * the ordered amount or the inteiros value in brackets.
     */
    private void tecladonumerico () {

        NumPadActivity numPad = new NumPadActivity();
        Log.e("posicao",String.valueOf(posicao));
        if (posicao==1) {
            numPad.setAdditionalText("Identificador");
        }else if (posicao==2) {
            numPad.setAdditionalText("Referencia");
        }else if (posicao==3) {
            numPad.setAdditionalText("Quantidade ("+inputQntEnc.getText().toString().trim()+")");
        }else if (posicao==4) {
            numPad.setAdditionalText("Inteiros ("+inputQntInt.getText().toString().trim()+")");
        }
        numPad.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String resultado) {
                String strResultado="";
                strResultado=resultado;
                if (posicao==1) {

                }else if (posicao==2) {

                }else if (posicao==3) {
                    // The entered quantity is accepted only when it does not exceed the ordered
                    // amount, and it then launches. For example, ordered 6 and entered 4 launches;
                    // entered 7 is ignored and nothing changes.
                    if (inputQntEnc.getText().toString().trim().length()!=0 && Float.parseFloat(inputQntEnc.getText().toString())>=Float.parseFloat(strResultado)) {
                        inputQnt.setText(strResultado);
                        btnLanca.performClick();
                    }
                }else if (posicao==4) {
                    inputQntInt.setText(strResultado);
                }
                return null;
            }

            @Override
            public String numPadCanceled() {
                // Cancelling the keypad clears the whole form and lot list and returns focus to
                // the code field.
                inputCod.setText("");
                inputLote.setText("");
                inputValidade.setText("");
                inputQnt.setText("");
                inputExiste.setText("");
                inputQntEnc.setText("");
                inputQntInt.setText("");
                lv1.setAdapter(null);
                inputCod.requestFocus();
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                return null;
            }
        });

    }
}
