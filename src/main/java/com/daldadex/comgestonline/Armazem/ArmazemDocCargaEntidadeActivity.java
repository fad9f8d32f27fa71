package com.daldadex.comgestonline.Armazem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Separation (tipomov "Venda") or receiving (any other tipomov) of pending orders grouped by
 * entity. The customers or suppliers with open order lines are listed first; choosing one lists
 * its open documents, and choosing a document opens it in ArmazemDocCargaDocumentoActivity.
 * Document types and series are the separation ones (MainScreenActivity.docsatenc/sersatenc).
 */
public class ArmazemDocCargaEntidadeActivity extends AppCompatActivity {

	private ProgressDialog pDialog;
	ListView lv;
	TextView txtEntidade;
	String coddoc = "", tipomov = "", entidade = "", z = "";
	List<String> ArrayEntidades = new ArrayList<String>();
	List<String> ArrayDocumentos = new ArrayList<String>();
	// 0 while the entities are shown, 1 while one entity's documents are shown
	int nivel = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_doccargaentidade);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent intent = getIntent();
		coddoc = intent.getStringExtra("coddoc");
		tipomov = intent.getStringExtra("tipomov");
		if (coddoc == null) coddoc = "";
		if (tipomov == null) tipomov = "Venda";

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitle(getString(R.string.doccargaentidade) + " - " + tipomov);
		setSupportActionBar(myToolbar);

		txtEntidade = (TextView) findViewById(R.id.txtEntidade);
		lv = (ListView) findViewById(R.id.list);
		lv.setFastScrollEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = parent.getItemAtPosition(position).toString().trim();
				if (nivel == 0) {
					// "name # (entity)": the name is what the document rows show
					entidade = item.contains(" # (") ? item.substring(0, item.indexOf(" # (")).trim() : item;
					txtEntidade.setText(item);
					new LoadDocumentosSQL().execute();
				} else {
					Intent i = new Intent(getApplicationContext(), ArmazemDocCargaDocumentoActivity.class);
					i.putExtra("coddoc", CodigoDocumento(item));
					i.putExtra("tipomov", tipomov);
					startActivity(i);
				}
			}
		});

		if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadEntidadesSQL().execute();
		} else {
			AppStatus.Mensagem(ArmazemDocCargaEntidadeActivity.this, "Erro ao Conetar ao Servidor, Verifique a Conexão.");
		}
	}

	@Override
	public void onBackPressed() {
		// From the documents, Back returns to the entity list.
		if (nivel == 1) {
			nivel = 0;
			txtEntidade.setText("");
			MostraLista(ArrayEntidades);
		} else {
			finish();
		}
	}

	/**
	 * Turns a document row into the code the document screen takes as "coddoc": "DOC SERIE/NUM",
	 * which it reshapes into "SERIE | DOC [NUM] - X". Rows read "SERIE | DOC [NUM] - NAME (n)"
	 * (sage) or "DOCSERIE [NUM] - NAME (n)" (3bcsql, two-letter document code).
	 */
	private String CodigoDocumento(String row) {
		String num = row.substring(row.indexOf("[") + 1, row.indexOf("]")).trim();
		String cab = row.substring(0, row.indexOf("[")).trim();
		String doc, serie;
		if (cab.contains(" | ")) {
			serie = cab.substring(0, cab.indexOf(" | ")).trim();
			doc = cab.substring(cab.indexOf(" | ") + 3).trim();
		} else {
			doc = cab.length() > 2 ? cab.substring(0, 2) : cab;
			serie = cab.length() > 2 ? cab.substring(2).trim() : "";
		}
		return doc + " " + serie + "/" + num;
	}

	private void MostraLista(List<String> itens) {
		lv.setAdapter(new ArrayAdapter<String>(ArmazemDocCargaEntidadeActivity.this, android.R.layout.simple_list_item_1, itens));
	}

	/**
	 * Background Async Task to load the entities with open order lines
	 * */
	class LoadEntidadesSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlHandler = new SqlHandler();
			ArrayEntidades = sqlHandler.getListClientesSep(MainScreenActivity.docsatenc, MainScreenActivity.sersatenc, tipomov);
			z = sqlHandler.statusMessage;
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			nivel = 0;
			MostraLista(ArrayEntidades);
			if (ArrayEntidades.size() == 0) {
				Log.e("Entidades", z);
				AppStatus.Mensagem(ArmazemDocCargaEntidadeActivity.this, "Não existem documentos pendentes.");
			}
		}
	}

	/**
	 * Background Async Task to load the open documents of the chosen entity
	 * */
	class LoadDocumentosSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlHandler = new SqlHandler();
			List<String> todos = sqlHandler.getListDocSepDocumento(MainScreenActivity.docsatenc, MainScreenActivity.sersatenc, tipomov);
			ArrayDocumentos = new ArrayList<String>();
			// Only the rows of the chosen entity ("... - NAME (n)") are kept.
			for (String doc : todos) {
				if (doc.contains("] - " + entidade + " (") && doc.contains("[")) {
					ArrayDocumentos.add(doc);
				}
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (ArrayDocumentos.size() == 0) {
				AppStatus.Mensagem(ArmazemDocCargaEntidadeActivity.this, "Não existem documentos pendentes para " + entidade + ".");
				return;
			}
			nivel = 1;
			MostraLista(ArrayDocumentos);
		}
	}

}
