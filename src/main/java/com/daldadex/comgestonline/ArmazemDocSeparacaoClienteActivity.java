/*
 * Runs a warehouse picking screen: a customer's open document lines are pulled from the ERP into
 * local tabmov rows of tipo 'SC', scanned off by the operator, and written back to the server as a
 * new document. onCreate clears the SC rows, reads the preferences and starts LoadListaDocSQL to
 * fill the spinners, and menu option opt1 runs SyncDocumentosSQL to load the lines. btnLanca finds
 * the row a scan belongs to, and CarregaLinhas redraws what is left, switching to a composite
 * group's components while pikcomposto is 1. btnEnvia fills the shared cursor and starts the send
 * task matching the connector; the tasks share con, ps, rs, s, z and the wake lock.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import java.util.Date;
import java.util.Map;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import java.io.IOException;
import java.sql.SQLException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import android.os.AsyncTask;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ContentValues;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;


// Declares the screen's widgets, the separation and document state, the SQL and HTTP handles,
// and the default values used while a warehouse customer separation document is processed.
public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares one field and the last assignment wins.
     */
    //Geral
    public static EditText inputCod;
    /**
     * OkHttp content type for the body built in postRequest; the charset parameter makes
     * RequestBody.create encode the JSON text as UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Selects what the numeric keypad in tecladonumerico edits: 1 and 2 only change the keypad
     * label, and 3 writes the value into the quantity field and posts the line; at its initial 0
     * the keypad opens without a label.
     */
    int posicao = 0;
    /**
     * Set to 1 by SyncDocumentosSQL once a line has been stored locally. It is cleared when a sync
     * starts inserting, when a sync reports errors, and after a successful PHC send. While it is
     * 1, CarregaLinhas opens the send confirmation as soon as nothing is left to pick, and
     * choosing a different customer deletes the synced SC rows.
     */
    int descarga = 0;
    /**
     * artigo8 holds the scanned code cut to its base part for variable barcodes (8 or 7
     * characters), and codcor and codtam the colour and size taken from the barcode or from the
     * SAGE article query; all three are set in LoadArtigoSQL.
     */
    String artigo8 = "";
    String codcor = "";
    String codtam = "";
    String origem = "";
    /**
     * Key of the composite group being picked, read from the tapped list row. In composite mode
     * the queries in btnLanca and CarregaLinhas keep only rows whose destino equals it, and it is
     * set back to "0" when CarregaLinhas finds the group finished.
     */
    String chavecmp = "";
    /**
     * JDBC state shared by the activity and its tasks: con is opened in onCreate when the server
     * answers and reopened by the send and article tasks when it is null, while ps, rs and s are
     * reassigned by whichever task runs and closed at the end of its work.
     */
    SqlConnectionClass connectionClass;
    Connection con;
    PreparedStatement getdbf;
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    /**
     * Acquired by pullWakeLock before a sync or a send and released in that task's onPostExecute,
     * so the screen stays on while the server work runs.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Writable SQLite handle opened by SyncDocumentosSQL for its delete and inserts and closed
     * when the sync ends.
     */
    private SQLiteDatabase database;
    ImageButton btnArtigo;
    /**
     * cab, lin and fim hold the header, line and closing SQL texts that the send tasks add to
     * their batch; seldbf holds the numbering or counting query they run per row.
     */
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
    /**
     * Status text shared by the tasks: it feeds the progress dialog, is returned from
     * doInBackground and is shown by Mensagem. A value beginning with "Erro" marks a failed send,
     * and LoadArtigoSQL clears it before its lookup and shows it when a message was set.
     */
    String z = "";
    /**
     * Customer code taken from listacli: SyncDocumentosSQL binds it as bo.no for PHC,
     * EnviaDocumentoSAGE sends it as entidade, and btnEnvia refuses to send while it is blank.
     */
    String clicod = "";
    /**
     * Origin and destination warehouse codes. The spinners fill them with the first two characters
     * of the selection, or the text between brackets for the destination, and EnviaDocumentoPHC
     * overwrites both with separmori and separmdest.
     */
    String lojcod = "";
    String lojdestcod = "";
    String qntenc = "";
    /**
     * tipodoc is the document type cut from listadoc (three characters for SAGE, two otherwise);
     * tipomov is a category from 1 to 7 derived for PHC documents. EnviaDocumentoPHC replaces
     * tipodoc with sepdocdest.
     */
    String tipodoc = "";
    String tipomov = "";
    String artref = "";
    String artdcr = "";
    String artcst = "0";
    String artiva = "0";
    String artcodiva = "0";
    String artcstciva = "0";
    String valbase = "0";
    String valiva = "0";
    String valtotal = "0";
    String artigo;
    String artfam = "";
    /**
     * size marks that LoadArtigoSQL's query returned a row; init turns 1 after the first accepted
     * scan, after which the document listener reads the store from inputLoj instead of listaloj.
     */
    int size = 0;
    int init = 0;
    /**
     * Number read from the server by the send tasks: in EnviaDocumentoPHC it is the next document
     * number, in EnviaDocumentoSQL the row count of lie, which decides between inserting the line
     * into lie or LIN.
     */
    int idbf = 0;
    /**
     * 0 while picking ordinary lines, 1 while picking the components of the group in chavecmp; the
     * flag chooses the queries and the column mapping in CarregaLinhas and btnLanca and changes
     * what the back key does in Sair.
     */
    int pikcomposto = 0;
    String separador = " - ";
    String pident = "";
    ArrayList<HashMap<String, String>> Linhas;
    ListAdapter2Cor adapter;
    ListView lv;
    /**
     * Copied from the selected PHC document's RESCLI and RESFOR entries and written into the
     * rescli and resfor columns of each bi row that EnviaDocumentoPHC creates; they stay "0" until
     * a PHC document is selected.
     */
    String rescli = "0";
    String resfor = "0";
    /**
     * Preference values read in onCreate: sepdocori is the source series used by the sync and by
     * the customer list, sepdocdest the document type created on send and used to filter listadoc,
     * and separmori and separmdest the origin and destination warehouses.
     */
    String sepdocori = "";
    String sepdocdest = "";
    String separmori = "";
    String separmdest = "";
    /**
     * Accumulates one line per sync failure; SyncDocumentosSQL shows this text in place of the
     * success message when erro is 1.
     */
    String erros = "";
    private ProgressDialog pDialog;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    /**
     * success holds the "Documento2" value of the SAGE reply, where 1 means integrated. erro is
     * set to 1 by SyncDocumentosSQL on a failure, and the row-level handlers add their message to
     * erros only while erro is still 0, so that message appears once.
     */
    int row = 0;
    int success = 0;
    int successcab = 0;
    int limpa = 0;
    int numero = 0; int numeroant = 0;
    int erro = 0;
    /**
     * Lists filled by LoadListaDocSQL; the document, store, destination-store and customer lists
     * become the spinners' contents, and ArrayFOR and ArrayOBR are loaded alongside them.
     */
    List<String> ArrayID = new ArrayList<>();
    List<String> ArrayLOJ = new ArrayList<>();
    List<String> ArrayLOJDEST = new ArrayList<>();
    List<String> ArrayCLI = new ArrayList<>();
    List<String> ArrayFOR = new ArrayList<>();
    List<String> ArrayOBR = new ArrayList<>();
    /**
     * Rows to send, loaded by btnEnvia from db.getCurMovforSync after the user confirms. The send
     * tasks walk it from moveToFirst, reading columns by position, and the PHC and SQL tasks close
     * it when they finish.
     */
    Cursor cursor = null;
    /**
     * 1-based position of the row being sent; row 1 is where the send tasks fetch the document
     * number and build the header.
     */
    int linha = 0;
    String pidlin;
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Timestamp prefix for the entries written to LogtoFile by the sync and send tasks.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Messages for the SAGE send: resultado receives the JSON error text and resultado2 the HTTP
     * reply or error of postRequest; the failure dialog joins both.
     */
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";
    /** Variavel Base de dados Interna */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    HashMap<String, String> queryValues;
    /**
     * Target and body for postRequest, which EnviaDocumentoSAGE calls after its main request; the
     * body is posted exactly as written here.
     */
    public String postUrl = MainScreenActivity.webapi + "api/document";
    public String postBody = "{name:morpheus,job:leader}";

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_docsepcliente);
		// permitAll turns off StrictMode's thread checks, so the JDBC connection made below and
		// the database calls in the listeners can run on the UI thread without
		// NetworkOnMainThreadException.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);}
		
		// Starts from an empty local document: SC rows left in tabmov for this profile are deleted
		// before anything is loaded, and Sair deletes them again when the user confirms leaving.
		db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
		// Defaults are "0" for both document preferences and "1" for both warehouses when the user
		// never set them.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		sepdocori=settings.getString("prefSepdocori", "0");
		sepdocdest=settings.getString("prefSepdocdest", "0");
		separmori=settings.getString("prefSeparmori", "1");
		separmdest=settings.getString("prefSeparmdest", "1");
	    
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.docseparacao));
		setSupportActionBar(toolbar);
		getString(R.string.app_name).startsWith("3bc");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// A block of the layout that is hidden on this screen.
		LinearLayout layEsconde=(LinearLayout)findViewById(R.id.layEsconde);
		layEsconde.setVisibility(View.GONE);

		laytxt= (LinearLayout) findViewById(R.id.layCabC3);
		txtcmp= (TextView) findViewById(R.id.txtcmp);
		inputCod   = (EditText) findViewById(R.id.inputCod);
		inputQnt   = (EditText) findViewById(R.id.inputQnt);
		inputDoc   = (EditText) findViewById(R.id.inputDoc);
		inputLoj   = (EditText) findViewById(R.id.inputLoj);
		inputLojDest   = (EditText) findViewById(R.id.inputLojdest);
		inputCli   = (EditText) findViewById(R.id.inputCli);

		listadoc   = (Spinner) findViewById(R.id.listadoc);
		listaloj   = (Spinner) findViewById(R.id.listaloj);
		listalojdest   = (Spinner) findViewById(R.id.listalojdest);
		listacli   = (Spinner) findViewById(R.id.listacli);
		lv = (ListView) findViewById(R.id.list);
		
		tlot = (TextView)findViewById(R.id.txtlot);
		tval = (TextView)findViewById(R.id.txtval);
		txtlojdest= (TextView)findViewById(R.id.txtlojdest);
		btnLanca= (Button)findViewById(R.id.btnLanca);
		btnEnvia   = (Button) findViewById(R.id.btnEnvia);
		btnArtigo   = (ImageButton) findViewById(R.id.btnFichaArtigo);
		
		// The EditTexts show the chosen header values read-only; after the first accepted scan
		// they replace the spinners, so the document, store and customer can no longer be changed.
		inputDoc.setEnabled(false);
		inputLoj.setEnabled(false);
		inputLojDest.setEnabled(false);
		inputCli.setEnabled(false);

		// Column headings follow the mappings in CarregaLinhas: colour and size when cortam starts
		// with S, otherwise an empty lot heading and the ordered quantity for PHC.
		if(LoginActivity.cortam.startsWith("S")){
			tlot.setText("Cor");
			tval.setText("Tam.");
		}else if(LoginActivity.dbconnector.startsWith("phc")){
			tlot.setText("");
			tval.setText("Qnt.Enc");

		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// create class object
		if (AppStatus.getInstance(this).isServerAvailable()) {
			connectionClass = new SqlConnectionClass();// connection class instance Db Connection Class properties
			con = connectionClass.CONN();// connection object
		} else {
			con = null;
			AppStatus.getInstance(this).Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
		}
		

		   // Leaving the code field with text posts the scan through btnLanca, so a scanner that
		   // moves focus after reading submits the code without a button press. Gaining focus
		   // reloads the list while listadoc is focusable; CarregaLinhas and an accepted scan make
		   // it non-focusable.
		   inputCod.setOnFocusChangeListener(     
    	      new View.OnFocusChangeListener(){
    			   public void onFocusChange(View v, boolean hasFocus)
    	               {
    				   	if(!hasFocus)
    						if(inputCod.getText().toString().trim().length()>0)
    							btnLanca.performClick();
    	                 
    	                	Log.e("Init:",String.valueOf(init));
    				   	if(hasFocus)
    				   		if(listadoc.isFocusable())
        				   		CarregaLinhas();
    	               }
    	      	});


				// Send button: the customer, the destination document type and both warehouses
				// must be set, and the confirmation appears only when getrowCount finds SC rows
				// with quantidade above zero for this profile.
				btnEnvia.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentdate = sdf.format(new Date());
						Log.e("Dados","Cli "+clicod+" Doc "+sepdocori+" Ori "+separmori+" Dest "+separmdest);
						if(clicod.trim().length()>0 && sepdocdest.trim().length()>0 && separmori.trim().length()>0 && separmdest.trim().length()>0){
							DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='SC' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by movtam,cast(tabmov.origem as REAL) ASC ";
							Log.e("Query", DatabaseHandler.myquery);
							if (db.getrowCount() > 0) {
								new AlertDialog.Builder(ArmazemDocSeparacaoClienteActivity.this)
										.setTitle("Finalizar?")
										.setMessage("Deseja Enviar para Servidor?")
										.setPositiveButton("Sim",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Log.d("AlertDialog","Positive");
														// After confirmation the server is checked again and
														// only the 3bc, sage and phc connectors go on; with
														// another connector nothing happens.
														if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
															if(LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")){
																	cursor=null;
																	// The cursor is kept in a field because the send
																	// task started below reads it on its background
																	// thread.
																	cursor = db.getCurMovforSync();
																	if (cursor != null) {
																		if (cursor.getCount() != 0) {
																		// bloquear orientacao e lancar wakelook
	
																	if(ArmazemDocSeparacaoClienteActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
																	ArmazemDocSeparacaoClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
																	}else{
																	ArmazemDocSeparacaoClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	
																	}
	
																	pullWakeLock();
	
																	Log.e("Vou enviar", "Enviar");
	
																	// Chooses the send task from the connector prefix;
																	// "3bc" matches the 3bc.pt, 3bcsql and 3bcmysql
																	// connectors alike.
																	if (LoginActivity.dbconnector.startsWith("3bc")) {
																	new EnviaDocumentoSQL().execute();
																	} else if (LoginActivity.dbconnector.startsWith("sage")) {
																	new EnviaDocumentoSAGE().execute();
																	} else if (LoginActivity.dbconnector.startsWith("phc")) {
																	new EnviaDocumentoPHC().execute();
																	}
	
	
																	} else {
																		Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
																	}
															} else {
																Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
															}
	
												}else{
													Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
												}
												}
												}
											})
										.setNegativeButton("Nao",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Log.d("AlertDialog","Negative");
													}
												}).show();
							}else Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
						}else  Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();

					}
				});


		 btnLanca.setOnClickListener(new View.OnClickListener() {			 
			  	    public void onClick(View view) {
					// The quantity field is reset to 1 before the checks, so the quantity check
					// below passes with that value.
					inputQnt.setText("1");
			  	    	try {
			  		   		// An empty code returns focus to the field, warns, and stops here.
			  		   		if(inputCod.length()==0){
									inputCod.requestFocus();
			  		   		Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
			  		   		return;
			  		   		}
			   		}catch(NullPointerException e){
			   			e.printStackTrace();
			   		}

			   		try {
			   			if(inputQnt.length()==0 || inputQnt.length()>8){
			   				inputQnt.requestFocus();
			   			Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
			   			return;
			   			}
			   		}catch(NullPointerException e){
						e.printStackTrace();
			   		}
					// sqlEscapeString wraps the code in single quotes and doubles any inner quote,
					// so it can be placed straight into the SQL text.
					String codart = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
					// Chooses the row the scan applies to. Outside a group it is the first
					// non-composite row (desconto '0') whose artigo or referencia matches and
					// whose qntenc is still above quantidade; with qntenc 3 and quantidade 2 the
					// row still qualifies. Inside a group it is the first component of chavecmp
					// whose taxaiva is still above custo. Rows are ordered by movtam, and inside a
					// group also by origem.
					if(pikcomposto==0)
			    	DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE "+ DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and desconto='0' and (artigo="+codart + " or referencia="+codart+") and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
					else
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE "+ DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and desconto='1' and destino="+DatabaseUtils.sqlEscapeString(chavecmp)+" and (artigo="+codart + " or referencia="+codart+") and cast(taxaiva as REAL)>cast(custo as REAL) order by movtam,origem ASC";

			   		Log.e("Query",DatabaseHandler.myquery);
			        // getChave returns the row's movcor, which the sync fills with the server line
			        // key; an empty map or an empty key means the code matches no open row.
			        HashMap<String,String> colunas = db.getChave(); //VAI BUSCAR CHAVE ..
			        if(colunas.size()!=0){  
					if(colunas.get("chave").length()>0) {
						// Updates the matched row through DatabaseHandler with the key and the
						// current mode, then redraws the list and plays the success signal.
						db.updatelinhaSeparacao(colunas.get("chave"), pikcomposto);
						CarregaLinhas();
						AppStatus.Ok(ArmazemDocSeparacaoClienteActivity.this);
						// Locks the header after the first accepted scan: each spinner is hidden,
						// replaced by its read-only EditText and made non-focusable, and init=1
						// makes later document selections keep the store already shown.
						listacli.setVisibility(View.GONE);
						inputCli.setVisibility(View.VISIBLE);
						listacli.setFocusable(false);
						listadoc.setVisibility(View.GONE);
						inputDoc.setVisibility(View.VISIBLE);
						listadoc.setFocusable(false);
						listaloj.setVisibility(View.GONE);
						inputLoj.setVisibility(View.VISIBLE);
						listaloj.setFocusable(false);
						listalojdest.setVisibility(View.GONE);
						inputLojDest.setVisibility(View.VISIBLE);
						listalojdest.setFocusable(false);

						init=1;
						// Posted to the UI queue so the field is cleared and refocused after the
						// current click and focus handling finishes, ready for the next scan.
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();
							}
    			    	});
					}else{Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();
							}
						});
						AppStatus.Wrong(ArmazemDocSeparacaoClienteActivity.this); }
			        }else{Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();}
    			    	});
				AppStatus.Wrong(ArmazemDocSeparacaoClienteActivity.this); }

			  	     }
			   });

		  		  // Document selection. Before the first scan it reads tipodoc and the store from
		  		  // the spinners; afterwards it reads them from listadoc and inputLoj. It ends by
		  		  // redrawing the list unless a spinner was empty.
		  		  listadoc.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  				  Log.e("Init",String.valueOf(init));
		  			if(init==0){
			  		   try {
			  		   		if(listadoc.getSelectedItem().toString().trim().length()>0){

				  			// SAGE document entries give their first three characters as the type,
				  			// the others their first two; an entry "FT - ..." gives "FT".
				  			if(LoginActivity.dbconnector.startsWith("sage"))
				  			tipodoc =listadoc.getSelectedItem().toString().trim().substring(0,3);
				  			else
				  			tipodoc =listadoc.getSelectedItem().toString().trim().substring(0,2);
			  		   		inputDoc.setText(listadoc.getSelectedItem().toString().trim());
						  		// SAGE entry types ENL and TR reveal the destination-store spinner
						  		// and label, which the destination listener reads only while
						  		// visible.
						  		if((tipodoc.startsWith("ENL") || tipodoc.startsWith("TR")) && LoginActivity.dbconnector.startsWith("sage")) {
							  		txtlojdest.setText("Arm Destino");
							  		listalojdest.setVisibility(View.VISIBLE);
							  		listalojdest.setFocusable(false);
						  		}
			  		   	// For PHC the entry is matched by ID against
			  		   	// MainScreenActivity.ArrayDocumentos and classified: Venda with CL gives
			  		   	// tipomov 1, Venda with AG 2, Compra 3, Custo 4, Tranf. 5, an empty TIPO
			  		   	// with AG 6 and anything else 7. Every branch also copies RESCLI and
			  		   	// RESFOR.
			  		   	if(LoginActivity.dbconnector.startsWith("phc")){
							Log.e("conetor","PHC");
							for (Map item : MainScreenActivity.ArrayDocumentos) {
								if (((String) item.get("ID")).trim().equals(listadoc.getSelectedItem().toString().trim())) {
									if (((String) item.get("TIPO")).trim().equals("Venda") && ((String) item.get("ENTIDADES")).trim().equals("CL") ) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "1";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Venda") && ((String) item.get("ENTIDADES")).trim().equals("AG") ) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "2";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Compra")) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "3";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Custo")) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "4";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Tranf.")) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "5";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().length()==0 && ((String) item.get("ENTIDADES")).trim().equals("AG") ) {
										Log.e("TIPO", "VAZIO");
										tipomov = "6";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "7";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}
								}
							}
						}
		  		   }else{	Toast.makeText(getApplicationContext(), "Escolha o Documento", Toast.LENGTH_LONG).show();
			  	    		return;
			  		   }
		  		   }catch(NullPointerException e){
							e.printStackTrace();
			  		   }
		  		   try {
		  			  	// The store code is the first two characters of the store entry.
		  			  	if(listaloj.getSelectedItem().toString().trim().length()>0){
			  		   lojcod =listaloj.getSelectedItem().toString().trim().substring(0,2);
			  		    inputLoj.setText(listaloj.getSelectedItem().toString().trim());
			  	    	}else{	Toast.makeText(getApplicationContext(), "Escolha a loja", Toast.LENGTH_LONG).show();
					  		return;
					  		   }
		  		   }catch(NullPointerException e) {
						e.printStackTrace();
		  		   }

				   }else {
					   if (LoginActivity.dbconnector.startsWith("sage")) {
						   tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 3);
					   } else
						   tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 2);

					   lojcod = inputLoj.getText().toString().trim().substring(0, 2);

				   }

		  		 	Log.e("1Doc",tipodoc);	
		  		 	Log.e("1Loj",lojcod);
		  		 	Log.e("1LojDest",lojdestcod);
					Log.e("1LojDest",lojdestcod);
		  		 	CarregaLinhas();
		  			  }
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });
		  		  
		  		// Customer selection: a code between square brackets wins, so "ABC [123]" gives
		  		// 123; without brackets the first two characters are used. Reselecting the same
		  		// customer redraws the list, a different customer after a sync deletes the synced
		  		// SC rows first, and a different customer before any sync leaves the list as it
		  		// is.
		  		listacli.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  				  // The previous code, kept to tell a new customer from a reselection.
		  				  String clicodtmp = clicod;
		  			   try {
		  			  		if(listacli.getSelectedItem().toString().trim().length()>0){
		  			  			String selecao = listacli.getSelectedItem().toString().trim();
								String codCli="";
								if (selecao.contains("[") && selecao.contains("]")) {
									codCli = selecao.substring(selecao.indexOf("[") + 1, selecao.indexOf("]"));
								}
								if(codCli.trim().length()>0){
									clicod = codCli;
									inputCli.setText(selecao.trim());
								}else {
									clicod = selecao.trim().substring(0, 2);
									inputCli.setText(selecao.trim());
								}

							}else{   Toast.makeText(getApplicationContext(), "Escolha um cliente", Toast.LENGTH_LONG).show();
		  			   		return;
		  			   		}
			  		   }catch(NullPointerException e){
							e.printStackTrace();
			  		   }	  		 	  			   
		  		 	if(clicod.equals(clicodtmp))
	        		   CarregaLinhas();
		  		 	else if(descarga==1){
		  			    db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
	        		   CarregaLinhas();}
		  			  }
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });
	  		   
	  		  // Store selection: the first two characters of the entry become lojcod, then the
	  		  // list is redrawn.
	  		  listaloj.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  		   try {
		  			  	if(listaloj.getSelectedItem().toString().trim().length()>0){
			  		   lojcod =listaloj.getSelectedItem().toString().trim().substring(0,2);
			  		    inputLoj.setText(listaloj.getSelectedItem().toString().trim());
			  	    	}
		  		   }catch(NullPointerException e){
							e.printStackTrace();
		  		   }	  		 	  			   
		  		 	CarregaLinhas();
		  			  }
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });

		  		// Destination store, read only while its spinner is visible (SAGE ENL and TR
		  		// documents): a bracketed code or the first two characters, as for customers.
		  		// While hidden, lojdestcod is set to "0" and shown in its field.
		  		listalojdest.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  			  	if(listalojdest.getVisibility()==View.VISIBLE){

							String selecao = listalojdest.getSelectedItem().toString().trim();
							if(selecao.length()>0){

								String codLoj="";
								if (selecao.contains("[") && selecao.contains("]")) {
									codLoj = selecao.substring(selecao.indexOf("[") + 1, selecao.indexOf("]"));
								}

								if(codLoj.trim().length()>0){
								lojdestcod = codLoj;
									inputLojDest.setText(selecao.trim());
								}else {
									lojdestcod = selecao.trim().substring(0, 2);
									inputLojDest.setText(selecao.trim());
								}

							}else{   Toast.makeText(getApplicationContext(), "Escolha a loja de Destino", Toast.LENGTH_LONG).show();
		  			  		return; }
		  		  			CarregaLinhas();
						}else {
		  		  			lojdestcod = "0";
							inputLojDest.setText(lojdestcod);
							Log.e("HUMM","RIEN");

						}
					}
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });
		  		// A long press prints the selected destination to standard output and consumes the
		  		// event.
		  		listalojdest.setOnLongClickListener(new View.OnLongClickListener()
            {
            	public boolean onLongClick(View v)
            	{
            	System.out.println(listalojdest.getSelectedItem().toString()+" is long clicked");
            	return true;
            	}
            	});
		  		
		  		// Fills the spinners from the server; without a connection they stay empty and the
		  		// user is told.
		  		if (AppStatus.getInstance(this).isServerAvailable()) {
		  			new LoadListaDocSQL().execute(); }
		  			else { 
		  			Toast.makeText(getApplicationContext(), "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show(); }

		  				
		  			 // Tapping a row reads its id and its group key from the id2 view, which the
		  			 // adapters bind to movdes. A key longer than one character while no group is
		  			 // open starts picking that group: armazemlimpacmp is called for the key, the
		  			 // group's description is shown above the list, and CarregaLinhas switches to
		  			 // its components.
		  			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				 public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
	    					 pidlin =((TextView) view.findViewById(R.id.id)).getText().toString();
							chavecmp =((TextView) view.findViewById(R.id.id2)).getText().toString();

							AppStatus.Toast(ArmazemDocSeparacaoClienteActivity.this,chavecmp);
							if(chavecmp.trim().length()>1 && pikcomposto==0){
							db.armazemlimpacmp(chavecmp);
								laytxt.setVisibility(View.VISIBLE);
								txtcmp.setText(((TextView) view.findViewById(R.id.dcr)).getText().toString());
								pikcomposto=1;
								CarregaLinhas();
	    	    			
	    			  		     }
	    	    		}
	    	    	}); 


		  			  }


    @Override
    public void onResume() {
        super.onResume();
        // When the code field already holds text on return to the screen, focus moves to the
        // quantity field, posted so it runs after the views are restored.
        Log.e("Pid:",inputCod.getText().toString());
        if (inputCod.getText().toString().length()>0){
            new Handler().post(new Runnable() {
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }
    }



    /**
     * Back goes through Sair, which either asks before discarding the document or leaves the
     * current group.
     */
    @Override
    public void onBackPressed() {
        Sair();
    }

    /**
     * Lists stock movements from the server with getAllMovimentosStk("") in the article row
     * layout. Offline nothing is loaded and null is returned; an empty result leaves the list's
     * adapter untouched.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        ArrayList<HashMap<String, String>> linhasSTKSQL = null;
        //somente se houver internet
        if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
            linhasSTKSQL = new SqlHandler().getAllMovimentosStk("");
            Log.e("LIST", linhasSTKSQL.toString());

            if (linhasSTKSQL.size() != 0) {
                lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasSTKSQL,
                        R.layout.list_linhas_artigo,
                        new String[]{"", "artigo", "local", "qnt", "lote", ""}, new int[]{
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
            }
        }

        return linhasSTKSQL;
    }

    /**
     * Redraws the list with the rows still to pick and returns them. Outside a group it shows
     * non-composite rows whose quantidade differs from qntenc; inside a group, the components of
     * chavecmp whose custo differs from taxaiva. A finished group is closed and the ordinary rows
     * reloaded; when nothing is left a single "Sem Linhas" row is shown and, after a sync, the
     * send confirmation opens.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas() {
        if (pikcomposto == 0) {
            DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
        } else {
            DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + DatabaseUtils.sqlEscapeString(chavecmp) + " order by descricao DESC ";
        }
        Log.e("Query", DatabaseHandler.myquery);
        ArrayList<HashMap<String, String>> linhasMovArm = db.getLinhasMovArm(0);

        if (linhasMovArm.size() != 0) {
            if (pikcomposto == 0) {
                // With colour and size on, those two fields fill the lot and value columns;
                // otherwise the lot and qntenc do. Inside a group without colour and size, the
                // quantity column shows custo and the value column taxaiva, the two fields the
                // group queries compare.
                if (LoginActivity.cortam.startsWith("S")) {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                } else {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                }
            } else {
                if (LoginActivity.cortam.startsWith("S")) {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                } else {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "custo", "movlot", "taxaiva", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                }
            }
            // Once lines are shown the header spinners lose focusability, which also stops the
            // code field's focus listener from reloading the list.
            listacli.setFocusable(false);
            listadoc.setFocusable(false);
            listaloj.setFocusable(false);
            listalojdest.setFocusable(false);
        } else {
            // No component left: the group is closed with armazemfinalizacmp, its banner hidden,
            // and the mode goes back to ordinary lines with chavecmp "0" before the ordinary rows
            // are queried again.
            if (pikcomposto == 1) {
                txtcmp.setText("");
                laytxt.setVisibility(View.GONE);

                db.armazemfinalizacmp(chavecmp);
                pikcomposto = 0;
                chavecmp = "0";
                //Carrega originais
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
                linhasMovArm = db.getLinhasMovArm(0);
                if (linhasMovArm.size() != 0) {
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                    listacli.setFocusable(false);
                    listadoc.setFocusable(false);
                    listaloj.setFocusable(false);
                    listalojdest.setFocusable(false);
                }else{
                    // Placeholder row with id "*" so the list shows "Sem Linhas"; the returned
                    // list then holds this one row.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", "*");
                    map.put("movref", "Sem Linhas");
                    linhasMovArm.add(map);
                    if (pikcomposto == 0) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    } else {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "custo", "movlot", "taxaiva", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    }
                    // No line is left to pick after a sync, so the send confirmation opens without
                    // waiting for the user.
                    if (descarga==1){
                        btnEnvia.performClick();
                    }
                }
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", "*");
                map.put("movref", "Sem Linhas");
                linhasMovArm.add(map);
                if (pikcomposto == 0) {
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                } else {
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "custo", "movlot", "taxaiva", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                }
                // The same automatic send prompt when nothing is left outside a group after a
                // sync.
                if (descarga==1){
                    btnEnvia.performClick();
                }
            }

        }


        return linhasMovArm;
    }


    //Esconder Keyboard
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Opens the numeric keypad labelled by posicao. Only posicao 3 uses the value: it becomes the
     * quantity and the line is posted through btnLanca. Cancelling shows a toast.
     */
    private void tecladonumerico(){
        NumPadActivity num = new NumPadActivity();
        if(posicao==1){
            num.setAdditionalText("Identificador");
        } else if (posicao==2){
            num.setAdditionalText("Referencia");
        } else if (posicao==3) {
            num.setAdditionalText("Quantidade");
        }
        num.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String value) {
                if (posicao==1) {
                } else if (posicao==2){

                }else if (posicao==3){
                    inputQnt.setText(value.toString());
                    btnLanca.performClick();
                }
                return null;
            }

            @Override
            public String numPadCanceled() {
                Toast toast = Toast.makeText(getApplicationContext(),"Cancelado",Toast.LENGTH_SHORT);
                toast.show();
                return null;
            }

        });
    }

    //mensagens
    public void Mensagem () {
        AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocSeparacaoClienteActivity.this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(z);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!z.startsWith("Erro")) {
                    finish();
                }
            }
        });
