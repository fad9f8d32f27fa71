/*
 * Runs a warehouse stock count on the device: SyncDocumentosSQL copies stock rows from the remote
 * SQL server into the local SQLite table tabinv, getModel reads them back into the static
 * modelArrayList shown by the list, and counts typed on the numeric pad are written into tabinv
 * through update_inventario. When getModel runs with senddata set to 1 it also builds the upload.
 * Depending on LoginActivity.dbconnector, it runs a document-creating script, fills a JSON body
 * that Enviadados posts to the HTTP API, or runs a batch of INSERT statements. The fields armazem,
 * armerp, senddata, status and the JSON objects are shared between these steps, and
 * MainScreenActivity.tenhodados gates filtering and count entry until data is loaded.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.ProductListClass;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.adapter.ListAdapter_Inventario;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.IOException;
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
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps nearly all screen and workflow state in instance fields, so the dialogs, the numeric pad
 * callback and both AsyncTasks talk to each other by reading and writing the same fields.
 */
public class ArmazemInventarioActivity extends AppCompatActivity {
    /**
     * Rebuilt by every getModel call and read by the Guardar loop; it is null when the local query
     * returns no rows, and callers then clear the list adapter.
     */
    public static ArrayList<ProductListClass> modelArrayList;
    /**
     * Set to "OK" at the start of getModel and replaced by an error text on failure;
     * SyncDocumentosSQL reuses it as the progress and result message.
     */
    String status = "";
    /**
     * Formats with at most three decimals, e.g. 2.5 × 3 gives "7.5"; the decimal separator follows
     * the default locale, which is why results pass through replaceAll(",", ".") before storage.
     */
    DecimalFormat df = new DecimalFormat("#####.###");
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * SQL fragment appended to the tabinv query in getModel; the filter buttons build it from the
     * typed text with single quotes doubled.
     */
    String subquery = "";
    String substock = "";
    String txtfiltro="";

    /**
     * pid is the product id passed in the intent and is used both in the local warehouse key and
     * as a server query parameter; pikprice comes from the picking price preference and chooses
     * price or cost in Guardar.
     */
    String pid,pidart,pikprice,famcod,artcod,artdcr,artdsc,artcst,artiva,artivacod,artven;
    private ListView lv;
    EditText filtro;
    private SQLiteDatabase database;

    ImageButton btnFiltro;
    ImageButton btnBarcode;
    ImageButton btnStock;

    private Button btnnext;
    private Button btnlanca;

    Connection con;
    PreparedStatement ps;
    Statement statement;

    private ProgressDialog pDialog;
    SqlConnectionClass connectionClass;
    private ListAdapter_Inventario ListAdapter_Inventario;
    ResultSet rs;
    /**
     * armazem is the key stored in tabinv rows (possibly "warehouse###pid"), while armerp is the
     * plain warehouse code sent to the server.
     */
    String armazem="";
    String armerp="";
    /**
     * Set to 1 by Guardar, which makes it reload the list after saving; when it is 0 the screen
     * finishes instead.
     */
    int fica=0;
    /**
     * Result code of SyncDocumentosSQL: 0 means the download succeeded, 1 a connection, query or
     * empty-result failure, and 2 that at least one row could not be inserted.
     */
    int erro=0;
    /**
     * Chooses the numeric pad label and what the pad callback does with the typed value: 3 is a
     * count, 4 is a warehouse to download, and 5 is a warehouse whose local rows are only loaded.
     */
    int posicao=0;
    /**
     * 1 only when the pad was opened from the filter Enter key, the one case where a typed
     * quantity is written to tabinv.
     */
    int lanca=0;
    /**
     * 1 when the last reload found no rows and the list adapter was cleared.
     */
    int vazio=0;

    /**
     * 0 only lists rows, 1 makes getModel also build and send the upload, and 2 restricts the
     * query to rows whose contagem is not zero.
     */
    int senddata=0;

    /**
     * Passed by the intent with 0 as default; the server query in SyncDocumentosSQL depends on
     * whether it equals 1 or 2.
     */
    int tipoproduto=1;
    /**
     * 1 when onCreate takes the daily count path, which downloads through the contaartigos
     * procedure and maps different column names.
     */
    int invdia=0;

    String summary;
    /**
     * Held only while a download runs: pullWakeLock sets it before each SyncDocumentosSQL, and
     * onPostExecute releases it.
     */
    protected android.os.PowerManager.WakeLock mWakeLock;

    ArrayList<HashMap<String, String>> productsList;
    List<String> items = new ArrayList<String>();
    /**
     * Shared database helper, obtained while the activity object is constructed.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    HashMap<String, String> queryValues;
    /**
     * 1 when the user chose to seed each row's count with the system quantity during download; 0
     * starts every count at zero.
     */
    int qntsistema = 0;

    Cursor cursor = null;

    /**
     * Built once when the activity is created from the API base address in LoginActivity.dbapi.
     */
    public String postUrl = LoginActivity.dbapi + "/api/DocumentoStock";
    public String postBody = "";
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * These four JSON objects are filled row by row in getModel and posted by Enviadados, so
     * Enviadados must run only after getModel built them with senddata 1.
     */
    JSONObject jsonObject = new JSONObject();
    JSONObject line = new JSONObject();
    JSONObject extra = new JSONObject();
    JSONArray array = new JSONArray();
    /**
     * Number of rows added to the current upload; the document header is written only when it
     * reaches 1.
     */
    int linha = 0;
    /**
     * Holds the server reply text and then the document number shown in the success dialog.
     */
    String resultado2 = "";


