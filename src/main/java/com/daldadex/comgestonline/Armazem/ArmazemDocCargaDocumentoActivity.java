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
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.StocksporLojaCorTamLocaisProductActivity;
import java.util.Collections;
import java.util.Date;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.daldadex.comgestonline.adapter.ListAdapter2CorObj;
import java.io.File;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.view.Window;
import android.widget.ArrayAdapter;
import com.daldadex.comgestonline.NumPadActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import com.daldadex.comgestonline.EditProductActivity;
import java.io.IOException;
import java.sql.SQLException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.Surface;
import android.view.WindowManager;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import java.math.BigDecimal;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import java.io.FileWriter;
import java.util.Calendar;
import org.json.JSONArray;


// Field declarations for the screen's views, database and connection handles,
// request data and working state.
public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity{

    /**
     * Acquired by pullWakeLock before a download or send and released by releaseWakeLock in that
     * task's onPostExecute. The two calls must be paired, because release uses whatever reference
     * the last pull stored.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Rows to be sent, taken from db.getCurMovforSync by Enviadados. EnviaDocumento and
     * EnviaDocumentoSAGE iterate it from the first row and close it, so it has to be fetched again
     * before every send. alertSingleChoiceItems reuses the same field for its own query.
     */
    Cursor cursor = null;
    /**
     * One shared handler instance is used for all local tabmov access on this screen. It is
     * initialised while the activity object is being constructed, so this instance is passed to
     * getInstance before any lifecycle callback has run.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    SqlConnectionClass connectionClass;
    /**
     * Remote JDBC connection, opened in onCreate only when the server check succeeds and left null
     * otherwise. LoadArtigoSQL and EnviaDocumento replace it with a fresh one, and Mensagem and
     * Sair close it before finishing the screen.
     */
    Connection con;
    /**
     * Statement handle shared by the background tasks; each one assigns it before use and closes
     * it afterwards.
     */
    PreparedStatement ps;
    PreparedStatement getdbf;
    /**
     * Used by EnviaDocumento only for the final batch and commit; the per-line updates run through
     * ps instead.
     */
    Statement s;
    ResultSet rs;
    String seldbf;
    ImageButton btnArtigo;
    ImageButton btnScan;
    /**
     * Set by LoadArtigoSQL to 1 when its article query returned a row and to 0 otherwise; the row
     * is read only when it is 1.
     */
    int size=0;
    /**
     * Code taken from inputCod by LoadArtigoSQL; artigo8 holds the shortened form used for barcode
     * matches.
     */
    String artigo;
    ListView lv;
    JSONParser jParser = new JSONParser();
    /**
     * The content type for the JSON bodies posted by postRequest. Static and shared by all
     * instances, so it is parsed only once.
     */
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Last JSON body built by EnviaDocumentoSAGE. sendEmail mails it together with postUrlVnd when
     * the API reply or error contains null.
     */
    String postBody = "";
    /**
     * Static, so every instance of the activity shares this one reference and other classes can
     * reach it. The last assignment wins.
     */
    public static EditText inputCod;
    EditText inputQnt;
    /**
     * Remote helper created by buscalotes to fetch the lots available for the scanned code.
     */
    SqlHandler sqldb;
    /**
     * Writable local database handle, opened by SyncDocumentosSQL and by the manual insert in
     * inserelinha; each closes it right after its writes.
     */
    private SQLiteDatabase database;
    String lin;
    int limpa=0;
    /**
     * Chooses the prompt and the follow-up of tecladonumerico. With 3, confirming fills inputQnt
     * and clicks btnLanca again; with 4, it fills inputQnt and calls inserelinha directly; 1 and 2
     * only change the label. It must be set before tecladonumerico is called.
     */
    int posicao=0;
    /**
     * Document key of the rows downloaded by SyncDocumentosSQL, captured only when the screen was
     * opened with a coddoc. onPostExecute copies it into inputDoc, coddoc, chavedoc, chavefull and
     * docstamp.
     */
    String chavetmp = "";
    /**
     * Fallback line key found by inserelinha. It is kept in a field because the Lançar button of
     * the confirmation dialog reads it after inserelinha has already returned.
     */
    HashMap<String, String> chavelinha2;
    Button btnEnvia;
    Button btnLanca;
    Button btnResumida;
    ArrayList<HashMap<String,String>> Linhas;
    ListAdapter2Cor adapter;
    String cab;
    /**
     * Fields of the entry picked in alertSingleChoiceItems, split on " - "; index 3 is the line
     * key passed to updatelinhaSeparacao.
     */
    String[] parts ;
    int icab;
    int ilin;
    Spinner listadocs;
    EditText inputDoc;
    /**
     * Local row type: "SC" when tipomov is Venda and "SF" otherwise. It is written into
     * tabmov.tipo and filters every local query, delete and update on this screen, so rows of the
     * other type are left alone.
     */
    String tipo = "SC";
    /**
     * Movement kind from the intent; only the value Venda, compared ignoring case, counts as a
     * sale, and every other value takes the purchase paths.
     */
    String tipomov = "";
    /**
     * Document passed by the intent. When it has eight or more characters, onCreate rebuilds it
     * into the "doc | serie [num] - X" form. When it is empty, the user picks the document from
     * the spinner instead.
     */
    String coddoc = "";

    Button btnDetalhada;

    /**
     * Text of the entry chosen in alertSingleChoiceItems. It is cleared each time the dialog
     * opens, so pressing OK without a choice plays the error sound.
     */
    String resultado3;

    HashMap<String, String> queryValues;


    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * Extra SQL that EnviaDocumento adds to its batch when it is non-empty; it runs after all line
     * updates and before the commit.
     */
    String fim;
    int guardado;
    /**
     * When true, a product that needs a lot but arrives without one opens the lot picker
     * (buscalotes) instead of being refused. onCreate forces it to true for non-sale documents.
     */
    Boolean lotesmanuais;
    String myquery;
    /**
     * When true, lots are not enforced. btnLanca skips its lot-required refusal, non-sale
     * documents set chamalotes to "0", and the API-only send path is refused.
     */
    Boolean naopedelotes;
    String pidlin;
    Boolean qntauto;
    /**
     * When true, a scan asks for its quantity on the numeric pad through tecladonumerico before it
     * is recorded, instead of using the quantity already in inputQnt.
     */
    Boolean separapede;
    TextView tlot;
    TextView tval;
    /**
     * Shows the picked and ordered totals written by CarregaLinhas; tapping it switches the list
     * to the detailed view of picked lines.
     */
    TextView txconta;
    /**
     * Built from LoginActivity.dbapi when the activity object is constructed, so a later change of
     * dbapi does not reach this instance.
     */
    String postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda";
    /**
     * Sent as the comments value of the API document header built by EnviaDocumentoSAGE.
     */
    String nota = "";
    /**
     * Available quantity of the lot chosen in buscalotes, kept as text and parsed as a float when
     * the typed quantity is checked against it.
     */
    String maxlote = "0";
    /**
     * Suffix added to the numeric pad prompt, built from the first unfinished line of the scanned
     * code. When it contains "(UNI)" and the company setting matches one configured value, the pad
     * switches to its SPECIAL input type.
     */
    String embalagem = "";
    /**
     * Set to 1 when btnLanca found at least one open line (qntenc above quantidade) for the
     * scanned code. inserelinha uses 0 to tell the user that the product is not among the load's
     * needs.
     */
    int produtook = 0;
    /**
     * When 1, CarregaLinhas uses the picked-line queries, which list lines with qntenc not zero
     * grouped by article and put unfinished groups first.
     */
    int verpicados = 0;
    String artigo8 = "";
    /**
     * Colour and size codes worked out by LoadArtigoSQL, either from the digits of the barcode or
     * from the article query.
     */
    String codcor = "";
    String codtam = "";
    String origem = "";
    /**
     * Box number typed before a download on some configurations; SyncDocumentosSQL writes it to
     * the server document. The note dialog of btnEnvia also stores its text here.
     */
    String caixa = "";
    /**
     * Status text shared by the background tasks, onProgressUpdate and Mensagem. A value starting
     * with "Erro" marks a failure and stops Mensagem from closing the screen.
     */
    String z = "";
    /**
     * Short document key. It is the text between the brackets of the selected entry, or its first
     * two characters when there are no brackets, or coddoc. The "phc" download query compares it
     * with the server document's fno or no.
     */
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
    /**
     * Key written as chavedoc and movtam on rows inserted by hand in inserelinha. It is set from
     * coddoc, and on some connectors from the downloaded rows.
     */
    String docstamp = "";
    /**
     * Full key of the selected document. The download queries keep only its part up to "]", so "FT
     * | S1 [15] - X" becomes "FT | S1 [15]".
     */
    String chavefull = "";
    /**
     * Set to 1 once the first line is recorded; the focus listener logs it.
     */
    int init = 0;
    int idbf = 0;
    /**
     * Sent as canceladocorigem in the API document: 1 asks the server to close the origin document
     * and 0 keeps it open. Enviadados sets it before EnviaDocumentoSAGE starts.
     */
    int fechadocori = 1;
    String separador = " - ";
    /**
     * Sum of the pickedqnt column over the downloaded rows. When it is above zero, the download
     * ends with a warning that some articles were already separated.
     */
    float pickedqnt = 0.0F;
    /**
     * Error lines collected by SyncDocumentosSQL; they are shown in one message at the end and
     * then cleared.
     */
    public String erros = "";
    /**
     * Lot and serial flags (artlot, artser) of the last product found by btnLanca, as "1" or "0".
     * inserelinha chooses its message from them and passes tipo+obrigalote to
     * updatelinhaSeparacao.
     */
    public String obrigalote = "0";
    public String obrigaserie = "0";
    /**
     * With "1", btnLanca sends a lot-bound product scanned without a lot to the lot picker or
     * refuses it; with "0" that branch is skipped. It becomes "0" for non-sale documents when lots
     * are off, and during a download when a row carries a lot; nothing on this screen sets it back
     * to "1".
     */
    public String chamalotes = "1";
    int row = 0;
    int success = 0;
    int successcab = 0;
    int numero = 0;
    int numeroant = 0;
    /**
     * Error flag of SyncDocumentosSQL; only the first error of each kind adds a line to erros.
     */
    int erro = 0;
    /**
     * 0 shows lines grouped by article and 1 shows one row per line; the "phc" connector starts
     * with the grouped view.
     */
    int detalhe = 1;
    /**
     * Lot, validity and serial of the current scan, taken from GS1 application identifiers or
     * typed in dialogs. Every reset clears them, so each scan starts without values from the one
     * before.
     */
    String txtLote = "";
    String txtValidade = "";
    String txtSerie = "";
    /**
     * Extra WHERE text that btnLanca builds from the current lot and serial. inserelinha,
     * buscalotes and tecladonumerico append it unchanged, so btnLanca must run for the same scan
     * before them. alertSingleChoiceItems rebuilds it in its own form.
     */
    String queryfilter = "";
    /**
     * Entries of the document spinner: either the list returned by LoadListaDocSQL or the single
     * key of recovered rows.
     */
    List<String> ArrayID = new ArrayList<>();
    /**
     * Row counter of the send tasks; EnviaDocumentoSAGE fills the document header only while it is
     * 1.
     */
    int linha = 0;
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Timestamp format for the lines written through LogtoFile.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Results of the API send: resultado holds an error text and is empty on success, while
     * resultado2 holds the raw reply or the "serie/tipo/numero" of the created document.
     */
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    /**
     * movtam of rows that an earlier session left in tabmov, offered for recovery in onCreate.
     */
    String recuperado = "";
    /**
     * Pending quantity that is still unseparated. Above zero, the API send asks whether to close
     * the document. Total qntenc over lines where qntenc exceeds quantidade; it is recomputed on
     * every CarregaLinhas call.
     */
    Float qntpendente = 0.0F;



	/**
	 * Reads preferences and intent extras, binds the views and listeners, and opens the remote
	 * connection. It then either offers to recover rows left by a previous session or loads the
	 * requested document. The listeners registered here drive the whole scan-and-record flow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.armazem_docsepdocumento);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			// permitAll lifts the main-thread checks, so the JDBC connection and the local queries
			// started from onCreate and from the click handlers can run on the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// The preference lists are turned into the inside of a quoted SQL IN list: "1,2" becomes
		// "1','2", ready to be wrapped in single quotes. With the default "0", the non-empty check
		// in btnEnvia passes.
		MainScreenActivity.docsatenc = sharedPref.getString("prefSatdocori", "0").replace(",", "','");
		MainScreenActivity.sersatenc = sharedPref.getString("prefSatserori", "").replace(",", "','");
		// Label printer address, type and model. EnviaDocumentoSAGE reads them after a successful
		// send to decide whether to offer a label print.
		ArmazemActivity.impip= sharedPref.getString("prefIPIDocumentos", "");
		ArmazemActivity.imptipo= sharedPref.getString("prefImpressoraDocumentos", "");
		ArmazemActivity.impmodelo= sharedPref.getString("prefImpressoraDocumentosEtqDef", "");

		// chamar o toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.doccargadocumento));
		setSupportActionBar(toolbar);
		String r = getString(R.string.app_name);
		if (r.startsWith("3bc")){
		}else{
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


		Intent intent  = getIntent();

		// Ler o documento a ser processado dados recebidos pela intent, dependendo da origem escolher o processo ou o documento
		separapede = sharedPref.getBoolean("prefSatseppede", false);
		// These flags shape how scans are recorded; for non-sale movements the tipomov check below
		// overrides lotesmanuais and may change chamalotes.
		qntauto = sharedPref.getBoolean("prefSatsepqnt", false);
		lotesmanuais = sharedPref.getBoolean("prefSatloteman", false);
		naopedelotes = sharedPref.getBoolean("prefSatlotenao", false);
		// Both the coddoc and tipomov extras are required, because their values are trimmed
		// without a null check.
		coddoc = intent.getStringExtra("coddoc").trim();

		// Example: "S1 FT/15" becomes "S1 - FT - 15", splits into S1, FT and 15, and is rebuilt as
		// "FT | S1 [15] - X". The input must hold at least three parts. The trailing " - X" is
		// stripped for display and cut off by the download queries, which keep the text only up to
		// "]".
		if (coddoc.length()>=8){
			coddoc = coddoc.replace(" ", " - ");
			coddoc = coddoc.replace("/", " - ");
			String[] doc = coddoc.split("\\ - ");
			coddoc = doc[1] + " | " + doc[0] + " [" + doc[2] + "] - X";
		}

		tipomov = intent.getStringExtra("tipomov").trim();
		// Any movement other than Venda becomes an "SF" document that picks lots by hand; when
		// lots are disabled, the lot picker is turned off as well.
		if (!(tipomov.equalsIgnoreCase("Venda"))){
			this.tipo="SF";
			lotesmanuais = true;
			if (naopedelotes)
				chamalotes="0";
		}


		inputCod = (EditText) findViewById(R.id.inputCod);
		inputQnt = (EditText) findViewById(R.id.inputQnt);
		inputDoc = (EditText) findViewById(R.id.inputDoc);
		listadocs = (Spinner) findViewById(R.id.listadocs);
		lv = (ListView) findViewById(R.id.list);
		tlot = (TextView) findViewById(R.id.txtlot);
		tval = (TextView) findViewById(R.id.txtval);
		txconta = (TextView) findViewById(R.id.txconta);

		btnLanca = (Button) findViewById(R.id.btnLanca);
		btnEnvia = (Button) findViewById(R.id.btnEnvia);
		btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);
		btnScan = (ImageButton) findViewById(R.id.btnBarcode);

		// The document field only displays the key; the document itself comes from the spinner or
		// from the intent.
		inputDoc.setEnabled(false);

		// Relabels the lot and validity column headers for the layouts that show the ordered
		// quantity in that place.
		if (LoginActivity.cortam.startsWith("S")){
			tlot.setText("");
			tval.setText("Qnt.Doc");
		}else{
			if (LoginActivity.dbconnector.startsWith("phc")){
				tlot.setText("");
				tval.setText("Qnt.Doc");
			}
		}

		btnResumida = (Button) findViewById(R.id.button1);
		btnDetalhada = (Button) findViewById(R.id.button2);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// con stays null when the server check fails; the same check is repeated further down to
		// choose between loading a document and closing the screen.
		if (AppStatus.getInstance(this).isServerAvailable()) {
			connectionClass = new SqlConnectionClass();
			con = connectionClass.CONN();
		}
		else{
			con = null;
			AppStatus.getInstance(this).Mensagem(this,"Erro ao Conetar ao Servidor, Verifique a Rede.");
		}


		// setShowSoftInputOnFocus exists from API 21, hence the version guard. It stops the soft
		// keyboard from opening when inputCod gains focus.
		if (MainScreenActivity.escondekeyboard==1) {
			if (LoginActivity.dbconnector.startsWith("phc") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				inputCod.setShowSoftInputOnFocus(false);
			}
		}

		// Cleared on entry and set to 1 when leftover rows are recovered; after that, leaving the
		// screen or downloading again asks for confirmation first.
		MainScreenActivity.tenhodados = 0;

		if (LoginActivity.dbconnector.startsWith("phc")){
			detalhe=0;
		}

		// The three view switches: summary (this button), detailed open lines (button2) and
		// detailed picked lines (txconta). Each one sets detalhe and verpicados and then redraws
		// the list.
		btnResumida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detalhe=0;
				verpicados=0;
				CarregaLinhas();
			}
		});

		btnDetalhada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detalhe=1;
				verpicados=0;
				CarregaLinhas();
			}
		});

		txconta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detalhe=1;
				verpicados=1;
				CarregaLinhas();
			}
		});

		/*Botao Picar EAN*/
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The scanner needs the camera. Without the granted permission only a message is
				// shown and no scan starts; a scan's result arrives in onActivityResult.
				if (ContextCompat.checkSelfPermission(ArmazemDocCargaDocumentoActivity.this, android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
					// permissao ja dada
					// abre scanner
					IntentIntegrator zScanner = new IntentIntegrator(ArmazemDocCargaDocumentoActivity.this);
					zScanner.addExtra("ASSUME_GS1", true);
					zScanner.initiateScan();
				}else {
					// permissao negada
					// mostra uma mensagem
					AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
				}
			}
		});

		final ArmazemDocCargaDocumentoActivity context = this;
		// Losing focus with text means a code is finished. The code is cleaned, lot, validity and
		// serial are cleared, the quantity goes back to 1, long codes are parsed as GS1, and the
		// scan is routed to recording. Gaining focus reloads the list only while listadocs is
		// still focusable, that is, before CarregaLinhas has shown any line.
		inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (inputCod.getText().toString().trim().length() > 0) {
						String rr = inputCod.getText().toString().trim();
						rr = AppStatus.removeScanchr(rr);
						inputCod.setText(rr);
						txtLote="";
						txtValidade="";
						txtSerie="";
						inputQnt.setText("1");

						Log.e("Leitor 2", rr);
						// Codes longer than 15 characters are parsed as GS1-128 with the form-feed
						// character as separator; shorter codes are used as they are. The parsed
						// values are read from the static map GS1Code128Data.data.
						if (rr.trim().length() > 15) {
							GS1Code128Data all = new GS1Code128Data(rr, '\f');
							// AI 01 and AI 02 both replace the code; when both are present, 02
							// wins because it is applied last.
							if (GS1Code128Data.data.containsKey("01")) {
								inputCod.setText(GS1Code128Data.data.get("01"));
								Log.e("GS1 01",GS1Code128Data.data.get("01"));
							}
							if (GS1Code128Data.data.containsKey("02")) {
								inputCod.setText(GS1Code128Data.data.get("02"));
								Log.e("GS1 02",GS1Code128Data.data.get("02"));
							}
							// By the same last-write order, AI 230 overrides AI 10 for the lot and
							// AI 15 overrides AI 17 for the validity.
							if (GS1Code128Data.data.containsKey("10"))
								txtLote=GS1Code128Data.data.get("10");
							if (GS1Code128Data.data.containsKey("230"))
								txtLote=GS1Code128Data.data.get("230");
							if (GS1Code128Data.data.containsKey("17"))
								txtValidade=GS1Code128Data.data.get("17");
							if (GS1Code128Data.data.containsKey("15"))
								txtValidade=GS1Code128Data.data.get("15");
							// Weights carry an implied decimal point. AI 3102 value 001250 gives
							// 12.5 (divided by 100) and AI 3103 value 001250 gives 1.25 (divided
							// by 1000). When both are present, the 3103 value wins.
							if (GS1Code128Data.data.containsKey("3102")) {
								inputQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3102")) / 100));
							}
							if (GS1Code128Data.data.containsKey("3103")) {
								inputQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3103")) / 1000));
							}
							if (GS1Code128Data.data.containsKey("21"))
								txtSerie=GS1Code128Data.data.get("21");
							if (GS1Code128Data.data.containsKey("30")) {
							}
							// When AI 37 is absent and no weight came from 3102/3103, the
							// quantity is set back to 1.
							if (GS1Code128Data.data.containsKey("37")) {
								inputQnt.setText(GS1Code128Data.data.get("37"));
							}else if (!GS1Code128Data.data.containsKey("3102") && !GS1Code128Data.data.containsKey("3103")){
								inputQnt.setText("1");
							}
							Log.e("Ref 2",inputCod.getText().toString().trim()+" ::: "+ GS1Code128Data.data.get("21"));
						}
						// With no serial, a connector not starting with "sage" and quantity
						// prompting on, the numeric pad opens with posicao 3 and later clicks
						// btnLanca. Every other case clicks btnLanca at once, using the quantity
						// already in the field.
						if (txtSerie.length() == 0) {
							if(!LoginActivity.dbconnector.startsWith("sage")){
								if (separapede) {
									posicao = 3;
									InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Activity.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(inputQnt.getWindowToken(), 0);
									tecladonumerico();
								} else {
									btnLanca.performClick();
								}
							}else{
								btnLanca.performClick();
							}
						}else{
							btnLanca.performClick();
						}
					}
				}
				Log.e("Init:", String.valueOf(init));
				if (hasFocus){
					// CarregaLinhas makes listadocs non-focusable once it shows lines, so this
					// reload happens only before the first line is visible.
					if (listadocs.isFocusable()) {
						CarregaLinhas();
					}
				}
			}
		});

		// Sending needs a configured document list and at least one local row of this tipo with a
		// picked quantity above zero. The "phc" connector first asks for a note, which is stored
		// in caixa; every other connector goes straight to Enviadados.
		btnEnvia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String formattedDate = df.format(new Date());

				if (MainScreenActivity.docsatenc.trim().length()>0) {

					if (LoginActivity.dbconnector.equalsIgnoreCase("sage")) {
						// Only the row count of this query is used, so the ordering, which differs
						// by connector, does not change the result.
						DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + tipo + "' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by " + MainScreenActivity.ordenamov + " ";
					} else {
						DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + tipo + "' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC ";
					}
					Log.e("Query", DatabaseHandler.myquery);

					// getrowCount counts the rows of the query just placed in
					// DatabaseHandler.myquery; zero means nothing has been picked yet.
					if (db.getrowCount()>0) {

						String title = "";
						if (LoginActivity.dbconnector.startsWith("sage")) {
							title = "Insira o numero da caixa";
						} else {
							if (LoginActivity.dbconnector.startsWith("phc")) {
								title = "Inserir Nota!";
							}
						}
						if (LoginActivity.dbconnector.startsWith("phc")) {

							LayoutInflater li = LayoutInflater.from(ArmazemDocCargaDocumentoActivity.this);
							final View yourCustomView = li.inflate(R.layout.dialog_obs, null);

							new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).setTitle(title).setView(yourCustomView).setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									EditText dialog_caixa = (EditText) yourCustomView.findViewById(R.id.obs);
									caixa = dialog_caixa.getText().toString().trim();
									if (caixa.length() < 0 && !LoginActivity.dbconnector.startsWith("phc")) {
										AppStatus.Toast(ArmazemDocCargaDocumentoActivity.this, "Envio Cancelado, Caixa Inválida.");
									} else {
										Enviadados();
									}

								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Canceled.
								}
							}).show();

						} else {
							Enviadados();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
					}

				}else{
					Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Central scan handler. It checks the code and quantity, builds queryfilter from the lot
		// and serial, and resolves the code through tabcba and tabart. It then refuses serials
		// already used and lots already complete, applies the lot rules, and records the line
		// through inserelinha, the lot picker or the numeric pad.
		btnLanca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {
					// An empty code returns focus to inputCod; the catch only guards the view
					// access.
					if (inputCod.length() == 0) {
						inputCod.requestFocus();
						Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					// The quantity text must be 1 to 8 characters long, so "123456789" is refused
					// before any lookup.
					if (inputQnt.length() == 0 || inputQnt.length() > 8) {
						inputQnt.requestFocus();
						Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// verificar se já foi feito o picking

				queryfilter="";
				String myentidade="";
				// A serial matches a line through nserie or through picking, and limits tabart to
				// serial-tracked articles (artser=1). Without a serial, only lines with an empty
				// nserie qualify and only articles with artser=0 are accepted.
				if (txtSerie.trim().length()!=0) {
					queryfilter += " and (rtrim(nserie)=rtrim('" + textoSql(txtSerie) + "') or rtrim(picking)=rtrim('" + textoSql(txtSerie) + "'))";
					myentidade += " and artser=1";
				}else {
					queryfilter += " and rtrim(nserie)=''";
					myentidade += " and artser=0";
				}
				if (txtLote.trim().length()!=0) {
					// With a lot, "phc" and connectors with chamalotes "0" match that exact lot.
					// Other connectors with chamalotes "1" look for lines whose lot is still
					// empty, because those lines take the lot when it is picked.
					if (LoginActivity.dbconnector.startsWith("phc")) {
						queryfilter += " and rtrim(lote)=rtrim('" + textoSql(txtLote) + "')";
						myentidade += " and artlot=1";
					} else {
						if (chamalotes.equalsIgnoreCase("1")) {
							queryfilter += " and rtrim(lote)=rtrim('')";
							myentidade += " and artlot=1";
						} else {
							queryfilter += " and rtrim(lote)=rtrim('" + textoSql(txtLote) + "')";
							myentidade += " and artlot=1";
						}
					}
				}else {
					// se inventariar sem lote teem que filtrar as linhas que não foram picadas com lote ate agora
					if (LoginActivity.dbconnector.startsWith("phc")) {
						// Without a lot, only lines with an empty lot qualify; only the "phc"
						// connector also limits tabart to articles without lots.
						queryfilter += " and rtrim(lote)=''";
						myentidade += " and artlot=0";
					}else{
						queryfilter += " and rtrim(lote)=''";
					}
				}

				// tabcba maps an alternative barcode to an article reference (cbaref); an empty
				// map means the code has no such entry.
				DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcba LIKE '" + textoSql(inputCod.getText().toString().trim()) + "')  ";
				Log.e("Query", DatabaseHandler.myquery);
				HashMap<String, String> cbacodes = db.getCbaDetails();
				String cbaref = "";
				if (cbacodes.size() != 0) {
					cbaref = cbacodes.get("cbaref");
				} else {
					cbaref = "";
				}
				// Three article lookups, all limited to active articles (inativo 0). On "sage"
				// without colour/size, a found cbaref replaces the code in inputCod, so every
				// later query uses it. Any other found cbaref is looked up by pidart alone,
				// without the lot/serial limit. Otherwise the typed code is matched by pidart or
				// artcbp with that limit.
				if (cbaref.length()!=0 && LoginActivity.dbconnector.startsWith("sage") && LoginActivity.cortam.startsWith("N")) {
					inputCod.setText(cbaref.trim());
					DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' or artcbp LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' ) " + myentidade + " ";
				} else {
					if (cbaref.length() != 0) {
						DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + textoSql(cbaref.trim()) + "' )  ";
					} else {
						DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' or artcbp LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' ) " + myentidade + " ";
					}
				}
				Log.e("Query", DatabaseHandler.myquery);
				HashMap<String, String> map = db.getProductDetails();
				// For an unknown product, the fields are reset and the user is told to refresh the
				// offline database.
				if (map.size()==0){
					inputQnt.setText("1");
					inputCod.setText("");
					txtSerie="";
					txtLote="";
					txtValidade="";
					AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this,"Este produto nao existe no sistema.\nVerifique se tem a base de dados offline atualizada.");
					return;
				} else {
					// artlot and artser drive the lot and serial rules below and are kept for
					// inserelinha.
					obrigalote=map.get("artlot");
					obrigaserie=map.get("artser");
				}

				// An open line is one whose ordered quantity qntenc still exceeds the picked
				// quantidade, for example 10 ordered and 8 picked. With colour/size only the
				// barcode column referencia is compared; otherwise the article code is compared as
				// well.
				if (LoginActivity.cortam.startsWith("S")){
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
				}else{
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
				}

				HashMap<String, String> mapr = db.getChave();
				// produtook records whether any open line exists for the code, whatever its lot or
				// serial; inserelinha reads it for its warning text.
				produtook=0;
				if (mapr.size() != 0) {
					produtook = 1;
				}
				// The serial check has two steps. If some line carries this serial but none of
				// those lines is still open, the serial was already recorded and the scan is
				// refused. A serial that matches no line at all passes on.
				if(txtSerie.trim().length()!=0) {
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) " + queryfilter + " and estado='9' order by movtam";
					mapr = db.getChave();
					if (mapr.size() != 0) {
						DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) " + queryfilter + " and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
						mapr = db.getChave();
						if (mapr.size() == 0) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									inputQnt.setText("1");
									inputCod.setText("");
									txtSerie="";
									txtLote="";
									txtValidade="";
									inputCod.requestFocus();
								}
							});
							AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este numero de serie ja foi lançado!!!");
							return;
						}
					}
				}
				// Lot check: when no line that matches the lot filter has a picked quantity
				// different from its ordered one, that lot is complete and the scan is refused
				// with the error sound.
				if(txtLote.trim().length()!=0) {
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
					mapr = db.getChave();
					if (mapr.size() == 0) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								txtSerie="";
								txtLote="";
								txtValidade="";
								inputCod.requestFocus();
							}
						});
						AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
						AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto/lote ja foi totalizado!!!");
						return;
					}
				}

				// A lot-bound product scanned without a lot or serial while chamalotes is "1" is
				// handled here. With manual lots the picker opens; otherwise the user is told to
				// scan the GS1-128 label. Nothing is recorded in this branch.
				if (chamalotes.equalsIgnoreCase("1") && obrigalote.equalsIgnoreCase("1") && txtLote.trim().length()==0 && txtSerie.length()==0) {
					if (lotesmanuais) {
						buscalotes();
					} else {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								txtSerie="";
								txtLote="";
								txtValidade="";
								inputCod.requestFocus();
							}
						});
						AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto usa lotes e deverá ser picado o EAN128.");
					}
				}else {
					//Se o artigo necessitar de lote e não existir lote
					if (obrigalote.equalsIgnoreCase("1") && (txtLote.trim().length() == 0) && (!(naopedelotes))) {
						// This branch runs when chamalotes is "0" or a lot or serial was scanned:
						// a lot-bound product still without a lot is refused, unless lots are
						// disabled.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								txtSerie="";
								txtLote="";
								txtValidade="";
								inputCod.requestFocus();
							}
						});
						AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto existe no sistema mas obriga a condições especificas.");
						return;
					} else {
						// Only the "sage" connector asks for the quantity at this point (posicao
						// 4, which then calls inserelinha); for the others, the focus listener
						// already decided whether to prompt.
						if(LoginActivity.dbconnector.startsWith("sage")) { // intervir apenas no sage e não no phc
							if (separapede){
								posicao=4;
								InputMethodManager imm = (InputMethodManager)((Activity) context).getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(inputQnt.getWindowToken(), 0);
								tecladonumerico();
							}else {
								inserelinha();
							}
						}else {
							inserelinha();
						}
					}
				}

			}
		});

		listadocs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				try {
					// Parses the selected text. "FT | S1 [15] - Client" gives chavedoc "15" and
					// the whole text as chavefull. "|[abc]| Doc" gives chavefull "abc". Text
					// without brackets uses its first two characters as chavedoc, so it needs at
					// least two.
					if (listadocs.getSelectedItem().toString().trim().length()>0) { //verifica se tem codigo
						String doc = listadocs.getSelectedItem().toString().trim();
						String ch = "";
						chavefull="";
						if (doc.contains("[") && doc.contains("]")) {
							ch = (doc.substring(doc.indexOf("[") + 1, doc.indexOf("]")));
						}
						if (doc.contains("|[") && doc.contains("]|")) {
							chavefull = (doc.substring(doc.indexOf("|[") + 2, doc.indexOf("]|")));
						}else{
							chavefull = doc;
						}
						if (ch.trim().length()>0) {
							chavedoc = ch;
							inputDoc.setText(doc.trim());
						}else{
							chavedoc = doc.trim().substring(0,2);
							inputDoc.setText(doc.trim());
						}

					} else {
						// An empty entry shows a toast and returns before CarregaLinhas runs.
						Toast.makeText(getApplicationContext(), "Escolha um documento", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				CarregaLinhas();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Startup choice. Local rows of this tipo that carry a movtam mean an unfinished session,
		// which the user may recover or discard and load again. Without leftovers, the coddoc from
		// the intent is downloaded directly, or the document list is loaded for the spinner.
		if (AppStatus.getInstance(this).isServerAvailable()) {
			// movtam holds the document key of each row. Grouping by origem yields one key per
			// group, and getField returns it under "campo", empty when there is none.
			DatabaseHandler.myquery = "SELECT movtam FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and movtam!='' group by origem ";
			HashMap rr = db.getField();
			recuperado = (String) rr.get("campo");
			if (recuperado.length() != 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).create();
				alertDialog.setTitle("Existem dados no terminal?");
				alertDialog.setMessage("Deseja recuperar a ultima conferencia?");
				alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Discarding deletes every local row of this profile and tipo before
						// anything new is loaded.
						db.deletedocMovTipo(LoginActivity.dbprofile, tipo);
						if (coddoc.length() != 0) {
							listadocs.setVisibility(View.GONE);
							inputDoc.setVisibility(View.VISIBLE);
							chavefull = coddoc;
							docstamp = coddoc;
							chavedoc = coddoc;
							inputDoc.setText(coddoc.replace(" - X", ""));
							downloaddoc();

						} else {
							final LoadListaDocSQL load = new LoadListaDocSQL();
							load.execute();
						}
						dialog.dismiss();
					}
				});
				// Setting OK Button
				alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Recovery keeps the rows and sets tenhodados, so Sair and downloaddoc ask
						// before overwriting them. Setting the adapter lets the spinner report its
						// single entry as selected, and the selection listener parses it into the
						// document keys.
						MainScreenActivity.tenhodados = 1;
						ArrayID = new ArrayList<String>();
						ArrayID = Collections.singletonList(recuperado);
						CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(ArmazemDocCargaDocumentoActivity.this, ArrayID);
						listadocs.setAdapter(customSpinnerAdapter);
						CarregaLinhas();
						dialog.dismiss();
					}
				});
				// Showing Alert Message
				alertDialog.show();
			} else {
				if(coddoc.length()!=0) {// seleciona o documento
					listadocs.setVisibility(View.GONE);
					inputDoc.setVisibility(View.VISIBLE);
					chavedoc = coddoc;
					chavefull = coddoc;
					chavedoc = coddoc;
					inputDoc.setText(coddoc.replace(" - X", ""));
					downloaddoc();
				}else{
					// abre a lista para selecionar o documento
					final LoadListaDocSQL load = new LoadListaDocSQL();
					load.execute();
				}
			}
		} else {
			// Without the server no document can be loaded, so the only action closes the screen.
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle("Erro?").setMessage("Erro ao Conetar ao Servidor, Verifique a Conexão.").setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.d("AlertDialog", "Positive");
					finish();
				}
			});
			builder.show();
		}
		// Tapping a row offers three choices. Sim resets the row's picks by its reference, Ignorar
		// marks the line by its id, and Nao does nothing; the list is redrawn after either change.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final String reftmp = ((TextView) view.findViewById(R.id.ref)).getText().toString();
				final String chave1 = ((TextView) view.findViewById(R.id.id)).getText().toString();

				new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).setTitle("RESET!!!").setMessage("Deseja mesmo fazer reset a esta referencia?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("AlertDialog", "Positive");
						db.resetlinhaSeparacao(tipo, reftmp);
						CarregaLinhas();
					}
				}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("AlertDialog", "Negative");
					}
				}).setNeutralButton("Ignorar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("AlertDialog", "Negative");
						db.ignoralinhaSeparacao(tipo, chave1, "");
						CarregaLinhas();
					}
				}).show();
			}
		});

		// A long press opens stock per location for the row's reference. When that screen returns
		// resultCode 100, onActivityResult restarts this one.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				Intent in = new Intent(getApplicationContext(),StocksporLojaCorTamLocaisProductActivity.class);
				in.putExtra("pid",((TextView) view.findViewById(R.id.ref)).getText().toString());
				in.putExtra("pidloj", LoginActivity.loja);
				in.putExtra("nomeloja", "Armazem : "+ LoginActivity.loja);
				in.putExtra("tipoproduto", 2);
				in.putExtra("cor",  "");
				in.putExtra("tam",  "");
				startActivityForResult(in, 100);

				return true;
			}
		});

	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, so O'Neil becomes
	 * O''Neil; null gives an empty string.
	 */
	private static String textoSql(String valor) {
		return valor == null ? "" : valor.replace("'", "''");
	}


    /**
     * When a code is already present, for example after returning from another screen, focus moves
     * to the quantity. The post lets the focus change run after the resume has completed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Pid:",inputCod.getText().toString());
        if(inputCod.getText().toString().length()>0)new Handler().post(new Runnable() {
            @Override
            public void run() {
                inputQnt.requestFocus();

            }
        });
    }



    /**
     * Mails the API URL and the last JSON body from a background thread. The LoginActivity
     * credentials are used when both are non-blank after removing spaces; otherwise the
     * MainScreenActivity ones are used. Failures are only logged, to the console and to the log
     * file.
     */
    private void sendEmail() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Enviando Email");
        dialog.setMessage("Aguarde");
        dialog.show();
        Thread sendThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String muser = MainScreenActivity.muser;
                    String mpass = MainScreenActivity.mpass;
                    if (!LoginActivity.emailuser.replace(" ","").trim().equals("") && !LoginActivity.emailpass.replace(" ","").trim().equals("")){
                        muser = LoginActivity.emailuser.replace(" ","").trim();
                        mpass = LoginActivity.emailpass.replace(" ","").trim();
                    }
                    GMailSenderV3 sender = new GMailSenderV3(muser, mpass);
                    sender.sendMail("Erro Daldadex - "+ LoginActivity.dbprofile,
                            postUrlVnd + "\n" +
                                    postBody
                            ,
                            muser,
                            "suporte@mail.example",
                            "text/html", "", "");
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("mylog", "Error: " + e.getMessage());
                    dialog.dismiss();
                    LogtoFile.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " : " + "Erro ao enviar email." + ": " + e.toString());
                }
            }

        });
        sendThread.start();
    }
    /**
     * Back goes through Sair, so recovered rows trigger the same question as the home button.
     */
    @Override
    public void onBackPressed() {
        Sair();

    }

    /**
     * Handles two kinds of result. A scanner result is parsed like the focus listener does and
     * then recorded through btnLanca, without the numeric pad step. For any other request,
     * resultCode 100 restarts this activity with its original intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            String scanContent = scanningResult.getContents();

            inputCod.setText(scanContent);
            String code = AppStatus.removeScanchr(inputCod.getText().toString().trim());
            inputCod.setText(code);
            txtLote = "";
            txtValidade = "";
            txtSerie = "";
            inputQnt.setText("1");
            Log.e("Leitor 2",code);

            if (code.trim().length()>15) {
                // Character 12 is the same form-feed separator that the focus listener passes as
                // '\f'.
                Character ch_ai = 12;
                GS1Code128Data gs1Code128Data = new GS1Code128Data(code, ch_ai);
                if (gs1Code128Data.data.containsKey("01"))
                {
                    inputCod.setText(gs1Code128Data.data.get("01"));
                    Log.e("GS1 01", gs1Code128Data.data.get("01"));
                }
                if (gs1Code128Data.data.containsKey("02"))
                {
                    inputCod.setText(gs1Code128Data.data.get("02"));
                    Log.e("GS1 02", gs1Code128Data.data.get("02"));
                }
                if (gs1Code128Data.data.containsKey("10")) txtLote = gs1Code128Data.data.get("10");
                if (gs1Code128Data.data.containsKey("230")) txtLote = gs1Code128Data.data.get("230");
                if (gs1Code128Data.data.containsKey("17")) txtValidade = gs1Code128Data.data.get("17");
                if (gs1Code128Data.data.containsKey("15")) txtValidade = gs1Code128Data.data.get("15");
                if (gs1Code128Data.data.containsKey("3102")) inputQnt.setText(String.valueOf(Float.parseFloat(gs1Code128Data.data.get("3102")) / 100));
                if (gs1Code128Data.data.containsKey("3103")) inputQnt.setText(String.valueOf(Float.parseFloat(gs1Code128Data.data.get("3103")) / 1000));
                if (gs1Code128Data.data.containsKey("21")) txtSerie = gs1Code128Data.data.get("21");
                if (gs1Code128Data.data.containsKey("30")) ;
                if (gs1Code128Data.data.containsKey("37")) inputQnt.setText(gs1Code128Data.data.get("37"));
                else if (!gs1Code128Data.data.containsKey("3102") && !gs1Code128Data.data.containsKey("3103")) inputQnt.setText("1");
                Log.e("Ref 2",inputCod.getText().toString().trim() + " ::: " + gs1Code128Data.data.get("21"));
            }
            btnLanca.performClick();
        }
        else{
            super.onActivityResult(requestCode, resultCode, intent);
            // resultCode 100 reloads the screen by finishing and starting the same intent again,
            // so every field is rebuilt from the start.
            if (resultCode == 100){
                Intent intentx = this.getIntent();
                finish();
                this.startActivity(intentx);
            }

        }
    }



    /**
     * Lists stock movements from the remote helper in a simple layout when the server answers. It
     * returns null when the server does not answer, and leaves the list unchanged when the result
     * is empty.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {

        ArrayList<HashMap<String, String>> artigoList = null;
        if (AppStatus.getInstance(this).isServerAvailable()) {
            SqlHandler sh  = new SqlHandler();
            artigoList = sh.getAllMovimentosStk("");

            Log.e("LIST", artigoList.toString());

            if (artigoList.size() != 0) {
                ListAdapter2Cor adapter = new ListAdapter2Cor(
                        ArmazemDocCargaDocumentoActivity.this, artigoList,
                        R.layout.list_linhas_artigo, new String[]{"", "artigo", "local", "qnt", "lote", ""}, new int[]{
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt,R.id.lot, R.id.estado});
                lv.setAdapter(adapter);
            }

        }
        return artigoList;
    }



    /**
     * Redraws the list and the counters. Without an image URL it uses the plain adapters;
     * otherwise it uses adapters that load a photo per row. By default it shows open lines,
     * grouped or detailed; with vertodos or verpicados set it shows picked lines, putting those
     * whose picked quantity differs from the ordered one first.
     */
    private void CarregaLinhas(){
        String mysituacao="";

        // textoaler is cleared before the rows are built and passed to falartexto once they are.
        AppStatus.textoaler="";

        //Obtem as linhas

        if(MainScreenActivity.urlImg.trim().length()==0) {
            ArrayList<HashMap<String, String>> linhasmov = null;
            if(MainScreenActivity.vertodos!=1 && verpicados!=1) {
                if (detalhe==0) {
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,'' as codiva,'' as origem,'' as lote,'' as validade FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and estado='9' group by artigo order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroup();
                } else {
                    // Detailed open lines also require qntenc above zero. Rows added by hand in
                    // inserelinha start with qntenc 0, so they are left out of this view.
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and cast(tabmov.qntenc as REAL)>0 and estado='9' order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMov(0);
                }
            } else {
                if (detalhe==0) {
                    // dif is 1 when a group's picked total differs from its ordered total; 3
                    // picked of 5 ordered gives 1, which sorts before complete groups.
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade ,CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.qntenc as REAL)!=0 group by artigo order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroup();
                } else {
                    // The detailed picked view groups by article, lot and serial, so one article
                    // picked from two lots shows as two rows.
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade ,CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and (cast(tabmov.qntenc as REAL)!=0 or cast(tabmov.quantidade as REAL)!=0) group by artigo,lote,nserie order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroup();
                }
            }

            Log.e("Query",DatabaseHandler.myquery);

            // Adapter columns differ by connector: colour/size layouts show referencia in the lot
            // slot, and "phc" adds the serial column. Making listadocs non-focusable here stops
            // the focus listener from reloading on every focus.
            if (linhasmov.size()!=0) {

                if(LoginActivity.dbconnector.startsWith("sage")){
                    if (LoginActivity.cortam.startsWith("S")){
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","movref","movqnt","referencia","qntenc","estado","movori","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.qntenc,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","movref","movqnt","movlot","movval","qntcxa","movori","qntenc","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.qntenc,R.id.qntori,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    }
                } else {
                    if(LoginActivity.dbconnector.startsWith("phc")){
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","movref","movqnt","movlot","movval","qntcxa","nserie","qntenc","movori","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.ser,R.id.qntori,R.id.qntenc,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","referencia","movqnt","movlot","movval","qntcxa","qntenc","movori","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.qntori,R.id.qntenc,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    }
                }
                listadocs.setFocusable(false);
            }
        } else {
            // Image variant of the same four queries; the Foto lookups return rows for
            // ListAdapter2CorObj.
            ArrayList linhasmov = null;
            if(MainScreenActivity.vertodos!=1 && verpicados!=1) {
                if (detalhe==0) {
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and estado='9' group by artigo order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroupFoto();
                } else {
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and estado='9' order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovFoto(0);
                }
            } else {
                if (detalhe==0) {
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade, CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.qntenc as REAL)!=0 group by artigo order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroupFoto();
                } else {
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade ,CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and (cast(tabmov.qntenc as REAL)!=0 or cast(tabmov.quantidade as REAL)!=0) group by artigo,lote,nserie order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroupFoto();
                }
            }

            Log.e("Query",DatabaseHandler.myquery);

            if (linhasmov.size()!=0) {


                if(LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("eticadata") ){
                    if (LoginActivity.cortam.startsWith("S")){
                        // codiva is mapped to R.id.pid. The download stores the photo key, the
                        // foto column, in tabmov.codiva, and getView uses that text to load the
                        // picture.
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","movref","movqnt","referencia","qntenc","estado","codiva","movori","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    // Photo lookup order: a local file PATH_FOTOSP/<key>.jpg, then
                                    // urlImg + key + urlExt, then the noimage drawable. Both Glide
                                    // loads are resized to 200x300 and fall back to noimage on
                                    // error.
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","movref","movqnt","movlot","qntenc","qntcxa","codiva","movori","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    }
                } else {
                    if(LoginActivity.dbconnector.startsWith("phc")){
                        // The "phc" variant maps nserie to the qntenc view; photo handling is the
                        // same as above.
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","movref","movqnt","movlot","qntenc","estado","codiva","nserie","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","referencia","movqnt","movlot","movval","qntcxa","codiva","qntenc","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    }
                }
                listadocs.setFocusable(false);
            }
        }


        AppStatus.falartexto(ArmazemDocCargaDocumentoActivity.this, AppStatus.textoaler);

        // Counter text: total picked first, then total ordered, so 3 picked of 5 ordered reads "3
        // / 5  Separadas". COALESCE turns an empty table into 0.
        DatabaseHandler.myquery="SELECT COALESCE(sum(quantidade),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' ";
        HashMap<String, String> qntpik = db.getSumQntPik();
        if (qntpik.size()!=0) {
            mysituacao = qntpik.get("qnt");
        }

        DatabaseHandler.myquery="SELECT COALESCE(sum(qntenc),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' ";
        qntpik = db.getSumQntPik();
        if (qntpik.size()!=0) {
            mysituacao=mysituacao+" / "+qntpik.get("qnt")+"  Separadas";
        }

        txconta.setText(mysituacao);

        DatabaseHandler.myquery="SELECT COALESCE(sum(qntenc),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and CAST(qntenc as REAL)>CAST(quantidade as REAL) ";
        qntpik = db.getSumQntPik();
        if (qntpik.size()!=0) {
            qntpendente=Float.parseFloat(qntpik.get("qnt"));
        } else {
            qntpendente=0f;
        }

        // Every redraw ends by resetting the scan fields and returning focus to inputCod, ready
        // for the next code.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                inputQnt.setText("1");
                inputCod.setText("");
                txtSerie="";
                txtLote="";
                txtValidade="";
                inputCod.requestFocus();

            }

        });

    }

    // Records the scanned product against a matching cargo line; when no line fits,
    // asks the user whether to record it anyway.
    private void inserelinha() {
        // First choice is a line of this code with room for the whole quantity, qntenc >=
        // quantidade + qty. With 10 ordered and 8 picked, a quantity of 2 fits and 3 does not. The
        // queryfilter built by btnLanca keeps lot and serial consistent, and sqlEscapeString
        // quotes the values.
        if (LoginActivity.cortam.startsWith("S")) {
            DatabaseHandler.myquery =
                    "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                            "tipo='" + tipo + "' and (rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                            "cast(qntenc as REAL)>=cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
        } else {
            DatabaseHandler.myquery =
                    "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                            "tipo='" + tipo + "' and (rtrim(artigo)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ") or rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                            "cast(qntenc as REAL)>=cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
        }

        Log.e("Query", DatabaseHandler.myquery);
        HashMap<String, String> chavelinha=db.getChave();

        if (chavelinha.size()!=0) {
            // A found but empty key records nothing and plays the error sound.
            if (chavelinha.get("chave").length()>0) {

                // Adds the quantity to that line; the sixth argument joins tipo and the lot flag,
                // for example "SC1".
                db.updatelinhaSeparacao(tipo, chavelinha.get("chave").toString(), 0, txtSerie, txtLote, tipo+obrigalote, inputQnt.getText().toString().trim(), txtValidade);
                CarregaLinhas();

                AppStatus.Ok(this);
                // After the first recorded line the spinner is hidden, so the document can no
                // longer be changed from it.
                listadocs.setVisibility(View.GONE);
                inputDoc.setVisibility(View.VISIBLE);
                listadocs.setFocusable(false);
                init=1;

               new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputQnt.setText("1");
                        inputCod.setText("");
                        txtSerie="";
                        txtLote="";
                        txtValidade="";
                        inputCod.requestFocus();
                    }
                });

            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputQnt.setText("1");
                        inputCod.setText("");
                        txtSerie="";
                        txtLote="";
                        txtValidade="";
                        inputCod.requestFocus();
                    }
                });
                AppStatus.Wrong(this);
            }

        }
        else {

            // No line has room, so a fallback is tried. With colour/size it looks for a line with
            // strictly more room than the quantity; otherwise it takes any still-open line, which
            // the quantity would overfill.
            if (LoginActivity.cortam.startsWith("S")) {
                DatabaseHandler.myquery =
                        "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                "tipo='" + tipo + "' and (rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                "cast(qntenc as REAL)>cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
            } else {
                DatabaseHandler.myquery =
                        "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                "tipo='" + tipo + "' and (rtrim(artigo)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ") or rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                "cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
            }
            Log.e("Query", DatabaseHandler.myquery);

            chavelinha2=db.getChave();
            String mensagem="A quantidade indicada pode ser rececionada em outra linha de deste produto!!!";
            // If still nothing is found on "sage" or "3bc", any line of the code is accepted, even
            // a complete one, and the message becomes an over-order warning.
            if ((chavelinha2.size()==0) && (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc"))) {
                if (LoginActivity.cortam.startsWith("S")) {
                    DatabaseHandler.myquery =
                            "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                    "tipo='" + tipo + "' and (rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                    "cast(qntenc as REAL)>=cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
                } else {
                    DatabaseHandler.myquery =
                            "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                    "tipo='" + tipo + "' and (rtrim(artigo)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ") or rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                    "cast(qntenc as REAL)>=cast(quantidade as REAL) and estado='9' order by movtam";
                }
                Log.e("Query", DatabaseHandler.myquery);
                chavelinha2 = db.getChave();
                mensagem="A quantidade indicada é superior ao encomendado!!!";
            }

        // Only "sage" and "3bc" record onto the fallback line, and only after the user confirms
        // with Lançar. The message says the product is not in the load when btnLanca found no open
        // line for it.
        if ((chavelinha2.size()!=0) && (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc"))) {
            // An empty fallback key refuses the scan.
            if (chavelinha2.get("chave").length() > 0) {

                if (produtook==0) {
                    mensagem="Este Produto nao esta nas necessidades da carga!";
                }

                new AlertDialog.Builder(this)
                        .setTitle(mensagem)
                        .setMessage("deseja continuar?")

                        .setNeutralButton("Nao", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputQnt.setText("1");
                                        inputCod.setText("");
                                        txtSerie="";
                                        txtLote="";
                                        txtValidade="";
                                        inputCod.requestFocus();
                                    }
                                });

                                AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                            }

                        })

                        .setPositiveButton("Lançar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                db.updatelinhaSeparacao(tipo, chavelinha2.get("chave").toString(),0,txtSerie,txtLote,tipo+obrigalote,inputQnt.getText().toString().trim(),txtValidade);
                                CarregaLinhas();
                                AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
                            }

                        }).show();

            } else {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputQnt.setText("1");
                        inputCod.setText("");
                        txtSerie="";
                        txtLote="";
                        txtValidade="";
                        inputCod.requestFocus();
                    }
                });
                AppStatus.Wrong(this);
            }
        }
        else {
            // Every other case offers to add a new local line for the scan, including other
            // connectors that did find a fallback line. The message names the product when it has
            // no lot or serial rules and no open line; otherwise it names the lot or serial.
            if (produtook==0 && obrigalote.equalsIgnoreCase("0") && obrigaserie.equalsIgnoreCase("0"))
                mensagem="Este Produto nao esta nas necessidades da carga!";
            else
                mensagem="Este lote/noserie na Qnt. indicada nao esta nas necessidades da carga!";
            new AlertDialog.Builder(this)
                    .setTitle(mensagem)
                    .setMessage("deseja continuar?")

                    .setNeutralButton("Nao", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    inputQnt.setText("1");
                                    inputCod.setText("");
                                    txtSerie="";
                                    txtLote="";
                                    txtValidade="";
                                    inputCod.requestFocus();
                                }
                            });

                            AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                        }

                    })

                    .setPositiveButton("Lançar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resolves the code to an article reference through tabcba and then
                            // tabart. If neither knows it, the typed code itself is stored with an
                            // empty description.
                            DatabaseHandler.myquery =
                                    "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                            "(pidcba LIKE "+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+")  ";
                            Log.e("Query",DatabaseHandler.myquery);
                            HashMap<String, String> cbart=db.getCbaDetails();
                            String pega_referencia="";
                            if (cbart.size() != 0) {
                                pega_referencia=cbart.get("cbaref");
                            }

                            if (pega_referencia.length()!=0)
                                DatabaseHandler.myquery =
                                        "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and "+
                                                "CAST(tabart.inativo as REAL)=0 and (pidart LIKE "+DatabaseUtils.sqlEscapeString(pega_referencia.trim())+" )  ";
                            else
                                DatabaseHandler.myquery =
                                        "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and "+
                                                "CAST(tabart.inativo as REAL)=0 and (pidart LIKE "+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+" or artcbp LIKE "+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+" )  ";
                            Log.e("Query",DatabaseHandler.myquery);
                            HashMap<String, String> p=db.getProductDetails();
                            String ref_prod1="";
                            String pega_descricao="";
                            if (p.size() != 0) {
                                ref_prod1=p.get("pidart");
                                pega_descricao=p.get("artdcr");
                            }
                            else {
                                ref_prod1=inputCod.getText().toString().trim();
                            }

                            // The new line has 0 ordered and the typed quantity picked, so for a
                            // positive quantity it never counts as open. chavedoc and movtam take
                            // docstamp so the line stays with the current document; only "phc"
                            // keeps the serial.
                            ContentValues values = new ContentValues();
                            values.put("chavedoc", docstamp);
                            values.put("chavelin", "");
                            values.put("movcor", "");
                            values.put("movtam", docstamp);
                            values.put("artigo", ref_prod1);
                            values.put("descricao", pega_descricao);
                            values.put("qntenc", "0");
                            values.put("quantidade", inputQnt.getText().toString().trim());
                            values.put("estado", "9");
                            values.put("tipo", tipo);
                            values.put("lote", txtLote);
                            values.put("validade", "");
                            values.put("origem", "");
                            values.put("destino", "");
                            values.put("referencia", inputCod.getText().toString());
                            values.put("taxaiva", "0");
                            values.put("desconto", "");
                            values.put("custo", "");
                            values.put("custociva", "");
                            values.put("valiva", "");
                            values.put("valbase", "");
                            values.put("valtotal", "");
                            values.put("datadoc", "");
                            values.put("nif", "");
                            values.put("picking", "");
                            values.put("codiva", "");
                            values.put("operador", "");
                            if (LoginActivity.dbconnector.startsWith("phc")) {
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("nserie", txtSerie);
                            } else {
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("nserie", "");
                            }
                            values.put("dbprofile", LoginActivity.dbprofile);
                            // The handle is opened and closed around this single insert.
                            database = db.getWritableDatabase();

                            database.insert("tabmov", null, values);
                            database.close();

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    inputQnt.setText("1");
                                    inputCod.setText("");
                                    txtSerie="";
                                    txtLote="";
                                    txtValidade="";
                                    inputCod.requestFocus();
                                }
                            });

                            CarregaLinhas();

                            AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
                        }

                    }).show();
        }
        }
    }

	/**
	 * Shows the lots available for the scanned code. OK with a lot asks for the quantity on the
	 * numeric pad, capped by the lot's available quantity, and then calls inserelinha; OK without
	 * a lot resets the scan. Non-sale documents also get an Outro button that takes a lot and
	 * validity typed by hand.
	 */
	private void buscalotes() {
		List<String> finalLotes = new ArrayList<>();
		sqldb = new SqlHandler();
		finalLotes = sqldb.getLotesResult(inputCod.getText().toString().trim(), this, false);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this);
		builder.setTitle("Lotes Ref.: " + inputCod.getText().toString().trim());
		final List<String> finalLotes1 = finalLotes;
		builder.setSingleChoiceItems(
				new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, finalLotes),
				-1,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int wich) {
						// entries come as "lote -- quantidade disponivel"
						String s = finalLotes1.get(wich);
						// Entries without " -- " leave txtLote and maxlote unchanged, so OK then
						// acts on whatever lot was already set.
						if (s.contains(" -- ")) {
							String[] ss = s.split("\\ -- ");
							txtLote = ss[0];
							maxlote = ss[1];
						}
					}
				});

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (txtLote.length() != 0) {
					// embalagem comes from the first unfinished line of the code: " - 12 - (UNI)"
					// when that line has qntenc 12 and caixa UNI. caixa holds the unit of sale
					// stored at download.
					String codigo = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
					DatabaseHandler.myquery = "SELECT caixa as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
							+ "' and (rtrim(artigo)=rtrim(" + codigo + ") or rtrim(referencia)=rtrim("
							+ codigo + ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
					HashMap<String, String> chave;
					chave = db.getChave();
					if (chave.size() != 0) {
						DatabaseHandler.myquery = "SELECT qntenc as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
								+ "' and (rtrim(artigo)=rtrim(" + codigo
								+ ") or rtrim(referencia)=rtrim(" + codigo
								+ ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
						HashMap<String, String> chave1;
						chave1 = db.getChave();
						embalagem = " - " + chave1.get("chave") + " - (" + chave.get("chave") + ")";
					} else {
						embalagem = "";
					}
					// The SPECIAL pad type applies only for one configured company value combined
					// with a unit of UNI.
					int inputtype=NumPadActivity.TEXT;
					if (LoginActivity.empcontrib.equalsIgnoreCase("508608880") && embalagem.contains("(UNI)"))
						inputtype=NumPadActivity.SPECIAL;
					NumPadActivity num=new NumPadActivity();
					num.setAdditionalText("Quantidade"+embalagem);
					num.show(ArmazemDocCargaDocumentoActivity.this, "Teclado Virtual",
							inputtype, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String value) {
									// Accepts only when the typed value does not exceed the
									// lot's available quantity. With maxlote 10, a value of 10 is
									// accepted and 10.5 is refused. A blank value is also refused.
									if (value.trim().length() != 0
											&& Float.parseFloat(maxlote) - Float.parseFloat(value.trim()) >= 0) {
										inputQnt.setText(value.toString());
										inserelinha();
									} else {
										new Handler().post(new Runnable() {
											@Override
											public void run() {
												inputQnt.setText("1");
												inputCod.setText("");
												txtSerie = "";
												txtLote = "";
												txtValidade = "";
												inputCod.requestFocus();
											}
										});
										AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Atenção!!!.\r\nEste Lote não tem quantidade suficiente. Lançe novamente o produto.");
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											inputQnt.setText("1");
											inputCod.setText("");
											txtSerie = "";
											txtLote = "";
											txtValidade = "";
											inputCod.requestFocus();
										}
									});
									Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
									return null;
								}
							});

				} else {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							inputQnt.setText("1");
							inputCod.setText("");
							txtSerie = "";
							txtLote = "";
							txtValidade = "";
							inputCod.requestFocus();
						}
					});
					AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Volte a picar o produto, não selecionou nenhum lote!!!");
				}
			}
		});
		// The Outro button is offered only for non-sale documents.
		if (!tipomov.equalsIgnoreCase("Venda"))
			builder.setNeutralButton("Outro", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					LayoutInflater inflater = LayoutInflater.from(ArmazemDocCargaDocumentoActivity.this);
					View yourCustomView = inflater.inflate(R.layout.dialog_pikqntlotval, null);
					EditText txtqnt = yourCustomView
							.findViewById(R.id.dquantidade);
					EditText txtlote = yourCustomView
							.findViewById(R.id.dlote);
					EditText txtvalidade = yourCustomView
							.findViewById(R.id.dvalidade);
					EditText txtserie = yourCustomView
							.findViewById(R.id.dnserie);
					EditText txtexpartivo = yourCustomView.findViewById(R.id.dcxa);
					EditText txtprice = yourCustomView
							.findViewById(R.id.dpunit);
					txtlote.setHint("Lote");
					txtvalidade.setHint("Validade AAAA-MM-DD");
					txtqnt.setVisibility(View.GONE);
					txtlote.setVisibility(View.VISIBLE);
					txtvalidade.setVisibility(View.VISIBLE);
					txtserie.setVisibility(View.GONE);
					txtexpartivo.setVisibility(View.GONE);
					txtprice.setVisibility(View.GONE);

					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this);
					builder.setTitle("Indique o lote a usar").setView(yourCustomView)
							.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog2, int whichButton2) {
									EditText txtlote1 = yourCustomView
											.findViewById(R.id.dlote);
									EditText txtvalidade1 = yourCustomView
											.findViewById(R.id.dvalidade);
									txtLote = txtlote1.getText().toString().trim();
									txtValidade = txtvalidade1.getText().toString().trim();
									// Used only to log the characters at the dash positions; the
									// guard keeps substring away from short text.
									if (txtValidade.length() >= 8) {
										Log.d("txtValidade1", txtValidade.substring(4, 5));
										Log.d("txtValidade2", txtValidade.substring(7, 8));
									}
									// The validity must have at least eight characters with '-' at
									// positions 4 and 7, as in AAAA-MM-DD, so "12345678" is
									// refused. A valid validity still needs a non-empty lot.
									if (!tipomov.equalsIgnoreCase("Venda")) {
										// validity must follow AAAA-MM-DD
										if (txtValidade.length() < 8 ||
												!txtValidade.substring(4, 5).equalsIgnoreCase("-") ||
												!txtValidade.substring(7, 8).equalsIgnoreCase("-")) {
											AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Deverá inserir a validade corretamente. \nIndique o produto novamente!!!");

										} else {
											if (txtLote.length() > 0) {
												// With quantity prompting on the "sage" connector,
												// the numeric pad opens with posicao 4, which leads
												// to inserelinha; otherwise inserelinha records the
												// quantity already in inputQnt.
												if (LoginActivity.dbconnector.startsWith("sage") && separapede) {
													posicao=4;
													tecladonumerico();
												} else {
													inserelinha();
												}
											} else {
												AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Deverá colocar um lote valido. \nIndique o produto novamente!!!");
											}
										}
									} else {
										if (LoginActivity.dbconnector.startsWith("sage") && separapede) {
											posicao=4;
											tecladonumerico();
										} else {
											inserelinha();
										}
									}
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					builder.show();


				}
			});
		final AlertDialog alertDialog = builder.create();
		Window window = alertDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.white);
		alertDialog.show();
	}

	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the numeric pad with a prompt chosen by posicao. For 3 and 4 the prompt includes the
	 * first unfinished line of the scanned code: its remaining quantity for 3 or its ordered
	 * quantity for 4, plus its unit of sale. Confirming stores the value in inputQnt and continues
	 * the scan; cancelling clears the fields.
	 */
	private void tecladonumerico() {
		NumPadActivity num = new NumPadActivity();
		if (posicao==1) {
			String additionalText ="Identificador";
			num.setAdditionalText(additionalText);
		} else if (posicao==2) {
			String additionalText ="Referencia";
			num.setAdditionalText(additionalText);
		} else if (posicao==3) {
			String codigo = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
			DatabaseHandler.myquery = "SELECT caixa as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
					+ "' and (rtrim(artigo)=rtrim(" + codigo + ") or rtrim(referencia)=rtrim("
					+ codigo + ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
			HashMap<String, String> chave;
			chave = db.getChave();
			if (chave.size() != 0) {
				// Remaining = qntenc - quantidade of that line: with 10 ordered and 4 picked the
				// prompt shows 6, followed by " - (CX)" when caixa is CX. The unit part is left
				// out when caixa is blank, and a ".000" in the value is shortened to ".00".
				DatabaseHandler.myquery = "SELECT CAST(qntenc as REAL)-CAST(quantidade as REAL) as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
						+ "' and (rtrim(artigo)=rtrim(" + codigo
						+ ") or rtrim(referencia)=rtrim(" + codigo
						+ ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
				HashMap<String, String> chave1;
				chave1 = db.getChave();
				embalagem = " : " + chave1.get("chave").replace(".000", ".00") + (chave.get("chave").trim().length() != 0 ? " - (" + chave.get("chave") + ")" : "");
			} else {
				embalagem = "";
			}
			String additionalText ="Quantidade" + embalagem;
			num.setAdditionalText(additionalText);
		} else if (posicao==4) {
			String codigo = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
			DatabaseHandler.myquery = "SELECT caixa as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
					+ "' and (rtrim(artigo)=rtrim(" + codigo + ") or rtrim(referencia)=rtrim("
					+ codigo + ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
			HashMap<String, String> chave;
			chave = db.getChave();
			if (chave.size() != 0) {
				DatabaseHandler.myquery = "SELECT qntenc as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
						+ "' and (rtrim(artigo)=rtrim(" + codigo
						+ ") or rtrim(referencia)=rtrim(" + codigo
						+ ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
				embalagem = " : " + db.getChave().get("chave") + " - (" + chave.get("chave") + ")";
			} else {
				embalagem = "";
			}
			String additionalText ="Quantidade" + embalagem;
			num.setAdditionalText(additionalText);
		}
		int inputtype=NumPadActivity.TEXT;
		if (LoginActivity.empcontrib.equalsIgnoreCase("508608880") && embalagem.contains("(UNI)"))
			inputtype=NumPadActivity.SPECIAL;
		num.show(this, "Teclado Virtual",inputtype, new NumPadActivity.numbPadInterface() {
			@Override
			public String numPadInputValue(String value) {
				// posicao 3 comes from the focus listener before btnLanca has run, so it clicks
				// btnLanca to validate. posicao 4 comes after btnLanca has run, so inserelinha is
				// called directly.
				if (posicao == 3) {
					inputQnt.setText(value.toString());
					btnLanca.performClick();
				} else if (posicao == 4) {
					inputQnt.setText(value.toString());
					inserelinha();
				}
				return null;
			}

			@Override
			public String numPadCanceled() {
				// Cancelling empties the quantity field, whereas the other resets put 1 in it.
				if (posicao == 3 || posicao == 4) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							inputQnt.setText("");
							inputCod.setText("");
							txtSerie = "";
							txtLote = "";
							txtValidade = "";
							inputCod.requestFocus();
						}
					});
				}
				Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
				return null;
			}
		});
	}

	/**
	 * Starts SyncDocumentosSQL for the current document. With recovered rows, it first asks
	 * whether to discard them and import again. The server must answer and no other sync may be
	 * running (runningsync "0"). On "sage" sales, except for one configured company value, the box
	 * number is asked first. The wake lock taken here is released in the task's onPostExecute.
	 */
	private void downloaddoc() {
		if (MainScreenActivity.tenhodados == 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
					.setTitle("Já tem dados no dispositivo, deseja apagar os mesmo e voltar a importar?")
					.setMessage("Deseja continuar?")
					.setNeutralButton("Nao", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
								if (MainScreenActivity.runningsync.startsWith("0")) {
									if (LoginActivity.dbconnector.startsWith("sage") && tipomov.equalsIgnoreCase("Venda")
											&& !LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
										LayoutInflater inflater = LayoutInflater.from(ArmazemDocCargaDocumentoActivity.this);
										View yourCustomView = inflater.inflate(R.layout.dialog_obs, null);

										final EditText tipodoc = (EditText) yourCustomView.findViewById(R.id.obs);
										tipodoc.setHint("Caixa");

										AlertDialog.Builder builder;
										builder = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this);
										builder.setTitle("Insira o numero da caixa").setView(yourCustomView)
												.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog2, int whichButton2) {
														EditText doctipo = (EditText) yourCustomView.findViewById(R.id.obs);
														caixa = doctipo.getText().toString().trim();
														if (caixa.length() >= 0) {
															pullWakeLock();
															new SyncDocumentosSQL().execute();
														} else {
															AppStatus.Toast(ArmazemDocCargaDocumentoActivity.this, "Receber Cancelado, Caixa Inválida.");
														}
													}
												}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										});
										AlertDialog alert = builder.create();
										alert.show();
									} else {
										pullWakeLock();
										new SyncDocumentosSQL().execute();
									}
								} else {
									Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
							}
                        }
					});
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		} else {
			if (AppStatus.getInstance(this).isServerAvailable()) {
				if (MainScreenActivity.runningsync.startsWith("0")) {
					if (LoginActivity.dbconnector.startsWith("sage") && tipomov.equalsIgnoreCase("Venda")
							&& !LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
						LayoutInflater inflater = LayoutInflater.from(this);
						View yourCustomView = inflater.inflate(R.layout.dialog_obs, null);

						final EditText tipodoc = (EditText) yourCustomView.findViewById(R.id.obs);
						tipodoc.setHint("Caixa");

						AlertDialog.Builder builder;
						builder = new AlertDialog.Builder(this);
						builder.setTitle("Insira o numero da caixa").setView(yourCustomView)
								.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog2, int whichButton2) {
										EditText doctipo = (EditText) yourCustomView.findViewById(R.id.obs);
										caixa = doctipo.getText().toString().trim();
										if (caixa.length() >= 0) {
											pullWakeLock();
											new SyncDocumentosSQL().execute();
										} else {
											AppStatus.Toast(ArmazemDocCargaDocumentoActivity.this, "Receber Cancelado, Caixa Inválida.");
										}
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						pullWakeLock();
						new SyncDocumentosSQL().execute();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows z. OK closes the remote connection and finishes the screen unless z starts with
	 * "Erro", so after a failed send the screen and its rows stay for another try.
	 */
	public void Mensagem() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Sincronização");
		alertDialog.setMessage(z);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!z.startsWith("Erro")) {
					try {
						if (con != null) con.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					finish();
				}
			}
		});

		alertDialog.show();
	}

    /**
     * Keeps the screen on, dimmed, during a download or send. Each call creates and acquires a new
     * lock and replaces the reference in mWakeLock.
     */
    public void pullWakeLock()
    {
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Releases the lock taken by the last pullWakeLock; it needs a prior pull, because before one
     * mWakeLock is null.
     */
    public void releaseWakeLock()
    {
        mWakeLock.release();
    }

    /**
     * Shows four actions: article card, receive, launch and send; opt4 and opt5 stay hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem item;

            item = menu.findItem(R.id.opt0);
            item.setIcon(R.drawable.men_ic_package_variant);
            item.setTitle("Artigo");
            item.setVisible(true);
            item = menu.findItem(R.id.opt1);
            item.setIcon(R.drawable.ic_action_download);
            item.setTitle("Receber");
            item.setVisible(true);
            item = menu.findItem(R.id.opt2);
            item.setIcon(R.drawable.ic_action_accept);
            item.setTitle("Lancar");
            item.setVisible(true);
            item = menu.findItem(R.id.opt3);
            item.setIcon(R.drawable.ic_action_upload);
            item.setTitle("Enviar");
            item.setVisible(true);
            item = menu.findItem(R.id.opt4);
            item.setIcon(R.drawable.ic_action_share);
            item.setVisible(false);
            item = menu.findItem(R.id.opt5);
            item.setIcon(R.drawable.ic_action_accept);
            item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // opt0 opens the article editor with an empty pid and name, flagged with PIDENC "X".
            case R.id.opt0:
                Intent i3 = new Intent(getApplicationContext(), EditProductActivity.class);
                i3.putExtra("pid", "");
                i3.putExtra("name", "");
                i3.putExtra("PIDENC", "X");
                startActivity(i3);

                return true;
            case R.id.opt1:
                this.downloaddoc();
                // Handle item selection
                return true;

            case R.id.opt2:
                // Handle item selection
                return true;
            // Send reuses the checks of btnEnvia by clicking it.
            case R.id.opt3:

                btnEnvia.performClick();
                // Handle item selection
                return true;
            case R.id.opt4:
                // Handle item selection
                return true;
            case R.id.opt5:
                // Handle item selection
                return true;
            case android.R.id.home:
                Sair();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With recovered rows (tenhodados 1), leaving asks whether to delete them. Sim removes this
     * tipo's rows and Não keeps them for recovery next time; both close the remote connection and
     * finish. Otherwise the screen finishes at once.
     */
    private void Sair() {
        if (MainScreenActivity.tenhodados==1) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Sair?");
            alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");
            alertDialog.setButton("Não",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                if (con != null) {
                                    con.close();
                                }

                            } catch (SQLException se) {
                                se.printStackTrace();
                            }
                            finish();
                        }
                    });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    db.deletedocMovTipo(LoginActivity.dbprofile, tipo);

                    try {
                        if (con != null) {
                            con.close();
                        }

                    } catch (SQLException se) {
                        se.printStackTrace();
                    }
                    finish();

                }
            });
            alertDialog.show();
        }
        else {
            finish();
        }
    }

    /**
     * Asks how to send. One configured company value gets only the API path. Everyone else gets
     * Sim for direct SQL updates, on "sage", "3bc" and "phc" only, plus an API button on "sage".
     * Each path needs the server and rows from getCurMovforSync, and takes the wake lock before
     * starting its task.
     */
    private void Enviadados()
    {
        if (LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
            new AlertDialog.Builder(this)
                    .setTitle("Finalizar?")
                    .setMessage("Deseja Criar o documento via API?")
                    .setPositiveButton("API", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Positive");
                            // The API path is refused while lots are disabled.
                            if (naopedelotes)
                            {
                                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Não pode usar esta função, pois tem o uso de lotes desativado.");
                                return;
                            }

                            if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                                // The API needs the "sage" connector and a configured dbapi.
                                if ((LoginActivity.dbconnector.startsWith("sage")==false) || (LoginActivity.dbapi.length()==0))
                                {
                                    Toast.makeText(getApplicationContext(), "API não configurada.", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    cursor = null;
                                    cursor = db.getCurMovforSync();
                                    if ((cursor == null) || (cursor.getCount() == 0))
                                    {

                                            Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        // With open quantity left, the user decides whether the
                                        // origin document closes (fechadocori 1) or stays open
                                        // (0); with nothing pending it closes.
                                        if (qntpendente>0)
                                        {
                                            android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).create();
                                            alertDialog.setTitle("Aviso?");
                                            alertDialog.setMessage("O documento ainda tem artigos por separar, deseja fechar o documento?");
                                            alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "Sim",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            fechadocori=1;
                                                            // The current orientation is locked before the task
                                                            // starts, so rotating the device does not recreate
                                                            // the activity while the task and its dialog run.
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                //We are in portrait mode, so set this screen to portrat
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                //We are in landscape mode, so set this screen to landscape
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }
                                                            pullWakeLock();

                                                            Log.e("Envio", "Enviar e fechar documento");
                                                            new EnviaDocumentoSAGE().execute();

                                                        }
                                                    });
                                            alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, "Nao",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            fechadocori=0;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                //We are in portrait mode, so set this screen to portrat
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                //We are in landscape mode, so set this screen to landscape
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }
                                                            pullWakeLock();
                                                            Log.e("Envio", "Enviar e manter documento");
                                                            new EnviaDocumentoSAGE().execute();
                                                        }
                                                    });
                                            alertDialog.show();
                                    }
                                        else {
                                            fechadocori=1;
                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                //We are in portrait mode, so set this screen to portrat
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            } else {
                                                //We are in landscape mode, so set this screen to landscape
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                            }
                                            pullWakeLock();

                                            Log.e("Envio", "Enviar e fechar documento");
                                            new EnviaDocumentoSAGE().execute();
                                        }
                                    }
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Negative");
                        }
                    }).show();
        }
        else
        {
            // The neutral button is labelled API only on "sage"; on other connectors its label is
            // empty.
            String label= "";
            if (LoginActivity.dbconnector.startsWith("sage")) {
                label= "API";
            }
            new AlertDialog.Builder(this)
                    .setTitle("Finalizar?")
                    .setMessage("Deseja Enviar para Servidor?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Positive");
                            if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
				                if ((LoginActivity.dbconnector.startsWith("sage")==true) ||  (LoginActivity.dbconnector.startsWith("3bc")==true) || (LoginActivity.dbconnector.startsWith("phc")==true)) {
                                    cursor = null;
                                    cursor = db.getCurMovforSync();
                                    if ((cursor == null) || (cursor.getCount() == 0)) {
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    } else {
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            //We are in portrait mode, so set this screen to portrat
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            //We are in landscape mode, so set this screen to landscape
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                        pullWakeLock();

                                        Log.e("Vou enviar", "Enviar");
                                        new EnviaDocumento().execute();

                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Conector não suportado.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNeutralButton(label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Neutral");
	                        if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                                if ((LoginActivity.dbconnector.startsWith("sage")==false) || (LoginActivity.dbapi.length()==0))
                                {
                                    Toast.makeText(getApplicationContext(), "API não configurada.", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    cursor = null;
                                    cursor = db.getCurMovforSync();
                                    if ((cursor == null) || (cursor.getCount() == 0)) {
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    } else {
                                        // This path asks about closing the origin document
                                        // whatever qntpendente is.
                                        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).create();
                                        alertDialog.setTitle("Aviso?");
                                        alertDialog.setMessage("O documento ainda tem artigos por separar, deseja fechar o documento?");
                                        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "Sim",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        fechadocori=1;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            //We are in portrait mode, so set this screen to portrat
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            //We are in landscape mode, so set this screen to landscape
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        pullWakeLock();

                                                        Log.e("Envio", "Enviar e fechar documento");
                                                        new EnviaDocumentoSAGE().execute();

                                                    }
                                                });
                                        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, "Nao",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        fechadocori=0;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            //We are in portrait mode, so set this screen to portrat
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            //We are in landscape mode, so set this screen to landscape
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        pullWakeLock();
                                                        Log.e("Envio", "Enviar e manter documento");
                                                        new EnviaDocumentoSAGE().execute();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Negative");
                        }
                    }).show();

        }
    }

    /**
     * Posts a JSON body asynchronously with OkHttp. The reply body is read on the network thread
     * and parsed on the UI thread into resultado2. A reply that is not a JSON object leaves
     * resultado2 unchanged, and a failure only cancels the call.
     */
    void postRequest(String postUrl, String postBody) throws IOException {

        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, postBody);

        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancel the post on failure.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can only be read once
                final String myResponse= response.body().string();
                Log.d("TAG", myResponse);
                ArmazemDocCargaDocumentoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            resultado2 = json.toString();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Lets the user pick which open line of the scanned code receives the scan. The choices start
     * with a Nenhum entry followed by one entry per open line, and queryfilter is rebuilt to
     * require or exclude a serial and a lot. OK records the quantity on the chosen line's key.
     */
    public void alertSingleChoiceItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Indique o produto a substituir!");

        List<String> choices = new ArrayList<String>();
        if (LoginActivity.cortam.startsWith("S")) {
            DatabaseHandler.myquery = "SELECT movcor as chave,artigo,descricao,nserie FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile.replace("'", "''") + "' and tipo='" + tipo.replace("'", "''") + "' and (rtrim(referencia)=rtrim('" + inputCod.getText().toString().trim().replace("'", "''") + "'))  and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
        }
        else {
            queryfilter = "";
            if (txtSerie.trim().length() != 0)
                queryfilter = queryfilter + " and nserie!=''";
            else
                queryfilter = queryfilter + " and nserie=''";
            if (txtLote.trim().length() != 0)
                queryfilter = queryfilter + " and lote!=''";
            else
                queryfilter = queryfilter + " and lote=''";

            DatabaseHandler.myquery = "SELECT movcor as chave,artigo,descricao,nserie,lote FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile.replace("'", "''") + "' and tipo='" + tipo.replace("'", "''") + "' and (rtrim(artigo)=rtrim('" + inputCod.getText().toString().trim().replace("'", "''") + "') or rtrim(referencia)=rtrim('" + inputCod.getText().toString().trim().replace("'", "''") + "')) " + queryfilter + " and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
        }
        Log.e("Query",DatabaseHandler.myquery);

        choices.add("0 - Nenhum - 0 - ");
        resultado3 = "";
        cursor = null;
        cursor = db.getRegistos();
        String vpart1;
        String vpart2;
        String vpart3;
        String linha;

        if ((cursor != null) && (cursor.getCount()!=0)) {
            if (cursor.moveToFirst()) {
                do {
                    vpart1 = cursor.getString(1).trim();
                    vpart2 = cursor.getString(3).trim();
                    vpart3 = cursor.getString(4).trim();
                    // Each entry reads "artigo - nserie - lote\n - key". A1 with no serial, lot L9
                    // and key K7 gives "A1 -  - L9\n - K7", which splits into A1, empty, L9 and
                    // K7, so parts[3] is the key.
                    linha = vpart1 + " - " + vpart2 +" - " + vpart3 + "\n - " + cursor.getString(0).trim();

                    if (linha.length()>3)
                        choices.add(linha);
                }while (cursor.moveToNext());
            }
        }
        builder.setSingleChoiceItems(new ArrayAdapter(getApplicationContext(),
                        R.layout.list_moradas, choices),
                -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        resultado3=choices.get(item);
                        parts = resultado3.split("\\ - ");
                        Log.e("Query",parts[0]);
                        Log.e("Query",parts[1]);
                        Log.e("Query",parts[2]);
                        Log.e("Query",parts[3]);

                    }
                });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!resultado3.isEmpty()) {
                    // A key of one character or less is refused with the error sound.
                    if (parts[3].trim().length()>1) {
                        String vpart3;
                        if (txtSerie.trim().length()!=0)
                            vpart3=txtSerie;
                        else {
                            if (txtLote.trim().length()!=0)
                                vpart3=txtLote;
                        }
                        // The chosen entry's text goes where inserelinha passes tipo+obrigalote.
                        db.updatelinhaSeparacao(tipo, parts[3].trim(), 0, txtSerie, txtLote, resultado3, inputQnt.getText().toString().trim(), txtValidade);
                        CarregaLinhas();
                        AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
                    } else {
                        AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                    }
                }
                else {
                    AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                }
            }
        });

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);
        dialog.show();
    }

    /**
     * Downloads the lines of the selected document from the remote database into tabmov. It opens
     * its own connection, builds a connector-specific query from chavefull or chavedoc, and
     * replaces this profile's rows of tipo inside one local transaction, reporting through z and
     * erros. onPostExecute adopts the downloaded document key, releases the wake lock, frees
     * runningsync and redraws.
     */
    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... strings) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                ArmazemDocCargaDocumentoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
                if(manager.getDefaultDisplay().getRotation() == Surface.ROTATION_90){

                    ArmazemDocCargaDocumentoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {

                    ArmazemDocCargaDocumentoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

            // This connection belongs to the task alone and is closed at its end, separately from
            // con.
            connectionClass = new SqlConnectionClass();
            Connection conn = connectionClass.CONN();
            // runningsync "1" blocks another download from downloaddoc until onPostExecute sets it
            // back to "0".
            MainScreenActivity.runningsync = "1";

            // The local handle is opened here and closed after the insert loop.
            database = db.getWritableDatabase();

            ps = null;
            rs = null;
            erro = 0;

            try {
                if (conn == null) {
                    z = "Erro ao ligar ao SQL server";
                    Log.e("Log", z);
                    erros = erros + z + "\n";
                    erro = 1;
                } else {

                    z = "Recebendo Dados";
                    publishProgress(z);
                    Log.e("Log", z);
                    Log.e("Log", chavedoc);
                    System.out.println(chavedoc.indexOf("] - ") + 1);
                    System.out.println(chavefull);
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // The key up to and including "]" is compared with the server's "doc
                        // [number]" text, so "FT | S1 [15] - X" gives "FT | S1 [15]". A key
                        // without "] - " gives an empty string here.
                        String chavedocinterno = chavefull.substring(0, chavefull.indexOf("] - ") + 1).replace("'", "''");
                        if (tipomov.equalsIgnoreCase("Venda")) {
                            // Sales (DAD_MOV V) and purchases (C) differ only in the movement and
                            // the line order. Both take lines still open, with artqnt as the
                            // remaining quantity and pickedqnt as the quantity already loaded.
                            SqlConnectionClass.sqlquery = "SELECT ART.ART_EMB as qntcxa,DAD_CHV as documento,'' as foto,'' as lote,'' as nserie," +
                                    "DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+'] - '+RTRIM(DAD_NOM) as chavedoc \n" +
                                    ",LIN_CHV as chavelin , LIN_DCR AS artdcr, RTRIM(ART.ART_REF) AS artref,RTRIM(ART_CBP) as codbar ," +
                                    "LIN_QNT-LIN_QN2 as artqnt ,LIN_QN2 as pickedqnt  \n" +
                                    ",LIN_PRC as UnitPrice,LIN_DSC as DiscountPercent,DAD_VEN as SalesmanID,DAD_ENT as entidade,LIN_UNI as UnitOfSaleID \n" +
                                    ",ART.ART_EMB as PackQuantity,ART.ART_EMB as Units, ART.ART_EMB as DestinationUnits, ART_LOC as BinLocation \n" +
                                    "FROM ENC as cab inner join lie as det on cab.DAD_CHV=det.LIN_DAD inner join ART on ART.ART_REF=det.ART_REF \n" +
                                    "WHERE DAD_MOV='V' and dad_est=1 and det.LIN_QNT>lin_sat+lin_nsat and DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+']'='" + chavedocinterno + "' \n" +
                                    "AND LIN_QNT-LIN_QN2>0 order by ART_LOC ASC,ART_SFA,ART_DCR,LIN_CHV ASC\n";
                        } else {
                            SqlConnectionClass.sqlquery = "SELECT ART.ART_EMB as qntcxa,DAD_CHV as documento,'' as foto,'' as lote,'' as nserie," +
                                    "DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+'] - '+RTRIM(DAD_NOM) as chavedoc \n" +
                                    ",LIN_CHV as chavelin , LIN_DCR AS artdcr, RTRIM(ART.ART_REF) AS artref,RTRIM(ART_CBP) as codbar ," +
                                    "LIN_QNT-LIN_QN2 as artqnt ,LIN_QN2 as pickedqnt  \n" +
                                    ",LIN_PRC as UnitPrice,LIN_DSC as DiscountPercent,DAD_VEN as SalesmanID,DAD_ENT as entidade,LIN_UNI as UnitOfSaleID \n" +
                                    ",ART.ART_EMB as PackQuantity,ART.ART_EMB as Units, ART.ART_EMB as DestinationUnits, ART_LOC as BinLocation \n" +
                                    "FROM ENC as cab inner join lie as det on cab.DAD_CHV=det.LIN_DAD inner join ART on ART.ART_REF=det.ART_REF \n" +
                                    "WHERE DAD_MOV='C' and dad_est=1 and det.LIN_QNT>lin_sat+lin_nsat and DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+']'='" + chavedocinterno + "' \n" +
                                    "AND LIN_QNT-LIN_QN2>0 order by ART_LOC ASC,ART_SFA,ART_DCR,LIN_CHV DESC\n";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        String chavedocinterno = chavefull.substring(0, chavefull.indexOf("] - ") + 1).replace("'", "''");
                        String caixaquery = String.valueOf(caixa).replace("'", "''");
                        // ordembin sorts by bin location; for one configured company value the
                        // bins are sorted in descending order.
                        String ordembin = "BinLocation,BinLocation2,orderBin,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC\n" +
                                ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                        if (tipomov.equalsIgnoreCase("Venda")) {
                            if (LoginActivity.empcontrib.equals("513237909")) {
                                ordembin = "BinLocation DESC,BinLocation2 DESC,orderBin,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC\n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                            }
                        } else {
                            if (LoginActivity.empcontrib.equals("513237909")) {
                                ordembin = "BinLocation DESC,BinLocation2 DESC,orderBin,BuyTransaction.TransDocument,BuyTransaction.TransDocNumber ASC\n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                            } else {
                                ordembin = "BinLocation,BinLocation2,orderBin,BuyTransaction.TransDocument,BuyTransaction.TransDocNumber ASC\n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                            }
                        }

                        System.out.println(chavedocinterno);
                        // Before the line query, this batch writes the box into
                        // Mega_Caixas_Expedicao when that table exists and into the sale's
                        // RegistrationPlate. It also creates Custom_Config with its default rows
                        // when missing, and those rows feed the documento text.
                        SqlConnectionClass.sqlquery = " IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Caixas_Expedicao') \n" +
                                "BEGIN\n" +
                                "Update Mega_Caixas_Expedicao set DocAssociado='" + chavedocinterno + "' where Armazem=1 and Caixa='" + caixaquery + "';\n" +
                                "END\n" +
                                "update SaleTransaction set RegistrationPlate='" + caixaquery + "',RectificationMotive='' where SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "';\n" +
                                "IF NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Custom_Config')BEGIN\n" +
                                "CREATE TABLE [dbo].[Custom_Config](\n" +
                                "[id] [int] IDENTITY(1,1) NOT NULL,\n" +
                                "[Tipo] [nvarchar](50) NULL,\n" +
                                "[Valor] [nvarchar](max) NULL,\n" +
                                " CONSTRAINT [PK_Custom_Config_1] PRIMARY KEY CLUSTERED \n" +
                                "(\n" +
                                "[id] ASC\n" +
                                ")WITH (PAD_INDEX = OFF, STATISTICS_NORECOMPUTE = OFF, IGNORE_DUP_KEY = OFF, ALLOW_ROW_LOCKS = ON, ALLOW_PAGE_LOCKS = ON, OPTIMIZE_FOR_SEQUENTIAL_KEY = OFF) ON [PRIMARY]\n" +
                                ") ON [PRIMARY] TEXTIMAGE_ON [PRIMARY]\n" +
                                "END\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieOSS') insert into Custom_Config (Tipo,Valor) values ('SerieOSS','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieDEF') insert into Custom_Config (Tipo,Valor) values ('SerieDEF','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocPre') insert into Custom_Config (Tipo,Valor) values ('DocPre','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepVnd') insert into Custom_Config (Tipo,Valor) values ('DocSepVnd','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepCmp') insert into Custom_Config (Tipo,Valor) values ('DocSepCmp','FCO')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='FechaSep') insert into Custom_Config (Tipo,Valor) values ('FechaSep','0')\n";

                        if (tipomov.equalsIgnoreCase("Venda")) {
                            if (LoginActivity.cortam.startsWith("S")) {
                                // documento joins serial, document, number, tender, payment,
                                // address, contract reference, target document type, target series
                                // and FechaSep with " - ". EnviaDocumentoSAGE reads these back by
                                // position, so no part may contain " - ". A numeric Comments value
                                // counts as already loaded and is subtracted from the remaining
                                // quantity.
                                SqlConnectionClass.sqlquery += "\nSELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(SaleTransaction.TransSerial,' - ',SaleTransaction.TransDocument,' - ',SaleTransaction.TransDocNumber,' - ',SaleTransaction.TenderID,' - ',SaleTransaction.PaymentID,' - ',SaleTransaction.PartyAddressID,' - ',SaleTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepVnd'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=SaleTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",CASE WHEN len((det.ColorID))!=0 THEN CONCAT(det.ItemID,'" + MainScreenActivity.urlSep.trim() + "',det.colorid) ELSE det.ItemID END as foto \n" +
                                        ",'' as lote,'' as nserie,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '+Customer.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin \n" +
                                        ",det.Description+'\n '+Size.Description+' - '+Color.Description as artdcr,det.ItemID as artref,CASE WHEN POSIdentity.PosItemID is not null THEN POSIdentity.PosItemID ELSE (select top 1 cba from ( \n" +
                                        "SELECT art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)+dbo.sfn_ean_chkdigit(CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)) as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)<3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)=3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(8))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba \n" +
                                        "from item as art inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID and (len(art.barcode)=8) \n" +
                                        ") as a)  END as codbar,(det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END as artqnt, CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END as pickedqnt \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID\n" +
                                        ",Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin,\n" +
                                        "(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "from SaleTransaction inner join SaleTransactionDetails as det on det.TransSerial=SaleTransaction.TransSerial and det.TransDocument=SaleTransaction.TransDocument and det.TransDocNumber=SaleTransaction.TransDocNumber " +
                                        "inner join Item on Item.ItemID =det.[ItemID] inner join Customer on SaleTransaction.PartyID=Customer.PartyID inner join Color on det.ColorID=Color.ColorID inner join Size on det.SizeID=Size.SizeID left join " +
                                        "POSIdentity on det.ItemID=PosIdentity.ItemID and det.ColorID=PosIdentity.ColorID and det.SizeID=PosIdentity.SizeID \n" +
                                        "WHERE  det.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and det.ItemID not in (select Item.ItemID from Item where ItemType>1) AND det.[TransactionDetailClosed] = 0 and SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            } else {
                                // Without colour/size, the remaining quantity is counted in Units
                                // when UnitConversion is not 1, and a CX unit of sale takes its
                                // barcode from posIdentity.
                                SqlConnectionClass.sqlquery += "SELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(SaleTransaction.TransSerial,' - ',SaleTransaction.TransDocument,' - ',SaleTransaction.TransDocNumber,' - ',SaleTransaction.TenderID,' - ',SaleTransaction.PaymentID,' - ',SaleTransaction.PartyAddressID,' - ',SaleTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepVnd'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=SaleTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",'' as foto,'' as lote,'' as nserie,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '+Customer.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin , det.Description AS artdcr, det.ItemID AS artref,CASE WHEN det.UnitOfSaleID='CX' THEN ISNULL((select top 1 PosItemID from posIdentity where posIdentity.ItemID=det.ItemID and posIdentity.UnitOfMeasure=det.UnitOfSaleID),'') ELSE Item.Barcode END as codbar \n" +
                                        ",CAST(CASE WHEN det.UnitConversion=1 THEN (det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END \n" +
                                        "ELSE (det.Units-det.DestinationUnits)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END END as DECIMAL(7,2)) as artqnt \n" +
                                        ",CASE WHEN det.UnitConversion=1 THEN CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END \n" +
                                        "ELSE CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END END as pickedqnt  \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID,det.PackQuantity,det.Units,det.DestinationUnits,Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) ) \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin \n" +
                                        ",(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "FROM SaleTransaction inner join SaleTransactionDetails as det on det.TransSerial=SaleTransaction.TransSerial and det.TransDocument=SaleTransaction.TransDocument and det.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "inner join Item on Item.ItemID =det.ItemID ,Customer WHERE det.PartyID=Customer.PartyID AND det.[TransactionDetailClosed] = 0 \n" +
                                        "and SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            }
                        } else {
                            if (LoginActivity.cortam.startsWith("S")) {
                                SqlConnectionClass.sqlquery += " \nSELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(BuyTransaction.TransSerial,' - ',BuyTransaction.TransDocument,' - ',BuyTransaction.TransDocNumber,' - ',BuyTransaction.TenderID,' - ',BuyTransaction.PaymentID,' - ',BuyTransaction.PartyAddressID,' - ',BuyTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepCmp'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=BuyTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",CASE WHEN len((det.ColorID))!=0 THEN CONCAT(det.ItemID,'" + MainScreenActivity.urlSep.trim() + "',det.colorid) ELSE det.ItemID END as foto \n" +
                                        ",'' as lote,'' as nserie,BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+'] - '+Supplier.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin \n" +
                                        ",det.Description+'\n '+Size.Description+' - '+Color.Description as artdcr,det.ItemID as artref,CASE WHEN POSIdentity.PosItemID is not null THEN POSIdentity.PosItemID ELSE (select top 1 cba from ( \n" +
                                        "SELECT art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)+dbo.sfn_ean_chkdigit(CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)) as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)<3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)=3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(8))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba \n" +
                                        "from item as art inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID and (len(art.barcode)=8) \n" +
                                        ") as a)  END as codbar,(det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END as artqnt, CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END as pickedqnt \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID\n" +
                                        ",Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin,\n" +
                                        "(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "from BuyTransaction inner join BuyTransactionDetails as det on det.TransSerial=BuyTransaction.TransSerial and det.TransDocument=BuyTransaction.TransDocument and det.TransDocNumber=BuyTransaction.TransDocNumber " +
                                        "inner join Item on Item.ItemID =det.[ItemID] inner join Supplier on BuyTransaction.PartyID=Supplier.SupplierID inner join Color on det.ColorID=Color.ColorID inner join Size on det.SizeID=Size.SizeID left join " +
                                        "POSIdentity on det.ItemID=PosIdentity.ItemID and det.ColorID=PosIdentity.ColorID and det.SizeID=PosIdentity.SizeID \n" +
                                        "WHERE  det.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and det.ItemID not in (select Item.ItemID from Item where ItemType>1) AND det.[TransactionDetailClosed] = 0 and BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            } else {
                                SqlConnectionClass.sqlquery += "SELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(BuyTransaction.TransSerial,' - ',BuyTransaction.TransDocument,' - ',BuyTransaction.TransDocNumber,' - ',BuyTransaction.TenderID,' - ',BuyTransaction.PaymentID,' - ',BuyTransaction.PartyAddressID,' - ',BuyTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepCmp'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=BuyTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",'' as foto,'' as lote,'' as nserie,BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+'] - '+Supplier.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin , det.Description AS artdcr, det.ItemID AS artref,CASE WHEN det.UnitOfSaleID='CX' THEN ISNULL((select top 1 PosItemID from posIdentity where posIdentity.ItemID=det.ItemID and posIdentity.UnitOfMeasure=det.UnitOfSaleID),'') ELSE Item.Barcode END as codbar \n" +
                                        ",CAST(CASE WHEN det.UnitConversion=1 THEN (det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END \n" +
                                        "ELSE (det.Units-det.DestinationUnits)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END END as DECIMAL(7,2)) as artqnt \n" +
                                        ",CASE WHEN det.UnitConversion=1 THEN CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END \n" +
                                        "ELSE CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END END as pickedqnt  \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID,det.PackQuantity,det.Units,det.DestinationUnits,Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) ) \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin \n" +
                                        ",(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "FROM BuyTransaction inner join BuyTransactionDetails as det on det.TransSerial=BuyTransaction.TransSerial and det.TransDocument=BuyTransaction.TransDocument and det.TransDocNumber=BuyTransaction.TransDocNumber \n" +
                                        "inner join Item on Item.ItemID =det.ItemID ,Supplier WHERE det.PartyID=Supplier.SupplierID AND det.[TransactionDetailClosed] = 0 \n" +
                                        "and BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            }
                        }
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // A document code above 1000 selects the ft/fi tables with ndoc = code -
                        // 1000; otherwise the bo/bi tables are used. A line with a serial counts
                        // as 1 and is kept only while its u_carga is still 0.
                        if (Float.parseFloat(MainScreenActivity.docsatenc) > 1000) {
                            SqlConnectionClass.sqlquery = "SELECT fi.armazem as armazem,'' as foto,ft.ftano as ano,ft.no as entidade,ft.ndoc as documento,rtrim(ft.ftstamp) as chavedoc," +
                                    "rtrim(fi.fistamp) as chavelin,CASE WHEN ftma.serie is not null THEN 1 ELSE CAST(fi.qtt-fi.u_qttcrg as decimal(5,1)) END as artqnt,CASE WHEN ftma.serie is not null THEN 1 ELSE CAST(fi.qtt as decimal(5,1)) END as " +
                                    "artqntenc,rtrim(fi.ref) as artref,fi.design as artdcr,CASE WHEN rtrim(fi.codigo)!='' THEN rtrim(fi.codigo) ELSE rtrim(fi.ref) END as codbar ," +
                                    "CASE WHEN ftma.serie is not null THEN ftma.serie ELSE '' END as nserie, fi.lote as lote " +
                                    "FROM ft inner join fi on ft.ftstamp=fi.ftstamp left join ftma on fi.fistamp=ftma.fistamp where fi.qtt>0 and fi.ref<>'' and qtt<>u_qttcrg and " +
                                    "(CASE WHEN ftma.serie is not null THEN ftma.u_carga ELSE '0' END)=0 and ft.fno='" + chavedoc.replace("'", "''") + "' and ft.ndoc=" + MainScreenActivity.docsatenc + "-1000  and stns=0 and fi.ftstamp ='" + String.valueOf(chavefull).replace("'", "''") + "'";

                        } else {
                            SqlConnectionClass.sqlquery = "SELECT bi.armazem as armazem,'' as foto,bo.boano as ano,bo.no as entidade,bo.ndos as documento," +
                                    "rtrim(bo.bostamp) as chavedoc,rtrim(bi.bistamp) as chavelin,CASE WHEN boma.serie is not null THEN 1 ELSE CAST(bi.qtt-bi.u_qttcrg as decimal(5,1)) END as artqnt,CASE WHEN boma.serie is not null THEN 1 ELSE CAST(bi.qtt as decimal(5,1)) END as artqntenc," +
                                    "rtrim(bi.ref) as artref,bi.design as artdcr,CASE WHEN rtrim(bi.codigo)!='' THEN rtrim(bi.codigo) ELSE rtrim(bi.ref) END as codbar ," +
                                    "CASE WHEN boma.serie is not null THEN rtrim(boma.serie) ELSE '' END as nserie, rtrim(bi.lote) as lote " +
                                    "FROM bo inner join bi on bo.bostamp=bi.bostamp left join boma on bi.bistamp=boma.bistamp  where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and qtt<>u_qttcrg and " +
                                    "(CASE WHEN boma.serie is not null THEN boma.u_carga ELSE '0' END)=0 and bo.no='" + chavedoc.replace("'", "''") + "' and bo.ndos='" + MainScreenActivity.docsatenc + "'  and stns=0 and bi.bostamp ='" + String.valueOf(chavefull).replace("'", "''") + "'";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {

                        String chavedocinterno = chavefull.substring(0, chavefull.indexOf("] - ") + 1).replace("'", "''");
                        System.out.println(chavedocinterno);
                        // Same Custom_Config setup, with the current year as the default series
                        // and other default document types.
                        SqlConnectionClass.sqlquery = "IF NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Custom_Config')BEGIN\n" +
                                "CREATE TABLE [dbo].[Custom_Config](\n" +
                                "[id] [int] IDENTITY(1,1) NOT NULL,\n" +
                                "[Tipo] [nvarchar](50) NULL,\n" +
                                "[Valor] [nvarchar](max) NULL,\n" +
                                " CONSTRAINT [PK_Custom_Config_1] PRIMARY KEY CLUSTERED \n" +
                                "(\n" +
                                "[id] ASC\n" +
                                ")WITH (PAD_INDEX = OFF, STATISTICS_NORECOMPUTE = OFF, IGNORE_DUP_KEY = OFF, ALLOW_ROW_LOCKS = ON, ALLOW_PAGE_LOCKS = ON, OPTIMIZE_FOR_SEQUENTIAL_KEY = OFF) ON [PRIMARY]\n" +
                                ") ON [PRIMARY] TEXTIMAGE_ON [PRIMARY]\n" +
                                "END\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieOSS') insert into Custom_Config (Tipo,Valor) values ('SerieOSS',year(getdate()))\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieDEF') insert into Custom_Config (Tipo,Valor) values ('SerieDEF',year(getdate()))\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocPre') insert into Custom_Config (Tipo,Valor) values ('DocPre','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepVnd') insert into Custom_Config (Tipo,Valor) values ('DocSepVnd','SEP')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepCmp') insert into Custom_Config (Tipo,Valor) values ('DocSepCmp','V/FAC')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='FechaSep') insert into Custom_Config (Tipo,Valor) values ('FechaSep','0')\n";

                        if (tipomov.equalsIgnoreCase("Venda")) {
                            SqlConnectionClass.sqlquery += "SELECT CAST(CA_EMB as varchar(4)) as qntcxa,\n" +
                                    "CONCAT(cab.strCodExercicio,' - ',cab.strAbrevTpDoc,' - ',cab.intNumero,' - ',cab.strCodCondPag,' - ',cab.strCodCondPag,' - ',cab.intDireccao,' - ',cab.strNumRequisicao,' - ',(select valor from Custom_Config where Tipo='DocSepVnd'),' - ',CASE WHEN 0=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                    ",strCodArtigo as foto --,bitLotes as lote,bitNumSerie as nserie \n" +
                                    ",'' as lote,'' as nserie,cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+'] - '+cab.strECVDNome as chavedoc \n" +
                                    ",det.id as chavelin , det.strDescArtigo AS artdcr, det.strCodArtigo AS artref,CASE WHEN art.strCodBarras is null THEN '' ELSE art.strCodBarras END as codbar  \n" +
                                    ",CAST(det.fltQuantidadePend as Decimal(7,2)) as artqnt,CASE WHEN bitNaoMovStk=0 THEN 0 ELSE CAST(det.fltQuantidadePend as Decimal(7,2)) END as pickedqnt  \n" +
                                    ",det.fltPrecoUnitario as UnitPrice,det.fltDesconto1 as DiscountPercent,CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as SalesmanID,cab.intCodEntidade as entidade,1 as UnitOfSaleID,CA_EMB as PackQuantity,1 as Units,1 as DestinationUnits\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation\n" +
                                    "--,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = 1) as orderBin \n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as orderBin\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation2 \n" +
                                    "FROM Mov_Encomenda_Cab as cab inner join Mov_Encomenda_Lin as det on det.strCodExercicio=cab.strCodExercicio and det.strAbrevTpDoc=cab.strAbrevTpDoc \n" +
                                    "and det.intNumero=cab.intNumero and det.strCodSeccao=cab.strCodSeccao \n" +
                                    "inner join Tbl_Gce_Artigos as art on art.StrCodigo =det.strCodArtigo  \n" +
                                    "WHERE cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+']'='" + chavedocinterno + "' order by BinLocation,strDescArtigo";
                        } else {
                            SqlConnectionClass.sqlquery += "SELECT CAST(CA_EMB as varchar(4)) as qntcxa,\n" +
                                    "CONCAT(cab.strCodExercicio,' - ',cab.strAbrevTpDoc,' - ',cab.intNumero,' - ',cab.strCodCondPag,' - ',cab.strCodCondPag,' - ',cab.intDireccao,' - ',cab.strNumRequisicao,' - ',(select valor from Custom_Config where Tipo='DocSepCmp'),' - ',CASE WHEN 0=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                    ",strCodArtigo as foto --,bitLotes as lote,bitNumSerie as nserie \n" +
                                    ",'' as lote,'' as nserie,cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+'] - '+cab.strECVDNome as chavedoc \n" +
                                    ",det.id as chavelin , det.strDescArtigo AS artdcr, det.strCodArtigo AS artref,CASE WHEN art.strCodBarras is null THEN '' ELSE art.strCodBarras END as codbar  \n" +
                                    ",CAST(det.fltQuantidadePend as Decimal(7,2)) as artqnt,CASE WHEN bitNaoMovStk=0 THEN 0 ELSE CAST(det.fltQuantidadePend as Decimal(7,2)) END as pickedqnt  \n" +
                                    ",det.fltPrecoUnitario as UnitPrice,det.fltDesconto1 as DiscountPercent,CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as SalesmanID,cab.intCodEntidade as entidade,1 as UnitOfSaleID,CA_EMB as PackQuantity,1 as Units,1 as DestinationUnits\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation\n" +
                                    "--,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = 1) as orderBin \n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as orderBin\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation2 \n" +
                                    "FROM Mov_Encomenda_Cab as cab inner join Mov_Encomenda_Lin as det on det.strCodExercicio=cab.strCodExercicio and det.strAbrevTpDoc=cab.strAbrevTpDoc \n" +
                                    "and det.intNumero=cab.intNumero and det.strCodSeccao=cab.strCodSeccao \n" +
                                    "inner join Tbl_Gce_Artigos as art on art.StrCodigo =det.strCodArtigo  \n" +
                                    "WHERE cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+']'='" + chavedocinterno + "' order by BinLocation,strDescArtigo";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
                    rs = ps.executeQuery();

                    z = "Integrando Dados";
                    publishProgress(z);
                    Log.e("Log", z);
                    int row = 1;
                    pickedqnt = 0;
                    String bloc = "";

                    try {
                        // The delete runs before beginTransaction, so it stays in effect even when
                        // the inserts below fail.
                        database.delete("tabmov", "dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "'", null);
                        database.beginTransaction();
                        while (rs.next()) {
                            // A failing row is logged with its key and flagged once in erros. The
                            // loop continues, and the transaction is still marked successful at
                            // the end.
                            try {
                                bloc = "";
                                if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("eticadata")) {
                                    pickedqnt += Float.parseFloat(rs.getString("pickedqnt").trim());
                                    // The bin text prefers BinLocation2 over BinLocation and is
                                    // wrapped as "( X )". An empty value gives "(  )", length 4,
                                    // which is cleared.
                                    bloc = rs.getString("BinLocation2") != null && rs.getString("BinLocation2").trim().length() != 0 ? "( " + rs.getString("BinLocation2").trim() + " )" : "( " + rs.getString("BinLocation").trim() + " )";
                                }
                                if (bloc.length() == 4) {
                                    bloc = "";
                                }

                                if (LoginActivity.dbconnector.startsWith("phc")) {

                                }
                                // Any downloaded row with a lot turns chamalotes to "0", and so
                                // does an empty lot on a sale while lots are disabled.
                                String lote = rs.getString("lote").trim();
                                if (lote.length() == 0) {
                                    if (tipomov.equalsIgnoreCase("Venda") && naopedelotes) {
                                        chamalotes = "0";
                                    }
                                } else {
                                    chamalotes = "0";
                                }

                                if (coddoc.length() != 0) {
                                    chavetmp = rs.getString("chavedoc").trim();
                                }

                                // Row mapping: movcor and chavelin take the line key, movtam and
                                // chavedoc the document key, and qntenc the remaining quantity,
                                // while quantidade starts at 0. Every line therefore starts open,
                                // with estado 9.
                                ContentValues objectc1 = new ContentValues();
                                objectc1.put("movcor", rs.getString("chavelin").trim());
                                objectc1.put("movtam", rs.getString("chavedoc").trim());
                                objectc1.put("artigo", rs.getString("artref").trim());
                                if ((LoginActivity.dbconnector.startsWith("sage") && LoginActivity.cortam.startsWith("N")) || LoginActivity.dbconnector.startsWith("eticadata")) {
                                    objectc1.put("descricao", rs.getString("artdcr").trim());
                                } else {
                                    objectc1.put("descricao", rs.getString("artdcr").trim());
                                }
                                objectc1.put("qntenc", rs.getString("artqnt").trim());
                                objectc1.put("quantidade", 0);
                                objectc1.put("estado", "9");
                                objectc1.put("tipo", tipo);
                                objectc1.put("lote", rs.getString("lote").trim());
                                objectc1.put("validade", "");
                                // origem keeps the bin without its brackets: "( A-01 )" becomes
                                // "A-01 ".
                                objectc1.put("origem", bloc.replace("( ", "").replace(" )", " "));

                                objectc1.put("destino", "");
                                if (LoginActivity.dbconnector.startsWith("3bc")) {
                                    // referencia is the barcode matched on scan. On "3bc" an empty
                                    // barcode falls back to the article reference; elsewhere a
                                    // null barcode becomes "--".
                                    objectc1.put("referencia", rs.getString("codbar") != null && rs.getString("codbar").length() != 0 ? rs.getString("codbar") : rs.getString("artref"));

                                } else {
                                    objectc1.put("referencia", rs.getString("codbar") != null ? rs.getString("codbar") : "--");
                                }
                                objectc1.put("taxaiva", rs.getString("artqnt").trim());
                                objectc1.put("custociva", "");
                                objectc1.put("valiva", "");
                                objectc1.put("valbase", "");
                                objectc1.put("valtotal", "");
                                objectc1.put("datadoc", "");
                                objectc1.put("nif", "");
                                objectc1.put("picking", "");
                                // codiva carries the photo key that the image list loads.
                                objectc1.put("codiva", rs.getString("foto").trim());
                                objectc1.put("chavedoc", rs.getString("chavedoc").trim());
                                objectc1.put("chavelin", rs.getString("chavelin").trim());
                                objectc1.put("entidade", rs.getString("entidade").trim());
                                objectc1.put("documento", rs.getString("documento").trim());
                                // caixa receives the unit of sale, which is shown in the numeric
                                // pad prompt and stripped from the description by the API send.
                                if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("eticadata")) {
                                    objectc1.put("operador", rs.getString("SalesmanID").trim());
                                    objectc1.put("desconto", rs.getString("DiscountPercent").trim());
                                    objectc1.put("custo", rs.getString("UnitPrice").trim());
                                    objectc1.put("qntcxa", rs.getString("qntcxa").trim());
                                    objectc1.put("caixa", rs.getString("UnitOfSaleID").trim());
                                } else {
                                    objectc1.put("operador", "");
                                    objectc1.put("desconto", "");
                                    objectc1.put("custo", "");
                                    objectc1.put("caixa", "");
                                }
                                if (LoginActivity.dbconnector.startsWith("phc")) {
                                    objectc1.put("nserie", rs.getString("nserie") != null ? rs.getString("nserie") : "");
                                } else {
                                    objectc1.put("nserie", "");
                                }
                                // On these connectors docstamp follows the downloaded document
                                // key, which lines added by hand then reuse.
                                if (LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    docstamp = rs.getString("chavedoc").trim();
                                }
                                objectc1.put("dbprofile", LoginActivity.dbprofile);
                                database.insert("tabmov", null, objectc1);

                            } catch (Exception e) {
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + rs.getString("chavelin").trim() + " - " + e.getMessage());
                                if (erro == 0) {
                                    erros = erros + "Erro ao atualizar documentos\n";
                                    erro = 1;
                                }
                            }
                            row = 2;
                        }
                        database.setTransactionSuccessful();

                    } catch (Exception ex) {
                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + ex.getMessage());
                        if (erro == 0) {
                            erros = erros + "Erro ao atualizar dados\n";
                            erro = 1;
                        }
                    } finally {
                        // endTransaction commits only when setTransactionSuccessful was reached;
                        // otherwise the inserts are rolled back.
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure before the insert loop, including the remote query itself, becomes a
                // single "no results" error.
                z = "Não foram devolvidos resultados DOC";
                Log.e("Log", z);
                erros = erros + z + "\n";
                erro = 1;
            }
            database.close();

            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.e("Log Final", z);
            return z;
        }


        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);

            // Shows the shared z rather than the published value; both carry the same text.
            pDialog.setMessage(z);

        }


        @Override

        protected void onPostExecute(String file_url) {

            pDialog.dismiss();

            // On success, a warning reports units already loaded. A captured document key is
            // copied into every key field, so later sends and inserts refer to the downloaded
            // document.
            if (erro == 0) {

                if (pickedqnt > 0) {
                    AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Sincroniza\u00e7\u00e3o Concluida com Sucesso.\n No entanto este documento tem " + String.valueOf(pickedqnt) + " artigos j\u00e1 separados.");
                }

                if (chavetmp.toString().trim().length() != 0) {
                    inputDoc.setText(chavetmp);
                    coddoc = chavetmp;
                    chavedoc = chavetmp;
                    chavefull = chavetmp;
                    docstamp = chavetmp;

                }
            } else {
                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, erros);
                erros = "";
            }
            releaseWakeLock();
            MainScreenActivity.runningsync = "0";
            AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
            // The spinner is disabled once a document has been loaded.
            listadocs.setEnabled(false);
            CarregaLinhas();
        }

    }

    /**
     * Spinner adapter over plain strings. Each call builds a new single-line TextView instead of
     * reusing the view passed in, so rows are not recycled.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private List<String> items;

        public CustomSpinnerAdapter(Context context, List<String> itemList) {
            this.items = itemList;
            activity = context;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Drop-down rows: vertically centred black text with a bottom border.
         */
        @Override
        public View getDropDownView(final int i, View view, ViewGroup viewGroup) {
            TextView render = new TextView(ArmazemDocCargaDocumentoActivity.this);

            render.setPadding(10, 15, 10, 15);
            render.setTextSize(15);
            render.setGravity(Gravity.CENTER_VERTICAL);
            String item = this.items.get(i);
            render.setText(item);
            render.setSingleLine(true);
            render.setTextColor(Color.parseColor("#000000"));


            render.setBackgroundResource(R.drawable.border_bottom);
            return render;
        }


        /**
         * Closed spinner: centred black text with an expand icon on the right.
         */
        @Override

        public View getView(int i, View view, ViewGroup viewGroup) {

            TextView render = new TextView(ArmazemDocCargaDocumentoActivity.this);

            render.setGravity(Gravity.CENTER);

            render.setPadding(10, 5, 10, 5);

            render.setTextSize(15);
            render.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            String item = this.items.get(i);

            render.setText(item);

            render.setSingleLine(true);

            render.setTextColor(Color.parseColor("#000000"));


            return render;

        }
    }

    /**
     * Fetches, in the background, the documents of the configured types and series for this
     * movement kind into ArrayID, then puts them in the spinner.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);

            pDialog.setMessage("A actualizar Listas...");

            pDialog.setIndeterminate(false);

            pDialog.setCancelable(false);

            pDialog.show();

        }

        /**
         * Loads the document list from the local database
         */

        protected String doInBackground(String... args) {


            SqlHandler sqlHandler = new SqlHandler();

            ArrayID = new ArrayList<String>();

            ArrayID = sqlHandler.getListDocSepDocumento(MainScreenActivity.docsatenc, MainScreenActivity.sersatenc, tipomov);

            return null;

        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/

        @Override

        protected void onPostExecute(String file_url) {


            pDialog.dismiss();


            // onPostExecute already runs on the UI thread, so runOnUiThread applies the adapter
            // change at once.
            runOnUiThread(new Runnable() {

                public void run() {


                    CustomSpinnerAdapter spinnerCountShoesArrayAdapter = new CustomSpinnerAdapter(ArmazemDocCargaDocumentoActivity.this, ArrayID);

                    listadocs.setAdapter(spinnerCountShoesArrayAdapter);

                }

            });

        }

    }

    /*
     * Looks up the article typed in inputCod and fills in its reference,
     * description, cost, tax and family; sets z when the lookup fails.
     */
    class LoadArtigoSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // All article fields are cleared first, so a failed lookup leaves no values from the
            // previous code.
            qntenc = "0";artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam="";
            artcodiva = "0";
            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;
            // Barcodes with these prefixes carry the article code in their first digits, and may carry colour and size
            if ((artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) && artigo.trim().length() >= 7) {

                // A 14-character code keeps its first 8, so 29123456001002 gives 29123456; with a
                // leading 020, 021 or 022 the leading zero is dropped, leaving 7, so
                // 02212345001002 gives 2212345. Lengths 7 to 13 keep the first 7.
                if (artigo.length() == 14) {
                    artigo8 = artigo.substring(0, 8);
                    if(artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022")){
                        artigo8 = artigo.trim().substring(1, 8);
                    }
                } else if (artigo.length() > 6)
                    artigo8 = artigo.substring(0, 7);

                // Codes starting with 22, or with 20 when colour/size is on, carry the colour in
                // characters 8 to 10 and the size after it, so 22123456001002 gives colour 1 and
                // size 2. The regex drops leading zeros but keeps a lone 0, so 000 becomes 0.
                if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))) {
                    if (artigo.length() == 14) {
                        codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                        codtam = artigo.substring(11, 14).replaceFirst("^0+(?!$)", "");
                    } else if (artigo.length() == 13) {
                        codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                        codtam = artigo.substring(11, 13).replaceFirst("^0+(?!$)", "");
                    }
                } else {
                    codcor = "";
                    codtam = "";
                }
            }
            z ="";
            Log.e("CORTAM", codcor + " : T " + codtam);
            try {
                if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }

                // Without a connection only z is set; the article fields keep their cleared
                // values.
                if (con == null) {
                    z = "Erro ao ligar ao server";

                } else {
                    // Values bound to the query's placeholders, in order
                    String[] params = new String[0];
                    // Each connector's query has one ? for each entry of params, and the loop
                    // below binds them in order. artigo8 is tried where the shortened code can
                    // match a barcode.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {

                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        params = new String[] {artigo, artigo8, artigo, artigo8};

                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        params = new String[] {artigo, artigo8, artigo, artigo8};
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))
                            SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod," +
                                    "Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' " +
                                    "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID " +
                                    "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT'" +
                                    " and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join " +
                                    "POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? " +
                                    "where  " +
                                    "(Item.ItemID=? or Item.Barcode=? " +
                                    "or Item.Barcode=? or " +
                                    "Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        else
                            SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' " +
                                    "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID " +
                                    "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' " +
                                    "and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join " +
                                    "POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? " +
                                    "where  " +
                                    "(Item.ItemID=? or Item.Barcode=? " +
                                    "or Item.Barcode=? or " +
                                    "Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        params = new String[] {artigo, artigo, artigo, artigo8, artigo};

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        params = new String[] {artigo, artigo};
                    }
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < params.length; i++) {
                        ps.setString(i + 1, params[i]);
                    }
                    rs = null;
                    rs = ps.executeQuery();

                    // Row detection differs by connector. These connectors step forward and back;
                    // the others use isBeforeFirst, which is true only when the result has rows.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size = 0;
                        if (rs.next()) {
                            size = 1;
                            rs.previous();
                        }
                    } else {
                        size = 0;
                        if (rs.isBeforeFirst()) {
                            size = 1;
                        }
                    }
                    if (size != 0) {
                        rs.next();
                        try {
                            qntenc = "0";
                            artref = "";
                            artdcr = "";
                            artcst = "0";
                            artiva = "0";
                            artfam="";
                            artcodiva = "0";
                            artref = rs.getString("art_ref");
                            artdcr = rs.getString("art_dcr");
                            artcst = rs.getString("art_pcu").trim();
                            artiva = rs.getString("iva_tax").trim();
                            artcodiva = rs.getString("iva_cod").trim();
                            artfam = rs.getString("art_fam").trim();
                            // An empty reference from the server falls back to the scanned code.
                            if (artref.trim().length() == 0) {
                                artref = artigo;
                            }
                            // Colour and size come from the query only when they were not taken
                            // from the barcode digits.
                            if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
                                codcor = rs.getString("codcor");
                                codtam = rs.getString("codtam");
                                Log.e("CORTAM SQL", codcor + " : T " + codtam + " TX: " + artcodiva);

                            }
                            Log.e("TX SQL", " TX: " + artcodiva);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        z = "Artigo não encontrado.";
                    }
                    rs.close();
                    ps.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                z = "Erro - Artigo não encontrado..";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // On error the code is selected for retyping; on success the scanned code is replaced
            // by the article reference.
            if (z != "") {
                AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this);
                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, z);
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();

            } else {
                inputCod.setText(artref);
            }
        }
    }

    /**
     * Writes the picked quantities back to the remote database, line by line, in one JDBC
     * transaction. Each line's parameterised update runs at once with autocommit off; any failure
     * rolls back and stops, and the final commit makes all of them visible together. On success,
     * the local rows of this tipo are deleted.
     */
    private class EnviaDocumento extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A Atualizar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            ps = null;
            rs = null;
            int i = 0;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            String stamp = " '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "'";

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String abertura = " '" + sdf2.format(new Date()) + "'";

            String hora = " '" + sdf2.format(new Date()) + "'";

            sdf2 = new SimpleDateFormat("HH:mm:ss");
            hora = " '" + sdf2.format(new Date()) + "'";

            z = "Atualizando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {
                if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                z = "Erro ao conetar ao Servidor.";
                return z;
            }
            if (con != null) {
                try {
                    // With autocommit off, the updates below stay pending until the commit at the
                    // end.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    z = "Erro ao conetar ao Servidor..";
                    return z;
                }
                // Reads the cursor filled by Enviadados; the column indexes follow the row layout
                // returned by getCurMovforSync.
                if (cursor.moveToFirst()) {
                    do {
                        linha++;
                        String cref = cursor.getString(1).trim(); // ref
                        String cdesign = cursor.getString(2).trim(); // design
                        String clotes = cursor.getString(3).trim(); // lote
                        String cperdesign = cursor.getString(13).trim();
                        String cqtt = cursor.getString(7).trim(); // quantidade
                        String cfmobno = cursor.getString(25).trim();
                        String ctm = cursor.getString(27).trim(); // chave da linha
                        String cserie = cursor.getString(30).trim(); // série do doc
                        String cnome = cursor.getString(28).trim(); // documento
                        String cuser = cursor.getString(26).trim();
                        String cmov = String.valueOf(linha);
                        List<Object> params = new ArrayList<>();

                        try {
                            if (con == null) {
                                z = "Erro ao ligar ao sevidor";
                                Log.e("Log", z);
                                return z;
                            }
                            z = "Integrando Documento";
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");
                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                // "3bc": adds the picked quantity to LIN_QN2, which the next
                                // download subtracts from the remaining quantity.
                                lin = " update lie set LIN_QN2=LIN_QN2+? where LIN_CHV=?;";
                                params.add(new BigDecimal(cqtt));
                                params.add(ctm);

                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                // "sage": the document key up to "]" identifies the sale and the
                                // line key identifies the row. The picked quantity is added to
                                // Comments when it holds a number and replaces it otherwise:
                                // Comments 2 plus 3 picked gives 5, which the download reads as
                                // pickedqnt and subtracts.
                                String v1 = cnome.substring(0, cnome.indexOf("] - ") + 1);
                                Log.e("Log chave ", v1);
                                lin = " update SaleTransactionDetails set comments= CASE WHEN TRY_CONVERT(decimal, Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, Comments),0)+?" +
                                        " ELSE ? END where SaleTransactionDetails.LineItemID=? and SaleTransactionDetails.TransSerial+' | '+SaleTransactionDetails.TransDocument+' ['+CAST(SaleTransactionDetails.TransDocNumber as varchar(10))+']'=?;";
                                params.add(cqtt);
                                params.add(cqtt);
                                params.add(ctm);
                                params.add(v1);

                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                // "phc": lines from the server add to u_qttcrg in fi or bi, by the
                                // same above-1000 rule as the download, and lines with a serial
                                // also raise u_carga on that serial's row.
                                if (ctm.length() != 0) {
                                    if (Float.parseFloat(MainScreenActivity.docsatenc) > 1000) {
                                        lin = " update fi set u_qttcrg=u_qttcrg+? where fistamp=?;\n";
                                    } else {
                                        lin = " update bi set u_qttcrg=u_qttcrg+? where bistamp=?;\n";
                                    }
                                    params.add(new BigDecimal(cqtt));
                                    params.add(ctm);
                                    if (cserie.trim().length() != 0) {
                                        if (Float.parseFloat(MainScreenActivity.docsatenc) > 1000) {
                                            lin += " update ftma set u_carga=u_carga+? where fistamp=? and serie=?;\n";
                                        } else {
                                            lin += " update boma set u_carga=u_carga+? where bistamp=? and serie=?;\n";
                                        }
                                        params.add(new BigDecimal(cqtt));
                                        params.add(ctm);
                                        params.add(cserie);
                                    }
                                } else {
                                    // Lines added by hand have no line key. They are inserted into
                                    // u_ftcarga when that table has a stamp column, with a
                                    // generated stamp that ends in the counter i.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    Date resultdate = new Date();
                                    String nun = "CG" + LoginActivity.meuimei.substring(1, 5) + sdf.format(resultdate) + String.format("%4s", Integer.valueOf(linha));
                                    String bi_stamp = nun.replace(" ", "0");
                                    i++;
                                    if (cuser.length() != 0 || ctm.length() == 0) {
                                        lin = "if (COL_LENGTH('u_ftcarga','stamp') IS NOT NULL)\n" +
                                                "insert into u_ftcarga ([stamp],[ftstamp],[fistamp],[ref],[serie],[lote],[design],[qtt],[user]) " +
                                                "values (CONCAT('CG',LEFT(newid(),18),'" + String.format("%4s", Integer.valueOf(i)) + "'),?,?,?,?,?,?,?,?)\n";
                                        params.add(cnome);
                                        params.add(ctm);
                                        params.add(cref);
                                        params.add(cserie);
                                        params.add(clotes);
                                        params.add(cdesign);
                                        params.add(cqtt);
                                        params.add(LoginActivity.dbvendedor);
                                    }
                                }
                            }

                            Log.e("Log", "Query Update " + lin);
                            LogtoFile.add(datah.format(new Date()) + " : Query Update ::: " + lin);
                            ps = con.prepareStatement(lin);
                            // Parameters are bound in the order they were added, which matches the
                            // ? marks of lin.
                            for (int k = 0; k < params.size(); k++) {
                                ps.setObject(k + 1, params.get(k));
                            }
                            ps.execute();
                            ps.close();
                        } catch (Exception e) {
                            // A failed line undoes every update already run in this transaction
                            // and ends the task with the failing key in z.
                            if (con != null) {
                                try {
                                    con.rollback();
                                    con.setAutoCommit(true);
                                } catch (SQLException e1) {
                                    e1.printStackTrace();
                                    Log.e("Log", z);
                                }
                            }
                            z = "Erro - Integração falhou na chave " + ctm + "\r\n" + e.getMessage();
                            LogtoFile.add(datah.format(new Date()) + " : Erro - Integração falhou na chave " + ctm + " " + e.getMessage());
                            LogtoFile.add(datah.format(new Date()) + " : Erro ao executar : " + lin);
                            return z;
                        }

                    } while (cursor.moveToNext());
                }

                try {
                    fim = "";
                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                        fim = "";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        fim = "";
                    }
                    if (fim.length() != 0) {
                        s.addBatch(fim);
                    }
                    // The batch holds only fim, if it was set; the commit then makes all line
                    // updates permanent.
                    s.executeBatch();
                    con.commit();
                    con.setAutoCommit(true);
                    s.clearBatch();
                    if (rs != null) rs.close();
                    if (s != null) s.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";

                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                        s.clearBatch();
                        if (rs != null) rs.close();
                        if (s != null) s.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Log.e("Log", z);
                    }
                }
            } else {
                z = "Erro ao conetar ao Servidor.";
            }
            // Local rows are deleted only when no error was recorded, so a failed send keeps them
            // for another try.
            if (z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {
                //Apaga Documento
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.deletedocMovTipo(LoginActivity.dbprofile, tipo);
            }
            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Se tudo OK avisar que foi tudo enviado com sucesso.
            if (!z.startsWith("Erro")) {
                // The success text no longer starts with "Erro", so OK in Mensagem closes the
                // connection and the screen; tenhodados 0 stops Sair from asking about rows
                // already deleted.
                z = "Envio de Documento efectuada com Sucesso.";
                MainScreenActivity.tenhodados = 0;
            }
            Mensagem();
            releaseWakeLock();
        }
    }

	// Builds the sales document JSON from the cursor rows, saves a copy to a file,
	// posts it to the API and shows the result.
	class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
			pDialog.setMessage("Criando Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// success starts at 1 and drops to 0 on any JSON or network error; resultado must also
			// end empty for the send to count as done.
			success = 1;
			resultado = "";
			resultado2 = "";
			try {

				linha = 0;
				String dataf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String datahoraf = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String horaf = new SimpleDateFormat("HH:mm:ss").format(new Date());

				List<String> list = new ArrayList<String>();

				JSONObject json = new JSONObject();
				JSONObject dados1 = new JSONObject();
				JSONObject dados2 = new JSONObject();
				JSONArray dados3 = new JSONArray();


					// Every cursor row becomes one document line; the header is filled from the
					// first row only.
					if (cursor.moveToFirst()) {
						while (true) {
							// camposmov splits the stored documento on " - " and is read by
							// position. Parts 0 to 2 are the origin serial, document and number; 3
							// tender, 4 payment, 5 address, 6 contract reference, 7 target
							// document, 8 target series, 9 FechaSep.
							linha += 1;
							// recebe dados
							String[] camposmov = cursor.getString(16).trim().split("\\ - ");
							String quantidade = cursor.getString(7).trim();
							String artigo = cursor.getString(1).trim();
							String cod1 = cursor.getString(13).trim();
							if (linha == 1) {
								dados1.put("wharehouseOutgoing", LoginActivity.lojatrab);
								dados1.put("wharehouseReceipt", LoginActivity.lojatrab);
								dados1.put("wharehouseID", LoginActivity.lojatrab);
								// The new document takes its type and series from the configured
								// target values (parts 7 and 8), not from the origin document.
								dados1.put("transSerial", camposmov[8]);
								dados1.put("transDocument", camposmov[7]);
								dados1.put("comments", nota);
								dados1.put("salesmanID", cursor.getString(10).trim());
								dados1.put("clientID", cursor.getString(15).trim());

								dados1.put("contractReferenceNumber", camposmov[6]);
								dados1.put("tenderID", camposmov[3]);
								dados1.put("paymentID", camposmov[4]);
								dados1.put("addressID", camposmov[5]);
								if (!camposmov[9].equalsIgnoreCase("0")) {
									camposmov[9].equalsIgnoreCase("1");
								}

								dados1.put("canceladocorigem", fechadocori);
								// Purchases are sent with suspended false; sales leave the field
								// out.
								if (!tipomov.equalsIgnoreCase("Venda")) {
									dados1.put("suspended", false);
								}
							}
							// preenche linhas
							dados2 = new JSONObject();

							dados2.put("itemID", artigo);

							// The unit of sale in brackets is removed from the description, so
							// "Box (CX)" with unit CX becomes "Box".
							dados2.put("description", cursor.getString(2).trim().replace(" (" + cursor.getString(34).trim() + ")" , ""));
							dados2.put("barCode", cod1);
							dados2.put("quantity", quantidade);
							dados2.put("price", cursor.getString(14).trim());
							// Size and colour are sent as 0 on every line.
							dados2.put("sizeID", "0");
							dados2.put("colorID", "0");
							dados2.put("DiscountPercent", cursor.getString(18).trim());

							dados2.put("wharehouseOutgoing", LoginActivity.lojatrab);
							dados2.put("wharehouseId",  LoginActivity.lojatrab);
							dados2.put("wharehouseReceipt", LoginActivity.lojatrab);
							dados2.put("stockquantity", "0");

							dados2.put("unitOfSaleID", cursor.getString(34).trim() );

							// A lot goes out as propriedade1; purchases also send validade1, using
							// today's date when the row has none.
							if (cursor.getString(3).trim().length() != 0) {
								// lote
								dados2.put("propriedade1", cursor.getString(3).trim());
								if (!tipomov.equalsIgnoreCase("Venda")) {
									SimpleDateFormat fdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									dados2.put("validade1",
											cursor.getString(4).trim()
													.length() > 0 ? cursor
													.getString(4).trim() : fdf
													.format(new Date())
													.toString());
								}

							}

							// Each line points back to its origin document and line, taken from
							// camposmov and the stored line key.
							dados2.put("originTransDocument",
									camposmov[1]);
							dados2.put("originTransSerial", camposmov[0]);
							dados2.put("originTransDocNumber", camposmov[2]);
							dados2.put("originLineItemID", cursor.getString(32).trim());

							dados3.put(dados2);

							// list only feeds the log line below.
							String verifica = "{" + artigo + "," + quantidade
									+ "}";
							list.add(verifica);

							if (!cursor.moveToNext()){
								break;
							}
						}
					}

					// json is the header object with its lines; reassigning dados3 afterwards does
					// not change the array already stored in it.
					dados1.put("lines", dados3);
					json = dados1;
					dados3 = new JSONArray();
					dados3.put(dados2);



					Log.e("List", list.toString());
					postBody = json.toString();

					try {
						// A copy of the body is saved in PATH_EXPORT as <timestamp>.txt; the
						// timestamp uses dashes instead of colons so it works as a file name.
						File file1 = new File(LoginActivity.PATH_BACKUP);
						if (!file1.exists()) {
							file1.mkdirs();
						}

						File file2 = new File(LoginActivity.PATH_EXPORT);
						if (!file2.exists()) {
							file2.mkdirs();
						}

						String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());

						String path = file2 + timeStamp + ".txt";

						Log.d("Path", path);
						File myFile = new File(file2+ "/" +timeStamp+".txt");
						FileWriter writer = new FileWriter(myFile);
						writer.write(json.toString());
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed backup is only logged; the post still follows.
					}

					System.out.println("JSON file created: "+json);

			} catch (JSONException e) {
				e.printStackTrace();
				resultado = e.getMessage();

				success=0;
			}

			// The cursor is closed before posting, so a later send needs Enviadados to fetch the
			// rows again.
			cursor.close();
			try {

				// A reply that starts with a quoted brace is a JSON object sent as a string. Its
				// escaped quotes are restored, and the text from the first { to the last } is
				// kept.
				resultado2 = AppStatus.post(postUrlVnd, postBody);
				if (resultado2.startsWith("\"{")) {
					resultado2 = resultado2.replaceAll("[\\\\]{1}[\"]{1}",
							"\"");
					resultado2 = resultado2.substring(
							resultado2.indexOf("{"),
							resultado2.lastIndexOf("}") + 1);
				}

				try {
					JSONObject jObj = new JSONObject(resultado2);

					// The local variable tipo holds the returned document type and hides the field
					// tipo only inside this block.
					String serie = jObj.getString("TransSerial");
					String tipo = jObj.getString("TransDocument");
					String numero = jObj.getString("TransDocNumber");
					PrintingActivity.nomecliente = jObj.getJSONObject("Entity").getString("OrganizationName");
					PrintingActivity.moradacliente = jObj.getJSONObject("Entity").getString("AddressLine1");
					PrintingActivity.localcliente = jObj.getJSONObject("Entity").getString("PostalCode");

					// resultado2 becomes "serie/tipo/numero" with ".0" removed from the number, so
					// 15.0 gives 15. It is stored in PrintingActivity.documento beside the
					// client's name, address and postal code.
					resultado2 = serie + "/" + tipo + "/"
							+ numero.replace(".0", "");
					PrintingActivity.documento = resultado2;
					resultado = "";
					DatabaseHandler.myquery = LoginActivity.dbprofile;
					LogtoFile.add(datah.format(new Date()) + " : Criado o documento : "+ resultado2);

				} catch (JSONException e) {
					e.printStackTrace();
					resultado = e.getMessage();

					success=0;
					// Cleans the parser message so it does not repeat the server text shown next
					// to it: "Value abc of type java.lang.String cannot be converted to
					// JSONObject" with reply abc ends as "- ".
					if (resultado.contains("String cannot be converted")) {
						resultado = resultado.replace("Value", "-");
						resultado = resultado.replace(
								" of type java.lang.String cannot be converted to JSONObject",
								"");
						resultado = resultado.replace(resultado2.replaceAll("\"", ""),
								"");
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				resultado = e.getMessage();

				success=0;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			Log.d("Response JSON", resultado2);

			// Runs only when nothing failed. The local rows of this tipo are removed and the list
			// is redrawn before any dialog appears.
			if (success == 1 && resultado.equals("")) {

				db.deletedocMovTipo(LoginActivity.dbprofile,tipo);
				CarregaLinhas();

				// se tem impressora

				if(ArmazemActivity.impip.length() != 0 && ArmazemActivity.imptipo.length() != 0) {

					// With a printer address and type configured, the result dialog also offers a
					// label print; otherwise Mensagem shows the result and its OK closes the
					// screen.
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ArmazemDocCargaDocumentoActivity.this);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View promptsView = inflater
								.inflate(R.layout.dialog_new_simnao, null);

						builder.setView(promptsView);

						builder.setCancelable(true);

						final AlertDialog alertDialog = builder.create();

						LinearLayout laybutton = (LinearLayout) promptsView.findViewById(R.id.laybutton);
						laybutton.setWeightSum(2f);

						TextView tv_message = (TextView) promptsView
								.findViewById(R.id.tv_message);
						TextView tv_title = (TextView) promptsView
								.findViewById(R.id.tvTitle);
						TextView bt_ok = (TextView) promptsView
								.findViewById(R.id.btn_ok);
						TextView bt_nao = (TextView) promptsView
								.findViewById(R.id.btnNo);
						TextView bt_outro = (TextView) promptsView
								.findViewById(R.id.btnOther);
						bt_outro.setVisibility(View.GONE);
						bt_outro.setText("");
						tv_message.setText("Documento integrado com Sucesso." + "\r\n" + resultado2 + resultado + "\r\n" +"\r\n" + "Deseja imprimir etiqueta?" );
						EditText red = (EditText) promptsView
								.findViewById(R.id.ed_text1);
						red.setVisibility(View.GONE);

						bt_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();

								// A printer type starting with "0" opens PrintingActivity and one
								// starting with "1" opens XprintActivity, each asked for one
								// automatic copy; any other type prints nothing.
								if(ArmazemActivity.imptipo.startsWith("0")){
									Intent icliente = new Intent(getApplicationContext(), PrintingActivity.class);
									icliente.putExtra("modelo", ArmazemActivity.impmodelo);
									icliente.putExtra("ip",ArmazemActivity.impip);
									icliente.putExtra("quantidade","1");
									icliente.putExtra("auto","1");
									startActivity(icliente);
								}else{
									if(ArmazemActivity.imptipo.startsWith("1")){
										Intent icliente = new Intent(getApplicationContext(), XprintActivity.class);
										icliente.putExtra("modelo", ArmazemActivity.impmodelo);
										icliente.putExtra("ip",ArmazemActivity.impip);
										icliente.putExtra("quantidade","1");
										icliente.putExtra("auto","1");
										startActivity(icliente);
									}
								}
							}
						});

						bt_nao.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();

							}
						});

						bt_outro.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});

						// -- fix bg
						alertDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));

						alertDialog.setCancelable(false);

						alertDialog.show();
					} catch (Exception err) {
						err.printStackTrace();
					}


				}else{
						AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
						z = "Documento integrado com Sucesso."
								+ "\r\n" + "\r\n" + resultado2;
						Mensagem();
					}

			} else {
				// A reply or error that contains null triggers the support email with the URL and
				// body before the error message is shown.
				if(resultado.contains("null") || resultado2.contains("null")){
					sendEmail();
				}
				AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
				AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Erro ao Integrar."
						+ "\r\nRecebido : " + resultado+" : "+resultado2);
			}
			// The wake lock is released after both success and failure.
			releaseWakeLock();
		}
	}
}
