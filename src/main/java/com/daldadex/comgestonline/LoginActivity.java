package com.daldadex.comgestonline;

import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state here is public static, so other screens read it directly. It lasts beyond this
 * activity's lifetime but resets to these defaults whenever the process restarts.
 */
public class LoginActivity extends ListActivity {
    /**
     * A blank final field. Every constructor must assign it exactly once, which the no-argument
     * constructor does.
     */
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS;
    Button btnConfig;
    Button btnLinkToRegister;
    Button testbd, prevenda, testftp, testftp2;
    Button btnPerfil;
    EditText inputUtilizador;
    EditText inputPassword;
    TextView loginErrorMsg;
    TextView loginname;
    EditText iftpuser, iftppass, iftphost, iftphost2, iftpdir;
    EditText inputdbport;
    EditText inputdbdatabase;
    EditText inputdbuser;
    EditText inputdbstrPrinter;
    EditText inputdbvendedor;
    EditText inputdbcodorc;
    EditText inputdbcodenc;
    EditText inputdbserie;
    EditText inputdbpass;
    EditText inputdbserver;
    EditText inputdbserver2;
    EditText inputdbkey;
    EditText inputdbapi;
    EditText inputdbprofile;
    EditText inputemailuser;
    EditText inputemailpass;
    EditText inputemailnot;
    CheckBox inputdboffline;
    EditText inputEmpresa;
    EditText inputLoja;
    EditText inputdbprice;
    AutoCompleteTextView inputdbconnector;
    String r;
    String tempkey;
    String backup = "S";
    String modoenvio = "";
    /**
     * These stay "ko" until a check sets them otherwise, so an unchanged value means the check has
     * not succeeded.
     */
    String userok = "ko";
    String aceok = "ko";
    /**
     * Counters and state flags all start at zero for each new activity instance.
     */
    int recutl = 0, recemp = 0, edit = 0, status = 0, statususer = 0;
    public static String empresa = "";
    public static String loja = "";
    public static String lojatrab = "0";
    String licok;
    public static String empenciva = "";
    public static String empcontrib = "";
    public static String empnome = "";
    public static String empmorada = "";
    public static String empcodpostal = "";
    public static String utilizador = "";
    public static String password = "";
    public static boolean running = false;
    public static String emptelefone = "";
    public static String emplotes = "0";
    public static String empfax = "";
    public static String empinteiros = "0";
    public static String empemail = "";
    public static String armdisponivel = "0";
    public static String dashdisponivel = "0";
    public static String stkdisponivel = "0";
    public static String encdisponivel = "0";
    public static String invdisponivel = "0";
    public static String pagdisponivel = "0";
    public static String cbadisponivel = "0";
    public static String transdisponivel = "0";
    public static String anadisponivel = "0";
    public static String tecdisponivel = "0";
    public static String recdisponivel = "0";
    public static String proddisponivel = "0";
    Thread sender;
    CheckBox chkautosync, chkbackup, chkcortam, chklogistica, chkivadash, chkivaana, chkivaencomenda, chknotify, chkivaempresa, chklogging;
    /**
     * These defaults apply until stored settings overwrite them, and they are shared by every
     * screen that reads them.
     */
    public static int portrait = 1;
    public static int papersize = 4;
    public static int chars = 45;
    public static int autosearch = 1;
    public static int synctime = 30;
    TextView txtserie;
    TextView txtvendedor;
    TextView txtcodorc;
    TextView txtcodenc;
    public static Date today;
    public static Date ontem;
    Date updates;
    Date validade;
    Date dias30;
    public static String logging = "";
    public static String logistica = "";
    public static String notify = "";
    public static String autosync = "";
    public static String lastver = "";
    public static String cortam = "";
    public static Date verificacao;
    /**
     * The default uses the same pattern as datah, so it parses like any real timestamp.
     */
    public static String dataact = "1900-01-01 00:00:00";
    public static String dbport = "";
    public static String dbdatabase = "";
    public static String dbuser = "";
    public static String dbserie = "";
    public static String dbvendedor = "";
    public static String dbpass = "";
    public static String dbserver = "";
    public static String dbserver2 = "";
    public static String dbconnector = "";
    public static String dbcodorc = "";
    public static String dbcodenc = "";
    public static String dboffline = "";
    public static String empiva = "";
    public static String emailuser = "";
    public static String emailpass = "";
    public static String emailnot = "";
    public static String meuimei = "";
    public static String dbstrPrinter = "";
    public static int notificacao;
    public static String dbprice;
    public static String dbprofile = "";
    public static String dbapi = "";
    public static String dbkey = "";
    public static String empprofile;
    public static String ftpdir;
    public static String ftphost;
    public static String ftphost2;
    public static String ftppass;
    public static String ftpuser;
    public static String mylogo = "logo";
    public static String SU = "2016";
    String palavra = "XXXXXXXXXXXXXXXXXXXXXXXXXX";
    public static String pverccc = "0";
    public static String pvercli = "0";
    public static String pvercst = "0";
    public static String pfobra = "0";
    public static String pcompras = "0";
    public static String pvendas = "0";
    public static String pclientes = "0";
    public static String pccorrentes = "0";
    public static String pfornecedores = "0";
    public static String pguias = "0";
    public static String pdashboard = "0";
    public static String pencomendas = "0";
    public static String paltdsc = "0";
    public static String paltprc = "0";
    public static String pprofile;
    public static String pfazrec = "0";
    public static int testmode;
    /**
     * These paths are built once, when the class is first loaded. Each ends in "/", so a file name
     * can be appended directly, for example PATH_TMP + "a.txt". The export, etiquetas and tmp
     * folders all sit under the backup folder.
     */
    public static String PATH_BACKUP = Environment.getExternalStorageDirectory() + "/combackup/";
    public static String PATH_EXPORT = Environment.getExternalStorageDirectory() + "/combackup/export/";
    public static String PATH_ETIQUETAS = Environment.getExternalStorageDirectory() + "/combackup/etiquetas/";
    public static String PATH_TMP = Environment.getExternalStorageDirectory() + "/combackup/tmp/";
    public static final String DB_PATH = "data/data/com.daldadex.comgestonline/databases/daldadex";
    /**
     * These default to a string of 15 '0' characters. Code that indexes into them should expect
     * that length until they are replaced.
     */
    public static String Modulos = "000000000000000";
    public static String Off = "";
    public static String opcoes = "000000000000000";
    public static String pacessos = "000000000000000";
    public static String docsok = "";
    private static final int MY_PERMISSION_REQUEST_READ_PHONE_STATE = 102;
    public static String ivaempresa = "";
    public static String ivadash = "";
    public static String ivaana = "";
    public static String ivaencomenda = "";
    protected static boolean isVisible = false;
    PreparedStatement psutl = null;
    PreparedStatement psemp = null;
    ResultSet rsutl = null;
    ResultSet rsemp = null;
    ImageButton btnLogin, btnNumPad, btnDelete, btnBuscaUsers;
    LinearLayout b, c, d, e, x, l1, l6, l7, l8, l9, l10, llperfil;
    LinearLayout param, param2;
    String mensagem;
    Spinner perfis;
    String pexiste;
    int posicao;
    JSONParser jParser;
    /**
     * SimpleDateFormat is not thread-safe. Each activity gets its own instances, and they should
     * not be used from another thread such as sender without synchronisation. Both use the default
     * locale and time zone.
     */
    SimpleDateFormat datah;
    SimpleDateFormat data;
    JSONObject json;
    SqlConnectionClass connectionClass;
    Intent alarmIntent;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    /**
     * These keys must match the field names in the JSON returned by the server. Renaming one here
     * silently breaks lookups of that field.
     */
    private static String TAG_SUCCESS = "success";
    private static String TAG_SUCCESSEMP = "successemp";
    private static String TAG_SUCCESSLIC = "successlic";
    private static String TAG_EMP = "emp";
    private static String TAG_EMPRESA = "empresa";
    private static String TAG_EMPNOME = "nome";
    private static String TAG_EMPMORADA = "morada";
    private static String TAG_EMPIVA = "empiva";
    private static String TAG_EMPENCIVA = "empenciva";
    private static String TAG_EMPCONTRIB = "contrib";
    private static String TAG_EMPCODPOSTAL = "codpostal";
    private static String TAG_EMPTELEFONE = "telefone";
    private static String TAG_EMPFAX = "fax";
    private static String TAG_EMPEMAIL = "email";
    private static String TAG_EMPLOTES = "emplotes";
    private static String TAG_EMPINTEIROS = "empinteiros";
    private static String TAG_UTILIZADOR = "utilizador";
    private static String TAG_CODIGO = "codigo";
    private static String TAG_PASSWORD = "password";
    private static String TAG_USER = "user";
    private static String TAG_PFAZREC = "fazrec";
    private static String TAG_PPROFILE = "pprofile";
    private static String TAG_LIC = "val";
    private static String TAG_PFOBRA = "folhaobra";
    private static String TAG_PVERCCC = "verccc";
    private static String TAG_PVERCLI = "vercli";
    private static String TAG_PVERCST = "vercst";
    private static String TAG_PCOMPRAS = "compras";
    private static String TAG_PVENDAS = "vendas";
    private static String TAG_PGUIAS = "guias";
    private static String TAG_PENCOMENDAS = "encomendas";
    private static String TAG_PCLIENTES = "clientes";
    private static String TAG_PFORNECEDORES = "fornecedores";
    private static String TAG_PCCORRENTES = "ccorrentes";
    private static String TAG_PDASHBOARD = "dashboard";
    private static String TAG_PALTDSC = "altdsc";
    private static String TAG_PALTPRC = "altprc";
    private static String TAG_PACESSOS = "acessos";
    private static String TAG_DOCSOK = "docsok";
    /**
     * This is static but not final, so any class can point logins at a different endpoint at
     * runtime.
     */
    public static String url_logins = "http://vendor.example/droid_connect_3bcmysqlV2/get_Login.php";
    ArrayList<HashMap<String, String>> Utilizadores;
    ArrayList<String> Perfis;
    JSONArray ArrayPerfis = null;
    JSONArray userarray;
    JSONArray emparray, licarray;
    ArrayAdapter adaptercon;
    String queryutl, queryemp;
    String[] languages;
    public static String contaregbd = "0";
    private static String login_tag = "login";
    private static String register_tag = "register";
    private DatabaseHandler db;
    String resultado = "";
    HashMap<String, String> queryValues;
    HashMap<String, String> licList;
    int recupera = 0, init = 0;
    public static Date hoje;
    private ProgressDialog pDialog;
    String row;
    /**
     * Result flags start at zero before any response is read.
     */
    int success = 0, successemp = 0, successlic = 0;
    public static String sqloffline = "";
    public static String sqlmsg = "";
    public static String ver = "";
    TextView inputimei;

    /**
     * Android creates activities through this no-argument constructor. Views and a context are not
     * yet available, so only plain fields are set here, and view lookups belong in the lifecycle
     * callbacks.
     */
    public LoginActivity() {
        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
        posicao = 1;
        jParser = new JSONParser();
        datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        data = new SimpleDateFormat("yyyy-MM-dd");
        // The arrays stay null until a response fills them, so readers must handle null, not just
        // an empty array.
        userarray = null;
        emparray = null;
        licarray = null;
    }
}
