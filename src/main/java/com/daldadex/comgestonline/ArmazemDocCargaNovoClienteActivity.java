/*
 * Runs a warehouse loading screen that picks open order lines from the ERP against barcode scans
 * and then sends the picked lines back as a new document. SyncDocumentosSQL copies the open lines
 * into the local tabmov table with tipo 'CR'. btnLanca marks the first matching line for each
 * scan, and CarregaLinhas redraws the list from tabmov after every change. A tapped composite line
 * switches the screen into per-component picking until all of its components are done. btnEnvia
 * collects the vehicle plate, and Enviadados then starts EnviaDocumentoSQL, EnviaDocumentoSAGE or
 * EnviaDocumentoPHC according to the connector prefix. Listeners and tasks share the activity's
 * fields (cursor, con, ps, rs, z, pikcomposto, chavecmp, descarga), and every local query is
 * placed in the static DatabaseHandler.myquery just before the db call that follows it.
 */
package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import okhttp3.MediaType;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import java.util.Date;
import java.util.Map;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import android.os.AsyncTask;
import java.sql.SQLException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ContentValues;
import android.view.Surface;
import android.view.WindowManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;


/**
 * View, database and state fields of the activity, along with their starting values.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {
    Spinner listadoc ;
    Spinner listaloj ;
    Spinner listalojdest ;
    ListAdapter2Cor adapter  ;
    TextView txtcmp;
    TextView txtlojdest;
    TextView tlot;
    TextView tval;
    Spinner listacli;
    ListView lv;
    LinearLayout laytxt;
    /**
     * Read by tecladonumerico: 1 and 2 only change the keypad label, while 3 also writes the typed
     * value into inputQnt and triggers btnLanca.
     */
    int posicao = 0;
    /**
     * Set to 1 by SyncDocumentosSQL once at least one line has been inserted into tabmov, and
     * reset to 0 when that sync fails or a PHC send succeeds. While it is 1, a list that becomes
     * empty triggers btnEnvia on its own, and choosing another client deletes the local 'SC' rows.
     */
    int descarga = 0;
    /**
     * Static, so one field is shared by every instance of the activity, and each assignment
     * replaces it for all of them.
     */
    // Controles do layout
    //Codigo artigo
    public static EditText inputCod;
    /**
     * The four disabled text fields below show the chosen client, document and warehouses; after
     * the first successful scan they replace the spinners so the selection can no longer change.
     */
    EditText inputCli;
    EditText inputDoc;
    EditText inputLoj;
    EditText inputLojDest;
    // Quantidade
    EditText inputQnt;
    Button btnEnvia;
    Button btnLanca;
    ImageButton btnArtigo;

    ArrayList<HashMap<String, String>> Linhas;
    HashMap<String, String> queryValues;
    /**
     * JDBC connection opened in onCreate when the server answers, reopened on demand by
     * LoadArtigoSQL and the send tasks, and closed by Sair; SyncDocumentosSQL uses its own local
     * connection instead.
     */
    Connection con;
    SqlConnectionClass connectionClass;
    /**
     * Holds the numbering query prepared inside the send tasks: the next document number in the
     * PHC path, the row count of lie in the SQL path.
     */
    PreparedStatement getdbf;
    /**
     * ps, rs and s are shared by all async tasks; each task sets them to null before use, so two
     * tasks must not run at the same time.
     */
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    String seldbf;
    String myquery;
    /**
     * Identifier of the list row last tapped, read from its hidden id view.
     */
    String pidlin;
    /**
     * cab, lin and fim hold the header, line and closing SQL texts built while a document is being
     * sent.
     */
    String cab;
    String lin;
    String fim;
    int icab;
    int ilin;
    /**
     * Created afresh by each pullWakeLock call and released by releaseWakeLock at the end of the
     * task that pulled it.
     */
    protected PowerManager.WakeLock mWakeLock;

    String artigo;
    String artigo8 = "";
    String codcor = "";
    String codtam = "";
    String origem = "";
    /**
     * Key of the composite group being picked; used as the destino filter in the composite queries
     * and set to "0" when the group is finished.
     */
    String chavecmp = "";
    // Mensagem de erro da pesquisa de artigo
    String z = "";
    String clicod = "";
    String lojcod = "";
    String lojdestcod = "";
    String qntenc = "";
    String tipodoc = "";
    /**
     * Movement code 1 to 7 derived from the PHC document type when a document is chosen.
     */
    String tipomov = "";
 	String artref = "";
    String artdcr = "";
    String artcst ="0";
    String artiva ="0";
    String artcodiva ="0";
    String artcstciva ="0";
    String valbase ="0";
    String valiva ="0";
    String valtotal ="0";
    String artfam = "";
    /**
     * Set to 1 by LoadArtigoSQL when its query returned a row; 0 means the article was not found.
     */
    int size = 0;
    /**
     * 0 until the first successful scan; afterwards the document listener reads the codes from the
     * locked text fields instead of the spinners.
     */
    int init = 0;
    /**
     * Receives the counter read by the send tasks: the next obrano in the PHC path, the number of
     * rows in lie in the SQL path.
     */
    int idbf = 0;
    /**
     * 0 while the normal line list is shown, 1 while the components of one composite line
     * (chavecmp) are being picked; it selects the queries in btnLanca and CarregaLinhas and the
     * behaviour of Sair.
     */
    int pikcomposto = 0;
    String separador = " - ";
    String pident = "";
    /**
     * rescli and resfor come from the chosen PHC document definition and are written into the
     * resfor and rescli columns of every bi line sent.
     */
    String rescli = "0";
    String resfor = "0";
    /**
     * The four codes below come from the preferences read in onCreate: sepdocori is the source
     * document type (bo.ndos) used by the sync, sepdocdest the type of the new document, and
     * separmori and separmdest the origin and destination warehouses.
     */
    String sepdocori  = "";
    String sepdocdest  = "";
    String separmori  = "";
    String separmdest  = "";
    /**
     * Collects one message per failing stage of SyncDocumentosSQL; it is shown instead of the
     * success text when erro is 1.
     */
    String erros = "";
    /**
     * Vehicle plate typed in the dialog opened by btnEnvia; the PHC send writes it into the
     * maquina column of the new bo header.
     */
    String matricula = "";
    int row = 0;
    /**
     * Result flag of the SAGE send, read from the JSON key "Documento2"; 1 is reported as success.
     */
    int success = 0;
    int successcab = 0;
    int limpa = 0;
    int numero = 0;
    int numeroant = 0;
    /**
     * 0 or 1; set to 1 by SyncDocumentosSQL on any connection, query or insert error.
     */
    int erro = 0;
    JSONParser jParser = new JSONParser();
    /**
     * The lists below are filled by LoadListaDocSQL; ArrayID, ArrayLOJ, ArrayLOJDEST and ArrayCLI
     * feed the four spinners.
     */
    List<String> ArrayID = new ArrayList<>();
    List<String> ArrayLOJ = new ArrayList<>();
    List<String> ArrayLOJDEST = new ArrayList<>();
    List<String> ArrayCLI = new ArrayList<>();
    List<String> ArrayFOR = new ArrayList<>();
    List<String> ArrayOBR = new ArrayList<>();
    // pDialog
    private ProgressDialog pDialog;
    /**
     * Writable local database opened and closed by SyncDocumentosSQL around its inserts.
     */
    private SQLiteDatabase database;
    /**
     * Lines to send, fetched by Enviadados from db.getCurMovforSync(); whichever send task runs
     * iterates it from the first row and closes it.
     */
    Cursor cursor = null;
    /**
     * 1-based position of the cursor row being sent; the value 1 is what makes the send tasks
     * create the document header.
     */
    int linha = 0;
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Formats the timestamp that starts each line written to LogtoFile. Pattern HH is the 24-hour
     * clock, so log entries from morning and afternoon show different hours.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * resultado and resultado2 hold the failure texts of the SAGE send and are shown together as
     * "resultado <-> resultado2".
     */
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    int guardado;
    /**
     * Content type of the body sent by postRequest.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Initialised with this before onCreate runs, as a field initialiser.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Built once when the activity is constructed from MainScreenActivity.webapi, so a later
     * change to webapi does not reach this instance.
     */
    public String postUrl= MainScreenActivity.webapi+"api/document";
    public String postBody="{name:morpheus,job:leader}";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docsepcliente);


        // StrictMode is opened up so that network access on the main thread, such as the server
        // connection opened a few lines below, is not rejected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Removes any 'CR' lines this profile left in tabmov, so the list starts empty until a
        // sync fills it.
        db.deletedocMovTipo(LoginActivity.dbprofile,"CR");

        //Le opções separaçao
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults: both document codes fall back to "0" and both warehouses to "1" when the
        // preference is missing.
        sepdocori =  sharedPref.getString("prefCrgdocori", "0");
        sepdocdest = sharedPref.getString("prefCrgdocdest", "0");
        separmori =  sharedPref.getString("prefCrgarmori", "1");
        separmdest = sharedPref.getString("prefCrgarmdest", "1");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.doccarganovo));
        setSupportActionBar(toolbar);
        String myApp=getString(R.string.app_name);
        if(myApp.startsWith("3bc")){ }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The hidden block stays out of the layout for this screen.
        LinearLayout layEsconde =  (LinearLayout)findViewById(R.id.layEsconde);
        layEsconde.setVisibility(View.GONE);

        laytxt =  (LinearLayout)findViewById(R.id.layCabC3);
        txtcmp = (TextView) findViewById(R.id.txtcmp);

        inputCod = (EditText) findViewById(R.id.inputCod);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputDoc=   (EditText) findViewById(R.id.inputDoc);
        inputLoj=   (EditText) findViewById(R.id.inputLoj);
        inputLojDest=   (EditText) findViewById(R.id.inputLojdest);
        inputCli=   (EditText) findViewById(R.id.inputCli);
        listadoc = (Spinner) findViewById(R.id.listadoc);
        listaloj = (Spinner) findViewById(R.id.listaloj);
        listalojdest = (Spinner) findViewById(R.id.listalojdest);
        listacli = (Spinner) findViewById(R.id.listacli);

        lv = (ListView) findViewById(R.id.list);
        tlot = (TextView) findViewById(R.id.txtlot);
        tval = (TextView) findViewById(R.id.txtval);
        txtlojdest=(TextView) findViewById(R.id.txtlojdest);

        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);

        // These fields are displays only; they are filled from the spinners and shown in their
        // place after the first scan.
        inputDoc.setEnabled(false);

        inputLoj.setEnabled(false);
        inputLojDest.setEnabled(false);
        inputCli.setEnabled(false);

        // Relabels the two extra list columns: colour and size when cortam starts with "S",
        // ordered quantity for PHC.
        if(LoginActivity.cortam.startsWith("S")){ tlot.setText("Cor"); tval.setText("Tam."); }
        else if(LoginActivity.dbconnector.startsWith("phc")){ tlot.setText(""); tval.setText("Qnt.Enc"); }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        // Is the server online ?
        if (AppStatus.getInstance(this).isServerAvailable()){ connectionClass = new SqlConnectionClass(); con = connectionClass.CONN(); }
        else { con=null; AppStatus.getInstance(this); AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede."); }

        // A scanner that ends its input by moving focus makes inputCod lose focus with text in it,
        // which submits the scan through btnLanca. Regaining focus reloads the list only while
        // listadoc is still focusable, that is until CarregaLinhas has found lines.
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus && inputCod.getText().toString().trim().length() > 0) { btnLanca.performClick(); }
                Log.e("Init:", String.valueOf(init));
                if(hasFocus==true && listadoc.isFocusable() ) {
                    CarregaLinhas();
                }

            }
        });


        //------------- btnEnvia ------------------------------]
        btnEnvia.setOnClickListener(new View.OnClickListener() {
            // Sending needs a client code and the three preference codes; it then counts the lines
            // that have at least one unit picked, asks for the vehicle plate, and hands over to
            // Enviadados.
            public void onClick(View v)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String  data=sdf.format(date) ;

                Log.e("Dados", "Cli " +clicod+" Doc "+sepdocori+" Ori "+separmori  +" Dest " +separmdest);

                // clicod is empty until a client is chosen in listacli, so this blocks sending
                // before a client is selected.
                if(clicod.trim().length()>0 && sepdocdest.trim().length()>0 && separmori.trim().length()>0 && separmdest.trim().length()>0 )
                {
                    // Counts only 'CR' lines of this profile with quantidade above 0, so a
                    // document with nothing picked yet is refused.
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE tipo='CR' and quantidade>0 and dbprofile LIKE '"+LoginActivity.dbprofile+"' order by movtam,cast(tabmov.origem as REAL) ASC ";
                    Log.e("Query", DatabaseHandler.myquery);
                    if(db.getrowCount()>0)
                    {

                        LayoutInflater factory = LayoutInflater.from(ArmazemDocCargaNovoClienteActivity.this);
                        // The plate dialog's layout supplies the matricula input read in the
                        // positive button.
                        final View yourCustomView = factory.inflate(R.layout.dialog_matricula, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArmazemDocCargaNovoClienteActivity.this)
                                .setTitle("Insira a matricula do veiculo de transporte.")
                                .setView(yourCustomView)
                                .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        EditText mainput = (EditText) yourCustomView.findViewById(R.id.matricula);
                                        // Trimmed and kept in the field, because the PHC send
                                        // reads it later on a background thread.
                                        matricula = mainput.getText().toString().trim();
                                        if (matricula.length() >= 0) {
                                            // Enviadados opens a second confirmation before
                                            // anything is sent, and this is its only caller.
                                            Enviadados();
                                        } else {
                                            AppStatus.Toast(ArmazemDocCargaNovoClienteActivity.this, "Envio Cancelado, Matricula Inválida.");
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.show();



                    }
                    else
                    {
                        // Returning here leaves the dialog unopened and the local lines untouched.
                        Toast.makeText(getApplicationContext(),"Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                            return;
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Documento ou Serie Inexistente." , Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        });

        //Clique Nova Ref
        btnLanca.setOnClickListener(new View.OnClickListener() {
            // Each scan counts one unit: the quantity is reset to "1", the first open line
            // matching the code is looked up in tabmov, and that line is updated and the list
            // redrawn.
            public void onClick(View v)
            {
                // Setting "1" first means the quantity checks below pass, since the field always
                // holds one character when they run.
                inputQnt.setText("1");
                try {
                    if(inputCod.length()==0)
                    { inputCod.requestFocus(); Toast.makeText(getApplicationContext(),"Introduza a Referencia" , Toast.LENGTH_LONG).show(); return;}
                }catch( NullPointerException e){ e.printStackTrace(); }
                try {
                    // Accepts 1 to 8 characters in the quantity field.
                    if(inputQnt.length()==0 ||inputQnt.length()>8)
                    { inputQnt.requestFocus(); Toast.makeText(getApplicationContext(),"Introduza a Quantidade" , Toast.LENGTH_LONG).show(); return;}
                }catch( NullPointerException e){ e.printStackTrace(); }


                // Normal mode: takes the line key (movcor) of lines with desconto '0' whose code
                // matches artigo or referencia and whose ordered quantity still exceeds the picked
                // one, ordered by document key, so the first still-open line wins. Example: lines
                // with qntenc 5/quantidade 5 and qntenc 3/quantidade 1 for the same code; only the
                // second matches.
                if(pikcomposto==0)
                    DatabaseHandler.myquery ="SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='CR' and desconto='0' and (artigo='"+inputCod.getText().toString().trim().replace("'", "''")+"' or referencia='"+inputCod.getText().toString().trim().replace("'", "''")+"') and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
                else
                    DatabaseHandler.myquery ="SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='CR' and desconto='1' and destino='"+chavecmp+"' and (artigo='"+inputCod.getText().toString().trim().replace("'", "''")+"' or referencia='"+inputCod.getText().toString().trim().replace("'", "''")+"') and cast(taxaiva as REAL)>cast(custo as REAL) order by movtam,origem ASC";

                Log.e("Query",DatabaseHandler.myquery);
                // An empty map or an empty "chave" both mean no open line matched, and both end
                // with AppStatus.Wrong.
                HashMap<String, String> map = db.getChave();
                if(map.size()!=0) {
                    if (map.get("chave").length() > 0) {


                        // Passes the line key and the current mode to the handler, then redraws
                        // the list so the change is visible.
                        db.updatelinhaSeparacao(map.get("chave"), pikcomposto);
                        CarregaLinhas();
                        AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);
                        // Once a scan has succeeded, each spinner is swapped for its read-only
                        // text field and made unfocusable, which locks client, document and
                        // warehouses for the rest of the picking.
                        listacli.setVisibility(View.GONE);
                        inputCli.setVisibility(View.VISIBLE);
                        listacli.setFocusable(false);
                        listadoc.setVisibility(View.GONE);
                        inputDoc.setVisibility(View.VISIBLE);
                        listadoc.setFocusable(false);
                        listaloj.setVisibility(View.GONE);
                        inputLoj.setVisibility(View.VISIBLE);
                        listaloj.setFocusable(false);
                        listalojdest.setVisibility(View.GONE);
                        inputLojDest.setVisibility(View.VISIBLE);
                        listalojdest.setFocusable(false);
                        // Tells the document listener that the selection is now locked.
                        init=1;
                        // Posted so the reset runs after the current click and focus handling have
                        // finished; the code field is then empty and focused for the next scan.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });

                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        // Feedback for a code that matched no open line or whose line key was
                        // empty.
                        AppStatus.Wrong(ArmazemDocCargaNovoClienteActivity.this);
                    }
                }else{
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
inputQnt.setText("1");
                            inputCod.setText("");
                            inputCod.requestFocus();
                        }
                    });
                    AppStatus.Wrong(ArmazemDocCargaNovoClienteActivity.this);
                }

            }
        });

        //Escolhe o DOC
        listadoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Runs when a document is chosen; every path ends by redrawing the list.
                Log.e("Init", String.valueOf(init));
                // Before the first scan the codes come from the spinners; afterwards only tipodoc
                // and lojcod are re-read, taking lojcod from the locked warehouse text field.
                if(init==0)
                {
                    try {
                        if(listadoc.getSelectedItem().toString().trim().length()<=0){
                            Toast.makeText(getApplicationContext(),"Escolha o Documento" , Toast.LENGTH_LONG).show();
                            return; }

                    // The document code is the first three characters of the entry for SAGE and
                    // the first two otherwise; an entry "ENL 12" gives "ENL" under SAGE and "EN"
                    // otherwise.
                    if(LoginActivity.dbconnector.startsWith("sage")){ tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 3);} else { tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 2);}
                    inputDoc.setText(listadoc.getSelectedItem().toString().trim());
                    // Under SAGE, documents whose code starts with "ENL" or "TR" also show the
                    // destination warehouse spinner.
                    if((tipodoc.startsWith("ENL") || tipodoc.startsWith("TR")) && LoginActivity.dbconnector.startsWith("sage")){ txtlojdest.setText("Arm Destino"); listalojdest.setVisibility(View.VISIBLE);  listalojdest.setFocusable(false); }


                    if(LoginActivity.dbconnector.startsWith("phc")) {
                        Log.e("conetor", "PHC");

                            // PHC: finds the entry of MainScreenActivity.ArrayDocumentos whose ID
                            // equals the chosen text and maps it: Venda with CL gives 1, Venda
                            // with AG gives 2, Compra 3, Custo 4, "Tranf." 5, an empty TIPO with
                            // AG gives 6, anything else 7. The checks run in this order, so Venda
                            // with another entity ends at 7. RESCLI and RESFOR are copied in every
                            // case.
                            for (Map<String, String> map : MainScreenActivity.ArrayDocumentos) {
                            if (map.get("ID").trim().equals( listadoc.getSelectedItem().toString().trim())) {
                                if (map.get("TIPO").trim().equals("Venda") && map.get("ENTIDADES").trim().equals("CL")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "1";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Venda") && map.get("ENTIDADES").trim().equals("AG")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "2";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Compra")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "3";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Custo")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "4";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Tranf.")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "5";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().length() == 0 && map.get("ENTIDADES").trim().equals("AG")) {
                                    Log.e("TIPO", "VAZIO");
                                    tipomov = "6";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "7";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                }
                            }
                        }

                    }
                    }catch( NullPointerException e){ e.printStackTrace(); }

                    // An empty warehouse entry stops here with a message, before the list is
                    // redrawn.
                    try {
                        if(listaloj.getSelectedItem().toString().trim().length()<=0){
                            Toast.makeText(getApplicationContext(),"Escolha a loja" , Toast.LENGTH_LONG).show();
                            return; }
                        else {
                            // The warehouse code is the first two characters of the entry, "01
                            // Central" giving "01".
                            lojcod=listaloj.getSelectedItem().toString().trim().substring(0, 2);
                            inputLoj.setText(listaloj.getSelectedItem().toString().trim());

                        }}catch( NullPointerException e){ e.printStackTrace(); }

                }
                else
                {
                    if(LoginActivity.dbconnector.startsWith("sage")){ tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 3);} else { tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 2);}
                    lojcod=inputLoj.getText().toString().trim().substring(0, 2);
                }
                Log.e("1Doc", tipodoc);
                Log.e("1Loj", lojcod);
                Log.e("1LojDest", lojdestcod);
                Log.e("1LojDest", lojdestcod);

                CarregaLinhas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}

        });


        //Escolhe Cli
        listacli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                             // Keeps the previous client code so a change of client can be told
                             // apart from a reselection.
                             String initcli=clicod;

                try {
                    if (listacli.getSelectedItem().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Escolha um cliente", Toast.LENGTH_LONG).show();
                        return;
                    }


                String chave = listacli.getSelectedItem().toString().trim();
                String codtab = "";
                // A code between square brackets takes priority: "Cliente [123]" gives "123";
                // without brackets the first two characters are used.
                if(chave.contains("[") && chave.contains("]")) { codtab = chave.substring(chave.indexOf("[") + 1, chave.indexOf("]")); }
                if (codtab.trim().length() > 0) {
                    clicod = codtab;
                    inputCli.setText(chave.trim());
                } else {
                    clicod=chave.trim().substring(0, 2);
                    inputCli.setText(chave.trim());
                }
                } catch (NullPointerException e) { e.printStackTrace(); }

                // Reselecting the same client only redraws the list. A different client after a
                // sync (descarga 1) first deletes the local 'SC' rows; a different client with
                // descarga 0 changes nothing else.
                if(clicod.equals(initcli))
                {
                    CarregaLinhas();

                }
                else
                    {
                        if(descarga==1)
                        {
                            db.deletedocMovTipo(LoginActivity.dbprofile,"SC");
                            CarregaLinhas();
                        }
                    }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}

        });


        //Escolhe Loja
        listaloj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    if(listaloj.getSelectedItem().toString().trim().length()>0){
                        // Same two-character code rule as in the document listener.
                        lojcod=listaloj.getSelectedItem().toString().trim().substring(0, 2);
                        inputLoj.setText(listaloj.getSelectedItem().toString().trim());
                    }}catch( NullPointerException e){ e.printStackTrace(); }

                CarregaLinhas();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });


        //Escolhe Loja Destino
        listalojdest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The destination code is read only while the spinner is visible, which the
                // document listener allows for SAGE transfer documents; otherwise it is "0". Codes
                // in square brackets take priority, as for clients.
                if(listalojdest.getVisibility()==View.VISIBLE)
                {
                    String chave = listalojdest.getSelectedItem().toString().trim();
                if(chave.length()<=0){
                    Toast.makeText(getApplicationContext(),"Escolha a loja de Destino" , Toast.LENGTH_LONG).show();
                    return; }

                        String codtab="";
                        if (chave.contains("[") && chave.contains("]")) { codtab = chave.substring(chave.indexOf("[") + 1, chave.indexOf("]")); }
                        if (codtab.trim().length() > 0) {
                              lojdestcod = codtab;
                                inputLojDest.setText(chave.trim());
                        }
                        else {
                            lojdestcod=chave.trim().substring(0, 2);
                            inputLojDest.setText(chave.trim());}

                    CarregaLinhas();


                 }
                else{   lojdestcod="0";inputLojDest.setText(lojdestcod); Log.e("HUMM", "RIEN"); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        //Long Clique Lojdestino
        listalojdest.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press only prints the selected entry and consumes the event.
            public boolean onLongClick(View view) {
                System.out.println(listalojdest.getSelectedItem().toString() + " is long clicked");
                return true;
            }
        });



        // Call Async task to load the document list
        if (AppStatus.getInstance(this).isServerAvailable()){
            // Loads the spinner lists in the background; a Spinner reports its first item as
            // selected once an adapter is set, so the listeners above run as soon as the lists
            // arrive.
            new LoadListaDocSQL().execute();
        }
        else{
            Toast.makeText(getApplicationContext(),"Equipamento sem ligação ao ERP." , Toast.LENGTH_LONG).show(); }

        //Clique Lista Linhas
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a line whose hidden second key is longer than one character opens composite
            // picking for that key, but only from normal mode; taps while a composite is open are
            // ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) { pidlin = ((TextView) view.findViewById(R.id.id)).getText().toString();

                chavecmp = ((TextView) view.findViewById(R.id.id2)).getText().toString();

                if (chavecmp.trim().length()> 1 && pikcomposto==0) {

                    // Prepares the group in tabmov, shows its description in the header strip,
                    // switches to mode 1 and redraws, so only that group's components are listed.
                    db.armazemlimpacmp(chavecmp);
                        laytxt.setVisibility(View.VISIBLE);
                        txtcmp.setText(((TextView) view.findViewById(R.id.dcr)).getText().toString());
                        pikcomposto = 1;

                    CarregaLinhas();

                }
            }});

    }


    @Override
    public void onResume() {
        // When inputCod already holds a code on return to the screen, focus moves to the quantity
        // field instead.
        super.onResume();
        Log.e("Pid:",inputCod.getText().toString());
        if(inputCod.getText().toString().length() > 0) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }
    }

    /**
     * Back follows the same path as the home button, through Sair.
     */
    @Override
    public void onBackPressed() {
        Sair();
    }

    /**
     * Loads stock movements through SqlHandler with an empty query and binds them with the article
     * line layout; returns null when the server is unreachable.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        ArrayList<HashMap<String, String>> movarm = null;
        if (AppStatus.getInstance(this).isServerAvailable()) {
            SqlHandler db2sql = new SqlHandler();
            String myquery = "";
            movarm = db2sql.getAllMovimentosStk(myquery);
            Log.e("LIST", movarm.toString());
            if (movarm.size() != 0) {
                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_artigo,
                        new String[] { "", "artigo", "local", "qnt",
                                "lote", "" }, new int[] {
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt,
                        R.id.lot, R.id.estado }));
            }
        } else
            movarm = null;
        return movarm;
    }

    /**
     * Draws the list from tabmov with the query of the current mode. When a composite group has no
     * rows left, it closes that group and falls back to normal mode; when nothing is left at all,
     * it shows a placeholder row and, after a sync, starts sending.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas() {
            ArrayList<HashMap<String, String>> movarm;
            if(pikcomposto==0) {
                // Normal mode keeps lines with desconto '0' whose picked and ordered quantities
                // differ, so a line with qntenc 3 and quantidade 3 disappears from the list.
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
            }else{
                // Composite mode keeps the component rows of chavecmp whose picked count (custo)
                // differs from the needed quantity (taxaiva).
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and tipo='CR' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + DatabaseUtils.sqlEscapeString(String.valueOf(chavecmp)) + " order by descricao DESC ";
            }
            Log.e("Query",DatabaseHandler.myquery);
            // Runs the query just placed in DatabaseHandler.myquery.
            movarm = db.getLinhasMovArm(0);
            if (movarm.size() != 0) {
                // The two extra columns show colour and size when cortam starts with "S";
                // otherwise lot and ordered quantity in normal mode, or custo as quantity and
                // taxaiva as second value in composite mode.
                if(pikcomposto==0) {
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                        "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                        "qntenc", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                }else{
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                        "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "custo", "movlot",
                                        "taxaiva", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                }
                // Once lines are shown the spinners become unfocusable, which also stops the
                // inputCod focus listener from reloading the list.
                listacli.setFocusable(false);
                listadoc.setFocusable(false);
                listaloj.setFocusable(false);
                listalojdest.setFocusable(false);

            } else {
                // An empty result in composite mode means every component of the group is picked:
                // the group is finished in tabmov, the mode returns to 0, chavecmp becomes "0" and
                // the normal query is run again.
                if(pikcomposto==1) {
                    // Composite picking finished: close it and return to the normal line list
                    txtcmp.setText("");
                    laytxt.setVisibility(View.GONE);
                    db.armazemfinalizacmp(chavecmp);
                    pikcomposto=0;
                    chavecmp="0";
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
                    movarm = db.getLinhasMovArm(0);
                    if (movarm.size() != 0) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                            "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                            "qntenc", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                        listacli.setFocusable(false);
                        listadoc.setFocusable(false);
                        listaloj.setFocusable(false);
                        listalojdest.setFocusable(false);
                    }else{
                        // With nothing left, a single placeholder row with id "*" and text "Sem
                        // Linhas" is shown so the list is never blank.
                        HashMap<String, String> itemMap = new HashMap<String, String>();
                        itemMap.put("id", "*");
                        itemMap.put("movref", "Sem Linhas");
                        movarm.add(itemMap);
                        if(pikcomposto==0) {
                            if (LoginActivity.cortam.startsWith("S")) {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                                "movtam", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            } else {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                                "qntenc", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            }
                        }else{
                            if (LoginActivity.cortam.startsWith("S")) {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                                "movtam", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            } else {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "custo", "movlot",
                                                "taxaiva", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            }
                        }
                        // After a sync (descarga 1), an empty list means every line is picked, so
                        // sending starts by itself through btnEnvia.
                        if(descarga==1) {
                            btnEnvia.performClick();
                        }
                    }
                }else {
                    // Normal mode with no open lines: the same placeholder and the same automatic
                    // send apply.
                    HashMap<String, String> itemMap = new HashMap<String, String>();
                    itemMap.put("id", "*");
                    itemMap.put("movref", "Sem Linhas");
                    movarm.add(itemMap);
                    if(pikcomposto==0) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                            "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                            "qntenc", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    }else{
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                            "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "custo", "movlot",
                                            "taxaiva", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    }
                    if(descarga==1) {
                        btnEnvia.performClick();
                    }
                }
            }
            // The returned list can hold only the placeholder row.
            return movarm;
    }


    /**
     * Hides the soft keyboard of the window holding the given view; a missing input service is
     * ignored.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the on-screen keypad with a label chosen by posicao; only posicao 3 uses the value,
     * which becomes the quantity and is submitted through btnLanca.
     */
    private void tecladonumerico() {
        NumPadActivity p = new NumPadActivity();
        if (posicao == 1)
            p.setAdditionalText("Identificador");
        else if (posicao == 2)
            p.setAdditionalText("Referencia");
        else if (posicao == 3)
            p.setAdditionalText("Quantidade");

        p.show(ArmazemDocCargaNovoClienteActivity.this, "Teclado Virtual",
                NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
                    public String numPadInputValue(String value) {
                        if (posicao == 1){
                        }else if (posicao == 2){
                        }
                        else if (posicao == 3) {
                            inputQnt.setText(value.toString());
                            btnLanca.performClick();
                        }
                        return null;
                    }

                    @Override
                    public String numPadCanceled() {
                        Toast.makeText(getApplicationContext(), "Cancelado",
                                Toast.LENGTH_SHORT).show();
                        return null;
                    }
                });
    }

    /**
     * Shows z in a dialog; closing it finishes the activity unless z starts with "Erro", so a
     * failed send keeps the screen and its lines.
     */
    public void Mensagem() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sincroniza\u00e7\u00e3o");
        alertDialog.setMessage(z);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!z.startsWith("Erro")) {
                    finish();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while a long task runs; each call replaces
     * mWakeLock, so only the newest lock is released later.
     */
    public void pullWakeLock() {
        // Keeps the device awake while a task runs
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        mWakeLock.release();
    }

    /**
     * Posts the JSON body asynchronously and returns at once. resultado2 is set only when the
     * response arrives on the OkHttp callback thread, and a failure cancels the call and leaves
     * resultado2 unchanged.
     */
    void postRequest(String postUrl, String wsPostData) throws IOException {

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, wsPostData);
        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can only be read once
                String responseBody = response.body().string();
                Log.d("TAG",responseBody);
                // string() consumes the body, so it is read once and kept in a local.
                resultado2 = responseBody;
            }
        });
    }



    /**
     * Asks for confirmation, then checks the server and the connector, fetches the lines to send,
     * locks the orientation, pulls the wake lock and starts the task for the connector.
     */
    private void Enviadados() {

        AlertDialog b = new AlertDialog.Builder(this)
                .setTitle("Finalizar?")
                .setMessage("Deseja Enviar para Servidor?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        Log.d("AlertDialog", "Positive");

                        if (AppStatus.getInstance(
                                ArmazemDocCargaNovoClienteActivity.this)
                                .isServerAvailable()) {
                            // The connector is matched by prefix. The unsupported-connector toast
                            // appears when the prefix is none of sage, 3bc or phc.
                            if(LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")    ) {

                                cursor = null;
                                // The cursor is kept in the field because the send task reads and
                                // closes it; when there is nothing to send it is closed here
                                // instead.
                                cursor = db.getCurMovforSync();
                                if (cursor!= null && cursor.getCount() !=0) {
                                    // Lock the current orientation while sending
                                    int currentOrientation = getResources()
                                            .getConfiguration().orientation;
                                    // Fixing the current orientation stops a rotation from
                                    // recreating the activity while the task is still writing to
                                    // its fields and dialog.
                                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                        setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    } else {
                                        setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                    // Released by the task's onPostExecute.
                                    pullWakeLock();
                                    Log.e("Vou enviar", "Enviar");
                                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                                        new EnviaDocumentoSQL().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                        new EnviaDocumentoSAGE().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                        new EnviaDocumentoPHC().execute();
                                    }
                                }else{
                                    // No task will run, so the cursor is closed here.
                                    if (cursor != null) cursor.close();
                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), "Conector não suportado.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        Log.d("AlertDialog", "Negative");
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // opt1 (download icon, titled "Enviar") runs the sync that receives lines, opt2 saves a
        // scan and opt3 (upload icon) sends; opt4 and opt5 are hidden.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem action1 = menu.findItem(R.id.opt1);
        action1.setIcon(R.drawable.ic_action_download);
        action1.setTitle("Enviar");
        action1.setVisible(true);

        MenuItem action2 = menu.findItem(R.id.opt2);
        action2.setIcon(R.drawable.ic_action_accept);
        action2.setTitle("Gravar");
        action2.setVisible(true);

        MenuItem action3 = menu.findItem(R.id.opt3);
        action3.setIcon(R.drawable.ic_action_upload);
        action3.setVisible(true);
        MenuItem action4 = menu.findItem(R.id.opt4);
        action4.setIcon(R.drawable.ic_action_share);
        action4.setVisible(false);
        MenuItem action5 = menu.findItem(R.id.opt5);
        action5.setIcon(R.drawable.ic_action_accept);
        action5.setVisible(false);
        return true;
    }

/**
 * Home leaves through Sair; opt1 syncs, opt2 clicks btnLanca and opt3 clicks btnEnvia.
 */
@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Sair();
                return true;
            case R.id.opt1:
                // runningsync is "1" while a SyncDocumentosSQL is running, so a second sync cannot
                // start on top of it.
                if (AppStatus.getInstance(
                        ArmazemDocCargaNovoClienteActivity.this)
                        .isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else
                    Toast.makeText(
                            getApplicationContext(),
                            "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.",
                            Toast.LENGTH_LONG).show();
                return true;
            case R.id.opt2: // GRAVAR
                btnLanca.performClick();
                return true;
            case R.id.opt3:
                btnEnvia.performClick();
                return true;
            case R.id.opt4:
                return true;
            case R.id.opt5:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * In normal mode asks before leaving and, on yes, drops the local 'CR' lines, closes the
     * connection and finishes. In composite mode it only leaves the group and returns to the
     * normal list.
     */
    private void Sair() {
        if (pikcomposto == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Atenção?");

            // Setting Dialog Message
            alertDialog.setMessage("Deseja mesmo SAIR?\nPoderá perder dados da conferencia.");

            // Setting "Não" Button
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
            // Setting "Sim" Button: discards the temporary lines and closes the screen
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    // Local lines are discarded on exit, so unsent picking is lost.
                    db.deletedocMovTipo(LoginActivity.dbprofile, "CR");

                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (SQLException se) {
                        se.printStackTrace();
                    }

                    // Errors while closing the connection are only printed, so the screen closes
                    // regardless.
                    finish();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        } else {
            // Leaves the composite view without calling armazemfinalizacmp; chavecmp keeps its
            // value until the group is opened again or finished.
            txtcmp.setText("");
            laytxt.setVisibility(LinearLayout.GONE);
            pikcomposto = 0;
            CarregaLinhas();

        }
    }


    //metodo assincrono de envio de documentos SAGE
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        /**
         * Sends the picked lines to the web API as name/value pairs and then posts postBody to
         * postUrl; the message combines both outcomes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            // Unlike the other tasks this dialog can be cancelled by the user.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Starting values mean failure; only a JSON reply with Documento2 equal to 1 turns
            // success on.
            success = 0;
            resultado = "Erro ao integrar.";
            resultado2 = "Erro ao integrar.";

            try {
                linha = 0;

                SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String data = dft.format(new Date());

                SimpleDateFormat dft2 = new SimpleDateFormat("yyyy-MM-dd");
                String datastr = dft2.format(new Date());

                SimpleDateFormat dft1 = new SimpleDateFormat("HH:mm:ss");
                String horastr = dft1.format(new Date());

                List<String> linhas = new ArrayList<String>();
                // Every row of the cursor is read into locals, but only the document type (column
                // 13) and location (column 7) go into each entry. Example: "X" and "A1" give
                // "{X,A1}".
                if (cursor.moveToFirst()) {
                    // looping through all rows and adding to list
                    do {
                        linha = linha + 1;
                        //Seleciona campos

                        String entidade = cursor.getString(0).trim();
                        String nomeentidade = cursor.getString(1).trim();
                        String ref = cursor.getString(2).trim().replace('"', '"').
                                replace("'", "''").replace("`", "").replace("´", "").trim();

                        String descr = cursor.getString(3).trim();
                        String produto = cursor.getString(4).trim();
                        String numlote = cursor.getString(5).trim();
                        String datalote = cursor.getString(6).trim();
                        String localizacao = cursor.getString(7).trim();
                        String qtd = cursor.getString(8).trim();
                        String preco = cursor.getString(9).trim();
                        String desconto = cursor.getString(10).trim();
                        String vervalor = cursor.getString(11).trim();
                        String tabiva = cursor.getString(12).trim();
                        String tipodoc = cursor.getString(13).trim();
                        String numdoc = cursor.getString(14).trim();
                        data = cursor.getString(15).trim();
                        String moeda = cursor.getString(16).trim();
                        String cambio = cursor.getString(17).trim();
                        String motivo = cursor.getString(18).trim();

                        String comp = cursor.getString(19).trim();
                        String obs = cursor.getString(20).trim();
                        String lpnpalete = cursor.getString(21).trim();
                        String lpnhand = cursor.getString(22).trim();

                        String NumerodeSerie = cursor.getString(23).trim();
                        String matricula = cursor.getString(24).trim();
                        String coluna25 = cursor.getString(25).trim();

                        // Comma decimals are turned into dots before parsing, so "1,5" becomes
                        // 1.5.
                        float obs1 = Float.parseFloat(obs.replace(",", "."));
                        float lpnpalete1 = Float.parseFloat(lpnpalete.replace(",", "."));
                        float lpnhand1 = Float.parseFloat(lpnhand.replace(",", "."));

                        String linhaproduto =
                                "{" + tipodoc + "," + localizacao + "}";

                        linhas.add(linhaproduto);


                    } while (cursor.moveToNext());
                }
                // The list prints as "[{a,b}, {c,d}]", and that text is the value of the "linhas"
                // parameter.
                Log.e("List", linhas.toString());

                List<NameValuePair> params = new ArrayList<NameValuePair>();//CABEÇALHO
                params.add(new BasicNameValuePair("linhas", linhas.toString()));
                params.add(new BasicNameValuePair("doc", "dcostr"));
                params.add(new BasicNameValuePair("entidade", "endidadestr"));
                params.add(new BasicNameValuePair("dataentrega", "datastr"));

                Log.d("A Enviar params", params.toString());

                //Envia o jSon para servidor
                JSONObject json = jParser.makeHttpRequest(MainScreenActivity.webapi + "api/document",
                        "POST", params);

                // A JSONException from reading the reply is caught below and its message shown as
                // resultado.
                Log.d("A Enviar linhas", json.toString());

                success = json.getInt("Documento2");
            } catch (JSONException e) {
                e.printStackTrace();
                resultado = e.getMessage();
            }


            try {
                // A failure to start the post leaves its message in resultado2.
                postRequest(postUrl, postBody);
            } catch (IOException e) {
                e.printStackTrace();
                resultado2 = e.getMessage();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if (success == 1) {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, "Documento integrado com Sucesso.");


            } else {
                // Failure shows both texts joined by " <-> ".
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, resultado + " <-> " + resultado2);
            }
            // Closes the cursor handed over by Enviadados and releases the wake lock taken there.
            cursor.close();
            releaseWakeLock();

        }
    }


    /**
     * Receives open lines from the ERP and writes them into tabmov as 'CR' rows, which is what
     * btnLanca, CarregaLinhas and the send tasks work from.
     */
    public class SyncDocumentosSQL extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            // Not cancellable, because the local lines are replaced while it runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Lock the current orientation while the sync runs
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In landscape the display rotation picks between normal and reverse landscape, so
                // a device held at 270 degrees is locked reverse rather than flipped.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

            // This local con hides the activity field, so the sync opens and closes its own
            // connection.
            connectionClass = new SqlConnectionClass();
            Connection con = connectionClass.CONN();
            // Blocks opt1 from starting another sync until onPostExecute sets it back to "0".
            MainScreenActivity.runningsync="1";
            database = db.getWritableDatabase();

            ps = null;
            rs = null;
            erro = 0;

            try
            {
                // With no connection nothing is deleted or inserted, and the error is reported.
                if (con== null) {
                    z = "Erro ao ligar ao SQL server";
                    Log.e("Log",z);
                    erros = erros + z + "\n";
                    erro = 1;
                }
                else {
                    z = "Recebendo Dados";
                    publishProgress(z);
                    Log.e("Log",z);

                    String[] sqlparams = new String[0];
                    // Each connector gets its own query and parameters; the column names read by
                    // the insert loop below (chavelin, chavedoc, artref, artdcr, artqnt, linha,
                    // chavecmp, artcba, qttparcial, composto) are those produced by the PHC query.
                    if (LoginActivity.dbconnector.startsWith("3bcmysql")) {

                        SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli WHERE substr(LIN_TDC,1,4)= ? and substr(LIN_TDC,5,2)= ? AND CLI_COD=LIN_ENT order by LIN_CHV ";
                        // Uses the first four characters of the series and the vendor padded to
                        // two digits, so "7" becomes "07".
                        sqlparams = new String[] {LoginActivity.dbserie.trim().substring(0,4), String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor))};

                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                        SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE Substring(LIN_TDC,1,4)= ? and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(? AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
                        // Here the padding is done inside the SQL with RIGHT('00'+...,2).
                        sqlparams = new String[] {LoginActivity.dbserie.trim().substring(0, 4), LoginActivity.dbvendedor.trim()};

                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {

                        sqlparams = new String[] {LoginActivity.dbserie.trim(), LoginActivity.dbcodenc.trim()};
                        // With colours and sizes the SAGE query also returns ColorID and SizeID.
                        if (LoginActivity.cortam.startsWith("S"))
                        SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID  FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";
                        else
                        SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";

                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // First fills empty bi.codigo values from st for this client and document
                        // type, then selects open lines: quantity above 0, a reference, qtt
                        // different from qtt2, document not closed or cancelled. artqnt is the
                        // remaining quantity qtt minus qtt2. A composite component gets qttparcial
                        // as its quantity per unit of the parent: parent qtt 2 and component qtt 6
                        // give 3.00. chavecmp is lrecno when more than one row shares it,
                        // otherwise 'X'.
                        SqlConnectionClass.sqlquery = "Update bi set codigo=st.codigo from st where bi.ref=st.ref and bi.codigo='' and bi.no=? and bi.ndos=?; SELECT bi.codigo as artcba,CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial,CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp and len(lrecno)>0)>1 THEN lrecno else 'X' END as chavecmp,composto,lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.qtt2 as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr FROM bo inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and bo.fechada=0 and bo2.anulado=0 and bo.no=? and bo.ndos=? order by bi.bostamp,lordem ASC";
                        // The placeholders are bo.no and bo.ndos of the update and then of the
                        // select, hence client and source type twice.
                        sqlparams = new String[] {clicod, sepdocori, clicod, sepdocori};

                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery= "XXX";
                    }
                    else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }
                    else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery= "XXX";
                    }
                    Log.e("Query",SqlConnectionClass.sqlquery);
                    // Parameters are bound by position in the order of the '?' marks.
                    ps= con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < sqlparams.length; i++) {
                        ps.setString(i + 1, sqlparams[i]);
                    }
                    rs = ps.executeQuery();

                    z = "Integrando Dados";
                    publishProgress(z);
                    Log.e("Log",z);
                    // Reset so that only a sync that actually inserts lines turns on the automatic
                    // send.
                    descarga = 0;
                    try {
                        // Clears this profile's earlier CR rows only once the server has answered.
                        database.delete("tabmov","dbprofile LIKE ? and tipo='CR'",new String[] {LoginActivity.dbprofile});
                        // The inserts share one transaction, committed once after the loop.
                        database.beginTransaction();
                        while (rs.next()) {
                            try {
                                // Field mapping: movcor takes the line key used by btnLanca,
                                // movtam the document key, qntenc the remaining quantity, origem
                                // the line order, destino the composite key, referencia the
                                // barcode, taxaiva the per-unit component quantity and desconto
                                // the composite flag. quantidade and custo start at 0, so every
                                // line begins unpicked.
                                ContentValues values = new ContentValues();
                                values.put("movcor", rs.getString("chavelin").trim());
                                values.put("movtam", rs.getString("chavedoc").trim());
                                values.put("artigo", rs.getString("artref").trim());
                                values.put("descricao", rs.getString("artdcr").trim());
                                values.put("qntenc", rs.getString("artqnt").trim());
                                values.put("quantidade", 0);
                                // Stored state "9" for freshly received lines.
                                values.put("estado","9");
                                values.put("tipo", "CR");
                                values.put("lote","");
                                values.put("validade","");
                                values.put("origem",rs.getString("linha").trim());
                                values.put("destino",rs.getString("chavecmp").trim());
                                values.put("referencia",rs.getString("artcba").trim());
                                values.put("taxaiva",rs.getString("qttparcial").trim());
                                values.put("desconto",rs.getString("composto").trim());
                                values.put("custo",0);
                                values.put("custociva","");
                                values.put("valiva","");
                                values.put("valbase","");
                                values.put("valtotal","");
                                values.put("datadoc", "");
                                values.put("nif", "");
                                values.put("picking","");
                                values.put("codiva","");
                                values.put("documento","");
                                values.put("entidade","");
                                values.put("operador","");
                                values.put("dbprofile", LoginActivity.dbprofile);
                                database.insert("tabmov", null, values);

                                // At least one line was stored, which enables the automatic send
                                // once everything is picked.
                                descarga = 1;
                            }
                            catch (Exception e2) {
                                // A failing row is logged and skipped, and the loop goes on; only
                                // the first error adds a line to erros.
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + rs.getString("chavedoc").trim() + " : " + rs.getString("linha").trim() + " - " + e2.getMessage());
                                if (erro == 0) {
                                    erros = erros + "Erro ao atualizar documentos\n";
                                    erro = 1;
                                }
                            }

                        }
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                    catch (Exception e2) {
                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + e2.getMessage());
                        // Ending the transaction without setTransactionSuccessful rolls back the
                        // inserts made so far.
                        if (database.inTransaction()) database.endTransaction();
                        if (erro == 0) {
                            erros = erros + "Erro ao atualizar dados\n";
                            erro =1;
                        }
                    }

                }
            }
            catch (Exception ex)
            {
                // Any failure from connecting to the query ends here, with no local lines stored.
                z = "Não foram devolvidos resultados DOC";
                Log.e("Log",z);
                descarga = 0;
                erros = erros + z + "\n";
                erro = 1;
            }
            database.close();

            // Result set, statement and connection are closed in that order; close errors are only
            // printed.
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.e("Log Final",z);
            return z;
        }
        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            // Shows the current z, the same text that was published.
            pDialog.setMessage(z);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();

            // On error the collected messages are shown and descarga returns to 0, so the
            // automatic send stays off.
            if (erro == 0) {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,"Sincronização Concluida com Sucesso.");
            } else {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,erros);
                descarga = 0;
            }
            releaseWakeLock();

            MainScreenActivity.runningsync="0";
            AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);
            // Redraws the list from the new local lines.
            CarregaLinhas();
        }
    }


    /**
     * Fetches the spinner lists in the background and binds them on the UI thread.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }



        /**
         * Loads the document, warehouse, client, supplier and work lists from the database
         */
        protected String doInBackground(String... args) {
            SqlHandler sqlH = new SqlHandler();

            ArrayID = new ArrayList<String>();
            // Each list is requested with the codes read from the preferences in onCreate.
            ArrayID = sqlH.getListDocSeparacao(sepdocdest);

            ArrayLOJ = new ArrayList<String>();
            ArrayLOJ = sqlH.getArmazemOri(separmori);

            ArrayLOJDEST = new ArrayList<String>();
            ArrayLOJDEST = sqlH.getArmazemDest(separmdest);

            ArrayCLI = new ArrayList<String>();
            // pident is passed as it stands; it is "" in this class.
            ArrayCLI = sqlH.getClientesSep(pident,sepdocori);

            ArrayFOR = new ArrayList<String>();
            ArrayFOR = sqlH.getFornecedoresEnc("1");

            ArrayOBR = new ArrayList<String>();
            ArrayOBR = sqlH.getClientesObrEnc(pident);

            return null;
        }


        /**
         * Binding the adapters makes each spinner report its first entry, which starts the
         * selection listeners of onCreate.
         */
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {
                    // Adapter de Clientes
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerClientes = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayCLI);
                    listacli.setAdapter(customspinnerClientes);

                    // Adapter de Docs
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerLista = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayID);
                    listadoc.setAdapter(customspinnerLista);

                    // Adapter de Armazem Origem
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerLoj = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJ);
                    listaloj.setAdapter(customspinnerLoj);

                    // Adapter de Armazem Destino
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerLojD = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJDEST);
                    listalojdest.setAdapter(customspinnerLojD);
                }
            });
        }

    }

    /**
     * Spinner adapter over a list of strings; getItem returns the string itself, so
     * getSelectedItem().toString() gives the text the listeners parse.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context context, List<String> asr) {
            this.asr = asr;
            activity = context;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            // A new TextView is built for each dropdown row, with a bottom border and a single
            // line of black text.
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(i));
            txt.setSingleLine(true);

            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);
            return txt;

        }

        /**
         * The position doubles as the item id.
         */
        @Override
        public long getItemId(int index) {
            return index;
        }



        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int i)
        {
            return asr.get(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewgroup) {
            // The closed spinner shows the chosen text centred with an expand icon at the end; a
            // new view is built on each call.
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(15);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(asr.get(i));
            txt.setSingleLine(true);


            txt.setTextColor(Color.parseColor("#000000"));

            return txt;
        }
    }
	 /** 
	    * Procura artigo através do codigo inserido, e obtem ref artigo, dscr artigo, cor e tamanho
	    * 
	    **/
	   class LoadArtigoSQL extends AsyncTask<String, String, String> {
	       /**
	        * Looks up the typed code on the server and fills artref, artdcr, artcst, artiva,
	        * artcodiva and artfam, plus colour and size when applicable; on success the code field
	        * is replaced by the article reference.
	        */
	       @Override
	       protected void onPreExecute() {
	           super.onPreExecute();

	           pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
	           pDialog.setMessage("A carregar Artigo...");
	           pDialog.setIndeterminate(false);
	           pDialog.setCancelable(false);
	           pDialog.show();
	       }	       

	       protected String doInBackground(String... args) {
	        	// Clears the previous result so a failed lookup leaves no stale values.
	        	qntenc="0";artref="";artdcr="";artcst="0";artiva="0";artfam="";artcodiva="0";

	       	artigo=inputCod.getText().toString().trim();
	       	artigo8=artigo;
	      	// Codes starting with 29, 27, 22 or 20 and at least 7 characters long also get a short
	      	// form in artigo8: the first 8 characters of a 14-character code, otherwise the first
	      	// 7.
	      	if ( (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("20") )  && artigo.trim().length()>=7){
		       	   if (artigo.length()==14){
		       		artigo8=artigo.substring(0, 8);
		       	   }
	       		else {
	       			if (artigo.length()>6) artigo8=artigo.substring(0, 7);
	       		}
	       		// For prefix 22, or 20 when colours are on, colour and size are cut from fixed
	       		// positions: 14 characters give colour at 8–10 and size at 11–13; 13 characters
	       		// give colour at 8–10 and size at 11–12. Other lengths keep the previous values.
	       		if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))){
	       			if (artigo.length()==14){
	       				// The regex drops leading zeros but keeps a lone zero: "005" becomes "5"
	       				// and "000" becomes "0".
	       				codcor=artigo.substring(8,11).replaceFirst("^0+(?!$)", ""); // Tirar zeros a esquerda
	       				codtam=artigo.substring(11,14).replaceFirst("^0+(?!$)", "");
	       			}
	       			else {
		       			if (artigo.length()==13){
		       				codcor=artigo.substring(8,11).replaceFirst("^0+(?!$)", "");
		       				codtam=artigo.substring(11,13).replaceFirst("^0+(?!$)", "");
		       			}
	       			}
	       		} else {
	       			// Other prefixes carry no colour or size.
	       			codcor="";codtam="";
	       		}
	       	}
	      	// An empty z means success in onPostExecute.
	      	z="";
	      	Log.e("CORTAM",codcor + " : T " + codtam );
	           try{
	           	//******** 01. LIGAR A BD **********
	           	if (con==null && AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
	      	       // The connection is opened here only when none exists and the server answers.
	      	       connectionClass = new SqlConnectionClass();        // Initialize the object connection
	      	       	con = connectionClass.CONN(); // Att the object connection with the connection class object
	      	    }
		        //******** 02. VERIFICAR LIGACAO SELECT E ERROS **********
	           	if (con == null) {
	                   z = "Erro ao ligar ao server"; // Erro de comunicação
	           	}
	           	else { // se nao houver erros
	           		//******** 03. LIGAÇÃO OK **********
	           		// Valores dos parametros da query, pela ordem dos '?'
	           		String[] parametros = new String[0];
	           		if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
	    				SqlConnectionClass.sqlquery="select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art "
	    						+ "WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? "
	    								+ "or EXS.ART_REF=(select art_ref from cba where art_cba=? " 
	    		       					+ "or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref"; 
	    				// The placeholders take the full and the short code alternately.
	    				parametros = new String[] {artigo, artigo8, artigo, artigo8};
	        			}
	           		else {
		        		if (LoginActivity.dbconnector.startsWith("3bcsql")) {
		        			SqlConnectionClass.sqlquery="SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? "
		        					+ "OR ART_CBP=? "
		        					+ "OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
		        			parametros = new String[] {artigo, artigo8, artigo, artigo8};
		        			}
		        		else {
		        			if (LoginActivity.dbconnector.startsWith("sage")) {
		        					// SAGE without colours is used for 22 and 20 codes or when
		        					// cortam is off; the coloured query also returns codcor and
		        					// codtam from POSIdentity, defaulting to 0.
		        					if (artigo.startsWith("22") || artigo.startsWith("20") || !LoginActivity.cortam.startsWith("S")){ // Sem cores e tamanhos
		        					SqlConnectionClass.sqlquery="select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, "
		        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, "
		        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, "
		        							+ "CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, "
		        							+ "Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX "
		        							+ "FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID "
		        							+ "and ItemSellingPrices.PricelineID='0' "
		        							+ "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' "
		        							+ "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID "
		        							+ "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' "
		        							+ "and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' "		        							
		        							+ "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? "		        							
		        							+ "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? "
		        							+ "or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?"
		        							+ "))";
		        				}
		        					else { // Com cores e tamanhos
		        						SqlConnectionClass.sqlquery="select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,"
		        								+ "Item.ItemID as art_ref,ItemNames.Description as art_dcr, "
			        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, "
			        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, "
			        							+ "CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, "
			        							+ "Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX "
		        								+ "FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID "
			        							+ "and ItemSellingPrices.PricelineID='0' "
			        							+ "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' "
			        							+ "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID "
			        							+ "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' "
			        							+ "and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' "		        							
			        							+ "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? "		        							
			        							+ "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? "
			        							+ "or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?"
			        							+ "))";
			        				}
		        					// Order: POS item id, item id, barcode, short barcode, POS
		        					// item id.
		        					parametros = new String[] {artigo, artigo, artigo, artigo8, artigo};
		        			} else if (LoginActivity.dbconnector.startsWith("phc")) {
			        			// PHC matches the reference or any barcode in bc with the full
			        			// code.
			        			SqlConnectionClass.sqlquery="select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, "
			        					+ "CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, "
			        					+ "CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, "
			        					+ "CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, "
			        					+ "st.tabiva as iva_cod,taxasiva.taxa AS iva_tax "
			        					+ "FROM st inner join taxasiva on st.tabiva=taxasiva.codigo "
			        					+ "where (st.ref=? " 
			        					+ "or st.ref in (select ref from bc where codigo=?"
			        					+ "))"; 
			        			parametros = new String[] {artigo, artigo};
								}
		        		}
	           		}
	           		Log.e("Query",SqlConnectionClass.sqlquery);
	               ps = null;
	               ps= con.prepareStatement(SqlConnectionClass.sqlquery);
	               for (int i = 0; i < parametros.length; i++) {
	            	   ps.setString(i + 1, parametros[i]);
	               }
	               rs = null;
	               rs = ps.executeQuery();
	                //******** 04. DEFINIR CODIGO RESULTADO **********
	               	if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
	               		size=0;
	               		while(rs.next()) {
	               			size=1;
	               			rs.previous();
	               		    break;
	               		}
	    			}// Resultado a apresentar
	    			else{
	    				if (rs.isBeforeFirst()) {size=1;}
	    			}
	               	if (size!=0){ // Se existe artigo
	                   // Moves to the first row; further rows are ignored.
	                   rs.next();
			              try{
				              	qntenc="0";artref="";artdcr="";artcst="0";artiva="0";artfam="";artcodiva="0";
				      		    artref = rs.getString("art_ref");
				      		    artdcr = rs.getString("art_dcr");
				      		    // The cost comes from the art_pcu column of the query.
				      		    artcst = rs.getString("art_pcu").trim();
				      		    artiva = rs.getString("iva_tax").trim();
				      		    artcodiva = rs.getString("iva_cod").trim();
				      		    artfam = rs.getString("art_fam").trim();
				      		    // An empty reference falls back to the code that was typed.
				      		    if (artref.trim().length()==0) artref=artigo;
				      		    // Codes other than 22 and 20 take colour and size from the
				      		    // coloured query when cortam is on.
				      		    if (! artigo.startsWith("22") && ! artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")){
					      		    codcor = rs.getString("codcor");
					      		    codtam = rs.getString("codtam");
					      		   Log.e("CORTAM SQL",codcor + " : T " + codtam  + " TX: " + artcodiva);
				      		    }
				      		 Log.e("TX SQL"," TX: " + artcodiva);
			              }
			          catch(NullPointerException e) {
						   e.printStackTrace();
					  }
	               }
	           	
	               // Error no resultado
	               else {z = "Artigo n\u00e3o encontrado.";
                   
	               }
	               // Closed here on the normal path; an exception goes straight to the catch
	               // below.
	               rs.close();
	               ps.close();
	           	} //if CHK CONNECTION //******** 03. LIGAÇÃO OK **********
	           }
		       	catch (Exception e) {
		       		e.printStackTrace();
		       		z = "Erro - Artigo n\u00e3o encontrado..";
		       		
		       	}
	           return null;
	        }
	       @Override
	        protected void onPostExecute(String r) {          
	           pDialog.dismiss();
	           // With a message, the code stays selected for a new scan; otherwise the field shows
	           // the resolved reference.
	           if(z!=""){
		    		// Mostrar mensagem de erro
		    		AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this);
		    		AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, z);
		    		inputQnt.clearFocus();
		    		inputCod.requestFocus();
		    		inputCod.selectAll();
		    	}		    	
		    	else{		    		
		    		inputCod.setText(artref);
		    	}
	       }
	   }
	   
    /**
     *  ASYNCTASK PARA EXECUCAO NO PHC
     **/
    
    private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
    	// Iniciar pDialog
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * Copies the source PHC document into a new one: on the first line it copies bo2, bo3 and
         * bo with a new stamp and number, then copies bi2 and bi for every line with the picked
         * quantity, all in one transaction that FAZBOTOTAIS closes before commit.
         */
        @Override
        protected String doInBackground(String... urls) {
            // Shared fields are reset because they may still hold values from an earlier task.
            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha=0;
            String bostamp="";
            lin = "";
            cab = "";
            myquery = "";
            // data (yyyy-MM-dd) is used for the document dates and, without dashes, inside every
            // new stamp.
            String dataenv = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String dbdata = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());
            z = "Criando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {

                // Reconnects only when there is no connection and the server answers.
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                z = "Erro..";
            }
            if (con != null) {
                try {
                    // With auto-commit off, every insert waits for the commit after the loop, and
                    // any failure can be undone with one rollback.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // The new document's type and warehouses come from the preferences, replacing the
            // values chosen on screen.
            tipodoc = sepdocdest;
            lojcod = separmori;
            lojdestcod = separmdest;
            String bostampori = "";
            String bi2stamp = "";
            String bistamp = "";
            String ref="";
            String qtt="";
            String qtdisp="";
            Log.e("1Doc", tipodoc);
            Log.e("1Loj", lojcod);
            Log.e("1LojDest", lojdestcod);
            Log.e("1Clicod", clicod);

            // codant holds the previous reference so a new lote value is made only when the
            // reference changes.
            String codant="";
            String lote="";
            String iweb_order = "0";
            if (cursor.moveToFirst()) {

                do {

                    linha++;
                    // Column 7 is the quantity to send, 27 the source line stamp, 28 the source
                    // document stamp, 17 the available quantity and 6 the reference.
                    qtt = cursor.getString(7).trim();
                    cursor.getString(25).trim();
                    bi2stamp = cursor.getString(27).trim();
                    bostampori = cursor.getString(28).trim();
                    qtdisp = cursor.getString(17).trim();
                    ref = cursor.getString(6).trim();
                    try {
                        // Without a connection the task stops at the first row and shows the
                        // error.
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        }
                        z = "Integrando Documento " + inputDoc.getText().toString() + " na posicao:" + linha;
                        publishProgress(z);
                        Log.e("Log", "Vou conetar.");
                        // O cabeçalho só é criado na primeira linha
                        if (linha!=1){
                            cab = "";
                        }else{
                            try {
                                // The next number is the highest obrano for this type and year
                                // plus one, or 1 when there is none; a highest of 41 gives 42.
                                seldbf = "SELECT COALESCE(max(obrano),0)+1 as conta from bo  where ndos=? and boano=?";
                                Log.e("Getnum ", seldbf);
                                getdbf = con.prepareStatement(seldbf);
                                getdbf.setString(1, tipodoc);
                                getdbf.setString(2, String.valueOf(LoginActivity.dbserie));
                                rs = null;
                                rs = getdbf.executeQuery();
                                while (rs.next()) {
                                    idbf=0;
                                    idbf = Integer.parseInt(rs.getString("conta"));
                                }
                            } catch (SQLException e) {
                                Log.e("Log", "Erro ao verificar a numeração");
                                //Guardar o erro no ficheiro de log
                                LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao verificar a numeração" + " - " + e.getMessage());
                                e.printStackTrace();
                            }
                            iweb_order = String.valueOf(idbf);
                            // A number of 0 or less stops the send before anything is inserted.
                            if (!LoginActivity.dbconnector.startsWith("phc") || idbf <= 0) {
                                z = "Erro ao verificar numerador";
                                Log.e("Log", z);
                                return z;
                            }
                            Log.e("Time", String.valueOf(System.currentTimeMillis())+" : "+String.valueOf(linha));
                            // Stamp built from parts padded to four characters with zeros: type
                            // "7" and number 42 give "CG-O" + date digits + "00070042,0042".
                            // Longer values are not cut.
                            String bostamp2 = ("CG-O" +data.replace("-", "")+ String.format("%4s",tipodoc)+String.format("%4s",iweb_order)+","+String.format("%4s",iweb_order));
                            bostamp = bostamp2.replace(" ","0");
                            Log.e("stampbo",bostamp);
                            String bot1stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc) + String.format("%5s",iweb_order) + ",001";
                            bot1stamp = bot1stamp.replace(" ", "0");
                            Log.e("stampbot1", bot1stamp);
                            String bot2stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc)+ String.format("%5s",iweb_order)+ ",002";
                            bot2stamp = bot2stamp.replace(" ", "0");
                            Log.e("stampbot2", bot2stamp);
                            String bot3stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc) + String.format("%5s",iweb_order) + ",003";
                            bot3stamp = bot3stamp.replace(" ", "0");
                            Log.e("stampbot3", bot3stamp);
                            String bot4stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc) + String.format("%5s",iweb_order) + ",004";
                            bot4stamp = bot4stamp.replace(" ", "0");
                            Log.e("stampbot4", bot4stamp);

                            //insere no cabeçalho o numero do documento
                            cab = "INSERT INTO bo2 (" +
                                    "bo2stamp,pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo," +
                                    "ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins," +
                                    "bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2," +
                                    "xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio," +
                                    "tiposaft,idserie,carga,descar,consfinal) SELECT ?,pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo," +
                                    "ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins," +
                                    "bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2," +
                                    "xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio," +
                                    "tiposaft,idserie,carga,descar,consfinal from bo2 where bo2stamp=?";
                            Log.e("Log", "Query CAB "+ cab);
                            // Copies the bo2 row of the source document under the new stamp;
                            // parameters are the new stamp, then the source stamp.
                            executaQuery(cab, bostamp, bostampori);
                            cab = "INSERT INTO bo3 (" +
                                    "bo3stamp,codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp)" +
                                    " SELECT ?,codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp" +
                                    " from bo3 where bo3stamp=?";
                            Log.e("Log", "Query CAB "+ cab);
                            // bo3 is copied the same way.
                            executaQuery(cab, bostamp, bostampori);
                            // SET IDENTITY_INSERT bo ON is the SQL Server switch that allows
                            // explicit values in an identity column of bo, and it is turned off
                            // right after the insert.
                            executaQuery("SET IDENTITY_INSERT bo ON");
                            cab = "INSERT INTO bo (" +
                                    "bostamp,nmdos,obrano,dataobra,nome,totaldeb,etotaldeb,tipo,datafinal,smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,boano,dataopen,datafecho,fechada,nopat,total,tecnico,tecnnm,nomquina,maquina,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,ndos,custo,moeda,estab,morada,local,codpost,ultfact,period,tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal,ecusto," +
                                    "bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva,bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins,ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva," +
                                    "bo_totp1,bo_totp2,ebo_totp1,ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,ousrinis,ousrdata,ousrhora,usrinis,usrdata,usrhora,marcada) " +
                                    " SELECT ?,(select nmdos from ts where ndos=?),?,?,nome,totaldeb,etotaldeb,tipo,?,smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,?,?,?," +
                                    "fechada,nopat,total,tecnico,tecnnm,nomquina,?,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,?,custo,moeda,estab,morada,local,codpost,ultfact,period," +
                                    "tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal," +
                                    "ecusto,bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva," +
                                    "bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins," +
                                    "ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva,bo_totp1,bo_totp2,ebo_totp1," +
                                    "ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,'CG',?,format(getdate(),'HH:mm:ss'),'CG',?,format(getdate(),'HH:mm:ss'),marcada from bo where bostamp=?";
                            Log.e("Log", "Query CAB "+ cab);
                            // Thirteen values in placeholder order: new stamp, type for the nmdos
                            // lookup, number, dataobra, datafinal, year, dataopen, datafecho,
                            // plate into maquina, ndos, ousrdata, usrdata, source stamp.
                            executaQuery(cab, bostamp, tipodoc, iweb_order, data, data, String.valueOf(LoginActivity.dbserie), data, data, matricula, tipodoc, data, data, bostampori);
                            executaQuery("SET IDENTITY_INSERT bo OFF");
                        }
                        //Bistamp
                        bistamp = "CG-I" + data.replace("-", "") + String.format("%4s",tipodoc)+String.format("%4s",iweb_order) + "," + String.format("%3s", String.valueOf(linha));
                        bistamp = bistamp.replace(" ","0");
                        Log.e("stampbi",bistamp);

                        String iweb_bi = String.valueOf(Integer.parseInt(String.valueOf(linha)) * 10000);
                        String qttenv2 = "";
                        if (!qtdisp.contains(".")) {
                            qttenv2 = qtdisp + ".0";
                        }
                        // Novo lote sempre que a referência muda
                        if (ref.length()>1){
                            if (!codant.equals(ref)){
                                String sl = "yyMMddHHmmssSSS";
                                SimpleDateFormat format1 = new SimpleDateFormat(sl);
                                // Made from "CG", the vendor and the current time down to
                                // milliseconds.
                                lote = "CG"+LoginActivity.dbvendedor + format1.format(new Date());
                            }
                        }
                        if (ref.length()==1){
                            lote="";
                        }
                        lin = " INSERT INTO bi2 (bi2stamp,szzstamp1,zona1,semserprv,bostamp,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp) " +
                                "SELECT ?,szzstamp1,zona1,semserprv,?,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp from bi2 where bi2stamp=?";
                        Log.e("Log", "Query LININS "+ lin);
                        // Copies the source line's bi2 row under the new line stamp and header
                        // stamp.
                        executaQuery(lin, bistamp, bostamp, bi2stamp);
                        lin = "INSERT INTO BI (bistamp, nmdos, obrano, ref, design, qtt, qtt2, iva, tabiva, armazem, pu, debito, prorc, stipo, no, pcusto, serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, ndos, forref, txiva, rdata, " +
                                "dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, tecnico, maquina, marca, zona, litem, vumoeda, resfor, rescli, resrec, iprint, lobs2, litem2, lobs3, estab, resusr, ar2mazem, composto, compostoori, lrecno, lordem, " +
                                "fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, ttdeb, ettdeb, ttmoeda, " +
                                "adoc, binum1, binum2, codigo, cpoc, stns, obistamp, oobistamp, usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, esltt, slvumoeda, slttmoeda, ncmassa, ncunsup, ncvest, encvest, nccod, " +
                                "ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, " +
                                "dgeral, temoci, temomi, temsubemp, encargo, eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, " +
                                "bostamp, ousrinis, ousrdata, ousrhora, usrinis, usrdata, usrhora, marcada, mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc)" +
                                " SELECT ?, (select nmdos from ts where ndos=?),?, ref, design, ?, 0, iva, tabiva, ?, pu, debito, prorc, stipo, no, pcusto, " +
                                "serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, ?, forref, txiva, rdata, dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, " +
                                "tecnico, maquina, marca, zona, litem, vumoeda, ?, ?, resrec, iprint, lobs2, litem2, lobs3, estab, resusr, ?, composto, compostoori, ?, ?*1000, " +
                                "fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, " +
                                "biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, (ttdeb/qtt)*?, (ettdeb/qtt)*?, ttmoeda, adoc, binum1, binum2, codigo, cpoc, stns, ?, ?, " +
                                "usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, eslvu*?, slvumoeda, slttmoeda, " +
                                "ncmassa, ncunsup, ncvest, encvest, nccod, ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, " +
                                "ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, dgeral, temoci, temomi, temsubemp, encargo, " +
                                "eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, " +
                                "ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, ?, 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), marcada, " +
                                "mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc FROM bi where bistamp=?";
                        Log.e("Log", "Query LININS "+ lin);
                        // Eighteen values in placeholder order, ending with the new header stamp
                        // and the source line stamp of the WHERE clause.
                        executaQuery(lin, bistamp, tipodoc, iweb_order, qtt, lojcod, tipodoc, resfor, rescli, lojdestcod, lote, String.valueOf(linha), qtt, qtt, bi2stamp, bi2stamp, qtt, bostamp, bi2stamp);
                    } catch (Exception e) {
                        // Any failure in a row undoes everything inserted so far and ends the task
                        // with the line number.
                        if (con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha " + linha;
                        return z;
                    }
                    // Updated after the row so the next row compares against this reference.
                    codant=ref;
                } while (cursor.moveToNext());
            }

            try {
                // Runs the server procedure FAZBOTOTAIS for the new header before the commit.
                fim = "exec FAZBOTOTAIS ?";
                executaQuery(fim, bostamp);
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
                e.printStackTrace();
                // A failed commit or procedure call rolls the whole document back.
                z = "Erro ao executar o Batch - Commit";
                try{
                    con.rollback();
                    con.setAutoCommit(true);
                    s.clearBatch();
                    if (rs != null) rs.close();
                    if (s != null) s.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    Log.e("Log", z);
                }
            }
            if (z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {
                // The profile is passed through DatabaseHandler.myquery, so it is set just before
                // the call that marks the local 'CR' lines as sent.
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0","CR");
            }
            // The cursor from Enviadados is closed on this path; an early return above leaves it
            // open.
            cursor.close();
            Log.e("Log Final",z);
            return z;
        }


        /**
         * Binds every value as a string in order, executes, and closes the statement even on
         * failure; the SQLException reaches the caller, which rolls back.
         */
        private void executaQuery(String sql, String... valores) throws SQLException {
            PreparedStatement st = con.prepareStatement(sql);
            try {
                for (int i = 0; i < valores.length; i++) {
                    st.setString(i + 1, valores[i]);
                }
                st.execute();
            } finally {
                st.close();
            }
        }

        /**
         * Shows the current z in the dialog.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // mostra o estado atual no diálogo
            pDialog.setMessage(z);
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String resposta) {
            super.onPostExecute(resposta);
            // fecha o diálogo de progresso
            pDialog.dismiss();
            // Success replaces z and turns descarga off, so emptying the list later does not send
            // again.
            if (!z.startsWith("Erro")){
                z = "Envio de Documento efectuada com Sucesso.";
                descarga=0;
            }
            // Mensagem finishes the activity on success and keeps it open on an error.
            Mensagem();
            releaseWakeLock();
        }

    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil becomes
     * O''Neil.
     */
    private String sqlText(String value) {
        return value.replace("'", "''");
    }

    private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Writes the lines as one 3bcsql document through a single statement batch: the first line
         * reserves the number and inserts the enc header, later lines add their totals to it, and
         * every line inserts into lie or LIN, with one commit at the end.
         */
        @Override
        protected String doInBackground(String... args) {
            ps = null;
            rs = null;

            // Running sums of line totals, tax and totals with tax, taken from columns 20, 21 and
            // 22.
            float soma_iva = 0;
            float soma_total = 0;
            float soma_tot = 0;

            numero = 0;
            numeroant = 0;

            linha = 0;

            lin = "";
            cab = "";
            myquery = "";

            SimpleDateFormat dtsql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtj = new Date();
            String datajava = dtsql.format(dtj);

            SimpleDateFormat dtsql2 = new SimpleDateFormat("yyyy-MM-dd");
            Date dtj2 = new Date();
            String datajava2 = dtsql2.format(dtj2);

            SimpleDateFormat dtsql3 = new SimpleDateFormat("HH:mm:ss");
            Date dtj3 = new Date();
            String horajava = dtsql3.format(dtj3);

            z = "Enviando Encomendas";
            publishProgress(z);
            Log.e("Log", z);

            try {
                // A connection is opened here only when the server answers; otherwise con stays
                // null and the loop reports the error.
                if (con == null) {
                    if (!AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) { //Caso não detete o ip a ligar ao servidor.
                    } else { //Se já chegou aqui é porque tem ligação a isto
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                z = "Erro..";
            }

            // Auto-commit is turned off only for these connectors, so the batch is committed as
            // one unit.
            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {

                try {

                    con.setAutoCommit(false);
                    s = null;
                    //Inicializar o Statement
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) {

                do {

                    linha++;

                    // The names of the locals do not match the target columns: column 13 is
                    // written to ART_REF, column 14 to LIN_PRC, column 17 to LIN_IVA, column 7 to
                    // LIN_QNT, and column 1 to LIN_REQ in lie or LIN_STK in LIN.
                    String loja = cursor.getString(0).trim();
                    String artigo = sqlText(cursor.getString(1).trim());
                    String lade = cursor.getString(2).trim()
                            .replace('"', '"')
                            .replace("'", "''")
                            .replace("`", "")
                            .replace("´", "")
                            .trim();
                    String codigo = sqlText(cursor.getString(3).trim());
                    String lexterior = sqlText(cursor.getString(4).trim());
                    String senhavenda = cursor.getString(5).trim();
                    String un2 = cursor.getString(6).trim();
                    String qt2 = sqlText(cursor.getString(7).trim());

                    String dataent = cursor.getString(8).trim();

                    String tipo = cursor.getString(9).trim();
                    String caixa = cursor.getString(10).trim();
                    String ln = cursor.getString(11).trim();
                    String motivo_Desc = cursor.getString(12).trim();

                    String iva_desc = sqlText(cursor.getString(13).trim());
                    String iva_list = sqlText(cursor.getString(14).trim());
                    String armazem_col = cursor.getString(15).trim();
                    String cod_mot_isento = cursor.getString(16).trim();

                    String preco = sqlText(cursor.getString(17).trim());
                    String desconto = sqlText(cursor.getString(18).trim());
                    String lote = cursor.getString(19).trim();
                    String tot = cursor.getString(20).trim();

                    String ivav = cursor.getString(21).trim();
                    String totiva = cursor.getString(22).trim();
                    String data = sqlText(cursor.getString(23).trim());
                    String campanha = cursor.getString(24).trim();

                    String campanha2 = sqlText(cursor.getString(25).trim());


                    // Commas become dots before parsing, so "12,50" adds 12.5.
                    soma_tot = soma_tot + Float.parseFloat(tot.replace(",","."));
                    soma_iva = soma_iva + Float.parseFloat(ivav.replace(",","."));
                    soma_total = soma_total + Float.parseFloat(totiva.replace(",","."));



                    try {

                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log",z);
                            return z;
                        } else {

                            z = "Integrando Encomenda á loja nº " + lojcod + " linha:" + linha;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");


                            try {

                                // The number of rows in lie decides the target table: any rows
                                // send the line to lie, none send it to LIN.
                                seldbf = "SELECT COUNT(LIN_NUM) as conta FROM lie" ;

                                getdbf=con.prepareStatement(seldbf);
                                rs=null;
                                rs=getdbf.executeQuery();
                                while(rs.next()) {
                                    idbf=0;
                                    idbf =  Integer.parseInt(rs.getString("conta"));

                                }
                            }
                            catch (SQLException se) {
                                // Handle any driver errors

                                Log.e("Log", "Erro ao verificar se está em Sede DBF");
                                String errolog=datah.format(new Date())+" : Erro ao verificar se está em Sede DBF - "+se.getMessage();
                                LogtoFile.add(errolog);
                                se.printStackTrace();

                            }


                            if (linha == 1) {

                                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                    cab = "XXX";
                                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    // Under an exclusive lock, ser_num for the key made of tipodoc
                                    // plus characters 3 to 6 of the series ("XX1234" gives "1234")
                                    // is incremented, and the new value is kept in @id for the
                                    // header and line keys.
                                    cab = "DECLARE @id INT ; " +
                                            "UPDATE ser with (xlock)" +
                                            " SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4);" +
                                            " INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV,DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR,DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO,DAD_DTE,DAD_DEM,DAD_LEV,DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT)"+
                                            " VALUES('" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + lojcod + "','" + data + "','" + data + "','" + data + "','1','" +  soma_total+ "','" +  soma_total+ "','" +  soma_total+ "','" +  soma_total+ "',(select tdc_dcr from tdc where tdc_cod='" + tipodoc + "'),'" +  soma_iva+ "','" +  soma_tot+ "',1,'A','" + LoginActivity.dbvendedor + "','99','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'" + LoginActivity.dbvendedor + "','9','1','','','','','" + soma_total + "','0','','0','" + datajava2 + "','" + datajava2 + "','" + datajava2 + "','" + datajava + "','" + datajava + "','" + datajava + "','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'" + datajava + "')";
                                }

                            } else {

                                // Adds this line's totals to the header and increments DAD_MXL by
                                // one; the header is found by tipodoc, series part and @id
                                // formatted with str(@id,10,0), which right-aligns it in ten
                                // characters.
                                cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+" + totiva + ",DAD_TOT=DAD_TOT+" + totiva + ",DAD_DEB=DAD_DEB+" + totiva + ",DAD_CRE=DAD_CRE+" + totiva + ",DAD_TOT2=DAD_TOT2+" + totiva + ",DAD_IVA=DAD_IVA+" + ivav + ",DAD_TTI=DAD_TTI+" + tot + ",DAD_MXL=DAD_MXL+1 where DAD_CHV='" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0) ;";
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                if (idbf > 0)
                                {
                                    lin = "INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS,LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT,LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL, LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN, LIN_NUM, LIN_ENT, LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA)  VALUES(0,0,0,'" + LoginActivity.loja + "','"+ campanha2 +"',0,0,0,'','" + artigo + "',0,'','',GETDATE(),(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('" + tipodoc + "',1,2)),'0','" + desconto + "', '" + qt2 + "', '" + iva_desc + "', '" + lade + "', '" + iva_list + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4), '" + linha + "', @id, '" + lojcod + "', '" + datajava2 + "', '" + tot + "', '" + preco + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'A', '" + datajava2 + "', '" + iva_list + "','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";
                                    Log.e("lin", lin);
                                }
                                else
                                {
                                    lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)  VALUES('" + qt2 + "','" + iva_desc + "','" + lade + "','" + iva_list + "',0,0,'" + tot + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + datajava2 + "','" + preco + "',1,'" + lojcod + "','" + campanha2 + "',(select tdc_acm from tdc where tdc_cod='" + tipodoc + "'),'A','" + LoginActivity.loja + "',0,'',0,9,'" + linha + "',0,'"+iva_list+"','','" + artigo + "',0,'"+lexterior+"','" + datajava2 + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','" + codigo + "','" + tot + "','" + totiva + "','','','" + ivav + "','',0,'" + datajava + "');  ";
                                }
                            }

                            Log.e("Log", "Query CAB " + cab);
                            // Header and line are only queued; nothing reaches the server until
                            // executeBatch after the loop.
                            s.addBatch(cab);

                            Log.e("Log", "Query LININS " + lin);
                            s.addBatch(lin);


                        }

                    } catch (Exception e) {
                        // A failure while building a row rolls back and ends the task with the
                        // line number.
                        try {

                            if (con == null) {

                            } else if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {

                                con.rollback();
                                con.setAutoCommit(true);
                            }

                        } catch (SQLException e1) {
                            e1.printStackTrace();
                            Log.e("Log", z);

                        }

                        z = "Erro - Integração falhou na linha " + linha;
                        return z;

                    }

                } while (cursor.moveToNext());
            }

            try {

                // All queued statements run in order and are committed together; a failure rolls
                // all of them back.
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);

                s.clearBatch();
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();

                }

            } catch (SQLException se) {

                se.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }


            if (z.startsWith("Erro")) {
                Log.e("Erro", z);

            } else {
                // On success the profile goes into DatabaseHandler.myquery just before the local
                // 'CR' lines are marked as sent.
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0", "CR");

            }
            // Closes the cursor handed over by Enviadados.
            cursor.close();
            Log.e("Log Final", z);

            return z;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String values) {

            super.onPostExecute(values);
            pDialog.dismiss();

            // Success replaces z before Mensagem, which then finishes the activity.
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }

            Mensagem();
            releaseWakeLock();
        }
    }
}