// Showing Alert Message
        alertDialog.show();
    }

    /**
     * Creates and acquires a dim-screen wake lock and stores it in mWakeLock; releaseWakeLock
     * releases the one stored last.
     */
    public void pullWakeLock(){
        PowerManager mgr = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Must follow pullWakeLock, since mWakeLock is null until then.
     */
    public void releaseWakeLock(){
        mWakeLock.release();
    }


    /**
     * Posts json to url with OkHttp and returns as soon as the call is queued. On a reply the body
     * is read on OkHttp's thread and stored in resultado2; on failure the call is cancelled and
     * resultado2 keeps its value.
     */
    void postRequest(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // the body can only be read once
                String responseBody = response.body().string();
                Log.d("TAG",responseBody);
                resultado2 = responseBody;
            }
        });

    }

    /**
     * Sets up the shared five-option menu: opt1 (titled Enviar) starts the sync, opt2 (Gravar)
     * posts the scanned line, opt3 sends the document, and opt4 and opt5 are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem menupesquisa = menu.findItem(R.id.opt1);
        menupesquisa.setIcon(R.drawable.ic_action_download);
        menupesquisa.setTitle("Enviar");
        menupesquisa.setVisible(true);
        MenuItem menuprocura = menu.findItem(R.id.opt2);
        menuprocura.setIcon(R.drawable.ic_action_accept);
        menuprocura.setTitle("Gravar");
        menuprocura.setVisible(true);
        MenuItem menuenviar = menu.findItem(R.id.opt3);
        menuenviar.setIcon(R.drawable.ic_action_upload);
        menuenviar.setVisible(true);
        MenuItem menuimagem = menu.findItem(R.id.opt4);
        menuimagem.setIcon(R.drawable.ic_action_share);
        menuimagem.setVisible(false);

        MenuItem menusync = menu.findItem(R.id.opt5);
        menusync.setIcon(R.drawable.ic_action_accept);
        menusync.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the menu options; opt4 and opt5 are consumed without any action.
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                Sair();
                return true;
            case R.id.opt1:
                // A sync starts only with a reachable server and runningsync "0";
                // SyncDocumentosSQL sets it to "1" while running, so a second sync cannot start
                // from here during the first.
                if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.opt2:
                btnLanca.performClick();
                return true;
            case R.id.opt3:
                btnEnvia.performClick();
                return true;
            case R.id.opt4:
                return true;
            case R.id.opt5:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Outside a group, back asks for confirmation and on Sim deletes the SC rows, closes the JDBC
     * connection and finishes. Inside a group it leaves the group without calling
     * armazemfinalizacmp and redraws the ordinary lines.
     */
    private void Sair(){
        if (pikcomposto==0) {
            AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocSeparacaoClienteActivity.this).create();
            alertDialog.setTitle("Atenção?");
            alertDialog.setMessage("Deseja mesmo SAIR?\nPoderá perder dados da conferencia.");
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
                    try {
                        if (con != null) {
                            con.close();
                        }

                    } catch (SQLException el) {
                        el.printStackTrace();
                    }
                    finish();
                }
            });
