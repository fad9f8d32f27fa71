/*
 * Shows purchase lines for the id received in the "pid" intent extra. onCreate reads the extra,
 * optionally wires a text filter, then starts LoadArtClientsSQL. That task shows a blocking
 * progress dialog, fetches rows through SqlHandler.getComprasProduto on a background thread and,
 * when done, builds the list adapter. The ArtClients list and the adapter are fields shared
 * between the task and the filter listener, so filtering only works after the task has finished.
 * The options menu hides all five items, and only Home has an effect.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComprasProductporFornecedorActivity extends AppCompatActivity {
    // A Carregar artigos comprados ao Fornecedor
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PID = "pid";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_ARTCLI = "artcli";
    private static final String TAG_PIDART = "pidart";
    private static final String TAG_NAME = "name";
    private static final String TAG_DATE = "date";
    private static final String TAG_PRICE = "price";
    private static final String TAG_DSC = "dsc";
    private static final String TAG_LINTOT = "lintot";
    private static final String TAG_DOC = "doc";
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the screen
     * stays blocked until the load ends.
     */
    private ProgressDialog pDialog;
    String pid;
    int success;
    EditText txtFiltro;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    // artigos JSONArray
    JSONArray artcli = null;

    // products ListView
    ListView lv;
    /**
     * Stays null until onPostExecute assigns it, which is why the filter listener catches
     * NullPointerException.
     */
    ListAdapter2Cor adapter = null;
    JSONObject json;
    /**
     * Replaced wholesale in doInBackground by the list SqlHandler returns, then read on the UI
     * thread when the adapter is built.
     */
    ArrayList<HashMap<String, String>> ArtClients;


    public ComprasProductporFornecedorActivity(){
        success=0;

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.product_vendas_cliente);
        // Relaxes the main thread's StrictMode policy on devices above Gingerbread, so disk or
        // network access there is not flagged.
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
        pid = i.getStringExtra(TAG_PID);
        Log.d("pid nas comp produto:",pid);
        txtFiltro = (EditText) findViewById(R.id.inputFiltro);
        lv = (ListView) findViewById(R.id.list);
        lv.setFastScrollEnabled(true);

        // The listener is attached only when autosearch is 1; otherwise typing in the filter field
        // never changes the list.
        if(LoginActivity.autosearch==1) {
            txtFiltro.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                // The text is lowercased with the default locale before filtering, so typing "ABC"
                // passes "abc" to the adapter's filter.
                @Override
                public void afterTextChanged(Editable arg0) {
                    // Filter the list by the typed text
                    final String text = txtFiltro.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    try {
                        // If the user types before the load finishes, adapter is still null; the
                        // exception is swallowed and that text is not applied until the next edit.
                        adapter.getFilter().filter(text);
                    } catch (NullPointerException ex) {

                    }
                }
            });
        }
        // Gives the field a non-null value before the background task replaces it.
        ArtClients = new ArrayList<>();
        // getting purchases in background thread
        new LoadArtClientsSQL().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        // Each item gets an icon and title but is then hidden, so none of the five options shows
        // in the action bar.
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

            // Home closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();

                return true;
            // opt1 is consumed with no action; it is hidden anyway.
            case R.id.opt1:

                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background Async Task to Load the supplier's purchases from SQL Server
     * */
    class LoadArtClientsSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is bound to the activity, since it is shown over this screen.
            pDialog = new ProgressDialog(ComprasProductporFornecedorActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the supplier's purchases from SQL Server
         * */
        protected String doInBackground(String... args) {

            /* SQL Server ENTRY*/
            SqlHandler sql = new SqlHandler();
            ArtClients = new ArrayList<>();
            // The id goes in the second argument with an empty first one, the reverse of
            // ComprasProductActivity, which passes the id first and an empty second.
            ArtClients = sql.getComprasProduto("",pid);

            // The result is unused; onPostExecute reads ArtClients directly.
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
                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // Runnable immediately rather than posting it.
                public void run() {
                    /**
                     * Updating loaded data into ListView
                     * */
                    adapter = new ListAdapter2Cor(
                            ComprasProductporFornecedorActivity.this, ArtClients,
                            R.layout.list_vnd_cmp_client, new String[]{"pid", "data", "doc", "fornom","prc", "dsc", "qnt", "tot"},
                            new int[]{R.id.pid, R.id.date, R.id.doc, R.id.name, R.id.punit, R.id.lindsc, R.id.qnt, R.id.lintot});
                    // updating listview
                    lv.setAdapter(adapter);

                }
            });

        }

    }
}
