/*
 * Shows one transport document held on a remote server as a list of lines, with customer, family
 * and article pickers, and lets the user add or delete lines, finalize the document, email it or
 * print it. The document id arrives in the pid extra, and LoadDetalhesFobra fetches customers,
 * lines, totals and families in one request, then builds the list adapter and two text renderings,
 * sb for email and sbprinter for the printer. Picking a family loads its articles and picking an
 * article loads its price, over HTTP or from the local DatabaseHandler when
 * LoginActivity.dboffline starts with "1". NovaLinha, DeleteLinha and FinalizaDoc post changes and
 * then reload or close. Their results pass through shared activity fields such as pid, guardado,
 * pidnovo and carrega, so each task reads what the one before it left.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.utils.TestPrinter;
import com.daldadex.comgestonline.utils.WoosimPrnMng;
import com.daldadex.comgestonline.utils.printerFactory;
import com.sdk.bluetooth.android.BluetoothPrinter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListActivity, so getListView and setListAdapter drive the list of document lines; every
 * background task here opens its progress dialog through the single pDialog field.
 */
public class DetalhesGuiaDevActivity extends ListActivity {

	// JSON Node names
	private static final String TAG_DADVGT = "";
	/**
	 * Keys read from the server's JSON replies; the line keys from pid to estado are also the
	 * HashMap keys that the list adapter maps onto row views at the end of LoadDetalhesFobra.
	 */
	private static final String TAG_DETALHES = "detalhes";
	private static final String TAG_PID = "pid";
	private static final String TAG_PIDLIN = "pidlin";
	private static final String TAG_REF = "ref";
	private static final String TAG_PRICE = "price";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_SUCCESS2 = "success2";
	private static final String TAG_DCR = "dcr";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_PUNIT = "punit";
	private static final String TAG_DSC = "dsc";
	private static final String TAG_LINTOT = "lintot";
	private static final String TAG_SUMTOT = "sumtot";
	private static final String TAG_NUMDOC = "numdoc";
	private static final String TAG_DATADOC = "datadoc";
	private static final String TAG_ESTADO = "estado";
	private static final String TAG_CUSTO = "custo";
	private static final String TAG_NAME = "name";
	private static final String TAG_SUCCESS3 = "success3";
	private static final String TAG_FAMILIAS = "Familias";
	private static final String TAG_CLIENTES = "clientes";
	private static final String TAG_ARTIGOS = "products";
	private static final String TAG_CLI = "nomecli";
	private static final String TAG_CLICOD = "clicod";
	private static final String TAG_CLICON = "clicon";
	private static final String TAG_CLIMOR = "climor";
	private static final String TAG_PIDNOVO = "pidnovo";

	private static final String TAG_DADRSA = "dadrsa";
	private static final String TAG_DADTTI = "dadtti";
	private static final String TAG_DADIVA = "dadiva";
	private static final String TAG_DADCRG = "dadcrg";
	private static final String TAG_DADDES = "daddes";
	private static final String TAG_DADHRC = "dadhrc";
	private static final String TAG_EMAIL = "email";

	/**
	 * Id of the document being edited; empty for a new document until NovaLinha replaces it with
	 * the pidnovo the server returns for the first line.
	 */
	String pid;
	/**
	 * Line id of the row last clicked in the list, which DeleteLinha sends.
	 */
	String pidlin;
	/**
	 * State of the last line parsed by LoadDetalhesFobra; the email and print menu items refuse
	 * while it starts with "5".
	 */
	String estado;
	String dadrsa;
	String dadtti;
	String dadiva;
	String dadcrg;
	String daddes;
	String dadhrc;
	String subdcr;
	/**
	 * Customer email taken from the last clientes entry of the reply and used as the recipient of
	 * the email action.
	 */
	String cemail;
	/**
	 * nomeartigo and codigoartigo are written only by MyAdapterArt when it renders the spinner's
	 * selected row.
	 */
	String nomeartigo;
	String codigoartigo;
	Spinner spinner;
	Spinner spinnerart;
	Spinner spinnercli;
	Button btnVermais;
	Button btnInserelinha;
	Button btnFinalizar;
	EditText txtQnt;
	EditText txtPrc;
	EditText txtCusto;
	EditText txtDesconto;
	EditText txtNota;
	EditText txtRef;
	EditText txtFiltro;
	EditText txtFiltroProduto;
	ImageButton btnFiltro;
	ImageButton btnFiltroProduto;
	ImageButton btnViewProducts;
	/**
	 * Rebuilt from scratch on each LoadDetalhesFobra run: sb becomes the email body and sbprinter
	 * the text sent to the printer.
	 */
	StringBuilder sb;
	StringBuilder sbprinter;
	StringBuilder sbprintercab;
	StringBuilder sbprinterrod;
	private WoosimPrnMng mPrnMng = null;

	String[] stringartcod;
	String[] stringartdes;
	String[] stringfamcod;
	String[] stringfamdes;
	String[] stringcli;
	String[] stringart;
	String[] stringfam;
	String[] stringclides;
	String[] stringclicod;
	/**
	 * pidcli starts as the intent's name extra and is replaced by the customer filter box on each
	 * search; pidart is the article filter, cleared by CarregaArtigos after use.
	 */
	String pidcli = "";
	String pidart = "";
	String pidnovo;
	String codigofamilia;
	String codigocliente;
	String nomecliente;
	String nomefamilia;
	String namefam;
	String datadoc;
	String dadtot;
	/**
	 * Tax fields sent with a new line; only LoadPrc fills them, so they stay empty until an online
	 * price lookup succeeds.
	 */
	String artivacod = "";
	String artivatax = "";
	String artivaseq = "";
	String tencclicod;
	String tenctaxiva;
	String tenccodiva;
	String tencref;
	String tencprcalt;
	/**
	 * Set to "offline" in offline mode by LoadDetalhesFobra and sent with its request; nothing
	 * resets it afterwards.
	 */
	String offline;
	String print = "";
	DecimalFormat df = new DecimalFormat("#####.##");

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	/**
	 * Holds the success3 flag of the last LoadDetalhesFobra reply; that task's onPostExecute shows
	 * the list only when it is 1.
	 */
	int success = 0;

	/**
	 * Row maps for the list; callers replace it with a fresh list before each reload because
	 * LoadDetalhesFobra only appends.
	 */
	ArrayList<HashMap<String, String>> DetalhesFobra;
	List<String> ArrayFamilias = new ArrayList<String>();
	/**
	 * Staging lists filled in background tasks and turned into spinner arrays afterwards. ArrayCod
	 * and ArrayDes are shared by the customer load in LoadDetalhesFobra and the article load in
	 * LoadArtigos, and each empties them after copying.
	 */
	List<String> ArrayArtigos = new ArrayList<String>();
	List<String> ArrayClientes = new ArrayList<String>();
	List<String> ArrayCod = new ArrayList<String>();
	List<String> ArrayDes = new ArrayList<String>();
	List<String> ArrayFamCod = new ArrayList<String>();
	List<String> ArrayFamDes = new ArrayList<String>();

	// products JSONArray
	JSONArray detalhes = null;