// Showing Alert Message
            alertDialog.show();
        }else{
            txtcmp.setText("");
            laytxt.setVisibility(View.GONE);

            pikcomposto = 0;
            CarregaLinhas();

        }
    }



    /**
     * Background Async Task that sends the document lines
     * */
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Reads the cursor rows and posts the document
         * */
        @Override
        protected String doInBackground(String... args) {

            // Failure is the default: success returns to 0 and both messages to the error text, so
            // only a reply with Documento2 equal to 1 reports integration.
            success = 0;

            resultado="Erro ao integrar.";
            resultado2="Erro ao integrar.";

            try {
                linha=0;



            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              Date date = new Date();
                dateFormat.format(date);
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat2.format(new Date());
                SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");
                Date date2 = new Date();
                dateFormat3.format(date2);

             List<String> list = new ArrayList<>();

             // Reads the cursor's 26 columns per row by position and keeps a "{quantidade,codigo}"
             // text for each row. Quantity 2 of code A1 gives "{2,A1}", and two rows make the list
             // text "[{2,A1}, {3,B7}]", which is sent as the linhas parameter.
             if (cursor.moveToFirst()) {
                do {
                    linha += 1;

                    String serie = cursor.getString(0).trim(); //Serie
                    String idlinha = cursor.getString(1).trim();
                    // Single quotes are doubled and backticks and acute accents removed; double
                    // quotes are left as they are.
                    String logdocguid = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim(); //GUID
                    String na01 = cursor.getString(3).trim();//na01
                    String na02 = cursor.getString(4).trim();//na02
                    String na03 = cursor.getString(5).trim();//na03
                    String operador = cursor.getString(6).trim();//operador
                    String codigo = cursor.getString(7).trim();//Codigo
                    String tipoconta = cursor.getString(8).trim();//tipoconta
                    String armazem = cursor.getString(9).trim();//armazem
                    String lote = cursor.getString(10).trim();//Lote
                    String descricao = cursor.getString(11).trim();//Descrição
                    String config = cursor.getString(12).trim();//Config
                    String quantidade = cursor.getString(13).trim();//Quantidade a movimenta
                    String un1 = cursor.getString(14).trim();//un1
                    String un2 = cursor.getString(15).trim();//un2
                    String conversao = cursor.getString(16).trim();//conversão
                    String totalqtd = cursor.getString(17).trim();//totalqtd
                    String totalqtd2 = cursor.getString(18).trim();//totalqtd2
                    String idpros = cursor.getString(19).trim();//idpros
                    String preco = cursor.getString(20).trim();;//preço
                    String desconto = cursor.getString(21).trim();//Desconto
                    String taxaiva = cursor.getString(22).trim();//Taxa iva
                    String clilocal = cursor.getString(23).trim();//clilocal
                    String nif = cursor.getString(24).trim();;//nif
                    String nome = cursor.getString(25).trim();//nome

                    // Decimal commas become dots before parsing, so "1,5" reads as 1.5.
                    Float valorpreco = Float.parseFloat(preco.replace(",", "."));
                    Float valordesconto = Float.parseFloat(desconto.replace(",", "."));
                    Float valoriva = Float.parseFloat(taxaiva.replace(",", "."));

                    String jsonlinhas = "{"+quantidade+","+codigo+"}";

                    list.add(jsonlinhas);

                } while (cursor.moveToNext());
            }

                Log.e("List", list.toString());

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Form parameters of the POST to api/document: the lines text, the destination
            // document type, the customer and today's date as delivery date.
            params.add(new BasicNameValuePair("linhas", list.toString()));
            params.add(new BasicNameValuePair("doc", sepdocdest));
            params.add(new BasicNameValuePair("entidade", clicod));
            params.add(new BasicNameValuePair("dataentrega", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

            Log.d("A Enviar params", params.toString());

            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(MainScreenActivity.webapi+"api/document",
                    "POST", params);

            // The reply's Documento2 integer decides success; a missing key throws JSONException,
            // whose message becomes resultado.
            Log.d("A Enviar linhas", json.toString());

            // check for success tag

                success = json.getInt("Documento2");;


            } catch (JSONException e) {
                e.printStackTrace();
                resultado=e.getMessage();
            }

            // Second, asynchronous post of postBody to postUrl; only a failure to queue it is
            // caught here, and its reply lands later in resultado2.
            try {
                postRequest(postUrl, postBody);
            } catch (IOException e) {
                e.printStackTrace();
                resultado2=e.getMessage();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // Success shows the integration message; otherwise both texts are shown joined by "
            // <-> ".
            if (success==1) {
                AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this, "Documento integrado com Sucesso.");

            }else {
                AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this, resultado+" <-> "+resultado2);

            }

        }


    }
	
	/**
	 * Downloads the customer's open lines into tabmov as SC rows: it opens a connection of its
	 * own, runs the connector's query, deletes the old SC rows only after the query answered,
	 * inserts the result in one SQLite transaction, and reports the errors collected in erros.
	 */
	public class SyncDocumentosSQL extends AsyncTask<String, String, String> {
		
 		@Override
          protected void onPreExecute() {
              super.onPreExecute(); 
              pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
              pDialog.setMessage("A Receber Dados...");
              pDialog.setIndeterminate(false);
              pDialog.setCancelable(false);
              pDialog.show();
          }

 		 @Override
 		 protected String doInBackground(String... args) {
			 // Stored as quantidade and custo of every new row, so a sync starts with nothing
			 // picked.
			 Integer integer = 0;
			 // Lock the screen orientation while the sync runs
			 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		  		  
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					
				} else {
	    		 	// In landscape the display rotation decides: 90 degrees is pinned as
	    		 	// landscape, any other rotation as reverse landscape.
	    		 	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			    	int rotation = display.getRotation();

			    	if (rotation == Surface.ROTATION_90){
			    		
			    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			    	
			    	 } else {
			    		 
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			 	    }
			 	}
				
		         connectionClass = new SqlConnectionClass();
		         Connection conn = connectionClass.CONN();
	             // Marks a sync as running; onPostExecute sets it back to "0".
	             MainScreenActivity.runningsync = "1";
	             
	             database = db.getWritableDatabase();
	             
		         ps = null;
		         rs = null;
		         erro = 0;
		         
		        try{  
		      // Without a connection the task only records the error; erro=1 makes onPostExecute
		      // show erros instead of the success message.
		      if (conn == null)
		      {
		          z = "Erro ao ligar ao SQL server";
		          Log.e("Log", z);
		          erro = 1;
		          erros += z + "\n";
		          
		        }
		      else
		      {
		  
		           z = "Recebendo Dados";
		           publishProgress(z);
		           Log.e("Log", z);
		           
		            List<Object> params = new ArrayList<Object>();
		            
		            // The query and its parameters depend on the connector, and the parameters are
		            // bound in order with setObject. The row fields read below (chavelin,
		            // chavedoc, artcba, qttparcial and the rest) are the aliases of the PHC query.
		            if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
		            	
		            	SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, " +
		            			"ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, " +
		            			"ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
		            			"ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, " +
		            			"ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli WHERE " +
		            			"substr(LIN_TDC,1,4)= ? and substr(LIN_TDC,5,2)= ? AND CLI_COD=LIN_ENT order by LIN_CHV ";
		            	params.add(LoginActivity.dbserie.trim().substring(0, 4));
		            	params.add(String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)));
		            
		            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
		            	
		            	SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, " +
		            			"ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, " +
		            			"ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
		            			"ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, " +
		            			"ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE " +
		            			"Substring(LIN_TDC,1,4)= ? and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(? AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
		            	params.add(LoginActivity.dbserie.trim().substring(0, 4));
		            	params.add(Integer.valueOf(Integer.parseInt(LoginActivity.dbvendedor.trim())));
		            	
		            } else if (LoginActivity.dbconnector.startsWith("sage")) {
		            	if (LoginActivity.cortam.startsWith("S")) {
			            SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, " +
			            			"SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, " +
			            			"CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, " +
			            			"CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, " +
			            			"CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, " +
			            			"CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID " + 
			            			" FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";
			            params.add(LoginActivity.dbserie.trim());
			            params.add(LoginActivity.dbcodenc.trim());
			            
		            	} else {
			                SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, " +
		            			"SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, " +
		            			"CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, " +
		            			"CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, " +
		            			"CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, " +
		            			"CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO " + 
		            			" FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";
			                params.add(LoginActivity.dbserie.trim());
			                params.add(LoginActivity.dbcodenc.trim());
		            		
		            	}
		            	
		            } else if (LoginActivity.dbconnector.startsWith("phc")) {
		            	 
			            	// The PHC text runs two statements: an UPDATE that fills empty
			            	// bi.codigo from st, then the SELECT of open lines (qtt above zero,
			            	// qtt not equal to qtt2, document neither closed nor cancelled) of
			            	// customer bo.no and series bo.ndos. artqnt is qtt minus qtt2, the
			            	// quantity still open.
			            	SqlConnectionClass.sqlquery  = "Update bi set codigo=st.codigo from st where bi.ref=st.ref and bi.codigo='' and bi.no=? and bi.ndos=?; "+
			            			"SELECT bi.codigo as artcba,CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial,CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp and len(lrecno)>0)>1 THEN lrecno else 'X' END as chavecmp,composto,lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.qtt2 as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr FROM bo inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and bo.fechada=0 and bo2.anulado=0 and bo.no=? and bo.ndos=? order by bi.bostamp,lordem ASC" ;
			            	// Customer and series are bound twice, once for the UPDATE and once
			            	// for the SELECT. In that SELECT, qttparcial is a component's quantity
			            	// per unit of its group parent: qtt 6 under a parent row (composto 0,
			            	// same lrecno) with qtt 2 gives 3.00, and other rows get '0'; chavecmp
			            	// is lrecno when more than one line shares a non-empty lrecno,
			            	// otherwise 'X'.
			            	params.add(clicod);
			            	params.add(sepdocori);
			            	params.add(clicod);
			            	params.add(sepdocori);
			            	
		            } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
		            	
		            	SqlConnectionClass.sqlquery  = "XXX";

		            } else if (LoginActivity.dbconnector.startsWith("primavera")) {
		            	
		            	SqlConnectionClass.sqlquery  = "XXX";

		            } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
		            	SqlConnectionClass.sqlquery  = "XXX";
		            } 	
		            
		              Log.e("Query", SqlConnectionClass.sqlquery);
		              ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
		              for (int i = 0; i < params.size(); i++) {
		            	  ps.setObject(i + 1, params.get(i));
		              }
		              rs = ps.executeQuery();
		              // Only once the query answered are the profile's earlier SC rows removed. The
		              // rows inserted below use tipo SC, so a repeat sync replaces them rather than
		              // adding duplicates.
		              database.delete("tabmov", "dbprofile LIKE ? and tipo='SC'", new String[]{LoginActivity.dbprofile});
		        		
		        	    z = "Integrando Dados";
		                publishProgress(z);
				        Log.e("Log", z);
				        
		              // Reset before inserting; the first stored row sets it to 1.
		              descarga = 0;
		        		
		              try {
		        		   	
		              // One SQLite transaction holds all the inserts. A row that fails is logged
		              // to file, flagged in erros once, and the loop goes on with the next row.
		              database.beginTransaction();
		        	       
		  		   while (rs.next()) {
		  		   try {
			           ContentValues cv  = new ContentValues();
			              // Column mapping into tabmov: movcor keeps the server line key that
			              // btnLanca looks up, movtam the document key, qntenc the open quantity,
			              // quantidade and custo start at 0, origem holds the line order, destino
			              // the group key, referencia the barcode, taxaiva the per-parent quantity
			              // and desconto the composite flag.
			              cv.put("movcor", rs.getString("chavelin").trim());
			              cv.put("movtam", rs.getString("chavedoc").trim());
			              cv.put("artigo", rs.getString("artref").trim()); 
			              cv.put("descricao",rs.getString("artdcr").trim());
			              cv.put("qntenc", rs.getString("artqnt").trim());
			              cv.put("quantidade",integer);
			              cv.put("estado","9");
			              cv.put("tipo","SC");
			              cv.put("lote","");
			              cv.put("validade","");
			              cv.put("origem",rs.getString("linha").trim());
			              cv.put("destino",rs.getString("chavecmp").trim());
			              cv.put("referencia",rs.getString("artcba").trim());
			              cv.put("taxaiva",rs.getString("qttparcial").trim());
			              cv.put("desconto",rs.getString("composto").trim());
			              cv.put("custo",integer);
			              cv.put("custociva","");
			              cv.put("valiva","");
			              cv.put("valbase","");
			              cv.put("valtotal","");
			              cv.put("datadoc","");
			              cv.put("nif","");
			              cv.put("picking","");
			              cv.put("codiva","");
			              cv.put("documento","");
			              cv.put("entidade","");
			              cv.put("operador","");
			              cv.put("dbprofile", LoginActivity.dbprofile);
			              
			               database.insert("tabmov", null, cv);
		 				   descarga = 1;
		  		           
		  		   } catch (Exception e) {
		  			
		  			LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - "+ rs.getString("chavedoc").trim() +" : "+  rs.getString("linha").trim() +" - " + e.getMessage());
		  		    
		  			if (erro == 0) {
	   	   	    		   	 erros += "Erro ao atualizar documentos\n";
	   	   	    		   	 erro = 1;
	   	   	    		 
		  			}
		  		   }
		  		   }
		        		   database.setTransactionSuccessful();
		        	       database.endTransaction();
		        	       
		        	       } catch (Exception e) {
			  					// Ending the transaction without setTransactionSuccessful rolls
			  					// back the inserts made so far.
			  					if (database.inTransaction()) database.endTransaction();
			  					LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - "+ e.getMessage());
			  					
				  				if (erro == 0) {
				   	    		   	 erros +=  "Erro ao atualizar dados\n";
				   	    		   	 erro = 1;
				   	    		 }
				  					
				  			} 

		          }

		          }catch (Exception e) {
		          	// A failure while preparing or running the server query lands here; since the
		          	// delete comes after the query, the previous SC rows are then still in place.
		          	z = "Não foram devolvidos resultados DOC" ;
		              Log.e("Log", z);
		    		  descarga = 0;
		              erro = 1;
		              erros += z + "\n";
		              }
		           // The SQLite handle and the JDBC objects are closed after both outcomes; this
		           // task uses its own connection and does not touch con.
		           database.close();
			         
		      try {
		  			
			    	    if (rs != null) rs.close();
			    	    if (ps != null) ps.close();
			        	if (conn != null) conn.close();
		      } catch (SQLException e) {
			    	    e.printStackTrace();
		      }
		           
		     Log.e("Log Final", z);
		     return z;
		    }

	  @Override
	  protected void onProgressUpdate(String... values) {
		  	
        super.onProgressUpdate(values);  
        // Shows the current z; the published value itself is not used.
        pDialog.setMessage(z);						
     }
	  
	@Override
	protected void onPostExecute(String msgErro) {
        super.onPostExecute(msgErro);
               
          pDialog.dismiss();
		 
		   // erro 0 shows success; otherwise the collected errors are shown and descarga is
		   // cleared so no automatic send follows. Then the wake lock is released, the running
		   // flag reset and the list redrawn from the new rows.
		   if (erro == 0) {
		  AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this,"Sincronização Concluida com Sucesso.");

		   } else {
		    	   AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this, erros);
		    	   descarga = 0;
		    	   
		       }
		   releaseWakeLock();
		   MainScreenActivity.runningsync = "0";
           
           AppStatus.Ok(ArmazemDocSeparacaoClienteActivity.this);
           
           CarregaLinhas();
           
       }
   
   }

