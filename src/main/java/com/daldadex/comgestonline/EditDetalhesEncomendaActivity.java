package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.utils.WoosimPrnMng;
import com.sdk.bluetooth.android.BluetoothPrinter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;
import android.content.pm.PackageManager;
import android.view.Menu;
import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;
import java.util.Date;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.view.MenuItem;
import com.daldadex.comgestonline.utils.TestPrinter;
import com.daldadex.comgestonline.utils.printerFactory;
import android.text.TextUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import java.text.ParseException;
import java.util.Calendar;


/**
 * Declares the constants, static shared state, and the view, data and helper fields used by the
 * encomenda (order) editing screen.
 */
public class EditDetalhesEncomendaActivity extends AppCompatActivity {

    /**
     * Maximum discount allowed for the selected article, copied from the article's maxdsc column.
     * "0" means no limit, because the insert button only asks for confirmation when this value is
     * non-zero and the typed discount exceeds it.
     */
    TextView maxdsc;
    /**
     * lvenc lists up to 100 lines from this client's earlier orders (CarregaLinhasAnteriores);
     * lvlinhas lists the lines of the order being edited (CarregaLinhas). btnVermais switches
     * which of the two is visible.
     */
    ListView lvenc, lvlinhas;
    /**
     * Created when the activity object is constructed, with this activity as the context. Field
     * initialisers like this run before onCreate.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    ArrayList<HashMap<String, String>> DetalhesEncomenda;

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_SUCCESS2 = "success2";
    private static final String TAG_SUCCESS3 = "success3";
    private ProgressDialog pDialog;

    JSONParser jParser = new JSONParser();

    private static final String TAG_DETALHES = "detalhes";
    private static final String TAG_PIDNOVO = "pidnovo";
    private static final String TAG_REF = "ref";
    private static final String TAG_DSC = "dsc";
    private static final String TAG_PRICE = "price";
    private static final String TAG_PUNIT = "punit";
    private static final String TAG_PRICESIVA = "pricesiva";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_SUMTOT = "sumtot";
    private static final String TAG_LINTOT = "lintot";
    private static final String TAG_IVA = "iva";
    private static final String TAG_DATADOC = "datadoc";
    private static final String TAG_NUMDOC = "numdoc";
    private static final String TAG_CUSTO = "custo";
    private static final String TAG_CLI = "nomecli";
    private static final String TAG_CLICOD = "clicod";
    private static final String TAG_CLIMOR = "climor";
    private static final String TAG_EMAIL = "email";

    private static final String TAG_CLIENTES = "clientes";
    private static final String TAG_PID = "pid";
    private static final String TAG_NAME = "name";
    private static final String TAG_FAMILIAS = "Familias";
    private static final String TAG_ARTIGOS = "products";
    private static final String TAG_PIDLIN = "pidlin";
    private static final String TAG_CLICON = "clicon";
    private static final String TAG_ESTADO = "estado";

    private static final String TAG_PRODUCT = "product";

    // PRM ENCOMENDAS
    public static String pidcli = "";
    /**
     * Static order context shared with the screens this activity opens. encser and serie, together
     * with pid, form the key of every tabenc query here, so changing one without the others points
     * the lists and totals at a different order. They are overwritten from the intent in each
     * onCreate.
     */
    public static String encser = "";
    public static String serie = "";
    public static String dataenc = "";
    /**
     * Both filter boxes are static and rebound to the current layout in onCreate; onBackPressed
     * clears their text before finishing.
     */
    public static EditText txtFiltro;
    public static EditText txtFiltroProduto;
    /**
     * Order number as text. Empty means the order has no lines yet: lancalinha then takes
     * MAX(encnum)+1 for the series, stores it here, and from then on the client filter and the
     * address button are locked.
     */
    public static String pid;
    /**
     * 1 while the order is being created and 0 once it exists. CarregaClientes sets it from pid,
     * and lancalinha uses it to stamp lines with today's date (1) or with the date already stored
     * for the order (0).
     */
    public static int encnova = 1;
    /**
     * Client's price line, read from tabcli.cliprice when an article is selected. Its numeric
     * value N selects the artprcN and artdscN columns (1 to 15), and 0 falls back to the article's
     * base price. Back and home reset it to "0".
     */
    public static String priceline;

    /**
     * Order number and line number of the row about to be written. lancalinha derives them as
     * MAX+1 from tabenc; the line edit dialog sets them to the tapped row's pid and pidlin so the
     * update targets that row.
     */
    public static String maxnum = "0";
    public static String maxlin = "0";

    BluetoothPrinter mPrinter;
    // impressao
    public static String filial = "0";
    /**
     * Set to "1" after a line is inserted. The CarregaClientes call triggered by the following
     * reload then skips CarregaFamilias once and sets it back to "0", so the family spinner keeps
     * the family the user was working in.
     */
    public static String voltei = "0";

    /**
     * Parses the due date (penvnc) of the oldest open receivable in the credit check of
     * CarregaLinhasAnteriores; the stored text has to follow this pattern for the comparison to
     * run.
     */
    SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");
    int success = 0;
    /**
     * Set to 1 right before reloading after a line deletion; if CarregaLinhas then finds no lines
     * left, it resets the flag and closes the screen.
     */
    int limpalinha = 0;
    private WoosimPrnMng mPrnMng = null;

    /**
     * Values of the line tapped in lvlinhas, read from the row's TextViews and used to prefill and
     * save the edit dialog. afactor is that line's unit factor; an empty value is saved as "1".
     */
    String estado, afactor, pidlin, pidnovo, tencref,tencprcalt, tencclicod, alinds1, alindsc, alinds2, anota;   // Edit linha encomenda
    String apunit, aqnt, alintot, aiva, aref;   // Edit linha encomenda
    /**
     * pidart is the article filter text handed to CarregaArtigos, which clears it after each load.
     * tenctaxiva and tenccodiva hold the VAT rate and VAT code of the selected article and feed
     * every line calculation in lancalinha.
     */
    String pidart = "", tenccodiva, tenctaxiva, offline = "0";
    ListAdapter2Cor adapter = null;
    /**
     * Receives the aggregated totals row of the current order (base, VAT, total, client, date,
     * address) from db.getTotalEncomendas.
     */
    HashMap<String, String> enctot = new HashMap<String, String>();
    /**
     * Column maps handed to the database: queryValues carries the article line, queryValuesn the
     * separate comment line that lancalinha adds when a note is typed.
     */
    HashMap<String, String> queryValues;
    HashMap<String, String> queryValuesn;
    /**
     * unidade is written to encuni on each new line; nomedocumento is the title used in printouts
     * and e-mails; fulldesc holds the compound discount text, such as "10+5", shown in the edit
     * dialog.
     */
    String artcod = "", unidade = "", estadoenc, nomedocumento = "Nota de Encomenda", fulldesc = "", subdcr;
    /**
     * Parallel arrays behind the three spinners: index i of a code array and of the matching
     * description array describe the same row, and the adapters index both by the spinner
     * position.
     */
    String[] stringartqnt, stringclides, stringcli, stringclicod, stringartcod, stringartdes, stringart, stringfam,
            stringfamcod, stringfamdes;
    List<String> ArrayFamilias = new ArrayList<String>();
    List<String> ArrayArtigos = new ArrayList<String>();
    List<String> ArrayClientes = new ArrayList<String>();
    List<String> ArrayCod = new ArrayList<String>();
    List<String> ArrayDes = new ArrayList<String>();
    List<String> ArrayFamCod = new ArrayList<String>();
    List<String> ArrayFamDes = new ArrayList<String>();
    /**
     * Used by alertSingleChoiceItems for the address query and closed there after reading.
     */
    Cursor cursor = null;
    int carrega = 0, carregaart = 1;
    /**
     * qntemb is the pack quantity that lancalinha multiplies the typed quantity by on non-sage
     * connectors; factor is the unit factor used instead on sage connectors. Both are reset to 1
     * when a new article is read.
     */
    float qntemb = 1, qntcxa = 1, factor = 1;
    /**
     * consulta is set to 1 before opening a lookup screen so the next onResume skips its reload
     * and resets it. bloqueiaprc and bloqueiadsc become 1 when a special price or discount applies
     * and the user lacks a change permission; the line edit dialog then disables those fields.
     */
    int guardado = 0, consulta = 0, bloqueiaprc = 0, bloqueiadsc = 0;
    /**
     * Client e-mail, read from tabcli when the e-mail action runs; a non-empty value lets that
     * action send directly instead of opening a chooser.
     */
    String cemail = "";

    //Linhas Encomenda
    ImageButton btnCliente, btnFiltro, btnFiltroProduto, btnViewProducts, btnVendasProduto,
            btnTamanhos, btnPrecos;
    /**
     * btnBasev, btnIvav and btnTotalv display the order's base, VAT and total after each
     * CarregaLinhas; btnMorada shows the chosen delivery address number (filial).
     */
    Button btnBasev, btnIvav, btnTotalv, btnInserelinha, btnVermais, btnFinalizar, btnMorada;
    String namefam;
    Spinner spinnerart;
    Spinner spinner;
    TextView pfinal;
    Spinner spinnercli;
    LinearLayout layradio, layunidade, d00, e0;
    TextView d0;
    TextView demb;
    EditText txtPrc, txtDesconto, txtName, txtRef, txtIva, txtNota, txtCusto, txtQnt, txtSumtot;
    RadioGroup radioGroup;

    // Email

    StringBuilder sbemail;
    StringBuilder sb;
    StringBuilder sbprinter;
    /**
     * Prints at most three decimals with no grouping or trailing zeros: 3.14159 gives "3.142", 2.0
     * gives "2", 1/3 becomes "0.333" and 2.50 becomes "2.5". The decimal separator follows the
     * default locale, so a Portuguese locale prints a comma, which is why results are passed
     * through replace(",", ".") before they are parsed or stored.
     */
    DecimalFormat df = new DecimalFormat("#####.###");
    String print = "";
    /**
     * msg is the article's message (artmsg), shown after a line is inserted; the *enc fields cache
     * the totals row last read so printing and e-mail can use it.
     */
    String msg = "", nomeenc = "", clicodenc = "", numeroenc = "", totalenc = "", ivaenc = "", baseenc = "";

    /**
     * True while the article list comes from a typed filter; the article listener then opens the
     * quantity pad automatically, and lancalinha clears it.
     */
    boolean flagart = false;
    /**
     * Current selections. They are written by the spinner adapters while drawing the selected row,
     * and nearly every action checks their length before doing anything.
     */
    String codigocliente = "", nomecliente = "", codigoartigo = "", nomeartigo = "", codigofamilia = "", nomefamilia = "";
    String artivacod = "", artivatax = "", artivaseq = "";
    /**
     * Non-zero when the caller passed a "cliente" extra; CarregaClientes then loads only pidcli
     * for a new order and hides the client filter.
     */
    int cliente = 0;
    /**
     * Warning text built by the credit check and shown by lancalinha.
     */
    String plafond = "";
    /**
     * Parts of a compound discount "d1+d2": encds1 and encds2 are stored per line alongside the
     * combined discount in encdesc. A plain discount d gives encds1 = d and encds2 = "0".
     */
    String encds1 = "0";
    String encds2 = "0";
    String encds0 = "0";

    JSONObject json;
    /**
     * Credit state set by CarregaLinhasAnteriores: 1 makes lancalinha refuse the first line of a
     * new order with the plafond message, 2 shows the message and continues, 0 is silent.
     */
    int bloqueado = 0;
    JSONArray detalhes = null;


	/**
	 * Returns the value as a quoted SQL literal with inner quotes doubled, e.g. O'Neil becomes
	 * 'O''Neil'. Unlike sqlText it adds the surrounding quotes itself, and a null value becomes
	 * the quoted text null because of String.valueOf.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Builds the screen, wires every input and button, reads the order key from the intent,
	 * decides whether the order is editable, and in offline mode loads the stored lines and the
	 * client list. The orientation is locked at start, and numeric pads replace the keyboard on
	 * the quantity, discount and price fields.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait uses one layout; landscape uses the _p layout and locks to the landscape side
		// matching the current rotation (90 degrees gives normal landscape, any other gives
		// reverse), so turning the device while editing does not switch layouts.
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) { // code for portrait mode
			setContentView(R.layout.edit_detalhe_documento);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else { // code for landscape mode
			final WindowManager windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

			if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}

		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.encomenda));
		setSupportActionBar(toolbar);

		getString(R.string.app_name).startsWith("3bc");
		ActionBar actionBar = getSupportActionBar();
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which resets
		// priceline and finishes.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// Family, article and client spinners; their adapters are installed by CarregaFamilias,
		// CarregaArtigos and CarregaClientes.
		spinner = (Spinner) findViewById(R.id.inputfamilias);
		spinnerart = (Spinner) findViewById(R.id.inputartigos);
		spinnercli = (Spinner) findViewById(R.id.inputclientes);
		btnVermais = (Button) findViewById(R.id.btnVermais);
		btnInserelinha = (Button) findViewById(R.id.btnInsereLinha);
		btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
		btnIvav = (Button) findViewById(R.id.btnIvav);
		btnBasev = (Button) findViewById(R.id.btnBasev);
		btnTotalv = (Button) findViewById(R.id.btnTotalv);

		txtQnt = (EditText) findViewById(R.id.inputqnt);
		txtPrc = (EditText) findViewById(R.id.inputprc);
		txtDesconto = (EditText) findViewById(R.id.inputdsc);
		txtNota = (EditText) findViewById(R.id.inputnota);
		txtRef = (EditText) findViewById(R.id.inputpid);
		maxdsc = (TextView) findViewById(R.id.maxdsc);
		pfinal = (TextView) findViewById(R.id.pfinal);

		btnTamanhos = (ImageButton) findViewById(R.id.btnTamanhos);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);

		btnCliente = (ImageButton) findViewById(R.id.btnCliente);
		btnViewProducts = (ImageButton) findViewById(R.id.btnFichaArtigo);
		btnFiltroProduto = (ImageButton) findViewById(R.id.btnFiltrarArtigo);
		txtFiltroProduto = (EditText) findViewById(R.id.inputFiltroArtigo);

		btnMorada = (Button) findViewById(R.id.btnMorada);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		layradio = (LinearLayout) findViewById(R.id.layradio1);

		lvlinhas = (ListView) findViewById(R.id.listlinhas);
		lvenc = (ListView) findViewById(R.id.listenc);

		lvlinhas.setFastScrollEnabled(true);
		lvenc.setFastScrollEnabled(true);

		d0 = (TextView) findViewById(R.id.d0);
		d00 = (LinearLayout) findViewById(R.id.d00);
		e0 = (LinearLayout) findViewById(R.id.e0);
		demb = (TextView) findViewById(R.id.demb);

		btnPrecos = (ImageButton) findViewById(R.id.btnPrecos);

		if (LoginActivity.paltprc.equals("1")) {
			Log.e("ALT1", "Posso alterar Preços");
		}

		// The button text doubles as its state: the click handler compares it with the three
		// btnVerMais strings, so portrait starts in the state that toggles lists and landscape in
		// the one that closes the screen.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) { // code for portrait mode
			btnVermais.setText(getString(R.string.btnVerMais_op2));
		} else {
			btnVermais.setText(getString(R.string.btnVerMais_op1));
		}

		TextView d;
		// Without whole-unit selling the unit radio group is hidden and lines are stored with an
		// empty unit; otherwise the unit starts as "Unidade" until the radio changes it.
		if (!LoginActivity.empinteiros.startsWith("1")) {
			layradio.setVisibility(View.GONE);
			unidade = "";
		} else {
			unidade = "Unidade";
		}
		d = (TextView) findViewById(R.id.d3);

		// ivaencomenda starting with S means prices are typed and shown with VAT; the same flag
		// chooses the encpciva/enctotal or encpsiva/encbase columns for every list and the
		// direction of the VAT conversion in lancalinha.
		if (LoginActivity.ivaencomenda.startsWith("S")){
			d.setText("C/Iva");
		}else {
			d.setText("S/Iva");
		}

		// In offline mode Finalizar opens the article catalogue instead of finishing the order.
		if (LoginActivity.dboffline.startsWith("1")) {
			btnFinalizar.setText("Catalogo");
		}

		if (LoginActivity.cortam.startsWith("S")){
			btnTamanhos.setVisibility(View.VISIBLE);
		}

		if (LoginActivity.empcontrib.equals("503490253")) {
			nomedocumento = "Pre-Encomenda";
		}


		// Maps the chosen radio button to the unit text written as encuni; any other id clears it.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// checkedId is the RadioButton selected
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				if (checkedId == R.id.kilo) {
					unidade = "Kilo";
				} else if (checkedId == R.id.cxa) {
					unidade = "Caixa";
				} else if (checkedId == R.id.uni) {
					unidade = "Unidade";
				} else {
					unidade ="";
				}
			}});


		/*
			RECOLHE QNT
		 */
		txtQnt.setClickable(true);
		// Not focusable, so the soft keyboard never opens; the click listener below collects the
		// value through the numeric pad instead.
		txtQnt.setFocusableInTouchMode(false);
		txtQnt.setFocusable(false);
		txtQnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
				NumPadActivity NP = new NumPadActivity();
				NP.setAdditionalText("Indique a Qnt! " + demb.getText().toString());
				NP.value = txtQnt.getText().toString();
				NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
					@Override
					public String numPadInputValue(String inputValue) {
						String txt = inputValue.toString();
						// A value above zero is kept; zero or a negative value becomes "1".
						if ( Float.parseFloat(txt.toString().trim())>0 )
							txtQnt.setText(txt);
						else txtQnt.setText("1");

						// Refreshes the net unit price preview as price minus price times
						// discount/100, e.g. 10 with 15 gives 8.5. The preview is skipped while
						// the discount field still holds a "+" form.
						if (! txtDesconto.getText().toString().trim().contains("+")) {
							pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
						}
						return null;
					}

