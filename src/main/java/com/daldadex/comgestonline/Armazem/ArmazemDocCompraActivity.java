/*
 * Records the lines of an incoming supplier document on the device and then hands the whole
 * document to the ERP server. The header comes first: LoadListaDocSQL fills the document-type
 * spinner, the NIF field's focus listener resolves the supplier into forcod and locks the header,
 * and the date and Vossa Referência fields complete it. Each scanned code is then resolved into
 * the art* fields, on the server for connectors starting with "3bc" and in the local tables
 * otherwise. btnLanca turns those fields and the entry widgets into a pending line with estado 9
 * through db.insertlinhaMovEnt. Sending goes through btnEnvia, which opens the shared cursor and
 * starts one of three AsyncTasks: one posts JSON, one calls the Criadoc procedure and one runs a
 * batch of SQL inserts. Listeners and tasks share mutable fields (z, cursor, con, ps, rs, pDialog,
 * the art* values), and z doubles as the status message, whose "Erro" prefix marks failure.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import com.daldadex.comgestonline.AllFornecedoresActivity;
import com.daldadex.comgestonline.AllProductsbynameActivity;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.StocksporLojaCorTamLocaisProductActivity;
import java.util.Date;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.sql.SQLException;


/**
 * Deprecated APIs are used throughout, such as ProgressDialog, the string-label
 * AlertDialog.setButton overloads and getFragmentManager, and the class-level suppression keeps
 * their warnings quiet.
 */
@SuppressWarnings("deprecation")
public class ArmazemDocCompraActivity extends AppCompatActivity {
    private static final String TAG_SUCCESS = "success";
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    Button btnLanca, btnEnvia;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Declared public static, so these four views can be reached through the class without an
     * instance; onCreate points them at the widgets of the instance being created.
     */
    public static EditText inputData,inputCod,inputNome,inputNif;
    EditText inputDoc,inputVossaref,inputSerie,inputDestino,inputQnt,inputCxa,inputLote,inputValidade;
    RadioGroup  radiouni;
    RadioButton un,cx;
    Spinner lista;
    ImageButton btnEntidades,btnArtigos;
    ListView lv;
    LinearLayout lnum1,lnum2;
    ArrayList<HashMap<String, String>> Linhas;
    HashMap<String, String> queryValues;
    ListAdapter2Cor adapter;
    /**
     * Set when the header is accepted. It is true when the '#' fields of the chosen document type
     * name an entry or exit movement, and false otherwise, including when the text has no '#' at
     * all.
     */
    Boolean lotesmanuais;
    /**
     * Raised to 1 just before the supplier picker opens. onResume lowers it again and, when it was
     * 1, drops focus from inputNif, so the NIF lookup can run on whatever the field now holds.
     */
    int pedientidade=0;
    /**
     * When 1, the server article lookup takes art_pcu as the cost and the pending-lines list shows
     * the total and unit-cost columns. With 0 the cost becomes -0.01 and those two columns are
     * left unbound.
     */
    int pedepreco=0;
    /**
     * Status or error text shared by the lookups and the send tasks. The lookups put a message in
     * it on failure. The tasks and Mensagem treat a value starting with "Erro" as failure, and
     * Mensagem shows whatever it holds.
     */
    String z="";
    /**
     * Supplier code of the document. It stays empty until the NIF lookup, or the local article
     * lookup, fills it. Posted lines store it as entidade, and the pending-line list, the send
     * count and the deletes all filter on it.
     */
    String forcod="";
    /**
     * Keeps the text typed into the NIF field before the lookup replaced it with the supplier
     * code. Each posted line stores it as nif.
     */
    String fornif="";
    /**
     * datadoc and dataval hold dates as yyyy-MM-dd. showDatePicker cuts them at fixed positions,
     * so any other format breaks the picker's starting date. qntenc is the outstanding ordered
     * quantity returned by the server lookup.
     */
    String datadoc,qntenc="",dataval;
    /**
     * Full trimmed text of the selected spinner entry, once the header is accepted or a line is
     * posted. It is stored as the documento column and used to filter the pending lines.
     */
    String tipodoc="";
    /**
     * Attributes of the article last resolved from inputCod. The lookups reset and refill them,
     * and btnLanca reads them when it builds the line, so a lookup must have run before posting.
     * Numbers are kept as text because they go through Float.parseFloat and straight into the row
     * map.
     */
    String artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",artcstciva="0",valbase="0",valiva="0",valtotal="0",artfam="",artdsc="0",artcxa="0",artemb="0",artarm="0",maxlote="0";
    String txtLote="",txtSerie="",txtValidade="";
    /**
     * codarm is set by pedearmazemorigem as the warehouse code wrapped in '#', for example "#A1#",
     * and EnviaDocumentoSAGE strips the '#' before sending. artigo is the code as typed or
     * scanned, before any GS1 or barcode-table resolution, and is stored as such on the line.
     */
    String embalagem="",docori="",linori="",codarm="",artigo,lin,cab,pidlin;
    /**
     * dt tells the date picker which field gets the chosen date: 1 for validity, 2 for the
     * document date. size is the result of the last server lookup: 0 means no row was found. When
     * verfor is 1, the local lookup rejects articles whose supplier differs from forcod.
     */
    int dt=0, size=0,verfor=0,init=1,icab,ilin;
    String separador = " - ";
    /**
     * These two values identify this screen's lines in tabmov. Posting, counting, sending and
     * deleting all filter on them, so changing one orphans lines saved with the old value. dbtipo
     * "E" is the same movement type the tabmov queries filter on.
     */
    String dborigem="DocEntrada",dbtipo="E";
    int row = 0;
    /**
     * obrigalote drops to 0 when the document type text contains "(0)". The local article lookup
     * then forces artlot and artser to "0", so btnLanca asks for neither a lot nor a serial
     * number. numero and numeroant are zeroed at the start of each send task.
     */
    int success = 0,successcab = 0, limpa=0,numero=0,numeroant=0,guardado,obrigalote=1;
    int movstk=0,movdisponivel=0,movfiscal=0;

    JSONParser jsonParser = new JSONParser();

    /**
     * Document-type names fetched by LoadListaDocSQL on a worker thread. onPostExecute hands this
     * list to the spinner adapter and then points the field at a fresh empty list.
     */
    List<String> ArrayID = new ArrayList<String>();

    /**
     * Pending rows for sending, opened by btnEnvia through db.getCurMovforSync(). The send tasks
     * read it by column position, so the column order of that query and the indexes used in the
     * tasks must change together. Each task closes it when done.
     */
    Cursor cursor=null;
    /**
     * One progress dialog field shared by every AsyncTask here. Each onPreExecute replaces it and
     * the matching onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Running line number inside a send task; the value 1 selects the document-header work.
     */
    int linha=0,fechadocori=0;

    /**
     * Acquired by pullWakeLock before a send task starts and released in that task's
     * onPostExecute.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Sent as the suspended flag in the JSON header. The send button sets it to false before each
     * send to the "sage" connector.
     */
    Boolean suspended = false;

    /**
     * postUrlVnd is built from LoginActivity.dbapi when the activity object is created, so a later
     * change to dbapi does not reach it. resultado and resultado2 carry the error text and the
     * server reply of EnviaDocumentoSAGE.
     */
    String postBody ="",postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda",resultado = "Erro ao integrar.",resultado2 = "Erro ao integrar.";
    /**
     * nota goes into the JSON comments field. artlot and artser are "1" when the resolved article
     * needs a lot or a serial number, which btnLanca enforces. An arttam starting with "1" marks
     * an article that has sizes.
     */
    String nota = "",artlot = "0",artser = "0",arttam = "0";

    /**
     * Timestamp format for the LogtoFile entries written when a document is created.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Values read from the tapped row of the pending-lines list. The edit dialog starts from them,
     * and Somar adds to linqnt.
     */
    String linqnt="0",linlot="",linval="",linser="",cstlin="0";
    /**
     * JDBC objects shared by the focus listeners, btnLanca and the send tasks. fechaLigacao closes
     * the current rs and ps together with a given connection, and each user reassigns them before
     * use.
     */
    SqlConnectionClass connectionClass;
    Statement s;
    Connection con;
    PreparedStatement ps;
    ResultSet rs;
    String myquery,resultado3;

    // dt == 1 fills the expiry date; otherwise the document date
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months count from 0, so the month is raised by one before padding: month
            // index 2 becomes 3 and then "03", and day 7 becomes "07". The result is yyyy-MM-dd,
            // the form that showDatePicker later cuts apart.
            month++;
            String mes = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
            String dia = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
            String text2=year + "-" + mes + "-" + dia;

