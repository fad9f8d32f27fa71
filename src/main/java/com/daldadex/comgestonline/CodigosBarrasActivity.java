/*
 * Manages the barcodes of one article on the server. The trimmed code in txtRef drives a
 * background load (LoadCbaSQL) of the article's description and barcode list. The Lanca button
 * adds a barcode and a long press on a row deletes one, both through SqlHandler, with a reload
 * after success. The article code can come from the "pid" extra, from typing, from a scan while
 * txtRef is empty, or from the article search writing into the static txtRef. carregado remembers
 * the last code loaded and loading blocks overlapping loads, so focus loss and onResume reload
 * only when the code has changed.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Codigos de barras de um artigo: lista, acrescenta (InsereCbaSQL) e apaga (DeleteCbaSQL) no
 * servidor. O artigo vem do extra "pid", e escrito/lido no ecra, ou e escolhido na pesquisa de
 * artigos, que o escreve em txtRef (chama "cba").
 */
public class CodigosBarrasActivity extends AppCompatActivity {

	/**
	 * Created in each load's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pDialog;

	/**
	 * Static, porque a pesquisa de artigos (AllProductsbynameActivity, chama "cba") escreve aqui o
	 * codigo escolhido antes de fechar.
	 */
	public static EditText txtRef;
	TextView txtDcr;
	EditText inputCba;
	EditText inputQpe;
	EditText inputVen;
	ImageButton btnSearch;
	ImageButton btnBarcode;
	Button btnLanca;
	ListView lv;

	/**
	 * Replaced by a new list in every load's background thread and bound to the ListView in
	 * onPostExecute; each map holds the keys cba, qpe and ven.
	 */
	ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();
	String descricao = "";
	/**
	 * Trimmed code of the last article a load was started for; it is set even if that load fails,
	 * so the same code is not reloaded on the next focus loss or resume.
	 */
	String carregado = "";
	/**
	 * 1 while a LoadCbaSQL runs, 0 otherwise; carrega returns at once while it is 1, so a request
	 * made during a load is dropped, not queued.
	 */
	int loading = 0;

