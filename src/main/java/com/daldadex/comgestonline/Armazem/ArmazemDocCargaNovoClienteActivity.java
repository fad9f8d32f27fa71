/*
 * Lets a warehouse operator pick a client's open order lines, kept as local rows of type CR, and
 * then send the picked quantities to the server as a new document. LoadListaDocSQL fills the
 * spinners. The Sync menu item runs SyncDocumentosSQL, which replaces the CR rows in the local
 * tabmov table with that client's open lines. Each scan through btnLanca marks one matching line,
 * and pikcomposto switches to picking the parts of a composite line. btnEnvia asks for a vehicle
 * plate, then Enviadados fills the shared cursor and starts the send task for the active
 * connector, which closes it. The fields con, cursor, pDialog, z, descarga and mWakeLock carry
 * state between these steps.
 */
package com.daldadex.comgestonline.Armazem;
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
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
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
import android.database.DatabaseUtils;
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
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import java.util.Date;
import java.util.Map;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.SqlHandler;
import java.io.IOException;
import okhttp3.Call;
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
import com.daldadex.comgestonline.LogtoFile;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;


/**
 * Activity state: screen widgets, database and connection handles, document and line state,
 * and the request settings used when posting documents.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    // JSON parser class
    JSONParser jParser = new JSONParser();
    /**
     * btnLanca marks one scanned line and btnEnvia starts the send flow. Both are also clicked
     * from code: btnLanca when inputCod loses focus with text, from the numeric pad and from the
     * menu; btnEnvia from the menu and from CarregaLinhas when descarga is 1 and no lines remain.
     */
    Button btnLanca, btnEnvia;
    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * Filled by LoadListaDocSQL. After the first successful scan each spinner is hidden and made
     * unfocusable, and a disabled EditText shows the chosen text instead, so the header of the
     * document cannot change while lines are being picked.
     */
    Spinner listaloj, listadoc, listacli, listalojdest;
    ImageButton btnArtigo;
    /**
     * Lists behind the spinners. LoadListaDocSQL replaces each list with a new one on its
     * background thread and binds them in onPostExecute, so the initial empty lists are never
     * shown.
     */
    List<String> ArrayID = new ArrayList<String>();
    List<String> ArrayLOJ = new ArrayList<String>();
    List<String> ArrayLOJDEST = new ArrayList<String>();
    List<String> ArrayCLI = new ArrayList<String>();
    List<String> ArrayFOR = new ArrayList<String>();
    List<String> ArrayOBR = new ArrayList<String>();
    /**
     * posicao is which field the numeric pad fills: 1 identifier, 2 reference, 3 quantity.
     * descarga 1 makes an empty line list start the send on its own.
     */
    int posicao = 0, descarga = 0;
    /**
     * Shared by onCreate, LoadArtigoSQL and the send tasks. The send tasks close any open
     * connection and open a fresh one before use, then close it and set con to null when done.
     * Sair also closes it before finishing.
     */
    SqlConnectionClass connectionClass;
    Connection con;
    /**
     * ps and rs are reused by several background tasks. Each task sets them to null before its own
     * queries, so a value left by an earlier task is never read.
     */
    PreparedStatement ps;
    String myquery;
    Statement s;
    ResultSet rs;
    ListAdapter2Cor adapter;
    /**
     * Content type for postRequest bodies. Every request body is sent as UTF-8 JSON.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * The code as typed in inputCod, read in LoadArtigoSQL. artigo8 holds the shortened code that
     * the barcode parsing cuts from it.
     */
    String artigo;
    /**
     * Cost, tax and total values start as the text "0" and the other fields as empty text. fim,
     * cab, lin and pidlin start as null. chavecmp is the key of the composite being picked,
     * matched against the destino column.
     */
    String artigo8 = "", codcor = "", codtam = "", origem = "", chavecmp = "", z = "", clicod = "", lojcod = "",
            lojdestcod = "", qntenc = "", tipodoc = "", tipomov = "", artref = "", artdcr = "", artcst = "0", artiva = "0",
            artcodiva = "0", artcstciva = "0", valbase = "0", valiva = "0", valtotal = "0", artfam = "", fim, cab, lin, pidlin;
    /**
     * init is 0 until the first line is launched. pikcomposto is 0 for normal picking and 1 while
     * picking the parts of the composite line chavecmp; non-zero makes Sair close the text panel
     * and reload the lines instead of asking to leave the screen.
     */
    int size = 0, init = 0, idbf = 0, pikcomposto = 0;
    /**
     * inputDoc, inputCli, inputLoj and inputLojDest are disabled in onCreate. They only show the
     * spinner choices once the spinners are hidden. The listadoc listener reads lojcod back from
     * inputLoj's text after init becomes 1.
     */
    EditText inputQnt, inputDoc, inputCli, inputLoj, inputLojDest;
    /**
     * Static, so any class can reach the field, and it keeps a reference to the view of the most
     * recently created instance of this activity.
     */
    public static EditText inputCod;
    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Column headers above the line list. onCreate renames them to colour and size when cortam
     * starts with S, or to ordered quantity for the phc connector, to match the columns
     * CarregaLinhas binds.
     */
    TextView tlot, tval, txtcmp, txtlojdest;
    HashMap<String, String> queryValues;
    /**
     * Holds the numbering query prepared in the send tasks. It is a field so both tasks use the
     * same handle, and it is replaced on each prepare.
     */
    PreparedStatement getdbf;
    /**
     * rescli and resfor are written as resfor and rescli on every inserted line. sepdocdest,
     * separmori and separmdest are copied into tipodoc, lojcod and lojdestcod at the start of each
     * send. matricula fills the header's maquina column.
     */
    String seldbf, separador = " - ", pident = "", rescli = "0", resfor = "0", sepdocori = "", sepdocdest = "",
            separmori = "", separmdest = "", erros = "", matricula = "";
    // 1 sucesso
    int ilin, icab, row = 0, success = 0, successcab = 0, limpa = 0, numero = 0, numeroant = 0, erro = 0;
    int guardado;
    /**
     * Taken by pullWakeLock before a send or sync and released in that task's onPostExecute. Each
     * pull must be paired with one release before the next pull, because pullWakeLock overwrites
     * the field.
     */
    protected PowerManager.WakeLock mWakeLock;
    // base de dados
    Cursor cursor = null;
    /**
     * Panel above the list that shows the description of the composite line while its parts are
     * being picked (pikcomposto 1). It is hidden again when the composite is finished or Sair
     * leaves the mode.
     */
    LinearLayout laytxt;
    ListView lv;
    // contador de linhas
    int linha = 0;
    /**
     * Writable local database, taken in SyncDocumentosSQL for the bulk insert of downloaded lines
     * inside one SQLite transaction.
     */
    private SQLiteDatabase database;
    /**
     * Formats numbers with at most three decimals and no trailing zeros. For example 2.5 prints as
     * 2.5, 3.0 as 3, and 1.23456 rounds to 1.235.
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Used for the log-file timestamps. HH is the 24-hour clock, so 3:05:09 PM prints as 15:05:09.
     * SimpleDateFormat is not thread-safe, so the shared instance should be used from one thread
     * at a time.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Error text for the JSON part of EnviaDocumentoSAGE. The task resets it at start and replaces
     * it with the JSONException message on a parse failure. Both texts are shown joined by " <-> "
     * when success is not 1.
     */
    String resultado = "Erro ao integrar.";
    /**
     * Set from the body of the response to postRequest, or from the IOException message. The
     * response arrives on an OkHttp thread, so the value can change after the task has already
     * shown its message.
     */
    String resultado2 = "Erro ao integrar.";
    /**
     * One handler instance for the app. Every local tabmov read and write in this activity goes
     * through it.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Built once when the activity object is created, from LoginActivity.dbapi at that moment. A
     * later change to dbapi does not reach this URL.
     */
    public String postUrl = LoginActivity.dbapi + "api/document";
    /**
     * Fixed body posted by postRequest at the end of EnviaDocumentoSAGE.
     */
    public String postBody = "{name:morpheus,job:leader}";


    /**
     * Builds the screen, reads the separation preferences, opens the first server connection and
     * wires every listener. It ends by starting LoadListaDocSQL, whose spinner adapters fire the
     * selection listeners set up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docsepcliente);

        // Lifts the main-thread policy so the blocking connection below, and other network calls
        // made on the UI thread, do not raise NetworkOnMainThreadException.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Removes the local CR rows of this profile on entry, the same call Sair makes on exit. A
        // new visit therefore starts with no picked lines left over.
        db.deletedocMovTipo(LoginActivity.dbprofile, "CR");

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // sepdocori, default "0", picks which source documents the client list and the sync query
        // read. sepdocdest, default "0", is the series the new document is created in. separmori
        // and separmdest, default "1", are the source and destination warehouses written into the
        // document.
        sepdocori = sharedPrefs.getString("prefCrgdocori", "0");
        sepdocdest = sharedPrefs.getString("prefCrgdocdest", "0");
        separmori = sharedPrefs.getString("prefCrgarmori", "1");
        separmdest = sharedPrefs.getString("prefCrgarmdest", "1");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.doccarganovo));
        setSupportActionBar(toolbar);
        boolean versw3c = getString(R.string.app_name).startsWith("3bc");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Part of the shared layout that this screen never uses, hidden at once.
        final LinearLayout LayES = (LinearLayout)findViewById(R.id.layEsconde);

        LayES.setVisibility(View.GONE);

        laytxt = (LinearLayout) findViewById(R.id.layCabC3);
        txtcmp = (TextView) findViewById(R.id.txtcmp);

        inputCod = (EditText) findViewById(R.id.inputCod);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputDoc = (EditText) findViewById(R.id.inputDoc);
        inputLoj = (EditText) findViewById(R.id.inputLoj);
        inputLojDest = (EditText) findViewById(R.id.inputLojdest);
        inputCli = (EditText) findViewById(R.id.inputCli);

        listadoc = (Spinner) findViewById(R.id.listadoc);
        listaloj = (Spinner) findViewById(R.id.listaloj);
        listalojdest = (Spinner) findViewById(R.id.listalojdest);
        listacli = (Spinner) findViewById(R.id.listacli);
        lv = (ListView) findViewById(R.id.list);

        tlot = (TextView) findViewById(R.id.txtlot);
        tval = (TextView) findViewById(R.id.txtval);

        txtlojdest = (TextView) findViewById(R.id.txtlojdest);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);

        // Display-only fields. They are shown in place of the spinners after the first scan, so
        // the user sees the choice but cannot edit it.
        inputDoc.setEnabled(false);
        inputLoj.setEnabled(false);
        inputLojDest.setEnabled(false);
        inputCli.setEnabled(false);

        // Colour/size mode wins over the phc label change. With cortam starting with S the phc
        // labels are never applied.
        if ((LoginActivity.cortam.startsWith("S"))) {
            tlot.setText("Cor");
            tval.setText("Tam.");
        }
        else if ((LoginActivity.dbconnector.startsWith("phc"))) {
            tlot.setText("");
            tval.setText("Qnt.Enc");
        }

        // Captured by the btnEnvia listener below, so it must stay effectively final.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // The first connection is opened on the UI thread. When the server check fails, con stays
        // null and only a message is shown. The later tasks try to open their own connection
        // again.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con=null;
            AppStatus.getInstance(this);
            AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        // Only for the phc connector and only when the main screen asks to hide the keyboard:
        // inputCod then takes focus without raising the soft keyboard, so a scanner can type into
        // it. setShowSoftInputOnFocus needs API 21, hence the version check.
        if (MainScreenActivity.escondekeyboard == 1) {
            if ((LoginActivity.dbconnector.startsWith("phc"))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    inputCod.setShowSoftInputOnFocus(false);
                }
            }
        }

        // Drives scanning. A scanner types the code and moves focus on, and the focus loss
        // launches the line. Gaining focus reloads the list, but only while listadoc is still
        // focusable, which CarregaLinhas turns off once any line is listed.
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Leaving the field with a non-blank code counts as a scan. A blank field is
                // ignored, so tabbing through does not show the missing-reference toast.
                if (!hasFocus) {
                    if (inputCod.getText().toString().trim().length() > 0) {
                        btnLanca.performClick();
                    }
                }

                Log.e("Init:", String.valueOf(init));
                if (hasFocus) {
                    if (listadoc.isFocusable()) {
                        CarregaLinhas();
                    }
                }
            }

        });

        // Checks that a client and the send preferences are set, then that the profile has CR
        // lines with a picked quantity above 0, then asks for the vehicle plate. Only the dialog's
        // confirm button leads on to Enviadados.
        btnEnvia.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final String mydate = dateFormat.format(new Date());

                Log.e("Dados", "Cli " + clicod + " Doc " + sepdocori + " Ori " + separmori + " Dest " + separmdest);

                // clicod comes from the client spinner. sepdocdest, separmori and separmdest come
                // from preferences. All four must be non-blank before anything is sent.
                if (clicod.trim().length() > 0 && sepdocdest.trim().length() > 0 && separmori.trim().length() > 0 && separmdest.trim().length() > 0) {

                    // Counts only CR rows of this profile with quantidade above 0, so lines never
                    // scanned do not make the document sendable. The handler calls here read their
                    // query from the static DatabaseHandler.myquery field set right before them.
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE tipo='CR' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by movtam,cast(tabmov.origem as REAL) ASC ";
                    Log.e("Query",DatabaseHandler.myquery);

                    if (db.getrowCount() > 0) {

                    LayoutInflater li = LayoutInflater.from(ArmazemDocCargaNovoClienteActivity.this);
                    final View yourCustomView = li.inflate(R.layout.dialog_matricula, null);

                    // The plate typed here goes into matricula and is later bound into the
                    // header's maquina column by EnviaDocumentoPHC.
                    AlertDialog.Builder alert = new AlertDialog.Builder(ArmazemDocCargaNovoClienteActivity.this).setTitle("Insira a matricula do veiculo de transporte.").setView(yourCustomView).setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {

                            EditText aName = (EditText) yourCustomView.findViewById(R.id.matricula);
                            matricula = aName.getText().toString().trim();


                            // For the two listed empcontrib prefixes the plate is mandatory, and a
                            // blank plate cancels the send with a toast.
                            if (LoginActivity.empcontrib.startsWith("510588417") || LoginActivity.empcontrib.startsWith("516401564")) {

                                if (matricula.length()>0) {
                                    Enviadados();
                                }else{
                                    AppStatus.Toast(ArmazemDocCargaNovoClienteActivity.this, "Envio Cancelado, Matricula Inválida.");
                                }

                            }else{
                                if (matricula.length()>=0) {
                                    Enviadados();
                                }else{
                                    AppStatus.Toast(ArmazemDocCargaNovoClienteActivity.this, "Envio Cancelado, Matricula Inválida.");
                                }
                            }
                        }

                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        // Cancelling the plate dialog sends nothing and leaves the picked lines as
                        // they are.
                        public void onClick(DialogInterface dlg, int which) {/* User clicked cancel! */}
                    });
                    alert.show();

                }else{ Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();}

                }else{ Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();}
            }
        });


        // Marks the first open line that matches the scanned code. The matching rule depends on
        // pikcomposto. On a match the list is reloaded and the header choices are locked. On no
        // match an error signal is given. Both outcomes clear the code field for the next scan.
        btnLanca.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Each scan counts as one unit, so the quantity is reset to 1 before the checks. A
                // typed quantity is not kept between scans.
                inputQnt.setText("1");
                try {
                    // An empty code stops the launch and returns focus to the code field. The
                    // NullPointerException catch only logs, and execution then continues to the
                    // next check.
                    if (inputCod.length() == 0) {
                        inputCod.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if ((inputQnt.length() == 0) || (inputQnt.length() > 8)) {
                        inputQnt.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Escapes the code for SQLite by wrapping it in single quotes and doubling inner
                // quotes, e.g. ab'c becomes 'ab''c'. The literal is then compared against both
                // artigo and referencia.
                String codlit = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
                // Normal mode. It matches non-composite rows (desconto '0') by article or barcode
                // that are still short, that is qntenc greater than quantidade. Rows whose destino
                // belongs to a composite group are excluded. With qntenc 3, scans one to three
                // each match the line; the fourth finds it full and moves to the next line of the
                // same article in movtam order, or fails.
                if (pikcomposto == 0) {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov " +
                            "WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='CR' and desconto='0' and (rtrim(artigo)=rtrim(" + codlit + ") or rtrim(referencia)=rtrim(" + codlit + ")) and cast(qntenc as REAL)>cast(quantidade as REAL)  and destino not in (select destino from tabmov where dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='CR' and desconto='1' and destino!='') order by movtam";
                } else {
                    // Composite mode. It matches part rows (desconto '1') of the group chavecmp
                    // whose picked count in custo is still below the required count in taxaiva.
                    // With taxaiva 2.00, the third scan of that part no longer matches.
                    DatabaseHandler.myquery="SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='CR' and desconto='1' and destino=" + DatabaseUtils.sqlEscapeString(chavecmp) + " and (rtrim(artigo)=rtrim(" + codlit + ") or rtrim(referencia)=rtrim(" + codlit + ")) and cast(taxaiva as REAL)>cast(custo as REAL) order by movtam,origem ASC";
                }

                Log.e("Query",DatabaseHandler.myquery);

                // The result holds the movcor value of the first matching row under the key chave.
                // An empty map, or an empty chave, means nothing matched.
                HashMap<String, String> list = db.getChave();

                if (list.size() != 0) {
                    if (list.get("chave").length() > 0) {

                        // Marks the matched row through the handler, passing the row key movcor
                        // and the current mode flag, so that the reload below shows the new
                        // counts.
                        db.updatelinhaSeparacao("CR", list.get("chave"), pikcomposto,"", "", "", "1", "");
                        CarregaLinhas(); AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);

                        // Swaps each spinner for its read-only text and makes it unfocusable.
                        // Setting init to 1 makes the listadoc listener read its values from these
                        // texts afterwards.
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
                        init = 1;

                        // Posted rather than run at once, so that clearing and refocusing the code
                        // happens after the current click handling ends. The click may have come
                        // from the focus-loss listener, which would otherwise undo the refocus.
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

                        // The code exists in no open line of the current mode. The field is still
                        // cleared by the posted runnable above.
                        AppStatus.Wrong(ArmazemDocCargaNovoClienteActivity.this);
                    }
                }else {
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

        // Derives the document type and store code from the selections and reloads the lines.
        // Before the first scan (init 0) the values come from the spinners. Afterwards tipodoc is
        // taken from the hidden spinner again and lojcod from inputLoj's text.
        listadoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                Log.e("Init",String.valueOf(init));

                // The document type is the first three characters for the sage connector and the
                // first two otherwise. For example an item starting "ENL" gives ENL under sage,
                // and one starting "TR" gives TR elsewhere.
                if (init == 0) {

                    try {
                        if (listadoc.getSelectedItem().toString().trim().length() <= 0) {
                            Toast.makeText(getApplicationContext(), "Escolha o Documento", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if ((LoginActivity.dbconnector.startsWith("sage"))) {
                            tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0, 3));
                        } else {
                            tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0, 2));
                        }

                        inputDoc.setText(listadoc.getSelectedItem().toString().trim());

                        // Under sage, ENL and TR documents need a destination warehouse, so its
                        // spinner is shown. It stays unfocusable like the other header spinners.
                        if ((tipodoc.startsWith("ENL") || tipodoc.startsWith("TR")) && (LoginActivity.dbconnector.startsWith("sage"))) {
                            txtlojdest.setText("Arm Destino");
                            listalojdest.setVisibility(View.VISIBLE);
                            listalojdest.setFocusable(false);
                        }

                        // For phc the selected text is looked up by ID in
                        // MainScreenActivity.ArrayDocumentos. tipomov is then set: Venda with CL
                        // gives 1, Venda with AG 2, Compra 3, Custo 4, Tranf. 5, empty TIPO with
                        // AG 6, anything else 7. The tests run in that order, so Venda with
                        // another entity falls through to 7. Every branch copies RESCLI and RESFOR
                        // into rescli and resfor, which EnviaDocumentoPHC writes on every line.
                        if (LoginActivity.dbconnector.startsWith("phc")) {

                            Log.e("conetor","PHC");

                            for (Map map : MainScreenActivity.ArrayDocumentos) {

                                if (((String) map.get("ID")).trim().equals(listadoc.getSelectedItem().toString().trim())) {

                                    if ((((String) map.get("TIPO")).trim().equals("Venda")) && (((String) map.get("ENTIDADES")).trim().equals("CL"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "1";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Venda")) && (((String) map.get("ENTIDADES")).trim().equals("AG"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "2";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Compra"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "3";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Custo"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "4";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Tranf."))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "5";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().length() == 0) && (((String) map.get("ENTIDADES")).trim().equals("AG"))) {

                                        Log.e("TIPO", ("VAZIO"));

                                        tipomov = "6";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "7";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        // Reached when no item is selected yet, for example while the adapter is
                        // still empty. The rest of the listener still runs.
                        e.printStackTrace();
                    }

                    try {
                        if (listaloj.getSelectedItem().toString().trim().length() <= 0) {
                            Toast.makeText(getApplicationContext(), "Escolha a loja", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The store code is the first two characters of the item, e.g. "01 - Sede"
                        // gives 01.
                        lojcod = String.valueOf(listaloj.getSelectedItem().toString().trim().substring(0, 2));
                        inputLoj.setText(listaloj.getSelectedItem().toString().trim());

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }else{

                    if ((LoginActivity.dbconnector.startsWith("sage"))) {
                        tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0,3));
                    }else{
                        tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0,2));
                    }

                    // After the first scan the store spinner is hidden, so the code is re-read
                    // from the disabled text that holds the chosen item.
                    lojcod = inputLoj.getText().toString().trim().substring(0, 2);
                }

                Log.e("1Doc",tipodoc);
                Log.e("1Loj",lojcod);
                Log.e("1LojDest",lojdestcod);
                Log.e("1LojDest",lojdestcod);

                // Reloads whatever the current mode and the vertodos setting select. The document
                // and store are not part of that query.
                CarregaLinhas();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Sets clicod from the selected client and decides whether the local lines survive the
        // change. The same client only reloads. A different client after a sync (descarga 1) wipes
        // the CR rows first, so one client's picked lines are never sent under another client.
        listacli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Copy of the client code taken before this selection, compared below to detect a
                // real change.
                String contarantigo = String.valueOf(clicod);

                try {

                    if (listacli.getSelectedItem().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Escolha um cliente", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String chave = listacli.getSelectedItem().toString().trim();
                    String contar = "";

                    // the client code is taken from between brackets when present
                    if (chave.contains("[") && chave.contains("]")) {
                        // A code between the first "[" and the first "]" wins. For example "Loja
                        // Norte [C042]" gives C042, and "12 - Nome" has no brackets and falls back
                        // to the first two characters, 12.
                        contar = chave.substring(chave.indexOf("[") + 1, chave.indexOf("]"));
                    }

                    if (contar.trim().length()>0) {
                        clicod = String.valueOf(contar);
                        inputCli.setText(listacli.getSelectedItem().toString().trim());
                    }else {

                        clicod=String.valueOf(chave.trim().substring(0, 2));

                        inputCli.setText(listacli.getSelectedItem().toString().trim());

                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                if (clicod.equals(contarantigo)) {
                    CarregaLinhas();
                }else{

                    // After the wipe CarregaLinhas finds no rows. Because descarga is still 1 it
                    // clicks btnEnvia, which then reports that there are no lines to send.
                    if (descarga == 1) {
                        db.deletedocMovTipo(LoginActivity.dbprofile, "CR");
                        CarregaLinhas();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Updates lojcod from the first two characters of the store item and reloads. An empty
        // item leaves lojcod unchanged.
        listaloj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                try {
                    if (listaloj.getSelectedItem().toString().trim().length() > 0) {

                        lojcod = String.valueOf(listaloj.getSelectedItem().toString().trim().substring(0, 2));
                        inputLoj.setText(listaloj.getSelectedItem().toString().trim());
                    }


                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                CarregaLinhas();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The destination spinner matters only while visible, which happens for ENL and TR
        // documents under sage. Otherwise any selection sets lojdestcod to "0" and shows that in
        // the text. The bracket rule is the same as for clients.
        listalojdest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (listalojdest.getVisibility() == View.VISIBLE) {

                String chave = listalojdest.getSelectedItem().toString().trim();

                    if (chave.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Escolha a loja de Destino", Toast.LENGTH_LONG).show();
                        return;
                    }

                String contar="";

                if (chave.contains("[") && chave.contains("]")) {
                    contar = chave.substring(chave.indexOf("[") + 1, chave.indexOf("]"));
                }

                if (contar.trim().length()>0) {
                    lojdestcod = String.valueOf(contar);
                    inputLojDest.setText(listalojdest.getSelectedItem().toString().trim());

                }else {

                    lojdestcod=String.valueOf(chave.trim().substring(0, 2));
                    inputLojDest.setText(listalojdest.getSelectedItem().toString().trim());

                }
                CarregaLinhas();
                }else{
                    lojdestcod = "0";
                    inputLojDest.setText(lojdestcod);
                    Log.e("HUMM","RIEN");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Consumes the long press by returning true, so no further long-click handling runs.
        listalojdest.setOnLongClickListener(new View.OnLongClickListener() {

            // Called when the user long-clicks on someView
            public boolean onLongClick(View view) {
                {

                    System.out.println(
                            listalojdest.getSelectedItem().toString() + " is long clicked");

                    return true;
                }
            }
        });

        // Spinner lists are fetched only when the server answers. Without it the spinners stay
        // empty and the selection listeners never fire.
        if (AppStatus.getInstance(this).isServerAvailable()) {
             new LoadListaDocSQL().execute();
        }else{
            Toast.makeText(getApplicationContext(), "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show();
        }

        // Tapping a composite row enters part picking for it. chavecmp is read from the row's id2
        // cell. Non-composite rows carry the single character X there, and the "Sem Linhas" row
        // carries nothing, so the length check above 1 skips both. Taps are ignored while already
        // in composite mode.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pidlin = ((TextView) view.findViewById(R.id.id)).getText().toString();
                chavecmp=((TextView) view.findViewById(R.id.id2)).getText().toString();

                if (chavecmp.trim().length() > 1 && pikcomposto == 0) {
                    // Resets the picked state of the parts of this group through the handler
                    // before they are listed, then switches the mode and reloads to show only
                    // those parts.
                    db.armazemlimpacmp(chavecmp);
                    laytxt.setVisibility(View.VISIBLE);

                    txtcmp.setText(((TextView) view.findViewById(R.id.dcr)).getText().toString());
                    pikcomposto = 1;
                    CarregaLinhas();
                }
            }

        });

    }



    /**
     * When a code is already present on return, focus goes to the quantity. It is posted so it
     * runs after the view has finished resuming.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Pid:", inputCod.getText().toString());
        if (inputCod.getText().toString().length() > 0) {
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }

    }

    /**
     * Back goes through the same exit path as the home button, so the same confirmation applies.
     */
    @Override
    public void onBackPressed() {
        Sair();
    }

    /**
     * Lists stock movements from the server through SqlHandler into the list view with the article
     * layout. It returns null without touching the list when the server is unreachable, and leaves
     * the old adapter in place when the result is empty.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        ArrayList<HashMap<String, String>> mylistdoclinha = null;

        if (AppStatus.getInstance(this).isServerAvailable()) {

            mylistdoclinha = new SqlHandler().getAllMovimentosStk("");
            Log.e("LIST", mylistdoclinha.toString());

            if (mylistdoclinha.size() != 0) {
                ListAdapter2Cor adapter = new ListAdapter2Cor(
                        this, mylistdoclinha,
                        R.layout.list_linhas_artigo, new String[]{"", "artigo", "local",
                        "qnt", "lote", ""}, new int[]{
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});

                lv.setAdapter(adapter);
            }
        }
        return mylistdoclinha;
    }
    /**
     * Chooses a tabmov query from MainScreenActivity.vertodos and pikcomposto, binds the rows with
     * a column map that fits the mode, and handles the empty cases. An empty composite list
     * finishes the composite and falls back to the normal lines. An empty normal list shows a
     * single "Sem Linhas" row and, when descarga is 1, starts the send. The returned list may be
     * that single marker row.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas() {

        // With vertodos 0 only unfinished lines are listed: normal rows where quantidade differs
        // from qntenc, or part rows where the picked count custo differs from the required
        // taxaiva. With vertodos set, every normal row is listed.
        if (MainScreenActivity.vertodos == 0) {
            if (pikcomposto == 0) {
                db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                        "tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL)" +
                        " and desconto='0' order by descricao DESC ";

            } else {
                db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                        "tipo='CR' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + sqlLiteral(chavecmp) + " order by descricao DESC ";

            }
        } else {
            if (pikcomposto == 0) {
                // dif is 1 for unfinished rows and 0 for finished ones, so unfinished lines sort
                // first. For example quantidade 2 with qntenc 3 gives dif 1, and 3 with 3 gives 0.
                db.myquery = "SELECT *,CASE WHEN cast(quantidade as REAL)-cast(qntenc as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov " +
                        "WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='CR' " +
                        "and desconto='0' order by dif desc,descricao DESC ";

            } else {
                db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                        "tipo='CR' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + sqlLiteral(chavecmp) + " order by descricao DESC ";

            }
        }
        Log.e("Query", db.myquery);
        // The query text reaches the handler only through the static myquery field assigned just
        // above, so it must be set before this call.
        ArrayList<HashMap<String, String>> list = db.getLinhasMovArm(0);

        if (list.size() != 0) {

            // Normal rows show ordered quantity in qntenc. In colour/size mode movcor and movtam
            // fill the lot and validity cells. The id2 cell always gets movdes, which the
            // item-click listener reads as chavecmp.
            if (pikcomposto == 0) {
                //Colunas Normais
                if (LoginActivity.cortam.startsWith("S")) {
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "movqnt", "movcor", "movtam", "nserie", "estado", "movdes",
                            "qntenc"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.estado, R.id.id2,
                            R.id.qntenc});
                    lv.setAdapter(adapter);
                } else {
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "movqnt", "movlot", "movval", "nserie", "estado", "movdes",
                            "qntenc"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.estado, R.id.id2, R.id.qntenc});
                    lv.setAdapter(adapter);
                }
            } else {
                //Colunas Compostos
                if (LoginActivity.cortam.startsWith("S")) {
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "movqnt", "movcor", "movtam", "nserie", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.estado, R.id.id2});
                    lv.setAdapter(adapter);
                } else {
                    // For parts outside colour/size mode, the picked count custo fills the
                    // quantity cell and the required count taxaiva fills qntori.
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "custo", "movlot", "movval", "nserie", "taxaiva", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.qntori, R.id.estado, R.id.id2});
                    lv.setAdapter(adapter);
                }
            }

            // Once lines are listed the header spinners lose focus for good. This also stops the
            // inputCod focus listener from reloading on every focus.
            listacli.setFocusable(false);
            listadoc.setFocusable(false);
            listaloj.setFocusable(false);
            listalojdest.setFocusable(false);

        } else {
            // No part of the group is left to pick. The panel is hidden, the handler finalises the
            // group, the mode returns to normal and the normal lines are loaded again below.
            if (pikcomposto == 1) {
                //Finaliza Composto

                txtcmp.setText("");
                laytxt.setVisibility(View.GONE);

                db.armazemfinalizacmp(chavecmp);

                pikcomposto = 0;
                // Reset to "0" so no group is selected. Its length of 1 also matches what the
                // item-click check treats as not composite.
                chavecmp = "0";
                if (MainScreenActivity.vertodos == 0) {
                    db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                            "tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) " +
                            "and desconto='0' order by descricao DESC ";
                } else {
                    db.myquery = "SELECT *,CASE WHEN cast(quantidade as REAL)-cast(qntenc as REAL)!=0 THEN 1 ELSE 0 END as dif " +
                            "FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                            "tipo='CR' and desconto='0' order by dif desc,descricao DESC ";
                }

                list = db.getLinhasMovArm(0);
                if (list.size() != 0) {

                    if (LoginActivity.cortam.startsWith("S")) {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movcor", "movtam", "nserie", "qntenc", "estado", "movdes"}, new int[]{R.id.id,
                                R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.ser, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    } else {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movlot", "movval", "nserie", "qntenc", "estado", "movdes"}, new int[]{R.id.id,
                                R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.ser, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    }

                    listacli.setFocusable(false);
                    listadoc.setFocusable(false);
                    listaloj.setFocusable(false);
                    listalojdest.setFocusable(false);

                } else {
                    // The id "*" and the text "Sem Linhas" form one row that keeps the list from
                    // looking stale. It has no id2 text, so tapping it does nothing.
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    map1.put("id", "*");
                    map1.put("movref", "Sem Linhas");
                    list.add(map1);

                    if (pikcomposto == 0) {
                        //Colunas Normais
                        if (LoginActivity.cortam.startsWith("S")) {
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        } else {
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "movqnt", "movlot", "movval", "qntenc", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.qntori, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        }
                    } else {
                        //Colunas Compostos
                        if (LoginActivity.cortam.startsWith("S")) {
                            //Colunas tamanho cor
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        } else {
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "custo", "movlot", "movval", "taxaiva", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.qntori, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        }
                    }

                    // With descarga 1 the lines came from a sync, so a list with nothing left to
                    // pick (with vertodos 0 this happens after the last line is completed) starts
                    // the send on its own through the same checks as a manual press.
                    if (descarga == 1) {
                        btnEnvia.performClick();
                    }

                }

            } else {
                // Same empty handling as above, reached when the first query already returns
                // nothing.
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("id", "*");
                map1.put("movref", "Sem Linhas");
                list.add(map1);

                if (pikcomposto == 0) {
                    //Colunas Normais
                    if (LoginActivity.cortam.startsWith("S")) {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    } else {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movlot", "movval", "nserie", "qntenc", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.nserie, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);

                    }
                } else {
                    //Colunas Compostos
                    if (LoginActivity.cortam.startsWith("S")) {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    } else {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "custo", "movlot", "movlot", "nserie", "taxaiva", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.nserie, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    }
                }
                if (descarga == 1) {
                    btnEnvia.performClick();
                }

            }
        }

        return list;

    }
    /**
     * Turns any value into an SQLite string literal. String.valueOf makes null into the text null,
     * so a null profile is compared as 'null' instead of throwing, and a quote is doubled, e.g.
     * a'b becomes 'a''b'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Hides the soft keyboard of the window that holds the given view. When the system service is
     * missing nothing happens.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the numeric pad labelled for the field in posicao (1 identifier, 2 reference, 3
     * quantity). Only posicao 3 uses the entered value: it fills the quantity and launches the
     * line. Other positions discard the value.
     */
    private void tecladonumerico() {
        NumPadActivity numPad = new NumPadActivity();
        if (posicao == 1) {
            numPad.setAdditionalText("Identificador");
        } else if (posicao == 2) {
            numPad.setAdditionalText("Referencia");
        } else if (posicao == 3) {
            numPad.setAdditionalText("Quantidade");
        }

        numPad.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String input) {
                // Only the quantity field takes the value and launches the line
                if (posicao == 3) {
                    inputQnt.setText(input + "");
                    btnLanca.performClick();
                }
                return null;
            }

            @Override
            public String numPadCanceled() {
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                return null;
            }
        });
    }

    /**
     * Shows z as the sync result. On OK the dialog closes, and the activity finishes unless z
     * starts with "Erro", so after a failure the user stays with the lines and can retry.
     */
    public void Mensagem() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sincronização");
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
     * A screen-dim wake lock keeps the device awake during a long send or sync. The lock is
     * reference-counted, so every acquire here needs exactly one releaseWakeLock.
     */
    public void pullWakeLock() {
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Called from each task's onPostExecute. It relies on pullWakeLock having run first, since
     * releasing a lock that was never acquired throws.
     */
    public void releaseWakeLock() {
        mWakeLock.release();
    }

    /**
     * Posts jsonBody as JSON and returns at once, because enqueue runs the call on OkHttp's own
     * threads. Only the callback sees the result: a response body is stored in resultado2, and a
     * failure just cancels the call, leaving resultado2 as it was.
     */
    void postRequest(String postUrl, String jsonBody) throws IOException {
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the body can be read
                // only once.
                String responseBody = response.body().string();
                Log.d("TAG", responseBody);
                resultado2 = responseBody;
            }
        });
    }

    /**
     * Asks for confirmation, checks the server and the connector, then loads the rows to sync into
     * the shared cursor. With rows it locks the orientation, takes the wake lock and starts the
     * task that matches the connector prefix. The task closes the cursor. An empty cursor is
     * closed here instead.
     */
    private void Enviadados() {

        new AlertDialog.Builder(this)
                .setTitle("Finalizar?")
                .setMessage("Deseja Enviar para Servidor?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("AlertDialog", "Positive");

                        if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                            // Only the sage, 3bc and phc connectors have a send task. Any other
                            // connector shows the unsupported-connector message.
                            if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {
                                cursor = null;
                                cursor = db.getCurMovforSync();
                                if (cursor != null) {
                                    if (cursor.getCount() != 0) {
                                        // Pins the current orientation so a rotation during the
                                        // send does not recreate the activity and detach the
                                        // running task and its progress dialog.
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                        pullWakeLock();
                                        Log.e("Vou enviar", "Enviar");
                                        if (LoginActivity.dbconnector.startsWith("3bc")) {
                                            new EnviaDocumentoSQL().execute();
                                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                            new EnviaDocumentoSAGE().execute();
                                        } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                            new EnviaDocumentoPHC().execute();
                                        }
                                    } else {
                                        cursor.close();
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Conector não suportado.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                        }
                    }
                })

                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("AlertDialog", "Negative");
                    }
                })
                .show();
    }

    /**
     * opt1 carries the download icon and the title Enviar but starts the sync. opt2, titled
     * Gravar, presses btnLanca. opt3, with the upload icon, presses btnEnvia. opt4 and opt5 are
     * hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        MenuItem opt1Item = menu.findItem(R.id.opt1);
        opt1Item.setIcon(R.drawable.ic_action_download);
        opt1Item.setTitle("Enviar");
        opt1Item.setVisible(true);

        MenuItem opt2Item = menu.findItem(R.id.opt2);
        opt2Item.setIcon(R.drawable.ic_action_accept);
        opt2Item.setTitle("Gravar");
        opt2Item.setVisible(true);

        MenuItem opt3Item = menu.findItem(R.id.opt3);
        opt3Item.setIcon(R.drawable.ic_action_upload);
        opt3Item.setVisible(true);

        MenuItem opt4Item = menu.findItem(R.id.opt4);
        opt4Item.setIcon(R.drawable.ic_action_share);
        opt4Item.setVisible(false);

        MenuItem opt5Item = menu.findItem(R.id.opt5);
        opt5Item.setIcon(R.drawable.ic_action_accept);
        opt5Item.setVisible(false);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // opt1 runs only when the server answers and MainScreenActivity.runningsync is "0". The
        // wake lock is taken here and released by SyncDocumentosSQL, which also sets runningsync
        // while it runs. opt4 and opt5 are consumed without action.
        switch (item.getItemId())
        {
            case android.R.id.home: // Voltar atras
                Sair();
                return true;

            case R.id.opt1: // Sync
                if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.opt2: // Lancar
                btnLanca.performClick();
                return true;

            case R.id.opt3: // Gravar
                btnEnvia.performClick();
                return true;

            case R.id.opt4: // Rever
                return true;

            case R.id.opt5: // Sair
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Procedimento para sair do programa
    private void Sair() {
        // In normal mode it asks before leaving: confirming deletes the local CR rows, closes con
        // and finishes. In composite mode it only leaves part picking, without finalising the
        // group, and reloads the normal lines. A second press then reaches the exit dialog.
        if (pikcomposto == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocCargaNovoClienteActivity.this).create();
            alertDialog.setTitle("Aten\u00e7\u00e3o?");
            alertDialog.setMessage("Deseja mesmo SAIR?\nPoder\u00e1 perder dados da conferencia.");
            // setButton labels the button that only closes the dialog. setButton2 below carries
            // the exit action.
            alertDialog.setButton("N\u00e3o",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
            // Setting OK Button
            alertDialog.setButton2("Sim",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // eliminar prq sai sem ser lido e existentes na base de dados.
                            db.deletedocMovTipo(LoginActivity.dbprofile, "CR");
                            try {
                                if (con != null)
                                    con.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            finish();
                        }
                    });
            alertDialog.show();
        }else {
            txtcmp.setText("");
            laytxt.setVisibility(View.GONE);

            pikcomposto = 0;
            CarregaLinhas();
        }
    }



    /**
     * Sends the picked lines through the HTTP API instead of SQL. Each cursor row adds one {column
     * 12, column 6} pair, and the list goes with the series, client and delivery date as form
     * parameters. The integer Documento2 in the reply decides success, and a fixed JSON post
     * follows.
     */
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            // Cancelable, so Back hides the dialog, but the task keeps running and onPostExecute
            // still closes the cursor and releases the wake lock.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * envia as linhas do documento
         */
        protected String doInBackground(String... args) {

            // 1 Sucesso
            success = 0;

            // Both error texts are reset so a message from an earlier run never leaks into this
            // one.
            resultado = "Erro ao integrar.";
            resultado2 = "Erro ao integrar.";

            // enviamos para a API os dados recolhidos na var List
            // base de dados
            linha = 0;

            // formatos data
            String formarData = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat FormatoData = new SimpleDateFormat(formarData);
            FormatoData.format(new Date());

            // formato data so
            String formadata2 = "yyyy-MM-dd";
            SimpleDateFormat FormatoData2 = new SimpleDateFormat(formadata2);
            FormatoData2.format(new Date());

            String formatohora = "HH:mm:ss";
            SimpleDateFormat htormatohora = new SimpleDateFormat(formatohora);
            htormatohora.format(new Date());

            List<String> List =new ArrayList<String>();

            // The cursor is read from the first row whatever its position. Each row adds one
            // element, so two rows might produce [{R1,3}, {R2,1}] once List.toString() adds the
            // brackets and ", " separators.
            if (cursor.moveToFirst()) {
                do {
                    linha++;
                    String campo = "";
                    String campo2 = "";
                    String campo3 = "";
                    String campo4 = "";
                    String campo5 = "";
                    String campo6 = "";
                    String campo7 = "";
                    String campo8 = "";
                    String campo9 = "";
                    String campo10 = "";
                    String campo11 = "";
                    String campo12 = "";
                    String campo13 = "";
                    String campo14 = "";
                    String campo15 = "";
                    String campo16 = "";
                    String campo17 = "";
                    String campo18 = "";
                    String campo19 = "";
                    String campo20 = "";
                    String campo21 = "";
                    String campo22 = "";
                    String campo23 = "";
                    String campo24 = "";
                    String campo25 = "";
                    String campo26 = "";

                    float imppreco = 0;


                    campo = cursor.getString(0).trim();
                    campo2 = cursor.getString(1).trim();
                    // duplicar plicas e remover ` e \u00b4
                    campo3 = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("\u00b4", "").trim();
                    // Every column is trimmed, so any null column ends the task with a
                    // NullPointerException here.
                    campo4 = cursor.getString(3).trim();
                    campo5 = cursor.getString(4).trim();
                    campo6 = cursor.getString(5).trim();
                    campo7 = cursor.getString(6).trim();
                    campo8 = cursor.getString(7).trim();
                    campo9 = cursor.getString(8).trim();
                    campo10 = cursor.getString(9).trim();
                    campo11 = cursor.getString(10).trim();
                    campo12 = cursor.getString(11).trim();
                    campo13 = cursor.getString(12).trim();
                    campo14 = cursor.getString(13).trim();
                    campo15 = cursor.getString(14).trim();
                    campo16 = cursor.getString(15).trim();
                    campo17 = cursor.getString(16).trim();
                    campo18 = cursor.getString(17).trim();
                    campo19 = cursor.getString(18).trim();
                    campo20 = cursor.getString(19).trim();
                    campo21 = cursor.getString(20).trim();
                    campo22 = cursor.getString(21).trim();
                    campo23 = cursor.getString(22).trim();
                    campo24 = cursor.getString(23).trim();
                    campo25 = cursor.getString(24).trim();
                    campo26 = cursor.getString(25).trim();


                    // Totais do documento:
                    // linha
                    // totais da linha
                    imppreco = Float.parseFloat(campo21.replace(",", "."));

                    // total base
                    float txttotallinhabase = Float.parseFloat(campo23.replace(",", "."));
                    // desconto
                    float txtdesconto = Float.parseFloat(campo22.replace(",", "."));


                    // Values are joined without quotes, so a reference with a comma in it would
                    // split into extra fields on the receiving side.
                    List.add("{" + campo13 + "," + campo7 + "}");

                } while (cursor.moveToNext());
            }

            Log.e("List", List.toString());

            try {
                // Builing parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The linhas parameter is the text form of the list, brackets included. The server
                // gets the series as doc, clicod as entidade and today's date in yyyy-MM-dd as
                // dataentrega.
                params.add(new BasicNameValuePair("linhas", List.toString()));
                params.add(new BasicNameValuePair("doc", sepdocdest));
                params.add(new BasicNameValuePair("entidade", clicod));
                params.add(new BasicNameValuePair("dataentrega", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

                // sending data through http request (POST)
                Log.d("A Enviar params", params.toString());
                JSONObject json = jParser.makeHttpRequest(LoginActivity.dbapi + "api/document",
                        "POST", params);

                Log.d("A Enviar linhas", json.toString());
                // Success needs a numeric Documento2 field equal to 1. A missing field throws
                // JSONException, which keeps success at 0 and stores its message in resultado.
                success = json.getInt("Documento2");

            } catch (JSONException e) {

                e.printStackTrace();
                resultado = e.getMessage();
            }


            try {
                // Fires the fixed-body request asynchronously. Its reply only affects resultado2
                // if it arrives before onPostExecute builds the message.
                postRequest(postUrl, postBody);
            } catch (IOException e) {
                e.printStackTrace();
                resultado2 = e.getMessage();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String result) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // The message combines both error texts, so a failure shows the JSON error and
            // whatever the second request reported.
            if (success == 1) {
                // sucesso

                // aviso ao utilizador
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, "Documento integrado com Sucesso.");

            } else {
                // algum erro
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,
                        resultado + " <-> " + resultado2);
            }
            // The cursor from Enviadados is closed here, and the wake lock from Enviadados is
            // released.
            cursor.close();
            releaseWakeLock();

        }

    }


    /**
     * Sincroniza documentos em segundo plano
     */
    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Not cancelable, because the task deletes and rewrites the local CR rows and the
            // dialog should stay until that ends.
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Reads the open lines of clicod for series sepdocori from the server and replaces the CR
         * rows of this profile in local tabmov. Errors collect in erros with erro set to 1. Each
         * row is inserted on its own, so one bad row is logged and skipped. descarga becomes 1
         * once any row is stored.
         */
        @Override
        protected String doInBackground(String... params) {

            //Fixar orientação dos ecrãs, de forma a não dar problemas de orientação
            int orientation = getResources().getConfiguration().orientation;


            // Pins the current orientation. In landscape, rotation 90 maps to landscape and any
            // other rotation to reverse landscape.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (wm.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }


            connectionClass = new SqlConnectionClass();
            // A local connection, separate from the field con. It is closed at the end of this
            // method together with the statement and result set.
            Connection con = connectionClass.CONN();

            // Marks a sync as running so the menu item refuses a second one. onPostExecute sets it
            // back to "0".
            MainScreenActivity.runningsync = "1";


            database = db.getWritableDatabase();



            ps = null;
            rs = null;

            // Reset before the run, because onPostExecute decides success from erro alone.
            erro = 0;
            erros = "";

            try {

                // Without a connection no query runs. erro is set, so onPostExecute shows the
                // message and the local rows stay untouched.
                if (con == null) {
                    z = "Erro ao ligar ao SQL server";
                    erros += z;
                    erro = 1;
                    Log.e("Log", z);
                } else {

                    z = "Recebendo Dados...";
                    publishProgress(z);

                    Log.e("Log", z);

                    //CREATE SENTENCE
                    if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "SELECT '' as nserie,LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli WHERE substr(LIN_TDC,1,4)= '" + LoginActivity.dbserie.trim().substring(0, 4) + "' and substr(LIN_TDC,5,2)= '" + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)) + "' AND CLI_COD=LIN_ENT order by LIN_CHV ";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT '' as nserie,LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE Substring(LIN_TDC,1,4)= '" + LoginActivity.dbserie.trim().substring(0, 4) + "' and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(" + LoginActivity.dbvendedor.trim() + " AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            SqlConnectionClass.sqlquery = "SELECT  '' as nserie,TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID  FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "'  order by TransDocNumber ";
                        } else {
                            SqlConnectionClass.sqlquery = "SELECT  '' as nserie,TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "'  order by TransDocNumber ";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // Runs two statements. The first fills bi.codigo from st.codigo (cut to 40
                        // characters) where it is blank or "*". The second lists lines of open,
                        // non-cancelled documents of this client and series with qtt differing
                        // from qtt2. For a group of more than one row sharing lrecno, qttparcial
                        // is the row's qtt divided by the parent qtt (composto 0), e.g. 6 over 2
                        // gives 3.00, and chavecmp is lrecno. A lone line gets X.
                        SqlConnectionClass.sqlquery = "Update bi set codigo=left(st.codigo,40) from st where bi.ref=st.ref and (rtrim(bi.codigo)='' or rtrim(bi.codigo)='*') and bi.stns=0 and st.codigo<>'' and bi.qtt-bi.qtt2<>0 and bi.no='" + clicod + "' and bi.ndos='" + sepdocori + "'; SELECT '' as nserie,rtrim(bi.codigo) as artcba," +
                                "CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial," +
                                "CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp and len(lrecno)>0)>1 THEN lrecno else 'X' END as chavecmp," +
                                "composto,lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.qtt2 as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr FROM bo inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and bo.fechada=0 and bo2.anulado=0 and bo.no='" + clicod + "' and bo.ndos='" + sepdocori + "' order by bi.bostamp,lordem ASC";
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery = "XXX";

                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    // The result set is read by column name, so the query must return chavelin,
                    // chavedoc, artref, artdcr, artqnt, linha, chavecmp, artcba, qttparcial and
                    // composto.
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    rs = ps.executeQuery();

                    z = "Integrando Dados...";
                    publishProgress(z);
                    Log.e("Log", z);

                    // Cleared before the insert loop so an empty result leaves no auto-send armed
                    // in CarregaLinhas.
                    descarga = 0;

                    try {
                        // The old rows are removed before beginTransaction, so a failure in the
                        // insert loop does not bring them back.
                        database.delete("tabmov", "dbprofile LIKE ? and tipo='CR'", new String[]{String.valueOf(LoginActivity.dbprofile)});
                        database.beginTransaction();

                        // Each row gets its own try, so a failing row is logged to file and
                        // skipped. Only the first failure is added to erros.
                        while (rs.next()) {
                            try {
                                ContentValues values = new ContentValues();
                                // Mapping: movcor holds the line stamp that btnLanca uses as the
                                // key, and movtam the document stamp. qntenc is the remaining qtt
                                // minus qtt2 and quantidade starts at 0 picked. For parts, taxaiva
                                // is the required count and custo the picked count, also starting
                                // at 0. desconto holds composto, destino holds the group key,
                                // origem holds lordem, and referencia holds the barcode.
                                values.put("movcor", rs.getString("chavelin").trim());
                                values.put("movtam", rs.getString("chavedoc").trim());
                                values.put("artigo", rs.getString("artref").trim());
                                values.put("descricao", rs.getString("artdcr").trim());
                                values.put("qntenc", rs.getString("artqnt").trim());
                                values.put("quantidade", 0);
                                values.put("estado", "9");
                                values.put("tipo", "CR");
                                values.put("lote", "");
                                values.put("validade", "");
                                values.put("origem", rs.getString("linha").trim());
                                values.put("destino", rs.getString("chavecmp").trim());
                                values.put("referencia", rs.getString("artcba").trim());
                                values.put("taxaiva", rs.getString("qttparcial").trim());
                                values.put("desconto", rs.getString("composto").trim());
                                values.put("custo", 0);
                                values.put("custociva", "");
                                values.put("valiva", "");
                                values.put("valbase", "");
                                values.put("valtotal", "");
                                values.put("datadoc", "");
                                values.put("nif", "");
                                values.put("picking", "");
                                values.put("codiva", "");
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("operador", "");

                                if (LoginActivity.dbconnector.startsWith("phc")) {
                                    values.put("nserie", (rs.getString("nserie") != null ? rs.getString("nserie") : ""));
                                } else {
                                    values.put("nserie", "");
                                }

                                values.put("dbprofile", LoginActivity.dbprofile);
                                Log.e("Log Insert", rs.getString("artdcr").trim());
                                database.insert("tabmov", null, values);
                                // Set after each stored row. With at least one row, an empty list
                                // in CarregaLinhas will later start the send.
                                descarga = 1;
                            } catch (Exception E1) {
                                // Timestamped with datah. The document and line stamps make the
                                // skipped row traceable in the log file.
                                LogtoFile.add(datah.format(new java.util.Date()) + " : Erro ao inserir documentos - " + rs.getString("chavedoc").trim() + " : " + rs.getString("chavelin").trim() + " - " + E1.getMessage());
                                if (erro == 0) {
                                    erros += "Erro ao atualizar documentos\n" + E1.getMessage();
                                    erro = 1;
                                }
                            }
                        }

                        // All stored rows are committed together. Rows skipped by the inner catch
                        // are simply absent.
                        database.setTransactionSuccessful();
                        database.endTransaction();


                    } catch (Exception e) {
                        LogtoFile.add(datah.format(new java.util.Date()) + " : Erro ao inserir/atualizar os dados - " + e.getMessage());
                        // Ending an open transaction without marking it successful rolls back the
                        // inserts done so far.
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                        if (erro == 0) {
                            erros += "Erro ao atualizar dados\n" + e.getMessage();
                            erro = 1;
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure of the query itself lands here. descarga is cleared so nothing is
                // sent automatically.
                z = "Não foram devolvidos resultados DOC";
                Log.e("Log", z);
                descarga = 0;
                erros += z;
                erro = 1;
            }

            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.e("Log Final", z);


            return z;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Shows the shared z, which publishProgress set just before, rather than the passed
            // values.
            pDialog.setMessage(z);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // On failure descarga is cleared again, so a partial load never triggers an automatic
            // send. In both cases runningsync is reset and the list is reloaded from whatever is
            // now stored.
            if (erro==0){
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,"Sincronização Concluida com Sucesso.");
            } else {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, erros);
                descarga=0;
            }
            releaseWakeLock();
            MainScreenActivity.runningsync = "0";
            // mudar estado da Barra de ação
            AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);
            CarregaLinhas(); //--carrega dados
        } // onPostExecute
    }

    /**
     * Spinner adapter over a list of strings. Every call builds a new TextView and never reuses
     * the view passed in. The item id is the position. Dropdown rows are left-aligned with a
     * bottom border, and the closed spinner shows the centred text with an expand icon.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> spinnerItems;

        public CustomSpinnerAdapter(Context context, List<String> spinnerItems) {
            this.spinnerItems = spinnerItems;
            this.activity = context;
        }


        @Override
        public int getCount() {
            return spinnerItems.size();
        }

        @Override
        public Object getItem(int i) {
            return spinnerItems.get(i);
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(spinnerItems.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);
            return txt;
        }

       @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(15);
            txt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_action_expand,0);
            txt.setText(spinnerItems.get(i));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }

    /**
     * Fetches the document, warehouse and client lists on a background thread, then binds four of
     * them to the spinners. Setting an adapter makes a spinner report its first item as selected,
     * so the selection listeners fill tipodoc, lojcod and clicod without any user action.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // do background work here
            SqlHandler sqlHandler = new SqlHandler();
            ArrayID = new ArrayList<String>();
            // The send preferences pick the rows: the document series from sepdocdest, warehouses
            // from separmori and separmdest, and clients from pident and sepdocori.
            ArrayID = sqlHandler.getListDocSeparacao(sepdocdest);
            ArrayLOJ = new ArrayList<String>();
            ArrayLOJ = sqlHandler.getArmazemOri(separmori);
            ArrayLOJDEST = new ArrayList<String>();
            ArrayLOJDEST = sqlHandler.getArmazemDest(separmdest);
            ArrayCLI = new ArrayList<String>();
            ArrayCLI = sqlHandler.getClientesSep(pident,sepdocori);
            ArrayFOR = new ArrayList<String>();
            ArrayFOR = sqlHandler.getFornecedoresEnc("1");
            ArrayOBR = new ArrayList<String>();
            ArrayOBR = sqlHandler.getClientesObrEnc(pident);

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();

            //preencher spinners
            ArmazemDocCargaNovoClienteActivity.this.runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // block at once.
                public void run() {
                    CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayCLI);
                    listacli.setAdapter(adapter1);
                    CustomSpinnerAdapter adapter2 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayID);
                    listadoc.setAdapter(adapter2);
                    CustomSpinnerAdapter adapter3 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJ);
                    listaloj.setAdapter(adapter3);
                    CustomSpinnerAdapter adapter4 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJDEST);
                    listalojdest.setAdapter(adapter4);
                }
            });
        }
    }



    /**
     * Looks up the article for the code in inputCod on the server and stores its reference,
     * description, cost, tax, tax code and family in the art fields. Any error text goes to z. On
     * success inputCod is replaced by the found reference.
     */
    class LoadArtigoSQL extends AsyncTask <String,String,String> {

        @Override
        protected void onPreExecute (){
            super.onPreExecute();
            pDialog  = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Cleared before parsing, so values from the previous article never survive a failed
            // lookup.
            qntenc = "0";
            artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam = "";
            artcodiva = "0";

            artigo=inputCod.getText().toString().trim();
            artigo8= artigo;

            // Barcodes with these prefixes carry the article code and, optionally, colour and size
            if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020") ) {
                // Codes shorter than 7 characters keep the full code in artigo8. A 14-character
                // code keeps its first 8 characters, or characters 1 to 7 for 020, 021 and 022, so
                // 02012345001002 gives 2012345. Other codes longer than 6 characters keep their
                // first 7.
                if (artigo.trim().length() >=7) {

                    if (artigo.length() == 14) {
                        artigo8 = artigo.substring(0, 8);
                        if (artigo.trim().substring(0,3).startsWith("020") || artigo.trim().substring(0,3).startsWith("021")|| artigo.trim().substring(0,3).startsWith("022")) {
                            artigo8 = artigo.trim().substring(1, 8);
                        }
                    } else if (artigo.length() > 6) {
                        artigo8 = artigo.substring(0, 7);
                    }

                    // Colour and size are cut from fixed positions and stripped of leading zeros,
                    // keeping at least one digit. For example 22000123005012 gives colour 5 and
                    // size 12, and a size of 000 becomes 0. Other prefixes clear both.
                    if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")))
                            {
                        if (artigo.length()==14) {
                            codcor = artigo.substring(8,11).replaceFirst ("^0+(?!$)", "");
                            codtam =  artigo.substring(11,14).replaceFirst("^0+(?!$)", "");
                        }  else if (artigo.length()==13) {
                            codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                            codtam = artigo.substring(11, 13).replaceFirst("^0+(?!$)", "");
                        }
                    } else {
                        codcor = "";
                        codtam = "";
                    }
                }

            }

            z="";
            Log.e("CORTAM", codcor + " : T " + codtam);
            try {

                // A connection is opened only when the server answers. Otherwise the field con
                // keeps whatever an earlier step left, possibly null.
                if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();  // Inicializa ligação com a SQL
                    con = connectionClass.CONN();   // e abre a ligacao
                }

                if (con == null) {
                    z = "Erro ao ligar ao server";
                } else {

                    // Values bound to the query placeholders, in order
                    String[] queryParams = new String[0];
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        // Parameters bind in the order of the ? marks: full code, short code, full
                        // code, short code.
                        queryParams = new String[]{artigo, artigo8, artigo, artigo8};
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        queryParams = new String[]{artigo, artigo8, artigo, artigo8};
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // The colour/size variant also returns codcor and codtam from POSIdentity.
                        // It is used only when cortam starts with S and the code has neither
                        // prefix 22 nor 20.
                        if (artigo.startsWith("22") || artigo.startsWith("20") || !LoginActivity.cortam.startsWith("S")) {
                            SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        } else {
                            SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        }
                        queryParams = new String[]{artigo, artigo, artigo, artigo8, artigo};
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        queryParams = new String[]{artigo, artigo};
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);

                    ps = null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // JDBC parameters are 1-based, so array index i binds to marker i + 1.
                    for (int i = 0; i < queryParams.length; i++) {
                        ps.setString(i + 1, queryParams[i]);
                    }
                    rs = null;
                    rs = ps.executeQuery();

                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // next() proves a row exists and previous() steps back, so the single
                        // next() below lands on the first row.
                        size=0;
                        if (rs.next()) {
                            size=1;
                            rs.previous();
                        }
                    } else {
                        // isBeforeFirst is true only when the result has at least one row.
                        if (rs.isBeforeFirst()) {
                            size=1;
                        }
                    }

                    if (size!=0) {
                        rs.next();
                        try {
                            qntenc = "0";
                            artref = "";
                            artdcr = "";
                            artcst = "0";
                            artiva = "0";
                            artfam = "";
                            artcodiva = "0";

                            artref = rs.getString("art_ref");
                            artdcr = rs.getString("art_dcr");
                            artcst = rs.getString("art_pcu").trim();
                            artiva = rs.getString("iva_tax").trim();
                            artcodiva = rs.getString("iva_cod").trim();
                            artfam = rs.getString("art_fam").trim();

                            // A blank reference falls back to the typed code, so inputCod never
                            // ends up empty after a hit.
                            if (artref.trim().length()==0) {
                                artref=artigo;
                            }
                            // Only this branch uses the colour/size query, which is why the codcor
                            // and codtam columns are read only here.
                            if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
                                codcor = rs.getString("codcor");
                                codtam = rs.getString("codtam");
                                Log.e("CORTAM SQL", codcor + " : T " + codtam + " TX: " + artcodiva);
                            }
                            Log.e("TX SQL", " TX: " + artcodiva);
                        } catch (NullPointerException n) {
                            n.printStackTrace();
                        }
                    } else {
                        z = "Artigo não encontrado.";
                    }
                    rs.close();
                    ps.close();
                }

            } catch (Exception ex){
                ex.printStackTrace();
                z = "Erro - Artigo não encontrado..";
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            // z is set from the literal "" at the start, and string literals are interned, so the
            // reference test tells that literal apart from any message assigned later.
            if (z!="") {
                AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this);
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,z);

                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();
            } else {
                // Replaces the scanned code with the server's reference.
                inputCod.setText(artref);
            }
        }
    }

    /**
     * Creates a new document in the phc tables as one SQL transaction. On the first row it copies
     * the source header (bo, bo2 and bo3) under a new stamp and number. For every row it copies
     * the source line (bi and bi2) with the picked quantity. The header and line batches run in
     * that order, followed by the FAZBOTOTAIS procedure and one commit. On success the local rows
     * are marked through updateestadoDocSep.
     */
    private class EnviaDocumentoPHC extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Shared fields are reset, so numbering and the "first row" tests start clean on every
            // run.
            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            String stampbo = "";
            PreparedStatement cabps = null, linps = null;
            SimpleDateFormat datetimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = datetimeformat.format(new Date());
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            // The same date fills every date parameter of the header, and horadoc is the fallback
            // time for lines without their own.
            String datadopc = dateformat.format(new Date());
            String datadoc = dateformat.format(new Date());
            dateformat = new SimpleDateFormat("HH:mm:ss");
            String horadoc = dateformat.format(new Date());
            z = "Criando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {
                // Any earlier connection is closed and a fresh one is opened only when the server
                // answers. If CONN fails, con keeps the closed or null value, and the null checks
                // below skip the work.
                if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    if (con != null) {
                        con.close();
                    }
                    con = connectionClass.CONN();
                    LogtoFile.add(datah.format(new Date()) + " : Conetei ao servidor SQL na Sep. Encomendas.");
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
                LogtoFile.add(datah.format(new Date()) + " : Erro ao conetar ao servidor SQL na Sep. Encomendas. :1");
                z = "Erro..";
            }
            if (con != null) {

                try {

                    // Auto-commit off, so the header, lines and procedure call commit together or
                    // are rolled back together.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException ex1) {
                    ex1.printStackTrace();
                    LogtoFile.add(datah.format(new Date()) + " : Erro ao conetar ao servidor SQL na Sep. Encomendas. :2");
                }
            }

            // The send always uses the preference values, overriding what the spinner listeners
            // put in these fields.
            tipodoc = sepdocdest;
            lojcod = separmori;
            lojdestcod = separmdest;
            Log.e("1Doc", tipodoc);
            Log.e("1Loj", lojcod);
            Log.e("1LojDest", lojdestcod);
            Log.e("1Clicod", clicod);
            if (cursor.moveToFirst()) {
                stampbo = "";
                String reflojaant = "";
                String lrecno = "";
                String nrdbf = "0";
                do {

                    linha = linha + 1;
                    // The cursor is read by position: 7 is the picked quantity, 27 the source line
                    // stamp, 28 the source document stamp, 17 a second quantity, 6 the group key
                    // and 11 an optional date-time.
                    String qtt = cursor.getString(7).trim();
                    cursor.getString(25).trim();
                    String bistamp = cursor.getString(27).trim();
                    String bostamp = cursor.getString(28).trim();
                    String qtt2 = cursor.getString(17).trim();
                    String refloja = cursor.getString(6).trim();
                    String dataint = "", horaint = "";
                    // A value of exactly 19 characters in yyyy-MM-dd HH:mm:ss form is split into
                    // its date (characters 0 to 9) and time (11 to 18). Any other length falls
                    // back to today and now.
                    if (cursor.getString(11).trim().length() == 19) {
                        dataint = cursor.getString(11).trim().substring(0, 10);
                        horaint = cursor.getString(11).trim().substring(11, 19);
                    } else {
                        dataint = datadoc;
                        horaint = horadoc;
                    }
                    String linhanr = String.valueOf(linha);
                    String doc = tipodoc;
                    String loc = lojcod;
                    String locd = lojdestcod;
                    try {
                        if (con != null) {
                            z = "Integrando Documento " + inputDoc.getText().toString() + " na posicao:" + linha;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");
                            if (linha == 1) {
                                try {
                                    // Next number for this series and year: the highest obrano
                                    // plus one, or 1 when none exists. For example a maximum of 41
                                    // gives 42. The read loop keeps the last row's value.
                                    seldbf = "SELECT COALESCE(max(obrano),0)+1 as conta from bo " +
                                            " where ndos=? and boano=?";
                                    Log.e("Getnum ", seldbf);
                                    getdbf = con.prepareStatement(seldbf);
                                    getdbf.setString(1, tipodoc);
                                    getdbf.setString(2, String.valueOf(LoginActivity.dbserie));
                                    rs = null;
                                    rs = getdbf.executeQuery();
                                    while (rs.next()) {
                                        idbf = 0;
                                        idbf = Integer.parseInt(rs.getString("conta"));
                                    }
                                } catch (SQLException e) {
                                    Log.e("Log", "Erro ao verificar a numeração");
                                    LogtoFile.add(datah.format(new Date()) + " : Erro ao verificar a numeração - " + e.getMessage());
                                    e.printStackTrace();
                                }
                                nrdbf = String.valueOf(idbf);
                                // A number above 0 is required to build the stamps. Otherwise the
                                // task returns the numbering error without adding any statement.
                                if (LoginActivity.dbconnector.startsWith("phc") && idbf > 0) {
                                    long milliTime = System.currentTimeMillis();
                                    Log.e("Time", String.valueOf(milliTime) + " : " + String.valueOf(linha));
                                    // "%4s" left-pads with spaces and the spaces then become
                                    // zeros. Series 5 with number 42 gives CG, eight date digits,
                                    // then 00050042,0042. Spaces inside the series would turn into
                                    // zeros too.
                                    stampbo = "CG" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%4s", nrdbf) + "," + String.format("%4s", nrdbf);
                                    stampbo = stampbo.replace(" ", "0");
                                    Log.e("stampbo", stampbo);
                                    // Four derived stamps, written only to the log.
                                    String stampbot1 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",001";
                                    String stampbot2 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",002";
                                    String stampbot3 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",003";
                                    String stampbot4 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",004";
                                    stampbot1 = stampbot1.replace(" ", "0");
                                    stampbot2 = stampbot2.replace(" ", "0");
                                    stampbot3 = stampbot3.replace(" ", "0");
                                    stampbot4 = stampbot4.replace(" ", "0");
                                    Log.e("stampbot1", stampbot1);
                                    Log.e("stampbot2", stampbot2);
                                    Log.e("stampbot3", stampbot3);
                                    Log.e("stampbot4", stampbot4);
                                    // First-row batch. It copies the source bo2 and bo3 rows under
                                    // stampbo, switches identity insert on, and copies the source
                                    // bo row with the new stamp, series name, number, dates, year,
                                    // the plate in maquina and user initials (CG when the user has
                                    // none). Identity insert is switched off again at the end. Its
                                    // 20 markers are bound in the order they appear.
                                    cab = "DECLARE @id INT ; SELECT @id = COALESCE(max(obrano),0)+1 from bo  where ndos=? and boano=? ;" +
                                            " INSERT INTO bo2 (" +
                                            "bo2stamp," +
                                            "pscm," +
                                            "zncm," +
                                            "excm," +
                                            "ptcm," +
                                            "encm," +
                                            "ntcm," +
                                            "pscmdesc," +
                                            "znregiao," +
                                            "excmdesc," +
                                            "ptcmdesc," +
                                            "encmdesc," +
                                            "ncin," +
                                            "ncout," +
                                            "usaintra," +
                                            "ttieca," +
                                            "adjbostamp," +
                                            "orcamento," +
                                            "autotipo," +
                                            "pdtipo," +
                                            "ttecoval," +
                                            "autobostamp," +
                                            "bo71_bins," +
                                            "bo71_iva," +
                                            "ebo71_bins," +
                                            "ebo71_iva," +
                                            "bo81_bins," +
                                            "bo81_iva," +
                                            "ebo81_bins," +
                                            "ebo81_iva," +
                                            "bo91_bins," +
                                            "bo91_iva," +
                                            "ebo91_bins," +
                                            "ebo91_iva," +
                                            "bo72_bins," +
                                            "bo72_iva," +
                                            "ebo72_bins," +
                                            "ebo72_iva," +
                                            "bo82_bins," +
                                            "bo82_iva," +
                                            "ebo82_bins," +
                                            "ebo82_iva," +
                                            "bo92_bins," +
                                            "bo92_iva," +
                                            "ebo92_bins," +
                                            "ebo92_iva," +
                                            "szzstamp1," +
                                            "zona1," +
                                            "armazem ," +
                                            "ar2mazem ," +
                                            "ttecoval2," +
                                            "xpddata," +
                                            "xpdhora," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "cladrszona," +
                                            "telefone," +
                                            "contacto," +
                                            "email," +
                                            "area," +
                                            "mtotalciva," +
                                            "etotalciva," +
                                            "totalciva," +
                                            "cambiofixo," +
                                            "cambio," +
                                            "tiposaft," +
                                            "idserie," +
                                            "carga," +
                                            "descar," +
                                            "consfinal) SELECT ?," +
                                            "pscm," +
                                            "zncm," +
                                            "excm," +
                                            "ptcm," +
                                            "encm," +
                                            "ntcm," +
                                            "pscmdesc," +
                                            "znregiao," +
                                            "excmdesc," +
                                            "ptcmdesc," +
                                            "encmdesc," +
                                            "ncin," +
                                            "ncout," +
                                            "usaintra," +
                                            "ttieca," +
                                            "adjbostamp," +
                                            "orcamento," +
                                            "autotipo," +
                                            "pdtipo," +
                                            "ttecoval," +
                                            "autobostamp," +
                                            "bo71_bins," +
                                            "bo71_iva," +
                                            "ebo71_bins," +
                                            "ebo71_iva," +
                                            "bo81_bins," +
                                            "bo81_iva," +
                                            "ebo81_bins," +
                                            "ebo81_iva," +
                                            "bo91_bins," +
                                            "bo91_iva," +
                                            "ebo91_bins," +
                                            "ebo91_iva," +
                                            "bo72_bins," +
                                            "bo72_iva," +
                                            "ebo72_bins," +
                                            "ebo72_iva," +
                                            "bo82_bins," +
                                            "bo82_iva," +
                                            "ebo82_bins," +
                                            "ebo82_iva," +
                                            "bo92_bins," +
                                            "bo92_iva," +
                                            "ebo92_bins," +
                                            "ebo92_iva," +
                                            "szzstamp1," +
                                            "zona1," +
                                            "armazem ," +
                                            "ar2mazem ," +
                                            "ttecoval2," +
                                            "xpddata," +
                                            "xpdhora," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "cladrszona," +
                                            "telefone," +
                                            "contacto," +
                                            "email," +
                                            "area," +
                                            "mtotalciva," +
                                            "etotalciva," +
                                            "totalciva," +
                                            "cambiofixo," +
                                            "cambio," +
                                            "tiposaft," +
                                            "idserie," +
                                            "carga," +
                                            "descar," +
                                            "consfinal from bo2 where bo2stamp=? ;" +
                                            " INSERT INTO bo3 (" +
                                            "bo3stamp," +
                                            "codpais," +
                                            "descpais," +
                                            "distrito," +
                                            "taxpointdt," +
                                            "barcode," +
                                            "codmotiseimp," +
                                            "motiseimp) SELECT ?," +
                                            "codpais," +
                                            "descpais," +
                                            "distrito," +
                                            "taxpointdt," +
                                            "barcode," +
                                            "codmotiseimp," +
                                            "motiseimp from bo3 where bo3stamp=?; SET IDENTITY_INSERT bo ON;" +
                                            "INSERT INTO bo (" +
                                            "bostamp," +
                                            "nmdos," +
                                            "obrano," +
                                            "dataobra," +
                                            "nome," +
                                            "totaldeb," +
                                            "etotaldeb," +
                                            "tipo," +
                                            "datafinal," +
                                            "smoe4," +
                                            "smoe3," +
                                            "smoe2," +
                                            "smoe1," +
                                            "moetotal," +
                                            "sdeb2," +
                                            "sdeb1," +
                                            "sdeb4," +
                                            "sdeb3," +
                                            "sqtt14," +
                                            "sqtt13," +
                                            "sqtt12," +
                                            "sqtt11," +
                                            "sqtt24," +
                                            "sqtt23," +
                                            "sqtt22," +
                                            "sqtt21," +
                                            "vqtt24," +
                                            "vqtt23," +
                                            "vqtt22," +
                                            "vqtt21," +
                                            "vendedor," +
                                            "vendnm," +
                                            "stot1," +
                                            "stot2," +
                                            "stot3," +
                                            "stot4," +
                                            "no," +
                                            "obranome," +
                                            "boano," +
                                            "dataopen," +
                                            "datafecho," +
                                            "fechada," +
                                            "nopat," +
                                            "total," +
                                            "tecnico," +
                                            "tecnnm," +
                                            "nomquina," +
                                            "maquina," +
                                            "marca," +
                                            "serie," +
                                            "zona," +
                                            "obs," +
                                            "trab1," +
                                            "trab2," +
                                            "trab3," +
                                            "trab4," +
                                            "trab5," +
                                            "ndos," +
                                            "custo," +
                                            "moeda," +
                                            "estab," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "ultfact," +
                                            "period," +
                                            "tabela1," +
                                            "ncont," +
                                            "logi1," +
                                            "logi2," +
                                            "logi3," +
                                            "logi4," +
                                            "logi5," +
                                            "logi6," +
                                            "logi7," +
                                            "logi8," +
                                            "segmento," +
                                            "impresso," +
                                            "userimpresso," +
                                            "fref," +
                                            "ccusto," +
                                            "ncusto," +
                                            "cobranca," +
                                            "infref," +
                                            "lifref," +
                                            "esdeb1," +
                                            "esdeb2," +
                                            "esdeb3," +
                                            "esdeb4," +
                                            "evqtt21," +
                                            "evqtt22," +
                                            "evqtt23," +
                                            "evqtt24," +
                                            "estot1," +
                                            "estot2," +
                                            "estot3," +
                                            "estot4," +
                                            "etotal," +
                                            "ecusto," +
                                            "bo_2tdesc1," +
                                            "bo_2tdesc2," +
                                            "ebo_2tdes1," +
                                            "ebo_2tdes2," +
                                            "descc," +
                                            "edescc," +
                                            "bo_1tvall," +
                                            "bo_2tvall," +
                                            "ebo_1tvall," +
                                            "ebo_2tvall," +
                                            "bo11_bins," +
                                            "bo11_iva," +
                                            "ebo11_bins," +
                                            "ebo11_iva," +
                                            "bo21_bins," +
                                            "bo21_iva," +
                                            "ebo21_bins," +
                                            "ebo21_iva," +
                                            "bo31_bins," +
                                            "bo31_iva," +
                                            "ebo31_bins," +
                                            "ebo31_iva," +
                                            "bo41_bins," +
                                            "bo41_iva," +
                                            "ebo41_bins," +
                                            "ebo41_iva," +
                                            "bo51_bins," +
                                            "bo51_iva," +
                                            "ebo51_bins," +
                                            "ebo51_iva," +
                                            "bo61_bins," +
                                            "bo61_iva," +
                                            "ebo61_bins," +
                                            "ebo61_iva," +
                                            "bo12_bins," +
                                            "bo12_iva," +
                                            "ebo12_bins," +
                                            "ebo12_iva," +
                                            "bo22_bins," +
                                            "bo22_iva," +
                                            "ebo22_bins," +
                                            "ebo22_iva," +
                                            "bo32_bins," +
                                            "bo32_iva," +
                                            "ebo32_bins," +
                                            "ebo32_iva," +
                                            "bo42_bins," +
                                            "bo42_iva," +
                                            "ebo42_bins," +
                                            "ebo42_iva," +
                                            "bo52_bins," +
                                            "bo52_iva," +
                                            "ebo52_bins," +
                                            "ebo52_iva," +
                                            "bo62_bins," +
                                            "bo62_iva," +
                                            "ebo62_bins," +
                                            "ebo62_iva," +
                                            "bo_totp1," +
                                            "bo_totp2," +
                                            "ebo_totp1," +
                                            "ebo_totp2," +
                                            "edi," +
                                            "memissao," +
                                            "nome2," +
                                            "pastamp," +
                                            "snstamp," +
                                            "mastamp," +
                                            "origem," +
                                            "orinopat," +
                                            "iiva," +
                                            "iunit," +
                                            "itotais," +
                                            "iunitiva," +
                                            "itotaisiva," +
                                            "site," +
                                            "pnome," +
                                            "pno," +
                                            "cxstamp," +
                                            "cxusername," +
                                            "ssstamp," +
                                            "ssusername," +
                                            "alldescli," +
                                            "alldesfor," +
                                            "series," +
                                            "series2," +
                                            "quarto," +
                                            "ocupacao," +
                                            "tabela2," +
                                            "obstab2," +
                                            "iemail," +
                                            "inome," +
                                            "situacao," +
                                            "lang," +
                                            "ean," +
                                            "iecacodisen," +
                                            "boclose," +
                                            "dtclose," +
                                            "tpstamp," +
                                            "tpdesc," +
                                            "emconf," +
                                            "statuspda," +
                                            "aprovado," +
                                            "boid," +
                                            "ousrinis," +
                                            "ousrdata," +
                                            "ousrhora," +
                                            "usrinis," +
                                            "usrdata," +
                                            "usrhora," +
                                            "marcada) " +
                                            " SELECT ?,(select nmdos from ts where ndos=?)," +
                                            "?," +
                                            "?," +
                                            "nome," +
                                            "totaldeb," +
                                            "etotaldeb," +
                                            "tipo," +
                                            "?," +
                                            "smoe4," +
                                            "smoe3," +
                                            "smoe2," +
                                            "smoe1," +
                                            "moetotal," +
                                            "sdeb2," +
                                            "sdeb1," +
                                            "sdeb4," +
                                            "sdeb3," +
                                            "sqtt14," +
                                            "sqtt13," +
                                            "sqtt12," +
                                            "sqtt11," +
                                            "sqtt24," +
                                            "sqtt23," +
                                            "sqtt22," +
                                            "sqtt21," +
                                            "vqtt24," +
                                            "vqtt23," +
                                            "vqtt22," +
                                            "vqtt21," +
                                            "vendedor," +
                                            "vendnm," +
                                            "stot1," +
                                            "stot2," +
                                            "stot3," +
                                            "stot4," +
                                            "no," +
                                            "obranome," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            "fechada," +
                                            "nopat," +
                                            "total," +
                                            "tecnico," +
                                            "tecnnm," +
                                            "nomquina," +
                                            "?," +
                                            "marca," +
                                            "serie," +
                                            "zona," +
                                            "obs," +
                                            "trab1," +
                                            "trab2," +
                                            "trab3," +
                                            "trab4," +
                                            "trab5," +
                                            "?," +
                                            "custo," +
                                            "moeda," +
                                            "estab," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "ultfact," +
                                            "period," +
                                            "tabela1," +
                                            "ncont," +
                                            "logi1," +
                                            "logi2," +
                                            "logi3," +
                                            "logi4," +
                                            "logi5," +
                                            "logi6," +
                                            "logi7," +
                                            "logi8," +
                                            "segmento," +
                                            "impresso," +
                                            "userimpresso," +
                                            "fref," +
                                            "ccusto," +
                                            "ncusto," +
                                            "cobranca," +
                                            "infref," +
                                            "lifref," +
                                            "esdeb1," +
                                            "esdeb2," +
                                            "esdeb3," +
                                            "esdeb4," +
                                            "evqtt21," +
                                            "evqtt22," +
                                            "evqtt23," +
                                            "evqtt24," +
                                            "estot1," +
                                            "estot2," +
                                            "estot3," +
                                            "estot4," +
                                            "etotal," +
                                            "ecusto," +
                                            "bo_2tdesc1," +
                                            "bo_2tdesc2," +
                                            "ebo_2tdes1," +
                                            "ebo_2tdes2," +
                                            "descc," +
                                            "edescc," +
                                            "bo_1tvall," +
                                            "bo_2tvall," +
                                            "ebo_1tvall," +
                                            "ebo_2tvall," +
                                            "bo11_bins," +
                                            "bo11_iva," +
                                            "ebo11_bins," +
                                            "ebo11_iva," +
                                            "bo21_bins," +
                                            "bo21_iva," +
                                            "ebo21_bins," +
                                            "ebo21_iva," +
                                            "bo31_bins," +
                                            "bo31_iva," +
                                            "ebo31_bins," +
                                            "ebo31_iva," +
                                            "bo41_bins," +
                                            "bo41_iva," +
                                            "ebo41_bins," +
                                            "ebo41_iva," +
                                            "bo51_bins," +
                                            "bo51_iva," +
                                            "ebo51_bins," +
                                            "ebo51_iva," +
                                            "bo61_bins," +
                                            "bo61_iva," +
                                            "ebo61_bins," +
                                            "ebo61_iva," +
                                            "bo12_bins," +
                                            "bo12_iva," +
                                            "ebo12_bins," +
                                            "ebo12_iva," +
                                            "bo22_bins," +
                                            "bo22_iva," +
                                            "ebo22_bins," +
                                            "ebo22_iva," +
                                            "bo32_bins," +
                                            "bo32_iva," +
                                            "ebo32_bins," +
                                            "ebo32_iva," +
                                            "bo42_bins," +
                                            "bo42_iva," +
                                            "ebo42_bins," +
                                            "ebo42_iva," +
                                            "bo52_bins," +
                                            "bo52_iva," +
                                            "ebo52_bins," +
                                            "ebo52_iva," +
                                            "bo62_bins," +
                                            "bo62_iva," +
                                            "ebo62_bins," +
                                            "ebo62_iva," +
                                            "bo_totp1," +
                                            "bo_totp2," +
                                            "ebo_totp1," +
                                            "ebo_totp2," +
                                            "edi," +
                                            "memissao," +
                                            "nome2," +
                                            "pastamp," +
                                            "snstamp," +
                                            "mastamp," +
                                            "origem," +
                                            "orinopat," +
                                            "iiva," +
                                            "iunit," +
                                            "itotais," +
                                            "iunitiva," +
                                            "itotaisiva," +
                                            "site," +
                                            "pnome," +
                                            "pno," +
                                            "cxstamp," +
                                            "cxusername," +
                                            "ssstamp," +
                                            "ssusername," +
                                            "alldescli," +
                                            "alldesfor," +
                                            "series," +
                                            "series2," +
                                            "quarto," +
                                            "ocupacao," +
                                            "tabela2," +
                                            "obstab2," +
                                            "iemail," +
                                            "inome," +
                                            "situacao," +
                                            "lang," +
                                            "ean," +
                                            "iecacodisen," +
                                            "boclose," +
                                            "dtclose," +
                                            "tpstamp," +
                                            "tpdesc," +
                                            "emconf," +
                                            "statuspda," +
                                            "aprovado," +
                                            "boid," +
                                            "ISNULL((select iniciais from us where usercode=?),'CG')," +
                                            "?," +
                                            "format(getdate(),'HH:mm:ss')," +
                                            "'CG'," +
                                            "?," +
                                            "format(getdate(),'HH:mm:ss')," +
                                            "marcada from bo where bostamp=?; SET IDENTITY_INSERT bo OFF";

                                } else {
                                    z = "Erro ao verificar numerador";
                                    Log.e("Log", z);
                                    return z;
                                }
                            } else {
                                // Later rows add only line statements, since the header already
                                // sits in cabps.
                                cab = "";
                            }

                            // Line stamp built like stampbo, with the 1-based row number padded to
                            // three digits. Row 7 ends in ,007.
                            String stampbi = "CG-" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%4s", nrdbf) + "," + String.format("%3s", linhanr);
                            stampbi = stampbi.replace(" ", "0");
                            Log.e("stampbi", stampbi);
                            String sequenc = String.valueOf(Integer.parseInt(linhanr) * 10000);
                            if (!qtt2.contains(".")) {
                                String lqtt2 = qtt2 + ".0";
                            }
                            // a new lrecno is generated whenever the store reference changes
                            if (refloja.length() > 1) {
                                // A new lrecno starts each time the group key changes from the
                                // previous row, so consecutive rows of one composite share it. It
                                // is built from CG, the seller code and a millisecond timestamp. A
                                // one-character key such as X means no group and gives an empty
                                // lrecno.
                                if (!reflojaant.equals(refloja)) {
                                    SimpleDateFormat dftime = new SimpleDateFormat("yyMMddHHmmssSSS");
                                    lrecno = "CG" + LoginActivity.dbvendedor + dftime.format(new Date());
                                }
                            }
                            if (refloja.length() == 1) {
                                lrecno = "";
                            }
                            // Copies bi2 and bi from the source line under stampbi and stampbo. It
                            // sets the picked quantity, qtt2 0, both warehouses, resfor, rescli,
                            // lrecno, lordem as the row number times 1000, and the line date and
                            // time. Totals are rescaled, e.g. ttdeb 30 over source qtt 6 with 2
                            // picked gives 10. The 24 markers are bound by position.
                            lin = " INSERT INTO bi2 (" +
                                    "bi2stamp,szzstamp1,zona1,semserprv,bostamp,cladrsdesc," +
                                    "morada,local,codpost,cladrszona," +
                                    "telefone,contacto,email,cladrsstamp) " +
                                    "SELECT ?,szzstamp1,zona1,semserprv,?,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp " +
                                    " from bi2 where bi2stamp=?;" +
                                    "INSERT INTO BI (" +
                                    " bistamp," +
                                    " nmdos," +
                                    " obrano," +
                                    " ref," +
                                    " design," +
                                    " qtt," +
                                    " qtt2," +
                                    " iva," +
                                    " tabiva," +
                                    " armazem," +
                                    " pu," +
                                    " debito," +
                                    " prorc," +
                                    " stipo," +
                                    " no," +
                                    " pcusto," +
                                    " serie," +
                                    " nomquina," +
                                    " nopat," +
                                    " fno," +
                                    " fdata," +
                                    " nmdoc," +
                                    " ndoc," +
                                    " ndos," +
                                    " forref," +
                                    " txiva," +
                                    " rdata," +
                                    " dedata," +
                                    " atedata," +
                                    " lobs," +
                                    " ldossier," +
                                    " obranome," +
                                    " fechada," +
                                    " datafinal," +
                                    " dataobra," +
                                    " dataopen," +
                                    " datafecho," +
                                    " tecnico," +
                                    " maquina," +
                                    " marca," +
                                    " zona," +
                                    " litem," +
                                    " vumoeda," +
                                    " resfor," +
                                    " rescli," +
                                    " resrec," +
                                    " iprint," +
                                    " lobs2," +
                                    " litem2," +
                                    " lobs3," +
                                    " estab," +
                                    " resusr," +
                                    " ar2mazem," +
                                    " composto," +
                                    " compostoori," +
                                    " lrecno," +
                                    " lordem," +
                                    " fmarcada," +
                                    " producao," +
                                    " local," +
                                    " morada," +
                                    " codpost," +
                                    " nome," +
                                    " vendedor," +
                                    " vendnm," +
                                    " tabfor," +
                                    " tabela1," +
                                    " descli," +
                                    " reff," +
                                    " lote," +
                                    " ivaincl," +
                                    " cor," +
                                    " tam," +
                                    " segmento," +
                                    " bofref," +
                                    " bifref," +
                                    " grau," +
                                    " partes," +
                                    " partes2," +
                                    " altura," +
                                    " largura," +
                                    " espessura," +
                                    " biserie," +
                                    " infref," +
                                    " lifref," +
                                    " uni2qtt," +
                                    " epu," +
                                    " edebito," +
                                    " eprorc," +
                                    " epcusto," +
                                    " ttdeb," +
                                    " ettdeb," +
                                    " ttmoeda," +
                                    " adoc," +
                                    " binum1," +
                                    " binum2," +
                                    " codigo," +
                                    " cpoc," +
                                    " stns," +
                                    " obistamp," +
                                    " oobistamp," +
                                    " usr1," +
                                    " usr2," +
                                    " usr3," +
                                    " usr4," +
                                    " usr5," +
                                    " usr6," +
                                    " usalote," +
                                    " texteis," +
                                    " unidade," +
                                    " unidad2," +
                                    " oftstamp," +
                                    " ofostamp," +
                                    " promo," +
                                    " epromo," +
                                    " familia," +
                                    " sattotal," +
                                    " noserie," +
                                    " slvu," +
                                    " eslvu," +
                                    " sltt," +
                                    " esltt," +
                                    " slvumoeda," +
                                    " slttmoeda," +
                                    " ncmassa," +
                                    " ncunsup," +
                                    " ncvest," +
                                    " encvest," +
                                    " nccod," +
                                    " ncinteg," +
                                    " classif," +
                                    " classifc," +
                                    " posic," +
                                    " desconto," +
                                    " desc2," +
                                    " desc3," +
                                    " desc4," +
                                    " desc5," +
                                    " desc6," +
                                    " series," +
                                    " series2," +
                                    " ccusto," +
                                    " ncusto," +
                                    " num1," +
                                    " fechabo," +
                                    " oobostamp," +
                                    " ltab1," +
                                    " ltab2," +
                                    " ltab3," +
                                    " ltab4," +
                                    " ltab5," +
                                    " fami," +
                                    " pctfami," +
                                    " adjudicada," +
                                    " tieca," +
                                    " etieca," +
                                    " mtieca," +
                                    " volume," +
                                    " iecasug," +
                                    " iecagrad," +
                                    " iecacodisen," +
                                    " peso," +
                                    " pbruto," +
                                    " codfiscal," +
                                    " dgeral," +
                                    " temoci," +
                                    " temomi," +
                                    " temsubemp," +
                                    " encargo," +
                                    " eencargo," +
                                    " custoind," +
                                    " ecustoind," +
                                    " tiposemp," +
                                    " pvok," +
                                    " boclose," +
                                    " dtclose," +
                                    " quarto," +
                                    " emconf," +
                                    " efornecedor," +
                                    " efornec," +
                                    " efornestab," +
                                    " cativo," +
                                    " optstamp," +
                                    " oristamp," +
                                    " temeco," +
                                    " ecoval," +
                                    " eecoval," +
                                    " tecoval," +
                                    " etecoval," +
                                    " ecoval2," +
                                    " eecoval2," +
                                    " tecoval2," +
                                    " etecoval2," +
                                    " econotcalc," +
                                    " bostamp," +
                                    " ousrinis," +
                                    " ousrdata," +
                                    " ousrhora," +
                                    " usrinis," +
                                    " usrdata," +
                                    " usrhora," +
                                    " marcada," +
                                    " mntencargos," +
                                    " debitoori," +
                                    " edebitoori," +
                                    " trocaequi," +
                                    " tpromo," +
                                    " valdesc," +
                                    " evaldesc) " +
                                    "SELECT ?," +
                                    " (select nmdos from ts where ndos=?)," +
                                    " ?," +
                                    " ref," +
                                    " design," +
                                    " ?," +
                                    " 0," +
                                    " iva," +
                                    " tabiva," +
                                    " ?," +
                                    " pu," +
                                    " debito," +
                                    " prorc," +
                                    " stipo," +
                                    " no," +
                                    " pcusto," +
                                    " serie," +
                                    " nomquina," +
                                    " nopat," +
                                    " fno," +
                                    " fdata," +
                                    " nmdoc," +
                                    " ndoc," +
                                    " ?," +
                                    " forref," +
                                    " txiva," +
                                    " rdata," +
                                    " dedata," +
                                    " atedata," +
                                    " lobs," +
                                    " ldossier," +
                                    " obranome," +
                                    " fechada," +
                                    " datafinal," +
                                    " dataobra," +
                                    " dataopen," +
                                    " datafecho," +
                                    " tecnico," +
                                    " maquina," +
                                    " marca," +
                                    " zona," +
                                    " litem," +
                                    " vumoeda," +
                                    " ?," +
                                    " ?," +
                                    " resrec," +
                                    " iprint," +
                                    " lobs2," +
                                    " litem2," +
                                    " lobs3," +
                                    " estab," +
                                    " resusr," +
                                    " ?," +
                                    " composto," +
                                    " compostoori," +
                                    " ?," +
                                    " ?*1000," +
                                    " fmarcada," +
                                    " producao," +
                                    " local," +
                                    " morada," +
                                    " codpost," +
                                    " nome," +
                                    " vendedor," +
                                    " vendnm," +
                                    " tabfor," +
                                    " tabela1," +
                                    " descli," +
                                    " reff," +
                                    " lote," +
                                    " ivaincl," +
                                    " cor," +
                                    " tam," +
                                    " segmento," +
                                    " bofref," +
                                    " bifref," +
                                    " grau," +
                                    " partes," +
                                    " partes2," +
                                    " altura," +
                                    " largura," +
                                    " espessura," +
                                    " biserie," +
                                    " infref," +
                                    " lifref," +
                                    " uni2qtt," +
                                    " epu," +
                                    " edebito," +
                                    " eprorc," +
                                    " epcusto," +
                                    " (ttdeb/qtt)*?," +
                                    " (ettdeb/qtt)*?," +
                                    " ttmoeda," +
                                    " adoc," +
                                    " binum1," +
                                    " binum2," +
                                    " codigo," +
                                    " cpoc," +
                                    " stns," +
                                    " ?," +
                                    " ?," +
                                    " usr1," +
                                    " usr2," +
                                    " usr3," +
                                    " usr4," +
                                    " usr5," +
                                    " usr6," +
                                    " usalote," +
                                    " texteis," +
                                    " unidade," +
                                    " unidad2," +
                                    " oftstamp," +
                                    " ofostamp," +
                                    " promo," +
                                    " epromo," +
                                    " familia," +
                                    " sattotal," +
                                    " noserie," +
                                    " slvu," +
                                    " eslvu," +
                                    " sltt," +
                                    " eslvu*?," +
                                    " slvumoeda," +
                                    " slttmoeda," +
                                    " ncmassa," +
                                    " ncunsup," +
                                    " ncvest," +
                                    " encvest," +
                                    " nccod," +
                                    " ncinteg," +
                                    " classif," +
                                    " classifc," +
                                    " posic," +
                                    " desconto," +
                                    " desc2," +
                                    " desc3," +
                                    " desc4," +
                                    " desc5," +
                                    " desc6," +
                                    " series," +
                                    " series2," +
                                    " ccusto," +
                                    " ncusto," +
                                    " num1," +
                                    " fechabo," +
                                    " oobostamp," +
                                    " ltab1," +
                                    " ltab2," +
                                    " ltab3," +
                                    " ltab4," +
                                    " ltab5," +
                                    " fami," +
                                    " pctfami," +
                                    " adjudicada," +
                                    " tieca," +
                                    " etieca," +
                                    " mtieca," +
                                    " volume," +
                                    " iecasug," +
                                    " iecagrad," +
                                    " iecacodisen," +
                                    " peso," +
                                    " pbruto," +
                                    " codfiscal," +
                                    " dgeral," +
                                    " temoci," +
                                    " temomi," +
                                    " temsubemp," +
                                    " encargo," +
                                    " eencargo," +
                                    " custoind," +
                                    " ecustoind," +
                                    " tiposemp," +
                                    " pvok," +
                                    " boclose," +
                                    " dtclose," +
                                    " quarto," +
                                    " emconf," +
                                    " efornecedor," +
                                    " efornec," +
                                    " efornestab," +
                                    " cativo," +
                                    " optstamp," +
                                    " oristamp," +
                                    " temeco," +
                                    " ecoval," +
                                    " eecoval," +
                                    " tecoval," +
                                    " etecoval," +
                                    " ecoval2," +
                                    " eecoval2," +
                                    " tecoval2," +
                                    " etecoval2," +
                                    " econotcalc," +
                                    " ?," +
                                    " ISNULL((select iniciais from us where usercode=?),'CG'),"
                                    + " ?," +
                                    " ?," +
                                    " 'CG'," +
                                    " format(getdate(),'yyyy-MM-dd'),"
                                    + " format(getdate(),'HH:mm:ss')," +
                                    " marcada," +
                                    " mntencargos," +
                                    " debitoori," +
                                    " edebitoori," +
                                    " trocaequi," +
                                    " tpromo," +
                                    " valdesc," +
                                    " evaldesc" +
                                    " FROM bi where bistamp=?;";


                            Log.e("Log", "Query CAB " + cab);
                            // The header batch is prepared and filled once, on the first row.
                            // Binding order must follow the ? marks in cab.
                            if (linha == 1) {
                                cabps = con.prepareStatement(cab);
                                cabps.setString(1, tipodoc);
                                cabps.setString(2, String.valueOf(LoginActivity.dbserie));
                                cabps.setString(3, stampbo);
                                cabps.setString(4, bostamp);
                                cabps.setString(5, stampbo);
                                cabps.setString(6, bostamp);
                                cabps.setString(7, stampbo);
                                cabps.setString(8, tipodoc);
                                cabps.setString(9, nrdbf);
                                cabps.setString(10, datadopc);
                                cabps.setString(11, datadopc);
                                cabps.setString(12, String.valueOf(LoginActivity.dbserie));
                                cabps.setString(13, datadopc);
                                cabps.setString(14, datadopc);
                                cabps.setString(15, matricula);
                                cabps.setString(16, tipodoc);
                                cabps.setString(17, String.valueOf(LoginActivity.utilizador));
                                cabps.setString(18, datadopc);
                                cabps.setString(19, datadopc);
                                cabps.setString(20, bostamp);
                                cabps.addBatch();
                            }
                            Log.e("Log", "Query LININS " + lin);
                            // The line statement is prepared on the first row and reused. Every
                            // row only rebinds its markers and adds one batch entry.
                            if (linps == null) {
                                linps = con.prepareStatement(lin);
                            }
                            linps.setString(1, stampbi);
                            linps.setString(2, stampbo);
                            linps.setString(3, bistamp);
                            linps.setString(4, stampbi);
                            linps.setString(5, tipodoc);
                            linps.setString(6, nrdbf);
                            linps.setString(7, qtt);
                            linps.setString(8, loc);
                            linps.setString(9, tipodoc);
                            linps.setString(10, resfor);
                            linps.setString(11, rescli);
                            linps.setString(12, locd);
                            linps.setString(13, lrecno);
                            linps.setString(14, String.valueOf(linha));
                            linps.setString(15, qtt);
                            linps.setString(16, qtt);
                            linps.setString(17, qtt);
                            linps.setString(18, bistamp);
                            linps.setString(19, bistamp);
                            linps.setString(20, stampbo);
                            linps.setString(21, String.valueOf(LoginActivity.utilizador));
                            linps.setString(22, dataint);
                            linps.setString(23, horaint);
                            linps.setString(24, bistamp);
                            linps.addBatch();
                        } else {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        }


                    } catch (Exception ex1) {
                        // Any failure while building a row rolls back, restores auto-commit and
                        // ends the task with the failing row number in z. Nothing has been
                        // executed yet at this point.
                        if (con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException ex2) {
                                ex2.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha " + linha;


                        return z;
                    }
                    // The loop exits here instead of in the while test so that reflojaant is
                    // updated only when another row follows, and the next row compares against
                    // this one.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    reflojaant = refloja;
                }
                while (true);
            }
            try {
                // After both batches, FAZBOTOTAIS runs on the new header inside the same
                // transaction, before the commit.
                fim = "exec FAZBOTOTAIS ?";
                // The header batch runs first because the line inserts point at stampbo.
                if (cabps != null) {
                    cabps.executeBatch();
                }
                if (linps != null) {
                    linps.executeBatch();
                }
                ps = con.prepareStatement(fim);
                ps.setString(1, stampbo);
                ps.execute();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (cabps != null) {
                    cabps.close();
                }
                if (linps != null) {
                    linps.close();
                }
            } catch (SQLException ex1) {
                {
                    ex1.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                        s.clearBatch();
                        if (rs != null) {
                            rs.close();
                        }
                        if (s != null) {
                            s.close();
                        }
                        if (ps != null) {
                            ps.close();
                        }
                        if (cabps != null) {
                            cabps.close();
                        }
                        if (linps != null) {
                            linps.close();
                        }
                    } catch (SQLException ex2) {
                        ex2.printStackTrace();
                        Log.e("Log", z);
                    }
                }
            }
            // Only a z free of "Erro" marks the local rows. updateestadoDocSep receives the
            // profile through the static DatabaseHandler.myquery field.
            if (z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0", "CR");
            }
            try {
                // The connection is closed and cleared, so the next task or Sair finds con null.
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The cursor from Enviadados is closed on every path that reaches the end of the
            // method.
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            // Success replaces z with the final text and clears descarga, so the now-empty list
            // will not send again. Mensagem then finishes the activity on OK unless z starts with
            // Erro.
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
                descarga = 0;
            }
            Mensagem();
            releaseWakeLock();
        }
    }


    /*
     * Background task that sends a document; it updates the progress dialog
     * and then reports the outcome.
     */
    private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {
        /**
         * Not cancelable, because the task holds an open server transaction until the commit or
         * the rollback.
         */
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
         * Builds the document for the 3bcsql connector as a batch of raw SQL statements on one
         * Statement. The first row reserves a number and inserts the header. Every later row adds
         * its values to the header totals. Each row also inserts a line into lie when that table
         * holds rows, otherwise into LIN. The whole batch runs once and is committed together.
         */
        @Override
        protected String doInBackground(String... strings) {

            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin="";
            cab = ""; myquery = "";

            // Running totals across the rows. tot sums the line totals, totiva the tax and totenc
            // the values with tax, and totc is the current row's value with tax.
            float tot = 0, totc = 0, totiva = 0, totenc = 0;

            SimpleDateFormat datahw = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dataencw = datahw.format(new Date());

            SimpleDateFormat dataencl = new SimpleDateFormat("yyyy-MM-dd");
            String dataenc = dataencl.format(new Date());

            new SimpleDateFormat("HH:mm:ss").format(new Date());

            z ="Enviando Encomendas";
            publishProgress(z);
            Log.e("Log",z);

            try {
                if(AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    if (con != null) {
                        con.close();
                    }
                    con = connectionClass.CONN(); //Connection Object
                }
            } catch (Exception e) {
                e.printStackTrace();
                z ="Erro..";
            }
            // Auto-commit is turned off only for the listed connectors, so only these run the
            // batch as one transaction.
            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                try {
                    con.setAutoCommit(false); // set auto commit to false
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) { // data?
                do {
                    linha = linha + 1;
                    cursor.getString(0).trim();
                    // Text values go through sqlText because they are pasted into SQL between
                    // single quotes. The description is also stripped of ` and ´.
                    String enclinreq = sqlText(cursor.getString(1).trim());
                    String enclidescref= cursor.getString(2).trim().replace('"', '"');
                    enclidescref = enclidescref.replace("'", "''");
                    enclidescref = enclidescref.replace("`", "");
                    enclidescref = enclidescref.replace("´", "");
                    enclidescref = enclidescref.trim();
                    String enclinlot = sqlText(cursor.getString(3).trim());
                    String enclinval = sqlText(cursor.getString(4).trim());
                    cursor.getString(5).trim();
                    cursor.getString(6).trim();
                    String enclinqtd = sqlText(cursor.getString(7).trim());
                    cursor.getString(8).trim();
                    cursor.getString(9).trim();
                    cursor.getString(10).trim();
                    cursor.getString(11).trim();
                    cursor.getString(12).trim();
                    String encllinref = sqlText(cursor.getString(13).trim());
                    String encppc1 = sqlText(cursor.getString(14).trim());
                    cursor.getString(15).trim();
                    cursor.getString(16).trim();
                    String lin_iva = sqlText(cursor.getString(17).trim());
                    String lin_dsc = sqlText(cursor.getString(18).trim());
                    cursor.getString(19).trim();
                    String lin_tot = cursor.getString(20).trim();
                    String lin_ivaa = cursor.getString(21).trim();
                    String lin_civa = cursor.getString(22).trim();
                    String dad_dat = sqlText(cursor.getString(23).trim());
                    cursor.getString(24).trim();
                    String lin_qn2 = sqlText(cursor.getString(25).trim());

                    //INICIA CABEÇALHO PARA DOCUMENTO
                    tot = tot + Float.parseFloat(lin_tot.replace(",","."));
                    // Commas are read as decimal points before parsing, e.g. 12,50 becomes 12.5.
                    // Text that is not a number throws here, before the row's try block.
                    totiva= totiva+Float.parseFloat(lin_ivaa.replace(",","."));
                    totc = Float.parseFloat(lin_civa.replace(",","."));

                    //CRIA LINHAS PARA DOCUMENTOS
                    try {
                        totenc = totenc + totc;
                        if (con == null) {
                            z ="Erro ao ligar ao sevidor";
                            Log.e("Log",z);
                            return z;
                        }
                        else {
                            z = "Integrando Encomenda á loja nº " + lojcod + " linha:" + linha;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar." );
                            // Lines go to the lie table when it already holds rows, else to LIN
                            try {
                                // Runs for every row, so each line independently picks lie or LIN
                                // from the row count at that moment.
                                seldbf = "SELECT COUNT(LIN_NUM) as conta FROM lie";
                                getdbf = con.prepareStatement(seldbf);
                                rs = null;
                                rs = getdbf.executeQuery();
                                while (rs.next()) {
                                    idbf = 0;
                                    idbf = Integer.parseInt(rs.getString("conta"));
                                }
                            } catch (SQLException e) {
                                Log.e("Log","Erro ao verificar se está em Sede DBF");
                                LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao verificar se está em Sede DBF" + " - " + e.getMessage());
                                e.printStackTrace();
                            }

                            // The first row's header already holds the first line's totals. For
                            // example, lines worth 10 and 5 with tax give a header inserted with
                            // 10 and then raised by 5 from the second row, 15 in all.
                            if (linha == 1) {
                                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                    cab = "XXX";
                                }else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    // Reserves the next document number and creates the header with it
                                    cab = "DECLARE @id INT ; UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4); INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV,DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR,DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO,DAD_DTE,DAD_DEM,DAD_LEV,DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT) VALUES('"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4),@id,'"+lojcod+"','"+dad_dat+"','"+dad_dat+"','"+dad_dat+"','1','"+totenc+"','"+totenc+"','"+totenc+"','"+totenc+"',(select tdc_dcr from tdc where tdc_cod='"+tipodoc+"'),'"+totiva+"','"+tot+"',1,'A','"+LoginActivity.dbvendedor+"','99','"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'"+LoginActivity.dbvendedor+"','9','1','','','','','"+totenc+"','0','','0','"+dataenc+"','"+dataenc+"','"+dataenc+"','"+dataencw+"','"+dataencw+"','"+dataencw+"','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'"+dataencw+"')";
                                }
                            } else {
                                // Adds this line's values to the header's totals
                                cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+" + lin_civa + ",DAD_TOT=DAD_TOT+" + lin_civa +",DAD_DEB=DAD_DEB+" + lin_civa +",DAD_CRE=DAD_CRE+" + lin_civa +",DAD_TOT2=DAD_TOT2+" + lin_civa +",DAD_IVA=DAD_IVA+" + lin_ivaa +",DAD_TTI=DAD_TTI+" + lin_tot +",DAD_MXL=DAD_MXL+1 where DAD_CHV='"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0) ;";
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // A non-zero count in lie sends the line there, otherwise to LIN.
                                // Both keys combine the type, part of the series, @id and the row
                                // number.
                                if (idbf > 0) {
                                    lin ="INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS,LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT,LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL, LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN, LIN_NUM, LIN_ENT, LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA)  VALUES(0,0,0,'"+LoginActivity.loja+"','"+lin_qn2+"',0,0,0,'','"+enclinreq+"',0,'','',GETDATE(),(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('"+tipodoc+"',1,2)),'0','"+lin_dsc+"', '"+enclinqtd+"', '"+encllinref+"', '"+enclidescref+"', '"+encppc1+"', '"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4), '"+linha+"', @id, '"+lojcod+"', '"+dataenc+"', '"+lin_tot+"', '"+lin_iva+"', '"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0)+str("+linha+",6,0),'"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'A', '"+dataenc+"', '"+encppc1+"','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";
                                    Log.e("lin", lin);
                                } else {
                                    lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)  VALUES('" + enclinqtd + "','" + encllinref + "','" + enclidescref + "','" + encppc1 + "',0,0,'" + lin_tot + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + dataenc + "','" + lin_iva + "',1,'" + lojcod + "','" + lin_qn2 + "',(select tdc_acm from tdc where tdc_cod='" + tipodoc + "'),'A','" + LoginActivity.loja + "',0,'',0,9,'" + linha + "',0,'" + encppc1 + "','','" + enclinreq + "',0,'" + enclinval + "','" + dataenc + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','" + enclinlot + "','" + lin_tot + "','" + lin_civa + "','','','" + lin_ivaa + "','',0,'" + dataencw + "');  ";
                                }
                            }
                        }
                        Log.e("Log", "Query CAB " + cab);
                        // Header and line statements are queued in row order, so each row's header
                        // update runs right before its line insert.
                        s.addBatch(cab);
                        Log.e("Log", "Query LININS " + lin);
                        s.addBatch(lin);
                    } catch (Exception ex) {
                        // On a failure the transaction is rolled back, auto-commit is restored and
                        // the failing row number is reported.
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Log.e("Log",z);
                            }
                        }
                        z ="Erro - Integração falhou na linha "+linha;

                        return z;
                    }

                }
                while (cursor.moveToNext()); // cursor
            }
            try {
                // The whole batch runs in one go and is committed once. A failure rolls back every
                // queued statement.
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

            } catch (SQLException e) {
                e.printStackTrace();
                z="Erro ao executar o Batch - Commit";
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            if(z.startsWith("Erro")) {
                Log.e("Erro", z);
            }
            else {
                // Marks the local CR rows only on success, passing the profile through the static
                // myquery field.
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0", "CR");
            }
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            cursor.close();
            Log.e("Log Final",z);
            return z;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pDialog.dismiss();
            // Any z not starting with Erro becomes the success text. Mensagem then closes the
            // activity on OK.
            if (z.startsWith("Erro") == false)
                z = "Envio de Documento efectuada com Sucesso.";
            Mensagem();
            releaseWakeLock();
        }
    }

    /**
     * Doubles single quotes for use inside a quoted SQL string, e.g. d'agua becomes d''agua. null
     * passes through as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
