/*
 * Builds a document of priced lines for one client. The lines are stored as taborc rows in the
 * local database, keyed by dbprofile, the document number (pid), serie and encser. onCreate wires
 * the widgets and reads the intent extras, then in offline mode loads any existing lines and the
 * client list. CarregaClientes fills the client spinner and then the families, a family selection
 * loads the products, and a product selection fills price, discount, VAT and cost from tabart,
 * tabppc and tabcli. lancalinha inserts the line, plus an optional comment line, and calls
 * CarregaLinhas, which reloads the list and the totals and then calls CarregaClientes again. Every
 * db call reads the shared static DatabaseHandler.myquery, so each query string must be assigned
 * right before the call that uses it.
 */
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.view.Menu;
import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;
import java.util.Date;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;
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


@SuppressWarnings("deprecation")
public class EditDetalhesOrcamentoActivity extends AppCompatActivity {
	
	

	/**
	 * d0 and e0 are shown and hidden together with lvenc by the btnVermais handler, so those three
	 * views always change visibility as a group; d00 is only looked up in onCreate.
	 */
	TextView d0;
	LinearLayout d00;
	LinearLayout e0;
	/**
	 * demb holds the packaging text built from artemb and artcxa when a product is picked, such as
	 * " (6 # 24)". The quantity NumPad shows it in its prompt, and it is cleared after each insert
	 * and on resume.
	 */
	TextView demb;
	LinearLayout layunidade;
	
	/**
	 * The static fields belong to the class, not to one screen. A value set here outlives this
	 * instance and is seen by every later instance until it is overwritten. An empty pid means no
	 * document exists yet, and lancalinha then allocates a new number. Once set, it fixes the
	 * document that every further line is added to.
	 */
	public static String pid;
	/**
	 * pidcli is the client filter or code that CarregaClientes searches by. It is filled from the
	 * intent, from the filter box and from codigocliente when a line is inserted. A "##" prefix
	 * asks for an exact code, and the prefix is stripped before the query.
	 */
	public static String pidcli="";
	/**
	 * priceline is the client's price line number read from tabcli.cliprice when a product is
	 * picked. Values 1 to 15 pick the matching artprcN and artdscN columns, and it is also bound
	 * as ppclin in the tabppc lookup. Back and home reset it to "0" because it is static and would
	 * otherwise carry into the next document.
	 */
	public static String priceline;
	/**
	 * Static so that other classes can reach the filter box, which also means it points to the
	 * views of the most recently created instance.
	 */
	public static EditText txtFiltro;
	public static EditText txtFiltroProduto;
	
		/**
		 * filial is the number of the chosen delivery address, and "0" is the "0 - Sede" entry
		 * that the address dialog always lists first. It is written to encfil on every inserted
		 * line, restored from encfil by CarregaLinhas, and parsed as an int to preselect the
		 * dialog row, so it must stay numeric apart from surrounding spaces.
		 */
		public static String filial = "0";
	
	// Data da encomenda
	public static String dataenc="";
	/**
	 * encser is, with serie, part of the key that every taborc query and delete in this class
	 * filters on, so it must match the rows of the open document.
	 */
	public static String encser="";
	RadioGroup radioGroup;
	LinearLayout layradio;
	
	
	/**
	 * Printer manager created by printerFactory when the configured printer string contains ':'.
	 */
	private WoosimPrnMng mPrnMng = null;
	/**
	 * db is a shared DatabaseHandler. Its query methods take no SQL argument and read
	 * DatabaseHandler.myquery, so the query string is always set on the line before each call.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	Cursor cursor = null;
	/**
	 * queryValues is the column-to-value map for a product line handed to insertlinhaOrc or
	 * updatelinhaOrc, and queryValuesn is the map for the separate comment line. Both are
	 * recreated before each use, so no value carries over from an earlier line.
	 */
	HashMap<String,String> queryValues;
	HashMap<String,String> queryValuesn;
	 
	/**
	 * These static fields are shared by every instance and read across loads. encnova is 1 for a
	 * new document and 0 when pid names an existing one. The client live filter reacts only while
	 * it is 1.
	 */
	public static int encnova=1;
	
	
	StringBuilder sb;
	ArrayList<HashMap<String, String>> DetalhesEncomenda; 
	EditText txtDesconto;
	EditText txtSumtot;
	EditText txtPrc;
	EditText txtCusto;
	EditText txtQnt;
	EditText txtName;
	EditText txtRef;
	EditText txtNota;
	EditText txtIva;
	Spinner spinner,spinnerart,spinnercli;
	Button btnMorada,btnIvav,btnBasev,btnTotalv;
	Button btnFinalizar;
	Button btnInserelinha;
	/**
	 * pidart is the product filter text that CarregaArtigos searches by. CarregaArtigos resets it
	 * to "" at the end, so the next call, such as one from a family selection, lists by family
	 * unless the filter sets it again.
	 */
	String pidart="";
	String offline="0";
	private static final String TAG_PID = "pid";
	private static final String TAG_ARTIGOS = "products";
	private static final String TAG_FAMILIAS = "Familias";
	private static final String TAG_REF = "ref";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_PRICESIVA = "pricesiva";
	private static final String TAG_PUNIT = "punit";
	private static final String TAG_IVA = "iva";
	private static final String TAG_DSC = "dsc";
	private static final String TAG_DCR = "dcr";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_SUCCESS2 = "success2";
	private static final String TAG_SUCCESS3 = "success3";
	private static final String TAG_NUMDOC = "numdoc";
	private static final String TAG_SUMTOT = "sumtot";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_CLIENTES = "clientes";
	private static final String TAG_CLI = "nomecli";
	private static final String TAG_CLICON = "clicon";
	private static final String TAG_CLICOD = "clicod";
	private static final String TAG_CUSTO = "custo";
	private static final String TAG_LINTOT = "lintot";
	private static final String TAG_PIDLIN = "pidlin";
	private static final String TAG_PIDNOVO = "pidnovo";
	private static final String TAG_DETALHES = "detalhes";
	private static final String TAG_CLIMOR = "climor";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_ESTADO = "estado";
	private static final String TAG_DATADOC = "datadoc";
	/**
	 * voltei becomes "1" after lancalinha. When CarregaClientes sees "1" it skips reloading the
	 * families and resets the flag to "0", so the family spinner keeps its selection across the
	 * reload that follows an insert.
	 */
	public static String voltei = "0";
	private ProgressDialog pDialog;
	String aref,apunit,aqnt;
	JSONParser jParser = new JSONParser();
	JSONArray detalhes = null;
	/**
	 * pidlin is the line number of the tapped row in the current document, and the edit and delete
	 * dialogs act on it; anota holds that row's note.
	 */
	String anota,pidlin,pidnovo,tencclicod,estado,tencprcalt;
	JSONObject json;
	String subdcr;
	ListAdapter2Cor adapter = null;
	/**
	 * maxlin is the line number used for the next insert or update. New documents start at "1",
	 * and otherwise it is the stored maximum enclin plus one.
	 */
	public static String maxlin="0";
	//variaveis temporarias
	String tencref,tenctaxiva,tenccodiva,estadoenc;
	/**
	 * aiva, afactor, aqnt, apunit and the discount fields below are copied from the text views of
	 * a tapped line and seed the edit dialog.
	 */
	String aiva,afactor,namefam;
	String alintot,alinds1,alinds2,alindsc;
	String fulldesc="";
	String artcod="";
	String unidade="";
	int carrega=0;
	int carregaart=1;
	int guardado=0;
	/**
	 * consulta is set to 1 before opening a lookup screen. onResume then skips the line reload
	 * once and puts it back to 0, so returning from a look-only screen does not reset the entry
	 * fields.
	 */
	int consulta=0;
	/**
	 * qntemb and qntcxa come from the product's artemb and artcxa when those are numeric, and
	 * otherwise they stay 1. For sage connectors lancalinha multiplies the typed quantity by
	 * qntemb. Both are reset to 1 each time a product is read, so a product without packaging data
	 * never inherits the previous product's values.
	 */
	float qntemb=1.0000f,qntcxa=1.0000f;
	/**
	 * factor is the ratio between the base unit and the sale unit for sage connectors. The stored
	 * encqnt is the quantity times factor, and the line lists divide encqnt by factor again to
	 * show "unidades"; for example 24 stored with factor 12 shows 2.
	 */
	float factor=1.0000f;
	/**
	 * The cod, des and qnt arrays are parallel: index i in each array describes the same family,
	 * product or client, and the spinner adapters index all of them by the row position.
	 */
	String[] stringfam;
	String[] stringfamcod;
	String[] stringfamdes;
	String[] stringart;
	String[] stringartcod;
	String[] stringartdes;
	String[] stringartqnt;
	String[] stringcli;
	String[] stringclicod;
	String[] stringclides;
	List<String> ArrayFamilias = new ArrayList<String>();
	List<String> ArrayArtigos = new ArrayList<String>();
	List<String> ArrayClientes = new ArrayList<String>();
	List<String> ArrayCod = new ArrayList<String>();
	List<String> ArrayDes = new ArrayList<String>();
	List<String> ArrayFamCod = new ArrayList<String>();
	List<String> ArrayFamDes = new ArrayList<String>();
	/**
	 * flagart is true while the product list comes from the product filter. A later product pick
	 * at a position above 1 then opens the quantity NumPad automatically, and lancalinha clears
	 * the flag.
	 */
	boolean flagart=false;
	/**
	 * limpalinha is set to 1 after a line is deleted, so that CarregaLinhas closes the screen if
	 * the document has no lines left. cliente comes from the intent, and when it is nonzero
	 * CarregaClientes lists only the pidcli client and hides the filter.
	 */
	int success=0,limpalinha=0,cliente=0;
	Button btnVermais;
	 ListView lvenc;
	 ListView lvlinhas;
	ImageButton btnCliente;
	ImageButton btnFiltro;
	ImageButton btnTamanhos;
	BluetoothPrinter mPrinter;
	ImageButton btnFiltroProduto;
	ImageButton btnPrecos;
	ImageButton btnViewProducts;
	ImageButton btnVendasProduto;
	
	 /**
	  * maxnum is the document number written to encnum. It equals pid for an existing document and
	  * is newly allocated by lancalinha for the first line of a new one.
	  */
	 public static String maxnum="0"; 
	 public static String serie="";
	  
	StringBuilder sbprinter;
	String msg="";
	String print="";
		/**
		 * encds1 and encds2 are the two parts of a chained discount such as "10+5". They are
		 * stored per line next to the combined encdesc and reset to "0" after each insert; encds0
		 * is stored as it is.
		 */
		String encds1="0";
		String encds2="0";
		String encds0="0";
		/**
		 * cemail is the recipient of the email, filled from tabcli.email before the message is
		 * sent.
		 */
		String cemail="";
		StringBuilder sbemail;
   	
   	
   	/**
   	 * These header values are filled from the grouped totals query, by CarregaLinhas and by the
   	 * print and email branches, and the print and email text reads them.
   	 */
   	String nomeenc="",clicodenc="",numeroenc="",totalenc="",ivaenc="",baseenc="";
   	//variaveis
   	String codigocliente="";
   	String nomecliente="";
   	String codigoartigo="", nomeartigo="";
   	String codigofamilia="", nomefamilia="";
   	String artivacod="",artivatax="",artivaseq="";
   	/**
   	 * nomedocumento is used as the email subject and as a label in the printed and emailed text.
   	 */
   	String nomedocumento="Orcamento";
   	/**
   	 * This prints at most three decimals with no grouping or padding zeros and rounds half-even,
   	 * using the default locale's decimal separator, so callers replace ',' with '.' before the
   	 * value is parsed or stored. For example, 3.14159 gives "3.142", 12.5 gives "12.5" and
   	 * 12.34567 gives "12.346". The five hashes do not cap the integer digits, so 1234567 prints
   	 * in full.
   	 */
   	DecimalFormat df = new DecimalFormat("#####.###");
   		/**
   		 * data parses the due dates in tabpen.penvnc, which must be in yyyy-MM-dd form or the
   		 * parse fails and the overdue warning is skipped.
   		 */
   		SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");