	/**
	 * Reply of the last LoadDetalhesFobra or NovaLinha request; both read it again in
	 * onPostExecute.
	 */
	JSONObject json;
	ListAdapter2Cor adapter;

	/**
	 * Load stage for LoadDetalhesFobra: 0 on the first load parses customers and families, 2
	 * parses customers only, and a success2 reply sets it to 1, when neither block runs.
	 */
	int carrega = 0;
	int carregaart = 1;
	/**
	 * Set to 1 by FinalizaDoc or NovaLinha when the server reports success and read by their
	 * onPostExecute to decide between closing, reloading and a toast.
	 */
	int guardado = 0;
	/**
	 * 1 while the last parsed line's state starts with "5"; a 0 hides the insert and finalize
	 * buttons.
	 */
	int edicao = 1;
	BluetoothPrinter mPrinter;
	/**
	 * Local database used by every offline lookup; its queries are passed through the static
	 * DatabaseHandler.myquery set just before each call.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_detalhe_documento);

		spinner = (Spinner) findViewById(R.id.inputfamilias);
		spinnerart = (Spinner) findViewById(R.id.inputartigos);
		spinnercli = (Spinner) findViewById(R.id.inputclientes);

		btnVermais = (Button) findViewById(R.id.btnVermais);
		btnInserelinha = (Button) findViewById(R.id.btnInsereLinha);
		btnFinalizar = (Button) findViewById(R.id.btnFinalizar);

		txtQnt = (EditText) findViewById(R.id.inputqnt);
		txtPrc = (EditText) findViewById(R.id.inputprc);
		txtDesconto = (EditText) findViewById(R.id.inputdsc);
		txtNota = (EditText) findViewById(R.id.inputnota);
		txtRef = (EditText) findViewById(R.id.inputpid);

		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		btnFiltroProduto = (ImageButton) findViewById(R.id.btnFiltrarArtigo);
		txtFiltroProduto = (EditText) findViewById(R.id.inputFiltroArtigo);

		// Customer search: offline it queries the local database directly; online it reloads the
		// whole document with carrega 2, sending pidcli as the filter while the family spinner is
		// left as it is.
		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText inputfiltro = (EditText) findViewById(R.id.inputFiltro);
				pidcli = inputfiltro.getText().toString();
				if (LoginActivity.dboffline.startsWith("1")) {
					CarregaClientes();
				} else {
					carrega = 2;
					// A fresh list is needed because LoadDetalhesFobra appends all rows again.
					DetalhesFobra = null;
					DetalhesFobra = new ArrayList<HashMap<String, String>>();
					new LoadDetalhesFobra().execute();
				}
			}
		});

		// Article search: offline it filters the local articles by pidart; online it reloads the
		// document through LoadDetalhesFobra exactly as the customer search does.
		btnFiltroProduto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText inputfiltroProduto = (EditText) findViewById(R.id.inputFiltroArtigo);
				pidart = inputfiltroProduto.getText().toString();
				if (LoginActivity.dboffline.startsWith("1")) {
					CarregaArtigos();
				} else {
					carrega = 2;
					DetalhesFobra = null;
					DetalhesFobra = new ArrayList<HashMap<String, String>>();
					new LoadDetalhesFobra().execute();
				}
			}
		});

		btnViewProducts = (ImageButton) findViewById(R.id.btnFichaArtigo);
		btnViewProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Uses the code and name captured when the article spinner last rendered its
				// selected row; both are null if no article was ever shown.
				String valorname = nomeartigo;
				String valorpid = codigoartigo;

				// Launch Show Products Activity
				Intent in = new Intent(getApplicationContext(),
						EditProductActivity.class);
				// Sending pid to next activity
				in.putExtra("pid", valorpid);
				in.putExtra("name", valorname);
				in.putExtra("PIDENC", "");

				// starting new activity and expecting some response back
				startActivityForResult(in, 100);
			}
		});

		// Voltar
		btnVermais.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d("pid enviado nos detalhes:", pid);
				finish();
			}
		});

		// Finalizar documento
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d("pid enviado nos detalhes:", pid);

				new AlertDialog.Builder(DetalhesGuiaDevActivity.this)
						.setTitle("Finalizar?")
						.setMessage("Deseja Enviar Guia para Submissão?")
						.setPositiveButton("Sim",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Log.d("AlertDialog", "Positive");
										// FinalizaDoc closes this activity only when the server
										// confirms; otherwise the user stays on the document.
										new FinalizaDoc().execute();
									}
								})
						.setNegativeButton("",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Log.d("AlertDialog", "Negative");
									}
								}).show();

			}
		});
		// Inserir Linha
		btnInserelinha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// getSelectedItem returns the selected entry of stringfamcod, the array
				// MyAdapterFam was built on, so the Familia check below tests that value.
				String namefam = spinner.getSelectedItem().toString();

				String qnt = txtQnt.getText().toString();
				String prc = txtPrc.getText().toString();
				String dsc = txtDesconto.getText().toString();
				String nota = txtNota.getText().toString();
				String namecli = nomecliente;

				// Checks run in a fixed order; the first failure shows a toast and returns without
				// starting NovaLinha.
				try {
					if (nomeartigo == null || nomeartigo.toString().length() == 0) {
						Toast.makeText(getApplicationContext(), "Tem que escolher um Artigo.", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				String nameart = nomeartigo;

				try {
					// A missing customer, or one whose name starts with "Cliente", blocks the
					// insert.
					if (namecli == null || namecli.toString().startsWith("Cliente")) {
						Toast.makeText(getApplicationContext(), "Escolha o Cliente", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					// The family check applies only online, where dboffline starts with "0".
					if (namefam.toString().startsWith("Familia")
							&& LoginActivity.dboffline.startsWith("0")) {
						Toast.makeText(getApplicationContext(), "Escolha a Familia", Toast.LENGTH_LONG).show();
						return;
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// Articles whose name starts with "*" need only a note; any other article needs
				// quantity, discount and price, so qnt "2", dsc "0" and prc "3.5" pass while an
				// empty discount stops the insert.
				if (nameart.toString().startsWith("*")) {
					try {
						if (nota.length() == 0) {
							Toast.makeText(getApplicationContext(), "Insira a Nota ou escolha o Artigo", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (qnt.length() == 0) {
							Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try {
						if (dsc.length() == 0) {
							Toast.makeText(getApplicationContext(), "Introduza ao Desconto", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						if (prc.length() == 0) {
							Toast.makeText(getApplicationContext(), "Introduza o Preço", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}

				new NovaLinha().execute();

			}
		});

		// Choosing a family reloads the article spinner, from the local database offline or
		// through LoadArtigos online while carregaart is 1; the quantity box is cleared so it is
		// not carried over to another article.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (LoginActivity.dboffline.startsWith("1")) {
					CarregaArtigos();
					txtQnt.setText("");
				} else {
					if (carregaart == 1) {
						new LoadArtigos().execute();
						txtQnt.setText("");
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		spinnerart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Discount starts at "0" for each article pick and is overwritten when the price
				// source supplies one.
				txtDesconto.setText("0");
				if (LoginActivity.dboffline.startsWith("1")) {

					// Reads the chosen active article of this profile joined with general price
					// lines (ppccli 0, price line dbprice, today between ppcdti and ppcdtf),
					// ordered by ppcven in the inner query; the outer GROUP BY collapses it to one
					// row per article.
					DatabaseHandler.myquery = "select * from (SELECT  * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile "
							+ "and ppccli=0 and ppclin='"
							+ LoginActivity.dbprice
							+ "' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf "
							+ "WHERE tabart.dbprofile LIKE '"
							+ LoginActivity.dbprofile
							+ "' and CAST(tabart.inativo as REAL)=0 "
							+ "and pidart LIKE '"
							+ codigoartigo
							+ "' order by ppcven asc) group by pidart ";

					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> MostrarProduto = db.getProductDetails();

					DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE "
							+ "ppcref LIKE '%"
							+ codigoartigo.toString().trim()
							+ "%' and ppccli LIKE '"
							+ codigocliente.toString().trim()
							+ "' and dbprofile LIKE '" + LoginActivity.dbprofile
							+ "' ";
					// Looks for a price row for this article that is either specific to the chosen
					// customer or a general line valid today, cheapest ppcven first, at most one
					// row; getrowCount below is called with this query in place.
					DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE "
							+ "ppcref LIKE '"
							+ codigoartigo.toString().trim()
							+ "' and (ppccli like '"
							+ codigocliente.toString().trim()
							+ "' or (ppccli=0 and ppclin='"
							+ LoginActivity.dbprice
							+ "' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf)) and dbprofile LIKE '"
							+ LoginActivity.dbprofile
							+ "' order by ppcven asc limit 1";
					System.out.println(DatabaseHandler.myquery);
					int rowcount = db.getrowCount();
					System.out.println(rowcount);

					// The form is filled only when the article row was found; otherwise price,
					// cost and discount keep their previous text.
					if (MostrarProduto.size() != 0) {
						System.out.println("entrei");
						txtPrc = (EditText) findViewById(R.id.inputprc);
						txtCusto = (EditText) findViewById(R.id.inputcst);
						txtDesconto = (EditText) findViewById(R.id.inputdsc);

						try {
							txtRef.setText((MostrarProduto.get("pidart")));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						System.out.println(rowcount);
						// Exactly one price row means price and discount come from the price
						// table; any other count uses the article's own price and discount and
						// paints the price box silver.
						if (rowcount == 1) {
							HashMap<String, String> MostrarPPC = db.getPpcDetails();
							System.out.println(""	+ (MostrarPPC.get("ppcref")));
							try {
								if (LoginActivity.ivaencomenda.startsWith("")) {
									txtPrc.setText((MostrarPPC.get("ppcven")));
								} else {
									txtPrc.setText((MostrarPPC.get("ppcsiva")));
								}								
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							try {
								txtDesconto.setText((MostrarPPC.get("ppcdsc")));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							// A price below the article cost paints the box red, e.g. ppcven 4.50
							// against artcst 5.00; an equal or higher price paints it blue. Both
							// values are parsed outside any try, so they must be numeric text.
							if (Float.parseFloat((MostrarPPC.get("ppcven"))) < Float.parseFloat((MostrarProduto.get("artcst")))) {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.vermelho));
							} else {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.azulbebe));
							}
							
							String verificapreco=""+(Float.parseFloat((MostrarPPC.get("ppcven"))) < Float.parseFloat((MostrarProduto.get("artcst"))));
							Log.d("Verifica Preço:", verificapreco);
							
						} else {
							System.out.println(""+ (MostrarProduto.get("pidart")));
							try {
								if (LoginActivity.ivaencomenda.startsWith("")) {
									txtPrc.setText((MostrarProduto.get("artven")));
								} else {
									txtPrc.setText((MostrarProduto.get("artsiva")));
								}
								txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
								
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							try {
								txtDesconto.setText((MostrarProduto.get("artdsc")));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

						}

						// Cost comes from the article row in both branches, so the red or blue
						// colouring and the cost box use the same artcst.
						try {
							txtCusto.setText((MostrarProduto.get("artcst")));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						// Keeps the article code, tax rate and tax code from the offline lookup in
						// the tenc fields, not in the artiva fields that NovaLinha sends.
						try {
							tencref = null;
							tenctaxiva = null;
							tenccodiva = null;
							tencref = (MostrarProduto.get("pidart"));
							tenctaxiva = (MostrarProduto.get("artivatax"));
							tenccodiva = (MostrarProduto.get("artiva"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						LoginActivity.ivaencomenda.startsWith("");
					}

				} else {
					// LoadPrc fills price, cost, discount and the tax fields later from its
					// background reply.
					txtQnt.setText("");
					new LoadPrc().execute();
				}
				txtPrc.toString();
				// An empty discount becomes "0" so the insert check, which rejects an empty
				// discount, still passes; on the online path this runs before the LoadPrc reply
				// arrives.
				if (txtDesconto.getText().toString().trim().length() == 0) txtDesconto.setText("0");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// The customer choice is captured by MyAdapterCli when it renders the selected row, so
		// this listener has nothing to do.
		spinnercli
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

					}

					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		// get intent data
		Intent i = getIntent();

		// Get JSON values from previous intent
		pid = i.getStringExtra(TAG_PID);
		pidcli = i.getStringExtra(TAG_NAME);

		// A document that already has an id keeps its customer, so the customer filter button and
		// box are disabled.
		if (pid.length() > 0) {
			// Filtros
			btnFiltro.setEnabled(false);
			txtFiltro.setEnabled(false);
		}

		Log.d("pid recebido nos detalhes:", pid);

		// Hashmap for ListView
		DetalhesFobra = new ArrayList<HashMap<String, String>>();

		// Loading products in Background Thread
		new LoadDetalhesFobra().execute();

		// Get listview
		ListView lv = getListView();
		lv.setFastScrollEnabled(true);

		// delete a line on click
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View myview, int position, long id) {
				TextView tvpidlin = (TextView) myview.findViewById(R.id.pidlin);
				pidlin = tvpidlin.getText().toString();

				TextView tv = (TextView) myview.findViewById(R.id.estado);
				// Only rows whose state starts with "5" can be deleted; the others show a toast
				// saying the document is already integrated.
				if (tv.getText().toString().toString().startsWith("5")) {
					new AlertDialog.Builder(DetalhesGuiaDevActivity.this)
							.setTitle("Eliminar?")
							.setMessage("Deseja mesmo Eliminar?")
							.setPositiveButton("Sim",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.d("AlertDialog", "Positive");
											new DeleteLinha().execute();
										}
									})
							.setNegativeButton("",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.d("AlertDialog", "Negative");
										}
									}).show();
				} else {
					Toast.makeText(getApplicationContext(), "Não pode Eliminar. Documento já integrado.", Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * Fills the family spinner from the local database for the current profile and returns the
	 * names; when no family is found the spinner keeps its old adapter. Names and codes come from
	 * two calls and are used as parallel arrays.
	 */
	private List<String> CarregaFamilias() {
		List<String> listFam_nome = new ArrayList<String>();
		List<String> listFam_cod = new ArrayList<String>();
		DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile
				+ "' ";
		listFam_nome = db.getTagFamilias(0);
		listFam_cod = db.getTagCodFamilias(0);

		if (listFam_nome.size() != 0) {
			stringfamdes = listFam_nome.toArray(new String[0]);
			stringfamcod = listFam_cod.toArray(new String[0]);
			// The adapter is built on the codes; MyAdapterFam looks up each description by the
			// same index.
			spinner.setAdapter(new MyAdapterFam(DetalhesGuiaDevActivity.this,
					R.layout.spinner2rows1image, stringfamcod));
		}

		return listFam_nome;
	}

