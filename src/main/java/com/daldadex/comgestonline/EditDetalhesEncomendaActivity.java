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

/**
 * Declares the constants, static shared state, and the view, data and helper fields used by the
 * encomenda (order) editing screen.
 */
public class EditDetalhesEncomendaActivity extends AppCompatActivity {

    TextView maxdsc;
    ListView lvenc, lvlinhas;
    /**
     * Field initialisers like this run when the activity object is constructed, before onCreate.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    ArrayList<HashMap<String, String>> DetalhesEncomenda;

    /**
     * JSON keys. org.json lookups are case-sensitive, so each value must match the response
     * exactly, including the capital in "Familias".
     */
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
    public static String encser = "";
    public static String serie = "";
    public static String dataenc = "";
    public static EditText txtFiltro;
    public static EditText txtFiltroProduto;
    public static String pid;
    public static int encnova = 1;
    public static String priceline;

    /**
     * Kept as text starting at "0", so anything reading them gets a digit string rather than null
     * before they are assigned.
     */
    public static String maxnum = "0";
    public static String maxlin = "0";

    BluetoothPrinter mPrinter;
    // impressao
    public static String filial = "0";
    public static String voltei = "0";

    /**
     * A single SimpleDateFormat instance is not thread-safe and must not be shared across threads.
     * The pattern gives a four-digit year, then two-digit month and day, separated by hyphens.
     */
    SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");
    int success = 0;
    int limpalinha = 0;
    private WoosimPrnMng mPrnMng = null;

    String estado, afactor, pidlin, pidnovo, tencref,tencprcalt, tencclicod, alinds1, alindsc, alinds2, anota;   // Edit linha encomenda
    String apunit, aqnt, alintot, aiva, aref;   // Edit linha encomenda
    String pidart = "", tenccodiva, tenctaxiva, offline = "0";
    ListAdapter2Cor adapter = null;
    HashMap<String, String> enctot = new HashMap<String, String>();
    HashMap<String, String> queryValues;
    HashMap<String, String> queryValuesn;
    String artcod = "", unidade = "", estadoenc, nomedocumento = "Nota de Encomenda", fulldesc = "", subdcr;
    String[] stringartqnt, stringclides, stringcli, stringclicod, stringartcod, stringartdes, stringart, stringfam,
            stringfamcod, stringfamdes;
    List<String> ArrayFamilias = new ArrayList<String>();
    List<String> ArrayArtigos = new ArrayList<String>();
    List<String> ArrayClientes = new ArrayList<String>();
    List<String> ArrayCod = new ArrayList<String>();
    List<String> ArrayDes = new ArrayList<String>();
    List<String> ArrayFamCod = new ArrayList<String>();
    List<String> ArrayFamDes = new ArrayList<String>();
    Cursor cursor = null;
    int carrega = 0, carregaart = 1;
    float qntemb = 1, qntcxa = 1, factor = 1;
    int guardado = 0, consulta = 0, bloqueiaprc = 0, bloqueiadsc = 0;
    String cemail = "";

    //Linhas Encomenda
    ImageButton btnCliente, btnFiltro, btnFiltroProduto, btnViewProducts, btnVendasProduto,
            btnTamanhos, btnPrecos;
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
     * Prints at most three decimals with no grouping or trailing zeros: 3.14159 gives "3.142" and
     * 2.0 gives "2". The decimal separator follows the default locale, so a Portuguese locale
     * prints a comma.
     */
    DecimalFormat df = new DecimalFormat("#####.###");
    String print = "";
    String msg = "", nomeenc = "", clicodenc = "", numeroenc = "", totalenc = "", ivaenc = "", baseenc = "";

    boolean flagart = false;
    String codigocliente = "", nomecliente = "", codigoartigo = "", nomeartigo = "", codigofamilia = "", nomefamilia = "";
    String artivacod = "", artivatax = "", artivaseq = "";
    int cliente = 0;
    String plafond = "";
    /**
     * Discount values are held as text and default to "0" instead of an empty string.
     */
    String encds1 = "0";
    String encds2 = "0";
    String encds0 = "0";

    JSONObject json;
    int bloqueado = 0;
    JSONArray detalhes = null;
}
