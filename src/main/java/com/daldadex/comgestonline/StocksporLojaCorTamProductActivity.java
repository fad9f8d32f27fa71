/*
 * Shows one product's stock in one store, split by colour and size (or by lot or serial), read
 * directly from a SQL server over JDBC. onCreate reads the product id, store id, store name and
 * product type from the launching intent, then sets up the list. onResume starts LoadStocksSQL,
 * which picks a query by the LoginActivity.dbconnector prefix and binds the product and store to
 * it. It turns each result row into a map in StocksArray, then onPostExecute binds that list to
 * the ListView and shows a status toast. The loading field keeps a second load from starting while
 * one runs, and on the sage connector tapping a row opens a per-location drill-down screen.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class StocksporLojaCorTamProductActivity extends AppCompatActivity {

    // Progress Dialog
    private ProgressDialog pDialog;

    JSONParser jParser = new JSONParser();

    /**
     * One map per result row, keyed by the TAG_ constants and "CORTAMID". Each load builds a new
     * list, and the adapter created in onPostExecute reads whichever list this field holds at that
     * moment.
     */
    ArrayList<HashMap<String, String>> StocksArray;

    JSONArray stkart = null;

    /**
     * Created anew in onResume each time a load starts, just before the background task uses it to
     * open the connection.
     */
    SqlConnectionClass connectionClass;

    // Map keys
    private static final String TAG_LOJA = "loja";
    /**
     * These keys are shared between the row maps built in doInBackground and the key array given
     * to the adapter, so renaming one means changing both sides.
     */
    private static final String TAG_COR = "cor";
    private static final String TAG_TAM = "tam";
    private static final String TAG_STKART = "stkart";
    private static final String TAG_QNT = "qnt";

    /**
     * Intent extra names used both to read the incoming product and store ids and to pass them on
     * to the drill-down activity.
     */
    private static final String TAG_PID = "pid";
    private static final String TAG_PIDLOJ = "pidloj";
    private static final String TAG_SUCCESS = "success";

    /**
     * Kept as fields, so the latest load's statement and result set are still referenced when
     * SqlConnectionClass.fecha runs in its finally block. statusMessage is written on the
     * background thread and read in onPostExecute, and every path through doInBackground sets it.
     */
    PreparedStatement ps;
    ResultSet rs;
    String statusMessage;

    ListView lv;

    // Passed parameters
    String pid,pidloj,nomeloja;
    /**
     * Defaults to 0 when the intent has no "tipoproduto" extra. Only the phc connector uses it,
     * choosing a query for values 1 to 4, and it is forwarded unchanged on drill-down.
     */
    int tipoproduto=0;
    /**
     * Holds 1 while a load is running: it is set in onResume and cleared in onPostExecute. A
     * resume during a load starts no second task, but any resume after a finished load reloads, so
     * returning from the drill-down screen refreshes the list.
     */
    int loading=0;
    TextView txtp1, txtp2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stocks_product_loja);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.stocklojascortam));
        setSupportActionBar(toolbar);

        String app_name=getString(R.string.app_name);
        app_name.startsWith("3bc");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lv=(ListView) findViewById(R.id.list);

        // Obtenha os parametros  passados via intent anterior
        Intent i = getIntent();

        // Obtenha ean codigo do produto
        pid = i.getStringExtra(TAG_PID);
        pidloj = i.getStringExtra(TAG_PIDLOJ);
        nomeloja = i.getStringExtra("nomeloja");
        tipoproduto = i.getIntExtra("tipoproduto",0);

        Log.d("chegou pid e:", pid);
        Log.d("chegou pidloj e:", pidloj);
        Log.d("chegou nomeloj e:", nomeloja);


        // mostra nome loja e codigo produto
        txtp1 = (TextView) findViewById(R.id.p1);
        // The store name and the product id form the header above the list.
        txtp1.setText(nomeloja);
        txtp2 = (TextView) findViewById(R.id.p2);
        txtp2.setText(pid);

        // Hashmap para lista
        StocksArray = null;
        // Starts empty, so if the first load fails before building a new list, the adapter gets an
        // empty list rather than null. On later loads that fail early, the previous result stays
        // in place.
        StocksArray = new ArrayList<HashMap<String, String>>();
        lv.setFastScrollEnabled(true);


        // on selecting single product
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Drill-down works only on the sage connector, whose query alone returns CORTAMID.
                // Every other connector just shows a toast.
                if (LoginActivity.dbconnector.startsWith("sage")) {

                    // faz drill down na lisview e manda o pid do cortamid para outra intent
                    String stkcor = ((TextView) view.findViewById(R.id.stkcor)).getText().toString();
                    String stktam = ((TextView) view.findViewById(R.id.stktam)).getText().toString();
                    String cortamid = ((TextView) view.findViewById(R.id.cortamid)).getText().toString();

                    // Starting new intent
                    Intent in = new Intent(getApplicationContext(), StocksporLojaCorTamLocaisProductActivity.class);
                    // sending pid to next activity
                    in.putExtra(TAG_PID, cortamid);
                    // The next activity receives the CORTAMID, built by the sage query as
                    // ItemID.ColorID.SizeID, under the pid key in place of the product id. Store
                    // id, store name, type, colour and size pass through as they are, and the
                    // activity is started with request code 100.
                    in.putExtra(TAG_PIDLOJ, pidloj);
                    in.putExtra("nomeloja",nomeloja);
                    in.putExtra("tipoproduto",tipoproduto);
                    in.putExtra("cor",stkcor);
                    in.putExtra("tam",stktam);

                    Log.d("pidref vai:", cortamid);
                    Log.d("pidloj vai:", pidloj);
                    Log.d("nomeloja vai:", nomeloja);

                    // starting new activity and expecting some response back
                    startActivityForResult(in, 100);
                }
                else {
                    Toast.makeText(StocksporLojaCorTamProductActivity.this, "Opção Caixas nao ativada", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public void onResume(){
        super.onResume();


        if (loading==0) {
            loading=1;
            connectionClass = new SqlConnectionClass();
            // Carrega ligação ao servidor e Executa query e mostra conteudo da BD na listview
            new LoadStocksSQL().execute();
        }


    }



    /**
     * Runs one query and fills StocksArray. onPreExecute shows a non-cancelable dialog on the UI
     * thread, doInBackground does the JDBC work off it, and onPostExecute binds the result and
     * clears loading. The returned string is always null; the outcome travels through
     * statusMessage and StocksArray.
     */
    class LoadStocksSQL extends AsyncTask<String, String, String> {

        /**
         * Antes de iniciar background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(StocksporLojaCorTamProductActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * ligar a bd e ler linhas
         * */

        protected String doInBackground(String... args) {

            Connection con = null;
            try {

                // A null connection is reported through statusMessage and skips the query. An
                // exception thrown here is caught below, like any other failure.
                con = connectionClass.CONN();        // Ligar ao server

                if (con == null) {
                    statusMessage = "Erro ao ligar ao SQL server";
                } else {


                    // Executar query de acordo com o conector seleccionado
                    // Valores ligados aos parametros (?) da query
                    String[] queryParams = new String[0];

                    // queryParams starts empty on every run. The branches below store their SQL in
                    // the shared static SqlConnectionClass.sqlquery together with their two
                    // parameters.
                    if (LoginActivity.dbconnector.startsWith("3bc")) {

                        SqlConnectionClass.sqlquery ="";
                    }
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                        // Columns are aliased to ART_LOJ, ART_COR, ART_TAM and ART_QNT so every
                        // connector feeds the same row-reading loop. Here LOT_NUM and LOT_VAL
                        // serve as colour and size, and the quantity is rounded to one decimal.
                        SqlConnectionClass.sqlquery="select ART_REF,LOT_NUM as ART_COR,LOT_VAL as ART_TAM,ROUND(ART_QNT,1) AS ART_QNT,SUBSTRING(CAST(ART_LOJ AS CHAR),1,2)+' - '+SUBSTRING(loj.LOJ_DCR,1,20) AS  ART_LOJ from exs,loj WHERE ART_LOJ=LOJ_COD AND LOT_ACT=1 AND ART_REF = ? and ART_LOJ=? order by LOT_VAL DESC";
                        queryParams = new String[]{pid, pidloj};

                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {

                        // Joins Stock to Size and Color and also returns CORTAMID. For example,
                        // item 10, colour 3 and size 42 give "10.3.42". The group by lists every
                        // selected column, so it only merges rows that are identical.
                        SqlConnectionClass.sqlquery = "SELECT Stock.WarehouseID as ART_LOJ,Color.Description as ART_COR,Size.Description as ART_TAM,Stock.PhysicalQty as ART_QNT,CONCAT(Stock.ItemID,'.',Color.ColorID,'.',Size.SizeID) as CORTAMID  FROM Stock,Size,Color ";
                        SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " Where Stock.SizeID=Size.SizeID and Stock.ColorID=Color.ColorID and ItemId = ? ";
                        SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " and Stock.WarehouseID = ?  group by Stock.ItemID,Color.ColorID,Size.SizeID,Color.Description,Size.Description,Stock.PhysicalQty,Stock.WarehouseID";
                        queryParams = new String[]{pid, pidloj};

                    }
                    else if  (LoginActivity.dbconnector.startsWith("phc")) {

                        // The source table depends on tipoproduto. Type 1 reads colour and size
                        // from sx, types 2 and 4 run the same lot query on sal, and type 3 lists
                        // serial numbers from ma with a fixed quantity of 1. Types 2 to 4 return
                        // an empty ART_TAM. Ids are trimmed only on this connector, so " A12 "
                        // binds as "A12".
                        if (tipoproduto==1) {

                            SqlConnectionClass.sqlquery = "SELECT Armazem as ART_LOJ,cor as ART_COR,tam as ART_TAM,stock as ART_QNT  FROM sx";
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " Where ref = ? and armazem = ? and stock>0";                   //Devolve so o local seleccionado
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " order by Armazem,cor,tam ";
                            queryParams = new String[]{pid.trim(), pidloj.trim()};
                        }
                        else if (tipoproduto==2) {

                            SqlConnectionClass.sqlquery = "SELECT Armazem as ART_LOJ,lote as ART_COR,'' as ART_TAM,stock as ART_QNT  FROM sal";
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " Where ref = ? and armazem = ? and stock>0 ";                   //Devolve so o local seleccionado
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " order by Armazem,lote";
                            queryParams = new String[]{pid.trim(), pidloj.trim()};
                        }
                        else if (tipoproduto==3) { // Serie

                            SqlConnectionClass.sqlquery = "SELECT noarm as ART_LOJ,serie as ART_COR,'' as ART_TAM,'1' as ART_QNT  FROM ma";
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " Where ref = ? and noarm = ? and casa=1 ";                   //Devolve so o local seleccionado
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " order by noarm,serie";
                            queryParams = new String[]{pid.trim(), pidloj.trim()};
                        }
                        else if (tipoproduto==4) {

                            SqlConnectionClass.sqlquery = "SELECT Armazem as ART_LOJ,lote as ART_COR,'' as ART_TAM,stock as ART_QNT  FROM sal";
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " Where ref = ? and armazem = ? and stock>0 ";                   //Devolve so o local seleccionado
                            SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + " order by Armazem,lote";
                            queryParams = new String[]{pid.trim(), pidloj.trim()};
                        }

                    }

                    // Executa a query para extrair dados da bd e coloca em resultset
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // Parameters are bound in array order to 1-based JDBC positions. So {pid,
                    // pidloj} puts the product in the first ? and the store in the second, which
                    // matches the order in every query above.
                    for (int p = 0; p < queryParams.length; p++) {
                        ps.setString(p + 1, queryParams[p]);
                    }
                    rs = ps.executeQuery();

                    // So a query sage devolve a coluna CORTAMID
                    boolean hasCorTamId = LoginActivity.dbconnector.startsWith("sage");

                    // row-by-row para preencher hashmap
                    StocksArray = new ArrayList<HashMap<String, String>>();
                    // Each row becomes a new map. CORTAMID is read only on sage and is an empty
                    // string otherwise, because the other queries have no such column and JDBC
                    // rejects an unknown column label.
                    while (rs.next()) {

                        // Criar novo Hashmap para cada row da query.
                        HashMap<String, String> map = new HashMap<String, String>();

                        // add each child node to HashMap key => value

                        map.put(TAG_LOJA, rs.getString("ART_LOJ"));
                        map.put(TAG_COR, rs.getString("ART_COR"));
                        map.put(TAG_TAM, rs.getString("ART_TAM"));
                        map.put(TAG_QNT, rs.getString("ART_QNT"));
                        map.put("CORTAMID", hasCorTamId ? rs.getString("CORTAMID") : "");

                        // adicionar cada hashlist para arraylist
                        StocksArray.add(map);
                    }

                    // Closed here on success. fecha in the finally block runs on every path,
                    // including after an exception partway through the loop, in which case the
                    // rows already added stay in StocksArray.
                    rs.close();
                    ps.close();

                    statusMessage = "Dados Atualizados";
                }
            } catch (Exception e) {
                // Any failure, whether connecting, preparing, binding or reading, ends with this
                // one message and no detail.
                statusMessage = "Não foram devolvidos resultados";
            } finally {
                SqlConnectionClass.fecha(rs, ps, con);
            }

            return null;
        }

        /**
         * Depois de completar, fecha o dialog
         **/
        protected void onPostExecute(String file_url) {
            // atualiza ui na thread ui
            pDialog.dismiss();

            // The adapter pairs keys with view ids by position: cor goes to stkcor, tam to stktam,
            // qnt to qntloja and CORTAMID to cortamid, which the item click handler later reads
            // back.
            runOnUiThread(new Runnable() {

                public void run() {
                    /**
                     *
                     * Preencher listview
                     * */
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            StocksporLojaCorTamProductActivity.this, StocksArray,
                            R.layout.list_stocklojas_cortam, new String[]{TAG_COR, TAG_TAM,
                            TAG_QNT , "CORTAMID"}, new int[]{
                            R.id.stkcor, R.id.stktam, R.id.qntloja,R.id.cortamid});


                    lv.setAdapter(adapter);

                }
            });

            // Clearing the flag here lets the next onResume start a fresh load.
            loading = 0;
            Toast.makeText(StocksporLojaCorTamProductActivity.this, statusMessage,
                    Toast.LENGTH_SHORT).show();

        }



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        // customize each menu item by id
        MenuItem menuItem1 = menu.findItem(R.id.opt1);
        // All five shared menu items are hidden on this screen, so only the Up arrow is usable.
        // Their handlers below return true without doing anything.
        menuItem1.setIcon(R.drawable.ic_action_storage);
        menuItem1.setTitle("Locais");
        menuItem1.setVisible(false);

        MenuItem menuItem2 = menu.findItem(R.id.opt2);
        menuItem2.setIcon(R.drawable.ic_warehouse);
        menuItem2.setTitle("Stocks");
        menuItem2.setVisible(false);

        MenuItem menuItem3 = menu.findItem(R.id.opt3);
        menuItem3.setIcon(R.drawable.ic_barcode_scan);
        menuItem3.setTitle("C. Barras");
        menuItem3.setVisible(false);

        MenuItem menuItem4 = menu.findItem(R.id.opt4);
        menuItem4.setIcon(R.drawable.ic_action_sort_by_size_off);
        menuItem4.setTitle("Cardex Offline");
        menuItem4.setVisible(false);

        MenuItem menuItem5 = menu.findItem(R.id.opt5);
        menuItem5.setIcon(R.drawable.ic_action_save);
        menuItem5.setTitle("Guardar");
        menuItem5.setVisible(false);

        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.opt1:
                return true;

            case R.id.opt2:
                return true;

            case R.id.opt3:
                return true;

            case R.id.opt4:
                return true;

            case R.id.opt5:

                return true;

            // Up finishes this activity and returns to whichever screen started it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


  }