					@Override
					public String numPadCanceled() {
						AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
						return null;
					}

				});

			}

		});

		/*
			RECOLHE DESCONTO
		 */
		txtDesconto.setClickable(true);
		txtDesconto.setFocusableInTouchMode(false);
		txtDesconto.setFocusable(false);

		txtDesconto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only users with the discount permission (paltdsc "1") get the pad; others see a
				// refusal message.
				if ( LoginActivity.paltdsc.equals("1") ) {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
					NumPadActivity NP = new NumPadActivity();
					NP.setAdditionalText("Indique o Desconto!");
					NP.value = txtDesconto.getText().toString();
					NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.DISCOUNT, new NumPadActivity.numbPadInterface() {
						@Override
						public String numPadInputValue(String inputValue) {
							String txt = inputValue.toString().trim();
							// An empty entry, a lone "." or a lone "+" resets the discount to 0.
							if (txt.length() > 0 && !txt.equalsIgnoreCase(".") && !txt.equalsIgnoreCase("+")) {
								if (txt.contains("+")) {
									// desconto composto "d1+d2": converte para um desconto único equivalente
									txt = txt.replace("++", "+").replace("++", "+").replace("++", "+");
									String[] partes = txt.split("\\+");
									encds1 = partes[0];
									encds2 = partes.length > 1 ? partes[1] : "0";
									txt = String.valueOf(df.format(100 - (100 - Float.parseFloat(encds1)) / 100 * ((100 - Float.parseFloat(encds2)) / 100 * 100))).replace(",", ".");
								} else {
									encds1 = txt;
									encds2 = "0";
								}
								// Only a result in (0, 100] is kept; anything else becomes 0,
								// while encds1 and encds2 keep the parts as typed.
								if (Float.parseFloat(txt.toString().trim()) > 0 && Float.parseFloat(txt.toString().trim()) <= 100)
									txtDesconto.setText(txt);
								else txtDesconto.setText("0");
							} else txtDesconto.setText("0");
							if (!txtDesconto.getText().toString().trim().contains("+")) {
								pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
							return null;
						}

					});
				} else {
					AppStatus.Mensagem(EditDetalhesEncomendaActivity.this , "Não tem permissão para editar este campo.");
				}
			}

		});

		/*
			RECOLHE PREÇO
		 */
		txtPrc.setClickable(true);
		txtPrc.setFocusableInTouchMode(false);
		txtPrc.setFocusable(false);
		txtPrc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Price editing needs the price permission, except when the current price is
				// exactly "0", which lets any user price an article that has none.
				if ( LoginActivity.paltprc.equals("1") || txtPrc.getText().toString().equals("0") ) {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
					NumPadActivity NP = new NumPadActivity();
					NP.setAdditionalText("Indique o P.Unit!");
					NP.value = txtPrc.getText().toString();
					NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
						@Override
						public String numPadInputValue(String inputValue) {
							String txt = inputValue.toString();
							// A positive value is kept; zero or a negative value becomes "0".
							if ( Float.parseFloat(txt.toString().trim())>0 )
								txtPrc.setText(txt);
							else txtPrc.setText("0");
							if (! txtDesconto.getText().toString().trim().contains("+")) {
								pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
							return null;
						}

					});
				} else {
					AppStatus.Mensagem(EditDetalhesEncomendaActivity.this , "Não tem permissão para editar este campo.");
				}
			}

		});


		/*
		 *Recolhe morada nova
		 */
		btnMorada.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delivery address can only be chosen before the first line is saved; once pid
				// is set the button only shows a refusal.
				if ( pid.length()>0 ) {
					AppStatus.Mensagem(EditDetalhesEncomendaActivity.this , "Não pode mudar a morada.\nJá tem linhas carregadas.");
				} else {
					alertSingleChoiceItems();
				}
			}
		});


		/*
		 *Filtrar Clientes
		 */
		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// consulta = 1 so that returning from the client list does not reload the lines
				// and clear the entry fields in onResume.
				consulta = 1;
				Intent in = new Intent(getApplicationContext(), AllClientsActivity.class);
				in.putExtra("chama", "encomenda");
				startActivityForResult(in, 100);
			}
		});

		/*
			Pesquisa Automática
		 */
		if (LoginActivity.autosearch==1 && LoginActivity.dboffline.startsWith("1")){
			btnFiltroProduto.setVisibility(View.GONE);
			btnCliente.setVisibility(View.VISIBLE);
			txtFiltro.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Reloads the client list on every edit once the filter has more than two
					// characters, is emptied, or is numeric, but only while a new order is being
					// created; an existing order keeps its client.
					if ((txtFiltro.length() > 2 || txtFiltro.length()==0 || isNumeric(txtFiltro.getText().toString().trim()) ) && encnova==1) {
						pidcli = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
						Log.e("Carrega Clientes","2");
						CarregaClientes();
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});

			txtFiltroProduto.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Same rule for articles without the numeric case: more than two characters or
					// an empty box reloads, and flagart makes the article listener open the
					// quantity pad.
					if (txtFiltroProduto.length() > 2 || txtFiltroProduto.length() == 0) {
						pidart = ((EditText) findViewById(R.id.inputFiltroArtigo)).getText().toString();
						flagart = true;
						CarregaArtigos();
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});

		}


		/*
		 *Filtrar Produtos
		 */
		btnFiltroProduto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Explicit filter button; it reloads only in offline mode and then hides the
				// keyboard.
				if (txtFiltroProduto.length() > 0 ) {
					pidart = ((EditText) findViewById(R.id.inputFiltroArtigo)).getText().toString();
					flagart = true;

					if (LoginActivity.dboffline.startsWith("1")) CarregaArtigos();
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		});

		/*
		 * Ficha do cliente
		 */
		btnCliente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the client card only once a client is selected; consulta = 1 keeps
				// onResume from reloading afterwards.
				if (codigocliente.length()>0 ) {
					consulta = 1;
					Intent in = new Intent(getApplicationContext(), EditClientActivity.class);
					in.putExtra("pid", codigocliente);
					startActivityForResult(in, 100);
				}
			}
		});


		/*
		 * Ficha do artigo
		 */
		btnViewProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the selected article's card; the local pid shadows the order number field
				// and holds the article code. PIDENC "X" is passed as in the long press on a line.
				if (nomeartigo.length()>0 ) {
					consulta = 1;
					String name = nomeartigo;
					String pid = codigoartigo;
					System.out.println(pid);
					System.out.println(name);
					// Starting view product screen
					Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
					in.putExtra("pid", pid);
					in.putExtra("name", name);
					in.putExtra("PIDENC", "X");
					startActivityForResult(in, 100);
				} else AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Escolha um produto primeiro.");
			}
		});

		/*
		 * Vendas por Produtos por Cliente
		 */
		btnVendasProduto = (ImageButton) findViewById(R.id.btnVendasProduto);
		btnVendasProduto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sales history needs both an article and a client.
				if (codigoartigo.length()>0 && codigocliente.length()>0) {
					consulta = 1;
					Intent in = new Intent(getApplicationContext(), VendasProductporClienteActivity.class);
					in.putExtra("pid", codigocliente);
					in.putExtra("pidart", codigoartigo);
					startActivityForResult(in, 100);
				}
			}
		});

		/*
		 * Cores e Tamanhos
		 */
		btnTamanhos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The colour/size grid needs a client, an article, a family and an order that is
				// not read-only (estadoenc "0"); it receives the current price, VAT, cost and
				// discount as strings, the order key, and tabela set to tabenc.
				if (codigoartigo.length()>0 && codigocliente.length()>0 && codigofamilia.length()>0 && !estadoenc.equals("0")) {
					pidcli = codigocliente.toString();
					Intent in = new Intent(getApplicationContext(), AllProductsCorTamActivity.class);
					in.putExtra("artcod", artcod);
					in.putExtra("famcod", codigofamilia);
					in.putExtra("pidcli", codigocliente);
					in.putExtra("pidart", codigoartigo);
					in.putExtra("artdcr", nomeartigo);
					in.putExtra("clinom", nomecliente);
					in.putExtra("clicod", codigocliente);
					in.putExtra("artven", txtPrc.getText().toString().trim());
					in.putExtra("artiva", txtIva.getText().toString().trim());
					in.putExtra("artivacod", tenccodiva);
					in.putExtra("artcst", txtCusto.getText().toString().trim());
					in.putExtra("artdsc", txtDesconto.getText().toString().trim());
					in.putExtra("tabela", "tabenc");
					in.putExtra("pid", pid);
					startActivityForResult(in, 100);
				}
			}
		});

		/*
		 * Preços
		 */
		btnPrecos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				consulta = 1;
				Intent in = new Intent(getApplicationContext(), PrecosActivity.class);
				in.putExtra("pid", codigoartigo);
				in.putExtra("dcr", nomeartigo);
				startActivity(in);
			}
		});

		/*
		 * Mostrar Doc
		 */
		btnVermais.setOnClickListener(new View.OnClickListener() {
			// Three-state switch keyed on the label: op1 closes the screen, op2 swaps the current
			// order's lines for the client's earlier lines and their headers, op3 swaps back.
			public void onClick(View v) {
				if (btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op1))) {
					finish();
				} else if (btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op2))) {
					d00.setVisibility(View.GONE);
					lvlinhas.setVisibility(View.GONE);
					d0.setVisibility(View.VISIBLE);
					e0.setVisibility(View.VISIBLE);
					lvenc.setVisibility(View.VISIBLE);
					btnVermais.setText( getString(R.string.btnVerMais_op3) );
				} else if (btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op3))) {
					d0.setVisibility(View.GONE);
					e0.setVisibility(View.GONE);
					lvenc.setVisibility(View.GONE);
					d00.setVisibility(View.VISIBLE);
					lvlinhas.setVisibility(View.VISIBLE);
					btnVermais.setText( getString(R.string.btnVerMais_op2) );
				}
			}
		});


		/*
		 * Finalizar
		 */
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				consulta = 0;
				// Offline, the button opens the catalogue for the current family when a client is
				// chosen and the order is editable. Online, confirming sets the order's state to
				// "9" through updateestadoEnc, after passing the profile through the static
				// myquery.
				if (LoginActivity.dboffline.startsWith("1")) {
					if (codigocliente.length()>0 && codigofamilia.length() >= 0 && !estadoenc.equals("0")) {
						Intent in = new Intent(getApplicationContext(), AllProductsCatalogActivity.class);
						in.putExtra("pidfam", codigofamilia);
						in.putExtra("namefam", nomefamilia);
						in.putExtra("pidcli", codigocliente);
						in.putExtra("namecli", nomecliente);
						in.putExtra("pid", pid);
						in.putExtra("tabela", "tabenc");
						startActivityForResult(in, 100);
					} else AppStatus.Mensagem( getApplicationContext() , "Esta Encomenda não pode ser alterada.") ;
				} else {
					new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
							.setTitle("Finalizar?")
							.setMessage("Deseja Finalizar a Encomenda?")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DatabaseHandler.myquery = LoginActivity.dbprofile;
									db.updateestadoEnc("9", pid);
									AppStatus.Mensagem( getApplicationContext() , "Documento será novamente sincronizado no proximo envio.") ;
								}
							})
							.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// do nothing
								}
							})
							.show();
				}
			}
		});

		/*
		 * Inserir linha
		 */
		btnInserelinha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty fields are set to "0" so the parseFloat comparisons below never receive an
				// empty string.
				if ( txtDesconto.getText().toString().length() == 0 ) { txtDesconto.setText("0"); }
				if ( maxdsc.getText().toString().length() == 0 ) { maxdsc.setText("0"); }

				// Codes starting with "*" or "DIVERSOS" are generic articles: the user may type a
				// replacement description, which overwrites nomeartigo before the line is written;
				// a blank entry keeps the current name.
				if ( nomeartigo.length()>0 && (codigoartigo.startsWith("*") || codigoartigo.startsWith("DIVERSOS"))) {

					final View yourCustomView = LayoutInflater.from(EditDetalhesEncomendaActivity.this).inflate(R.layout.dialog_obs, null);
					EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
					obs.setHint("descrição");

					AlertDialog builder =
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Indique novo descritivo caso seja de interesse!")
									.setView(yourCustomView)
									.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
											if ( obs.getText().toString().trim().length()>0 ) {
												nomeartigo = obs.getText().toString().trim();
												lancalinha();
											} else {
												lancalinha();
											}
										}
									})
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
				} else {

					String tes = txtDesconto.getText().toString();
					String tes2 = maxdsc.getText().toString();

					// A non-zero maximum that the typed discount exceeds asks for confirmation; a
					// maximum of 0 never does. Maximum 10 with discount 12 shows the dialog;
					// maximum 0 with discount 50 writes the line directly.
					if (Float.parseFloat(maxdsc.getText().toString())!=0 && (Float.parseFloat(txtDesconto.getText().toString()) > Float.parseFloat(maxdsc.getText().toString()))) {

						AlertDialog builder =
								new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
										.setTitle("Atenção? - "  + maxdsc.getText().toString())
										.setMessage("O Desconto é superior ao permitido, deseja continuar?")
										.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												lancalinha();
											}
										})
										.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// do nothing
											}
										})
										.show();
					} else {
						lancalinha();
					}
				}

			}
		});

		/*
		 * Alterar descritivo e inserir linha
		 */
		btnInserelinha.setOnLongClickListener(new View.OnLongClickListener() {
			// Long press forces the description dialog for generic articles and refuses it for
			// others; returning true consumes the event so the normal click does not also insert a
			// line.
			public boolean onLongClick(View v) {
				if ( txtDesconto.getText().toString().length() == 0 ) { txtDesconto.setText("0"); }
				if ( maxdsc.getText().toString().length() == 0 ) { maxdsc.setText("0"); }

				if ( nomeartigo.length()>0 && (codigoartigo.startsWith("*") || codigoartigo.startsWith("DIVERSOS"))) {

					final View yourCustomView = LayoutInflater.from(EditDetalhesEncomendaActivity.this).inflate(R.layout.dialog_obs, null);
					EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
					obs.setHint("descrição");

					AlertDialog builder =
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Indique novo descritivo caso seja de interesse ou faça OK para continuar!")
									.setView(yourCustomView)
									.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
											if ( obs.getText().toString().trim().length()>0 ) {
												nomeartigo = obs.getText().toString().trim();
												lancalinha();
											} else {
												lancalinha();
											}
										}
									})
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
				} else {
					AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Não pode alterar descrição neste artigo.");
				}
				return true;
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// A new family reloads its articles (offline only) and resets the quantity to 1.
				if (LoginActivity.dboffline.startsWith("1")) {
					CarregaArtigos();
					txtQnt.setText("1");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinnerart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d("Artigo Spinner: ",spinnerart.getSelectedItem().toString());
				Log.d("Artigo COD: ",codigoartigo);
				Log.d("Artigo NOME: ",nomeartigo);

				// Changing the article clears the discount, its parts and both lock flags before
				// the new article's values are read.
				txtDesconto.setText("0");
				encds1 = "0";
				encds2 = "0";
				bloqueiaprc = 0;
				bloqueiadsc = 0;


				if (LoginActivity.dboffline.startsWith("1")) {

					// Reads the client's price line (cliprice); if the client is not found,
					// priceline keeps its previous value.
					DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE " + quote(codigocliente) + " and dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and CAST(tabcli.inativo as REAL)=0 ";

					HashMap<String, String> clidetails = db.getClientDetails();

					if (clidetails.size() != 0) {
						try {
							priceline = clidetails.get("cliprice").trim();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					DatabaseHandler.myquery = "SELECT * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin=" + quote(LoginActivity.dbprice) +" " +
							"WHERE tabart.dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and pidart LIKE " + quote(codigoartigo) + " ";
					// Article row joined with price-table rows of the default price line (dbprice)
					// that are not client specific (ppccli 0) and valid today between ppcdti and
					// ppcdtf; rows are ordered by ppcven ascending and grouped by pidart so one
					// row per article comes back. MainScreenActivity.filtroartigo is appended as
					// extra SQL.
					DatabaseHandler.myquery = "select * from (SELECT * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin=" + quote(LoginActivity.dbprice) +" " +
							"and DATE('now')>=ppcdti and DATE('now')<=ppcdtf WHERE tabart.dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and pidart LIKE " + quote(codigoartigo) + " " + MainScreenActivity.filtroartigo + " order by ppcven asc) group by pidart ";

					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> artdetails = db.getProductDetails();

					DatabaseHandler.myquery  = "SELECT  * FROM tabppc WHERE ppcref LIKE " + quote(codigoartigo) + " and ppccli LIKE " + quote(codigocliente) + " and dbprofile LIKE " + quote(LoginActivity.dbprofile) +" ";
					// Special price for this article: a row for this client or, for the client's
					// price line, a client-independent row valid today; the ascending order on
					// ppcven with LIMIT 1 returns the cheapest.
					DatabaseHandler.myquery  = "SELECT  * FROM tabppc WHERE ppcref LIKE " + quote(codigoartigo) + " and (ppccli like " + quote(codigocliente) +" or (ppccli=0 and ppclin="+ quote(priceline) +" and DATE('now')>=ppcdti and DATE('now')<=ppcdtf)) and dbprofile LIKE " + quote(LoginActivity.dbprofile) +" order by ppcven asc limit 1";
					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> ppcdetails = db.getPpcDetails();



					// Fields are filled only when the article exists in tabart for this profile.
					if (artdetails.size() != 0) {
					System.out.println("preço de artigo");

						// Rebinds the fields to the main layout's views, because the line edit
						// dialog points them at its own views while it is open.
						txtPrc = (EditText) findViewById(R.id.inputprc);
						txtIva = (EditText) findViewById(R.id.inputiva);
						txtCusto = (EditText) findViewById(R.id.inputcst);
						txtDesconto = (EditText) findViewById(R.id.inputdsc);
						demb = (TextView) findViewById(R.id.demb);
						maxdsc = (TextView) findViewById(R.id.maxdsc);

						try {
							msg = artdetails.get("artmsg");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						// Starts at "0" (no limit) and takes the article's maxdsc only when that
						// column is non-blank.
						maxdsc.setText("0");
						try {
							if (artdetails.get("maxdsc").trim().length()!=0) {
								maxdsc.setText(artdetails.get("maxdsc"));
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						demb.setText("");
						// Pack quantities start at 1 so an article without pack data does not
						// inherit the previous article's multiplier.
						qntemb = 1.0f; qntcxa = 1.0f;

						// Sage connectors take the unit from univnd and use the article's factor
						// only when the sale unit is the alternative unit and differs from the
						// base unit. Example: artuni "UN", unialt "CX", univnd "CX", factor "12"
						// gives factor 12; otherwise factor stays 1.
						if ( LoginActivity.dbconnector.startsWith("sage") ) {
							unidade = "UNI";
							factor = 1.0f;
							unidade = artdetails.get("univnd").toString().trim();
							if (! artdetails.get("artuni").toString().trim().equalsIgnoreCase(artdetails.get("unialt").toString().trim())) {
								if (artdetails.get("univnd").toString().trim().equalsIgnoreCase(artdetails.get("unialt").toString().trim())) {
									if (artdetails.get("factor").length()!=0) {
										factor = Float.parseFloat(artdetails.get("factor"));
									}
								}
							}
						}

						// Builds the pack label " (emb # cxa)" in demb; a numeric artemb becomes
						// qntemb, the multiplier applied when the line is inserted.
						try {
							if (artdetails.get("artemb").toString().trim().length()!=0) {
								demb.setText(demb.getText() + " (" + artdetails.get("artemb"));
								if (AppStatus.isNumeric(artdetails.get("artemb"))) {
									qntemb = Float.parseFloat(artdetails.get("artemb"));
								}
							}
							if (artdetails.get("artcxa").toString().trim().length()!=0) {
								demb.setText(demb.getText() + " # " + artdetails.get("artcxa"));
								if (AppStatus.isNumeric(artdetails.get("qntcxa"))) {
									qntcxa = Float.parseFloat(artdetails.get("artcxa"));
								}
							}
							// Drops decimal tails made only of zeros before closing the bracket: "
							// (6.0 # 12.00" becomes " (6 # 12)".
							demb.setText(demb.getText().toString().replaceAll("\\.0+(?![0-9])","") + ")");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						try {
							txtRef.setText(artdetails.get("pidart"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							artcod = artdetails.get("artcod");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						// A special price exists: the price comes from ppcven or ppcsiva depending
						// on the VAT mode, and the discount from ppcdsc.
						if (ppcdetails.size() != 0) {
							System.out.println("tem preço de cliente");
							System.out.println("PPC " + ppcdetails.get("ppcref"));
							txtDesconto.setText("0");
							try {
								if (LoginActivity.ivaencomenda.startsWith("S")) {
									txtPrc.setText( ppcdetails.get("ppcven") );
								} else {
									txtPrc.setText( ppcdetails.get("ppcsiva") );
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							try {
								txtDesconto.setText( ppcdetails.get("ppcdsc") );
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							// Price colours: red when the special price is below cost, light
							// orange for a price-line price (ppccli "0"), light blue for a
							// client-specific price. In both non-red cases price and discount are
							// locked when the user lacks either change permission.
							if ( Float.parseFloat(ppcdetails.get("ppcven")) < Float.parseFloat(artdetails.get("artcst")) ) {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.vermelho));
							} else if ( ppcdetails.get("ppccli").equalsIgnoreCase("0") ) {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.laranjaclaro));
								if ( LoginActivity.paltprc.equals("0") || LoginActivity.paltdsc.equals("0")) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
							} else {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.azulbebe));
								if ( LoginActivity.paltprc.equals("0") || LoginActivity.paltdsc.equals("0") ) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
							}
							// A positive special discount is highlighted and locks both fields
							// when either permission is missing.
							if ( Float.parseFloat(ppcdetails.get("ppcdsc")) > 0 ) {
								txtDesconto.setBackgroundColor(getResources().getColor(R.color.azulbebe));
								if ( LoginActivity.paltdsc.equals("0")) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
								if ( LoginActivity.paltprc.equals("0") || LoginActivity.paltdsc.equals("0") ) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
							}
							Log.d("Verifica Preço:",String.valueOf(Float.parseFloat(ppcdetails.get("ppcven")) < Float.parseFloat(artdetails.get("artcst"))));
						} else {
							System.out.println("ART "+ artdetails.get("pidart") + " PRCLIN "+clidetails.get("cliprice") + " PRC1 "+artdetails.get("artprc1civa"));
							try {
								// No special price: the price starts at "0" and is taken from the
								// column of the client's price line, e.g. priceline "3" with
								// VAT-inclusive entry gives artprc3civa and discount artdsc3.
								// Values outside 1–15 leave the price at "0" for the fallback
								// below.
								txtPrc.setText("0");
								if (LoginActivity.ivaencomenda.startsWith("S")) {
									if (Float.parseFloat(priceline.toString()) == 1) {
										txtPrc.setText(artdetails.get("artprc1civa"));
										txtDesconto.setText( artdetails.get("artdsc1") );
									} else if (Float.parseFloat(priceline.toString()) == 2) {
										txtPrc.setText(artdetails.get("artprc2civa"));
										txtDesconto.setText( artdetails.get("artdsc2") );
									} else if (Float.parseFloat(priceline.toString()) == 3) {
										txtPrc.setText(artdetails.get("artprc3civa"));
										txtDesconto.setText( artdetails.get("artdsc3") );
									} else if (Float.parseFloat(priceline.toString()) == 4) {
										txtPrc.setText(artdetails.get("artprc4civa"));
										txtDesconto.setText( artdetails.get("artdsc4") );
									} else if (Float.parseFloat(priceline.toString()) == 5) {
										txtPrc.setText(artdetails.get("artprc5civa"));
										txtDesconto.setText( artdetails.get("artdsc5") );
									} else if (Float.parseFloat(priceline.toString()) == 6) {
										txtPrc.setText(artdetails.get("artprc6civa"));
										txtDesconto.setText( artdetails.get("artdsc6") );
									} else if (Float.parseFloat(priceline.toString()) == 7) {
										txtPrc.setText(artdetails.get("artprc7civa"));
										txtDesconto.setText( artdetails.get("artdsc7") );
									} else if (Float.parseFloat(priceline.toString()) == 8) {
										txtPrc.setText(artdetails.get("artprc8civa"));
										txtDesconto.setText( artdetails.get("artdsc8") );
									} else if (Float.parseFloat(priceline.toString()) == 9) {
										txtPrc.setText(artdetails.get("artprc9civa"));
										txtDesconto.setText( artdetails.get("artdsc9") );
									} else if (Float.parseFloat(priceline.toString()) == 10) {
										txtPrc.setText(artdetails.get("artprc10civa"));
										txtDesconto.setText( artdetails.get("artdsc10") );
									} else if (Float.parseFloat(priceline.toString()) == 11) {
										txtPrc.setText(artdetails.get("artprc11civa"));
										txtDesconto.setText( artdetails.get("artdsc11") );
									} else if (Float.parseFloat(priceline.toString()) == 12) {
										txtPrc.setText(artdetails.get("artprc12civa"));
										txtDesconto.setText( artdetails.get("artdsc12") );
									} else if (Float.parseFloat(priceline.toString()) == 13) {
										txtPrc.setText(artdetails.get("artprc13civa"));
										txtDesconto.setText( artdetails.get("artdsc13") );
									} else if (Float.parseFloat(priceline.toString()) == 14) {
										txtPrc.setText(artdetails.get("artprc14civa"));
										txtDesconto.setText( artdetails.get("artdsc14") );
									} else if (Float.parseFloat(priceline.toString()) == 15) {
										txtPrc.setText(artdetails.get("artprc15civa"));
										txtDesconto.setText( artdetails.get("artdsc15") );
									}
									if (Float.parseFloat(priceline.toString()) == 0 || Float.parseFloat(txtPrc.getText().toString()) == 0) {
										txtPrc.setText(artdetails.get("artven"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									} else {
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}
								} else {
									// Same selection for VAT-exclusive entry, using the
									// artprcNsiva columns and artsiva as fallback.
									if (Float.parseFloat(priceline.toString()) == 1) {
										txtPrc.setText(artdetails.get("artprc1siva"));
										txtDesconto.setText( artdetails.get("artdsc1") );
									} else if (Float.parseFloat(priceline.toString()) == 2) {
										txtPrc.setText(artdetails.get("artprc2siva"));
										txtDesconto.setText( artdetails.get("artdsc2") );
									} else if (Float.parseFloat(priceline.toString()) == 3) {
										txtPrc.setText(artdetails.get("artprc3siva"));
										txtDesconto.setText( artdetails.get("artdsc3") );
									} else if (Float.parseFloat(priceline.toString()) == 4) {
										txtPrc.setText(artdetails.get("artprc4siva"));
										txtDesconto.setText( artdetails.get("artdsc4") );
									} else if (Float.parseFloat(priceline.toString()) == 5) {
										txtPrc.setText(artdetails.get("artprc5siva"));
										txtDesconto.setText( artdetails.get("artdsc5") );
									} else if (Float.parseFloat(priceline.toString()) == 6) {
										txtPrc.setText(artdetails.get("artprc6siva"));
										txtDesconto.setText( artdetails.get("artdsc6") );
									} else if (Float.parseFloat(priceline.toString()) == 7) {
										txtPrc.setText(artdetails.get("artprc7siva"));
										txtDesconto.setText( artdetails.get("artdsc7") );
									} else if (Float.parseFloat(priceline.toString()) == 8) {
										txtPrc.setText(artdetails.get("artprc8siva"));
										txtDesconto.setText( artdetails.get("artdsc8") );
									} else if (Float.parseFloat(priceline.toString()) == 9) {
										txtPrc.setText(artdetails.get("artprc9siva"));
										txtDesconto.setText( artdetails.get("artdsc9") );
									} else if (Float.parseFloat(priceline.toString()) == 10) {
										txtPrc.setText(artdetails.get("artprc10siva"));
										txtDesconto.setText( artdetails.get("artdsc10") );
									} else if (Float.parseFloat(priceline.toString()) == 11) {
										txtPrc.setText(artdetails.get("artprc11siva"));
										txtDesconto.setText( artdetails.get("artdsc11") );
									} else if (Float.parseFloat(priceline.toString()) == 12) {
										txtPrc.setText(artdetails.get("artprc12siva"));
										txtDesconto.setText( artdetails.get("artdsc12") );
									} else if (Float.parseFloat(priceline.toString()) == 13) {
										txtPrc.setText(artdetails.get("artprc13siva"));
										txtDesconto.setText( artdetails.get("artdsc13") );
									} else if (Float.parseFloat(priceline.toString()) == 14) {
										txtPrc.setText(artdetails.get("artprc14siva"));
										txtDesconto.setText( artdetails.get("artdsc14") );
									} else if (Float.parseFloat(priceline.toString()) == 15) {
										txtPrc.setText(artdetails.get("artprc15siva"));
										txtDesconto.setText( artdetails.get("artdsc15") );
									}
									if (Float.parseFloat(priceline.toString()) == 0 || Float.parseFloat(txtPrc.getText().toString()) == 0) {
										txtPrc.setText(artdetails.get("artsiva"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									} else {
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}
								}
								// The client's general discount wins when positive and larger than
								// the article's discount (clidsc 8 against artdsc 5 gives 8).
								// Otherwise, when the client's price line equals the login default
								// and the article's discount is larger, the article's discount is
								// used.
								if ( Float.parseFloat(clidetails.get("clidsc")) > 0 && Float.parseFloat(clidetails.get("clidsc"))  > Float.parseFloat(artdetails.get("artdsc"))) {
									txtDesconto.setText( clidetails.get("clidsc") );
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.amarelo));
								} else if (Float.parseFloat(priceline.toString()) == Float.parseFloat(LoginActivity.dbprice.toString()) && Float.parseFloat(artdetails.get("artdsc")) > Float.parseFloat(clidetails.get("clidsc"))) {
									txtDesconto.setText( artdetails.get("artdsc") );
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.prata));
								}
								if (! txtDesconto.getText().toString().trim().contains("+")) {
									pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
						try {
							txtCusto.setText(artdetails.get("artcst"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							txtIva.setText(artdetails.get("artivatax"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							tencref = null; tenctaxiva = null; tenccodiva = null;
							tencref = artdetails.get("pidart");
							tenctaxiva = artdetails.get("artivatax");
							tenccodiva = artdetails.get("artiva");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						LoginActivity.ivaencomenda.startsWith("S");
					}
				}

				String cDesconto = txtDesconto.getText().toString();
				String cPrc = txtPrc.toString();
				if (cDesconto.trim().length() == 0) { txtDesconto.setText("0"); }
				// After a filtered load, any selection past the second row simulates a tap (down
				// then up) on the quantity field, whose click listener opens the numeric pad.
				if (flagart) {
					if ( spinnerart.getSelectedItemPosition() > 1 ) {
						txtQnt.requestFocus();
						MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
						txtQnt.dispatchTouchEvent(event);
						event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
						txtQnt.dispatchTouchEvent(event);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing, just another required interface callback
			}
		});

		spinnercli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner sp = (Spinner) findViewById(R.id.inputclientes);
				Log.d("Cliente Spinner: ",sp.getSelectedItem().toString());
				Log.d("Cliente COD: ",codigocliente);
				Log.d("Cliente NOME: ",nomecliente);
				// For a new order the address goes back to "0" (head office); then the client's
				// earlier lines are listed and the credit checks run.
				if (pid.length()==0) {
					filial="0";
					btnMorada.setText(filial);
				}
				CarregaLinhasAnteriores();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing, just another required interface callback
			}

		});

		/**
		 * Get product id from previous activity
		 * */
		Intent in = getIntent();

		// Get product id

		pid = in.getStringExtra("pid");
		// The order key comes from the caller: an empty pid means a new order, and estadoenc "0"
		// marks it read-only.
		pidcli = in.getStringExtra("pidcli");
		serie = in.getStringExtra("serie");
		encser = in.getStringExtra("encser");
		estadoenc = in.getStringExtra("estadoenc");

		// Optional preselected client, used by CarregaClientes.
		if (in.hasExtra("cliente")) {
			cliente = in.getIntExtra("cliente", 0);
		}

		System.out.println(pid);
		System.out.println(pidcli);
		System.out.println("Encomenda");
		// An order is editable only in the user's own series. For 3bc connectors the series must
		// start with the first four characters of dbserie followed by the seller number padded to
		// two digits (seller 7 gives "…07"); otherwise it must start with dbserie. A mismatch
		// makes the order read-only.
		if ( LoginActivity.dbconnector.startsWith("3bc") ) {
			if ( !serie.startsWith(LoginActivity.dbserie.substring(0,4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor) ))) {
				estadoenc = "0";
			}
		} else {
			if ( !serie.startsWith(LoginActivity.dbserie)) {
				estadoenc = "0";
			}
		}

		// An existing order keeps its client, so the client filter is disabled and hidden.
		if (pid.length()>0){
			btnFiltro.setEnabled(false);
			txtFiltro.setEnabled(false);
			btnFiltro.setVisibility(View.GONE);
			txtFiltro.setVisibility(View.GONE);
		}

		// Read-only orders start with the insert and finalise buttons disabled.
		if ( estadoenc.equals("0") ) {
			btnInserelinha.setEnabled(false);
			btnFinalizar.setEnabled(false);
		}


		DetalhesEncomenda = new ArrayList<HashMap<String, String>>();


		// Offline mode loads the stored lines of this order with an extra unidades column,
		// quantity divided by factor, e.g. 24 with factor 12 gives 2.
		if (LoginActivity.dboffline.startsWith("1")) {
			DatabaseHandler.myquery = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM tabenc ";
			DatabaseHandler.myquery += "WHERE dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and encnum LIKE " + quote(pid) + " and serie = " + quote(serie) + " and encser = " + quote(encser) + " ";

			Log.e("Query Linhas Init : ", DatabaseHandler.myquery);

			ArrayList<HashMap<String, String>> detalhes = db.getEncomendasDetails(1);
			// updating listview
			if (detalhes.size() != 0) {

				if (LoginActivity.ivaencomenda.startsWith("S")){

					// The two adapters differ only in the price and total columns: VAT-inclusive
					// mode binds encpciva and enctotal, VAT-exclusive binds encpsiva and encbase,
					// to the same views.
					ListAdapter2Cor adapter = new ListAdapter2Cor(
							this, detalhes,
							R.layout.list_detalhe_documentos, new String[] { "encnum",
							"enclin", "encref", "encnome", "encqnt", "encpciva",
							"encdesc", "enctotal", "encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades" }, new int[] {  R.id.pid,R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,
							R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades });
					// updating listview
					lvlinhas.setAdapter(adapter);
				} else {

					ListAdapter2Cor adapter = new ListAdapter2Cor(
							this, detalhes,
							R.layout.list_detalhe_documentos, new String[] { "encnum",
							"enclin", "encref", "encnome", "encqnt", "encpsiva",
							"encdesc", "encbase", "encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[] {  R.id.pid,R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,
							R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades});
					// updating listview
					lvlinhas.setAdapter(adapter);
				}
			}
			Log.e("Carrega Clientes","3");
			CarregaClientes();
		}

		// Tapping one of the client's earlier lines puts "##" plus its code into the article
		// filter, which CarregaArtigos treats as an exact code when the auto-search watcher
		// reloads, and then asks for the quantity.
		lvenc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// getting values from selected ListItem
				String pid = ((TextView) view.findViewById(R.id.ref)).getText().toString();
				txtFiltroProduto.setText("##" + pid);
				new NumPadActivity().show(EditDetalhesEncomendaActivity.this, "Insira a Quantidade", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
					@Override
					public String numPadInputValue(String inputValue) {
						txtQnt.setText(inputValue.toString());
						txtFiltroProduto.clearFocus();
						txtNota.requestFocus();
						return null;
					}
					@Override
					public String numPadCanceled() {
						AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
						return null;
					}
				});
			}
		});


		// On long-pressing a ListItem
		lvlinhas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Long press opens the article card of the pressed line; it returns false, so the
			// press is not reported as consumed.
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// getting values from selected ListItem
				String pid = ((TextView) view.findViewById(R.id.ref)).getText().toString();
				nomeartigo = ((TextView) view.findViewById(R.id.dcr)).getText().toString();
				// Starting view product screen
				Intent in = new Intent(getApplicationContext(),EditProductActivity.class);
				in.putExtra("pid", pid);
				in.putExtra("name", nomeartigo);
				in.putExtra("PIDENC", "X");
				startActivityForResult(in, 100);
				return false;
			}
		});

		// On selecting single ListItem
		lvlinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Captures the tapped line's values from its row views; they drive the edit, delete
			// and cancel dialogs below.
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// getting values from selected ListItem
				pidlin = ((TextView) view.findViewById(R.id.pidlin)).getText().toString();
				nomeartigo = ((TextView) view.findViewById(R.id.dcr)).getText().toString();
				aqnt = ((TextView) view.findViewById(R.id.qnt)).getText().toString();
				apunit = ((TextView) view.findViewById(R.id.punit)).getText().toString();
				alindsc = ((TextView) view.findViewById(R.id.lindsc)).getText().toString();
				alinds1 = ((TextView) view.findViewById(R.id.linds1)).getText().toString();
				alinds2 = ((TextView) view.findViewById(R.id.linds2)).getText().toString();
				alintot = ((TextView) view.findViewById(R.id.lintot)).getText().toString();
				aiva = ((TextView) view.findViewById(R.id.iva)).getText().toString();
				anota = ((TextView) view.findViewById(R.id.encobs)).getText().toString();
				aref = ((TextView) view.findViewById(R.id.ref)).getText().toString();
				afactor  = ((TextView) view.findViewById(R.id.factor)).getText().toString();
				String astatus = ((TextView) view.findViewById(R.id.estado)).getText().toString();
				// Editable lines: state starting with "9" in offline mode, or "5"; the nested
				// check also requires that the offline flag does not start with "0". Other states
				// show the refusal toast.
				if ( (LoginActivity.dboffline.startsWith("1") && astatus.toString().startsWith("9")) || astatus.toString().startsWith("5") ) {

					if (!LoginActivity.dboffline.startsWith("0")) {

						String refpr = ((TextView) view.findViewById(R.id.ref)).getText().toString();
						// Comment lines (code "*") can only be deleted; after deletion the order
						// is reloaded and limpalinha closes the screen if nothing remains.
						if (refpr.equals("*")) {
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Eliminar?")
									.setMessage("Deseja mesmo Eliminar?")
									.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// continue with delete
											db.deletelinhaEnc(LoginActivity.dbprofile, pid, pidlin, encser,serie);
											limpalinha = 1;
											CarregaLinhas();
										}
									})
									.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									})
									.show();
						} else {
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Editar Linha?")
									.setMessage("Escolha a opção desejada!")
									.setPositiveButton("Editar", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

					// The edit dialog inflates its own form and repoints the field members at its
					// views; both dialog buttons point them back at the main layout, which every
					// other handler relies on.
					final View yourCustomView = LayoutInflater.from(EditDetalhesEncomendaActivity.this).inflate(R.layout.pedeqnt, null);
					txtIva = (EditText) yourCustomView.findViewById(R.id.inputiva);
					txtCusto = (EditText) yourCustomView.findViewById(R.id.inputcst);
					txtRef = (EditText) yourCustomView.findViewById(R.id.inputpid);
					txtQnt = (EditText) yourCustomView.findViewById(R.id.inputqnt);
					txtPrc = (EditText) yourCustomView.findViewById(R.id.inputprc);
					txtDesconto = (EditText) yourCustomView.findViewById(R.id.inputdsc);
					txtNota = (EditText) yourCustomView.findViewById(R.id.inputnota);
					txtIva.setText(aiva);

					// Sage lines store quantity in base units, so the form shows quantity ÷
					// factor: 24 with factor 12 shows 2. Saving multiplies back by the factor.
					if ( LoginActivity.dbconnector.startsWith("sage") && Float.parseFloat(afactor) > 0 && Float.parseFloat(aqnt) > 0 ) {
						txtQnt.setText(String.valueOf(df.format(Float.parseFloat(aqnt) / Float.parseFloat(afactor.trim()))));
					} else {
						txtQnt.setText(aqnt);
					}

					txtPrc.setText(apunit);

					// A compound discount is shown as "d1+d2" in the dialog note while the field
					// keeps the combined value.
					if ( alinds2.equalsIgnoreCase("0") ) {
						txtDesconto.setText(alindsc);
					} else {
						txtDesconto.setText(alindsc);
						fulldesc = alinds1 + "+" + alinds2;
						TextView xv = (TextView) yourCustomView.findViewById(R.id.xnotas);
						xv.setText(fulldesc);
					}

					encds1 = alinds1;
					encds2 = alinds2;

					txtNota.setText(anota);

					// Price and discount are disabled when the user lacks the permission or the
					// last selected article set the lock flags.
					if ( LoginActivity.paltprc.equals("0") || bloqueiaprc == 1) {
						txtPrc.setEnabled(false);
					}

					if ( LoginActivity.paltdsc.equals("0") || bloqueiadsc == 1) {
						txtDesconto.setEnabled(false);
					}

					// The dialog's pads mirror the main-screen ones; the discount pad also writes
					// the compound text into the dialog note, or clears it for a plain discount.
					txtQnt.setFocusableInTouchMode(false);
					txtQnt.setFocusable(false);
					txtQnt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
							NumPadActivity NP = new NumPadActivity();
							NP.setAdditionalText("Indique a Qnt!");
							NP.value = txtQnt.getText().toString();
							NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String inputValue) {
									String txt = inputValue.toString();
									if ( AppStatus.isNumeric(txt) ) {
										if (Float.parseFloat(txt.toString().trim()) > 0)
											txtQnt.setText(txt);
										else txtQnt.setText("1");
									} else {
										txtQnt.setText("1");
									}
									if (!txtDesconto.getText().toString().trim().contains("+")) {
										pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
									return null;
								}

							});
						}

					});

					txtDesconto.setFocusableInTouchMode(false);
					txtDesconto.setFocusable(false);

					txtDesconto.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
							NumPadActivity NP = new NumPadActivity();
							NP.setAdditionalText("Indique o Desconto!");
							NP.value = txtDesconto.getText().toString();
							NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.DISCOUNT, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String inputValue) {
									String txt = inputValue.toString();
									if (txt.length() > 0 && !txt.equalsIgnoreCase(".") && !txt.equalsIgnoreCase("+")) {
										if (txt.contains("+")) {
											txt = txt.replace("++", "+").replace("++", "+").replace("++", "+");
											fulldesc = txt;
											TextView xv = (TextView) yourCustomView.findViewById(R.id.xnotas);
											xv.setText(fulldesc);
											String[] partes = txt.split("\\+");
											encds1 = partes[0];
											encds2 = partes.length > 1 ? partes[1] : "0";
											txt = String.valueOf(df.format(100 - (100 - Float.parseFloat(encds1)) / 100 * ((100 - Float.parseFloat(encds2)) / 100 * 100))).replace(",", ".");
										} else {
											fulldesc = "";
											TextView xv = (TextView) yourCustomView.findViewById(R.id.xnotas);
											xv.setText(fulldesc);
											encds1 = txt;
											encds2 = "0";
										}
										if (Float.parseFloat(txt.toString().trim()) > 0 && Float.parseFloat(txt.toString().trim()) <= 100)
											txtDesconto.setText(txt);
										else txtDesconto.setText("0");
									} else {
										txtDesconto.setText("0");
									}
									if (!txtDesconto.getText().toString().trim().contains("+")) {
										pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
									return null;
								}

							});
						}

					});

					txtPrc.setFocusableInTouchMode(false);
					txtPrc.setFocusable(false);
					txtPrc.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
							NumPadActivity NP = new NumPadActivity();
							NP.setAdditionalText("Indique o P.Unit!");
							NP.value = txtPrc.getText().toString();
							NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String inputValue) {
									String txt = inputValue.toString();
									if (Float.parseFloat(txt.toString().trim()) > 0)
										txtPrc.setText(txt);
									else txtPrc.setText("0");
									if (!txtDesconto.getText().toString().trim().contains("+")) {
										pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
									return null;
								}

							});

							return;
						}
					});

					new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
							.setTitle(nomeartigo)
							.setView(yourCustomView)
							.setPositiveButton(R.string.lanca, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String pid = namefam;
									String qnt = txtQnt.getText().toString().trim();
									String prc = txtPrc.getText().toString().trim();
									String desc = txtDesconto.getText().toString();
									String nota = txtNota.getText().toString();
									String iva = txtIva.getText().toString();
									String dsc = txtDesconto.getText().toString();
									// The typed quantity is multiplied by the line's factor
									// whenever the factor and the old quantity are positive: 2
									// with factor 12 is stored as 24.
									if ( afactor.trim().length() > 0 && Float.parseFloat(afactor) > 0 && Float.parseFloat(aqnt) > 0 ) {
										qnt = String.valueOf(df.format(Float.parseFloat(qnt) * Float.parseFloat(afactor.trim())));
									}
									qnt.equals("2016");

									try {
										if (qnt.length()==0){
											AppStatus.Mensagem( getApplicationContext() , "Quantidade Inválida.") ;
											return;
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
									try {
										desc.length();
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
									try {
										if (prc.length()==0){
											AppStatus.Mensagem( getApplicationContext() , "Preço Unitário Inválida.") ;
											return;
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									}

									// Reuses the tapped row's order and line numbers so
									// updatelinhaEnc rewrites that row.
									maxnum = EditDetalhesEncomendaActivity.pid;
									maxlin = pidlin;
									new CustomToast();
									CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Alterando Linha.");
									queryValues = new HashMap<String, String>();
									queryValuesn = new HashMap<String, String>();
									float ptot;
									float pbase;
									float pciva;
									// VAT-inclusive entry: net price = price ÷ (1 + rate/100),
									// base = net × qty × (1 − dsc/100). Example: 12.3 at 23% gives
									// 10; with qty 2 and discount 10 the base is 18, VAT 4.14 and
									// total 22.14. ptot and pbase hold the same value.
									if (LoginActivity.ivaencomenda.startsWith("S")){
										tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) / ((Float.parseFloat(iva.trim())/100) + 1)).replaceAll(",", "."));
										ptot = Float.parseFloat(tencprcalt) * Float.parseFloat(qnt) - Float.parseFloat(tencprcalt) * Float.parseFloat(qnt) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pbase = Float.parseFloat(tencprcalt) * Float.parseFloat(qnt) - Float.parseFloat(tencprcalt) * Float.parseFloat(qnt) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pciva = Float.parseFloat(iva.trim());
									} else {
										// VAT-exclusive entry: the typed price is net, the gross
										// price is price × (1 + rate/100), and the base uses the
										// typed price directly.
										tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * ((Float.parseFloat(iva.trim())/100) + 1)));
										ptot = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(qnt) - Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(qnt) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pbase = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(qnt) - Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(qnt) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pciva = Float.parseFloat(iva.trim());
									}
									// VAT is the base times the rate and the total is base plus
									// VAT; both are rounded to three decimals only when formatted
									// into the map.
									float ivapos = (pbase * (pciva / 100));
									float totalf = ivapos + ptot;
									// Linha
									queryValues.put("encser", encser);
									queryValues.put("encnum", maxnum.trim());
									queryValues.put("encqnt", qnt.replaceAll(",", "."));

									if (LoginActivity.ivaencomenda.startsWith("S")){
										queryValues.put("encpciva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()))).replaceAll(",", "."));
										queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));
									} else {
										queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
										queryValues.put("encpsiva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString()))).replaceAll(",", "."));
									}

									queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
									queryValues.put("encds1", encds1.replaceAll(",", "."));
									queryValues.put("encds2", encds2.replaceAll(",", "."));
									queryValues.put("encds0", encds0.replaceAll(",", "."));
									queryValues.put("enctotal", String.valueOf(df.format(totalf)).replaceAll(",", "."));
									queryValues.put("encbase", String.valueOf(df.format(ptot)).replaceAll(",", "."));
									queryValues.put("enciva", String.valueOf(df.format(ivapos)).replaceAll(",", "."));
									queryValues.put("enclin", maxlin.trim());
									// Edited lines get state "9", the same state Finalizar writes,
									// which the app's own message ties to sending the document
									// again at the next sync.
									queryValues.put("encestado", "9");
									queryValues.put("encobs", nota);

									// An empty factor is stored as "1".
									if (afactor.isEmpty()) {
										afactor = "1";
									}

									queryValues.put("factor", afactor);

									// The profile goes to updatelinhaEnc through the static
									// myquery; the lines and totals are then reloaded.
									DatabaseHandler.myquery = LoginActivity.dbprofile;
									db.updatelinhaEnc(queryValues,serie);
									// getting linhas values
									CarregaLinhas();

							  /*
								Reinicia os componentes
 								*/

									txtIva = (EditText) findViewById(R.id.inputiva);
									txtCusto = (EditText) findViewById(R.id.inputcst);
									txtRef = (EditText) findViewById(R.id.inputpid);
									txtQnt = (EditText) findViewById(R.id.inputqnt);
									txtPrc = (EditText) findViewById(R.id.inputprc);
									txtDesconto = (EditText) findViewById(R.id.inputdsc);
									txtNota = (EditText) findViewById(R.id.inputnota);

								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only restores the field members to the main layout's
									// views.
									txtIva = (EditText) findViewById(R.id.inputiva);
									txtCusto = (EditText) findViewById(R.id.inputcst);
									txtRef = (EditText) findViewById(R.id.inputpid);
									txtQnt = (EditText) findViewById(R.id.inputqnt);
									txtPrc = (EditText) findViewById(R.id.inputprc);
									txtDesconto = (EditText) findViewById(R.id.inputdsc);
									txtNota = (EditText) findViewById(R.id.inputnota);
								}
							}).show();
				}
			}).setNeutralButton("Anular", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// continue with delete
											if (LoginActivity.dboffline.startsWith("1")) {
												// Anular deletes the line in offline mode and
												// reloads; limpalinha makes the screen close if it
												// was the last line.
												db.deletelinhaEnc(LoginActivity.dbprofile, pid, pidlin, encser, serie);
												limpalinha = 1;
												CarregaLinhas();
											}
										}
									}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									}).show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "Não Permitido. Documento já integrado.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	/**
	 * On normal returns to an existing order the entry fields are cleared and lines and totals
	 * reloaded; a return from a lookup screen (consulta 1) skips this once and resets the flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("Voltei R:", voltei);
		Log.e("Pid:", pid);
		Log.e("Consulta:", String.valueOf(consulta));
		if (consulta == 0) {
			if (pid.length() > 0 || (pid.length() > 0 & voltei.startsWith("1"))) {
				btnFiltro.setEnabled(false);
				txtFiltro.setEnabled(false);
				btnFiltro.setVisibility(View.GONE);
				txtFiltro.setVisibility(View.GONE);
				txtFiltroProduto.setText("");
				txtNota.setText("");
				demb.setText("");
				maxdsc.setText("0");
				txtDesconto.setText("0");
				txtFiltroProduto.requestFocus();
				CarregaLinhas();
			}
		} else {
			consulta = 0;
		}
	}




	/**
	 * Validates the entry, computes the line amounts and inserts the line into tabenc, plus a
	 * separate comment line when a note was typed, then clears the entry fields and reloads. For a
	 * new order it also assigns the order number. Only offline mode writes; online mode shows a
	 * toast.
	 */
	public void lancalinha() {

		// A blocked client (1) cannot start a new order; a warned client (2) sees the message and
		// continues. Existing orders skip this check.
		if (bloqueado == 1 && pid.length() == 0) {
			AppStatus.Mensagem(EditDetalhesEncomendaActivity.this, plafond);
		} else {
			if (bloqueado == 2 && pid.length() == 0) {
				AppStatus.Mensagem(EditDetalhesEncomendaActivity.this, plafond);
			}

			// Non-sage connectors scale the typed quantity by the package quantity into qtty
			// below; the field keeps what was typed. For example, 2 packs of 6 become 12. Sage
			// connectors use factor instead, further down.
			String qnt = txtQnt.getText().toString();
			if (!LoginActivity.dbconnector.startsWith("sage")) {
				if (qnt.length() > 0 && Float.parseFloat(qnt) > 0) {
					if (qntemb > 0) {
						qnt = String.valueOf(df.format(Float.parseFloat(qnt) * qntemb));
					}
				}
			}

			// The family spinner's text, used below only for the "Familia" placeholder check.
			String familia = spinner.getSelectedItem().toString();
			String qtty = qnt;
			String preco = txtPrc.getText().toString();
			String desconto = txtDesconto.getText().toString();
			String nota = txtNota.getText().toString();
			String nomecli = nomecliente.toString();



			// Requires a client and an editable order; otherwise only a refusal toast is shown.
			if (codigocliente.length() > 0 & !estadoenc.equals("0")) {

				// Validation runs only when all identifying fields are set, and a failed check
				// returns before anything is written. If a field is missing the block is skipped,
				// and the insert step further down shows "Faltam dados" when the article or
				// quantity is empty.
				if (qtty.length() > 0 & codigoartigo.length() >0 & codigocliente.length() > 0 & codigofamilia.length() > 0 & !estadoenc.equals("0")) {
					flagart = false;

					try{
						if (nomeartigo.toString().length() == 0) {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this, "Tem que escolher um Artigo.");
							return;
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
					}
					try{
						if(nomecli.toString().startsWith("Indique Cliente")) {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this, "Escolha o Cliente.");
							return;
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						if(familia.toString().startsWith("Familia") & LoginActivity.dboffline.startsWith("0") ) {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this, "Escolha a Familia.");
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						if (qtty.length() == 0) {
							AppStatus.Mensagem(getApplicationContext(), "Quantidade Inválida.");
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						desconto.length();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						if (preco.length() == 0) {
							AppStatus.Mensagem(getApplicationContext(), "Preço Unitário Inválida.");
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}

				if (LoginActivity.dboffline.startsWith("1")) {

					// First line of a new order: the number is MAX(encnum)+1 within profile, serie
					// and encser, read from the conta key of db.max; a maximum of 41 gives 42. The
					// line number starts at 1.
					if (pid.length() == 0) {
						encnova = 1;
						DatabaseHandler.myquery = "select COALESCE(MAX(encnum), 0) as encnum" +
								" from tabenc " +
								"where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and " +
								"serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);

						HashMap<String, String> encnum = db.max();

						if (encnum.size() != 0) {
							try {
								maxnum = encnum.get("conta");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							maxnum = String.valueOf(Integer.parseInt(maxnum)+1);
							pid = maxnum;
						} else {
							maxnum = "1";
							pid = "1";
						}
						maxlin = "1";
					} else {
						encnova = 0;
						maxnum = pid;
						DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin" +
								" from tabenc " +
								"where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and " +
								"encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie = " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
						HashMap<String, String> encnum = db.max();

						if (encnum.size() != 0) {
							try {
								maxlin = encnum.get("conta");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							maxlin = String.valueOf(Integer.parseInt(maxlin)+1);
						} else {
							maxlin = "1";
						}
					}

					// pidcli now holds the exact client code, so later CarregaClientes calls for
					// this order load only this client.
					tencclicod = codigocliente.toString();
					pidcli = codigocliente.toString();

					queryValues = new HashMap<String, String>();

					queryValuesn = new HashMap<String, String>();

					// The line is written only when a quantity was typed and an article is
					// selected.
					if (txtQnt.getText().toString().trim().length() > 0 && codigoartigo.trim().length() > 0) {

						// Sage connectors convert the typed quantity to base units by the factor
						// and write it back into the field: 2 with factor 12 becomes 24. Non-sage
						// connectors used qntemb instead, above.
						if (LoginActivity.dbconnector.startsWith("sage")) {
							if (factor > 0) {
								if (Float.parseFloat(txtQnt.getText().toString()) > 0) {
									txtQnt.setText(String.valueOf(df.format(factor * Float.parseFloat(txtQnt.getText().toString().trim()))));
									qtty = txtQnt.getText().toString().trim();
								}
							}
						}

						// VAT-inclusive entry: the net price is derived from the article's VAT
						// rate, then base, VAT and total. Example: price 24.6 at 23%, qty 3, no
						// discount: net 20, base 60, VAT 13.8, total 73.8. peso and pesoi hold the
						// same base.
						if (LoginActivity.ivaencomenda.startsWith("S")) {
                        /*peso TOTAL QUANTIDADE MENOS O VALOR DO DESCONTO APLICADO A QUANTIDADE*/
							tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) / (1 + ((Float.parseFloat(tenctaxiva.trim()) / 100))))).replaceAll(",", ".");
							float peso = (Float.parseFloat(tencprcalt) * (Float.parseFloat(qtty.trim()))) - (Float.parseFloat(tencprcalt) * (Float.parseFloat(qtty.trim()))) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100);
                        /*VALOR DA QUANTIDADE MENOS O VALOR DO DESCONTO APLICADO A QUANTIDADE*/
							float pesoi = (Float.parseFloat(tencprcalt) * (Float.parseFloat(qtty.trim()))) - (Float.parseFloat(tencprcalt) * (Float.parseFloat(qtty.trim()))) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100);

							float pesoit = pesoi * ((Float.parseFloat(tenctaxiva.trim()) / 100));
							float tota = pesoit + peso;

						/*TOTAL DA LINHA*/
							queryValues.put("encser", encser);
							queryValues.put("serie", serie);
							queryValues.put("encnum", maxnum.trim());
							queryValues.put("encref", tencref.trim());
							queryValues.put("encnome", nomeartigo);
							queryValues.put("encqnt", qtty.trim().replaceAll(",", "."));
							queryValues.put("encpciva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()))).replaceAll(",", "."));
							queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));
							queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
							queryValues.put("encds1", encds1.replaceAll(",","."));
							queryValues.put("encds2", encds2.replaceAll(",","."));
							queryValues.put("encds0", encds0.replaceAll(",","."));
							queryValues.put("enctotal", (String.valueOf(df.format(tota))).replaceAll(",", "."));
							queryValues.put("encbase", String.valueOf(df.format(peso)).replaceAll(",", "."));
							queryValues.put("enciva", String.valueOf(df.format(pesoit)).replaceAll(",", "."));
							queryValues.put("enctaxiva", tenctaxiva.trim());
							queryValues.put("enccodiva", tenccodiva.trim());
							queryValues.put("encclicod", tencclicod.trim());
							queryValues.put("encclinom", nomecliente);
							// New orders are stamped with today's date; lines added to an existing
							// order reuse dataenc, which CarregaLinhas reads from the stored
							// totals row.
							if (encnova == 1) {
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String onlyDate = simpleDateFormat.format(new Date());
								queryValues.put("encdata", onlyDate);
							} else {
								queryValues.put("encdata", dataenc);
							}

							// An empty cost is stored as "0".
							String custo = txtCusto.getText().toString().trim();
							if (custo.length() == 0) {
								custo = "0";
							}
							queryValues.put("enccst", custo);
							queryValues.put("enclin", maxlin.trim());
							queryValues.put("encestado", "9");
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("enccor", "");
							queryValues.put("enctam", "");
							queryValues.put("encfil", filial);
							queryValues.put("encuni", unidade);
							queryValues.put("factor", String.valueOf(factor));
							queryValues.put("enclot", "");
							queryValues.put("encobs", nota);

						} else {
							// VAT-exclusive entry: the typed price is net. Example: 10 at 23%, qty
							// 2, discount 5: base 19, VAT 4.37, total 23.37, and encpciva gets
							// 12.3.
							tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * (1 + ((Float.parseFloat(tenctaxiva.trim()) / 100)))));
							float peso = Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(qtty.trim())) - (Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(qtty.trim()))) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100);
							float pesoit = peso * ((Float.parseFloat(tenctaxiva.trim()) / 100));
							float tota = pesoit + peso;


					/*TOTAL DA LINHA*/
							queryValues.put("encser", encser);
							queryValues.put("serie", serie);
							queryValues.put("encnum", maxnum.trim());
							queryValues.put("encref", tencref.trim());
							queryValues.put("encnome", nomeartigo);
							queryValues.put("encqnt", qtty.trim().replaceAll(",", "."));
							queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
							queryValues.put("encpsiva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString()))).replaceAll(",", "."));
							queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
							queryValues.put("encds1", encds1.replaceAll(",","."));
							queryValues.put("encds2", encds2.replaceAll(",","."));
							queryValues.put("encds0", encds0.replaceAll(",","."));
							queryValues.put("enctotal", (String.valueOf(df.format(tota))).replaceAll(",", "."));
							queryValues.put("encbase", String.valueOf(df.format(peso)).replaceAll(",", "."));
							queryValues.put("enciva", String.valueOf(df.format(pesoit)).replaceAll(",", "."));
							queryValues.put("enctaxiva", tenctaxiva.trim());
							queryValues.put("enccodiva", tenccodiva.trim());
							queryValues.put("encclicod", tencclicod.trim());
							queryValues.put("encclinom", nomecliente);
							if (encnova == 1) {
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String onlyDate = simpleDateFormat.format(new Date());
								queryValues.put("encdata", onlyDate);
							} else {
								queryValues.put("encdata", dataenc);
							}
							String custo = txtCusto.getText().toString().trim();
							if (custo.length() == 0) {
								custo = "0";
							}
							queryValues.put("enccst", custo);
							queryValues.put("enclin", maxlin.trim());
							queryValues.put("encestado", "9");
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("enccor", "");
							queryValues.put("enctam", "");
							queryValues.put("encfil", filial);
							queryValues.put("encuni", unidade);
							queryValues.put("factor", String.valueOf(factor));
							queryValues.put("enclot", "");
							queryValues.put("encobs", nota);
						}
						new CustomToast();
						CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Artigo Adicionado. " + maxnum + " " + maxlin);
						db.insertlinhaEnc(queryValues);
					} else {
						new CustomToast();
						CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Faltam dados.");
					}

					// A typed note becomes its own zero-value line with code "*" and the note as
					// description, except on 3bcsql connectors, where this happens only when no
					// article is selected. The line number is recomputed because the article line
					// just took the previous one.
					if (nota.length() > 0 && (!LoginActivity.dbconnector.startsWith("3bcsql") || (LoginActivity.dbconnector.startsWith("3bcsql") && codigoartigo.trim().length() == 0))) {

						DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin" +
								" from tabenc " +
								"where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and " +
								"encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie = " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
						HashMap<String, String> encnum = db.max();

						if (encnum.size() != 0) {
							try {
								maxlin = encnum.get("conta");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							maxlin = String.valueOf(Integer.parseInt(maxlin)+1);
						} else {
							maxlin = "1";
						}

						queryValuesn.put("encser", encser);
						queryValuesn.put("serie", serie);
						queryValuesn.put("encnum", maxnum.trim());
						queryValuesn.put("encref", "*");
						queryValuesn.put("encnome", nota);
						queryValuesn.put("encqnt", "0");
						queryValuesn.put("encpciva", "0");
						queryValuesn.put("encpsiva", "0");
						queryValuesn.put("encdesc", "0");
						queryValuesn.put("encds1", "0");
						queryValuesn.put("encds2", "0");
						queryValuesn.put("encds0", "0");
						queryValuesn.put("enctotal", "0");
						queryValuesn.put("encbase", "0");
						queryValuesn.put("enciva", "0");
						queryValuesn.put("enctaxiva", "0");
						queryValuesn.put("enccodiva", "0");
						queryValuesn.put("encclicod", tencclicod.trim());
						queryValuesn.put("encclinom", nomecliente);
						if (encnova == 1) {
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							String onlyDate = simpleDateFormat.format(new Date());
							queryValuesn.put("encdata", onlyDate);
						} else {
							queryValuesn.put("encdata", dataenc);
						}
						queryValuesn.put("enccst", "0");
						queryValuesn.put("enclin", maxlin.trim());
						queryValuesn.put("encestado", "9");
						queryValuesn.put("dbprofile", LoginActivity.dbprofile);
						queryValuesn.put("enccor", "");
						queryValuesn.put("enctam", "");
						queryValuesn.put("encfil", filial);
						queryValuesn.put("encuni", "");
						queryValuesn.put("factor", "1");
						queryValuesn.put("enclot", "");
						queryValuesn.put("encobs", "");

						new CustomToast();
						CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Comentário Adicionado.");
						db.insertlinhaEnc(queryValuesn);
					}

					// Resets the entry fields for the next line of the now existing order and
					// hides the client filter.
					if (pid.length() > 0) {
						btnFiltro.setEnabled(false);
						txtFiltro.setEnabled(false);
						btnFiltro.setVisibility(View.GONE);
						txtFiltro.setVisibility(View.GONE);
						txtFiltroProduto.setText("");
						txtQnt.setText("1");
						txtPrc.setText("");
						txtNota.setText("");
						demb.setText("");
						maxdsc.setText("0");
						txtDesconto.setText("0");
						encds1 = "0";
						encds2 = "0";
						txtFiltroProduto.requestFocus();
					}
					// Makes the CarregaClientes call inside CarregaLinhas skip reloading the
					// families once.
					voltei = "1";

					CarregaLinhas();

					// Shows the article's message after inserting, if it has one.
					if (msg.trim().length() != 0) {
						AppStatus.Mensagem(EditDetalhesEncomendaActivity.this, msg);
					}
				} else {
					new CustomToast();
					CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "ONLINE");
				}
			} else {
				new CustomToast();
				CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Não pode alterar este documento.");
			}
		}
	}

	/**
	 * Sends the HTML body in sbemail to the client's address on a background thread while a
	 * progress dialog shows. Credentials default to MainScreenActivity.muser and mpass and are
	 * replaced by the login's e-mail user and password, spaces removed, when both are non-blank.
	 * Failures are logged and appended to the log file.
	 */
	private void sendEmail() {

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Enviando Email");
		dialog.setMessage("Aguarde");
		dialog.show();


		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String muser = MainScreenActivity.muser;
					String mpass = MainScreenActivity.mpass;

					if (LoginActivity.emailuser.replace(" ", "").trim().length() > 0 && LoginActivity.emailpass.replace(" ", "").trim().length() > 0) {
						muser = LoginActivity.emailuser.replace(" ", "").trim();
						mpass = LoginActivity.emailpass.replace(" ", "").trim();
					}

					// The sender account is also the From address; the message goes only to
					// cemail.
					GMailSenderV3 sender = new GMailSenderV3(muser, mpass);
					sender.sendMail("Encomenda Registada",
							sbemail.toString(),
							muser,
							cemail,
							"text/html",
							"", "");

					dialog.dismiss();

				} catch (Exception e) {
					Log.e("mylog", "Error: " + e.getMessage());
					dialog.dismiss();
					LogtoFile.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + ": Erro ao enviar email." + ": " + e.toString());
				}
			}
		}).start();
	}


	/**
	 * Shares plain text through the chooser, restricted to one messaging package; getPackageInfo
	 * throws NameNotFoundException when that package is absent, and a toast is shown instead.
	 */
	private void sendmsg(String msg) {

		PackageManager packageManager = getPackageManager();
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// Throws NameNotFoundException when WhatsApp is not installed
			packageManager.getPackageInfo("com.whatsapp",
					PackageManager.GET_META_DATA);
			i.setPackage("com.whatsapp");
			i.putExtra(Intent.EXTRA_TEXT, msg);

			startActivity(Intent.createChooser(i, "Partilhar..."));
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(EditDetalhesEncomendaActivity.this, "WhatsApp não está instalado.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Resets priceline and clears the static filter boxes before closing.
	 */
	@Override
	public void onBackPressed() {
		priceline = "0";
		txtFiltro.setText("");
		txtFiltroProduto.setText("");
		finish();
	}



	/**
	 * Inflates the document menu, hiding select-all and showing the calculator entry.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_detalhes_doc, menu);
		menu.findItem(R.id.ic_action_select_all).setVisible(false);
		menu.findItem(R.id.action_calc).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Handles the menu: home, print, e-mail, document text, header toggle, calculator, size list
     * and catalogue. The print case falls through into the e-mail case when its printer branch
     * does not return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                priceline = "0";
                finish();
                return true;
            case R.id.action_imprimir:


                try {
                    // Printing needs a saved order whose state does not start with "5", and
                    // Bluetooth switched on.
                    if (pid.length() == 0 || estadoenc.toString().startsWith("5")) {
                        AppStatus.Toast(this, "Erro. Documento por finalizar. ");
                        return false;
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth == null) {
                    return false;
                } else {
                    if (!bluetooth.isEnabled()) {
                        AppStatus.Toast(this, "Deve ligar o Bluetooth. ");
                        return false;
                    }

                }


                // sbdet collects the whole printout: company header, client, date and document
                // number, column header, detail lines and totals; sbcab and sbrod stay empty.
                StringBuilder sbcab = new StringBuilder();
                StringBuilder sbdet = new StringBuilder();
                StringBuilder sbrod = new StringBuilder();


                sbdet.append("\n");
                sbdet.append(LoginActivity.empnome).append("\n");
                sbdet.append(LoginActivity.empmorada).append("\n");
                sbdet.append(LoginActivity.empcodpostal).append("\n");
                sbdet.append("").append(LoginActivity.empcontrib).append("\n");
                sbdet.append("").append(LoginActivity.emptelefone).append("\n");
                sbdet.append("Email: ").append(LoginActivity.empemail).append("\n");
                sbdet.append("\n\n");
                sbdet.append("Exmo.(s)");
                sbdet.append("\n\n");


                // Offline mode recomputes totals by summing encbase and enciva over the order's
                // lines; an empty result aborts printing.
                if(LoginActivity.dboffline.startsWith("1")){
                    StringBuilder qry = new StringBuilder();
                    qry.append("SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +"' and (encnum LIKE '"+sqlText(pid)+"') and serie like '"+sqlText(serie)+"' and encser like '"+sqlText(encser)+"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ");

                    DatabaseHandler.myquery = qry.toString();

                    enctot = db.getTotalEncomendas();
                    if(enctot.size()==0){
                        return false;
                    }
                    try {

                    clicodenc = enctot.get("encclicod");
                    nomeenc = enctot.get("encclinom");
                    numeroenc = enctot.get("encnum");
                    dataenc = enctot.get("encdata");
                    baseenc = enctot.get("encbase");
                    ivaenc = enctot.get("enciva");
                    totalenc = enctot.get("enctotal");}
                    catch(NullPointerException n){
                        n.printStackTrace();
                    }
                }

                String a = String.format("", Float.parseFloat(baseenc));
                while (a.length() < 8){
                    a = " "+a;
                }

                String b = String.format("", Float.parseFloat(ivaenc));
                while (b.length() < 8){
                    b = " "+b;
                }

                String c = String.format("", Float.parseFloat(totalenc));
                while (c.length() < 8){
                    c = " "+c;
                }


                sbdet.append(nomeenc).append("\n");
                sbdet.append("Cliente No.: ").append(clicodenc).append("\n");
                sbdet.append("\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("DATA:").append("     ").append(dataenc).append("\n");
                sbdet.append(nomedocumento).append(":").append("    ").append(numeroenc);
                sbdet.append("\n\n");
                sbdet.append("---------------------------------------------");
                // Paper size 4 keeps the separator and column header on one line and widens the
                // gap before the quantity columns; other sizes break lines.
                if(LoginActivity.papersize==4){
                    sbdet.append("");
                }else{
                    sbdet.append("\n");
                }
                sbdet.append("Artigo               ");
                if(LoginActivity.papersize==4){
                    sbdet.append("               ");
                }
                sbdet.append("Qnt   Preco  Dsc   Total");
                sbdet.append("");
                if(LoginActivity.papersize==4){
                    sbdet.append("");
                }else{
                    sbdet.append("\n");
                }
                // Detail lines come from DatabaseHandler.detalhesprinter in offline mode and from
                // sbprinter otherwise.
                if(LoginActivity.dboffline.startsWith("1")){
                    sbdet.append(DatabaseHandler.detalhesprinter.toString());
                }else{
                    sbdet.append(sbprinter);
                }



                sbdet.append("");
                if(LoginActivity.papersize==4){
                    sbdet.append("");
                }else{
                    sbdet.append("\n");
                }
                sbdet.append("\n\n");



                sbdet.append("Total Iliquido ....:         ").append(a).append("   Euros").append("\n\n");
                sbdet.append("Total Iva .........:         ").append(b).append("   Euros").append("\n\n");
                sbdet.append("Total da Encomenda.:         ").append(c).append("   Euros").append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("   ------------------------------");
                sbdet.append("\n\n");
                sbdet.append("            Assinatura");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");



                int check;

                if (!LoginActivity.dbstrPrinter.startsWith("") && !LoginActivity.dbstrPrinter.startsWith("")
                        && LoginActivity.dbstrPrinter.contains(":")) {


                    if (LoginActivity.dbstrPrinter.contains(":")) {
                        try {
                            SharedPref.saveActivePrinter(this, 1);
                            String strAddr = LoginActivity.dbstrPrinter.toString();

                            // The three sections are handed over through static fields of
                            // MainScreenActivity before the printer manager is created.
                            MainScreenActivity.cab =sbcab;
                            MainScreenActivity.det =sbdet;
                            MainScreenActivity.rod =sbrod;

                            mPrnMng = printerFactory.createPrnMng(EditDetalhesEncomendaActivity.this, strAddr, new TestPrinter(0, this,"","", "", "","12345678", "", "12:30", "SHORT", "LONG",0.0,0.0,"23", "0", ""));

                        } catch (Exception e) {
                            Toast.makeText(EditDetalhesEncomendaActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                } else {
                    mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
                    if (LoginActivity.dbstrPrinter.startsWith("") || !LoginActivity.dbstrPrinter.startsWith("")) {
                        mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);
                    } else {
                        if (LoginActivity.dbstrPrinter.startsWith("")) {
                            mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
                        }
                    }

                    // A result of 0 sends the text and closes the printer; 2 shows a message and
                    // stops; any other result falls through to the e-mail case.
                    check = mPrinter.open();
                    if (check == 0) {
                        String printcopy;
                        printcopy="";
                        printcopy=printcopy+"\n";
                        mPrinter.send(Funcoes.convertToASCII2(printcopy));

                        mPrinter.setPrinter(4);
                        mPrinter.setPrinter(4);

                        mPrinter.setPrinter(10, 80);
                        mPrinter.send(new byte[]{});
                        mPrinter.send(Funcoes.convertToASCII2("   "+"\n"));
                        mPrinter.send(new byte[]{});
                        printcopy=sbdet.toString()+"\n\n\n";
                        mPrinter.send(Funcoes.convertToASCII2(printcopy));

                        mPrinter.setPrinter(4);


                        mPrinter.close();
                        return true;
                    } else if (check == 2) {

                        AppStatus.Mensagem(getApplicationContext(), "");
                        return false;
                    }
                }

                // falls through to the e-mail action
            case R.id.action_email:

                try {
                    // Online mode refuses to e-mail an unsaved order or one whose state starts
                    // with "5".
                    if (LoginActivity.dboffline.startsWith("0") && (pid.length() == 0 || estado.toString().startsWith("5"))) {
                        Toast.makeText(getApplicationContext(),
                                "Erro. Documento por finalizar. ", Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                sbemail = new StringBuilder();

                // Offline mode reads the client's e-mail and recomputes the totals as the print
                // case does.
                if(LoginActivity.dboffline.startsWith("1")){
                    DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE '"+sqlText(codigocliente)+"' and dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +"' and CAST(tabcli.inativo as REAL)=0 ";

                    HashMap<String, String> client_details = db.getClientDetails();
                    if(client_details.size()!=0){
                        try {

                            cemail = client_details.get("email");

                        } catch (NullPointerException n) {
                            n.printStackTrace();
                        }
                    }

                    StringBuilder qry = new StringBuilder();
                    qry.append("SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +"' and (encnum LIKE '"+sqlText(pid)+"') and serie like '"+sqlText(serie)+"' and encser like '"+sqlText(encser)+"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ");
                    DatabaseHandler.myquery = qry.toString();
                    enctot = db.getTotalEncomendas();
                    if(enctot.size()==0){
                        return false;
                    }

                    try {
                        clicodenc = enctot.get("encclicod");
                        nomeenc = enctot.get("encclinom");
                        numeroenc = enctot.get("encnum");
                        dataenc = enctot.get("encdata");
                        baseenc = enctot.get("encbase");
                        ivaenc = enctot.get("enciva");
                        totalenc = enctot.get("enctotal");
                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    }
                }




                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
                i.putExtra(Intent.EXTRA_SUBJECT,nomedocumento);

                // Detail rows come from DatabaseHandler.detalhes offline, from sb online, or are
                // empty when sb was never built.
                String detalhes = LoginActivity.dboffline.startsWith("1")
                        ? DatabaseHandler.detalhes.toString()
                        : sb != null ? sb.toString() : "";

                // The HTML body is built once and used both for the share intent and, through the
                // sbemail field, by sendEmail.
                sbemail.append("<html><head></head>");
                sbemail.append("<title></title>");
                sbemail.append("<p><b>"+nomedocumento+"");
                sbemail.append("");
                sbemail.append(""+nomeenc+"");
                sbemail.append("");
                sbemail.append("Cliente : "+clicodenc+"");
                sbemail.append("");
                sbemail.append(""+LoginActivity.empcontrib+"");
                sbemail.append("");
                sbemail.append(""+LoginActivity.emptelefone+"");
                sbemail.append("");
                sbemail.append("Email: "+LoginActivity.empemail+"");
                sbemail.append("");
                sbemail.append("DATA:     "+dataenc+"");
                sbemail.append("");
                sbemail.append(""+nomedocumento+":    "+numeroenc+"");
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append("<table>");
                sbemail.append("<tbody>");
                sbemail.append("");
                sbemail.append("<td style=\"width: 250px;\">"+String.format("", "Artigo / Codigo")+"");
                sbemail.append("<td style=\"width: 50px;\">"+String.format("", "")+"");
                sbemail.append("<td style=\"width: 100px;\">"+String.format("", "P.Unit.")+"");
                sbemail.append("<td style=\"width: 100px;\">"+String.format("", "")+"");
                sbemail.append("<td style=\"width: 100px;\">"+String.format("", "Total")+"");
                sbemail.append("");
                sbemail.append("</tbody>");
                sbemail.append("</table>");
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append(detalhes);
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Total Iliquido ....:         "+baseenc+""+"   Euros");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Total Iva .........:         "+ivaenc+""+"   Euros");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Total da Encomenda :         "+totalenc+""+"   Euros");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Obrigado pela preferencia.");
                sbemail.append("");
                sbemail.append("</html>");

                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sbemail.toString()));
                i.setType("text/html");

                // Direct sending needs a client e-mail and a configured sender user not starting
                // with "comgestapp"; otherwise the share chooser opens.
                if (cemail.length() != 0 && LoginActivity.emailuser.replace(" ","").trim().length() >0
                        && !LoginActivity.emailuser.startsWith("comgestapp")) {
                    sendEmail();
                } else {
                    startActivity(Intent.createChooser(i, "Contas Correio :"));
                }


                return true;
            case R.id.action_pdf:


                try {
                    // Same saved-order check as the e-mail case.
                    if (LoginActivity.dboffline.startsWith("0") && (pid.length() == 0 || estado.toString().startsWith("5"))) {
                        Toast.makeText(getApplicationContext(),
                                "Erro. Documento por finalizar. ", Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                if(LoginActivity.dboffline.startsWith("1")){
                    StringBuilder qry = new StringBuilder();
                    qry.append("SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +"' and (encnum LIKE '"+sqlText(pid)+"') and serie like '"+sqlText(serie)+"' and encser like '"+sqlText(encser)+"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ");

                    DatabaseHandler.myquery = qry.toString();

                    enctot = db.getTotalEncomendas();
                    if(enctot.size()==0){
                        return false;
                    }

                    try {
                        clicodenc = enctot.get("encclicod");
                        nomeenc = enctot.get("encclinom");
                        numeroenc = enctot.get("encnum");
                        dataenc = enctot.get("encdata");
                        baseenc = enctot.get("encbase");
                        ivaenc = enctot.get("enciva");
                        totalenc = enctot.get("enctotal");
                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    }
                }


                detalhes = LoginActivity.dboffline.startsWith("1")
                        ? DatabaseHandler.detalhes.toString()
                        : sb != null ? sb.toString() : "";
                Intent in = new Intent(Intent.ACTION_SEND);

                in.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
                in.putExtra(Intent.EXTRA_SUBJECT,nomedocumento);
                // A message/rfc822 intent addressed to cemail, carrying the HTML summary with
                // base, VAT and total as text.
                in.setType("message/rfc822");
                detalhes ="<html><head></head><title></title><p><b>"+nomedocumento+""+clicodenc+""+nomeenc+"</p><p>DATA:     "+dataenc+""+nomedocumento+":    "+numeroenc+"" +
                        "".replace(" ", "") +
                        "" +
                        detalhes+
                        "<p>--------------------------------------------------------------------------------------------------</p>" +
                        "<p></p>" +
                        "<p>Total Iliquido ....:         "+baseenc+""+ivaenc+
                        "   Euros</p>" +
                        "<p></p>" +
                        "<p>Total da Encomenda :         "+totalenc+
                        "   Euros</p>" +
                        "<p></p><p></p>" +
                        "-------------------------------------------------------" +
                        "<p></p><p></p>" +
                        "<p>Obrigado pela preferencia.</p>" +
                        "</html>";
                in.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(detalhes));

                return true;
            case R.id.action_esconde:

                // Toggles the visibility of the header block.
                LinearLayout laycab = (LinearLayout) findViewById(R.id.laycab);
                if (laycab.getVisibility() == View.VISIBLE) {
                    laycab.setVisibility(View.GONE);
                } else {
                    laycab.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.action_calc:
                // Looks for installed packages whose name contains "calcul" and launches the first
                // one found; when none matches a toast is shown.
                ArrayList<HashMap<String, Object>> activityAppList = new ArrayList<HashMap<String, Object>>();

                PackageManager packageManager = getPackageManager();


                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                for (int e = 0; e < packageInfos.size(); e++) {
                    if (packageInfos.get(e).packageName.toString().toLowerCase().contains("calcul")) {
                        HashMap<String, Object> appMap = new HashMap<String, Object>();
                        appMap.put("appName", packageInfos.get(e).applicationInfo.loadLabel(packageManager));
                        appMap.put("packageName", packageInfos.get(e).packageName);
                        activityAppList.add(appMap);
                    }
                }
                if (activityAppList.size() >= 1) {
                    String name = (String) activityAppList.get(0).get("packageName");
                    Intent intent = packageManager.getLaunchIntentForPackage(name);
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    AppStatus.Toast(this, "Não existe calculadora no sistema");
                    return false;
                }

                return true;
            case R.id.action_lista:
                // The size/colour list needs a client, a family and an editable order; without a
                // selected article it passes empty codes and "0" amounts.
                if(codigocliente.length() >0 && codigofamilia.length() >0  && !estadoenc.equals("0")) {
                    pidcli=codigocliente.toString();
                    Intent showDetail = new Intent(getApplicationContext(),AllProductsCorTamActivity.class);
                    showDetail.putExtra("clicod", codigocliente);
                    showDetail.putExtra("pidcli", codigocliente);
                    showDetail.putExtra("clinom", nomecliente);
                    showDetail.putExtra("famcod", codigofamilia);
                    if(codigoartigo.length() >0 ) {
                        showDetail.putExtra("artcod", artcod);
                        showDetail.putExtra("pidart", codigoartigo);
                        showDetail.putExtra("artdcr", nomeartigo);
                        showDetail.putExtra("artven", txtPrc.getText().toString().trim());
                        showDetail.putExtra("artiva", txtIva.getText().toString().trim());
                        showDetail.putExtra("artivacod", tenccodiva);
                        showDetail.putExtra("artcst", txtCusto.getText().toString().trim());
                        showDetail.putExtra("artdsc", txtDesconto.getText().toString().trim());

                    }else {
                        showDetail.putExtra("artcod", "");
                        showDetail.putExtra("pidart", "");
                        showDetail.putExtra("artdcr", "");
                        showDetail.putExtra("artven", "0");
                        showDetail.putExtra("artiva", "0");
                        showDetail.putExtra("artivacod", "0");
                        showDetail.putExtra("artcst", "0");
                        showDetail.putExtra("artdsc", "0");

                    }
                    showDetail.putExtra("tabela", "tabenc");
                    showDetail.putExtra("pid", pid);
                    startActivityForResult(showDetail, 100);
                }



                return true;

            case R.id.ic_action_select_all:
               // Opens the catalogue for the current family with the order key;
               // onCreateOptionsMenu hides this item.
               if(codigoartigo.length() >0
                        && codigocliente.length() >0
                        && codigofamilia.length() >=0
                        &&  !estadoenc.equals("0")) {

                    Intent showfamDetail = new Intent(getApplicationContext(),AllProductsCatalogActivity.class);

                    showfamDetail.putExtra("pidfam", codigofamilia);
                    showfamDetail.putExtra("namefam", nomefamilia);
                    showfamDetail.putExtra("pidcli", codigocliente);
                    showfamDetail.putExtra("namecli", nomecliente);


                    showfamDetail.putExtra("pid", pid);
                    showfamDetail.putExtra("tabela", "tabenc");
                    startActivityForResult(showfamDetail, 100);
                }




                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Doubles single quotes for use inside quotes the caller writes itself, e.g. O'Neil becomes
     * O''Neil; null is returned as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the WHERE text for the article query from pidart or, when it is empty, from the
     * selected family, loads codes, descriptions and quantities, and installs them in the article
     * spinner. pidart is cleared at the end, so the next call without a new filter lists the
     * family again.
     */
    private List<String> CarregaArtigos(){
        String tag_usado="artdcr";

        // Lists are keyed by code (pidart) when the filter starts with a digit or the connector is
        // exactly 3bc, otherwise by description.
        if (pidart.length()>0) {
            if (TextUtils.isDigitsOnly(pidart.substring(0,1)) || LoginActivity.dbconnector.equalsIgnoreCase("3bc")) tag_usado = "pidart";
        }


        if (pidart.length()>0)
        {

            // A "##" prefix asks for one exact code, as set when tapping an earlier line.
            if (pidart.startsWith("##")) {
                pidart = pidart.substring(2);
                DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidart LIKE '" + sqlText(pidart) + "') "+MainScreenActivity.filtroartigo+" and inativo=0";
            } else{
                pidart.trim();

                // Otherwise the text is first tried as a barcode in tabcba; a hit filters by the
                // mapped article reference, a miss by code prefix or description substring, so
                // "ABC" matches codes starting with ABC and descriptions containing it.
                DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '"+ LoginActivity.dbprofile+"' and pidcba LIKE '"+sqlText(pidart.trim())+"'  ";

                Log.e("Query",DatabaseHandler.myquery);

                HashMap<String, String> artdetails = db.getCbaDetails();
                if (artdetails.size()!=0) {
                    String ref = artdetails.get("cbaref");

                    DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and pidart LIKE '" + sqlText(ref) + "'"+MainScreenActivity.filtroartigo+" and inativo=0";

                }else
                    DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidart LIKE '" + sqlText(pidart) + "%' or artdcr LIKE '%" + sqlText(pidart) + "%') "+MainScreenActivity.filtroartigo+" and inativo=0";
            }
        }
        else
            DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and artfam LIKE '" + sqlText(codigofamilia)+ "'"+MainScreenActivity.filtroartigo+" and inativo=0";

        LogtoFile.add( DatabaseHandler.myquery);
        Log.e("Query",DatabaseHandler.myquery);

        List<String> artigos;
        List<String> codartigos;
        List<String> qntartigos;
        // The second argument is 1 when a filter was typed and 0 for a family listing.
        if (pidart.length()==0) {
            artigos = db.getTagArtigos(tag_usado,0);
            codartigos = db.getTagCodArtigos(tag_usado,0);
            qntartigos = db.getTagQntArtigos(tag_usado,0);
        } else {
            artigos = db.getTagArtigos(tag_usado,1);
            codartigos = db.getTagCodArtigos(tag_usado,1);
            qntartigos = db.getTagQntArtigos(tag_usado,1);
        }

        // No match clears the selected article and empties the spinner.
        if(artigos.size()!=0){

            stringartcod = codartigos.toArray(new String[codartigos.size()]);
            stringartdes = artigos.toArray(new String[artigos.size()]);
            stringartqnt = qntartigos.toArray(new String[qntartigos.size()]);
            spinnerart.setAdapter(new MyAdapterArt(this, R.layout.spinner4rows1image, stringartcod));
        }else{

            codigoartigo = "";
            nomeartigo = "";

            spinnerart.setAdapter(null);
        }
        pidart="";

        return artigos;
    }
    /**
     * Loads the client spinner. Existing orders and preselected clients filter by the exact
     * pidcli; new orders filter by the typed text, and when pdashboard and pvercli are both "0"
     * the list is limited to clients of the login seller (cliven) plus the CONSUMIDOR FINAL entry.
     * Ends by loading families unless voltei asks to skip once.
     */
    private List<String> CarregaClientes(){
        Log.e("pid cliente",pidcli);

        //carrega lista com nomes dos clientes e tambem pid e prepara a query
        if (pid.length()>0) {

            encnova=0;
            txtFiltro.setText("");
            DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidcli LIKE '" + sqlText(pidcli) + "') ";
            cliente=0;
        }else
        {
            encnova=1;
            // cliente 0 means the caller did not preselect a client.
            if (cliente==0) {
                //pediu para carregar outro cliente
                if (pidcli.trim().length() > 1) {

                    // "##" means an exact code; otherwise the text is matched anywhere in name and
                    // ncom, and against the code as a LIKE pattern.
                    if (pidcli.substring(0, 2).equalsIgnoreCase("##")) {
                        pidcli = pidcli.substring(2);
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidcli LIKE '" + sqlText(pidcli) + "') ";
                    }else if (LoginActivity.pdashboard.equals("0") && LoginActivity.pvercli.trim().startsWith("0"))
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (name LIKE '%" + sqlText(pidcli) + "%' or ncom LIKE '%" + sqlText(pidcli) + "%' or pidcli LIKE '" + sqlText(pidcli) + "') and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                    else
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (name LIKE '%" + sqlText(pidcli) + "%' or ncom LIKE '%" + sqlText(pidcli) + "%' or pidcli LIKE '" + sqlText(pidcli) + "') ";
                } else {
                    // A filter of one character or less lists every client visible to the user.
                    if (LoginActivity.pdashboard.equals("0") && LoginActivity.pvercli.trim().startsWith("0"))
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                    else
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' ";
                }
            }else{
                //carregou o cliente default do dashboard
                DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidcli LIKE '" + sqlText(pidcli) + "') ";
                btnFiltro.setEnabled(false);
                txtFiltro.setEnabled(false);
                btnFiltro.setVisibility(View.GONE);
                txtFiltro.setVisibility(View.GONE);
            }
        }

        Log.e("Query",DatabaseHandler.myquery);

        List<String> clientes;
        List<String> codclientes;

        // The argument is 0 for an empty filter and 1 otherwise.
        if (pidcli.length()==0) {
            clientes = db.getTagClientes(0);
            codclientes = db.getTagCodClientes(0);
        } else {
            clientes = db.getTagClientes(1);
            codclientes = db.getTagCodClientes(1);
        }
        Log.d("CS Cli", clientes.toString());
        Log.d("CScod Cli", codclientes.toString());
        // An empty result leaves the previous adapter and selection in place.
        if(clientes.size()!=0)
        {

            stringclides = clientes.toArray(new String[clientes.size()]);
            stringclicod = codclientes.toArray(new String[codclientes.size()]);
            spinnercli.setAdapter(new MyAdapterCli(this, R.layout.spinner2rows1image, stringclicod));
        }



        if (voltei.startsWith("0"))
            CarregaFamilias();
        else voltei="0";

        return clientes;
    }

    /**
     * Loads every family of the profile into the family spinner; an empty result leaves the
     * spinner unchanged.
     */
    private List<String> CarregaFamilias(){

        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' ";

        List<String> familias;
        List<String> codfam;
        familias = db.getTagFamilias(0);
        codfam = db.getTagCodFamilias(0);

        if(familias.size()!=0)
        {

            stringfamdes = familias.toArray(new String[familias.size()]);
            stringfamcod = codfam.toArray(new String[codfam.size()]);
            spinner.setAdapter(new MyAdapterFam(this, R.layout.spinner2rows1image_short, stringfamcod));
        }

        return familias;
    }
    /**
     * Reloads the order's lines, then the aggregated totals into the three total buttons, the
     * stored date and the address, and refreshes the client spinner. When the order has no lines
     * and a deletion was just made, the screen closes.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas(){

        DatabaseHandler.myquery = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM tabenc WHERE dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (encnum LIKE '" + sqlText(pid) + "') and serie LIKE '"+sqlText(serie)+"' and encser like '"+ sqlText(EditDetalhesEncomendaActivity.encser) +"' ";

        Log.e("Query",DatabaseHandler.myquery);

        ArrayList<HashMap<String, String>> dadosenc;
        dadosenc = db.getEncomendasDetails(1);

        if(dadosenc.size()!=0){
            ListAdapter2Cor adapter;
            if (LoginActivity.ivaencomenda.startsWith("S"))
                adapter = new ListAdapter2Cor(this, dadosenc, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref", "encnome", "encqnt", "encpciva", "encdesc", "enctotal","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});
            else
                adapter = new ListAdapter2Cor(this, dadosenc, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref", "encnome", "encqnt", "encpsiva", "encdesc", "encbase","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});

            // Assign adapter to ListView
            lvlinhas.setAdapter(adapter);

            //coloca os totais nos botoes
            //quando quiser carregar total procura na base de dados e substitui nos botoes de totais
            //encomendas
            DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (encnum LIKE '" + sqlText(pid) + "') and serie like '"+sqlText(serie)+"' and encser like '"+ sqlText(EditDetalhesEncomendaActivity.encser) +"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ";

            Log.e("Query",DatabaseHandler.myquery);

            enctot = db.getTotalEncomendas();

            if(enctot.size()!=0){



                try {

                    clicodenc = enctot.get("encclicod");
                    nomeenc = enctot.get("encclinom");
                    numeroenc = enctot.get("encnum");
                    dataenc = enctot.get("encdata");
                    // An empty stored date becomes today, so lines added later carry a date.
                    if(dataenc.trim().length()==0){
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        Date data = new Date();
                        dataenc=df.format(data);
                    }
                    baseenc = enctot.get("encbase");
                    ivaenc = enctot.get("enciva");
                    totalenc = enctot.get("enctotal");
                    btnBasev.setText(baseenc);
                    btnIvav.setText(ivaenc);
                    btnTotalv.setText(totalenc);
                    // The stored address replaces filial, so the address button shows what the
                    // order was saved with.
                    btnMorada.setText(enctot.get("encfil"));
                    filial = enctot.get("encfil");
                    

                }catch (final NullPointerException e)
                {
                    e.printStackTrace();
                }
            }

            Log.e("Carrega Clientes","5");
            CarregaClientes();


        }else if (limpalinha==1){
            limpalinha=0;
            finish();
        }

        return dadosenc;
    }


    /**
     * Lists up to 100 lines from this client's earlier orders (numbers below pid, newest order
     * first, lines in ascending order), then runs the credit checks that set bloqueado, plafond
     * and the insert button colour.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasAnteriores(){
        DatabaseHandler.myquery="SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM " +
                "tabenc WHERE dbprofile LIKE "+ quote(LoginActivity.dbprofile) +" and encnum < "+quote(pid)+" and encclicod == "+

                quote(codigocliente)+" order by cast(" + "tabenc.encnum as REAL) DESC,enclin ASC,date(encdata) DESC  LIMIT 100";
        Log.e("Query",DatabaseHandler.myquery);
        ArrayList<HashMap<String,String>> encomendasList = db.getEncomendasDetails(0);

        if (encomendasList.size()!=0) {
            if (LoginActivity.ivaencomenda.startsWith("S")) {

                ListAdapter2Cor adapter = new ListAdapter2Cor(this, encomendasList,
                        R.layout.list_detalhe_documentos_mini, new String[]{"encnum","enclin","encref", "encnome", "encqnt","encpciva","encdesc","enctotal", "encestado",
                        "encdata","encuni", "enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid,R.id.pidlin,
                        R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva,R.id.unidade,R.id.lote,
                        R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter);
            } else {

                ListAdapter2Cor adapter = new ListAdapter2Cor(this, encomendasList,
                        R.layout.list_detalhe_documentos_mini, new String[]{"encnum","enclin","encref", "encnome", "encqnt","encpsiva","encdesc","encbase", "encestado",
                        "encdata","encuni", "enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid,R.id.pidlin,
                        R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva,R.id.unidade,R.id.lote,
                        R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter);
            }
        }else{
            // No results
            lvenc.setAdapter(null);
        }
        // Both buttons are enabled before the checks, which may disable Finalizar again.
        btnInserelinha.setEnabled(true);
        btnFinalizar.setEnabled(true);
        /*
        * bloqueado = 0 - tudo bem
        * bloqueado = 1 - bloqueado
        * bloqueado = 2 - bloqueado mas pode prosseguir
        * */
        DatabaseHandler.myquery="SELECT  * FROM tabcli WHERE pidcli LIKE "+ quote(codigocliente) +" and dbprofile LIKE "+ quote(LoginActivity.dbprofile) +" and CAST(tabcli.inativo as REAL)=0 ";
        HashMap<String,String> dadoscliente = db.getClientDetails();


        if (dadoscliente.size()!=0) {
            try {
                // An empty credit limit or remaining credit counts as 0.
                String cliplafondatual = dadoscliente.get("clipla");
                String clirestante = dadoscliente.get("clires");

                if (cliplafondatual.toString().trim().length() == 0) {
                    cliplafondatual = "0";
                }
                if (clirestante.toString().trim().length() == 0) {
                    clirestante = "0";
                }
                plafond = "";
                bloqueado=0;
                btnInserelinha.setBackgroundResource(R.anim.roundbutton);
                // Blocked when cliblk starts with "1" on 3bcsql connectors, or when the remaining
                // credit is negative while a limit is set, e.g. limit 500 with remaining -20. With
                // pdashboard "1" the state is 2 with an orange button; otherwise 1 with Finalizar
                // disabled.
                if ((dadoscliente.get("cliblk").startsWith("1") && LoginActivity.dbconnector.startsWith("3bcsql")) ||
                        (Float.parseFloat(clirestante.trim()) < 0 && Float.parseFloat(cliplafondatual.trim()) > 0)) {
                    if (LoginActivity.pdashboard.equals("1")) {
                        plafond = "Cliente sem Plafond para fazer encomendas. No entanto pode prosseguir.";
                        bloqueado = 2;
                        btnInserelinha.setBackgroundResource(R.anim.roundbutton_laranja);
                    } else {
                        plafond = "Cliente sem Plafond para fazer encomendas. Valide com a Administração.";
                        bloqueado = 1;
                        btnFinalizar.setEnabled(false);
                    }

                } else {
                    // Otherwise, with a payment term of clidia days, the oldest open receivable is
                    // checked: if its due date lies more than clidia days in the past (30-day
                    // term, due 40 days ago) the same two outcomes apply.
                    String clidias = dadoscliente.get("clidia");
                    if (clidias.toString().trim().length() == 0) {
                        clidias = "0";
                    }
                    if (Integer.parseInt(clidias) > 0) {
                        DatabaseHandler.myquery="SELECT  * FROM tabpen WHERE pentent='C' and penent LIKE "+ quote(codigocliente) +"  and cast(penpend-(penrec) as REAL)>0 and dbprofile LIKE "+ quote(LoginActivity.dbprofile) +" order by pendata limit 1 ";
                        HashMap<String,String> pendentelist = db.getPendentesDetails();


                        if (pendentelist.size() != 0) {
                            try {
                                // The limit date is today minus clidia days; a due date before it
                                // counts as overdue.
                                Calendar c = Calendar.getInstance();
                                c.add(Calendar.DATE, -Integer.parseInt(clidias));
                                Date datacomparar = c.getTime();
                                Date mydavtdate = data.parse(pendentelist.get("penvnc"));

                                if (mydavtdate.before(datacomparar)) {
                                    if (LoginActivity.pdashboard.equals("1")) {
                                        plafond += "Cliente ultrapassou os dias para Pagamento dos pendentes. No entanto pode prosseguir.";
                                        btnInserelinha.setBackgroundResource(R.anim.roundbutton_laranjaclaro);
                                        bloqueado = 2;
                                    } else {
                                        plafond += "Cliente ultrapassou os dias para Pagamento dos pendentes. Valide com a Administração.";
                                        btnFinalizar.setEnabled(false);
                                        bloqueado = 1;
                                    }
                                }
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        return encomendasList;
    }


    /**
     * Shows the client's delivery addresses, with head office as entry 0, and stores the choice in
     * filial and on btnMorada. filial, read as an integer, selects the highlighted list position.
     */
    public void alertSingleChoiceItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Indique uma Morada!");
        final List<String> moradas = new ArrayList<>();

        DatabaseHandler.myquery = "SELECT mornum,mormor,mornom FROM tabmor WHERE mormor is not null and morcli=" + quote(codigocliente.toString().trim()) + " and dbprofile LIKE " + quote(LoginActivity.dbprofile) + " ";

        moradas.add("0 - Sede");
        cursor=null;
        cursor = db.getMoradasCli();

        if (!(cursor == null) && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    // Each entry reads "number - name" with the address on a second line; entries
                    // of three characters or less are skipped.
                    String linha= cursor.getString(0).trim()+" - "+cursor.getString(2).trim()+"\n"+ cursor.getString(1).trim();
                    if(linha.length()>3){
                        moradas.add(linha);
                    }


                } while (cursor.moveToNext());
            }


        }
        if (cursor != null) {
            cursor.close();
        }
        final ArrayAdapter<String> adapterfiliais = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, moradas);

        builder.setSingleChoiceItems(adapterfiliais, Integer.parseInt(filial.trim()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String lin = moradas.get(which);
                new CustomToast();
                CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Foi escolhida a morada: " + lin + ".");
                // The number is the text before the first "-", so "2 - Loja…" gives "2 " with its
                // trailing space kept; the preselection trims it before parsing.
                String[] partes = lin.split("\\-");
                filial=partes[0];
                btnMorada.setText(partes[0]);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);


        dialog.show();
    }

    /**
     * Returns true when any network reported by the connectivity service is in the CONNECTED
     * state; a missing service or network list gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Rendering the row at the selected position also assigns codigocliente and nomecliente.
     */
    public class MyAdapterCli extends ArrayAdapter<String> {


        public MyAdapterCli(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a fresh row on every call without reusing convertView, and reads the code and
         * description arrays at the same index.
         */
        public View getCustomView(int pos, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner2rows1image, parent, false);

            TextView mainpid = (TextView) mySpinner.findViewById(R.id.ref);
            mainpid.setText(stringclicod[pos]);
            if (pos == spinnercli.getSelectedItemPosition()) codigocliente = stringclicod[pos];

            TextView main_text = (TextView) mySpinner.findViewById(R.id.descricao);
            main_text.setText(stringclides[pos]);
            if (pos == spinnercli.getSelectedItemPosition()) nomecliente = stringclides[pos];

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }



    }




    /**
     * Like MyAdapterCli, drawing the selected row sets codigofamilia and nomefamilia.
     */
    public class MyAdapterFam extends ArrayAdapter<String> {


        public MyAdapterFam(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Same pattern as the client adapter, over the family code and description arrays.
         */
        public View getCustomView(int pos, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner2rows1image_short, parent, false);

            TextView mainpid = (TextView) mySpinner.findViewById(R.id.ref);
            mainpid.setText(stringfamcod[pos]);
            if (pos == spinner.getSelectedItemPosition()) codigofamilia=stringfamcod[pos];

            TextView main_text = (TextView) mySpinner.findViewById(R.id.descricao);
            main_text.setText(stringfamdes[pos]);
            if (pos == spinner.getSelectedItemPosition()) nomefamilia =stringfamdes[pos];

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }



    }

    /**
     * Drawing the selected row sets codigoartigo and nomeartigo. stringartqnt must be at least as long
     * as stringartcod.
     */
    public class MyAdapterArt extends ArrayAdapter<String> {


        public MyAdapterArt(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Same pattern again, adding the quantity from stringartqnt at the same index in a third
         * text view.
         */
        public View getCustomView(int pos, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner4rows1image, parent, false);

            TextView mainpid = (TextView) mySpinner.findViewById(R.id.ref);
            mainpid.setText(stringartcod[pos]);
            if (pos == spinnerart.getSelectedItemPosition()) codigoartigo=stringartcod[pos];


            TextView main_text = (TextView) mySpinner.findViewById(R.id.descricao);
            main_text.setText(stringartdes[pos]);
            if (pos == spinnerart.getSelectedItemPosition()) nomeartigo=stringartdes[pos];

            TextView main_text3 = (TextView) mySpinner.findViewById(R.id.qnt);
            main_text3.setText(stringartqnt[pos]);


            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }



    }

    /**
     * True when Double.parseDouble accepts the text, so surrounding spaces, signs and exponent
     * forms such as "1e3" pass; null and anything unparseable give false.
     */
    public static boolean isNumeric(String str) {
        if (str==null) {
            return false;
        } else {
            try {
                Double.parseDouble(str);
            } catch (NumberFormatException nfe) {
                return false;
            }
            return true;
        }
    }
}
