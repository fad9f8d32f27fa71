/*
 * Lists the sales or order lines of one product, whose id comes in the "pid" intent extra, while
 * the "origem" extra (0 if absent) sets the title, the columns and the query. onCreate reads both
 * extras and sets up the toolbar. If AppStatus reports the server as available, it then starts
 * LoadClientsArtSQL. That task shows a progress dialog, fills clientsArt through
 * SqlHandler.getVendasProduto on a worker thread, then dismisses the dialog and binds the rows to
 * the ListView. The options menu hides all five of its items, so only the Up button acts.
 */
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class VendasProductActivity extends AppCompatActivity  {


	// Progress Dialog
	private ProgressDialog pDialog;
	ListView lv;
	/**
	 * Passed unchanged to getVendasProduto, and also chooses the toolbar title and the column
	 * mapping.
	 */
	int origem=0;

	JSONParser jParser = new JSONParser();

	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask makes the worker thread's
	 * assignment visible to the UI thread callback.
	 */
	ArrayList<HashMap<String, String>> clientsArt;

	// Clientes JSONArray
	JSONArray cliart = null;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DATE = "date";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_DSC = "dsc";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_PRICE = "price";
	private static final String TAG_LINTOT = "lintot";
	private static final String TAG_DOC = "doc";
	private static final String TAG_CLIART = "cliart";
	private static final String TAG_CLICOD = "clicod";

	/**
	 * Product id used as the first argument of getVendasProduto.
	 */
	String pida="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vendas_product);
		// Lifts every thread policy restriction so disk or network work on the main thread draws
		// no StrictMode penalty; this applies only above API level 9.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


		Intent i = getIntent();

		// getting attached intent data
		pida = i.getStringExtra("pid");
		origem = i.getIntExtra("origem", 0);
		Log.d("pid e:",pida);
		// Set up the toolbar.
		Toolbar toolbar = findViewById(R.id.toolbar);

		// 1 selects encomendascliartigo and 2 selects encomendasforartigo; any other value,
		// including the default 0, falls back to vendasartigo.
		if(origem==1) toolbar.setTitle(getString(R.string.encomendascliartigo));
		else if(origem==2) toolbar.setTitle(getString(R.string.encomendasforartigo));
		else toolbar.setTitle(getString(R.string.vendasartigo));

		// Must come before getSupportActionBar, otherwise ab would be null at the next calls.
		setSupportActionBar(toolbar);


		// Show menu icon
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowHomeEnabled(true);


		lv = (ListView) findViewById(R.id.list);
		lv.setFastScrollEnabled(true);
		// Starts empty; when the server check fails no task runs, and the list never gets an
		// adapter.
		clientsArt = new ArrayList<>();
		// Loading sales in Background Thread
		if(AppStatus.getInstance(this).isServerAvailable())
			new LoadClientsArtSQL().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Each item gets an icon and a title but is then hidden, so none shows in the toolbar.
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
		// Up closes the screen; opt1 is consumed so the superclass never sees it; other ids go to
		// the superclass.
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
		// Dismisses a dialog still showing when the screen goes away mid-load, so its window is
		// not left attached to a dead activity.
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
		super.onDestroy();
	}


	/**
	 * Background Async Task to load the product's sales from the SQL handler
	 * */
	class LoadClientsArtSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in a field so that both onPostExecute and onDestroy can dismiss it.
			pDialog = new ProgressDialog(VendasProductActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled. It closes when onPostExecute dismisses it, or when the
			// screen is destroyed.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the product's sales
		 * */
		protected String doInBackground(String... args) {
			SqlHandler sh = new SqlHandler();


			clientsArt = new ArrayList<>();
			// The empty second argument asks for every client; the per-client screen passes a
			// client id here and 0 as the last argument.
			clientsArt = sh.getVendasProduto(pida,"",
					LoginActivity.dbvendedor,origem);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// onPostExecute already runs on the UI thread, so this runnable runs at once.
				public void run() {
					/**
					 * Updating loaded data into ListView
					 * */



					if (origem==2) {

						// For origem 2, the "clinom" name column is bound only if either flag is
						// "1"; otherwise R.id.name gets no value. Keys and view ids pair by
						// position, e.g. "prc" goes to R.id.punit.
						if(LoginActivity.pdashboard.equals("1") || LoginActivity.pvercst.equals("1")) {
							ListAdapter2Cor adapter = new ListAdapter2Cor(
									VendasProductActivity.this, clientsArt,
									R.layout.list_vnd_cmp_client, new String[]{
									TAG_PID, "data", TAG_DOC, "clinom", "prc", TAG_DSC,
									TAG_QNT, "tot", "dataentrega" }, new int[]{
									R.id.pid, R.id.date, R.id.doc, R.id.name,
									R.id.punit, R.id.lindsc, R.id.qnt,
									R.id.lintot, R.id.dataentrega});
							lv.setAdapter(adapter);
						}
						else {
							ListAdapter2Cor adapter = new ListAdapter2Cor(
									VendasProductActivity.this, clientsArt,
									R.layout.list_vnd_cmp_client, new String[]{
									TAG_PID, "data", TAG_DOC, "prc", TAG_DSC,
									TAG_QNT, "tot","dataentrega" }, new int[]{
									R.id.pid, R.id.date, R.id.doc,
									R.id.punit, R.id.lindsc, R.id.qnt,
									R.id.lintot, R.id.dataentrega});
							lv.setAdapter(adapter);
						}

					} else {
						// All other origins always show the client name column.
						ListAdapter2Cor adapter = new ListAdapter2Cor(
								VendasProductActivity.this, clientsArt,
								R.layout.list_vnd_cmp_client, new String[]{
								TAG_PID, "data", TAG_DOC, "clinom", "prc",
								TAG_DSC, TAG_QNT, "tot","dataentrega"},
								new int[]{R.id.pid, R.id.date,
										R.id.doc, R.id.name, R.id.punit,
										R.id.lindsc, R.id.qnt, R.id.lintot,
										R.id.dataentrega});
						lv.setAdapter(adapter);
					}

				}
			});

		}
	}
}
