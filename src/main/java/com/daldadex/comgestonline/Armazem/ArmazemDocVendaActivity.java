/*
 * Builds a sales document on the device one line at a time, then sends it to the server. The
 * header (client, document type and date) is checked first: the client is looked up on the SQL
 * server and the document types are loaded into the spinner. Each scanned article is looked up on
 * the SQL server or in the local SQLite tables, and the result is held in shared fields such as
 * artref, artcst, artlot and clicod. btnLanca reads those fields and stores a pending line in the
 * local tabmov table. The send path reads the pending lines into the cursor field and hands them
 * to one of the AsyncTasks, which use z to report progress and the outcome.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import com.daldadex.comgestonline.AllClientsActivity;
import com.daldadex.comgestonline.AllProductsbynameActivity;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.StocksporLojaCorTamLocaisProductActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import java.util.Date;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.NumPadActivity;
import org.apache.commons.lang.StringUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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


public class ArmazemDocVendaActivity extends AppCompatActivity {
	Connection con;
	/**
	 * These fields are public static, so the references to this activity's views stay reachable
	 * from other classes once onCreate has assigned them. After a successful client lookup,
	 * inputNif holds the client code rather than the typed NIF.
	 */
	public static EditText inputData, inputNif, inputCod, inputNome;
	EditText inputVossaref, inputLote, inputSerie, inputValidade, inputDoc;
	EditText inputCxa, inputDestino, inputQnt;
	static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	Statement s;
	Spinner lista;
	ResultSet rs;
	RadioGroup radiouni;
	RadioButton un, cx;
	private ProgressDialog pDialog;
	HashMap<String, String> queryValues;
	ListView lv;
	SqlHandler sqldb;
	/**
	 * pidlin is the local id of the list row last tapped, read from the hidden codbar view; the
	 * Somar, Alterar and Eliminar actions use it as the row key. cab and lin hold the SQL text
	 * built for the header and the line in the send tasks. codarm is the warehouse chosen in
	 * pedearmazemorigem, wrapped in '#'.
	 */
	String pidlin, cab, lin, artigo, codarm;
	ImageButton btnEntidades, btnArtigos;
	//Sql
	SqlConnectionClass connectionClass;
	ArrayList<HashMap<String, String>> Linhas;
	ListAdapter2Cor adapter;
	Button btnEnvia, btnLanca;
	PreparedStatement ps;
	/**
	 * Obtained during construction with this activity as context, before onCreate runs, so every
	 * listener and task shares one handler instance.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	String resultado3;
    LinearLayout lnum1, lnum2;

	/**
	 * When pedepreco is 1, an article's price comes from its art_ven column and the list shows the
	 * same layout; otherwise the "3bc" lookup stores the price as "-0.01". onResume resets
	 * pedientidade to 0, and when it was 1 it first schedules the NIF field to lose focus.
	 */
	int pedientidade = 0, pedepreco = 0;
	/**
	 * Holds the last lookup error message, where "" means success. It is reset before each server
	 * call. z carries both progress and result text between the background and UI threads.
	 */
	String z = "", clicod = "", clinif = "", myquery;
	/**
	 * Article values filled by the code lookup and read later by btnLanca when the line is saved.
	 * Numeric values are kept as text with a "0" default so that Float.parseFloat never receives
	 * an empty string in the price and VAT arithmetic.
	 */
	String qntenc = "", tipodoc = "", artref = "", artdcr = "", artcst = "0", artiva = "0", artcodiva = "0";
	String artcstciva = "0", valbase = "0", valiva = "0", valtotal = "0", artfam = "";
	/*Lista de lotes*/
	String artdsc = "0", artcxa = "0", artemb = "0", artarm = "0", maxlote = "0", txtLote = "", txtSerie = "", txtValidade = "";
	/**
	 * docori and linori are set only when a lot record from buscalotes carries origin fields, and
	 * they are stored as chavedoc and chavelin on the saved line. embalagem is the " (max)" suffix
	 * shown on the quantity keypad, and dataval is the last validity date, in yyyy-MM-dd form.
	 */
	String embalagem = "", docori = "", datadoc, linori = "", dataval;
	/**
	 * dt tells the shared date listener which field to fill: 1 means validity, any other value
	 * means document date. init stays 1 until CarregaUltimasLinhasNif finds a stored reference for
	 * the client. When verfor is 1, an article's artfor must match the client code.
	 */
	int dt = 0, size = 0, verfor = 0, init = 1, guardado = 0;
    private static final String TAG_SUCCESS = "success";
	/**
	 * These origin and type values are stamped on every saved line, and they filter the lines that
	 * are counted, sent or deleted. They also select which local records updateestadoDocEnt
	 * changes after a successful send.
	 */
	String separador = " - ", dborigem = "DocVenda", dbtipo = "V", referencia = "";
	//
	int row = 0, success = 0, successcab = 0, limpa = 0, numero = 0, numeroant = 0;
	/**
	 * obrigalote becomes 0 when the chosen document type text contains "(0)". The local lookup
	 * then forces artlot and artser to "0", so lines are accepted without a lot or serial number.
	 */
	int icab = 0, ilin = 0, obrigalote = 1, movstk = 0, movdisponivel = 0, movfiscal = 0;
	JSONParser jsonParser = new JSONParser();
	List<String> ArrayID = new ArrayList<String>();
	//
	Cursor cursor = null;
    /**
     * artlot, artser and arttam come from the local product record, and btnLanca checks them
     * before saving. The lin* values and cstlin are copied from the tapped list row to pre-fill
     * the edit dialog.
     */
    String artlot="0", artser="0", arttam="0", linqnt = "0", linlot="", linval="", linser="";
    /**
     * The URL is built from LoginActivity.dbapi when the activity is created, so later changes to
     * dbapi do not reach it. The article's lot, serial and size flags start with "1" when the
     * feature is in use. movimento is "E" or "S" once the document type defines it, and ""
     * otherwise. For unidade, "CX" means quantities are typed in boxes and multiplied by units per
     * box when saved; "UNI" stores them as typed.
     */
    String cstlin="0", ccaixa="", postBody = "", postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda", unidade = "UNI", movimento="";
    /**
     * Filled by EnviaDocumentoSAGE: resultado holds the error text ("" on success), and resultado2
     * holds the raw reply, which becomes serial/document/number once it parses. Both are cleared
     * when the task starts, so these initial texts only show if the task never runs.
     */
    String resultado = "Erro ao integrar.", resultado2 = "Erro ao integrar.", nota = "";
    /**
     * No grouping, and at most three decimals with no trailing zeros, so 2.5 gives "2.5", 1.23456
     * gives "1.235" and 1234.5678 becomes "1234.568". The decimal separator follows the device
     * locale.
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    //
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    //
    int linha = 0, fechadocori = 0;
    /**
     * Stays null until a successful client lookup decides the movement type from the document type
     * text. It becomes true for movement "E" or "S" and false otherwise.
     */
    Boolean lotesmanuais;
    /**
     * Copied as-is into the "suspended" field of the JSON document header.
     */
    Boolean suspended = false;


    /**
     * Acquired by pullWakeLock just before a send task starts, and released by releaseWakeLock
     * when a task finishes.
     */
    protected PowerManager.WakeLock mWakeLock;

    // Preenche a data escolhida (validade ou data do documento) e move o foco
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so month index 8 becomes 9 and is written as "09".
            month = month + 1;
            if (dt == 1) {
				// Zero-padding keeps the text in yyyy-MM-dd form, so showDatePicker can later read
				// year, month and day back at fixed positions; day 7 becomes "07". The value is
				// also kept in dataval for the next time the picker opens.
				String add = year+"-"+(month<10 ? "0"+String.valueOf(month) : String.valueOf(month))+"-"+(day<10 ? "0"+String.valueOf(day) : String.valueOf(day));
				inputValidade.setText(add);
                dataval = add;
                // Once a validity is chosen, focus moves to the destination if a lot is already
                // filled, or back to the lot field if not.
                if(inputLote.getText().toString().trim().length()>0){
                    inputDestino.requestFocus();
		            inputValidade.clearFocus();	
                }
                else {
		            inputLote.requestFocus();
		            inputValidade.clearFocus();
                }
			} else {
                String add = year+"-"+(month<10 ? "0"+String.valueOf(month) : String.valueOf(month))+"-"+(day<10 ? "0"+String.valueOf(day) : String.valueOf(day));
                inputData.setText(add);
                datadoc = add;
                // For the document date, focus goes to the article code only when a client is set
                // and the last lookup left no error. Otherwise it goes back to the NIF field.
                if(clicod.toString().trim().length()>0 && z == ""){
                    inputCod.requestFocus();
                    inputData.clearFocus();
                }
                else {
                    inputNif.requestFocus();
                    inputData.clearFocus();
                    inputCod.clearFocus();
                }
			}
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docentrada);

        // Allowing every operation on the main thread lets the focus listeners and btnLanca open
        // JDBC connections and run queries directly on the UI thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The custom action-bar layout holds the title, the back button and the edit, send and
        // confirm buttons wired below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        View v = getSupportActionBar().getCustomView();
        TextView txtView=(TextView) v.findViewById(R.id.myname);
        txtView.setText(R.string.docvenda);



        ImageButton imgBtn = (ImageButton) v.findViewById(R.id.voltar);
        // The list column headers from the shared layout are relabelled for this screen: the
        // status column shows "Lote" and the lot column shows "Preço".
        TextView myestado = (TextView) findViewById(R.id.estado);
        myestado.setText("Lote");
        TextView mylote = (TextView) findViewById(R.id.lot);
        mylote.setText("Preço");
        btnArtigos = (ImageButton) findViewById(R.id.btnArtigos);
        btnEntidades = (ImageButton) findViewById(R.id.btnEntidades);
        inputSerie = (EditText) findViewById(R.id.inputSerie);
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
        lv = (ListView) findViewById(R.id.list);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        // btnEnvia stays hidden. It runs only through performClick, either from the action-bar
        // send button or from the warehouse dialog's OK.
        btnEnvia.setVisibility(View.GONE);
        lnum1 = (LinearLayout) findViewById(R.id.layLote);
        lnum2 = (LinearLayout) findViewById(R.id.layVal);

        // Both dates start as today in yyyy-MM-dd form. showDatePicker depends on that form when
        // it parses them by substring.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dataval = format.format(new Date());
        datadoc = format.format(new Date());
        inputData.setText(datadoc);
        // Without multi-warehouse the destination field is hidden. btnLanca then skips both the
        // destination lookup and the requirement for a destination.
        if(ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
            inputDestino.setVisibility(View.GONE);
        }
        inputDestino.setText("");
        radiouni = (RadioGroup) findViewById(R.id.radioGroup2);
        cx = (RadioButton) findViewById(R.id.cx);
        un = (RadioButton) findViewById(R.id.un);
        // When the company does not use lots, the lot label and field are hidden.
        if(LoginActivity.emplotes.equalsIgnoreCase("0")) {
            TextView textView = (TextView) findViewById(R.id.txtLote);
            textView.setVisibility(View.GONE);
            inputLote.setVisibility(View.GONE);
        }

        // For the "3bcsql" connector, quantities default to boxes (unidade "CX"), and the lot and
        // validity rows are hidden.
        if(LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
            unidade="CX";
            cx.setChecked(true);
            lnum1.setVisibility(View.GONE);
            lnum2.setVisibility(View.GONE);
        }
        // The unit selector is made visible only when LoginActivity.empcontrib equals this exact
        // value. Otherwise the layout keeps whatever visibility its XML gives it.
        if (LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
            LinearLayout linlayuni = (LinearLayout) findViewById(R.id.layuni);
            linlayuni.setVisibility(View.VISIBLE);
        }

        // Sets unidade, which btnLanca reads when it saves a line. With "CX" the typed quantity is
        // multiplied by the units per box in inputCxa.
        radiouni.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.cx){
                            unidade="CX";
                        }else if(checkedId == R.id.un){
                            unidade="UNI";
                        }

                    }
                });

        lista.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Offers the same three choices as onBackPressed. "Não" stays on the screen, "Sim" deletes
        // the client's pending lines of this type and closes, and "Manter" closes but leaves the
        // lines stored.
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Vou Sair", Toast.LENGTH_LONG).show();
                AlertDialog alertDialog = new AlertDialog.Builder(
                        ArmazemDocVendaActivity.this).create();

                alertDialog.setTitle("Sair?");
                alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");

                alertDialog.setButton("Não",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.dboffline.startsWith("1");
                        // Passes an empty line id, whereas the per-line delete in the list dialog
                        // passes the tapped row's id.
                        db.deletedocMov(LoginActivity.dbprofile, clicod.trim(), "", dbtipo);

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
        });

        // Opens the product editor for the code currently typed, with no name and the fixed "X"
        // marker as PIDENC.
        final ImageButton fic = (ImageButton) v.findViewById(R.id.artigos);
        fic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launching new screen on Selecting Single ListItem
                Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
                // sending data to new activity
                in.putExtra("pid", inputCod.getText().toString().trim());
                in.putExtra("name", "");
                in.putExtra("PIDENC", "X");
                startActivity(in);

            }
        });

        // Works only when the server answers. "3bcsql" sends straight away. Other connectors first
        // ask for a warehouse in pedearmazemorigem, whose OK clicks btnEnvia, so codarm is set
        // before EnviaDocumentoSAGE builds the JSON.
        final ImageButton enviarbutt = (ImageButton) v.findViewById(R.id.enviar);
        enviarbutt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(ArmazemDocVendaActivity.this).isServerAvailable()) {
                    if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        btnEnvia.performClick();
                    }else{
                        pedearmazemorigem();
                    }
                }else {
                    AppStatus.Mensagem(ArmazemDocVendaActivity.this,"Não consegui conetar ao Servidor.");
                }


            }
        });

        final ImageButton confbutt = (ImageButton) v.findViewById(R.id.confirmar);
        confbutt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Confirmei",
                        Toast.LENGTH_LONG).show();
            }
        });

        // Opens the product search with "docvnd" as the caller tag.
        btnArtigos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Launching All product Activity
                Intent i = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
                i.putExtra("pidart","");
                i.putExtra("chama","docvnd");
                startActivity(i);
            }
        });

        // Opens the client list with the "docvnd" caller tag and request code 100.
        btnEntidades.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Launching the client list activity
                Intent i = new Intent(getApplicationContext(), AllClientsActivity.class);
                i.putExtra("chama", "docvnd");
                startActivityForResult(i, 100);
            }
        });


        // Always returns false, so the keyboard action is not consumed and focus can move on.
        // Leaving the field is what triggers the client lookup in the focus listener below.
        inputNif.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                break;
                            default:
                                break;
                        }
                    return false;
                }
                return false;
            }
        });


        // The lookup runs only when focus leaves a non-empty field and no client has been chosen
        // yet. Once clicod is set, visiting the field again does not query the server again.
        inputNif.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && inputNif.getText().toString().trim().length() > 0 && clicod.length() == 0) {
                    connectionClass = new SqlConnectionClass();
                    z = "";
                    try {
                        Connection con = connectionClass.CONN();        //Connection Object
                        if (con == null) {
                            z = "Erro ao ligar ao server";
                        } else {
                            String nif = inputNif.getText().toString().trim();
                            ArrayList<String> params = new ArrayList<String>();
                            // Spaces are removed from the stored contributor number before it is
                            // compared, so a typed value without spaces still matches a record
                            // that has spaces in it.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {

                                SqlConnectionClass.sqlquery = "select cli_cod as ID,cli_nom as nome from cli where  REPLACE(cli_con,' ','')=?";
                                params.add(nif);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "select cli_cod as ID,cli_nom as nome from cli with (nolock) where REPLACE(cli_con,' ','')=REPLACE(?,' ' ,'')";
                                params.add(nif);
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                // The same text is bound twice. It matches either a numeric
                                // customer id or a tax id with spaces removed, and only active
                                // parties are returned.
                                SqlConnectionClass.sqlquery = "select CustomerID as ID,OrganizationName as nome from Customer with (nolock) where (CustomerID=TRY_CAST(? as INT) or REPLACE(FederalTaxID,' ' ,'')=REPLACE(?,' ' ,'')) and ActiveParty=1";
                                params.add(nif);
                                params.add(nif);
                            }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            }

                            Log.e("Query", SqlConnectionClass.sqlquery);
                            ps = null;
                            ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                            // JDBC parameters are 1-based, so list entry p is bound at position p
                            // + 1 in the order the branch added them.
                            for (int p = 0; p < params.size(); p++) {
                                ps.setString(p + 1, params.get(p));
                            }
                            rs = null;
                            rs = ps.executeQuery();
                            // For these connectors, size becomes 0 or 1 by reading the first row
                            // and stepping back with previous(), so the later next() lands on that
                            // same row. The other connectors take size from getFetchSize().
                            if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                size=0;
                                if(rs.next()) {
                                    size=1;
                                    rs.previous();}
                            }else {
                                size = rs.getFetchSize();
                            }

                            // On a match, the NIF field is overwritten with the client's ID and
                            // the name is shown. clinif keeps the typed NIF for the saved lines,
                            // and clicod takes the ID.
                            if (size > 0) {
                                rs.next();
                                try {
                                    clinif = inputNif.getText().toString().trim();
                                    inputNif.setText(rs.getString("ID"));
                                    inputNome.setText(rs.getString("nome"));
                                    clicod = inputNif.getText().toString();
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
                        // Any failure in connecting, querying or reading ends up as this one
                        // message.
                        z = "Não foi devolvido nenhum resultado NIF.";
                    }
                    // On error, the field is cleared and the message is shown. On success, the
                    // client, the client button and the document spinner are locked, so the header
                    // cannot change under lines that are saved later.
                    if (z != "") {

                        inputNif.setText("");
                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, z);

                    } else {
                        inputNif.setFocusable(false);
                        btnEntidades.setFocusable(false);
                        btnEntidades.setClickable(false);
                        lista.setEnabled(false);
                        lista.setFocusable(false);
                        if (LoginActivity.dbconnector.startsWith("3bc")) {
                            tipodoc = lista.getSelectedItem().toString().trim().substring(0, 2);
                            inputDoc.setText(tipodoc);
                        }else {
                            tipodoc = lista.getSelectedItem().toString().trim();
                            inputDoc.setText(tipodoc);
                        }
                        // A document type whose text contains "(0)" does not demand lots. For the
                        // "sage" connector this also hides the lot and validity rows and clears
                        // the destination.
                        if(lista.getSelectedItem().toString().contains("(0)")){
                            obrigalote=0;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.GONE);
                                lnum2.setVisibility(View.GONE);
                                inputDestino.setText("");
                            }
                        }else{
                            obrigalote=1;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.VISIBLE);
                                lnum2.setVisibility(View.VISIBLE);
                            }
                        }
                        // The item text is read as '#'-separated fields, and at least four are
                        // expected. For "XX#E#0#1", field 1 "E" sets movement "E" and lotesmanuais
                        // true. Field 3 "1", with multi-warehouse on, locks the destination to
                        // "CE".
                        if(lista.getSelectedItem().toString().contains("#")) {
                            String[] selectedNma = lista.getSelectedItem().toString().split("\\#");
                            if(selectedNma[1].equalsIgnoreCase("2") || selectedNma[1].equalsIgnoreCase("E") || selectedNma[2].equalsIgnoreCase("2")) {
                                lotesmanuais=true;
                                movimento ="E";
                            }else if(selectedNma[1].equalsIgnoreCase("3") || selectedNma[1].equalsIgnoreCase("S") || selectedNma[2].equalsIgnoreCase("3")){
                                lotesmanuais=true;
                                movimento ="S";
                            }else {
                                lotesmanuais=false;
                            }
                            if(selectedNma[3].equalsIgnoreCase("0")){
                                ArmazemActivity.obrigaartigo="1";
                            } else{
                                ArmazemActivity.obrigaartigo="1";
                            }
                            if(selectedNma[3].equalsIgnoreCase("1") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")){
                                inputDestino.setEnabled(false);
                                if(selectedNma[1].equalsIgnoreCase("E")) {inputDestino.setText("CE");}
                                if(selectedNma[1].equalsIgnoreCase("S")) {inputDestino.setText("CS");}

                                if(LoginActivity.emplotes.equalsIgnoreCase("0") && LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
                                    // armazem do mesmo local e sem lotes: omitir lote e validade
                                    lnum1.setVisibility(View.GONE);
                                    lnum2.setVisibility(View.GONE);
                                    inputDestino.setText("");
                                }else if(LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                    lnum1.setVisibility(View.VISIBLE);
                                    lnum2.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            lotesmanuais=false;
                        }
                        // tipodoc and inputDoc end up as the full trimmed spinner text. That is
                        // the value saved lines carry as documento and the value the list queries
                        // filter on.
                        tipodoc = lista.getSelectedItem().toString().trim();
                        inputDoc.setText(tipodoc);
                        // Shows any pending lines already stored for this client and document, and
                        // may restore the header fields from them.
                        CarregaUltimasLinhasNif();
                    }
                } else {
                    Log.e("ZZZZZZZZ", "Ola bebe");

                }
            }
        });

        // Without a client, code entry is refused. The reset is posted to the Handler so it runs
        // after the current focus change finishes, and its requestFocus on the NIF field is not
        // undone by that change.
        inputCod.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (inputNif.getText().toString().trim().length() == 0) {
                    new Handler().post(new Runnable() {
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
                            // The "3bc" connectors look the article up on the SQL server. The
                            // article fields are cleared first, so a failed lookup cannot leave
                            // the previous article's values for btnLanca to save.
                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                qntenc = "0";
                                artref = "";
                                artdcr = "";
                                artcst = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                artcxa="0";
                                artdsc="0";
                                artemb="0";
                                artarm="0";
                                docori="";
                                linori="";
                                artigo=inputCod.getText().toString().trim();
                                artigo=AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                // Codes longer than 15 characters are parsed as GS1-128 with form
                                // feed as the group separator. AI 01 or 02 gives the code, 10 or
                                // 230 the lot, and 17 the validity. When both keys of a pair are
                                // present, the later one wins, e.g. 02 over 01.
                                if(artigo.length()>15){
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo,'\f');
                                    if(gs1Code128Data.data.containsKey("01")) inputCod.setText(gs1Code128Data.data.get("01"));
                                    if(gs1Code128Data.data.containsKey("02")) inputCod.setText(gs1Code128Data.data.get("02"));
                                    if(gs1Code128Data.data.containsKey("10")) inputLote.setText(gs1Code128Data.data.get("10"));
                                    if(gs1Code128Data.data.containsKey("230")) inputLote.setText(gs1Code128Data.data.get("230"));
                                    if(gs1Code128Data.data.containsKey("17")) inputValidade.setText(gs1Code128Data.data.get("17"));

                                }

                                connectionClass = new SqlConnectionClass();
                                Connection con = null;
                                try {
                                    con = connectionClass.CONN();        //Connection Object
                                    z = "";

                                    if (con == null) {
                                        z = "Erro ao ligar ao server";
                                    } else {
                                        ArrayList<String> params = new ArrayList<String>();
                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            SqlConnectionClass.sqlquery = "select CAST(EXS_QNTENC as decimal (10,0)) as qnt,art_fam,art.art_ref,art.art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod,art_ven,CAST(art_emb as decimal (10,2)) as art_cxa,0 as art_emb,0 as art_arm from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? or EXS.ART_REF=(select art_ref from cba where art_cba=?) and exs.art_cli=0 group by exs.art_ref";
                                            params.add(inputCod.getText().toString().trim());
                                            params.add(inputCod.getText().toString().trim());
                                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                            // "%-15s" pads the code on the right to 15 characters,
                                            // and "%10s" pads the NIF on the left to 10, matching
                                            // fixed-width keys. Code "AB1" becomes "AB1" plus 12
                                            // spaces, and the pending-order key is 'C' + code +
                                            // NIF.
                                            String artT = String.format("%-15s", inputCod.getText().toString().trim());
                                            String nifT = String.format("%10s", inputNif.getText().toString().trim());

                                            // qnt is the still-open ordered quantity (total minus
                                            // satisfied), or 0 when there is no pending row.
                                            // art_arm is returned only when
                                            // ArmazemActivity.compracentralizada, concatenated
                                            // into the SQL, equals 1.
                                            SqlConnectionClass.sqlquery = "SELECT COALESCE(CAST(PEN_TOT-PEN_SAT AS DECIMAL(10,0)),0) as qnt,art_fam,art.art_ref,art.art_dcr,art_cst,art_med,art_pcu,iva_tax,COALESCE(iva.iva_cod,0) as iva_cod,CAST(art_pso as decimal (10,2)) as art_emb,CAST(art_emb as decimal (10,2)) as art_cxa,CASE WHEN "+ ArmazemActivity.compracentralizada +"=1 THEN art_arm ELSE 0 END as art_arm,art_ven FROM ART left join pen on pen_chv='C'+?+? LEFT JOIN IVA ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=?)";
                                            params.add(artT);
                                            params.add(nifT);
                                            params.add(artT);
                                            params.add(artT);

                                        } else if (LoginActivity.dbconnector.startsWith("sage")) {

                                            SqlConnectionClass.sqlquery = "SELECT top 1 0 as qnt,Item.FamilyID as ART_FAM,Item.ItemID as ART_REF,ItemNames.Description as ART_DCR,Item.AverageCostPrice as ART_CST,Item.AverageCostPrice as ART_MED,Item.AverageCostPrice as ART_PCU,'0' as IVA_TAX,'0' as IVA_COD,0 as art_emb,0 as art_cxa,0 as art_arm FROM Item inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG'\n" +
                                                    "WHERE Item.ItemID=? OR Barcode=? OR Item.ItemID=(SELECT POSIdentity.ItemID FROM POSIdentity WHERE POSItemID=?)";
                                            params.add(artigo);
                                            params.add(artigo);
                                            params.add(artigo);

                                        }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                            SqlConnectionClass.sqlquery = "XXX";
                                        }

                                        Log.e("Query", SqlConnectionClass.sqlquery);
                                        ps = null;
                                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                                        for (int p = 0; p < params.size(); p++) {
                                            ps.setString(p + 1, params.get(p));
                                        }
                                        rs = null;
                                        rs = ps.executeQuery();
                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            size=0;
                                            if(rs.next()) {size=1;rs.previous();}
                                        }else {
                                            size=rs.getFetchSize();
                                        }
                                        // On a match, the suggested quantity is the open ordered
                                        // quantity. The article fields are reset and then
                                        // refilled, so a NullPointerException part-way leaves
                                        // defaults rather than a mix with the previous article.
                                        if (size != 0) {
                                            rs.next();
                                            try {
                                                inputQnt.setText(rs.getString("qnt").trim());
                                                qntenc = "0";
                                                artref = "";
                                                artdcr = "";
                                                artcst = "0";
                                                artdsc = "0";
                                                artiva = "0";
                                                artcodiva = "0";
                                                artfam = "";
                                                docori="";
                                                linori="";
                                                artcxa="0";
                                                artemb="0";
                                                artarm="0";

                                                qntenc = rs.getString("qnt").trim();
                                                artref = rs.getString("art_ref");
                                                artdcr = rs.getString("art_dcr");
                                                // With pedepreco 1 the selling price art_ven is
                                                // used. Otherwise the cost is the fixed "-0.01",
                                                // which makes btnLanca's value totals negative: 2
                                                // units give a base of "-0.02".
                                                if(pedepreco==1) {
                                                    artcst = rs.getString("art_ven").trim();
                                                }else {
                                                    artcst = "-0.01";
                                                }
                                                artiva = rs.getString("iva_tax").trim();
                                                artcodiva = rs.getString("iva_cod").trim();
                                                artfam = rs.getString("art_fam").trim();
                                                // Only a literal ".00" is removed, so "12.00" shows
                                                // as "12", while "12.50" stays as it is in the
                                                // units-per-box field.
                                                artcxa = rs.getString("art_cxa").trim().replace(".00","");
                                                artarm = rs.getString("art_arm").trim();
                                                inputCxa.setText(artcxa);
                                                artemb = rs.getString("art_emb").trim();

                                                // When the server returns an empty reference, the
                                                // scanned code is used, so the saved line still has
                                                // an article reference.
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
                                        con.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    z = "Artigo não encontrado..";
                                    try {
                                        if (rs != null) rs.close();
                                        if (ps != null) ps.close();
                                        if (con != null) con.close();
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // With ArmazemActivity.obrigaartigo "0", a failed lookup only
                                // warns. In any other case the code is cleared, focus returns to
                                // it and the article is reported as missing from the ERP.
                                if (z != "") {
                                    if (ArmazemActivity.obrigaartigo.equalsIgnoreCase("0")) {

                                        Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);
                                    } else {
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                inputCod.setText("");
                                                inputCod.requestFocus();
                                                inputQnt.clearFocus();
                                            }
                                        });
                                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, "O artigo " + artref + " não existe no ERP e não o pode lançar neste documento");
                                        AppStatus.Wrong(ArmazemDocVendaActivity.this);
                                    }
                                } else if (size == 0) {
                                    Toast.makeText(getApplicationContext(), "Artigo não encontrado...",
                                            Toast.LENGTH_LONG).show();
                                    AppStatus.Wrong(ArmazemDocVendaActivity.this);
                                    inputCod.requestFocus();
                                    inputQnt.clearFocus();
                                }
                                if(!artarm.equalsIgnoreCase("0")){
                                    ArmazemActivity.compracentralizada.equalsIgnoreCase("1");
                                }

                                // Refreshes the list with the stock movements from SqlHandler,
                                // whatever the lookup result.
                                CarregaLinhasArtigoSQL();
                            }else
                            {
                                // Other connectors resolve the code against the local SQLite
                                // tables, starting with the barcode table and then the product
                                // table.
                                artigo=inputCod.getText().toString().trim();
                                artigo=AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                if(inputLote.getText().toString().trim().length()==0){
                                    inputLote.setText("");
                                }
                                if(inputValidade.getText().toString().trim().length()==0){
                                    inputValidade.setText("");
                                }
                                // Same GS1-128 parsing as the server branch, with AI 15 added as a
                                // validity source. Lot and validity are cleared first so values
                                // from a previous scan do not remain, and AI 17 overrides 15 when
                                // both are present.
                                if(inputCod.getText().toString().trim().length()>15){
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo,'\f');
                                    if(gs1Code128Data.data.containsKey("01")) inputCod.setText(gs1Code128Data.data.get("01"));
                                    if(gs1Code128Data.data.containsKey("02")) inputCod.setText(gs1Code128Data.data.get("02"));
                                    inputLote.setText("");
                                    inputValidade.setText("");
                                    if(gs1Code128Data.data.containsKey("10")) inputLote.setText(gs1Code128Data.data.get("10"));
                                    if(gs1Code128Data.data.containsKey("230")) inputLote.setText(gs1Code128Data.data.get("230"));
                                    if(gs1Code128Data.data.containsKey("15")) inputValidade.setText(gs1Code128Data.data.get("15"));
                                    if(gs1Code128Data.data.containsKey("17")) inputValidade.setText(gs1Code128Data.data.get("17"));

                                }
                                qntenc = "0";
                                artref = inputCod.getText().toString().trim();
                                artdcr = "";
                                artcst = "0";
                                artdsc = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                docori="";
                                linori="";
                                String Areff=artref;
                                String REF1=artref.trim();
                                String REF3=artref.trim();
                                // With the colour/size option ("S"), the code's first 7 and 8
                                // characters are also tried as base references. For a 14-character
                                // code starting with 020, 021 or 022, the first digit is skipped:
                                // "02112345678901" gives REF1 "2112345", while "59012345678901"
                                // gives "59012345".
                                if(REF1.length()>6 && LoginActivity.cortam.startsWith("S")) {
                                    REF1=REF1.substring(0,7);
                                }
                                if(REF3.length()>7 && LoginActivity.cortam.startsWith("S")) {
                                    REF3=REF3.substring(0,8);
                                }
                                if(artref.trim().length()==14 && LoginActivity.cortam.startsWith("S")){
                                    if(artref.trim().substring(0,3).startsWith("020") || artref.trim().substring(0,3).startsWith("021") || artref.trim().substring(0,3).startsWith("022")) {
                                        REF1=artref.trim().substring(1,8);
                                    }else{
                                        REF1=artref.trim().substring(0,8);
                                    }
                                }
                                Log.d("Ref Passada"," "+REF1+" "+REF3);

                                // Single quotes are doubled because the values are pasted into the
                                // SQL text. A row can match the full code or either prefix, and
                                // its cbaref, colour and size labels, price and pack quantity are
                                // read below.
                                DatabaseHandler.myquery="SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '"+LoginActivity.dbprofile +"' and (pidcba LIKE '"+ artref.trim().replace("'", "''") +"' or pidcba LIKE '"+ REF1.replace("'", "''") +"' or pidcba LIKE '"+ REF3.replace("'", "''") +"' )  ";
                                Log.e("Query",DatabaseHandler.myquery);
                                HashMap<String, String> stringHashMapcba = db.getCbaDetails();
                                String cbacor="", cprefqp="1",cbapreco="0";
                                if(stringHashMapcba.size()!=0){
                                    Areff=stringHashMapcba.get("cbaref");
                                    // The colour and size text, and the barcode price, are used
                                    // only when the barcode row has a colour description.
                                    if(stringHashMapcba.get("cbadcor").length()!= 0) {
                                        cbacor ="\n" +stringHashMapcba.get("cbadcor") + " - " + stringHashMapcba.get("cbadtam");
                                        cbapreco =stringHashMapcba.get("cbaven");
                                    }
                                    // A comma decimal becomes a dot so Float.parseFloat accepts
                                    // it; "2,5" becomes "2.5".
                                    cprefqp=stringHashMapcba.get("cbaqpe").replace(',','.');

                                }

                                String qpetxt1="";
                                // A barcode whose pack quantity is above 1 stands for a pack. For
                                // "sage" the description gains " CX(n)". Otherwise the quantity
                                // becomes the pack size, so pack quantity "6" puts "6" in the
                                // quantity field.
                                if(Float.parseFloat(cprefqp)>1.0 ) {          //DUN
                                    if (LoginActivity.dbconnector.startsWith("sage")) {
                                        qpetxt1=" CX("+cprefqp+")";
                                    }else {
                                        // For other connectors the quantity becomes the pack size,
                                        // and the pack size resets to 1.
                                        float quantcalc = Float.parseFloat("1") * Float.parseFloat(cprefqp);
                                        inputQnt.setText(String.valueOf(df.format(quantcalc)));
                                        cprefqp="1";
                                    }
                                }else {
                                    cprefqp="1";
                                }
                                // The != compares String references. Areff starts as the same
                                // object as artref and changes only when a barcode row supplied
                                // cbaref. In that case only that product id is searched; otherwise
                                // the code and its prefixes are also tried against artcbp.
                                // Inactive products are excluded in both queries.
                                if( Areff != artref) {
                                    DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + Areff.trim().replace("'", "''") + "' )  ";
                                }else {
                                    DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + artref.trim().replace("'", "''") + "' or artcbp LIKE '" + artref.trim().replace("'", "''") + "' or artcbp LIKE '" + REF1.replace("'", "''") + "' or artcbp LIKE '" + REF3.replace("'", "''") + "' ) ";
                                }
                                Log.e("Query",DatabaseHandler.myquery);
                                HashMap<String, String> anInventoryList = db.getProductDetails();
                                if(anInventoryList.size()!=0){
                                    // When the document type does not demand lots, the product's
                                    // lot and serial flags are overridden with "0".
                                    if (obrigalote==1) {
                                        artlot=anInventoryList.get("artlot");
                                        artser=anInventoryList.get("artser");
                                    }else {
                                        artlot="0"; //Aceita artigos sem lote
                                        artser="0";
                                    }
                                    arttam=anInventoryList.get("arttam");
                                    // With supplier checking on, a product whose artfor differs
                                    // from the client is refused. Client codes starting with "0"
                                    // skip the check.
                                    if(verfor==1 && !clicod.startsWith("0") && !clicod.equals(anInventoryList.get("artfor")))
                                    {
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                inputQnt.setText("1");
                                                inputCod.setText("");
                                                inputLote.setText("");
                                                inputValidade.setText("");
                                                inputSerie.setText("");
                                                txtSerie="";
                                                txtLote="";
                                                txtValidade="";
                                                inputCod.requestFocus();
                                            }
                                        });
                                        AppStatus.Mensagem(ArmazemDocVendaActivity.this,"Esta referencia não pertence ao mesmo cliente.");
                                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                                    }else {

                                        // When no client code is set yet, it is taken from the
                                        // article's artfor. Lines saved afterwards carry this entity.
                                        if (clicod.trim().length() == 0) {
                                            clicod=anInventoryList.get("artfor");
                                        }
                                        // A product that uses sizes and was found by its base
                                        // reference, with no barcode row, is refused. Only the
                                        // barcode of a colour/size combination can be posted.
                                        if(Areff == artref && arttam.startsWith("1")) {

                                            new Handler().post(new Runnable() {
                                                public void run() {
                                                    inputQnt.setText("1");
                                                    inputCod.setText("");
                                                    inputLote.setText("");
                                                    inputValidade.setText("");
                                                    inputSerie.setText("");
                                                    txtSerie="";
                                                    txtLote="";
                                                    txtValidade="";

                                                    inputCod.requestFocus();
                                                }
                                            });
                                            CarregaLinhasArtigoSQL();
                                            AppStatus.Mensagem(ArmazemDocVendaActivity.this,"Esta referencia tem Cores e Tamanhos e não pode ser lancada desta forma.\nDeverá lançar o EAN da combinação.");
                                            AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                                        }else
                                        {
                                            // A pack of 1 keeps the plain description; other packs
                                            // carry the " CX(n)" text. Any colour and size suffix
                                            // from the barcode row is appended after that.
                                            if(cprefqp.equalsIgnoreCase("1")) {
                                                artdcr = anInventoryList.get("artdcr");
                                            }else{
                                                artdcr = anInventoryList.get("artdcr")+qpetxt1;
                                            }
                                            artdcr += cbacor;
                                            referencia = anInventoryList.get("pidart");
                                            artcst = anInventoryList.get("artcst");
                                            artiva = anInventoryList.get("artivatax");
                                            artcodiva = anInventoryList.get("artivacod");
                                            artfam = anInventoryList.get("artfam");
                                            // The price switches to the product's artven unless
                                            // the barcode price is exactly the text "0.00".
                                            // cbapreco starts as "0", which also passes this test,
                                            // so the switch happens whenever no such price was
                                            // read.
                                            if(!cbapreco.equalsIgnoreCase(("0.00"))){
                                                cbapreco=anInventoryList.get("artven");
                                                artcst = anInventoryList.get("artven");
                                            }
                                            AppStatus.Ok(ArmazemDocVendaActivity.this);
                                            // For lot-tracked articles without serial numbers,
                                            // once the document defines a movement, "E" first asks
                                            // for a lot among those moved for this client and
                                            // reference. Any other movement goes straight to the
                                            // lot list in buscalotes.
                                            if(artlot.startsWith("1") && artser.startsWith("0") && movimento.length() != 0) {
                                                if(movimento.equalsIgnoreCase("E")){
                                                    buscalotesref();
                                                }else{
                                                    buscalotes(movimento, txtLote);
                                                }

                                            }
                                        }
                                    }
                                }else{
                                    // No product matched: the code and quantity are cleared and
                                    // focus is sent back to the code.
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            inputQnt.setText("");
                                            inputCod.setText("");
                                            txtSerie="";
                                            txtLote="";
                                            txtValidade="";

                                            inputCod.requestFocus();
                                        }
                                    });
                                    AppStatus.Wrong(ArmazemDocVendaActivity.this);
                                }
                            }
                        }
                    }
                }
            }
        });

        // A hardware Enter key-down is consumed and does nothing. Other editor actions post the
        // line through btnLanca when the article needs neither lot nor serial; otherwise the
        // action is left to the system so focus can move to the lot field.
        inputQnt.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else if (artlot.startsWith("0") && artser.startsWith("0")) {
                    btnLanca.performClick();

                    return true;
                }
                return false;
            }
        });

        inputLote.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the hardware Enter key-down so it does not also act as an editor action
                // on the lot field.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });

        inputDestino.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action from the destination field posts the line, so the destination
                // is the last field typed.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    btnLanca.performClick();

                    return true;
                }else{
                    btnLanca.performClick();
                    return true;
                }
            }
        });

        inputDestino.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        inputValidade.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opening the picker on focus with dt 1 makes the shared listener write the
                // validity field.
                if (hasFocus) {
                    dt = 1;
                    showDatePicker();
                }
            }
        });

        inputVossaref.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && init==1) {
                    inputVossaref.getText().toString().trim().length();
                }
            }
        });

        inputData.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // Without a client, the document date cannot be edited and focus is sent back
                    // to the NIF field. Otherwise dt 2 makes the picker write the document date.
                    if (inputNif.getText().toString().trim().length() == 0) {
                        new Handler().post(new Runnable() {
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
            public void onClick(View view) {
                final String houra;
                // clicod is re-read from inputNif, which holds the client code after a successful
                // lookup, and tipodoc is re-read from the spinner text.
                clicod = inputNif.getText().toString();
                houra = inputData.getText().toString();
                tipodoc = lista.getSelectedItem().toString().trim();
                if (clicod.trim().length() > 0) {
                    int conta = 0;
                    // Counts this client's pending lines (estado 9) for this type, origin and
                    // document. Single quotes are doubled because the values are pasted into the
                    // SQL text, and the query reaches getrowCount through the static field set
                    // just before the call.
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + dbtipo + "' and origem LIKE '" + dborigem + "' and documento LIKE '" + tipodoc.replace("'", "''") + "' and entidade LIKE '" + clicod.replace("'", "''") + "' and estado=9 and dbprofile LIKE '" + LoginActivity.dbprofile + "' " +
                            "  order by cast(tabmov.id as REAL) DESC ";
                    conta = db.getrowCount();
                    if (conta > 0) {
                        new AlertDialog.Builder(ArmazemDocVendaActivity.this)
                                .setTitle("Finalizar?") //set diálog title
                                .setMessage("Deseja Enviar para Servidor?\nArmazem: "+ PrintingActivity.armazem1) //diálog message

                                //When POSITIVE button are pressed
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Positive");
                                        if (AppStatus.getInstance(ArmazemDocVendaActivity.this).isServerAvailable()) {
                                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage")) {
                                                cursor = null;
                                                // The cursor field holds the lines to send. The send
                                                // tasks read it by column index, so their index
                                                // mapping depends on this query's column order.
                                                cursor = db.getCurMovforSync();
                                                if (cursor != null && cursor.getCount() != 0) {
                                                    Log.e("Vou enviar", "Enviar");
                                                    if (LoginActivity.dbconnector.equalsIgnoreCase("xxxx")) {
                                                        new android.support.v7.app.AlertDialog.Builder(ArmazemDocVendaActivity.this)
                                                                .setTitle("Aviso?")
                                                                .setMessage("Deseja criar o documento em suspenso?")
                                                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        suspended = true;
                                                                        // The current orientation is fixed so a rotation
                                                                        // does not recreate the activity while the task and
                                                                        // its progress dialog are running. The wake lock
                                                                        // keeps the screen on until the task releases it.
                                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                        } else {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                                        }
                                                                        ArmazemDocVendaActivity.this.pullWakeLock();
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
                                                                ArmazemDocVendaActivity.this.pullWakeLock();
                                                                Log.e("Envio", "Documento Final");
                                                                new EnviaDocumentoSAGE().execute();
                                                            }
                                                        }).show();
                                                    } else if (LoginActivity.dbconnector.equalsIgnoreCase("sage")) {
                                                        suspended = false;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        ArmazemDocVendaActivity.this.pullWakeLock();
                                                        Log.e("Envio", "Documento Final");
                                                        new EnviaDocumentoSAGE().execute();
                                                    } else {
                                                        suspended = false;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        ArmazemDocVendaActivity.this.pullWakeLock();
                                                        // The remaining connectors choose by prefix:
                                                        // "3bcsql" creates the document through the stored
                                                        // procedure, and the others go through the JSON API.
                                                        if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                                            new EnviaDocVenda3BC().execute();
                                                        } else {
                                                            new EnviaDocumentoSAGE().execute();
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

                                //When NEGATIVE button are pressed
                                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Negative");
                                    }
                                })
                                .show();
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

                // A line is rejected here only when both the code and the quantity are empty. Each
                // remaining field is checked one by one further down.
                if ((inputCod.getText().toString().trim().length() == 0 && inputQnt.getText().toString().trim().length() == 0) ) {

                    Toast.makeText(getApplicationContext(), "Campos Inválidos para lancar.", Toast.LENGTH_LONG).show();
                    AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                } else {

                    inputVossaref.getText().toString().trim().length();
                    // Lot articles need both a lot and a validity, and serial articles need a
                    // serial number. Either failure clears the inputs and asks for the EAN-128 or
                    // valid data, without saving anything.
                    if(artlot.startsWith("1") && (inputLote.getText().toString().trim().length()==0 || inputValidade.getText().toString().trim().length()==0)){
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                txtSerie = "";
                                txtLote = "";
                                txtValidade = "";

                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Esta referencia usa Lotes e não pode ser lancada desta forma.\nDeverá lançar o EAN128 ou lançar com Lote Válido.");
                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                    }else if(artser.startsWith("1") && (inputSerie.getText().toString().trim().length()==0)){//numero de serie
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                txtSerie = "";
                                txtLote = "";
                                txtValidade = "";

                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Esta referencia usa Numeros de seria e não pode ser lancada desta forma.\nDeverá lançar o EAN128 ou lançar com Num. Serie Válido.");
                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                    }
                    else {

                        // The destination is resolved on the server only when destination, code
                        // and quantity are all filled. Any error or missing warehouse returns
                        // early, so no line is saved with an unknown destination.
                        if (inputDestino.getText().toString().trim().length()>0 && inputCod.getText().toString().trim().length()>0 && inputQnt.getText().toString().trim().length()>0) {

                            final String nifara=inputDestino.getText().toString().trim();

                            connectionClass = new SqlConnectionClass();
                            try {
                                Connection con = connectionClass.CONN();        //Connection Object
                                if (con == null) {
                                    z = "Erro ao ligar ao server";
                                    Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                    return;
                                } else {

                                    ArrayList<String> params = new ArrayList<String>();
                                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            SqlConnectionClass.sqlquery = "XXX";
                                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                        // For "3bcsql", a numeric value may be either the
                                        // warehouse key or its EAN, so a scanned barcode is
                                        // replaced by the key. Non-numeric text is matched against
                                        // the key only.
                                        if (AppStatus.isNumeric(nifara)) {
                                            SqlConnectionClass.sqlquery = "select chave,ean from Armazem where chave=? or ean=?";
                                            params.add(nifara);
                                            params.add(nifara);
                                        }else{
                                            SqlConnectionClass.sqlquery = "select chave,ean from Armazem where chave=?";
                                            params.add(nifara);
                                        }

                                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                        // "sage" takes no lookup and always resolves the
                                        // destination to the fixed key 'CE'.
                                        SqlConnectionClass.sqlquery = "select 'CE' as chave";
                                    }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                        SqlConnectionClass.sqlquery = "XXX";
                                    }
                                    Log.e("Query",SqlConnectionClass.sqlquery);
                                    ps = null;
                                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                                    for (int p = 0; p < params.size(); p++) {
                                        ps.setString(p + 1, params.get(p));
                                    }
                                    rs = null;
                                    rs = ps.executeQuery();
                                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                        size=0;
                                        if(rs.next()) {size=1;rs.previous();}
                                    }else {
                                        size=rs.getFetchSize();
                                    }
                                    if (size != 0) {
                                        rs.next();
                                        try {
                                            String loja=rs.getString("chave").trim();
                                            inputDestino.setText(loja);

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        z = "Local do armazem não encontrado.";
                                        Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    rs.close();
                                    ps.close();
                                    con.close();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                z = "Local do armazem não encontrado..";
                                inputDestino.requestFocus();
                                inputDestino.selectAll();
                                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                return;
                            }

                        }
                        try {
                            // The checks below run in order, and each one that fails focuses the
                            // field, shows a message and returns before anything is stored.
                            if (lista.getSelectedItem().toString().trim().length() > 0) {

                                tipodoc = lista.getSelectedItem().toString().trim();
                                inputDoc.setText(tipodoc);

                            } else {
                                lista.requestFocus();
                                Toast.makeText(getApplicationContext(), "Escolha o Documento",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (inputCod.length() == 0) {
                                inputCod.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza a Referencia",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (inputNif.length() == 0) {
                                inputNif.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza o NIF",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (inputData.length() == 0) {
                                inputData.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza a Data",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A lot without a validity is refused, even when the article itself
                            // does not demand lots.
                            if (inputLote.length() > 0 && inputValidade.length() == 0) {
                                inputValidade.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza a Validade",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                                if (inputQnt.length() == 0) {
                                    inputQnt.requestFocus();
                                    Toast.makeText(getApplicationContext(), "Introduza a Quantidade",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        try {
                            if (inputDestino.length() == 0 && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                inputDestino.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza o Destino",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        // An empty quantity or the exact text "0" becomes "1". A value such as
                        // "0.0" is kept as typed.
                        if(inputQnt.getText().toString().trim().isEmpty() || inputQnt.getText().toString().trim().equalsIgnoreCase("0")){
                            inputQnt.setText("1");
                        }
                        queryValues = new HashMap<>();
                        String codigo = inputCod.getText().toString().trim();
                        String lote = inputLote.getText().toString().trim();
                        String validade = inputValidade.getText().toString().trim();
                        String destino = inputDestino.getText().toString().trim();
                        String quantidade = inputQnt.getText().toString().trim();
                        String quantidadecx = inputCxa.getText().toString().trim();
                        // A units-per-box value of zero is treated as 1, so the box multiplication
                        // below cannot turn the quantity into 0.
                        if(quantidadecx.length()>0 ){
                            if( Float.parseFloat(quantidadecx.replaceAll(",",".")) ==0){
                                quantidadecx="1";
                            }
                        }

                        // In box mode the quantity is multiplied by the units per box: 3 boxes of
                        // "12" store "36". An empty units-per-box field leaves the typed quantity
                        // unchanged.
                        if(unidade.equalsIgnoreCase("CX")) {
                            if(!quantidadecx.isEmpty()) {
                                float qntfinal = Float.parseFloat(quantidade.replaceAll(",", ".")) * Float.parseFloat(quantidadecx.replaceAll(",", "."));
                                quantidade = String.valueOf(df.format(qntfinal));
                            }
                        }

                        if(artcst.trim().length()>0 && artiva.trim().length()>0) {
                            // The price including VAT is cost × (1 + rate/100): cost 10 and rate
                            // 23 give "12.3". The locale's decimal comma is turned into a dot.
                            artcstciva = String.valueOf(df.format(Float.parseFloat(artcst) * (Float.parseFloat(artiva.trim()) / 100 + 1))).replaceAll(",", ".");

                        }

                        String artcstsdsc = artdsc;
                        Log.e("CST IVA",artcstciva);
                        Log.e("CST",artcst);
                        Log.e("IVA",artiva);
                        Log.e("QNT",quantidade);
                        // df can produce a comma decimal in some locales, so it is turned into a
                        // dot before the quantity is parsed again below.
                        quantidade = quantidade.replaceAll(",", ".");

                        // Base = cost × quantity less the discount percentage, and VAT = base ×
                        // rate/100. Cost 10, quantity 3, discount 5 and rate 23 give base 28.5,
                        // VAT "6.555" and total 35.055.
                        String valbase = String.valueOf(df.format(Float.parseFloat(artcst) * Float.parseFloat(quantidade) - (Float.parseFloat(artcst) * Float.parseFloat(quantidade)) * (Float.parseFloat(artcstsdsc) / 100)));
                        String valiva = String.valueOf(df.format(((Float.parseFloat(artcst) * Float.parseFloat(quantidade) - (Float.parseFloat(artcst) * Float.parseFloat(quantidade)) * (Float.parseFloat(artcstsdsc) / 100)) * (Float.parseFloat(artiva) / 100))));

                        String valtotal = String.valueOf(df.format((Float.parseFloat(valbase.replace(",", ".")) + Float.parseFloat(valiva.replace(",", ".")))));


                        // A line saved without a resolved reference keeps the typed code, is
                        // described as "SEM ARTIGO" and has zero price and VAT.
                        if(artref.trim().length()==0){
                            qntenc = "0";
                            artref=codigo;
                            artdcr = "SEM ARTIGO";
                            artcst = "0";
                            artiva = "0";
                            artcodiva="0";

                        }

                        // Every line carries origem "DocVenda", tipo "V" and estado "9". Those are
                        // the values the count, list, send and delete queries filter on.
                        // quantidade and the value fields are stored with dot decimals.
                        queryValues.put("artigo", artigo);
                        queryValues.put("descricao", artdcr.trim());
                        queryValues.put("lote", lote.trim());
                        queryValues.put("validade", validade.trim());
                        queryValues.put("origem", dborigem);
                        queryValues.put("destino", destino.trim());
                        queryValues.put("quantidade", quantidade.trim().replaceAll(",", "."));
                        queryValues.put("tipo", dbtipo);
                        queryValues.put("estado", "9");
                        queryValues.put("operador", LoginActivity.dbvendedor);
                        queryValues.put("referencia", artref);
                        queryValues.put("custo", artcst.replaceAll(",", "."));
                        queryValues.put("entidade", clicod.trim());
                        queryValues.put("documento", tipodoc.trim());
                        queryValues.put("taxaiva",artiva.trim());
                        queryValues.put("custociva",artcstciva.trim().replaceAll(",", "."));
                        queryValues.put("valbase",valbase.trim().replaceAll(",", "."));
                        queryValues.put("valiva",valiva.trim().replaceAll(",", "."));
                        queryValues.put("valtotal",valtotal.trim().replaceAll(",", "."));
                        queryValues.put("datadoc",datadoc.trim());
                        queryValues.put("nif",clinif.trim());
                        queryValues.put("qntenc",qntenc.trim().replaceAll(",", "."));
                        queryValues.put("desconto",artcstsdsc);
                        queryValues.put("dbprofile", LoginActivity.dbprofile);
                        queryValues.put("picking", "");
                        queryValues.put("movcor", "");
                        queryValues.put("movtam", "");
                        queryValues.put("codiva", artcodiva.trim());
                        queryValues.put("nserie", "");
                        queryValues.put("qntcxa", "");
                        queryValues.put("chavedoc", docori);
                        queryValues.put("chavelin", linori);
                        queryValues.put("caixa", unidade);

                        // After saving, the article inputs are cleared for the next scan, and the
                        // header fields are locked. The spinner is swapped for the read-only
                        // document field.
                        db.insertlinhaMovEnt(queryValues, dbtipo, "");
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
                        inputNif.setFocusable(false);
                        inputData.setFocusable(false);
                        btnEntidades.setFocusable(false);
                        btnEntidades.setClickable(false);
                        inputData.setFocusable(false);
                        lista.setFocusable(false);
                        inputVossaref.setFocusable(false);

                    }
                }
            }
        });

        // The document types are loaded in the background only when the server answers. Without
        // them the spinner stays empty and the client lookup has no type to read.
        if (AppStatus.getInstance(ArmazemDocVendaActivity.this).isServerAvailable()) {
            new LoadListaDocSQL().execute();

        } else {
            Toast.makeText(getApplicationContext(),  "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show();

        }
        if (clicod.trim().length()>0) {
            CarregaUltimasLinhas();
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's hidden views carry its values: codbar holds the local id (the "id"
                // column in CarregaUltimasLinhasNif), and the other views hold quantity, lot,
                // validity, price, serial and location.
                pidlin = ((TextView) view.findViewById(R.id.codbar)).getText().toString();
                linqnt = ((TextView) view.findViewById(R.id.qnt)).getText().toString();
                linlot = ((TextView) view.findViewById(R.id.lote)).getText().toString();
                linval = ((TextView) view.findViewById(R.id.validade)).getText().toString();
                cstlin = ((TextView) view.findViewById(R.id.cst)).getText().toString();
                linser = ((TextView) view.findViewById(R.id.nserie)).getText().toString();
                ccaixa = ((TextView) view.findViewById(R.id.caixa)).getText().toString();


                // A row whose id is exactly "*" cannot be edited or deleted. Any other non-empty
                // id opens the dialog.
                if (pidlin.length() > 1 || (pidlin.length()==1 && !pidlin.startsWith("*") ) ) {
                    // The edit dialog opens only when LoginActivity.dboffline starts with "1";
                    // otherwise tapping a row does nothing.
                    if (LoginActivity.dboffline.startsWith("1")) {
                        LayoutInflater layoutInflater = LayoutInflater.from(ArmazemDocVendaActivity.this);
                        View promptView = layoutInflater.inflate(R.layout.dialog_pikqntlotval, null);
                        final EditText etName = (EditText) promptView.findViewById(R.id.dquantidade);
                        final EditText etLote = (EditText) promptView.findViewById(R.id.dlote);
                        final EditText etVal = (EditText) promptView.findViewById(R.id.dvalidade);
                        final EditText etSer = (EditText) promptView.findViewById(R.id.dnserie);
                        final EditText etCxa = (EditText) promptView.findViewById(R.id.dcxa);
                        final EditText etCst = (EditText) promptView.findViewById(R.id.dpunit);
                        // When the row has neither a lot nor a serial, those fields are hidden so
                        // only quantity, location and price can be edited.
                        if(linlot.toString().length()==0 && linser.toString().length()==0) {
                            etLote.setVisibility(View.GONE);
                            etVal.setVisibility(View.GONE);
                            etSer.setVisibility(View.GONE);
                        }
                        ccaixa.toString().length();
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
                        imm.toggleSoftInputFromWindow(etName.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArmazemDocVendaActivity.this);
                        alertDialogBuilder.setTitle("Eliminar / Alterar / Somar ?");
                        alertDialogBuilder.setView(promptView);

                        alertDialogBuilder.setPositiveButton("Somar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                // Somar adds the typed amount to the row: "2" plus "3" stores "5".
                                // Typed amounts of 6 or more characters are rejected. The location
                                // field is written as caixa, and the row's old location goes to
                                // destino.
                                DecimalFormat myFormater = new DecimalFormat("#####.###");
                                String input1ok = etName.getText().toString().trim().replaceAll(",", ".");
                                String cst1ok = etCst.getText().toString().trim().replaceAll(",", ".");
                                if(cst1ok.length() == 0){
                                    cst1ok="0";
                                }
                                if(input1ok.length() > 0 && input1ok.length() <6) {

                                    String myqnt = String.valueOf(myFormater.format(Float.parseFloat(linqnt.trim().replaceAll(",", ".")) + Float.parseFloat(input1ok.toString().trim().replaceAll(",", "."))));
                                    queryValues = new HashMap<>();
                                    queryValues.put("origem", dborigem);
                                    queryValues.put("destino", ccaixa);

                                    queryValues.put("quantidade", myqnt.trim().replaceAll(",","."));
                                    queryValues.put("lote", etLote.getText().toString().trim());
                                    queryValues.put("validade", etVal.getText().toString().trim());
                                    queryValues.put("nserie", etSer.getText().toString().trim());
                                    queryValues.put("caixa", etCxa.getText().toString().trim());
                                    queryValues.put("custo", cst1ok.trim().replaceAll(",","."));
                                    queryValues.put("tipo", dbtipo);
                                    queryValues.put("estado", "9");
                                    queryValues.put("operador", LoginActivity.dbvendedor);
                                    queryValues.put("dbprofile", LoginActivity.dbprofile);
                                    queryValues.put("valtotal", "0".replaceAll(",", "."));

                                    db.alteralinhaEntrada(queryValues, pidlin);
                                    CarregaUltimasLinhasNif();
                                }else{
                                    Toast.makeText(getApplicationContext(), "Quantidade inválida.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                                .setNeutralButton("Alterar", new DialogInterface.OnClickListener() {
                                    // Alterar replaces the quantity with the typed value. An empty
                                    // or too long value keeps the current quantity, and an empty
                                    // price becomes "0".
                                    public void onClick(DialogInterface dialog, int which) {
                                        String quant1= etName.getText().toString().trim();
                                        String cst1= etCst.getText().toString().trim();
                                        if(cst1.length() == 0){
                                            cst1="0";
                                        }
                                        if(quant1.length() > 0 && quant1.length() <6) {
                                            quant1=etName.getText().toString().trim();
                                        }else{
                                            quant1=linqnt.trim();
                                        }
                                        queryValues = new HashMap<>();
                                        queryValues.put("origem", dborigem);
                                        queryValues.put("destino", ccaixa);
                                        queryValues.put("quantidade", quant1.trim().replaceAll(",","."));
                                        queryValues.put("lote", etLote.getText().toString().trim());
                                        queryValues.put("validade", etVal.getText().toString().trim());
                                        queryValues.put("nserie", etSer.getText().toString().trim());
                                        queryValues.put("caixa", etCxa.getText().toString().trim());
                                        queryValues.put("custo", cst1.trim().replaceAll(",","."));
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
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletes only the tapped row, by id, and then reloads the
                                        // list.
                                        db.deletedocMov(LoginActivity.dbprofile, clicod.trim(), pidlin.trim(), dbtipo);
                                        CarregaUltimasLinhasNif();
                                    }
                                })
                                .show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "Não pode Eliminar a linha.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                          @SuppressWarnings("rawtypes")
                                          @Override
                                          public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                              // A long press shows stock per store for the row's
                                              // reference, using the logged-in store as the
                                              // origin.
                                              TextView lblPid = (TextView) view.findViewById(R.id.ref);

                                              Intent startNewActivity = new Intent(getApplicationContext(), StocksporLojaCorTamLocaisProductActivity.class);
                                              // sending data to next activity
                                              startNewActivity.putExtra("pid", lblPid.getText().toString());
                                              startNewActivity.putExtra("pidloj", LoginActivity.loja);
                                              startNewActivity.putExtra("nomeloja", "Armazem : " + LoginActivity.loja);
                                              startNewActivity.putExtra("tipoproduto", 2);
                                              startNewActivity.putExtra("cor", "");
                                              startNewActivity.putExtra("tam", "");
                                              startActivityForResult(startNewActivity, 100);

                                              return true;
                                          }
                                      }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets pedientidade in both branches. The delayed clear runs only when it was 1 and the
        // header is not yet locked (init is 1).
        if (pedientidade == 1) {
            pedientidade = 0;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (init == 1) {
                                inputNif.clearFocus();
                            }
                        }
                    }, 200);
        } else pedientidade = 0;
    }

    @Override
    public void onBackPressed() {
        // The back key offers the same delete, keep or stay choice as the action-bar back button.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Sair?");
        // Setting Dialog Message
        alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");

        alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.dboffline.startsWith("1");
                db.deletedocMov(LoginActivity.dbprofile, clicod.trim(), "", dbtipo);
                finish();
            }
        });
        alertDialog.setButton3("Manter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.dboffline.startsWith("1");
                finish();
            }
        });

        // Showing Alert Dialog
        alertDialog.show();
    }


    /**
     * Queries the server only when it answers. The adapter is replaced only for a non-empty
     * result, so an empty result leaves the previous list on screen; null is returned when the
     * server is unreachable.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        ArrayList<HashMap<String, String>> dadosCab = null;
        if (AppStatus.getInstance(this).isServerAvailable()) {
            SqlHandler sqlhandler = new SqlHandler();
            dadosCab = sqlhandler.getAllMovimentosStk("");
            Log.e("LIST", dadosCab.toString());
            if (dadosCab.size() != 0)
                lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_linhas_artigo, new String[]{"", "artigo", "local", "qnt", "lote", ""}, new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return dadosCab;
    }

    /**
     * Lists the local tabstk rows for this profile and article with origin 'Move'. sqlLiteral
     * quotes the values before they are pasted into the SQL text.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                "(artigo LIKE " + sqlLiteral(artigo) + " ) and origem='Move'";
        ArrayList<HashMap<String, String>> dadosCab = db.getLinhasStk(0);
        Log.e("LIST", dadosCab.toString());
        if (dadosCab.size() != 0)
            lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_linhas_artigo, new String[]{"id", "stkref", "stkloc", "stkqnt", "stklot", "estado"}, new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));

        return dadosCab;
    }

    /**
     * Lists every line of this type and document for the profile, newest first, whatever the
     * client or state.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {
        //-- Carregar Ultimos Lançamentos --/
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                "tipo=" + sqlLiteral(dbtipo) + " and documento=" + sqlLiteral(tipodoc.trim()) + " order by id DESC ";
        ArrayList<HashMap<String, String>> dadosCab = db.getLinhasMov(0);
        Log.e("LIST", dadosCab.toString());
        if (dadosCab.size() != 0)
            lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_linhas_artigo, new String[]{"id", "movref", "movdes", "movqnt", "movlot", "caixa"}, new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));

        return dadosCab;
    }

    /**
     * While init is 1, the header is restored from the first pending type-"E" line of this client
     * and document. The reference goes to inputVossaref and the date to inputData. When a
     * reference is found, both fields are locked and init drops to 0.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhasNif() {
        //-- Carregar Ultimos Lançamentos --/
        String tipoSource = "E";

        if (init == 1) {
            DatabaseHandler.myquery = "select chavedoc as campo from tabmov WHERE dbprofile == " + sqlLiteral(LoginActivity.dbprofile) + " and tipo=" + sqlLiteral(tipoSource) + " and documento == " + sqlLiteral(tipodoc.trim()) + " and entidade == " + sqlLiteral(clicod.trim()) + " and estado=9 LIMIT 1";
            String nif = db.getFieldData();
            if (nif.length() > 0) inputVossaref.setText(nif);

            DatabaseHandler.myquery = "select datadoc as campo from tabmov WHERE dbprofile == " + sqlLiteral(LoginActivity.dbprofile) + " and tipo=" + sqlLiteral(tipoSource) + " and documento == " + sqlLiteral(tipodoc.trim()) + " and entidade == " + sqlLiteral(clicod.trim()) + " and estado=9 LIMIT 1";
            String data = db.getFieldData();
            if (data.length() > 0) inputData.setText(data);

            if (nif.trim().length() != 0) {
                inputVossaref.setFocusable(false);
                inputData.setFocusable(false);
                init = 0;
            }

        }
        // Shows only this client's pending lines (estado 9), newest first. The "id" column fills
        // the hidden codbar view that the row-click handler reads back as pidlin.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile == " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                "tipo=" + sqlLiteral(dbtipo) + " and documento LIKE " + sqlLiteral(tipodoc.trim()) + " and entidade LIKE " + sqlLiteral(clicod.trim()) + " and estado=9 order by id DESC ";
        Log.e("Query", DatabaseHandler.myquery);
        ArrayList<HashMap<String, String>> dadosCab = db.getLinhasMov(0);
        Log.e("LIST", dadosCab.toString());
        if (dadosCab.size() != 0) {
            if (pedepreco == 1) {
                lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval", "valtotal", "custo", "nserie", "movdes", "caixa"}, new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa, R.id.uni}));
            } else {
                lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval", "valtotal", "custo", "nserie", "movdes", "caixa"}, new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa, R.id.uni}));
            }


        }
        return dadosCab;
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside, so a'b becomes
     * 'a''b'. String.valueOf turns null into the text "null".
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Hides the soft keyboard for the window that holds the view, when the input service is
     * available.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Offers the lots already moved for this client and reference. Choosing a row keeps the text
     * before " -- " as the lot. OK then opens buscalotes filtered to that lot, and an empty choice
     * clears the article.
     */
    private void buscalotesref() {
        txtLote = "";

        sqldb = new SqlHandler();
        final List<String> finalLotes = sqldb.getLotesMovimentadosEnt(inputNif.getText().toString().trim(), referencia, this, dbtipo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lotes Ref.: " + inputCod.getText().toString().trim());

        ListAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.list_moradas, finalLotes);
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                String record = finalLotes.get(item);
                String[] lote = {};
                if (record.contains(" -- ")) {
                    lote = record.split("\\ -- ");
                    txtLote = lote[0];
                }

            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (txtLote.length() != 0) {

                    buscalotes(movimento, txtLote);

                } else {

                    (new Handler()).post(new Runnable() {
                        public void run() {
                            inputQnt.setText("1");
                            inputCod.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            inputSerie.setText("");
                            txtSerie = "";
                            txtLote = "";
                            txtValidade = "";

                            inputCod.requestFocus();
                        }
                    });
                    AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Atenção!!!.\r\nOs dados indicados são inválidos, tente novamente.");
                }
            }
        });

        final AlertDialog alert = builder.create();

        Window v = alert.getWindow();
        v.setBackgroundDrawableResource(android.R.color.white);
        alert.show();
    }

	/**
	 * Movement "E" lists this client's lots filtered by the chosen lot and the current unit; other
	 * movements list the reference's lots. The parameter tipodoc hides the field of the same name
	 * inside this method.
	 */
	private void buscalotes(final String tipodoc, String series) {
		List<String> armazens = new ArrayList<String>();
		sqldb = new SqlHandler();
		if (tipodoc.equalsIgnoreCase("E")) {
			armazens = sqldb.getLotesDev(inputNif.getText().toString().trim(), referencia, ArmazemDocVendaActivity.this, dbtipo, true, series, unidade);
		} else {
			armazens = sqldb.getLotesResult(referencia, ArmazemDocVendaActivity.this, true);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Lotes Ref.: " + inputCod.getText().toString().trim());

		final List<String> finalservices = armazens;
		final ArrayAdapter<String> services = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, armazens);

		builder.setSingleChoiceItems(services, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg) {
				// A row is read as "lot -- max -- validity". When it carries more than three
				// separators, fields 3 to 6 also set the origin document, the origin line, the
				// price and the discount, which btnLanca then stores.
				String servico1 = finalservices.get(arg);
				String[] parts1;
				if (servico1.contains(" -- ")) {
					parts1 = servico1.split("\\ -- ");
					txtLote = parts1[0];
					maxlote = parts1[1];
					txtValidade = parts1[2];
					inputLote.setText(txtLote);
					inputValidade.setText(txtValidade);
					if (StringUtils.countMatches(servico1, " -- ") > 3) {
						docori = parts1[3].replace("\r\n", "");
						linori = parts1[4];
						artcst = parts1[5];
						artdsc = parts1[6];
					}
				}
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After a lot is chosen, the numeric keypad asks for the quantity and shows the
				// lot maximum. The entered value is posted through btnLanca, so all of its checks
				// still apply.
				if (inputLote.getText().toString().length() != 0) {

					embalagem = " (" + maxlote + ")";
					NumPadActivity ss = new NumPadActivity();
					ss.setAdditionalText("Quantidade" + embalagem);
					ss.show(ArmazemDocVendaActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
						@Override
						public String numPadInputValue(String qnt) {
							if (qnt.trim().length() != 0) {
								// Both values must be valid numbers
								Float.parseFloat(maxlote);
								Float.parseFloat(qnt.trim());
							}
							inputLote.setText(txtLote);
							inputValidade.setText(txtValidade);
							inputQnt.setText(qnt.toString());
							btnLanca.performClick();
							return null;
						}

						@Override
						public String numPadCanceled() {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									inputQnt.setText("1");
									inputCod.setText("");
									inputLote.setText("");
									inputValidade.setText("");
									inputSerie.setText("");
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
				}
			}
		});

		// Only movement "X" adds "Outro", which lets the user type a lot and validity by hand
		// instead of choosing one from the list.
		if (tipodoc.equalsIgnoreCase("X")) {

			builder.setNeutralButton("Outro", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int it) {
					final View yourCustomView = LayoutInflater.from(ArmazemDocVendaActivity.this).inflate(R.layout.dialog_pikqntlotval, null);
					EditText qtd = (EditText) yourCustomView.findViewById(R.id.dquantidade);
					EditText lote = (EditText) yourCustomView.findViewById(R.id.dlote);
					EditText validade = (EditText) yourCustomView.findViewById(R.id.dvalidade);
					EditText serie = (EditText) yourCustomView.findViewById(R.id.dnserie);
					EditText cxa = (EditText) yourCustomView.findViewById(R.id.dcxa);
					EditText unid = (EditText) yourCustomView.findViewById(R.id.dpunit);

					lote.setHint("Lote");
					validade.setHint("Validade");

					qtd.setVisibility(View.GONE);
					lote.setVisibility(View.VISIBLE);
					validade.setVisibility(View.VISIBLE);
					serie.setVisibility(View.GONE);
					cxa.setVisibility(View.GONE);
					unid.setVisibility(View.GONE);

					new AlertDialog.Builder(ArmazemDocVendaActivity.this).setTitle("Indique o lote a usar").setView(yourCustomView).setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							EditText lote = (EditText) yourCustomView.findViewById(R.id.dlote);
							EditText validade = (EditText) yourCustomView.findViewById(R.id.dvalidade);
							txtLote = lote.getText().toString().trim();
							txtValidade = validade.getText().toString().trim();
							// Logs the characters at positions 4 and 7, which the check below
							// expects to be the dashes of yyyy-mm-dd.
							if (txtValidade.length() >= 8) {
								Log.d("txtValidade1", txtValidade.substring(4, 5));
								Log.d("txtValidade2", txtValidade.substring(7, 8));
							}
							// Expected validity format: yyyy-mm-dd
							if (txtValidade.length() < 8 || !txtValidade.substring(4, 5).equalsIgnoreCase("-") || !txtValidade.substring(7, 8).equalsIgnoreCase("-")) {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										inputQnt.setText("1");
										inputCod.setText("");
										inputLote.setText("");
										inputValidade.setText("");
										inputSerie.setText("");
										txtSerie = "";
										txtLote = "";
										txtValidade = "";
										inputCod.requestFocus();
									}
								});
								AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Deverá inserir a validade corretamente. \n" +
										"Indique o produto novamente!!!");
							} else {
								// A valid validity goes to the same quantity keypad and btnLanca
								// path as a lot picked from the list.
								if (txtLote.length() >= 0) {
									embalagem = " (" + maxlote + ")";
									NumPadActivity ss = new NumPadActivity();
									ss.setAdditionalText("Quantidade" + embalagem);
									ss.show(ArmazemDocVendaActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
										@Override
										public String numPadInputValue(String qnt) {
											if (qnt.trim().length() != 0) {
												// Both values must be valid numbers
												Float.parseFloat(maxlote);
												Float.parseFloat(qnt.trim());
											}
											inputLote.setText(txtLote);
											inputValidade.setText(txtValidade);
											inputQnt.setText(qnt.toString());
											btnLanca.performClick();
											return null;
										}

										@Override
										public String numPadCanceled() {
											new Handler().post(new Runnable() {
												@Override
												public void run() {
													inputQnt.setText("1");
													inputCod.setText("");
													inputLote.setText("");
													inputValidade.setText("");
													inputSerie.setText("");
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
											inputLote.setText("");
											inputValidade.setText("");
											inputSerie.setText("");
											txtSerie = "";
											txtLote = "";
											txtValidade = "";
											inputCod.requestFocus();
										}
									});
									AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Deverá colocar um lote valido. \n" +
											"Indique o produto novamente!!!");
								}
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
				}
			});
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		alertDialog.show();
	}

	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		Bundle args = new Bundle();
		// Reads the picker's start date from fixed positions of the yyyy-MM-dd text: year 0–4,
		// month 5–7, day 8–10. The month is made zero-based for the picker.
		if (dt == 1) {
			args.putInt("year", Integer.parseInt(dataval.substring(0, 4)));
			args.putInt("month", Integer.parseInt(dataval.substring(5, 7)) - 1);
			args.putInt("day", Integer.parseInt(dataval.substring(8, 10)));
		} else {
			args.putInt("year", Integer.parseInt(datadoc.substring(0, 4)));
			args.putInt("month", Integer.parseInt(datadoc.substring(5, 7)) - 1);
			args.putInt("day", Integer.parseInt(datadoc.substring(8, 10)));
		}
		date.setArguments(args);
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");
	}

	/**
	 * Each warehouse entry is read as "code - name". Choosing " 01 - Central" sets codarm to
	 * "#01#", after spaces are removed, and keeps the whole text for the send confirmation. OK
	 * without a choice asks for the export to be repeated.
	 */
	public void pedearmazemorigem() {
		codarm = "";
		List<String> armazens = new ArrayList<String>();
		sqldb = new SqlHandler();
		armazens = sqldb.getArmazens("", 1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Indique o Armazem?");

		final List<String> finalservices = armazens;
		final ArrayAdapter<String> services = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, armazens);

		builder.setSingleChoiceItems(services, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg) {
				String services1 = finalservices.get(arg);
				String[] parts1;
				if (services1.contains("-")) {
					parts1 = services1.split("\\-");
					codarm = "#" + parts1[0].replace(" ", "") + "#";
					PrintingActivity.armazem1 = services1;
				}
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (codarm.length() != 0) {
					btnEnvia.performClick();
				} else {
					AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Volte a exportar, não selecionou nenhum armazem!");
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		alertDialog.show();
	}

	public void Mensagem() {
		// Shows z as the sync result. Pressing OK closes the activity unless z starts with "Erro",
		// so a successful send ends the screen.
		AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocVendaActivity.this).create();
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
	 * Spinner adapter over the document-type texts, drawn in black. getView shows the selected
	 * item centred with an expand icon, and getDropDownView shows padded rows. A new TextView is
	 * created for every call.
	 */
	class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

		private final Context activity;
		private List<String> asr;

		public CustomSpinnerAdapter(Context context, List<String> asr) {
			this.asr = asr;
			activity = context;
		}

		@Override
		public int getCount() {
			return asr.size();
		}

		@Override
		public Object getItem(int i) {
			return asr.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the item id.
			return i;
		}

		// Style of the items in the drop-down list
		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			TextView txt = new TextView(ArmazemDocVendaActivity.this);
			txt.setPadding(10, 15, 10, 15);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(asr.get(position));
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}

		// Changes the selected item style
		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			TextView txt = new TextView(ArmazemDocVendaActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(10, 0, 10, 0);
			txt.setTextSize(16);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
			txt.setText(asr.get(i));
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}

	}

	/**
	 * Creates and acquires a new dim-screen wake lock each time, keeping the screen on during a
	 * send. The field keeps only the latest lock.
	 */
	public void pullWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		// Releases the lock last stored by pullWakeLock.
		mWakeLock.release();
	}


	/**
	 * Background Async Task to load the list of sales documents from the SQL server
	 * */
	class LoadListaDocSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by the user, so nothing can be done until the list
			// arrives.
			pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the document list
		 * */
		protected String doInBackground(String... args) {

			SqlHandler sql = new SqlHandler();

			// Runs the spinner's list query off the UI thread and keeps the result in ArrayID for
			// onPostExecute.
			ArrayID = new ArrayList<String>();
			ArrayID = sql.getListDocVendas();

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the progress dialog
			pDialog.dismiss();

			// A list of exactly one entry is treated as meaning no documents for this user, and OK
			// closes the activity.
			if(ArrayID.size()== 1) {

				AlertDialog dialogo = new AlertDialog.Builder(ArmazemDocVendaActivity.this).create();
                dialogo.setTitle("Info!");

                dialogo.setMessage("Não existem documentos disponiveis para o seu utilizador!");
				dialogo.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialogo.setCancelable(false);
				dialogo.show();
			}else{
			// updating UI on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {

					CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ArmazemDocVendaActivity.this, ArrayID);

					lista.setAdapter(adapter);
					// The adapter keeps the list it was given, so pointing ArrayID at a new empty
					// list afterwards does not clear the spinner.
					ArrayID = new ArrayList<String>();

				}
			});
			}
		}
	}


	class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
			pDialog.setMessage("Criando Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * builds the document JSON, saves it to a file and posts it to the API
		 * */
		protected String doInBackground(String... args) {

			// success starts at 1 and drops to 0 on any JSON, file or network failure. resultado
			// stays "" only when the server reply parses.
			success = 1;
			resultado = "";
			resultado2 = "";
			try {


				linha = 0;

				String datahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());


				List<String> LISTproduto = new ArrayList<String>();

				JSONObject docjson = new JSONObject();

				JSONObject docmovs = new JSONObject();
				JSONObject parceiro = new JSONObject();
				JSONArray arraydocjson = new JSONArray();

				// first origin document reference found among the lines
				String trkorigi = "";

				// Walks every pending line. Column 7 is the quantity, 1 the item, 13 the barcode
				// and 16 the document text. The document text is split on " - " for the document
				// code and on '#' for the line mode read below.
				if (cursor.moveToFirst()) {
					do {
						linha += 1;


						String quantidade = cursor.getString(7).trim();
						String produto = cursor.getString(1).trim();
						String barcode = cursor.getString(13).trim();

						String trkcode = cursor.getString(16).trim();
						String[] trkcodesplit = trkcode.split("\\ - ");

						String trackcode = cursor.getString(16).trim();
						String[] trackcodeSplit = trackcode.split("\\#");

						// The first line fills the header. All three warehouse fields use codarm
						// without its '#' marks, the salesman comes from column 10 and the client
						// from column 15.
						if (linha == 1) {

							docjson.put("wharehouseOutgoing", codarm.replace("#",""));
							docjson.put("wharehouseReceipt", codarm.replace("#",""));
							docjson.put("wharehouseID", codarm.replace("#",""));
							docjson.put("transSerial", "");
							docjson.put("transDocument", trkcodesplit[0]);
							docjson.put("comments", nota);
							docjson.put("salesmanID", cursor.getString(10).trim());
							docjson.put("clientID", cursor.getString(15).trim());
							docjson.put("contractReferenceNumber", inputVossaref.getText().toString().trim());
							docjson.put("tenderID", "");
							docjson.put("paymentID", "");
							docjson.put("addressID","");

							docjson.put("suspended", suspended);



						}

						JSONObject produtoJson = new JSONObject();
						produtoJson.put("itemID", produto);
						// The unit-of-sale suffix " (unit)", taken from column 34, is removed from
						// the description, and the unit is sent separately as unitOfSaleID.
						produtoJson.put("description", cursor.getString(2).trim().replace(" (" + cursor.getString(34).trim() + ")", ""));
						produtoJson.put("barCode", barcode);
						produtoJson.put("quantity", quantidade);
						produtoJson.put("price", cursor.getString(14).trim());
						produtoJson.put("sizeID", "0");
						produtoJson.put("colorID", "0");
						produtoJson.put("DiscountPercent", cursor.getString(18).trim());
						produtoJson.put("wharehouseOutgoing", codarm.replace("#",""));
						produtoJson.put("wharehouseId", codarm.replace("#",""));
						produtoJson.put("wharehouseReceipt", codarm.replace("#",""));

						produtoJson.put("stockquantity", "0");
						produtoJson.put("unitOfSaleID", cursor.getString(34).trim());

						// Lot and validity are sent only when the line has a lot and field 1 of
						// the document text is not "0".
						if (cursor.getString(3).trim().length() != 0 && !trackcodeSplit[1].equalsIgnoreCase("0")) {
							produtoJson.put("propriedade1", cursor.getString(3).trim());
							produtoJson.put("validade1", cursor.getString(4).trim());
						}

						if (cursor.getString(31).trim().length() != 0 && !trackcodeSplit[1].equalsIgnoreCase("0")) {

							// The origin text in column 31 is read as "DOC SERIAL/NUMBER": "FT
							// A/12" gives document "FT", serial "A" and number "12". Only mode "2"
							// sends these fields, together with the line id from column 32
							// prefixed with "-".
							String trkOriginal = cursor.getString(31).trim();
							String[] trkSplit = trkOriginal.split("\\ ");

							String trkhist = trkSplit[1];
							String[] trkhistSplit = trkhist.split("\\/");

							if (trackcodeSplit[1].equalsIgnoreCase("2")) {
								produtoJson.put("originTransDocument", trkSplit[0]);
								produtoJson.put("originTransSerial", trkhistSplit[0]);
								produtoJson.put("originTransDocNumber", trkhistSplit[1]);
								produtoJson.put("originLineItemID", "-" + cursor.getString(32).trim());
								if (trkorigi.length() == 0) {
									trkorigi = cursor.getString(31).trim();
								}
							}
						}

						arraydocjson.put(produtoJson);

						LISTproduto.add("{" + produto + "," + quantidade + "}");


					} while (cursor.moveToNext());
				}

				// The first origin document found among the lines is repeated on the header as
				// originatingON.
				if (trkorigi.length() != 0) {
					docjson.put("originatingON", trkorigi);
				}

				docjson.put("lines", arraydocjson);

				JSONArray arrl = new JSONArray();
				arrl.put(docmovs);

				Log.e("List",LISTproduto.toString());

				// postBody is set only when the JSON was built without an exception; the post
				// below still runs either way.
				postBody = docjson.toString();

				// Create JSON file
				try {
					// Create backup directory if it doesn't exist
					File backupDir = new File(LoginActivity.PATH_BACKUP);
					if (!backupDir.exists()) {
						backupDir.mkdirs();
					}

					// Create export directory if it doesn't exist
					File exportDir = new File(LoginActivity.PATH_EXPORT);
					if (!exportDir.exists()) {
						exportDir.mkdirs();
					}

					// Get current date and time
					String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());

					Log.d("Path",exportDir + currentDateTime + ".txt");

					// Create export file
					File exportFile = new File(exportDir + "/" + currentDateTime + ".txt");
					FileWriter exportWriter = new FileWriter(exportFile);
					exportWriter.write(docjson.toString());
					exportWriter.close();

				} catch (IOException e) {
					e.printStackTrace();
					success = 0;
				}

				System.out.println("JSON file created: " + docjson);

			} catch (JSONException e) {
				e.printStackTrace();
				resultado = e.getMessage();
				success = 0;
			}


			try {
				resultado2 = AppStatus.post(postUrlVnd, postBody);
				// A reply that is a quoted JSON string has its \" escapes turned into quotes and
				// is cut from the first '{' to the last '}'. "\"{\\\"a\\\":1}\"" becomes {"a":1}.
				if(resultado2.startsWith("\"{")) {
					resultado2 = resultado2.replaceAll("[\\\\]{1}[\"]{1}", "\"");
					resultado2 = resultado2.substring(resultado2.indexOf("{"), resultado2.lastIndexOf("}") + 1);
				}
				try {
					// A parsed reply gives serial/document/number, with a trailing ".0" removed
					// from the number ("15.0" gives "15"). That text and the entity's name,
					// address and postal code are stored on PrintingActivity for the label.
					JSONObject jObj = new JSONObject(resultado2);
					String transSerial = jObj.getString("TransSerial");
					String transDocument = jObj.getString("TransDocument");
					String transDocNumber = jObj.getString("TransDocNumber");
					PrintingActivity.nomecliente = jObj.getJSONObject("Entity").getString("OrganizationName");
					PrintingActivity.moradacliente =jObj.getJSONObject("Entity").getString("AddressLine1");
					PrintingActivity.localcliente =jObj.getJSONObject("Entity").getString("PostalCode");
					transDocNumber = transDocNumber.replace(".0", "");
					resultado2 = transSerial + "/" + transDocument + "/" + transDocNumber;
					PrintingActivity.documento = resultado2;
					resultado = "";

					DatabaseHandler.myquery= LoginActivity.dbprofile;

					// After the server accepts the document, the local lines are updated; the
					// profile reaches updateestadoDocEnt through the static
					// DatabaseHandler.myquery.
					db.updateestadoDocEnt("0", clicod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());

					LogtoFile.add(datah.format(new Date())+" : Criado o documento : "+resultado2);



				} catch (JSONException e) {
					e.printStackTrace();
					resultado = e.getMessage();
					success = 0;
					// When the reply is not a JSON object, the parser's boilerplate and the echoed
					// reply are removed from the message, so only the server's text is shown.
					if (resultado.contains("String cannot be converted")) {
						resultado = resultado.replace("Value", "-");
						resultado = resultado.replace(" of type java.lang.String cannot be converted to JSONObject", "");
						resultado = resultado.replace(resultado2.replaceAll("\"", ""),"");
					}
				}


			} catch (IOException e) {
				e.printStackTrace();
				resultado = e.getMessage();
				success = 0;
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the progress dialog
			pDialog.dismiss();

			Log.d("Response JSON", resultado2);
			if (success == 1 && resultado.equals("")) {

				// On success, the client's pending lines are deleted locally and the list is
				// reloaded.
				db.deletedocMov(LoginActivity.dbprofile,clicod.trim(), "", dbtipo);


				CarregaUltimasLinhasNif();




				// With a printer configured, the user is asked whether to print a label. Type "0"
				// opens PrintingActivity, type "1" opens XprintActivity, and both print one copy
				// automatically. Without a printer, Mensagem shows the result and closes the
				// screen.
				if (ArmazemActivity.impip.length() != 0 && ArmazemActivity.imptipo.length() != 0) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(ArmazemDocVendaActivity.this);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogView = inflater.inflate(R.layout.dialog_new_simnao, null);
						builder.setView(dialogView);
						builder.setCancelable(true);

						final AlertDialog alertDialog = builder.create();

						LinearLayout laybutton = (LinearLayout) dialogView.findViewById(R.id.laybutton);
						// Only two buttons are visible, so the weight sum is set to 2.
						laybutton.setWeightSum(2.0f);

						TextView msg = (TextView) dialogView.findViewById(R.id.tv_message);
						TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
						TextView B1 = (TextView) dialogView.findViewById(R.id.btn_ok);
						TextView B2 = (TextView) dialogView.findViewById(R.id.btnNo);
						TextView B3 = (TextView) dialogView.findViewById(R.id.btnOther);
						B3.setVisibility(View.GONE);
						B3.setText("");
						msg.setText("Documento integrado com Sucesso.\r\n" + resultado2 + resultado + "\r\n\r\nDeseja imprimir etiqueta?");
						EditText ed = (EditText) dialogView.findViewById(R.id.ed_text1);
						ed.setVisibility(View.GONE);

						//set listeners
						B1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
								if (ArmazemActivity.imptipo.startsWith("0")) {
									Intent myIntent = new Intent(getApplicationContext(), PrintingActivity.class);
									myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
									myIntent.putExtra("ip", ArmazemActivity.impip);
									myIntent.putExtra("quantidade", "1");
									myIntent.putExtra("auto", "1");
									startActivity(myIntent);
								} else if (ArmazemActivity.imptipo.startsWith("1")) {

									Intent myIntent = new Intent(getApplicationContext(), XprintActivity.class);
									myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
									myIntent.putExtra("ip", ArmazemActivity.impip);
									myIntent.putExtra("quantidade", "1");
									myIntent.putExtra("auto", "1");
									startActivity(myIntent);
								}
							}
						});

						B2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();

							}
						});

						B3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});


						alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						alertDialog.setCancelable(false);
						alertDialog.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AppStatus.Ok(ArmazemDocVendaActivity.this);
					z = "Documento integrado com Sucesso.\r\n\r\n" + resultado2;
					Mensagem();
				}


			} else {
				AppStatus.Wrong(ArmazemDocVendaActivity.this);
				// On failure, the message shows both the error text and the raw reply, and the
				// wake lock is released. OK keeps the screen open because z starts with "Erro".
				z = "Erro ao Integrar.\r\nRecebido : " + resultado + " : " + resultado2;
				Mensagem();
				releaseWakeLock();
			}


		}


	}

    /**
     * Doubles single quotes so the value can sit inside an SQL text literal; "a'b" becomes "a''b".
     * String.valueOf turns null into "null".
     */
    private static String sqlStr(String v) {
        return String.valueOf(v).replace("'", "''");
    }

    private class EnviaDocVendaSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectionClass = new SqlConnectionClass();
            // The connection is opened on the UI thread before the progress dialog appears;
            // doInBackground returns an error when it is null.
            con = connectionClass.CONN();
            pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";


            Date tmpDte = new Date();
            SimpleDateFormat tmpFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtalt = tmpFmt.format(tmpDte);
            tmpFmt = new SimpleDateFormat("yyyy-MM-dd");
            String dia = tmpFmt.format(tmpDte);
            tmpFmt = new SimpleDateFormat("HH:mm:ss");
            String horas = tmpFmt.format(tmpDte);

            String cliente = sqlStr(clicod);
            String serie = sqlStr(String.valueOf(LoginActivity.dbserie));
            String vendedor = sqlStr(String.valueOf(LoginActivity.dbvendedor));
            String loja = sqlStr(String.valueOf(LoginActivity.loja));

            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);

            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                try {
                    // Turning auto-commit off makes the batch all-or-nothing: a failed line rolls
                    // back, and the whole batch is committed only after every line has been added.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) {
                float TotalTTI = 0;
                float TotalIva = 0;
                float TotalVal1 = 0;

                do {
                    linha = linha + 1;

                    String LinhaNo = cursor.getString(0).trim();
                    String dummy = sqlStr(cursor.getString(1).trim());
                    String Descricao = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim();
                    String Lote = sqlStr(cursor.getString(3).trim());
                    String Validade = sqlStr(cursor.getString(4).trim());
                    String Origem = sqlStr(cursor.getString(5).trim());
                    String Destino = sqlStr(cursor.getString(6).trim());
                    String Quantidade = sqlStr(cursor.getString(7).trim());
                    String Tipo = sqlStr(cursor.getString(8).trim());
                    String Estado = cursor.getString(9).trim();
                    String operador = sqlStr(cursor.getString(10).trim());
                    String Chave = cursor.getString(11).trim();
                    String Chave1 = cursor.getString(12).trim();
                    String Artigo = sqlStr(cursor.getString(13).trim());
                    String unidade = sqlStr(cursor.getString(14).trim());
                    String dtalt2 = cursor.getString(15).trim();
                    String tdc = cursor.getString(16).trim();
                    // The document code is the text before the first '-', with spaces removed: "FT
                    // - Fatura" gives "FT".
                    String tdc1 = sqlStr(tdc.split("\\-")[0].replace(" ", ""));
                    String lin_Siva = sqlStr(cursor.getString(17).trim());
                    String lin_Civa = cursor.getString(18).trim();
                    String lin_Mem = cursor.getString(19).trim();
                    String Tot = cursor.getString(20).trim();
                    String Iva = cursor.getString(21).trim();
                    String Val1 = cursor.getString(22).trim();
                    String data = sqlStr(cursor.getString(23).trim());
                    String DadCar = sqlStr(cursor.getString(24).trim());
                    String QntEnc = sqlStr(cursor.getString(25).trim());

                    // The running totals include the current line. The first line's header insert
                    // therefore carries that line's values, and the UPDATE for each later line
                    // adds its own, so the header ends with the full totals.
                    TotalTTI = TotalTTI + Float.parseFloat(Tot.replace(",", "."));
                    TotalIva = TotalIva + Float.parseFloat(Iva.replace(",", "."));
                    TotalVal1 = TotalVal1 + Float.parseFloat(Val1.replace(",", "."));
                    Tot = String.valueOf(Float.parseFloat(Tot.replace(",", ".")));
                    Iva = String.valueOf(Float.parseFloat(Iva.replace(",", ".")));
                    Val1 = String.valueOf(Float.parseFloat(Val1.replace(",", ".")));


                    try {
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {

                            z = "Integrando Documento" + " do cliente nº " + clicod + " linha:" + LinhaNo;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");

                            //SQLServer
                            if (linha != 1) {
                                // The document key is code + SUBSTRING(serie,3,4) + str(@id,10,0).
                                // For serie "0101AB" the middle part is "01AB".
                                cab = "UPDATE DAD SET DAD_VL1=DAD_VL1+" + Val1 + ",DAD_TOT=DAD_TOT+" + Val1 + ",DAD_DEB=DAD_DEB+" + Val1 + ",DAD_CRE=DAD_CRE+" + Val1 + ",DAD_TOT2=DAD_TOT2+" + Val1 + ",DAD_IVA=DAD_IVA+" + Iva + ",DAD_TTI=DAD_TTI+" + Tot + ",DAD_MXL=DAD_MXL+1 where DAD_CHV='" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0) ;";
                            } else {
                                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                    cab = "XXX";
                                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    cab = "DECLARE @id INT ; " +
                                            "UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '" + tdc1 + "'+SUBSTRING('" + serie + "',3,4); " +
                                            "INSERT INTO DAD(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_TP1,DAD_TP2,DAD_VL1,DAD_VL2,DAD_DSC,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_CRG,DAD_DES,DAD_EXP,DAD_HRC,DAD_DTC,DAD_PDO,DAD_PGO,DAD_VNC,DAD_MOV,DAD_ACM,DAD_UTL,DAD_TER,DAD_LOJ,DAD_RET,DAD_VEN,DAD_COM,DAD_MCA,DAD_REQ,DAD_ENC,ESTADO,DAD_ORI,DAD_BAL,DAD_MEM,DAD_OBS,DAD_CUA,DAD_FTC,DAD_TEM,DAD_ULT,DAD_DOC,DAD_FIL,DAD_SES,DAD_UT2,DAD_MXL,DAD_TP3,DAD_TP4,DAD_VL3,DAD_VL4,DAD_CON,DAD_DMO,DAD_PNT,DAD_CAR,DAD_CHV,DAD_CNV,DAD_DCA,DAD_VER,DAD_RSA,DAD_DER,DAD_MOT,DAD_VGT,DAD_TOT2,DAD_NOM,DAD_MOR,DAD_CDP,dad_tdcacm,DAD_loc,dad_pai,dad_APL)" +
                                            "" + " VALUES('" + tdc1 + "'+SUBSTRING('" + serie + "',3,4),@id,'" + cliente + "','" + data + "',1,0,'" + TotalVal1 + "',0,0,'" + TotalVal1 + "','" + TotalVal1 + "','" + TotalVal1 + "',(select tdc_dcr from tdc where tdc_cod='" + tdc1 + "'),'" + TotalIva + "','" + TotalTTI + "','','','ARMAZEM',SUBSTRING('" + horas + "',1,5),'" + dia + "',1,0,'" + dia + "','C',(select tdc_acm from tdc where tdc_cod='" + tdc1 + "'),'" + vendedor + "',99,'" + loja + "',0,'" + vendedor + "',0,0,'','',9,'',0,'','',0,1,'" + horas + "','" + dtalt + "',@id,0,0,0,1,0,0,0,0,'" + DadCar + "','" + dtalt + "',0,0,'" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0),0,0,0,'COPIA DE DOCUMENTO ORIGINAL','" + dtalt + "','','','" + TotalVal1 + "','','','',0,'','',''); ";
                                }
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)" +
                                        "" + "  VALUES('" + Quantidade + "','" + Artigo + "','" + Descricao + "','" + unidade + "',0,0,'" + Tot + "','" + tdc1 + "'+SUBSTRING('" + serie + "',3,4),@id,'" + dia + "','" + lin_Siva + "',1,'" + cliente + "','" + QntEnc + "',(select tdc_acm from tdc where tdc_cod='" + tdc1 + "'),'C','" + loja + "',0,'',0,9,'" + linha + "',0,'" + unidade + "','','" + dummy + "',0,'" + Validade + "','" + dia + "','" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0),0,'',1,'','" + Lote + "','" + Tot + "','" + Val1 + "','','','" + Iva + "','E',0,'" + dtalt + "');  ";

                                lin += "INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave)" +
                                        "" + "  VALUES('" + Artigo + "','" + Descricao + "','" + Lote + "','" + Validade + "','" + Origem + "','" + Destino + "','" + Quantidade + "','" + Tipo + "',9,'" + operador + "','" + dtalt + "',newid());  ";

                                Log.e("quantidade", Quantidade);
                                Log.e("quant enc.", QntEnc);
                                // enviar quantidade e quantidade encomendada para verificar quantidade em excesso
                                if (Float.parseFloat(Quantidade) > Float.parseFloat(QntEnc)) {
                                    lin += "  INSERT into EncaMais (Chave,Artigo,QntEnc,QntPik,data,cliente,estado,dtalt,loja) " +
                                            "values ('" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + Artigo + "','" + QntEnc + "','" + Quantidade + "','" + dia + "','" + cliente + "',9,GETDATE(),SUBSTRING('" + serie + "',3,2)); ";
                                }
                            }

                            Log.e("Log", "Query CAB " + cab);
                            s.addBatch(cab);

                            Log.e("Log", "Query LININS " + lin);
                            s.addBatch(lin);

                        }
                    } catch (Exception ex) {

                        // A failure while building a line rolls the transaction back, restores
                        // auto-commit and returns, so nothing from this document is kept.
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Log.e("Log", z);
                            }
                        }

                        z = "Erro - Integração falhou na linha " + linha;
                        return z;
                    }

                } while (cursor.moveToNext());
            }

            //Comeca a fazer o batch todo
            try {
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
            }

            // The local lines are updated only when neither the line loop nor the commit failed.
            if (!z.startsWith("Erro")) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocEnt("0", clicod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
            }

            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Shows z, which doInBackground sets just before each publishProgress.
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // A successful result replaces z with the success text. Mensagem then closes the
            // screen, and the wake lock is released in both cases.
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }
            Mensagem();
            releaseWakeLock();
        }

    }


    // This class creates the sales document on the server
    private class EnviaDocVenda3BC extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            //
            JSONObject secaodocument = new JSONObject();
            JSONObject documentsc = new JSONObject();
            JSONObject arrayObj2 = new JSONObject();
            JSONArray linhascompletas = new JSONArray();
            //
            SimpleDateFormat formatdata = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String data = formatdata.format(new Date());
            SimpleDateFormat formatdata2 = new SimpleDateFormat("yyyy-MM-dd");
            String hoje = formatdata2.format(new Date());
            SimpleDateFormat formatdata3 = new SimpleDateFormat("HH:mm:ss");
            String hora = formatdata3.format(new Date());


            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);


            // Reuses a connection left open on the field, or opens a new one.
            if (con == null) {
                connectionClass = new SqlConnectionClass();
                con = connectionClass.CONN();
            }
            ps = null;
            rs = null;

            //

            if (cursor.moveToFirst()) {
                do {
                    linha = linha + 1;

                    String CODLINHA = cursor.getString(0).trim();
                    String LCODIGO = cursor.getString(1).trim();    // Artigo
                    String LDESIGN = cursor.getString(2).trim().replace('"', '"').replace("'", "''")
                            .replace("`", "").replace("\u00b4", "").trim();    // Designação do Artigo
                    String LSET = cursor.getString(3).trim();
                    String LLOTE = cursor.getString(4).trim();
                    String LARM = cursor.getString(5).trim();
                    String LLOGI = cursor.getString(6).trim();      // logistica
                    String LQTD = cursor.getString(7).trim();       // Quantidade
                    String LNCX = cursor.getString(8).trim();
                    String LCXQTD = cursor.getString(9).trim();
                    String LOBS = cursor.getString(10).trim();
                    String LLPED = cursor.getString(11).trim();
                    String LIP = cursor.getString(12).trim();
                    String LCLCD = cursor.getString(13).trim();
                    String LCLDS = cursor.getString(14).trim();
                    String LNUMFM = cursor.getString(15).trim();
                    // The series prefix is the text of column 16 before the first '-', with spaces
                    // removed; it is matched with the default series.
                    String LSERI = cursor.getString(16).trim().split("\\-")[0].replace(" ","");

                    String LLFM = cursor.getString(17).trim();
                    String LLTFM = cursor.getString(18).trim();
                    String LSTFM = cursor.getString(19).trim();
                    String LQTAORI = cursor.getString(20).trim();
                    String LPREC = cursor.getString(21).trim();
                    String LDSC = cursor.getString(22).trim();
                    String LPORI = cursor.getString(23).trim();
                    String LOPI = cursor.getString(24).trim();
                    String LPROD = cursor.getString(25).trim();
                    String LPRO = cursor.getString(31).trim();
                    String LZONA = cursor.getString(32).trim();

                    // Validar os valores numéricos da linha
                    Float.parseFloat(LQTAORI.replace(",", "."));
                    Float.parseFloat(LPREC.replace(",", "."));
                    Float.parseFloat(LDSC.replace(",", "."));


                    try {
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {

                            z = "Integrando Documento do cliente nº " + clicod + " linha:" + CODLINHA;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");

                            // Criar Query
                            if (linha == 1) {
                                // Built once, on the first line. Column 15 is parsed as a long for
                                // the number, and the work store as another. ##linhas## is a
                                // placeholder for the JSON lines, filled in after the loop.
                                SqlConnectionClass.sqlquery = "DECLARE @serie as char(4) = (select top 1 ser_def from par);\n"
                                        + "DECLARE @documento as char(2) = (SELECT top 1 ser_tdc FROM ser inner join tdc on ser_tdc=tdc_cod and inativo=0 and tdc_mov='V' WHERE ser_chv='" + LSERI.replace("'", "''") + "'+@serie);\n"
                                        + "if @documento is not null\n"
                                        + "exec [Criadoc] @documento,@serie," + Long.parseLong(LNUMFM) + "," + Long.parseLong(String.valueOf(LoginActivity.lojatrab).trim()) + ",1,'" + LPRO.replace("'", "''") + "',0,'##linhas##'\n"
                                        + "else\n"
                                        + "select 'Erro - O Documento/Serie não existe' as erro\n";
                            }

                            // Adicionar Linha

                            // criar obj json
                            JSONObject secaolinha = new JSONObject();
                            //
                            secaolinha.put("artigo", cursor.getString(1).trim());
                            // Each line sends the item from column 1 as both artigo and artpis,
                            // the quantity from column 7 and the location from column 6.
                            secaolinha.put("artpis", cursor.getString(1).trim());
                            secaolinha.put("quantidade", cursor.getString(7).trim());
                            secaolinha.put("loja", LoginActivity.lojatrab);
                            secaolinha.put("localarm", cursor.getString(6).trim());
                            secaolinha.put("preco", "-1");                      // preco a -1
                            secaolinha.put("dsclinha", "0");                    // desconto a 0
                            //
                            if (cursor.getString(4).trim().length() != 0) {
                                // existe lote
                                secaolinha.put("propriedade", cursor.getString(3).trim());
                                secaolinha.put("validade", cursor.getString(4).trim());
                            } else if (cursor.getString(3).trim().length() != 0) {
                                secaolinha.put("propriedade", cursor.getString(3).trim());
                                secaolinha.put("validade", cursor.getString(4).trim());
                            } else {
                                // sem lote
                                secaolinha.put("validade", "1900-01-01");
                            }
                            // juntar ao array de linhas
                            linhascompletas.put(secaolinha);
                            //

                        }
                    } catch (Exception msg) {
                        z = "Erro - Integração falhou na linha " + linha;
                        return z;
                    }
                } while (cursor.moveToNext());


                // adicionar ao obj json do doc
                try {
                    // adicionar as linhas
                    secaodocument.put("lines", linhascompletas);
                    // The JSON is pasted into the SQL text with its single quotes doubled, so
                    // {"lines":[...]} becomes the last argument of Criadoc.
                    SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery.replace("##linhas##", secaodocument.toString().replace("'", "''"));
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    rs = ps.executeQuery();
                    LogtoFile.add(datah.format(new Date()) + " : " + "Criando o documento : " + SqlConnectionClass.sqlquery);

                } catch (Exception e) {
                    e.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                }

                try {
                    // Each reply row with an empty erro column yields "document+series/number";
                    // otherwise the error text is used. If executeQuery failed, rs is null and the
                    // NullPointerException branch sets the message.
                    while (rs.next()) {

                        try {
                            if (rs.getString("erro").trim().length() == 0) {
                                // Documento Criado
                                z = "Documento criado com sucesso \n" + rs.getString("documento").trim() + rs.getString("serie").trim() + "/" + rs.getString("numero").trim();
                            } else {
                                // Erro
                                z = "Erro ao criar o documento.\n" + rs.getString("erro").trim();
                            }
                        } catch (Exception ex) {
                        }

                    }
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                    if (con != null) {
                        con.close();
                        // The field is nulled after closing, so the next send opens a fresh
                        // connection.
                        con = null;
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    z = "Erro ao executar a Query no Servidor";
                }
                // The local lines are updated only when no step set a message starting with
                // "Erro".
                if (z.startsWith("Erro")) {

                } else {
                    // Atualizar o estado dos registos locais
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    db.updateestadoDocEnt("0", clicod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
                }
            }
            cursor.close();
            //
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            // Plays the error or success sound, shows z and releases the wake lock. Mensagem
            // closes the screen only on success.
            if (z.startsWith("Erro")) {
                AppStatus.Wrong(ArmazemDocVendaActivity.this);
            } else {
                AppStatus.Ok(ArmazemDocVendaActivity.this);
            }
            Mensagem();
            releaseWakeLock();
        }
    }
}
