/*
 * Records label requests for products typed or scanned by an operator, using a remote SQL
 * connection for product lookups and a local database for recent history. onCreate opens the JDBC
 * connection when the server is reachable, shows the newest label movements and starts
 * LoadEtiquetasSQL to fill the label-type spinner. When inputCod loses focus, ConsultaProdutoSQL
 * looks the code up on a background thread and writes the canonical reference, description and
 * final price back into the form. btnLanca then validates the form and inserts the label through
 * SqlHandler; with the auto checkbox on, the lookup clicks it itself. The tasks and UI callbacks
 * pass data through shared fields such as artigo, con, ps, rs, size, z and pDialog.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

public class ArmazemEtiqActivity extends AppCompatActivity {

    /**
     * Obtained at field initialisation, so the singleton handler receives the activity as its
     * context before onCreate runs.
     */
    DatabaseHandler db=DatabaseHandler.getInstance(this);

    ListView lv;
    ListAdapter2Cor adapter;
    /**
     * Backing list for the ListView adapter; the loaders replace it and btnLanca appends one map
     * per successful insert.
     */
    ArrayList<HashMap<String, String>> list;
    ArrayList<HashMap<String, String>> Linhas;
    HashMap<String, String> queryValues;

    Spinner spetiquetas;
    EditText inputCod,inputLote,inputValidade,inputDestino,inputQnt,inputDcr,inputPVP;
    Button btnLanca;
    CheckBox chk;
    ImageButton btnBarcode;
    LinearLayout layVal,layLote,layDestino,layLabel,layCod2;;

    /**
     * Code being looked up, copied from inputCod on focus loss or from a scan result;
     * ConsultaProdutoSQL reads it on its background thread.
     */
    String artigo="";
    /**
     * Shortened form of artigo derived in ConsultaProdutoSQL and bound only as one barcode
     * parameter of the query for one connector.
     */
    String artigo8="";
    String PVPA="0";
    String PVOA="0";
    String pikok="0";

    String cab,lin,data;
    int icab,ilin;

    Connection con;
    SqlConnectionClass connectionClass;

    Statement s;
    ResultSet rs;
    PreparedStatement ps;

    /**
     * size works as a 0/1 flag from ConsultaProdutoSQL.doInBackground to onPostExecute, meaning
     * the result set in rs has at least one row.
     */
    int size=0,etq=0,linha=0;
    String myquery;
    /**
     * Status text of the last lookup; any value beginning with "Erro" makes onPostExecute show the
     * no-connection message.
     */
    String z;
    Cursor cursor;

    private static final String TAG_SUCCESS = "success";
    /**
     * Each task's onPreExecute assigns a new dialog here, and its onPostExecute dismisses
     * whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();

    /**
     * Set by Movimenta on its background thread: 1 when the response's success value equals 1, 0
     * otherwise, unchanged when the JSON has no such key.
     */
    int guardado;

    /**
     * Static list of label types; LoadEtiquetasSQL fills it, hands it to the spinner adapter, then
     * points the field at a new empty list.
     */
    public static List<String> ArrayEtiq = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_etiquetas);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.etiquetas));
        setSupportActionBar(toolbar);
        String app=getString(R.string.app_name);
        boolean comtec=app.startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get Server Values
        if (AppStatus.getInstance(this).isServerAvailable()) {

            // The connection is opened on the main thread here; when the server is unreachable con
            // stays null and ConsultaProdutoSQL tries to connect again before each lookup.
            connectionClass = new SqlConnectionClass();        // Connection Class Initialization
            con = connectionClass.CONN();        // Connect to database
        } else {
            con = null;
            AppStatus.getInstance(this);
            AppStatus.Mensagem(this,"Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        inputCod=(EditText) findViewById(R.id.inputCod);
        inputLote=(EditText) findViewById(R.id.inputLote);
        inputValidade=(EditText) findViewById(R.id.inputValidade);
        inputDestino=(EditText) findViewById(R.id.inputDestino);
        inputQnt=(EditText) findViewById(R.id.inputQnt);
        inputPVP=(EditText) findViewById(R.id.inputPVP);
        inputDcr=(EditText) findViewById(R.id.inputDcr);

        spetiquetas=(Spinner) findViewById(R.id.spetiquetas);

        lv=(ListView) findViewById(R.id.listview);

        chk=(CheckBox) findViewById(R.id.chkauto);
        btnLanca=(Button) findViewById(R.id.btnLanca);

        layVal=(LinearLayout) findViewById(R.id.layVal);
        layLote=(LinearLayout) findViewById(R.id.layLote);
        layDestino=(LinearLayout) findViewById(R.id.layDestino);
        layCod2=(LinearLayout) findViewById(R.id.layCod2);

        layVal.setVisibility(View.GONE);
        layLote.setVisibility(View.GONE);
        // Validity, lot and second-code rows are always hidden; the destination row stays visible
        // only for connectors whose prefix is "3bc".
        if(!LoginActivity.dbconnector.startsWith("3bc")){
            layDestino.setVisibility(View.GONE);
        }
        layCod2.setVisibility(View.GONE);

        // Auto mode is on by default, so a lookup that returns a non-empty price submits the label
        // without a tap on btnLanca.
        chk.setChecked(true);

        spetiquetas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                // The chosen label type becomes the destination text btnLanca sends, even when the
                // destination row itself is hidden.
                inputDestino.setText(spetiquetas.getSelectedItem().toString().trim());

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //verificar a permissao da camara
                if (ContextCompat.checkSelfPermission(ArmazemEtiqActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    //TEM PERMISSAO GRANTED
                    IntentIntegrator scanIntegrator = new IntentIntegrator(ArmazemEtiqActivity.this);
                    // Starts the external scanner; its result comes back through onActivityResult
                    // and is parsed there.
                    scanIntegrator.addExtra("ASSUME_GS1", true);
                    scanIntegrator.initiateScan();
                } else {
                    //NÂO TEM PERMISSAO GRANTED
                    AppStatus.Mensagem(ArmazemEtiqActivity.this,"Deve permitir á aplicação a utilização da Camera!\r\n" +
                            "Poderá fazer isso nas definições do Android.");
                }
            }
        });

        inputQnt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only an Enter key-down event moves focus to btnLanca; IME actions that arrive
                // with a null event return false so the default editor handling still runs.
                if (event != null&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)&&event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    btnLanca.requestFocus();
                    return true;
                }
                return false;

            }

        });

        // Checks run in a fixed order and each failure returns before any insert: code required,
        // quantity checked or defaulted, destination required or defaulted.
        btnLanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try {
                    if (inputCod.length() == 0) {
                        Toast.makeText(getApplicationContext(),"Introduza a Referencia",Toast.LENGTH_LONG).show();
                        return;
                    }
                }catch (NullPointerException ex){
                    ex.printStackTrace();
                }

                try {
                    // A comma is turned into a dot before parsing, so "2,5" becomes "2.5" and
                    // passes; "0" or "abc" is rejected; an empty field is set to "1" in the next
                    // branch.
                    if (inputQnt.getText().toString().trim().length() > 0 && !qntValida(inputQnt.getText().toString().trim().replaceAll(",", "."))){
                        Toast.makeText(getApplicationContext(),"Introduza a Quantidade entre 1-1000",Toast.LENGTH_LONG).show();
                        return;
                    }else if (inputQnt.length() == 0){
                        inputQnt.setText("1");
                    }
                }catch (NullPointerException ex){
                    ex.printStackTrace();
                }

                try {
                    if (inputDestino.length() == 0) {
                        // For this one connector prefix an empty destination is filled with fixed
                        // text instead of stopping the submit.
                        if(LoginActivity.dbconnector.startsWith("sage")){
                            inputDestino.setText("Eiqueta");
                        }else {
                            Toast.makeText(getApplicationContext(), "Introduza o Tipo da Etiqueta", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }catch (NullPointerException ex){
                    ex.printStackTrace();
                }

                queryValues = new HashMap<String, String>();
                String cod = inputCod.getText().toString();
                String lote = inputLote.getText().toString();
                String origem = inputValidade.getText().toString();
                String destino = inputDestino.getText().toString();
                String qnt= inputQnt.getText().toString();
                queryValues.put("artigo",cod.trim());
                queryValues.put("descricao",cod.trim());
                queryValues.put("lote",lote.trim());
                queryValues.put("validade",origem.trim());
                queryValues.put("origem","Etiquetas");
                queryValues.put("destino",destino.trim());
                queryValues.put("quantidade",qnt.trim().replaceAll(",", "."));
                queryValues.put("tipo","Q");
                queryValues.put("estado","9");
                queryValues.put("operador",LoginActivity.dbvendedor);
                queryValues.put("dbprofile",LoginActivity.dbprofile);

                SqlHandler sqlh = new SqlHandler();

                // The insert runs synchronously on the main thread; its outcome is read afterwards
                // from statusMessage, where "OK" means success and any other text is shown as the
                // error.
                sqlh.InsereEtiquetaSQL(cod, qnt, destino);

                if(sqlh.statusMessage=="OK"){
                    inputCod.setText("");
                    inputLote.setText("");
                    inputValidade.setText("");
                    inputQnt.setText("");
                    inputCod.requestFocus();
                    Toast.makeText(getApplicationContext(),"Etiqueta de produto lançada",Toast.LENGTH_SHORT).show();

                    // The appended row uses the same keys the CarregaUltimasLinhas adapter maps
                    // (movref, movdes, movqnt, movlot, estado), so it renders like the loaded
                    // history rows.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("movref", cod.trim());
                    map.put("movlot", lote.trim());
                    map.put("movdes", destino.trim());
                    map.put("movqnt", qnt.trim().replaceAll(",", "."));
                    map.put("estado", "0");
                    // Before the first successful append, a leading empty map in the list is
                    // removed; init then stays 1, so later appends skip this check.
                    if(init==0 && list.size() > 0 && list.get(0).isEmpty())
                        list.remove(0);
                    init=1;
                    AppStatus.Ok(ArmazemEtiqActivity.this);
                    list.add(map);
                    adapter.notifyDataSetChanged();
                }else{
                    inputCod.setText("");
                    inputCod.requestFocus();
                    Toast.makeText(getApplicationContext(),sqlh.statusMessage,Toast.LENGTH_LONG).show();
                    AppStatus.Wrong(ArmazemEtiqActivity.this);
                }
            }

        });

        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with a non-empty code starts a lookup; the fields are cleared first
                // and ConsultaProdutoSQL refills inputCod with the reference it finds.
                if (hasFocus == false) {
                    if(inputCod.getText().toString().trim().length()>0) {
                        artigo = inputCod.getText().toString().trim();
                        inputCod.setText("");
                        inputDcr.setText("");
                        inputPVP.setText("");
                        inputQnt.setText("");
                        ConsultaProdutoSQL Cprod = new ConsultaProdutoSQL();
                        Cprod.execute();
                    }
                }
            }
        });

        // The local history loads synchronously before the spinner task starts, so list and
        // adapter exist before any label is added.
        CarregaUltimasLinhas();

        // Runs in the background and fills the spinner when it finishes; its dialog cannot be
        // cancelled meanwhile.
        LoadEtiquetasSQL loadetq = new LoadEtiquetasSQL();
        loadetq.execute();

    }

    /**
     * Bounds are inclusive: "1" and "1000" pass, "1000.5" and "0.5" fail, and text that does not
     * parse returns false instead of throwing.
     */
    private boolean qntValida(String q) {
        try {
            double v = Double.parseDouble(q);
            return v >= 1 && v <= 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The single JDBC connection shared by all lookups is closed only here, when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (con != null)
                con.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A non-null result means the request came from the scanner; any other result goes to the
        // superclass and the restart check below.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            String result = scanningResult.getContents();
            // Moving focus to inputQnt takes focus from inputCod when it had it, and its focus
            // listener then starts the product lookup.
            inputCod.setText(result);
            artigo = inputCod.getText().toString().trim();
            if(artigo.toString().length()>0){
                inputQnt.requestFocus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);

            //Reload Activity
            if (resultCode == 100) {
                // A result code of 100 from another screen relaunches this activity with its own
                // intent, which reloads history and label types.
                Intent i = getIntent();
                finish();
                startActivity(i);
            }
        }
    }

    /**
     * Stays 0 until the first successful insert; read and set only by the btnLanca handler.
     */
    int init = 0;
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {

        // The query goes out through the static DatabaseHandler.myquery field, which getLinhasStk
        // is called right after it is set.
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and (artigo LIKE " + DatabaseUtils.sqlEscapeString(artigo) +" )";
        list=db.getLinhasStk(0);
        Log.e("LIST", list.toString());
        // With no rows the previous adapter stays attached, while list now points at the empty
        // result.
        if(list.size()!=0) {
            // Getting adapter by passing xml data ArrayList
            adapter = new ListAdapter2Cor(this, list, R.layout.list_linhas_artigo, new String[]{"stkref", "stkloc", "stkqnt","stklot","estado"}, new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot,R.id.estado});;
            lv.setAdapter(adapter);

        }
        return list;
    }

    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {

        Toast.makeText(getApplicationContext(),"A Carregar movimentos...",Toast.LENGTH_SHORT).show();

        // Selects the 20 newest type "Q" movements of the current profile, newest first by id.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='Q' order by id DESC LIMIT 20 ";;
        list=db.getLinhasMov(0);
        if(list.size()!=0) {
            // Getting adapter by passing xml data ArrayList
            adapter = new ListAdapter2Cor(this, list, R.layout.list_linhas_artigo, new String[]{"movref", "movdes", "movqnt","movlot","estado"}, new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot,R.id.estado});;
            lv.setAdapter(adapter);
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_guardar:
                btnLanca.performClick();
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_cancel:
                inputCod.setText("");
                inputQnt.setText("");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the form fields and the login's connection settings to
     * MainScreenActivity.url_armazem_mov and reports success from the JSON reply.
     */
    class Movimenta extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemEtiqActivity.this);
            pDialog.setMessage("Comunicando...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the movement to the server
         */
        protected String doInBackground(String... args) {
            // Form values are read here when the task runs, not when it is started.
            String cod = inputCod.getText().toString();
            String lote = inputLote.getText().toString();
            String origem = inputValidade.getText().toString();
            String destino = inputDestino.getText().toString();
            String qnt= inputQnt.getText().toString();

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cod", cod));
            params.add(new BasicNameValuePair("lote", lote));
            params.add(new BasicNameValuePair("origem", origem));
            params.add(new BasicNameValuePair("destino", destino));
            params.add(new BasicNameValuePair("qnt", qnt));
            params.add(new BasicNameValuePair("tipo", "Q"));
            // origem was read from inputValidade, so the same text is sent as both the origem and
            // validade parameters.
            params.add(new BasicNameValuePair("validade", origem));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            // SQL Connection

            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

            JSONObject json = jsonParser.makeHttpRequest(MainScreenActivity.url_armazem_mov,
                    "POST", params);

            // check log cat fro response
            Log.d("Create Response", json.toString());

            // check for success tag
            try {
                // Reads the integer under "success"; a missing key throws JSONException, which is
                // caught and leaves guardado as it was.
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {

                    guardado = 1;
                } else {

                    guardado = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result){
            pDialog.dismiss();

            // On failure the form keeps its values so the operator can retry; on success the code,
            // lot, validity and quantity fields are cleared.
            if (guardado==0){
                try{
                    Toast.makeText(getApplicationContext(),"Não consegui comunicar o movimento.",Toast.LENGTH_LONG ).show();
                }catch (NullPointerException ex){
                    ex.printStackTrace();
                }
            }else {
                try{
                    Toast.makeText(getApplicationContext(),"Movimentado lancado com Sucesso",Toast.LENGTH_SHORT ).show();
                    inputCod.setText("");
                    inputLote.setText("");
                    inputValidade.setText("");
                    inputQnt.setText("");
                }catch (NullPointerException ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up artigo on the remote database; doInBackground leaves the open result set in rs, and
     * onPostExecute reads its first row on the main thread and then closes it.
     */
    class ConsultaProdutoSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemEtiqActivity.this);
            pDialog.setMessage("A Carregar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // z and size are reset first, so flags from an earlier lookup cannot leak into this
            // one.
            z = "";
            size = 0;

            // Codes starting with 29, 27, 22 or 20 keep their first 8 characters when they are 14
            // long, otherwise their first 7; e.g. "2912345678901" gives "2912345". Other codes
            // longer than 6 characters also keep 7, and shorter codes stay whole.
            artigo8 = artigo;
            if (artigo.startsWith("29") || artigo.startsWith("27") ||artigo.startsWith("22") || artigo.startsWith("20")) {
                if (artigo.trim().length() >= 7) {
                    if (artigo.length() == 14) {
                        artigo8 = artigo.substring(0, 8);
                    } else if (artigo.length() > 6) {
                        artigo8 = artigo.substring(0, 7);
                    }
                }
            }else if (artigo.length()>6){
                artigo8 = artigo.substring(0, 7);
            }

            try
            {
                //Muda comportamento com base no servidor (3bc, Sage, PHC)
                if (con == null) {
                    // A missing connection is retried before each lookup when the server is
                    // reachable; if it still fails, z records the error and no query runs.
                    if(AppStatus.getInstance(ArmazemEtiqActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();        // Connection Class Initialization
                        con = connectionClass.CONN();        // Connect to database
                    }
                }

                if (con == null) {
                    z = "Erro ao ligar ao server";
                }else {
                    // Values bound to the query placeholders, in order
                    List<String> queryParams = new ArrayList<String>();
                    // Each branch sets the shared SqlConnectionClass.sqlquery and adds values to
                    // queryParams in the exact order of its ? placeholders.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // A product matches by reference, by art_cbp or through the cba table.
                        // prcfinal is art_ppp when art_pmt is 1, else art_ven*(1-art_ppp/100)
                        // rounded to 2 places; e.g. art_ven 10 and art_ppp 20 give 8.00.
                        SqlConnectionClass.sqlquery="select art_ref,art_dcr,art_qnt,art_ven,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal from art where art_ref=?"
                                +" OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE ART_CBA=?) " ;
                        queryParams.add(artigo);
                        queryParams.add(artigo);
                        queryParams.add(artigo);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        // Same query as the branch above, except that ART_CBA is trimmed on both
                        // sides before it is compared.
                        SqlConnectionClass.sqlquery="select art_ref,art_dcr,art_qnt,art_ven,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal from art where art_ref=?"
                                +" OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE RTRIM(LTRIM(ART_CBA))=?) " ;
                        queryParams.add(artigo);
                        queryParams.add(artigo);
                        queryParams.add(artigo);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // Takes prices from the price line in LoginActivity.dbprice and matches by
                        // ItemID, by barcode (full code or artigo8) or through POSIdentity; the
                        // columns are aliased to the art_* names that onPostExecute reads.
                        SqlConnectionClass.sqlquery = "select " +
                                "(select top 1 CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) from ItemSellingPrices where ItemSellingPrices.SizeID=0 " +
                                "and ItemSellingPrices.ItemID=Item.ItemID and ItemSellingPrices.PricelineID=1) as art_ppp," +
                                "CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) AS prcfinal,Item.AvailableQty as art_qnt,Item.ItemID as art_ref," +
                                "ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) AS art_ven " +
                                "FROM ItemSellingPrices,ItemNames,Item left join POSIdentity on Item.ItemID=POSIdentity.PosItemID and POSIdentity.ItemID=?  " +
                                "where ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and Item.ItemID=ItemNames.ItemID " +
                                "and ItemNames.LanguageID='PTG' and ItemSellingPrices.PricelineID=? " +
                                "and (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? " +
                                "or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        // Six placeholders in order: the join ItemID, the price line, the ItemID
                        // match, the barcode, the shortened barcode, and the POSItemID subquery.
                        queryParams.add(artigo);
                        queryParams.add(LoginActivity.dbprice);
                        queryParams.add(artigo);
                        queryParams.add(artigo);
                        queryParams.add(artigo8);
                        queryParams.add(artigo);
                    }else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery="XXX" ;
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps=null;
                    // Parameters are bound by position with setString, counting from 1, as JDBC
                    // requires.
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < queryParams.size(); i++) {
                        ps.setString(i + 1, queryParams.get(i));
                    }
                    rs=null;
                    rs = ps.executeQuery();

                    // For these connectors, next() proves that a row exists and previous()
                    // rewinds, so the single next() in onPostExecute lands on the first row.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        if (rs.next()) {
                            size = 1;
                            rs.previous();
                        }
                    }else {
                        // isBeforeFirst is true only when the result set has rows and the cursor
                        // has not moved yet.
                        if (rs.isBeforeFirst()){
                            size = 1;
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any failure while connecting, preparing or querying sets z to an "Erro" text,
                // which onPostExecute reports as no server connection.
                e.printStackTrace();
                z = "Erro..";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            pDialog.dismiss();
            // size is 1 only when rows exist; a lookup with no rows and no error takes the "not
            // found" branch below.
            if(size!=0) {
                try {
                    try {
                        // Moves to the first row; null column values make trim throw, which the
                        // outer NullPointerException handler catches.
                        rs.next();
                        inputCod.setText(rs.getString("art_ref").trim());
                        inputDcr.setText(rs.getString("art_dcr").trim());
                        inputPVP.setText(rs.getString("prcfinal").trim());
                        // The auto-submit click runs after inputCod holds art_ref, so the label is
                        // inserted under the canonical reference rather than the scanned barcode.
                        if(chk.isChecked()){
                            if(rs.getString("prcfinal").trim().length()>0){
                                btnLanca.performClick();
                            }else{
                                AppStatus.Mensagem(ArmazemEtiqActivity.this,"Artigo sem Preço");
                            }
                        }
                    } catch (SQLException e){
                        e.printStackTrace();
                        z = "Erro SQL";
                        Log.e("Erro","Erro SQL");
                    }

                    } catch (NullPointerException ex){
                        ex.printStackTrace();
                        Log.e("Erro","Erro Null");
                    }
            }else if (!z.startsWith("Erro")) {
                Log.e("z",z);
                // Setting z to "OK" keeps the error block below from also firing after the "not
                // found" message.
                z = "OK";
                inputCod.setText("");
                inputDcr.setText("");
                inputPVP.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
                AppStatus.Wrong(ArmazemEtiqActivity.this);
                AppStatus.Mensagem(ArmazemEtiqActivity.this,"Produto não encontrado.\n"+artigo);
            }

            Log.e("zzz",z);
            // Entered only when connecting or querying failed; the form is cleared and focus
            // returns to the code field for a new attempt.
            if (z.startsWith("Erro")){
                inputCod.setText("");
                inputDcr.setText("");
                inputPVP.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
                AppStatus.Mensagem(ArmazemEtiqActivity.this,"Sem conexão ao Servidor.");
            }

            // The statement and result set are closed after every lookup, while con stays open for
            // the next one until onDestroy.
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

    /**
     * Fetches the label types on a background thread and binds them to spetiquetas when it
     * finishes.
     */
    class LoadEtiquetasSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemEtiqActivity.this);
            pDialog.setMessage("A Carregar etiquetas...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the screen stays blocked until the label types have loaded.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            SqlHandler sqlh = new SqlHandler();
            ArrayEtiq = new ArrayList<String>();
            // The empty string is passed straight through as getEtiquetas' argument; the returned
            // list replaces the one created on the line above.
            ArrayEtiq = sqlh.getEtiquetas("");
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            pDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {
                    // The adapter is built over the list ArrayEtiq points to at this moment; the
                    // selection listener then copies the first selected item into inputDestino.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ArmazemEtiqActivity.this, R.layout.spinner, ArrayEtiq);
                    spetiquetas.setAdapter(adapter);
                    // Reassigning the static field leaves the adapter with its own list, so the
                    // spinner keeps its entries while ArrayEtiq starts empty.
                    ArrayEtiq = new ArrayList<String>();
                }
            });
        }
    }
}
