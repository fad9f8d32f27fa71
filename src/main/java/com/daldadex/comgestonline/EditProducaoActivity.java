/*
 * Lists pending production orders and, depending on the "init" extra (default "B1"), shows an
 * order's details, closes its production or prints labels for its article when a row is tapped.
 * Startup runs LoadListaDocSQL to fetch production document types; if any exist they fill the
 * spinner, whose first selection calls carrega, otherwise carrega is called directly. carrega
 * starts LoadProducaoSQL with the filter text and tipodoc(), and its result replaces Linhas and
 * the list adapter. Closing reloads the list on "OK"; printing hands label data over through
 * static fields of PrintingActivity before starting a printer activity. The three progress tasks
 * share pDialog.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ordens de produção por satisfazer, aberto pelo menu de Produção com o extra "init" (tag do
 * botão): "B1" tarefas (consulta das ordens e das suas linhas), "B3" fechar a produção da ordem
 * escolhida (SqlHandler.FecharProducaoPri), "B6" imprimir as etiquetas do artigo da ordem.
 */
public class EditProducaoActivity extends AppCompatActivity {

	/**
	 * Reused by LoadProducaoSQL, FecharProducaoSQL and EtiquetaSQL; each creates a new dialog in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog pDialog;

	String init;
	TextView txtModo;
	Spinner spinnerdoc;
	EditText txtFiltro;
	ImageButton btnFiltro;
	ListView lv;
	/**
	 * Replaced, not appended to, by every LoadProducaoSQL run.
	 */
	ArrayList<HashMap<String, String>> Linhas = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_producao);

		init = getIntent().getStringExtra("init");
		// Any value other than "B3" or "B6", including this default, selects the plain
		// consultation mode.
		if (init == null) init = "B1";
		Log.e("init", init);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.ordensproducao));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		txtModo = (TextView) findViewById(R.id.txtModo);
		spinnerdoc = (Spinner) findViewById(R.id.spinnerdoc);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		lv = (ListView) findViewById(R.id.list);

		if (init.equals("B3")) {
			txtModo.setText("Fechar Produção - escolha a ordem");
		} else if (init.equals("B6")) {
			txtModo.setText("Imprimir Etiquetas - escolha a ordem");
		} else {
			txtModo.setText("Tarefas - ordens por satisfazer");
		}

		// Kept hidden until LoadListaDocSQL finds document types; tipodoc() only reads the spinner
		// while it is visible.
		spinnerdoc.setVisibility(View.GONE);

		spinnerdoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// A primeira seleção (ao preencher o spinner) tambem carrega a lista
				carrega();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				carrega();
			}
		});

		txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from an IME action button, so both that and a hardware Enter
				// key-down run the same filter as the button.
				if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					btnFiltro.performClick();
				}
				// Returning true consumes every editor action, including key-up events that do
				// nothing here.
				return true;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Values come from the row's views, so they are the adapter's displayed texts,
				// trimmed.
				final String ordem = ((TextView) view.findViewById(R.id.idordem)).getText().toString().trim();
				final String documento = ((TextView) view.findViewById(R.id.documento)).getText().toString().trim();
				final String artigo = ((TextView) view.findViewById(R.id.artigo)).getText().toString().trim();
				final String quantidade = ((TextView) view.findViewById(R.id.quantidade)).getText().toString().trim();
				// A linha "SEM DADOS" nao tem ordem
				if (ordem.length() == 0) return;

				if (init.equals("B3")) {
					fechaProducao(ordem, documento);
				} else if (init.equals("B6")) {
					imprimeEtiquetas(artigo, quantidade);
				} else {
					new AlertDialog.Builder(EditProducaoActivity.this)
							.setTitle(documento)
							.setMessage("Artigo: " + artigo
									+ "\r\nQuantidade: " + quantidade
									+ "\r\nInício: " + ((TextView) view.findViewById(R.id.datainicial)).getText().toString()
									+ "\r\nFim: " + ((TextView) view.findViewById(R.id.datafinal)).getText().toString())
							.setPositiveButton("OK", null).show();
				}
			}
		});

		if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadListaDocSQL().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Tipo de documento escolhido ("EN - Descricao" da "EN%", "[12] - Descricao" da "12" no phc);
	 * sem lista de tipos usa os documentos de produção das preferências, ou todos.
	 */
	String tipodoc() {
		// Example: "[12] - Descricao" splits on " - " to "[12]", loses its brackets and becomes
		// "12"; with phc that is returned as is, while "EN - Descricao" on another connector
		// becomes the prefix pattern "EN%".
		if (spinnerdoc.getVisibility() == View.VISIBLE && spinnerdoc.getSelectedItem() != null) {
			String item = spinnerdoc.getSelectedItem().toString();
			// An item without " - " is used whole as the code.
			String codigo = item.split(" - ")[0].replace("[", "").replace("]", "").trim();
			// phc compara o numero do dossier; os outros comparam o inicio do tipo de documento
			if (codigo.length() > 0) {
				return LoginActivity.dbconnector.startsWith("phc") ? codigo : codigo + "%";
			}
		}
		if (MainScreenActivity.docproducao != null && MainScreenActivity.docproducao.trim().length() > 0) {
			return MainScreenActivity.docproducao.trim();
		}
		return "Todos";
	}

	void carrega() {
		if (AppStatus.getInstance(this).isServerAvailable()) {
			// Both arguments are read now on the UI thread and arrive as args[0] (filter) and
			// args[1] (document type).
			new LoadProducaoSQL().execute(txtFiltro.getText().toString().trim(), tipodoc());
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	void fechaProducao(final String ordem, String documento) {
		// Only connectors whose name starts with "primavera" can close production; the others get
		// a message and nothing runs.
		if (!LoginActivity.dbconnector.startsWith("primavera")) {
			AppStatus.Mensagem(EditProducaoActivity.this, "Fecho de produção não disponível neste ERP.");
			return;
		}
		new AlertDialog.Builder(EditProducaoActivity.this)
				.setTitle("Fechar Produção?")
				.setMessage("Deseja fechar a produção da ordem " + documento + "?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The order id read from the row is the only argument passed to
						// FecharProducaoPri.
						new FecharProducaoSQL().execute(ordem);
					}
				}).setNegativeButton("Nao", null).show();
	}

	void imprimeEtiquetas(final String artigo, String quantidade) {
		// Both printer settings must be non-empty; imptipo also chooses the print activity later
		// in EtiquetaSQL.
		if (ArmazemActivity.impip.length() == 0 || ArmazemActivity.imptipo.length() == 0) {
			AppStatus.Mensagem(EditProducaoActivity.this, "Impressora de etiquetas não configurada.");
			return;
		}
		final EditText inputQnt = new EditText(EditProducaoActivity.this);
		inputQnt.setInputType(InputType.TYPE_CLASS_NUMBER);
		String qnt = quantidade;
		try {
			// The suggested count is the quantity rounded up: "2,5" becomes "2.5", parses to 2.5
			// and gives 3; unparsable text gives "1".
			qnt = String.valueOf((int) Math.ceil(Float.parseFloat(quantidade.replace(",", "."))));
		} catch (NumberFormatException e) {
			qnt = "1";
		}
		inputQnt.setText(qnt);
		inputQnt.selectAll();
		new AlertDialog.Builder(EditProducaoActivity.this)
				.setTitle("Etiquetas do artigo " + artigo)
				.setMessage("Quantidade de etiquetas")
				.setView(inputQnt)
				.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String n = inputQnt.getText().toString().trim();
						// Empty input or exactly "0" is refused; the number field allows digits
						// only.
						if (n.length() == 0 || n.equals("0")) {
							Toast.makeText(getApplicationContext(), "Indique a quantidade de etiquetas", Toast.LENGTH_LONG).show();
							return;
						}
						new EtiquetaSQL().execute(artigo, n);
					}
				}).setNegativeButton("Cancelar", null).show();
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
	 * Le os tipos de documento de produção (como o menu de Produção) e depois as ordens.
	 */
	class LoadListaDocSQL extends AsyncTask<String, String, String> {

		/**
		 * Starts empty and is replaced by the list from getListDocProducao.
		 */
		List<String> ArrayDocProd = new ArrayList<String>();

		@Override
		protected String doInBackground(String... strings) {
			ArrayDocProd = new SqlHandler().getListDocProducao();
			return null;
		}

		@Override
		protected void onPostExecute(String r) {
			if (!ArrayDocProd.isEmpty()) {
				// Setting the adapter makes the spinner select its first item, which fires
				// onItemSelected and loads the list.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditProducaoActivity.this, android.R.layout.simple_spinner_item, ArrayDocProd);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerdoc.setAdapter(adapter);
				spinnerdoc.setVisibility(View.VISIBLE);
			} else {
				// sem tipos de documento o listener do spinner nao chega a carregar a lista
				carrega();
			}
		}
	}

	/**
	 * Le as ordens de produção por satisfazer (getAllProducao com estado "PEN").
	 */
	class LoadProducaoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditProducaoActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			// "PEN" restricts the query to pending orders; init is passed so SqlHandler gets the
			// current mode.
			Linhas = sqlh.getAllProducao(init, args[0], "PEN", args[1]);
			return sqlh.statusMessage;
		}

		@Override
		protected void onPostExecute(String z) {
			pDialog.dismiss();
			ListAdapter2Cor adapter = new ListAdapter2Cor(EditProducaoActivity.this, Linhas, R.layout.list_producao,
					new String[]{"id", "documento", "artigo", "quantidade", "datainicial", "datafinal"},
					new int[]{R.id.idordem, R.id.documento, R.id.artigo, R.id.quantidade, R.id.datainicial, R.id.datafinal});
			lv.setAdapter(adapter);
			// Status messages starting with "Dados" are not shown; any other non-null message is
			// shown as a toast after the list is set.
			if (z != null && !z.startsWith("Dados")) {
				Toast.makeText(EditProducaoActivity.this, z, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class FecharProducaoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditProducaoActivity.this);
			pDialog.setMessage("A fechar a produção...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// The result string decides the outcome in onPostExecute.
			return new SqlHandler().FecharProducaoPri(args[0]);
		}

		@Override
		protected void onPostExecute(String z) {
			pDialog.dismiss();
			// Only exactly "OK" counts as success and reloads the list with the current filter;
			// any other result, null included, is shown as a message.
			if ("OK".equals(z)) {
				Toast.makeText(EditProducaoActivity.this, "Produção fechada", Toast.LENGTH_SHORT).show();
				carrega();
			} else {
				AppStatus.Mensagem(EditProducaoActivity.this, z);
			}
		}
	}

	/**
	 * Preenche os campos da etiqueta com os dados do artigo e chama a impressora configurada.
	 */
	class EtiquetaSQL extends AsyncTask<String, String, String> {

		/**
		 * Carries the label count from doInBackground to onPostExecute for the printer intent.
		 */
		String quantidade;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditProducaoActivity.this);
			pDialog.setMessage("A preparar etiquetas...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			quantidade = args[1];
			// Sem linha devolvida os campos guardariam o artigo anterior
			PrintingActivity.refproduto = "";
			// The label data is read back in onPostExecute from PrintingActivity's static fields.
			new SqlHandler().GetDadosEtqArtigo(args[0], "");
			// Used only to add detail to the "article not found" message.
			return LoginActivity.sqlmsg;
		}

		@Override
		protected void onPostExecute(String z) {
			pDialog.dismiss();
			// An empty refproduto after the query is taken to mean the article was not found.
			if (PrintingActivity.refproduto == null || PrintingActivity.refproduto.trim().length() == 0) {
				AppStatus.Mensagem(EditProducaoActivity.this, "Artigo não encontrado. " + (z == null ? "" : z));
				return;
			}
			Intent myIntent = null;
			// imptipo starting with "0" opens PrintingActivity and "1" opens XprintActivity; any
			// other prefix stops with a message.
			if (ArmazemActivity.imptipo.startsWith("0")) {
				myIntent = new Intent(getApplicationContext(), PrintingActivity.class);
			} else if (ArmazemActivity.imptipo.startsWith("1")) {
				myIntent = new Intent(getApplicationContext(), XprintActivity.class);
			}
			if (myIntent == null) {
				AppStatus.Mensagem(EditProducaoActivity.this, "Tipo de impressora não suportado.");
				return;
			}
			// Model, address and count come from ArmazemActivity's printer settings and the count
			// confirmed in the dialog.
			myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
			myIntent.putExtra("ip", ArmazemActivity.impip);
			myIntent.putExtra("quantidade", quantidade);
			myIntent.putExtra("auto", "1");
			startActivity(myIntent);
		}
	}
}
