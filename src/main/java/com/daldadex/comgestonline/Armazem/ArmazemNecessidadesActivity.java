/*
 * Shows a list of stock items to buy, read through SqlHandler.getNecessidades, filtered by
 * supplier, product family and a number of days; tapping a row opens EditProductActivity. onCreate
 * wires the views and starts the LoadNecessidadesSQL task. The task reads the filter fields pid,
 * pident, pidfam and dias on a background thread. On the first run, while arranque is "0", it also
 * loads the supplier and family code and description lists that feed the two spinners. The filter
 * button, the days dialog and later spinner selections change those shared fields and start the
 * task again. The options menu adds a send confirmation, the days prompt and a calculator
 * launcher.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ArmazemNecessidadesActivity extends ListActivity {

    List<String> ListaEntidades = new ArrayList<String>();
    List<String> ListaFamilias = new ArrayList<String>();
    String pid;
    String pident;
    /**
     * Family filter sent to getNecessidades; "0" means every family, and the filter button turns a
     * selection starting with "Todas" into "0".
     */
    String pidfam="0";
    String pidenc="0";
    String name;
    String stk;
    String price;
    String comprar;
    Spinner spinner;
    Spinner spinnerfam;
    String codigofornecedor;
    String nomefornecedor;
    String codigofamilia;
    String nomefamilia;
    /**
     * Day count passed to getNecessidades; starts at 30 and is replaced by whatever the days
     * dialog accepts.
     */
    String dias = "30";
    /**
     * Startup flag: while "0", the task also reloads the spinner lists and the family spinner
     * listener does not filter; the first family selection callback sets it to "1".
     */
    String arranque="0";
    RadioGroup radioGroup;
    RadioButton todos;
    RadioButton unico;
    int success = 0;
    ImageButton btnFiltro;
    EditText txtFicid;
    // Progress Dialog
    private ProgressDialog pDialog;

    JSONParser jParser = new JSONParser();
    /**
     * Rows returned by getNecessidades; onPostExecute binds the keys pid, stk, name, price and
     * comprar of each map to the list row views.
     */
    ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();
    /**
     * Supplier codes and descriptions (ArrayCod/ArrayDes) and family codes and descriptions (the
     * fam lists) are filled in the background on the first load; the spinner adapters index each
     * code and description pair by the same position, so each pair must match in length and order.
     */
    List<String> ArrayCod = new ArrayList<String>();
    List<String> ArrayDes = new ArrayList<String>();
    List<String> ArrayCodfam = new ArrayList<String>();
    List<String> ArrayDesfam = new ArrayList<String>();
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_SUCCESSFAM = "successfam";
    private static final String TAG_FAMILIAS = "familias";
    private static final String TAG_ENTIDADES = "entidades";
    private static final String TAG_FALTAS = "faltas";
    private static final String TAG_PIDFAM = "pidfam";
    /**
     * TAG_PID, TAG_NAME, TAG_PIDENT and TAG_COMPRAR serve as Intent extra keys when opening
     * EditProductActivity.
     */
    private static final String TAG_PID = "pid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_PIDENT = "pident";
    private static final String TAG_STK = "stk";
    private static final String TAG_COMPRAR = "comprar";
    // products JSONArray
    JSONArray faltas = null;
    JSONArray entidades = null;
    JSONArray familias = null;

    // Adapter for the ArrayList
    ListAdapter2Cor adapter;
    /**
     * Arrays built from the lists in onPostExecute; the spinner adapters read them by position,
     * and they stay set after the lists are cleared.
     */
    String [] stringcli;
    String [] stringclicod;
    String [] stringclides;
    String [] stringfam;
    String [] stringfamcod;
    String [] stringfamdes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.faltas);
        spinner = (Spinner) findViewById(R.id.inputentidades);
        spinnerfam = (Spinner) findViewById(R.id.inputfam);
        btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
        txtFicid = (EditText) findViewById(R.id.ficid);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        Log.d("Entrei nas Faltas:", "aaa");
		// Starting state: no product id, supplier "0" for all suppliers, and the filter button and
		// supplier spinner disabled until the "unico" radio button is chosen.
		pid="";
        pident = "0";
        btnFiltro.setEnabled(false);
        spinner.setEnabled(false);
		Lista = new ArrayList<HashMap<String, String>>();
        // The first load checks the server through AppStatus, while the filter button checks only
        // for a connected network.
        if (AppStatus.getInstance(this).isServerAvailable()){

            new LoadNecessidadesSQL().execute();

        }
        else {
            Toast.makeText(getApplicationContext(),"Equipamento sem Internet", Toast.LENGTH_LONG).show();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.todos) {
                    spinner.setSelection(0);
                    pident = "0";
                    btnFiltro.setEnabled(false);
                    spinner.setEnabled(false);
                } else if (checkedId == R.id.unico) {

                    btnFiltro.setEnabled(true);
                    spinner.setEnabled(true);
                }

            }
        });


        btnFiltro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pident = spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : "Todos";
                pidfam = spinnerfam.getSelectedItem() != null ? spinnerfam.getSelectedItem().toString() : "Todas";
                if(pident.startsWith("Todos")){
                    pident = "0";
                    radioGroup.check(R.id.todos);
                    btnFiltro.setEnabled(false);
                    spinner.setEnabled(false);
                }
                if( pidfam.startsWith("Todas")){
                    pidfam = "0";
                }

                // The reload reads the pident and pidfam just set, so both must be assigned before
                // execute().
                if (isNetworkAvailable()){
                    new LoadNecessidadesSQL().execute();

                }
                else{
                    Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                }

            }
        });
		// Get listview
		ListView lv = getListView();
        lv.setFastScrollEnabled(true);
		// on selecting single product
		// launching Edit Product Screen
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getting values from selected ListItem
                pident = spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : "Todos";
                if((txtFicid.getText().toString().trim().length() > 0 && txtFicid.getText().toString().trim().length() < 4) || pident.startsWith("Todos")){
				// Product id and quantity are read from the tapped row's views, which
				// onPostExecute bound to the pid and comprar keys.
				pid = ((TextView) view.findViewById(R.id.pid)).getText()
						.toString();
				comprar = ((TextView) view.findViewById(R.id.comprar)).getText()
						.toString();
				pident = spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : "Todos";
                txtFicid = (EditText) findViewById(R.id.ficid);
                // With all suppliers there is no order number, so "X" is sent; otherwise the typed
                // id is sent as it stands.
                if(pident.startsWith("Todos")){ pidenc = "X"; }else {
                    pidenc = txtFicid.getText().toString().trim();
                }
				// Starting new intent
				Intent in = new Intent(getApplicationContext(),
						EditProductActivity.class);
				// sending pid to next activity
				in.putExtra(TAG_PID, pid);
				// The name extra is always sent empty; the editor gets the product by pid.
				in.putExtra(TAG_NAME, "");
                in.putExtra(TAG_PIDENT, pident);
                in.putExtra("PIDENC", pidenc);
				in.putExtra(TAG_COMPRAR, comprar);
                Log.d("pid do artigo:", pid);
                Log.d("pid do fornecedor:", pident);
                Log.d("pid da Encomenda:", pidenc);
				// starting new activity and expecting some response back
				startActivityForResult(in, 100);
                }else{
                    Toast.makeText(getApplicationContext(), "ID mal preenchido 1-3 digitos.", Toast.LENGTH_LONG).show();
                }
			}
		});

        spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedView,
                                               int position, long id) {


                        if (arranque == "1") {
                            btnFiltro.performClick();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });

        spinnerfam
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedView,
                                               int position, long id) {


                        if (arranque == "1") {
                            btnFiltro.performClick();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });

        // Logs the selected supplier code together with codigofornecedor and nomefornecedor, which
        // MyAdapterCli.getCustomView sets whenever it builds a row. They hold the most recently
        // built row, which is not necessarily the selected one.
        spinner
            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedView,
                                           int position, long id) {


                    Log.d("Spinner: ", spinner.getSelectedItem().toString());

                    Log.d("For COD: ", codigofornecedor);
                    Log.d("For NOME: ", nomefornecedor);

                    // Once startup is over, a supplier change runs the same path as pressing the
                    // filter button.
                    if (arranque == "1") {
                        btnFiltro.performClick();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

        // The first selection callback, such as the one that follows setting the adapter in
        // onPostExecute, only sets arranque to "1". Later family changes run the filter button's
        // click path.
        spinnerfam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                Log.d("Spinner: ", spinnerfam.getSelectedItem().toString());

                // The family code and name logged here come from the last row MyAdapterFam built.
                Log.d("Fam COD: ", codigofamilia);
                Log.d("Fam NOME: ", nomefamilia);



                if (arranque == "1") {
                    btnFiltro.performClick();
                } else{arranque = "1";}


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_faltas, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            // Asks for confirmation before sending; the positive branch acts only when AppStatus
            // reports the server available.
            case R.id.action_enviafic:
                    new AlertDialog.Builder(this)
                            .setTitle("Finalizar?")
                            .setMessage("Deseja Enviar para Servidor?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Log.d("AlertDialog", "Positive");
                                    if (AppStatus.getInstance(ArmazemNecessidadesActivity.this).isServerAvailable()){

                                        if (LoginActivity.dboffline.startsWith("1")){
                                            Toast.makeText(getApplicationContext(), "Não enviou, Disponivel brevemente", Toast.LENGTH_SHORT).show();
                                        }
                                        else{
                                            Toast.makeText(getApplicationContext(), "Não enviou, Disponivel brevemente", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Log.d("AlertDialog", "Negative");
                                }
                            })
                            .show();
                    return true;

            // The numero field of dialog_numero supplies the day count. Any non-empty text, such
            // as "7", replaces dias and reloads with the current filters; empty text cancels.
            case R.id.action_criacmp:
                LayoutInflater li = LayoutInflater.from(this);
                final View yourCustomView = li.inflate(R.layout.dialog_numero, null);
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this)
                        .setTitle("Introduza o numero de dias para gerar.")
                        .setView(yourCustomView)
                        .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EditText e = (EditText) yourCustomView.findViewById(R.id.numero);
                                dias = e.getText().toString().trim();
                                if (dias.length() >0 ){
                                    new LoadNecessidadesSQL().execute();
                                }else{
                                    Toast.makeText(getApplicationContext(), "Operação Cancelada.", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                builder.show();
                return true;

            case R.id.action_calc:

                // Looks for a calculator by scanning installed packages for a name containing
                // "calcul", ignoring case.
                final List<HashMap<String, ?>> hashmaps = new ArrayList<HashMap<String, ?>>();
                PackageManager packageManager = getPackageManager();
                final List<PackageInfo> packs = packageManager.getInstalledPackages(0);


                for (PackageInfo pi : packs) {


                    if (pi.packageName.toString().toLowerCase().contains("calcul")){
                        final HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("appName", pi.applicationInfo.loadLabel(packageManager));
                        map.put("packageName", pi.packageName);
                        hashmaps.add(map);
                    }
                }

                // Only the first match is launched, and only if it has a launch intent. The item
                // counts as handled even when no intent exists, and false is returned when no
                // match was found.
                if (hashmaps.size() >=1) {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage((String) hashmaps
                            .get(0).get("packageName"));
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                    return true;

                } else {
                    Toast.makeText(getApplicationContext(), "Não existe calculadora no sistema", Toast.LENGTH_SHORT).show();
                    return false;
                    }

            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Returns true as soon as any network reports CONNECTED; returns false if the connectivity
     * service or its network list is null.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Reloads data from SqlHandler off the UI thread and then rebuilds the spinners (on the first
     * load) and the list, showing a non-cancelable progress dialog meanwhile.
     */
    class LoadNecessidadesSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in a field so onPostExecute can dismiss it; a new one is made
            // for each run.
            pDialog = new ProgressDialog(ArmazemNecessidadesActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Loading the needs list and, on first load, the supplier and family lists
         * */
        protected String doInBackground(String... args) {

            SqlHandler sqlHandler = new SqlHandler();
            // Lista is replaced from the background thread and read in onPostExecute, which runs
            // after doInBackground returns.
            Lista = null;
            // pid is the empty string until a row has been tapped; it is passed along with the
            // supplier, family and day filters.
            Lista = sqlHandler.getNecessidades(pid.toString(), pident.toString(), pidfam.toString(), dias);
            // Supplier and family lists are loaded only during startup; later runs reuse the
            // arrays already behind the spinners.
            if (arranque.startsWith("0")) {
                ArrayDes = sqlHandler.getAllFornecedoresList(pid.toString(), "FOR_NOM");
                ArrayCod = sqlHandler.getAllFornecedoresList(pid.toString(), "FOR_COD");
                ArrayDesfam = sqlHandler.getAllFamiliasSpinnerList( "FAM_DCR");
                ArrayCodfam = sqlHandler.getAllFamiliasSpinnerList("FAM_COD");

            }
        // The String result is unused; onPostExecute reads the fields this method set.
        return null;
        }

        /**
         * After completing background task Dismiss the progress dialog **
         * *
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI
            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating loaded data into spinners and ListView
                     * */

                    if (arranque.startsWith("0") && ArrayCod.size() != 0){

                        // Lists are copied into arrays before the new empty lists are assigned,
                        // because the adapters read the arrays by position later.
                        stringclides = ArrayDes.toArray(new String[ArrayDes.size()]);
                        stringclicod = ArrayCod.toArray(new String[ArrayCod.size()]);
                        spinner.setAdapter(new MyAdapterCli(ArmazemNecessidadesActivity.this,  R.layout.spinner2rows1image, stringclicod));
                        ArrayCod = new ArrayList<String>();
                        ArrayDes = new ArrayList<String>();
                        ListaEntidades = new ArrayList<String>();
                        // FAMILIAS

                        stringfamcod = ArrayCodfam.toArray(new String[ArrayCodfam.size()]);
                        stringfamdes = ArrayDesfam.toArray(new String[ArrayDesfam.size()]);
                        // Setting this adapter produces the first family selection callback, which
                        // ends startup mode.
                        spinnerfam.setAdapter(new MyAdapterFam(ArmazemNecessidadesActivity.this,  R.layout.spinner2rows1image_short, stringfamcod));
                        ArrayCodfam = new ArrayList<String>();
                        ArrayDesfam = new ArrayList<String>();
                        ListaFamilias = new ArrayList<String>();
                    }

                    // A new adapter is built on each load, so the list always shows only the
                    // latest Lista.
                    adapter = new ListAdapter2Cor(ArmazemNecessidadesActivity.this,
                            Lista, R.layout.list_faltas, new String[] {"pid","stk", "name",
                            "price","comprar"}, new int[] {R.id.pid,R.id.stk,
                            R.id.name, R.id.price, R.id.comprar});

                    // updating listview
                    setListAdapter(adapter);
                }
            });
        }

    }
    /**
     * Renders each supplier spinner entry, both the closed view and the dropdown rows, as code,
     * description and icon.
     */
    public class MyAdapterCli extends ArrayAdapter<String>{
        public MyAdapterCli(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, even when convertView could be reused.
            View row=getLayoutInflater().inflate(R.layout.spinner2rows1image_short, parent, false);

            TextView text=(TextView)row.findViewById(R.id.ref);
            text.setText(stringclicod[position]);
            // Besides filling the row, this records the row's code and description in the activity
            // fields that the supplier listener logs.
            codigofornecedor = stringclicod[position];
            text=(TextView)row.findViewById(R.id.descricao);
            text.setText(stringclides [position]);
            nomefornecedor = stringclides[position];

            ImageView icon=(ImageView)row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);

            return row;
        }
    }
    /**
     * Renders family spinner entries the same way from stringfamcod and stringfamdes.
     */
    public class MyAdapterFam extends ArrayAdapter<String>{
        public MyAdapterFam(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View row=getLayoutInflater().inflate(R.layout.spinner2rows1image_short, parent, false);
            TextView text=(TextView)row.findViewById(R.id.ref);
            text.setText(stringfamcod [position]);
            // Records the family code and description of the row being built, which the family
            // listener logs.
            codigofamilia= stringfamcod[position];
            text=(TextView)row.findViewById(R.id.descricao);
            text.setText(stringfamdes [position]);
            nomefamilia = stringfamdes[position];
            ImageView icon=(ImageView)row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);
            return row;
        }
    }
}
