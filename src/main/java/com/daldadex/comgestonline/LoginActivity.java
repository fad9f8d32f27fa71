/*
 * Runs the app's login and profile configuration screen: at startup it checks permissions, reads a
 * device identifier, loads the most recently used profile from the local SQLite store into the
 * form, and exposes many public static fields that other screens read after login. Pressing login
 * saves the form as a local profile, then uses the local licence, company and user-access rows to
 * decide whether to ask the licence server (LoadLicenca), query the back-office database directly
 * (LoadUserSQL), or go straight on. The network tasks chain together: LoadLicenca can click login
 * again, LoadUserSQL and LoadLicenca can start SaveProfile, SaveProfile always starts
 * SavePreferences, and the paths end in PowerupApp, which opens the GPS or main screen.
 * Configuration mode is driven by the edit counter, and most handlers look up widgets again with
 * findViewById because btnConfig swaps the content view.
 */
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
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.daldadex.comgestonline.gpslogger.GPSActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import android.os.AsyncTask;
import com.daldadex.comgestonline.MainHelpers.GMailSenderV2;
import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import android.widget.SimpleAdapter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;


public class LoginActivity extends ListActivity {
    /**
     * Assigned 124 in the constructor. VerificaPermissoes passes the same literal to
     * requestPermissions, and onRequestPermissionsResult has no case for that code, so the result
     * of that batch request goes to the default branch and is ignored.
     */
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS;
    /**
     * Many places click this button from code. Its listener replaces the layout with login_config
     * and binds every widget again through carrega, so clicking it is how the code enters the
     * configuration view.
     */
    Button btnConfig;
    Button btnLinkToRegister;
    /**
     * testbd, testftp and testftp2 run their connection tests synchronously inside the click
     * handler on the UI thread, which the permissive StrictMode policy from onCreate allows.
     * prevenda only reveals the parameter sections of the configuration layout.
     */
    Button testbd, prevenda, testftp, testftp2;
    /**
     * A click restores a server-side profile backup through LoadPerfil, but only while edit is 2.
     * A long click lists the backed-up profiles when edit is 2 and shows the key of the named
     * profile otherwise.
     */
    Button btnPerfil;
    // UI references.
    EditText inputUtilizador;
    // EditText
    EditText inputPassword;
    /**
     * Receives licence and login error texts; whenever it is filled from a task, layout x is
     * hidden so the message area is not covered.
     */
    TextView loginErrorMsg;
    /**
     * Tapping this label is a shortcut that forces offline mode and runs LoadLicenca once per
     * activity instance; the init field keeps later taps from repeating it.
     */
    TextView loginname;
    //ftp config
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
    /**
     * A profile key longer than one character decides whether PowerupApp and onCreate open
     * GPSActivity rather than the main screen, when GPSActivity is not already running.
     */
    EditText inputdbkey;
    EditText inputdbapi;
    EditText inputdbprofile;
    EditText inputemailuser;
    EditText inputemailpass;
    EditText inputemailnot;
    /**
     * Its change listener keeps dboffline at "1" or "0"; the login click ticks it before any
     * validation, so every login starts in the offline branch.
     */
    CheckBox inputdboffline;
    EditText inputEmpresa;
    EditText inputLoja;
    EditText inputdbprice;
    /**
     * Made non-focusable in touch mode, so it behaves as a drop-down picker fed from languages
     * through adaptercon. The chosen prefix drives the labels, hints, default values and which
     * layout sections are visible.
     */
    AutoCompleteTextView inputdbconnector;
    String r;
    /**
     * Written on the UI thread by the runnable GetPerfilID posts from its background work and read
     * in that task's onPostExecute; the runnable is queued first, so the value is in place when
     * the key is shown.
     */
    String tempkey;
    /**
     * Unlike the other flags this is per instance and starts as "S" until a profile row replaces
     * it. It is set back to "S" every time a profile loads, whatever the server sends.
     */
    String backup = "S";
    /**
     * Set by the two e-mail test buttons of the configuration layout: "2" makes EnviaEmailV3
     * attach the test file, and any other value sends a plain message.
     */
    String modoenvio = "";
    /**
     * An empty value means a user-access row was accepted, either from tabace or from the server
     * user query; "ko" means none has been accepted yet. The final login decisions test it
     * together with licok.
     */
    String userok = "ko";
    String aceok = "ko";
    /**
     * recemp and recutl become 1 when LoadUserSQL reads a company or user row; they choose the
     * error text and are set back to 0 once it is shown. edit is 0 for a locked configuration, 1
     * after the first unlock, 2 for full profile editing, and -1 only while the menu opens a
     * profile with no name. status 1 sends login to the licence server, and statususer 1 sends it
     * to the ERP query.
     */
    int recutl = 0, recemp = 0, edit = 0, status = 0, statususer = 0;
    /**
     * The company identifier typed in the form; LoadLicenca, LoadModulos, SaveProfile and
     * SavePreferences send it to the servers.
     */
    public static String empresa = "";
    public static String loja = "";
    /**
     * The store the user works in. It follows the store field while configuration is being edited,
     * comes from the third part of a picked user for the languages[2] connector, and is otherwise
     * loaded with the profile row or from the server backup.
     */
    public static String lojatrab = "0";
    /**
     * An empty value means the licence is current and "ko" means it has expired. The field starts
     * as null, so the licence steps must assign it before the final check in the login click can
     * succeed.
     */
    String licok;
    /**
     * Company details below are filled either from the local tabemp row during offline login or
     * from the server company query in LoadUserSQL, which also writes them back to tabemp.
     */
    public static String empenciva = "";
    public static String empcontrib = "";
    public static String empnome = "";
    public static String empmorada = "";
    public static String empcodpostal = "";
    // User name (public so other screens can read it)
    public static String utilizador = "";
    public static String password = "";
    public static boolean running = false;
    public static String emptelefone = "";
    public static String emplotes = "0";
    public static String empfax = "";
    public static String empinteiros = "0";
    public static String empemail = "";
    /**
     * Feature availability flags, each "1" or "0". Every login click overwrites them from the
     * block for the chosen connector prefix, before any validation; a connector that matches no
     * block keeps whatever values the flags already held.
     */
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
    /**
     * The e-mail tasks start this thread and then join it inside doInBackground, so each task
     * waits for its send to finish before onPostExecute runs.
     */
    Thread sender;
    /**
     * Each box has a listener that copies its state into the matching static "S" or "N" flag.
     * These listeners are attached by carrega, so they belong to the widgets of the layout that
     * was current when carrega ran.
     */
    CheckBox chkautosync, chkbackup, chkcortam, chklogistica, chkivadash, chkivaana, chkivaencomenda, chknotify, chkivaempresa, chklogging;
    public static int portrait = 1;
    public static int papersize = 4;
    public static int chars = 45;
    public static int autosearch = 1;
    /**
     * Minutes between AppAutosync alarms in SetAlarm; the default of 30 gives a repeat interval of
     * 30 × 60,000 = 1,800,000 ms.
     */
    public static int synctime = 30;
    TextView txtserie;
    TextView txtvendedor;
    TextView txtcodorc;
    TextView txtcodenc;
    public static Date today;
    /**
     * Set to the current time minus one day when the offline path finds a verification date. Later
     * checks of ontem.after(verificacao) are true whenever the stored check date is before today,
     * because that date is parsed at midnight.
     */
    public static Date ontem;
    Date updates;
    Date validade;
    /**
     * Set to now minus 30 days; a licence whose verification date falls after it counts as
     * recently checked.
     */
    Date dias30;
    /**
     * Per-profile switches that the login table stores as "S" or "N"; every loader turns any value
     * not starting with "S" into "N" and ticks or clears the matching box.
     */
    public static String logging = "";
    public static String logistica = "";
    public static String notify = "";
    public static String autosync = "";
    /**
     * The version recorded with the last user-access row that was saved. onCreate compares it with
     * R.string.versao and opens VersoesActivity when they differ.
     */
    public static String lastver = "";
    public static String cortam = "";
    /**
     * The date the licence was last confirmed by the server, parsed from the local licence row
     * during offline login; it stays null until such a row with a date has been read.
     */
    public static Date verificacao;
    /**
     * Set back to this default when the login click creates a new profile row.
     */
    public static String dataact = "1900-01-01 00:00:00";
    public static String dbport = "";
    public static String dbdatabase = "";
    public static String dbuser = "";
    // User Serie (public so other screens can read it)
    public static String dbserie = "";
    public static String dbvendedor = "";
    public static String dbpass = "";
    public static String dbserver = "";
    public static String dbserver2 = "";
    // Connector type (public so other screens can read it)
    public static String dbconnector = "";
    public static String dbcodorc = "";
    public static String dbcodenc = "";
    // OffLine flag (public so other screens can read it)
    public static String dboffline = "";
    public static String empiva = "";
    public static String emailuser = "";
    public static String emailpass = "";
    public static String emailnot = "";
    /**
     * The device identifier: getImei on API 26 and later, getDeviceId below that, and ANDROID_ID
     * when both give nothing. It keys the local licence rows and every licence and profile server
     * request.
     */
    public static String meuimei = "";
    public static String dbstrPrinter = "";
    public static int notificacao;
    /**
     * The price line of the profile; for the languages[0]/[1] family an empty value is filled with
     * "0" at login instead of stopping it.
     */
    public static String dbprice;
    // User profile (public so other screens can read it)
    public static String dbprofile = "";
    public static String dbapi = "";
    // User Key (public so other screens can read it)
    public static String dbkey = "";
    public static String empprofile;
    public static String ftpdir;
    public static String ftphost;
    public static String ftphost2;
    public static String ftppass;
    public static String ftpuser;
    public static String mylogo = "logo";
    /**
     * The code that must be typed on the numeric pad, when edit is 1, to switch the configuration
     * into full editing with edit 2.
     */
    public static String SU = "2016";
    /**
     * Holds the MD5 hex of the password once it has been computed. The filler value is not
     * hexadecimal, so the local LIKE 'hash%' check cannot match a stored hash while the password
     * is still empty.
     */
    String palavra = "XXXXXXXXXXXXXXXXXXXXXXXXXX";
    /**
     * User access flags, normally "1" or "0", read from tabace during offline login or from the
     * server user query. A pvercst value starting with "A" forces the ERP user query.
     */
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
     * These paths are built once, when the class is first loaded, from the external storage root.
     * Each ends in "/", so a file name can be appended directly, for example PATH_TMP + "a.txt".
     * The export, etiquetas and tmp folders all sit under the backup folder.
     */
    public static String PATH_BACKUP = Environment.getExternalStorageDirectory() + "/combackup/";
    public static String PATH_EXPORT = Environment.getExternalStorageDirectory() + "/combackup/export/";
    public static String PATH_ETIQUETAS = Environment.getExternalStorageDirectory() + "/combackup/etiquetas/";
    public static String PATH_TMP = Environment.getExternalStorageDirectory() + "/combackup/tmp/";
    public static final String DB_PATH = "data/data/com.daldadex.comgestonline/databases/daldadex";
    /**
     * A 15-character licence module string. All zeros means no modules are known yet. Character
     * index 2 being "1" makes the seller code mandatory for most connectors and changes the
     * languages[1] server queries.
     */
    public static String Modulos = "000000000000000";
    public static String Off = "";
    /**
     * A 15-character options string saved with the profile. LoadUserSQL rebuilds it for the
     * languages[0]/[1] family from three store values followed by twelve "1" characters.
     */
    public static String opcoes = "000000000000000";
    public static String pacessos = "000000000000000";
    public static String docsok = "";
    /**
     * The same value carrega passes as a literal to requestPermissions and that
     * onRequestPermissionsResult switches on.
     */
    private static final int MY_PERMISSION_REQUEST_READ_PHONE_STATE = 102;
    // ivas
    public static String ivaempresa = "";
    public static String ivadash = "";
    public static String ivaana = "";
    public static String ivaencomenda = "";
    protected static boolean isVisible = false;
    /**
     * The statement and result set objects are created in LoadUserSQL.doInBackground and then read
     * and closed in its onPostExecute on the UI thread; the connection stays open in between until
     * SqlConnectionClass.fecha is called.
     */
    PreparedStatement psutl = null;
    PreparedStatement psemp = null;
    ResultSet rsutl = null;
    ResultSet rsemp = null;
    ImageButton btnLogin, btnNumPad, btnDelete, btnBuscaUsers;
    /**
     * Sections of the login and configuration layouts that are switched together: x is visible
     * only in the locked state, and the others only in the configuration view. l6, l7 and l9 are
     * also hidden for the languages[0]/[1] family.
     */
    LinearLayout b, c, d, e, x, l1, l6, l7, l8, l9, l10, llperfil;
    LinearLayout param, param2;
    /**
     * Message text shared by the dialogs in importDB, ApagaPerfil, the restore menu item and
     * MensagemLicenca; MensagemLicenca shows whatever was set here before it was called.
     */
    String mensagem;
    Spinner perfis;
    String pexiste;
    /**
     * Always 1 in this class, so the numeric pad fills the password field and starts login
     * straight away.
     */
    int posicao;
    // JSON Parser
    // JSON parser class
    JSONParser jParser;
    /**
     * datah stamps log lines with date and time; data parses and formats licence dates as
     * yyyy-MM-dd and is used from background tasks as well as from the UI thread.
     */
    SimpleDateFormat datah;
    SimpleDateFormat data;
    // json object
    JSONObject json;
    /**
     * Created just before LoadUserSQL and in testbd; its CONN method returns null when it cannot
     * connect.
     */
    SqlConnectionClass connectionClass;
    Intent alarmIntent;
    AlarmManager alarmManager;
    /**
     * Built in SetAlarm with request code 0 and FLAG_UPDATE_CURRENT, so repeated calls reuse one
     * PendingIntent for AppAutosync.
     */
    PendingIntent pendingIntent;
    /**
     * The key read from the server response. It must match the "success" checked with has() before
     * it.
     */
    // JSON Node names
    private static String TAG_SUCCESS = "success";
    private static String TAG_SUCCESSEMP = "successemp";
    /**
     * The licence status key. From the messages in LoadLicenca and LoadModulos: 1 means loaded, 2
     * means the terminal has no licence and a 30-day one will be created, 3 means registration
     * mode, and 4 means a wrong database login.
     */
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
    // Column names of the user and company records
    private static String TAG_CODIGO = "codigo";
    private static String TAG_PASSWORD = "password";
    private static String TAG_USER = "user";
    private static String TAG_PFAZREC = "fazrec";
    private static String TAG_PPROFILE = "pprofile";
    // JSON Node names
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
     * Reassigned on each login click from the block for the chosen connector.
     */
    public static String url_logins = "http://connect.example/droid_connect_3bcmysqlV2/get_Login.php";
    /**
     * Rows bound to the ListView by the SimpleAdapter in LoadUserSQL; at most one row is added per
     * login, since only the first user row is read.
     */
    ArrayList<HashMap<String, String>> Utilizadores;
    /**
     * Entries in the form "profile | key", built by GetPerfis and split again on "|" by the OK
     * handler of alertSingleChoiceItems.
     */
    ArrayList<String> Perfis;
    JSONArray ArrayPerfis = null;
    JSONArray userarray;
    JSONArray emparray, licarray;
    /**
     * Adapter over languages; the configuration view's click listener clears its filter so the
     * full list shows even when the field already holds text.
     */
    ArrayAdapter adaptercon;
    String queryutl, queryemp;
    /**
     * The connector choices: two entries when the app name starts with the same three characters
     * as the first entry, eight otherwise. Comments in this class name a connector by its index in
     * the eight-entry list, and the languages[0]/[1] family means every value starting with that
     * shared three-character prefix, including the extra variant tested at login. The array must
     * be set before carrega builds its adapter.
     */
    String[] languages;
    public static String contaregbd = "0";
    /**
     * Sent as the "tag" parameter to the licence and profile-save requests.
     */
    private static String login_tag = "login";
    private static String register_tag = "register";
    // Local BD
    private DatabaseHandler db;
    /**
     * The last item tapped in alertSingleChoiceItems. The field is not cleared when a new dialog
     * opens, so pressing OK without tapping reuses the previous choice.
     */
    String resultado = "";
    HashMap<String, String> queryValues;
    HashMap<String, String> licList;
    /**
     * init guards the loginname shortcut so that LoadLicenca runs only once; LoadModulos only
     * updates the form while init is still 0.
     */
    int recupera = 0, init = 0;
    public static Date hoje;
    // Progress Dialog
    private ProgressDialog pDialog;
    String row;
    /**
     * success holds the result of the profile save, preferences upload and profile list requests;
     * successlic holds the licence status from LoadLicenca or LoadModulos, and is set back to 0
     * before each request.
     */
    int success = 0, successemp = 0, successlic = 0;
    // variavel auxiliar de acesso
    public static String sqloffline = "";
    /**
     * Shown by testbd when SqlConnectionClass.CONN returns null.
     */
    public static String sqlmsg = "";
    /**
     * The app version from R.string.versao, used for the VersoesActivity check and the GPS start
     * condition.
     */
    public static String ver = "";
    TextView inputimei;

    /**
     * Sets up the instance fields that need it: permission request code 124, the numeric pad
     * target, a JSON parser built with true, the two date formats, and null licence and user
     * arrays.
     */
    public LoginActivity() {
        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
        posicao = 1;
        jParser = new JSONParser(true);
        datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        data = new SimpleDateFormat("yyyy-MM-dd");
        userarray = null;
        emparray = null;
        licarray = null;
    }
    
 	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        
         

         // Installs CustomizedExceptionHandler as the default for every thread before any other
         // setup, so it also handles a crash that happens during startup.
         Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/mnt/sdcard/"));