            if (dt == 1) {
                inputValidade.setText(text2);
                dataval = text2 ;
                // After a validity date is picked, focus moves to the destination when a lot is
                // already typed, and otherwise to the lot field, following the entry order of a
                // lot line.
                if (inputLote.getText().toString().trim().length() > 0) {
                    inputDestino.requestFocus();
                    inputValidade.clearFocus();
                }else{
                    inputLote.requestFocus();
                    inputValidade.clearFocus();
                }
            }else{
                // The document date is kept in datadoc as well as shown, because showDatePicker
                // and btnLanca read datadoc rather than the widget.
                inputData.setText(text2);
                datadoc = text2 ;

                if(forcod.toString().trim().length() >0 && z == ""){
                    inputCod.requestFocus();
                    inputData.clearFocus();
                }else{
                    inputNif.requestFocus();
                    inputData.clearFocus();
                    inputCod.clearFocus();
                }

            }
        }
    };

    String ccaixa="";
    String unidade="UNI",movimento="";
    SqlHandler sqldb;
    /**
     * Keeps at most three decimals, drops trailing zeros and adds no grouping, e.g. 12.500 gives
     * "12.5", 1.23456 gives "1.235" and 2.5 × 12 gives "30". The decimal separator follows the
     * default locale, which is why results are passed through replaceAll(",", ".") before being
     * stored.
     */
    DecimalFormat df = new DecimalFormat("#######.###");



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.armazem_docentrada);
        // The thread policy is relaxed to permit everything. This lets the JDBC lookups in the
        // focus listeners and in btnLanca run on the main thread without StrictMode stopping them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The title and the back, products, send and confirm controls live in a custom action-bar
        // view. v is that view, and the button lookups further down use it rather than the
        // activity layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        View v = getSupportActionBar().getCustomView();
        final TextView textview = (TextView) v.findViewById(R.id.myname);
        textview.setText(R.string.doccompra);
        btnArtigos = (ImageButton) findViewById(R.id.btnArtigos);
        btnEntidades = (ImageButton) findViewById(R.id.btnEntidades);
        inputSerie = (EditText) findViewById(R.id.inputSerie);
        //INPUTS
        inputCod = (EditText) findViewById(R.id.inputCod);
        inputLote = (EditText) findViewById(R.id.inputLote);
        inputValidade = (EditText) findViewById(R.id.inputValidade);
        inputDestino = (EditText) findViewById(R.id.inputDestino);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputNif = (EditText) findViewById(R.id.inputNif);
        inputNome = (EditText) findViewById(R.id.inputNomeEnt);
        inputVossaref = (EditText) findViewById(R.id.inputvref);
        inputCxa = (EditText) findViewById(R.id.inputCxa);
        inputData = (EditText) findViewById(R.id.inputData);
        inputDoc = (EditText) findViewById(R.id.inputDoc);
        lista = (Spinner) findViewById(R.id.lista);
        //LISTAS
        lv = (ListView) findViewById(R.id.list);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        // btnEnvia stays hidden. It is only triggered with performClick, from the action-bar send
        // button or from the OK of the warehouse chooser.
        btnEnvia.setVisibility(View.GONE);
        lnum1 = (LinearLayout) findViewById(R.id.layLote);
        lnum2 = (LinearLayout) findViewById(R.id.layVal);

        // The pattern yields year-month-day with dashes, and both the validity default and the
        // document date start as today.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dataval = format.format(new Date());
        datadoc = format.format(new Date());
        inputData.setText(datadoc);

        // With a single warehouse the destination field is hidden; btnLanca only demands a
        // destination when multiarmazem is "1".
        if (ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
            inputDestino.setVisibility(View.GONE);
        }
        inputDestino.setText("");

        radiouni = (RadioGroup) findViewById(R.id.radioGroup2);
        cx = (RadioButton) findViewById(R.id.cx);
        un = (RadioButton) findViewById(R.id.un);

        // Without lot management, the lot label and the lot field are hidden.
        if (LoginActivity.emplotes.equalsIgnoreCase("0")) {
            TextView txtlote = (TextView) findViewById(R.id.txtLote);
            txtlote.setVisibility(View.GONE);
            inputLote.setVisibility(View.GONE);
        }

        // For the "3bcsql" connector, quantities default to boxes and the lot and validity rows
        // are hidden. In btnLanca a "CX" unit multiplies the quantity by the box size.
        if (LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
            unidade = "CX";
            cx.setChecked(true);
            lnum1.setVisibility(View.GONE);
            lnum2.setVisibility(View.GONE);
        }
        // The unit selector is shown for the "3bcsql" connector and for one fixed company tax
        // number; elsewhere it keeps the visibility the layout gives it.
        if (LoginActivity.empcontrib.equalsIgnoreCase("508608880") || LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
            LinearLayout lunidade = (LinearLayout) findViewById(R.id.layuni);
            lunidade.setVisibility(View.VISIBLE);
        }

        // Keeps unidade in step with the radio buttons. The value is stored as the line's caixa
        // column and decides the box multiplication in btnLanca.
        radiouni.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.cx) {
                    unidade = "CX";
                } else if (checkedId == R.id.un) {
                    unidade = "UNI";
                }
            }
        });

        lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Offers the same choice as onBackPressed. "Sim" calls deletedocMov for this supplier and
        // dbtipo with an empty line id. "Manter" leaves the lines with estado 9, so
        // CarregaUltimasLinhasNif shows them again when the same document type and supplier are
        // entered. Both choices then finish the activity.
        final ImageButton voltar = (ImageButton) v.findViewById(R.id.voltar);
        voltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Vou Sair", Toast.LENGTH_LONG).show();
                AlertDialog alert = new AlertDialog.Builder(ArmazemDocCompraActivity.this).create();
                alert.setTitle("Sair?");
                alert.setMessage("Deseja eliminar o lançamento do Documento?");

                alert.setButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.setButton2("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        LoginActivity.dboffline.startsWith("1");
                        db.deletedocMov(LoginActivity.dbprofile, forcod.trim(), "", dbtipo);

                        finish();
                    }
                });

                alert.setButton3("Manter", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.dboffline.startsWith("1");

                        finish();
                    }

                });

                alert.show();
            }
        });

        // Opens the product editor on the code currently in the article field.
        final ImageButton produtos = (ImageButton) v.findViewById(R.id.artigos);
        produtos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EditProductActivity.class);
                // Sending pid to next activity
                intent.putExtra("pid", inputCod.getText().toString().trim());
                intent.putExtra("name", "");
                intent.putExtra("PIDENC", "X");
                // Starting new activity
                startActivity(intent);
            }
        });

        // The server must answer before anything is sent. "3bcsql" needs no warehouse and goes
        // straight to btnEnvia. Every other connector first asks for a warehouse in
        // pedearmazemorigem, whose OK button clicks btnEnvia only after one has been picked.
        final ImageButton enviar = (ImageButton) v.findViewById(R.id.enviar);
        enviar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(ArmazemDocCompraActivity.this).isServerAvailable()) {

                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        btnEnvia.performClick();
                    } else {
                        pedearmazemorigem();
                    }
                } else {
                    AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Não consegui conetar ao Servidor.");
                }

            }

        });

        final ImageButton confirmar = (ImageButton) v.findViewById(R.id.confirmar);
        confirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Confirmei", Toast.LENGTH_LONG).show();
            }

        });

        // Opens the product search, passing "doccmp" as the caller tag.
        btnArtigos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
                // Sending pid to next activity
                intent.putExtra("pidart", "");
                intent.putExtra("chama", "doccmp");
                // Starting new activity
                startActivity(intent);
            }
        });

        // pedientidade is raised before the supplier list opens, so that onResume clears the NIF
        // field's focus on return. If the field then holds text and no supplier is set yet, its
        // focus listener runs the lookup.
        btnEntidades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pedientidade = 1;
                // Launching the suppliers list
                Intent intent = new Intent(getApplicationContext(), AllFornecedoresActivity.class);
                intent.putExtra("chama", "doccmp");
                startActivityForResult(intent, 100);
            }
        });

        inputNif.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    event.getAction();
                }
                return false;
            }
        });

        // Resolves the typed NIF or code into a supplier when focus leaves the field. It only runs
        // while forcod is empty, so it does not run again while a supplier is set. On success it
        // also accepts the header from the spinner's current document type.
        inputNif.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && inputNif.getText().toString().trim().length() > 0 && forcod.length() == 0) {

                    // z is cleared first; any message put in it below marks the lookup as failed.
                    connectionClass = new SqlConnectionClass();
                    z = "";
                    Connection con = null;
                    try {
                        con = connectionClass.CONN();
                        if (con == null) {
                            z = "Erro ao ligar ao server";
                        } else {
                            ArrayList<String> queryParams = new ArrayList<>();
                            // Each connector matches differently. The "3bc.pt" and "3bcmysql"
                            // query strips spaces from the stored tax number only, so spaces in
                            // the typed text prevent a match. "3bcsql" strips them on both sides
                            // and takes the first hit. "sage" accepts either a numeric supplier id
                            // or the tax number, and only active suppliers.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                //QUERY
                                String query = "select for_cod as ID,for_nom as nome from tfo where  REPLACE(for_con,' ','')=?";
                                queryParams.add(inputNif.getText().toString().trim());
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                //QUERY
                                String query = "select top 1 for_cod as ID,for_nom as nome from tfo with (nolock) where REPLACE(for_con,' ','')=REPLACE(?,' ' ,'')";
                                queryParams.add(inputNif.getText().toString().trim());
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                //QUERY
                                String query = "select top 1 SupplierID as ID,OrganizationName as nome from Supplier with (nolock) where (SupplierID=TRY_CAST(?"
                                        + " as INT) or REPLACE(FederalTaxID,' ' ,'')=REPLACE(?"
                                        + ",' ' ,'')) and ActiveParty=1";
                                // The same text is bound twice, once for each placeholder.
                                // TRY_CAST turns non-numeric input into NULL, so "PT123" can only
                                // match a tax number, while "123" may match supplier id 123 or tax
                                // number "123".
                                queryParams.add(inputNif.getText().toString().trim());
                                queryParams.add(inputNif.getText().toString().trim());
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                //QUERY
                                String query = "XXX";
                                connectionClass.sqlquery = query;
                            }

                            Log.e("Query", connectionClass.sqlquery);
                            ps = null;
                            // Parameters are bound in the order they were added, starting at index
                            // 1.
                            ps = con.prepareStatement(connectionClass.sqlquery);
                            for (int p = 0; p < queryParams.size(); p++) {
                                ps.setString(p + 1, queryParams.get(p));
                            }

                            rs = null;
                            rs = ps.executeQuery();

                            // For these connectors a single probe decides whether any row exists.
                            // previous() steps back, so the rs.next() below reads that same row.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                size = 0;
                                while (rs.next()) {
                                    size = 1;
                                    rs.previous();
                                    break;
                                }
                            } else {
                                size = rs.getFetchSize();
                            }

                            // On a hit the field shows the supplier code instead of the typed
                            // value. forcod takes that code, and fornif keeps the original text
                            // for the line's nif column.
                            if (size > 0) {
                                rs.next();
                                try {
                                    fornif = inputNif.getText().toString().trim();
                                    inputNif.setText(rs.getString("ID"));
                                    inputNome.setText(rs.getString("nome"));
                                    forcod = inputNif.getText().toString();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                z = "NIF não encontrado";
                            }
                            if (rs != null) {
                                rs.close();
                            }
                            if (ps != null) {
                                ps.close();
                            }

                            if (con != null) {
                                con.close();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        fechaLigacao(con);
                        z = "Não foi devolvido nenhum resultado NIF.";
                    }
                    if (z != "") {
                        // On failure the field is emptied. The listener's length check then stops
                        // another lookup until something new is typed.
                        inputNif.setText("");

                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, z);

                    } else {
                        // From here the header is fixed: the NIF field, the supplier button and
                        // the spinner stop taking input. This keeps every posted line under the
                        // same forcod and document type.
                        inputNif.setFocusable(false);
                        btnEntidades.setFocusable(false);
                        btnEntidades.setClickable(false);
                        lista.setEnabled(false);
                        lista.setFocusable(false);

                        if (LoginActivity.dbconnector.startsWith("3bc")) {
                            tipodoc = lista.getSelectedItem().toString().trim().substring(0, 2);
                            inputDoc.setText(tipodoc);
                        } else {
                            tipodoc = lista.getSelectedItem().toString().trim();
                            inputDoc.setText(tipodoc);
                        }

                        // A "(0)" in the document type text switches lot handling off. For "sage"
                        // the lot and validity rows are also hidden and the destination is
                        // cleared. Any other text switches lot handling back on.
                        if (lista.getSelectedItem().toString().contains("(0)")) {
                            obrigalote = 0;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.GONE);
                                lnum2.setVisibility(View.GONE);
                                inputDestino.setText("");
                            }
                        } else {
                            obrigalote = 1;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.VISIBLE);
                                lnum2.setVisibility(View.VISIBLE);
                            }
                        }

                        // The document type text can carry flags separated by '#'. Field 1 or 2
                        // chooses an entry or exit movement, and field 3 decides obrigaartigo and
                        // the fixed destination. For "DOC#E#0#1" with multiarmazem "1", the result
                        // is movimento "E", lotesmanuais true, obrigaartigo "0" and the
                        // destination locked to "CE". Field 3 is always read, so a text with '#'
                        // needs at least four fields.
                        if (lista.getSelectedItem().toString().contains("#")) {
                            String[] partes = lista.getSelectedItem().toString().split("\\#");
                            if (partes[1].equalsIgnoreCase("2") || partes[1].equalsIgnoreCase("E") || partes[2].equalsIgnoreCase("2")) {
                                lotesmanuais = true;
                                movimento = "E";
                            } else if (partes[1].equalsIgnoreCase("3") || partes[1].equalsIgnoreCase("S") || partes[2].equalsIgnoreCase("3")) {
                                lotesmanuais = true;
                                movimento = "S";
                            } else {
                                lotesmanuais = false;
                            }
                            if (partes[3].equalsIgnoreCase("0")) {
                                // With obrigaartigo "1", an article the server cannot find blocks
                                // the line in the article listener. With "0" it only triggers a
                                // warning, and the line can still be posted as "SEM ARTIGO".
                                ArmazemActivity.obrigaartigo = "1";
                            } else {
                                ArmazemActivity.obrigaartigo = "0";
                            }
                            if (partes[3].equalsIgnoreCase("1") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                inputDestino.setEnabled(false);
                                if (partes[1].equalsIgnoreCase("E")) {
                                    inputDestino.setText("CE");
                                }
                                if (partes[1].equalsIgnoreCase("S")) {
                                    inputDestino.setText("CS");
                                }
                                if (LoginActivity.emplotes.equalsIgnoreCase("0") && LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
                                    lnum1.setVisibility(View.GONE);
                                    lnum2.setVisibility(View.GONE);
                                    inputDestino.setText("");
                                } else {
                                    if (LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                        lnum1.setVisibility(View.VISIBLE);
                                        lnum2.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            lotesmanuais = false;
                        }

                        // Whatever was set above, tipodoc ends as the full trimmed spinner text,
                        // and that is the value the pending lines are stored and filtered with.
                        tipodoc = lista.getSelectedItem().toString().trim();
                        inputDoc.setText(tipodoc);
                        // Restores the Vossa Referência and date of any pending lines for this
                        // document and supplier, and shows those lines.
                        CarregaUltimasLinhasNif();
                    }

                } else {
                    Log.e("ZZZZZZZZ","Ola bebe");
                }
            }
        });

        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (inputNif.getText().toString().trim().length() == 0) {
                    // Without a supplier, any focus change here resets the entry fields and sends
                    // focus back to the NIF field. The reset is posted to the main thread's queue,
                    // so it runs after the current focus change has finished.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inputQnt.setText("1");
                            inputCod.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            inputSerie.setText("");
                            inputNif.requestFocus();
                        }
                    });

                } else {
                    if (!hasFocus) {
                        if (inputCod.getText().toString().trim().length() > 0) {
                            String stringticketqntcba = "";
                            // launch 3bc version artigo
                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                // The article fields are cleared before the query, so a failed
                                // lookup cannot leave the previous article's price, VAT or box
                                // size behind for btnLanca.
                                qntenc = "0";
                                artref = "";
                                artdcr = "";
                                artcst = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                artcxa = "0";
                                artdsc = "0";
                                artemb = "0";
                                artarm = "0";
                                docori = "";
                                linori = "";

                                artigo = inputCod.getText().toString().trim();
                                artigo = AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                // Codes longer than 15 characters are parsed as GS1-128.
                                // Application identifiers 01 and 02 replace the code, 10 and 230
                                // fill the lot, and 17 fills the validity. When both keys of a
                                // pair are present the later one wins, so 02 overrides 01 and 230
                                // overrides 10.
                                if (artigo.length() > 15) {
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo, '\f');
                                    //Para Ler se tiverem elementos no array preenche

                                    if (gs1Code128Data.data.containsKey("01")) {
                                        inputCod.setText(gs1Code128Data.data.get("01"));

                                    }
                                    if (gs1Code128Data.data.containsKey("02")) {
                                        inputCod.setText(gs1Code128Data.data.get("02"));

                                    }
                                    if (gs1Code128Data.data.containsKey("10")) {
                                        inputLote.setText(gs1Code128Data.data.get("10"));

                                    }
                                    if (gs1Code128Data.data.containsKey("230")) {
                                        inputLote.setText(gs1Code128Data.data.get("230"));

                                    }
                                    if (gs1Code128Data.data.containsKey("17")) {
                                        inputValidade.setText(gs1Code128Data.data.get("17"));

                                    }

                                }
                                connectionClass = new SqlConnectionClass();

                                Connection con = null;
                                try {
                                    con = connectionClass.CONN();
                                    z = "";
                                    if (con == null) {
                                        z = "Erro ao ligar ao server";
                                    } else {
                                        ArrayList<String> queryParams = new ArrayList<>();
                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            String pidsart = String.format("%-15s", inputCod.getText().toString().trim());
                                            String pidsfornec = String.format("%10s", inputNif.getText().toString().trim());
                                            //QUERY
                                            String query = "select CAST(EXS_QNTENC as decimal (10,0)) as qnt,art_fam,art.art_ref,art.art_ref as art_dcr,'' as art_cst,floor(iva_tax) as IVA_TAX,iva_cod,art_pcu,0 as art_arm,0 as art_emb,0 as art_cxa from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=?"
                                                    + " or EXS.ART_REF=(select art_ref from cba where art_cba=?) and exs.art_cli=0 group by exs.art_ref";
                                            queryParams.add(inputCod.getText().toString().trim());
                                            queryParams.add(inputCod.getText().toString().trim());
                                            connectionClass.sqlquery = query;
                                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                            // The pending-order key is 'C', then the reference
                                            // left-aligned in 15 characters, then the supplier
                                            // code right-aligned in 10. Reference "ABC" and
                                            // supplier "42" give 'C', then "ABC" with 12 trailing
                                            // spaces, then 8 spaces and "42": 26 characters in
                                            // all.
                                            String pidsart = String.format("%-15s", inputCod.getText().toString().trim());
                                            String pidsfornec = String.format("%10s", inputNif.getText().toString().trim());
                                            //QUERY
                                            String query = "SELECT COALESCE(CAST(PEN_TOT-PEN_SAT AS DECIMAL(10,0)),0) as qnt,"
                                                    + "ART_FAM,ART.ART_REF,ART.ART_DCR,ART_CST,ART_MED,ART_PCU,IVA_TAX,COALESCE(iva.iva_cod,0) as iva_cod,CAST(art_pso as decimal (10,2)) as art_emb,CAST(art_emb as decimal (10,2)) as art_cxa,"
                                                    + "CASE WHEN " + ArmazemActivity.compracentralizada + "=1 THEN art_arm ELSE 0 END as art_arm "
                                                    + "FROM ART left join pen on pen_chv='C'+?+? LEFT JOIN IVA ON ART_IVA=IVA_COD WHERE art.ART_REF=dbo.Busca_Artigo(?)";
                                            // The padded reference and supplier form the pen key,
                                            // and the padded reference goes again to
                                            // dbo.Busca_Artigo. qnt is the order's outstanding
                                            // quantity (total minus satisfied), or 0 when no order
                                            // row joins. art_emb carries art_pso, art_cxa carries
                                            // art_emb, and art_arm is only returned when
                                            // compracentralizada is 1.
                                            queryParams.add(pidsart);
                                            queryParams.add(pidsfornec);
                                            queryParams.add(pidsart);
                                            connectionClass.sqlquery = query;
                                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                            //QUERY

                                            String query = "SELECT top 1 0 as qnt,Item.FamilyID as ART_FAM,Item.ItemID as ART_REF,ItemNames.Description as ART_DCR,Item.AverageCostPrice as ART_CST,"
                                                    + "Item.AverageCostPrice as ART_MED,Item.AverageCostPrice as ART_PCU,'0' as IVA_TAX,'0' as IVA_COD,0 as art_emb,0 as art_cxa "
                                                    + "FROM Item inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG'\n"
                                                    + "WHERE Item.ItemID=? OR Barcode=? OR Item.ItemID=(SELECT POSIdentity.ItemID FROM POSIdentity WHERE POSItemID=?)";
                                            queryParams.add(artigo);
                                            queryParams.add(artigo);
                                            queryParams.add(artigo);
                                            connectionClass.sqlquery = query;
                                        } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                            //QUERY
                                            String query = "XXX";
                                            connectionClass.sqlquery = query;
                                        }


                                        Log.e("Query", connectionClass.sqlquery);
                                        ps = null;
                                        ps = con.prepareStatement(connectionClass.sqlquery);
                                        for (int p = 0; p < queryParams.size(); p++) {
                                            ps.setString(p + 1, queryParams.get(p));
                                        }

                                        rs = null;
                                        rs = ps.executeQuery();

                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            size = 0;
                                            while (rs.next()) {
                                                size = 1;
                                                rs.previous();
                                                break;
                                            }
                                        } else {
                                            size = rs.getFetchSize();
                                        }
                                        if (size != 0) {
                                            rs.next();
                                            try {
                                                // The outstanding ordered quantity is placed in the
                                                // quantity field as the amount to receive.
                                                inputQnt.setText(rs.getString("qnt").trim());
                                                qntenc = "0";
                                                artref = "";
                                                artdcr = "";
                                                artcst = "0";
                                                artiva = "0";
                                                artcodiva = "0";
                                                artfam = "";
                                                docori = "";
                                                linori = "";
                                                artcxa = "0";
                                                artemb = "0";
                                                artarm = "0";

                                                qntenc = rs.getString("qnt").trim();
                                                artref = rs.getString("art_ref");
                                                artdcr = rs.getString("art_dcr");
                                                // Without a price lookup the cost is fixed at -0.01,
                                                // so the line values in btnLanca come out negative:
                                                // 3 units give a base of "-0.03".
                                                if (pedepreco == 1) {
                                                    artcst = rs.getString("art_pcu").trim();
                                                } else {
                                                    artcst = "-0.01";
                                                }
                                                artiva = rs.getString("iva_tax").trim();
                                                artcodiva = rs.getString("iva_cod").trim();
                                                artfam = rs.getString("art_fam").trim();
                                                // A trailing ".00" is removed for display, so
                                                // "12.00" shows as "12" while "12.50" stays as it
                                                // is.
                                                artcxa = rs.getString("art_cxa").trim().replace(".00", "");
                                                artarm = rs.getString("art_arm").trim();
                                                inputCxa.setText(artcxa);
                                                artemb = rs.getString("art_emb").trim();
                                                //Se não tiver Referencia pega no EAN
                                                if (artref.trim().length() == 0) {
                                                    artref = artigo;
                                                }
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();

                                            }
                                        } else {
                                            z = "Artigo não encontrado.";
                                        }
                                        rs.close();
                                        ps.close();

                                        // Make sure you close the connection after using it
                                        con.close();

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    fechaLigacao(con);
                                    z = "Artigo não encontrado..";
                                }
                                if (z != "") {
                                    // With obrigaartigo "0", a failed lookup only warns: artref
                                    // stays empty, and btnLanca later posts the line as "SEM
                                    // ARTIGO" with zero cost. Otherwise the code is cleared and
                                    // focus is sent back to it.
                                    if(ArmazemActivity.obrigaartigo.equalsIgnoreCase("0")){
                                        Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                                    }else{
                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                inputCod.setText("");
                                                inputCod.requestFocus();
                                                inputQnt.clearFocus();
                                            }
                                        });
                                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "O artigo " + artref + " não existe no ERP e não o pode lançar neste documento");
                                        AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                    }
                                } else {
                                    if (size == 0) {
                                        Toast.makeText(getApplicationContext(), "Artigo não encontrado...", Toast.LENGTH_LONG).show();
                                        AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                        inputCod.requestFocus();
                                        inputQnt.clearFocus();

                                    }
                                }
                                // For "3bcsql", art_arm is only non-zero when compracentralizada
                                // is 1 in the query. In that case the user is warned and the
                                // quantity is emptied.
                                if (!artarm.equalsIgnoreCase("0") && ArmazemActivity.compracentralizada.equalsIgnoreCase("1")) {
                                    AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Este artigo tem compra centralizada. \nSerá gerado um documento de devolução ao fornecedor.");
                                    AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                    inputQnt.setText("");
                                }
                                // Replaces the list with the server's stock movements. The pending
                                // lines come back at the next CarregaUltimasLinhasNif call, for
                                // example after a line is posted.
                                CarregaLinhasArtigoSQL();
                            } else {
                                //ERA OFFLINE A PROCURA EM SQLITE
                                artigo = inputCod.getText().toString().trim();
                                artigo = AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                if (inputLote.getText().toString().trim().length() == 0) {
                                    inputLote.setText("");
                                }
                                if (inputValidade.getText().toString().trim().length() == 0) {
                                    inputValidade.setText("");
                                }

                                // Works like the GS1-128 parsing of the server path, except that
                                // lot and validity are emptied first and identifier 15 also fills
                                // the validity, with 17 taking precedence when both appear.
                                if (inputCod.getText().toString().trim().length() > 15) {
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo, '\f');
                                    //Para Ler se tiverem elementos no array preenche
                                    if (gs1Code128Data.data.containsKey("01")) {
                                        inputCod.setText(gs1Code128Data.data.get("01"));
                                    }
                                    if (gs1Code128Data.data.containsKey("02")) {
                                        inputCod.setText(gs1Code128Data.data.get("02"));
                                    }
                                    inputLote.setText("");
                                    inputValidade.setText("");
                                    if (gs1Code128Data.data.containsKey("10")) {
                                        inputLote.setText(gs1Code128Data.data.get("10"));
                                    }
                                    if (gs1Code128Data.data.containsKey("230")) {
                                        inputLote.setText(gs1Code128Data.data.get("230"));
                                    }
                                    if (gs1Code128Data.data.containsKey("15")) {
                                        inputValidade.setText(gs1Code128Data.data.get("15"));
                                    }
                                    if (gs1Code128Data.data.containsKey("17")) {
                                        inputValidade.setText(gs1Code128Data.data.get("17"));
                                    }
                                }

                                // The offline path starts with the typed code as the reference and
                                // no description, cost or VAT until tabart answers.
                                qntenc = "0";
                                artref = inputCod.getText().toString().trim();
                                artdcr = "";
                                artcst = "0";
                                artdsc = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                // referencia a procurar, substituida pela da tabela de codigos de barras se existir
                                String pidart = artref;
                                String artcors = artref.trim();
                                String arttams = artref.trim();

                                // When cortam starts with "S", artcors takes the first 7
                                // characters and arttams the first 8, so "12345678901" gives
                                // "1234567" and "12345678". A 14-character code starting 020, 021
                                // or 022 takes characters 2 to 8 for artcors, so "02012345678901"
                                // gives "2012345"; other 14-character codes take the first 8.
                                if (artcors.length() > 6 && LoginActivity.cortam.startsWith("S")) {
                                    artcors = artcors.substring(0, 7);
                                }
                                if (arttams.length() > 7 && LoginActivity.cortam.startsWith("S")) {
                                    arttams = arttams.substring(0, 8);
                                }
                                if (artref.trim().length() == 14 && LoginActivity.cortam.startsWith("S")) {
                                    if (artref.trim().substring(0, 3).startsWith("020") || artref.trim().substring(0, 3).startsWith("021") || artref.trim().substring(0, 3).startsWith("022")) {
                                        artcors = artref.trim().substring(1, 8);
                                    } else {
                                        artcors = artref.trim().substring(0, 8);
                                    }

                                }

                                Log.d("Ref Passada", " " + artcors + " " + arttams);
                                // The barcode table is searched for the full code or either
                                // prefix. LIKE without wildcards works as an equality test that,
                                // in SQLite, ignores the case of ASCII letters. Each value is
                                // quoted by sqlEscapeString.
                                DatabaseHandler.myquery = "SELECT " +
                                        "id," +
                                        "pidcba," +
                                        "cbaref," +
                                        "cbaqpe," +
                                        "cbaven," +
                                        "cbaccor," +
                                        "cbadcor," +
                                        "cbactam," +
                                        "cbadtam," +
                                        "cbauni FROM tabcba " +
                                        "WHERE tabcba.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) +
                                        " and (pidcba LIKE " + DatabaseUtils.sqlEscapeString(artref.trim()) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(artcors) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(arttams) + " )  ";
                                Log.e("Query", DatabaseHandler.myquery);

                                HashMap<String, String> mapcba = db.getCbaDetails();
                                String artcor = "";
                                String artven = "0";
                                String uniqpe = "1";

                                // A barcode-table hit supplies the actual reference, a colour and
                                // size suffix for the description, and the units per pack. The
                                // pack count may use a decimal comma, so it is converted before
                                // parsing.
                                if (mapcba.size() != 0) {

                                    pidart = mapcba.get("cbaref");
                                    if (mapcba.get("cbadcor").length() != 0) {
                                        artcor = "\n" + mapcba.get("cbadcor") + " - " + mapcba.get("cbadtam");
                                        artven = mapcba.get("cbaven");
                                    }
                                    uniqpe = mapcba.get("cbaqpe").replace(',', '.');

                                }

                                // For a pack of more than one unit, "sage" adds " CX(n)" to the
                                // description and leaves the quantity alone. Other connectors put
                                // the pack size in the quantity field and set uniqpe back to 1.
                                // cbaqpe "12,000" becomes "12.000", parses to 12 and fills the
                                // field with "12".
                                if (Float.parseFloat(uniqpe) > 1.0f) {
                                    if (LoginActivity.dbconnector.startsWith("sage")) {
                                        stringticketqntcba = " CX(" + uniqpe + ")";
                                    } else {
                                        Float compraunitaria = Float.parseFloat("1") * Float.parseFloat(uniqpe);
                                        inputQnt.setText(String.valueOf(ArmazemDocCompraActivity.this.df.format(compraunitaria)));
                                        uniqpe = "1";
                                    }
                                } else {
                                    uniqpe = "1";
                                }

                                // After a barcode-table hit the product is looked up by that
                                // table's reference only. Without one, the code and both prefixes
                                // are also tried against artcbp. Inactive products are excluded
                                // either way.
                                if (pidart != artref) {
                                    DatabaseHandler.myquery = "SELECT " +
                                            "* FROM tabart " +
                                            "WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " " +
                                            "and CAST(tabart.inativo as REAL)=0 " +
                                            "and (pidart LIKE " + DatabaseUtils.sqlEscapeString(pidart.trim()) + " )  ";
                                } else {
                                    DatabaseHandler.myquery = "SELECT " +
                                            "* FROM tabart " +
                                            "WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " " +
                                            "and CAST(tabart.inativo as REAL)=0 " +
                                            "and (pidart LIKE " + DatabaseUtils.sqlEscapeString(artref.trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(artref.trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(artcors) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(arttams) + " ) ";
                                }
                                Log.e("Query", DatabaseHandler.myquery);
                                HashMap<String, String> map = db.getProductDetails();
                                if (map.size() != 0) {
                                    // When the document type does not require lots, artlot and
                                    // artser are forced to "0", so btnLanca skips its lot and
                                    // serial checks.
                                    if (obrigalote == 1) {
                                        artlot = map.get("artlot");
                                        artser = map.get("artser");
                                    } else {
                                        artlot = "0";
                                        artser = "0";
                                    }
                                    arttam = map.get("arttam");
                                    // With supplier checking on, an article of another supplier is
                                    // refused and the entry is reset. A forcod starting with "0"
                                    // skips this check.
                                    if (verfor == 1) {
                                        if (!forcod.startsWith("0") && !forcod.equals(map.get("artfor"))) {
                                            final Handler handler = new Handler();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    inputQnt.setText("1");
                                                    inputCod.setText("");
                                                    inputLote.setText("");
                                                    inputValidade.setText("");
                                                    inputSerie.setText("");
                                                    inputCod.requestFocus();
                                                }
                                            });
                                            AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia não pertence ao mesmo fornecedor.");
                                            AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                                            return;
                                        }
                                    }
                                    // forcod takes the article's supplier only when no supplier
                                    // is set yet; posted lines are stored under this entity.
                                    if (forcod.trim().length() == 0) {
                                        forcod = map.get("artfor");
                                    }
                                    // An article with sizes that was reached by its plain
                                    // reference, without a barcode-table hit, is refused. The EAN
                                    // of the exact colour and size combination is required
                                    // instead.
                                    if (pidart == artref && arttam.startsWith("1")) {
                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                inputQnt.setText("1");
                                                inputCod.setText("");
                                                inputLote.setText("");
                                                inputValidade.setText("");
                                                inputSerie.setText("");
                                                inputCod.requestFocus();
                                            }
                                        });
                                        CarregaLinhasArtigoSQL();
                                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia tem Cores e Tamanhos e não pode ser lancada desta forma.\nDeverá lançar o EAN da combinação.");
                                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                                        return;
                                    }
                                    // uniqpe is still above 1 only on the "sage" pack path, where
                                    // the " CX(n)" text is added to the description.
                                    if (uniqpe.equalsIgnoreCase("1")) {
                                        artdcr = map.get("artdcr");
                                    } else {
                                        artdcr = map.get("artdcr") + stringticketqntcba;//Ja vai com a unidade incluida
                                    }

                                    artdcr = artdcr + artcor;
                                    String ean1 = map.get("pidart");
                                    if (!artven.equalsIgnoreCase("0.00")) {
                                        String artpvp = map.get("artven");
                                    }

                                    // Cost, VAT rate, VAT code and family now come from the local
                                    // product, replacing the zeros set earlier.
                                    artcst = map.get("artcst");
                                    artiva = map.get("artivatax");
                                    artcodiva = map.get("artivacod");
                                    artfam = map.get("artfam");
                                    AppStatus.Ok(ArmazemDocCompraActivity.this);
                                } else {
                                    // Nothing was found locally, so the entry fields are reset and
                                    // focus returns to the code. The art* values keep what was set
                                    // above.
                                    final Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            inputQnt.setText("1");
                                            inputCod.setText("");
                                            inputLote.setText("");
                                            inputValidade.setText("");
                                            inputSerie.setText("");
                                            inputCod.requestFocus();
                                        }
                                    });

                                    AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                }
                            }// close offline
                        }
                    }
                }

            }
        });

        inputQnt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // ENTER key-down events are consumed without any action. Any other editor action
                // posts the line at once when the article needs neither a lot nor a serial number.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                //Lança Documentos sem Lote
                if (artlot.startsWith("0") && artser.startsWith("0")) {
                    btnLanca.performClick();
                    return true;
                }
                return false;
            }
        });

        inputLote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });

        inputDestino.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action on the destination field posts the line through btnLanca.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        btnLanca.performClick();
                        return true;
                    }
                }
                btnLanca.performClick();
                return true;
            }
        });

        inputDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        inputValidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Focusing the validity field opens the picker with dt = 1, so ondate writes the
                // chosen date there.
                if (hasFocus) {
                    dt = 1;
                    showDatePicker();

                }
            }
        });

        inputVossaref.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && init == 1) {
                    inputVossaref.getText().toString().trim().length();
                }
            }
        });

        inputData.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // The document date can only be picked after a supplier is set. Otherwise the
                    // entry fields are reset and focus goes back to the NIF field.
                    if (inputNif.getText().toString().trim().length() == 0) {

                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                inputNif.requestFocus();
                            }
                        });

                    } else {
                        dt = 2;
                        showDatePicker();
                    }
                }
            }
        });



        btnEnvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful lookup the NIF field holds the supplier code, so forcod is
                // read again from it here, together with the current document type.
                forcod = inputNif.getText().toString();
                inputData.getText().toString();
                tipodoc = lista.getSelectedItem().toString().trim();

                if (forcod.trim().length() > 0) {

                    // Counts this screen's pending lines for the document type and supplier.
                    // db.getrowCount() takes no query argument; the query text is left in the
                    // static DatabaseHandler.myquery field just before the call.
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='E' and origem LIKE " + DatabaseUtils.sqlEscapeString(dborigem) + " and documento LIKE " + DatabaseUtils.sqlEscapeString(tipodoc) + " and entidade LIKE " + DatabaseUtils.sqlEscapeString(forcod) + " and estado=9 and dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + "   order by cast(tabmov.id as REAL) DESC ";
                    int rowCount = db.getrowCount();
                    if (rowCount > 0) {
                        new AlertDialog.Builder(ArmazemDocCompraActivity.this)
                                .setTitle("Finalizar?")
                                .setMessage("Deseja Enviar para Servidor?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        Log.d("AlertDialog", "Positive");

                                        if (AppStatus.getInstance(ArmazemDocCompraActivity.this).isServerAvailable()) {
                                            // Only these connector families can send. The cursor
                                            // is opened again for each attempt.
                                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage")) {
                                                cursor = null;
                                                cursor = db.getCurMovforSync();
                                                if (cursor!=null && cursor.getCount() != 0) {
                                                    Log.e("Vou enviar", "Enviar");

                                                    // enviar documentos somente se tiver linhas !
                                                    if (LoginActivity.dbconnector.equalsIgnoreCase("xxxx")) {
                                                        new android.support.v7.app.AlertDialog.Builder(ArmazemDocCompraActivity.this)
                                                                .setTitle("Aviso?")
                                                                .setMessage("Deseja criar o documento em suspenso?")
                                                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog,
                                                                                        int id) {
                                                                        suspended = true;
                                                                        // The screen orientation is fixed at its current
                                                                        // value for the send. A rotation would otherwise
                                                                        // recreate the activity while the task is still
                                                                        // using its fields and dialog.
                                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                        } else {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                                        }

                                                                        pullWakeLock();
                                                                        Log.e("Envio", "Documento Suspenso");
                                                                        new EnviaDocumentoSAGE().execute();
                                                                    }
                                                                }).setNeutralButton("Nao", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                suspended = false;
                                                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                } else {
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                                }

                                                                pullWakeLock();

                                                                Log.e("Envio", "Documento Final");
                                                                new EnviaDocumentoSAGE().execute();
                                                            }
                                                        })
                                                                .show();
                                                    } else {
                                                        // Dispatch by connector: exactly "sage" posts JSON
                                                        // through EnviaDocumentoSAGE, exactly "3bcsql" calls
                                                        // the document procedure through EnviaDocCompra3BC,
                                                        // and any other connector runs the SQL batch of
                                                        // EnviaDocCompraSQL.
                                                        if (LoginActivity.dbconnector.equalsIgnoreCase("sage")) {
                                                            suspended = false;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }

                                                            pullWakeLock();

                                                            Log.e("Envio", "Documento Final");
                                                            new EnviaDocumentoSAGE().execute();
                                                        }else if (LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")){
                                                            suspended = false;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }

                                                            pullWakeLock();

                                                            Log.e("Envio", "Documento Final");
                                                            new EnviaDocCompra3BC().execute();
                                                        } else {
                                                            suspended = false;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }

                                                            pullWakeLock();

                                                            new EnviaDocCompraSQL().execute();
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Sem accesos ao Servidor", Toast.LENGTH_LONG).show();
                                            }

                                        } else {
                                            Toast.makeText(getApplicationContext(), "Sem acesso ao Servidor", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                })
                                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Log.d("AlertDialog", "Negative");
                                    }
                                }).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (inputCod.getText().toString().trim().length() == 0) {
                    inputCod.setText("");
                }
                if (inputQnt.getText().toString().trim().length() == 0) {
                    inputQnt.setText("");
                }

                if (inputLote.getText().toString().trim().length() == 0) {
                    inputLote.setText("");
                }

                if (inputValidade.getText().toString().trim().length() == 0) {
                    inputValidade.setText("");
                }

                // A line needs at least a code or a quantity; with both empty nothing is posted.
                if (inputCod.getText().toString().trim().length() == 0 && inputQnt.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Campos Inválidos para lancar.",
                            Toast.LENGTH_LONG).show();
                    AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                    return;
                }

                // Vossa Referência is mandatory. It is stored as chavedoc, which
                // CarregaUltimasLinhasNif reads back to restore the header.
                if (inputVossaref.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "O Campo Vossa Referencia encontra-se vazio.\nDeve preencher o mesmo.",
                            Toast.LENGTH_LONG).show();
                    AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                    return;
                }

                // Lot-managed articles need both a lot and a validity; otherwise the entry is
                // reset and the line is refused.
                if (artlot.startsWith("1")) {
                    if (inputLote.getText().toString().trim().length() == 0 || inputValidade.getText().toString().trim().length() == 0) {
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia usa Lotes e não pode ser lancada desta forma.\n" +
                                "Deverá lançar o EAN128 ou lançar com Lote Válido.");
                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                        return;
                    }
                }
                // Serial-managed articles need text in inputSerie; otherwise the entry is reset
                // and the line is refused.
                if (artser.startsWith("1")) {
                    if (inputSerie.getText().toString().trim().length() == 0) {
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia usa Numeros de seria e não pode ser lancada desta forma.\n" +
                                "Deverá lançar o EAN128 ou lançar com Num. Serie Válido.");
                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                        return;
                    }
                }

                // Verificar se o local / armazem existe !

                if (inputDestino.getText().toString().trim().length() > 0 && inputCod.getText().toString().trim().length() > 0 && inputQnt.getText().toString().trim().length() > 0) {
                    String pppidart = inputDestino.getText().toString().trim();
                    connectionClass = new SqlConnectionClass();

                    try {
                        Connection con = connectionClass.CONN();
                        if (con == null) {
                            z = "Erro ao ligar ao server";
                            Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            ArrayList<String> queryParams = new ArrayList<>();
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                String query = "XXX";
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                String query;
                                // Numeric text is tried against both the location key and its EAN;
                                // any other text is matched on the key alone.
                                if (AppStatus.isNumeric(pppidart)) {
                                    query = "select chave,ean from Armazem where chave=? or ean=?";
                                    queryParams.add(pppidart);
                                    queryParams.add(pppidart);
                                } else {
                                    query = "select chave,ean from Armazem where chave=?";
                                    queryParams.add(pppidart);
                                }
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                //QUERY
                                String query = "select 'CE' as chave";
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                //QUERY
                                String query = "XXX";
                                connectionClass.sqlquery = query;
                            }


                            Log.e("Query", connectionClass.sqlquery);
                            ps = null;
                            ps = con.prepareStatement(connectionClass.sqlquery);
                            for (int p = 0; p < queryParams.size(); p++) {
                                ps.setString(p + 1, queryParams.get(p));
                            }

                            rs = null;
                            rs = ps.executeQuery();

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                size = 0;
                                while (rs.next()) {
                                    size = 1;
                                    rs.previous();
                                    break;
                                }
                            } else {
                                size = rs.getFetchSize();
                            }

                            if (size == 0) {
                                z = "Local do armazem não encontrado.";
                                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                fechaLigacao(con);
                                return;
                            } else {

                                rs.next();
                                try {

                                    // A hit replaces the field with the stored key, so a scanned
                                    // location EAN is saved as its key.
                                    inputDestino.setText(rs.getString("chave").trim());
                                } catch (NullPointerException e) {
                                    e.printStackTrace();

                                }
                            }
                            rs.close();
                            ps.close();

                            // Make sure you close the connection after using it
                            con.close();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        z = "Local do armazem não encontrado..";
                        // Any failure keeps focus on the destination with its text selected, ready
                        // to be corrected.
                        inputDestino.requestFocus();
                        inputDestino.selectAll();
                        Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                        return;
                    }

                }


                /* estes q podem estar vazios, mas tenho q indicar um valor para INSERIR */

                try {

                    // The document type is read from the spinner again here; a blank entry stops
                    // the post.
                    if (lista.getSelectedItem().toString().trim().length() > 0) {
                        tipodoc = lista.getSelectedItem().toString().trim();
                        inputDoc.setText(tipodoc);
                    } else {
                        lista.requestFocus();
                        Toast.makeText(getApplicationContext(), "Escolha o Documento", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {

                    if (inputCod.getText().length() == 0) {
                        inputCod.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {

                    if (inputNif.getText().length() == 0) {
                        inputNif.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza o NIF", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {

                    if (inputData.getText().length() == 0) {
                        inputData.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Data", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {

                    // A lot without a validity is refused, while a validity on its own is
                    // accepted.
                    if (inputLote.getText().length() > 0 && inputValidade.getText().length() == 0) {
                        inputValidade.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Validade", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {

                    if (inputQnt.getText().length() == 0) {
                        inputQnt.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {

                    // With several warehouses a destination is mandatory.
                    if (inputDestino.getText().length() == 0 && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                        inputDestino.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza o Destino", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                // Quantidade não pode ficar vazia !
                if (inputQnt.getText().toString().trim().isEmpty() || inputQnt.getText().toString().trim().equalsIgnoreCase("0")) {
                    inputQnt.setText("1");
                }

                queryValues = new HashMap<String, String>();
                String clref = inputCod.getText().toString().trim();
                String cllot = inputLote.getText().toString().trim();
                String clval = inputValidade.getText().toString().trim();
                String cldes = inputDestino.getText().toString().trim();
                String clqnt = inputQnt.getText().toString().trim();
                String clcxa = inputCxa.getText().toString().trim();
                // A box size of zero is treated as 1: "0,00" becomes "0.00", parses to 0 and is
                // replaced by "1".
                if (clcxa.length() > 0 && Float.parseFloat(clcxa.replaceAll(",", ".")) == 0) {
                    clcxa = "1";
                }
                // In boxes the quantity is multiplied by the box size, so 3 boxes of "12" give
                // "36". An empty box field leaves the quantity as typed.
                if (unidade.equalsIgnoreCase("CX") && !clcxa.isEmpty()) {
                    clqnt = String.valueOf(df.format(Float.parseFloat(clqnt.replaceAll(",", ".")) * Float.parseFloat(clcxa.replaceAll(",", "."))));
                }

                //Calcular IVA do Custo e etc
                if (artcst.trim().length() > 0 && artiva.trim().length() > 0) {
                    // Cost including VAT: cost 10 and rate 23 give 10 × 1.23 = 12.3, formatted as
                    // "12.3". The comma replacement keeps the stored text parseable under locales
                    // that use a decimal comma.
                    artcstciva = String.valueOf(df.format((Float.parseFloat(artcst)) * (1 + (Float.parseFloat(artiva.trim()) / 100)))).replaceAll(",", ".");
                }
                Log.e("CST IVA", artcstciva);
                Log.e("CST", artcst);
                Log.e("IVA", artiva);
                Log.e("QNT", clqnt);
                //calculos para o documento x preço / iva x desconto
                clqnt = clqnt.replaceAll(",", ".");

                // Line values use a discount fixed at 0: base = cost × quantity, VAT = base × rate
                // / 100, and the total adds the two formatted strings. Cost 2.5, quantity 4 and
                // rate 23 give base "10", VAT "2.3" and total "12.3".
                String sclvaltotal = String.valueOf(df.format(((Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) - (Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) * (Float.parseFloat("0") / 100))));
                String sclvaliva = String.valueOf(df.format(((Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) - (Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) * (Float.parseFloat("0") / 100)) * (Float.parseFloat(artiva) / 100)));
                String scltotalsiva = String.valueOf(df.format(Float.parseFloat(sclvaltotal.replace(",", ".")) + Float.parseFloat(sclvaliva.replace(",", "."))));


                // When no article was resolved, the typed code becomes the reference and the line
                // is posted as "SEM ARTIGO" with zero cost and VAT.
                if (artref.trim().length() == 0) {

                    qntenc = "0";
                    artref = clref;
                    artdcr = "SEM ARTIGO";
                    artcst = "0";
                    artiva = "0";
                    artcodiva = "0";
                }
                // Columns of the new line. estado "9" marks it as pending: the list and send
                // queries select on it, and the send tasks call updateestadoDocEnt with "0" after
                // a success. artigo keeps the raw scanned text while referencia holds the resolved
                // reference. chavedoc carries Vossa Referência, and chavelin the art_arm value.
                queryValues.put("artigo", artigo);
                queryValues.put("descricao", artdcr.trim());
                queryValues.put("lote", cllot.trim());
                queryValues.put("validade", clval.trim());
                queryValues.put("origem", dborigem);
                queryValues.put("destino", cldes.trim());
                queryValues.put("quantidade", clqnt.trim().replaceAll(",", "."));
                queryValues.put("tipo", dbtipo);
                queryValues.put("estado", "9");
                queryValues.put("operador", LoginActivity.dbvendedor);
                queryValues.put("referencia", artref);
                queryValues.put("custo", artcst.replaceAll(",", "."));
                queryValues.put("entidade", forcod.trim());
                queryValues.put("documento", tipodoc.trim());
                queryValues.put("taxaiva", artiva.trim());
                queryValues.put("custociva", artcstciva.trim().replaceAll(",", "."));
                queryValues.put("valbase", sclvaltotal.trim().replaceAll(",", "."));
                queryValues.put("valiva", sclvaliva.trim().replaceAll(",", "."));
                queryValues.put("valtotal", scltotalsiva.trim().replaceAll(",", "."));
                queryValues.put("datadoc", datadoc.trim());
                queryValues.put("nif", fornif.trim());
                queryValues.put("qntenc", qntenc.trim().replaceAll(",", "."));
                queryValues.put("desconto", "0");
                queryValues.put("dbprofile", LoginActivity.dbprofile);
                queryValues.put("picking", "");
                queryValues.put("movcor", "");
                queryValues.put("movtam", "");
                queryValues.put("codiva", artcodiva.trim());
                queryValues.put("nserie", "");
                queryValues.put("qntcxa", "");
                queryValues.put("chavedoc", inputVossaref.getText().toString().trim());
                queryValues.put("chavelin", artarm);
                queryValues.put("caixa", unidade);

                db.insertlinhaMovEnt(queryValues, dbtipo, "");

                // After posting, the entry fields including the quantity are emptied and focus
                // returns to the code for the next scan. The list is refreshed, and the header
                // fields stop taking focus, so supplier, date and type cannot change once the
                // document has lines.
                inputCod.setText("");
                inputLote.setText("");
                inputValidade.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
                Toast.makeText(getApplicationContext(), "Entrada de produto lançada", Toast.LENGTH_SHORT).show();
                CarregaUltimasLinhasNif();
                LoginActivity.dboffline.startsWith("1");
                lista.setVisibility(View.GONE);
                inputDoc.setVisibility(View.VISIBLE);
                // Após lançar a primeira linha o cabeçalho fica bloqueado
                inputNif.setFocusable(false);
                inputData.setFocusable(false);
                btnEntidades.setFocusable(false);
                btnEntidades.setClickable(false);
                inputData.setFocusable(false);
                lista.setFocusable(false);
                inputVossaref.setFocusable(false);
            }
        });
        // The document-type list is only fetched when the server answers; otherwise the spinner
        // stays empty.
        if(AppStatus.getInstance(this).isServerAvailable()){
            new LoadListaDocSQL().execute();
        }else{
            Toast.makeText(getApplicationContext(), "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show();
        }
        if(forcod.trim().length()>0){
            CarregaUltimasLinhas();
        }


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getting values from selected ListItem
                pidlin = ((TextView) view.findViewById(R.id.codbar)).getText().toString();
                linqnt = ((TextView) view.findViewById(R.id.qnt)).getText().toString();
                linlot = ((TextView) view.findViewById(R.id.lote)).getText().toString();
                linval = ((TextView) view.findViewById(R.id.validade)).getText().toString();
                cstlin = ((TextView) view.findViewById(R.id.cst)).getText().toString();
                linser = ((TextView) view.findViewById(R.id.nserie)).getText().toString();
                ccaixa = ((TextView) view.findViewById(R.id.caixa)).getText().toString();


                // linhas marcadas com "*" vêm do SQL e não podem ser alteradas
                if (pidlin.length() > 1 || (pidlin.length() == 1 && !pidlin.startsWith("*"))) {
                    // The editor only opens when dboffline starts with "1"; otherwise a tap does
                    // nothing.
                    if (LoginActivity.dboffline.startsWith("1")) {
                        LayoutInflater li = LayoutInflater.from(ArmazemDocCompraActivity.this);
                        // The dialog fields are filled from the tapped row, except the quantity,
                        // which starts empty for the new amount.
                        View promptsView = li.inflate(R.layout.dialog_pikqntlotval, null);
                        final EditText etName = (EditText) promptsView.findViewById(R.id.dquantidade);
                        final EditText etLote = (EditText) promptsView.findViewById(R.id.dlote);
                        final EditText etVal = (EditText) promptsView.findViewById(R.id.dvalidade);
                        final EditText etSer = (EditText) promptsView.findViewById(R.id.dnserie);
                        final EditText etCxa = (EditText) promptsView.findViewById(R.id.dcxa);
                        final EditText etCst = (EditText) promptsView.findViewById(R.id.dpunit);

                        // Lines with neither a lot nor a serial number show only the quantity,
                        // local and unit value fields.
                        if (linlot.toString().length() == 0 && linser.toString().length() == 0) {
                            etLote.setVisibility(View.GONE);
                            etVal.setVisibility(View.GONE);
                            etSer.setVisibility(View.GONE);
                        }

                        int compccaixa = ccaixa.toString().length();

                        etName.setHint("Quantidade");
                        etLote.setHint("Lote");
                        etVal.setHint("Validade");
                        etSer.setHint("Nº Serie");
                        etCxa.setHint("Local");
                        etLote.setText(linlot);
                        etVal.setText(linval);
                        etSer.setText(linser);
                        etCxa.setText(ccaixa);
                        etCst.setHint("Valor Unit.");
                        etCst.setText(cstlin);

                        etName.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // The soft keyboard is forced open on the quantity field, so a number can
                        // be typed straight away.
                        imm.toggleSoftInputFromWindow(etName.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                        new AlertDialog.Builder(ArmazemDocCompraActivity.this)
                                .setTitle("Eliminar / Alterar / Somar ?")
                                .setView(promptsView)
                                .setPositiveButton("Somar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {


                                        // Somar adds the typed amount to the row's quantity and
                                        // accepts 1 to 5 characters, with a decimal comma allowed.
                                        // Row quantity 4 plus "2,5" gives 6.5, stored as "6.5".
                                        // This local DecimalFormat hides the field df inside the
                                        // listener.
                                        DecimalFormat df = new DecimalFormat("#####.###");

                                        String xqnt = etName.getText().toString().trim().replaceAll(",", ".");
                                        String pvp = etCst.getText().toString().trim().replaceAll(",", ".");
                                        if (pvp.length() == 0) {
                                            pvp = "0";
                                        }
                                        if (xqnt.length() > 0 && xqnt.length() < 6) {
                                            String quantidade = String.valueOf(df.format((Float.parseFloat(linqnt.trim().replaceAll(",", ".")) + Float.parseFloat(xqnt.toString().trim().replaceAll(",", ".")))));
                                            queryValues = new HashMap<>();
                                            queryValues.put("origem", dborigem);
                                            // destino keeps the row's original movdes text, while
                                            // the edited Local field is saved as caixa. Edited
                                            // lines get valtotal "0".
                                            queryValues.put("destino", ccaixa);
                                            queryValues.put("quantidade", quantidade.trim().replaceAll(",", "."));

                                            queryValues.put("lote", etLote.getText().toString().trim());
                                            queryValues.put("validade", etVal.getText().toString().trim());
                                            queryValues.put("nserie", etSer.getText().toString().trim());
                                            queryValues.put("caixa", etCxa.getText().toString().trim());
                                            queryValues.put("custo", pvp.trim().replaceAll(",", "."));

                                            queryValues.put("tipo", dbtipo);
                                            queryValues.put("estado", "9");
                                            queryValues.put("operador", LoginActivity.dbvendedor);
                                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                                            queryValues.put("valtotal", "0".replaceAll(",", "."));

                                            db.alteralinhaEntrada(queryValues, pidlin);
                                            CarregaUltimasLinhasNif();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Quantidade inválida.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).setNeutralButton("Alterar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String xqnt = etName.getText().toString().trim();
                                String pvp = etCst.getText().toString().trim();
                                if (pvp.length() == 0) {
                                    pvp = "0";
                                }

                                // Alterar replaces the quantity with the typed value; an empty
                                // entry, or one of 6 or more characters, keeps the row's quantity.
                                // Lot, validity, serial, local and unit value are saved as shown
                                // in the dialog.
                                if (xqnt.length() > 0 && xqnt.length() < 6) {
                                    xqnt = etName.getText().toString().trim();
                                } else {
                                    xqnt = linqnt.trim();
                                }

                                queryValues = new HashMap<>();
                                queryValues.put("origem", dborigem);
                                queryValues.put("destino", ccaixa);
                                queryValues.put("quantidade", xqnt.trim().replaceAll(",", "."));
                                queryValues.put("lote", etLote.getText().toString().trim());
                                queryValues.put("validade", etVal.getText().toString().trim());
                                queryValues.put("nserie", etSer.getText().toString().trim());
                                queryValues.put("caixa", etCxa.getText().toString().trim());
                                queryValues.put("custo", pvp.trim().replaceAll(",", "."));

                                queryValues.put("tipo", dbtipo);
                                queryValues.put("estado", "9");
                                queryValues.put("operador", LoginActivity.dbvendedor);
                                queryValues.put("dbprofile", LoginActivity.dbprofile);
                                queryValues.put("valtotal", "0".replaceAll(",", "."));

                                db.alteralinhaEntrada(queryValues, pidlin);
                                CarregaUltimasLinhasNif();

                            }
                        })
                                .setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Eliminar passes the tapped line's id, with this supplier
                                        // and dbtipo, to deletedocMov, then refreshes the list.
                                        db.deletedocMov(LoginActivity.dbprofile, forcod.trim(), pidlin.trim(), dbtipo);
                                        CarregaUltimasLinhasNif();
                                    }
                                }).show();
                    }
                } else {
                    // A Lista é de SQL
                    Toast.makeText(getApplicationContext(), "Não pode Eliminar a linha.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // listener boa opção ver stock de outras lojas
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the stock of the row's reference across stores, flagged as a
                // stock query.
                TextView cref = (TextView) view.findViewById(R.id.ref);
                String pidvenda = cref.getText().toString();
                int tipoproduto = 2; // Consulta Stock
                Intent intent = new Intent(getApplicationContext(), StocksporLojaCorTamLocaisProductActivity.class);
                intent.putExtra("pid", pidvenda);
                intent.putExtra("pidloj", LoginActivity.loja);
                intent.putExtra("nomeloja", "Armazem : " + LoginActivity.loja);
                intent.putExtra("tipoproduto", tipoproduto);
                intent.putExtra("cor", "");
                intent.putExtra("tam", "");
                startActivityForResult(intent, 100);

                return true;
            }
        });


    }

    @Override
    public void onResume()
    {
        super.onResume();

        // After the supplier picker, focus is dropped from inputNif 200 ms later, as long as init
        // is still 1, so the NIF focus listener runs on whatever the field holds. init becomes 0
        // once CarregaUltimasLinhasNif finds a stored Vossa Referência.
        if (pedientidade==1) {
            pedientidade = 0;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (init==1)
                    inputNif.clearFocus();
                }
            }, 200);
        }
        else
            pedientidade=0;
    }

    @Override
    public void onBackPressed() {

        // Offers the same three choices as the action-bar back button.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sair?");
        alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");

        alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.dboffline.startsWith("1");
                db.deletedocMov(LoginActivity.dbprofile, forcod.trim(),"",dbtipo);
                finish();
            }
        });

            alertDialog.setButton3("Manter", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.dboffline.startsWith("1");
                    finish();
                }
            });
        alertDialog.show();

    }

    /**
     * Shows the server's stock movements for the empty filter and returns them. It returns null
     * when the server does not answer, and leaves the list as it was when nothing comes back.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL()
    {
        ArrayList<HashMap<String, String>> al=null;
        if (AppStatus.getInstance(this).isServerAvailable()) {

            SqlHandler sqldb = new SqlHandler();
            al = sqldb.getAllMovimentosStk("");
            Log.e("LIST", al.toString());
            if (al.size() != 0) {
                lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_linhas_artigo,
                        new String[]{"", "artigo", "local", "qnt", "lote", ""},
                        new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
            }
        }
        return al;
    }

    /**
     * Reads local tabstk rows of origin 'Move' for the current artigo and shows reference, local,
     * quantity and lot. The list is only replaced when rows exist.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo()
    {

        DatabaseHandler.myquery="SELECT * FROM tabstk WHERE dbprofile LIKE "+quote(LoginActivity.dbprofile)+" and (artigo LIKE "
                +quote(artigo) +" ) and origem='Move'";
        ArrayList<HashMap<String, String>> al = db.getLinhasStk(0);
        Log.e("LIST", al.toString());
        if (al.size()!=0) {
            lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_linhas_artigo,
                    new String[]{"id", "stkref", "stkloc", "stkqnt","stklot","estado"},
                    new int[] {R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return al;
    }

    /**
     * Shows every local entry line of the current document type, newest first, whatever its
     * supplier or state.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas()
    {

        DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile LIKE "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento="+quote(tipodoc.trim())+" order by id DESC ";
        ArrayList<HashMap<String, String>> al = db.getLinhasMov(0);
        Log.e("LIST", al.toString());
        if (al.size()!=0) {
            lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_linhas_artigo,
                    new String[]{"id", "movref", "movdes", "movqnt","movlot","estado"},
                    new int[] {R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return al;
    }

    /**
     * While init is 1, the Vossa Referência and date of the first pending line for this document
     * type and supplier are copied into the header. Once a reference is found, both fields are
     * locked and init drops to 0, so later calls only refresh the list. Pending lines are listed
     * newest first, with total and cost columns only when pedepreco is 1. The list is left as it
     * was when there are none.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhasNif()
    {
        if (init==1) {
            DatabaseHandler.myquery="select chavedoc as campo from tabmov WHERE dbprofile == "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento == " + quote(tipodoc.trim()) + " and entidade == " + quote(forcod.trim()) + " and estado=9 LIMIT 1";
            String ref = db.getFieldData();
            if (ref.length()>0)
            inputVossaref.setText(ref);
            DatabaseHandler.myquery="select datadoc as campo from tabmov WHERE dbprofile == "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento == " + quote(tipodoc.trim()) + " and entidade == " + quote(forcod.trim()) + " and estado=9 LIMIT 1";
            String data = db.getFieldData();
            if (data.length()>0)
            inputData.setText(data);
            if (ref.trim().length()!=0) {
                inputVossaref.setFocusable(false);
                inputData.setFocusable(false);
                init=0;
            }


        }
        DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile == "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento == "+quote(tipodoc.trim())+" and entidade == "+quote(forcod.trim())+" and estado=9 order by id DESC ";
        Log.e("Query",DatabaseHandler.myquery);
        ArrayList<HashMap<String, String>> al = db.getLinhasMov(0);
        Log.e("LIST", al.toString());
        if (al.size()!=0) {
            if (pedepreco==1) {
                lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_picking_lote,
                        new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval","valtotal","custo","nserie","movdes"},
                        new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa}));
            }
            else {
                lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_picking_lote,
                        new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval","","","nserie","movdes"},
                        new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa}));

            }
        }
        return al;
    }

    /**
     * Wraps the value as an SQLite string literal. String.valueOf turns null into the text "null",
     * so a null value is matched as that word rather than failing.
     */
    private static String quote(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Closes the shared rs and ps fields together with the given connection.
     */
    private void fechaLigacao(Connection ligacao)
    {
        SqlConnectionClass.fecha(rs, ps, ligacao);
    }

    private void hideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Starts the picker on the date already held: characters 0-3 are the year, 5-6 the month
     * (lowered by one for the 0-based picker) and 8-9 the day, so a value ending "-03-07" opens on
     * month index 2, day 7. dt chooses between dataval (1) and datadoc, and ondate receives the
     * result.
     */
    private void showDatePicker() {
        final DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Bundle args = new Bundle();
        if (dt == 1) {
            args.putInt("year", Integer.parseInt(dataval.substring(0, 4)));
            args.putInt("month", Integer.parseInt(dataval.substring(5, 7)) - 1);
            args.putInt("day", Integer.parseInt(dataval.substring(8, 10)));
        }
        else {
            args.putInt("year", Integer.parseInt(datadoc.substring(0, 4)));
            args.putInt("month", Integer.parseInt(datadoc.substring(5, 7)) - 1);
            args.putInt("day", Integer.parseInt(datadoc.substring(8, 10)));
        }
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }




    /**
     * Lets the user pick the warehouse before a send on any connector other than "3bcsql". codarm
     * is cleared first, so an earlier choice does not carry over. Picking "A 1 - Central" stores
     * "#A1#" and puts the full text in PrintingActivity.armazem1. Entries without '-' set nothing,
     * and OK then refuses to continue.
     */
    public void pedearmazemorigem()
    {
        codarm="";

        sqldb=new SqlHandler();
        final List<String> finalArmazens = sqldb.getArmazens("",1);

        AlertDialog.Builder ordem = new AlertDialog.Builder(this);
        ordem.setTitle("Indique o Armazem?");
        ArrayAdapter<String> selectAssinante = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, finalArmazens);
        int selectUser = -1;

        ordem.setSingleChoiceItems(selectAssinante, selectUser, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s=finalArmazens.get(which);
                if (s.contains("-"))
                {
                    String c[]=s.split("\\-");
                    codarm = "#"+c[0].replace(" ","")+"#";
                    PrintingActivity.armazem1=s;
                }
            }
        });

        ordem.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (codarm.length()!=0) {
                    btnEnvia.performClick();
                }
                else {
                    AppStatus.Mensagem(ArmazemDocCompraActivity.this,
                            "Volte a exportar, não selecionou nenhum armazem!");
                }
            }
        });

        AlertDialog alertFiltro = ordem.create();
        alertFiltro.getWindow().setBackgroundDrawableResource(android.R.color.white);
        alertFiltro.show();
    }


    /**
     * Shows z. Closing the dialog finishes the activity unless z starts with "Erro", so after a
     * successful send the screen closes and after a failure the lines stay for another try.
     */
    public void Mensagem() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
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
        alertDialog.show();
    }


    /**
     * Each call creates and acquires a new screen-dim wake lock and overwrites the field, so every
     * pull must be matched by exactly one releaseWakeLock before the next pull.
     */
    public void pullWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Releases the lock taken by the last pullWakeLock; with no lock taken, the field is null and
     * the call fails.
     */
    public void releaseWakeLock() {

        mWakeLock.release();
    }


    /**
     * Spinner adapter over plain strings. getItem returns the string itself, which is why
     * lista.getSelectedItem().toString() yields the document type text. Both the closed view and
     * the drop-down rows are built as new black TextViews on every call, without reusing the
     * convert view.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context activity, List<String> asr) {
            this.asr = asr;
            this.activity = activity;
        }

        public int getCount() {
            return asr.size(); // Returns total item in the list
        }

        public Object getItem(int i) {
            return asr.get(i);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            TextView txt = new TextView(ArmazemDocCompraActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        // Centered text with an expand icon for the closed spinner
        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCompraActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 0, 10, 0);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);

            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        public long getItemId(int i) {
            return i;
        }
    }

    class LoadListaDocSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("A actualizar Lista...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Loads the list of purchase documents from the server
         */
        protected String doInBackground(String... args)
        {
            SqlHandler sql = new SqlHandler();
            ArrayID = new ArrayList<String>();
            // getListDocCompras runs on the worker thread; the result is only used again in
            // onPostExecute.
            ArrayID = sql.getListDocCompras();

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            // A list with exactly one entry is treated as having no available documents, and the
            // screen closes after the message. An empty list goes on to the spinner.
            if (ArrayID.size()==1) {
                AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocCompraActivity.this).create();
                alertDialog.setTitle("Info!");
                alertDialog.setMessage("Não existem documentos disponiveis para o seu utilizador!");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ArmazemDocCompraActivity.this, ArrayID);
                        lista.setAdapter(adapter);
                        // The adapter keeps the list it was given, so pointing ArrayID at a new
                        // list afterwards does not empty the spinner.
                        ArrayID = new ArrayList<String>();
                    }
                });
            }
        }

        }



    /**
     * Builds one JSON document from the pending cursor, saves a copy in the export folder and
     * posts it to postUrlVnd. The send counts as successful only when success is 1 and resultado
     * is empty.
     */
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("Criando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // success starts at 1 and any failing step sets it to 0; resultado collects the error
            // text.
            success=1;
            resultado="";
            resultado2="";
            try {
                linha=0;
                SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String datas = dfs.format(new Date());
                SimpleDateFormat dfs2 = new SimpleDateFormat("yyyy-MM-dd");
                String datas2 = dfs2.format(new Date());
                SimpleDateFormat dfs3 = new SimpleDateFormat("HH:mm:ss");
                String datas3 = dfs3.format(new Date());

                List<String> List = new ArrayList<String>();

                JSONObject JObject = new JSONObject();
                JSONObject JObject2 = new JSONObject();
                JSONObject JObject3 = new JSONObject();
                JSONArray JArray = new JSONArray();
                JSONArray JArray2 = new JSONArray();

                if (cursor.moveToFirst()) {
                    do {
                        linha++;
                        // Columns used: 1 item, 2 description, 3 lot, 4 validity, 7 quantity, 10
                        // salesman, 13 barcode, 14 price, 15 client, 16 original document, 18
                        // discount and 34 unit.
                        String qt = cursor.getString(7).trim();
                        String produto = cursor.getString(1).trim();
                        String barcode = cursor.getString(13).trim();
                        String nomdocori = cursor.getString(16).trim();
                        // Column 16 is split on " - ", and its first part is sent as the original
                        // document.
                        String numdocori[] = nomdocori.split("\\ - ");

                        // Document header is filled from the first line only
                        if (linha==1){
                            // Every warehouse field, in the header and on each line, carries
                            // codarm without its '#' marks.
                            JObject.put("wharehouseOutgoing", codarm.replace("#", ""));
                            JObject.put("wharehouseReceipt", codarm.replace("#", "")); //Armazem de Receçao

                            JObject.put("wharehouseID", codarm.replace("#", "")); //Armazem de Entrada
                            JObject.put("transSerial", "");
                            JObject.put("transDocument", numdocori[0]); //Documento Original
                            JObject.put("comments", nota);
                            JObject.put("salesmanID", cursor.getString(10).trim()); //Vendedor
                            JObject.put("clientID", cursor.getString(15).trim()); //Cliente
                            JObject.put("contractReferenceNumber", inputVossaref.getText().toString().trim()); //Vossa Ref.                           
                            JObject.put("tenderID", "");
                            JObject.put("paymentID", "");
                            JObject.put("addressID", "");
                            JObject.put("suspended", suspended);     
                        }
                        
                        JSONObject JObject5 = new JSONObject();
                        JObject5.put("itemID", produto);
                        String descricao=cursor.getString(2).trim();
                        // The unit in brackets is removed from the description, so "Cola (CX)"
                        // with unit "CX" is sent as "Cola".
                        JObject5.put("description", descricao.replace(" ("+cursor.getString(34).trim()+")","")); //Descr do produto
                        JObject5.put("barCode", barcode);
                        JObject5.put("quantity", qt); //Quantidade
                        JObject5.put("price", cursor.getString(14).trim()); //Preço                           
                        JObject5.put("sizeID", "0");  //Tam.                          
                        JObject5.put("colorID", "0"); //Cor                          
                        JObject5.put("DiscountPercent", cursor.getString(18).trim()); //Desc.1  
                        JObject5.put("wharehouseOutgoing", codarm.replace("#", "")); //Armazem Saida
                        JObject5.put("wharehouseId", codarm.replace("#", "")); //Armazem Entrada
                        JObject5.put("wharehouseReceipt", codarm.replace("#", "")); //Armazem Entrada
                        JObject5.put("stockquantity", "0");
                        JObject5.put("unitOfSaleID", cursor.getString(34).trim()); ///Unidade
                        // Lot and validity are only sent when column 3 is not empty.
                        if (cursor.getString(3).trim().length()!=0){
                            JObject5.put("propriedade1", cursor.getString(3).trim()); //Propriedade 1
                            JObject5.put("validade1", cursor.getString(4).trim()); ///Validade 1
                        }

                        JArray.put(JObject5);
                        List.add("{"+produto+","+qt+"}");
                        boolean hasNext = cursor.moveToNext();
                        if (!hasNext) break;
                    } while (true);
                }

                JObject.put("lines", JArray);
                JArray2.put(JObject3);

                Log.e("List", List.toString());

                postBody=JObject.toString();

                // A copy of the JSON is written as "<timestamp>.txt" in PATH_EXPORT. A write
                // failure sets success to 0, but the POST below still runs.
                try {
                    File path = new File(LoginActivity.PATH_BACKUP);
                    if (!path.exists())
                        path.mkdirs();
                    File mypath2 = new File(LoginActivity.PATH_EXPORT);
                    if (!mypath2.exists())
                        mypath2.mkdirs();

                    String nf;
                    nf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());

                    Log.d("Path",mypath2 + nf + ".txt");
                    File jsonF = new File(mypath2 + "/" + nf + ".txt");
                    FileWriter file = new FileWriter(jsonF);
                    file.write(JObject.toString());
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    success=0;
                }

                System.out.println("JSON file created: " + JObject);

            } catch (JSONException e) {
                e.printStackTrace();
                resultado=e.getMessage();
                success=0;
            }

            try {         
                resultado2=AppStatus.post(postUrlVnd,postBody);
                // A reply that comes as a quoted JSON string has its escaped quotes restored and
                // is cut down to the outermost braces, so "{\"A\":1}" wrapped in quotes becomes
                // {"A":1}.
                if (resultado2.startsWith("\"{")){
                    resultado2=resultado2.replaceAll("[\\\\]{1}[\"]{1}","\"");
                    resultado2=resultado2.substring(resultado2.indexOf("{"),resultado2.lastIndexOf("}")+1);
                }
                try {

                    // A valid reply gives "serial/document/number" with ".0" removed from the
                    // number, so "A/FC/15.0" becomes "A/FC/15". The entity fields and the document
                    // go to PrintingActivity for the label, and the local lines are passed to
                    // updateestadoDocEnt with "0".
                    JSONObject JObject = new JSONObject(resultado2);
                    String TransSerial = JObject.getString("TransSerial");
                    String TransDocument = JObject.getString("TransDocument");
                    String TransDocNumber = JObject.getString("TransDocNumber");
                    JSONObject JObject2 = JObject.getJSONObject("Entity");
                    PrintingActivity.nomecliente = JObject2.getString("OrganizationName");
                    PrintingActivity.moradacliente = JObject2.getString("AddressLine1");
                    PrintingActivity.localcliente = JObject2.getString("PostalCode");
                    resultado2 = TransSerial+"/"+TransDocument+"/"+TransDocNumber.replace(".0","");
                    PrintingActivity.documento = resultado2;
                    resultado="";
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    db.updateestadoDocEnt("0", forcod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
                    LogtoFile.add(datah.format(new Date()) + " : Criado o documento : " + resultado2);

                } catch (JSONException e) {
                    e.printStackTrace();
                    resultado=e.getMessage();
                    success=0;
                    // For a plain-text reply, the JSON error message is trimmed down to a dash. A
                    // reply Erro gives "Value Erro of type ...", then "- Erro", then "- ", and the
                    // final message reads "Recebido : - : Erro".
                    if (resultado.contains("String cannot be converted")){
                        resultado = resultado.replace("Value", "-");
                        resultado = resultado.replace(" of type java.lang.String cannot be converted to JSONObject", "");
                        resultado=resultado.replace(resultado2.replaceAll("\"",""), "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                resultado=e.getMessage();
                success=0;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            cursor.close();
            Log.d("Response JSON",resultado2);
            // On success the lines of this supplier are deleted locally and the list is refreshed.
            // With a printer configured, a dialog offers to print a label. Without one, Mensagem
            // shows the document number and closes the screen.
            if (success==1 && resultado.equals("")) {
                db.deletedocMov(LoginActivity.dbprofile, forcod.trim(), "", dbtipo); //Apaga as linhas deste doc.
                CarregaUltimasLinhasNif();
                releaseWakeLock();
                if (ArmazemActivity.impip.length()!=0 && ArmazemActivity.imptipo.length()!=0) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ArmazemDocCompraActivity.this);
                        @SuppressLint("InflateParams") View view = ((LayoutInflater) ArmazemDocCompraActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_new_simnao, null);
                        builder.setView(view);
                        builder.setCancelable(true);
                        final AlertDialog alertDialog = builder.create();

                        LinearLayout laytexte = view.findViewById(R.id.laybutton);
                        laytexte.setWeightSum(2);
                        TextView tv_message = view.findViewById(R.id.tv_message);
                        TextView tvTitle = view.findViewById(R.id.tvTitle);

                        TextView btn_ok = view.findViewById(R.id.btn_ok);
                        TextView btn_no = view.findViewById(R.id.btnNo);
                        TextView btn_other = view.findViewById(R.id.btnOther);
                        btn_other.setVisibility(View.GONE);
                        btn_other.setText("");

                        // The message shows the document number from resultado2, followed by
                        // resultado, which is empty on this path.
                        tv_message.setText("Documento integrado com Sucesso.\r\n"+resultado2+resultado+"\r\n\r\nDeseja imprimir etiqueta?");
                        EditText t1 = view.findViewById(R.id.ed_text1);
                        t1.setVisibility(View.GONE);

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // imptipo "0" opens PrintingActivity and "1" opens XprintActivity,
                                // both with one copy and the auto flag. PrintingActivity.documento
                                // and the entity fields were filled from the server reply
                                // beforehand.
                                if (ArmazemActivity.imptipo.startsWith("0")) {
                                    Intent myintent = new Intent(getApplicationContext(), PrintingActivity.class);
                                    myintent.putExtra("modelo", ArmazemActivity.impmodelo);
                                    myintent.putExtra("ip", ArmazemActivity.impip);
                                    myintent.putExtra("quantidade", "1");
                                    myintent.putExtra("auto", "1");
                                    startActivity(myintent);
                                } else if (ArmazemActivity.imptipo.startsWith("1")) {
                                    Intent myintent = new Intent(getApplicationContext(), XprintActivity.class);
                                    myintent.putExtra("modelo", ArmazemActivity.impmodelo);
                                    myintent.putExtra("ip", ArmazemActivity.impip);
                                    myintent.putExtra("quantidade", "1");
                                    myintent.putExtra("auto", "1");
                                    startActivity(myintent);
                                }
                            }
                        });
                        btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        btn_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    AppStatus.Ok(ArmazemDocCompraActivity.this);
                    z="Documento integrado com Sucesso.\r\n\r\n"+resultado2;
                    Mensagem();
                }

            }else{
                // On failure the local lines are left untouched, and the message shows the error
                // text and the raw reply.
                AppStatus.Wrong(ArmazemDocCompraActivity.this);
                z="Erro ao Integrar.\r\nRecebido : "+resultado+" : "+resultado2;
                Mensagem();
                // releaseWakeLock is also called on the success path above.
                releaseWakeLock();
            }
        }

    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal, turning d'água into
     * d''água; null is returned as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes the document as plain SQL text run in one JDBC batch inside a transaction. The first
     * pending line creates the header, every line adds its own rows, and everything is committed
     * together.
     */
    private class EnviaDocCompraSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The connection is opened here, on the main thread before the worker starts, and kept
            // in the shared con field that doInBackground and its cleanup use.
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            ps = null;
            rs = null;
            float totenc = 0;
            float totbase = 0;
            float TotCliFor=0;
            numero =0;
            numeroant=0;
            linha=0;
            lin="";
            cab="";

            myquery ="";

            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = new Date();
            String data = dateFormat1.format(date1);

            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date2 = new Date();
            String data1 = dateFormat2.format(date2);

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");
            Date date3 = new Date();
            String hora = dateFormat3.format(date3);

            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);

            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc")))
            {
                try {
                    // Auto-commit is turned off, so the whole batch commits or rolls back as one
                    // unit.
                    con.setAutoCommit(false); // set auto commit to false
                    s = null;

                    s = con.createStatement();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) {
                do {
                    linha = linha +1;

                    // Values are read by column position. The lot, validity, locations,
                    // description and the other text spliced into the statements go through
                    // sqlText first.
                    String chave = cursor.getString(0).trim();
                    String empresa = sqlText(cursor.getString(1).trim());
                    // Single quotes are doubled, and backticks and acute accents are dropped, in
                    // this column.
                    String referencia = cursor.getString(2).trim().replace('"','"').replace("'", "''").replace("`","").replace("´","").trim();
                    String lote = sqlText(cursor.getString(3).trim());
                    String validade = sqlText(cursor.getString(4).trim());
                    String locorigem = sqlText(cursor.getString(5).trim());
                    String locdestino = sqlText(cursor.getString(6).trim());
                    String quantidade = sqlText(cursor.getString(7).trim());
                    String embalagem = sqlText(cursor.getString(8).trim());
                    String conversao = cursor.getString(9).trim();
                    String CampoCli = sqlText(cursor.getString(10).trim());
                    String MotivoMov = cursor.getString(11).trim();
                    String TipoDoc = cursor.getString(12).trim();
                    String codigo1 = sqlText(cursor.getString(13).trim());
                    String designacao = sqlText(cursor.getString(14).trim());
                    String ficheiro = cursor.getString(15).trim();
                    // The document type code is the part of column 16 before the first '-', with
                    // spaces removed, so "FC - Compra" gives "FC".
                    String regiva = sqlText(cursor.getString(16).trim().split("\\-")[0].replace(" ",""));
                    String preco = sqlText(cursor.getString(17).trim());
                    String somaquantidade = cursor.getString(18).trim();
                    String somaprecario = cursor.getString(19).trim();
                    String sumtotqnt = cursor.getString(20).trim();
                    String sumtotligiva = cursor.getString(21).trim();
                    String sumtotiva = cursor.getString(22).trim();
                    String sumtotdoc = sqlText(cursor.getString(23).trim());
                    String sumiva = sqlText(cursor.getString(24).trim());
                    String encomenda = sqlText(cursor.getString(25).trim());



                    totbase = totbase +  Float.parseFloat(sumtotqnt.replace(",","."));
                    totenc = totenc +  Float.parseFloat(sumtotligiva.replace(",","."));
                    TotCliFor = TotCliFor +  Float.parseFloat(sumtotiva.replace(",","."));

                    try {



                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {
                            z = "Integrando Documento do fornecedor nº " + forcod+" linha:" + chave;
                            publishProgress(z);
                           Log.e("Log", "Vou conetar.");

                            // The header key is the type code, then 4 characters of dbserie
                            // starting at position 3, then the number right-aligned in 10
                            // characters. With dbserie "XY1234" and number 57, that is the type
                            // code, "1234", 8 spaces and "57".
                            if (linha != 1) {
                                // Following lines add their totals to the document header created by the first line
                                cab =   "UPDATE DAD SET DAD_VL1=DAD_VL1+" + sumtotiva +
                                        ",DAD_TOT=DAD_TOT+" + sumtotiva +
                                        ",DAD_DEB=DAD_DEB+" + sumtotiva +
                                        ",DAD_CRE=DAD_CRE+" + sumtotiva +
                                        ",DAD_TOT2=DAD_TOT2+" + sumtotiva +
                                        ",DAD_IVA=DAD_IVA+" + sumtotligiva +
                                        ",DAD_TTI=DAD_TTI+" + sumtotqnt +
                                        ",DAD_MXL=DAD_MXL+1 where DAD_CHV='"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0) ;";
                            } else if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                cab = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                cab =   "DECLARE @id INT ;" +
                                        " UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4);" +
                                        " INSERT INTO DAD(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_TP1,DAD_TP2,DAD_VL1,DAD_VL2," +
                                        "DAD_DSC,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_CRG,DAD_DES,DAD_EXP," +
                                        "DAD_HRC,DAD_DTC,DAD_PDO,DAD_PGO,DAD_VNC,DAD_MOV,DAD_ACM,DAD_UTL,DAD_TER,DAD_LOJ," +
                                        "DAD_RET,DAD_VEN,DAD_COM,DAD_MCA,DAD_REQ,DAD_ENC,ESTADO" +
                                        ",DAD_ORI,DAD_BAL,DAD_MEM,DAD_OBS,DAD_CUA,DAD_FTC,DAD_TEM,DAD_ULT,DAD_DOC,DAD_FIL," +
                                        "DAD_SES,DAD_UT2,DAD_MXL,DAD_TP3,DAD_TP4,DAD_VL3,DAD_VL4,DAD_CON,DAD_DMO,DAD_PNT," +
                                        "DAD_CAR,DAD_CHV,DAD_CNV,DAD_DCA,DAD_VER,DAD_RSA,DAD_DER,DAD_MOT,DAD_VGT,DAD_TOT2," +
                                        "DAD_NOM,DAD_MOR,DAD_CDP,dad_tdcacm,DAD_loc,dad_pai,dad_APL)" +
                                        " VALUES('"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + sqlText(forcod) +
                                        "','" + sumtotdoc + "',1,0,'" + TotCliFor + "',0,0,'" + TotCliFor + "','" + TotCliFor + "','" + TotCliFor +
                                        "',(select tdc_dcr from tdc where tdc_cod='"+regiva+"'),'" + totenc + "','" + totbase + "','','','ARMAZEM',SUBSTRING('" + hora + "',1,5)," +
                                        "'" + data1 + "',1,0,'" + data1 + "','C',(select tdc_acm from tdc where tdc_cod='"+regiva+"')," +
                                        "'" + LoginActivity.dbvendedor + "',99,'"+LoginActivity.loja+"',0,'"+LoginActivity.dbvendedor+"',0,0,'','',9,'',0,'','',0,1,'" + hora + "','" + data + "',@id,0,0,0" +
                                        ",1,0,0,0,0,'" + sumiva + "','" + data + "',0,0,'"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)," +
                                        "0,0,0,'COPIA DE DOCUMENTO ORIGINAL','" + data + "','','','" + TotCliFor + "','','','',0,'','',''); ";
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // Each line writes a LIN row whose key extends the header key with
                                // the line number right-aligned in 6 characters, and an ArmazemMov
                                // row with a new GUID as its key.
                                lin =   "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM," +
                                        "LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP," +
                                        "ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD," +
                                        "LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa," +
                                        "lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt) " +
                                        " VALUES('"+quantidade+"','"+codigo1+"','"+referencia+"','"+designacao+"',0,0,'"+sumtotqnt+"','"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id," +
                                        "'"+data1+"','"+preco+"',1,'"+sqlText(forcod)+"','"+encomenda+"',(select tdc_acm from tdc where tdc_cod='"+regiva+"')," +
                                        "'C','"+LoginActivity.loja+"',0,'',0,9,'"+linha+"',0,'"+designacao+"','','"+empresa+"',0,'"+validade+"'," +
                                        "'"+data1+"','"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str("+linha+",6,0),'"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','"+lote+"','"+sumtotqnt+"','"+sumtotiva+"','','','"+sumtotligiva+"','E',0,'" + data + "');" +

                                        "  INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) " +
                                        " VALUES('"+codigo1+"','"+referencia+"','"+lote+"','"+validade+"','"+locorigem+"','"+locdestino+"','"+quantidade+"','"+embalagem+"',9,'"+CampoCli+"','"+data+"',newid());  ";

                                Log.e("quantidade", quantidade);
                                Log.e("quant enc.", encomenda);

                                // Quantity received above the ordered quantity
                                if (Float.parseFloat(quantidade)>Float.parseFloat(encomenda)){

                                    // Receiving 12 against 10 ordered writes an EncaMais row with
                                    // QntEnc 10 and QntPik 12 under the same line key.
                                    lin = lin + "  INSERT into EncaMais (Chave,Artigo,QntEnc,QntPik,data,fornecedor,estado,dtalt,loja) values " +
                                            "('"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str("+linha+",6,0),'"+codigo1+"','"+encomenda+"','"+quantidade+"','" + data1 + "','"+sqlText(forcod)+"',9,GETDATE(),SUBSTRING('" + LoginActivity.dbserie + "',3,2)); ";
                                }

                            }

                            Log.e("Log", "Query CAB " + cab);
                            // For each cursor row the header statement is queued before that row's
                            // line statements, so the header comes before its lines in the batch.
                            s.addBatch(cab);
                            Log.e("Log", "Query LININS " + lin);
                            s.addBatch(lin);
                        }

                    } catch (Exception e) {
                        // A failure while building a line rolls back, restores auto-commit and
                        // returns an "Erro" text naming the line.
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc")))
                        {
                            try {
                                // do rollback
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha "+linha;
                        return z;
                    }

                } while (cursor.moveToNext());
            }

            try {
                // The queued statements run and commit together; a failure here only sets the
                // error text.
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
                if (con != null)
                    con.close();

            } catch (SQLException e2) // Caso ocorra uma Exception
            {
                e2.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
            }

            // The local lines are passed to updateestadoDocEnt with "0" only when z does not start
            // with "Erro".
            if (!z.startsWith("Erro")) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocEnt("0", forcod,dbtipo,dborigem,inputDestino.getText().toString().trim(),tipodoc.trim());
            }

            cursor.close();
            Log.e("Log Final",z);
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
            cursor.close();
            // A successful send replaces the progress text with the success message; Mensagem then
            // closes the screen.
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }
            Mensagem();
            releaseWakeLock();
        }
    }

    /**
     * Creates the document in one call to the Criadoc procedure. All pending lines become a JSON
     * "lines" array, which replaces ##linhas## in the SQL text.
     */
    private class EnviaDocCompra3BC extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override

        protected String doInBackground(String... params) {
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";

            JSONObject linhas = new JSONObject();
            JSONObject jsonreturn = new JSONObject();
            JSONObject lin1 = new JSONObject();
            JSONArray jsonArr = new JSONArray();

            SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdfh.format(new Date());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String data = sdf.format(new Date());

            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            String hora = sdf2.format(new Date());

            String tipeqpdoc = "", lojadoc = "";


            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);

            // The connection is kept in the field and opened again once a run has closed it. A
            // null result is reported per line below, not here.
            if (con == null) {
                connectionClass = new SqlConnectionClass();
                con = connectionClass.CONN();
            }
            ps = null;
            rs = null;

            if (cursor.moveToFirst()) {
                do {
                    linha++;
                    String parcodimp = cursor.getString(0).trim();
                    String codart = cursor.getString(1).trim();
                    String numlote = cursor.getString(2).trim().replace('"', '\"').replace("'", "''").replace("`", "").replace("´", "").trim();
                    String rastoprestab = cursor.getString(3).trim();
                    String rastvet = cursor.getString(4).trim();
                    String rastrel = cursor.getString(5).trim();
                    String locarm = cursor.getString(6).trim();
                    String rastquant = cursor.getString(7).trim();
                    String faltas = cursor.getString(8).trim();
                    String rastatdat = cursor.getString(9).trim();
                    String parvp7 = cursor.getString(10).trim();
                    String dsclinhapc = cursor.getString(11).trim();
                    String clilin = cursor.getString(12).trim();
                    String dttin = cursor.getString(13).trim();
                    String dttfi = cursor.getString(14).trim();
                    String tipeqp = cursor.getString(15).trim();
                    // Column 16, up to the first '-' and without spaces, is the code that the
                    // series lookup in the procedure call is keyed on.
                    String pesoggr = cursor.getString(16).trim().split("\\-")[0].replace(" ", "");
                    String resqua = cursor.getString(17).trim();
                    String fatman = cursor.getString(18).trim();
                    String aporad = cursor.getString(19).trim();
                    String oftdat = cursor.getString(20).trim();
                    String numeroca = cursor.getString(21).trim();
                    String numeroCx = cursor.getString(22).trim();
                    String pesolt = cursor.getString(23).trim();
                    String numeroPe = cursor.getString(24).trim();
                    String codint = cursor.getString(25).trim();
                    String observacao = cursor.getString(31).trim();
                    cursor.getString(32).trim();


                    Float Ca = Float.parseFloat(oftdat.replace(",", "."));
                    Float Cx = Float.parseFloat(numeroca.replace(",", "."));
                    Float Pe = Float.parseFloat(numeroCx.replace(",", "."));

                    try {
                        if (con == null) {

                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {

                            z = "Integrando Documento do fornecedor nº " + forcod + " linha:" + parcodimp;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");

                            String art, artpis, qtd, loja, locarm1, preco, dsclinha;

                            if (linha == 1) {
                                tipeqpdoc = tipeqp;
                                lojadoc = LoginActivity.lojatrab;
                                SqlConnectionClass.sqlquery = "DECLARE @serie as char(4) = (select top 1 ser_def from par);\nDECLARE @documento as char(2) = (SELECT top 1 ser_tdc FROM ser inner join tdc on ser_tdc=tdc_cod and inativo=0 and tdc_mov='C' WHERE ser_chv='" + pesoggr.replace("'", "''") + "'+@serie);\nif @documento is not null\nexec [Criadoc] @documento,@serie,?,?,1,'" + observacao.replace("'", "''") + "',0,'##linhas##'\nelse\nselect 'Erro - O Documento/Serie não existe' as erro\n";
                            }
                            art = cursor.getString(1).trim();
                            artpis = cursor.getString(1).trim();
                            qtd = cursor.getString(7).trim(); //Quantidade
                            loja = LoginActivity.lojatrab;
                            locarm1 = cursor.getString(6).trim(); //Localização
                            // Every line is sent with price "-1" and discount "0".
                            preco = "-1";
                            dsclinha = "0";

                            JSONObject artig = new JSONObject();

                            artig.put("artigo", art);
                            artig.put("artpis", artpis);
                            artig.put("quantidade", qtd);
                            artig.put("loja", loja);
                            artig.put("localarm", locarm1);
                            artig.put("preco", preco);
                            artig.put("dsclinha", dsclinha);
                            // Property and validity are sent together when a validity or a lot
                            // is present. Otherwise the line carries the fixed validity 1900-01-01.
                            if (cursor.getString(4).trim().length() != 0) {
                                artig.put("propriedade", cursor.getString(3).trim());
                                artig.put("validade", cursor.getString(4).trim());
                            } else {
                                if (cursor.getString(3).trim().length() != 0) {
                                    artig.put("propriedade", cursor.getString(3).trim());
                                    artig.put("validade", cursor.getString(4).trim());
                                } else {
                                    artig.put("validade", "1900-01-01");
                                }
                            }
                            jsonArr.put(artig);
                        }
                    } catch (Exception ex) {
                        z = "Erro - Integração falhou na linha " + linha;

                        return z;
                    }

                } while (cursor.moveToNext());

                try {
                    linhas.put("lines", jsonArr);
                    // the lines go into a quoted T-SQL literal, so single quotes are doubled
                    SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery.replace("##linhas##", linhas.toString().replace("'", "''"));
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // The two placeholders of the call receive the first line's column 15 and the
                    // working store.
                    ps.setString(1, tipeqpdoc);
                    ps.setString(2, lojadoc);
                    rs = ps.executeQuery();

                    LogtoFile.add(datah.format(new Date()) + " : Criando o documento : " + SqlConnectionClass.sqlquery);

                } catch (Exception e) {
                    e.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                }

                try {
                    // The procedure answers with rows holding erro, documento, serie and numero.
                    // An empty erro gives the success text "<documento><serie>/<numero>", and
                    // anything else gives the error text. A row whose columns cannot be read
                    // leaves z as it was.
                    while (rs.next()) {

                        try {
                            if (rs.getString("erro").trim().length() == 0) {
                                z = "Documento criado com sucesso \n" + rs.getString("documento").trim() + rs.getString("serie").trim() + "/" + rs.getString("numero").trim();
                            } else {
                                z = "Erro ao criar o documento.\n" + rs.getString("erro").trim();
                            }

                        } catch (Exception ex) {
                        }
                    }

                    // The connection is closed and the field cleared, so the next send opens a new
                    // one at the top of doInBackground.
                    if (rs != null) rs.close();
                    if (ps != null) ps.close();
                    if (con != null) con.close();
                    con = null;

                } catch (SQLException e) {
                    e.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    z = "Erro ao executar a Query no Servidor";
                }

                //Atualiza o estado do Documento

                if (!z.startsWith("Erro")) {
                    // The local lines are passed to updateestadoDocEnt with "0" only when z does
                    // not start with "Erro".
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    db.updateestadoDocEnt("0", forcod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
                }
            }
            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            cursor.close();
            // The feedback follows the "Erro" prefix of z, and Mensagem closes the screen on
            // success.
            if (!z.startsWith("Erro")) {
                AppStatus.Ok(ArmazemDocCompraActivity.this);
            } else {
                AppStatus.Wrong(ArmazemDocCompraActivity.this);
            }

            Mensagem();
            releaseWakeLock();
        }
    }

}
