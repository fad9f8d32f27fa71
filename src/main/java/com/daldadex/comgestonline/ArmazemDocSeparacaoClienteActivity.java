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

// Declares the screen's widgets, the separation and document state, the SQL and HTTP handles,
// and the default values used while a warehouse customer separation document is processed.
public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares one field and the last assignment wins.
     */
    public static EditText inputCod;
    /**
     * OkHttp media type for JSON request bodies, fixed to UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    int posicao = 0;
    int descarga = 0;
    String artigo8 = "";
    String codcor = "";
    String codtam = "";
    String origem = "";
    String chavecmp = "";
    SqlConnectionClass connectionClass;
    Connection con;
    PreparedStatement getdbf;
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    protected PowerManager.WakeLock mWakeLock;
    private SQLiteDatabase database;
    ImageButton btnArtigo;
    String cab;
    String myquery;
    String lin;
    String seldbf;
    String fim;
    Button btnLanca;
    Button btnEnvia;
    EditText inputCli;
    EditText inputLoj;
    Spinner listacli;
    Spinner listaloj;
    Spinner listadoc;
    Spinner listalojdest;
    TextView txtlojdest;
    EditText inputLojDest;
    EditText inputDoc;
    EditText inputQnt;
    TextView txtcmp;
    TextView tval;
    TextView tlot;
    LinearLayout laytxt;
    int icab;
    int ilin;
    int guardado;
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
     * Prices, tax and totals are kept as text and start at "0" rather than empty, so they hold a
     * number before any article is read.
     */
    String artcst = "0";
    String artiva = "0";
    String artcodiva = "0";
    String artcstciva = "0";
    String valbase = "0";
    String valiva = "0";
    String valtotal = "0";
    String artigo;
    String artfam = "";
    int size = 0;
    int init = 0;
    int idbf = 0;
    int pikcomposto = 0;
    String separador = " - ";
    String pident = "";
    ArrayList<HashMap<String, String>> Linhas;
    ListAdapter2Cor adapter;
    ListView lv;
    String rescli = "0";
    String resfor = "0";
    String sepdocori = "";
    String sepdocdest = "";
    String separmori = "";
    String separmdest = "";
    String erros = "";
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    int row = 0;
    int success = 0;
    int successcab = 0;
    int limpa = 0;
    int numero = 0; int numeroant = 0;
    int erro = 0;
    List<String> ArrayID = new ArrayList<>();
    List<String> ArrayLOJ = new ArrayList<>();
    List<String> ArrayLOJDEST = new ArrayList<>();
    List<String> ArrayCLI = new ArrayList<>();
    List<String> ArrayFOR = new ArrayList<>();
    List<String> ArrayOBR = new ArrayList<>();
    Cursor cursor = null;
    int linha = 0;
    String pidlin;
    /**
     * Up to three decimals with no grouping and trailing zeros dropped, so 3.14159 shows as
     * "3.142" and 12.50 as "12.5"; the leading #s do not cap the integer digits.
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Both results start as the failure message.
     */
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    HashMap<String, String> queryValues;
    /**
     * Built once when the activity is created, so a later change to MainScreenActivity.webapi is
     * not seen by this instance.
     */
    public String postUrl = MainScreenActivity.webapi + "api/document";
    public String postBody = "{name:morpheus,job:leader}";
}