         // Starts on login_themev2; btnConfig later replaces it with login_config, after which
         // every widget field has to be looked up again.
         setContentView(R.layout.login_themev2);
 
     
     // Above API 9 the thread policy permits everything, which lets testbd, the FTP tests, the
     // AppStatus reachability checks and the version lookups below do network I/O on the UI
     // thread.
     if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
    	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	 StrictMode.setThreadPolicy(policy);
    	 }
     // On API 23 and later this asks right away for every missing permission in one batch; carrega
     // separately asks for READ_PHONE_STATE and waits for that answer.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
     {VerificaPermissoes();}

     loginname = (TextView) findViewById(R.id.loginname);
     loginname.setClickable(true);
     
     // A hidden shortcut: on the first tap, when the licence server is reachable, it ticks offline
     // mode and runs LoadLicenca; init keeps later taps from repeating this.
     loginname.setOnClickListener(new View.OnClickListener() {
 				
 				 @Override
 			      public void onClick(View v) {
 					
 					Toast.makeText(getBaseContext(), "Modulos", Toast.LENGTH_LONG)
 					.show();
 					
 					 if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
 							
 						 if (init==0){
							 init =1;
							
							 // Ticking the box also runs its listener, which sets dboffline to
							 // "1"; the assignment below sets the same value directly.
							 inputdboffline.setChecked(true);
							 dboffline="1";
							 
								 new LoadLicenca().execute();	
						 }
					
			 		}
			 		
 				 }
 		       });
     
     
           // The connector list depends on the app name, so the two builds offer different
           // choices; carrega needs languages, which is why this runs before it.
           if (getString(R.string.app_name).startsWith("3bc")) {
          	   languages = new String[] { "3bcmysql","3bcsql"};
           } else {

        	    languages = new String[] { "3bcmysql","3bcsql", "sage", "phc", "eticadata", "primavera","wintouch", "zonesoft"};  
               
           	 }
     
     // Marks that onCreate has run; other classes can read the public flag.
     running = true;
     
     LogtoFile.add(datah.format(new Date()) +" : Vou carregar a aplicação");
     
        
        // Start only when this is the only activity in the app's task
        if (needStartApp()) {
        	// carrega binds the widgets and loads the profile. When this activity is not alone in
        	// its task, finish is called instead, but the rest of onCreate still runs on this
        	// instance either way.
        	carrega();
		}else {
	       	finish();
		
		}
       
        // The alarm is scheduled from the static flags as they stand after carrega. If carrega
        // returned early to ask for a permission, the flags still hold the values they had before.
        SetAlarm(LoginActivity.this);
        
        // The connector field is looked up and configured a second time. The listeners attached
        // here replace the ones carrega attached a moment ago, and they behave the same way.
        inputdbconnector = (AutoCompleteTextView) findViewById(R.id.dbconnector);   
        inputdbconnector.setFocusableInTouchMode(false);
        inputdbconnector.setFocusable(false);
        
        inputdbconnector.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
          	  // On gaining focus the field opens its drop-down and hides the soft keyboard, so it
          	  // works as a picker rather than a text field.
          	  if (hasFocus) {
          	
          		inputdbconnector.setMaxLines(5);
                inputdbconnector.showDropDown();
                
                InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
                 
          	  }
          	  else // Lost focus
          	  {
          		  
          		// On losing focus the chosen connector is applied: the series and seller labels
          		// and hints change, the order-code row is shown or hidden, and sections l6, l7 and
          		// l9 are shown or hidden with default values filled in.
          		txtserie = (TextView) findViewById(R.id.txtserie);
          		txtvendedor = (TextView) findViewById(R.id.txtvendedor);
          		   
          		    dbconnector = inputdbconnector.getText().toString();
             		  
             		  
             		  // The prefixes are tested in order, so a value that matches an earlier
             		  // branch never reaches a later one; anything unmatched gets the generic
             		  // Serie and Vendedor labels.
             		  if (dbconnector.startsWith("phc")){

             			  txtserie.setText("Ano");
             			 txtvendedor.setText("Utilizador");
             			 inputUtilizador.setHint("Utilizador");
             			 inputdbserie.setHint("");
             			   
                       		
                       }else if (dbconnector.startsWith("eticadata")){
                       	    txtserie.setText("Exercicio");
                       	    txtvendedor.setText("Vendedor");
                             
                       }else if (dbconnector.startsWith("3bc")){
                      	    txtserie.setText("Cod. Enc.");
                      	    txtvendedor.setText("Utilizador");
                      	  inputUtilizador.setHint("Utilizador");
                			 inputdbserie.setHint("EN0000");
                			 inputdbcodorc.setHint("OR0000");
                            
                      }else{
                            	txtserie.setText("Serie");
                            	txtvendedor.setText("Vendedor");
                            	
                       }
             		  
             		  
             			txtcodenc = (TextView) findViewById(R.id.txtcodenc);
             		    LinearLayout linearLayoutcodenc = (LinearLayout) findViewById(R.id.linearLayoutcodenc); 
             		    
             		    
                  // The order-code row is hidden for the languages[0]/[1] family because login
                  // copies the series field into the order code for those connectors.
                  if (dbconnector.startsWith("3bc")) {
                  	  linearLayoutcodenc.setVisibility(View.GONE);
                  	
                  	  txtcodenc.setText("");
                  	  inputdbcodenc.setHint("");
                  	  
               }else{
               	 linearLayoutcodenc.setVisibility(View.VISIBLE);
                 txtcodenc.setText("Cod Enc");
                 inputdbcodenc.setHint("Cod. Enc.");
                 	 
               }
                  
                  
               // For the languages[0]/[1] family, empty database and user fields get the defaults
               // emp01_dados and sa, and the series section is hidden. Other connectors leave
               // those fields as they are, since setting an empty field to "" changes nothing.
               if (dbconnector.startsWith("3bc")) {
                    l6.setVisibility(View.GONE);
                    l7.setVisibility(View.GONE);
                    l9.setVisibility(View.GONE);
                    
                    TextView linearLayoutInputSerie = (TextView) findViewById(R.id.txtserie);
                    linearLayoutInputSerie.setVisibility(View.GONE);
                   
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.GONE);
                
                    if (inputdbdatabase.getText().toString().trim().length()==0)
                      inputdbdatabase.setText("emp01_dados");
                    if (inputdbuser.getText().toString().trim().length()==0)
                      inputdbuser.setText("sa");

                } else{
                        l6.setVisibility(View.VISIBLE);
                        l7.setVisibility(View.VISIBLE);
                        l9.setVisibility(View.VISIBLE);
                        
                        TextView linearLayoutInputSerie = (TextView) findViewById(R.id.txtserie);
                        linearLayoutInputSerie.setVisibility(View.VISIBLE);
                       
                        EditText  dbserie = (EditText) findViewById(R.id.dbserie);
                        dbserie.setVisibility(View.VISIBLE);
                    	
                        if (inputdbdatabase.getText().toString().trim().length()==0)
                        	inputdbdatabase.setText("");
                          if (inputdbuser.getText().toString().trim().length()==0)
                        	inputdbuser.setText("");
                       

                }
                  
         }}});
       
       
        // A tap opens the drop-down as well, because a field that cannot take focus in touch mode
        // would otherwise never show it.
        inputdbconnector.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				
				inputdbconnector.setMaxLines(5);
	            inputdbconnector.showDropDown();
	            
	            InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
			
			}
		});
		
		
        
         
        	LogtoFile.add(datah.format(new Date())+" : Entrei na aplicação");

      
        // SQLite database handler
        db = DatabaseHandler.getInstance(this);
 	    
        // Quotes are doubled so the values cannot break out of the SQL literals
        DatabaseHandler.myquery = "SELECT * FROM tabace WHERE " +
    	 		
    	 		"utilizador LIKE '" + (utilizador == null ? null : utilizador.replace("'", "''"))
    	 		+ "' and pprofile = '" + (dbprofile == null ? null : dbprofile.replace("'", "''")) + "'  ";
        
       // Runs the tabace query just placed in myquery, using the user and profile values that
       // carrega loaded; an empty map means this user has no stored access row.
       HashMap<String,String> user = db.getAcessosDetails();
        
      
       // Version string that is compared both with the stored lastver and, below, as the condition
       // for starting GPS.
       ver=getString(R.string.versao);
       
       
       // When an access row exists and its stored version is not a prefix of the current one,
       // VersoesActivity opens; for example a stored 1.2 against a current 1.2.3 passes, while a
       // stored 1.1 against 1.2 opens it.
       if  (user.size()!=0 ){   
           lastver = user.get("lastver");
           
           
           Log.e("Versão", ver);
           
           Log.e("Versão SQL", user.get("lastver"));
           
           if ( ! ( ver.trim().startsWith(user.get("lastver").trim()) )){ 
        	   
        	   Intent versoes = new Intent(
     					getApplicationContext(),
     					VersoesActivity.class);

     			startActivity(versoes);

           }
      }
       
       
       // lastver stays "" when no access row exists, and every string starts with "", so a fresh
       // install always takes this branch.
       if  ( ver.trim().startsWith(lastver.trim()) ){ 
    	   
    	   Log.e("Vers", ver.trim() + " - " +  lastver.trim() );
    	   
    	 // GPSActivity is started with the extra service=1 only when it is not already running and
    	 // a profile key longer than one character is set.
    	 if ((! GPSActivity.running ) && (dbkey.length()>1) ) {
         	
           	 Intent intent = new Intent(
          				getApplicationContext(),
          				GPSActivity.class);
           	 intent.putExtra("service", "1");

      		startActivity(intent);
          	
        }
       }

	       // The update check runs only when the licence server is reachable. The two app builds
	       // read different version files, and only the larger build also fetches release notes,
	       // which are passed to the notification.
	       if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
			      // Check the server for a newer version
			       Boolean updateAvailable = false;
			       String notas = "";
			       
			       if (getString(R.string.app_name).startsWith("3bc")) {
			    	   
			    	   updateAvailable = AppStatus.GetVersionFromServer("https://www.appvendor.example/mobileapp/apk/ver3bc2.txt");
			    	   
			       }else {
		    	    	updateAvailable = AppStatus.GetVersionFromServer("https://www.appvendor.example/mobileapp/apk/version2.txt");
		    	    	notas = AppStatus.GetNotasFromServer("https://www.appvendor.example/mobileapp/apk/notas.txt");
			       }
			    	   
			    	   if (updateAvailable) {
			    		   String m  = "Versão da aplicação desatualizada";
			    		   
			    		   AppStatus.Notificacao (LoginActivity.this, getString(R.string.app_name) +  " App", "App", m, notas);
						
			    	   }
			    	   
			}  
     
      
    }
     
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(null);
    }
   
   /**
    * Scans up to 1024 running tasks for the first one whose base activity belongs to this package.
    * It returns true only if that task holds exactly one activity, and also returns true when
    * there is no such task or the list is empty; each base package seen is written to the log
    * file.
    */
   private  boolean needStartApp() {
       ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
       List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1024);
       if (!(tasks.isEmpty())) {
           String packageName = this.getPackageName();
           int size = tasks.size();
           for (int i = 0; i < size; i++) {
               ActivityManager.RunningTaskInfo task = tasks.get(i);
               
               LogtoFile.add(datah.format(new Date()) +" : " + task.baseActivity.getPackageName().toString());
            	   
               
               if (packageName.equals(task.baseActivity.getPackageName())) {
                   // For example, a task holding this screen plus one opened over it has
                   // numActivities 2, so the method returns false and onCreate finishes this
                   // instance.
                   return (task.numActivities == 1 );
               }
           }
       }

       return true;
   }  
     
     /**
      * Copies combackup/daldadex from external storage over the app's database file, then asks the
      * user to restart. Nothing happens when external storage is not writable.
      */
     private void importDB() {
         
         try {
             
            File sd = Environment.getExternalStorageDirectory();
             File data = Environment.getDataDirectory();

             if (sd.canWrite()) {
                 
                 // mkdir creates only the last folder level, so this relies on the external
                 // storage root already existing.
                 File dir=new File(PATH_BACKUP);//create folder
                 if (!dir.exists()) {
                 dir.mkdir();
                 }

                     String backupDBPath = "daldadex";
                     File currentDB = getDatabasePath(backupDBPath);
                     File backupDB = new File(dir, backupDBPath);

                     // The direction is the reverse of exportDB: this reads the backup and writes
                     // the live database file.
                     FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel();

                     // Copies src.size() bytes starting at position 0 into the destination
                     // channel.
                     dst.transferFrom(src, 0, src.size());

                     src.close();
                     dst.close();
                 
                
                 
                     AlertDialog alert1 = new AlertDialog.Builder(this).create();
                     alert1.setTitle("Reposição");
                     
                     
                     mensagem ="A base de dados foi reposta, clique em OK para terminar a aplicação.\n"
                             +"De seguida volte a entrar na mesma.";
                     
                     alert1.setMessage(mensagem);
                     
                     // OK finishes the activity so that the restored file is opened fresh on the
                     // next start.
                     alert1.setButton("Ok",  new DialogInterface.OnClickListener() {
 
                         public void onClick(DialogInterface dialog,
                                 int which) {
                            
                                    finish();
                             
                         }
                     });

                     alert1.show();

             }
         } catch (Exception e) {
                 // Any failure, including a missing backup file or an unreadable path, ends in
                 // this toast, and nothing is rolled back.
                 Toast.makeText(getApplicationContext(), "Erro ao importar Backup do SD", Toast.LENGTH_LONG).show(); 
         }
     }
     
     /**
      * Copies the live database file into combackup/daldadex, overwriting any earlier backup;
      * nothing happens when external storage is not writable.
      */
     private void exportDB() {
         
         try {
                 File sd = Environment.getExternalStorageDirectory();
                 File data = Environment.getDataDirectory();

                 if (sd.canWrite()) {
                 
                        File dir=new File(PATH_BACKUP);//create folder
                    

                        if (!dir.exists()) {
                        dir.mkdir();
                        }

                                   String backupDBPath = "daldadex";
                                   File currentDB = getDatabasePath(backupDBPath);
                                   File backupDB = new File(dir, backupDBPath);
                                    
         
                                     FileChannel src = new FileInputStream(currentDB).getChannel();
                                     FileChannel dst = new FileOutputStream(backupDB).getChannel();
                                     dst.transferFrom(src, 0, src.size());
                                     src.close();
                                     dst.close();
                  
                                     // The success toast shows only after both channels have
                                     // closed without an exception.
                                     Toast.makeText(getApplicationContext(), "Backup para SD Efectuado", Toast.LENGTH_LONG).show();
                                
                 }
         } catch (Exception e) {
                 Toast.makeText(getApplicationContext(), "Erro ao efectuar Backup para SD", Toast.LENGTH_LONG).show();

                 
         }
     }

    /**
     * The central loader, called from onCreate, the permission result, btnConfig and LoadModulos.
     * It requires READ_PHONE_STATE, then binds every widget of the current layout, fills the form
     * from the login table, copies the values into the static fields, sets the boxes and attaches
     * all listeners. Because it binds and attaches again each time, it has to run after every
     * setContentView.
     */
    public void carrega() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission, API 23 and later request it with code 102, whose result calls
        // carrega again; older versions show a message and finish. The method returns either way
        // before touching any widget.
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
            } else {
                AppStatus.Mensagem(LoginActivity.this, "Necessita de conceder permissões adicionais a esta aplicação para a poder usar.");
                finish();
            }
            return;
        } else {

            // getImei exists only from API 26; older versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                meuimei = telephonyManager.getImei();
            } else {
                meuimei = telephonyManager.getDeviceId();
            }

            // When the telephony identifier is null or empty, the Settings.Secure ANDROID_ID is
            // used instead, so meuimei is filled even on devices without telephony data.
            if (meuimei == null || meuimei.length() == 0) {
                meuimei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            Log.e("Info", "A Carregar");

            inputimei = findViewById(R.id.imei);
            // Shows the identifier on screen, since licence errors ask the user to quote it.
            inputimei.setText("Imei : " + meuimei);

            txtcodenc = findViewById(R.id.txtcodenc);
            txtcodorc = findViewById(R.id.txtserieorc);

            btnConfig = findViewById(R.id.btnConfig);
            btnLogin = findViewById(R.id.btnLogin);
            btnPerfil = findViewById(R.id.tdbprofile);

            btnLinkToRegister = findViewById(R.id.btnLinkToRegisterScreen);
            testftp = findViewById(R.id.testftp);
            testftp2 = findViewById(R.id.testftp2);
            prevenda = findViewById(R.id.btnprevenda);
            testbd = findViewById(R.id.testbd);
            loginErrorMsg = findViewById(R.id.login_error);
            btnDelete = findViewById(R.id.btnDeleteProfile);

            perfis = findViewById(R.id.spnprofile);

            btnNumPad = findViewById(R.id.btnNumPad);
            btnBuscaUsers = findViewById(R.id.btnBuscaUsers);


            inputLoja = findViewById(R.id.loja);
            inputdbserver = findViewById(R.id.dbserver);
            inputdbserver2 = findViewById(R.id.dbserver2);
            inputdbport = findViewById(R.id.dbport);
            inputdbuser = findViewById(R.id.dbuser);
            inputdbpass = findViewById(R.id.dbpass);
            inputdbdatabase = findViewById(R.id.dbdatabase);
            inputUtilizador = findViewById(R.id.loginUtilizador);
            inputPassword = findViewById(R.id.loginPassword);
            inputdbvendedor = findViewById(R.id.dbvendedor);
            inputdbserie = findViewById(R.id.dbserie);
            inputdbcodenc = findViewById(R.id.dbcodenc);
            inputdbcodorc = findViewById(R.id.dbcodorc);
            inputemailnot = findViewById(R.id.emailnot);
            inputemailuser = findViewById(R.id.emailuser);
            inputemailpass = findViewById(R.id.emailpass);
            inputEmpresa = findViewById(R.id.loginEmpresa);
            inputdbstrPrinter = findViewById(R.id.dbstrPrinter);
            inputdboffline = findViewById(R.id.checkoffline);
            inputdbprofile = findViewById(R.id.dbprofile);
            inputdbconnector = findViewById(R.id.dbconnector);
            chkivaempresa = findViewById(R.id.checkempresa);
            chkivaencomenda = findViewById(R.id.checkencomenda);
            chkivadash = findViewById(R.id.checkivadash);
            chkivaana = findViewById(R.id.checkivaana);
            inputdbprice = findViewById(R.id.dbprice);
            inputdbkey = findViewById(R.id.dbkey);
            iftphost = findViewById(R.id.ftphost);
            iftpuser = findViewById(R.id.ftpuser);
            iftppass = findViewById(R.id.ftppass);
            iftpdir = findViewById(R.id.ftpdir);
            chkcortam = findViewById(R.id.checkcortam);
            chklogistica = findViewById(R.id.checklogistica);
            chknotify = findViewById(R.id.checknotify);
            chklogging = findViewById(R.id.checklogging);
            chkautosync = findViewById(R.id.checkautosync);
            iftphost2 = findViewById(R.id.ftphost2);
            chkbackup = findViewById(R.id.checkbackup);

            txtserie = findViewById(R.id.txtserie);
            txtvendedor = findViewById(R.id.txtvendedor);
            txtcodenc = findViewById(R.id.txtcodenc);
            inputdbapi = findViewById(R.id.dbapi);

            // The adapter lists every entry of languages; with threshold 1, typed text filters it
            // after one character.
            adaptercon = new ArrayAdapter
                    (this, android.R.layout.simple_list_item_1, languages);

            inputdbconnector.setAdapter(adaptercon);
            inputdbconnector.setThreshold(1);
            inputdbconnector.setAdapter(adaptercon);
            // These listeners are the same as the ones onCreate installs after carrega returns;
            // whichever set is attached last is the one that runs.
            inputdbconnector.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        inputdbconnector.setMaxLines(5);
                        inputdbconnector.showDropDown();
                        InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
                    } else {
                        txtserie = findViewById(R.id.txtserie);
                        txtvendedor = findViewById(R.id.txtvendedor);
                        dbconnector = inputdbconnector.getText().toString();
                        if (dbconnector.startsWith("phc")) {
                            txtserie.setText("Ano");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("");
                        } else if (dbconnector.startsWith("eticadata")) {
                            txtserie.setText("Exercicio");
                            txtvendedor.setText("Vendedor");
                        } else if (dbconnector.startsWith("3bc")) {
                            txtserie.setText("Cod. Enc.");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("EN0000");
                            inputdbcodorc.setHint("OR0000");
                        } else {
                            txtserie.setText("Serie");
                            txtvendedor.setText("Vendedor");
                        }

                        txtcodenc = findViewById(R.id.txtcodenc);
                        LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                        if (dbconnector.startsWith("3bc")) {
                            linearLayoutcodenc.setVisibility(View.GONE);
                            txtcodenc.setText ("");
                            inputdbcodenc.setHint ("");
                        } else {
                            linearLayoutcodenc.setVisibility(View.VISIBLE);
                            txtcodenc.setText ("Cod Enc");
                            inputdbcodenc.setHint("Cod. Enc.");
                        }

                        if (dbconnector.startsWith("3bc")) {
                            l6.setVisibility(View.GONE);
                            l7.setVisibility(View.GONE);
                            l9.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("emp01_dados");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("sa");
                            }
                        } else {
                            l6.setVisibility(View.VISIBLE);
                            l7.setVisibility(View.VISIBLE);
                            l9.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("");
                            }

                        }
                    }
                }
            });

            inputdbconnector.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    inputdbconnector.setMaxLines(5);
                    inputdbconnector.showDropDown();
                    InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);

                }
            });


            // The handler is fetched again because carrega also runs on its own from other
            // callers.
            db = DatabaseHandler.getInstance(this);
            l1 = findViewById(R.id.linearLayout1);
            b = findViewById(R.id.linearLayout2);
            c = findViewById(R.id.linearLayout3);
            d = findViewById(R.id.linearLayout4);
            this.e = findViewById(R.id.linearLayout5);
            x = findViewById(R.id.linearLayout11);
            llperfil = findViewById(R.id.linearLayout0);
            l6 = findViewById(R.id.linearLayout6);
            l7 = findViewById(R.id.linearLayout7);
            l8 = findViewById(R.id.linearLayout8);
            l9 = findViewById(R.id.linearLayout9);
            l10 = findViewById(R.id.linearLayout10);
            param = findViewById(R.id.linearLayoutparam);
            param2 = findViewById(R.id.linearLayoutparam2);


            // Reads the login table ordered by dblastused; the spinner's db.lastused call updates
            // that column whenever a profile is chosen.
            DatabaseHandler.myquery = "SELECT  * FROM login order by dblastused";

            HashMap<String, String> user = db.getUserDetails();

            // An empty map returns null for every key, and TextView shows null as empty text, so a
            // first run gives a blank form.
            inputdbserver.setText(user.get("dbserver"));
            inputdbserver2.setText(user.get("dbserver2"));
            inputdbport.setText(user.get("dbport"));
            inputdbuser.setText(user.get("dbuser"));
            inputdbpass.setText(user.get("dbpass"));
            inputdbdatabase.setText(user.get("dbdatabase"));
            inputUtilizador.setText(user.get("dbutilizador"));
            inputdbvendedor.setText(user.get("dbvendedor"));
            inputEmpresa.setText(user.get("dbempresa"));
            inputdbconnector.setText(user.get("dbconnector"));
            inputdbstrPrinter.setText(user.get("dbstrPrinter"));
            inputdbprofile.setText(user.get("dbprofile"));
            inputdbserie.setText(user.get("dbserie"));
            inputdbcodenc.setText(user.get("dbcodenc"));
            inputdbcodorc.setText(user.get("dbcodorc"));
            inputemailnot.setText(user.get("emailnot"));
            inputemailuser.setText(user.get("emailuser"));
            inputemailpass.setText(user.get("emailpass"));
            inputdbprice.setText(user.get("dbprice"));
            inputdbkey.setText(user.get("dbkey"));
            iftphost.setText(user.get("ftphost"));
            iftpuser.setText(user.get("ftpuser"));
            iftppass.setText(user.get("ftppass"));
            iftpdir.setText(user.get("ftpdir"));
            inputLoja.setText(user.get("loja"));
            iftphost2.setText(user.get("ftphost2"));
            inputdbapi.setText(user.get("dbapi"));
            // lojatrab and opcoes are copied without checks, so they become null when no login row
            // exists.
            lojatrab = user.get("dblojatrab");
            opcoes = user.get("dbopcoes");
            // The static copies are trimmed except for the seller, printer, profile, codes,
            // e-mail, price, key, FTP, store and API values, which keep any surrounding spaces.
            password = inputPassword.getText().toString().trim();

            utilizador = inputUtilizador.getText().toString().trim();
            empresa = inputEmpresa.getText().toString().trim();

            dbserver = inputdbserver.getText().toString().trim();
            dbserver2 = inputdbserver2.getText().toString().trim();
            dbport = inputdbport.getText().toString().trim();
            dbuser = inputdbuser.getText().toString().trim();
            dbpass = inputdbpass.getText().toString().trim();
            dbdatabase = inputdbdatabase.getText().toString().trim();
            dbvendedor = inputdbvendedor.getText().toString();
            dbconnector = inputdbconnector.getText().toString().trim();
            dbstrPrinter = inputdbstrPrinter.getText().toString();
            dbprofile = inputdbprofile.getText().toString();
            dbserie = inputdbserie.getText().toString().trim();
            dbcodenc = inputdbcodenc.getText().toString();
            dbcodorc = inputdbcodorc.getText().toString();
            emailnot = inputemailnot.getText().toString();
            emailuser = inputemailuser.getText().toString();
            emailpass = inputemailpass.getText().toString();
            dbprice = inputdbprice.getText().toString();
            dbkey = inputdbkey.getText().toString();
            ftphost = iftphost.getText().toString();
            ftpuser = iftpuser.getText().toString();
            ftppass = iftppass.getText().toString();
            ftpdir = iftpdir.getText().toString();
            loja = inputLoja.getText().toString();
            ftphost2 = iftphost2.getText().toString();
            dbapi = inputdbapi.getText().toString();

            // The flags come only from a real row; with an empty table they keep their current
            // values, and backup keeps its initial "S".
            if (user.size() != 0) {

                sqloffline = user.get("dboffline");
                dataact = user.get("dataact");
                notify = user.get("dbnotify");
                logging = user.get("dblogging");
                ivaempresa = user.get("dbempiva");
                ivaencomenda = user.get("dbempenciva");
                ivadash = user.get("dbempdashiva");
                ivaana = user.get("dbempanaiva");
                cortam = user.get("dbcortam");
                logistica = user.get("dblogistica");
                autosync = user.get("dbautosync");
                backup = user.get("backup");
            }
            // Log.e throws on a null message, and the empty catch absorbs that, so a missing IVA
            // flag does not stop loading.
            try {
                Log.e("Iva empresa1", ivaempresa);
                Log.e("Iva encomenda1", ivaencomenda);
            } catch (Exception e) {

            }
            // Turns each flag into exactly "S" or "N" and sets its box. A null flag throws here
            // and skips every later flag in this block, leaving those flags and their boxes as
            // they were.
            try {
                if (ivaempresa.startsWith("S")) {
                    chkivaempresa.setChecked(true);
                    ivaempresa = "S";
                } else {
                    chkivaempresa.setChecked(false);
                    ivaempresa = "N";
                }
                if (ivaencomenda.startsWith("S")) {
                    chkivaencomenda.setChecked(true);
                    ivaencomenda = "S";
                } else {
                    chkivaencomenda.setChecked(false);
                    ivaencomenda = "N";
                }
                if (ivadash.startsWith("S")) {
                    chkivadash.setChecked(true);
                    ivadash = "S";
                } else {
                    chkivadash.setChecked(false);
                    ivadash = "N";
                }
                if (ivaana.startsWith("S")) {
                    chkivaana.setChecked(true);
                    ivaana = "S";
                } else {
                    chkivaana.setChecked(false);
                    ivaana = "N";
                }
                if (cortam.startsWith("S")) {
                    chkcortam.setChecked(true);
                    cortam = "S";
                } else {
                    chkcortam.setChecked(false);
                    cortam = "N";
                }
                if (logistica.startsWith("S")) {
                    chklogistica.setChecked(true);
                    logistica = "S";
                } else {
                    chklogistica.setChecked(false);
                    logistica = "N";
                }
                if (notify.startsWith("S")) {
                    chknotify.setChecked(true);
                    notify = "S";
                } else {
                    chknotify.setChecked(false);
                    notify = "N";
                }
                if (autosync.startsWith("S")) {
                    chkautosync.setChecked(true);
                    autosync = "S";
                } else {
                    chkautosync.setChecked(false);
                    autosync = "N";
                }
                if (backup.startsWith("S")) {
                    chkbackup.setChecked(true);
                    backup = "S";
                } else {
                    chkbackup.setChecked(false);
                    backup = "N";
                }

                if (logging.startsWith("S")) {
                    chklogging.setChecked(true);
                    logging = "S";
                } else {
                    chklogging.setChecked(false);
                    logging = "N";
                }
            } catch (NullPointerException e) {

                e.printStackTrace();

            }
            try {

                // dboffline becomes "1" only for a stored value starting with "1"; anything else,
                // including an empty value, gives "0".
                if (sqloffline.startsWith("1")) {
                    inputdboffline.setChecked(true);
                    dboffline = "1";
                } else {
                    inputdboffline.setChecked(false);
                    dboffline = "0";
                }
                // With a stored profile name, the spinner is filled and btnConfig is clicked,
                // which replaces the layout and runs carrega again. In that nested call the newly
                // looked-up btnConfig either has no listener yet or is missing (the catch below
                // then absorbs the NullPointerException), so the nesting stops after one level,
                // and this call then carries on with the new layout's widgets.
                if (inputdbprofile.length() > 0) {
                    CarregaPerfis();
                    btnConfig.performClick();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();

            }
            try {
                Log.e("Iva empresa2", ivaempresa);
                Log.e("Iva encomenda2", ivaencomenda);
            } catch (Exception e) {

            }

            // Estado inicial
            btnDelete.setEnabled(false);
            // Locked state: the connection fields are disabled and hidden until configuration is
            // unlocked. The seller field stays editable only for the languages[4] connector, and
            // the printer field is always editable.
            inputdbconnector.setEnabled(false);
            inputdbserver.setEnabled(false);
            inputdbserver2.setEnabled(false);
            inputdbport.setEnabled(false);
            inputdbuser.setEnabled(false);
            inputdbpass.setEnabled(false);
            inputdbdatabase.setEnabled(false);
            if (!dbconnector.startsWith("eticadata")) {
                inputdbvendedor.setEnabled(false);
            }
            inputdbserie.setEnabled(false);
            inputdbcodenc.setEnabled(false);
            inputdbcodorc.setEnabled(false);
            inputEmpresa.setEnabled(false);
            inputdbstrPrinter.setEnabled(true);
            inputdboffline.setEnabled(false);
            inputdbprofile.setEnabled(false);
            chkivaempresa.setEnabled(false);
            chkivaencomenda.setEnabled(false);
            inputdbprice.setEnabled(false);
            inputdbkey.setEnabled(false);
            iftphost.setEnabled(false);
            iftpuser.setEnabled(false);
            iftppass.setEnabled(false);
            iftpdir.setEnabled(false);
            chklogging.setEnabled(false);
            iftphost2.setEnabled(false);

            inputdbconnector.setVisibility(View.INVISIBLE);
            inputdbserver.setVisibility(View.INVISIBLE);
            inputdbserver2.setVisibility(View.INVISIBLE);
            inputdbport.setVisibility(View.INVISIBLE);
            inputdbuser.setVisibility(View.INVISIBLE);
            inputdbpass.setVisibility(View.INVISIBLE);
            inputdbdatabase.setVisibility(View.INVISIBLE);
            inputdbprofile.setVisibility(View.INVISIBLE);
            l1.setVisibility(View.GONE);
            b.setVisibility(View.GONE);
            c.setVisibility(View.GONE);
            d.setVisibility(View.GONE);
            this.e.setVisibility(View.GONE);
            llperfil.setVisibility(View.GONE);
            l8.setVisibility(View.GONE);
            l9.setVisibility(View.GONE);
            l10.setVisibility(View.GONE);
            param.setVisibility(View.GONE);
            param2.setVisibility(View.GONE);
            // Only the login section x stays visible in the locked state; btnConfig hides it again
            // when configuration opens.
            x.setVisibility(View.VISIBLE);

            // Choosing a profile loads its login row into the form and the static fields, relabels
            // for its connector, normalises each flag in its own try so that one null does not
            // skip the rest, and marks the profile as last used. A Spinner also reports its
            // initial selection after layout, so the first entry is loaded this way too.
            perfis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Quotes in the chosen name are doubled so the name stays inside the SQL
                    // literal.
                    DatabaseHandler.myquery = "SELECT  * FROM login WHERE dbprofile = '" + perfis.getSelectedItem().toString().replace("'", "''") + "'";
                    HashMap<String, String> user = db.getUserDetails();

                    inputdbserver.setText(user.get("dbserver"));
                    inputdbserver2.setText(user.get("dbserver2"));
                    inputdbport.setText(user.get("dbport"));
                    inputdbuser.setText(user.get("dbuser"));
                    inputdbpass.setText(user.get("dbpass"));
                    inputdbdatabase.setText(user.get("dbdatabase"));
                    inputUtilizador.setText(user.get("dbutilizador"));
                    inputdbvendedor.setText(user.get("dbvendedor"));
                    inputEmpresa.setText(user.get("dbempresa"));
                    inputdbconnector.setText(user.get("dbconnector"));
                    inputdbstrPrinter.setText(user.get("dbstrPrinter"));
                    // sqloffline is copied before the size check, unlike the other flags, so an
                    // empty result sets it to null and the offline check below falls into its
                    // catch.
                    sqloffline = user.get("dboffline");
                    inputdbprofile.setText(user.get("dbprofile"));
                    inputdbserie.setText(user.get("dbserie"));
                    inputdbcodenc.setText(user.get("dbcodenc"));
                    inputdbcodorc.setText(user.get("dbcodorc"));
                    inputemailnot.setText(user.get("emailnot"));
                    inputemailuser.setText(user.get("emailuser"));
                    inputemailpass.setText(user.get("emailpass"));
                    inputdbprice.setText(user.get("dbprice"));
                    inputdbkey.setText(user.get("dbkey"));
                    iftphost.setText(user.get("ftphost"));
                    iftpuser.setText(user.get("ftpuser"));
                    iftppass.setText(user.get("ftppass"));
                    iftpdir.setText(user.get("ftpdir"));
                    inputLoja.setText(user.get("loja"));
                    iftphost2.setText(user.get("ftphost2"));
                    inputdbapi.setText(user.get("dbapi"));
                    lojatrab = user.get("dblojatrab");
                    opcoes = user.get("dbopcoes");

                    // The password is not stored in the profile row; it is always taken from the
                    // field.
                    password = inputPassword.getText().toString().trim();

                    utilizador = inputUtilizador.getText().toString().trim();
                    empresa = inputEmpresa.getText().toString().trim();

                    dbserver = inputdbserver.getText().toString().trim();
                    dbserver2 = inputdbserver2.getText().toString().trim();
                    dbport = inputdbport.getText().toString().trim();
                    dbuser = inputdbuser.getText().toString().trim();
                    dbpass = inputdbpass.getText().toString().trim();
                    dbdatabase = inputdbdatabase.getText().toString().trim();
                    dbvendedor = inputdbvendedor.getText().toString();
                    dbconnector = inputdbconnector.getText().toString().trim();
                    dbstrPrinter = inputdbstrPrinter.getText().toString();
                    dbprofile = inputdbprofile.getText().toString();
                    dbserie = inputdbserie.getText().toString().trim();
                    dbcodenc = inputdbcodenc.getText().toString();
                    dbcodorc = inputdbcodorc.getText().toString();
                    emailnot = inputemailnot.getText().toString();
                    emailuser = inputemailuser.getText().toString();
                    emailpass = inputemailpass.getText().toString();
                    dbprice = inputdbprice.getText().toString();
                    dbkey = inputdbkey.getText().toString();
                    ftphost = iftphost.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();
                    loja = inputLoja.getText().toString();
                    ftphost2 = iftphost2.getText().toString();
                    dbapi = inputdbapi.getText().toString();
                    if (user.size() != 0) {
                        dataact = user.get("dataact");
                        notify = user.get("dbnotify");
                        logging = user.get("dblogging");
                        ivaempresa = user.get("dbempiva");
                        ivaencomenda = user.get("dbempenciva");
                        ivadash = user.get("dbempdashiva");
                        ivaana = user.get("dbempanaiva");
                        cortam = user.get("dbcortam");
                        logistica = user.get("dblogistica");
                        autosync = user.get("dbautosync");
                        backup = user.get("backup");
                    }
                    txtserie = findViewById(R.id.txtserie);
                    txtvendedor = findViewById(R.id.txtvendedor);
                    dbconnector = inputdbconnector.getText().toString();
                    if (dbconnector.startsWith("phc")) {
                        txtserie.setText("Ano");
                        txtvendedor.setText("Utilizador");
                        inputUtilizador.setHint("Utilizador");
                        inputdbserie.setHint("");
                    } else if (dbconnector.startsWith("eticadata")) {
                        txtserie.setText("Exercicio");
                        txtvendedor.setText("Vendedor");
                    } else if (dbconnector.startsWith("3bc")) {
                        txtserie.setText("Cod. Enc.");
                        txtvendedor.setText("Utilizador");
                        inputUtilizador.setHint("Utilizador");
                        inputdbserie.setHint("EN0000");
                        inputdbcodorc.setHint("OR0000");
                    } else {
                        txtserie.setText("Serie");
                        txtvendedor.setText("Vendedor");
                    }

                    txtcodenc = findViewById(R.id.txtcodenc);
                    LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                    if (dbconnector.startsWith("3bc")) {
                        linearLayoutcodenc.setVisibility(View.GONE);
                        txtcodenc.setText ("");
                        inputdbcodenc.setHint ("");
                    } else {
                        linearLayoutcodenc.setVisibility(View.VISIBLE);
                        txtcodenc.setText ("Cod Enc");
                        inputdbcodenc.setHint("Cod. Enc.");
                    }

                    try {
                        Log.e("Iva empresa22", ivaempresa);
                        Log.e("Iva encomenda22", ivaencomenda);
                    } catch (Exception e) {

                    }
                    try {
                        if (ivaempresa.startsWith("S")) {
                            chkivaempresa.setChecked(true);
                            ivaempresa = "S";
                        } else {
                            chkivaempresa.setChecked(false);
                            ivaempresa = "N";
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }
                    try {
                        if (ivaencomenda.startsWith("S")) {
                            chkivaencomenda.setChecked(true);
                            ivaencomenda = "S";
                        } else {
                            chkivaencomenda.setChecked(false);
                            ivaencomenda = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }
                    try {
                        if (ivadash.startsWith("S")) {
                            chkivadash.setChecked(true);
                            ivadash = "S";
                        } else {
                            chkivadash.setChecked(false);
                            ivadash = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }

                    try {
                        if (ivaana.startsWith("S")) {
                            chkivaana.setChecked(true);
                            ivaana = "S";
                        } else {
                            chkivaana.setChecked(false);
                            ivaana = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (cortam.startsWith("S")) {
                            chkcortam.setChecked(true);
                            cortam = "S";
                        } else {
                            chkcortam.setChecked(false);
                            cortam = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (logistica.startsWith("S")) {
                            chklogistica.setChecked(true);
                            logistica = "S";
                        } else {
                            chklogistica.setChecked(false);
                            logistica = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (notify.startsWith("S")) {
                            chknotify.setChecked(true);
                            notify = "S";
                        } else {
                            chknotify.setChecked(false);
                            notify = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (autosync.startsWith("S")) {
                            chkautosync.setChecked(true);
                            autosync = "S";
                        } else {
                            chkautosync.setChecked(false);
                            autosync = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (backup.startsWith("S")) {
                            chkbackup.setChecked(true);
                            backup = "S";
                        } else {
                            chkbackup.setChecked(false);
                            backup = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        // Unlike the other flags, a null backup value falls back to an unticked
                        // box and "N".
                        chkbackup.setChecked(false);
                        backup = "N";
                    }

                    try {
                        if (logging.startsWith("S")) {
                            chklogging.setChecked(true);
                            logging = "S";
                        } else {
                            chklogging.setChecked(false);
                            logging = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.e("Iva empresa 3", ivaempresa);
                        Log.e("Iva encomenda 3", ivaencomenda);
                    } catch (Exception e) {

                    }
                    try {
                        if (sqloffline.startsWith("1")) {
                            inputdboffline.setChecked(true);
                            dboffline = "1";
                        } else {
                            inputdboffline.setChecked(false);
                            dboffline = "0";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Records the chosen profile as most recently used, so the next carrega loads
                    // it first from the ordered query.
                    db.lastused(dbprofile);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Enter on a hardware key starts login. Returning true consumes every editor action,
            // including IME actions that come without a key event.
            inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        btnLogin.performClick();
                    }
                    return true;
                }
            });

            // Each box listener copies its state into its static flag; a later carrega attaches
            // new listeners to the widgets of the new layout.
            inputdboffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        dboffline = "1";
                    } else {
                        dboffline = "0";
                    }
                }
            });
            chkivaempresa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivaempresa = "S";
                    } else {
                        ivaempresa = "N";
                    }
                }
            });
            chkivaencomenda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivaencomenda = "S";
                    } else {
                        ivaencomenda = "N";
                    }
                }
            });
            chkivadash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivadash = "S";
                    } else {
                        ivadash = "N";
                    }
                }
            });
            chkivaana.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivaana = "S";
                    } else {
                        ivaana = "N";
                    }
                }
            });
            chkcortam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cortam = "S";
                    } else {
                        cortam = "N";
                    }
                }
            });
            chklogistica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        logistica = "S";
                    } else {
                        logistica = "N";
                    }
                }
            });
            chknotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        notify = "S";
                    } else {
                        notify = "N";
                    }
                }
            });
            chkautosync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        autosync = "S";
                    } else {
                        autosync = "N";
                    }
                }
            });
            chkbackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        backup = "S";

                    } else {
                        backup = "N";
                    }
                }
            });
            chklogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        logging = "S";
                    } else {
                        logging = "N";
                    }
                }
            });


            // Login runs in stages. It forces offline mode, sets the per-connector feature flags
            // and validates the form, opening configuration when something is missing. It then
            // creates or updates the local profile row and reads every widget again, uses the
            // local licence, company and user rows to decide whether the licence server (status)
            // or the ERP (statususer) must be asked, and finally starts LoadLicenca, LoadUserSQL,
            // SaveProfile or PowerupApp.
            btnLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only status is cleared on each click; statususer keeps its value, so a click
                    // made by LoadLicenca after a successful licence load still goes to the ERP.
                    status = 0;
                    // Ticking the box also runs its listener, and dboffline is set directly to "1"
                    // below, so each click takes the offline branch further down.
                    inputdboffline.setChecked(true);

                    Log.e("Time", String.valueOf(Calendar.getInstance().getTimeInMillis()));

                    Log.e("Time2", String.valueOf(Calendar.getInstance().getTimeInMillis()));

                    Log.e("Time3", String.valueOf(Calendar.getInstance().getTimeInMillis()));


                    dboffline = "1";

                    // Each connector has its own block of feature flags. The languages[1] block
                    // also stops login when the store code is empty and fills the seller with "0"
                    // when no modules are licensed yet.
                    if (dbconnector.startsWith("3bcmysql") || dbconnector.startsWith("3bc.pt")) {
                        url_logins = "http://connect.example/droid_connect_3bcmysqlV1/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "1";
                        pagdisponivel = "1";
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("3bcsql")) {
                        url_logins = "http://connect.example/droid_connect_3bcsql/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "1";
                        pagdisponivel = "1";
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                        if (inputLoja.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getApplicationContext(),
                                    "O Codigo da Loja deve estar preenchido.", Toast.LENGTH_LONG)
                                    .show();
                            inputLoja.requestFocus();
                            return;

                        }
                        if (inputdbvendedor.getText().toString().trim().isEmpty() && Modulos.equalsIgnoreCase("000000000000000")) {
                            inputdbvendedor.setText("0");
                        }

                    }

                    if (dbconnector.startsWith("sage")) {
                        url_logins = "http://connect.example/droid_connect_sagegc/get_Login.php";
                        encdisponivel = "1";    // encomendas Disponiveis
                        recdisponivel = "0";    // Recibos Disponiveis
                        pagdisponivel = "0"; // Pagamentos Disponiveis
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("phc")) {
                        url_logins = "http://connect.example/droid_connect_phc/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "1";
                        transdisponivel = "1";
                        invdisponivel = "0";
                    }

                    if (dbconnector.startsWith("eticadata")) {
                        url_logins = "http://connect.example/droid_connect_eticadata/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("primavera")) {
                        // These two connectors have no login URL, and their flags enable only the
                        // features listed here.
                        url_logins = "";
                        encdisponivel = "1";
                        recdisponivel = "1";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "0";
                        anadisponivel = "0";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "1";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("wintouch")) {
                        url_logins = "";
                        encdisponivel = "0";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "0";
                        anadisponivel = "0";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("wintouch")) {
                        url_logins = "";
                        encdisponivel = "0";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "0";
                        anadisponivel = "0";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    // E-mail fields may be left empty. A non-empty address that fails
                    // AppStatus.isValidEmail stops login and opens configuration when it is locked
                    // (edit 0).
                    if (!AppStatus.isValidEmail(inputemailnot.getText().toString().trim()) && inputemailnot.getText().toString().trim().length() > 0) {
                        Toast.makeText(getApplicationContext(), "Email de notificações errado. Corrija ou limpe a informação do campo", Toast.LENGTH_LONG).show();
                        if (edit == 0) {
                            btnConfig.performClick();
                        }
                        inputemailnot.requestFocus();
                        return;
                    }

                    if (!AppStatus.isValidEmail(inputemailuser.getText().toString().trim()) && inputemailuser.getText().toString().trim().length() > 0) {
                        Toast.makeText(getApplicationContext(), "Email de Envio errado. Corrija ou limpe a informação do campo", Toast.LENGTH_LONG).show();
                        if (edit == 0) {
                            btnConfig.performClick();
                        }
                        inputemailuser.requestFocus();
                        return;
                    }
                    // Reads the connector again from the field, because the static value may come
                    // from an earlier layout or profile.
                    dbconnector = inputdbconnector.getText().toString();
                    // Only the languages[1] connector requires a password here, and only while
                    // configuration is locked.
                    if (edit == 0 && (dbconnector.startsWith("3bcsql"))) {
                        try {
                            if (inputPassword.length() < 1) {
                                Toast.makeText(getApplicationContext(), "Deve colocar a password associada ao utilizador.",
                                        Toast.LENGTH_LONG).show();
                                inputPassword.requestFocus();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }

                    try {
                        // A missing profile name sets edit to 2 before clicking btnConfig, so the
                        // configuration view opens with every field editable.
                        if (inputdbprofile.length() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    "É necessário preencher o campo com o Nome do Perfil", Toast.LENGTH_LONG).show();
                            if (edit < 2) {
                                edit = 2;
                                btnConfig.performClick();
                            }
                            inputdbprofile.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                    try {
                        // Server, database user, database password and database name are required
                        // for every connector; each missing one focuses its field after opening
                        // configuration when it is locked.
                        if (inputdbserver.length() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    "É necessário preencher o endereço do servidor.", Toast.LENGTH_LONG).show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbserver.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbuser.length() == 0) {
                            Toast.makeText(getApplicationContext(), "É necessário preencher o USER da Base de dados",
                                    Toast.LENGTH_LONG).show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbuser.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbpass.length() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    "É necessário preencher a PASSWORD da Base de dados", Toast.LENGTH_LONG)
                                    .show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbpass.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbdatabase.length() == 0) {
                            Toast.makeText(getApplicationContext(), "É necessário preencher o nome da Base de dados",
                                    Toast.LENGTH_LONG).show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbdatabase.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                      }
                    try {
                        // The seller code is required once modules are licensed and character
                        // index 2 of Modulos is "1"; the languages[0]/[1] family gets "0" instead.
                        // For example, Modulos 001000000000000 has "1" at index 2, so another
                        // connector with an empty seller field stops here.
                        if ((inputdbvendedor.length() == 0) && !Modulos.startsWith("000000000000000") && Modulos.substring(2, 3).equals("1")) {
                            if (!dbconnector.startsWith("3bc")) {
                                Toast.makeText(getApplicationContext(),
                                        "É necessário preencher o codigo de vendedor.", Toast.LENGTH_LONG).show();
                                if (edit == 0) {
                                    btnConfig.performClick();
                                }
                                inputdbvendedor.requestFocus();
                                return;
                            } else {
                                inputdbvendedor.setText("0");
                                dbvendedor = "0";
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The store number and price line follow the same rule: required for most
                        // connectors, and filled with "0" for the languages[0]/[1] family.
                        if (inputLoja.length() == 0) {
                            if (!dbconnector.startsWith("3bc")) {
                                Toast.makeText(getApplicationContext(),
                                        "É necessário preencher o numero da loja.", Toast.LENGTH_LONG).show();
                                if (edit == 0) {
                                    btnConfig.performClick();
                                }
                                inputLoja.requestFocus();
                                return;
                            } else {
                                inputLoja.setText("0");
                                loja = "0";
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbprice.length() == 0) {
                            if (!dbconnector.startsWith("3bc")) {
                                Toast.makeText(getApplicationContext(),
                                        "É necessário preencher a linha de preço.", Toast.LENGTH_LONG).show();
                                if (edit == 0) {
                                    btnConfig.performClick();
                                }
                                inputdbprice.requestFocus();
                                return;
                            } else {
                                inputdbprice.setText("0");
                                dbprice = "0";
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // While configuration is being edited, the working store follows the store
                    // field; in the locked state lojatrab keeps the value loaded with the profile
                    // or picked in the user dialog.
                    if (edit != 0) {
                        lojatrab = inputLoja.getText().toString().trim();
                    }

                    try {
                        // Looks up the profile by its exact name to choose between an update and
                        // an insert.
                        DatabaseHandler.myquery = "SELECT  * FROM login WHERE dbprofile = '" + inputdbprofile.getText().toString().replace("'", "''") + "' ";
                        HashMap<String, String> getUserDetails = db.getUserDetails();

                        System.out.println(DatabaseHandler.myquery);
                        System.out.println(inputdbprofile.getText().toString());
                        System.out.println("A validar se perfil existe");

                        // For the languages[0]/[1] family the series field holds the order code,
                        // so it is copied into the order-code field and dbcodenc before saving.
                        if (inputdbconnector.getText().toString().startsWith("3bc")) {
                            inputdbcodenc.setText(inputdbserie.getText().toString());
                            dbcodenc = inputdbserie.getText().toString();
                        }
                        // Existing profile: myquery is set to the bare profile name, not SQL,
                        // immediately before updateUser, and every form value plus the current
                        // flags is written back.
                        if (getUserDetails.size() != 0) {
                            System.out.println("Perfil existe");
                            DatabaseHandler.myquery = inputdbprofile.getText().toString();
                            System.out.println(DatabaseHandler.myquery);
                            db.updateUser(inputdbserver.getText().toString(), inputdbuser.getText().toString(),
                                    inputdbpass.getText().toString(), inputdbdatabase.getText().toString(), inputUtilizador.getText().toString(),
                                    inputdbvendedor.getText().toString(), inputEmpresa.getText().toString(),

                                    inputdbconnector.getText().toString(),
                                    inputdbstrPrinter.getText().toString(), dboffline,
                                    inputdbprofile.getText().toString(), inputdbserie.getText().toString().trim(), ivaempresa,
                                    ivaencomenda, ivadash, ivaana, inputdbprice.getText().toString(),
                                    inputdbkey.getText().toString(), iftphost.getText().toString(),
                                    iftpuser.getText().toString(), iftppass.getText().toString(),
                                    iftpdir.getText().toString(),
                                    inputdbport.getText().toString(), cortam, logistica, inputdbserver2.getText().toString(),
                                    inputLoja.getText().toString(), inputdbcodenc.getText().toString(), inputdbcodorc.getText().toString(),
                                    inputemailnot.getText().toString(), autosync, iftphost2.getText().toString(),
                                    backup, inputemailuser.getText().toString(), inputemailpass.getText().toString(),
                                    inputdbapi.getText().toString(), lojatrab, opcoes);
                            LogtoFile.add(datah.format(new Date()) + " Perfil Utilizador Atualizado");
                        } else {
                            System.out.println("Perfil não existe");
                            // When no profile matches, the count of rows with an empty profile
                            // name is taken; if exactly one exists, the login table is dropped
                            // before the insert, so a single nameless row does not remain next to
                            // the new profile.
                            DatabaseHandler.myquery = "select * from login where dbprofile=''";
                            System.out.println(DatabaseHandler.myquery);
                            int count = db.getrowCount();
                            System.out.println(count);
                            if (count == 1) {
                                Toast.makeText(getApplicationContext(), "Reset Tabela de Perfis", Toast.LENGTH_SHORT).show();
                                System.out.println("Sem Perfil");
                                db.dropLoginTable();
                            }
                            Toast.makeText(getApplicationContext(), "Adicionando Perfil", Toast.LENGTH_SHORT).show();
                            db.addUser(inputdbserver.getText().toString(), inputdbuser.getText().toString(),
                                    inputdbpass.getText().toString(), inputdbdatabase.getText().toString(), inputUtilizador.getText().toString(),
                                    inputdbvendedor.getText().toString(), inputEmpresa.getText().toString(),
                                    inputdbconnector.getText().toString(),
                                    inputdbstrPrinter.getText().toString(), dboffline,
                                    inputdbprofile.getText().toString(), inputdbserie.getText().toString().trim(), ivaempresa,
                                    ivaencomenda, ivadash, ivaana, inputdbprice.getText().toString(),
                                    inputdbkey.getText().toString(), iftphost.getText().toString(), iftpuser.getText().toString(),
                                    iftppass.getText().toString(),
                                    iftpdir.getText().toString(), inputdbport.getText().toString(), cortam, logistica,
                                    inputdbserver2.getText().toString(), inputLoja.getText().toString(),
                                    inputdbcodenc.getText().toString(), inputdbcodorc.getText().toString(), inputemailnot.getText().toString(),
                                    autosync, iftphost2.getText().toString(), backup, inputemailuser.getText().toString(),
                                    inputemailpass.getText().toString(), inputdbapi.getText().toString(), lojatrab, opcoes);
                            // A new profile starts with this default update date.
                            dataact = "1900-01-01 00:00:00";
                            LogtoFile.add(datah.format(new Date()) + " Perfil Utilizador Criado");
                        }

                        // The notification and logging flags are saved through their own call
                        // after the profile row.
                        db.updateUserLog(notify, logging);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    Utilizadores = new ArrayList<>();
                    loginErrorMsg.setText("");

                    System.out.println("A Entrar no valida login");

                    // The widgets are looked up again on the current layout, so the values copied
                    // below come from whatever layout is showing, even after a layout change
                    // during validation.
                    inputLoja = findViewById(R.id.loja);
                    inputUtilizador = findViewById(R.id.loginUtilizador);
                    inputPassword = findViewById(R.id.loginPassword);
                    inputEmpresa = findViewById(R.id.loginEmpresa);
                    inputdbserver = findViewById(R.id.dbserver);
                    inputdbserver2 = findViewById(R.id.dbserver2);
                    inputdbport = findViewById(R.id.dbport);
                    inputdbuser = findViewById(R.id.dbuser);
                    inputdbpass = findViewById(R.id.dbpass);
                    inputdbdatabase = findViewById(R.id.dbdatabase);
                    inputdbvendedor = findViewById(R.id.dbvendedor);
                    inputdbconnector = findViewById(R.id.dbconnector);
                    inputdbstrPrinter = findViewById(R.id.dbstrPrinter);
                    inputdbprofile = findViewById(R.id.dbprofile);
                    inputdbserie = findViewById(R.id.dbserie);
                    inputdbcodenc = findViewById(R.id.dbcodenc);
                    inputdbcodorc = findViewById(R.id.dbcodorc);
                    inputemailnot = findViewById(R.id.emailnot);
                    inputemailuser = findViewById(R.id.emailuser);
                    inputemailpass = findViewById(R.id.emailpass);
                    inputdbprice = findViewById(R.id.dbprice);
                    inputdbkey = findViewById(R.id.dbkey);
                    iftphost = findViewById(R.id.ftphost);
                    iftpuser = findViewById(R.id.ftpuser);
                    iftppass = findViewById(R.id.ftppass);
                    iftpdir = findViewById(R.id.ftpdir);
                    iftphost2 = findViewById(R.id.ftphost2);

                    txtserie = findViewById(R.id.txtserie);
                    txtvendedor = findViewById(R.id.txtvendedor);
                    txtcodenc = findViewById(R.id.txtcodenc);
                    inputdbapi = findViewById(R.id.dbapi);

                    // Every static field is refreshed from the form, so the checks below use
                    // exactly the values that were just saved.
                    password = inputPassword.getText().toString().trim();

                    utilizador = inputUtilizador.getText().toString().trim();
                    empresa = inputEmpresa.getText().toString().trim();

                    dbserver = inputdbserver.getText().toString().trim();
                    dbserver2 = inputdbserver2.getText().toString().trim();
                    dbport = inputdbport.getText().toString().trim();
                    dbuser = inputdbuser.getText().toString().trim();
                    dbpass = inputdbpass.getText().toString().trim();
                    dbdatabase = inputdbdatabase.getText().toString().trim();
                    dbvendedor = inputdbvendedor.getText().toString();
                    dbconnector = inputdbconnector.getText().toString().trim();
                    dbstrPrinter = inputdbstrPrinter.getText().toString();
                    dbprofile = inputdbprofile.getText().toString();
                    dbserie = inputdbserie.getText().toString().trim();
                    dbcodenc = inputdbcodenc.getText().toString();
                    dbcodorc = inputdbcodorc.getText().toString();
                    emailnot = inputemailnot.getText().toString();
                    emailuser = inputemailuser.getText().toString();
                    emailpass = inputemailpass.getText().toString();
                    dbprice = inputdbprice.getText().toString();
                    dbkey = inputdbkey.getText().toString();
                    ftphost = iftphost.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();
                    loja = inputLoja.getText().toString();
                    ftphost2 = iftphost2.getText().toString();
                    dbapi = inputdbapi.getText().toString();


                    // The offline path, taken after the forced checkbox: local data is trusted
                    // unless a rule below sets status to ask the licence server or statususer to
                    // ask the ERP.
                    if (dboffline == "1") {
                        System.out.println("Está em offline");
                        LogtoFile.add(datah.format(new Date()) + " Iniciado Login em Offline");

                        Calendar now = Calendar.getInstance();
                        now.getTime();
                        now.add(Calendar.DAY_OF_MONTH, -30);
                        now.getTime();
                        // The licence row is looked up by the device identifier.
                        DatabaseHandler.myquery = "SELECT  * FROM tablic WHERE imei LIKE '" + meuimei + "' ";
                        System.out.println(DatabaseHandler.myquery);
                        HashMap<String, String> licenca = db.getLicDetails();
                        // With a local licence row, the expiry date, module string and
                        // verification date decide whether the licence server has to be asked.
                        if (licenca.size() != 0) {
                            try {
                                updates = data.parse(licenca.get("updates"));
                                validade = data.parse(licenca.get("validade"));
                                String data_hoje = data.format(new Date());

                                today = data.parse(data_hoje);
                                System.out.println(validade);
                                System.out.println(today);
                                Modulos = licenca.get("modulos");

                                // A licence expiring today, or already expired, sends login to the
                                // licence server when any network is connected; without a network
                                // only a warning is shown and status stays 0.
                                if (validade.equals(today)) {
                                    String data_valida = licenca.get("validade");
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "A licença deste Terminal deixar de funcionar em "
                                                    + data_valida + " .", Toast.LENGTH_LONG).show();
                                    System.out.println("Expira Hoje");
                                    if (isNetworkAvailable() == true) {
                                        status = 1;
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "Aplicação necessita de ligar ao Servidor de licenças", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    LogtoFile.add(datah.format(new Date()) + " A Licença do Terminal acaba hoje");
                                }
                                if (validade.before(today)) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "A licença deste Terminal expirou, tente novamente.",
                                            Toast.LENGTH_LONG).show();
                                    System.out.println("Já expirou");
                                    if (isNetworkAvailable() == true) {
                                        status = 1;
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "Aplicação necessita de ligar ao Servidor de licenças", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    LogtoFile.add(datah.format(new Date()) + " A Licença deste Terminal expirou");
                                }
                                // With a verification date: a check within the last 30 days keeps
                                // working offline, unless the licence server is reachable and that
                                // date is before today. A check older than 30 days, or no date at
                                // all, forces the licence server. For example, a date from 10 days
                                // ago with the server reachable gives ontem.after(verificacao)
                                // true, so status becomes 1.
                                if (licenca.get("verificacao").length() > 0) {
                                    Calendar now2 = Calendar.getInstance();
                                    now2.add(Calendar.DAY_OF_MONTH, -30);
                                    Calendar now3 = Calendar.getInstance();
                                    now3.add(Calendar.DAY_OF_MONTH, -1);
                                    ontem = now3.getTime();

                                    verificacao = data.parse(licenca.get("verificacao"));
                                    validade = data.parse(licenca.get("validade"));
                                    dias30 = now2.getTime();
                                    System.out.println(validade);
                                    System.out.println(verificacao);
                                    System.out.println(dias30);
                                    if (verificacao.after(dias30)) {

                                        if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable() && ontem.after(verificacao)) {
                                            status = 1;
                                            LogtoFile.add(datah.format(new Date()) + " Prazo de verificação é anterior a hoje, Foi forçado login no servidor de licenças por ter internet.");
                                        }
                                        // validade não expirou e tempo de apenas online não culminou
                                        System.out.println("licenca actualizada");
                                        // licok becomes "" only in this recent-check branch. The
                                        // stale branches leave it unchanged, and they set status
                                        // to 1 anyway.
                                        licok = "";
                                    } else {
                                        status = 1;
                                        System.out.println("licenca desactualizada");
                                        LogtoFile.add(datah.format(new Date()) + " Prazo de verificação de licença ultrapassado, Foi forçado login ao servidor.");
                                    }

                                } else {
                                    status = 1;
                                    LogtoFile.add(datah.format(new Date()) + " Prazo de verificação não existe, Foi forçado login ao servidor.");
                                }

                            } catch (ParseException e) {
                            }
                            System.out.println("Verifiquei Licenciamento");
                            // The company row for this profile; without it the ERP has to be
                            // queried (statususer 1).
                            DatabaseHandler.myquery = "SELECT  * FROM tabemp where empprofile = '" + dbprofile.replace("'", "''") + "' ";
                            System.out.println(DatabaseHandler.myquery);
                            HashMap<String, String> tabemp = db.getEmpDetails();
                            if (tabemp.size() != 0) {
                                try {
                                    System.out.println("Estou a ler dados de Empresa");
                                    System.out.println(tabemp.get("empnome"));
                                    empnome = tabemp.get("empnome");
                                    empmorada = tabemp.get("empmorada");
                                    empcodpostal = tabemp.get("empcodpostal");
                                    empcontrib = tabemp.get("empcontrib");
                                    emptelefone = tabemp.get("emptelefone");
                                    empfax = tabemp.get("empfax");
                                    empemail = tabemp.get("empemail");
                                    empprofile = tabemp.get("empprofile");
                                    empiva = tabemp.get("empiva");
                                    empenciva = tabemp.get("empenciva");
                                    empinteiros = tabemp.get("empinteiros");
                                    emplotes = tabemp.get("emplotes");



                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                statususer = 1;
                                LogtoFile.add(datah.format(new Date()) + " Perfil da empresa não existe, Foi forçado login ao servidor do ERP.");
                            }
                            try {

                                // The hash is computed only for a non-empty password; otherwise
                                // palavra keeps its previous value.
                                if (password.trim().length() > 0) {
                                    palavra = MD5(password);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The local user lookup differs by connector. languages[1] lowercases
                            // the stored password and matches it against the hash as a prefix
                            // (LIKE 'hash%'), languages[3] and [4] compare the plain password, and
                            // the others match only the user and seller code. Because LIKE is
                            // used, % or _ inside a value act as wildcards.
                            if (dbconnector.startsWith("3bcsql")) {
                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and  codigo LIKE '"
                                        + dbvendedor.replace("'", "''") + "' and LOWER(password) LIKE '" + palavra + "%' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            } else if (dbconnector.startsWith("phc")) {
                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and password LIKE '"
                                        + password.replace("'", "''") + "' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            } else if (dbconnector.startsWith("eticadata")) {
                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and password LIKE '"
                                        + password.replace("'", "''") + "' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            } else {

                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and  codigo LIKE '"
                                        + dbvendedor.replace("'", "''") + "' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            }
                            // This local map shadows the static utilizador inside the block, so
                            // the access flags below are read from the row, not from the user
                            // name.
                            HashMap<String, String> utilizador = db.getAcessosDetails();
                            if (utilizador.size() != 0) {
                                try {
                                    System.out.println("Estou a ler dados de Acessos : VND - " + utilizador.get("vendas"));

                                    pvendas = utilizador.get("vendas");
                                    pcompras = utilizador.get("compras");
                                    pccorrentes = utilizador.get("ccorrentes");
                                    pfobra = utilizador.get("folhaobra");
                                    pencomendas = utilizador.get("encomendas");
                                    pdashboard = utilizador.get("dashboard");
                                    pclientes = utilizador.get("clientes");
                                    pfornecedores = utilizador.get("fornecedores");
                                    pguias = utilizador.get("guias");
                                    pvercst = utilizador.get("vercst");
                                    paltprc = utilizador.get("altprc");
                                    paltdsc = utilizador.get("altdsc");
                                    pprofile = utilizador.get("pprofile");
                                    pacessos = utilizador.get("acessos");
                                    pvercli = utilizador.get("vercli");
                                    pverccc = utilizador.get("verccc");
                                    pfazrec = utilizador.get("fazrec");
                                    docsok = utilizador.get("docsok");
                                    // A local access row counts as an accepted user; the password
                                    // check was part of the query above.
                                    userok = "";

                                    // For the languages[4] connector the seller code comes from
                                    // the stored row, and is written to the field and the profile.
                                    if (dbconnector.startsWith("eticadata")) {
                                        dbvendedor = utilizador.get("codigo");
                                        inputdbvendedor.setText(utilizador.get("codigo"));
                                        Log.e("Ven", dbvendedor);
                                        db.updateUserVen(utilizador.get("codigo"));
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                                // A pvercst value starting with "A" forces the ERP query even when
                                // a local row was found.
                                if (pvercst.startsWith("A")) {
                                    statususer = 1;
                                }
                                Calendar now4 = Calendar.getInstance();
                                now4.add(Calendar.DAY_OF_MONTH, 0);
                                // Adding 0 days keeps the current date and time.
                                hoje = now4.getTime();

                                // Because verificacao is parsed at midnight,
                                // hoje.after(verificacao) is true for any verification date up to
                                // today, so with the ERP reachable this branch sets statususer.
                                if (AppStatus.getInstance(LoginActivity.this).isServerAvailable() && hoje.after(verificacao)) {
                                    statususer = 1;
                                    LogtoFile.add(datah.format(new Date()) + " Forcei a verificacao do utilizador - Unica do dia.");
                                }


                            } else {
                                // No matching local user means the ERP has to confirm the login.
                                statususer = 1;
                            }
                        } else {
                            // No local licence row at all: with the licence server reachable it is
                            // asked; otherwise licok is set to "ko" and the error shows the device
                            // identifier.
                            if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
                                status = 1;
                                LogtoFile.add(datah.format(new Date()) + " Foi forçado login ao servidor de licenças, o Terminal não tem licença na BD.");
                            } else {
                                licok = "ko";
                                loginErrorMsg.setText("Não tem licença para este terminal. \nImei: ");
                                loginErrorMsg.append(meuimei);
                                Toast.makeText(getApplicationContext(),
                                        "Equipamento sem Internet, Ligue a internet para actualizar a licença",
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        // Taken when dboffline does not hold "1": a reachable ERP is always
                        // queried.
                        if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                            statususer = 1;
                            LogtoFile.add(datah.format(new Date()) + " Estou em modo online e vou forçar login no servidor do ERP.");
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    Log.e("Status", String.valueOf(status));
                    Log.e("StatusUser", String.valueOf(statususer));
                    Log.e("Ontem", String.valueOf(ontem));
                    Log.e("Verificacao", String.valueOf(verificacao));
                    // The two deciding values are written to the log file so the path taken can be
                    // traced afterwards.
                    LogtoFile.add(datah.format(new Date()) + " Status Lic :" + String.valueOf(status) + " - Status ERP :" + String.valueOf(statususer));

                    // In configuration mode the login click only saves: it restarts LoginActivity
                    // and finishes this instance, so none of the server steps below run.
                    if (edit != 0) {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);

                        LoginActivity.this.finish();
                        return;

                    }
                    // se verdadeiro status = 1 então vai ao servidor ver a REPORT de licenciamento
                    if (status == 1) {
                        // LoadLicenca may click login again after a successful licence load, with
                        // statususer set.
                        new LoadLicenca().execute();
                    } else {
                        // ERP path: Modulos is refreshed from the local licence row first, because
                        // LoadUserSQL uses it to choose the query form for languages[1].
                        if (statususer == 1 && (AppStatus.getInstance(LoginActivity.this).isServerAvailable())) {
                            DatabaseHandler.myquery = "SELECT  * FROM tablic WHERE imei LIKE '" + meuimei + "' ";
                            System.out.println(DatabaseHandler.myquery);
                            HashMap<String, String> licenca = db.getLicDetails();
                            if (licenca.size() != 0) {
                                Modulos = licenca.get("modulos");
                            }
                            Log.e("Modulos no SQlite", Modulos);
                            LogtoFile.add(datah.format(new Date()) + " Vou Chamar a ligação á BD");
                            connectionClass = new SqlConnectionClass();

                            new LoadUserSQL().execute();
                        } else {
                            // All local checks passed: with the licence server reachable the
                            // profile is backed up (SaveProfile, then SavePreferences, then
                            // PowerupApp); otherwise PowerupApp opens the next screen directly.
                            if (status == 0 && licok == "" && userok == "") {
                                System.out.println(pvendas);
                                System.out.println(empresa);
                                if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
                                    new SaveProfile().execute();
                                } else if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()
                                        && status == 1 && ontem.after(verificacao)) {
                                    PowerupApp("7");
                                } else {
                                    PowerupApp("8");
                                }
                            } else {
                                // The reasons are logged first; an outdated licence takes priority
                                // over a wrong user in the toast.
                                LogtoFile.add(datah.format(new Date()) + " Problemas : " + licok + " - " + userok);
                                if (licok != "") {
                                    Toast.makeText(getApplicationContext(),
                                            "Licença desatualizada, ligue a Internet", Toast.LENGTH_LONG).show();

                                } else {
                                   if (userok != "") {
                                    Toast.makeText(getApplicationContext(),
                                            "Utilizador / Password errado.", Toast.LENGTH_LONG).show();
                                   }
                                }
                            }
                        }


                    }

                }
            });

            // Only reacts in full editing (edit 2), and needs a profile name before LoadPerfil
            // asks the server for that backup.
            btnPerfil.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.e("Edit", String.valueOf(edit));
                    if (edit == 2) {
                        try {
                            if (inputdbprofile.length() == 0) {
                                Toast.makeText(getApplicationContext(), "É necessário preencher o campo com o Nome do Perfil", Toast.LENGTH_LONG).show();
                                inputdbprofile.requestFocus();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        new LoadPerfil().execute();
                    }
                }
            });

            btnPerfil.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (edit == 2) {
                        // In full editing the long click lists the server backups for this device;
                        // otherwise it shows the key of the named profile.
                        new GetPerfis().execute();
                    } else {
                        new GetPerfilID().execute();
                    }
                    return true;
                }
            });
            btnLinkToRegister.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                }
            });
            // Reveals every parameter section of the configuration layout; for languages[1] it
            // also shows l6, l7, l9 and the series field, which the other paths hide for that
            // family.
            prevenda.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    LinearLayout parametros = findViewById(R.id.linearLayout91);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam1);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout8);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam2);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam30);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam301);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam3);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam4);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam5);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam6);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam7);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam71);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam60);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam61);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam07);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam72);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam73);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam731);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout101);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout102);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout103);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout11_1);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout11);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout12);

                    if (dbconnector.startsWith("3bcsql")) {
                        l6 = findViewById(R.id.linearLayout6);
                        l7 = findViewById(R.id.linearLayout7);
                        l9 = findViewById(R.id.linearLayout9);
                        l6.setVisibility(View.VISIBLE);
                        l7.setVisibility(View.VISIBLE);
                        l9.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                        ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                    }

                }
            });

            // A synchronous database test on the UI thread. It needs server, user and password,
            // stops early when AppStatus reports the server unreachable, and closes the connection
            // as soon as it opens.
            testbd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputdbserver = findViewById(R.id.dbserver);
                    inputdbserver2 = findViewById(R.id.dbserver2);
                    inputdbport = findViewById(R.id.dbport);
                    inputdbuser = findViewById(R.id.dbuser);
                    inputdbpass = findViewById(R.id.dbpass);
                    inputdbdatabase = findViewById(R.id.dbdatabase);
                    dbserver = inputdbserver.getText().toString().trim();
                    dbserver2 = inputdbserver2.getText().toString().trim();
                    dbport = inputdbport.getText().toString().trim();
                    dbuser = inputdbuser.getText().toString().trim();
                    dbpass = inputdbpass.getText().toString().trim();
                    dbdatabase = inputdbdatabase.getText().toString().trim();

                    Connection conn;
                    if ((dbserver.length() > 0) && (dbuser.length() > 0) && (dbpass.length() > 0)) {
                        if (!AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                            AppStatus.Mensagem(LoginActivity.this, "Servidor ou Porta mal definidos");
                            return;
                        }
                        connectionClass = new SqlConnectionClass();
                        conn = connectionClass.CONN();
                        // CONN returns null on failure, and the message it left in sqlmsg is
                        // shown.
                        if (conn == null) {
                            AppStatus.Mensagem(LoginActivity.this, sqlmsg);
                            return;
                        }
                        try {
                            conn.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        AppStatus.Mensagem(LoginActivity.this, "Conexão efetuada com Sucesso.");
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Deve colocar todos os parametros para fazer a verificação.");
                    }
                }
            });

            testftp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iftphost = findViewById(R.id.ftphost);
                    iftpuser = findViewById(R.id.ftpuser);
                    iftppass = findViewById(R.id.ftppass);
                    iftpdir = findViewById(R.id.ftpdir);

                    ftphost = iftphost.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();

                    if ((ftphost.length() > 0) && (ftpuser.length() > 0) && (ftppass.length() > 0)) {
                        if (ftphost.startsWith("//")) {
                            try {
                                // The smb URL handler is registered before building the SmbFile
                                // from an smb: URL.
                                Config.registerSmbURLHandler();
                                String url = "smb:" + ftphost + "/teste.txt";
                                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, ftpuser, ftppass);
                                SmbFile remoteFile = new SmbFile(url, auth);
                                SmbFileOutputStream smbFileOutputStream = new SmbFileOutputStream(remoteFile);
                                String buffer = "testing....and writing to a file";
                                smbFileOutputStream.write(buffer.getBytes());
                                smbFileOutputStream.close();
                                System.out.println("completed ...nice !");
                                if (smbFileOutputStream.toString().length() > 0) {

                                    AppStatus.Mensagem(LoginActivity.this, "Ligação ao SMB com sucesso. Entre na aplicação para guardar os dados de acesso");
                                } else {
                                    AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao SMB.");
                                }
                            } catch (IOException e) {

                                e.printStackTrace();
                                AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao SMB. Provavelmente SMBv1 não disponivél ou login incorreto.");
                            }
                        } else {
                            // FTP test: 5-second connect timeout, connect, passive mode, login and
                            // binary type. The reply code checked is the one for the last command
                            // sent, the file-type command.
                            FTPClient ftpClient = new FTPClient();
                            try {
                                FTPClientConfig config = new FTPClientConfig();
                                ftpClient.setConnectTimeout(5000);
                                ftpClient.configure(config);
                                ftpClient.connect(ftphost);
                                ftpClient.enterLocalPassiveMode();
                                ftpClient.login(ftpuser, ftppass);
                                ftpClient.setControlEncoding("UTF-8");
                                ftpClient.setAutodetectUTF8(true);
                                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                                int ver = ftpClient.getReplyCode();
                                // A negative reply disconnects, shows a message and throws into
                                // the catch below, which shows a second message with the
                                // exception.
                                if (!FTPReply.isPositiveCompletion(ver)) {
                                    ftpClient.disconnect();
                                    AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.");
                                    Log.e("FTP server refused.", "Estado");
                                    throw new IOException("FTP server refused connection.");
                                }
                                AppStatus.Mensagem(LoginActivity.this, "Ligação ao FTP com sucesso. Entre na aplicação para guardar os dados de acesso");

                            } catch (IOException e) {
                                e.printStackTrace();
                                AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.. " + e);
                            } finally {
                                // The finally block disconnects whenever the client is still
                                // connected, including after a successful test.
                                if (ftpClient.isConnected()) {
                                    try {
                                        ftpClient.disconnect();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Deve colocar todos os parametros para fazer o teste.\nHost: " + ftphost + "\nUser: " + ftpuser + "Pass: " + ftppass);
                    }
                }
            });

            // The same FTP test run against the second host; this host is never tried as SMB.
            testftp2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iftphost2 = findViewById(R.id.ftphost2);
                    iftpuser = findViewById(R.id.ftpuser);
                    iftppass = findViewById(R.id.ftppass);
                    iftpdir = findViewById(R.id.ftpdir);

                    ftphost2 = iftphost2.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();

                    if ((ftphost2.length() > 0) && (ftpuser.length() > 0) && (ftppass.length() > 0)) {
                        FTPClient ftpClient = new FTPClient();
                        try {
                            FTPClientConfig config = new FTPClientConfig();
                            ftpClient.setConnectTimeout(5000);
                            ftpClient.configure(config);
                            ftpClient.connect(ftphost2);
                            ftpClient.enterLocalPassiveMode();
                            ftpClient.login(ftpuser, ftppass);
                            ftpClient.setControlEncoding("UTF-8");
                            ftpClient.setAutodetectUTF8(true);
                            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                            int ver = ftpClient.getReplyCode();
                            if (!FTPReply.isPositiveCompletion(ver)) {
                                ftpClient.disconnect();
                                AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.");
                                Log.e("FTP server refused.", "Estado");
                                throw new IOException("FTP server refused connection.");
                            }
                            AppStatus.Mensagem(LoginActivity.this, "Ligação ao FTP com sucesso. Entre na aplicação para guardar os dados de acesso");
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.. " + e);
                        } finally {
                            if (ftpClient.isConnected()) {
                                try {
                                    ftpClient.disconnect();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Deve colocar todos os parametros para fazer o teste.");
                    }
                }
            });

            // Virtual keypad: with posicao 1 the typed value becomes the password and login starts
            // at once. Both callbacks return null.
            btnNumPad.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    NumPadActivity dialog = new NumPadActivity();
                    if (posicao == 1) {
                        dialog.setAdditionalText("Password");
                    }

                    dialog.show(LoginActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {

                        @Override
                        public String numPadInputValue(String value) {
                            if (posicao == 1) {
                                inputPassword.setText(value.toString());
                                btnLogin.performClick();
                            }
                            return null;
                        }

                        @Override
                        public String numPadCanceled() {
                            Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    });
                }
            });
            // Lists the ERP users from SqlHandler.getUtilizadores(0) in a single-choice dialog,
            // and OK copies the choice into the user field; the long press below does the same
            // with argument 1. For languages[2] the entries are "name # seller # store", split on
            // " # "; for example "user1 # 12 # 3" gives user user1, seller 12 and working store 3.
            btnBuscaUsers.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    final SqlHandler sqlHandler = new SqlHandler();
                    // A one-element array lets the dialog's inner listener store the choice, since
                    // captured locals cannot be reassigned.
                    String[] resultadoutl = {""};
                    final List finalFlowers;
                    if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                        finalFlowers = sqlHandler.getUtilizadores(0);


                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Selecione o utilizador!");

                        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.list_utilizadores, finalFlowers);
                        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resultadoutl[0] = (String) finalFlowers.get(which);

                            }
                        });


                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK with no row tapped leaves the form unchanged.
                                if (resultadoutl[0].length() != 0) {
                                    if (dbconnector.startsWith("sage")) {
                                        String[] name = resultadoutl[0].split("\\ # ");
                                        inputUtilizador.setText(name[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        inputdbvendedor.setText(name[1]);
                                        dbvendedor = inputdbvendedor.getText().toString().trim();
                                        // Seller "0" keeps the profile's own store as the working
                                        // store; any other seller needs a third part in the entry.
                                        if (!name[1].equals("0")) {
                                            lojatrab = name[2].trim();
                                        } else {
                                            lojatrab = loja;
                                        }
                                      }
                                    else {
                                        inputUtilizador.setText(resultadoutl[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        lojatrab = loja;
                                    }
                                }
                            }
                        });

                        AlertDialog dialogin = builder.create();
                        Window window = dialogin.getWindow();
                        // The white background is set on the dialog's window before it is shown.
                        window.setBackgroundDrawableResource(android.R.color.white);
                        dialogin.show();
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Sem ligação ao Servidor");
                    }
                }
            });
            // Same picker, but it asks getUtilizadores with argument 1.
            btnBuscaUsers.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final SqlHandler sqlHandler = new SqlHandler();
                    String[] resultadoutl = {""};
                    final List finalFlowers;
                    if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                        finalFlowers = sqlHandler.getUtilizadores(1);


                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Selecione o utilizador!");

                        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.list_utilizadores, finalFlowers);
                        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resultadoutl[0] = (String) finalFlowers.get(which);

                            }
                        });


                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (resultadoutl[0].length() != 0) {
                                    if (dbconnector.startsWith("sage")) {
                                        String[] name = resultadoutl[0].split("\\ # ");
                                        inputUtilizador.setText(name[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        inputdbvendedor.setText(name[1]);
                                        dbvendedor = inputdbvendedor.getText().toString().trim();
                                        if (!name[1].equals("0")) {
                                            lojatrab = name[2].trim();
                                        } else {
                                            lojatrab = loja;
                                        }
                                    }
                                    else {
                                        inputUtilizador.setText(resultadoutl[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        lojatrab = loja;
                                    }

                                }
                            }
                        });

                        AlertDialog dialogin = builder.create();
                        Window window = dialogin.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.white);
                        dialogin.show();
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Sem ligação ao Servidor");
                    }
                    return true;
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion is confirmed in a dialog and applies to the name in the profile
                    // field, not the spinner selection.
                    ApagaPerfil();
                }
            });
            // Enters the configuration view. It inflates login_config (the same layout in both
            // orientations) and wires the e-mail test buttons and connector listeners on the new
            // widgets. Then, when edit is above 0 and the licence server is reachable, LoadModulos
            // fetches modules and runs carrega itself; otherwise carrega runs here, the
            // configuration sections are shown, and the fields are enabled unless edit is 0. It
            // ends by hiding the parameter sections that prevenda reveals.
            btnConfig.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (LoginActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setContentView(R.layout.login_config);
                    } else {
                        setContentView(R.layout.login_config);
                    }

                    setContentView(R.layout.login_config);
                    inputdbconnector = findViewById(R.id.dbconnector);
                    inputdbconnector.setFocusableInTouchMode(false);
                    inputdbconnector.setFocusable(false);
                    // The test buttons read the e-mail fields when tapped, by which time carrega
                    // has bound them to this layout.
                    Button testmail = findViewById(R.id.testmail);
                    Button testmail2 = findViewById(R.id.testmail2);
                    testmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emailuser = inputemailuser.getText().toString().trim();
                            emailpass = inputemailpass.getText().toString().trim();
                            emailnot = inputemailnot.getText().toString().trim();
                            modoenvio = "1";
                            new EnviaEmailV3().execute();
                        }
                    });
                    testmail2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emailuser = inputemailuser.getText().toString().trim();
                            emailpass = inputemailpass.getText().toString().trim();
                            emailnot = inputemailnot.getText().toString().trim();
                            modoenvio = "2";
                            new EnviaEmailV3().execute();
                        }
                    });
                    // Clearing the filter with null lists every connector, not only the ones
                    // matching the text already in the field.
                    inputdbconnector.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (!inputdbconnector.getText().toString().equals("")) {
                                //Complete list if field not empty
                                adaptercon.getFilter().filter(null);
                            }

                            inputdbconnector.setMaxLines(6);
                            inputdbconnector.showDropDown();
                            InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
                        }
                    });
                    // Reacts only to picks made from the drop-down (isPerformingCompletion). The
                    // update is posted so that it runs after the completion has set the text, so
                    // getText returns the newly picked value.
                    inputdbconnector.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence s, int start,
                                                  int before, int count) {
                            if (inputdbconnector.isPerformingCompletion()) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("aqui33", "aqui33");
                                        dbconnector = inputdbconnector.getText().toString();

                                        if (dbconnector.startsWith("phc")) {
                                            txtserie.setText("Ano");
                                            txtvendedor.setText("Utilizador");
                                            inputUtilizador.setHint("Utilizador");
                                            inputdbserie.setHint("");
                                        } else if (dbconnector.startsWith("eticadata")) {
                                            txtserie.setText("Exercicio");
                                            txtvendedor.setText("Vendedor");
                                        } else if (dbconnector.startsWith("3bc")) {
                                            txtserie.setText("Cod. Enc.");
                                            txtvendedor.setText("Utilizador");
                                            inputUtilizador.setHint("Utilizador");
                                            inputdbserie.setHint("EN0000");
                                            inputdbcodorc.setHint("OR0000");
                                        } else {
                                            txtserie.setText("Serie");
                                            txtvendedor.setText("Vendedor");
                                        }

                                        LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                                        if (dbconnector.startsWith("3bc")) {
                                            linearLayoutcodenc.setVisibility(View.GONE);
                                            txtcodenc.setText ("");
                                            inputdbcodenc.setHint ("");
                                        } else {
                                            linearLayoutcodenc.setVisibility(View.VISIBLE);
                                            txtcodenc.setText ("Cod Enc");
                                            inputdbcodenc.setHint("Cod. Enc.");
                                        }

                                        if (dbconnector.startsWith("3bc")) {
                                            l6.setVisibility(View.GONE);
                                            l7.setVisibility(View.GONE);
                                            l9.setVisibility(View.GONE);
                                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                                inputdbdatabase.setText("emp01_dados");
                                            }
                                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                                inputdbuser.setText("sa");
                                            }
                                        } else {
                                            l6.setVisibility(View.VISIBLE);
                                            l7.setVisibility(View.VISIBLE);
                                            l9.setVisibility(View.VISIBLE);
                                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                                inputdbdatabase.setText("");
                                            }
                                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                                inputdbuser.setText("");
                                            }
                                        }
                                        // The labels are invalidated and laid out again so their
                                        // new text and visibility show at once.
                                        txtserie.invalidate();
                                        txtserie.requestLayout();
                                        txtcodenc.invalidate();
                                        txtcodenc.requestLayout();
                                    }

                                });
                            }
                        }
                    });




                    // LoadModulos runs carrega and the relabelling itself when it finishes.
                    if (edit > 0 && (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable())) {
                        new LoadModulos().execute();

                    } else {
                        // carrega has to run before the relabelling, because it binds txtserie,
                        // the hints and l6, l7 and l9 to the new layout.
                        carrega();
                        txtserie = findViewById(R.id.txtserie);
                        txtvendedor = findViewById(R.id.txtvendedor);
                        dbconnector = inputdbconnector.getText().toString();
                        if (dbconnector.startsWith("phc")) {
                            txtserie.setText("Ano");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("");
                        } else if (dbconnector.startsWith("eticadata")) {
                            txtserie.setText("Exercicio");
                            txtvendedor.setText("Vendedor");
                        } else if (dbconnector.startsWith("3bc")) {
                            txtserie.setText("Cod. Enc.");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("EN0000");
                            inputdbcodorc.setHint("OR0000");
                        } else {
                            txtserie.setText("Serie");
                            txtvendedor.setText("Vendedor");
                        }
                        txtcodenc = findViewById(R.id.txtcodenc);

                        LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                        if (dbconnector.startsWith("3bc")) {
                            linearLayoutcodenc.setVisibility(View.GONE);
                            txtcodenc.setText ("");
                            inputdbcodenc.setHint ("");
                        } else {
                            linearLayoutcodenc.setVisibility(View.VISIBLE);
                            txtcodenc.setText ("Cod Enc");
                            inputdbcodenc.setHint("Cod. Enc.");
                        }

                        if (dbconnector.startsWith("3bc")) {
                            l6.setVisibility(View.GONE);
                            l7.setVisibility(View.GONE);
                            l9.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("emp01_dados");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("sa");
                            }
                        } else {
                            l6.setVisibility(View.VISIBLE);
                            l7.setVisibility(View.VISIBLE);
                            l9.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("");
                            }
                        }
                        // The configuration view shows the connection fields and sections and
                        // hides the login section x.
                        inputdbconnector.setVisibility(View.VISIBLE);
                        inputdbserver.setVisibility(View.VISIBLE);
                        inputdbserver2.setVisibility(View.VISIBLE);
                        inputdbport.setVisibility(View.VISIBLE);
                        inputdbuser.setVisibility(View.VISIBLE);
                        inputdbpass.setVisibility(View.VISIBLE);
                        inputdbdatabase.setVisibility(View.VISIBLE);
                        inputdbprofile.setVisibility(View.VISIBLE);
                        l1.setVisibility(View.VISIBLE);
                        b.setVisibility(View.VISIBLE);
                        c.setVisibility(View.VISIBLE);
                        d.setVisibility(View.VISIBLE);
                        LoginActivity.this.e.setVisibility(View.VISIBLE);
                        llperfil.setVisibility(View.VISIBLE);
                        l8.setVisibility(View.VISIBLE);
                        l9.setVisibility(View.VISIBLE);
                        l10.setVisibility(View.VISIBLE);
                        param.setVisibility(View.VISIBLE);
                        param2.setVisibility(View.VISIBLE);
                        x.setVisibility(View.GONE);

                        // l9 was made visible just above, so the languages[0]/[1] family has its
                        // series sections hidden again here.
                        if (dbconnector.startsWith("3bc")) {
                            l6.setVisibility(View.GONE);
                            l7.setVisibility(View.GONE);
                            l9.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                        }
                        Log.e("Info", "A Carregar Config");

                        // edit -1 (a profile with no name opened from the menu) also unlocks; edit
                        // 0 keeps everything disabled. The two IVA boxes are enabled only outside
                        // the languages[0]/[1] family, whose IVA flags come from the company row.
                        if (edit > 0 || edit < 0) {
                            inputdbprofile.setEnabled(true);
                            btnDelete.setEnabled(true);
                            inputdboffline.setEnabled(true);
                            inputdbconnector.setEnabled(true);
                            inputdbserver.setEnabled(true);
                            inputdbserver2.setEnabled(true);
                            inputdbport.setEnabled(true);
                            inputdbuser.setEnabled(true);
                            inputdbpass.setEnabled(true);
                            inputdbdatabase.setEnabled(true);
                            inputdbserie.setEnabled(true);
                            inputdbcodenc.setEnabled(true);
                            inputdbcodorc.setEnabled(true);
                            inputdbvendedor.setEnabled(true);
                            inputEmpresa.setEnabled(true);
                            if (!inputdbconnector.getText().toString().startsWith("3bc")) {
                                chkivaempresa.setEnabled(true);
                                chkivaencomenda.setEnabled(true);
                            }
                            inputdbstrPrinter.setEnabled(true);
                            inputdbprice.setEnabled(true);
                            inputdbkey.setEnabled(true);
                            iftphost.setEnabled(true);
                            iftpuser.setEnabled(true);
                            iftppass.setEnabled(true);
                            iftpdir.setEnabled(true);
                            chkcortam.setEnabled(true);
                            chklogistica.setEnabled(true);
                            chknotify.setEnabled(true);
                            chkautosync.setEnabled(true);
                            chklogging.setEnabled(true);
                            iftphost2.setEnabled(true);
                            inputdbapi.setEnabled(true);

                        }
                    }
                    // Hides every parameter section that prevenda shows, so configuration opens
                    // with them collapsed.
                    LinearLayout parametros = findViewById(R.id.linearLayout91);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam1);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout8);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam2);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam30);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam301);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam3);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam4);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam5);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam6);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam7);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam71);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam60);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam61);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam07);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam72);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam73);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam731);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout101);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout102);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout103);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout11_1);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout11);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout12);
                }
            });
        }
        // A fresh list for the permissions adapter; getListView requires the current layout to
        // contain the ListView that ListActivity expects.
        Utilizadores = new ArrayList<>();
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        // Saves preferences through SharedPref after every carrega that got past the permission
        // check.
        SharedPref.savePref(this);
    }

    /**
     * True when any network reported by getAllNetworkInfo is CONNECTED, and false when the service
     * or the list is missing. It does not test whether a server can be reached, unlike the
     * AppStatus checks used elsewhere.
     */
    public boolean isNetworkAvailable() {

        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {

            return false;

        }

        final NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        if (networkInfo != null) {

            for (int index = 0; index < networkInfo.length; index++) {

                if (networkInfo[index].getState() == NetworkInfo.State.CONNECTED) {

                    return true;

                }

            }

        }

        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the READ_PHONE_STATE request (code 102) is handled; the batch from
        // VerificaPermissoes (code 124) goes to default.
        switch (requestCode) {
            case 102:
                // A grant runs carrega again, which now reads the identifier and builds the
                // screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //
                    // permission was granted
                    //
                    carrega();
                } else {
                    // permission denied
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    // After a denial, Sair finishes only when no identifier was read, and
                    // Verificar runs carrega again, which requests the permission once more.
                    alertDialog.setTitle("Permissões");
                    alertDialog.setMessage("Não foi possivél aceder ao Imei/ID do equipamento. Caso não lhe seja solicitado, pode faze-lo em Definições -> Aplicações -> Permissões -> Telefone.");
                    alertDialog.setButton("Sair",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (meuimei == null || meuimei.length() == 0) {
                                finish();
                            }
                        }
                    });
                    alertDialog.setButton2("Verificar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (meuimei == null || meuimei.length() == 0) {
                                carrega();
                            }
                        }
                    });
                    alertDialog.show();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_login, menu);
        // Returns the result of the framework's onPrepareOptionsMenu, which lets the inflated menu
        // show.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Login and backup act at once; restore and configuration depend on the edit state and
        // whether a profile name is set.
        switch (item.getItemId()) {
            case R.id.action_login:
                btnLogin.performClick();
                return true;
            case R.id.action_Backup:
                exportDB();
                return true;
            case R.id.action_Restore:
                // Restoring is allowed in full editing (edit 2) or when no profile name is set;
                // otherwise a toast explains why it is refused.
                if (edit != 2 && inputdbprofile.getText().toString().length() != 0) {
                    Toast.makeText(getApplicationContext(), "Necessita de estar em modo de configuração para repor a Base de dados.", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Substituir Base de dados?");
                    mensagem = "Deseja REPOR base de dados pela existente SD Card";
                    alertDialog.setMessage(mensagem);
                    alertDialog.setButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            importDB();
                        }
                    });
                    alertDialog.setButton2("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialog.show();
                }
                return true;
            case R.id.action_config:
                // With no profile name, edit -1 opens configuration unlocked, and edit then
                // becomes 2 for later menu uses.
                if (inputdbprofile.length() == 0) {
                    if (edit == 0) {
                        // desbloqueia config
                        edit = -1;
                        btnConfig.performClick();
                        edit = 2;
                    }
                    inputdbprofile.requestFocus();
                } else {
                    // With a profile, the first use opens configuration while edit is still 0, so
                    // its fields stay disabled, and then moves edit to 1. The second use asks for
                    // the code in SU, and on a match opens configuration with fields enabled and
                    // sets edit to 2.
                    if (edit == 0) {
                        // desbloqueia config
                        btnConfig.performClick();
                        edit = 1;
                    } else if (edit == 1) {
                        try {
                            NumPadActivity numb = new NumPadActivity();
                            numb.setAdditionalText("Password");
                            numb.show(LoginActivity.this, "Teclado Virtual", NumPadActivity.TEXT,
                                    new NumPadActivity.numbPadInterface() {
                                        @Override
                                        public String numPadInputValue(String numPadValue) {
                                            if (numPadValue.toString().trim().equals(SU)) {
                                                btnConfig.performClick();
                                                edit = 2;
                                            }
                                            return null;
                                        }

                                        @Override
                                        public String numPadCanceled() {
                                            Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                                            return null;
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Fills the spinner from db.getTagPerfis; an empty list leaves the previous adapter in place.
     * Setting a new adapter makes the spinner report its first entry, which loads that profile
     * into the form.
     */
    private List<String> CarregaPerfis() {
        // obtem perfis em sqlite
        List<String> tagperfis = db.getTagPerfis();

        if (tagperfis.size() != 0) {
            // carrega perfis em spinner
            ArrayAdapter<String> companyAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner, tagperfis);
            perfis.setAdapter(companyAdapter);
        }
        // devolve perfis disponíveis
        return tagperfis;
    }

    /**
     * Asks for confirmation showing "#" followed by the profile name. Sim deletes that login row,
     * refreshes the spinner and loads the row that the unfiltered login query returns into the
     * form and the flags; unlike carrega, it does not copy the connection values into the static
     * fields.
     */
    public void ApagaPerfil() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Apagar?");
        mensagem = "#" + inputdbprofile.getText().toString();
        alertDialog.setMessage(mensagem);
        alertDialog.setButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // obtem perfil inserido
                dbprofile = inputdbprofile.getText().toString();

                // remove perfil existente
                db.deleteUser(dbprofile);

                // recarrega perfis em sqlite
                CarregaPerfis();


                // отображение данных пользователя из базы данных SQLite
                DatabaseHandler.myquery = "SELECT  * FROM login";
                // Reads what remains in the login table; when it is empty every field is cleared
                // and the flags keep their values.
                HashMap<String, String> user = db.getUserDetails();

                // carrega dados
                inputdbserver.setText(user.get("dbserver"));
                inputdbserver2.setText(user.get("dbserver2"));
                inputdbport.setText(user.get("dbport"));
                inputdbuser.setText(user.get("dbuser"));
                inputdbpass.setText(user.get("dbpass"));
                inputdbdatabase.setText(user.get("dbdatabase"));
                inputUtilizador.setText(user.get("dbutilizador"));
                inputdbvendedor.setText(user.get("dbvendedor"));
                inputEmpresa.setText(user.get("dbempresa"));
                inputdbconnector.setText(user.get("dbconnector"));
                inputdbstrPrinter.setText(user.get("dbstrPrinter"));
                sqloffline = user.get("dboffline");
                inputdbprofile.setText(user.get("dbprofile"));
                inputdbserie.setText(user.get("dbserie"));
                inputdbcodenc.setText(user.get("dbcodenc"));
                inputdbcodorc.setText(user.get("dbcodorc"));
                inputemailnot.setText(user.get("emailnot"));
                inputemailuser.setText(user.get("emailuser"));
                inputemailpass.setText(user.get("emailpass"));
                inputdbprice.setText(user.get("dbprice"));
                inputdbkey.setText(user.get("dbkey"));
                iftphost.setText(user.get("ftphost"));
                iftpuser.setText(user.get("ftpuser"));
                iftppass.setText(user.get("ftppass"));
                iftpdir.setText(user.get("ftpdir"));
                iftphost2.setText(user.get("ftphost2"));
                inputdbapi.setText(user.get("dbapi"));

                // The flags are reassigned only from a real row and are then normalised to "S" or
                // "N" in a single try, so one null flag skips the rest.
                if (user.size() != 0) {
                    ivaempresa = user.get("dbempiva");
                    ivaencomenda = user.get("dbempenciva");
                    ivadash = user.get("dbempdashiva");
                    ivaana = user.get("dbempanaiva");
                    cortam = user.get("dbcortam");
                    logistica = user.get("dblogistica");
                    notify = user.get("dbnotify");
                    logging = user.get("dblogging");
                    autosync = user.get("dbautosync");
                    backup = user.get("backup");
                }
                // ставим режим IVA para a empresa, documentos ou ambos
                try {
                    if (ivaempresa.startsWith("S")) {
                        chkivaempresa.setChecked(true);
                        ivaempresa = "S";
                    } else {
                        chkivaempresa.setChecked(false);
                        ivaempresa = "N";
                    }
                    if (ivaencomenda.startsWith("S")) {
                        chkivaencomenda.setChecked(true);
                        ivaencomenda = "S";
                    } else {
                        chkivaencomenda.setChecked(false);
                        ivaencomenda = "N";
                    }
                    if (ivadash.startsWith("S")) {
                        chkivadash.setChecked(true);
                        ivadash = "S";
                    } else {
                        chkivadash.setChecked(false);
                        ivadash = "N";
                    }
                    if (ivaana.startsWith("S")) {
                        chkivaana.setChecked(true);
                        ivaana = "S";
                    } else {
                        chkivaana.setChecked(false);
                        ivaana = "N";
                    }
                    if (cortam.startsWith("S")) {
                        chkcortam.setChecked(true);
                        cortam = "S";
                    } else {
                        chkcortam.setChecked(false);
                        cortam = "N";
                    }
                    if (logistica.startsWith("S")) {
                        chklogistica.setChecked(true);
                        logistica = "S";
                    } else {
                        chklogistica.setChecked(false);
                        logistica = "N";
                    }
                    if (notify.startsWith("S")) {
                        chknotify.setChecked(true);
                        notify = "S";
                    } else {
                        chknotify.setChecked(false);
                        notify = "N";
                    }
                    if (autosync.startsWith("S")) {
                        chkautosync.setChecked(true);
                        autosync = "S";
                    } else {
                        chkautosync.setChecked(false);
                        autosync = "N";
                    }
                    if (backup.startsWith("S")) {
                        chkbackup.setChecked(true);
                        backup = "S";
                    } else {
                        chkbackup.setChecked(false);
                        backup = "N";
                    }
                    if (logging.startsWith("S")) {
                        chklogging.setChecked(true);
                        logging = "S";
                    } else {
                        chklogging.setChecked(false);
                        logging = "N";
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // ставим режим online/offline para a base de dados
                try {
                    // A null stored offline value lands in the catch and leaves the box and
                    // dboffline as they were.
                    if (sqloffline.startsWith("1")) {
                        inputdboffline.setChecked(true);
                        dboffline = "1";
                    } else {
                        inputdboffline.setChecked(false);
                        dboffline = "0";
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setButton2("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog.show();

    }

    /**
     * Shows the text in mensagem, which the caller must set first, with an OK button that finishes
     * the activity.
     */
    public void MensagemLicenca() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sem Licença!!!");
        alertDialog.setMessage(mensagem);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setVisible here is Activity's own method, which shows or hides the window; it does not
        // change the static isVisible field.
        setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
    }

    @Override
    public void onBackPressed() {
        // In the locked state Back sends the task to the background instead of finishing, so the
        // login screen survives; in configuration it finishes this instance.
        if (edit == 0) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    /**
     * The bytes of initVector become the key, and the bytes of key are what gets decrypted; the
     * algoritmo string names both the key type and the cipher transformation. Failures are printed
     * and then wrapped in a new Exception.
     */
    public static String decrypt(String key, String initVector, String algoritmo)
            throws Exception {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(initVector.getBytes(),
                    algoritmo);
            Cipher cipher = Cipher.getInstance(algoritmo);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(key.getBytes());

            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }
	/**
	 * Encrypts the platform-charset bytes of cleartext with a key built from the bytes of key, and
	 * returns the output bytes decoded as a String with the platform default charset.
	 */
	public static String encrypt(String cleartext, String key, String algorithm)
			throws Exception {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), algorithm);
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(cleartext.getBytes());
			return new String(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);

		}
	}
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's platform-charset bytes, or null
	 * when MD5 is unavailable.
	 */
	public String MD5(String md5) {
		java.security.MessageDigest md;
		try {
			md = java.security.MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 makes toHexString always return three digits, and substring(1,
				// 3) keeps the last two; for example byte 0x0A gives 0x10A, then "10a", then "0a",
				// so leading zeros are kept.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(
						1, 3));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
		}
		return null;
	}
	/**
	 * The last step of the login paths: it logs the code tela, which differs at each call site,
	 * then starts GPSActivity when GPS is not running and a profile key is set, or
	 * MainScreenActivity otherwise, and finishes this activity in both cases.
	 */
	private void PowerupApp(String tela) {
		Log.e("Power",tela);

		CharSequence agorah = datah.format(new Date());
		LogtoFile.add(agorah + " : Efetuado o PowerUp " + tela);

		if (!GPSActivity.running && dbkey.length() > 1) {
			Intent i = new Intent(getApplicationContext(), GPSActivity.class);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(getApplicationContext(), MainScreenActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Schedules AppAutosync broadcasts every synctime minutes, starting one minute from now, when
	 * logging, autosync or notify is "S". Because the same PendingIntent is reused, a repeat call
	 * replaces the earlier alarm instead of adding another. With every flag off nothing is
	 * scheduled and any existing alarm is left as it is.
	 */
	public void SetAlarm(Context context) {
		alarmIntent = new Intent(getApplicationContext(), AppAutosync.class);
		pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) getApplicationContext().getSystemService(
				Context.ALARM_SERVICE);

		if (logging.startsWith("S") || autosync.startsWith("S")) {
			Calendar cal = Calendar.getInstance();

			// RTC alarms do not wake a sleeping device; they are delivered when it next wakes.
			// With synctime 30 the interval is 30 × 60,000 ms.
			alarmManager.setRepeating(AlarmManager.RTC,
					cal.getTimeInMillis() + (1000 * 60), synctime*(1000 * 60), pendingIntent);

					
		} else if (notify.startsWith("S")) {
			Calendar cal = Calendar.getInstance();

			alarmManager.setRepeating(AlarmManager.RTC,
					cal.getTimeInMillis() + (1000 * 60), synctime*(1000 * 60), pendingIntent);

		}



		CharSequence agorah = datah.format(new Date());
		LogtoFile.add(agorah + " : Iniciei o Serviço ao entrar na App");
	}
	/**
	 * Collects every listed permission that is not yet granted and requests them together with
	 * code 124; the readable labels gathered in permissions are not part of that request.
	 */
	private void VerificaPermissoes() {
		List<String> permissions = new ArrayList<>();
		List<String> permissionsNeeded = new ArrayList<>();

		if (!addPermission(permissionsNeeded, android.Manifest.permission.READ_PHONE_STATE))
			permissions.add("Estado Terminal");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.ACCESS_NETWORK_STATE))
			permissions.add("Rede");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.ACCESS_WIFI_STATE))
			permissions.add("Wifi");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissions.add("Escrita SDCARD");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.READ_EXTERNAL_STORAGE))
			permissions.add("Leitura SDCARD");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.INTERNET))
			permissions.add("Internet");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.CAMERA))
			permissions.add("Camera");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.WAKE_LOCK))
			permissions.add("Ecra");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.ACCESS_FINE_LOCATION))
			permissions.add("Localização");

		// No request is made when every permission is already granted.
		if (permissionsNeeded.size() > 0) {
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
					124);
		}
	}
	// Adds a not yet granted permission to the list; false when no rationale is to be shown.
	private boolean addPermission(List<String> permissionsList, String permission) {
		// A granted permission adds nothing and returns true.
		if (ActivityCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return false;
		}
		return true;
	}

	/**
	 * A single-choice dialog over the given strings: a tap stores the item in resultado, OK acts
	 * on it only in the listaperfis mode, and Cancelar just dismisses.
	 */
	public void alertSingleChoiceItems(ArrayList<String> arrayListidx,
									   final String n) {
		final ArrayList<String> items = arrayListidx;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Indique a opção!");

		builder.setSingleChoiceItems(
				new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, items),
				-1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						resultado = items.get(item);

					}
				});
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (n.startsWith("listaperfis")) {
							// Items are "profile | key" (GetPerfis); with fewer than two fields,
							// including no choice at all, OK does nothing.
							String sp[] = resultado.split("\\|");
							if (sp.length < 2) {
								return;
							}
							Toast.makeText(
									getApplicationContext(),
									"Foi escolhido o perfil: "
											+ sp[0].toString().trim() + " .",
									Toast.LENGTH_LONG).show();
							// Puts the chosen profile name into the field and clicks btnPerfil,
							// which loads that backup through LoadPerfil; this list is only
							// offered while edit is 2, which btnPerfil requires.
							inputdbprofile.setText(sp[0].toString().trim());
							btnPerfil.performClick();

						}

					}
				});
		builder.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		// The window background must be set after create and before show.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		dialog.show();
	}

	/**
	 * The test e-mail task used by the configuration view. It needs a notification address and an
	 * account user and password, with spaces removed, and creates an empty teste.txt in the export
	 * folder. It then sends on a separate thread, waits for it, and shows
	 * MainScreenActivity.senderror.
	 */
	class EnviaEmailV3 extends AsyncTask<String, String, String> {
		/**
		 * Replaced by the form's account values before any send; this task sends only when the
		 * form provides both.
		 */
		String user = "app@mailer.example", pass = "YOUR_EMAIL_PASSWORD";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setTitle("A Enviar Teste de Email");
			pDialog.setMessage("Aguarde...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// Spaces are removed from every address and password before the emptiness checks, so a
			// value made only of spaces counts as empty.
			if (emailnot.replace(" ", "").trim().length() > 0) {
				if (emailuser.replace(" ", "").trim().length() > 0
						&& emailpass.replace(" ", "").trim().length() > 0) {
					user = emailuser.replace(" ", "").trim();
					pass = emailpass.replace(" ", "").trim();

					try {
						File direct = new File(PATH_BACKUP);
						if (!direct.exists()) {
							direct.mkdirs();
						}
						File directext = new File(PATH_EXPORT);
						if (!directext.exists()) {
							directext.mkdirs();
						}
						// An empty teste.txt is recreated each time and serves as the attachment
						// when modoenvio is "2".
						File file = new File(directext, "teste" + ".txt");
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						FileOutputStream out = new FileOutputStream(file);
						out.flush();
						out.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// The send runs on its own thread, but doInBackground joins it straight away,
					// so the task finishes only after the send returns or fails.
					sender = new Thread(new Runnable() {
						public void run() {
							try {
								GMailSenderV3 sender2 = new GMailSenderV3(user, pass);
								// modoenvio "2" sends the test file as an attachment; anything
								// else sends a message with no attachment.
								if (modoenvio.equals("2")) {

									sender2
											.sendMail(
													"Tentes de Envio com Anexado",
													"Teste de Envio de Email.",
													user,
													emailnot.trim(),
													"text/html",
													PATH_EXPORT + "teste" + ".txt",
													"teste" + ".txt");
								} else {
									sender2.sendMail("Tentes de Envio Simples",
											"Teste de Envio de Email.", user,
											emailnot.trim(), "text/html", "", "");
								}
							} catch (Exception e) {
								// Send errors are logged and written to the log file; the text
								// shown afterwards comes from MainScreenActivity.senderror.
								Log.e("mylog2", "Error: " + e.getMessage());
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								CharSequence agora = df.format(new Date());
								LogtoFile.add(agora
										+ " : Erro ao enviar teste de email.: "
										+ e.toString());
							}
						}
					});

					// lock thread while sending
					sender.start();
					try {
						// join email thread back to original thread
						sender.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else {
					// When a field is missing, the error text is set here and nothing is sent.
					MainScreenActivity.senderror = "Conta de Email ou Password inválidos.";
				}
			} else {
				MainScreenActivity.senderror = "Email de Notificações não preenchido";
			}
			return null;
		}


		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// Unless sendemail is 1, an authentication failure message is replaced with a clearer
			// hint. The text is then shown and both shared fields are reset for the next send.
			runOnUiThread(new Runnable() {
				public void run() {
					if (MainScreenActivity.sendemail != 1) {
						if (MainScreenActivity.senderror
								.startsWith("Erro ao Enviar Email: javax.mail.AuthenticationFailedException")) {
							MainScreenActivity.senderror = "Erro na autenticação do email.\nVerifique se ativou o uso de aplicações menos seguras na sua conta caso seja Gmail.";
						}
					}
					AppStatus.Mensagem(LoginActivity.this,
							MainScreenActivity.senderror);
					MainScreenActivity.sendemail = 0;
					MainScreenActivity.senderror = "";
				}
			});
		}
	}
	/**
	 * Another test e-mail variant: it falls back to a built-in account when the form has none and
	 * always attaches teste.txt.
	 */
	class EnviaEmailV2 extends AsyncTask<String, String, String> {
		String muser = "", mpass = "";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setTitle("A Enviar Teste de Email");
			pDialog.setMessage("Aguarde...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			if (emailnot.replace(" ", "").trim().length() > 0) {
				if (emailuser.replace(" ", "").trim().length() > 0
						&& emailpass.replace(" ", "").trim().length() > 0) {
					// Form credentials are used only when both are present; otherwise the built-in
					// account applies.
					muser = emailuser.replace(" ", "").trim();
					mpass = emailpass.replace(" ", "").trim();
					Log.e("muser ", muser);
				} else {
					muser = "app@mailer.example";
					mpass = "YOUR_EMAIL_PASSWORD";
					Log.e("muser ", "app@mailer.example");
				}

				try {
					File direct = new File(PATH_BACKUP);
					if (!direct.exists()) {
						direct.mkdirs();
					}
					File directext = new File(PATH_EXPORT);
					if (!directext.exists()) {
						directext.mkdirs();
					}
					File file = new File(directext, "teste" + ".txt");
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					out.flush();
					out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Sends through the V2 sender on a separate thread that doInBackground joins, so
				// the task waits for the send.
				sender = new Thread(new Runnable() {
					public void run() {
						try {
							GMailSenderV2 sender = new GMailSenderV2(muser, mpass);

							sender.sendMail("Ficheiro Anexado",
									"Teste de Envio de Email.", muser,
									emailnot.trim(), "text/html", PATH_EXPORT
											+ "teste" + ".txt", "teste" + ".txt");

						} catch (Exception e) {
							Log.e("mylog2", "Error: " + e.getMessage());
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							CharSequence agora = df.format(new Date());
							LogtoFile.add(agora
									+ " : Erro ao enviar teste de email.: "
									+ e.toString());
						}
					}
				});

				// lock thread while sending
				sender.start();
				try {
					// join email thread back to original thread
					sender.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} else {
				MainScreenActivity.senderror = "Email de Notificações não preenchido";
			}
			return null;
		}


		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					if (MainScreenActivity.sendemail != 1) {
						if (MainScreenActivity.senderror
								.startsWith("Erro ao Enviar Email: javax.mail.AuthenticationFailedException")) {
							MainScreenActivity.senderror = "Erro na autenticação do email.\nVerifique se ativou o uso de aplicações menos seguras na sua conta caso seja Gmail.";
						}
					}
					// A note is appended to the message when muser equals the literal tested here.
					if (muser.equals("app@webmail.example")) {
						MainScreenActivity.senderror = MainScreenActivity.senderror
								+ "\nConta Acme Utilizada no Envio.";
					}
					AppStatus.Mensagem(LoginActivity.this,
							MainScreenActivity.senderror);
					MainScreenActivity.sendemail = 0;
					MainScreenActivity.senderror = "";
				}
			});
		}
	}
	/**
	 * Online ERP login. It opens a JDBC connection through SqlConnectionClass and runs a company
	 * query and a user query that differ by connector; some connectors first create missing server
	 * procedures or functions. On the UI thread it then stores the company row in tabemp and the
	 * first user row in tabace, and chooses between SaveProfile, PowerupApp and an error message.
	 * Both result sets are read in onPostExecute while the connection stays open.
	 */
	class LoadUserSQL extends AsyncTask<String, String, String> {
		/**
		 * The error text returned to onPostExecute; empty means both queries ran.
		 */
		String z = "";
		Connection con = null;


		/**
		 * The error message shown at the end; empty means none.
		 */
		String companyName = "";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Carregando Empresa...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

        @Override
        protected String doInBackground(String... params) {
            if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                try {
                    dbconnector.startsWith("3bcsql");
                    // CONN returns null when it cannot connect, and that skips both queries.
                    con = connectionClass.CONN();
                    if (con == null) {
                        z = "Erro ao ligar ao server";
                        Log.e("Erro", "Erro ao ligar ao server");
                    } else {

                        // The company query depends on the connector. The languages[0] form joins
                        // the document type on the first two characters of dbserie, so a series of
                        // EN0001 looks up tdc_cod EN.
                        if (dbconnector.startsWith("3bc.pt") || dbconnector.startsWith("3bcmysql")) {
                            queryemp = "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros, NOME as nome,MORADA as morada,CODPOSTAL as codpostal,CONTRIB as contrib,TELEFONE as telefone,EMAIL as email,FAX as fax,IF(EMP_IVA=True,1,0) as empiva,IF(tdc_iva=True,1,IF(tdc_iva=False,0,9)) as empenciva,'0' as multiarm,'0' as armprincipal,'0' as compracentral FROM emp left join tdc on tdc_cod=SUBSTRING('" + dbserie + "',1,2)";
                        } else if (dbconnector.startsWith("3bcsql")) {
                            //Procedures
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE PROCEDURE [dbo].[CG_ATUALIZA_ENC] \n" +
                                    "@par1 varchar(6),\n" +
                                    "@lin_tdc varchar(6),\n" +
                                    "@par3 varchar(6),\n" +
                                    "@lin_num as int\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "SET NOCOUNT ON;\n" +
                                    "update lie set lin_qnt=1 where (lin_qnt is null or lin_qnt=''0'')  \n" +
                                    "AND lin_loj=''" + loja + "'' AND art_ref=''*'' \n" +
                                    "AND lin_tdc=@lin_tdc and lin_num>=@lin_num;\n" +
                                    "END\n" +
                                    "'"
                                    + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'CG_ATUALIZA_ENC' AND Routine_Type = 'PROCEDURE' )\n" +
                                    "EXEC (@sqlCommand)\n";
                            // For languages[1] the batch first creates CG_ATUALIZA_ENC only when
                            // it does not exist, with the store code built into it, and runs it
                            // through EXEC. It then reads the company from conf.dbo.emp for the
                            // code in characters 4 and 5 of the database name, so emp01_dados
                            // gives 01. When character index 2 of Modulos is "1", the order VAT
                            // flag comes from tdc for the series prefix (9 when no row matches);
                            // otherwise it is 0.
                            if (!Modulos.startsWith("000000000000000") && Modulos.substring(2, 3).equals("1" + "")) {
                                queryemp += "SELECT (select top 1 ser_def from par) as serieenc,EMP_LOTES as emplotes,substring(emp_mag,12,1) as empinteiros, RTRIM(NOME) AS nome,RTRIM(MORADA) AS morada,RTRIM(CODPOSTAL) AS codpostal,RTRIM(CONTRIB) AS contrib,RTRIM(TELEFONE) AS telefone,RTRIM(EMAIL) AS email,RTRIM(FAX) AS fax,EMP_IVA as empiva,COALESCE((select tdc_iva from tdc with (nolock) where tdc_cod=SUBSTRING('" + dbserie + "',1,2)),9) as empenciva,(select loj_arm from loj where loj_cod=" + loja + ") as multiarm,(select loj_pri from loj where loj_cod=" + loja + ") as armprincipal,(select compraloj from loj where loj_cod=" + loja + ") as compracentral FROM conf.dbo.emp  with (nolock) where codigo=substring('" + dbdatabase.trim() + "',4,2)";
                            } else {
                                queryemp += "SELECT (select top 1 ser_def from par) as serieenc,EMP_LOTES as emplotes,substring(emp_mag,12,1) as empinteiros, RTRIM(NOME) AS nome,RTRIM(MORADA) AS morada,RTRIM(CODPOSTAL) AS codpostal,RTRIM(CONTRIB) AS contrib,RTRIM(TELEFONE) AS telefone,RTRIM(EMAIL) AS email,RTRIM(FAX) AS fax,EMP_IVA as empiva,0 as empenciva,(select loj_arm from loj where loj_cod=" + loja + ") as multiarm,(select loj_pri from loj where loj_cod=" + loja + ") as armprincipal,(select compraloj from loj where loj_cod=" + loja + ") as compracentral FROM conf.dbo.emp with (nolock) where codigo=substring('" + dbdatabase.trim() + "',4,2)";
                            }
                        } else if (dbconnector.startsWith("sage")) {
                            //Functions
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE  FUNCTION [dbo].[sfn_ean_chkdigit]\n" +
                                    "(    \n" +
                                    "    @barcode    varchar(20)\n" +
                                    ")\n" +
                                    "RETURNS CHAR(1)\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "    DECLARE\n" +
                                    "        @chk_digit    int,\n" +
                                    "        @chk        int\n" +
                                    " \n" +
                                    "    DECLARE    @num TABLE\n" +
                                    "    (\n" +
                                    "        num    int\n" +
                                    "    )\n" +
                                    " \n" +
                                    "    IF    LEN(@barcode) NOT IN (7, 12)\n" +
                                    "    BEGIN\n" +
                                    "        RETURN     NULL\n" +
                                    "    END\n" +
                                    " \n" +
                                    "    INSERT INTO @num \n" +
                                    "    SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL  SELECT  5 UNION ALL SELECT  6 UNION ALL\n" +
                                    "    SELECT 7 UNION ALL SELECT 8 UNION ALL SELECT 9 UNION ALL SELECT 10 UNION ALL SELECT 11 UNION ALL SELECT 12\n" +
                                    " \n" +
                                    "    SELECT    @chk_digit = SUM(CONVERT(int, SUBSTRING(@barcode, LEN(@barcode) - num + 1, 1)) * CASE WHEN num % 2 = 1 THEN 3 ELSE 1 END)\n" +
                                    "    FROM    @num\n" +
                                    "    WHERE    num    <= LEN(@barcode)\n" +
                                    " \n" +
                                    "    SELECT    @chk_digit = (10 - (@chk_digit % 10)) % 10\n" +
                                    " \n" +
                                    "     RETURN  CHAR(ASCII(''0'') + @chk_digit)\n" +
                                    "END'" + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'sfn_ean_chkdigit' AND Routine_Type = 'FUNCTION' )\n" +
                                    "EXEC (@sqlCommand);\n" +
                                    "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Picking') AND " +
                                    "COL_LENGTH('MEGA_Picking', 'Validade') IS NULL\n" +
                                    "BEGIN\n" +
                                    "ALTER TABLE [MEGA_Picking] ADD [Validade] [date] NULL\n" +
                                    "END\n";


                            // For languages[2], after creating the check-digit function if it is
                            // missing, and adding a Validade column to MEGA_Picking when that
                            // table exists without it, company data is read from DBEmpresa, or
                            // from Warehouse when DBEmpresa does not exist.
                            queryemp += "IF OBJECT_ID (N'DBEmpresa', N'U') IS NOT NULL  " +
                                    "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros,Name AS nome,Address AS morada," +
                                    "SUBSTRING(CAST(PostalCode AS CHAR(8)),1,8)+' - '+SUBSTRING(CAST(PostalCodeLocality AS CHAR(25))" +
                                    " ,1,25) AS codpostal," +
                                    "FiscalNumber AS contrib,Telephone AS telefone,Email AS email,Fax AS fax,'1' as empiva,'1' as empenciva " +
                                    "FROM DBEmpresa with (nolock) where CompanyID='1' " +
                                    "ELSE SELECT '0' as emplotes, '0' as empinteiros,AddressLine1 AS nome," +
                                    "AddressLine2 AS morada,PostalCode AS codpostal," +
                                    "'' AS contrib," +
                                    "'' AS telefone," +
                                    "'' AS email,'' AS fax,'1' as empiva,'1' as empenciva " +
                                    "FROM Warehouse with (nolock) where WarehouseID='1' ";

                        } else if (dbconnector.startsWith("phc")) {
                            //Procedures
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE PROCEDURE [dbo].[FAZBOTOTAIS] \n" +
                                    "                @bostamp char(25)\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "\n" +
                                    "SET NOCOUNT ON;\n" +
                                    "\n" +
                                    "insert into bot (botstamp,bostamp,codigo,taxa,ebaseinc,baseinc,evalor,valor,ousrinis,ousrdata,ousrhora,usrinis,usrdata,usrhora,marcada)\n" +
                                    "select left(BO.BOSTAMP,22)+cast(t.codigo as varchar(3)) as botstamp,BO.BOSTAMP as bostamp,t.codigo,t.taxa,isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0) as ebaseinc,isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0)*200.482 as ebaseinc,round(isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0)*(t.taxa/100.000000),2) as evalor,round(isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0)*(t.taxa/100.000000),2)*200.482 as valor,BO.OUSRINIS,BO.OUSRDATA,BO.ousrhora,BO.OUSRINIS,BO.OUSRDATA,BO.ousrhora,0 from taxasiva as t (nolock) INNER JOIN BO (NOLOCK) ON BO.BOSTAMP=@bostamp WHERE ISNULL((SELECT COUNT(BOT.BOTSTAMP) FROM BOT (NOLOCK) WHERE BOT.BOSTAMP=BO.BOSTAMP),0)=0 order by codigo\n" +
                                    "\n" +
                                    "update bo set ETOTALDEB=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),TOTALDEB=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),EBO_2TVALL=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),BO_2TVALL=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),EBO_TOTP2=ISNULL((SELECT SUM(round(BI.EDEBITO*bi.qtt,2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),ECUSTO=ISNULL((SELECT SUM(round(BI.epcusto*bi.qtt,2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),CUSTO=ISNULL((SELECT SUM(round(BI.pcusto*bi.qtt,2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),SQTT11=ISNULL((SELECT SUM(bi.qtt) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=1),0),ESDEB1=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=1),0),SDEB1=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=1),0),SQTT12=ISNULL((SELECT SUM(bi.qtt) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=2),0),ESDEB2=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=2),0),SDEB2=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=2),0),EBO_2TDES1=ISNULL((SELECT SUM(ROUND((BI.EDEBITO*bi.qtt)*(BI.DESCONTO/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESCONTO<>0),0),BO_2TDESC1=ISNULL((SELECT SUM(ROUND((BI.DEBITO*bi.qtt)*(BI.DESCONTO/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESCONTO<>0),0),EBO_2TDES2=ISNULL((SELECT SUM(ROUND((BI.EDEBITO*bi.qtt)*(BI.DESC2/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESC2<>0),0),BO_2TDESC2=ISNULL((SELECT SUM(ROUND((BI.DEBITO*bi.qtt)*(BI.DESC2/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESC2<>0),0),EDESCC=ISNULL((SELECT SUM(ROUND((BI.EDEBITO*bi.qtt)*(CASE WHEN BI.DESCONTO=0 THEN 1 ELSE (BI.DESCONTO/100) END)*(CASE WHEN BI.DESC2=0 THEN 1 ELSE (BI.DESC2/100) END),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP aND (BI.DESCONTO<>0 OR BI.DESC2<>0)),0),DESCC=ISNULL((SELECT SUM(ROUND((BI.DEBITO*bi.qtt)*(BI.DESCONTO/100)*(BI.DESC2/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and (BI.DESCONTO<>0 OR BI.DESC2<>0)),0),EBO12_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=1),0),2),EBO12_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=1),0),2),EBO22_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=2),0),2),EBO22_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=2),0),2),EBO32_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=3),0),2),EBO32_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=3),0),2),EBO42_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=4),0),2),EBO42_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=4),0),2),EBO52_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=5),0),2),EBO52_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=5),0),2),EBO62_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=6),0),2),EBO62_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=6),0),2) WHERE BO.BOSTAMP=@bostamp\n" +
                                    "\n" +
                                    "update bo2 set etotalciva=isnull((select sum(bot.ebaseinc+bot.evalor) from bot (nolock) where bot.bostamp=bo2.bo2stamp),0),totalciva=isnull((select sum(bot.baseinc+bot.valor) from bot (nolock) where bot.bostamp=bo2.bo2stamp),0),EBO72_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=7),0),2),EBO72_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=7),0),2),EBO82_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=8),0),2),EBO82_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=8),0),2),EBO92_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=9),0),2),EBO92_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=9),0),2) WHERE BO2.BO2STAMP=@bostamp\n" +
                                    "\n" +
                                    "END'" + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'FAZBOTOTAIS' AND Routine_Type = 'PROCEDURE' )\n" +
                                    "EXEC (@sqlCommand);\n";


                            // For languages[3], FAZBOTOTAIS is created if it is missing, then
                            // company data is read from e1 for establishment 0.
                            queryemp += "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros, nomabrv AS nome,morada AS morada,codpost AS codpostal,ncont AS contrib,telefone AS telefone,email AS email,fax AS fax,'1' as empiva,'1' as empenciva FROM e1 with (nolock) where estab=0";
                        } else if (dbconnector.startsWith("eticadata")) {
                            //PROCEDURE
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE PROCEDURE [dbo].[CG_ATUALIZA_ENC] \n" +
                                    "@seccao varchar(6),\n" +
                                    "@tpdoc varchar(5),\n" +
                                    "@exercicio varchar(17),\n" +
                                    "@numero as int\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "SET NOCOUNT ON;\n" +
                                    "update Mov_Encomenda_Lin set strCodArmazem=''" + loja + "'' where (strCodArmazem is null or strCodArmazem=''0'') and \n" +
                                    "(SELECT CASE WHEN bitNaoMovStk=0 THEN 1 ELSE 0 END FROM Tbl_Gce_Artigos  WITH (NOLOCK) WHERE Tbl_Gce_Artigos.strCodigo = Mov_Encomenda_Lin.strCodArtigo)=1 and \n" +
                                    "strCodSeccao=@seccao and strAbrevTpDoc=@tpdoc and strCodExercicio=@exercicio and intNumero>=@numero;\n" +
                                    "update Mov_Encomenda_Lin set strCodArtigo=(select art.strCodigo from Tbl_Gce_Artigos as art where art.strCodigo=strCodArtigo)\n" +
                                    ",CA_Campo09=(select CA_EMB from Tbl_Gce_Artigos where Tbl_Gce_Artigos.strCodigo=Mov_Encomenda_Lin.strCodArtigo) where \n" +
                                    "strCodSeccao=@seccao and strAbrevTpDoc=@tpdoc and strCodExercicio=@exercicio and intNumero>=@numero;\n" +
                                    "END\n" +
                                    "'" + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'CG_ATUALIZA_ENC' AND Routine_Type = 'PROCEDURE' )\n" +
                                    "EXEC (@sqlCommand)\n";


                            //EMPRESA
                            queryemp += "IF (select count(strCampoAdicional) from Tbl_CamposAdicionais where strCampoAdicional='CA_EMB')=0\n" +
                                    " BEGIN\n" +
                                    " INSERT [dbo].[Tbl_CamposAdicionais] ([strTabela], [strCampoAdicional], [strDescricao], [intTipo], [intTamanho], [strLegenda], [intCasasDecimais], [intOrdem], [intNumLinhas]" +
                                    ", [intIntroducao], [intDadosLista], [strDadosLista], [bitNaoVisivel], [bitNaoEditavel], [dtmAbertura], [dtmAlteracao], [Id], [strListaValorVisivel], [strListaValorGravado], [strListaTamanhoColunas]" +
                                    ") " +
                                    "VALUES (N'Tbl_Gce_Artigos', N'CA_EMB', N'Qnt Embalagem', 1, 10, N'Qnt Embalagem', 0, " +
                                    " (select max(intOrdem)+1 from Tbl_CamposAdicionais), 1, 0, 0, NULL, 0, 0, CAST(N'2018-01-09 00:00:00' AS SmallDateTime), " +
                                    "CAST(N'2018-01-09 00:00:00' AS SmallDateTime), (select max(id)+1 from Tbl_CamposAdicionais), NULL, NULL, NULL);\n " +
                                    "ALTER TABLE Tbl_Gce_Artigos add CA_EMB nvarchar(20) DEFAULT ''; END " +
                                    "SELECT top 1 " +
                                    " '' as serieenc," +
                                    "'0' as emplotes, " +
                                    "'0' as empinteiros," +
                                    "(select CASE WHEN strValor is null THEN 'Empresa' ELSE strValor END " +
                                    "from Tbl_Configuracao_Empresa with (nolock) where intCodigo=0 and strCodExercicio='-1' " +
                                    "and strLogin='-1') as nome," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where " +
                                    "intCodigo=2 and strCodExercicio='-1' and strLogin='-1') as morada," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where" +
                                    " intCodigo=5 and strCodExercicio='-1' and strLogin='-1') as codpostal," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where " +
                                    "intCodigo=8 and strCodExercicio='-1' and strLogin='-1') as email," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where " +
                                    "intCodigo=11 and strCodExercicio='-1' and strLogin='-1') as contrib," +
                                    "'' as telefone, " +
                                    "'' as fax, " +
                                    "'1' as empiva ," +
                                    "'1' as empenciva " +
                                    "from Tbl_Configuracao_Empresa with (nolock);";


                        } else if (dbconnector.startsWith("primavera")) {
                            // For languages[5], the company is read from the shared company
                            // database, using the code from character 4 of the database name to
                            // its end.
                            queryemp = "";
                            queryemp += "" +
                                    "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros,IDNome AS nome,IDMorada AS morada,IDCodPostal+' '+IDCodPostalLocal AS codpostal,IFNIF AS contrib,IDTelefone AS telefone,IDEmail AS email,IDFax AS fax,'0' as empiva,'0' as empenciva" +
                                    " FROM PRIEMPRE.dbo.Empresas with (nolock) where Codigo=substring('" + dbdatabase.trim() + "' ,4,len('" + dbdatabase.trim() + "')) ";


                        } else if (dbconnector.startsWith("wintouch")) {
                            // For languages[6], the company is read using a code equal to the
                            // trimmed database name.
                            queryemp = "";
                            queryemp += "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros," +
                                    "Descricao AS nome,Morada1 AS morada,CodPostal+' '" +
                                    "+Localidade AS codpostal,NIF AS contrib," +
                                    "Telefone1 AS telefone,Email AS email,Fax AS fax," +
                                    "'0' as empiva,'0' as empenciva" +
                                    " FROM wadmin.dbo.wmngempresas with (nolock) where Codigo='" + dbdatabase.trim() + "' ";

                        } else if (dbconnector.startsWith("zonsoft")) {
                            queryemp = "";
                            queryemp += "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros," +
                                    "'' AS nome,'' AS morada,'" +
                                    "" + "' AS codpostal,'" +
                                    "" + "' AS contrib," +
                                    "'' AS telefone,'' AS email,'' AS fax," +
                                    "'0' as empiva,'0' as empenciva" +
                                    "  ";

                        }

                        // The company query runs first, and its result set stays open until
                        // onPostExecute reads it.
                        Log.e("Query EMP", queryemp);
                        psemp = null;
                        psemp = con.prepareStatement(queryemp);
                        rsemp = null;
                        rsemp = psemp.executeQuery();

                        // pass2 holds an extra WHERE clause for the password; its value is bound
                        // through utlParams like the others.
                        String pass2 = "";
                        // values bound to the ? placeholders of queryutl, in order
                        List<String> utlParams = new ArrayList<>();
                        // Hashes a non-empty password before building the queries; the
                        // languages[1] query compares this hash with MAG.
                        if (password.toString().trim().length() > 0) {
                            try {
                                palavra = MD5(password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //DADOS DO UTILIZADOR
                        if (dbconnector.startsWith("3bc.pt") || dbconnector.startsWith("3bcmysql")) {
                            // Binds the name, then the seller code; LIMIT 1 returns at most one
                            // user, matching the single row read later.
                            queryutl = "SELECT CASE WHEN clir=1 THEN '1' ELSE '0' END as fazrec,CASE WHEN ven_dad=3 THEN '1' ELSE '0' END as verccc,CASE WHEN ven_pda=3 THEN '1' ELSE '0' END as vercli,MAG as password, CODIGO as codigo,RTRIM(NOME) AS utilizador,CASE WHEN MENUS LIKE '%|15|%' THEN 1 ELSE 0 END as vendas,CASE WHEN MENUS LIKE '%|16|%' THEN 1 ELSE 0 END as compras,CASE WHEN MENUS LIKE '%|3|%' THEN 1 ELSE 0 END as dashboard,ARTANU as altprc,ARTCST as vercst FROM utl,ven  WHERE nome = ? and ven_cod = ? order by CODIGO limit 1  ";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);

                        } else if (dbconnector.startsWith("3bcsql")) {
                            // The placeholders are, in order, the seller for the join, the name,
                            // and then the password hash for MAG. All three branches below add the
                            // same clause and value, so this connector always checks the password.
                            utlParams.add(dbvendedor);
                            utlParams.add(utilizador);
                            // these devices also log in with the password check
                            if (meuimei.equals("abf96f5a6509b298") || meuimei.equals("b8234f4af1090bbb")) {
                                pass2 = "and MAG = ? ";
                                utlParams.add(palavra);
                            } else if (!Modulos.startsWith("000000000000000") && Modulos.substring(2, 3).equals("1" + "")) {
                                pass2 = "and MAG = ? ";
                                utlParams.add(palavra);
                            } else {
                                pass2 = "and MAG = ? ";
                                utlParams.add(palavra);
                            }

                            // The user row comes from conf.dbo.utl and is joined to the seller;
                            // altprc and altdsc are 1 when any of their source columns or
                            // characters is 1.
                            queryutl = "SELECT TOP 1 ISNULL(CASE WHEN clir=1 THEN '1' ELSE '0' END,'0') as fazrec,ISNULL(CASE WHEN ven_dad=3 THEN '1' ELSE '0' END,'0') as verccc,ISNULL(CASE WHEN ven_pda=3 THEN '1' ELSE '0' END,'0') as vercli, MAG as password, CODIGO as codigo,RTRIM(NOME) AS utilizador,CASE WHEN MENUS LIKE '%|15|%' THEN 1 ELSE 0 END as vendas,CASE WHEN MENUS LIKE '%|16|%' THEN 1 ELSE 0 END as compras,CASE WHEN MENUS LIKE '%|3|%' THEN 1 ELSE 0 END as dashboard,CASE WHEN ARTANU=1 or ARTCRI=1 or substring(utl_mag,3,1)=1 THEN 1 ELSE 0 END as altprc,ARTCST as vercst,CASE WHEN ARTALT=1 or substring(utl_mag,4,1)=1 THEN 1 ELSE 0 END as altdsc,rtrim(documentos) as docsok FROM conf.dbo.utl left join ven on ven_cod= ?  WHERE nome = ? " + pass2 + "";


                        } else if (dbconnector.startsWith("sage")) {
                            // Only the name is bound. Each permission column is 1 when
                            // IdentityCard contains its digit or is empty; for example, "135"
                            // gives vendas, dashboard and vercst.
                            queryutl = "SELECT '0' as fazrec,CASE WHEN IdentityCard LIKE '%6%' or len(IdentityCard)=0  THEN 1 ELSE 0 END as verccc,CASE WHEN IdentityCard LIKE '%7%' or len(IdentityCard)=0  THEN 1 ELSE 0 END as vercli,'' as password,SalesmanID AS codigo,SalesmanName AS utilizador,CASE WHEN IdentityCard LIKE '%1%' or len(IdentityCard)=0  THEN 1 ELSE 0 END as vendas,CASE WHEN IdentityCard LIKE '%2%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as compras,CASE WHEN IdentityCard LIKE '%3%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as dashboard,CASE WHEN IdentityCard LIKE '%4%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as altprc,CASE WHEN IdentityCard LIKE '%5%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as vercst FROM Salesman WHERE SalesmanName = ? ";
                            utlParams.add(utilizador);

                        } else if (dbconnector.startsWith("phc")) {
                            // the values end up in a literal inside the dynamic SQL, so quotes are doubled twice
                            queryutl = "DECLARE @sqlCommand as varchar(MAX);DECLARE @pass2 as varchar(100); SET @pass2='';DECLARE @pass1 as varchar(100); SET @pass1=''''' as password,';\n" +
                                    "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'US' AND COLUMN_NAME = 'u_pass') \nBEGIN \n SET @pass2='and u_pass=TRY_CAST(''" + password.replace("'", "''''") + "'' as numeric(10)) and u_pass!=0';  SET @pass1='u_pass as password,';\nEND \n" +
                                    "SET @sqlCommand = 'SELECT ''0'' as fazrec,CASE WHEN smsemail LIKE ''%6%'' or len(smsemail)=0  THEN 1 ELSE 0 END as verccc,CASE WHEN smsemail LIKE ''%7%'' or len(smsemail)=0  THEN 1 ELSE 0 END as vercli,'+@pass1+' userno AS codigo,usercode AS utilizador\n" +
                                    ",CASE WHEN smsemail LIKE ''%1%'' or len(smsemail)=0  THEN 1 ELSE 0 END as vendas,CASE WHEN smsemail LIKE ''%2%'' or len(smsemail)=0  THEN 1 ELSE 0 END as compras\n" +
                                    ",CASE WHEN smsemail LIKE ''%3%'' or len(smsemail)=0  THEN 1 ELSE 0 END as dashboard,CASE WHEN smsemail LIKE ''%4%'' or len(smsemail)=0  THEN 1 ELSE 0 END as altprc\n" +
                                    ",CASE WHEN smsemail LIKE ''%5%'' or len(smsemail)=0  THEN 1 ELSE 0 END as vercst FROM us WHERE inactivo=0 and usercode = ''" + String.valueOf(utilizador).replace("'", "''''") + "'' '+ @pass2 \n" +
                                    "EXEC (@sqlCommand)\n";


                        } else if (dbconnector.startsWith("eticadata")) {
                            // Binds the user and the password; a seller row whose CA_PassPda is
                            // NULL also matches, whatever password was typed.
                            utlParams.add(utilizador);
                            pass2 = "and (CA_PassPda = ? or CA_PassPda is null) ";
                            utlParams.add(password);

                            queryutl = "SELECT " +
                                    "'0' as fazrec," +
                                    "CASE WHEN CA_VerCCC is null THEN 0 ELSE CA_VerCCC END as verccc," +
                                    "CASE WHEN CA_VerCli is null THEN 0 ELSE CA_VerCli END as vercli," +
                                    " CASE WHEN CA_PassPda is null THEN '' ELSE CA_PassPda END as password," +
                                    "intCodigo AS codigo,CASE WHEN CA_LoginPda is null THEN '' ELSE CA_LoginPda END " +
                                    "AS utilizador,CASE WHEN CA_VendasPda is null THEN 0 ELSE CA_VendasPda END " +
                                    "as vendas,CASE WHEN CA_ComprasPda is null THEN 0 ELSE CA_ComprasPda END" +
                                    " as compras,CASE WHEN CA_Dashboard is null THEN 0 ELSE CA_Dashboard END" +
                                    " as dashboard,CASE WHEN CA_AltPrc is null THEN 0 ELSE CA_AltPrc END " +
                                    "as altprc,CASE WHEN CA_VerCst is null THEN 0 ELSE CA_VerCst END" +
                                    " as vercst FROM Tbl_Gce_Vendedores  WHERE CA_LoginPda = ? " + pass2 + "";

                        } else if (dbconnector.startsWith("primavera")) {
                            // First sets null Notas to '' in the same batch, then reads sellers
                            // flagged DisponivelEmPMS by name and code. Digits in Notas give the
                            // permissions as above, with digit 3 also controlling verccc and
                            // vercli.
                            queryutl = "Update Vendedores set notas='' where notas is null; SELECT '0' as fazrec," +
                                    "CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END" +
                                    " as verccc,CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END " +
                                    "as vercli,'' as password,Vendedor AS codigo,Nome AS utilizador,CASE WHEN Notas LIKE '%1%'" +
                                    " or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vendas,CASE WHEN" +
                                    " Notas LIKE '%2%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as compras,CASE WHEN" +
                                    " Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as dashboard,CASE WHEN" +
                                    " Notas LIKE '%4%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as altprc,CASE WHEN" +
                                    " Notas LIKE '%5%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vercst FROM Vendedores " +
                                    " WHERE Nome = ? and Vendedor = ? and DisponivelEmPMS=1";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);


                        } else if (dbconnector.startsWith("wintouch")) {
                            // Same permission rule as above, read from wgcVendedores by name and
                            // code.
                            queryutl = "SELECT '0' as fazrec," +
                                    "CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END" +
                                    " as verccc,CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END " +
                                    "as vercli,'' as password,codigo AS codigo,nome AS utilizador,CASE WHEN Notas LIKE '%1%'" +
                                    " or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vendas,CASE WHEN" +
                                    " Notas LIKE '%2%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as compras,CASE WHEN" +
                                    " Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as dashboard,CASE WHEN" +
                                    " Notas LIKE '%4%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as altprc,CASE WHEN" +
                                    " Notas LIKE '%5%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vercst FROM wgcVendedores " +
                                    " WHERE Nome = ? and codigo = ?";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);

                        } else if (dbconnector.startsWith("zonsoft")) {
                            queryutl = "SELECT '0' as fazrec," +
                                    "1 as verccc,1 as vercli,'' as password,codigo AS codigo,nome AS utilizador,1 as vendas,0 as compras,0 as dashboard,1 as altprc,1 as vercst FROM Utilizadores " +
                                    " WHERE Nome = ? and codigo = ?";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);

                        }


                        // Binds the collected values in order to the ? placeholders, counting from
                        // 1, so the order in which they were added must match the order of ? in
                        // queryutl; languages[3] adds none because its values are written into the
                        // SQL.
                        psutl = null;
                        psutl = con.prepareStatement(queryutl);
                        for (int i = 0; i < utlParams.size(); i++) {
                            psutl.setString(i + 1, utlParams.get(i));
                        }
                        rsutl = null;
                        rsutl = psutl.executeQuery();

                    }
                    dbconnector.startsWith("3bcsql");

                } catch (Exception ex) {
                    // Any failure while connecting, preparing or querying gives this single
                    // message; statements created before the failure stay open.
                    ex.printStackTrace();
                    z = "Não consegui connectar ao Servidor.";
                    Log.e("Erro", "Não consegui connectar ao Servidor.");
                }
            } else {
                z = "Equipamento sem internet";
                Log.e("Erro", "Equipamento sem internet");
            }

            // The error text becomes the argument of onPostExecute.
            return z;
        }


		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Rows are read only when doInBackground returned an empty error text.
			if (companyName == "" && file_url.length() == 0){
				try {


					// Reads at most one company row (y < 1); recemp marks that one was found.
					for(int y=0;rsemp.next() && y<1 ;y++){
						recemp = 1;
						Log.e("Log", "Atualiza dados da emp");
						// A null or empty company name falls back to the profile name.
						empnome = rsemp.getString(TAG_EMPNOME) != null && rsemp.getString(TAG_EMPNOME).length()!= 0 ? rsemp.getString(TAG_EMPNOME) : dbprofile;
						empmorada = rsemp.getString(TAG_EMPMORADA) != null ? rsemp.getString(TAG_EMPMORADA) : "";
						empcodpostal = rsemp.getString(TAG_EMPCODPOSTAL) != null ? rsemp.getString(TAG_EMPCODPOSTAL) : "";
						// An empty tax number falls back to the company field of the form.
						if (rsemp.getString(TAG_EMPCONTRIB).length()!= 0) {
							empcontrib = rsemp.getString(TAG_EMPCONTRIB);
						} else {
							empcontrib = inputEmpresa.getText().toString();
						}
						// The server's default series fills the field only when the local series
						// is blank.
						if (rsemp.getString("serieenc").length()!= 0 && dbserie.trim().isEmpty()) {
							dbserie = rsemp.getString("serieenc");
							inputdbserie.setText(rsemp.getString("serieenc"));
						}
						emptelefone = rsemp.getString(TAG_EMPTELEFONE) != null ? rsemp.getString(TAG_EMPTELEFONE) : "";
						empfax = rsemp.getString(TAG_EMPFAX) != null ? rsemp.getString(TAG_EMPFAX) : "";
						empemail = rsemp.getString(TAG_EMPEMAIL) != null ? rsemp.getString(TAG_EMPEMAIL) : "";
						empiva = rsemp.getString(TAG_EMPIVA);
						empenciva = rsemp.getString(TAG_EMPENCIVA);

						empinteiros = rsemp.getString(TAG_EMPINTEIROS);
						emplotes = rsemp.getString(TAG_EMPLOTES);


						// The company values are saved to tabemp under the profile name, so the
						// next offline login finds them.
						queryValues = new HashMap<String, String>();
						queryValues.put("empnome", empnome);
						queryValues.put("empmorada", empmorada);
						queryValues.put("empcodpostal", empcodpostal);
						queryValues.put("empcontrib", empcontrib);
						queryValues.put("emptelefone", emptelefone);
						queryValues.put("empfax", empfax);
						queryValues.put("empemail", empemail);
						queryValues.put("empprofile", dbprofile);
						queryValues.put("empiva", empiva);
						queryValues.put("empenciva", empenciva);

						queryValues.put("empinteiros", empinteiros);
						queryValues.put("emplotes", emplotes);
						db.insertEmp(queryValues);

						// For the languages[0]/[1] family the IVA flags follow the company row
						// ("1" means "S"). opcoes is built from three store values and twelve "1"
						// characters; for example store values 1, 2 and 0 give 120111111111111,
						// fifteen characters in total.
						if (dbconnector.startsWith("3bc")){
							if (rsemp.getString(TAG_EMPIVA).startsWith("1"))
								ivaempresa="S";
							else
								ivaempresa="N";
							if (rsemp.getString(TAG_EMPENCIVA).startsWith("1"))
								ivaencomenda="S";
							else
								ivaencomenda="N";

							opcoes=rsemp.getString("multiarm") + rsemp.getString("armprincipal") + rsemp.getString("compracentral") + "111111111111";
							db.updateCamposEmp(ivaempresa, ivaencomenda, opcoes);

						}
					}

					// resetAceUsr runs for this user before the user row is read, even when no row
					// follows.
					db.resetAceUsr(utilizador);
					// Reads at most one user row (x < 1); recutl and userok mark that it was
					// accepted.
					for(int x=0;rsutl.next() && x<1;x++){
						recutl=1;
						Log.e("Log", "Atualiza dados do utl");
						String codigo =rsutl.getString(TAG_CODIGO);
						// These locals shadow the static utilizador and password inside the loop,
						// so the map stores the server's values.
						String utilizador =rsutl.getString(TAG_UTILIZADOR);
						String password =rsutl.getString(TAG_PASSWORD);
						pvendas =rsutl.getString(TAG_PVENDAS);
						pcompras =rsutl.getString(TAG_PCOMPRAS);
						// Several flags share columns: current accounts, orders and clients follow
						// vendas; work sheets and suppliers follow compras; guias follows
						// dashboard.
						pccorrentes =rsutl.getString(TAG_PVENDAS);
						pfobra =rsutl.getString(TAG_PCOMPRAS);
						pencomendas =rsutl.getString(TAG_PVENDAS);
						pdashboard =rsutl.getString(TAG_PDASHBOARD);
						pclientes =rsutl.getString(TAG_PVENDAS);
						pfornecedores =rsutl.getString(TAG_PCOMPRAS);
						pguias =rsutl.getString(TAG_PDASHBOARD);
						pvercst =rsutl.getString(TAG_PVERCST);
						paltprc =rsutl.getString(TAG_PALTPRC);
						// altdsc has its own column only for languages[1]; the other connectors
						// copy altprc.
						if (dbconnector.startsWith("3bcsql")){
							paltdsc =rsutl.getString(TAG_PALTDSC);
						}else{
							paltdsc =rsutl.getString(TAG_PALTPRC);
						}
						pvercli =rsutl.getString(TAG_PVERCLI);
						pverccc =rsutl.getString(TAG_PVERCCC);
						pfazrec =rsutl.getString(TAG_PFAZREC);
						if (dbconnector.startsWith("3bcsql")){
							docsok =rsutl.getString(TAG_DOCSOK);
						}else{
							docsok ="";
						}

						pprofile = dbprofile;

						// The access row records the module string held when the query ran.
						pacessos = Modulos;

						if (dbconnector.startsWith("eticadata")){
							dbvendedor = rsutl.getString(TAG_CODIGO);
							inputdbvendedor.setText(rsutl.getString(TAG_CODIGO));
							Log.e("Ven", dbvendedor);
							db.updateUserVen(dbvendedor);
						}

						// adding each child node to HashMap key => value
						HashMap<String, String> map = new HashMap<String, String>();

						// The languages[0]/[1] family stores the seller code typed in the form;
						// the other connectors store the code the server returned.
						if (dbconnector.startsWith("3bc")){
							map.put(TAG_CODIGO, dbvendedor);
						}else{
							map.put(TAG_CODIGO, codigo);
						}

						map.put(TAG_UTILIZADOR, utilizador);
						map.put(TAG_PASSWORD, password);
						map.put(TAG_PVENDAS, pvendas);
						map.put(TAG_PCOMPRAS, pcompras);
						map.put(TAG_PCCORRENTES, pccorrentes);
						map.put(TAG_PFOBRA, pfobra);
						map.put(TAG_PENCOMENDAS, pencomendas);
						map.put(TAG_PDASHBOARD, pdashboard);
						map.put(TAG_PCLIENTES, pclientes);
						map.put(TAG_PFORNECEDORES, pfornecedores);
						map.put(TAG_PGUIAS, pguias);
						map.put(TAG_PPROFILE, dbprofile);
						map.put(TAG_PVERCST, pvercst);
						map.put(TAG_PALTPRC, paltprc);
						map.put(TAG_PALTDSC, paltdsc);
						map.put(TAG_PVERCLI, pvercli);
						map.put(TAG_PVERCCC, pverccc);
						map.put(TAG_PFAZREC, pfazrec);
						map.put(TAG_DOCSOK, docsok);
						map.put(TAG_PACESSOS, pacessos);
						// Storing the current version means onCreate will not open VersoesActivity
						// on the next start.
						map.put("lastver",getString(R.string.versao));


						Utilizadores.add(map);
						// The map goes to tabace, and the modules are saved with the profile as
						// well.
						db.insertAcessos(map);
						db.updateModulos(pacessos);
						userok = "";
					}

					runOnUiThread(new Runnable() {
						/**
						 * Shows the loaded user permissions in the ListView
						 * */
						@Override
						public void run() {
							// Keys and view ids are paired by position.
							SimpleAdapter adapter = new SimpleAdapter(
									LoginActivity.this,
									Utilizadores,
									R.layout.list_permissoes,
									new String[] { TAG_CODIGO, TAG_UTILIZADOR, TAG_PVENDAS, TAG_PCOMPRAS, TAG_PCCORRENTES,
											TAG_PFOBRA, TAG_PENCOMENDAS, TAG_PDASHBOARD, TAG_PCLIENTES, TAG_PFORNECEDORES,
											TAG_PGUIAS, TAG_PVERCST, TAG_PALTPRC, TAG_PACESSOS, TAG_PVERCLI, TAG_PVERCCC, TAG_PFAZREC, TAG_PALTDSC},
									new int[] { R.id.codigo, R.id.nome, R.id.pvendas, R.id.pcompras, R.id.pccorrentes, R.id.pfobra,
											R.id.pencomendas , R.id.pdashboard , R.id.pclientes , R.id.pfornecedores , R.id.pguias, R.id.pvercst, R.id.paltprc, R.id.pacessos, R.id.pvercli, R.id.pfazrec, R.id.paltdsc});
							setListAdapter(adapter);
						}
					});
					// Both result sets and both statements are closed only after a successful
					// read; the connection is closed just below.
					rsemp.close();
					rsutl.close();
					psemp.close();
					psutl.close();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					companyName = "Erro ao importar dados";
				} catch (SQLException e) {
					e.printStackTrace();
					companyName = "Erro ao importar dados";
				}
			}
			// The connection is closed whether or not the rows were read.
			SqlConnectionClass.fecha(null, null, con);

			// A verification date means the local licence path ran. A recent check (within 30
			// days) in offline mode with an accepted user continues to SaveProfile or the next
			// screen. Otherwise the error depends on what was read: nothing gives a database login
			// error, and a company without a user gives a credentials error.
			if (verificacao != null) {
				Log.e("Log", "Verificação com DATA");
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, -30);
				dias30 = calendar.getTime();

				if (verificacao.after(dias30) && dboffline =="1" && userok == "") {
					if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
						new SaveProfile().execute();
					} else if (AppStatus.getInstance(LoginActivity.this).isServerAvailable() && status==1 && ontem.after(verificacao)) {
						PowerupApp("5");
					} else {
						PowerupApp("6");
					}
				}else{
					if (recemp == 0 && recutl == 0){
						companyName="Erro no Login da BD.";
					} else if (recemp == 1 && recutl == 0){
						companyName="Erro no Login.\n Utilizador/Password/Vendedor.";
					} else{
						companyName="Erro ao verificar licença";
					}
					// The counters are reset only after an error, ready for the next attempt.
					recemp = 0;
					recutl = 0;
					AppStatus.Mensagem(LoginActivity.this, companyName);
				}

			}else{
				// With no verification date, an accepted user continues only in online mode, and
				// only if the licence server can take the backup.
				if(dboffline=="0" && userok == ""){
					if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()){
						new SaveProfile().execute();
					}else{
						companyName="Erro ao aceder ao servidor de licenças. Tente novamente.";
						Toast.makeText(getApplicationContext(), companyName, Toast.LENGTH_LONG).show();
					}

				}else{	
					companyName="Erro no Login, tente novamente";
					Toast.makeText(getApplicationContext(), companyName, Toast.LENGTH_LONG).show();
				}
			}

			// Any error hides the login section and shows the text in loginErrorMsg.
			if (companyName != ""){
				x.setVisibility(View.GONE); 

				loginErrorMsg.setText(companyName);
			}
		}
	}

