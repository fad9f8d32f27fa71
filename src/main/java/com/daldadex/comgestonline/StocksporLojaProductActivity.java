/*
 * Shows the stock quantity of one product in each store or warehouse, read from an SQL database
 * and listed on screen, and opens a finer breakdown when a row is tapped. The product reference
 * arrives in the launching intent and is kept in pid. Each time the screen resumes with no load
 * running, LoadStocksSQL picks an SQL statement by the prefix of LoginActivity.dbconnector, binds
 * pid to it and turns every result row into a map of location id, location label and quantity.
 * onPostExecute then binds those maps to the list and shows a status toast. The click listener
 * reads the id and label back from the tapped row's views and passes them, with pid and
 * tipoproduto, to one of two detail activities.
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

public class StocksporLojaProductActivity extends AppCompatActivity {

    // Progress Dialog
    private ProgressDialog pDialog;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();


    /**
     * Statement and result set of the current load, held as fields so the task's finally block can
     * close them together with the connection.
     */
    PreparedStatement ps;
    ResultSet rs;


    // products JSONArray
    JSONArray stkart = null;

    // ArrayList
    ArrayList<HashMap<String, String>> StocksArray;

    // Product id
    String pid;
    /**
     * Location id and label of the last tapped row, read from its pidloj and nomeloja views and
     * sent to the next activity.
     */
    String pidloj;
    String nomeloja;
    int tipoproduto=0;
    /**
     * 1 while a LoadStocksSQL task is running and 0 otherwise; onResume checks it so that only one
     * load runs at a time.
     */
    int loading=0;


    // JSON Node names
    private static final String TAG_STKART = "stkart";
    /**
     * Map keys for each list row; the adapter binds pid, loja and qnt to the views pidloj,
     * nomeloja and qntloja in that order.
     */
    private static final String TAG_PID = "pid";
    private static final String TAG_LOJA = "loja";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_PIDLOJ = "pidloj";
    private static final String TAG_SUCCESS = "success";


    /**
     * Created anew in onResume before each load; statusMessage is written by the background task
     * and shown as a toast once it ends.
     */
    SqlConnectionClass connectionClass;
    String statusMessage;



    ListView lv;
    TextView txtp1;
    TextView txtp2;
    TextView txtp3;
    TextView txtp4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stocks_product_loja);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.stocklojas));
        setSupportActionBar(toolbar);

        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Get listview
        lv = (ListView) findViewById(R.id.list);

        Intent in = getIntent();
        // get product id (pid) from intent
        pid = in.getStringExtra(TAG_PID);
        // tipoproduto defaults to 0 when the extra is absent, and it decides which detail activity
        // a tap opens.
        tipoproduto= in.getIntExtra("tipoproduto",0);
        Log.d("pid e:", pid);
        Log.d("tipoproduto e:", String.valueOf(tipoproduto));

        txtp1 = (TextView) findViewById(R.id.p1);
        txtp1.setText("Lojas / Armazens");
        txtp2 = (TextView) findViewById(R.id.p2);
        txtp2.setText(pid);

        // Starts empty so the list has a backing collection before the first load; the task
        // replaces it with a new list on each successful query.
        StocksArray = new ArrayList<HashMap<String, String>>();

   lv.setFastScrollEnabled(true);

        // Both branches read the same two row views; only tipoproduto decides the target. Any
        // value other than 1 opens the location view with empty cor and tam extras, while 1 opens
        // the colour and size view.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getting values from selected ListItem
                if (tipoproduto != 1) {
                    pidloj = ((TextView) view.findViewById(R.id.pidloj))
                            .getText().toString();
                    nomeloja = ((TextView) view.findViewById(R.id.nomeloja))
                            .getText().toString();

                    // Starting stock by location Activity

                    Intent in = new Intent(getApplicationContext(),
                            StocksporLojaCorTamLocaisProductActivity.class);

                    // sending pid to next activity
                    in.putExtra(TAG_PID, pid);
                    in.putExtra(TAG_PIDLOJ, pidloj);
                    in.putExtra("nomeloja", nomeloja);
                    in.putExtra("tipoproduto", tipoproduto);
                    // Empty colour and size values are sent because this screen lists stock per
                    // location only, with no colour or size chosen yet.
                    in.putExtra("cor", "");
                    in.putExtra("tam", "");
                    Log.d("pidref vai:", pid);
                    Log.d("pidloj vai:", pidloj);
                    Log.d("nomeloja vai:", nomeloja);

                    // starting new activity and expecting some response back
                    startActivityForResult(in, 100);
                }    else {

                    pidloj = ((TextView) view.findViewById(R.id.pidloj))
                            .getText().toString();
                    nomeloja = ((TextView) view.findViewById(R.id.nomeloja))
                            .getText().toString();

                    // Starting stock by colour/size Activity

                    Intent in = new Intent(getApplicationContext(),
                            StocksporLojaCorTamProductActivity.class);

                    // sending pid to next activity
                    in.putExtra(TAG_PID, pid);
                    in.putExtra(TAG_PIDLOJ, pidloj);
                    in.putExtra("nomeloja", nomeloja);
                    in.putExtra("tipoproduto", tipoproduto);


                    Log.d("pidref vai:", pid);
                    Log.d("pidloj vai:", pidloj);
                    Log.d("nomeloja vai:", nomeloja);
                    startActivityForResult(in, 100);
                }
            }
        });


}  @Override
public void onResume() {
    super.onResume();
    // Starting the load here rather than in onCreate refreshes the list when the user comes back
    // from a detail screen. If a load is still running (loading is 1), no second task is started.
    if (loading == 0){
    loading = 1;
    connectionClass = new SqlConnectionClass();
    new LoadStocksSQL().execute(new String[0]);}

}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        // All five shared menu options are set up with an icon and then hidden, so this screen
        // shows only the home arrow.
        MenuItem item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.ic_action_new);
        item.setTitle("Novo");
        item.setVisible(false);
        item = menu.findItem(R.id.opt2);
        item.setIcon(R.drawable.ic_action_rotate_left);
        item.setTitle("Limpar");
        item.setVisible(false);
        item = menu.findItem(R.id.opt3);
        item.setIcon(R.drawable.ic_action_import_export);
        item.setTitle("Mudar Ordem");
        item.setVisible(false);
        item = menu.findItem(R.id.opt4);
        item.setIcon(R.drawable.ic_action_search);
        item.setTitle("Procurar");
        item.setVisible(false);
        item = menu.findItem(R.id.opt5);
        item.setIcon(R.drawable.ic_action_accept);
        item.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The hidden options are consumed and do nothing.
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
            // The home arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Reads the per-location stock for pid on a background thread and fills StocksArray. It shows
     * a non-cancellable progress dialog for the whole load and hands the rows to the list view in
     * onPostExecute.
     */
    class LoadStocksSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(StocksporLojaProductActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            Connection con = null;
            try {

                //Create a connection
                con = connectionClass.CONN();
                // A null connection skips the query; the list keeps its earlier contents and the
                // toast reports the connection error.
                if (con == null) {
                    // Error in connection
                    statusMessage = "Erro ao ligar ao SQL server";
                } else {
                    //Query to execute; the product reference is bound as parameter 1

                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                        // This query is set for every connector starting with 3bc. For 3bcsql the
                        // next check replaces it with a stored procedure call, so it stays in
                        // force only for other 3bc prefixes.
                        SqlConnectionClass.sqlquery = "select ART_REF,ART_QNT,SUBSTR(CAST(ART_LOJ AS CHAR),1,2) AS LOJAID,CONCAT(CAST(ART_LOJ AS CHAR),' - ',SUBSTR(loj.LOJ_DCR,1,20)) AS  ART_LOJ from exs,loj WHERE ART_LOJ=LOJ_COD AND ART_REF = ? order by ART_LOJ";
                    }


                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                        SqlConnectionClass.sqlquery = "EXEC loja_pda_stockv2 ?";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {

                        // For the other connectors each query returns the named columns LOJAID,
                        // ART_LOJ and ART_QNT, which the row loop reads by name. If no prefix
                        // matches, the statement runs whatever SqlConnectionClass.sqlquery already
                        // held.
                        SqlConnectionClass.sqlquery = "select Stock.ItemID AS ART_REF,Stock.WarehouseID AS LOJAID,ROUND(Sum(PhysicalQty),1) AS ART_QNT,SUBSTRING(CAST(Stock.WareHouseID AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS  ART_LOJ from Stock,Warehouse WHERE Stock.WareHouseID=WareHouse.WareHouseID AND Stock.ItemID = ? GROUP BY Stock.ItemID,Stock.WarehouseID,Warehouse.Description order by Stock.WareHouseID";

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {

                        SqlConnectionClass.sqlquery = "select ref AS ART_REF,SUBSTRING(CAST(armazem AS CHAR),1,3) as LOJAID,CAST(ROUND(Sum(stock),1) AS DECIMAL(10,2)) AS ART_QNT,SUBSTRING(CAST(armazem AS CHAR),1,3)+' - '+SUBSTRING(nome,1,20) AS  ART_LOJ from sa,sz where sa.armazem=sz.no AND ref = ? GROUP BY ref,armazem,nome order by armazem";

                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {

                        SqlConnectionClass.sqlquery = "select strCodArtigo AS ART_REF,CAST(Tbl_Gce_ArtigosArmLocalLote.strCodArmazem AS CHAR) as LOJAID,CAST(ROUND(Sum(fltStockQtd),1) AS DECIMAL(10,2)) AS ART_QNT,rtrim(CAST(Tbl_Gce_ArtigosArmLocalLote.strCodArmazem AS CHAR))+' - '+SUBSTRING(Tbl_Gce_Armazens.strDescricao,1,20)+' - '+SUBSTRING(Tbl_Gce_ArtigosArmLocalLote.strCodLote,1,20) AS  ART_LOJ from Tbl_Gce_ArtigosArmLocalLote inner join Tbl_Gce_Armazens on Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=Tbl_Gce_Armazens.strCodigo where strCodArtigo = ? group by strCodArtigo,Tbl_Gce_Armazens.strDescricao,Tbl_Gce_ArtigosArmLocalLote.strCodArmazem,Tbl_Gce_ArtigosArmLocalLote.strCodLote";

                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "select Artigo AS ART_REF,CAST(Armazem AS CHAR) as LOJAID,CAST(ROUND(Sum(Stock),1) AS DECIMAL(10,2)) AS ART_QNT,rtrim(CAST(Armazem AS CHAR))+' - '+SUBSTRING(Localizacao,1,20)+' - '+SUBSTRING(Lote,1,20) AS  ART_LOJ from INV_ValoresActuaisStock  where artigo = ? group by Artigo,Armazem,Localizacao,Lote";

                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery = "select Artigo AS ART_REF,CAST(wgcarmazens.codigo AS CHAR) as LOJAID,CAST(ROUND(Sum(Existencia),1) AS DECIMAL(10,2)) AS ART_QNT,rtrim(CAST(wgcarmazens.codigo AS CHAR))+' - '+SUBSTRING(wgcarmazens.nome,1,20)+" +
                                "CASE WHEN LEN(SUBSTRING(Lote,1,20))!=0 THEN ' - '+SUBSTRING(Lote,1,20) ELSE '' END AS  ART_LOJ from wgcartarmazens inner join wgcarmazens on wgcarmazens.codigo=wgcartarmazens.armazem where artigo = ? group by Artigo,wgcarmazens.codigo,wgcarmazens.nome,Lote";

                    }
                    //adding results to an object
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // Every statement has exactly one placeholder, the product reference.
                    ps.setString(1, pid);
                    rs = ps.executeQuery();
                    // Made new before reading rows, so the rows never mix with those of an earlier
                    // load.
                    StocksArray = new ArrayList<HashMap<String, String>>();

                    while (rs.next()) {


                        HashMap<String, String> map = new HashMap<String, String>();
                        //loja / armazem / nome
                        if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            map.put(TAG_PID, rs.getString(4));
                            map.put(TAG_LOJA, rs.getString(1));
                            map.put(TAG_QNT, "(" + rs.getString(3) + ")  " + rs.getString(2));

                        } else {
                            map.put(TAG_PID, rs.getString("LOJAID"));
                            map.put(TAG_LOJA, rs.getString("ART_LOJ"));
                            map.put(TAG_QNT, rs.getString("ART_QNT"));
                        }
                        StocksArray.add(map);

                    }

                    // This status is set only after every row has been read without error.
                    rs.close();
                    ps.close();
                    statusMessage = "Dados Atualizados";
                }
            } catch (Exception e) {

                // Any failure while connecting, querying or reading replaces the status message.
                // StocksArray keeps whatever it held at that point: the old list, or a new,
                // possibly partly filled one.
                statusMessage = "Não foram devolvidos resultados";
            } finally {
                // Runs on success and on failure alike, so the result set, statement and
                // connection are handed back after each load.
                SqlConnectionClass.fecha(rs, ps, con);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built on each load over the current StocksArray. Its key
                    // and view arrays must stay in the same order, because the click listener
                    // reads pidloj and nomeloja from these bound views.
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            StocksporLojaProductActivity.this,
                            StocksArray,
                            R.layout.list_stocklojas, new String[]{TAG_PID,
                            TAG_LOJA, TAG_QNT}, new int[]{R.id.pidloj,
                            R.id.nomeloja, R.id.qntloja});
                    // updating listview
                    lv.setAdapter(adapter);
                }
            });
            // Resetting the flag here, after the list is updated, lets the next onResume start a
            // new load.
            loading=0;
            Toast.makeText(StocksporLojaProductActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
        }
    }

}