// Spinner adapter used for the activity's lists, and the background task that loads those lists
// from the database and fills the spinners on the UI thread.

    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
        private List<String> asr;
        private final Context activity;

        /**
         * Keeps the given list without copying it, so the spinner shows whatever that list holds.
         */
        public CustomSpinnerAdapter(Context context, List<String> asr)
        {
            this.asr = asr;
            activity = context;
        }

        public int getCount()
        {
            return asr.size();
        }

        public Object getItem(int i)
        {
            return asr.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        /**
         * Each dropdown row is a new single-line black TextView with a bottom border; cnvtView is
         * not reused.
         */
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
        {
            TextView textview = new TextView(ArmazemDocSeparacaoClienteActivity.this);
            textview.setPadding(10, 15, 10, 15);
            textview.setTextSize(15);
            textview.setGravity(Gravity.CENTER_VERTICAL);
            textview.setText(asr.get(position));
            textview.setSingleLine(true);

            textview.setTextColor(Color.parseColor("#000000"));
            textview.setBackgroundResource(R.drawable.border_bottom);
            return textview;
        }

        /**
         * The closed spinner shows the selection centred, with an expand arrow on its right.
         */
        public View getView(int pos, View cnvtView, ViewGroup prnt)
        {
            TextView textview = new TextView(ArmazemDocSeparacaoClienteActivity.this);
            textview.setGravity(Gravity.CENTER);
            textview.setPadding(10, 5, 10, 5);
            textview.setTextSize(15);
            textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            textview.setText(asr.get(pos));
            textview.setSingleLine(true);

            textview.setTextColor(Color.parseColor("#000000"));

            return textview;
        }
    }

    /**
     * Loads the spinner lists from the server through SqlHandler and binds them on the UI thread.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * loads the document, warehouse and customer lists from the database
         * */
        protected String doInBackground(String... args) {
            // Filters: documents by sepdocdest, origin stores by separmori, destination stores by
            // separmdest and customers by pident and sepdocori. The empty list created before each
            // call is replaced by the call's result.
            SqlHandler ca = new SqlHandler();
            ArrayID = new ArrayList<>();
            ArrayID = ca.getListDocSeparacao(sepdocdest);

            ArrayLOJ = new ArrayList<>();
            ArrayLOJ = ca.getArmazemOri(separmori);

            ArrayLOJDEST = new ArrayList<>();
            ArrayLOJDEST = ca.getArmazemDest(separmdest);

            ArrayCLI= new ArrayList<>();
            ArrayCLI= ca.getClientesSep( pident, sepdocori);

            ArrayFOR= new ArrayList<>();
            ArrayFOR= ca.getFornecedoresEnc( "1");

            ArrayOBR = new ArrayList<>();
            ArrayOBR = ca.getClientesObrEnc(pident);

            return null;
        }
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the lists are loaded
            pDialog.dismiss();
            // onPostExecute already runs on the UI thread, so the runnable executes at once.
            // Setting an adapter with items selects its first entry and fires the spinner
            // listeners above, which fill the header fields and redraw the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    // updating UI from Background Thread
                    CustomSpinnerAdapter dataAdapterp = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayCLI);
                    listacli.setAdapter(dataAdapterp);

                    CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayID);
                    listadoc.setAdapter(dataAdapter);


                    CustomSpinnerAdapter dataAdapterp1 = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayLOJ);
                    listaloj.setAdapter(dataAdapterp1);

                    CustomSpinnerAdapter dataAdapterpdesti = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayLOJDEST);
                    listalojdest.setAdapter(dataAdapterpdesti);

                }
            });

        }

    }


    /**
     * Resolves the code in inputCod to an article on the server: it parses variable barcodes, runs
     * the connector's article query, and stores reference, description, cost, VAT rate and code
     * and family in the fields. onPostExecute then either replaces the code with the reference or
     * shows the message in z.
     */
    class LoadArtigoSQL extends AsyncTask <String ,String , String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }



        @Override
        protected String doInBackground(String... strings) {

            // Fields start from empty or zero defaults, so a failed lookup leaves no values from
            // the previous article.
            qntenc = "0";
            artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam = "";
            artcodiva = "0";

            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;

            // Weighed/variable barcodes: extract the base code and, when applicable, colour and size
            if ((artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("20"))&& artigo.trim().length()>=7) {
                if (artigo.length() == 14) {

                    artigo8 = artigo.substring(0, 8);


                } else if (artigo.length() > 6) {
                    artigo8 = artigo.substring(0, 7);
                }
                // Prefix 22, or 20 with colour and size on, also carries colour and size:
                // characters 9 to 11 are the colour and 12 to 14 (12 to 13 for 13-character codes)
                // the size, with leading zeros removed but "000" kept as "0". So 22123456 005 012
                // gives base 22123456, colour 5, size 12. Other codes in this prefix group clear
                // both.
                if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))){
                    if (artigo.length() == 14) {

                        codcor= artigo.substring(8, 11).replaceFirst("^0+(?!$)","");
                        codtam= artigo.substring(11, 14).replaceFirst("^0+(?!$)","");
                    }else if (artigo.length() == 13) {

                        codcor= artigo.substring(8, 11).replaceFirst("^0+(?!$)","");
                        codtam= artigo.substring(11, 13).replaceFirst("^0+(?!$)","");
                    }
                }else{
                    codcor="";
                    codtam="";
                }

            }
            z = "";
            Log.e ("CORTAM", codcor+" : T "+codtam);
            try {


                // Reconnects when con is null and the server answers; if it is still null, z
                // records the error and no query runs.
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }

                if (con == null) {


                    z = "Erro ao ligar ao server";

                } else {

                    List<String> params = new ArrayList<>();
                    // Article queries per connector, with parameters bound in order by setString:
                    // the 3bc branches match the reference, the full code and the base code
                    // against the article and barcode tables, SAGE matches item ID, barcode and
                    // POS identity, and PHC matches st.ref or a bc barcode.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        params.add(artigo);
                        params.add(artigo8);
                        params.add(artigo);
                        params.add(artigo8);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        params.add(artigo);
                        params.add(artigo8);
                        params.add(artigo);
                        params.add(artigo8);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // With colour and size on and a code not beginning with 22 or 20, the SAGE
                        // query also returns the POS colour and size of the code, read below as
                        // codcor and codtam.
                        if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")){
                            SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        }else {
                            SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        }
                        params.add(artigo);
                        params.add(artigo);
                        params.add(artigo);
                        params.add(artigo8);
                        params.add(artigo);
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        params.add(artigo);
                        params.add(artigo);
                    }

                    Log.e("Query",SqlConnectionClass.sqlquery);

                    ps =null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < params.size(); i++) {
                        ps.setString(i + 1, params.get(i));
                    }
                    rs =null;
                    rs = ps.executeQuery();

                    // Checks for a row without consuming it: the 3bc.pt and 3bcmysql branch steps
                    // forward and back, the others use isBeforeFirst, which is true only when the
                    // result has rows.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size = 0;
                        if (rs.next()) {
                            size = 1;
                            rs.previous();
                        }
                    } else {
                        if (rs.isBeforeFirst())
                            size = 1;
                    }

                    if (size != 0) {
                        rs.next();
                        try {
                            qntenc ="0";
                            artref = "";
                            artdcr = "";
                            artcst = "0";
                            artiva = "0";
                            artfam = "";
                            artcodiva = "0";

                            artref = rs.getString("art_ref");
                            artdcr = rs.getString("art_dcr");
                            artcst = rs.getString("art_pcu").trim();
                            artiva = rs.getString("iva_tax").trim();
                            artcodiva = rs.getString("iva_cod").trim();
                            artfam = rs.getString("art_fam").trim();

                            // An empty reference falls back to the scanned code.
                            if (artref.trim().length()==0){
                                artref=artigo;
                            }

                            if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")){
                                codcor = rs.getString("codcor");
                                codtam = rs.getString("codtam");
                                Log.e("CORTAM SQL", codcor+" : T "+codtam+" TX: "+artcodiva);
                            }
                            Log.e("TX SQL", " TX: "+artcodiva);

                        } catch (NullPointerException np) {
                            np.printStackTrace();
                        }

                    } else {

                        z = "Artigo não encontrado.";

                    }
                    rs.close();
                    ps.close();
                }

            } catch (Exception ex) {

                // Any exception, for example a column the chosen query does not return, becomes
                // the not-found message.
                ex.printStackTrace();
                z = "Erro - Artigo não encontrado..";

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {


            pDialog.dismiss();

            // A message in z is shown and the code selected so the next scan overwrites it;
            // otherwise the field receives the resolved reference.
            if (z != "") {

                AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).Mensagem(ArmazemDocSeparacaoClienteActivity.this, z);
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();


            } else {
                inputCod.setText(artref);
            }
        }
    }


    /**
     * Creates the new PHC document on the server by copying the source document's header (bo, bo2,
     * bo3) and the picked lines (bi, bi2) in one JDBC batch, then runs FAZBOTOTAIS on the new
     * header and commits; after success the local SC rows are updated through updateestadoDocSep.
     */
    private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

    //Envio de Documento


        @Override
        protected String doInBackground(String... strings) {
            ps = null;
            rs = null;
            // NumDoc and stamp are built on row 1 and reused for later rows; stampi2 is rebuilt
            // when refo changes, and refoant remembers the previous row's refo.
            String NumDoc = "0";
            String stamp = "";
            String stampi2 = "";
            String refoant = "";

            numero=0;
            numeroant=0 ;

            linha = 0;
            lin = "";
            cab = "";
            myquery = "";

            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            SimpleDateFormat dataf = new SimpleDateFormat("yyyy-MM-dd");
            String dataatual = dataf.format(new Date());
            dataf.format(new Date());
            dataf = new SimpleDateFormat("HH:mm:ss" );
            dataf.format(new Date());

            z = "Criando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                z = "Erro..";
            }
            if (con != null)
            {
                try {
                    // Auto-commit is off so the batch executed at the end is committed or rolled
                    // back as one unit.
                    con.setAutoCommit(false);

                    s = null;
                    s = con.createStatement();

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            // This task uses the preference values, not the spinner choices: origin warehouse
            // separmori, destination separmdest and document type sepdocdest.
            lojcod = separmori;
            lojdestcod = separmdest;
            tipodoc = sepdocdest;

            Log.e("1Doc",tipodoc);
            Log.e("1Loj",lojcod);
            Log.e("1LojDest",lojdestcod);
            Log.e("1Clicod",clicod);


            if (cursor.moveToFirst()) {

                do {

                    linha++;

                    // Columns by position: 7 is the quantity written to bi.qtt, 27 and 28 the
                    // source line and document keys that the inserts copy from, 17 a quantity text
                    // and 6 the value that groups rows under one lrecno.
                    String qtt = cursor.getString(7).trim();
                    cursor.getString(25).trim();
                    String bii = cursor.getString(27).trim();
                    String boo = cursor.getString(28).trim();
                    String qttext = cursor.getString(17).trim();
                    String refo = cursor.getString(6).trim();

                    String linhaexec = String.valueOf(linha);

                    try {

                        // With no connection the task stops before anything is batched.
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        }

                        z ="Integrando Documento "+inputDoc.getText().toString()+" na posicao:"+linha;

                        publishProgress(z);

                        Log.e("Log", "Vou conetar.");


                        // Row 1 fetches the next number, max(obrano)+1 for the type and series,
                        // and builds the header. The number is read outside the batch; the header
                        // SQL declares @id but writes the fetched NumDoc.
                        if (linha == 1) {
                            try {
                                seldbf = "SELECT COALESCE(max(obrano),0)+1 as conta from bo  where ndos='" + tipodoc + "' and boano='"+LoginActivity.dbserie+"'";
                                Log.e("Getnum ", seldbf);
                                getdbf = con.prepareStatement(seldbf);
                                rs = null;
                                rs = getdbf.executeQuery();
                                while (rs.next()) {
                                    idbf = 0;
                                    idbf = Integer.parseInt(rs.getString("conta"));
                                }

                            } catch (SQLException ex) {
                                Log.e("Log", "Erro ao verificar a numeração");
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao verificar a numeração - " + ex.getMessage());
                                ex.printStackTrace();

                            }
                            NumDoc = String.valueOf(idbf);

                            // Stops when the connector is not PHC or no positive number came back;
                            // nothing has been batched yet.
                            if (!LoginActivity.dbconnector.startsWith("phc") || idbf <= 0) {
                                z = "Erro ao verificar numerador";
                                Log.e("Log", z);
                                return z;
                            }

                            Log.e("Time", String.valueOf(System.currentTimeMillis())+" : "+String.valueOf(linha));
                            // Header key: "CG-O", the date without dashes, the type padded to 4
                            // and the number padded to 4, a comma and the number again, with
                            // spaces turned into zeros; type 5 and number 12 give "CG-O" plus the
                            // date plus "00050012,0012".
                            stamp = ("CG-O" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%4s", "" + NumDoc) + "," + String.format("%4s", "" + NumDoc)).replace(" ", "0");
                            Log.e("stampbo", stamp);

                            // stampt1 to stampt4 follow the same pattern with a 5-wide number and
                            // the suffixes ,001 to ,004; they are only logged.
                            String stampt1 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",001").replace(" ", "0");
                            Log.e("stampbot1", stampt1);

                            String stampt2 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",002").replace(" ", "0");
                            Log.e("stampbot2", stampt2);

                            String stampt3 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",003").replace(" ", "0");
                            Log.e("stampbot3", stampt3);

                            String stampt4 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",004").replace(" ", "0");
                            Log.e("stampbot4", stampt4);

                            // Cabeçalho do documento (só na primeira linha)
                            cab = "DECLARE @id INT ; SELECT @id = COALESCE(max(obrano),0)+1 from bo  where ndos='" + tipodoc + "' and boano='"+LoginActivity.dbserie+"' ;"
                                    + "INSERT INTO bo2 (bo2stamp,pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo,ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins,bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2,xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio,tiposaft,idserie,carga,descar,consfinal) SELECT '"
                                    + stamp + "',pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo,ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins,bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2,xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio,tiposaft,idserie,carga,descar,consfinal from bo2 where bo2stamp='"+ boo + "' ;";
                            // The bo2 and bo3 rows of the source document boo are copied under the
                            // new key.
                            cab+="INSERT INTO bo3 (bo3stamp,codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp) SELECT '"
                                    + stamp + "',codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp from bo3 where bo3stamp='"+ boo + "'; ";
                            // bo is inserted with IDENTITY_INSERT switched on around it, copying
                            // the source header with the new key, number, type, series, dates and
                            // the CG user fields.
                            cab+="SET IDENTITY_INSERT bo ON;INSERT INTO bo (bostamp,nmdos,obrano,dataobra,nome,totaldeb,etotaldeb,tipo,datafinal,smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,boano,dataopen,datafecho,fechada,nopat,total,tecnico,tecnnm,nomquina,maquina,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,ndos,custo,moeda,estab,morada,local,codpost,ultfact,period,tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal,ecusto,bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva,bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins,ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva,bo_totp1,bo_totp2,ebo_totp1,ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,ousrinis,ousrdata,ousrhora,usrinis,usrdata,usrhora,marcada)  SELECT '"
                                    + stamp + "',(select nmdos from ts where ndos='"+tipodoc+"'),'"+NumDoc+"','"+dataatual+"',nome,totaldeb,etotaldeb,tipo,'"+dataatual+"',smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,'"+LoginActivity.dbserie+"','"+dataatual+"','"+dataatual+"',fechada,nopat,total,tecnico,tecnnm,nomquina,maquina,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,'"+tipodoc+"',custo,moeda,estab,morada,local,codpost,ultfact,period,tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal,ecusto,bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva,bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins,ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva,bo_totp1,bo_totp2,ebo_totp1,ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,'CG','" + dataatual + "',format(getdate(),'HH:mm:ss'),'CG','" + dataatual + "',format(getdate(),'HH:mm:ss'),marcada from bo where bostamp='"+ boo + "'; SET IDENTITY_INSERT bo OFF";

                        } else {
                            // Rows after the first add an empty header text to the batch.
                            cab = "";
                        }

                        String stampi ="";
                        // Line key: "CG-I", the date, the type and number padded to 4 each, a
                        // comma and the row position padded to 3; row 3 of type 5 number 12 ends
                        // in "00050012,003".
                        String stampin =("CG-I"+dataatual.replace("-","")+String.format("%4s","" + tipodoc)+String.format("%4s","" + NumDoc)+","+String.format("%3s",""+linhaexec)).replace(" ", "0");
                        stampi=stampin;
                        Log.e("stampbi", stampi);
                        String nlin = String.valueOf(Integer.parseInt(linhaexec)*10000);
                        if (!qttext.contains("."))
                            qttext += ".0";
                        // novo stamp sempre que a referência muda
                        if (refo.length() > 1) {
                            // A new lrecno key, CG plus the seller code plus a millisecond
                            // timestamp, starts whenever refo changes and is longer than one
                            // character, so consecutive rows with the same refo share a key; a
                            // one-character refo leaves lrecno empty.
                            if (!refoant.equals(refo)) {
                                SimpleDateFormat ds = new SimpleDateFormat("yyMMddHHmmssSSS");
                                String datastamp = ds.format(new Date());
                                stampi2 = "CG" + LoginActivity.dbvendedor + datastamp;
                            }
                        }
                        if (refo.length() == 1)
                            stampi2 = "";

                        // Each line copies bi2 and bi from the source line bii under the new key,
                        // with the picked quantity, qtt2 0, armazem and ar2mazem from the
                        // warehouses, rescli and resfor, lordem of row × 1000, and ttdeb and
                        // ettdeb scaled to the new quantity: source qtt 10 with ttdeb 50 and 4
                        // picked gives 20. obistamp and oobistamp keep the source line key.
                        lin = " INSERT INTO bi2 (bi2stamp,szzstamp1,zona1,semserprv,bostamp,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp) SELECT '" + stampi + "',szzstamp1,zona1,semserprv,'"+stamp+"',cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp from bi2 where bi2stamp='" + bii + "';"
                                + "INSERT INTO BI (bistamp, nmdos, obrano, ref, design, qtt, qtt2, iva, tabiva, armazem, pu, debito, prorc, stipo, no, pcusto, serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, ndos, forref, txiva, rdata, dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, tecnico, maquina, marca, zona, litem, vumoeda, resfor, rescli, resrec, iprint, lobs2, litem2, lobs3, estab, resusr, ar2mazem, composto, compostoori, lrecno, lordem, fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, ttdeb, ettdeb, ttmoeda, adoc, binum1, binum2, codigo, cpoc, stns, obistamp, oobistamp, usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, esltt, slvumoeda, slttmoeda, ncmassa, ncunsup, ncvest, encvest, nccod, ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, dgeral, temoci, temomi, temsubemp, encargo, eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, bostamp, ousrinis, ousrdata, ousrhora, usrinis, usrdata, usrhora, marcada, mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc) SELECT '"+stampi+"', (select nmdos from ts where ndos='"+tipodoc+"'),'"+NumDoc+"', ref, design, '" + qtt + "', 0, iva, tabiva, '" + lojcod + "', pu, debito, prorc, stipo, no, pcusto, serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, '"+tipodoc+"', forref, txiva, rdata, dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, tecnico, maquina, marca, zona, litem, vumoeda, '" + resfor + "', '" + rescli + "', resrec, iprint, lobs2, litem2, lobs3, estab, resusr, '"+lojdestcod+"', composto, compostoori, '"+stampi2+"', '" + linha + "'*1000, fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, (ttdeb/qtt)*'" + qtt + "', (ettdeb/qtt)*'" + qtt + "', ttmoeda, adoc, binum1, binum2, codigo, cpoc, stns, '" + bii + "', '" + bii + "', usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, eslvu*" + qtt + ", slvumoeda, slttmoeda, ncmassa, ncunsup, ncvest, encvest, nccod, ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, dgeral, temoci, temomi, temsubemp, encargo, eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, '"+stamp+"', 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), marcada, mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc FROM bi where bistamp='" + bii + "';";

                        Log.e("Log", "Query CAB " + cab);
                        // Header text, then line text, go into the same batch, so the header is
                        // inserted ahead of its lines.
                        s.addBatch(cab);
                        Log.e("Log", "Query LININS " + lin);
                        s.addBatch(lin);

                    } catch (Exception ex) {
                        // desfaz tudo o que já foi enviado nesta transação
                        if (con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);

                            } catch (SQLException ex2) {

                                ex2.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        // The returned text begins with Erro, so Mensagem keeps the screen open
                        // and the local rows are left unchanged.
                        z = "Erro - Integração falhou na linha " + linha ;
                        return z;
                    }

                    // This row's refo is kept to detect the next change of group.
                    refoant = refo;
                } while (cursor.moveToNext());
            }

            try {

                // FAZBOTOTAIS runs last in the batch for the new header key; executeBatch sends
                // everything and commit makes it permanent. An SQLException rolls the whole
                // document back and restores auto-commit.
                fim = "exec FAZBOTOTAIS '" + stamp + "'";
                s.addBatch(fim);
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();

                if (rs != null) rs.close();
                if (s != null) s.close();

            } catch (SQLException ex2) {
                ex2.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                    s.clearBatch();

                    if (rs != null) rs.close();
                    if (s != null) s.close();

                } catch (SQLException ex3) {
                    ex3.printStackTrace();
                    Log.e("Log", z);
                }
            }


            // Only a text not beginning with Erro updates the local rows; myquery carries the
            // profile into updateestadoDocSep.
            if(z.startsWith("Erro")){
                Log.e("Erro",z);
            }else
                {
                // Alterar os separadores
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                   db.updateestadoDocSep("0", "SC");
               }
            //Fim Alterar os separadores

            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            super.onProgressUpdate(msg);
            pDialog.setMessage(z);

        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            pDialog.dismiss();
            // A non-error result is replaced by the success text and descarga cleared; Mensagem
            // then decides whether the screen closes, and the wake lock is released.
            if(!z.startsWith("Erro")){
                z = "Envio de Documento efectuada com Sucesso.";
                descarga=0;
            }
            Mensagem();
           releaseWakeLock();
        }
    }

	// Prepara um valor de texto para ser incluído entre plicas numa instrução SQL.
	private static String sqlTexto(String valor) {
		// Doubling quotes is the only change, so "a'b" becomes "a''b"; a null value throws
		// NullPointerException.
		return valor.replace("'", "''");
	}

	// Envia as linhas do documento de separação para o servidor SQL num único batch.
	private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
			pDialog.setMessage("A Enviar Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			pDialog.setMessage(z);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Enviar Encomendas
			ps = null;
			rs = null;
			numero =0;
			numeroant = 0;
			linha=0;
			
			lin="";
			cab="";
			myquery="";						
			
			// date and day are written into the header and line rows; the third formatted value is
			// discarded.
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			new SimpleDateFormat("HH:mm:ss").format(new Date());
			z="Enviando Encomendas";
			publishProgress(z);			
			Log.e("Log", z);
        	
			try {
				if (con == null){
					if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable())
					{
						connectionClass = new SqlConnectionClass();
						con = connectionClass.CONN(); // Connect to database
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				z= "Erro..";
			}
			
			if (con != null) {
				// Auto-commit is switched off and the batch Statement created only for the 3bcsql,
				// sage and phc connectors.
				if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
					try {
						con.setAutoCommit(false);
						s = null;
						s = con.createStatement();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
				}
			}
			
			// Walks the rows, adding one header statement and one line statement per row to the
			// batch; totalnumero, tiva and tti are running sums of columns 22, 21 and 20.
			if (cursor.moveToFirst()) {
				
				float totalnumero=0;
				float tiva=0;
				float tti=0;
				
				do { //Faz leitura
					linha++;
					cursor.getString(0).trim();
					// Text columns go through sqlTexto before being placed between quotes; custo
					// gets the same quote doubling plus removal of backticks and acute accents.
					String qtt = sqlTexto(cursor.getString(1).trim());
					String custo = cursor.getString(2).trim().replace('\"', '\"').replace("'", "''").replace("`", "").replace("´","").trim();
					String cnv = sqlTexto(cursor.getString(3).trim());
					String prc = sqlTexto(cursor.getString(4).trim());
					cursor.getString(5).trim();
					cursor.getString(6).trim();
					String lin_dtp = sqlTexto(cursor.getString(7).trim());
					cursor.getString(8).trim();
					cursor.getString(9).trim();
					cursor.getString(10).trim();
					cursor.getString(11).trim();
					cursor.getString(12).trim();					
					String lin_zon = sqlTexto(cursor.getString(13).trim());
					String lin_ref = sqlTexto(cursor.getString(14).trim());					
					cursor.getString(15).trim();					
					cursor.getString(16).trim();
					String cod_iva = sqlTexto(cursor.getString(17).trim());
					String totalvalor = sqlTexto(cursor.getString(18).trim());
					
					cursor.getString(19).trim();
					String tdc_acm = cursor.getString(20).trim();
					String tdc_acm_num = cursor.getString(21).trim();
					
					String block_linha = cursor.getString(22).trim();
					String block_cab = sqlTexto(cursor.getString(23).trim());
					
					cursor.getString(24).trim();
					String desc2 = sqlTexto(cursor.getString(25).trim());
					
					// Decimal commas become dots, so block_linha "10,5" adds 10.5 to totalnumero.
					tti+=Float.parseFloat(tdc_acm.replace(",", "."));
					tiva+=Float.parseFloat(tdc_acm_num.replace(",", "."));
					
					float settotal = Float.parseFloat(block_linha.replace(",", "."));					
					
					totalnumero+=settotal;

					try {
						//ligaSQLserver
						if (con == null) {
							z = "Erro ao ligar ao sevidor";
							Log.e("Log", z);
							return z;
						} else if (con != null) {							
							
							z="Integrando Encomenda á loja nº "+lojcod+" linha:"+linha;
							publishProgress(z);
							
							Log.e("Log","Vou conetar.");
							
							// Counts the rows of lie for every row sent; a count above zero sends
							// the line insert to lie, otherwise to LIN.
							try {								
								seldbf="SELECT COUNT(LIN_NUM) as conta FROM lie";
								getdbf = con.prepareStatement(seldbf);
								rs=null;
								rs = getdbf.executeQuery();
								while (rs.next()){
									idbf=0;
									idbf=Integer.parseInt(rs.getString("conta"));
								}
							} catch (SQLException e) {
								Log.e("Log", "Erro ao verificar se está em Sede DBF");
								LogtoFile.add(datah.format(new Date()) + " : Erro ao verificar se está em Sede DBF - " +e.getMessage());
								e.printStackTrace();
							}
							// Row 1 creates the header: the series number is taken from ser under
							// an exclusive lock by incrementing ser_num and capturing the new
							// value in @id, and enc is inserted with the sums so far, which at
							// that point are row 1's values.
							if (linha == 1) {
								if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
									cab="XXX";
								} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
									
									// The document key is the type plus characters 3 to 6 of
									// dbserie, and the header key adds the number right-aligned in
									// 10 characters through str(@id,10,0).
									cab = "DECLARE @id INT ;" +
											" UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4);" +
											" INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV," +
											"DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR,DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO," +
											"DAD_DTE,DAD_DEM,DAD_LEV,DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT)" +
											" VALUES('" + tipodoc +"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + lojcod + "','"+block_cab+"','"+block_cab+"','"+block_cab+"','1'," +
											"'"+totalnumero+"','"+totalnumero+"','"+totalnumero+"','"+totalnumero+"',(select tdc_dcr from tdc where tdc_cod='"+tipodoc+"'),'"+tiva+"'," +
											"'"+tti+"',1,'A','" + LoginActivity.dbvendedor + "','99',"+
											"'"+tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'"+ LoginActivity.dbvendedor +"','9','1','','','','','"+totalnumero+"','0'," +
											"'','0','"+ day +"','"+ day +"','" + day + "'," +
											"'"+date+"','"+date+"','"+date+"','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'"+date+"')";
								}
							} else {
								// Later rows add their amounts to the header found by its key and
								// increment DAD_MXL, so after the last row the header totals
								// include every row sent.
								cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+" + block_linha +
										",DAD_TOT=DAD_TOT+" + block_linha +
										",DAD_DEB=DAD_DEB+" + block_linha +
										",DAD_CRE=DAD_CRE+" + block_linha +
										",DAD_TOT2=DAD_TOT2+" + block_linha +
										",DAD_IVA=DAD_IVA+" + tdc_acm_num + 
										",DAD_TTI=DAD_TTI+" + tdc_acm + 
										",DAD_MXL=DAD_MXL+1 where DAD_CHV='"+tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0) ;";
							}
							//Linhas
							if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
								lin ="XXX";
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// The line key extends the header key with the row number
								// right-aligned in 6 characters, and LIN_LIN holds the row
								// position.
								if (idbf > 0 ){
									lin = "INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS," +
											"LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT," +
											"LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL," +
											" LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN," +
											" LIN_NUM, LIN_ENT, LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT," +
											"LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA)  VALUES(0,0,0,'"+LoginActivity.loja+"','" + desc2 + "',0,0,0," +
											"'','" + qtt + "',0,'','',"+
											"GETDATE(),(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('" + tipodoc + "',1,2)),'0','" + totalvalor + "', '" + lin_dtp + "', '" + lin_zon + "', '" + custo + "', '" + lin_ref + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4), '" + linha + "', @id, " +
											"'" + lojcod + "', '" + day + "', '" + tdc_acm + "', '" + cod_iva + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'A', '" + day + "', " +
											"'" + lin_ref + "','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";
									Log.e("lin", lin);
								} else {
									lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC," +
									"LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI," +
									"LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN," +
									"LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST," +
									"LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT," +
									"LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)  VALUES(" +
									"'"+lin_dtp+"','"+lin_zon+"','"+custo+"','"+lin_ref+"',0,0,'" + tdc_acm + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + day + "','" + cod_iva + "',1,'" + lojcod + "','" + desc2 + "',(select tdc_acm from tdc where tdc_cod='" + tipodoc + "'),'A','" + LoginActivity.loja + "',0,'',0,9,'" + linha + "',0,'" + lin_ref + "','','" + qtt + "',0,'" + prc + "','" + day + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','" + cnv + "','" + tdc_acm + "','" + block_linha + "','','','" + tdc_acm_num + "','',0,'" + date + "');  ";
								}
							}
							
							Log.e("Log", "Query CAB "+cab);
							s.addBatch(cab);
								
							Log.e("Log", "Query LININS " + lin);
							s.addBatch(lin);								
							
						}
					} catch (Exception e) {
						
						// A failure while building rolls back for the transactional connectors and
						// stops with the failing row number.
						if (con != null) {
							if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
								try {
									con.rollback();
									con.setAutoCommit(true);
								} catch (SQLException e1) {
									e1.printStackTrace();
									Log.e("Log", z);
								}
							}
						}
						
						z="Erro - Integração falhou na linha "+linha;
						return z;
					}
					
				} while (cursor.moveToNext());
			}
			
			// Sends the whole batch and commits; on SQLException the transaction is rolled back
			// and z reports the batch error.
			try {
				s.executeBatch();
				
				con.commit();							
				con.setAutoCommit(true);							
				
				s.clearBatch();

				if (rs != null) {
					rs.close();
				}

				if (s != null) {
					s.close();
				}		

			} catch (SQLException e1) {
				e1.printStackTrace();
				z="Erro ao executar o Batch - Commit";
				try {
					con.rollback();
					con.setAutoCommit(true);
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
			
			// Local rows are updated only after a successful commit.
			if (z.startsWith("Erro")) {
				Log.e("Erro", z);
			} else {
				DatabaseHandler.myquery=LoginActivity.dbprofile;
				db.updateestadoDocSep("0", "SC");
			}
			
			cursor.close();
			
			Log.e("Log Final", z);
			
			return z;
		}		

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			
			pDialog.dismiss();
				
			// A non-error result becomes the success text before Mensagem shows it and decides
			// whether the screen closes.
			if (!z.startsWith("Erro")){
				z = "Envio de Documento efectuada com Sucesso.";
			}
			
			Mensagem();
			releaseWakeLock(); //termina lock
		}

	}
}
