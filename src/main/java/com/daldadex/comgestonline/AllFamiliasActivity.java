/*
 * Shows the product families and is the entry point to product search. The list comes from the
 * local database when LoginActivity.dboffline starts with 1, and otherwise from the SQL server
 * through the LoadAllFamiliasSQL task; both fill the shared famlist before an adapter is built.
 * Tapping a family opens AllProductsActivity, a long press opens AllProductsCatalogActivity, and
 * typed or scanned text opens AllProductsbynameActivity. Every child screen is started with
 * request code 100, and a child that returns result code 100 makes this screen relaunch itself.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllFamiliasActivity extends ListActivity {

    // Progress Dialog
    private ProgressDialog pDialog;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    /**
     * famlist is replaced by the background task while it runs, and the UI thread reads it once
     * the task finishes.
     */
    ArrayList<HashMap<String, String>> famlist;
    EditText txtFiltro;
    ImageButton btnFiltro, btnBarcode;
    String pidfam,namefam;

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_FAMILIAS = "familias";
    private static final String TAG_PIDART = "pidart";
    private static final String TAG_PIDFAM = "pidfam";
    private static final String TAG_FAM = "namefam";

    // familias JSONArray
    JSONArray familias = null;
    JSONObject json;
    int success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_familias);

        // permitAll lifts the StrictMode thread checks, so disk and network work called from the
        // main thread is not flagged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);
        }

        txtFiltro = (EditText)findViewById(R.id.inputFiltro);
        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
        btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);

        btnBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The scanner is launched only if the camera permission is already granted. This
                // screen never requests it; it only tells the user to grant it in the Android
                // settings.
                if (ContextCompat.checkSelfPermission(AllFamiliasActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(AllFamiliasActivity.this);
                    integrator.addExtra("ASSUME_GS1", true);
                    integrator.initiateScan();
                } else {
                    AppStatus.Mensagem(AllFamiliasActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }
            }
        });

        btnFiltro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            // Search runs when the server is available or offline mode is on. The text must have
            // at least 3 characters, so ab is rejected and abc opens the search.
            if(AppStatus.getInstance(AllFamiliasActivity.this).isServerAvailable() || LoginActivity.dboffline.startsWith("1")) {
                String strfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                if (strfiltro.length() > 2) {
                    //pesquisa online!
                    txtFiltro.selectAll();
                    Intent in = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
                    in.putExtra("pidart", strfiltro);
                    in.putExtra("chama", "main");
                    startActivityForResult(in, 100);
                } else {
                    Toast.makeText(getApplicationContext(), "Escreve pelo menos 3 carateres na caixa de pesquisa.", Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
            }
            }
        });

        txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter lanca a pesquisa
                    if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // The empty-text message is shown for an Enter press or the keyboard's
                        // search action. Returning true consumes every editor action.
                        if (txtFiltro.getText().toString().length()==0){
                            Toast.makeText(getApplicationContext(), "Indique codigo de pesquisa", Toast.LENGTH_LONG).show();
                        }else {
                            btnFiltro.performClick();
                        }
                    }
                }
                return true;
            }
        });


        // Hashmap for ListView
        famlist = new ArrayList<HashMap<String, String>>();

        // Offline mode reads the families from the local database on this thread. An empty result
        // leaves the list without an adapter.
        if(LoginActivity.dboffline.startsWith("1")){
            famlist = DatabaseHandler.getInstance(this).getAllFamilias();
            if (famlist.size() != 0) {
                // Preenche a ListView com as familias
                ListAdapter2Cor adapter = new ListAdapter2Cor(this, famlist,
                        R.layout.list_fam, new String[]{"pidfam", "namefam"}, new int[]{
                        R.id.pidfam, R.id.namefam});
                // updating listview
                setListAdapter(adapter);
            }
        }else{
            if(AppStatus.getInstance(this).isServerAvailable()) {
                // Both connector branches start the same task.
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    new LoadAllFamiliasSQL().execute();
                }else {
                    // Loading familias in Background Thread
                    new LoadAllFamiliasSQL().execute();
                }
            }else{
                Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
            }
        }


        // Get listview
        ListView lv = getListView();

        lv.setFastScrollEnabled(true); // ativa lateral abc
        lv.setDrawSelectorOnTop(true);
        // Values are read from the row's own views, so the child screen gets the pidfam and
        // namefam as displayed.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getting values from selected ListItem
                String pidfam = ((TextView) view.findViewById(R.id.pidfam)).getText().toString();
                String namefam = ((TextView) view.findViewById(R.id.namefam)).getText().toString();

                // Starting new intent
                Intent in = new Intent(getApplicationContext(), AllProductsActivity.class);
                // sending pid to next activity
                in.putExtra("pidfam", pidfam);
                in.putExtra("namefam", namefam);
                // starting new activity and expecting some response back
                startActivityForResult(in,100);

            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           int arg2, long arg3) {
                String pidfam = ((TextView) view.findViewById(R.id.pidfam)).getText().toString();
                String namefam = ((TextView) view.findViewById(R.id.namefam)).getText().toString();
                //abre imagens Catalogo
                Intent in = new Intent(getApplicationContext(), AllProductsCatalogActivity.class);
                // sending pid to next activity
                in.putExtra("pidfam",pidfam);
                in.putExtra("namefam",namefam);
                // The catalog opens with no client or document: the client fields and pid are
                // empty, and tabela is tab000.
                in.putExtra("pidcli","");
                in.putExtra("namecli","");
                in.putExtra("pid","");
                in.putExtra("tabela","tab000");
                // starting new activity and expecting some response back
                startActivityForResult(in, 100);
                return true;
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from leaking its window when the
        // activity is destroyed before the task ends.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a scan result with contents is treated as a barcode read. Any other result falls
        // through to the normal refresh handling below.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null && scanningResult.getContents() != null) {
            String scanContent = scanningResult.getContents();
            // A scanned code skips the 3-character minimum and the availability check that the
            // filter button applies.
            txtFiltro.setText(scanContent);
            String strfiltro = txtFiltro.getText().toString();
            //pesquisa online!
            Intent in = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
            in.putExtra("pidart", strfiltro);
            in.putExtra("chama", "main");
            startActivityForResult(in, 100);
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
            // The check ignores requestCode. The restart reuses getIntent(), so the offline or
            // server load runs again from the start.
            if (resultCode == 100) {// 1- para refrescar a página no fim da edicao do formulário
                Intent i = getIntent();
                finish();
                startActivity(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_listas, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_voltar:
                finish();
                return true;
            case R.id.action_pesquisa:
                // Searching from the menu goes through the same checks as the filter button.
                btnFiltro.performClick();
                return true;
            case R.id.action_novo:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Background Async Task to load all familias from the SQL server
     * */
    class LoadAllFamiliasSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pDialog = new ProgressDialog(AllFamiliasActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all familias from the SQL server
         * */
        protected String doInBackground(String... args) {
            SqlHandler sqlh = new SqlHandler();
            // famlist becomes whatever getAllFamilias returns, and the UI reads it only in
            // onPostExecute.
            famlist = null;
            famlist = sqlh.getAllFamilias();

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all familias
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // An empty result leaves the list as it was and shows no message.
                    if (famlist.size() != 0) {
                        // Preenche a ListView com as familias
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                AllFamiliasActivity.this, famlist,
                                R.layout.list_fam, new String[]{"pidfam", "namefam"},
                                new int[]{R.id.pidfam, R.id.namefam});
                        // updating listview
                        setListAdapter(adapter);

                    }
                }
            });

        }

    }
}
