package com.daldadex.comgestonline.Armazem;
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
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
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

/**
 * Activity state: screen widgets, database and connection handles, document and line state,
 * and the request settings used when posting documents.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    JSONParser jParser = new JSONParser();
    Button btnLanca, btnEnvia;
    private ProgressDialog pDialog;
    Spinner listaloj, listadoc, listacli, listalojdest;
    ImageButton btnArtigo;
    List<String> ArrayID = new ArrayList<String>();
    List<String> ArrayLOJ = new ArrayList<String>();
    List<String> ArrayLOJDEST = new ArrayList<String>();
    List<String> ArrayCLI = new ArrayList<String>();
    List<String> ArrayFOR = new ArrayList<String>();
    List<String> ArrayOBR = new ArrayList<String>();
    int posicao = 0, descarga = 0;
    SqlConnectionClass connectionClass;
    Connection con;
    PreparedStatement ps;
    String myquery;
    Statement s;
    ResultSet rs;
    ListAdapter2Cor adapter;
    /**
     * Content type for OkHttp JSON request bodies, with the charset fixed to UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    String artigo;
    /**
     * Cost, tax and total values start as the text "0" and the other fields as empty text. fim,
     * cab, lin and pidlin start as null.
     */
    String artigo8 = "", codcor = "", codtam = "", origem = "", chavecmp = "", z = "", clicod = "", lojcod = "",
            lojdestcod = "", qntenc = "", tipodoc = "", tipomov = "", artref = "", artdcr = "", artcst = "0", artiva = "0",
            artcodiva = "0", artcstciva = "0", valbase = "0", valiva = "0", valtotal = "0", artfam = "", fim, cab, lin, pidlin;
    int size = 0, init = 0, idbf = 0, pikcomposto = 0;
    EditText inputQnt, inputDoc, inputCli, inputLoj, inputLojDest;
    public static EditText inputCod;
    ArrayList<HashMap<String, String>> Linhas;
    TextView tlot, tval, txtcmp, txtlojdest;
    HashMap<String, String> queryValues;
    PreparedStatement getdbf;
    String seldbf, separador = " - ", pident = "", rescli = "0", resfor = "0", sepdocori = "", sepdocdest = "",
            separmori = "", separmdest = "", erros = "", matricula = "";
    int ilin, icab, row = 0, success = 0, successcab = 0, limpa = 0, numero = 0, numeroant = 0, erro = 0;
    int guardado;
    protected PowerManager.WakeLock mWakeLock;
    Cursor cursor = null;
    LinearLayout laytxt;
    ListView lv;
    int linha = 0;
    private SQLiteDatabase database;
    /**
     * Up to three decimals with no grouping, and trailing zeros are dropped. For example, 12.5
     * gives "12.5", 3.14159 gives "3.142" and 1.0 gives "1".
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * HH is the 24-hour clock, so 3:05:09 PM prints as 15:05:09. The shared instance should be
     * used from one thread at a time.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Built once when the activity is constructed, so dbapi must already be set and end with "/".
     */
    public String postUrl = LoginActivity.dbapi + "api/document";
    public String postBody = "{name:morpheus,job:leader}";
}