	/**
	 * Fills the article spinner from the local database, either by the typed filter or by the
	 * family picked, and returns the descriptions.
	 */
	private List<String> CarregaArtigos() {

		// search by code when the filter starts with a digit
		String columnartigo = "artdcr";
		// Picks the column handed to the db lookups: a filter such as "123" gives pidart, while
		// "Cola" or an empty filter gives artdcr; the length test keeps substring from failing on
		// an empty filter.
		if (pidart.length() > 0 && TextUtils.isDigitsOnly(pidart.substring(0, 1))) {
			columnartigo = "pidart";
		}

		// quotes escaped so the filter text stays inside the SQL literal
		String filtro = pidart.replace("'", "''");

		// With a filter the match is a substring of code or description in any family; without one
		// it lists the articles of codigofamilia. A filter such as O'Neil is written as O''Neil.
		if (pidart.length() > 0) {
			DatabaseHandler.myquery = "dbprofile LIKE '"
					+ LoginActivity.dbprofile + "' and (pidart LIKE '%"
					+ filtro + "%' or artdcr LIKE '%" + filtro + "%')";
		} else {
			DatabaseHandler.myquery = "dbprofile LIKE '"
					+ LoginActivity.dbprofile + "' and artfam LIKE '%"
					+ codigofamilia + "%'";
		}

		List<String> listart_nome;
		List<String> listart_cod;

		// The second argument is 0 when listing a family and 1 when a text filter is set.
		if (pidart.length() == 0) {
			listart_nome = db.getTagArtigos(columnartigo,0);
			listart_cod = db.getTagCodArtigos(columnartigo,0);
			db.getTagQntArtigos(columnartigo,0);

		} else {
			listart_nome = db.getTagArtigos(columnartigo,1);
			listart_cod = db.getTagCodArtigos(columnartigo,1);
			db.getTagQntArtigos(columnartigo,1);
		}

		// An empty result leaves the previous article adapter and its arrays in place.
		if (listart_nome.size() != 0) {
			stringartcod = listart_cod.toArray(new String[0]);
			stringartdes = listart_nome.toArray(new String[0]);
			spinnerart.setAdapter(new MyAdapterArt(
					DetalhesGuiaDevActivity.this,
					R.layout.spinner2rows1image, stringartcod));
		}
		// Clearing the filter makes the next family change list by family again.
		pidart = "";
		return listart_nome;
	}

