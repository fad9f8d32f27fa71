/*
 * Lets a user assign a family and a subfamily to an article reference, then writes that pairing to
 * the server database. onCreate opens a JDBC connection if the server is reachable and starts
 * LoadFamiliasSQL to fill the family spinner. Picking a family stores its code in fam and starts
 * LoadSubFamiliasSQL to fill the subfamily spinner, and picking a subfamily stores sfa. The
 * reference is typed or scanned. The save button, the save menu item or leaving a filled reference
 * field runs AlteraProdutoSQL, which updates the art row and adds the result to the top of the
 * history list. The background tasks and the UI share con, fam, sfa, pDialog, isel and
 * statusMessage.
 */
package com.daldadex.comgestonline.Armazem;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArmazemAssociaFamActivity extends AppCompatActivity {
    /**
     * JDBC connection opened in onCreate, or later by the save button, only when the server
     * answers. It is null otherwise and is closed in onBackPressed.
     */
    Connection con;
    SqlConnectionClass connectionClass;
    EditText inputName;
    SimpleDateFormat datah;
    Button btnUpdateProduct;
    Button btnCleanProduct;
    private ProgressDialog pDialog;
    ImageButton btnBarcode;
    PreparedStatement getsel;
    PreparedStatement getart;
    /**
     * Static lists shared across instances; each load task replaces the whole list instead of
     * adding to it.
     */
    public static List<String> ArrayFamilias= new ArrayList<String>();
    public static List<String> ArraySubfamilias= new ArrayList<String>();
    String sel;
    Spinner spinnerfam;
    Spinner spinnersfa;
    ArrayAdapter<String> spinnerf;
    ArrayAdapter<String> spinners;
    int iart;
    int guardado;
    /**
     * Rows shown in lv, each a map with keys ref, fam and sfa; saved rows are inserted at index 0,
     * so the newest comes first.
     */
    ArrayList<HashMap<String, String>> list;
    ListAdapter2Cor adapter;
    ListView lv;
    JSONParser jsonParser=new JSONParser();
    private static final String TAG_SUCCESS = "success";
    PreparedStatement preparedStatement;
    ResultSet resultSet;
    /**
     * Set by the save task and the save button; onPostExecute treats any value starting with
     * "Erro" as a failure.
     */
    String statusMessage = "";
    /**
     * "0" means no family has been chosen yet. Saving is refused while fam or sfa is "0".
     */
    String fam="0";
    /**
     * Subfamily code, the text before the first "-" of the selected subfamily item; it keeps its
     * old value until a new item containing "-" is picked.
     */
    String sfa="0";
    int size=0;
    /**
     * SQL text of the update built by AlteraProdutoSQL.
     */
    String cab = "";

    /**
     * Row count returned by executeUpdate, reset to 0 at the start of each save; above 0 means
     * success and 0 means no matching reference.
     */
    int isel = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_associa_fam);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.associafam));
        setSupportActionBar(toolbar);
        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        connectionClass = new SqlConnectionClass();
        // A connection is only attempted when AppStatus reports the server as available; otherwise
        // con stays null and the save button retries later.
        if (AppStatus.getInstance(ArmazemAssociaFamActivity.this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con = null;
            AppStatus.getInstance(ArmazemAssociaFamActivity.this);
            AppStatus.Mensagem(ArmazemAssociaFamActivity.this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }
        inputName = (EditText) findViewById(R.id.inputName);

        spinnersfa = (Spinner) findViewById(R.id.inputSfa);
        spinnerfam = (Spinner) findViewById(R.id.inputFam);
        lv = (ListView) findViewById(R.id.listview);
        btnUpdateProduct = (Button) findViewById(R.id.btnUpdateProduct);
        btnCleanProduct = (Button) findViewById(R.id.btnCleanProduct);

        datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);

        btnBarcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The scan only starts if camera permission is already granted; no permission
                // request is made, only a message is shown.
                if (ContextCompat.checkSelfPermission(ArmazemAssociaFamActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(ArmazemAssociaFamActivity.this);
                    scanIntegrator.addExtra("ASSUME_GS1", true);
                    scanIntegrator.initiateScan();
                } else {
                    AppStatus.Mensagem(ArmazemAssociaFamActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }

            }

        });

        spinnerfam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Items are expected as "code-description", so "12-Bebidas" gives fam "12". An
                // item without "-" leaves fam unchanged and loads nothing; every item with "-"
                // reloads the subfamily list.
                String familia = spinnerfam.getSelectedItem().toString();
                if(familia.contains("-")){
                    String[] arrSplit = familia.split("\\-");
                    fam = arrSplit[0];
                    new LoadSubFamiliasSQL().execute();

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        spinnersfa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Same code extraction as for the family spinner; for example "3-Sumos" gives sfa
                // "3".
                String subfamilia = spinnersfa.getSelectedItem().toString();
                if(subfamilia.contains("-")){
                    String[] arrSplit = subfamilia.split("\\-");
                    sfa= arrSplit[0];

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // Leaving a non-empty reference field saves at once if both codes are set. Unlike the
        // button, this path does not reconnect; a null con is reported by the task as an error.
        inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(inputName.getText().toString().length() == 0)
                    {

                    }
                    else
                    {
                        try {
                            if (fam.trim().equals("0")) {
                                Toast.makeText(getApplicationContext(), "Introduza o Codigo da Familia", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                        try {
                            if (sfa.trim().equals("0")) {
                                Toast.makeText(getApplicationContext(), "Introduza o Codigo da Sub Familia", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                        new ArmazemAssociaFamActivity.AlteraProdutoSQL().execute();
                    }
                }
            }
        });

        // Only the reference is cleared; the spinner choices and the history list are kept for the
        // next article.
        btnCleanProduct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                inputName.setText("");

                inputName.requestFocus();
            }
        });

        // Highlights the save button text while it has focus.
        btnUpdateProduct.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    btnUpdateProduct.setTextColor(getResources().getColor(R.color.laranja));
                }
                else
                {
                    btnUpdateProduct.setTextColor(getResources().getColor(R.color.preto));
                }
            }
        });

        btnUpdateProduct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Checks run in order: reference, family, subfamily, then connection; the
                    // first failure shows a toast and stops the save.
                    if (inputName.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if (fam.trim().equals("0")) {
                        Toast.makeText(getApplicationContext(), "Introduza o Codigo da Familia", Toast.LENGTH_LONG).show();
                        return;
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                try {
                    if (sfa.trim().equals("0")) {
                        Toast.makeText(getApplicationContext(), "Introduza o Codigo da Sub Familia", Toast.LENGTH_LONG).show();
                        return;
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }


                // Reconnects lazily when onCreate could not connect; if the server is still
                // unreachable, the save is abandoned before any task starts.
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemAssociaFamActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con=connectionClass.CONN();
                    }
                    if(con==null) {
                        statusMessage="Sem ligação ao servidor.";
                        Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                    new ArmazemAssociaFamActivity.AlteraProdutoSQL().execute();



            }
        });

        // The list is seeded with an "Inicio" row so it is never empty; saved rows are placed
        // above it.
        list = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("ref", "Inicio");

        map1.put("fam", "");
        map1.put("sfa", "");
        list.add(map1);

        adapter = new ListAdapter2Cor(ArmazemAssociaFamActivity.this, list, R.layout.list_associafam,
                new String[]{"ref", "fam", "sfa"}, new int[]{R.id.ref, R.id.fam, R.id.sfa});
        lv.setAdapter(adapter);

        // Families are loaded last, after every view and listener is set up, so the spinner
        // listener can start the subfamily load.
        new LoadFamiliasSQL().execute();
    }

    /**
     * Closes the database connection before finishing; the toolbar home button also comes here.
     */
    public void onBackPressed() {
        try {
            if(con!=null)
                con.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finish();
    }


    /**
     * Loads the subfamilies of the current fam code off the UI thread and rebinds spinnersfa with
     * a new adapter. It shares the pDialog field with the other tasks.
     */
    class LoadSubFamiliasSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemAssociaFamActivity.this);
            pDialog.setMessage("A Carregar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            SqlHandler sqlHandler = new SqlHandler();
            ArraySubfamilias= new ArrayList<String>();
            // The list returned by SqlHandler replaces the empty list created on the line above.
            ArraySubfamilias = sqlHandler.getSubFamilias(fam.trim());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    spinners = new ArrayAdapter<String>(ArmazemAssociaFamActivity.this,
                            R.layout.spinner,ArraySubfamilias);
                    spinnersfa.setAdapter(spinners);
                }
            });

        }
    }

    /**
     * Loads every family off the UI thread and binds spinnerfam with a new adapter built from the
     * static ArrayFamilias.
     */
    class LoadFamiliasSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemAssociaFamActivity.this);
            pDialog.setMessage("A Carregar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            SqlHandler sqlHandler = new SqlHandler();
            ArrayFamilias= new ArrayList<String>();
            ArrayFamilias = sqlHandler.getFamilias();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    spinnerf = new ArrayAdapter<String>(ArmazemAssociaFamActivity.this,
                            R.layout.spinner,ArrayFamilias);
                    spinnerfam.setAdapter(spinnerf);
                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A scan result only fills the reference field; saving still waits for focus loss or a
        // save action.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null)
        {
            String scanContent = scanningResult.getContents();
            inputName.setText(scanContent);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
            // For a result that is not a scan, result code 100 restarts this activity with its
            // original intent.
            if (resultCode == 100)
            {
                Intent refresh = getIntent();
                this.finish();
                startActivity(refresh);
            }
        }
    }

    /**
     * Returns the first position whose item text starts with myString, or 0 when nothing matches.
     * Given "1-A" and "12-B", the prefix "12" gives 1, while "1" gives 0 because the first match
     * wins.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Inflates the save/cancel menu shown in the action bar.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The save and cancel menu items trigger the button clicks, so they go through the same
        // checks.
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_guardar:
                btnUpdateProduct.performClick();
                return true;

            case R.id.action_cancel:
                btnCleanProduct.performClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Updates the family and subfamily of the article whose reference is in inputName and reports
     * the outcome through isel and statusMessage. Its dialog cannot be cancelled while the update
     * runs.
     */
    private class AlteraProdutoSQL extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemAssociaFamActivity.this);
            pDialog.setMessage("A Alterar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            preparedStatement=null;
            resultSet = null;
            statusMessage = "Alterando Artigo";
            // Shows "Alterando Artigo" in the dialog through onProgressUpdate.
            publishProgress(statusMessage);

            try {

                // A null connection produces a message starting with "Erro", so onPostExecute
                // shows it as an error.
                if (con == null) {
                    statusMessage = "Erro ao ligar ao sevidor";
                    return statusMessage;
                }
                cab = "";
                preparedStatement=null;
                isel = 0;
                String currentDateandTime = datah.format(new Date());

                String ref = inputName.getText().toString();
                ref = String.format("%-15s", ref);

                ref += String.format("%4s", " 0 0");

                // The server sets dtalt with getdate(). Parameters are bound in order: trimmed
                // fam, trimmed sfa, then the reference text exactly as typed.
                cab=" UPDATE art SET ART_FAM=?,"+
                        "ART_SFA=?,"+
                        "dtalt=getdate()"+
                    " WHERE ART_REF=?; ";
                preparedStatement = con.prepareStatement(cab);
                preparedStatement.setString(1, fam.trim());
                preparedStatement.setString(2, sfa.trim());
                preparedStatement.setString(3, inputName.getText().toString());
                // Returns 0 when no art row has that ART_REF, which onPostExecute reports as a
                // failed change.
                isel = preparedStatement.executeUpdate();

            }catch (Exception e)
            {
                // Any exception from preparing or executing the statement sets an error message,
                // closes the statement and returns early.
                e.printStackTrace();

                statusMessage = "Erro ao Alterar Produto...";
                try {
                    if (preparedStatement != null)
                        preparedStatement.close();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                }
                return statusMessage;
            }

            // On the success path the statement is closed here; resultSet is never assigned, so
            // only its null check runs.
            try {
                if (resultSet != null)
                    resultSet.close();

                if (preparedStatement != null)
                    preparedStatement.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The returned value is not read; onPostExecute decides from the statusMessage field
            // and isel.
            return statusMessage;
        }

        /**
         * Displays the statusMessage field, not the values passed to publishProgress.
         */
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setMessage(statusMessage);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Outcome order: an error message wins, then a positive row count means success, and a
            // row count of 0 means no match.
            if (statusMessage.startsWith("Erro"))
            {
                Toast.makeText(getApplicationContext(),statusMessage, Toast.LENGTH_LONG).show();
            }
            else if(isel>0)
            {
                HashMap<String, String> map1 = new HashMap<String, String>();
                // The history row uses the full spinner text, for example "12-Bebidas", not just
                // the stored code.
                map1.put("ref", inputName.getText().toString().trim());
                map1.put("fam",spinnerfam.getSelectedItem().toString().trim());
                map1.put("sfa", spinnersfa.getSelectedItem().toString().trim());
                list.add(0,map1);
                // A new adapter is built and set so the list view shows the row inserted at the
                // top.
                adapter = new ListAdapter2Cor(ArmazemAssociaFamActivity.this, list, R.layout.list_associafam,
                        new String[]{"ref", "fam", "sfa"}, new int[]{R.id.ref, R.id.fam, R.id.sfa});
                lv.setAdapter(adapter);
                Toast.makeText(getApplicationContext(), "Referencia alterada com Sucesso", Toast.LENGTH_LONG).show();
                // Clears and refocuses the reference field so the next article can be scanned or
                // typed.
                inputName.setText("");
                inputName.requestFocus();
            }
            else if(isel==0)
            {
                Toast.makeText(getApplicationContext(), "Erro ao alterar esta referencia", Toast.LENGTH_LONG).show();
                inputName.requestFocus();
                // Selects the rejected reference so the user can overwrite it directly.
                inputName.selectAll();
            }
        }
    }

}