	/**
	 * Kept as fields so the finally block of doInBackground can pass whichever statement and
	 * result set are open to SqlConnectionClass.fecha.
	 */
	PreparedStatement ps;
	ResultSet rs;
	SqlConnectionClass connectionClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codigos_barras);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.codigosbarras));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		txtRef = (EditText) findViewById(R.id.inputRef);
		txtDcr = (TextView) findViewById(R.id.txtDcr);
		inputCba = (EditText) findViewById(R.id.inputCba);
		inputQpe = (EditText) findViewById(R.id.inputQpe);
		inputVen = (EditText) findViewById(R.id.inputVen);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
		btnLanca = (Button) findViewById(R.id.btnLanca);
		lv = (ListView) findViewById(R.id.list);

		String pid = getIntent().getStringExtra("pid");
		if (pid == null) pid = "";
		// A missing extra becomes empty so the later trim and length checks work; quantity starts
		// at 1 and price at 0.
		txtRef.setText(pid.trim());
		inputQpe.setText("1");
		inputVen.setText("0");

		txtRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Ao sair do codigo do artigo, carrega os seus codigos de barras
				if (!hasFocus && !txtRef.getText().toString().trim().equals(carregado)) {
					carrega();
				}
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
				// The search gets empty pid and pidart and chama "cba", the value under which it
				// writes the chosen code into txtRef.
				i.putExtra("pid", "");
				i.putExtra("pidart", "");
				i.putExtra("chama", "cba");
				startActivityForResult(i, 100);
			}
		});

		btnBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera permission is only checked here; without it the user gets a message
				// pointing to the Android settings.
				if (ContextCompat.checkSelfPermission(CodigosBarrasActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					IntentIntegrator scanIntegrator = new IntentIntegrator(CodigosBarrasActivity.this);
					scanIntegrator.addExtra("ASSUME_GS1", true);
					scanIntegrator.initiateScan();
				} else {
					AppStatus.Mensagem(CodigosBarrasActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
				}
			}
		});

		btnLanca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String ref = txtRef.getText().toString().trim();
				final String cba = inputCba.getText().toString().trim();
				// Commas become dots, so "1,5" is sent as "1.5"; Float.parseFloat below only
				// validates, and the strings themselves are what is sent.
				String qpe = inputQpe.getText().toString().trim().replace(",", ".");
				String ven = inputVen.getText().toString().trim().replace(",", ".");
				if (ref.length() == 0) {
					Toast.makeText(getApplicationContext(), "Introduza o Cod. /Ref. do artigo", Toast.LENGTH_LONG).show();
					return;
				}
				if (cba.length() == 0) {
					Toast.makeText(getApplicationContext(), "Introduza o codigo de barras", Toast.LENGTH_LONG).show();
					return;
				}
				// Empty quantity and price fall back to 1 and 0, the same defaults the form starts
				// with.
				if (qpe.length() == 0) qpe = "1";
				if (ven.length() == 0) ven = "0";
				try {
					Float.parseFloat(qpe);
					Float.parseFloat(ven);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "Quantidade ou preço inválido", Toast.LENGTH_LONG).show();
					return;
				}
				if (AppStatus.getInstance(CodigosBarrasActivity.this).isServerAvailable()) {
					SqlHandler sqlHandler = new SqlHandler();
					sqlHandler.InsereCbaSQL(ref, cba, qpe, ven);
					// Success is recognised only when statusMessage is exactly "OK"; any other
					// text is shown as the error detail.
					if ("OK".equals(sqlHandler.statusMessage)) {
						Toast.makeText(getApplicationContext(), "Codigo de barras gravado", Toast.LENGTH_SHORT).show();
						// Result code 100 tells the calling screen that barcodes changed; the form
						// then goes back to its defaults and the list is reloaded.
						setResult(100);
						inputCba.setText("");
						inputQpe.setText("1");
						inputVen.setText("0");
						carrega();
					} else {
						AppStatus.Mensagem(CodigosBarrasActivity.this, "Erro ao gravar o codigo de barras.\r\n" + sqlHandler.statusMessage);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_LONG).show();
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The barcode comes from the row's cba view and the article from txtRef at the
				// moment of the long press, not when the dialog is confirmed.
				final String cba = ((TextView) view.findViewById(R.id.cba)).getText().toString().trim();
				final String ref = txtRef.getText().toString().trim();
				new AlertDialog.Builder(CodigosBarrasActivity.this).setTitle("Apagar?")
						.setMessage("Deseja apagar o codigo de barras " + cba + "?")
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (AppStatus.getInstance(CodigosBarrasActivity.this).isServerAvailable()) {
									SqlHandler sqlHandler = new SqlHandler();
									sqlHandler.DeleteCbaSQL(ref, cba);
									if ("OK".equals(sqlHandler.statusMessage)) {
										Toast.makeText(getApplicationContext(), "Codigo de barras apagado", Toast.LENGTH_SHORT).show();
										setResult(100);
										carrega();
									} else {
										AppStatus.Mensagem(CodigosBarrasActivity.this, "Erro ao apagar o codigo de barras.\r\n" + sqlHandler.statusMessage);
									}
								} else {
									Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton("Nao", null).show();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tambem corre ao voltar da pesquisa de artigos, que escreveu o codigo em txtRef
		if (txtRef.getText().toString().trim().length() > 0 && !txtRef.getText().toString().trim().equals(carregado)) {
			carrega();
		}
	}

	void carrega() {
		if (loading == 1) return;
		// An empty code clears the list, the description and carregado, so any code entered
		// afterwards triggers a fresh load.
		if (txtRef.getText().toString().trim().length() == 0) {
			lv.setAdapter(null);
			txtDcr.setText("");
			carregado = "";
			return;
		}
		if (AppStatus.getInstance(this).isServerAvailable()) {
			// Set before execute and cleared in onPostExecute; when the server is unavailable
			// nothing is started and loading stays 0.
			loading = 1;
			new LoadCbaSQL().execute(txtRef.getText().toString().trim());
		} else {
			Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result here is handled as coming from another activity, for example the article
		// search, and a result code of 100 then triggers a reload.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			String codigo = scanResult.getContents();
			// A null content leaves every field unchanged.
			if (codigo != null) {
				// Sem artigo, a leitura indica o artigo; com artigo, e o novo codigo de barras
				if (txtRef.getText().toString().trim().length() == 0) {
					txtRef.setText(codigo.trim());
					carrega();
				} else {
					inputCba.setText(codigo.trim());
					// Focus moves to the quantity so it can be adjusted before pressing Lanca.
					inputQpe.requestFocus();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
			if (resultCode == 100) {
				carrega();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		MenuItem mOpt1 = menu.findItem(R.id.opt1);
		mOpt1.setIcon(R.drawable.ic_action_cancel);
		mOpt1.setTitle("Limpar");
		mOpt1.setVisible(true);

		MenuItem mOpt2 = menu.findItem(R.id.opt2);
		mOpt2.setIcon(R.drawable.ic_action_save);
		mOpt2.setTitle("Gravar");
		mOpt2.setVisible(true);

		MenuItem mOpt3 = menu.findItem(R.id.opt3);
		mOpt3.setIcon(R.drawable.ic_action_search);
		mOpt3.setTitle("Procurar");
		mOpt3.setVisible(true);

		menu.findItem(R.id.opt4).setVisible(false);
		menu.findItem(R.id.opt5).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.opt1:
				// Limpar empties the article and resets the form; carrega with an empty code then
				// clears the list and carregado.
				txtRef.setText("");
				inputCba.setText("");
				inputQpe.setText("1");
				inputVen.setText("0");
				carrega();
				txtRef.requestFocus();
				return true;
			case R.id.opt2:
				// Gravar and Procurar reuse the button handlers through performClick, so
				// validation is kept in one place.
				btnLanca.performClick();
				return true;
			case R.id.opt3:
				btnSearch.performClick();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Le do servidor a descricao do artigo e os seus codigos de barras.
	 */
	class LoadCbaSQL extends AsyncTask<String, String, String> {

		/**
		 * Carries the status from the background thread to onPostExecute; only a value starting
		 * with "Dados" counts as success, and that value is not shown.
		 */
		String z = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CodigosBarrasActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String ref = args[0];
			// Set before any query runs, so a failed load still marks this code as loaded.
			carregado = ref;
			// A fresh list each run keeps the background thread from changing the list still bound
			// to the current adapter.
			Lista = new ArrayList<HashMap<String, String>>();
			descricao = "";
			Connection con = null;
			try {
				connectionClass = new SqlConnectionClass();
				con = connectionClass.CONN();
				if (con == null) {
					z = "Erro ao ligar ao servidor";
				} else {
					String querydcr = "";
					String querycba = "";
					// The prefix of LoginActivity.dbconnector picks the query pair for the
					// server's schema. Every query returns its columns under the aliases dcr, cba,
					// qpe and ven, so the reading code below is shared, and schemas without a
					// price return a literal 0 as ven.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")
							|| LoginActivity.dbconnector.startsWith("3bcsql")) {
						querydcr = "SELECT ART_DCR AS dcr FROM art WHERE rtrim(ART_REF)=?";
						querycba = "SELECT ART_CBA AS cba, ART_QPE AS qpe, CBA_VEN AS ven FROM cba WHERE rtrim(ART_REF)=? ORDER BY ART_CBA";
					} else if (LoginActivity.dbconnector.startsWith("sage")) {
						querydcr = "SELECT Description AS dcr FROM ItemNames WHERE LanguageID='PTG' AND ItemID=?";
						querycba = "SELECT POSItemID AS cba, Quantity AS qpe, SalePrice AS ven FROM POSIdentity WHERE ItemID=? ORDER BY POSItemID";
					} else if (LoginActivity.dbconnector.startsWith("phc")) {
						querydcr = "SELECT design AS dcr FROM st WHERE ref=?";
						querycba = "SELECT codigo AS cba, qtt AS qpe, 0 AS ven FROM bc WHERE ref=? ORDER BY codigo";
					} else if (LoginActivity.dbconnector.startsWith("eticadata")) {
						querydcr = "SELECT strDescricao AS dcr FROM Tbl_Gce_Artigos WHERE strCodigo=?";
						querycba = "SELECT strCodBarras AS cba, fltQuantidade AS qpe, 0 AS ven FROM Tbl_Gce_ArtigosCodigoBarras WHERE strCodArtigo=? ORDER BY strCodBarras";
					}
					// An unknown prefix leaves both queries empty, so nothing is run and the
					// message says the query is not available.
					if (querycba.length() == 0) {
						z = "Consulta não disponivel neste ERP";
					} else {
						Log.e("Query", querydcr);
						ps = con.prepareStatement(querydcr);
						ps.setString(1, ref);
						rs = ps.executeQuery();
						// Only the first row gives the description; with no row descricao stays
						// empty and onPostExecute shows "Artigo não existe".
						if (rs.next()) {
							descricao = rs.getString("dcr");
						}
						rs.close();
						ps.close();

						Log.e("Query", querycba);
						ps = con.prepareStatement(querycba);
						ps.setString(1, ref);
						rs = ps.executeQuery();
						while (rs.next()) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cba", rs.getString("cba"));
							map.put("qpe", rs.getString("qpe"));
							map.put("ven", rs.getString("ven"));
							Lista.add(map);
						}
						rs.close();
						ps.close();
						z = "Dados Atualizados";
					}
					con.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception replaces the status with a no-results message; rows read before
				// the failure stay in Lista.
				z = "Não foram devolvidos resultados";
			} finally {
				SqlConnectionClass.fecha(rs, ps, con);
			}
			return z;
		}

		@Override
		protected void onPostExecute(String r) {
			pDialog.dismiss();
			// Cleared before the screen is updated, so carrega can start again.
			loading = 0;
			if (descricao == null || descricao.trim().length() == 0) {
				txtDcr.setText("Artigo não existe");
			} else {
				txtDcr.setText(descricao.trim());
			}
			// Maps each row's cba, qpe and ven values onto the views with those ids in list_cba.
			ListAdapter2Cor adapter = new ListAdapter2Cor(CodigosBarrasActivity.this, Lista, R.layout.list_cba,
					new String[]{"cba", "qpe", "ven"},
					new int[]{R.id.cba, R.id.qpe, R.id.ven});
			lv.setAdapter(adapter);
			// Success text is skipped, so only errors and missing-query messages appear as a
			// toast.
			if (!z.startsWith("Dados")) {
				Toast.makeText(CodigosBarrasActivity.this, z, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
