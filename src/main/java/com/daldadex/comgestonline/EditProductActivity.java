/*
 * Shows and edits one article. carrega looks the code up in the local tabart table when dboffline
 * starts with "1", then asks the server through GetProductDetailsSQL. That task's onPostExecute
 * fills the fields and sets online and codonline. Saving is allowed only while the code on screen
 * equals codonline, so a server read must come before every save. The buttons open child screens
 * with request code 100 for the current code, and a child returning 100 or a barcode scan runs
 * carrega again. When started with an order in PIDENC other than "X", btnEncomendar posts the
 * article and quantity to that order and closes the screen.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Ficha do artigo: consulta e altera o artigo recebido em "pid" (ou indicado/lido no ecrã) e abre
 * as suas vendas, encomendas, compras, cardex, stocks por loja, preços, códigos de barras e foto.
 * Quando chamado das Faltas/Necessidades com uma encomenda em "PIDENC" (diferente de "X"), lança
 * o artigo nessa encomenda de fornecedor com a quantidade "comprar".
 */
public class EditProductActivity extends AppCompatActivity {

	/**
	 * Created in GetProductDetailsSQL.onPreExecute and dismissed in its onPostExecute; it is not
	 * cancelable, so the screen is blocked while the server is read.
	 */
	private ProgressDialog pDialog;

	EditText txtCod;
	EditText txtName;
	EditText txtCba;
	EditText txtLocal;
	EditText txtPrice;
	EditText txtStock;
	EditText txtFam;
	EditText txtQnt;
	TextView txtEnc;
	LinearLayout layEnc;

	ImageButton btnVer;
	ImageButton btnBarcode;
	Button btnSave;
	Button btnEncomendar;
	Button btnVendas;
	Button btnEncCli;
	Button btnEncFor;
	Button btnCompras;
	Button btnCardex;
	Button btnStocks;
	Button btnPrecos;
	Button btnCba;
	Button btnFoto;

	/**
	 * getInstance is called during field initialisation, before onCreate runs, with this activity
	 * as the context.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_PIDENT = "pident";
	private static final String TAG_COMPRAR = "comprar";

	/**
	 * pidenc is "" when the extra is absent, and a blank value or "X" means no supplier order is
	 * open; pident and comprar may stay null and are checked where they are used.
	 */
	String pid, name, pidenc, pident, comprar;
	int tipoproduto = 0;
	// 1 depois de o artigo ser lido do servidor; so entao pode ser gravado
	int online = 0;
	// codigo do artigo lido do servidor
	String codonline = "";

