package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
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

public class VendasProductporClienteActivity extends AppCompatActivity {


	// Progress Dialog
	private ProgressDialog pDialog;
	ListView lv;
	EditText txtFiltro;
	/**
	 * Set only after the load completes, which is why the filter call guards against null.
	 */
	ListAdapter2Cor adapter=null;
	String pid="";
	String pidart="";


	JSONParser jParser = new JSONParser();

	ArrayList<HashMap<String, String>> ArtClients;

	// Clientes JSONArray
	JSONArray artcli = null;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DATE = "date";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_DSC = "dsc";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_PRICE = "price";
	private static final String TAG_LINTOT = "lintot";
	private static final String TAG_ARTCLI = "artcli";
	private static final String TAG_DOC = "doc";
	private static final String TAG_PIDART = "pidart";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_vendas_cliente);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


		// Set up the toolbar.
		Toolbar toolbar = findViewById(R.id.toolbar);

		toolbar.setTitle(getString(R.string.vendasartigo));

		setSupportActionBar(toolbar);


		// Show menu icon
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowHomeEnabled(true);


		Intent i = getIntent();

		// getting attached intent data
		pid = i.getStringExtra("pid");

		// pidart keeps its initial value when the intent carries no "pidart" extra.
		if(i.getExtras().containsKey("pidart")) {
			pidart = i.getExtras().getString("pidart");
			Log.d("pid art nas vd produto:",pidart);
		}
		Log.d("pid cli vd produto:",pid);


		txtFiltro = findViewById(R.id.inputFiltro);
		lv = findViewById(R.id.list);
		lv.setFastScrollEnabled(true);
		// The live filter is attached only when autosearch is 1. Otherwise typing in the field
		// does nothing to the list.
		if(LoginActivity.autosearch==1)
			txtFiltro.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2,
										  int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// When user changed the Text
					String text = txtFiltro.getText()
							.toString().toLowerCase(Locale.getDefault());
					// adapter stays null until onPostExecute assigns it. Text typed before then is
					// not applied once the list appears.
					try{
						adapter.getFilter().filter(text);
					} catch (NullPointerException e) {
					} // if you start and type the name there's no adapter yet so it will throw an exception
				}
			});
		// The list starts empty so the field is never null before the background task replaces it.
		ArtClients = new ArrayList<>();
		// Loading sales in Background Thread
		new LoadArtClientsSQL().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		MenuItem option1 = menu.findItem(R.id.opt1);
		option1.setIcon(R.drawable.ic_action_rotate_left);
		option1.setTitle("Limpar");
		option1.setVisible(false);

		MenuItem option2 = menu.findItem(R.id.opt2);
		option2.setIcon(R.drawable.ic_action_save);
		option2.setTitle("Gravar");
		option2.setVisible(false);

		MenuItem option3 = menu.findItem(R.id.opt3);
		option3.setIcon(R.drawable.ic_action_import_export);
		option3.setTitle("Mudar Ordem");
		option3.setVisible(false);

		MenuItem option4 = menu.findItem(R.id.opt4);
		option4.setIcon(R.drawable.ic_action_search);
		option4.setTitle("Procurar");
		option4.setVisible(false);

		MenuItem option5 = menu.findItem(R.id.opt5);
		option5.setIcon(R.drawable.ic_action_accept);
		option5.setVisible(false);

		return true;
	}

	/**
	 * Handling menu item clicks.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			case R.id.opt1:
				// Consumed without action

				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
		super.onDestroy();
	}



	/**
	 * Background Async Task to load the product's sales to the client from the SQL handler
	 * */
	class LoadArtClientsSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled. It stays until onPostExecute dismisses it, or until the
			// screen is destroyed.
			pDialog = new ProgressDialog(VendasProductporClienteActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the product's sales to the client
		 * */
		protected String doInBackground(String... args) {

			SqlHandler sh = new SqlHandler();

			ArtClients = new ArrayList<>();
			// The article pid goes first and the client pid second. origem is fixed at 0, the
			// plain sales view.
			ArtClients = sh.getVendasProduto(pidart,pid,
					LoginActivity.dbvendedor,0);


			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// This already runs on the UI thread via onPostExecute, so the Runnable executes
				// immediately.
				public void run() {


					/**
					 * Updating loaded data into ListView
					 * */

					adapter = new ListAdapter2Cor(
							VendasProductporClienteActivity.this, ArtClients,
							R.layout.list_vnd_cmp_client, new String[] { TAG_PID, "data", TAG_DOC, "clinom", "prc",TAG_DSC,
							TAG_QNT, "tot" }, new int[] { R.id.pid, R.id.date,
							R.id.doc, R.id.name,R.id.punit, R.id.lindsc, R.id.qnt,
							R.id.lintot });
					// updating listview
					lv.setAdapter(adapter);
				}
			});
		}
	}
}
