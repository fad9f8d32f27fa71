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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.Armazem.ArmazemDocCompraActivity;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Supplier list with a search box. Started with the extra "chama" it is a picker: the row clicked
 * is written into the static fields of the calling screen and this screen closes (the same
 * hand-back AllProductsbynameActivity uses). Without "chama" a row opens the supplier card
 * (EditFornecedorActivity).
 */
public class AllFornecedoresActivity extends AppCompatActivity {

	private ProgressDialog pDialog;
	ArrayList<HashMap<String, String>> fornecedoresList = new ArrayList<HashMap<String, String>>();
	ListAdapter2Cor adapter = null;

	private static final String TAG_CODIGO = "codigo";
	private static final String TAG_NOME = "nome";
	private static final String TAG_CONTRIB = "contrib";

	EditText txtFiltro;
	ListView lv;
	ImageButton btnFiltro;
	String chama, filtro = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_fornecedores);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitle(getString(R.string.listafornecedores));
		setSupportActionBar(myToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		lv = (ListView) findViewById(R.id.list);
		lv.setFastScrollEnabled(true);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);

		// Without the extra chama is kept as "" (list; a row opens the supplier card).
		chama = getIntent().getStringExtra("chama");
		if (chama == null) {
			chama = "";
		}

		txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (keyEvent == null || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					btnFiltro.performClick();
				}
				return true;
			}
		});

		btnFiltro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				filtro = txtFiltro.getText().toString().trim();
				CarregaFornecedores();
				txtFiltro.selectAll();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String codigo = ((TextView) view.findViewById(R.id.pid)).getText().toString().trim();
				String nome = ((TextView) view.findViewById(R.id.name)).getText().toString().trim();
				String contrib = ((TextView) view.findViewById(R.id.nif)).getText().toString().trim();
				// The calling screen's static fields must still hold live views.
				if (chama.equals("doccmp")) {
					// The purchase screen clears the focus of inputNif on resume, which runs its
					// NIF to supplier lookup.
					ArmazemDocCompraActivity.inputNome.setText(nome);
					ArmazemDocCompraActivity.inputNif.setText(contrib);
					finish();
				} else if (chama.length() == 0) {
					Intent in = new Intent(getApplicationContext(), EditFornecedorActivity.class);
					in.putExtra("pid", codigo);
					startActivity(in);
				} else {
					Log.e("Chama", "Sem retorno para " + chama + " : " + codigo);
					finish();
				}
			}
		});

		// The full list is loaded at start.
		CarregaFornecedores();
	}

	/**
	 * Suppliers are read from the ERP through SqlHandler.getAllFornecedores (the device keeps no
	 * supplier list to search).
	 */
	private void CarregaFornecedores() {
		if (AppStatus.getInstance(AllFornecedoresActivity.this).isServerAvailable()) {
			new LoadAllFornecedoresSQL().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet, Ligue a internet.", Toast.LENGTH_LONG).show();
		}
	}

	private void MostraLista() {
		if (fornecedoresList.size() == 0) {
			Toast.makeText(getApplicationContext(), "Não foram encontrados fornecedores.", Toast.LENGTH_SHORT).show();
		}
		adapter = new ListAdapter2Cor(AllFornecedoresActivity.this, fornecedoresList, R.layout.list_cliente,
				new String[]{TAG_CODIGO, TAG_NOME, TAG_CONTRIB}, new int[]{R.id.pid, R.id.name, R.id.nif});
		lv.setAdapter(adapter);
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Reads the suppliers matching filtro from the ERP.
	 */
	class LoadAllFornecedoresSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllFornecedoresActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqHand = new SqlHandler();
			fornecedoresList = sqHand.getAllFornecedores(filtro);
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			MostraLista();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
