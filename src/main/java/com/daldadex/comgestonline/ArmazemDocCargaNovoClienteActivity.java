package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import okhttp3.MediaType;

/**
 * View, database and state fields of the activity, along with their starting values.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {
    Spinner listadoc ;
    Spinner listaloj ;
    Spinner listalojdest ;
    ListAdapter2Cor adapter  ;
    TextView txtcmp;
    TextView txtlojdest;
    TextView tlot;
    TextView tval;
    Spinner listacli;
    ListView lv;
    LinearLayout laytxt;
    int posicao = 0;
    int descarga = 0;
    /**
     * Static, so one field is shared by every instance of the activity, and each assignment
     * replaces it for all of them.
     */
    public static EditText inputCod;
    EditText inputCli;
    EditText inputDoc;
    EditText inputLoj;
    EditText inputLojDest;
    EditText inputQnt;
    Button btnEnvia;
    Button btnLanca;
    ImageButton btnArtigo;

    ArrayList<HashMap<String, String>> Linhas;
    HashMap<String, String> queryValues;
    Connection con;
    SqlConnectionClass connectionClass;
    PreparedStatement getdbf;
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    String seldbf;
    String myquery;
    String pidlin;
    String cab;
    String lin;
    String fim;
    int icab;
    int ilin;
    protected PowerManager.WakeLock mWakeLock;

    String artigo;
    String artigo8 = "";
    String codcor = "";
    String codtam = "";
    String origem = "";
    String chavecmp = "";
    String z = "";
    String clicod = "";
    String lojcod = "";
    String lojdestcod = "";
    String qntenc = "";
    String tipodoc = "";
    String tipomov = "";
 	String artref = "";
    String artdcr = "";
    /**
     * Amounts are kept as text and start at "0", so they read as zero before any article is
     * loaded.
     */
    String artcst ="0";
    String artiva ="0";
    String artcodiva ="0";
    String artcstciva ="0";
    String valbase ="0";
    String valiva ="0";
    String valtotal ="0";
    String artfam = "";
    int size = 0;
    int init = 0;
    int idbf = 0;
    int pikcomposto = 0;
    String separador = " - ";
    String pident = "";
    String rescli = "0";
    String resfor = "0";
    String sepdocori  = "";
    String sepdocdest  = "";
    String separmori  = "";
    String separmdest  = "";
    String erros = "";
    String matricula = "";
    int row = 0;
    int success = 0;
    int successcab = 0;
    int limpa = 0;
    int numero = 0;
    int numeroant = 0;
    int erro = 0;
    JSONParser jParser = new JSONParser();
    List<String> ArrayID = new ArrayList<>();
    List<String> ArrayLOJ = new ArrayList<>();
    List<String> ArrayLOJDEST = new ArrayList<>();
    List<String> ArrayCLI = new ArrayList<>();
    List<String> ArrayFOR = new ArrayList<>();
    List<String> ArrayOBR = new ArrayList<>();
    private ProgressDialog pDialog;
    private SQLiteDatabase database;
    Cursor cursor = null;
    int linha = 0;
    /**
     * Formats with at most three decimals, no grouping and no trailing zeros, using the default
     * locale's separator: 12.5 gives "12.5" and 3.14159 gives "3.142".
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Both results start as the failure message and stay that way unless replaced.
     */
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    int guardado;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Built once when the activity is created, so a later change to MainScreenActivity.webapi does
     * not reach this instance.
     */
    public String postUrl= MainScreenActivity.webapi+"api/document";
    public String postBody="{name:morpheus,job:leader}";
}