/*
 * Login screen: holds the connection settings and runs the LoadUserSQL task, which builds the
 * company and user queries for the configured back-office software and runs them on the server.
 */

    LinearLayout rootLayout;



	
	 //Async Task SavePreferences class
    class SavePreferences extends AsyncTask<String, String, String> {

    /**
   	* Before starting background thread Show Progress Dialog
   	* */
   	@Override
   	protected void onPreExecute() {
   		// Uploads the profile's preferences and then opens the next screen; SaveProfile starts
   		// this task in every case.
   		super.onPreExecute();
   		pDialog = new ProgressDialog(LoginActivity.this);
   		pDialog.setMessage("Estamos quase...");
   		pDialog.setIndeterminate(false);
   		pDialog.setCancelable(false);
   		pDialog.show();
   	}

   	/**
   	* Sending the preferences to the server
   	* */
   	@Override
   	protected String doInBackground(String... args) {
           // The values come from the local preferences row for dbprofile when one exists,
           // otherwise from the default SharedPreferences, with booleans sent as "true" or
           // "false". Profile, device identifier and company are added in both cases.
           List<NameValuePair> params2 = new ArrayList<NameValuePair>();
           
           // Update myquery
           DatabaseHandler.myquery = "SELECT  * FROM preferences where dbprofile = '"+dbprofile.replace("'", "''")+"' ";
           System.out.println(DatabaseHandler.myquery);
           HashMap<String, String> prefutilizador = db.getPrefDetails();
           SharedPreferences prefs;
        	   // A local row wins over the device's SharedPreferences.
        	   if(prefutilizador.size()!=0){
          try {
        		         System.out.println("Estou a ler dados de preferencias");
        		         System.out.println(prefutilizador.get("empnome"));
        				 
        				 params2.add(new BasicNameValuePair("prefUsername", prefutilizador.get("prefUsername")));
        				 params2.add(new BasicNameValuePair("prefFiltroArtigosPrc",prefutilizador.get("prefFiltroArtigosPrc")));
        				 params2.add(new BasicNameValuePair("preflinhapreco",prefutilizador.get("preflinhapreco")));
        				 params2.add(new BasicNameValuePair("prefSepdocori", prefutilizador.get("prefSepdocori")));
        				 params2.add(new BasicNameValuePair("prefSepdocdest", prefutilizador.get("prefSepdocdest")));
        				 params2.add(new BasicNameValuePair("prefSeparmori", prefutilizador.get("prefSeparmori")));
        				 params2.add(new BasicNameValuePair("prefSeparmdest", prefutilizador.get("prefSeparmdest")));
        				 params2.add(new BasicNameValuePair("prefCrgdocori", prefutilizador.get("prefCrgdocori")));
        				 params2.add(new BasicNameValuePair("prefCrgdocdest", prefutilizador.get("prefCrgdocdest")));
        				 params2.add(new BasicNameValuePair("prefCrgarmori", prefutilizador.get("prefCrgarmori")));
        				 params2.add(new BasicNameValuePair("prefCrgarmdest", prefutilizador.get("prefCrgarmdest")));
        				 params2.add(new BasicNameValuePair("prefEtiqprod", prefutilizador.get("prefEtiqprod")));
        				 params2.add(new BasicNameValuePair("prefProddocori",prefutilizador.get("prefProddocori")));
        				 params2.add(new BasicNameValuePair("prefTransdocori",prefutilizador.get("prefTransdocori")));
        				 params2.add(new BasicNameValuePair("prefProddocdest",prefutilizador.get("prefProddocdest")));
        				 params2.add(new BasicNameValuePair("prefTransdocdest",prefutilizador.get("prefTransdocdest")));
        				 params2.add(new BasicNameValuePair("prefProdfichatec", prefutilizador.get("prefProdfichatec")));
        				 
        				 params2.add(new BasicNameValuePair("prefSatdocori", prefutilizador.get("prefSatdocori")));
        				 params2.add(new BasicNameValuePair("prefSatseppede",prefutilizador.get("prefSatseppede")));
        				 params2.add(new BasicNameValuePair("prefSatsepqnt",prefutilizador.get("prefSatsepqnt")));

        				 params2.add(new BasicNameValuePair("prefPickingPreco", prefutilizador.get("prefPickingPreco")));
        				 params2.add(new BasicNameValuePair("prefPedeDoc", prefutilizador.get("prefPedeDoc")));
        				 
        				 
        				 params2.add(new BasicNameValuePair("prefDoctransferenciastk",prefutilizador.get("prefDoctransferenciastk")));
        				 params2.add(new BasicNameValuePair("prefSeriestransferenciastk", prefutilizador.get("prefSeriestransferenciastk")));
        				 params2.add(new BasicNameValuePair("prefSatserori",prefutilizador.get("prefSatserori")));
        				 
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecos",prefutilizador.get("prefImpressoraPrecos")));
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecosEtqDef",prefutilizador.get("prefImpressoraPrecosEtqDef")));
        				 params2.add(new BasicNameValuePair("prefIPIPrecos",prefutilizador.get("prefIPIPrecos")));
        				 
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentos",prefutilizador.get("prefImpressoraDocumentos")));
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentosEtqDef",prefutilizador.get("prefImpressoraDocumentosEtqDef")));
        				 params2.add(new BasicNameValuePair("prefIPIDocumentos",prefutilizador.get("prefIPIDocumentos")));
        				                                                             
        				 params2.add(new BasicNameValuePair("prefArmazemRes",prefutilizador.get("prefArmazemRes")));
        				 params2.add(new BasicNameValuePair("prefArmazemTmp", prefutilizador.get("prefArmazemTmp")));

        				 params2.add(new BasicNameValuePair("prefSerieArm",prefutilizador.get("prefSerieArm")));
        				 params2.add(new BasicNameValuePair("prefDocCompra", prefutilizador.get("prefDocCompra")));
        				 params2.add(new BasicNameValuePair("prefDocCompra2", prefutilizador.get("prefDocCompra2")));
        				 
        				 params2.add(new BasicNameValuePair("prefPedeUser", prefutilizador.get("prefPedeUser")));
        				 params2.add(new BasicNameValuePair("prefSatloteman", prefutilizador.get("prefSatloteman")));
        				 params2.add(new BasicNameValuePair("prefSatlotenao", prefutilizador.get("prefSatlotenao")));
        				 
        				 params2.add(new BasicNameValuePair("prefUrlImg", prefutilizador.get("prefUrlImg")));

        				 
        				 params2.add(new BasicNameValuePair("prefArmazens",prefutilizador.get("prefArmazens")));
        				 params2.add(new BasicNameValuePair("prefDocStocks",prefutilizador.get("prefDocStocks")));
        				 params2.add(new BasicNameValuePair("prefDocCompras",prefutilizador.get("prefDocCompras")));
        				 params2.add(new BasicNameValuePair("prefDocVendas",prefutilizador.get("prefDocVendas")));
        				 
        				 params2.add(new BasicNameValuePair("dbprofile",dbprofile));
        				 params2.add(new BasicNameValuePair("imei", meuimei));
        				 params2.add(new BasicNameValuePair("empresa", empresa));
          } catch (NullPointerException e) {
   			e.printStackTrace();
   	        } 
        	   }
        	      else { 
        				System.out.println("Estou a ler dados de preferencias v2");
        		 		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	  		 
        		 		 // SharedPreferences defaults: "" for strings, "0" for prefPickingPreco
        		 		 // and false for booleans.
        		 		 params2.add(new BasicNameValuePair("prefUsername",prefs.getString("prefUsername","")));
        		 		 params2.add(new BasicNameValuePair("prefFiltroArtigosPrc",String.valueOf(prefs.getBoolean("prefFiltroArtigosPrc",false))));
        		 		 params2.add(new BasicNameValuePair("preflinhapreco",prefs.getString("preflinhapreco","")));
        		 		 params2.add(new BasicNameValuePair("prefSepdocori",prefs.getString("prefSepdocori","")));
        				 params2.add(new BasicNameValuePair("prefSepdocdest", prefs.getString("prefSepdocdest","")));
        				 params2.add(new BasicNameValuePair("prefSeparmori",prefs.getString("prefSeparmori","")));
        				 params2.add(new BasicNameValuePair("prefSeparmdest", prefs.getString("prefSeparmdest","")));
        				 params2.add(new BasicNameValuePair("prefCrgdocori", prefs.getString("prefCrgdocori","")));
        				 params2.add(new BasicNameValuePair("prefCrgdocdest", prefs.getString("prefCrgdocdest","")));
        				 params2.add(new BasicNameValuePair("prefCrgarmori", prefs.getString("prefCrgarmori","")));
        				 params2.add(new BasicNameValuePair("prefCrgarmdest", prefs.getString("prefCrgarmdest","")));
        				 params2.add(new BasicNameValuePair("prefEtiqprod", String.valueOf(prefs.getBoolean("prefEtiqprod",false))));
        				 params2.add(new BasicNameValuePair("prefProddocori",prefs.getString("prefProddocori","")));
        				 params2.add(new BasicNameValuePair("prefTransdocori",prefs.getString("prefTransdocori","")));
        				 params2.add(new BasicNameValuePair("prefProddocdest",prefs.getString("prefProddocdest","")));
        				 params2.add(new BasicNameValuePair("prefTransdocdest",prefs.getString("prefTransdocdest","")));
        				 params2.add(new BasicNameValuePair("prefProdfichatec", prefs.getString("prefProdfichatec","")));
        				 
        				 params2.add(new BasicNameValuePair("prefSatdocori", prefs.getString("prefSatdocori","")));
        				 params2.add(new BasicNameValuePair("prefSatseppede",String.valueOf(prefs.getBoolean("prefSatseppede",false))));
        				 params2.add(new BasicNameValuePair("prefSatsepqnt",String.valueOf(prefs.getBoolean("prefSatsepqnt",false))));
        				 
        				 params2.add(new BasicNameValuePair("prefPickingPreco", prefs.getString("prefPickingPreco","0")));
        				 params2.add(new BasicNameValuePair("prefPedeDoc", String.valueOf(prefs.getBoolean("prefPedeDoc",false))));
        				 
        				 
        				 params2.add(new BasicNameValuePair("prefDoctransferenciastk",prefs.getString("prefDoctransferenciastk","")));
        				 params2.add(new BasicNameValuePair("prefSeriestransferenciastk", prefs.getString("prefSeriestransferenciastk","")));
        				 params2.add(new BasicNameValuePair("prefSatserori",prefs.getString("prefSatserori","")));
        				 
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecos",prefs.getString("prefImpressoraPrecos","")));
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecosEtqDef",prefs.getString("prefImpressoraPrecosEtqDef","")));
        				 params2.add(new BasicNameValuePair("prefIPIPrecos",prefs.getString("prefIPIPrecos","")));
        	                                                                
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentos",prefs.getString("prefImpressoraDocumentos","")));
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentosEtqDef",prefs.getString("prefImpressoraDocumentosEtqDef","")));
        				 params2.add(new BasicNameValuePair("prefIPIDocumentos",prefs.getString("prefIPIDocumentos","")));
        				                                                             
        				 params2.add(new BasicNameValuePair("prefArmazemRes",prefs.getString("prefArmazemRes","")));
        				 params2.add(new BasicNameValuePair("prefArmazemTmp", prefs.getString("prefArmazemTmp","")));
        				                                                                                             
        				 params2.add(new BasicNameValuePair("prefSerieArm",prefs.getString("prefSerieArm","")));
        				 
        				 params2.add(new BasicNameValuePair("prefDocCompra", prefs.getString("prefDocCompra","")));
        				 params2.add(new BasicNameValuePair("prefDocCompra2", prefs.getString("prefDocCompra2","")));
        				 
        				 params2.add(new BasicNameValuePair("prefPedeUser", String.valueOf(prefs.getBoolean("prefPedeUser",false))));
        				 params2.add(new BasicNameValuePair("prefSatloteman", String.valueOf(prefs.getBoolean("prefSatloteman",false))));
        				 params2.add(new BasicNameValuePair("prefSatlotenao", String.valueOf(prefs.getBoolean("prefSatlotenao",false))));
        				 
        				 params2.add(new BasicNameValuePair("prefUrlImg", prefs.getString("prefUrlImg","")));

        				 
        				 params2.add(new BasicNameValuePair("prefArmazens",prefs.getString("prefArmazens","")));
        				 params2.add(new BasicNameValuePair("prefDocStocks",prefs.getString("prefDocStocks","")));
        				 params2.add(new BasicNameValuePair("prefDocCompras",prefs.getString("prefDocCompras","")));
        				 params2.add(new BasicNameValuePair("prefDocVendas",prefs.getString("prefDocVendas","")));
        			 
        				 params2.add(new BasicNameValuePair("dbprofile",dbprofile));
        				 params2.add(new BasicNameValuePair("imei", meuimei));
        				 params2.add(new BasicNameValuePair("empresa", empresa));
        			 
        	        }
   	
         // The reply only sets success; onPostExecute does not look at it.
         json=null;
   		// sending the preferences by making HTTP request
         json = jParser.makeHttpRequest(MainScreenActivity.url_save_preferences, "GET", params2);

         success=0;
           if(json != null){
               if(json.has("success")) {
     		        // successfully save data!
            	 try {
     					success = json.getInt(TAG_SUCCESS);
     					System.out.println(success);   
     				} catch (NullPointerException e) {
     					e.printStackTrace();
     	            } catch (JSONException e) {
     					e.printStackTrace();
     	            }
               
               }
           }
         
		
   		return null;
   	}

   	@Override
  	protected void onPostExecute(String file_url) {
   		// dismiss the dialog once the preferences are sent
   		pDialog.dismiss();
   		// Both branches end in PowerupApp. Code "3" is passed only when the server is reachable,
   		// status is 1 and the last check is before today.
   		AppStatus ABC = AppStatus.getInstance(LoginActivity.this);
           if(ABC.isServerAvailable()){
       		if(status==1 && ontem.after(verificacao)){
       			PowerupApp("3");
       		}
       		else {
       			PowerupApp("4");	
       		}
           } else {
          		PowerupApp("4");
           }

   	}
   }

	/**
	 * Backs up the whole form to the profile server, together with the device identifier, version,
	 * working store and options, and then always starts SavePreferences.
	 */
	class SaveProfile extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Estamos quase...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			// Every static field is refreshed from the form first, so the upload and the screens
			// opened afterwards see the same values.
			password = inputPassword.getText().toString().trim();
			utilizador = inputUtilizador.getText().toString().trim();
			empresa = inputEmpresa.getText().toString().trim();
			dbserver = inputdbserver.getText().toString().trim();
			dbserver2 = inputdbserver2.getText().toString().trim();
			dbport = inputdbport.getText().toString().trim();
			dbuser = inputdbuser.getText().toString().trim();
			dbpass = inputdbpass.getText().toString().trim();
			dbdatabase = inputdbdatabase.getText().toString().trim();
			dbvendedor = inputdbvendedor.getText().toString();
			dbconnector = inputdbconnector.getText().toString().trim();
			dbstrPrinter = inputdbstrPrinter.getText().toString();
			dbprofile = inputdbprofile.getText().toString();
			dbserie = inputdbserie.getText().toString().trim();
			dbcodenc = inputdbcodenc.getText().toString();
			dbcodorc = inputdbcodorc.getText().toString();
			emailnot = inputemailnot.getText().toString();
			emailuser = inputemailuser.getText().toString();
			emailpass = inputemailpass.getText().toString();
			dbprice = inputdbprice.getText().toString();
			dbkey = inputdbkey.getText().toString();
			ftphost = iftphost.getText().toString();
			ftpuser = iftpuser.getText().toString();
			ftppass = iftppass.getText().toString();
			ftpdir = iftpdir.getText().toString();
			loja = inputLoja.getText().toString();
			ftphost2 = iftphost2.getText().toString();
			dbapi = inputdbapi.getText().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", login_tag));
			params.add(new BasicNameValuePair("utilizador", utilizador));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("empresa", empresa));
			params.add(new BasicNameValuePair("dbserver", dbserver));
			params.add(new BasicNameValuePair("dbserver2", dbserver2));
			params.add(new BasicNameValuePair("dbport", dbport));
			params.add(new BasicNameValuePair("dbuser", dbuser));
			params.add(new BasicNameValuePair("dbpass", dbpass));
			params.add(new BasicNameValuePair("dbdatabase", dbdatabase));
			params.add(new BasicNameValuePair("dbconnector", dbconnector));
			params.add(new BasicNameValuePair("dbstrPrinter", dbstrPrinter));
			params.add(new BasicNameValuePair("dbvendedor", dbvendedor));
			params.add(new BasicNameValuePair("dboffline", dboffline));
			params.add(new BasicNameValuePair("dbprofile", dbprofile));
			params.add(new BasicNameValuePair("dbserie", dbserie));
			params.add(new BasicNameValuePair("dbcodenc", dbcodenc));
			params.add(new BasicNameValuePair("dbcodorc", dbcodorc));
			params.add(new BasicNameValuePair("emailnot", emailnot));
			params.add(new BasicNameValuePair("emailuser", emailuser));
			params.add(new BasicNameValuePair("emailpass", emailpass));
			params.add(new BasicNameValuePair("dbprice", dbprice));
			params.add(new BasicNameValuePair("dbkey", dbkey));
			// The static "S"/"N" flags are sent under the column names of the login table.
			params.add(new BasicNameValuePair("dbempiva", ivaempresa));
			params.add(new BasicNameValuePair("dbempenciva", ivaencomenda));
			params.add(new BasicNameValuePair("dbempdashiva", ivadash));
			params.add(new BasicNameValuePair("dbempanaiva", ivaana));
			params.add(new BasicNameValuePair("ftphost", ftphost));
			params.add(new BasicNameValuePair("ftpuser", ftpuser));
			params.add(new BasicNameValuePair("ftppass", ftppass));
			params.add(new BasicNameValuePair("ftpdir", ftpdir));
			params.add(new BasicNameValuePair("dbcortam", cortam));
			params.add(new BasicNameValuePair("dblogistica", logistica));
			params.add(new BasicNameValuePair("dbnotify", notify));
			params.add(new BasicNameValuePair("dblogging", logging));
			params.add(new BasicNameValuePair("dbloja", loja));
			params.add(new BasicNameValuePair("dbautosync", autosync));
			params.add(new BasicNameValuePair("ftphost2", ftphost2));
			params.add(new BasicNameValuePair("dbapi", dbapi));
			params.add(new BasicNameValuePair("versao", getString(R.string.versao)));
			params.add(new BasicNameValuePair("imei", meuimei));
			params.add(new BasicNameValuePair("dblojatrab", lojatrab));
			params.add(new BasicNameValuePair("dbopcoes", opcoes));
			

			// Posting user data to script
			json = null;
			// A JSON reply with a success key sets success; a missing or failed reply leaves it at
			// 0.
			json = jParser.makeHttpRequest(MainScreenActivity.url_save_profile, "GET", params);
			success = 0;
			if (json != null) {
				if (json.has(TAG_SUCCESS)) {
					try {
						success = json.getInt(TAG_SUCCESS);
						System.out.println(success);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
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

			// Both branches start SavePreferences, so the backup always continues to the next
			// screen.
			if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()
					&& status == 1 && ontem.after(verificacao)) {
				new SavePreferences().execute();
			} else {
				new SavePreferences().execute();
			}

		}
	}

    /**
     * Asks the licence server for this device's modules using only the company and device
     * identifier, then rebuilds the configuration view.
     */
    class LoadModulos extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("A Carregar Modulos...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			successlic = 0;
			// The company field is read in the background through findViewById on the current
			// layout.
			inputEmpresa = (EditText) findViewById(R.id.loginEmpresa);
			empresa = inputEmpresa.getText().toString();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", login_tag));
			params.add(new BasicNameValuePair("empresa",empresa));
			params.add(new BasicNameValuePair("imei",meuimei));
			Log.d("Imei: ", meuimei);
			Log.d("PID_EMPRESA: ", empresa);
			Log.d("PID do TAG: ", login_tag);

			// getting JSON Object
			json = null;
			json = jParser.makeHttpRequest(MainScreenActivity.url_licenca, "GET", params);
			// checking log for json response
			if(json!=null){
			Log.d("Licen\u00e7a: ", json.toString());
			// The status code is read first; the licence array is processed only when that key
			// exists.
			if(json.has(TAG_SUCCESSLIC)){
				try{
					successlic = 0;
					successlic = json.getInt(TAG_SUCCESSLIC);
				} catch(JSONException e){
					e.printStackTrace();
				}
			if(json.has(TAG_LIC)){

				try{
					licarray = json.getJSONArray(TAG_LIC);
					// A non-empty array clears the local licence rows through resetLic. Modulos
					// and licok are then taken from each entry in turn, so the last entry wins;
					// for example, a valid entry followed by an expired one leaves licok "ko".
					if(licarray.length()!=0){
						System.out.println("existe");
						try{
							db.resetLic();
						}
						catch(NullPointerException e){
							e.printStackTrace();
						}
						for(int i = 0; i< licarray.length(); i++){
							JSONObject c = licarray.getJSONObject(i);
							Date valid = data.parse(c.getString("validade"));
							String today = data.format(new Date());
							Date today2 = data.parse(today);
							Modulos = c.getString("modulos");
							licok = "";
							if(valid.before(today2)){
								licok = "ko";
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			}
			}

			return null;
		}

		/**
		 * Reports the licence result only while init is 0. It then runs carrega for the
		 * configuration layout, repeats btnConfig's relabelling and section visibility, and
		 * enables the fields. When init is 1 (set by the loginname shortcut) nothing here runs,
		 * not even carrega.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();
			if(init==0){

				if (json!=null){

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success needs status 1 and a non-expired last entry.
							if(successlic==1 && licok==""){
								Toast.makeText(getApplicationContext(),"Modulos carregados com sucesso.",
										Toast.LENGTH_LONG).show();
							}
                            // Codes 2, 3 and 4 hide the login section and explain the licence
                            // state; code 2 also opens a dialog.
                            if(successlic==2){
                                x.setVisibility(View.GONE);
                                loginErrorMsg.setText("Terminal sem licen\u00e7a.\nVai ser criada licen\u00e7a com 30 Dias para este Imei: ");
                                loginErrorMsg.append(meuimei);
                                AppStatus.Mensagem(LoginActivity.this, loginErrorMsg.getText().toString() + "\n");
                            }
                            if(successlic==3){
                                x.setVisibility(View.GONE);
                                loginErrorMsg.setText("Est\u00e1 em modo de Registo");
                            }
                            if(successlic==4){
                                x.setVisibility(View.GONE);
                                loginErrorMsg.setText("Login DB errado");
                            }
							if(licok == "ko"){
                                x.setVisibility(View.GONE);
								loginErrorMsg.setText("A licen\u00e7a deste Terminal expirou, contace o Distribuidor. \nImei: ");
								loginErrorMsg.append(meuimei);
							}

							}
						});
				} else {
					Toast.makeText(getApplicationContext(),"Conex\u00e3o ao servidor de valida\u00e7\u00e3o falhou",
							Toast.LENGTH_LONG).show();
				}
				Log.e("Modulos no Config", Modulos);
				// carrega binds the configuration layout inflated by btnConfig before the
				// relabelling below touches it.
				carrega();


				txtserie =(TextView)findViewById(R.id.txtserie);
				txtvendedor =(TextView)findViewById(R.id.txtvendedor);
				dbconnector = inputdbconnector.getText().toString();
				if (dbconnector.startsWith("phc")){
					txtserie.setText("Ano");
					txtvendedor.setText("Utilizador");
                    inputUtilizador.setHint("Utilizador");
                    inputdbserie.setHint("");
				}
				else if (dbconnector.startsWith("eticadata")) {
					txtserie.setText("Exercicio");
					txtvendedor.setText("Vendedor");
				}
				else if (dbconnector.startsWith("3bc")) {
					txtserie.setText("Cod. Enc.");
					txtvendedor.setText("Utilizador");
                    inputUtilizador.setHint("Utilizador");
                    inputdbserie.setHint("EN0000");
                    inputdbcodorc.setHint("OR0000");
				}
				else{
					txtserie.setText("Serie");
					txtvendedor.setText("Vendedor");
				}

				txtcodenc = (TextView)findViewById(R.id.txtcodenc);
				LinearLayout cods = (LinearLayout)findViewById(R.id.linearLayoutcodenc);
				if (dbconnector.startsWith("3bc")){
					cods.setVisibility(View.GONE);
					txtcodenc.setText("");
					inputdbcodenc.setHint("");
				}
				else{
					cods.setVisibility(View.VISIBLE);
					txtcodenc.setText("Cod Enc");
					inputdbcodenc.setHint("Cod. Enc.");
				}


				if (dbconnector.startsWith("3bc")) {
					l6.setVisibility(View.GONE);
					l7.setVisibility(View.GONE);
					l9.setVisibility(View.GONE);
                    TextView serie = (TextView) findViewById(R.id.txtserie);
                    serie.setVisibility(View.GONE);
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.GONE);

					if(inputdbdatabase.getText().toString().trim().length() == 0){
						inputdbdatabase.setText("emp01_dados");
					}
					if(inputdbuser.getText().toString().trim().length() == 0){
						inputdbuser.setText("sa");
					}

				}
				else {
					l6.setVisibility(View.VISIBLE);
					l7.setVisibility(View.VISIBLE);
					l9.setVisibility(View.VISIBLE);
                    TextView serie = (TextView) findViewById(R.id.txtserie);
                    serie.setVisibility(View.VISIBLE);
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.VISIBLE);
					if(inputdbdatabase.getText().toString().trim().length() == 0){
						inputdbdatabase.setText("");
					}
					if(inputdbuser.getText().toString().trim().length() == 0){
						inputdbuser.setText("");
					}
				}

				inputdbconnector.setVisibility(View.VISIBLE);
				inputdbserver.setVisibility(View.VISIBLE);
				inputdbserver2.setVisibility(View.VISIBLE);
				inputdbport.setVisibility(View.VISIBLE);
				inputdbuser.setVisibility(View.VISIBLE);
				inputdbpass.setVisibility(View.VISIBLE);
				inputdbdatabase.setVisibility(View.VISIBLE);
				inputdbprofile.setVisibility(View.VISIBLE);
				l1.setVisibility(View.VISIBLE);
				b.setVisibility(View.VISIBLE);
                c.setVisibility(View.VISIBLE);
                d.setVisibility(View.VISIBLE);
				e.setVisibility(View.VISIBLE);
				llperfil.setVisibility(View.VISIBLE);
				l8.setVisibility(View.VISIBLE);
				l9.setVisibility(View.VISIBLE);
				l10.setVisibility(View.VISIBLE);
				param.setVisibility(View.VISIBLE);
                param2.setVisibility(View.VISIBLE);
                x.setVisibility(View.GONE);
				// languages[1] hides the series sections again after they were shown above.
				if(dbconnector.startsWith("3bcsql")){
					l6.setVisibility(View.GONE);
					l7.setVisibility(View.GONE);
					l9.setVisibility(View.GONE);
                    TextView serie = (TextView) findViewById(R.id.txtserie);
                    serie.setVisibility(View.GONE);
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.GONE);

				}

				Log.e("Info", "A Carregar Config");
				// LoadModulos starts only when edit is above 0, so this branch always enables the
				// fields.
				if(edit>0){
					inputdbprofile.setEnabled(true);
					btnDelete.setEnabled(true);
					inputdboffline.setEnabled(true);
					inputdbconnector.setEnabled(true);
					inputdbserver.setEnabled(true);
					inputdbserver2.setEnabled(true);
					inputdbport.setEnabled(true);
					inputdbuser.setEnabled(true);
					inputdbpass.setEnabled(true);
					inputdbdatabase.setEnabled(true);
					inputdbserie.setEnabled(true);
                    inputdbcodenc.setEnabled(true);
                    inputdbcodorc.setEnabled(true);
					inputdbvendedor.setEnabled(true);
					inputEmpresa.setEnabled(true);

					if(!inputdbconnector.getText().toString().startsWith("3bc")){
					chkivaempresa.setEnabled(true);
					chkivaencomenda.setEnabled(true);}
					inputdbstrPrinter.setEnabled(true);
					inputdbprice.setEnabled(true);
					inputdbkey.setEnabled(true);
					iftphost.setEnabled(true);
					iftpuser.setEnabled(true);
					iftppass.setEnabled(true);
					iftpdir.setEnabled(true);
					chkcortam.setEnabled(true);
					chklogistica.setEnabled(true);
					chknotify.setEnabled(true);
					chkautosync.setEnabled(true);
					chklogging.setEnabled(true);
					iftphost2.setEnabled(true);
                    inputdbapi.setEnabled(true);
				}
			}
		 }
	}

/*
 * Login Activity Class
 * */
    
    class LoadLicenca extends AsyncTask<String, String, String> {
    	
    	   @Override
           protected void onPreExecute() {
           	super.onPreExecute();
           	pDialog = new ProgressDialog(LoginActivity.this);
       		pDialog.setMessage("A Validar Licença...");
   			pDialog.setIndeterminate(false);
   			pDialog.setCancelable(false);
   			pDialog.show();
    }
    	   
		/**
		 * Sends company and device identifier to the licence server, adding a module proposal when
		 * none are known. Each returned entry is stored locally with today's date as the
		 * verification date, and Modulos and licok follow the last entry.
		 */
		@Override 
		protected String doInBackground(String... args) { 
            // Reset before each request, so a failed reply leaves 0.
            successlic=0; 
            
            inputEmpresa = (EditText) findViewById(R.id.loginEmpresa); 
            empresa = inputEmpresa.getText().toString();
            
			  // Building Parameters
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
             params.add(new BasicNameValuePair("tag", login_tag));
             params.add(new BasicNameValuePair("empresa", empresa));
    		 params.add(new BasicNameValuePair("imei",meuimei));

    		 // With no modules known, one fixed mask is proposed when the seller is empty or "0",
    		 // and the all-ones mask otherwise.
    		 if (Modulos.equalsIgnoreCase("000000000000000")) { 
    			if( dbvendedor.equalsIgnoreCase("0") || dbvendedor.trim().isEmpty() )   {
    				params.add(new BasicNameValuePair("modulos","000100001110011"));
    			}else{
    				params.add(new BasicNameValuePair("modulos","111111111111111"));
    			}
    		 } 
    		   
    		Log.d("Imei: ", meuimei);
   			Log.d("PID_EMPRESA: ", empresa);
   			Log.d("PID do TAG: ",login_tag);
           
            json = null;
            json = jParser.makeHttpRequest(MainScreenActivity.url_licenca, "GET", params);
            if (json != null) {
				Log.d("Licença: ", json.toString());
						  if (json.has(TAG_SUCCESSLIC)) {
							  try {
								  successlic = 0;
								  successlic = json.getInt(TAG_SUCCESSLIC); 
							  } catch (JSONException e) {
								  e.printStackTrace();
							  }
					  
								if (json.has(TAG_LIC)) {
								  try {
									
									licarray = json.getJSONArray(TAG_LIC);
									
									// A non-empty array replaces the local licence rows; an empty
									// array leaves them as they were.
									if(licarray.length()!=0) {
							  			System.out.println("existe");
							  			 try{
							  				 db.resetLic();
							  			 } catch(NullPointerException e) {
							  				 e.printStackTrace();
							  			}  
							  			
							  			 for(int i=0; i < licarray.length(); i++){
							  				 JSONObject c = licarray.getJSONObject(i);
							  				 
							  				 queryValues = new HashMap<String, String>();
											 queryValues.put("empnif", c.getString("empnif"));
											 queryValues.put("validade", c.getString("validade"));
											 queryValues.put("imei", c.getString("imei"));
											 queryValues.put("modulos", c.getString("modulos"));
											 // Stamping today as the verification date means the
											 // next offline login within 30 days does not return
											 // here: the check dated today is not before today.
											 queryValues.put("verificacao", data.format(new Date()));
											 queryValues.put("updates", c.getString("updates"));
											 
											 db.insertLic(queryValues);
											 
											 updates = data.parse(c.getString("updates"));
											 Date validade = data.parse(c.getString("validade"));
											 Date datalic = data.parse(data.format(new Date())); 
											   
											 Modulos = c.getString("modulos");
											   
											 licok = "";
											   
											 // An expired entry sets licok to "ko"; a later valid
											 // entry clears it again.
											 if (validade.before(datalic)) {
												licok = "ko";
											 }
							 			}
							  		}
								  } catch (JSONException e) {
										e.printStackTrace();
					                } catch (ParseException e) {
										e.printStackTrace();
					                }
								}
			             }
			}
            return null;
		}
		
		@Override
		protected void onPostExecute(final String file_url) {
            pDialog.dismiss();
            
            // With a reply, a valid licence and a reachable ERP set statususer and click login
            // again. That click now finds the fresh local licence row and, since statususer stays
            // 1, goes to LoadUserSQL.
            if (json!=null) {
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			
            		if (successlic==1&&licok=="") { 
            			Toast toast = Toast.makeText(getApplicationContext(), "Licença Carregada com sucesso.", Toast.LENGTH_LONG);
            			toast.show();					
						if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) { 
							   statususer = 1;
						       btnLogin.performClick();	
						}
					}
            	   
					// The other status codes only show their messages; login does not continue.
					if (successlic==2) {
						x.setVisibility(View.GONE);
					    loginErrorMsg.setText("Terminal sem licença.\nVai ser criada licença com 30 Dias para este Imei: ");
				        loginErrorMsg.append(meuimei);
				        AppStatus.Mensagem(LoginActivity.this, loginErrorMsg.getText().toString()+ "\n");
					}
					
					if (successlic==3) {
						x.setVisibility(View.GONE);
				        loginErrorMsg.setText("Está em modo de Registo");
	            	}

					if (successlic==4) { 
						x.setVisibility(View.GONE);
				        loginErrorMsg.setText("Login DB errado");
					}
					
					if (licok=="ko") {
						x.setVisibility(View.GONE);
				        loginErrorMsg.setText("A licença deste Terminal expirou, contace o Distribuidor. \nImei: ");
				        loginErrorMsg.append(meuimei);
					} 
				}});
            } else {
    			   // Without a reply, login continues only when licok is already "". With the
    			   // licence server reported reachable and backup "S" it saves the profile;
    			   // otherwise it opens the next screen directly.
    			   Toast toast = Toast.makeText(getApplicationContext(),  "Conexão ao servidor de validação falhou",Toast.LENGTH_LONG);
                   toast.show();
                   if (licok=="") {
				   if(AppStatus.getInstance(LoginActivity.this).isLicenceAvailable() && backup.startsWith("S")){ 
					   	new SaveProfile().execute(); 
				   } else { 
				   if (AppStatus.getInstance(LoginActivity.this).isServerAvailable() && status==1 && ontem.after(verificacao) ){ 
					   PowerupApp("1"); 
				   } else {
					   PowerupApp("2");
				   }} }
	        }}
	    }
    
	/**
	 * Restores a profile backup from the server by device identifier, profile name and key.
	 */
	class LoadPerfil extends AsyncTask<String, String, String> {
		
		   @Override
	       protected void onPreExecute() {
	       	super.onPreExecute();
	       	pDialog = new ProgressDialog(LoginActivity.this);
	 		pDialog.setMessage("A atualizar perfil...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}



        @Override
        protected String doInBackground(String... args) {
            try {
            // The widgets are looked up on the current layout before the request, so the runnable
            // below writes into the layout that is showing.
            inputLoja = (EditText) findViewById(R.id.loja);
            inputdbserver = (EditText) findViewById(R.id.dbserver);
            inputdbserver2 = (EditText) findViewById(R.id.dbserver2);
            inputdbport = (EditText) findViewById(R.id.dbport);
            inputdbuser = (EditText) findViewById(R.id.dbuser);
            inputdbpass = (EditText) findViewById(R.id.dbpass);
            inputdbdatabase = (EditText) findViewById(R.id.dbdatabase);
            inputUtilizador = (EditText) findViewById(R.id.loginUtilizador);
            inputPassword = (EditText) findViewById(R.id.loginPassword);
            inputdbvendedor = (EditText) findViewById(R.id.dbvendedor);
            inputdbserie = (EditText) findViewById(R.id.dbserie);
            inputdbcodenc = (EditText) findViewById(R.id.dbcodenc);
            inputdbcodorc = (EditText) findViewById(R.id.dbcodorc);
            inputemailnot = (EditText) findViewById(R.id.emailnot);
            inputemailuser = (EditText) findViewById(R.id.emailuser);
            inputemailpass = (EditText) findViewById(R.id.emailpass);
            inputEmpresa = (EditText) findViewById(R.id.loginEmpresa);
            inputdbstrPrinter = (EditText) findViewById(R.id.dbstrPrinter);
            inputdboffline = (CheckBox) findViewById(R.id.checkoffline);
            inputdbprofile = (EditText) findViewById(R.id.dbprofile);
            inputdbconnector = (AutoCompleteTextView) findViewById(R.id.dbconnector);
            chkivaempresa = (CheckBox) findViewById(R.id.checkempresa);
            chkivaencomenda = (CheckBox) findViewById(R.id.checkencomenda);
            chkivadash = (CheckBox) findViewById(R.id.checkivadash);
            chkivaana = (CheckBox) findViewById(R.id.checkivaana);
            inputdbprice = (EditText) findViewById(R.id.dbprice);
            inputdbkey = (EditText) findViewById(R.id.dbkey);
            iftphost = (EditText) findViewById(R.id.ftphost);
            iftpuser = (EditText) findViewById(R.id.ftpuser);
            iftppass = (EditText) findViewById(R.id.ftppass);
            iftpdir = (EditText) findViewById(R.id.ftpdir);
            chkcortam = (CheckBox) findViewById(R.id.checkcortam);
            chklogistica = (CheckBox) findViewById(R.id.checklogistica);
            chknotify = (CheckBox) findViewById(R.id.checknotify);
            chklogging = (CheckBox) findViewById(R.id.checklogging);
            chkautosync = (CheckBox) findViewById(R.id.checkautosync);
            iftphost2 = (EditText) findViewById(R.id.ftphost2);
            chkbackup = (CheckBox) findViewById(R.id.checkbackup);
            txtserie = (TextView) findViewById(R.id.txtserie);
            txtcodenc = (TextView) findViewById(R.id.txtcodenc);
            inputdbapi = (EditText) findViewById(R.id.dbapi);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("imei", meuimei));
                params.add(new BasicNameValuePair("dbprofile", inputdbprofile.getText().toString()));
                params.add(new BasicNameValuePair("dbkey", inputdbkey.getText().toString()));

                json = null;
                json = jParser.makeHttpRequest(MainScreenActivity.url_profile, "GET", params);

                if (json != null) {
                    // Only a reply containing successp is applied; its first array entry supplies
                    // every value.
                    if (json.has("successp")) {
                        JSONArray Lic = json.getJSONArray(TAG_LIC);
                        final JSONObject client = Lic.getJSONObject(0);
                        // Queued from the background thread before the task posts its result, so
                        // the form is filled before onPostExecute relabels it for the restored
                        // connector.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each field has its own try, so a missing key skips only that
                                // field and its static copy.
                                try {
                                    inputdbserver.setText(client.getString("dbserver"));
                                    dbserver = inputdbserver.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbserver2.setText(client.getString("dbserver2"));
                                    dbserver2 = inputdbserver2.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputLoja.setText(client.getString("dbloja"));
                                    loja = inputLoja.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The working store and options have no widgets; only the static
                                // fields are restored.
                                try {
                                    lojatrab = client.getString("dblojatrab").toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    opcoes = client.getString("dbopcoes").toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbport.setText(client.getString("dbport"));
                                    dbport = inputdbport.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbuser.setText(client.getString("dbuser"));
                                    dbuser = inputdbuser.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbpass.setText(client.getString("dbpass"));
                                    dbpass = inputdbpass.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbdatabase.setText(client.getString("dbdatabase"));
                                    dbdatabase = inputdbdatabase.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputUtilizador.setText(client.getString("dbutilizador"));
                                    utilizador = inputUtilizador.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbserie.setText(client.getString("dbserie"));
                                    dbserie = inputdbserie.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbcodenc.setText(client.getString("dbcodenc"));
                                    dbcodenc = inputdbcodenc.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbcodorc.setText(client.getString("dbcodorc"));
                                    dbcodorc = inputdbcodorc.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputemailnot.setText(client.getString("emailnot"));
                                    emailnot = inputemailnot.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputemailuser.setText(client.getString("emailuser"));
                                    emailuser = inputemailuser.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputemailpass.setText(client.getString("emailpass"));
                                    emailpass = inputemailpass.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbvendedor.setText(client.getString("dbvendedor"));
                                    dbvendedor = inputdbvendedor.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputEmpresa.setText(client.getString("dbempresa"));
                                    empresa = inputEmpresa.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbstrPrinter.setText(client.getString("dbstrprinter"));
                                    dbstrPrinter = inputdbstrPrinter.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbconnector.setText(client.getString("dbconnector"));
                                    dbconnector = inputdbconnector.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbprice.setText(client.getString("dbprice"));
                                    dbprice = inputdbprice.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbkey.setText(client.getString("dbkey"));
                                    dbkey = inputdbkey.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbapi.setText(client.getString("dbapi"));
                                    dbapi = inputdbapi.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbprofile.setText(client.getString("dbprofile"));
                                    dbprofile = inputdbprofile.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftphost.setText(client.getString("ftphost"));
                                    ftphost = iftphost.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftpuser.setText(client.getString("ftpuser"));
                                    ftpuser = iftpuser.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftppass.setText(client.getString("ftppass"));
                                    ftppass = iftppass.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftpdir.setText(client.getString("ftpdir"));
                                    ftpdir = iftpdir.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftphost2.setText(client.getString("ftphost2"));
                                    ftphost2 = iftphost2.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // In this block a missing flag key stops the remaining flags. The
                                // two IVA flags also set empiva and empenciva to "1" or "0".
                                try {
                                    if (client.getString("dbempiva").startsWith("S")) {
                                        chkivaempresa.setChecked(true);
                                        ivaempresa = "S";
                                        empiva = "1";
                                    } else {
                                        chkivaempresa.setChecked(false);
                                        ivaempresa = "N";
                                        empiva = "0";
                                    }
                                    if (client.getString("dbempenciva").startsWith("S")) {
                                        chkivaencomenda.setChecked(true);
                                        ivaencomenda = "S";
                                        empenciva = "1";
                                    } else {
                                        chkivaencomenda.setChecked(false);
                                        ivaencomenda = "N";
                                        empenciva = "0";
                                    }
                                    ivadash = client.getString("dbempdashiva");
                                    if (client.getString("dbempdashiva").startsWith("S")) {
                                        chkivadash.setChecked(true);
                                        ivadash = "S";
                                    } else {
                                        chkivadash.setChecked(false);
                                        ivadash = "N";
                                    }
                                    ivaana = client.getString("dbempanaiva");
                                    if (client.getString("dbempanaiva").startsWith("S")) {
                                        chkivaana.setChecked(true);
                                        ivaana = "S";
                                    } else {
                                        chkivaana.setChecked(false);
                                        ivaana = "N";
                                    }
                                    cortam = client.getString("dbcortam");
                                    if (client.getString("dbcortam").startsWith("S")) {
                                        chkcortam.setChecked(true);
                                        cortam = "S";
                                    } else {
                                        chkcortam.setChecked(false);
                                        cortam = "N";
                                    }
                                    logistica = client.getString("dblogistica");
                                    if (client.getString("dblogistica").startsWith("S")) {
                                        chklogistica.setChecked(true);
                                        logistica = "S";
                                    } else {
                                        chklogistica.setChecked(false);
                                        logistica = "N";
                                    }
                                    notify = client.getString("dbnotify");
                                    if (client.getString("dbnotify").startsWith("S")) {
                                        chknotify.setChecked(true);
                                        notify = "S";
                                    } else {
                                        chknotify.setChecked(false);
                                        notify = "N";
                                    }
                                    autosync = client.getString("dbautosync");
                                    if (client.getString("dbautosync").startsWith("S")) {
                                        chkautosync.setChecked(true);
                                        autosync = "S";
                                    } else {
                                        chkautosync.setChecked(false);
                                        autosync = "N";
                                    }
                                    // Backup is ticked whatever the server returned; no backup key
                                    // is read from the reply.
                                    chkbackup.setChecked(true);
                                    backup = "S";
                                    logging = client.getString("dblogging");
                                    if (client.getString("dblogging").startsWith("S")) {
                                        chklogging.setChecked(true);
                                        logging = "S";
                                    } else {
                                        chklogging.setChecked(false);
                                        logging = "N";
                                    }
                                    // The offline mode comes from the backup as well; only a value
                                    // starting with "1" ticks it.
                                    if (client.getString("dboffline").startsWith("1")) {
                                        inputdboffline.setChecked(true);
                                        dboffline = "1";
                                    } else {
                                        inputdboffline.setChecked(false);
                                        dboffline = "0";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch(JSONException exp){
            // A reply with no array or an empty one throws here, and then nothing is restored.
            exp.printStackTrace();
            }
            return null;
        }

	/*
	 * Applies the loaded backed-up profile to the form for the chosen connector
	 */
		
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Any non-null reply counts as loaded here; the successp check was made only in
			// doInBackground.
			if (json != null)
			{
				
				String labelserie = "Serie";
				String labelvendedor = "Vendedor";
				txtserie = (TextView) findViewById(R.id.txtserie);
				txtvendedor = (TextView) findViewById(R.id.txtvendedor);
				dbconnector = inputdbconnector.getText().toString();
				
			    if (dbconnector.startsWith("phc"))
			    {
			    	labelserie = "Ano";
			    	labelvendedor = "Utilizador";
			    	txtserie.setText(labelserie);
			    	txtvendedor.setText(labelvendedor);
			    	inputUtilizador.setHint("Utilizador");
			    	inputdbserie.setHint("");
			    }
			    else if (dbconnector.startsWith("eticadata"))
			    {
			    	labelserie = "Exercicio";
			    	labelvendedor = "Vendedor";
			    	txtserie.setText(labelserie);
					txtvendedor.setText(labelvendedor);			    		    			    	
			    }
			    else if (dbconnector.startsWith("3bc"))
			    {
			    	labelserie = "Cod. Enc.";
			    	labelvendedor = "Utilizador";
			    	txtserie.setText(labelserie);
			    	txtvendedor.setText(labelvendedor);
			    	inputUtilizador.setHint("Utilizador");
			    	inputdbserie.setHint("EN0000");
			    	inputdbcodorc.setHint("OR0000");
			    }
			    else 
			    {			    	
			    	txtserie.setText(labelserie);
					txtvendedor.setText(labelvendedor);
			    }
			    

				txtcodenc = (TextView) findViewById(R.id.txtcodenc);
				LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutcodenc);

				// Hides the order-code row for the languages[0]/[1] family, as the connector
				// listeners do.
				if (dbconnector.startsWith("3bc")) {
					ll.setVisibility(View.GONE);
					txtcodenc.setText("");
					inputdbcodenc.setHint("");
				} else {
					ll.setVisibility(View.VISIBLE);
					txtcodenc.setText("Cod Enc");
					inputdbcodenc.setHint("Cod. Enc.");
				}

				if (dbconnector.startsWith("3bc")) {
					
					l6.setVisibility(View.GONE);
					l7.setVisibility(View.GONE);
					l9.setVisibility(View.GONE);
					TextView tv = (TextView) findViewById(R.id.txtserie);
					tv.setVisibility(View.GONE);
					EditText tt = (EditText) findViewById(R.id.dbserie);
					tt.setVisibility(View.GONE);
					
					// For the languages[0]/[1] family the same default database and user fill
					// empty fields after a restore.
					if (inputdbdatabase.getText().toString().trim().length() == 0) {
						inputdbdatabase.setText("emp01_dados");
					}

					if (inputdbuser.getText().toString().trim().length() == 0) {
						inputdbuser.setText("sa");
					}					
					
				} else {
					l6.setVisibility(View.VISIBLE);
					l7.setVisibility(View.VISIBLE);
					l9.setVisibility(View.VISIBLE);
					TextView tv = (TextView) findViewById(R.id.txtserie);
					tv.setVisibility(View.VISIBLE);
					EditText tt = (EditText) findViewById(R.id.dbserie);
					tt.setVisibility(View.VISIBLE);
					
					if (inputdbdatabase.getText().toString().trim().length() == 0) {
						inputdbdatabase.setText("");
					}

					if (inputdbuser.getText().toString().trim().length() == 0) {
						inputdbuser.setText("");
					}	
					
				}

				Toast.makeText(getApplicationContext(),
						"Carregado perfil em Backup no Servidor",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Não existe este perfil em Backup no Servidor",
						Toast.LENGTH_LONG).show();
			}
		}

	}




	
	
	/**
	 * Gets the list of available profiles from the server
	 * */
	class GetPerfis extends AsyncTask<String, String, String> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("A receber perfis...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Lists the profiles backed up for this device.
		 */
		protected String doInBackground(String... args) {

			inputdbprofile = (EditText) findViewById(R.id.dbprofile);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("imei", meuimei));
			json = null;

			json = jParser.makeHttpRequest(MainScreenActivity.url_profilelist, "GET",
					params);

			if (json != null) {
				success = 0;
				
					try {
						
						// getInt throws when the key is missing, which the catch absorbs; success
						// then stays 0 and the failure toast is shown.
						success = json.getInt(TAG_SUCCESS);
						
						if (success == 1) {
							Perfis = new ArrayList<String>();
							ArrayPerfis = json.getJSONArray("perfis");

							for (int i = 0; i < ArrayPerfis.length(); i++) {
								JSONObject c = ArrayPerfis.getJSONObject(i);
								String concat = "";
								// For example, profile Shop with key K1 becomes "Shop | K1", which
								// the OK handler splits on "|" and trims.
								concat = c.getString("dbprofile") + " | "
										+ c.getString("Profile_autkey");
								Perfis.add(concat);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			return null;
		}

		protected void onPostExecute(String result) {

			pDialog.dismiss();
			// Success 1 opens the list, and success 2 means this device has no backups.
			if (json != null && json.has("success") && success == 1)
			{
				alertSingleChoiceItems(Perfis, "listaperfis");			
			}
			else if (json != null && json.has("success") && success == 2)
			{				
				Toast.makeText(getApplicationContext(),"Não existem perfis em Backup no Servidor para este equipamento.",
						Toast.LENGTH_LONG).show();
			}
			else{
				
				Toast.makeText(getApplicationContext(),
						"Não consegui ligar ao servidor.",
						Toast.LENGTH_LONG).show();
				
			}
					
		}

	}	
	

	
	
	/**
	 * Gets the key of a selected profile
	 * */
	class GetPerfilID extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("A receber a chave...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Fetches the key of the profile named in the form.
		 */
		protected String doInBackground(String... args) {
			try {
				inputdbprofile = (EditText) findViewById(R.id.dbprofile);
				inputdbkey = (EditText) findViewById(R.id.dbkey);
				inputdbapi = (EditText) findViewById(R.id.dbapi);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("imei", meuimei));
				params.add(new BasicNameValuePair("dbprofile", inputdbprofile
						.getText().toString()));
				// getting JSON string from URL
				json = null;

				json = jParser.makeHttpRequest(MainScreenActivity.url_profilekey, "GET",
						params);

				if (json != null) {
					if (json.has("successp")) {
						JSONArray jArray = json.getJSONArray(TAG_LIC);
						final JSONObject client = jArray.getJSONObject(0);
						// The runnable is queued before onPostExecute, so tempkey is set before
						// the message shows; a reply without successp shows the previous key,
						// which starts as null.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									tempkey = client.getString("Profile_autkey");																									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// Any non-null reply shows a key dialog; only a failed request shows the not-found
			// toast.
			if (json != null) {
				AppStatus.Mensagem(LoginActivity.this, "Chave : " + tempkey);
			} else {
				Toast.makeText(getApplicationContext(),
						"Não existe este perfil em Backup no Servidor",
						Toast.LENGTH_LONG).show();
			}
		}

	}
}
