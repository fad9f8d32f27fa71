/*
 * Fetches, once per creation, the client's open documents and debt total in a background task. It
 * then binds the total lines to the spinner and the documents to the list. The task writes
 * PenClients and PenSumTot off the UI thread and onPostExecute hands them to the views, so both
 * views stay empty until the load ends. With the e-mail and print buttons hidden, the screen only
 * displays data.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receipts of a client on the ERP (connector 3bcmysql, started from EditClientActivity with "pid"):
 * the client's open documents that a receipt settles, with the client's total in debt, read online
 * through SqlHandler.getDetalhesPendenteCli / getTotalPendenteCli (as PendentesporClienteActivity).
 */
public class RecebimentosporClienteActivity extends AppCompatActivity {

	ArrayList<HashMap<String, String>> PenClients = new ArrayList<HashMap<String, String>>();
	List<String> PenSumTot = new ArrayList<String>();
	Spinner spinner;
	ListView lv;
	String pid;
	ListAdapter2Cor adapter;
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pendentes_entidade);

		// Lifts the main thread's StrictMode checks for this screen's thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.listarecibos));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		spinner = (Spinner) findViewById(R.id.inputnamepen);
		lv = (ListView) findViewById(R.id.list);
		// Hidden so the shared layout offers no sending or printing here.
		findViewById(R.id.btnEmail).setVisibility(View.GONE);
		findViewById(R.id.btnPrint).setVisibility(View.GONE);

		Intent i = getIntent();
		// The only extra read; it goes unchanged to both SqlHandler calls, with no null check.
		pid = i.getStringExtra("pid");

		// getTotalPendenteCli and getDetalhesPendenteCli append their text to these builders
		SqlHandler.sb = new StringBuilder();
		SqlHandler.sbprinter = new StringBuilder();

		// Started last, once pid and the builders are ready, because the background work uses
		// both.
		new LoadRecebimentosSQL().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the client's open documents and total from the ERP.
	 */
	class LoadRecebimentosSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user cannot act on the screen until the data
			// arrives.
			pDialog = new ProgressDialog(RecebimentosporClienteActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlhandler = new SqlHandler();
			// Details are read before the total; both calls run on the background thread.
			PenClients = sqlhandler.getDetalhesPendenteCli(pid);
			PenSumTot = sqlhandler.getTotalPendenteCli(pid);
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			spinner.setAdapter(new ArrayAdapter<String>(RecebimentosporClienteActivity.this,
					android.R.layout.simple_list_item_1, PenSumTot));
			// Row keys pid, date, tdd, num, tot, pgo and pen fill the matching views of each list
			// row.
			adapter = new ListAdapter2Cor(RecebimentosporClienteActivity.this, PenClients, R.layout.list_pendentes_entidade,
					new String[]{"pid", "date", "tdd", "num", "tot", "pgo", "pen"},
					new int[]{R.id.pid, R.id.date, R.id.tdd, R.id.num, R.id.tot, R.id.pgo, R.id.pen});
			lv.setAdapter(adapter);
		}
	}
}
