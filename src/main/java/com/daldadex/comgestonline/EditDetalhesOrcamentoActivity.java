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

public class EditDetalhesOrcamentoActivity extends AppCompatActivity {
	
	

	TextView d0;
	LinearLayout d00;
	LinearLayout e0;
	TextView demb;
	LinearLayout layunidade;
	
	/**
	 * The static fields belong to the class, not to one screen. A value set here outlives this
	 * instance and is seen by every later instance until it is overwritten.
	 */
	public static String pid;
	public static String pidcli="";
	public static String priceline;
	public static EditText txtFiltro;
	public static EditText txtFiltroProduto;
	
		public static String filial = "0";
	
	public static String dataenc="";
	public static String encser="";
	RadioGroup radioGroup;
	LinearLayout layradio;
	
	
	private WoosimPrnMng mPrnMng = null;
	/**
	 * This initializer runs while the activity object is being constructed, before onCreate, so
	 * the handler receives the activity before the framework has attached it to its context.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	Cursor cursor = null;
	HashMap<String,String> queryValues;
	HashMap<String,String> queryValuesn;
	 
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
	public static String voltei = "0";
	private ProgressDialog pDialog;
	String aref,apunit,aqnt;
	JSONParser jParser = new JSONParser();
	JSONArray detalhes = null;
	String anota,pidlin,pidnovo,tencclicod,estado,tencprcalt;
	JSONObject json;
	String subdcr;
	ListAdapter2Cor adapter = null;
	public static String maxlin="0";
	String tencref,tenctaxiva,tenccodiva,estadoenc;
	String aiva,afactor,namefam;
	String alintot,alinds1,alinds2,alindsc;
	String fulldesc="";
	String artcod="";
	String unidade="";
	int carrega=0;
	int carregaart=1;
	int guardado=0;
	int consulta=0;
	float qntemb=(float) 1.0000,qntcxa=(float) 1.0000;
	float factor=(float) 1.0000;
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
	boolean flagart=false;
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
	
	 public static String maxnum="0"; 
	 public static String serie="";
	  
	StringBuilder sbprinter;
	String msg="";
	String print="";
		String encds1="0";
		String encds2="0";
		String encds0="0";
		String cemail="";
		StringBuilder sbemail;
   	
   	
   	String nomeenc="",clicodenc="",numeroenc="",totalenc="",ivaenc="",baseenc="";
   	String codigocliente="";
   	String nomecliente="";
   	String codigoartigo="", nomeartigo="";
   	String codigofamilia="", nomefamilia="";
   	String artivacod="",artivatax="",artivaseq="";
   	String nomedocumento="Orcamento";
   	/**
   	 * This prints at most three decimals with no padding zeros and rounds half-even, using the
   	 * default locale's decimal separator. For example, 3.14159 gives "3.142" and 12.5 gives
   	 * "12.5". The five hashes do not cap the integer digits, so 1234567 prints in full.
   	 */
   	DecimalFormat df = new DecimalFormat("#####.###");
   		/**
   		 * This produces a four-digit year, a two-digit month and a two-digit day, zero-padded and
   		 * joined by hyphens. SimpleDateFormat keeps mutable state between calls, so this instance
   		 * must only be used from one thread at a time.
   		 */
   		SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");
}
