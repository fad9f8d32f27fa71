/*
 * Shows the active clients that match a typed filter, read either from the device database when
 * the login's dboffline setting starts with "1" or from the server through SqlHandler on a
 * background task. onCreate wires the filter box, the filter button and the row clicks, then calls
 * CarregaClientes once. Each later press stores the trimmed text in filtro and calls it again.
 * Both load paths replace clientesList with codigo/nome/contrib maps and end in MostraLista, which
 * builds a new adapter. A row click reads its values back from the row's views and then acts on
 * them according to chama.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.Armazem.ArmazemDocVendaActivity;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client list with a search box. Started with the extra "chama" it is a picker: the row clicked is
 * written into the static fields of the calling screen and this screen closes (the same hand-back
 * AllProductsbynameActivity uses). Without "chama" a row opens the client card (EditClientActivity) and
 * the menu's "Novo" opens NewClientActivity.
 */
public class AllClientsActivity extends AppCompatActivity {

	/**
	 * Created by each server load and dismissed when that load ends; it is not cancelable, so the
	 * list cannot be touched while a load runs.
	 */
	private ProgressDialog pDialog;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	/**
	 * One map per client, keyed by TAG_CODIGO, TAG_NOME and TAG_CONTRIB; each load replaces the
	 * whole list rather than adding to it.
	 */
	ArrayList<HashMap<String, String>> clientesList = new ArrayList<HashMap<String, String>>();
	ListAdapter2Cor adapter = null;

	private static final String TAG_CODIGO = "codigo";
	private static final String TAG_NOME = "nome";
	private static final String TAG_CONTRIB = "contrib";