	/**
	 * Turns any value into a quoted SQLite literal: the value is made into text, wrapped in single
	 * quotes, and each embedded quote is doubled. For example O'Neil becomes 'O''Neil', and a null
	 * value becomes the text 'null', not SQL NULL.
	 */
	private static String sqlText(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Loads the layout, binds the widgets and installs every listener before the intent extras are
	 * read and the lines and clients are loaded. The listeners added here drive the rest of the
	 * class through the spinners and buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait loads one layout; landscape loads the _p layout and fixes the orientation to
		// the current rotation. Locking the orientation stops a later rotation from recreating the
		// activity while a document is being edited.
		int orientationt=getResources().getConfiguration().orientation;
		if(orientationt==Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.edit_detalhe_documento);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else

		{
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			int rotation = display.getRotation();
			if (rotation== Surface.ROTATION_90) {
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.orcamento));
		setSupportActionBar(toolbar);
		getString(R.string.app_name).startsWith("3bc");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		spinner = (Spinner) findViewById(R.id.inputfamilias);
		spinnerart = (Spinner) findViewById(R.id.inputartigos);
		spinnercli  = (Spinner) findViewById(R.id.inputclientes);
		btnVermais =(Button) findViewById(R.id.btnVermais);
		btnInserelinha=(Button) findViewById(R.id.btnInsereLinha);
		btnFinalizar=(Button) findViewById(R.id.btnFinalizar);
		btnIvav=(Button)findViewById(R.id.btnIvav);
		btnBasev=(Button) findViewById(R.id.btnBasev);
		btnTotalv=(Button) findViewById(R.id.btnTotalv);
		txtQnt=(EditText)findViewById(R.id.inputqnt);
		txtPrc=(EditText)findViewById(R.id.inputprc);
		txtDesconto=(EditText)findViewById(R.id.inputdsc);
		txtNota=(EditText)findViewById(R.id.inputnota);
		txtRef=(EditText)findViewById(R.id.inputpid);
		btnTamanhos = (ImageButton) findViewById(R.id.btnTamanhos);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		txtFiltro=(EditText)findViewById(R.id.inputFiltro);
		btnCliente = (ImageButton) findViewById(R.id.btnCliente);
		btnViewProducts = (ImageButton) findViewById(R.id.btnFichaArtigo);
		btnFiltroProduto=(ImageButton)findViewById(R.id.btnFiltrarArtigo);
		txtFiltroProduto=(EditText)findViewById(R.id.inputFiltroArtigo);

		btnMorada = (Button)findViewById(R.id.btnMorada);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		layradio=(LinearLayout)findViewById(R.id.layradio1);

		lvlinhas = (ListView)findViewById(R.id.listlinhas);
		lvenc = (ListView)findViewById(R.id.listenc);
		lvlinhas.setFastScrollEnabled(true);
		lvenc.setFastScrollEnabled(true);
		d0=(TextView)findViewById(R.id.d0);
		d00=(LinearLayout)findViewById(R.id.d00);
		e0=(LinearLayout)findViewById(R.id.e0);
		demb=(TextView)findViewById(R.id.demb);
		btnPrecos=(ImageButton)findViewById(R.id.btnPrecos);
		// The btnVermais click handler branches on this text: op1 closes the screen, op2 shows the
		// earlier-lines panel and switches the text to op3, and op3 shows the current lines again
		// and switches back to op2.
		if(orientationt==Configuration.ORIENTATION_PORTRAIT) {
			btnVermais.setText(getString(R.string.btnVerMais_op2));
		}else{
			btnVermais.setText(getString(R.string.btnVerMais_op1));
		}
		// Unless empinteiros starts with "1", the unit radio group is hidden and lines are stored
		// with an empty unit; otherwise "Unidade" is the default until a radio button is checked.
		if(!LoginActivity.empinteiros.startsWith("1")){
			layradio.setVisibility(View.GONE);
			unidade="";
		}else{
			unidade="Unidade";
		}
		TextView tvIva = (TextView) findViewById(R.id.d3);
		// ivaencomenda starting with "S" means prices are entered with VAT. The same test later
		// picks the price column from tabppc or tabart, the column shown in the line list and the
		// order in which net and gross prices are derived.
		if(LoginActivity.ivaencomenda.startsWith("S")){
			tvIva.setText("C/Iva");}
		else{
			tvIva.setText("S/Iva");}

		if(LoginActivity.empcontrib.equals("503490253")){
			nomedocumento="Orcamento";
		}
		// In offline mode the finish button becomes a catalog button, and its click handler acts
		// only in that mode.
		if(LoginActivity.dboffline.startsWith("1")){
			btnFinalizar.setText("Catalogo");
		}
		// cortam "S" shows the button that opens the colour and size grid for the selected
		// product.
		if(LoginActivity.cortam.startsWith("S")){
			btnTamanhos.setVisibility(View.VISIBLE);
		}
		// Maps the checked radio button to the unit text stored in encuni; any other id clears it.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.kilo)
					unidade="Kilo";
				else if(checkedId==R.id.cxa)
					unidade="Caixa";
				else if(checkedId==R.id.uni)
					unidade="Unidade";
				else unidade="";
			}
		});

		// The quantity box takes no focus, so a tap runs the click listener and opens the NumPad
		// instead of the soft keyboard. A value of zero or less becomes "1", so a line always has
		// a positive quantity.
		txtQnt.setClickable(true);
		txtQnt.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
		txtQnt.setFocusable(false);
		txtQnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
				NumPadActivity numPad = new NumPadActivity();
				numPad.setAdditionalText("Indique a Qnt! "+demb.getText().toString());
				numPad.value=txtQnt.getText().toString();
				numPad.show(EditDetalhesOrcamentoActivity.this,"",numPad.TEXT,new NumPadActivity.numbPadInterface() {

					@Override
					public String numPadInputValue(String value) {
						String txt=value.toString();
						if( Float.parseFloat(txt.toString().trim()) > 0 ) {
							txtQnt.setText(txt);
						}else {
							txtQnt.setText("1");
						}
						return null;
					}

					@Override
					public String numPadCanceled() {
						AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
						return null;
					}
				});
			}
		});

		// Discount entry is allowed only when paltdsc is "1". The NumPad returns either one
		// percentage or two joined by '+', and the chained form is combined into one equivalent
		// percentage.
		txtDesconto.setClickable(true);
		txtDesconto.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
		txtDesconto.setFocusable(false);
		txtDesconto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(LoginActivity.paltdsc.equals("1")) {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
					NumPadActivity numPad = new NumPadActivity();
					numPad.setAdditionalText("Indique o Desconto!");
					numPad.value = txtDesconto.getText().toString();
					numPad.show(EditDetalhesOrcamentoActivity.this, "", numPad.DISCOUNT, new NumPadActivity.numbPadInterface() {

						@Override
						public String numPadInputValue(String value) {
							String txt = value.toString();
							if (txt.length() > 0 && !txt.equalsIgnoreCase(".") && !txt.equalsIgnoreCase("+")) {
								if (txt.contains("+")) {
									// Runs of '+' are collapsed three times, which reduces up to
									// eight in a row to one; "10++++5" becomes "10+5". A missing
									// second part counts as 0.
									txt=txt.replace("++", "+").replace("++", "+").replace("++", "+");
									String[] partes = txt.split("\\+");
									encds1 = partes[0];
									encds2 = partes.length > 1 ? partes[1] : "0";
									// two chained discounts combined into a single percentage
									txt=String.valueOf(
											df.format(100f-(100f-Float.parseFloat(encds1))/100f*((100f-Float.parseFloat(encds2))/100f*100f)));
									// Worked number for "10+5": (100-10)/100 = 0.9 and
									// (100-5)/100*100 = 95, so 0.9*95 = 85.5 and the result is
									// 100-85.5 = 14.5. The ',' swap undoes a locale comma from df.
									txt=txt.replace(",",".");
								} else {
									encds1 = txt;
									encds2 = "0";
								}

								// Only a combined discount above 0 and up to 100 is kept; anything
								// else, including 0, is shown as "0".
								if (Float.parseFloat(txt.toString().trim()) > 0 && Float.parseFloat(txt.toString().trim()) <= 100) {
									txtDesconto.setText(txt);
								} else {
									txtDesconto.setText("0");
								}
							} else {
								txtDesconto.setText("0");
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Cancelado");
							return null;
						}
					});
				}else{
					AppStatus.Mensagem(EditDetalhesOrcamentoActivity.this, "Não tem permissão para editar este campo.");
				}
			}
		});

		txtPrc.setClickable(true);
		txtPrc.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
		txtPrc.setFocusable(false);
		txtPrc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The price may be edited when paltprc is "1", or whenever the current price is
				// "0", so a product without a price can always be priced by hand.
				if (LoginActivity.paltprc.equals("1") || txtPrc.getText().toString().equals("0")) {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
					NumPadActivity numPad = new NumPadActivity();
					numPad.setAdditionalText("Indique o P.Unit!");
					numPad.value = txtPrc.getText().toString();
					numPad.show(EditDetalhesOrcamentoActivity.this, "", numPad.TEXT, new NumPadActivity.numbPadInterface() {

						@Override
						public String numPadInputValue(String value) {
							String txt = value.toString();
							if (Float.parseFloat(txt.toString().trim()) > 0) {
								txtPrc.setText(txt);
							} else {
								txtPrc.setText("0");
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Cancelado");
							return null;
						}
					});
				}else{
					AppStatus.Mensagem(EditDetalhesOrcamentoActivity.this, "Não tem permissão para editar este campo.");
				}
			}
		});

		btnMorada.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Once pid is set the document has lines carrying an encfil, so the address is
				// fixed from then on; for a new document the address dialog opens.
				if(pid.length()>0) {
					AppStatus.Mensagem(EditDetalhesOrcamentoActivity.this,"Não pode mudar a morada.\nJá tem linhas carregadas.");
				}
				else{
					alertSingleChoiceItems();

				}
			}
		});

		btnFiltro.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// consulta = 1 makes the next onResume skip its reload, so the data returned from
				// the client list does not clear the entry fields.
				consulta=1;
				Intent i = new Intent(getApplicationContext(), AllClientsActivity.class);
				i.putExtra("chama", "orcamento");
				startActivityForResult(i, 100);
			}
		});

		// Live filtering runs only when autosearch is 1 and the app is offline. Each filter fires
		// when it is emptied or when it holds more than two characters, and the client filter acts
		// only while encnova is 1, that is while no document number exists yet.
		if(LoginActivity.autosearch == 1) {
			if(LoginActivity.dboffline.startsWith("1")){
				btnFiltroProduto.setVisibility(View.GONE);
				btnCliente.setVisibility(View.VISIBLE);
				txtFiltro.addTextChangedListener(new TextWatcher(){
					@Override
					public void afterTextChanged(Editable s){
						if(txtFiltro.length()>2||txtFiltro.length()==0)
							if(encnova==1) {
								pidcli = ((EditText)findViewById(R.id.inputFiltro)).getText().toString();
								CarregaClientes();
							}
					}
					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){}
					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count){}
				});
				txtFiltroProduto.addTextChangedListener(new TextWatcher(){
					@Override
					public void afterTextChanged(Editable s){
						if(txtFiltroProduto.length()>2||txtFiltroProduto.length()==0){
								pidart = ((EditText)findViewById(R.id.inputFiltroArtigo)).getText().toString();
								flagart=true;
								CarregaArtigos();
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){}
					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count){}
				});
			}
		}
		btnFiltroProduto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A non-empty product filter reloads the product spinner and hides the keyboard;
				// an empty one does nothing on a button press.
				if(txtFiltroProduto.length()>0){
					pidart = ((EditText)findViewById(R.id.inputFiltroArtigo)).getText().toString();
					flagart=true;
					CarregaArtigos();
					InputMethodManager inputManager = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		});

		btnCliente.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the client record only when a client is selected; consulta keeps the entry
				// fields as they are on return.
				if (codigocliente.length() > 0) {
					consulta = 1;
					Intent i = new Intent(getApplicationContext(), EditClientActivity.class);
					i.putExtra("pid", codigocliente);
					startActivityForResult(i, 100);
				}
			}
		});

		btnViewProducts.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                    // The local pid shadows the static document pid and holds the product code;
                    // PIDENC "X" is passed to the product screen.
                    if(nomeartigo.length()>0){
                    consulta=1;
                    String name = nomeartigo;
                    String pid = codigoartigo;
                    System.out.println(pid);
                    System.out.println(name);
                    // Starting new intent
                    Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
                    in.putExtra("pid", pid);
                    in.putExtra("name", name);
		    in.putExtra("PIDENC", "X");
                    startActivityForResult(in, 100);
                    } else {
                    AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Escolha um produto primeiro.");
                    }
                }
            });

        btnVendasProduto = (ImageButton) findViewById(R.id.btnVendasProduto);
        btnVendasProduto.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                	// Opens the sales history of this product for this client; both codes must be
                	// selected.
                	if(codigoartigo.length()>0&&codigocliente.length()>0){
                    consulta=1;
                    String pidartn = codigoartigo;
                    String pidcli = codigocliente;
                    // Starting new intent
                    Intent util = new Intent(getApplicationContext(), VendasProductporClienteActivity.class);
                    util.putExtra("pid", pidcli);
                    util.putExtra("pidart", pidartn);
                    startActivityForResult(util, 100);
                	}
                }
            });
        btnTamanhos.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                    // Requires a product, a client and a family, and a writable document. The
                    // current price, VAT, cost and discount boxes are passed as text, with taborc
                    // as the target table and pid as the document.
                    if(codigoartigo.length()>0 && codigocliente.length()>0 && codigofamilia.length()>0&&!estadoenc.equals("0")){
					pidcli = codigocliente.toString();
					Intent util = new Intent(getApplicationContext(), AllProductsCorTamActivity.class);
					util.putExtra("artcod", artcod);
					util.putExtra("famcod", codigofamilia);
					util.putExtra("pidcli", codigocliente);
					util.putExtra("pidart", codigoartigo);
					util.putExtra("artdcr", nomeartigo);
					util.putExtra("clinom", nomecliente);
					util.putExtra("clicod", codigocliente);
					util.putExtra("artven", txtPrc.getText().toString().trim());
					util.putExtra("artiva", txtIva.getText().toString().trim());
					util.putExtra("artivacod", tenccodiva);
					util.putExtra("artcst", txtCusto.getText().toString().trim());
					util.putExtra("artdsc", txtDesconto.getText().toString().trim());
					util.putExtra("tabela", "taborc");
					util.putExtra("pid", pid);
					startActivityForResult(util, 100);
                    }
                }
            });

        btnPrecos.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // consulta is set although this uses startActivity, so the next onResume still
                // skips one reload.
                consulta=1;

                Intent in = new Intent(getApplicationContext(), PrecosActivity.class);
                in.putExtra("pid", codigoartigo);
                in.putExtra("dcr", nomeartigo);
                startActivity(in);

            }
        });


        btnVermais.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                if(btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op1))){
                    finish();
                }
                else if(btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op2))){
                    lvlinhas.setVisibility(View.GONE);
                    d0.setVisibility(View.VISIBLE);
                    e0.setVisibility(View.VISIBLE);
                    lvenc.setVisibility(View.VISIBLE);
                    btnVermais.setText(getString(R.string.btnVerMais_op3));
                }
                else if(btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op3))){
                    d0.setVisibility(View.GONE);
                    e0.setVisibility(View.GONE);
                    lvenc.setVisibility(View.GONE);
                    lvlinhas.setVisibility(View.VISIBLE);
                    btnVermais.setText(getString(R.string.btnVerMais_op2));
                }

			}
		});

        // Only in offline mode does this button open the catalog for the selected family and
        // client, targeting taborc and the current pid; in other modes a click does nothing.
        btnFinalizar.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                	if(LoginActivity.dboffline.startsWith("1")) {
                		if (codigocliente.length() > 0 && codigofamilia.length() >= 0 && !estadoenc.equals("0")) {
							Intent util = new Intent(getApplicationContext(), AllProductsCatalogActivity.class);
							util.putExtra("pidfam", codigofamilia);
							util.putExtra("namefam", nomefamilia);
							util.putExtra("pidcli", codigocliente);
							util.putExtra("namecli", nomecliente);
							util.putExtra("pid", pid);
							util.putExtra("tabela", "taborc");
							// starting new activity and expecting some response back
							startActivityForResult(util, 100);
						}
					}
                }
            });

        btnInserelinha.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Generic codes "*" and "DIVERSOS" first ask for a description. A non-empty answer
                // replaces nomeartigo for this line, an empty one keeps the product name, and
                // cancel inserts nothing.
                if(codigoartigo.equalsIgnoreCase("*")||codigoartigo.equalsIgnoreCase("DIVERSOS")) {
			View my = LayoutInflater.from(EditDetalhesOrcamentoActivity.this).inflate(R.layout.dialog_obs, null);
			EditText txtdcr=(EditText) my.findViewById(R.id.obs);
			txtdcr.setHint("descrição");
                    new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
                            .setTitle("Indique novo descritivo caso seja de interesse!")
                            .setView(my)
                            .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener(){
				    public void onClick(final DialogInterface dialogfam, final int which){
					EditText txtInput = (EditText) my.findViewById(R.id.obs);
					if(txtInput.getText().toString().trim().length()>0){
					nomeartigo=txtInput.getText().toString().trim();
					lancalinha();
					}
					else{
					lancalinha();
					}
			    }
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				    public void onClick(final DialogInterface dialogfam, final int which){
					}
			}).show();
                } else {lancalinha();}
            }
        });

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// A family pick reloads the products only offline, and it resets the quantity to 1
				// so a new product does not reuse the old quantity.
				if(LoginActivity.dboffline.startsWith("1")) {
					CarregaArtigos();
					txtQnt.setText("1");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

        // A product pick fills price, discount, cost and VAT. The discount is reset first, so a
        // discount from the previous product never survives when the new product sets none.
        spinnerart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				Log.d("Artigo Spinner: ", spinnerart.getSelectedItem().toString());
				Log.d("Artigo COD: ", codigoartigo);
				Log.d("Artigo NOME: ", nomeartigo);
				txtDesconto.setText("0");

				if(LoginActivity.dboffline.startsWith("1")) {
					// The client lookup supplies cliprice, which becomes priceline; a client
					// without a row leaves priceline as it was.
					DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE " + sqlText(codigocliente) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and CAST(tabcli.inativo as REAL)=0 ";
					HashMap<String, String> clidetails = db.getClientDetails();
					if (clidetails.size() != 0) {
						try {
							priceline = clidetails.get("cliprice").trim();
						}catch(NullPointerException e){
							e.printStackTrace();
						}
					}

					DatabaseHandler.myquery = "SELECT  * FROM tabart WHERE pidart LIKE " + sqlText(codigoartigo) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 "+MainScreenActivity.filtroartigo+" ";
					// Reads the product together with any general price row (ppccli 0) for the
					// company price line dbprice that is valid today, and groups the result to one
					// row per product, so artdetails describes one product.
					DatabaseHandler.myquery = "select * from (SELECT * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin="+sqlText(LoginActivity.dbprice)+" and DATE('now')>=ppcdti and DATE('now')<=ppcdtf WHERE tabart.dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and pidart LIKE " + sqlText(codigoartigo) + " "+MainScreenActivity.filtroartigo+" order by ppcven asc) group by pidart";
					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> artdetails = db.getProductDetails();
					DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE ppcref LIKE " + sqlText(codigoartigo) + " and ppccli LIKE " + sqlText(codigocliente) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " ";
					// Picks at most one tabppc row for the product: a client-specific row, or a
					// general row of the client's price line valid today. The lowest ppcven wins,
					// so a general row can win over a client row when it is cheaper.
					DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE ppcref LIKE " + sqlText(codigoartigo) + " and (ppccli like " + sqlText(codigocliente) + " or (ppccli=0 and ppclin="+sqlText(priceline)+" and DATE('now')>=ppcdti and DATE('now')<=ppcdtf)) and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " order by ppcven asc limit 1";
					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> ppcdetails = db.getPpcDetails();
					if (artdetails.size() != 0) {
						System.out.println("preço de cliente");
						txtPrc = (EditText) findViewById(R.id.inputprc);
						txtIva = (EditText) findViewById(R.id.inputiva);
						txtCusto = (EditText) findViewById(R.id.inputcst);
						txtDesconto = (EditText) findViewById(R.id.inputdsc);
						demb = (TextView) findViewById(R.id.demb);
						try{
						msg = artdetails.get("artmsg");
						}catch(NullPointerException e){
							e.printStackTrace();
						}
						demb.setText("");
						qntemb=1;
						qntcxa=1;
						// For sage connectors the sale unit comes from univnd. factor starts at 1
						// and takes the product's factor only when the base unit differs from the
						// alternative unit, the sale unit is the alternative unit and factor is
						// non-empty; with artuni "UN", unialt and univnd "CX" and factor "12",
						// factor becomes 12.
						if (LoginActivity.dbconnector.startsWith("sage")) {
							unidade="UNI";
							factor=1;
							unidade=artdetails.get("univnd").toString().trim();
							if (!artdetails.get("artuni").toString().trim().equalsIgnoreCase(artdetails.get("unialt").toString().trim()) && artdetails.get("univnd").toString().trim().equalsIgnoreCase(artdetails.get("unialt").toString().trim()) && artdetails.get("factor").length()!=0) {
								factor=Float.parseFloat(artdetails.get("factor"));
							}
						}
						try{
							// Builds text such as " (6.0 # 24.00" and then removes a '.' followed
							// by zeros when no digit follows, so the label reads " (6 # 24)". A
							// value such as 6.05 is kept, because the lookahead sees the 5.
							if(artdetails.get("artemb").toString().trim().length()!=0) {
						demb.setText(demb.getText() + " (" + artdetails.get("artemb"));
							if(AppStatus.isNumeric(artdetails.get("artemb"))) {qntemb = Float.parseFloat(artdetails.get("artemb"));}
							}
							if(artdetails.get("artcxa").toString().trim().length()!=0) {
						demb.setText(demb.getText() + " # " + artdetails.get("artcxa"));
							if(AppStatus.isNumeric(artdetails.get("artcxa"))) {qntcxa = Float.parseFloat(artdetails.get("artcxa"));}
							}
							demb.setText(demb.getText().toString().replaceAll("\\.0+(?![0-9])","") + ")");
						}catch(NullPointerException e){
							e.printStackTrace();
						}

						try {
							txtRef.setText(artdetails.get("pidart"));
						}
						catch(NullPointerException e){
							e.printStackTrace();
						}

						try{artcod=artdetails.get("artcod");}catch(NullPointerException e){e.printStackTrace();}

						// A matching tabppc row overrides the product prices. Its price goes red
						// when ppcven is below the product cost, light orange for a general row
						// with ppccli "0", and light blue for a client row; the discount box goes
						// blue when ppcdsc is above 0 and red otherwise.
						if (ppcdetails.size() != 0) {
							System.out.println("PPC " + ppcdetails.get("ppcref"));
							txtDesconto.setText("0");
							try {
								if(LoginActivity.ivaencomenda.startsWith("S")){
									txtPrc.setText(ppcdetails.get("ppcven"));}
                                else{
									txtPrc.setText(ppcdetails.get("ppcsiva"));}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							try {
								txtDesconto.setText(ppcdetails.get("ppcdsc"));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							if (Float.parseFloat(ppcdetails.get("ppcven")) < Float.parseFloat(artdetails.get("artcst"))){
								txtPrc.setBackgroundColor(getResources().getColor(R.color.vermelho));
							}else if (ppcdetails.get("ppccli").equalsIgnoreCase("0")){
								txtPrc.setBackgroundColor(getResources().getColor(R.color.laranjaclaro));
							}else{
								txtPrc.setBackgroundColor(getResources().getColor(R.color.azulbebe));
							}
							// destaca se a tabela de preços tem desconto indicado
							if (Float.parseFloat(ppcdetails.get("ppcdsc")) > 0) {
								txtDesconto.setBackgroundColor(getResources().getColor(R.color.azulbebe));
							}else{
								txtDesconto.setBackgroundColor(getResources().getColor(R.color.vermelho));
							}
							Log.d("Verifica Preço:", String.valueOf(Float.parseFloat(ppcdetails.get("ppcven")) < Float.parseFloat(artdetails.get("artcst"))));
						} else {
							// Without a tabppc row the price comes from column artprcNciva, or
							// artprcNsiva when prices exclude VAT, together with artdscN, where N
							// is priceline from 1 to 15; priceline 3, for example, reads
							// artprc3civa and artdsc3.
							System.out.println("ART " +artdetails.get("pidart") + " PRCLIN " + clidetails.get("cliprice") + " PRC1 "+ artdetails.get("artprc1civa"));
							try {
								txtPrc.setText("0");
								if(LoginActivity.ivaencomenda.startsWith("S")){
								//Preco c/Iva
								if (Float.parseFloat(priceline.toString()) == 1) {
									txtPrc.setText(artdetails.get("artprc1civa"));
									txtDesconto.setText(artdetails.get("artdsc1"));
								} else if (Float.parseFloat(priceline.toString()) == 2) {
									txtPrc.setText(artdetails.get("artprc2civa"));
									txtDesconto.setText(artdetails.get("artdsc2"));
								} else if (Float.parseFloat(priceline.toString()) == 3) {
									txtPrc.setText(artdetails.get("artprc3civa"));
									txtDesconto.setText(artdetails.get("artdsc3"));
								} else if (Float.parseFloat(priceline.toString()) == 4) {
									txtPrc.setText(artdetails.get("artprc4civa"));
									txtDesconto.setText(artdetails.get("artdsc4"));
								} else if (Float.parseFloat(priceline.toString()) == 5) {
									txtPrc.setText(artdetails.get("artprc5civa"));
									txtDesconto.setText(artdetails.get("artdsc5"));
								} else if (Float.parseFloat(priceline.toString()) == 6) {
									txtPrc.setText(artdetails.get("artprc6civa"));
									txtDesconto.setText(artdetails.get("artdsc6"));
								} else if (Float.parseFloat(priceline.toString()) == 7) {
									txtPrc.setText(artdetails.get("artprc7civa"));
									txtDesconto.setText(artdetails.get("artdsc7"));
								} else if (Float.parseFloat(priceline.toString()) == 8) {
									txtPrc.setText(artdetails.get("artprc8civa"));
									txtDesconto.setText(artdetails.get("artdsc8"));
								} else if (Float.parseFloat(priceline.toString()) == 9) {
									txtPrc.setText(artdetails.get("artprc9civa"));
									txtDesconto.setText(artdetails.get("artdsc9"));
								} else if (Float.parseFloat(priceline.toString()) == 10) {
									txtPrc.setText(artdetails.get("artprc10civa"));
									txtDesconto.setText(artdetails.get("artdsc10"));
								} else if (Float.parseFloat(priceline.toString()) == 11) {
									txtPrc.setText(artdetails.get("artprc11civa"));
									txtDesconto.setText(artdetails.get("artdsc11"));
								} else if (Float.parseFloat(priceline.toString()) == 12) {
									txtPrc.setText(artdetails.get("artprc12civa"));
									txtDesconto.setText(artdetails.get("artdsc12"));
								} else if (Float.parseFloat(priceline.toString()) == 13) {
									txtPrc.setText(artdetails.get("artprc13civa"));
									txtDesconto.setText(artdetails.get("artdsc13"));
								} else if (Float.parseFloat(priceline.toString()) == 14) {
									txtPrc.setText(artdetails.get("artprc14civa"));
									txtDesconto.setText(artdetails.get("artdsc14"));
								} else if (Float.parseFloat(priceline.toString()) == 15) {
									txtPrc.setText(artdetails.get("artprc15civa"));
									txtDesconto.setText(artdetails.get("artdsc15"));
								}
									// A nonzero price line that yields a nonzero price is marked
									// yellow. Otherwise the base sale price, artven with VAT or
									// artsiva without, is used and marked silver, which covers
									// priceline 0, values above 15 and empty columns.
									if (Float.parseFloat(priceline.toString()) != 0 && Float.parseFloat(txtPrc.getText().toString())!=0){
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}else{
										txtPrc.setText(artdetails.get("artven"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									}
								}else{
									//Preco S/Iva das Tabelas
									if (Float.parseFloat(priceline.toString()) == 1) {
										txtPrc.setText(artdetails.get("artprc1siva"));
										txtDesconto.setText(artdetails.get("artdsc1"));
									} else if (Float.parseFloat(priceline.toString()) == 2) {
										txtPrc.setText(artdetails.get("artprc2siva"));
										txtDesconto.setText(artdetails.get("artdsc2"));
									} else if (Float.parseFloat(priceline.toString()) == 3) {
										txtPrc.setText(artdetails.get("artprc3siva"));
										txtDesconto.setText(artdetails.get("artdsc3"));
									} else if (Float.parseFloat(priceline.toString()) == 4) {
										txtPrc.setText(artdetails.get("artprc4siva"));
										txtDesconto.setText(artdetails.get("artdsc4"));
									} else if (Float.parseFloat(priceline.toString()) == 5) {
										txtPrc.setText(artdetails.get("artprc5siva"));
										txtDesconto.setText(artdetails.get("artdsc5"));
									} else if (Float.parseFloat(priceline.toString()) == 6) {
										txtPrc.setText(artdetails.get("artprc6siva"));
										txtDesconto.setText(artdetails.get("artdsc6"));
									} else if (Float.parseFloat(priceline.toString()) == 7) {
										txtPrc.setText(artdetails.get("artprc7siva"));
										txtDesconto.setText(artdetails.get("artdsc7"));
									} else if (Float.parseFloat(priceline.toString()) == 8) {
										txtPrc.setText(artdetails.get("artprc8siva"));
										txtDesconto.setText(artdetails.get("artdsc8"));
									} else if (Float.parseFloat(priceline.toString()) == 9) {
										txtPrc.setText(artdetails.get("artprc9siva"));
										txtDesconto.setText(artdetails.get("artdsc9"));
									} else if (Float.parseFloat(priceline.toString()) == 10) {
										txtPrc.setText(artdetails.get("artprc10siva"));
										txtDesconto.setText(artdetails.get("artdsc10"));
									} else if (Float.parseFloat(priceline.toString()) == 11) {
										txtPrc.setText(artdetails.get("artprc11siva"));
										txtDesconto.setText(artdetails.get("artdsc11"));
									} else if (Float.parseFloat(priceline.toString()) == 12) {
										txtPrc.setText(artdetails.get("artprc12siva"));
										txtDesconto.setText(artdetails.get("artdsc12"));
									} else if (Float.parseFloat(priceline.toString()) == 13) {
										txtPrc.setText(artdetails.get("artprc13siva"));
										txtDesconto.setText(artdetails.get("artdsc13"));
									} else if (Float.parseFloat(priceline.toString()) == 14) {
										txtPrc.setText(artdetails.get("artprc14siva"));
										txtDesconto.setText(artdetails.get("artdsc14"));
									} else if (Float.parseFloat(priceline.toString()) == 15) {
										txtPrc.setText(artdetails.get("artprc15siva"));
										txtDesconto.setText(artdetails.get("artdsc15"));
									}
									if (Float.parseFloat(priceline.toString()) != 0 && Float.parseFloat(txtPrc.getText().toString())!=0){
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}else{
										txtPrc.setText(artdetails.get("artsiva"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									}
								}
								// validacao desconto do cliente com maior peso do que o desconto do produto
								if (Float.parseFloat(clidetails.get("clidsc")) >0 && Float.parseFloat(clidetails.get("clidsc"))>Float.parseFloat(artdetails.get("artdsc"))) {
									txtDesconto.setText(clidetails.get("clidsc"));
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.amarelo));
								}else if(Float.parseFloat(priceline.toString())== Float.parseFloat(LoginActivity.dbprice.toString()) && Float.parseFloat(artdetails.get("artdsc"))>Float.parseFloat(clidetails.get("clidsc"))){
									txtDesconto.setText(artdetails.get("artdsc"));
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.prata));
								}
							}catch(NullPointerException e){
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
						// The three fields are cleared before being read again, so a lookup that
						// fails part way leaves them null, never holding the previous product's
						// values.
						try {
							tencref = null;
							tenctaxiva = null;
							tenccodiva = null;
							tencref = artdetails.get("pidart");
							tenctaxiva = artdetails.get("artivatax");
							tenccodiva = artdetails.get("artiva");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						LoginActivity.ivaencomenda.startsWith("S");
					}
				}
				txtPrc.toString();
				// An empty discount becomes "0", because lancalinha parses this box as a number.
				if(txtDesconto.getText().toString().trim().length() == 0) {
					txtDesconto.setText("0");
				}
                // After a pick from a filtered list, a fake down and up touch at the box's corner
                // is sent to the quantity box; since the box takes no focus, this runs its click
                // listener and opens the quantity NumPad at once.
                if(flagart==true&&spinnerart.getSelectedItemPosition()>1){
                    txtQnt.requestFocus();
                    long downTime = SystemClock.uptimeMillis();
                    long eventTime = SystemClock.uptimeMillis();
                    int metaState = 0;
                    MotionEvent evt = MotionEvent.obtain(
                    downTime, 
                    eventTime, 
                    MotionEvent.ACTION_DOWN, 
                    0, 
                    0, 
                    metaState
                    );
                    txtQnt.dispatchTouchEvent(evt);
                    evt = MotionEvent.obtain(
                    eventTime, 
                    eventTime, 
                    MotionEvent.ACTION_UP, 
                    0, 
                    0, 
                    metaState
                    );
                    txtQnt.dispatchTouchEvent(evt);
                }
			}
 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			 
		});

	spinnercli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			Log.d("Cliente Spinner: ", spinnercli.getSelectedItem().toString());
			Log.d("Cliente COD: ", codigocliente);
			Log.d("Cliente NOME: ", nomecliente);
            // Before a document exists, picking another client resets the address to "0", since
            // addresses belong to a client; the client's earlier lines are then listed.
            if(pid.length()==0) {filial="0";btnMorada.setText("0");}
			CarregaLinhasAnteriores();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	});
	Intent i = getIntent();
	// The extras are written to static fields, so they replace whatever an earlier instance left
	// there. pid "" means a new document, and serie, encser and estadoenc must be present because
	// they are used below without null checks.
	pid = i.getStringExtra("pid");
	pidcli = i.getStringExtra("pidcli");
	serie = i.getStringExtra("serie");
	encser = i.getStringExtra("encser");
	estadoenc = i.getStringExtra("estadoenc");
	if (i.hasExtra("cliente")) {cliente=i.getIntExtra("cliente", 0);}
    System.out.println(pid);
    System.out.println(pidcli);
	String tipreceb="Orcamento";
	System.out.println(tipreceb);
	// A document is editable only when its serie starts with the user's series. For the 3bc
	// connectors the prefix is the first four characters of dbcodorc followed by the vendor number
	// padded to two digits; dbvendedor "7" adds "07". A mismatch sets estadoenc to "0".
	if(!LoginActivity.dbconnector.startsWith("3bc")) {
		if (!serie.startsWith(LoginActivity.dbserie)) {estadoenc = "0";}
	}else{
		String dbvendedor=String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor));
		String prenchvl=LoginActivity.dbcodorc.substring(0, 4)+dbvendedor;
		if (!serie.startsWith(prenchvl)) {estadoenc = "0";}
	}
	
	// An existing document already has a client, so the client filter is hidden and disabled.
	if(pid.length()>0){
	btnFiltro.setEnabled(false);
	txtFiltro.setEnabled(false);
	btnFiltro.setVisibility(View.GONE);
	txtFiltro.setVisibility(View.GONE);
	}
	if(estadoenc.equals("0")){
	btnInserelinha.setEnabled(false);
	btnFinalizar.setEnabled(false);
	}

	Log.d("Pid :", "Pid : "+pid+" Serie : "+serie  +" CodEnc : "+encser);
	DetalhesEncomenda = new ArrayList<HashMap<String, String>>();
	if(LoginActivity.dboffline.startsWith("1")){
		// unidades divides the stored quantity by factor for display, and serie and encser are
		// part of the key, so lines of another series with the same number are not listed.
		DatabaseHandler.myquery = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM taborc WHERE dbprofile LIKE "+sqlText(LoginActivity.dbprofile)+" and encnum LIKE "+sqlText(pid)+" and serie like "+sqlText(serie)+" and encser like "+sqlText(encser)+" " ;
		Log.e("Query Linhas Init : ", DatabaseHandler.myquery);
		ArrayList<HashMap<String, String>> orcamentonew = db.getOrcamentosDetails(1);
		
		if (orcamentonew.size() != 0) {
			// With prices including VAT the list shows encpciva and enctotal; otherwise it shows
			// encpsiva and encbase in the same views, so list columns always match the entry mode.
			if(LoginActivity.ivaencomenda.startsWith("S")){
			ListAdapter2Cor adapter = new ListAdapter2Cor(
					EditDetalhesOrcamentoActivity.this, orcamentonew,
					R.layout.list_detalhe_documentos, new String[] { "encnum", "enclin", "encref", "encnome", "encqnt", "encpciva", "encdesc", "enctotal", "encestado", "enctaxiva","encuni", "enclot", "serie", "encobs", "encds1", "encds2", "factor", "unidades" }, new int[] { R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr,
							R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades});
			lvlinhas.setAdapter(adapter);

			}
			else{
			ListAdapter2Cor adapter = new ListAdapter2Cor(
					EditDetalhesOrcamentoActivity.this, orcamentonew,
					R.layout.list_detalhe_documentos, new String[] { "encnum", "enclin", "encref", "encnome", "encqnt", "encpsiva", "encdesc", "encbase", "encestado", "enctaxiva", "encuni", "enclot", "serie", "encobs", "encds1", "encds2", "factor", "unidades" }, new int[] { R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr,
                            R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades});
			lvlinhas.setAdapter(adapter);
			}
		}
		// Loads the clients even when the document has no lines yet, which also cascades into the
		// families.
		CarregaClientes();
	}

	lvenc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
		// Tapping an earlier line puts "##" and its code in the product filter, which triggers an
		// exact code search when live filtering is on, and then asks for the quantity of the new
		// line.
		txtFiltroProduto.setText("##"+((TextView) view.findViewById(R.id.ref)).getText().toString());
			NumPadActivity numPad = new NumPadActivity();
			numPad.show(EditDetalhesOrcamentoActivity.this, "Insira a Quantidade", numPad.TEXT, new NumPadActivity.numbPadInterface() {

				@Override
				public String numPadInputValue(String value) {
					txtQnt.setText(value.toString());
					txtFiltroProduto.clearFocus();
					txtNota.requestFocus();
					return null;
				}

				@Override
				public String numPadCanceled() {
					AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Cancelado");
					return null;
				}
			});
		}
	});

	lvlinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// The row's data is read back from its text views, so the edit uses what the list
			// shows, including the rounded quantity and price.
			pidlin=((TextView)view.findViewById(R.id.pidlin)).getText().toString();
			nomeartigo=((TextView)view.findViewById(R.id.dcr)).getText().toString();
			aqnt=((TextView)view.findViewById(R.id.qnt)).getText().toString();
			apunit=((TextView)view.findViewById(R.id.punit)).getText().toString();
			alindsc=((TextView)view.findViewById(R.id.lindsc)).getText().toString();
			alinds1=((TextView)view.findViewById(R.id.linds1)).getText().toString();
			alinds2=((TextView)view.findViewById(R.id.linds2)).getText().toString();
			alintot=((TextView)view.findViewById(R.id.lintot)).getText().toString();
			aiva=((TextView)view.findViewById(R.id.iva)).getText().toString();
			anota=((TextView)view.findViewById(R.id.encobs)).getText().toString();
			aref=((TextView)view.findViewById(R.id.ref)).getText().toString();
			afactor=((TextView)view.findViewById(R.id.factor)).getText().toString();
			String estadolin=((TextView)view.findViewById(R.id.estado)).getText().toString();
			// Only lines whose state starts with "9", the state every insert writes, can be
			// changed, and only in offline mode. Lines with code "*" are note lines and can only
			// be deleted.
			if(LoginActivity.dboffline.startsWith("1")&&estadolin.toString().startsWith("9")) {
				if(((TextView) view.findViewById(R.id.ref)).getText().toString().equals("*")) {
					new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
							.setTitle("Eliminar?")
							.setMessage("Deseja mesmo Eliminar?")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// limpalinha = 1 lets CarregaLinhas close the screen when this
									// was the last line.
									db.deletelinhaOrc(LoginActivity.dbprofile,pid, pidlin, encser, serie);
									limpalinha=1;
									CarregaLinhas();
								}
							}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}else {
					new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
						.setTitle("Editar Linha?")
						.setMessage("Escolha a opção desejada!")
						.setPositiveButton("Editar", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, final int which) {

								// The txt* fields are pointed at the dialog's views while the
								// dialog is open, and both dialog buttons point them back to the
								// screen's views. Leaving out that rebinding would send later
								// reads and writes to the closed dialog.
								LayoutInflater inflaterdep1 = LayoutInflater.from(EditDetalhesOrcamentoActivity.this);
								final View yourCustomView = inflaterdep1.inflate(R.layout.pedeqnt, null);
								txtIva=(EditText)yourCustomView.findViewById(R.id.inputiva);
								txtCusto=(EditText)yourCustomView.findViewById(R.id.inputcst);
								txtRef=(EditText)yourCustomView.findViewById(R.id.inputpid);
								txtQnt=(EditText)yourCustomView.findViewById(R.id.inputqnt);
								txtPrc=(EditText)yourCustomView.findViewById(R.id.inputprc);
								txtDesconto=(EditText)yourCustomView.findViewById(R.id.inputdsc);
								txtNota=(EditText)yourCustomView.findViewById(R.id.inputnota);
								txtIva.setText(aiva);
								// For sage connectors the stored quantity is shown divided by
								// factor, for example 24 with factor 12 shows 2; saving multiplies
								// by factor again.
								if(LoginActivity.dbconnector.startsWith("sage")){
									if (Float.parseFloat(afactor)>0&&Float.parseFloat(aqnt)>0){
										txtQnt.setText(String.valueOf(df.format(Float.parseFloat(aqnt) / Float.parseFloat(afactor.trim()))));
									}else {txtQnt.setText(aqnt);}
								}else {txtQnt.setText(aqnt);}
								txtPrc.setText(apunit);
								// A chained discount shows its combined value in the box and the
								// "a+b" form in xnotas; encds1 and encds2 are preloaded so an
								// unchanged discount keeps both parts.
								if(alinds2.equalsIgnoreCase("0")){txtDesconto.setText(alindsc);}
								else{txtDesconto.setText(alindsc);fulldesc=alinds1+"+"+alinds2;
								((TextView) yourCustomView.findViewById(R.id.xnotas)).setText(fulldesc);
								}
								encds1=alinds1;
								encds2=alinds2;
								txtNota.setText(anota);
								// Without paltprc or paltdsc permission the price or discount box
								// is disabled in the dialog.
								if(LoginActivity.paltprc.equals("0")) {txtPrc.setEnabled(false);}
								if(LoginActivity.paltdsc.equals("0")) {txtDesconto.setEnabled(false);}

								txtQnt.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
								txtQnt.setFocusable(false);
								txtQnt.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
										NumPadActivity numPad = new NumPadActivity();
										numPad.setAdditionalText("Indique a Qnt!");
										numPad.value=txtQnt.getText().toString();
										numPad.show(EditDetalhesOrcamentoActivity.this,"",numPad.TEXT,new NumPadActivity.numbPadInterface() {

											@Override
											public String numPadInputValue(String value) {
												String txt=value.toString();
												if (AppStatus.isNumeric(txt)) {
												if( Float.parseFloat(txt.toString().trim()) > 0 ) {
													txtQnt.setText(txt);
												}else {
													txtQnt.setText("1");
												}
												}else{
													txtQnt.setText("1");
												}
												return null;
											}

											@Override
											public String numPadCanceled() {
												AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
												return null;
											}
										});
									}
								});

								txtDesconto.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
								txtDesconto.setFocusable(false);
								txtDesconto.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
										NumPadActivity numPad = new NumPadActivity();
										numPad.setAdditionalText("Indique o Desconto!");
										numPad.value=txtDesconto.getText().toString();
										numPad.show(EditDetalhesOrcamentoActivity.this, "", numPad.DISCOUNT, new NumPadActivity.numbPadInterface() {

											@Override
											public String numPadInputValue(String value) {
												String txt = value.toString();
												if (txt.length() > 0 && !txt.equalsIgnoreCase(".") && !txt.equalsIgnoreCase("+")) {
													if (txt.contains("+")) {
														txt=txt.replace("++", "+").replace("++", "+").replace("++", "+");
														fulldesc=txt;
														((TextView) yourCustomView.findViewById(R.id.xnotas)).setText(fulldesc);
														String[] partes = txt.split("\\+");
														encds1 = partes[0];
														encds2 = partes.length > 1 ? partes[1] : "0";
														txt=String.valueOf(
																df.format(100f-(100f-Float.parseFloat(encds1))/100f*((100f-Float.parseFloat(encds2))/100f*100f)));
														txt=txt.replace(",",".");
													} else {
														fulldesc="";
														((TextView) yourCustomView.findViewById(R.id.xnotas)).setText(fulldesc);
														encds1 = txt;
														encds2 = "0";
													}
													if (Float.parseFloat(txt.toString().trim()) > 0 && Float.parseFloat(txt.toString().trim()) <= 100) {
														txtDesconto.setText(txt);
													} else {
														txtDesconto.setText("0");
													}
												} else {
													txtDesconto.setText("0");
												}
												// After the combination step a positive result is
												// shown again as txt, and zero or a negative value
												// becomes "0".
												if( Float.parseFloat(txtDesconto.getText().toString().trim()) > 0 ) {
													txtDesconto.setText(txt);
												}else {
													txtDesconto.setText("0");
												}
												return null;
											}

											@Override
											public String numPadCanceled() {
												AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
												return null;
											}
										});
									}
								});

								txtPrc.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
						txtPrc.setFocusable(false);
						txtPrc.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
								NumPadActivity numPad = new NumPadActivity();
								numPad.setAdditionalText("Indique o P.Unit!");
								numPad.value=txtPrc.getText().toString();
								numPad.show(EditDetalhesOrcamentoActivity.this,"",numPad.TEXT,new NumPadActivity.numbPadInterface() {

									@Override
									public String numPadInputValue(String value) {
										String txt=value.toString();
										if( Float.parseFloat(txt.toString().trim()) > 0 ) {
											txtPrc.setText(txt);
										}else {
											txtPrc.setText("0");
										}
										return null;
									}

									@Override
									public String numPadCanceled() {
										AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
										return null;
									}
								});
							}
						});
						new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
								.setTitle(nomeartigo)
								.setView(yourCustomView)
								.setPositiveButton(R.string.lanca,
										new DialogInterface.OnClickListener(){
											public void onClick(final DialogInterface dialogfam, final int which){

												String codigofamilia=namefam;
												String Input = txtQnt.getText().toString();
												String Prc = txtPrc.getText().toString();
												String Desc = txtDesconto.getText().toString();
												String Nota = txtNota.getText().toString();
												String ivav = txtIva.getText().toString();

												// A positive factor multiplies the edited quantity
												// back to stored units, for example 2 * 12 = 24.
												if (afactor.trim().length() > 0 && Float.parseFloat(afactor) > 0) {
													Input = String.valueOf(df.format(Float.parseFloat(Input) * Float.parseFloat(afactor.trim())));}
												Input.equals("2016");
											try{
												if(Input.length()==0){
													AppStatus.Mensagem(getApplicationContext(), "Quantidade Inválida.");
													return;
												}
											}catch(NullPointerException e){
												e.printStackTrace();
											}
											try{
												Desc.length();
											}catch(NullPointerException e){
												e.printStackTrace();
											}
											try{
												if(Prc.length()==0){
													AppStatus.Mensagem(getApplicationContext(), "Preço Unitário Inválida.");
													return;
												}
											}catch(NullPointerException e){
												e.printStackTrace();
											}

											// The update targets the tapped line of this document,
											// and maxnum and maxlin are set to its number and
											// line.
											maxnum=pid;
											maxlin=pidlin;
											CustomToast customtoast = new CustomToast();
											CustomToast.showToastMessage(EditDetalhesOrcamentoActivity.this,"Alterando Linha.");
												queryValues = new HashMap<String, String>();
												queryValuesn = new HashMap<String, String>();
												float ttotal=0;
												float tbase=0;
												float tiva=0;
												// Worked number with VAT at 23: a price of 12.3
												// gives the net 12.3/1.23 = 10. With quantity 2 and
												// discount 10, the base is 20 - 2 = 18, the VAT is
												// 18*0.23 = 4.14 and the total is 22.14. Without VAT
												// the typed 10 is the net price and 12.3 is stored
												// as the gross price.
												if(LoginActivity.ivaencomenda.startsWith("S")){
													tencprcalt=String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) / (Float.parseFloat(ivav.trim()) / 100 + 1)).replaceAll(",", "."));
													tbase=(Float.parseFloat(tencprcalt)*Float.parseFloat(Input)) - ((Float.parseFloat(tencprcalt)*Float.parseFloat(Input))*(Float.parseFloat(txtDesconto.getText().toString().trim())/100));
													ttotal=(Float.parseFloat(tencprcalt)*Float.parseFloat(Input)) - ((Float.parseFloat(tencprcalt)*Float.parseFloat(Input))*(Float.parseFloat(txtDesconto.getText().toString().trim())/100));
													tiva=tbase*(Float.parseFloat(ivav.trim())/100);
													ttotal=tbase+tiva;
												}else{
													tencprcalt=String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(ivav.trim()) / 100 + 1)));
													tbase=(Float.parseFloat(txtPrc.getText().toString().trim())*Float.parseFloat(Input)) - ((Float.parseFloat(txtPrc.getText().toString().trim())*Float.parseFloat(Input))*(Float.parseFloat(txtDesconto.getText().toString().trim())/100));
													tiva=tbase*(Float.parseFloat(ivav.trim())/100);
													ttotal=tbase+tiva;
												}
												queryValues.put("encser", encser);
												queryValues.put("encnum", maxnum.trim());
												queryValues.put("encqnt", Input.replaceAll(",", "."));
												if(LoginActivity.ivaencomenda.startsWith("S")){
													queryValues.put("encpciva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()))).replaceAll(",", "."));
													queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));}
												else{
													queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
													queryValues.put("encpsiva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString()))).replaceAll(",", "."));}
												queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
												queryValues.put("encds1", encds1.replaceAll(",", "."));
												queryValues.put("encds2", encds2.replaceAll(",", "."));
												queryValues.put("encds0", encds0.replaceAll(",", "."));
												queryValues.put("enctotal", String.valueOf(df.format(ttotal)).replaceAll(",", "."));
												queryValues.put("encbase", String.valueOf(df.format(tbase)).replaceAll(",", "."));
												queryValues.put("enciva", String.valueOf(df.format(tiva)).replaceAll(",", "."));
												queryValues.put("enclin", maxlin.trim());
												queryValues.put("encestado", "9");
												queryValues.put("encobs", Nota);
												// An empty factor is stored as "1" so that the
												// division in the line list has a nonzero divisor.
												if (afactor.isEmpty()) {
													afactor = "1";
												}
												queryValues.put("factor", afactor);
													// Here DatabaseHandler.myquery carries the profile,
													// not SQL, for updatelinhaOrc to read.
													DatabaseHandler.myquery = LoginActivity.dbprofile;
													db.updatelinhaOrc(queryValues, serie);
												CarregaLinhas();
													txtIva=(EditText)findViewById(R.id.inputiva);
													txtCusto=(EditText)findViewById(R.id.inputcst);
													txtRef=(EditText)findViewById(R.id.inputpid);
													txtQnt=(EditText)findViewById(R.id.inputqnt);
													txtPrc=(EditText)findViewById(R.id.inputprc);
													txtDesconto=(EditText)findViewById(R.id.inputdsc);
													txtNota=(EditText)findViewById(R.id.inputnota);

											}
										}).setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener(){
											public void onClick(final DialogInterface dialogfam, final int which){
												txtIva=(EditText)findViewById(R.id.inputiva);
												txtCusto=(EditText)findViewById(R.id.inputcst);
												txtRef=(EditText)findViewById(R.id.inputpid);
												txtQnt=(EditText)findViewById(R.id.inputqnt);
												txtPrc=(EditText)findViewById(R.id.inputprc);
												txtDesconto=(EditText)findViewById(R.id.inputdsc);
												txtNota=(EditText)findViewById(R.id.inputnota);
											}
										}).show();
							}
						}).setNeutralButton("Anular", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// Removes the line from this document and series; CarregaLinhas
								// then reloads, or closes the screen when no lines remain.
								db.deletelinhaOrc(LoginActivity.dbprofile,pid, pidlin, encser, serie);
								limpalinha=1;
								CarregaLinhas();
							}
						}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, final int which){
							}
						}).show();
				}

		}else{AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Não Permitido. Documento já integrado.");
    }
			
		}
	});

	}

    /**
     * Adds the current entry as one line of the open document, and a note line when a note is
     * typed. It checks the client and the document state, allocates a document or line number,
     * works out the net, VAT and total amounts, inserts the rows, resets the entry fields and
     * reloads the list.
     */
    public void lancalinha()
    {
        // For sage connectors the typed quantity is scaled into lqnt as units times qntemb,
        // e.g. 2 with qntemb 6 becomes 12; the field keeps what was typed.
        String qnt = txtQnt.getText().toString();
        if (LoginActivity.dbconnector.startsWith("sage"))
        {
            if (qnt.length() > 0 && Float.parseFloat(qnt) > 0 && qntemb >0)
            {
                qnt = String.valueOf(df.format(Float.parseFloat(qnt) * qntemb));
            }
        }

        String slinha = spinner.getSelectedItem().toString();
        String lqnt = qnt;
        String lprc = txtPrc.getText().toString();
        String ldesc = txtDesconto.getText().toString();
        String lnota = txtNota.getText().toString();
        String lcli = nomecliente.toString();



        // Nothing is stored without a client or when the document is read-only.
        if (codigocliente.length() > 0 && !estadoenc.equals("0")) {


            if (lqnt.length() > 0 && codigoartigo.length() > 0 && codigocliente.length()>0 && codigofamilia.length()>0 && !estadoenc.equals("0")) {

                flagart = false;

                try {
                    if (nomeartigo.toString().length() == 0) {
                        AppStatus.Toast(this, "Tem que escolher um Artigo.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {
                    // A client name starting with "Cliente" counts as no client chosen.
                    if (lcli.toString().startsWith("Cliente")) {
                        AppStatus.Toast(this, "Escolha o Cliente.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {
                    // The family check applies only in online mode.
                    if (slinha.toString().startsWith("Familia") && LoginActivity.dboffline.startsWith("0")) {
                        AppStatus.Toast(this, "Escolha a Familia.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if (lqnt.length() == 0) {
                        AppStatus.Mensagem(getApplicationContext(), "Quantidade Inválida.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    ldesc.length();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if (lprc.length() == 0) {

                        AppStatus.Mensagem(getApplicationContext(), "Preço Unitário Inválida.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }


            if (LoginActivity.dboffline.startsWith("1")) {

                // The first line of a new document takes the largest encnum for this profile and
                // series plus one, for example 41 gives 42; an empty table gives COALESCE 0 and so
                // 1. Setting the static pid here ties every later line to this number.
                if (pid.length() == 0) {
                    encnova = 1;
                    DatabaseHandler.myquery = "select COALESCE(MAX(encnum), 0) as encnum from taborc where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
                    HashMap<String, String> toEdit = db.max();
                    if (toEdit.size() != 0) {
                        try {
                            maxnum = toEdit.get("conta");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        maxnum = String.valueOf(Integer.parseInt(maxnum) + 1);
                        pid = maxnum;
                    } else {
                        maxnum = "1";
                        pid = maxnum;
                    }

                    Log.e("Pid novo : ", pid);

                    maxlin = "1";

                } else {
                    // Further lines take the document's largest enclin plus one, for example 3
                    // gives 4, and keep the number in pid.
                    encnova = 0;
                    maxnum = pid;

                    DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin from taborc where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
                    HashMap<String, String> toEdit = db.max();
                    if (toEdit.size() != 0) {
                        try {
                            maxlin = toEdit.get("conta");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        maxlin = String.valueOf(Integer.parseInt(maxlin) + 1);
                    } else {
                        maxlin = "1";
                    }

                }

                tencclicod = codigocliente.toString();
                pidcli = codigocliente.toString();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                queryValues = new HashMap<String, String>();
                queryValuesn = new HashMap<String, String>();


                if (txtQnt.getText().toString().trim().length() > 0 && codigoartigo.trim().length() > 0) {

                    // For sage the quantity is scaled again by factor; typed 2 with qntemb 6 and
                    // factor 1 is stored as 12.
                    if (LoginActivity.dbconnector.startsWith("sage"))
                    {
                        if (factor > 0 && Float.parseFloat(lqnt.trim()) > 0) {
                            lqnt = String.valueOf(df.format(Float.parseFloat(lqnt.trim()) * factor));
                            txtQnt.getText().toString().trim();
                        }
                    }

                    float totaldiva, totalivaline, totalline;



                    // With VAT, the net unit price is rounded to three decimals by df before use;
                    // 10/1.23 = 8.130081 becomes 8.13, and quantity and discount apply to that
                    // rounded value. Without VAT the typed price is the net price and the gross
                    // price is derived from it.
                    if (LoginActivity.ivaencomenda.startsWith("S")) {
                        tencprcalt = String.valueOf(df.format((Float.parseFloat(txtPrc.getText().toString().trim()) / ((Float.parseFloat(tenctaxiva.trim()) / 100) + 1)))).replaceAll(",", ".");

                        totalline = Float.parseFloat(tencprcalt) * Float.parseFloat(lqnt.trim()) - (Float.parseFloat(tencprcalt) * Float.parseFloat(lqnt.trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totaldiva = Float.parseFloat(tencprcalt) * Float.parseFloat(lqnt.trim()) - (Float.parseFloat(tencprcalt) * Float.parseFloat(lqnt.trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totalivaline = totaldiva * (Float.parseFloat(tenctaxiva.trim()) / 100);
                        totalline = totalivaline + totalline;
                    } else {
                        tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * ((Float.parseFloat(tenctaxiva.trim()) / 100) + 1)));
                        totalline = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(lqnt.trim()) - (Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(lqnt.trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totaldiva = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(lqnt.trim()) - (Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(lqnt.trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totalivaline = totaldiva * (Float.parseFloat(tenctaxiva.trim()) / 100);
                        totalline = totalivaline + totalline;
                    }

                    // All amounts are written with '.' as the decimal separator whatever the
                    // locale, because df uses the locale's separator.
                    queryValues.put("encser", encser);
                    queryValues.put("serie", serie);
                    queryValues.put("encnum", maxnum.trim());
                    queryValues.put("encref", tencref.trim());
                    queryValues.put("encnome", nomeartigo);
                    queryValues.put("encqnt", lqnt.trim().replaceAll(",", "."));

                    if (LoginActivity.ivaencomenda.startsWith("S")) {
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
                    queryValues.put("enctotal", String.valueOf(df.format(totalline)).replaceAll(",", "."));
                    queryValues.put("encbase", String.valueOf(df.format(totaldiva)).replaceAll(",", "."));
                    queryValues.put("enciva", String.valueOf(df.format(totalivaline)).replaceAll(",", "."));
                    queryValues.put("enctaxiva", tenctaxiva.trim());
                    queryValues.put("enccodiva", tenccodiva.trim());
                    queryValues.put("encclicod", tencclicod.trim());
                    queryValues.put("encclinom", nomecliente);


                    // A new document is dated today; lines added to an existing one reuse dataenc,
                    // which CarregaLinhas loads, so the whole document carries one date.
                    if (encnova == 1) {
                        queryValues.put("encdata", sdf.format(new Date()));
                    } else {
                        queryValues.put("encdata", dataenc);
                    }


                    // An empty cost is stored as "0".
                    String cst = txtCusto.getText().toString().trim();
                    if (cst.length() == 0) {
                        cst = "0";
                    }

                    queryValues.put("enccst", cst);
                    queryValues.put("enclin", maxlin.trim());
                    queryValues.put("encestado", "9");
                    queryValues.put("dbprofile", LoginActivity.dbprofile);

                    // Lines entered here carry no colour, size or lot; the colour and size screen
                    // is the path for those values.
                    queryValues.put("enccor", "");
                    queryValues.put("enctam", "");

                    queryValues.put("encfil", filial);


                    queryValues.put("encuni", unidade);

                    // factor is stored so that the line lists and the edit dialog can turn the
                    // stored quantity back into sale units.
                    queryValues.put("factor", String.valueOf(factor));
                    queryValues.put("enclot", "");
                    queryValues.put("encobs", lnota);
                    new CustomToast();
                    CustomToast.showToastMessage(EditDetalhesOrcamentoActivity.this, "Artigo Adicionado.");


                    db.insertlinhaOrc(queryValues);


                }


                // A non-empty note becomes its own "*" line with zero amounts on the next line
                // number. For the 3bcsql connectors this happens only when no product code is set.
                if (lnota.length() > 0) {
                    if (!LoginActivity.dbconnector.startsWith("3bcsql") || (LoginActivity.dbconnector.startsWith("3bcsql") && codigoartigo.trim().length() == 0)){

                        DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin from taborc where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
                        HashMap<String, String> toEdit = db.max();
                        if (toEdit.size() != 0) {
                            try {
                                maxlin = toEdit.get("conta");
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            maxlin = String.valueOf(Integer.parseInt(maxlin) + 1);
                        } else {
                            maxlin = "1";
                        }

                        queryValuesn.put("encser", encser);
                        queryValuesn.put("serie", serie);
                        queryValuesn.put("encnum", maxnum.trim());
                        queryValuesn.put("encref", "*");
                        queryValuesn.put("encnome", lnota);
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
                            queryValuesn.put("encdata", sdf.format(new Date()));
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
                        CustomToast.showToastMessage(EditDetalhesOrcamentoActivity.this, "Comentário Adicionado.");


                        db.insertlinhaOrc(queryValuesn);

                    }

                }

                // Once a number exists the client can no longer change: the client filter is
                // hidden and the entry fields are reset for the next product, discount parts
                // included.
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
                    txtDesconto.setText("0");
                    encds1 = "0";
                    encds2 = "0";

                    txtFiltroProduto.requestFocus();


                }


                // voltei = 1 stops the reload chain from rebuilding the family spinner; the
                // product's artmsg, if any, is shown after the reload.
                voltei = "1";
                CarregaLinhas();

                if (msg.trim().length() != 0) AppStatus.Mensagem(this, msg);
            }

        }


    }

    /**
     * Sends sbemail as an HTML message to cemail on a worker thread, so sbemail must be filled
     * before this is called. The progress dialog is dismissed when the send ends;
     * failures are logged to file.
     */
    private void sendEmail(){

        //Show a progress dialog to the user
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Enviando Email");
        pd.setMessage("Aguarde");

        pd.show();


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The default account comes from MainScreenActivity and is replaced by the
                    // user's email account only when both user and password are non-blank after
                    // spaces are removed.
                    String muser = MainScreenActivity.muser;
                    String mpass = MainScreenActivity.mpass;

                    if (LoginActivity.emailuser.replace(" ","").trim().length()>0 && LoginActivity.emailpass.replace(" ","").trim().length()>0)
                    {
                        muser = LoginActivity.emailuser.replace(" ","").trim();
                        mpass = LoginActivity.emailpass.replace(" ","").trim();
                    }


                    GMailSenderV3 sender = new GMailSenderV3(muser, mpass);

                    sender.sendMail("Orçamento Registado",
                            sbemail.toString(),
                            muser, cemail, "text/html", "" , "");
                    //Make the dialog disappear
                    pd.dismiss();
                } catch (Exception e) {
                    Log.e("mylog", "Error: " + e.getMessage());
                    pd.dismiss();


                    // Send failures are only written to the log file; no message is shown to the
                    // user.
                    LogtoFile.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+" : Erro ao enviar email.: "+e.toString());


                }
            }

        }).start();
    }

    /**
     * Reloads the lines of an open document when returning from another screen, unless consulta
     * marks a look-only visit, which is skipped once and then reset.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.e("Voltei:", voltei);

        if (consulta == 0) {

            if (pid.length() > 0 || (pid.length() > 0 && voltei.startsWith("1"))) {
                btnFiltro.setEnabled(false);
                txtFiltro.setEnabled(false);

                btnFiltro.setVisibility(View.GONE);
                txtFiltro.setVisibility(View.GONE);

                txtFiltroProduto.setText("");
                txtNota.setText("");
                demb.setText("");
                txtDesconto.setText("0");


                txtFiltroProduto.requestFocus();

                CarregaLinhas();
            }

        } else {
            consulta = 0;
        }

    }

    /**
     * Clears the static price line and filter texts before closing, so the next instance does not
     * start filtered.
     */
    @Override
    public void onBackPressed() {
        priceline = "0";
        txtFiltro.setText("");
        txtFiltroProduto.setText("");
        finish();
    }

    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_detalhes_doc, menu);
        // The select-all entry is always hidden here, so its case in onOptionsItemSelected is
        // reachable only if another path makes it visible.
        menu.findItem(R.id.ic_action_select_all).setVisible(false);
        menu.findItem(R.id.action_calc).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }
	

	/**
	 * Home, the header toggle, the grid screens, print and calculator are handled inside the
	 * switch. Email breaks out of the switch to the code after it, which builds and sends the HTML
	 * message.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			priceline = "0";
			finish();
			return true;
		case R.id.action_esconde:
			// Oculta Cabecalho
			final LinearLayout laycab = (LinearLayout) findViewById(R.id.laycab);
			// Toggles the header layout between shown and gone.
			if (laycab.getVisibility() == laycab.VISIBLE) {
				laycab.setVisibility(laycab.GONE);
			} else {
				laycab.setVisibility(laycab.VISIBLE);
			}
			return true;
		case R.id.ic_action_select_all:
			if (codigoartigo.length() > 0 && codigocliente.length() > 0  	&& codigofamilia.length() >= 0 && !estadoenc.equals("0")) {
				Intent intent = new Intent(getApplicationContext(),	AllProductsCorTamActivity.class);
				intent.putExtra("pidfam", codigofamilia);
				intent.putExtra("namefam", nomefamilia);
				intent.putExtra("pidcli", codigocliente);
				intent.putExtra("namecli", nomecliente);
				intent.putExtra("pid", pid);
				intent.putExtra("tabela", "taborc");
				startActivityForResult(intent, 100);
 
			}
			return true;
		case R.id.action_lista:
			// The grid screen needs a client and a family on a writable document; without a
			// product the product extras are sent empty or "0".
			if (codigocliente.length() > 0 && codigofamilia.length() > 0  && !estadoenc.equals("0")) {
				pidcli = codigocliente.toString();
				Intent intent = new Intent(getApplicationContext(),	AllProductsCorTamActivity.class);
				intent.putExtra("clicod", codigocliente);
				intent.putExtra("pidcli", codigocliente);
				intent.putExtra("clinom", nomecliente);	
				intent.putExtra("famcod", codigofamilia);	
				if (codigoartigo.length()>0) {
					intent.putExtra("artcod", artcod);
					intent.putExtra("pidart", codigoartigo);
					intent.putExtra("artdcr", nomeartigo);	
					intent.putExtra("artven", txtPrc.getText().toString().trim());
					intent.putExtra("artiva", txtIva.getText().toString().trim());
					intent.putExtra("artivacod", tenccodiva);
					intent.putExtra("artcst", txtCusto.getText().toString().trim());
					intent.putExtra("artdsc", txtDesconto.getText().toString().trim());
				} else {
					intent.putExtra("artcod", "");
					intent.putExtra("pidart", "");
					intent.putExtra("artdcr", "");	
					intent.putExtra("artven", "0");
					intent.putExtra("artiva", "0");
					intent.putExtra("artivacod", "0");
					intent.putExtra("artcst", "0");
					intent.putExtra("artdsc", "0");
				}
				intent.putExtra("tabela", "taborc");
				intent.putExtra("pid", pid);
				startActivityForResult(intent, 100);
			}
			return true;
		// Leaves the switch so that the email code below runs.
		case R.id.action_email:
			break;

		case R.id.action_pdf:
			try {
				if (LoginActivity.dboffline.startsWith("0")) {
					if (pid.length() == 0 || estado.toString().startsWith("5")) {
						Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
						return false;
					}
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
			// Re-reads the document totals; the sum of encbase plus the sum of enciva forms the
			// total, and no rows means false is returned.
			if (LoginActivity.dboffline.startsWith("1")) {
				DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '"
						+ sqlLiteral(LoginActivity.dbprofile)
						+ "' and (encnum LIKE '"
						+ sqlLiteral(pid) + "') and serie like '" + sqlLiteral(serie)
						+ "' and encser like '" + sqlLiteral(encser) + "' "
						+ "group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";

				HashMap<String, String> enctot = db.getTotalOrcamentos();
				if (enctot.size() == 0) {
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
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			String det1 = "";
			if (LoginActivity.dboffline.startsWith("1")) {
				// The line text comes from DatabaseHandler.detalhes offline and from sb otherwise,
				// or "" when sb is null.
				det1 = DatabaseHandler.detalhes.toString();
			} else {
				det1 = sb != null ? sb.toString() : "";
			}

			Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
			emailIntent1.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
			emailIntent1.putExtra(Intent.EXTRA_SUBJECT, nomedocumento);
			emailIntent1.setType("message/rfc822");
			emailIntent1.putExtra(
					Intent.EXTRA_TEXT,
							Html.fromHtml("<html>"						
									+ "<head></head><title></title><p><b>"
									+ nomedocumento
									+ ""
									+ clicodenc
									+ ""
									+ nomeenc
									+ "</p><p>DATA:     "
									+ dataenc
									+ ""
									+ nomedocumento
									+ ":    "
									+ numeroenc
									+ ""
									+ "".replace(" ", "")
									+ ""
									+ det1
									+ "<p>--------------------------------------------------------------------------------------------------</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>Total Iliquido ....:         "
									+ baseenc
									+ ""
									+ ivaenc
									+ "   Euros"
									+ "" + "</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>Total do Orçamento :         "
									+ totalenc
									+ "   Euros"
									+ "" + "</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>"
									+ "</p>"
									+ "-------------------------------------------------------"
									+ "<p>"
									+ "</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>Obrigado pela preferencia.</p>"
									+ "</html>"
									
							));
			return true;

		case R.id.action_imprimir:
			try {
				// Printing needs a document number; a missing estado is caught and printing goes
				// on.
				if (				pid.length() == 0 ||			estado.toString().startsWith("5")) {
					AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Erro. Documento por finalizar. ");
					return false;
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// Without a Bluetooth adapter, or with Bluetooth off, nothing is printed and false is
			// returned.
			if (bluetoothAdapter == null) {
				return false; // Device does not support Bluetooth
			} else {
				if (!bluetoothAdapter.isEnabled()) {
					// INFORMA AO UTILIZADOR PARA LIGAR O BLUETOOTH
					AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Deve ligar o Bluetooth. ");
					return false;
				} else {

					StringBuilder cab = new StringBuilder();
					StringBuilder det = new StringBuilder();
					StringBuilder rod = new StringBuilder();

					
					
					// The printed text starts with the company header from LoginActivity, then the
					// client, the date and number, the lines, the totals and a signature area.
					det.append(LoginActivity.empnome).append("\n");
					det.append(LoginActivity.empmorada).append("\n");
					det.append(LoginActivity.empcodpostal).append("\n");
					det.append(LoginActivity.empcontrib).append("\n");
					det.append(LoginActivity.emptelefone).append("\n");
					det.append("Email: ").append(LoginActivity.empemail).append("\n");
						
					det.append("\n\n");
					det.append("Exmo.(s)");
					det.append("\n\n");

					if (LoginActivity.dboffline.startsWith("1")) {
						
						
						DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '"
								+ sqlLiteral(LoginActivity.dbprofile)
								+ "' and (encnum LIKE '"
								+ sqlLiteral(pid) + "') and serie like '" + sqlLiteral(serie)
								+ "' and encser like '" + sqlLiteral(encser) + "' "
								+ "group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";

						HashMap<String, String> enctot = db.getTotalOrcamentos();
						if (enctot.size() == 0) {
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
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					String BASE = String.format("", Float.parseFloat(baseenc));
					while (BASE.length() < 8) {
							BASE = " " + BASE;
					}

					String IVA = String.format("", Float.parseFloat(ivaenc));
					while (IVA.length() < 8) {
							IVA = " " + IVA;
					}

					String TOTAL = String.format("", Float.parseFloat(totalenc));
					while (TOTAL.length() < 8) {
							TOTAL = " " + TOTAL;
					}	
					
				
					det.append(nomeenc).append("\n");			
					det.append("Cliente No.: ").append(clicodenc).append("\n");
					det.append("\n");
					det.append("\n\n");
					det.append("\n\n");					
					det.append("DATA:").append("     ").append(dataenc).append("\n");
					det.append(nomedocumento).append(":").append("    ")
							.append(numeroenc);
					det.append("\n\n");
					
					det.append("---------------------------------------------");
					// With papersize 4 the column header stays on one wider line; other sizes
					// break the lines.
					if (LoginActivity.papersize==4) {
						det.append("");	
					} else {
						det.append("\n");
						}
					
					det.append("Artigo               ");
					if (LoginActivity.papersize==4) {
						det.append("               ");	
					} 
					det.append("Qnt   Preco  Dsc   Total");
					det.append("");
					if (LoginActivity.papersize==4) {
						det.append("");	
					} else {
						det.append("\n");
					}
					
					// The printed lines come from DatabaseHandler.detalhesprinter offline and from
					// sbprinter otherwise.
					if (LoginActivity.dboffline.startsWith("1")) { // SE NA ESTA OFFLINE
						det.append(DatabaseHandler.detalhesprinter.toString());
					} else {
						det.append(sbprinter);
					}
					det.append("");
					if (LoginActivity.papersize==4) {
						det.append("");	
					} else {
						det.append("\n");
					}

					det.append("\n\n");
					det.append("Total Iliquido ....:         ").append(BASE).append("   Euros").append("\n\n");
					det.append("Total Iva .........:         ").append(IVA).append("   Euros").append("\n\n");
					det.append("Total da Encomenda.:         ").append(TOTAL).append("   Euros").append("\n\n");
					det.append("\n\n");
					det.append("\n\n");
					det.append("\n\n");
					det.append("   ------------------------------");
					det.append("\n\n");
					det.append("            Assinatura");
					det.append("\n\n");
					det.append("\n\n");
					det.append("\n\n");
					det.append("\n\n");

					if (!LoginActivity.dbstrPrinter.startsWith("") && !LoginActivity.dbstrPrinter.startsWith("") && LoginActivity.dbstrPrinter.contains(":")) {
						if (LoginActivity.dbstrPrinter.contains(":")) {
							try {
								SharedPref.saveActivePrinter(this, 1);
								String addressPrinter = LoginActivity.dbstrPrinter.toString(); 
								// Cria o Gestor de impressoras
								MainScreenActivity.cab = cab;
								MainScreenActivity.det = det;
								MainScreenActivity.rod = rod;
								mPrnMng = printerFactory.createPrnMng(EditDetalhesOrcamentoActivity.this, addressPrinter, new TestPrinter(0, EditDetalhesOrcamentoActivity.this,"","","","","12345678","","12:30","SHORT","LONG",0.0,0.0,"23","0",""));
							} catch (Exception e) {
								Toast.makeText(EditDetalhesOrcamentoActivity.this,	e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					} else {
						mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
						if (LoginActivity.dbstrPrinter.startsWith("")
								|| !LoginActivity.dbstrPrinter.startsWith("")) {
							mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);
						} else if (LoginActivity.dbstrPrinter
								.startsWith("")) {
							mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
						}
						// An open result of 0 sends the text and closes the printer; 2 shows a
						// message and returns false.
						int iret = mPrinter.open();

						if (iret == 0) {
							String det2 = "";
							det2 += "" + "\n";
							mPrinter.send(Funcoes.convertToASCII2(det2));
							mPrinter.setPrinter(4);
							mPrinter.setPrinter(4);
							mPrinter.setPrinter(10, 80);
							mPrinter.send(new byte[] {});
							mPrinter.send(Funcoes.convertToASCII2("   \n"));
							mPrinter.send(new byte[] {});
							mPrinter.send(Funcoes.convertToASCII2(det.toString() + "\n\n\n"));
							mPrinter.setPrinter(4);
							mPrinter.close();
							return true;
						} else if (iret == 2) {
							AppStatus.Mensagem(getApplicationContext(), "");
							return false;
						}
					}
				}
			}
			break;

		case R.id.action_calc:
			PackageManager p = getPackageManager();
			final List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			for (PackageInfo pi : p.getInstalledPackages(0)) {
				// Launches the first installed package whose name contains "calcul"; when none is
				// found a toast is shown.
				if (pi.packageName.toString().toLowerCase().contains("calcul")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("appName", pi.applicationInfo.loadLabel(p));
					map.put("packageName", pi.packageName);  
					items.add(map);
				}
			}
			if (items.size() >= 1) {
				  
					String packageName = (String) (items.get(0)). get("packageName");
					Intent i = p.getLaunchIntentForPackage(packageName);
					if (i != null) {
						 startActivity(i);
					}
	 
				return true;
			} else {
				AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "N\u00e3o existe calculadora no sistema");
				return false;
			}
		default:
			return super.onOptionsItemSelected(item);
		}

		// From here on only the email case runs: offline, it reads the client's email and the
		// totals, then builds sbemail.
		try {
			if (LoginActivity.dboffline.startsWith("0")) {
				if (				pid.length() == 0 ||				estado.toString().startsWith("5")) {
					Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}

		sbemail = new StringBuilder();
		if (LoginActivity.dboffline.startsWith("1")) {
			 
			// cemail keeps its earlier value when the client has no row.
			DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE '"+sqlLiteral(codigocliente)+"' and dbprofile LIKE '" + sqlLiteral(LoginActivity.dbprofile) + "' ";
			HashMap<String, String> cl = db.getClientDetails();
			if (cl.size() != 0) {
				try {
					cemail = cl.get("email");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '"
					+ sqlLiteral(LoginActivity.dbprofile)
					+ "' and (encnum LIKE '"
					+ sqlLiteral(pid) + "') and serie like '" + sqlLiteral(serie)
					+ "' and encser like '" + sqlLiteral(encser) + "' "
					+ "group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";
 
			HashMap<String, String> enctot = db.getTotalOrcamentos();
			if (enctot.size() == 0) {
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
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		String det1 = "";
		if (LoginActivity.dboffline.startsWith("1")) {
			det1 = DatabaseHandler.detalhes.toString();
		} else {
			det1 = sb != null ? sb.toString() : "";
		}

		sbemail.append(

				"<html><head></head><title></title><p><b>")
				.append(nomedocumento).append("").append("")
				.append("").append(nomeenc).append("").append("")
				.append("Cliente : ").append(clicodenc).append("")
				.append("").append("").append(LoginActivity.empcontrib)
				.append("").append("").append("").append(LoginActivity.emptelefone)
				.append("").append("").append("Email: ")
				.append(LoginActivity.empemail).append("").append("")
				.append("DATA:").append("     ").append(dataenc)
				.append("").append("").append(nomedocumento)
				.append(":").append("    ").append(numeroenc)
				.append("").append("")
				.append("-------------------------------------------------------")
				.append("").append("<table><tbody>")
				.append("").append("<td style=\"width: 250px;\">")
				.append("" + String.format("", "Artigo / Codigo")
						+ "")					.append("")					.append("<td style=\"width: 50px;\">")
				.append("" + String.format("", "") + "")
				.append("")					.append("<td style=\"width: 100px;\">")
				.append("" + String.format("", "P.Unit.") + "")
				.append("")					.append("<td style=\"width: 100px;\">")
				.append("" + String.format("", "") + "")
				.append("")					.append("<td style=\"width: 100px;\">")
				.append("" + String.format("", "Total") + "")					.append("").append("")
				.append("</tbody></table>").append("")
				.append("-------------------------------------------------------")
				.append("").append(det1).append("")
				.append("-------------------------------------------------------")					.append("").append("")
				.append("")
				.append("Total Iliquido ....:         ")
				.append(baseenc)
				.append("   Euros")
				.append("").append("").append("")
				.append("Total Iva .........:         ")
				.append(ivaenc)
				.append("   Euros")
				.append("").append("").append("")
				.append("Total do Or\u00e7amento :         ")
				.append(totalenc)
				.append("   Euros")
				.append("").append("").append("")
				.append("-------------------------------------------------------")					.append("")					.append("")					.append("")					.append("Obrigado pela preferencia.")					.append("")					.append("</html>");

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, nomedocumento);
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(sbemail.toString()));
		emailIntent.setType("text/html");

		// The message is sent directly only when the client has an email, an account is configured
		// and the account does not start with "comgestapp"; otherwise the user picks a mail app.
		if (cemail.length() != 0
				&& LoginActivity.emailuser.replace(" ", "").trim().length() > 0
				&& LoginActivity.emailuser.startsWith("comgestapp") == false) {
			sendEmail();
		} else {
			startActivity(Intent.createChooser(emailIntent, "Contas Correio :"));
		}
		return true;
	}

	/**
	 * Doubles single quotes for text placed between quotes by the caller; O'Neil becomes O''Neil.
	 * A null value stays null and is written as the word null when concatenated.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * Fills the product spinner from the current filter or the selected family. The WHERE fragment
     * goes in DatabaseHandler.myquery, aux goes to the getTag* calls, and mode 0 or 1 is passed
     * depending on whether a filter is present.
     */
    private List<String> CarregaArtigos() {
        final String aux;
        List<String> artigos = null;
        List<String> codigos;
        List<String> quantidades;

        // Search by code when the filter starts with a digit (or always for the 3bc connector)
        if((pidart.length()>0)&&((TextUtils.isDigitsOnly(pidart.substring(0,1)))||(LoginActivity.dbconnector.equalsIgnoreCase("3bc")))) {
            aux="pidart";
        } else {
            aux = "artdcr";
        }
        if(pidart.length()>0){
            // "##code" asks for that exact code. Other text is first tried as a barcode in tabcba;
            // a hit lists the product it points to, and a miss searches codes by prefix and
            // descriptions by substring, so "123" finds "1234" and any name containing "123".
            if (pidart.startsWith("##")){
                pidart=pidart.substring(2);
                DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidart LIKE " + DatabaseUtils.sqlEscapeString(pidart) + ")" + MainScreenActivity.filtroartigo + " and inativo=0";
            }
            else{
                pidart.trim();
                DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and pidcba LIKE " + DatabaseUtils.sqlEscapeString(pidart.trim()) + "  ";
                Log.e("Query",DatabaseHandler.myquery);
                HashMap<String,String> artdetails = db.getCbaDetails();
                if(artdetails.size()!=0){
                    String ref=artdetails.get("cbaref");
                    DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and pidart LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(ref)) + MainScreenActivity.filtroartigo + " and inativo=0";
                }
                else{
                    DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and "+ "(" + "pidart LIKE " + DatabaseUtils.sqlEscapeString(pidart + "%") + " or artdcr LIKE " + DatabaseUtils.sqlEscapeString("%" + pidart + "%") + ")" + MainScreenActivity.filtroartigo + " and inativo=0";
                }
            }
        }
        else {
            // Without a filter the products of the selected family are listed.
            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and artfam LIKE " + DatabaseUtils.sqlEscapeString(codigofamilia) + MainScreenActivity.filtroartigo + " and inativo=0";
        }
        Log.e("Query", DatabaseHandler.myquery);
        if(pidart.length()==0) {
            artigos = db.getTagArtigos(aux,0);
            codigos = db.getTagCodArtigos(aux,0);
            quantidades = db.getTagQntArtigos(aux,0);
        } else {
            artigos = db.getTagArtigos(aux,1);
            codigos = db.getTagCodArtigos(aux,1);
            quantidades = db.getTagQntArtigos(aux,1);
        }
        // Results go into the parallel arrays the adapter reads. An empty result clears the
        // product selection and the spinner, so a stale product cannot be inserted.
        if (artigos.size() != 0) {
            stringartcod = codigos.toArray(new String[0]);
            stringartdes = artigos.toArray(new String[0]);
            stringartqnt = quantidades.toArray(new String[0]);
            spinnerart.setAdapter(new MyAdapterArt(this, R.layout.spinner4rows1image, stringartcod));
        } else {
            codigoartigo="";
            nomeartigo="";
            spinnerart.setAdapter(null);
        }
        pidart="";
        return artigos;
    }

    /**
     * Fills the client spinner and then, unless voltei is "1", the families. For an existing
     * document only its client is listed; a new document lists filter matches, or all clients,
     * limited to the vendor's clients and "CONSUMIDOR FINAL" when pdashboard and pvercli are "0".
     */
    private List<String> CarregaClientes() {
        List<String> clientes = null;
        List<String> codigos;

        Log.e("pid cliente",pidcli);

        if (pid.length()>0) {
            // encnova is set to 0 before the filter is cleared, so the client TextWatcher, which
            // acts only while encnova is 1, does not start another load from this setText.
            encnova=0;
            txtFiltro.setText("");
            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
            cliente=0;
        } else {
            encnova=1;
            if (cliente==0) {
                // A filter of two characters or more searches by name, trade name or code, with a
                // "##" prefix for an exact code; a shorter one lists every allowed client.
                if (pidcli.trim().length()>1) {
                    if ((pidcli.substring(0,2)).equalsIgnoreCase("##")) {
                        pidcli=pidcli.substring(2);
                        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
                    } else {
                        if ((LoginActivity.pdashboard.equals("0")) && (LoginActivity.pvercli.trim().startsWith("0"))) {
                            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (name LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or ncom LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                        } else {
                            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (name LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or ncom LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
                        }
                    }
                } else {
                    if ((LoginActivity.pdashboard.equals("0")) && (LoginActivity.pvercli.trim().startsWith("0"))) {
                        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                    } else {
                        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
                    }
                }
            } else {
                // A client passed by the caller is listed alone, and the filter is hidden so it
                // cannot change.
                DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
                btnFiltro.setEnabled(false);
                txtFiltro.setEnabled(false);
                btnFiltro.setVisibility(View.GONE);
                txtFiltro.setVisibility(View.GONE);
            }
        }

        Log.e("Query", DatabaseHandler.myquery);

        // An empty pidcli selects mode 0 of the client lookups, and any text selects mode 1.
        if(pidcli.length()==0) {
            clientes = db.getTagClientes(0);
            codigos = db.getTagCodClientes(0);
        } else {
            clientes = db.getTagClientes(1);
            codigos = db.getTagCodClientes(1);
        }

        Log.d("CS Cli", clientes.toString());
        Log.d("CScod Cli", codigos.toString());

        // An empty result leaves the previous spinner contents as they were.
        if (clientes.size() != 0) {
            stringclides = clientes.toArray(new String[0]);
            stringclicod = codigos.toArray(new String[0]);
            spinnercli.setAdapter(new MyAdapterCli(this, R.layout.spinner2rows1image, stringclicod));
        }
        if (voltei.startsWith("0")) {
            CarregaFamilias();
        } else {
            voltei="0";
        }
        return clientes;
    }

    private List<String> CarregaFamilias() {
        // Every family of the profile is listed; the adapter then sets codigofamilia from the
        // selected row.
        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
        List<String> familias = db.getTagFamilias(0);
        List<String> codigos = db.getTagCodFamilias(0);
        if (familias.size() != 0) {
            stringfamdes = familias.toArray(new String[0]);
            stringfamcod = codigos.toArray(new String[0]);
            spinner.setAdapter(new MyAdapterFam(this, R.layout.spinner2rows1image_short, stringfamcod));
        }
        return familias;
    }

    /**
     * Reloads the open document's lines and its totals. It also restores the address and the date,
     * and reloads the clients, which for an existing document lists only its client.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas() {
        ArrayList<HashMap<String, String>> detorc = null;

        DatabaseHandler.myquery="SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM taborc WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " ) and serie LIKE " + DatabaseUtils.sqlEscapeString(serie) + " and encser LIKE " + DatabaseUtils.sqlEscapeString(encser);

        Log.e("Query", DatabaseHandler.myquery);

        Log.e("Query", DatabaseHandler.myquery);

        detorc= db.getOrcamentosDetails(1);

        if (detorc.size() != 0) {
            if (LoginActivity.ivaencomenda.startsWith("S")) {
                ListAdapter2Cor adapter= new ListAdapter2Cor(
                        this, detorc,
                        R.layout.list_detalhe_documentos,
                        new String[]{"encnum","enclin","encref","encnome","encqnt","encpciva","encdesc","enctotal","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"},// Linha preço,qnt,iva etc
                        new int[]{R.id.pid,R.id.pidlin,R.id.ref,R.id.dcr,R.id.qnt,R.id.punit,R.id.lindsc,R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades}
                );
                lvlinhas.setAdapter(adapter);
            } else {
                ListAdapter2Cor adapter= new ListAdapter2Cor(
                        this, detorc,
                        R.layout.list_detalhe_documentos,
                        new String[]{"encnum","enclin","encref","encnome","encqnt","encpsiva","encdesc","encbase","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"},// Linha preço,qnt,iva etc
                        new int[]{R.id.pid,R.id.pidlin,R.id.ref,R.id.dcr,R.id.qnt,R.id.punit,R.id.lindsc,R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades}
                );
                lvlinhas.setAdapter(adapter);
            }

            // The totals sum encbase and enciva over the document, so the total is always base
            // plus VAT and does not depend on the stored per-line totals.
            DatabaseHandler.myquery="SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + ") and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser) + " group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";
            Log.e("Query", DatabaseHandler.myquery);
            HashMap<String,String> enctot = db.getTotalOrcamentos();
            if(enctot.size()!=0){
                try {
                    // Set valores
                    clicodenc = (enctot.get("encclicod"));
                    nomeenc = (enctot.get("encclinom"));
                    numeroenc = (enctot.get("encnum"));
                    dataenc = (enctot.get("encdata"));
                    // A document without a date gets today's date, which later inserts then reuse.
                    if (dataenc.trim().length()==0) {
                        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
                        Date d1 = new Date();
                        dataenc=sdformat.format(d1);
                    }
                    baseenc = (enctot.get("encbase"));
                    ivaenc = (enctot.get("enciva"));
                    totalenc = (enctot.get("enctotal"));
                    btnBasev.setText(baseenc);
                    btnIvav.setText(ivaenc);
                    btnTotalv.setText(totalenc);
                    btnMorada.setText(enctot.get("encfil"));
                    filial=(enctot.get("encfil"));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            CarregaClientes();

        } else {
            // No lines left after a delete closes the screen; the flag is cleared first so a later
            // empty load does not close the screen again.
            if (limpalinha==1) {
                limpalinha = 0;
                finish();
            }
        }
        return detorc;
    }

    /**
     * Lists up to 100 lines of the selected client with a lower document number, newest first, and
     * then checks the client's credit. An overdue warning appears only when the client is neither
     * blocked under 3bcsql nor over a positive plafond.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasAnteriores() {

        DatabaseHandler.myquery  = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades " +
                "FROM taborc WHERE dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and encnum < " + sqlText(pid) + " and encclicod" + " == " + sqlText(codigocliente) + " order by cast(taborc.encnum as REAL) DESC,enclin DESC,date(encdata) DESC LIMIT 100";

        Log.e("Query Anteriores : ", DatabaseHandler.myquery);

        ArrayList<HashMap<String, String>> linhas = db.getOrcamentosDetails(0);

        if (linhas.size() != 0){
            if (LoginActivity.ivaencomenda.startsWith("S")) {
                ListAdapter2Cor adapter2 = new ListAdapter2Cor(this,
                        linhas, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref","encnome", "encqnt", "encpciva", "encdesc", "enctotal", "encestado", "enctaxiva", "encuni", "enclot", "serie", "encobs", "encds1", "encds2","factor","unidades"},
                        new int[]{R.id.pid,R.id.pidlin, R.id.ref,R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter2);
            }
            else {
                ListAdapter2Cor adapter2 = new ListAdapter2Cor(this,
                        linhas, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref","encnome", "encqnt", "encpsiva", "encdesc", "encbase", "encestado", "enctaxiva", "encuni", "enclot", "serie", "encobs", "encds1", "encds2","factor","unidades"},
                        new int[]{R.id.pid,R.id.pidlin, R.id.ref,R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter2);
            }
        }
        else{
            lvenc.setAdapter(null);
        }

        btnInserelinha.setEnabled(true);
        btnFinalizar.setEnabled(true);



        DatabaseHandler.myquery = "SELECT "
                + " * FROM tabcli" + " WHERE pidcli LIKE " + sqlText(codigocliente) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and CAST(tabcli.inativo as REAL)=0 ";

        HashMap<String, String> cliente = db.getClientDetails();
        if (cliente.size() != 0) {

            try {

                String PlafondCliente = (cliente.get("clipla"));
                String PendenteCliente = (cliente.get("clires"));

                // Blank plafond or pending values count as 0.
                if (PlafondCliente.toString().trim().length() == 0) {
                    PlafondCliente = "0";
                }
                if (PendenteCliente.toString().trim().length() == 0) {
                    PendenteCliente = "0";
                }
                if (cliente.get("cliblk").startsWith("1") && LoginActivity.dbconnector.startsWith("3bcsql")) {
                    //bloqueado
                } else if (Float.parseFloat(PendenteCliente.trim()) < 0 && Float.parseFloat(PlafondCliente.trim()) > 0) {
                    //cliente a negativo
                } else {

                    String DiasTospCliente = (cliente.get("clidia"));
                    if (DiasTospCliente.toString().trim().length() == 0) {
                        DiasTospCliente = "0";
                    }
                    // With clidia 30, the oldest pending item is loaded and a warning is shown
                    // when its due date is more than 30 days before today.
                    if (Integer.parseInt(DiasTospCliente) > 0) {

                        DatabaseHandler.myquery = "SELECT "
                                + " * FROM tabpen" + " WHERE pentent='C' and penent LIKE " + sqlText(codigocliente) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " order by pendata limit 1 ";

                        HashMap<String, String> pendente = db.getPendentesDetails();
                        if (pendente.size() != 0) {
                            try {
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.DATE, -Integer.parseInt(DiasTospCliente));
                                Date dateAgo = calendar.getTime();
                                Date VencOutsDate = data.parse(pendente.get("penvnc"));
                                if (VencOutsDate.before(dateAgo)) {
                                    AppStatus.Mensagem(this, "Cliente ultrapassou os dias para Pagamento dos pendentes. Valide com a Administração e prossiga.");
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

        return linhas;

    }

    /**
     * Shows "0 - Sede" and the client's tabmor addresses as "number - name" with the address
     * below. The row at the position equal to filial is preselected, so the preselection matches
     * only while mornum runs 1, 2, 3 in query order.
     */
    public void alertSingleChoiceItems(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Indique uma Morada!");

        final List<String> moradas = new ArrayList<String>();

        DatabaseHandler.myquery   = "SELECT mornum,mormor,mornom"
                + " FROM tabmor"
                + " WHERE morcli=" + sqlText(codigocliente.toString().trim()) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " ";
        String strmornum,strmor,strnom;

        moradas.add("0 - Sede");


        cursor = null;
        cursor = db.getMoradasCli();

        if ((cursor != null) && (cursor.getCount() != 0)) {
            if (cursor.moveToFirst()) {
                do {
                    strmornum = cursor.getString(0);
                    strmor = cursor.getString(1);
                    strnom = cursor.getString(2);
                    strmornum = strmornum.trim();
                    strnom = strnom.trim();
                    strmor = strmor.trim();

                    // Each row is kept only when the joined text is longer than three characters.
                    String linha = strmornum + " - " + strnom + "\n" + strmor;

                    if (linha.length() > 3) {
                        moradas.add(linha);
                    }

                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, moradas);

        builder.setSingleChoiceItems(arrayAdapter, Integer.parseInt(filial.trim()), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                String selectedText = moradas.get(item);
                new CustomToast().showToastMessage(EditDetalhesOrcamentoActivity.this, "Foi escolhida a morada: "+ selectedText + ".");
                // The text before the first '-' is kept, for example "3 " from "3 - Store", and
                // the trailing space is why filial is trimmed before parsing.
                String[] separated =  selectedText.split("\\-");
                filial = separated[0];
                btnMorada.setText(separated[0]);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        alertDialog.show();

    }



    /**
     * Returns true when any network reports CONNECTED, and false when none does or the service is
     * absent.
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
     * Draws family rows from stringfamcod and stringfamdes. It also sets codigofamilia and
     * nomefamilia when the row at the selected position is drawn, so the selection fields change
     * only as views are drawn.
     */
    public class MyAdapterFam extends ArrayAdapter<String> {
        public MyAdapterFam(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // ITENS DA FAMILIA
            View row = inflater.inflate(R.layout.spinner2rows1image_short, parent, false);

            //Familia

            TextView itemctg   = (TextView) row.findViewById(R.id.ref);
            itemctg.setText(stringfamcod[position]);
            // Only the row at the selected position sets the selected family fields.
            if (position == spinner.getSelectedItemPosition()) codigofamilia = stringfamcod[position];
            TextView itemstr   = (TextView) row.findViewById(R.id.descricao);
            itemstr.setText(stringfamdes[position]);
            if (position == spinner.getSelectedItemPosition()) nomefamilia = stringfamdes[position];



            // Icone
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);
            return row;
        }
    }

    /**
     * Draws product rows with code, description and quantity, and sets codigoartigo and nomeartigo
     * from the row at the selected position.
     */
    public class MyAdapterArt extends ArrayAdapter<String> {
        public MyAdapterArt(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            View row = inflater.inflate(R.layout.spinner4rows1image, parent, false);

            //Artigo

            TextView itemctg   = (TextView) row.findViewById(R.id.ref);
            itemctg.setText(stringartcod[position]);
            // Only the row at the selected position sets codigoartigo and nomeartigo.
            // stringartqnt must be parallel to the code and description arrays.
            if (position == spinnerart.getSelectedItemPosition()) codigoartigo = stringartcod[position];
            TextView itemstr   = (TextView) row.findViewById(R.id.descricao);
            itemstr.setText(stringartdes[position]);
            if (position == spinnerart.getSelectedItemPosition()) nomeartigo = stringartdes[position];

            //Quantidade
            TextView itemiva   =   (TextView) row.findViewById(R.id.qnt);
            itemiva.setText(stringartqnt[position]);

            // Icone
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);
            return row;
        }
    }

    /**
     * Draws client rows with code and name, and sets codigocliente and nomecliente from the row at
     * the selected position.
     */
    public class MyAdapterCli extends ArrayAdapter<String> {
        public MyAdapterCli(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner2rows1image, parent, false);

            //Cliente

            TextView itemctg   = (TextView) row.findViewById(R.id.ref);
            itemctg.setText(stringclicod[position]);
            // Only the row at the selected position sets codigocliente, which the queries above
            // read.
            if (position == spinnercli.getSelectedItemPosition()) codigocliente = stringclicod[position];
            TextView itemstr   = (TextView) row.findViewById(R.id.descricao);
            itemstr.setText(stringclides[position]);
            // nomecliente is set only together with codigocliente, so lancalinha's check for a
            // name starting with "Cliente" sees the name of the selected row.
            if (position == spinnercli.getSelectedItemPosition()) nomecliente = stringclides[position];
            // Cliente Icone
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);

            return row;
        }
    }
}
