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
import android.widget.ListView;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the cardex rows of the product given in the "pid" extra. In online mode they come from the
 * server; otherwise they come from the local tabcdx table.
 */
public class CardexProductActivity extends AppCompatActivity {

    private static final String TAG_FORART = "forart";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PID = "pid";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_DOC = "doc";
    private static final String TAG_CLICOD = "clicod";
    private static final String TAG_NAME = "name";
    private static final String TAG_DATE = "date";
    private static final String TAG_PRICE = "price";
    private static final String TAG_DSC = "dsc";
    private static final String TAG_LINTOT = "lintot";
    // Progress Dialog
    private ProgressDialog pDialog;
    String off;
    int success;
    String pidb;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    // artigos JSONArray
    JSONArray forart = null;
    JSONObject json;
    ArrayList<HashMap<String, String>> fornArt;
    // products ListView


    ListView lv;

    public CardexProductActivity(){
        success=0;

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.compras_product);
        // permitAll lifts the main-thread disk and network checks for this thread; the
        // local-database branch below queries on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.cardexartigo));
        setSupportActionBar(toolbar);

        if(getString(R.string.app_name).startsWith("3bc")){
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent i = getIntent();
        // Get values from previous intent
        pidb = i.getStringExtra(TAG_PID);
        // Both extras are required. pidb is logged and used in the query, and off is compared with
        // "0", so a missing extra throws NullPointerException.
        off = i.getStringExtra("off");


        Log.d("pid f:",pidb);
        lv = (ListView) findViewById(R.id.list);
        lv.setFastScrollEnabled(true);
        // Online: load cardex from server; otherwise from local database
        if(off.equals("0") && AppStatus.getInstance(this).isServerAvailable()) {

            fornArt = new ArrayList<>();
            // getting cardex details in background thread
            new LoadFornArtSQL().execute();
        }
        else{
            // single quotes are doubled so values cannot break out of the SQL literals
            DatabaseHandler.myquery = "SELECT  * FROM tabcdx where ppfref LIKE "+ DatabaseHandler.likeExato(pidb) + " and dbprofile LIKE '" + String.valueOf(LoginActivity.dbprofile).replace("'", "''") + "' ORDER BY ppfdat DESC ";
            // getCdxProduto takes no query argument, so the static myquery must be assigned first.
            // Rows match this product and the current dbprofile, newest ppfdat first.
            ArrayList<HashMap<String, String>> cdxProdutos =  db.getCdxProduto();
            // With no local rows no adapter is set and the list stays empty.
            if (cdxProdutos.size() != 0) {
                // Keys and view ids pair by position, e.g. "ppfcst" fills R.id.punit; the server
                // branch uses other keys for the same views.
                ListAdapter2Cor coradapter = new ListAdapter2Cor(
                        CardexProductActivity.this, cdxProdutos,
                        R.layout.list_cardex, new String[]{
                        "ppffor", "ppfdat", "ppfnom", "ppfcst",
                        "ppfdsc", "ppfcls", "ppfqnt"}, new int[]{
                        R.id.pid, R.id.date, R.id.name, R.id.punit,
                        R.id.lindsc, R.id.lintot, R.id.qnt});
                // updating listview
                lv.setAdapter(coradapter);
            }
        }




    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        // Every option of the shared menu is hidden here, so only the Up button acts.
        MenuItem item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.ic_action_rotate_left);
        item.setTitle("Limpar");
        item.setVisible(false);

        MenuItem item2 = menu.findItem(R.id.opt2);
        item2.setIcon(R.drawable.ic_action_save);
        item2.setTitle("Gravar");
        item2.setVisible(false);
        MenuItem item3 = menu.findItem(R.id.opt3);
        item3.setIcon(R.drawable.ic_action_import_export);
        item3.setTitle("Mudar Ordem");
        item3.setVisible(false);

        MenuItem item4 = menu.findItem(R.id.opt4);
        item4.setIcon(R.drawable.ic_action_search);
        item4.setTitle("Procurar");
        item4.setVisible(false);

        MenuItem item5= menu.findItem(R.id.opt5);
        item5.setIcon(R.drawable.ic_action_accept);
        item5.setVisible(false);

        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) //  Top bar menu options
        {

            case android.R.id.home:
                finish();

                return true;
            // Hidden in this screen; consumed without action.
            case R.id.opt1:

                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background Async Task to Load the product cardex from SQL Server
     * */
    class LoadFornArtSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CardexProductActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            // Not cancelable: the dialog closes only in onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the product cardex from SQL Server
         * */
        protected String doInBackground(String... args) {

        /* SQL Server ENTRY*/
            SqlHandler sql = new SqlHandler();
            fornArt = new ArrayList<>();
            // Replaces the list made above; this runs off the main thread, so no views are touched
            // here.
            fornArt= sql.getCardex(pidb);

            return null;

        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all artigo
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the main thread, so this runnable executes at
                // once.
                public void run() {
                    /**
                     * Updating loaded data into ListView
                     * */
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            CardexProductActivity.this, fornArt,
                            R.layout.list_cardex, new String[] {"ref", "data", "fornom", "prc", "dsc",  "tot", "qnt"  },
                            new int[] { R.id.pid, R.id.date, R.id.name, R.id.punit, R.id.lindsc, R.id.lintot, R.id.qnt });
                    // updating listview
                    lv.setAdapter(adapter);

                }
            });

        }

    }
}