	/**
	 * Fills the customer spinner from the local database, matching pidcli as a substring of name
	 * or ncom or as the whole pidcli value, then reloads the families.
	 */
	private List<String> CarregaClientes() {

		System.out.println(pidcli);

		// quotes escaped so the filter text stays inside the SQL literal
		String filtro = pidcli == null ? null : pidcli.replace("'", "''");

		DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile
				+ "' and (name LIKE '%" + filtro + "%' or ncom LIKE '%"
				+ filtro + "%' or pidcli LIKE '" + filtro + "')  ";

		List<String> listcli_nome = new ArrayList<String>();
		listcli_nome = db.getTagClientes(1);
		List<String> listcli_cod = new ArrayList();
		listcli_cod = db.getTagCodClientes(1);

		Log.d("", listcli_nome.toString());
		Log.d("CScod", listcli_cod.toString());

		if (listcli_nome.size() != 0) {
			stringclides = listcli_nome.toArray(new String[0]);
			stringclicod = listcli_cod.toArray(new String[0]);
			spinnercli.setAdapter(new MyAdapterCli(
					DetalhesGuiaDevActivity.this,
					R.layout.spinner2rows1image, stringclicod));
		}

		// Families are reloaded on every customer load, so offline the family spinner is rebuilt
		// together with the customer list.
		CarregaFamilias();

		return listcli_nome;
	}

	// Setting image per row
	public class MyAdapterFam extends ArrayAdapter<String> {
		public MyAdapterFam(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView; rendering the selected
		 * position is the only place codigofamilia and nomefamilia are set.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner2rows1image, parent,
					false);

			TextView tv1;
			TextView tv2;
			ImageView ic1;

			tv2 = (TextView) row.findViewById(R.id.ref);
			tv2.setText(stringfamcod[position]);

			if (position == spinner.getSelectedItemPosition()) codigofamilia = stringfamcod[position];

			tv1 = (TextView) row.findViewById(R.id.descricao);
			tv1.setText(stringfamdes[position]);

			if (position == spinner.getSelectedItemPosition()) nomefamilia = stringfamdes[position];

			ic1 = (ImageView) row.findViewById(R.id.image);