    /**
     * Sets up the toolbar and views, then chooses the start path from the intent's warehouse and
     * the connector: a daily count download, a numeric pad prompt for a warehouse, or a
     * warehouse-and-product download after a confirmation dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_products);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.inventario));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "0" makes Guardar value lines at sale price; any other value makes it use cost.
        pikprice = prefs.getString("prefPickingPreco", "0");

        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");
        armazem = intent.getStringExtra("pidloj");
        // Defaults to 0 when the extra is absent, replacing the field's initial value of 1.
        tipoproduto = intent.getIntExtra("tipoproduto",0);

        lv = (ListView) findViewById(R.id.list);
        btnnext = (Button) findViewById(R.id.next);
        btnlanca = (Button) findViewById(R.id.lanca);
        // Stays hidden; its handler only forwards to the Guardar button.
        btnlanca.setVisibility(View.GONE);

        btnnext.setText("Guardar");

        LinearLayout laycab = (LinearLayout) findViewById(R.id.laycab);
        LinearLayout laylanca = (LinearLayout) findViewById(R.id.laylanca);
        btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
        btnStock = (ImageButton) findViewById(R.id.btnStock);
        filtro =  findViewById(R.id.inputFiltro);
        btnBarcode.setEnabled(false);
        btnBarcode.setVisibility(View.GONE);


        ImageButton btneye = (ImageButton) findViewById(R.id.btnEsconde);
        btneye.setVisibility(View.GONE);

        // Cleared so the filter and count entry stay disabled until a download or a local load
        // succeeds.
        MainScreenActivity.tenhodados=0;

        // An empty warehouse or a connector starting with "3bcsql" lands here. A connector
        // starting with "3bc" then counts the login store's whole stock, and any other connector
        // asks for a warehouse on the numeric pad.
        if (armazem.length()==0||LoginActivity.dbconnector.startsWith("3bcsql")) {
            if (LoginActivity.dbconnector.startsWith("3bc")) {
                MainScreenActivity.invhidebut = 1;
                invdia=1;
                // The login store is used both as local key and server warehouse, so armazem and
                // armerp are equal on this path.
                armerp=armazem = LoginActivity.loja;

                pullWakeLock();
                db.resetInv(armerp);
                new SyncDocumentosSQL().execute();
            } else {
                // posicao 5 only loads rows already stored on the device for the typed warehouse;
                // it does not download.
                posicao = 5;
                tecladonumerico();
            }
        }
        else
        {
            MainScreenActivity.invhidebut = 0;
            armerp=armazem;
            // Makes the local key unique per product, e.g. warehouse "01" and pid "123" give
            // "01###123"; the upload header later checks for "###" to send this key as the
            // contract reference.
            armazem = armazem + "###" + pid;
            //se queremos apenas baixar da tabela temp ou da via da net
            if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {

                //temos armazem, vai para o ultimo passo, download ou carregar tabela
                if (armazem.trim().length() != 0) {
                    // Both answers start the same download; they only differ in qntsistema, which
                    // decides whether each row's count starts at the system quantity or at zero.
                    AlertDialog alertDialog = new AlertDialog.Builder(ArmazemInventarioActivity.this).create();
                    alertDialog.setTitle("Pergunta?");
                    alertDialog.setMessage("Deseja lançar a contagem com a quantidade de sistema?");
                    alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pullWakeLock();
                            qntsistema = 0;
                            db.resetInv(armazem);
                            new SyncDocumentosSQL().execute();
                        }
                    });
                    alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pullWakeLock();
                            qntsistema = 1;
                            db.resetInv(armazem);
                            new SyncDocumentosSQL().execute();
                        }
                    });
                    alertDialog.show();

                } else {
                    posicao = 4;
                    tecladonumerico();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
            }
        }


        //PASSA PARA O ARTIGO
        filtro.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Reacts only to the Enter key going down. A null event, as some soft keyboard
                // actions send, returns false and leaves the action unhandled.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    //temos armazzem no carregamento inicial
                    if (MainScreenActivity.tenhodados == 1) {
                        artcod = "";
                        famcod = "";
                        txtfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                        substock = "";
                        lanca = 1;
                        posicao = 3;
                        //NUMPAD///////////////////////////////////////
                        tecladonumerico();
                        //NUMPAD///////////////////////////////////////
                    } else {
                        txtfiltro = "";
                        ((EditText) findViewById(R.id.inputFiltro)).setText("");
                        Handler handler = new Handler();
                        // Focus is requested after 100 ms rather than at once, so the EditText
                        // gets focus back once the current key event has been handled.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                filtro.requestFocus();
                            }
                        }, 100);
                    }
                    return true;
                }
                return false;
            }
        });

        // Rebuilds the list filtered by description or reference containing the typed text; quotes
        // are doubled so "O'Neil" becomes "O''Neil" inside the LIKE literal.
        btnFiltro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainScreenActivity.tenhodados == 1) {
                    artcod = "";
                    famcod = "";
                    txtfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                    substock = "";
                    // Doubling single quotes keeps a typed apostrophe from ending the SQL string
                    // literal early.
                    String filtroSql = txtfiltro.replace("'", "''");
                    subquery = " and (descricao LIKE '%" + filtroSql + "%' or referencia LIKE '%" + filtroSql + "%') ";
                    // lanca 0 marks that this reload is not a count entry.
                    lanca = 0;
                    modelArrayList = getModel();
                    if (modelArrayList != null) {
                        ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                        lv.setAdapter(ListAdapter_Inventario);
                        vazio = 0;
                    } else {
                        lv.setAdapter(null);
                        vazio = 1;
                    }
                }
                txtfiltro = "";
                ((EditText) findViewById(R.id.inputFiltro)).setText("");
            }
        });

        // Same filter as the filter button but also sets the stock fragment, and the typed text is
        // cleared afterwards in both cases.
        btnStock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainScreenActivity.tenhodados == 1) {
                    artcod = "";
                    famcod = "";
                    txtfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                    String filtroSql = txtfiltro.replace("'", "''");
                    subquery = " and (descricao LIKE '%" + filtroSql + "%' or referencia LIKE '%" + filtroSql + "%') ";
                    substock = " and quantidade<>0 ";
                    lanca = 0;
                    modelArrayList = getModel();
                    if (modelArrayList != null) {
                        ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                        lv.setAdapter(ListAdapter_Inventario);
                        vazio = 0;
                    } else {
                        lv.setAdapter(null);
                        vazio = 1;
                    }
                }
                txtfiltro = "";
                ((EditText) findViewById(R.id.inputFiltro)).setText("");
            }
        });


        // Adds every row whose typed input quantity is above zero to a summary toast and, in
        // offline mode ("1"), stores each as a picking line of type INV. Because fica is set to 1,
        // the list is then reloaded instead of the screen closing.
        btnnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fica = 1;
                summary = "Picking lancado com os seguinte produtos:\n";
                // The null check in the loop condition lets Guardar run before any list was loaded
                // without throwing.
                for (int i = 0; modelArrayList != null && i < modelArrayList.size(); i++) {
                    if (modelArrayList.get(i).getinputQnt() > 0) {
                        summary = summary + "Produto " + modelArrayList.get(i).getpid() + " -> " + String.valueOf(modelArrayList.get(i).getinputQnt()) + "\n";
                        if (LoginActivity.dboffline.startsWith("1")) {
                            //LINHA NA ENCOMENDA
                            String temp;
                            String nome = modelArrayList.get(i).getname().trim();
                            String codigo = modelArrayList.get(i).getpid().trim();
                            String referencia = modelArrayList.get(i).getpid().trim();
                            // Quantities are normalised to a dot decimal separator before parsing
                            // and storage.
                            String qnt = String.valueOf(modelArrayList.get(i).getinputQnt()).replaceAll(",", ".");
                            String preco = modelArrayList.get(i).getPrice().trim();
                            String custo = modelArrayList.get(i).getCst().trim();
                            String lote = modelArrayList.get(i).getIva().trim();
                            String validade = modelArrayList.get(i).getIvacod().trim();
                            queryValues = new HashMap<String, String>();
                            // Example with price "2.50" and quantity "4": 2.5 × 4 = 10.0,
                            // formatted as "10". A negative price or quantity stores a total of
                            // "0".
                            if (pikprice.startsWith("0")) {
                                if (Float.parseFloat(preco) >= 0 && Float.parseFloat(qnt) >= 0) {
                                    temp = String.valueOf(df.format(Float.parseFloat(preco) * Float.parseFloat(qnt)));
                                } else {
                                    temp = "0";
                                }
                                queryValues.put("valtotal", temp.trim().replaceAll(",", "."));
                                queryValues.put("custo", preco.trim().replaceAll(",", "."));
                            } else {
                                // Cost-based path, used when the preference does not start with
                                // "0": total is cost times quantity, with the same negative-value
                                // rule.
                                String temp2 = "0";
                                if (Float.parseFloat(custo) >= 0 && Float.parseFloat(qnt) >= 0) {
                                    temp2 = String.valueOf(df.format(Float.parseFloat(custo) * Float.parseFloat(qnt)));
                                } else {
                                    temp2 = "0";
                                }
                                queryValues.put("valtotal", temp2.trim().replaceAll(",", "."));
                                queryValues.put("custo", custo.trim().replaceAll(",", "."));
                            }
                            queryValues.put("artigo", codigo.trim());
                            queryValues.put("descricao", nome.trim());
                            queryValues.put("lote", lote.trim());
                            queryValues.put("validade", validade.trim());
                            queryValues.put("origem", "Picking");
                            queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
                            queryValues.put("tipo", "INV");
                            queryValues.put("estado", "9");
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("referencia", referencia.trim());
                            queryValues.put("nserie", "");
                            queryValues.put("qntcxa", "1");
                            queryValues.put("entidade", "0");

                            // Stores the line through the helper with state "3", type "INV" and 0
                            // as last argument.
                            db.insertlinhaPik(queryValues, "3", "INV", 0);
                        }
                    }
                }
                Toast.makeText(getApplicationContext(), summary, Toast.LENGTH_LONG).show();
                summary = "";
                //volta para trás
                if (fica == 0) {
                    finish();
                } else {
                    fica = 0;
                    lanca = 0;
                    modelArrayList = getModel();
                    if (modelArrayList != null) {
                        ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                        lv.setAdapter(ListAdapter_Inventario);
                        vazio = 0;
                    } else {
                        lv.setAdapter(null);
                        vazio = 1;
                    }
                }
            }

        });

        btnlanca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fica = 1;
                // Reuses the Guardar logic; fica is set first, as Guardar itself also does.
                btnnext.performClick();
            }

        });

    }

    /**
     * Reads tabinv for the current armazem and profile (plus the filter fragment) into a list for
     * the adapter, returning null when nothing matches. With senddata 1 the same pass also builds
     * the upload and, except for the "sage" connector, sends it and reports the result. It returns
     * null after a successful send so the caller clears the list while the success dialog closes
     * the screen.
     */
    private ArrayList<ProductListClass> getModel() {
        ArrayList<ProductListClass> list = new ArrayList<>();

        String armv="0";

        //MONTA QUERY
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = sdf.format(new Date());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate2 = sdf2.format(new Date());
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
        String currentDate3 = sdf3.format(new Date());

        // Fresh JSON objects for every call, so lines from an earlier pass are not posted again.
        jsonObject =  new JSONObject();
        line =  new JSONObject();
        extra =  new JSONObject();
        array =  new JSONArray();

        linha=0;
        String xarray="";
        resultado2 = "";

        // senddata 2 keeps only rows that already have a count.
        if(senddata==2)
        {
            // The query is handed over through the static DatabaseHandler.myquery, which is set
            // immediately before db.getCursor() runs.
            DatabaseHandler.myquery= "SELECT  id,referencia,descricao,custo,lote,validade,cordcr,tamanhodcr,cor,tamanho,quantidade,contagem,armazem,codbarras " +
                    "FROM tabinv " +
                    "WHERE tabinv.armazem='"+armazem+"' and tabinv.contagem!=0 and tabinv.dbprofile='"+LoginActivity.dbprofile+"' "+subquery+" ";
        } else
        {
            DatabaseHandler.myquery= "SELECT  id,referencia,descricao,custo,lote,validade,cordcr,tamanhodcr,cor,tamanho,quantidade,contagem,armazem,codbarras " +
                    "FROM tabinv " +
                    "WHERE tabinv.armazem='"+armazem+"' and tabinv.dbprofile='"+LoginActivity.dbprofile+"' "+subquery+" ";
        }

        //CORRER QUERY
        Cursor cursor = db.getCursor();
        Log.e("Query cursor", DatabaseHandler.myquery);
        // Cleared so the upload builders below start from an empty script.
        SqlConnectionClass.sqlquery="";

        status = "OK";

        //TEMOS RESULTADOS
        if (cursor != null && cursor.getCount()!=0){
            Log.e("Tenho","Sim");
            try {

                // Opens the server side of the upload. "3bcsql" reuses con and runs one script
                // later; "sage" opens nothing, since Enviadados posts over HTTP; other connectors
                // turn off auto-commit and batch one INSERT per row.
                if(senddata==1)
                {
                    jsonObject=  new JSONObject();

                    if(LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
                        if (con == null) {
                            connectionClass = new SqlConnectionClass();
                            con = connectionClass.CONN();
                        }
                        // A failed connection is turned into an SQLException so the catch below
                        // sets status to "Erro".
                        if (con == null) throw new SQLException("Erro ao ligar ao SQL server");
                        ps = null;
                        rs = null;
                    } else if(LoginActivity.dbconnector.equalsIgnoreCase("sage")) {

                    } else {
                        if (con == null) {
                            connectionClass = new SqlConnectionClass();
                            con = connectionClass.CONN();
                        }
                        if (con == null) throw new SQLException("Erro ao ligar ao SQL server");
                        // With auto-commit off, the batched INSERTs are applied together by
                        // con.commit() or undone by rollback in the catch.
                        con.setAutoCommit(false); // set auto commit to false
                        statement = null;
                        statement = con.createStatement();

                    }
                }

                // Each row is added to the returned list, and with senddata 1 it also becomes one
                // upload line.
                if (cursor.moveToFirst()) {
                    do {
                        if(senddata==1)
                        {
                            // Holds the armazem column of the row being read; after the loop it is
                            // the last row's value, which deleteInv uses once the upload succeeds.
                            armv=cursor.getString(12).trim();

                            String cor;
                            String tamanho;

                            // Empty colour or size become "0" because they are written unquoted
                            // into the INSERT and need a numeric value there.
                            if(cursor.getString(8).trim().length()==0){
                                cor = "0";
                            }
                            else {
                                cor = cursor.getString(8).trim();
                            }

                            if(cursor.getString(9).trim().length()==0)
                            {

                                tamanho = "0";
                            }
                            else
                            {

                                tamanho = cursor.getString(9).trim();
                            }

                            // "3bcsql": the first row creates a T-SQL script that looks up the
                            // default series and a document type, then calls Criadoc with the
                            // placeholder '##linhas##', later replaced by the JSON of all lines;
                            // missing setup makes the script return an erro column instead.
                            if(LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
                                linha=linha+1;
                                if(linha==1) SqlConnectionClass.sqlquery="DECLARE @serie as char(4) = (select top 1 ser_def from par);\n" +
                                        "DECLARE @documento as char(2) = (SELECT top 1 ser_tdc FROM ser inner join tdc on ser_tdc=tdc_cod and inativo=0 and tdc_mov='0' and tdc_stk='N' WHERE ser_ser=@serie);\n" +
                                        "if @documento is not null\n" +
                                        "exec [Criadoc] @documento,@serie,0,0,1,'',0,'##linhas##'"+
                                        "else\n" +
                                        "select 'Erro - O Documento/Serie não existe' as erro\n";

                                // quantidade carries the counted column (contagem, index 11),
                                // while stock carries the system quantity (index 10); preco is
                                // sent as "-1".
                                line=new JSONObject();
                                line.put("artigo",cursor.getString(1).trim());
                                line.put("artpis",cursor.getString(1).trim());
                                line.put("quantidade",cursor.getString(11).trim());
                                line.put("loja",armerp);
                                line.put("localarm","");
                                line.put("preco","-1");
                                line.put("dsclinha","0");

                                // Lot and expiry are sent only when the lot column is not empty.
                                if(cursor.getString(4).trim().length()!=0)
                                {
                                    line.put("propriedade",cursor.getString(4).trim());
                                    line.put("validade",cursor.getString(5).trim());
                                }

                                line.put("stock",cursor.getString(10).trim());

                                array.put(line);

                            } else if(LoginActivity.dbconnector.equalsIgnoreCase("sage")) {


                                // The JSON header is written only once, on the first row; each row
                                // then adds one line.
                                linha=linha+1;
                                if(linha==1)
                                {
                                    jsonObject.put("wharehouseOutgoing",armerp);
                                    jsonObject.put("wharehouseReceipt",armerp);
                                    jsonObject.put("transSerial",LoginActivity.dbserie);
                                    jsonObject.put("transDocument","AS"); //PARAMTRIZAR
                                    jsonObject.put("comments","");
                                    jsonObject.put("supplierID","");
                                    jsonObject.put("salesmanID",LoginActivity.dbvendedor);
                                    jsonObject.put("clientID","");
                                    if (armazem.contains("###"))
                                    {
                                        // armazem contains "###" only on the warehouse-and-product
                                        // path, and then the whole local key is sent as contract
                                        // reference.
                                        jsonObject.put("contractReferenceNumber",armazem);
                                    }
                                    else
                                    {
                                        jsonObject.put("contractReferenceNumber","");
                                    }
                                }

                                line=new JSONObject();
                                line.put("itemID",cursor.getString(1).trim());
                                line.put("barCode",cursor.getString(1).trim());
                                // quantity is the counted value (index 11) and price the cost
                                // column (index 3), while stockquantity carries the system
                                // quantity (index 10).
                                line.put("quantity",cursor.getString(11).trim());
                                line.put("price", cursor.getString(3).trim());
                                line.put("sizeID", tamanho);
                                line.put("colorID", cor);


                                if(cursor.getString(4).trim().length()!=0)
                                {
                                    line.put("propriedade1",cursor.getString(4).trim());
                                    line.put("validade1",cursor.getString(5).trim());
                                }

                                line.put("DiscountPercent", "0");
                                line.put("wharehouseOutgoing",armerp);
                                line.put("wharehouseId",armerp);
                                line.put("wharehouseReceipt",armerp);
                                line.put("stockquantity",cursor.getString(10).trim());

                                array.put(line);
                            } else
                            {
                                // One INSERT per row: column 1 is the reference, 2 the
                                // description, 13 the barcode, 10 the system quantity, 3 the cost,
                                // 11 the count and 12 the local warehouse key. Text values have
                                // single quotes doubled, and numeric ones are written unquoted.
                                SqlConnectionClass.sqlquery ="INSERT INTO [dbo].[sx_inventarios]\n" +
                                        "           ([ProductCategory],[ItemID],[Description],[Barcode],[PhysicalQty],[UnitOfMeasure]\n" +
                                        "           ,[WarehouseID],[DtAlt],[PCM],[PCU],[PCM_StockValue],[PCU_StockValue],[ColorID],[SizeID],[LoteID],[Validade],[CountedQty],[PickingID],[TerminalID])\n" +
                                        "     VALUES\n" +
                                        "           (''\n" +
                                        "           ,'"+cursor.getString(1).trim().replace("'","''")+"'\n" +
                                        "           ,'"+cursor.getString(2).replace('"','"').replace("'","''").replace("`", "").replace("´", "").replace("POKER", "PO_ER").trim()+"'\n" +
                                        "           ,'"+cursor.getString(13).trim().replace("'","''")+"'\n" +
                                        "           ,"+cursor.getString(10).trim()+"\n" +
                                        "           ,''\n" +
                                        "           ,"+armerp+"\n" +
                                        "           ,'"+currentDate+"'\n" +
                                        "           ,"+cursor.getString(3).trim()+"\n" +
                                        "           ,"+cursor.getString(3).trim()+"\n" +
                                        "           ,0\n" +
                                        "           ,0\n" +
                                        "           ,"+cor+"\n" +
                                        "           ,"+tamanho+"\n" +
                                        "           ,'"+cursor.getString(4).trim().replace("'","''")+"'\n" +
                                        "           ,'"+cursor.getString(5).trim().replace("'","''")+"'\n" +
                                        "           ,"+cursor.getString(11).trim()+"\n" +
                                        "           ,'"+cursor.getString(12).trim()+"'\n" +
                                        "           ,'"+LoginActivity.meuimei+"');\n";

                                // Added to the batch only; nothing reaches the server until
                                // executeBatch and commit after the loop.
                                statement.addBatch(SqlConnectionClass.sqlquery);

                            }
                        }

                        // For "3bcsql" the fourth argument is the count (index 11) and the eighth
                        // the system quantity (index 10); other connectors pass the system
                        // quantity fourth and the cost (index 3) eighth. The last argument is the
                        // count in both cases.
                        if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            list.add(new ProductListClass(cursor.getString(0).trim(), cursor.getString(2).trim(), cursor.getString(3), cursor.getString(11), "0", "0", "0", cursor.getString(10), cursor.getString(1), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(11)));
                        }
                        else
                        {
                            list.add(new ProductListClass(cursor.getString(0).trim(), cursor.getString(2).trim(), cursor.getString(3), cursor.getString(10), "0", "0", "0", cursor.getString(3), cursor.getString(1), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(11)));
                        }

                    } while (cursor.moveToNext());
                }

                // Only "3bcsql" runs its script here, after every line is in the array; for the
                // "sage" connector the built JSON is left for Enviadados.
                if(senddata==1) {
                    if(LoginActivity.dbconnector.equalsIgnoreCase("3bcsql"))
                    {

                        jsonObject.put("lines",array);
                        // Replaces the placeholder with the JSON header and lines, so Criadoc
                        // receives the whole document in one string.
                        SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery.replace("##linhas##",jsonObject.toString());

                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                        rs = ps.executeQuery();

                        LogtoFile.add(datah.format(new Date())+" : Criando o documento : "+SqlConnectionClass.sqlquery);
                    }
                }


            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("Erro SQL",SqlConnectionClass.sqlquery);
                status = "Erro";
                if(LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {

                } else if(LoginActivity.dbconnector.equalsIgnoreCase("sage")) {

                }
                else
                {
                    try {
                        if (con != null) con.rollback();
                        if (con != null) con.setAutoCommit(true);
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        status = "Erro";
                    }
                }

            } catch (JSONException e) {
                status = "Erro : "+e;
            }

            /////////////////////////////
            if(senddata==1)
            {
                // The upload is finished only when nothing above failed; otherwise the error
                // dialog below runs and senddata drops back to 0.
                if(status=="OK") {
                    if(LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {

                        try {

                            // Each result row either names the created document, e.g. documento
                            // "FT", serie "A", numero "12" gives "FTA/12", or carries an erro text
                            // that marks the upload failed.
                            while (rs.next()) {
                                try {
                                    if(rs.getString("erro").trim().length()==0) {
                                        xarray = rs.getString("documento").trim() + rs.getString("serie").trim() + "/" + rs.getString("numero").trim();
                                    } else {
                                        xarray = rs.getString("erro").trim();
                                        status = "Erro";
                                    }
                                } catch (Exception e){

                                }
                            }

                            if(rs!=null) rs.close();
                            if(ps!=null) ps.close();
                            if(con!=null) con.close();
                            // Turns an error row into an exception so it takes the same failure
                            // path as a driver error, with the error text as message.
                            if (!status.equals("OK")) throw new SQLException(xarray);

                        } catch (SQLException e) {
                            e.printStackTrace();
                            status="Erro ao executar o Batch - Commit";
                            senddata=0;
                            AppStatus.Wrong(ArmazemInventarioActivity.this);
                            AppStatus.Mensagem(ArmazemInventarioActivity.this,"Erro ao enviar para o servidor");

                            // On failure the rows are still returned, so the list stays on screen
                            // and the count can be sent again.
                            return list;
                        }

                        // Local rows are removed only after the server reported a document.
                        db.deleteInv(armv);

                        AppStatus.Ok(ArmazemInventarioActivity.this);
                        new AlertDialog.Builder(ArmazemInventarioActivity.this)
                                .setTitle("Notificação")
                                .setMessage("Documento criado no servidor.\n"+xarray)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Positive");

                                        finish();
                                    }
                                }).show();
                        // null makes the caller clear the list; the activity closes when the user
                        // confirms the dialog.
                        return null;
                    } else if(LoginActivity.dbconnector.equalsIgnoreCase("sage")) {

                    }
                    else
                    {

                        try {
                            // Executes all queued INSERTs and commits them together, then restores
                            // auto-commit.
                            statement.executeBatch();
                            con.commit();
                            con.setAutoCommit(true);
                            statement.clearBatch();

                            if(rs!=null) rs.close();
                            if(statement!=null) statement.close();

                        } catch (SQLException e) {
                            e.printStackTrace();
                            status="Erro ao executar o Batch - Commit";
                            senddata=0;
                            AppStatus.Wrong(ArmazemInventarioActivity.this);
                            AppStatus.Mensagem(ArmazemInventarioActivity.this,"Erro ao enviar para o servidor");

                            return list;
                        }

                        // Same clean-up as the script path: local rows for this warehouse are
                        // deleted only after the commit succeeded.
                        db.deleteInv(armv);

                        AppStatus.Ok(ArmazemInventarioActivity.this);
                        new AlertDialog.Builder(ArmazemInventarioActivity.this)
                                .setTitle("Notificação")
                                .setMessage("Documento criado no servidor.\n")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Positive");

                                        finish();
                                    }
                                }).show();
                        return null;
                    }
                } else {
                    // Reached for every connector when status is not "OK"; senddata is reset so a
                    // later reload only lists rows.
                    new AlertDialog.Builder(ArmazemInventarioActivity.this)
                            .setTitle("Notificação")
                            .setMessage("Erro ao enviar para o servidor.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("AlertDialog", "Positive");
                                    senddata = 0;
                                }
                            }).show();

                    senddata=0;
                }
            }
            /////////////////////////////

        }else {
            // No rows: returns null, and callers then clear the adapter and set vazio to 1.
            list.add(new ProductListClass("", "SEM ARTIGOS", "0", "0", "0", "0", "0", "0", "", "", "", "", "", ""));
            Log.e("cursor","NULOS");
            return null;
        }

        return list;
    }

    /**
     * Opens the numeric pad with a label chosen by posicao; the callback then acts on the typed
     * value according to posicao, which must be set before this call.
     */
    private void tecladonumerico()
    {
        NumPadActivity numpad = new NumPadActivity();

        if (posicao==1) {
            numpad.setAdditionalText("Identificador");
        } else if (posicao==2) {
            numpad.setAdditionalText("Referencia");
        } else if (posicao==3) {
            numpad.setAdditionalText("Quantidade");
        } else if (posicao==4) {
            numpad.setAdditionalText("Armazem");
        } else if (posicao==5) {
            // The label for posicao 5 includes what db.getAllInv() returns, next to the word
            // Armazem.
            numpad.setAdditionalText("Armazem " + db.getAllInv());
        }

        numpad.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String mValue) {
                if(posicao==1) {

                }
                else if(posicao==2)
                {

                }
                else if(posicao==3)
                {
                    // A count is stored only when it came from the filter Enter key and the value
                    // is not empty; anything else is reported as cancelled.
                    if(lanca==1 && mValue.length()!=0)
                    {
                        // If the typed code maps to a reference, the field is replaced by it so
                        // update_inventario receives the reference.
                        String tempref = db.getRefArtigo(filtro.getText().toString().trim());
                        if (!tempref.isEmpty()) {
                            filtro.setText(tempref);
                        }

                        // Writes the typed value for that article in the current warehouse key;
                        // the list is reloaded only when the helper returns 1.
                        int update = db.update_inventario(ArmazemInventarioActivity.this, filtro.getText().toString().trim(),armazem, mValue);

                        if(update==1) {
                            modelArrayList = getModel();
                            if (modelArrayList != null) {
                                ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                                lv.setAdapter(ListAdapter_Inventario);
                                vazio = 0;
                            } else {
                                lv.setAdapter(null);
                                vazio = 1;
                            }
                        }

                    }
                    else
                    {
                        AppStatus.Toast(ArmazemInventarioActivity.this, "Cancelado");
                    }
                    // The field is cleared and refocused after each entry, so the next code can be
                    // scanned or typed straight away.
                    txtfiltro = "";
                    ((EditText) findViewById(R.id.inputFiltro)).setText("");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            filtro.requestFocus();
                        }
                    }, 100);

                }
                else if(posicao==4) {
                    // A typed warehouse becomes both local key and server warehouse, and a
                    // download starts; empty input only shows an error.
                    armazem=mValue;
                    armerp=armazem;
                    if (armazem.trim().length() != 0) {
                        pullWakeLock();
                        db.resetInv(mValue);
                        new SyncDocumentosSQL().execute();
                    } else {
                        AppStatus.Mensagem(ArmazemInventarioActivity.this,"Armazem Inválido");
                    }
                }
                else if(posicao==5) {
                    // Loads rows already on the device for the typed warehouse. tenhodados becomes
                    // 1 only if rows were found, and empty input closes the screen.
                    armazem=mValue;
                    armerp=armazem;
                    if (armazem.trim().length() != 0) {
                        //só carregar produtos
                        lanca=0;
                        modelArrayList = getModel();
                        if (modelArrayList != null) {
                            ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                            lv.setAdapter(ListAdapter_Inventario);
                            vazio = 0;
                            MainScreenActivity.tenhodados = 1;
                        } else {
                            lv.setAdapter(null);
                            vazio = 1;
                        }
                    } else {
                        finish();
                    }
                }

                return null;
            }

            @Override
            public String numPadCanceled() {
                Toast.makeText(getApplicationContext(),"Cancelado",Toast.LENGTH_SHORT).show();

                return null;
            }

        });

    }


    /**
     * Keeps the screen on (dimmed) during a download; every call creates and acquires a new lock
     * object held in mWakeLock.
     */
    public void pullWakeLock() {
        android.os.PowerManager pm = (android.os.PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Expects mWakeLock to have been set by pullWakeLock before.
     */
    public void releaseWakeLock() {
        mWakeLock.release();
    }

    @Override
    public void onBackPressed() {

        Sair();

    }

    /**
     * Asks for confirmation only when counted data is loaded; otherwise it leaves at once.
     */
    private void Sair() {
        if (MainScreenActivity.tenhodados==1) {
            AlertDialog alertDialog = new AlertDialog.Builder(ArmazemInventarioActivity.this).create();
            alertDialog.setTitle("Sair?");
            alertDialog.setMessage("Deseja mesmo Sair.\nContinuar ?");
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } else {
            finish();
        }
    }


    /**
     * Uses the shared menu layout: opt1 becomes Download, opt2 Upload and opt3 Apagar, while opt4
     * and opt5 are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        android.view.MenuItem item = menu.findItem(R.id.opt3);
        item.setIcon(R.drawable.ic_action_discard);
        item.setTitle("Apagar");
        item.setVisible(true);

        android.view.MenuItem item4 = menu.findItem(R.id.opt1);
        item4.setIcon(R.drawable.ic_action_download);
        item4.setTitle("Download");
        item4.setVisible(true);

        android.view.MenuItem item8 = menu.findItem(R.id.opt2);
        item8.setIcon(R.drawable.ic_action_upload);
        item8.setTitle("Upload");
        item8.setVisible(true);

        android.view.MenuItem item12 = menu.findItem(R.id.opt4);
        item12.setIcon(R.drawable.ic_action_search);
        item12.setTitle("Procurar");
        item12.setVisible(false);

        android.view.MenuItem item16 = menu.findItem(R.id.opt5);
        item16.setIcon(R.drawable.ic_action_accept);
        item16.setVisible(false);

        return true;
    }

    ///////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            return true;

            // Without loaded data it behaves like the first download; with data it first warns
            // that local rows will be wiped and imported again.
            case R.id.opt1:
                if(MainScreenActivity.tenhodados==0) {
                    if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                        if (armazem.trim().length() != 0) {
                            pullWakeLock();
                            db.resetInv(armazem);
                            new SyncDocumentosSQL().execute();
                        } else {
                            posicao = 4;
                            tecladonumerico();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(ArmazemInventarioActivity.this).create();
                    alertDialog.setTitle("Deseja continuar?");
                    alertDialog.setMessage("Os dados no dispositivo serão apagados e importados novamente!");
                    alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        //temos armazem, vai para o ultimo passo, download ou carregar tabela
                        if (armazem.trim().length() != 0) {
                            pullWakeLock();
                            db.resetInv(armazem);
                            new SyncDocumentosSQL().execute();
                        } else {
                            AppStatus.Mensagem(ArmazemInventarioActivity.this,"Armazem Inválido");
                        }
                        }
                    });
                    alertDialog.show();
                }
                return true;

            // After confirmation, getModel runs with senddata 0 to check that rows exist, then
            // again with senddata 1 to build and send the upload. For the "sage" connector only,
            // Enviadados then posts the JSON that the second pass built.
            case R.id.opt2:
                AlertDialog alertDialogr = new AlertDialog.Builder(ArmazemInventarioActivity.this).create();
                alertDialogr.setTitle("Continuar!!!");
                alertDialogr.setMessage("Deseja mesmo fazer a correção dos stock?");
                alertDialogr.setButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogr.setButton2("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        senddata = 0;
                        modelArrayList = getModel();
                        if (modelArrayList != null) {
                            ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                            lv.setAdapter(ListAdapter_Inventario);
                            vazio = 0;
                            senddata = 1;

                            modelArrayList = getModel();
                            if (modelArrayList != null) {
                                ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                                lv.setAdapter(ListAdapter_Inventario);
                                vazio = 0;

                                // Only for the "sage" connector is the send done here; the other
                                // connectors already sent inside the second getModel call.
                                if(LoginActivity.dbconnector.equalsIgnoreCase("sage")) {
                                    new Enviadados().execute();
                                }
                            } else {
                                lv.setAdapter(null);
                                vazio = 1;
                            }

                        } else {
                            lv.setAdapter(null);
                            vazio = 1;
                        }
                    }
                });
                alertDialogr.show();
                return true;

            // Deletes every local row for the current warehouse key and closes the screen.
            case R.id.opt3:
                AlertDialog alertDialogs = new AlertDialog.Builder(ArmazemInventarioActivity.this).create();
                alertDialogs.setTitle("Continuar?");
                alertDialogs.setMessage("Deseja mesmo apagar o inventario do armazem "+armazem);
                alertDialogs.setButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogs.setButton2("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        db.deleteInv(armazem);
                        finish();
                    }
                });
                alertDialogs.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the JSON document that getModel built to the DocumentoStock endpoint and turns the
     * reply into a document number.
     */
    class Enviadados extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemInventarioActivity.this);
            pDialog.setMessage("A Enviar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            try {

                // Relies on the senddata, jsonObject and array values left by the preceding
                // getModel call.
                if(senddata==1)
                {
                    if(LoginActivity.dbconnector.equalsIgnoreCase("sage")) {

                        jsonObject.put("lines",array);

                        JSONArray jsonArrayx;
                        jsonArrayx = new JSONArray();
                        jsonArrayx.put(extra);

                        postBody = jsonObject.toString();

                        // Sends the header plus lines as the request body; an IOException from the
                        // call is caught below and written to status.
                        resultado2 = AppStatus.post(postUrl, postBody);

                        jsonObject = null;
                        try {

                            // The reply must be a JSON object with TransSerial, TransDocument and
                            // TransDocNumber; e.g. "A", "FT" and "15.0" give "A/FT/15".
                            jsonObject=  new JSONObject(resultado2);
                            String serie = jsonObject.getString("TransSerial");
                            String serno = jsonObject.getString("TransDocument");
                            String docno = jsonObject.getString("TransDocNumber");
                            docno = docno.replace(".0","");
                            resultado2 = serie +"/"+serno +"/"+ docno;
                            // The document number is also stored in PrintingActivity.documento.
                            PrintingActivity.documento = resultado2;
                            DatabaseHandler.myquery = LoginActivity.dbprofile;

                            LogtoFile.add(datah.format(new Date())+" : Criado o documento : "+resultado2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            status="Erro :"+e.getMessage();
                        }

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                status="Erro :"+e.getMessage();
            } catch (JSONException e) {
                // A failure while adding the lines is rethrown unchecked rather than stored in
                // status.
                throw new RuntimeException(e);
            }

            return null;
        }

        /**
         * status still holds the "OK" left by getModel unless this task stored an error; on
         * success the confirming tap deletes the local rows for the warehouse key captured here
         * and closes the screen.
         */
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();

            if(status=="OK") {

                final String finalArm = armazem;
                new AlertDialog.Builder(ArmazemInventarioActivity.this)
                        .setTitle("Notificação")
                        .setMessage("Criado o documento : "+resultado2)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Positive");
                                db.deleteInv(finalArm);
                                finish();
                            }
                        }).show();

                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }
            else
            {
                // On failure senddata goes back to 0 and the local rows are kept for another try.
                senddata = 0;
                new AlertDialog.Builder(ArmazemInventarioActivity.this)
                        .setTitle("Notificação")
                        .setMessage("Erro ao criar o Documento no ERP")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Positive");
                            }
                        }).show();
            }
        }
    }



    /**
     * Downloads stock for the current warehouse from the server into tabinv, replacing that
     * warehouse's rows for the profile, then reloads the list on the main thread. It marks
     * runningsync while working and sets tenhodados when the download succeeded.
     */
    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemInventarioActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            // Fixes the current orientation so turning the device during the download does not
            // recreate the activity; in landscape, rotation 90 keeps landscape and any other
            // rotation gives reverse landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display.getRotation() == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

            connectionClass = new SqlConnectionClass();
            Connection connection = connectionClass.CONN();

            // Blocks other downloads until onPostExecute sets it back to "0".
            MainScreenActivity.runningsync = "1";
            database = db.getWritableDatabase();
            // Local rows for this profile and warehouse key are deleted before the connection
            // check, so a failed download leaves this warehouse empty on the device.
            database.delete("tabinv", "dbprofile LIKE ? and armazem=?", new String[]{LoginActivity.dbprofile, armazem});

            ps = null;
            rs = null;
            erro = 0;
            try {

                if (connection == null) {
                    status = "Erro ao ligar ao SQL server";
                    erro = 1;
                    Log.e("Log", status);
                } else {
                    status = "Recebendo Dados";
                    publishProgress("Recebendo Dados");
                    Log.e("Log", status);

                    String[] parametros = new String[0];

                    // Chooses the server query and its parameters by connector; parametros is
                    // bound in order to the ? markers below, so each query must have exactly as
                    // many markers as entries.
                    if(LoginActivity.dbconnector.startsWith("3bcsql")) {

                        // The daily count calls the contaartigos procedure with the store code;
                        // its rows are read with the column names Codigo, Descricao and Stock.
                        if(invdia==1){
                            SqlConnectionClass.sqlquery ="exec contaartigos ?";
                            parametros = new String[]{armerp.trim()};
                        } else {
                            SqlConnectionClass.sqlquery ="select exs.art_loj as armazem,exs.art_ref as referencia,art.art_cbp as codbarras,art_dcr as descricao,CAST(art.art_pcu AS DECIMAL(7,2)) as custo,'' as lote,'' as validade,'' as cor,'' as tamanho,'' as cordcr,'' as tamanhodcr,'' as nserie,CAST(exs.art_qnt AS DECIMAL(7,2)) as quantidade from exs inner join art on exs.art_ref=art.art_ref where exs.art_loj=0 and art_dcr!='' and exs.art_loj=? and exs.art_ref = ? ";
                            parametros = new String[]{armerp, pid};
                        }

                    } else if (LoginActivity.dbconnector.startsWith("sage")) {

                            // tipoproduto 2 reads lots and expiry dates, anything else the box
                            // stock map; the next check then sets the query again for every case.
                            if(tipoproduto==2) {
                                SqlConnectionClass.sqlquery = "select CONCAT(PropertyValue1,' - ',CASE WHEN ExpirationDate is null THEN '1900-01-01' ELSE CAST(ExpirationDate as date) END)  as ART_LOJ, PropertyValue1 as Propriedade,CASE WHEN ExpirationDate is null THEN '1900-01-01' ELSE CAST(ExpirationDate as date) END as Validade," +
                                        "PhysicalQty as ART_QNT " +
                                        "from StockProperty  Where ItemID = ? and WarehouseID = ? and (" +
                                        "CAST(ExpirationDate as date)>getdate()-150 or ExpirationDate is null) order by WarehouseID,ExpirationDate DESC";
                                parametros = new String[]{pid.trim(), armerp.trim()};
                            } else
                            {
                                SqlConnectionClass.sqlquery ="IF OBJECT_ID (N'MEGA_Mapa_armazem_stock', N'U') IS NOT NULL\t\n" +
                                        "SELECT TOP (1000) '' as Propriedade,'' as Validade,MEGA_Mapa_armazem_caixa.id as LOJAID, MEGA_Mapa_armazem_caixa.code as ART_LOJ,[unidades] as ART_QNT,[ean]\n" +
                                        "FROM MEGA_Mapa_armazem_stock inner join MEGA_Mapa_armazem_caixa on MEGA_Mapa_armazem_stock.id_caixa=MEGA_Mapa_armazem_caixa.id \n" +
                                        "inner join MEGA_Mapa_armazem_movel on MEGA_Mapa_armazem_caixa.id_movel=MEGA_Mapa_armazem_movel.id and armazem=? where sku = ? order by sku,MEGA_Mapa_armazem_caixa.code";
                                parametros = new String[]{armerp, pid};
                            }

                            // With cortam not starting with "S" and tipoproduto other than 1,
                            // stock is read for one item and warehouse, one row per lot when lots
                            // exist; otherwise the whole warehouse is read per colour and size.
                            if (!LoginActivity.cortam.startsWith("S") && tipoproduto!=1) {

                                SqlConnectionClass.sqlquery="select Stock.warehouseid as armazem,stock.itemid as referencia,item.BarCode as codbarras,itemnames.Description as descricao,CAST(item.AverageCostPrice AS DECIMAL(7,2)) as custo\n" +
                                    ",CASE WHEN PropertyValue1 is null THEN '' ELSE PropertyValue1 END as lote,CASE WHEN ExpirationDate is null THEN '1900-01-01' ELSE CAST(ExpirationDate as date) END as validade\n" +
                                    ",'' as cor,'' as tamanho,'' as cordcr,'' as tamanhodcr, '' as nserie,CASE WHEN PropertyValue1 is null THEN CAST(stock.PhysicalQty AS DECIMAL(7,2)) ELSE CAST(StockProperty.PhysicalQty AS DECIMAL(7,2)) END as quantidade \n" +
                                    "from stock inner join item on stock.itemid=item.itemid inner join ItemNames on item.itemid=ItemNames.itemid and ItemNames.LanguageID='PTG' \n" +
                                    "left join StockProperty on Stock.ItemID=StockProperty.ItemID and StockProperty.WarehouseID=Stock.WarehouseID\n" +
                                    "where itemnames.Description!='' and Stock.ItemID = ? and stock.WarehouseID=?";
                                parametros = new String[]{pid, armerp};

                                } else {

                                // @c and @s count the 'C' and 'S' letters in ColorSizeItemBarCode
                                // and give the digits used for colour and size. For a 7-character
                                // item barcode "1234567", colour 3, size 42 and @c = @s = 2, the
                                // code becomes "12345670342" plus a check digit; a POSIdentity
                                // code wins when one exists.
                                SqlConnectionClass.sqlquery="DECLARE @c as int;SELECT  @c=LEN(RTRIM(ColorSizeItemBarCode)) - LEN(REPLACE(ColorSizeItemBarCode, 'C', '')) FROM [ConfSystem];DECLARE @s as int; SELECT  @s=LEN(RTRIM(ColorSizeItemBarCode)) - LEN(REPLACE(ColorSizeItemBarCode, 'S', '')) FROM [ConfSystem];select warehouseid as armazem," +
                                        "stock.itemid as referencia," +
                                        "CASE WHEN POSIdentity.POSItemID is not null THEN POSIdentity.POSItemID ELSE " +
                                        //TEM COR
                                        "CASE WHEN stock.ColorID!=0 THEN " +
                                        //DIGITO DE CONTROLO=7
                                        "iif(len(Item.BarCode)=7,CONCAT(CONCAT(Item.BarCode,RIGHT('00000'+CAST(Stock.ColorID AS VARCHAR(5)),@c),RIGHT('00000'+CAST(Stock.SizeID AS VARCHAR(5)),@s)),dbo.sfn_ean_chkdigit(CONCAT(Item.BarCode,RIGHT('00000'+CAST(Stock.ColorID AS VARCHAR(5)),@c),RIGHT('00000'+CAST(Stock.SizeID AS VARCHAR(5)),@s)) )),'') " +
                                        //ELSE BARCODE
                                        "ELSE Item.BarCode END " +
                                        "END as codbarras," +
                                        "itemnames.Description as descricao," +
                                        "CAST(item.AverageCostPrice AS DECIMAL(7,2)) as custo," +
                                        "'' as lote," +
                                        "'' as validade," +
                                        "stock.ColorID as cor," +
                                        "stock.SizeID as tamanho," +
                                        "Color.Description as cordcr," +
                                        "Size.Description as tamanhodcr," +
                                        "'' as nserie," +
                                        "CAST(stock.PhysicalQty AS DECIMAL(7,2)) as quantidade," +
                                        "stock.BinLocation," +
                                        "stock.BinLocation as BinLocation2 " +
                                        "from stock " +
                                        "inner join item on stock.itemid=item.itemid " +
                                        "inner join ItemNames on item.itemid=ItemNames.itemid and ItemNames.LanguageID='PTG' " +
                                        "left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and stock.ColorID=POSIdentity.ColorID and stock.SizeID=POSIdentity.SizeID " +
                                        "left join Color on stock.ColorID=Color.ColorID " +
                                        "left join Size on stock.SizeID=Size.SizeID " +
                                        "where itemnames.Description!='' " +
                                        "and stock.WarehouseID=?";
                                parametros = new String[]{armerp};
                                }

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery ="XXX";

                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery ="XXX";



                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery ="XXX";



                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery ="XXX";

                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);

                    // Parameters are bound by 1-based position, e.g. {armerp, pid} fills the first
                    // ? with the warehouse and the second with the product.
                    ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < parametros.length; i++) {
                        ps.setString(i + 1, parametros[i]);
                    }

                    rs = ps.executeQuery();
                    status = "Integrando Dados";
                    publishProgress("Integrando Dados");

                    Log.e("Log", status);
                    // Set to 1 before reading so a query that returns no rows ends as a failure;
                    // only a row that is read clears it.
                    erro = 1;

                    try {

                        database.beginTransaction();

                        while (rs.next()) {
                            try {
                                ContentValues initialValues = new ContentValues();

                                String returnedString = "";


                                // The daily count result only has code, description and stock, so
                                // the other columns are stored empty and the count starts at 0.
                                if(invdia==1) {
                                    initialValues.put("armazem", armazem);
                                    initialValues.put("codbarras", rs.getString("Codigo").trim());
                                    initialValues.put("referencia", rs.getString("Codigo").trim());
                                    initialValues.put("descricao", rs.getString("Descricao").trim());
                                    initialValues.put("custo", "0");
                                    initialValues.put("lote","");
                                    initialValues.put("validade", "");
                                    initialValues.put("cor", "");
                                    initialValues.put("tamanho", "");
                                    initialValues.put("quantidade",  rs.getString("Stock").trim());
                                    initialValues.put("cordcr", "");
                                    initialValues.put("tamanhodcr", "");
                                    initialValues.put("nserie", "");
                                    initialValues.put("estado", "9");
                                    initialValues.put("dtalt", "1900-01-01");
                                    initialValues.put("dbprofile", LoginActivity.dbprofile);
                                    initialValues.put("contagem", "0");

                                } else
                                {
                                    if (LoginActivity.dbconnector.startsWith("sage") && LoginActivity.cortam.startsWith("S")) {
                                        if(rs.getString("BinLocation2")!=null && rs.getString("BinLocation2").trim().length()!=0) {
                                            returnedString = "( " + rs.getString("BinLocation2").trim() + " )";
                                        } else {
                                            returnedString = "( " + rs.getString("BinLocation").trim() + " )";
                                        }
                                    }

                                    initialValues.put("armazem", armazem);
                                    initialValues.put("codbarras", rs.getString("codbarras").trim());
                                    initialValues.put("referencia", rs.getString("referencia").trim());
                                    initialValues.put("descricao", rs.getString("descricao").trim());

                                    initialValues.put("custo", rs.getString("custo").trim());
                                    initialValues.put("lote", rs.getString("lote").trim());
                                    initialValues.put("validade", rs.getString("validade").trim());
                                    initialValues.put("cor", rs.getString("cor").trim());
                                    initialValues.put("tamanho", rs.getString("tamanho").trim());
                                    initialValues.put("quantidade", rs.getString("quantidade").trim());
                                    initialValues.put("cordcr", rs.getString("cordcr").trim());
                                    initialValues.put("tamanhodcr", rs.getString("tamanhodcr").trim());
                                    initialValues.put("nserie", rs.getString("nserie").trim());
                                    initialValues.put("estado", "9");
                                    initialValues.put("dtalt", "1900-01-01");
                                    initialValues.put("dbprofile", LoginActivity.dbprofile);
                                    //COLOCAR A QUANTIDADE INICIAL
                                    if(qntsistema==1){
                                        // Only the integer part of the system quantity seeds the
                                        // count, e.g. "12.50" gives "12"; the regex escapes the
                                        // dot so it is taken literally.
                                        initialValues.put("contagem", rs.getString("quantidade").trim().split("\\.")[0]);
                                    } else {
                                        initialValues.put("contagem", "0");
                                    }
                                }


                                // A successful row resets the error to 0 unless an earlier row
                                // failed, so erro 2 survives to the end.
                                if (erro != 2) {
                                    erro = 0;
                                    status = "";
                                }

                                database.insert("tabinv", null, initialValues);

                            } catch (Exception e) {
                                // 2: a row was not stored; the rows after it do not clear this
                                erro = 2;
                                status = "Erro ao integrar dados. Alguns artigos não foram recebidos.";
                            }

                        }

                        // All inserts are committed in one transaction, including the rows read
                        // before a failed one.
                        database.setTransactionSuccessful();
                        database.endTransaction();


                    } catch (Exception e) {
                        // A failure around the transaction turns a clean state into 1 but keeps 2
                        // if rows were already lost.
                        if (erro == 0) erro = 1;
                    }
                }
            } catch (Exception e) {
                status = "Não foram devolvidos resultados INV";
                Log.e("Log", status);
                erro = 1;
            }

            // Closes the local database and the server objects whether the download succeeded or
            // not.
            database.close();
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (connection != null) connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.e("Log Final", status);
            return status;

        }


        /**
         * Shows the status field, which doInBackground sets to the same text it passes to
         * publishProgress.
         */
        protected void onProgressUpdate(String... f_url) {
            super.onProgressUpdate(f_url);
            pDialog.setMessage(status);
        }

        /**
         * Runs on the main thread: it sets tenhodados only for erro 0, otherwise shows the status
         * text, then releases the wake lock, frees the sync flag and reloads the list in either
         * case.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            pDialog.dismiss();

            if (erro == 0) {
                MainScreenActivity.tenhodados = 1;

            }
            else
            {
                AppStatus.Mensagem(ArmazemInventarioActivity.this, status);
            }

            releaseWakeLock();
            MainScreenActivity.runningsync="0";
            /////////////////////////

            AppStatus.Ok(ArmazemInventarioActivity.this);
            // Reloads without a count entry and without an upload, since senddata is not 1 during
            // a normal download.
            lanca=0;
            modelArrayList = getModel();
            if(modelArrayList!=null) {
                ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                lv.setAdapter(ListAdapter_Inventario);
                vazio = 0;
            } else {
                lv.setAdapter(null);
                vazio = 1;
            }
            // Focus returns to the filter field after 100 ms so scanning can start once the list
            // is shown.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    filtro.requestFocus();
                }
            }, 100);
            //////////////////////////
        }
    }





}
