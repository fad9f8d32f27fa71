/*
 * Shows the order lines of one client, whose id arrives in the intent as "pid". In onCreate,
 * LoadArtClientsSQL runs the SqlHandler query in the background and then binds the rows to the
 * ListView through a ListAdapter2Cor. When LoginActivity.autosearch is 1, each edit of the filter
 * field filters that adapter. The adapter field stays null until the first load finishes.
 * onDestroy closes a progress dialog that may still be showing.
 */
package com.daldadex.comgestonline;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class EncomendasProductporClienteActivity extends ListActivity 
{
	private ProgressDialog pDialog;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ARTCLIENC= "artclienc";
	private static final String TAG_PID = "pid";
	private static final String TAG_PIDART = "pidart";
	private static final String TAG_NAME = "name";
	private static final String TAG_DOC = "doc";
	private static final String TAG_DSC = "dsc";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_PRICE = "price";
	private static final String TAG_DATE = "date";
	private static final String TAG_LINTOT = "lintot";

	JSONArray artclienc = null;

    EditText txtFiltro;

	/**
	 * Client id from the intent. It is the only argument of the query.
	 */
	String pid;

	// Hashmap for ListView
	ArrayList<HashMap<String, String>> ArtClients;
	
	JSONParser jParser = new JSONParser();
	
	ListAdapter2Cor adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_encomendas_entidade);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent i = getIntent();
		// getting product id (pid) from intent
		pid = i.getStringExtra(TAG_PID);
		Log.d("pid nas encomendas:", pid);
		
		// Hashmap for ListView
		ArtClients = new ArrayList<HashMap<String, String>>();

		// Started before the filter listener is attached, so the user can type before any adapter
		// exists.
		new LoadArtClientsSQL().execute();

		getListView().setFastScrollEnabled(true);

		//Filtro
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);

		// With autosearch off, the filter field has no listener and typing in it has no effect on
		// the list.
		if(LoginActivity.autosearch==1){
		    //Capturar event de EditText
		    txtFiltro.addTextChangedListener(new TextWatcher()
		    {
		        @Override
		        public void afterTextChanged(Editable arg0)
		        {
		            // The filter text is lower-cased with the device locale before it is passed to
		            // the adapter.
		            String text = txtFiltro.getText().toString().toLowerCase(Locale.getDefault());
		            
		            try{
				        // Before the first load finishes, adapter is null, and the exception
				        // caught here skips filtering that keystroke.
				        adapter.getFilter().filter(text);
		            
				    }catch(NullPointerException npe){
				    	// adapter ainda nao carregado
				    }

		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after)
		        {
		        }

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count)
		        {
		        }
		    });
		}
    	}
	
	/**
	 * Background Async Task to Load all artclienc from SqlHandler
	 * */
	class LoadArtClientsSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EncomendasProductporClienteActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All artclienc
		 * */
		protected String doInBackground(String... args) {

			SqlHandler sh = new SqlHandler();
			
			 // Instancia vazia das listas
			ArtClients = new ArrayList<HashMap<String, String>>();
			  //popular listas
			ArtClients = sh.getEncomendasProdutoCli(pid);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all artclientes
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating loaded data into ListView
					 * */
					 adapter = new ListAdapter2Cor(
							EncomendasProductporClienteActivity.this, ArtClients,
							R.layout.list_vnd_cmp_client, new String[] { "ref", "data",
							"doc", "dcr", "prc", "dsc", "qnt", "tot", "dataentrega"}, new int[] {
							R.id.ref, R.id.date, R.id.doc, R.id.name, R.id.punit,
							R.id.lindsc, R.id.qnt, R.id.lintot, R.id.dataentrega });

					// updating listview
					setListAdapter(adapter);
				}
			});

		}

	}
	   
   
	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing when the activity is destroyed, so that it does
		// not outlive the activity's window.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}
}/*end activity*/
