/*
 * Runs a load check of one client's open order lines. onCreate clears the local "SC" rows of table
 * tabmov, LoadListaDocSQL fills the document, store, destination-store and client spinners from
 * the server, and the first menu option runs SyncDocumentosSQL to copy the chosen client's pending
 * lines into tabmov. Each code read into inputCod is matched by btnLanca against those rows, the
 * hit goes to updatelinhaSeparacao and CarregaLinhas redraws what is left. btnEnvia asks for the
 * vehicle plate, then Enviadados fills the shared cursor, takes a wake lock and starts one of
 * three AsyncTask senders picked by the LoginActivity.dbconnector prefix. The background tasks
 * share the fields cursor, con, s, ps, rs, pDialog, z and mWakeLock, so a sender may start only
 * after Enviadados has set cursor and the lock.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

public class ArmazemDocCargaClienteActivity extends AppCompatActivity {

    /**
     * Static field, so every instance of the class shares one reference; onCreate stores the
     * current screen's code field here each time it runs.
     */
    public static EditText inputCod;
    EditText inputCli,inputDoc,inputLoj,inputQnt,inputLojDest;
    Spinner listadoc, listaloj,listalojdest,listacli;
    ListView lv;
    ResultSet rs;
    Statement s;
    Button btnEnvia;
    Button btnLanca;
    PreparedStatement ps;
    PreparedStatement getdbf;
    String myquery;
    String seldbf;
    /**
     * Chooses the label and action of tecladonumerico: 1 shows "Identificador", 2 "Referencia", 3
     * "Quantidade". Only 3 writes the typed value back into inputQnt. It starts at 0, which sets
     * no label.
     */
    int posicao = 0;
    // Connection class instance
    SqlConnectionClass connectionClass;
    /**
     * Set by pullWakeLock and released by releaseWakeLock, which needs a prior pull. The senders
     * and the sync path release it in their onPostExecute.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Local SQLite handle opened writable by SyncDocumentosSQL for its bulk insert and closed at
     * the end of that same background run.
     */
    private SQLiteDatabase database;
    /**
     * Filled by LoadArtigoSQL: artigo is the code as read, artigo8 its shortened prefix, and
     * codcor and codtam the colour and size cut from it or returned by the query. pidlin and
     * chavecmp hold the ids of the last tapped list row.
     */
    String artigo, artigo8="",codcor="",codtam="",origem="",chavecmp="",pidlin;
    /**
     * Selection state. clicod comes from the client spinner, lojcod from the first two characters
     * of the store entry and lojdestcod from the destination store. tipodoc holds two or three
     * leading characters of the document entry, depending on the connector.
     */
    String clicod="",lojcod="",lojdestcod="",qntenc="",tipodoc="";
    /**
     * Article data set by LoadArtigoSQL. These start as "0" or empty and are reset to those values
     * before each lookup, so a failed lookup leaves the defaults rather than the previous article.
     */
    String artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",artcstciva="0",valbase="0",valiva="0",valtotal="0",artfam="";
    /**
     * init is 0 until a scan is accepted and then 1, which makes the document spinner listener
     * skip its validation. idbf holds the row count of table lie, read again for each row
     * EnviaDocumentoSQL sends. size tells whether the article query returned a row.
     */
    int size=0, init=0, idbf=0, pikcomposto=0;
    /**
     * sepdocori and separmori are read from preferences in onCreate and feed the list loaders and
     * the remote line query. z is the status text shown by the progress dialogs and final
     * messages. erros collects one line per failed sync stage.
     */
    String separador=" - ", pident="", sepdocori="",z="",separmori="", rescli="0", resfor="0", erros="", fim,lin,cab;
    /**
     * erro stays 0 until a sync stage fails. success holds the flag read from the web API reply.
     * linha counts cursor rows during a send, so the first row is 1.
     */
    int row=0,guardado, success=0, successcab=0,ilin, icab,limpa=0, numero=0, numeroant=0, erro=0, linha=0;
    /**
     * Each onPreExecute creates a new dialog here, and the matching onPostExecute dismisses
     * whatever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Spinner contents filled in the background by LoadListaDocSQL: ArrayID for documents,
     * ArrayLOJ for origin stores, ArrayLOJDEST for destination stores and ArrayCLI for clients.
     * ArrayFOR and ArrayOBR are filled the same way.
     */
    List<String> ArrayID = new ArrayList<String>();
    List<String> ArrayLOJ = new ArrayList<String>();
    List<String> ArrayLOJDEST = new ArrayList<String>();
    List<String> ArrayCLI = new ArrayList<String>();
    List<String> ArrayFOR = new ArrayList<String>();
    List<String> ArrayOBR = new ArrayList<String>();
    /**
     * Server connection opened in onCreate when the server answers. The senders and LoadArtigoSQL
     * reopen it when it is null, and Sair closes it. SyncDocumentosSQL uses its own local
     * connection instead.
     */
    Connection con;
    HashMap<String, String> queryValues;
    ListAdapter2Cor adapter;
    /**
     * Filled by Enviadados from getCurMovforSync and read row by row by a sender. The sender
     * closes it when done; Enviadados closes it itself only when it is empty.
     */
    Cursor cursor = null;
    /**
     * Singleton local database helper. Most calls on it follow an assignment of SQL text to the
     * static DatabaseHandler.myquery, so that assignment and the call must stay together and in
     * that order.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    String tipomov="";
    /**
     * Formats with at most three decimals and no grouping: 1.23456 gives "1.235" and 2.0 gives
     * "2".
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Timestamp prefix for the entries written with LogtoFile.add.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ImageButton btnArtigo;
    TextView tlot,tval;
    TextView txtlojdest;

    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built once when the activity object is created, so a later change to
     * MainScreenActivity.webapi is not seen by this instance.
     */
    public String postUrl = MainScreenActivity.webapi + "api/document";
    /**
     * Sent unchanged by EnviaDocumentoSAGE through postRequest, after the main web API call.
     */
    public String postBody = "{name:morpheus,job:leader}";
    /**
     * Default error texts. EnviaDocumentoSAGE resets both before each send and shows them joined
     * by " <-> " when the reply flag is not 1.
     */
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    /**
     * Vehicle plate typed in the btnEnvia dialog. It is shown in the confirmation and written in
     * upper case to the document header by EnviaDocumentoPHC.
     */
    String matricula="";

    /**
     * Builds the views, the server connection and every listener, then starts LoadListaDocSQL when
     * the server answers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.armazem_docsepcliente);

        // Allows network and disk work on the main thread on every level above GINGERBREAD. CONN()
        // below, and the SQL calls made from the listeners, run on the UI thread and would
        // otherwise raise NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Each visit starts with no "SC" rows for the current profile, so lines from an earlier
        // session neither show in the list nor get sent.
        db.deletedocMovTipo(LoginActivity.dbprofile, "SC");

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Both default to "0" when the preference is unset, and that value still passes the
        // non-blank check in btnEnvia.
        sepdocori = sharedpreferences.getString("prefSepdocdest","0");
        separmori= sharedpreferences.getString("prefSeparmdest","0");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.doccarga));
        setSupportActionBar(toolbar);
        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout lEsconde = (LinearLayout) findViewById(R.id.layEsconde);
        lEsconde.setVisibility(View.GONE);
        inputCod = (EditText)findViewById(R.id.inputCod);
        inputQnt = (EditText)findViewById(R.id.inputQnt);
        inputDoc = (EditText)findViewById(R.id.inputDoc);
        inputLoj = (EditText)findViewById(R.id.inputLoj);
        inputLojDest = (EditText)findViewById(R.id.inputLojdest);
        inputCli = (EditText)findViewById(R.id.inputCli);
        listadoc = (Spinner)findViewById(R.id.listadoc);
        listaloj = (Spinner)findViewById(R.id.listaloj);
        listalojdest = (Spinner)findViewById(R.id.listalojdest);
        listacli = (Spinner)findViewById(R.id.listacli);
        lv = (ListView)findViewById(R.id.list);
        tlot=(TextView)findViewById(R.id.txtlot);
        tval=(TextView)findViewById(R.id.txtval);
        txtlojdest=(TextView) findViewById(R.id.txtlojdest);
        btnLanca=(Button) findViewById(R.id.btnLanca);
        btnEnvia=(Button) findViewById(R.id.btnEnvia);
        btnArtigo=(ImageButton) findViewById(R.id.btnFichaArtigo);

        // The four text fields only display choices. After the first accepted scan they take the
        // place of the spinners, so the selection can no longer change.
        inputDoc.setEnabled(false);
        inputLoj.setEnabled(false);
        inputLojDest.setEnabled(false);
        inputCli.setEnabled(false);

        // The headers of the two extra list columns follow the adapter mapping in CarregaLinhas.
        // When cortam starts with "S" they hold colour and size. With a "phc" connector the second
        // one holds qntenc, the quantity still to load.
        if (LoginActivity.cortam.startsWith("S")){
            tlot.setText("Cor");
            tval.setText("Tam.");
        }else if (LoginActivity.dbconnector.startsWith("phc")){
            tlot.setText("");
            tval.setText("Qnt.Enc");
        }

        new SimpleDateFormat("yyyy-MM-dd");

        // The connection is opened once here on the UI thread and kept in con. Without a server, a
        // dialog offers only "Fechar", which closes the activity.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {

            new AlertDialog.Builder(this)
                    .setTitle("Erro?")
                    .setMessage("Erro ao Conetar ao Servidor, Verifique a Conexão.")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Positive");
                            finish();
                        }
                    })

                    .show();
        }

       // Leaving the code field with text in it fires btnLanca, so moving focus away is enough to
       // submit a code. Gaining focus reloads the list only while listadoc is still focusable,
       // which ends once CarregaLinhas finds rows or a scan is accepted.
       inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {

           @Override
           public void onFocusChange(View view, boolean hasfocus) {
               if (!hasfocus) {
                   if(inputCod.getText().toString().trim().length() > 0) {

                       btnLanca.performClick();

                   }
               }


               Log.e("Init:", String.valueOf(init));
               if(hasfocus && listadoc.isFocusable()==true) {
                   CarregaLinhas();
               }

               }});


        btnEnvia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(new Date());

                // Needs a client code and both preference values non-blank. Because the
                // preferences default to "0", in practice only a missing client selection fails
                // this check.
                Log.e("Dados", "Cli "+clicod+" Doc "+sepdocori+" Ori "+separmori);
                if (clicod.trim().length()>0 && sepdocori.trim().length()>0 && separmori.trim().length()>0) {

                    // Counts only lines whose quantidade is above zero, that is, lines with at
                    // least one accepted scan. getrowCount is called right after, with this query
                    // in place.
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='SC' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC ";
                    Log.e("Query", DatabaseHandler.myquery);

                    if (db.getrowCount() > 0) {//Se tem linhas

                        LayoutInflater inflater = LayoutInflater.from(ArmazemDocCargaClienteActivity.this);
                        final View yourCustomView = inflater.inflate(R.layout.dialog_matricula, null);

                        // Plate dialog. OK runs Enviadados only when the trimmed plate is not
                        // empty; otherwise the send is cancelled with a toast. Cancel does
                        // nothing.
                        new android.app.AlertDialog.Builder(ArmazemDocCargaClienteActivity.this)
                                .setTitle("Insira a matricula do veiculo de transporte.")
                                .setView(yourCustomView)
                                .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {  //Cria o popup
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        EditText matriculactx = (EditText) yourCustomView.findViewById(R.id.matricula);
                                        matricula = matriculactx.getText().toString().trim();

                                        if (matricula.length() > 0) {

                                            Enviadados();

                                        } else {
                                            AppStatus.Toast(ArmazemDocCargaClienteActivity.this, "Envio Cancelado, Matricula Inválida.");
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();
                }

            }});

        // Each press counts one unit. The quantity is forced to "1" first, which also makes the
        // length check below pass.
        btnLanca.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                inputQnt.setText("1");

                try {
                    // An empty code returns early with focus back on the field and nothing else
                    // changed.
                    if(inputCod.length() == 0) {
                        inputCod.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia",Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException ex){ex.printStackTrace();};

                try {
                    if(inputQnt.length() == 0 || inputQnt.length() > 8) {
                        inputQnt.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade",Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException ex){ex.printStackTrace();};

                // Escapa as aspas do código lido antes de o usar na query
                String codigo = inputCod.getText().toString().trim().replace("'", "''");
                // Matches the scanned text against artigo, or against referencia (filled from the
                // line's barcode during sync). Only plain lines count, where desconto holds
                // composto '0', and only lines still short, where qntenc is greater than
                // quantidade. Example: qntenc 3 with quantidade 2 still matches, while 3 with 3 no
                // longer does. Ordering by movtam groups the rows by document key.
                DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SC' and desconto='0' and (artigo='"+codigo+"' or referencia='"+codigo+"')"+
                        "and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
                Log.e("Query", DatabaseHandler.myquery);

                // An empty map means no line matched. The chave value carries movcor, which holds
                // the remote line key stored during sync.
                HashMap<String, String> linha = db.getChave();

                if (linha.size()!=0){
                    if (linha.get("chave").length()>0){
                        // Passes the matched line key and 0 to updatelinhaSeparacao, then
                        // CarregaLinhas redraws. A line whose quantidade reaches qntenc drops out
                        // of the list.
                        db.updatelinhaSeparacao(linha.get("chave"),0);

                        CarregaLinhas();
                        AppStatus.Toast(ArmazemDocCargaClienteActivity.this, "Produto Verificado");

                        // After the first accepted scan, each spinner is swapped for its read-only
                        // text field and made unfocusable. init becomes 1, which fixes the client,
                        // document and stores for the rest of the load.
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

                        init=1;

                        // Posted to the main looper, so it runs after the current click returns.
                        // The code is cleared before focus comes back, so the next focus loss sees
                        // an empty field and does not fire btnLanca again.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });

                    }else{

                        // A row was found but its key is empty. The field is reset the same way
                        // and the scan is refused.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });

                        AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, "Este produto não esta nas necessidades sendo que não foi contabilizado.");
                    }

                } else {

                    // No row matched: either the code is unknown or its line is already complete.
                    // The scan is refused and the field reset.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            inputQnt.setText("1");
                            inputCod.setText("");
                            inputCod.requestFocus();
                        }
                    });

                    AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, "Este produto não esta nas necessidades sendo que não foi contabilizado.");
                }

            }});

        // Derives the document type and store when a document is chosen. With init 0 the entries
        // are validated and copied into the text fields; with init 1 the values are read back
        // without validation.
        listadoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View arg1, int arg2, long arg3) {

                Log.e("Init", String.valueOf(init));

                if (init==0) {
                    try {
                        if(listadoc.getSelectedItem().toString().trim().length() > 0) {
                            // Connectors starting with "sage" take three leading characters and
                            // the rest take two, so an entry "TRA Transfer" gives "TRA" or "TR".
                            if (LoginActivity.dbconnector.startsWith("sage")) tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 3);
                            else tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 2);

                            inputDoc.setText(listadoc.getSelectedItem().toString().trim()); // Escreve Nome do Documento

                            // Only these document types, under that connector, show the
                            // destination store spinner. For other types the spinner is left as it
                            // is, and while it is hidden its listener sets lojdestcod to "0".
                            if ((tipodoc.startsWith("ENL")||tipodoc.startsWith("TR")) && LoginActivity.dbconnector.startsWith("sage")){
                                txtlojdest.setText("Arm Destino");
                                listalojdest.setVisibility(View.VISIBLE);//Mostra localização Destino
                                listalojdest.setFocusable(false);
                            }

                            // The MainScreenActivity.ArrayDocumentos entry whose ID equals the
                            // whole selected text decides tipomov. Venda with CL gives 1, Venda
                            // with AG 2, Compra 3, Custo 4, Tranf. 5, an empty TIPO with AG 6, and
                            // anything else 7. Every branch copies RESCLI and RESFOR the same way,
                            // so only tipomov differs between them.
                            if (LoginActivity.dbconnector.startsWith("phc")){
                                Log.e("conetor","PHC");
                                for (Map<String, String> list : MainScreenActivity.ArrayDocumentos) {

                                    if (list.get("ID").trim().equals(listadoc.getSelectedItem().toString().trim())){

                                        if (list.get("TIPO").trim().equals("Venda") && list.get("ENTIDADES").trim().equals("CL")){
                                            Log.e("TIPO",list.get("TIPO").trim());
                                            tipomov="1";
                                            rescli=list.get("RESCLI");
                                            resfor=list.get("RESFOR");
                                        }else if(list.get("TIPO").trim().equals("Venda") && list.get("ENTIDADES").trim().equals("AG")){
                                            Log.e("TIPO",list.get("TIPO").trim());
                                            tipomov="2";
                                            rescli=list.get("RESCLI");
                                            resfor=list.get("RESFOR");
                                        }else if(list.get("TIPO").trim().equals("Compra")){
                                            Log.e("TIPO",list.get("TIPO").trim());
                                            tipomov="3";
                                            rescli=list.get("RESCLI");
                                            resfor=list.get("RESFOR");
                                        }else if(list.get("TIPO").trim().equals("Custo")){
                                            Log.e("TIPO",list.get("TIPO").trim());
                                            tipomov="4";
                                            rescli=list.get("RESCLI");
                                            resfor=list.get("RESFOR");
                                        }else if(list.get("TIPO").trim().equals("Tranf.")){
                                            Log.e("TIPO",list.get("TIPO").trim());
                                            tipomov="5";
                                            rescli=list.get("RESCLI");
                                            resfor=list.get("RESFOR");
                                        }else if(list.get("TIPO").trim().length()==0 && list.get("ENTIDADES").trim().equals("AG")){
                                            Log.e("TIPO","VAZIO");
                                            tipomov="6";
                                            rescli=list.get("RESCLI");
                                            resfor=list.get("RESFOR");
                                        }else{
                                            Log.e("TIPO",list.get("TIPO").trim());
                                            tipomov="7";
                                            rescli=list.get("RESCLI");
                                            resfor=list.get("RESFOR");
                                        }
                                     }
                                 }
                            }
                        } else {
                            // An empty document entry shows a toast and returns before the store
                            // is read and before CarregaLinhas runs.
                            Toast.makeText(getApplicationContext(),
                                    "Escolha o Documento", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NullPointerException ex){ex.printStackTrace();};

                    // The store code is the first two characters of the entry, and the full text
                    // goes to inputLoj.
                    try {
                        if(listaloj.getSelectedItem().toString().trim().length() > 0) {
                            lojcod = listaloj.getSelectedItem().toString().trim().substring(0, 2);
                            inputLoj.setText(listaloj.getSelectedItem().toString().trim()); // Escreve nome Org
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Escolha a loja", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NullPointerException ex){ex.printStackTrace();};

                 } else {

                    // Once a scan is accepted, the codes are read again from the current entries.
                    // The store comes from inputLoj, whose text needs at least two characters.
                    if (LoginActivity.dbconnector.startsWith("sage")) tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 3);
                    else tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 2);
                    lojcod = inputLoj.getText().toString().trim().substring(0, 2);
                }

                Log.e("1Doc", tipodoc);
                Log.e("1Loj",lojcod);
                Log.e("1LojDest", lojdestcod);
                Log.e("1LojDest", lojdestcod);

                // Runs after every selection that passes the checks above, so the list follows the
                // chosen document.
                CarregaLinhas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Changing the client first deletes every local "SC" row for the profile, because the
        // loaded lines belong to a single client's order. A new sync is needed to fill them again.
        listacli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View arg1, int arg2, long arg3) {

                try {

                    db.deletedocMovTipo(LoginActivity.dbprofile,"SC");

                if(listacli.getSelectedItem().toString().trim().length() > 0) {
                    String temp = listacli.getSelectedItem().toString().trim();
                    String mySubString="";
                    // The code is the text between the first "[" and the first "]", so "Cliente A
                    // [1042]" gives "1042". Without brackets, or with nothing between them, the
                    // first two characters are used, so "07 Cliente" gives "07".
                    if (temp.contains("[") && temp.contains("]")) mySubString = temp.substring(temp.indexOf("[")+1, temp.indexOf("]"));

                    if (mySubString.trim().length()>0){
                        clicod = mySubString;
                        inputCli.setText(temp.trim()); // Escreve nome cliente

                    } else {
                        clicod = temp.trim().substring(0, 2);
                        inputCli.setText(temp.trim()); // Escreve nome cliente
                    }

                } else {
                    // An empty entry returns before CarregaLinhas runs.
                    Toast.makeText(getApplicationContext(),
                            "Escolha um cliente", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (NullPointerException ex){ex.printStackTrace();};

                CarregaLinhas();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        listaloj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View arg1, int arg2, long arg3) {

                try {

                    // Only a non-empty entry changes lojcod, but the list is reloaded either way.
                    if(listaloj.getSelectedItem().toString().trim().length() > 0) {
                        lojcod = listaloj.getSelectedItem().toString().trim().substring(0, 2);
                        inputLoj.setText(listaloj.getSelectedItem().toString().trim()); // Escreve nome Org
                    }

                } catch (NullPointerException ex){ex.printStackTrace();};

                CarregaLinhas();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        listalojdest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View arg1, int arg2, long arg3) {

                // When the destination spinner is hidden, lojdestcod becomes "0" and the list is
                // not reloaded.
                if (listalojdest.getVisibility() == View.VISIBLE) { // Se for visivel
                    String temp = listalojdest.getSelectedItem().toString().trim();
                    if (temp.length() > 0) {
                        String mySubString ="";
                        // Same rule as the client spinner: the text between "[" and "]", or else
                        // the first two characters.
                        if (temp.contains("[") && temp.contains("]")) mySubString = temp.substring(temp.indexOf("[")+1, temp.indexOf("]"));

                        if (mySubString.trim().length()>0){
                            lojdestcod = mySubString;
                            inputLojDest.setText(temp.trim()); // Escreve Nome Loja Destino
                        } else {
                            lojdestcod = temp.trim().substring(0, 2);
                            inputLojDest.setText(temp.trim()); // Escreve Nome Loja Destino
                        }

                        CarregaLinhas();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Escolha a loja de Destino", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else{
                    lojdestcod="0";
                    inputLojDest.setText(lojdestcod);
                    Log.e("HUMM","RIEN");}

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        listalojdest.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true marks the long press as handled. The selected entry is only printed
            // to standard output.
            public boolean onLongClick(View v) {
                System.out.println(listalojdest.getSelectedItem().toString() + " is long clicked");
                return true;
            }
        });

        // The spinner lists are fetched only when the server answers; otherwise they stay empty
        // and a toast is shown.
        if (AppStatus.getInstance(this).isServerAvailable()) {
        new LoadListaDocSQL().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Equipamento sem ligação ao ERP.",Toast.LENGTH_LONG).show();
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the hidden id and id2 fields of the tapped row into pidlin and chavecmp.
                pidlin = ((TextView) view.findViewById(R.id.id)).getText() .toString();
                chavecmp = ((TextView) view.findViewById(R.id.id2)).getText() .toString();

                if (chavecmp.trim().length() > 1 && pikcomposto > 0) {
                     } else {
                    }
             }
        });

    }

    /**
     * When the code field already has text on return to the screen, focus moves to the quantity
     * field once the resume pass has finished.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Pid:", inputCod.getText().toString());
        if (inputCod.getText().toString().length()>0) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }

    }

    /**
     * Asks for confirmation, then checks the server and the connector, loads the rows to send into
     * cursor and starts the sender. Connectors starting with "3bc", "sage" or "phc" pass; any
     * other stops with a toast.
     */
    private void Enviadados(){

        new android.app.AlertDialog.Builder(this)
                .setTitle("Finalizar?")
                .setMessage("A Matricula da Carga é "+matricula+"\nDeseja Enviar para Servidor?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("AlertDialog", "Positive");

                        if (AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {

                            if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {

                                cursor = null;
                                cursor = db.getCurMovforSync();

                                // A null or empty cursor stops here and is closed. A filled one
                                // stays open for the sender, which closes it.
                                if(cursor != null && cursor.getCount() != 0) {

                                    // Força orientação para bloquear o ecrã
                                    if (ArmazemDocCargaClienteActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        // Locking the current orientation keeps a rotation from
                                        // recreating the activity while the sender still uses its
                                        // fields.
                                        ArmazemDocCargaClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    } else {
                                        ArmazemDocCargaClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }

                                    // Keeps the screen on during the send. The sender's
                                    // onPostExecute releases the lock.
                                    pullWakeLock();
                                    Log.e("Vou enviar", "Enviar");

                                    // The order of the checks matters: any value starting with
                                    // "3bc", such as "3bcsql" or "3bcmysql", goes to
                                    // EnviaDocumentoSQL.
                                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                                        new EnviaDocumentoSQL().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                        new EnviaDocumentoSAGE().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                        new EnviaDocumentoPHC().execute();
                                    }
                                } else {
                                    if (cursor != null) cursor.close();
                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.",Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Conector não suportado.",Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor",Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("AlertDialog", "Negative");
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {

        // Back goes through the same confirmation as the toolbar home button.
        Sair();

    }

    /**
     * Loads stock movements from the server through SqlHandler and binds them when there are any.
     * Returns null when the server does not answer. An empty result leaves the previous adapter in
     * place.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL(){

        ArrayList<HashMap<String, String>> RetornaLinhas = null;

        if (AppStatus.getInstance(this).isServerAvailable()) {

            RetornaLinhas = new SqlHandler().getAllMovimentosStk("");
            Log.e("LIST", RetornaLinhas.toString());

            if(RetornaLinhas.size()!=0){

                adapter = new ListAdapter2Cor(
                        ArmazemDocCargaClienteActivity.this, RetornaLinhas,
                        R.layout.list_linhas_artigo, new String[]{"", "artigo", "local", "qnt", "lote", ""},
                        new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot,R.id.estado});

                lv.setAdapter(adapter);
            }
        }

        return RetornaLinhas;
    }

    /**
     * Reloads the list from tabmov and returns the rows, which is an empty list when none match.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas(){

        // Shows only lines whose scanned quantity differs from the quantity to load, so a line
        // drops out once quantidade equals qntenc. For example, qntenc 4 with quantidade 4 is
        // hidden, while with 3 it shows. Lines whose desconto is not '0' are left out. Rows sort
        // by description, descending.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SC' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
        Log.e("Query", DatabaseHandler.myquery);

        ArrayList<HashMap<String, String>> RetornaLinhas = db.getLinhasMov(0);

        if(RetornaLinhas.size()!=0){

            // In colour/size mode the two extra columns show movcor and movtam; otherwise they
            // show movlot and qntenc.
            if (LoginActivity.cortam.startsWith("S")) adapter = new ListAdapter2Cor(this, RetornaLinhas, R.layout.list_linhas_docstk, new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot,R.id.val,R.id.estado});
            else adapter = new ListAdapter2Cor(this, RetornaLinhas, R.layout.list_linhas_docstk, new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot,R.id.val,R.id.estado});

            lv.setAdapter(adapter);

            // Once rows are on screen the spinners stop taking focus. That also ends the reloads
            // made by the code field's focus listener, which checks listadoc.
            listacli.setFocusable(false);
            listadoc.setFocusable(false);
            listaloj.setFocusable(false);
            listalojdest.setFocusable(false);

        }

        return RetornaLinhas;
    }

    private void hideKeyboard(View v) {
        // Closes the soft keyboard for the window that holds v. A null InputMethodManager is
        // ignored.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Opens NumPadActivity with the label chosen by posicao. For 3, the typed value goes to
     * inputQnt and btnLanca is pressed. Cancelling shows a toast.
     */
    private void tecladonumerico(){


            NumPadActivity numPad = new NumPadActivity();

            if (posicao==1) numPad.setAdditionalText("Identificador");
            else if (posicao==2) numPad.setAdditionalText("Referencia");
            else if (posicao==3) numPad.setAdditionalText("Quantidade");

            numPad.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {

                @Override
                public String numPadInputValue(String value) {
                    if (posicao==1) {
                    } else if (posicao==2){
                    } else if (posicao==3){
                        inputQnt.setText(value.toString());
                        btnLanca.performClick();
                    }

                    return null; //return null to close NumPadActivity
                }


                @Override
                public String numPadCanceled() {
                    Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                    return null; //return null to close NumPadActivity
                }
            });


    }

    /**
     * Shows z. The OK button also closes the activity unless z starts with "Erro", so after a
     * failed send the screen stays open with its rows for another try.
     */
    public void Mensagem() {

        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.setTitle("Sincronização");
        dialog.setMessage(z);
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(!z.startsWith("Erro")) {
                    finish();
                }
            }
        });
        dialog.show();

    }

    /**
     * SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, until release. Each call stores a
     * new lock in mWakeLock, so pulls and releases must alternate.
     */
    public void pullWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Releases the lock stored by the last pullWakeLock. mWakeLock must already be set, or this
     * throws NullPointerException.
     */
    public void releaseWakeLock() {
        mWakeLock.release();
    }


    /**
     * Sends postBody as JSON to postUrl without waiting: enqueue returns at once and the callback
     * runs on an OkHttp thread. A reply body replaces resultado2; on failure the call is cancelled
     * and resultado2 keeps its value.
     */
    void postRequest(String postUrl, String postBody) throws IOException {

        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, postBody);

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
                //Mensagem de Resposta
                String resposta = response.body().string();
                Log.d("TAG",resposta);
                resultado2 = resposta;
           }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu layout is reused. opt1 is titled "Enviar" but runs the download sync,
        // opt2 "Gravar" does nothing, opt3 sends, and opt4 and opt5 are hidden.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        MenuItem synchro = menu.findItem(R.id.opt1);
        synchro.setIcon(R.drawable.ic_action_download);
        synchro.setTitle("Enviar");
        synchro.setVisible(true);

        MenuItem term = menu.findItem(R.id.opt2);
        term.setIcon(R.drawable.ic_action_accept);
        term.setTitle("Gravar");
        term.setVisible(true);

        MenuItem guard = menu.findItem(R.id.opt3);
        guard.setIcon(R.drawable.ic_action_upload);
        guard.setVisible(true);

        MenuItem limpa = menu.findItem(R.id.opt4);
        limpa.setIcon(R.drawable.ic_action_share);
        limpa.setVisible(false);

        MenuItem guardex = menu.findItem(R.id.opt5);
        guardex.setIcon(R.drawable.ic_action_accept);
        guardex.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                Sair();
                return true;

            case R.id.opt1: // Recebe os documentos do servidor
                // The download starts only when the server answers and no sync is running, which
                // MainScreenActivity.runningsync marks with "0". The wake lock taken here is
                // released in SyncDocumentosSQL's onPostExecute.
                if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                        new SyncDocumentosSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(),"Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
                return true;

            // These items are consumed with no action.
            case R.id.opt2:
            case R.id.opt5:
                return true;
            case R.id.opt3: // Envia o documento
                // Goes through the same checks and plate dialog as the on-screen send button.
                btnEnvia.performClick();
                return true;
             case R.id.opt4:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Both buttons close con and finish. "Sim" first deletes the local "SC" rows for the profile.
     * "Não" leaves them in tabmov, though the next onCreate deletes them anyway.
     */
    private void Sair(){

        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.setTitle("Sair?");
        dialog.setMessage("Deseja eliminar o lançamento do Documento?");
        dialog.setButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    if(con != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        dialog.setButton2("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                db.deletedocMovTipo(LoginActivity.dbprofile, "SC");

                try {
                    if(con != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                finish();

            }
        });
        dialog.show();
    }

    /**
     * Spinner adapter over a list of strings, held by reference. The item id equals the position.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context context,List<String> asr) {
            this.asr=asr;
            activity = context;
        }

        public int getCount()
        {
            return asr.size();
        }

        public Object getItem(int i)
        {
            return asr.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }


        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            TextView txt = new TextView(ArmazemDocCargaClienteActivity.this);
            txt.setPadding(10,15,10,15);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);//Adiciona uma border por intermédio de um drawable xml personalizado
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCargaClienteActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10,5,10,5);
            txt.setTextSize(15);
            txt.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(asr.get(i));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));

            return txt;

        }

    }

    /**
     * Sends the collected rows to the web API. Each cursor row becomes "{article,quantity}", taken
     * from columns 13 and 7, and the whole list goes as one string parameter. The send counts as
     * successful when the reply's "Documento2" value is 1.
     */
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the other tasks, this progress dialog can be cancelled by the user.
            pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            // Reset before each send, so a message from an earlier attempt is not shown again.
            success = 0;
            resultado = "Erro ao integrar.";
            resultado2 = "Erro ao integrar.";

            try {

                linha = 0;

                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                new SimpleDateFormat("HH:mm:ss").format(new Date());

                List<String> linhas = new ArrayList<String>();

                // cursor comes from Enviadados and must still be open here.
                if (cursor.moveToFirst()) {
                    do {
                        linha++;

                        cursor.getString(0).trim();
                        cursor.getString(1).trim();
                        cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim();
                        cursor.getString(3).trim();
                        cursor.getString(4).trim();
                        cursor.getString(5).trim();
                        cursor.getString(6).trim();
                        String movqnt = cursor.getString(7).trim();
                        cursor.getString(8).trim();
                        cursor.getString(9).trim();
                        cursor.getString(10).trim();
                        cursor.getString(11).trim();
                        cursor.getString(12).trim();
                        String movart = cursor.getString(13).trim();
                        cursor.getString(14).trim();
                        cursor.getString(15).trim();
                        cursor.getString(16).trim();
                        cursor.getString(17).trim();
                        cursor.getString(18).trim();
                        cursor.getString(19).trim();
                        String movtot = cursor.getString(20).trim();
                        String moviva = cursor.getString(21).trim();
                        String movbase = cursor.getString(22).trim();
                        cursor.getString(23).trim();
                        cursor.getString(24).trim();
                        cursor.getString(25).trim();

                        Float.parseFloat(movtot.replace(",", "."));
                        Float.parseFloat(moviva.replace(",", "."));
                        Float.parseFloat(movbase.replace(",", "."));

                        // Two rows, article A1 with quantity 2 and B2 with quantity 1, make the
                        // list text "[{A1,2}, {B2,1}]", which is sent under "linhas".
                        linhas.add("{" + movart + "," + movqnt + "}");

                    } while (cursor.moveToNext());
                }

                Log.e("List", linhas.toString());

                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("linhas", linhas.toString()));
                // doc, entidade and dataentrega are sent as fixed literal texts.
                parametros.add(new BasicNameValuePair("doc", "dcostr"));
                parametros.add(new BasicNameValuePair("entidade", "endidadestr"));
                parametros.add(new BasicNameValuePair("dataentrega", "datastr"));

                Log.d("A Enviar params", parametros.toString());

                JSONObject json = jParser.makeHttpRequest(MainScreenActivity.webapi + "api/document", "POST", parametros);

                Log.d("A Enviar linhas", json.toString());

                // getInt throws JSONException when the key is absent, which lands in the catch
                // with its message stored in resultado.
                success = json.getInt("Documento2");

            } catch (JSONException e) {
                e.printStackTrace();
                resultado = e.getMessage();
            }

            try {
                // Runs even when the first call failed; its outcome only affects resultado2.
                postRequest(postUrl, postBody);
            } catch (IOException e) {
                e.printStackTrace();
                resultado2 = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Closes the cursor and releases the wake lock that Enviadados took.
            pDialog.dismiss();
            cursor.close();
            releaseWakeLock();

            if (success == 1) {
                AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, "Documento integrado com Sucesso.");
            } else {
                AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, resultado + " <-> " + resultado2);
            }
        }
    }

    /**
     * Downloads the chosen client's open order lines into local tabmov rows of type "SC",
     * replacing the ones already there.
     */
    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Locks the current orientation. Portrait stays portrait. In landscape, ROTATION_90 keeps
         * LANDSCAPE and any other rotation picks REVERSE_LANDSCAPE, so the screen does not flip
         * while the download runs.
         */
        protected String doInBackground(String... params) {

            // Força orientação para bloquear o ecrã
            if (ArmazemDocCargaClienteActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ArmazemDocCargaClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (wm.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                    ArmazemDocCargaClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ArmazemDocCargaClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                }
            }

            // Opens a separate connection held in a local variable and closed at the end of this
            // method; the field con is not touched here.
            connectionClass = new SqlConnectionClass();
            Connection con = connectionClass.CONN();

            // Blocks a second start from the menu until onPostExecute sets it back to "0".
            MainScreenActivity.runningsync="1";
            database = db.getWritableDatabase();

            ps = null;
            rs = null;
            // erro restarts at 0 on each run, while erros is appended to and keeps the text of
            // earlier runs.
            erro=0;

            try {

                if (con == null) {
                    z = "Erro ao ligar ao SQL server";
                    erro = 1;
                    erros = erros + z + "\n";
                    Log.e("Log", z);
                } else {
                    z = "Recebendo Dados";
                    publishProgress(z);
                    Log.e("Log", z);

                    // Picks the query by connector prefix. The "3bcmysql" form filters the series
                    // by the first four characters of dbserie and the seller as two digits, so
                    // dbvendedor "7" gives "07". The "3bcsql" form pads the same way inside SQL
                    // with RIGHT('00'+...,2). Integer.parseInt throws on a non-numeric seller,
                    // which ends in the outer catch.
                    if (LoginActivity.dbconnector.startsWith("3bcmysql")) SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli WHERE substr(LIN_TDC,1,4)= '"+LoginActivity.dbserie.trim().substring(0,4)+"' and substr(LIN_TDC,5,2)= '"+String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor))+"' AND CLI_COD=LIN_ENT order by LIN_CHV ";
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE Substring(LIN_TDC,1,4)= '"+LoginActivity.dbserie.trim().substring(0,4)+"' and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST("+LoginActivity.dbvendedor.trim()+" AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // Filters by series dbserie and document dbcodenc. In colour/size mode the
                        // query also returns ColorID and SizeID.
                        if(LoginActivity.cortam.startsWith("S")){
                            SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID "+
                                    " FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='"+LoginActivity.dbserie.trim()+"' and TransDocument='"+LoginActivity.dbcodenc.trim()+"'  order by TransDocNumber ";
                        }else {
                            SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO"+
                                    " FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='"+LoginActivity.dbserie.trim()+"' and TransDocument='"+LoginActivity.dbcodenc.trim()+"'  order by TransDocNumber ";
                        }
                    }else if (LoginActivity.dbconnector.startsWith("phc")){
                        // The "phc" query reads the open lines of client clicod in document series
                        // sepdocori. artqnt is what is left to load, qtt minus u_qttcrg. For a
                        // line whose lrecno group has several lines, qttparcial divides its
                        // quantity by the group's composto 0 line, so 2 there and 6 here give
                        // 3.00. chavecmp is lrecno only when the group has more than one line, and
                        // '0' otherwise.
                        SqlConnectionClass.sqlquery = "SELECT bi.codigo as artcba, CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial,"+
                                "CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN lrecno else '0' END as chavecmp,composto,"+
                                "lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.u_qttcrg as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr " +
                                "FROM bo inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and qtt<>u_qttcrg and bo.no='"+clicod+"' and bo.ndos='"+sepdocori+"'";
                    }else if (LoginActivity.dbconnector.startsWith("eticadata")){
                        SqlConnectionClass.sqlquery = "XXX";
                    }else if (LoginActivity.dbconnector.startsWith("primavera")){
                        SqlConnectionClass.sqlquery = "XXX";
                    }else if (LoginActivity.dbconnector.startsWith("wintouch")){
                        SqlConnectionClass.sqlquery = "XXX";

                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);

                    // The values are written into the query text itself, so the statement takes no
                    // parameters.
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    rs = ps.executeQuery();

                    z = "Integrando Dados";
                    publishProgress(z);
                    Log.e("Log", z);

                        try {

                            // The delete runs before the transaction begins. The old rows
                            // therefore stay deleted even if the inserts below fail and are rolled
                            // back.
                            database.delete("tabmov", "dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SC'", null);
                            database.beginTransaction(); // inicia a transação

                        // Each remote line is stored in generic tabmov columns that the rest of
                        // the screen reads with these meanings: movcor is the line key, movtam the
                        // document key, qntenc the quantity to load, quantidade the scanned count,
                        // origem the line order, destino the group key, referencia the barcode,
                        // taxaiva the partial quantity and desconto the composite flag.
                        while (rs.next()) {

                            try {

                                ContentValues values = new ContentValues();
                                values.put("movcor",rs.getString("chavelin").trim());
                                values.put("movtam", rs.getString("chavedoc").trim());
                                values.put("artigo", rs.getString("artref").trim());
                                values.put("descricao", rs.getString("artdcr").trim());
                                values.put("qntenc", rs.getString("artqnt").trim());
                                // Starting at 0 keeps a new line listed by CarregaLinhas until
                                // scans bring quantidade up to qntenc.
                                values.put("quantidade", 0);
                                values.put("estado", "9");
                                values.put("tipo", "SC");
                                values.put("lote", "");
                                values.put("validade", "");
                                values.put("origem", rs.getString("linha").trim());
                                values.put("destino", rs.getString("chavecmp").trim());
                                values.put("referencia", rs.getString("artcba").trim());
                                values.put("taxaiva", rs.getString("qttparcial").trim());
                                // A '0' here marks a plain line. btnLanca and CarregaLinhas only
                                // consider such lines.
                                values.put("desconto", rs.getString("composto").trim());
                                values.put("custo", "");
                                values.put("custociva", "");
                                values.put("valiva", "");
                                values.put("valbase", "");
                                values.put("valtotal","");
                                values.put("datadoc", "");
                                values.put("nif", "");
                                values.put("picking", "");
                                values.put("codiva", "");
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("operador", "");
                                values.put("dbprofile", LoginActivity.dbprofile);

                                // insert reports a failed row by returning -1 rather than
                                // throwing. The catch below sees errors from reading the result
                                // set, such as an absent column or a null value being trimmed.
                                database.insert("tabmov", null, values);

                            } catch (Exception e) {

                                // A bad row is logged to file and skipped while the loop goes on.
                                // erros gets only one message, however many rows fail.
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + rs.getString("chavedoc").trim() + " : " + rs.getString("linha").trim() + " - " + e.getMessage());
                                if (erro == 0) {
                                    erros = erros + "Erro ao atualizar documentos\n";
                                    erro = 1;
                                }
                            }

                        }

                        // Marking the transaction successful before endTransaction commits all the
                        // inserts at once.
                        database.setTransactionSuccessful(); // indica que a transação ocorreu com sucesso
                        database.endTransaction();

                    } catch (Exception e) {

                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + e.getMessage());
                        // Ending without setTransactionSuccessful rolls back the inserts of this
                        // run.
                        if (database.inTransaction()) database.endTransaction();
                        if (erro == 0) {
                            erros = erros + "Erro ao atualizar dados\n";
                            erro = 1;
                        }
                    }

                }
            } catch (Exception e) {
                z = "Não foram devolvidos resultados DOC";
                erro = 1;
                erros = erros + z + "\n";
                Log.e("Log", z);
            }

            // Closed whether or not the query succeeded, including when the connection could not
            // be opened.
            database.close();

            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                // con here is the local connection opened at the start of this method.
                if (con != null) con.close();
            } catch (SQLException f) {
                f.printStackTrace();
            }

            Log.e("Log Final", z);
            return z;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // The dialog shows the field z, which is the same text that was passed to
            // publishProgress.
            pDialog.setMessage(z);

        }

        @Override
        protected void onPostExecute(String z) {
            super.onPostExecute(z);
            pDialog.dismiss();

            if (erro == 0) {
                AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, "Sincronização Concluida com Sucesso.");
            } else {
                AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, erros);
            }

            releaseWakeLock();

            MainScreenActivity.runningsync="0";
            AppStatus.Ok(ArmazemDocCargaClienteActivity.this);

            CarregaLinhas();

        }

    }

    /**
     * Loads the spinner lists on a background thread, then binds them to the four spinners.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params) {

            SqlHandler sqlDB = new SqlHandler();

            //*************** Preenche Lista DOCS para o documento certo **************//

            ArrayID = new ArrayList<String>();

            // The document list is filtered by sepdocori, origin stores by separmori and
            // destination stores again by sepdocori. The client list uses pident, which is empty,
            // together with sepdocori.
            ArrayID = sqlDB.getListDocSeparacao(sepdocori);

            //*************** Preenche Lista Locais Origem **************//

            ArrayLOJ = new ArrayList<String>();

            ArrayLOJ = sqlDB.getArmazemOri(separmori);

            //*************** Preenche Lista Locais Destino **************//

            ArrayLOJDEST = new ArrayList<String>();

            ArrayLOJDEST = sqlDB.getArmazemDest(sepdocori);

            //*************** Preenche Lista Clientes do Documento **************//

            ArrayCLI = new ArrayList<String>();

            ArrayCLI = sqlDB.getClientesCrg(pident,sepdocori);

            //*************** Preenche Lista Fornecedores em Encomenda **************//

            ArrayFOR = new ArrayList<String>();

            ArrayFOR = sqlDB.getFornecedoresEnc("1");

            //*************** Preenche Lista Obras em Encomenda **************//

            ArrayOBR = new ArrayList<String>();

            ArrayOBR = sqlDB.getClientesObrEnc(pident);

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String z) {
            pDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {

                    // Binds on the UI thread, in this order: clients, documents, origin stores,
                    // destination stores.
                    CustomSpinnerAdapter casa = new CustomSpinnerAdapter(ArmazemDocCargaClienteActivity.this, ArrayCLI); // Passa Array criar uma instancia da Classe e a Lista passa a ser baseada nesta Array
                    listacli.setAdapter(casa);

                    CustomSpinnerAdapter docs = new CustomSpinnerAdapter(ArmazemDocCargaClienteActivity.this, ArrayID); // Passa Array criar uma instancia da Classe e a Lista passa a ser baseada nesta Array
                    listadoc.setAdapter(docs);

                    CustomSpinnerAdapter locs = new CustomSpinnerAdapter(ArmazemDocCargaClienteActivity.this, ArrayLOJ);
                    listaloj.setAdapter(locs);

                    CustomSpinnerAdapter dest = new CustomSpinnerAdapter(ArmazemDocCargaClienteActivity.this, ArrayLOJDEST);
                    listalojdest.setAdapter(dest);

                }
            });

        }


    }

    /**
     * Looks up the code in inputCod on the server and fills the art* fields, codcor and codtam. On
     * failure, z holds the message that onPostExecute shows.
     */
    class LoadArtigoSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params) {

            qntenc = "0";
            artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam = "";
            artcodiva="0";

            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;

            // Codes starting with 29, 27, 22 or 20 and at least 7 characters long are shortened: a
            // 14-character code keeps its first 8 characters, other lengths keep the first 7. With
            // prefix 22, or 20 in colour/size mode, colour and size are cut from the tail with
            // leading zeros removed but a lone zero kept. For example, "22123456007012" gives
            // artigo8 "22123456", codcor "7" and codtam "12". Codes not covered here keep codcor
            // and codtam from the previous lookup.
            if((artigo.startsWith("29")||artigo.startsWith("27")||artigo.startsWith("22")||artigo.startsWith("20")) && artigo.trim().length()>=7){

                if (artigo.length()==14) {artigo8 = artigo.substring(0, 8);
                } else if (artigo.length()>6) artigo8 = artigo.substring(0, 7);

                if (artigo.startsWith("22")||(artigo.startsWith("20")&& LoginActivity.cortam.startsWith("S"))) {
                    if (artigo.length()==14) {
                        codcor=artigo.substring(8,11).replaceFirst("^0+(?!$)", "");
                        codtam=artigo.substring(11,14).replaceFirst("^0+(?!$)", "");
                    } else if (artigo.length()==13) {
                        codcor=artigo.substring(8,11).replaceFirst("^0+(?!$)", "");
                        codtam=artigo.substring(11,13).replaceFirst("^0+(?!$)", "");
                    }

                }else {
                    codcor="";
                    codtam="";
                }
            }
            // z is set to the literal "" here. onPostExecute compares by reference, so z still
            // holding this literal means no error was recorded, and any message assigned later
            // counts as a failure.
            z = "";

            Log.e("CORTAM", codcor +" : T "+codtam );

            try {

                // Reuses con, and reopens it only when it is null and the server answers.
                if (con == null&&AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }

                if (con == null) {
                    z="Erro ao ligar ao server";
                } else {

                    List<String> parametros = new ArrayList<String>();

                    // The four parameters fill ART_REF, ART_CBP and the two ART_CBA tests, in that
                    // order: full code, short code, full code, short code.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        parametros.addAll(Arrays.asList(artigo, artigo8, artigo, artigo8));
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // Takes only the first matching article, through TOP 1.
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        parametros.addAll(Arrays.asList(artigo, artigo8, artigo, artigo8));
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")){

                        // The first query is used for codes starting with 22 or 20, or outside
                        // colour/size mode. The second also returns colour and size from
                        // POSIdentity, which default to 0 when no POS row matches.
                        if (artigo.startsWith("22")||artigo.startsWith("20")|| !LoginActivity.cortam.startsWith("S")) SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, "+
                                "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, "+
                                "Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX "+
                                "FROM Item "+
                                "inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' "+
                                "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' "+
                                "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID "+
                                "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid "+
                                "and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' "+
                                "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? "+
                                "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        else SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, "+
                                "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, "+
                                "Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX "+
                                "FROM Item "+
                                "inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' "+
                                "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' "+
                                "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID "+
                                "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid "+
                                "and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' "+
                                "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? "+
                                "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";

                        // The order matches the five markers: the POSIdentity join, ItemID, the
                        // barcode as full code, the barcode as short code, and the POSItemID
                        // subquery.
                        parametros.addAll(Arrays.asList(artigo, artigo, artigo, artigo8, artigo));

                    } else if (LoginActivity.dbconnector.startsWith("phc")){
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, "+
                                    "CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax "+
                                    "FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        // Matches either the reference itself or a barcode from table bc.
                        parametros.addAll(Arrays.asList(artigo, artigo));
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);

                    ps = null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // JDBC parameters are 1-based, so list item i goes to marker i+1.
                    for (int i = 0; i < parametros.size(); i++) {
                        ps.setString(i + 1, parametros.get(i));
                    }

                    rs = null;
                    rs = ps.executeQuery();

                    // For "3bc.pt" and "3bcmysql", a row is detected with next() and then stepped
                    // back with previous(). The others use isBeforeFirst(), which is true only
                    // when the result set has rows.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size = 0;
                        if (rs.next()) {size = 1; rs.previous();}
                    } else {
                        if (rs.isBeforeFirst()) {
                            size = 1;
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
                            // The cost comes from art_pcu. A null column throws
                            // NullPointerException on trim, which leaves the later fields at the
                            // values reset just above.
                            artref=rs.getString("art_ref");
                            artdcr=rs.getString("art_dcr");
                            artcst=rs.getString("art_pcu").trim();
                            artiva=rs.getString("iva_tax").trim();
                            artcodiva=rs.getString("iva_cod").trim();
                            artfam=rs.getString("art_fam").trim();

                            // A blank reference falls back to the scanned code.
                            if (artref.trim().length()==0)artref=artigo;

                            // Codes that did not yield colour and size from their barcode take
                            // them from the query, in colour/size mode.
                            if (!artigo.startsWith("22")&&!artigo.startsWith("20")&& LoginActivity.cortam.startsWith("S")){
                                codcor =rs.getString("codcor");
                                codtam =rs.getString("codtam");
                                Log.e("CORTAM SQL",codcor +" : T "+codtam+" TX: "+artcodiva );
                            }
                            Log.e("TX SQL"," TX: "+artcodiva );
                        } catch (NullPointerException ex){ex.printStackTrace();}
                    } else {
                        z = "Artigo não encontrado.";
                    }

                    rs.close();
                    ps.close();

                }

            } catch (Exception e) {
                z = "Erro - Artigo não encontrado..";
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();

            // On a message the lookup failed: the message is shown, and the code field regains
            // focus with its text selected so the next scan replaces it. Otherwise the code field
            // is overwritten with the reference that was found.
            if (z != "") {
                AppStatus.getInstance(ArmazemDocCargaClienteActivity.this);
                AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, z);
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();
            } else {

                inputCod.setText(artref);

            }

        }

    }
    
    /**
     * Updates the remote order for each collected row, adding the scanned quantity to the line's
     * loaded quantity and storing the plate on the document header, all in one transaction.
     */
    private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
            pDialog.setMessage("A Atualizar Carga...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Shared fields are reset before each send, because the same fields serve the other
            // tasks too.
            ps=null;
            rs=null;
            numero=0;
            numeroant=0;
            linha=0;
            lin="";
            cab="";
            myquery="";

            SimpleDateFormat datahf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datahstr = datahf.format(new Date());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dataatual = sdf.format(new Date());
            String dataanterior = sdf.format(new Date());
            SimpleDateFormat horaf = new SimpleDateFormat("HH:mm:ss");
            String horastr = horaf.format(new Date());

            //**************   Cria o documento **************//

            z = "Criando Documento";
            publishProgress(z);
            Log.e("Log", z);

            try {
                // Reuses con, and reopens it only when it is null and the server answers.
                if (con == null&&AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }
            } catch (Exception e) {
                e.printStackTrace();
                z = "Erro..";
               }

            if(con != null) {
                try {
                    // With autocommit off, every update queued below is committed by the single
                    // commit after the batch, or rolled back together with the others.
                    con.setAutoCommit(false);//Torna Commits Manuais
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) {
                do {

                    linha++;

                    // Column 7 is the row's scanned quantity, which the other senders read as
                    // movqnt. Columns 27 and 28 carry the keys used in the WHERE clauses of the
                    // two updates.
                    String movtipo=cursor.getString(7).trim();
                    String artchave= cursor.getString(25).trim();
                    String upham= cursor.getString(27).trim();
                    String updoc= cursor.getString(28).trim();

                    try {

                        // Without a connection, the cursor is closed here and the error is
                        // returned before any statement is queued.
                        if(con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            cursor.close();
                            return z;
                        } else {

                            z = "Integrando Artigos";
                            publishProgress(z);

                            Log.e("Log", "Vou conetar.");

                            // For example, a scanned quantity of 2 on a line whose u_qttcrg is 1
                            // leaves it at 3. The plate has its quotes doubled and is stored in
                            // upper case. The header update repeats for each row of the same
                            // document, with the same value.
                            lin=" update bi set u_qttcrg=u_qttcrg+"+movtipo+" where bistamp='"+upham+"';\n";
                            lin=lin+" update bo set matricula=UPPER('"+matricula.replace("'", "''")+"') where bostamp='"+updoc+"';\n";

                            Log.e("Log", "Query Update "+lin);
                            s.addBatch(lin);

                        }

                    } catch (Exception e) {

                        // Any failure while queuing rolls back and returns at once with the
                        // failing line key in z.
                        if(con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e1) {
                                e1.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na chave "+upham;
                        return z;

                    }

                } while (cursor.moveToNext());
            }

            try {
                fim= "";
                s.addBatch(fim);
                // The batch runs and commits as one unit; if it fails, the rollback below undoes
                // every row.
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);//Termina Inserções todas de vez
                s.clearBatch();
                if(rs != null) rs.close();
                if(s != null) s.close();
            } catch (SQLException e1) {
                e1.printStackTrace();
                z = "Erro ao executar o Batch - Commit";

                if(con != null) {
                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                        s.clearBatch();
                        if(rs != null) rs.close();
                        if(s != null) s.close();
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                        Log.e("Log", z);
                    }
                }
            }

            if(z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {

                // Only on success are the local rows marked through updateestadoDocSep, with the
                // profile handed over in DatabaseHandler.myquery.
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0","SC");
            }

            cursor.close();

            Log.e("Log Final", z);
            return z;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setMessage(z);

        }

        @Override
        protected void onPostExecute(String resultadoEnvio) {
            super.onPostExecute(resultadoEnvio);
            pDialog.dismiss();
            // A success text replaces z, so Mensagem closes the activity on OK; an error text
            // keeps the activity open.
            if(!z.startsWith("Erro")){
                z ="Envio de Documento efectuada com Sucesso.";
            }
            Mensagem();
            releaseWakeLock();
        }
    }

    /**
     * Writes the collected rows as a new order document. The first row creates the header with a
     * new number taken from ser, later rows add their amounts to that header, and each row also
     * inserts its own line.
     */
    private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {

            ps=null;
            rs=null;
            numero=0;
            numeroant=0;
            linha=0;
            lin="";
            cab="";
            myquery="";

            String datahstr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dataatual = sdf.format(new Date());
            SimpleDateFormat horaf = new SimpleDateFormat("HH:mm:ss");
            String horastr = horaf.format(new Date());

            z = "Enviando Encomendas";
            publishProgress(z);
            Log.e("Log", z);

            try {

                if(con == null&&AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }
            } catch (Exception e) {

                e.printStackTrace();
                z = "Erro..";
            }

            if(con != null) {

                // Only these prefixes switch to manual commit and create the statement here.
                if (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc")) {
                    try {
                        con.setAutoCommit(false);//Torna Commits Manuais
                        s = null;
                        s = con.createStatement();
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            if (cursor.moveToFirst()) {
                // The totals are running sums, updated before the statements are built. So the
                // header inserted for row 1 carries only row 1's amounts, and each later UPDATE
                // adds its own row: bases 10 and 5 give 10 in the header insert, then +5, for a
                // total of 15. Commas become dots before parsing, so "12,50" reads as 12.5.
                float totCIVA=0,totIVA=0,totBASE=0;
                do {
                    linha++;

                    cursor.getString(0).trim();
                    String movcab = cursor.getString(1).trim();
                    // Single quotes are doubled for the SQL text, and backticks and acute accents
                    // are removed.
                    String movdcr = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim();
                    String movlot = cursor.getString(3).trim();
                    String movval = cursor.getString(4).trim();
                    cursor.getString(5).trim();
                    cursor.getString(6).trim();
                    String movqnt = cursor.getString(7).trim();
                    cursor.getString(8).trim();
                    cursor.getString(9).trim();
                    cursor.getString(10).trim();
                    cursor.getString(11).trim();
                    cursor.getString(12).trim();
                    String movart = cursor.getString(13).trim();
                    String movprc = cursor.getString(14).trim();
                    cursor.getString(15).trim();
                    cursor.getString(16).trim();
                    String movtaxa = cursor.getString(17).trim();
                    String movdsc = cursor.getString(18).trim();
                    cursor.getString(19).trim();
                    String movtot = cursor.getString(20).trim();
                    String moviva = cursor.getString(21).trim();
                    String movbase = cursor.getString(22).trim();
                    String datadoc = cursor.getString(23).trim();
                    cursor.getString(24).trim();
                    String movqn2 = cursor.getString(25).trim();

                    totCIVA += Float.parseFloat(movtot.replace(",", "."));
                    totIVA += Float.parseFloat(moviva.replace(",", "."));
                    totBASE += Float.parseFloat(movbase.replace(",", "."));

                    try {

                        if(con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {

                            z = "Integrando Encomenda á loja nº "+lojcod+" linha:"+linha;
                            publishProgress(z);

                            Log.e("Log", "Vou conetar.");

                            try {

                                // The row count of lie is read again for each row, and it decides
                                // below whether the line goes to lie or to LIN.
                                seldbf="SELECT COUNT(LIN_NUM) as conta FROM lie";
                                getdbf = con.prepareStatement(seldbf);
                                rs = null;
                                rs = getdbf.executeQuery();

                                while (rs.next()) {

                                    idbf=0;
                                    idbf=Integer.parseInt(rs.getString("conta"));

                                }

                            } catch (SQLException e) {
                                Log.e("Log", "Erro ao verificar se está em Sede DBF");
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao verificar se está em Sede DBF - " + e.getMessage());
                                e.printStackTrace();
                           }

                            if (linha == 1) {

                                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
                                    cab = "XXX";

                                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                    // Locks the series row, adds one to ser_num and keeps the new
                                    // number in @id. The series key is tipodoc plus four
                                    // characters of dbserie starting at the third, so "P1A001"
                                    // gives "A001". DAD_CHV appends the number as str(@id,10,0), a
                                    // ten-character, right-aligned text.
                                    cab = "DECLARE @id INT ; " +
                                            "UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4); " +
                                            "INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV,DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR,DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO,DAD_DTE,DAD_DEM,DAD_LEV,DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT)" +
                                            " VALUES('" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4),@id,'" + lojcod + "','" + datadoc + "','" + datadoc + "','" + datadoc + "','1','" + totBASE + "','" + totBASE + "','" + totBASE + "','" + totBASE + "',(select tdc_dcr from tdc where tdc_cod='" + tipodoc + "'),'" + totIVA + "','" + totCIVA + "',1,'A','" + LoginActivity.dbvendedor + "','99','" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'" + LoginActivity.dbvendedor + "','9','1','','','','','" + totBASE + "','0','','0','" + dataatual + "','" + dataatual + "','" + dataatual + "','" + datahstr + "','" + datahstr + "','" + datahstr + "','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'" + datahstr + "')";
                                }
                            } else {
                                // Adds this row's base, tax and total to the header found by the
                                // same key, and counts one more line in DAD_MXL.
                                cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+" + movbase + ",DAD_TOT=DAD_TOT+" + movbase + ",DAD_DEB=DAD_DEB+" + movbase + ",DAD_CRE=DAD_CRE+" + movbase + ",DAD_TOT2=DAD_TOT2+" + movbase + ",DAD_IVA=DAD_IVA+" + moviva + ",DAD_TTI=DAD_TTI+" + movtot + ",DAD_MXL=DAD_MXL+1 where DAD_CHV='" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0) ;";
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";

                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                // Lines go to lie when it already holds rows, and to LIN
                                // otherwise. Either way LIN_LIN is the row number, and LIN_CHV is
                                // the header key plus str(linha,6,0), so row 2 appends "     2".
                                if (idbf > 0) {
                                    lin = "INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS,LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT,LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL, LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN, LIN_NUM, LIN_ENT, LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA) " +
                                            " VALUES(0,0,0,'" + LoginActivity.loja + "','" + movqn2 + "',0,0,0,'','" + movcab + "',0,'','',GETDATE(),(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('" + tipodoc + "',1,2)),'0','" + movdsc + "', '" + movqnt + "', '" + movart + "', '" + movdcr + "', '" + movprc + "', '" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4), '" + linha + "', @id, '" + lojcod + "', '" + dataatual + "', '" + movtot + "', '" + movtaxa + "', '" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'A', '" + dataatual + "', '" + movprc + "','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";

                                    Log.e("lin",lin);
                                } else {
                                    lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt) " +
                                            " VALUES('" + movqnt + "','" + movart + "','" + movdcr + "','" + movprc + "',0,0,'" + movtot + "','" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4),@id,'" + dataatual + "','" + movtaxa + "',1,'" + lojcod + "','" + movqn2 + "',(select tdc_acm from tdc where tdc_cod='" + tipodoc + "'),'A','" + LoginActivity.loja + "',0,'',0,9,'" + linha + "',0,'" + movprc + "','','" + movcab + "',0,'" + movval + "','" + dataatual + "','" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),0,'',1,'','" + movlot + "','" + movtot + "','" + movbase + "','','','" + moviva + "','',0,'" + datahstr + "');  ";
                                }
                            }

                            Log.e("Log", "Query CAB " + cab);
                            // Each row queues its header statement first, then its line.
                            s.addBatch(cab);
                            Log.e("Log", "Query LININS " + lin);
                            s.addBatch(lin);

                        }

                    } catch (Exception e) {

                        // Rolls back only when manual commit was set for this prefix.
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc"))) {
                            try {

                                con.rollback();
                                con.setAutoCommit(true);

                            } catch (SQLException e1) {
                                e1.printStackTrace();
                                Log.e("Log", z);
                            }
                        }

                        z = "Erro - Integração falhou na linha " + linha;
                        return z;

                    }

                } while (cursor.moveToNext());
            }

            try {

                // If any statement fails, the whole batch is rolled back and z reports the error.
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);//Termina Inserções todas de vez

                s.clearBatch();

                if (rs != null) rs.close();
                if (s != null) s.close();

            } catch (SQLException e1) {
                e1.printStackTrace();
                z = "Erro ao executar o Batch - Commit";

                if (con != null) {
                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            if (z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {

                // On success the local rows are marked, with the profile passed through
                // DatabaseHandler.myquery.
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0","SC");
            }

            cursor.close();

            Log.e("Log Final", z);
            return z;

        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String resultadoEnvio) {
            super.onPostExecute(resultadoEnvio);

            pDialog.dismiss();

            // A success text replaces z, so Mensagem closes the activity on OK; an error keeps it
            // open for another try.
            if(!z.startsWith("Erro")){
                z ="Envio de Documento efectuada com Sucesso.";
            }

            Mensagem();
            releaseWakeLock();

        }


    }

}