			ic1.setImageResource(R.drawable.ic_action_about);
			return row;
		}
	}

	// setting image per row
	public class MyAdapterArt extends ArrayAdapter<String> {
		public MyAdapterArt(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner2rows1image, parent,
					false);

			TextView tv1;
			TextView tv2;
			ImageView ic1;

			tv2 = (TextView) row.findViewById(R.id.ref);
			tv2.setText(stringartcod[position]);

			// The only writer of codigoartigo and nomeartigo, which the article listener, the
			// product button and NovaLinha all read.
			if (position == spinnerart.getSelectedItemPosition()) codigoartigo = stringartcod[position];

			tv1 = (TextView) row.findViewById(R.id.descricao);
			tv1.setText(stringartdes[position]);

			if (position == spinnerart.getSelectedItemPosition()) nomeartigo = stringartdes[position];

			ic1 = (ImageView) row.findViewById(R.id.image);

			ic1.setImageResource(R.drawable.ic_action_about);
			return row;
		}
	}

	// setting image per row
	public class MyAdapterCli extends ArrayAdapter<String> {

		public MyAdapterCli(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner2rows1image, parent,
					false);

			TextView tv1;
			TextView tv2;
			ImageView ic1;

			tv2 = (TextView) row.findViewById(R.id.ref);
			tv2.setText(stringclicod[position]);
			// The only writer of codigocliente and nomecliente, which the offline price query and
			// NovaLinha read.
			if (position == spinnercli.getSelectedItemPosition()) codigocliente = stringclicod[position];

			tv1 = (TextView) row.findViewById(R.id.descricao);
			tv1.setText(stringclides[position]);
			if (position == spinnercli.getSelectedItemPosition()) nomecliente = stringclides[position];

			ic1 = (ImageView) row.findViewById(R.id.image);
			ic1.setImageResource(R.drawable.ic_action_about);

			return row;
		}
	}

	// Fechar o activity ao voltar atrás
	@Override
	public void onBackPressed() {
		finish();
	}

	// Adicionar opções de menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_detalhes_doc, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the email, print and calculator items; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_email:

			try {
				// Email needs a finished document, meaning a non-empty pid and a last line whose
				// state does not start with "5"; if estado is still null, the NullPointerException
				// is caught and the email goes ahead.
				if (pid.length() == 0) {
					Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
					return false;
				}

				if (estado.toString().startsWith("5")) {
					Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
					return false;
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			// The body is sb as LoadDetalhesFobra last built it, addressed to cemail; the
			// message/rfc822 type offers mail apps in the chooser.
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
			i.putExtra(Intent.EXTRA_SUBJECT, "Guia de Transporte Emitida");
			i.putExtra(Intent.EXTRA_TEXT, sb.toString());
			i.setType("message/rfc822");
			startActivity(Intent.createChooser(i, "Contas Correio :"));

			return true;
		case R.id.action_imprimir:

			try {

				// Printing uses the same finished-document checks as email.
				if (pid.length() == 0) {
					Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
					return false;
				}

				if (estado.toString().startsWith("5")) {
					Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
					return false;
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// A null default adapter means the device has no Bluetooth, and the item returns false
			// without a message.
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			// check bluetooth is available and on
			if (btAdapter == null) {
				return false;
			} else if (!btAdapter.isEnabled()) {
				Toast.makeText(getApplicationContext(), "Deve ligar o Bluetooth. ", Toast.LENGTH_LONG).show();
				return false;
			}
			if (!LoginActivity.dbstrPrinter.startsWith("")
					&& !LoginActivity.dbstrPrinter.startsWith("")
					&& LoginActivity.dbstrPrinter.contains(":")) {
				if (LoginActivity.dbstrPrinter.contains(":")) {
					try {
						SharedPref.saveActivePrinter(this, 1);
						String printerAddress = LoginActivity.dbstrPrinter.toString();
						// The print texts are handed over through static fields of
						// MainScreenActivity; det carries sbprinter, the full document text.
						MainScreenActivity.cab = sbprintercab;
						MainScreenActivity.det = sbprinter;
						MainScreenActivity.rod = sbprinterrod;
						mPrnMng = printerFactory.createPrnMng(this, printerAddress,
								new TestPrinter(0, this, "", "", "", "", "12345678", "", "12:30", "SHORT",
										"LONG", 0.0, 0.0, "23", "0", ""));
					} catch (Exception e) {
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// The printer is opened by the address string stored at login.
				mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
				if (!LoginActivity.dbstrPrinter.startsWith("")
						&& LoginActivity.dbstrPrinter.startsWith("")) {
					if (LoginActivity.dbstrPrinter.startsWith("")) {
						mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
					}
				} else {
					mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);
				}
				// An open result of 0 prints and returns true, and 2 is reported as no connection.
				int open = mPrinter.open();
				if (open == 0) {
					// A newline, printer settings, a blank header line and then sbprinter with
					// four trailing newlines are sent in that order before the printer is closed.
					String sCard = "" + '\n';
					byte[] bCard = null;
					bCard = Funcoes.convertToASCII2(sCard);
					mPrinter.send(bCard);
					mPrinter.setPrinter(4);
					mPrinter.setPrinter(4);
					mPrinter.setPrinter(10, 80);

					byte[] buffer = new byte[] {};
					mPrinter.send(buffer);
					byte[] cabeca = null;
					String cabecalho = "   " + '\n';
					cabeca = Funcoes.convertToASCII2(cabecalho);
					mPrinter.send(cabeca);
					mPrinter.send(buffer);
					String cabecalho2 = sbprinter.toString() + "\n\n\n\n";
					cabeca = Funcoes.convertToASCII2(cabecalho2);
					mPrinter.send(cabeca);
					mPrinter.setPrinter(4);
					mPrinter.close();
					return true;
				}
				if (open == 2) {// sem conexao
					Toast.makeText(getApplicationContext(), "Sem conexão á Impressora", Toast.LENGTH_LONG).show();
					return false;
				}
			}
			// when nothing was printed, continues into the calculator
		case R.id.action_calc:

			// To call a calculator App..
			final List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();

			final PackageManager pkMgr = getPackageManager();
			List<PackageInfo> pkgList = pkMgr.getInstalledPackages(0);
			for (PackageInfo pki : pkgList) {
				if (!pki.packageName.toString().toLowerCase().contains("calcul")) {
					continue;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("appName", pki.applicationInfo.loadLabel(pkMgr));
				map.put("packageName", pki.packageName);
				appList.add(map);
			}

			if (appList.size() >= 1) {
				Intent mIntent = pkMgr.getLaunchIntentForPackage((String) appList.get(0)
						.get("packageName"));
				if (mIntent != null) {
					startActivity(mIntent);
				}
				return true;
			} else {
				Toast.makeText(getApplicationContext(), "Não existe calculadora no sistema", Toast.LENGTH_SHORT).show();
				return false;
			}

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Asks the server to finalize document pid for the login series. On a success of 1 it sets
	 * result code 100 for the caller and closes the activity; otherwise it shows a toast and
	 * stays.
	 */
	class FinalizaDoc extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DetalhesGuiaDevActivity.this);
			pDialog.setMessage("Enviando Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Finalizing document
		 * */
		protected String doInBackground(String... args) {
			// Reset first so a success left by an earlier NovaLinha cannot close the activity
			// after a failed finalize.
			guardado = 0;
			try {

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The login's server, database and credentials go with every request in this class
				// so the server knows which company database to use.
				params.add(new BasicNameValuePair("pid", pid));
				params.add(new BasicNameValuePair("serie",
						LoginActivity.dbserie));
				params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
				params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
				params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
				params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
				params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));

				Log.d("Pid : ", pid);
				JSONObject json = jParser.makeHttpRequest( MainScreenActivity.url_finaliza_guia_dad, "POST", params);

				// check json success tag

				Log.d("Finaliza Guia ", json.toString());
				if (json.getInt(TAG_SUCCESS) == 1) {
					// successfully finalizada
					guardado = 1;
					Intent in = getIntent();
					// send result code 100 to notify about linha update
					setResult(100, in);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task close the activity
		 * **/
		protected void onPostExecute(String file_url) {

			// A failed request, a JSON error or any success other than 1 all leave guardado at 0.
			if (guardado == 0) {
				try {
					Toast.makeText(getApplicationContext(), "Operação Cancelada, Possivelmente já integrado ",
							Toast.LENGTH_LONG).show();
					return;
				} catch (NullPointerException e) {
					e.printStackTrace();
					return;
				}
			}
			finish();
		}

	}

	/**
	 * Posts the form as a new line of document pid, together with customer, article, tax and login
	 * data. On success the server may return a new document id, and the list is reloaded; on
	 * failure a toast explains why.
	 */
	class NovaLinha extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DetalhesGuiaDevActivity.this);
			pDialog.setMessage("Inserindo Linha..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Creating line
		 * */
		protected String doInBackground(String... args) {

			// The form is read again at send time, so the values sent are those in the boxes when
			// the task runs.
			String qnt = txtQnt.getText().toString();
			String prc = txtPrc.getText().toString();
			String custo = txtCusto.getText().toString();
			String dsc = txtDesconto.getText().toString();
			String nota = txtNota.getText().toString();

			Log.d("", prc);

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("ivaencomenda", LoginActivity.ivaencomenda.trim()));
			params.add(new BasicNameValuePair("codigoartigo", codigoartigo));
			params.add(new BasicNameValuePair("nomeartigo", nomeartigo));
			params.add(new BasicNameValuePair("codigocliente", codigocliente));
			params.add(new BasicNameValuePair("nomecliente", nomecliente));
			params.add(new BasicNameValuePair("prc", prc));
			params.add(new BasicNameValuePair("custo", custo));
			params.add(new BasicNameValuePair("qnt", qnt));
			params.add(new BasicNameValuePair("dsc", dsc));
			// These tax values come only from the last LoadPrc reply, so they belong to the
			// article last priced online.
			params.add(new BasicNameValuePair("iva", artivacod));
			params.add(new BasicNameValuePair("ivatax", artivatax));
			params.add(new BasicNameValuePair("ivaseq", artivaseq));
			params.add(new BasicNameValuePair("nota", nota));
			params.add(new BasicNameValuePair("serie", LoginActivity.dbserie));
			params.add(new BasicNameValuePair("vendedor", LoginActivity.dbvendedor));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));

			// getting JSON Object
			// Note that create line url accepts POST method
			json = jParser.makeHttpRequest(
					MainScreenActivity.url_create_linha_guiadev_dad, "POST", params);

			// Check for success tag
			Log.d("Create Response", json.toString());

			// A reply without a success key leaves guardado untouched and is reported as a failure
			// in onPostExecute.
			if (json.has("success")) {
				try {
					// This local success shadows the field, so the flag LoadDetalhesFobra relies
					// on is not changed here.
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						guardado = 1;
						// For a new document pid is empty and a reply with pidnovo "57" makes
						// every later request use 57; an empty pidnovo keeps the current pid.
						pidnovo = json.getString(TAG_PIDNOVO);
						if (pidnovo.length() != 0) {
							pid = pidnovo;
							Log.d("Pid novo", pid);
						}
					} else {
						guardado = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();

			if (json.has("success")) {
				Log.d("Pid apos criar linha", pid);
				if (guardado == 0) {
					try {
						Toast.makeText(getApplicationContext(),
								"Operação Cancelada, Documento já finalizado ou Documento anterior por finalizar",
								Toast.LENGTH_LONG).show();
						return;
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				// An empty pid after a successful insert ends the activity; otherwise price and
				// note are cleared and the list reloads with carrega 2, which keeps the family
				// spinner as it is.
				if (pid.length() == 0) {
					finish();
				} else {
					DetalhesFobra = null;
					DetalhesFobra = new ArrayList<HashMap<String, String>>();
					txtPrc.setText("");
					txtNota.setText("");
					carrega = 2;
					new LoadDetalhesFobra().execute();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Linha não integrada, Documento anterior por finalizar.", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Deletes line pidlin of document pid on the server, then reloads the list or closes the
	 * activity when the reply's pidnovo is empty.
	 */
	class DeleteLinha extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DetalhesGuiaDevActivity.this);
			pDialog.setMessage("Apagando linha...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting line
		 * */
		protected String doInBackground(String... args) {

			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pid", pid));
				params.add(new BasicNameValuePair("pidlin", pidlin));
				params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
				params.add(new BasicNameValuePair("dbserver",LoginActivity.dbserver));
				params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
				params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
				params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));

				Log.d("Pid : ", pid);
				Log.d("Pidlin : ", pidlin);

				JSONObject json = jParser.makeHttpRequest( MainScreenActivity.url_delete_lin_product_dad,"POST", params);

				// check json success tag
				Log.d("Delete Product from lin from dad", json.toString());
				if (json.getInt(TAG_SUCCESS) == 1) {
					// successfully deleted
					pidnovo = json.getString(TAG_PIDNOVO);
					Intent in = getIntent();
					// send result code 100 to notify about linha update
					setResult(100, in);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once line deleted
			pDialog.dismiss();
			DetalhesFobra = null;
			DetalhesFobra = new ArrayList<HashMap<String, String>>();
			carrega = 2;
			// An empty pidnovo ends the activity; any other value reloads the document with
			// carrega 2.
			if (pidnovo.length() == 0) {
				finish();
				return;
			}
			new LoadDetalhesFobra().execute();
		}

	}

	/**
	 * Fetches the price, cost, discount and tax data of codigoartigo from the server and writes
	 * them into the form and the artiva fields on the UI thread.
	 */
	class LoadPrc extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DetalhesGuiaDevActivity.this);
			pDialog.setMessage("A Carregar Preço...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The article code is sent as pid, and encomenda carries the trimmed ivaencomenda
				// setting of the login.
				params.add(new BasicNameValuePair("pid", codigoartigo));
				params.add(new BasicNameValuePair("encomenda", LoginActivity.ivaencomenda.trim()));
				params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
				params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
				params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
				params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
				params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));

				JSONObject json = new JSONParser().makeHttpRequest(MainScreenActivity.url_product_details, "GET",	params);

				Log.d("Preço", json.toString());

				if (json.getInt(TAG_SUCCESS) == 1) {

					// Only the first entry of the product array is used.
					final JSONObject products = json.getJSONArray(TAG_PRODUCT).getJSONObject(0);

					// views can only be changed on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {

							txtPrc = (EditText) findViewById(R.id.inputprc);
							txtCusto = (EditText) findViewById(R.id.inputcst);
							txtDesconto = (EditText) findViewById(R.id.inputdsc);

							// Each key is read in its own try, so one missing key does not stop
							// the remaining boxes from being filled.
							try {
								txtRef.setText(products.getString(TAG_PID));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								txtPrc.setText(products.getString(TAG_PRICE));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								txtCusto.setText(products.getString(TAG_CUSTO));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								txtDesconto.setText(products.getString("dsc"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								// Each tax field is emptied before reading, so a missing key
								// leaves "" instead of the previous article's value.
								artivacod = "";
								artivacod = products.getString("iva");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								artivatax = "";
								artivatax = products.getString("ivatax");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								artivaseq = "";
								artivaseq = products.getString("ivaseq");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					});

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} 
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();

		}

	}

	/**
	 * Fetches the articles of codigofamilia from the server and replaces the article spinner's
	 * contents; its dialog cannot be cancelled while it runs.
	 */
	class LoadArtigos extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DetalhesGuiaDevActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the artigos of the selected familia from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pifam", codigofamilia));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			// getting JSON string from URL
			JSONObject json;
			json = jParser.makeHttpRequest(MainScreenActivity.url_all_products, "GET", params);
			Log.d("Artigos: ", json.toString());

			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					detalhes = null;
					detalhes = json.getJSONArray(TAG_ARTIGOS); // array artigo

					for (int i = 0; i < detalhes.length(); i++) {
						JSONObject c = detalhes.getJSONObject(i);

						// Storing each json item in variable
						String art = c.getString(TAG_NAME);
						String cod = c.getString(TAG_PID);

						ArrayArtigos.add(art);
						// name holds the trimmed code and pid the trimmed description, and they go
						// to ArrayCod and ArrayDes in that order.
						String name = cod.trim();
						String pid = art.trim();

						ArrayCod.add(name); // cria array codigo
						ArrayDes.add(pid); // cria array descricao

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {

			// dismiss the dialog after getting all artigos
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					// after spinner end atualiza

					stringartcod = ArrayCod.toArray(new String[0]);
					stringartdes = ArrayDes.toArray(new String[0]);
					stringart = ArrayArtigos.toArray(new String[0]);
					spinnerart.setAdapter(new MyAdapterArt(
							DetalhesGuiaDevActivity.this,
							R.layout.spinner2rows1image, stringartcod));
					ArrayCod = new ArrayList<String>();
					ArrayDes = new ArrayList<String>();
					ArrayArtigos = new ArrayList<String>();
				}
			});

		}
	}

	/**
	 * Background Async Task to Load all Detalhes by making HTTP Request
	 * */
	class LoadDetalhesFobra extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DetalhesGuiaDevActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All Detalhes from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The offline flag is set only in offline mode; otherwise the parameter is sent with a
			// null value.
			if (LoginActivity.dboffline.startsWith("1")) {
				offline = "offline";
			}
			params.add(new BasicNameValuePair("offline", offline));
			params.add(new BasicNameValuePair("pidcli", pidcli));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			// getting JSON string from URL
			json = null;
			json = jParser.makeHttpRequest(
					MainScreenActivity.url_all_detalhesguia, "GET", params);

			// New builders on every run, so a reload never appends to the previous email or print
			// text.
			sb = new StringBuilder();
			sbprinter = new StringBuilder();
			sbprintercab = new StringBuilder();
			sbprinterrod = new StringBuilder();

			// Check your log cat for JSON reponse
			Log.d("Detalhes da Encomenda: ", json.toString());

			// Each part is parsed in its own try, so a missing key in one part does not skip the
			// parts after it.
			try {
				success = 0;
				success = json.getInt(TAG_SUCCESS3);
				if (success == 1) {
					// Customers and the document header are parsed on the first load and on
					// reloads with carrega 2, but not when a success2 reply has set carrega to 1.
					if (carrega == 0 || carrega == 2) {
						detalhes = null;
						detalhes = json.getJSONArray(TAG_CLIENTES); // array
																	// clientes
						for (int i = 0; i < detalhes.length(); i++) {
							JSONObject c = detalhes.getJSONObject(i);
							// Storing each json item in variable
							String clicod = c.getString(TAG_CLICOD);
							String cli = c.getString(TAG_CLI);
							dadtot = c.getString(TAG_SUMTOT);
							datadoc = c.getString(TAG_DATADOC);
							String numdoc = c.getString(TAG_NUMDOC);
							String observac = c.getString(TAG_NUMDOC);

							dadrsa = c.getString(TAG_DADRSA);

							// Cabeçalho impressão
							String climor = c.getString("climor");
							String clicon = c.getString("clicon");

							cemail = c.getString(TAG_EMAIL);

							dadiva = c.getString(TAG_DADIVA);
							dadtti = c.getString(TAG_DADTTI);
							dadcrg = c.getString(TAG_DADCRG);
							daddes = c.getString(TAG_DADDES);
							dadhrc = c.getString(TAG_DADHRC);

							ArrayClientes.add(cli);
							ArrayCod.add(clicod.trim()); // cria array codigo cli
							ArrayDes.add(cli.trim()); // cria array descricao cli

							sb.append(LoginActivity.empnome).append("\n");
							sb.append(LoginActivity.empmorada).append("\n");
							sb.append(LoginActivity.empcodpostal).append("\n");
							sb.append("").append(	LoginActivity.empcontrib).append("\n");
							sb.append("").append(LoginActivity.emptelefone).append("\n");
							sb.append(				"Email: ").append(LoginActivity.empemail).append("\n");
							sb.append("\n\n");
							sb.append("Exmo.(s)");
							sb.append("\n\n");
							sb.append(cli);
							sb.append("\n");
							sb.append(climor);
							sb.append("\n");
							sb.append("").append(clicon);
							sb.append("\n");
							sb.append("\n");

							// The printer text repeats the email header with a narrower column
							// title and extra blank lines.
							sbprinter.append(LoginActivity.empnome).append("\n");
							sbprinter.append(LoginActivity.empmorada).append("\n");
							sbprinter.append(LoginActivity.empcodpostal).append("\n");
							sbprinter.append("").append(LoginActivity.empcontrib).append("\n");
							sbprinter.append("").append(LoginActivity.emptelefone).append("\n");
							sbprinter.append( "Email: ").append(LoginActivity.empemail).append("\n");
							sbprinter.append("\n\n");
							sbprinter.append("Exmo.(s)");
							sbprinter.append("\n\n");
							sbprinter.append(cli);
							sbprinter.append("\n");
							sbprinter.append(climor);
							sbprinter.append("\n");
							sbprinter.append("").append(clicon);
							sbprinter.append("\n\n");
							sbprinter.append("\n\n");

							sb.append("\n");
							sb.append("\n");
							sb.append("DATA:").append("     ").append(datadoc)
									.append("\n");
							sb.append("Guia de Transporte N.:")
									.append("    ").append(numdoc);
							sb.append("\n\n");
							sb.append("").append(observac);
							sb.append("\n\n");
							sb.append(dadrsa).append(
									" - Processado por programa 3bcWin");
							sb.append("\n\n");
							sb.append("");
							sb.append("Artigo                    Qnt   Preco  Dsc   Total");
							sb.append("");

							sbprinter.append("\n");
							sbprinter.append("\n");
							sbprinter.append("DATA:").append("     ")
									.append(datadoc).append("\n");
							sbprinter.append("Guia de Transporte N.:")
									.append("    ").append(numdoc);
							sbprinter.append("\n\n");
							sbprinter.append("").append(observac);
							sbprinter.append("\n\n");
							sbprinter.append(dadrsa).append(
									" - Processado por programa 3bcWin");
							sbprinter.append("\n\n");

							sbprinter.append("");
							sbprinter
									.append("Artigo               Qnt   Preco  Dsc   Total");
							sbprinter.append("");
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Lines and totals are parsed whenever success is 1, whatever the value of carrega.
			try {
				// Checking for SUCCESS TAG
				if (json.getInt(TAG_SUCCESS) == 1) {

					// products found
					// Getting Array of products
					detalhes = json.getJSONArray(TAG_DETALHES);

					// looping through All products
					for (int i = 0; i < detalhes.length(); i++) {
						JSONObject c = detalhes.getJSONObject(i);

						// Storing each json item in variable
						String id = c.getString(TAG_PID);
						String pidlin = c.getString(TAG_PIDLIN);
						String ref = c.getString(TAG_REF);
						String dcr = c.getString(TAG_DCR);

						String qnt = c.getString(TAG_QNT);
						String punit = c.getString(TAG_PUNIT);
						String dsc = c.getString(TAG_DSC);
						String lintot = c.getString(TAG_LINTOT);
						estado = c.getString(TAG_ESTADO);

						// The last line parsed decides edicao: states "5", "5" and "7" in that
						// order give 0 and hide the buttons.
						if (estado.toString().trim().startsWith("5")) {
							edicao = 1;
						} else {
							edicao = 0;

						}

						// creatING new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_PID, id);
						map.put(TAG_PIDLIN, pidlin);
						map.put(TAG_REF, ref);
						map.put(TAG_DCR, dcr);
						map.put(TAG_QNT, qnt);
						map.put(TAG_PUNIT, punit);
						map.put(TAG_DSC, dsc);
						map.put(TAG_LINTOT, lintot);
						map.put(TAG_ESTADO, estado);

						// adding HashList to ArrayList
						DetalhesFobra.add(map);

						// Descriptions longer than 16 characters are cut, e.g. "Parafuso sextavado
						// M8" becomes "Parafuso sextava"; shorter ones are not padded, so later
						// columns shift left.
						if (dcr.length() > 16) {
							subdcr = dcr.substring(0, 16);
						} else {
							subdcr = dcr;
						}

						// left-pad the columns of the text report
						while (qnt.length() < 6) {
							qnt = " " + qnt;
						}
						while (punit.length() < 8) {
							punit = " " + punit;
						}
						while (dsc.length() < 5) {
							dsc = " " + dsc;
						}
						while (lintot.length() < 8) {
							lintot = " " + lintot;
						}

						sb.append("\n");
						sb.append(subdcr).append(qnt).append(punit)
								.append(dsc).append(lintot);
						sb.append("\n");

						sbprinter.append("\n");
						sbprinter.append(subdcr).append(qnt).append(punit)
								.append(dsc).append(lintot);
						sbprinter.append("\n");

					}

					sb.append("");
					sb.append("\n");

					// Totals come from the last customer entry, so they are empty when the
					// success3 part failed.
					sb.append("Total Iliquido:         ").append(dadtti)
							.append("   Euros").append("\n");
					sb.append("Total do iva  :         ").append(dadiva)
							.append("   Euros").append("\n");
					sb.append("Total do Doc. :         ").append(dadtot)
							.append("   Euros").append("\n");

					sb.append("\n");
					sb.append("\n");

					sb.append("Data de Carga:").append(datadoc)	.append("   Hora:").append(dadhrc).append("\n");
					sb.append("Carga   :").append(dadcrg).append("")	.append("\n");
					sb.append("Descarga:").append(daddes).append("").append("\n");
					sb.append("\n");
					sb.append("\n");
					sb.append("\n");
					sb.append("   ------------------------------");
					sb.append("\n");
					sb.append("            Assinatura");
					sb.append("\n");
					sb.append("\n");

					sbprinter.append("");
					sbprinter.append("\n\n");
					sbprinter.append("Total Iliquido:               ").append(dadtti).append("   Euros").append("\n");
					sbprinter.append("Total do iva  :               ").append(dadiva).append("   Euros").append("\n");
					sbprinter.append("Total do Doc. :               ").append(dadtot).append("   Euros").append("\n");

					sbprinter.append("\n\n");
					sbprinter.append("\n\n");

					sbprinter.append("Data de Carga:").append(datadoc)
							.append("   Hora:").append(dadhrc).append("\n");
					sbprinter.append("Carga   :").append(dadcrg).append("")
							.append("\n");
					sbprinter.append("Descarga:").append(daddes).append("")
							.append("\n");
					sbprinter.append("\n\n");
					sbprinter.append("\n\n");
					sbprinter.append("\n\n");
					sbprinter.append("   ------------------------------");
					sbprinter.append("\n\n");
					sbprinter.append("            Assinatura");
					sbprinter.append("\n\n");
					sbprinter.append("\n\n");
					sbprinter.append("\n\n");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Families are parsed only on the first load, and a success2 reply moves carrega to 1
			// whatever its value was.
			try {
				if (json.getInt(TAG_SUCCESS2) == 1) {
					if (carrega == 0) {
						detalhes = null;
						detalhes = json.getJSONArray(TAG_FAMILIAS); // array
																	// familias

						for (int i = 0; i < detalhes.length(); i++) {
							JSONObject c = detalhes.getJSONObject(i);

							// Storing each json item in variable
							String fam = c.getString(TAG_NAME);
							String cod = c.getString("pidfam");

							ArrayFamilias.add(fam);
							ArrayFamCod.add(cod); // cria array codigo familia
							ArrayFamDes.add(fam); // cria array descricao familia

						}
					}
					carrega = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			// updating UI from Background Thread

			if (json.has("success") && success == 1) {
				runOnUiThread(new Runnable() {
					public void run() {
						
						// after spinner end atualiza
						if (LoginActivity.dboffline.startsWith("1")) {
							CarregaClientes();
						} else {
							// Online, the customer spinner is rebuilt from the staging lists,
							// which are then emptied for the next load.
							stringclicod = ArrayCod.toArray(new String[0]);
							stringclides = ArrayDes.toArray(new String[0]);
							stringcli = ArrayClientes.toArray(new String[0]);
							spinnercli.setAdapter(new MyAdapterCli(	DetalhesGuiaDevActivity.this,
									R.layout.spinner2rows1image, stringclicod));
							ArrayCod = new ArrayList<String>();
							ArrayDes = new ArrayList<String>();
							ArrayClientes = new ArrayList<String>();
							
							// as famílias só vêm na primeira carga: as seguintes mantêm a lista
							if (ArrayFamCod.size() > 0) {
							stringfamcod = ArrayFamCod.toArray(new String[0]);
							stringfamdes = ArrayFamDes.toArray(new String[0]);
							stringfam = ArrayFamilias.toArray(new String[0]);
							spinner.setAdapter(new MyAdapterFam(DetalhesGuiaDevActivity.this,
									R.layout.spinner2rows1image, stringfamcod));
							}
							ArrayFamCod = new ArrayList<String>();
							ArrayFamDes = new ArrayList<String>();
							ArrayFamilias = new ArrayList<String>();
						}

						// ListAdapter2Cor maps each row map to the row views, pairing the keys and
						// view ids by position.
						adapter = new ListAdapter2Cor(DetalhesGuiaDevActivity.this,	DetalhesFobra,
								// keys mapped to the views of each list row
								R.layout.list_detalhe_documentos,
								new String[] { TAG_PID, TAG_PIDLIN, TAG_REF, TAG_DCR, TAG_QNT,TAG_PUNIT, TAG_DSC, TAG_LINTOT, TAG_ESTADO },
								new int[] { R.id.pid, R.id.pidlin, R.id.ref,R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc,R.id.lintot, R.id.estado });
						// updating listview
						setListAdapter(adapter);

					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "Não Consegui Conectar ao Servidor", Toast.LENGTH_LONG).show();
			}

			// Nothing in this class makes these buttons visible again once a non-editable last
			// line has hidden them.
			if (edicao == 0) {
				btnInserelinha.setVisibility(View.INVISIBLE);
				btnFinalizar.setVisibility(View.INVISIBLE);
			}
		}
	}

}
