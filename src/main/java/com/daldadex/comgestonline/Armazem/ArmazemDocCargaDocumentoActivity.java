package com.daldadex.comgestonline.Armazem;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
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

// Field declarations for the screen's views, database and connection handles,
// request data and working state.
public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity{

    protected PowerManager.WakeLock mWakeLock;
    Cursor cursor = null;
    /**
     * Initialised while the activity object is being constructed, so this instance is passed to
     * getInstance before any lifecycle callback has run.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    SqlConnectionClass connectionClass;
    Connection con;
    PreparedStatement ps;
    PreparedStatement getdbf;
    Statement s;
    ResultSet rs;
    String seldbf;
    ImageButton btnArtigo;
    ImageButton btnScan;
    int size=0;
    String artigo;
    ListView lv;
    JSONParser jParser = new JSONParser();
    /**
     * Static and shared by all instances, so it is parsed only once.
     */
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    String postBody = "";
    /**
     * Static, so every instance shares this one reference and other classes can reach it.
     */
    public static EditText inputCod;
    EditText inputQnt;
    SqlHandler sqldb;
    private SQLiteDatabase database;
    String lin;
    int limpa=0;
    int posicao=0;
    String chavetmp = "";
    HashMap<String, String> chavelinha2;
    Button btnEnvia;
    Button btnLanca;
    Button btnResumida;
    ArrayList<HashMap<String,String>> Linhas;
    ListAdapter2Cor adapter;
    String cab;
    String[] parts ;
    int icab;
    int ilin;
    Spinner listadocs;
    EditText inputDoc;
    String tipo = "SC";
    String tipomov = "";
    String coddoc = "";

    Button btnDetalhada;

    String resultado3;

    HashMap<String, String> queryValues;


    private ProgressDialog pDialog;

    String fim;
    int guardado;
    Boolean lotesmanuais;
    String myquery;
    Boolean naopedelotes;
    String pidlin;
    Boolean qntauto;
    Boolean separapede;
    TextView tlot;
    TextView tval;
    TextView txconta;
    /**
     * Built once at construction from the current LoginActivity.dbapi, so a later change to dbapi
     * does not reach this instance.
     */
    String postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda";
    String nota = "";
    String maxlote = "0";
    String embalagem = "";
    int produtook = 0;
    int verpicados = 0;
    String artigo8 = "";
    String codcor = "";
    String codtam = "";
    String origem = "";
    String caixa = "";
    String z = "";
    String chavedoc = "";
    String qntenc = "";
    String artref = "";
    String artdcr = "";
    String artcst = "0";
    String artiva = "0";
    String artcodiva = "0";
    String artcstciva = "0";
    String valbase = "0";
    String valiva = "0";
    String valtotal = "0";
    String artfam = "";
    String docstamp = "";
    String chavefull = "";
    int init = 0;
    int idbf = 0;
    int fechadocori = 1;
    String separador = " - ";
    float pickedqnt = 0.0F;
    public String erros = "";
    public String obrigalote = "0";
    public String obrigaserie = "0";
    public String chamalotes = "1";
    int row = 0;
    int success = 0;
    int successcab = 0;
    int numero = 0;
    int numeroant = 0;
    int erro = 0;
    int detalhe = 1;
    String txtLote = "";
    String txtValidade = "";
    String txtSerie = "";
    String queryfilter = "";
    List<String> ArrayID = new ArrayList<>();
    int linha = 0;
    /**
     * No grouping, at most three decimals and no trailing zeros. For example, 12.5 gives "12.5",
     * 3.0 gives "3" and 1.23456 gives "1.235". The decimal separator follows the default locale.
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * SimpleDateFormat keeps internal state, so this shared instance must not be used from two
     * threads at once.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Starts as the failure message, so it is what remains unless later code replaces it.
     */
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    String recuperado = "";
    Float qntpendente = 0.0F;
}
