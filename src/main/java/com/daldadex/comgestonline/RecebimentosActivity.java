/*
 * Reads the extras, clears the static text builders in SqlHandler, then fills the spinner with
 * total lines and the list with open documents. In offline mode this happens synchronously through
 * DatabaseHandler, driven by the static DatabaseHandler.myquery set before each call. Otherwise
 * LoadRecebimentosSQL loads both in the background. The e-mail button builds its text from static
 * builders, so the mail body reflects whatever the loading step left in them.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receipt for a client on connectors other than 3bcmysql (started from EditClientActivity with
 * "pid", "name", "morada", "email", "nif"): the client's open documents (device tabpen when
 * dboffline starts with "1", else the ERP as in PendentesporClienteActivity) and a receipt text
 * with the caller's header data, sent to the client's e-mail through the share chooser.
 */
public class RecebimentosActivity extends AppCompatActivity {

	/**
	 * Open-document rows; the loader replaces the whole list.
	 */
	ArrayList<HashMap<String, String>> PenClients = new ArrayList<HashMap<String, String>>();
	/**
	 * Text lines shown in the spinner, such as the client's totals.
	 */
	List<String> PenSumTot = new ArrayList<String>();
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	Spinner spinner;
	ListView lv;
	Button btnEmail;
	String pid, name, morada, email, nif;
	ListAdapter2Cor adapter;
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pendentes_entidade);

		// Lifts the main thread's StrictMode checks, so the offline database reads below are not
		// flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent i = getIntent();
		pid = i.getStringExtra("pid");
		name = i.getStringExtra("name");
		morada = i.getStringExtra("morada");
		email = i.getStringExtra("email");
		nif = i.getStringExtra("nif");

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.listarecibos));
		toolbar.setSubtitle(name);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		spinner = (Spinner) findViewById(R.id.inputnamepen);
		lv = (ListView) findViewById(R.id.list);
		btnEmail = (Button) findViewById(R.id.btnEmail);
		findViewById(R.id.btnPrint).setVisibility(View.GONE);

		// Cleared before any load so receipt text from an earlier client does not carry over into
		// this one's e-mail.
		SqlHandler.sb = new StringBuilder();
		SqlHandler.sbprinter = new StringBuilder();

		// The same flag is tested again in the e-mail handler, so the list source and the mail
		// text source stay matched.
		if (LoginActivity.dboffline.startsWith("1")) {
			// myquery is static state read by getAllPendentes, so it must be set right before that
			// call. String.valueOf turns a null pid into the text null instead of failing.
			DatabaseHandler.myquery = "SELECT  * FROM tabpen WHERE penent LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(pid))
					+ " and pentent LIKE 'C' and dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " order by pendata asc ";
			PenClients = db.getAllPendentes();
			// Local rows use the tabpen column names as keys, unlike the ERP keys in
			// onPostExecute; both sets map to the same view ids.
			lv.setAdapter(new ListAdapter2Cor(this, PenClients, R.layout.list_pendentes_entidade,
					new String[]{"penent", "pendata", "pentdoc", "pendoc", "pentot", "penpago", "penpend"},
					new int[]{R.id.pid, R.id.date, R.id.tdd, R.id.num, R.id.tot, R.id.pgo, R.id.pen}));
			// This second value is only a WHERE fragment for getTagPendentes, so it overwrites the
			// full query set above.
			DatabaseHandler.myquery = "penent LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(pid)) + " and pentent='C' and dbprofile LIKE "
					+ DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile);
			PenSumTot = db.getTagPendentes();
			spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PenSumTot));
		} else {
			new LoadRecebimentosSQL().execute();
		}

		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				StringBuilder sb = new StringBuilder();
				// The headings are spaced with fixed runs of blanks, so they line up with the
				// detail lines only in a monospaced font.
				sb.append("Recibo").append("\n\n").append(name).append("\n").append(morada).append("\n")
						.append("NIF: ").append(nif).append("\n\n")
						.append("DATA").append("               ").append("DOCUMENTO").append("              ")
						.append("TOTAL").append("          ").append("PAGO").append("            ").append("PENDENTE").append("\n\n");
				if (LoginActivity.dboffline.startsWith("1")) {
					// detalhes and rodape are not reset here; they hold what the earlier
					// DatabaseHandler calls left in them.
					sb.append(DatabaseHandler.detalhes.toString()).append("\n").append(DatabaseHandler.rodape.toString());
				} else {
					// SqlHandler.sb was cleared in onCreate and then filled by the background
					// load.
					sb.append(SqlHandler.sb).append("\n");
				}
				sb.append("\n").append("Cumprimentos,").append("\n").append("A Gerencia").append("\n");

				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL takes an array; here it holds the single address from the caller's
				// extra.
				shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recibo");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
				// The message/rfc822 type limits the chooser to apps that send mail.
				shareIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(shareIntent, "Escolha Aplicação :"));
			}
		});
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
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(RecebimentosActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlhandler = new SqlHandler();
			// Both lists are replaced on the background thread and handed to the views only in
			// onPostExecute, on the UI thread.
			PenClients = sqlhandler.getDetalhesPendenteCli(pid);
			PenSumTot = sqlhandler.getTotalPendenteCli(pid);
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			spinner.setAdapter(new ArrayAdapter<String>(RecebimentosActivity.this,
					android.R.layout.simple_list_item_1, PenSumTot));
			// ERP rows use the short keys pid, date and so on, mapped to the same view ids as the
			// offline rows.
			adapter = new ListAdapter2Cor(RecebimentosActivity.this, PenClients, R.layout.list_pendentes_entidade,
					new String[]{"pid", "date", "tdd", "num", "tot", "pgo", "pen"},
					new int[]{R.id.pid, R.id.date, R.id.tdd, R.id.num, R.id.tot, R.id.pgo, R.id.pen});
			lv.setAdapter(adapter);
		}
	}
}