	EditText txtFiltro;
	ListView lv;
	ImageButton btnFiltro;
	/**
	 * filtro holds the last searched text, trimmed; its empty starting value makes the first load
	 * match every client.
	 */
	String chama, filtro = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_clients);

		// Lets disk and network work run on the main thread without StrictMode penalties; the
		// offline query in CarregaClientes runs there.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitle(getString(R.string.listaclientes));
		setSupportActionBar(myToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		lv = (ListView) findViewById(R.id.list);
		lv.setFastScrollEnabled(true);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);

		// NewClientActivity starts this screen without extras, so chama may be null: it is then
		// kept as "" (list; a row opens the client card).
		chama = getIntent().getStringExtra("chama");
		if (chama == null) {
			chama = "";
		}

		txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only a key-down Enter key event runs the filter; an editor action that arrives
				// without a key event does nothing, yet every action is consumed by returning
				// true.
				if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					btnFiltro.performClick();
				}
				return true;
			}
		});

		btnFiltro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				filtro = txtFiltro.getText().toString().trim();
				CarregaClientes();
				// Selecting the text after a search lets the next typed text replace it.
				txtFiltro.selectAll();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The values come from the row's views, which the adapter filled from the same map
				// keys, so rows loaded offline give an empty contrib and a "docvnd" pick then
				// writes an empty NIF.
				String codigo = ((TextView) view.findViewById(R.id.pid)).getText().toString().trim();
				String nome = ((TextView) view.findViewById(R.id.name)).getText().toString().trim();
				String contrib = ((TextView) view.findViewById(R.id.nif)).getText().toString().trim();
				// The calling screen's static fields must still hold live views.
				if (chama.equals("docvnd")) {
					ArmazemDocVendaActivity.inputNome.setText(nome);
					ArmazemDocVendaActivity.inputNif.setText(contrib);
					finish();
				} else if (chama.equals("visitas")) {
					EditVisitaActivity.codigoentidade = codigo;
					EditVisitaActivity.inputEntidade.setText(nome);
					finish();
				} else if (chama.equals("encomenda")) {
					// "##" pede ao CarregaClientes do editor o cliente com este código exato
					EditDetalhesEncomendaActivity.txtFiltro.setText("##" + codigo);
					finish();
				} else if (chama.equals("orcamento")) {
					EditDetalhesOrcamentoActivity.txtFiltro.setText("##" + codigo);
					finish();
				} else if (chama.length() == 0) {
					Intent in = new Intent(getApplicationContext(), EditClientActivity.class);
					in.putExtra("pid", codigo);
					startActivity(in);
				} else {
					Log.e("Chama", "Sem retorno para " + chama + " : " + codigo);
					finish();
				}
			}
		});

		// The full list is loaded at start.
		CarregaClientes();
	}

	/**
	 * dboffline starting with "1" reads the clients stored on the device (tabcli). Otherwise they
	 * are read from the ERP through SqlHandler.getAllClientes.
	 */
	private void CarregaClientes() {
		// The WHERE text is stored in the static DatabaseHandler.myquery before the lists are
		// read; only active clients of the logged-in profile match. With filtro "12", a client
		// passes if its name or ncom contains 12 or its pidcli starts with 12, and an empty filtro
		// matches all. Every value goes through sqlEscapeString, so quotes in the typed text stay
		// literal.
		if (LoginActivity.dboffline.startsWith("1")) {
			DatabaseHandler.myquery = "dbprofile LIKE " + android.database.DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile)
					+ " and CAST(inativo as REAL)=0 and (name LIKE " + android.database.DatabaseUtils.sqlEscapeString("%" + filtro + "%")
					+ " or ncom LIKE " + android.database.DatabaseUtils.sqlEscapeString("%" + filtro + "%")
					+ " or pidcli LIKE " + android.database.DatabaseUtils.sqlEscapeString(filtro + "%") + ") ";
			// Both lists are read under the same filter, so their positions line up.
			List<String> nomes = db.getTagClientes(1);
			List<String> codigos = db.getTagCodClientes(1);
			clientesList = new ArrayList<HashMap<String, String>>();
			// Stops at the shorter list, so an uneven pair cannot index past either end; offline
			// rows carry no contributor number.
			for (int i = 0; i < nomes.size() && i < codigos.size(); i++) {
				HashMap<String, String> reg = new HashMap<String, String>();
				reg.put(TAG_CODIGO, codigos.get(i));
				reg.put(TAG_NOME, nomes.get(i));
				reg.put(TAG_CONTRIB, "");
				clientesList.add(reg);
			}
			MostraLista();
		} else {
			// Without a reachable server only a toast shows, and the list keeps the rows it
			// already had.
			if (AppStatus.getInstance(AllClientsActivity.this).isServerAvailable()) {
				new LoadAllClientesSQL().execute();
			} else {
				Toast.makeText(getApplicationContext(), "Equipamento sem Internet, Ligue a internet.", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void MostraLista() {
		// An empty result still gets a new adapter below, so rows from an earlier search are
		// cleared.
		if (clientesList.size() == 0) {
			Toast.makeText(getApplicationContext(), "Não foram encontrados clientes.", Toast.LENGTH_SHORT).show();
		}
		adapter = new ListAdapter2Cor(AllClientsActivity.this, clientesList, R.layout.list_cliente,
				new String[]{TAG_CODIGO, TAG_NOME, TAG_CONTRIB}, new int[]{R.id.pid, R.id.name, R.id.nif});
		lv.setAdapter(adapter);
		// Hides the soft keyboard after a search so it does not cover the results; this is skipped
		// when no view holds focus.
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Reads the clients matching filtro from the ERP.
	 */
	class LoadAllClientesSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllClientsActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqHand = new SqlHandler();
			// clientesList is replaced off the main thread and is only shown once onPostExecute
			// calls MostraLista.
			clientesList = sqHand.getAllClientes(filtro);
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			MostraLista();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);
		MenuItem item1 = menu.findItem(R.id.opt1);
		item1.setIcon(R.drawable.ic_action_new);
		item1.setTitle("Novo");
		item1.setVisible(true);
		// Of the shared menu_multiopt items, only opt1, relabelled as Novo, stays visible here.
		menu.findItem(R.id.opt0).setVisible(false);
		menu.findItem(R.id.opt2).setVisible(false);
		menu.findItem(R.id.opt3).setVisible(false);
		menu.findItem(R.id.opt4).setVisible(false);
		menu.findItem(R.id.opt5).setVisible(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.opt1:
				// Opens NewClientActivity whether or not this screen was started as a picker.
				startActivity(new Intent(getApplicationContext(), NewClientActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
