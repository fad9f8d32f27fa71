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
    *
    * Lista compras de artigo
 **/

public class ComprasProductActivity extends AppCompatActivity {
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PID = "pid";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_DOC = "doc";
    private static final String TAG_CLICOD = "clicod";
    private static final String TAG_NAME = "name";
    private static final String TAG_DATE = "date";
    private static final String TAG_PRICE = "price";
    private static final String TAG_DSC = "dsc";
    private static final String TAG_FORART = "forart";

    private static final String TAG_LINTOT = "lintot";
    /**
     * Created in onPreExecute; null until the first load starts.
     */
    private ProgressDialog pDialog;
    String pidb;
    int success;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    // artigos JSONArray
    JSONArray forart = null;
    JSONObject json;
    ArrayList<HashMap<String, String>> fornArt;
    // products ListView

    ListView lv;

    public ComprasProductActivity(){
        success=0;

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.compras_product);
        // permitAll lifts the main-thread disk and network checks for this thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.comprasartigo));
        setSupportActionBar(toolbar);

        if(getString(R.string.app_name).startsWith("3bc")){
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent i = getIntent();
        // Get values from previous intent
        pidb = i.getStringExtra(TAG_PID);
        // The pid extra is required; Log.d throws NullPointerException on a null message.
        Log.d("pid f:",pidb);

        lv = (ListView) findViewById(R.id.list);
        lv.setFastScrollEnabled(true);

        // doInBackground replaces this list; the empty one is what fornArt holds when no load is
        // started.
        fornArt = new ArrayList<>();
        // getting purchases in background thread
        if(AppStatus.getInstance(this).isServerAvailable()) {
            // Runs only when the server is reachable. Otherwise nothing loads and the list stays
            // empty, as this screen has no local fallback.
            new LoadFornArtSQL().execute();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        // All options of the shared menu are hidden; only Up is handled.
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
            // Hidden here; consumed without action.
            case R.id.opt1:

                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background Async Task to Load the product purchases from SQL Server
     * */
    class LoadFornArtSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ComprasProductActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            // The user cannot dismiss the dialog; only onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the product purchases from SQL Server
         * */
        protected String doInBackground(String... args) {

        /* SQL Server ENTRY*/
            SqlHandler sql = new SqlHandler();
            fornArt = new ArrayList<>();
            // The product reference goes as the first argument;
            // ComprasProductporFornecedorActivity passes its pid as the second instead.
            fornArt= sql.getComprasProduto(pidb,"");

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
                // onPostExecute already runs on the main thread, so this runs at once. Keys and
                // ids pair by position: "fornom" fills R.id.name, "tot" fills R.id.lintot.
                public void run() {
                    /**
                     * Updating loaded data into ListView
                     * */
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            ComprasProductActivity.this, fornArt,
                            R.layout.list_vnd_cmp_client, new String[]{"pid", "data", "doc", "fornom","prc", "dsc", "qnt", "tot"},
                            new int[]{R.id.pid, R.id.date, R.id.doc, R.id.name, R.id.punit, R.id.lindsc, R.id.qnt, R.id.lintot});
                    // updating listview
                    lv.setAdapter(adapter);

                }
            });

        }

    }
}