	/**
	 * Kept as fields so the catch block in doInBackground can hand them to
	 * SqlConnectionClass.fecha.
	 */
	PreparedStatement ps;
	ResultSet rs;
	SqlConnectionClass connectionClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_product);

		// Permits network and disk work on the main thread; the save and order buttons call
		// SqlHandler directly inside their click handlers.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.fichaartigo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		txtCod = (EditText) findViewById(R.id.inputCod);
		txtName = (EditText) findViewById(R.id.inputName);
		txtCba = (EditText) findViewById(R.id.inputCba);
		txtLocal = (EditText) findViewById(R.id.inputLocal);
		txtPrice = (EditText) findViewById(R.id.inputPrice);
		txtStock = (EditText) findViewById(R.id.inputStock);
		txtFam = (EditText) findViewById(R.id.inputFam);
		txtQnt = (EditText) findViewById(R.id.inputQnt);
		txtEnc = (TextView) findViewById(R.id.txtEnc);
		layEnc = (LinearLayout) findViewById(R.id.layEnc);

		btnVer = (ImageButton) findViewById(R.id.btnVer);
		btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnEncomendar = (Button) findViewById(R.id.btnEncomendar);
		btnVendas = (Button) findViewById(R.id.btnVendas);
		btnEncCli = (Button) findViewById(R.id.btnEncCli);
		btnEncFor = (Button) findViewById(R.id.btnEncFor);
		btnCompras = (Button) findViewById(R.id.btnCompras);
		btnCardex = (Button) findViewById(R.id.btnCardex);
		btnStocks = (Button) findViewById(R.id.btnStocks);
		btnPrecos = (Button) findViewById(R.id.btnPrecos);
		btnCba = (Button) findViewById(R.id.btnCba);
		btnFoto = (Button) findViewById(R.id.btnFoto);

		// Stock e familia sao so de consulta; o preco so e alterado por quem tem permissao
		txtStock.setFocusable(false);
		txtFam.setFocusable(false);
		// A null paltprc locks the price the same way as a value starting with "0"; any other
		// value leaves it editable.
		if (LoginActivity.paltprc == null || LoginActivity.paltprc.startsWith("0")) {
			txtPrice.setFocusable(false);
		}

		// 1 - cor/tamanho, 2 - lotes, 0 - artigo simples (ecra de stocks por loja)
		if ("S".equals(LoginActivity.cortam)) {
			tipoproduto = 1;
		} else if (LoginActivity.emplotes != null && LoginActivity.emplotes.startsWith("1")) {
			// Reached only when cortam is not "S", so colour/size wins when both are configured;
			// the value is later sent to the stocks-by-store screen as an int extra.
			tipoproduto = 2;
		}

		Intent i = getIntent();
		pid = i.getStringExtra(TAG_PID);
		name = i.getStringExtra(TAG_NAME);
		pidenc = i.getStringExtra("PIDENC");
		pident = i.getStringExtra(TAG_PIDENT);
		comprar = i.getStringExtra(TAG_COMPRAR);
		// Null extras become "" so the trim and length checks below never see null.
		if (pid == null) pid = "";
		if (name == null) name = "";
		if (pidenc == null) pidenc = "";
		Log.d("pid is:", pid);

		// Encomenda de fornecedor indicada pelas Faltas/Necessidades
		if (pidenc.trim().length() > 0 && !pidenc.equals("X")) {
			// Example: PIDENC "123" with pident "ABC" shows "Encomenda 123 - ABC", and a non-null
			// comprar pre-fills the quantity.
			layEnc.setVisibility(View.VISIBLE);
			txtEnc.setText("Encomenda " + pidenc + (pident != null ? " - " + pident : ""));
			if (comprar != null) {
				txtQnt.setText(comprar.trim());
			}
		} else {
			layEnc.setVisibility(View.GONE);
		}

		txtCod.setText(pid);
		txtName.setText(name);
		// With a code passed in, the article is loaded at once; otherwise the cursor waits in the
		// code field.
		if (pid.trim().length() > 0) {
			carrega();
		} else {
			txtCod.requestFocus();
		}

		btnVer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtCod.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "Indique o codigo do artigo", Toast.LENGTH_LONG).show();
				} else {
					carrega();
				}
			}
		});

		txtCod.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from an IME action such as Done; a hardware Enter acts only
				// on key down, so the key up does not load twice. Returning true consumes every
				// action, key up included.
				if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					btnVer.performClick();
				}
				return true;
			}
		});

		btnBarcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The scanner starts only if the camera permission is already granted; this screen
				// does not request it, it only tells the user where to grant it.
				if (ContextCompat.checkSelfPermission(EditProductActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					IntentIntegrator integrator = new IntentIntegrator(EditProductActivity.this);
					integrator.addExtra("ASSUME_GS1", true);
					integrator.initiateScan();
				} else {
					AppStatus.Mensagem(EditProductActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtCod.getText().toString().trim().length() == 0 || txtName.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "Deve indicar o codigo e a descricao do artigo.", Toast.LENGTH_LONG).show();
					return;
				}
				// Os campos que o equipamento nao guarda (ex.: localizacao) tem de vir do servidor
				if (online == 0 || !txtCod.getText().toString().trim().equals(codonline)) {
					// Example: after reading "A1" from the server, changing the field to "A2"
					// leaves codonline at "A1" and lands here until "A2" is read.
					Toast.makeText(getApplicationContext(), "Consulte o artigo no servidor antes de gravar.", Toast.LENGTH_LONG).show();
					return;
				}
				if (AppStatus.getInstance(EditProductActivity.this).isServerAvailable()) {
					new AlertDialog.Builder(EditProductActivity.this).setTitle("Gravar?")
							.setMessage("Deseja mesmo guardar os novos dados do artigo?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String cod = txtCod.getText().toString().trim();
							// Commas become dots, so "1,50" is sent as "1.50"; an empty price
							// stays empty and skips the local price update below.
							String price = txtPrice.getText().toString().trim().replace(",", ".");
							SqlHandler sqlhandler = new SqlHandler();
							sqlhandler.AlteraArtigoSQL(cod, txtCba.getText().toString().trim(), txtLocal.getText().toString().trim(),
									price, txtName.getText().toString().trim());
							// Only the exact text "OK" in statusMessage counts as success; any
							// other text is shown to the user as the error.
							if ("OK".equals(sqlhandler.statusMessage)) {
								// Com a BD local ativa, o preco tambem e atualizado no equipamento
								if (LoginActivity.dboffline.startsWith("1") && price.length() > 0) {
									db.updateArtigoPVP(cod, price);
								}
								// Result 100 tells the caller that the article changed; unlike the
								// order button, the screen stays open.
								setResult(100);
								Toast.makeText(getApplicationContext(), "Artigo atualizado com sucesso.", Toast.LENGTH_SHORT).show();
							} else {
								AppStatus.Mensagem(EditProductActivity.this, "Erro ao atualizar o artigo no Servidor.\r\n" + sqlhandler.statusMessage);
							}
						}
					}).setNegativeButton("Nao", null).show();
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnEncomendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String cod = txtCod.getText().toString().trim();
				String qnt = txtQnt.getText().toString().trim().replace(",", ".");
				// Empty or unparseable text counts as 0, so it is rejected together with zero and
				// negative values; the string sent keeps the dot form, e.g. "2,5" is sent as
				// "2.5".
				float fqnt = 0;
				try {
					fqnt = Float.parseFloat(qnt);
				} catch (NumberFormatException e) {
					fqnt = 0;
				}
				if (cod.length() == 0 || fqnt <= 0) {
					Toast.makeText(getApplicationContext(), "Indique o artigo e uma quantidade maior que zero.", Toast.LENGTH_LONG).show();
					return;
				}
				if (AppStatus.getInstance(EditProductActivity.this).isServerAvailable()) {
					SqlHandler sqlhandler = new SqlHandler();
					// Sends the order number from PIDENC, the current user number and the seller
					// code along with the article code, description and quantity.
					sqlhandler.LancaEncCompraSQL(cod, txtName.getText().toString().trim(), pidenc.trim(), qnt,
							String.valueOf(LoginActivity.utilizador), LoginActivity.dbvendedor);
					if ("OK".equals(sqlhandler.statusMessage)) {
						Toast.makeText(getApplicationContext(), "Artigo lançado na encomenda " + pidenc, Toast.LENGTH_SHORT).show();
						setResult(100);
						// On success the screen closes with result 100, so the caller knows the
						// order changed.
						finish();
					} else {
						AppStatus.Mensagem(EditProductActivity.this, "Erro ao lançar o artigo na encomenda.\r\n" + sqlhandler.statusMessage);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnVendas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abreVendas(0);
			}
		});

		btnEncCli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abreVendas(1);
			}
		});

		btnEncFor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abreVendas(2);
			}
		});

		btnCompras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (semArtigo()) return;
				if (AppStatus.getInstance(EditProductActivity.this).isServerAvailable()) {
					Intent in = new Intent(getApplicationContext(), ComprasProductActivity.class);
					in.putExtra(TAG_PID, txtCod.getText().toString().trim());
					startActivityForResult(in, 100);
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnCardex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (semArtigo()) return;
				// "off" 0 le o cardex do servidor; 1 le a tabela local tabcdx
				Intent in = new Intent(getApplicationContext(), CardexProductActivity.class);
				in.putExtra(TAG_PID, txtCod.getText().toString().trim());
				in.putExtra("off", LoginActivity.dboffline.startsWith("1") ? "1" : "0");
				startActivityForResult(in, 100);
			}
		});

		btnStocks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (semArtigo()) return;
				if (AppStatus.getInstance(EditProductActivity.this).isServerAvailable()) {
					Intent in = new Intent(getApplicationContext(), StocksporLojaProductActivity.class);
					in.putExtra(TAG_PID, txtCod.getText().toString().trim());
					// Sent as an int: 0 simple article, 1 colour/size, 2 lots.
					in.putExtra("tipoproduto", tipoproduto);
					startActivityForResult(in, 100);
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnPrecos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (semArtigo()) return;
				// As linhas de preco sao lidas da BD local
				Intent in = new Intent(getApplicationContext(), PrecosActivity.class);
				in.putExtra(TAG_PID, txtCod.getText().toString().trim());
				in.putExtra("dcr", txtName.getText().toString().trim());
				startActivityForResult(in, 100);
			}
		});

		btnCba.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (semArtigo()) return;
				Intent in = new Intent(getApplicationContext(), CodigosBarrasActivity.class);
				in.putExtra(TAG_PID, txtCod.getText().toString().trim());
				startActivityForResult(in, 100);
			}
		});

		btnFoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (semArtigo()) return;
				Intent in = new Intent(getApplicationContext(), ProductImageZoomActivity.class);
				in.putExtra(TAG_PID, txtCod.getText().toString().trim());
				startActivityForResult(in, 100);
			}
		});
	}

	/**
	 * Abre o ecra de vendas do artigo: 0 vendas, 1 encomendas de clientes, 2 encomendas a
	 * fornecedores.
	 */
	private void abreVendas(int origem) {
		if (semArtigo()) return;
		// Sales and orders are read from the server, so this check comes before the screen is
		// opened; the cardex, prices, barcodes and photo buttons open without it.
		if (AppStatus.getInstance(EditProductActivity.this).isServerAvailable()) {
			Intent in = new Intent(getApplicationContext(), VendasProductActivity.class);
			in.putExtra(TAG_PID, txtCod.getText().toString().trim());
			in.putExtra("origem", origem);
			startActivityForResult(in, 100);
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true after warning the user when the code field is blank, so each caller returns
	 * before opening a child screen for an empty code.
	 */
	private boolean semArtigo() {
		if (txtCod.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "Indique o codigo do artigo", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	/**
	 * Carrega o artigo indicado em txtCod (codigo, codigo de barras principal ou codigo de barras
	 * adicional): da BD local quando dboffline comeca por "1" e, havendo servidor, do servidor.
	 */
	void carrega() {
		String ref = txtCod.getText().toString().trim();
		// Reset first so that a failed or pending server read cannot leave a previously loaded
		// article saveable under the new code.
		online = 0;
		if (LoginActivity.dboffline.startsWith("1")) {
			// The query is built as text, so the profile is quoted with sqlEscapeString and the
			// code is prepared by likeExato before being spliced in.
			String profile = DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile);
			String cod = DatabaseHandler.likeExato(ref);
			// Matches the article code, the main barcode, or an extra barcode in tabcba whose
			// cbaref points to the article.
			DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE " + profile
					+ " and (pidart LIKE " + cod + " or artcbp LIKE " + cod
					+ " or pidart IN (SELECT cbaref FROM tabcba WHERE dbprofile LIKE " + profile + " and pidcba LIKE " + cod + ")) ";
			Log.e("Query", DatabaseHandler.myquery);
			HashMap<String, String> artigo = db.getProductDetails();
			if (artigo.size() != 0) {
				HashMap<String, String> dados = new HashMap<String, String>();
				dados.put("ref", artigo.get("pidart"));
				dados.put("dcr", artigo.get("artdcr"));
				dados.put("cba", artigo.get("artcbp"));
				// The local table has no location, so it stays blank until the server read fills
				// it.
				dados.put("loc", "");
				dados.put("pvp", artigo.get("artven"));
				dados.put("qnt", artigo.get("artqnt"));
				dados.put("fam", artigo.get("artfam"));
				preencheCampos(dados);
			} else {
				// limpacampos also clears the code, so the typed code is put back for the server
				// read and for further edits.
				limpacampos();
				txtCod.setText(ref);
			}
			// Com servidor, os dados locais sao atualizados com os do servidor
			if (AppStatus.getInstance(this).isServerAvailable()) {
				new GetProductDetailsSQL().execute(ref);
			} else if (artigo.size() == 0) {
				Toast.makeText(getApplicationContext(), "Artigo não existe", Toast.LENGTH_LONG).show();
			}
		} else {
			if (AppStatus.getInstance(this).isServerAvailable()) {
				new GetProductDetailsSQL().execute(ref);
			} else {
				Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
			}
		}
	}

	void preencheCampos(HashMap<String, String> dados) {
		txtCod.setText(texto(dados.get("ref")));
		txtName.setText(texto(dados.get("dcr")));
		txtCba.setText(texto(dados.get("cba")));
		txtLocal.setText(texto(dados.get("loc")));
		txtPrice.setText(texto(dados.get("pvp")));
		txtStock.setText(texto(dados.get("qnt")));
		txtFam.setText(texto(dados.get("fam")));
	}

	private String texto(String valor) {
		// Null becomes ""; any other value is trimmed before it reaches the field.
		if (valor == null) return "";
		return valor.trim();
	}

	void limpacampos() {
		// Clearing also drops the server-read flag, so the Limpar menu option leaves nothing to
		// save.
		online = 0;
		txtCod.setText("");
		txtName.setText("");
		txtCba.setText("");
		txtLocal.setText("");
		txtPrice.setText("");
		txtStock.setText("");
		txtFam.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that do not come from the scanner, which
		// sends child screens to the else branch; a cancelled scan has null contents and changes
		// nothing.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			String scan = scanResult.getContents();
			if (scan != null && scan.trim().length() > 0) {
				txtCod.setText(scan.trim());
				carrega();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
			// Um ecra filho que alterou dados (ex.: codigos de barras) devolve 100: recarrega o artigo
			if (resultCode == 100 && txtCod.getText().toString().trim().length() > 0) {
				carrega();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		// The shared menu_multiopt layout is relabelled here: opt1 clears, opt2 saves, opt3
		// searches, and opt4 and opt5 are hidden.
		MenuItem item = menu.findItem(R.id.opt1);
		item.setIcon(R.drawable.ic_action_rotate_left);
		item.setTitle("Limpar");
		item.setVisible(true);

		MenuItem item2 = menu.findItem(R.id.opt2);
		item2.setIcon(R.drawable.ic_action_save);
		item2.setTitle("Gravar");
		item2.setVisible(true);

		MenuItem item3 = menu.findItem(R.id.opt3);
		item3.setIcon(R.drawable.ic_action_search);
		item3.setTitle("Procurar");
		item3.setVisible(true);

		MenuItem item4 = menu.findItem(R.id.opt4);
		item4.setVisible(false);

		MenuItem item5 = menu.findItem(R.id.opt5);
		item5.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.opt1:
				limpacampos();
				txtCod.requestFocus();
				return true;
			case R.id.opt2:
				// Menu actions reuse the button handlers, so their checks apply unchanged.
				btnSave.performClick();
				return true;
			case R.id.opt3:
				btnVer.performClick();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Le o artigo do servidor pelo codigo, pelo codigo de barras principal ou por um codigo de
	 * barras adicional.
	 */
	class GetProductDetailsSQL extends AsyncTask<String, String, String> {

		/**
		 * z holds the message shown when no row is read; dados stays empty on every failure, and
		 * onPostExecute uses that to tell success from failure.
		 */
		String z = "";
		HashMap<String, String> dados = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditProductActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String ref = args[0];
			Connection con = null;
			try {
				connectionClass = new SqlConnectionClass();
				con = connectionClass.CONN();
				if (con == null) {
					z = "Erro ao ligar ao servidor";
				} else {
					String[] params = new String[0];
					String query = "";
					// The ERP is chosen by the connector prefix. Each query returns the same
					// column aliases, so the reading code below is shared. Any other prefix leaves
					// the query empty.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")
							|| LoginActivity.dbconnector.startsWith("3bcsql")) {
						// Example: ref "789123" matches an article whose code or main barcode is
						// "789123", or whose code is listed for that barcode in cba.
						query = "SELECT art.ART_REF AS ref, art.ART_DCR AS dcr, art.ART_CBP AS cba, art.ART_LOC AS loc, "
								+ "ROUND(art.ART_VEN,3) AS pvp, ROUND(art.ART_QNT,3) AS qnt, art.ART_FAM AS famcod, fam.FAM_DCR AS famdcr "
								+ "FROM art LEFT JOIN fam ON art.ART_FAM=fam.FAM_COD "
								+ "WHERE art.ART_REF=? OR art.ART_CBP=? OR art.ART_REF=(SELECT cba.ART_REF FROM cba WHERE cba.ART_CBA=?)";
						params = new String[]{ref, ref, ref};
					} else if (LoginActivity.dbconnector.startsWith("sage")) {
						query = "SELECT Item.ItemID AS ref, ItemNames.Description AS dcr, Item.Barcode AS cba, Item.BinLocation AS loc, "
								+ "CAST(ROUND(ItemSellingPrices.TaxIncludedPrice,3) AS DECIMAL(15,3)) AS pvp, Item.AvailableQty AS qnt, "
								+ "Item.FamilyID AS famcod, Family.FullPath AS famdcr "
								+ "FROM Item INNER JOIN ItemNames ON Item.ItemID=ItemNames.ItemID AND ItemNames.LanguageID='PTG' "
								+ "INNER JOIN ItemSellingPrices ON Item.ItemID=ItemSellingPrices.ItemID AND ItemSellingPrices.SizeID=0 AND ItemSellingPrices.PriceLineID=? "
								+ "LEFT JOIN Family ON Item.FamilyID=Family.FamilyID "
								+ "WHERE Item.ItemID=? OR Item.Barcode=? OR Item.ItemID=(SELECT TOP 1 ItemID FROM POSIdentity WHERE POSItemID=?)";
						// The first placeholder is the price line from dbprice, so the parameters
						// are not all ref as in the other branches; an item without a size-0 price
						// on that line returns no row because of the inner join.
						params = new String[]{String.valueOf(LoginActivity.dbprice), ref, ref, ref};
					} else if (LoginActivity.dbconnector.startsWith("phc")) {
						// This ERP query has no location column, so loc comes back empty.
						query = "SELECT st.ref AS ref, st.design AS dcr, st.codigo AS cba, '' AS loc, "
								+ "CAST(ROUND(st.epv1,3) AS DECIMAL(15,3)) AS pvp, CAST(ROUND(st.stock,3) AS DECIMAL(15,3)) AS qnt, "
								+ "st.familia AS famcod, st.faminome AS famdcr "
								+ "FROM st WHERE st.ref=? OR st.codigo=? OR st.ref=(SELECT TOP 1 bc.ref FROM bc WHERE bc.codigo=?)";
						params = new String[]{ref, ref, ref};
					}
					if (query.length() == 0) {
						z = "Consulta não disponivel neste ERP";
					} else {
						Log.e("Query", query);
						ps = con.prepareStatement(query);
						for (int i = 0; i < params.length; i++) {
							// JDBC placeholders are numbered from 1, hence i + 1.
							ps.setString(i + 1, params[i]);
						}
						rs = ps.executeQuery();
						// Only the first row is read when several match.
						if (rs.next()) {
							dados.put("ref", rs.getString("ref"));
							dados.put("dcr", rs.getString("dcr"));
							dados.put("cba", rs.getString("cba"));
							dados.put("loc", rs.getString("loc"));
							dados.put("pvp", rs.getString("pvp"));
							dados.put("qnt", rs.getString("qnt"));
							String famcod = rs.getString("famcod");
							String famdcr = rs.getString("famdcr");
							// Example: famcod "10" and famdcr "Tools" give "10 - Tools"; a null
							// famdcr gives just "10".
							dados.put("fam", (famcod == null ? "" : famcod.trim()) + (famdcr == null ? "" : " - " + famdcr.trim()));
							z = "Dados Atualizados";
						} else {
							z = "Artigo não existe";
						}
						rs.close();
						ps.close();
					}
					con.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				z = "Não consegui connectar ao Servidor";
				// On an exception the closes above were skipped, so the statement, result and
				// connection are passed to fecha.
				SqlConnectionClass.fecha(rs, ps, con);
			}
			return z;
		}

		@Override
		protected void onPostExecute(String r) {
			pDialog.dismiss();
			// Success is judged by dados being filled, not by the message; z is shown only when
			// nothing was read.
			if (dados.size() != 0) {
				preencheCampos(dados);
				// codonline takes the code returned by the server, which replaces a barcode typed
				// in the field, so a save compares against the article code.
				codonline = txtCod.getText().toString().trim();
				online = 1;
			} else {
				Toast.makeText(EditProductActivity.this, z, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
