/*
 * Runs a warehouse picking screen: the operator picks or types a picking ID, then scans or types
 * article references and quantities, and each entry becomes a row in the local tabmov table with
 * tipo 'P' and destino equal to that ID. A scanned code is resolved through tabcba and tabart to a
 * description, an article id and a price or cost, and CarregaLinhas reloads and rebinds the list
 * after every change. Finalizar writes the rows to a fixed-width text file in PATH_EXPORT:
 * ExportaSQL only writes it, while ExportDatabaseCSVTask also uploads it with putftp. Apagar
 * writes the same file and then deletes the rows. Every database read assigns its SQL to the
 * static DatabaseHandler.myquery just before the matching db call, and the mode string adicao
 * decides focus moves, automatic inserts and the wake lock.
 */
package com.daldadex.comgestonline.Armazem;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.CSVWriter;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SharedPref;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONArray;

/**
 * Extends ListActivity, so getListView and setListAdapter drive the list of picking lines while
 * the rest of the screen comes from the armazem_picking_entidade layout.
 */
public class ArmazemPickingEntidadeActivity extends ListActivity {



	JSONParser jParser = new JSONParser();
	/**
	 * Rows for the remote detail view; LoadDetalhesPickingSQL replaces the list and adds a single
	 * "SEM LINHAS" row when the server returns none.
	 */
	ArrayList<HashMap<String, String>> DetalhesPicking;

    /**
     * Picking IDs fetched by LoadPickingListSQL; after binding, the field is given a fresh list
     * rather than being cleared, because the spinner adapter keeps the list it was given.
     */
    List<String> ArrayID = new ArrayList<>();

	/**
	 * Shared by Enviadados, LoadDetalhesPickingSQL and LoadPickingListSQL: each creates a new
	 * dialog here in onPreExecute and dismisses whatever this field holds in onPostExecute.
	 */
	private ProgressDialog pDialog;
	private static final String TAG_SUCCESS = "success";


	private static final String TAG_DETALHES = "detalhes";
	/**
	 * Intent extra key under which onCreate reads the starting picking code.
	 */
	private static final String TAG_PID = "pid";
	private static final String TAG_PIDLIN = "pidlin";
	private static final String TAG_REF = "ref";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_DCR = "dcr";


    // Spinner Drop down elements
    Spinner lista;

    /**
     * Static, so the value is shared by every instance. When clipik starts with "1", a new line is
     * valued at the sale price artven; otherwise it is valued at the cost artcst.
     */
    public static String clipik = "0";
    public static String lojpik = "0";
    /**
     * Set to "1" by the neutral "Sede" export button and to "0" by "Sim"; ExportDatabaseCSVTask
     * reads it to upload to ftphost2 instead of ftphost.
     */
    public static String piksede = "0";

	/**
	 * Export targets rebuilt on every export by savefile and ExportDatabaseCSVTask. ficheiro keeps
	 * the last file name, so putftp uploads exactly the file that was just written in PATH_EXPORT.
	 */
	File backupDir;
	File exportDir;
	File file;
	String ficheiro;
    /**
     * pid is the current picking ID, read again from txtIdentifier by CarregaLinhas and the button
     * handlers before use. pidlin is the row id of the line tapped in the list and is the key for
     * update and delete.
     */
    String pid,pidlin;
	/**
	 * Label of the neutral button in the Finalizar dialog. It stays empty for other connectors,
	 * and an AlertDialog does not show a button whose text is empty, so only matching connectors
	 * see the "Sede" choice.
	 */
	String strSede="";



	/**
	 * Entry mode set by the radio group: "0" Soma, "1" Reset, "2" Scanner and "3" Auto, which is
	 * the start value. Modes 0 and 1 send focus to the quantity after a reference; modes 2 and 3
	 * insert the line at once. Only mode 2 holds the wake lock. The value is also passed to
	 * insertlinhaPik with every new row.
	 */
	String adicao="3";
	/**
	 * Chooses which field the numeric keypad fills: 1 is the identifier, 2 the reference and 3 the
	 * quantity. The focus listeners set it before tecladonumerico opens.
	 */
	int posicao = 1;
	int keys = 0;
    int linhas = 0;
    /**
     * Spinner state. It is 0 before the first selection callback, 2 right after CarregaPickingList
     * installs a new adapter, and 1 once such a callback has been skipped. Only state 1 lets a
     * selection replace the typed ID and reload lines.
     */
    int init = 0;
	/**
	 * Set to 1 only while ExportaSQL.onPostExecute reloads rows, so CarregaLinhas fetches them
	 * without binding its own adapter or scheduling its reset. The value is also passed to
	 * getLinhasMov.
	 */
	int senddata = 0;
	/**
	 * Result flag for ExportaSQL. It is reset to true before savefile(0) and set to false when
	 * writing the file throws an IOException.
	 */
	boolean exportOk = true;

    /**
     * Values copied from the tapped list row. The edit dialog starts from them, and Somar adds the
     * entered amount to linqnt.
     */
    String linqnt = "0";
    String linlot = "";
    String linval = "";
	String linser = "";
	String cstlin = "0";

    /**
     * Date-picker target. Every caller here sets it to 1, which makes ondate fill inputValidade
     * and continue the entry flow.
     */
    int dt = 0;

	/**
	 * Mirrors the delete confirmation checkbox; the delete itself checks confirmCheck.isChecked()
	 * directly.
	 */
	int checked =0;


	ListView lv;
	LinearLayout lnum1,lnum2 ,lot1,lot2,lot3;
	EditText txtQnt,txtRef,txtIdentifier ,inputLote,inputValidade,inputSerie;
	ImageButton btnScan,btnFinalizar,btnApagar,btnInserelinha;
	TextView txconta,pikval;
    CheckBox chk,confirmCheck;
	RadioButton soma,reset,scan,auto;
	RadioGroup radioGroup;

    /**
     * Fetched while the activity object is being constructed, so this activity is handed over as
     * the context before onCreate runs.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Column map for the next insert or update. Every handler builds a new map instead of reusing
     * the previous one.
     */
    HashMap<String, String> queryValues;

    /**
     * Rows from the last getLinhasMov call. CarregaLinhas and ExportaSQL bind this list to the
     * list view.
     */
    ArrayList<HashMap<String, String>> list;
    /**
     * Created on the first pullWakeLock call and kept for the life of the activity.
     */
    protected PowerManager.WakeLock mWakeLock;
	ListAdapter2Cor  adapter;
	/**
	 * Gives at most three decimals, with no grouping and no trailing zeros: 2.5 * 3 gives "7.5"
	 * and 1/3 gives "0.333". The decimal mark follows the default locale, which is why results
	 * pass through replaceAll(",", ".") before they are stored.
	 */
	DecimalFormat df = new DecimalFormat("#######.###");
	JSONArray detalhes = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the picking layout; every findViewById below depends on it.
		setContentView(R.layout.armazem_picking_entidade);


		// Lifting the thread policy lets network and disk work run on the main thread. putftp is
		// called from onPostExecute, and the availability checks run in click handlers, both on
		// that thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		  }

        // An empty dbserver means the static login settings are not loaded, so they are read back
        // from preferences; otherwise the current settings are saved.
        if (LoginActivity.dbserver.length()==0)
        {
            SharedPref.getPref(this);
        }
        else
        {
            SharedPref.savePref(this);
        }
				
		Log.e("IN","Entrei");
		System.out.println("Entrei System");

		pid = "";
		 lista = (Spinner) findViewById(R.id.lista);
		 lnum1 = (LinearLayout) findViewById(R.id.lnum1);
		 lnum2 = (LinearLayout) findViewById(R.id.lnum2);
		txtQnt= (EditText) findViewById(R.id.pikinputqnt);
		txtIdentifier =(EditText)findViewById(R.id.pikinputident);
		txtRef =(EditText)findViewById(R.id.pikinputcode);

		btnFinalizar = (ImageButton)findViewById(R.id.btnFinalizar);
		btnApagar = (ImageButton)findViewById(R.id.btnApagar);
		btnScan = (ImageButton)findViewById(R.id.btnBarcode);
		btnInserelinha = (ImageButton)findViewById(R.id.btnInsere);
		txconta = (TextView)findViewById(R.id.txconta);
		pikval = (TextView)findViewById(R.id.pikval);

		radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);


		chk = (CheckBox) findViewById(R.id.chkart);
		lot1=(LinearLayout) findViewById(R.id.layLot1);
		lot2=(LinearLayout) findViewById(R.id.layLot2);
		lot3=(LinearLayout) findViewById(R.id.layLot3);

        // Connectors not starting with "3bc" get a text keyboard with capitalised words for the
        // ID; "3bc" connectors keep the layout's input type.
        if (!LoginActivity.dbconnector.startsWith("3bc"))
        {
            txtIdentifier.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }


        // Only "3bc" connectors, or "sage" connectors whose ftphost2 is longer than three
        // characters, get the "Sede" label, and with it the neutral export button.
        if (LoginActivity.dbconnector.startsWith("3bc") || (LoginActivity.dbconnector.startsWith("sage") && LoginActivity.ftphost2.trim().length() > 3)) {
            strSede = "Sede";
        }
		// The two numeric rows start hidden.
		lnum1.setVisibility(View.GONE);
        lnum2.setVisibility(View.GONE);

		inputLote = (EditText) findViewById(R.id.inputLote);
		inputValidade = (EditText) findViewById(R.id.inputValidade);
		inputSerie = (EditText) findViewById(R.id.inputSerie);

        // When checked, this box makes lot and expiry required in lancaref and visible in the row
        // edit dialog.
        chk.setText("Todos");

        // The listener is empty because the checkbox state is read where it is needed, not tracked
        // here.
        chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });

		// Consumes long presses on the running total so they trigger nothing else.
		txconta.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
		        return true;
		    }
		});


		///////////////////////////////////////////////////////////////////
		///////////////////////////////////////////////////////////////////
		// Evento TAG ID focus change
		///////////////////////////////////////////////////////////////////
		///////////////////////////////////////////////////////////////////


		txtIdentifier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    // Leaving the ID field with text reloads the spinner and the lines; for "3bc"
		    // connectors the ID must also be at most six characters. A longer "3bc" ID is cleared
		    // with an error sound, and an empty one only warns; in both cases focus is sent back.
		    // Example: with a "3bc" connector, "123456" reloads on leaving the field, while
		    // "1234567" is cleared. Gaining focus never reloads. posicao returns to 1 whatever the
		    // branch.
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {

                Log.e("Op","1");
				Log.e("Lista1",txtIdentifier.getText().toString().trim());

		        if (!hasFocus && txtIdentifier.getText().toString().length() > 0 && (!LoginActivity.dbconnector.startsWith("3bc") || (LoginActivity.dbconnector.startsWith("3bc") && txtIdentifier.getText().toString().length() <= 6))) {

                    CarregaPickingList();
                    Log.e("Op","2");

		        }
		        else
		        {
                    Log.e("Op","3");
                    if (txtIdentifier.getText().toString().trim().length()>6 && LoginActivity.dbconnector.startsWith("3bc"))
                    {
                        txtIdentifier.setText("");
                        Toast.makeText(getApplicationContext(),"Picking ID Inválido.",Toast.LENGTH_LONG).show();
                        // The focus request is deferred by 200 ms so it runs after the focus move
                        // that fired this callback has finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtIdentifier.requestFocus();
                            }
                        }, 200L);
                        AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
                    }
                    else
                    {
                        if ( txtIdentifier.getText().toString().trim().length()==0)
                        {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    txtIdentifier.requestFocus();
                                }
                            }, 200L);

							Toast.makeText(getApplicationContext(),"Falta preencher o Picking ID.",Toast.LENGTH_LONG).show();

                        }
                    }


		        }
                posicao =1;
		    }
		});

		// Enter in the ID field reloads at once instead of waiting for focus to leave. An empty ID
		// keeps focus and leaves the key unconsumed. Soft-keyboard IME actions arrive with a null
		// event and are not handled; only a hardware or scanner Enter key-down counts.
		txtIdentifier.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {


                    Log.e("Op","4");
                    if ( txtIdentifier.getText().toString().trim().length()==0)
                    {
                        Log.e("Op","5");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtIdentifier.requestFocus();
                            }
                        }, 200L);
                        return false;
                    }
                    else
                    {

                        Log.e("Op","6");
                        CarregaPickingList();
                        return true;
                    }

		        }

                Log.e("Op","7");
		        return false;
		    }
		});


        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // Lista de Pikings Pendentes - selecao
        ///////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////


        lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {


                // A Spinner fires onItemSelected once each time a new adapter is laid out. The init
                // flag skips that call, so the default item does not overwrite the typed Picking ID
                // or reload lines; init 2 (set by CarregaPickingList) also leaves the focus alone.
                if (init == 1)
                {
                    Log.e("Init","1");
                        if (lista.getSelectedItem().toString().trim().length()>0)
                        {
                            Log.e("Init","2");
                            txtIdentifier.setText(lista.getSelectedItem().toString().trim());
                        }
                        CarregaLinhas();

                }
                else
                {
                    if (init == 0) txtIdentifier.requestFocus();
                    init =1;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ///////////////////////////////////////////////////////////


        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // Evento Editext Qnt focus change
        ///////////////////////////////////////////////////////////////////


        final Context context = this;
        // When the quantity gains focus with no reference, focus is bounced back to the reference.
        // With a reference, the soft keyboard is hidden and the numeric keypad opens in quantity
        // mode, and confirming the keypad inserts the line.
        txtQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
                    if (txtRef.getText().toString().trim().length() == 0 ) {

                        // Posted so the focus change runs after this listener returns, not inside
                        // it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                txtRef.setText("");
                                txtRef.requestFocus();
                            }
                        });

                    }
                    else
					{
                        posicao = 3;
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
                        tecladonumerico();
                    }
				}
			}
		});

        // Enter on the quantity inserts the line only when ID, reference and quantity are all
        // filled; otherwise it warns and still consumes the key.
        txtQnt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // First lets check if we have DOC, REF and QNT
                    if (txtIdentifier.getText().toString().length() != 0 && txtRef.getText().toString().length() != 0 && txtQnt.getText().toString().length() != 0) {

                        // verifica se qnt é demasiadoa longa mais de 5 digitos
                        if (txtQnt.getText().toString().length() > 5) {
                            // More than five characters is rejected before the insert: "12.50"
                            // passes, while "123456" is selected for retyping.
                            txtQnt.selectAll();
                            Toast.makeText(getApplicationContext(), "Quantidade invalida", Toast.LENGTH_LONG).show();
                            return true;
                        }

                        // chama srcripts para inserir linha
                        btnInserelinha.performClick();

                        // performClick has run the insert synchronously, so the line is already
                        // stored. Clearing and refocusing the reference is posted to run after the
                        // current key event completes.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                txtRef.setText("");
                                txtRef.requestFocus();
                            }
                        });


                        return true;

                    } else {
                        Toast.makeText(getApplicationContext(), "Falta preencher informação.", Toast.LENGTH_LONG).show();
                        return true;
                    }

                }

                return false;
            }
        });


        ///////////////////////////////////////////////////////////

        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // Evento Editext Ref Focus Change
        ///////////////////////////////////////////////////////////////

        txtRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {

                    // Selecting all lets the next scan replace the previous reference instead of
                    // being appended to it. posicao 2 points the keypad at this field.
                    txtRef.selectAll();
                    posicao = 2;

                }
            }
        });


        // Enter on the reference runs the lookup and focus flow in lancaref.
        txtRef.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    lancaref();
                    return true;

                }

                return false;
            }
        });



         ///////////////////////////////////////////////////////////

         ///////////////////////////////////////////////////////////////////
         ///////////////////////////////////////////////////////////////////
         // Evento Editext Lote Enter
         ///////////////////////////////////////////////////////////////

         inputLote.setOnEditorActionListener(new TextView.OnEditorActionListener() {

             // Enter in the lot field is consumed, so it neither moves focus nor reaches other
             // handlers; the posted runnable has no body.
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // If the event is a key-down event on the "enter" button
                 if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                     
                     
                 	
                     new Handler().post(new Runnable() {
                         @Override
                         public void run() {
                         }
                     });       
                 	
                 	
                 	               
                     return true;

                 }
                 return false;
             }
         });


         ///////////////////////////////////////////////////////////

         ///////////////////////////////////////////////////////////////////
         ///////////////////////////////////////////////////////////////////
         // Evento Editext Serie Enter
         ///////////////////////////////////////////////////////////////

         inputSerie.setOnEditorActionListener(new TextView.OnEditorActionListener() {

             // The serial field is handled like the lot field: Enter is consumed and nothing else
             // happens.
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // If the event is a key-down event on the "enter" button
                 if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                     


                     new Handler().post(new Runnable() {
                         @Override
                         public void run() {
                         }
                     });
                     
                     
                 	               
                     return true;

                 }
                 return false;
             }
         });


         ///////////////////////////////////////////////////////////
         ///////////////////////////////////////////////////////////////////
         ///////////////////////////////////////////////////////////////////
         // Evento Editext Validade Focus Change
         ///////////////////////////////////////////////////////////////


         inputValidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             // Focusing the expiry field opens a date picker instead of taking typed text. dt 1
             // makes the chosen date continue the entry flow.
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus)
                 {
                     dt = 1;
                     showDatePicker();
                 }
             }
         });


         ///////////////////////////////////////////////////////////


		///////////////////////////////////////////////////////////////////
		///////////////////////////////////////////////////////////////////
		// Evento Scan Barcode
		///////////////////////////////////////////////////////////////////



		btnScan.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
	             		        
				// The scanner needs the camera permission. Without it, only a message is shown and
				// no permission request is made. ASSUME_GS1 is passed to the scanner, and the
				// result comes back through onActivityResult.
				if (ContextCompat.checkSelfPermission(ArmazemPickingEntidadeActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(ArmazemPickingEntidadeActivity.this);
                    scanIntegrator.addExtra("ASSUME_GS1", true);
                    scanIntegrator.initiateScan();
                }else{
                    AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\n" +
                            "Poderá fazer isso nas definições do Android.");
                }
	
	    }
	  });
	
		
		btnFinalizar.setOnClickListener(new View.OnClickListener() {

			// Finalizar reads the ID from the field and then counts its lines. With none it only
			// shows a toast; otherwise it asks whether and where to export.
			public void onClick(View view) {

		           Log.d("pid enviado:",pid);
		    		pid = txtIdentifier.getText().toString();

                    // Same selection as CarregaLinhas, used here only for its row count.
                    DatabaseHandler.myquery ="SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " order by cast(tabmov.id as REAL) DESC ";
                    if (db.getrowCount() > 0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ArmazemPickingEntidadeActivity.this);

                        alert.setTitle("Finalizar / Exportar ?");
                        alert.setMessage("Deseja Enviar para Servidor?\r\nPara exportar para FTP, o mesmo deverá estar configurado.");
                        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Log.d("AlertDialog", "Positive");

                                // "3bc" connectors need the server, and other connectors need FTP
                                // on ftphost. Without the matching one, nothing is exported and a
                                // toast explains why.
                                if ((AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isServerAvailable() && LoginActivity.dbconnector.startsWith("3bc")) || (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.ftphost) && !LoginActivity.dbconnector.startsWith("3bc"))) {

                                    // The current orientation is locked so that rotating during
                                    // the export does not recreate the activity under the running
                                    // task and its dialog. LoginActivity.portrait records it for
                                    // the task to apply again when finished.
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        LoginActivity.portrait = 1;
                                    } else {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        LoginActivity.portrait = 0;
                                    }
                                    // Each export takes one wake lock reference, which the task's
                                    // onPostExecute releases.
                                    pullWakeLock();
                                    piksede = "0";
                                    // "3bc" connectors only write the file, through ExportaSQL.
                                    // The rest write and upload it through ExportDatabaseCSVTask.
                                    if (LoginActivity.dbconnector.startsWith("3bc")) {

                                        new ExportaSQL().execute();
                                    } else {
                                        new ExportDatabaseCSVTask().execute();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        alert.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Negative");
                            }
                        });

                        // The Sede button exports with piksede "1" for connectors starting with
                        // "3bcsql" or "sage"; for any other "3bc" connector it only logs.
                        // ExportaSQL does not read piksede, so the flag changes only the upload
                        // host chosen by ExportDatabaseCSVTask.
                        alert.setNeutralButton(strSede, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage")) {
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        LoginActivity.portrait = 1;
                                    } else {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        LoginActivity.portrait = 0;
                                    }
                                    pullWakeLock();

                                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                                        piksede = "1";
                                        new ExportaSQL().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                        piksede = "1";
                                        new ExportDatabaseCSVTask().execute();
                                    }
                                }
                                Log.d("AlertDialog", "Neutral");
                            }
                        });

                        alert.show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Este Picking não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                    }

			}
		
	 });


	
		
		btnApagar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
			
			// Apagar acts on the ID in the field and refuses an empty one.
			pid = txtIdentifier.getText().toString();
	           Log.d("pid enviado:",pid);


	          if (pid.length()>0)
	        	{
                    // The dialog carries a checkbox that must be ticked for the delete to run.
                    LayoutInflater inflater = LayoutInflater.from(ArmazemPickingEntidadeActivity.this);
                    View subView = inflater.inflate(R.layout.dialog_checkbox, null);
                    confirmCheck = (CheckBox) subView.findViewById(R.id.c1);

                    confirmCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            if(isChecked){
                                checked = 1;
                            }else{
                                checked = 0;
                            }

                        }
                    });

					AlertDialog.Builder builder = new AlertDialog.Builder(ArmazemPickingEntidadeActivity.this);
                    builder.setTitle("Comfirmar execução?");
                    builder.setView(subView);

                    builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The buttons are fetched after show(), since AlertDialog.getButton returns
                    // null before the dialog is shown. Replacing their click listeners means the
                    // dialog closes only through the explicit dismiss calls below.
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When ticked, savefile(1) writes the lines to a text file and then
                            // deletes them from tabmov; the ID is then cleared and the spinner and
                            // list are reloaded. When unticked, the operation is cancelled with a
                            // toast.
                            if(confirmCheck.isChecked()){
                                savefile(1);
                                txtIdentifier.setText("");
                                CarregaPickingList();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Operação Cancelada.",Toast.LENGTH_LONG).show();
                            }

                            dialog.dismiss();
                        }
                    });
                    Button ok2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    ok2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });




	        	}
	        	else
	        	{
					Toast.makeText(getApplicationContext(), "Erro. Codigo de Documento Vazio", Toast.LENGTH_LONG).show();


	        	}
	    }
	  });
	

		
		btnInserelinha.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Inserts one line. ID, quantity and reference are checked in that order, and the
				// first empty one stops the insert with a warning and an error sound. Commas in
				// the quantity become dots, so "1,5" is stored as "1.5".
				pid = txtIdentifier.getText().toString().trim();

				String ref = txtRef.getText().toString().trim();
				String qnt = txtQnt.getText().toString().trim().replaceAll(",",".");

                String pref;

				try{
					if (pid.length() == 0 ){

						Toast.makeText(getApplicationContext(), "Introduza o Identificador", Toast.LENGTH_LONG).show();
                        AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
								return;
						}
					} catch(NullPointerException e){
						e.printStackTrace();
					}
                try{
                    if (qnt.length() == 0 ){
                        Toast.makeText(getApplicationContext(), "Introduza a quantidade", Toast.LENGTH_LONG).show();
                        AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
                        return;
                    }
                } catch(NullPointerException e){
                    e.printStackTrace();
                }

                try{
                    if (ref.length() == 0 ){

                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
                        return;
                    }
                } catch(NullPointerException e){
                    e.printStackTrace();
                }

				// The reference is stripped of scanner characters and, when longer than 15
				// characters, parsed as a GS1 element string. Parsed values are read from the
				// static GS1Code128Data.data map, and later keys win: "02" overrides "01" for the
				// reference, "230" overrides "10" for the lot, and "15" overrides "17" for the
				// expiry. "21" fills the serial.
				String cp = txtRef.getText().toString().trim();
                cp = AppStatus.removeScanchr(cp);
                txtRef.setText(cp);
                if (cp.trim().length()>15)
                {
                    new GS1Code128Data(cp, '\f');

                    if (GS1Code128Data.data.containsKey("01")) {
                        txtRef.setText(GS1Code128Data.data.get("01"));
                        ref = txtRef.getText().toString().trim();
                    }

                    if (GS1Code128Data.data.containsKey("02")) {
                        txtRef.setText(GS1Code128Data.data.get("02"));
                        ref = txtRef.getText().toString().trim();
                    }

                    if (GS1Code128Data.data.containsKey("10")) {
                        inputLote.setText(GS1Code128Data.data.get("10"));

                    }

                    if (GS1Code128Data.data.containsKey("230")) {
                        inputLote.setText(GS1Code128Data.data.get("230"));
                    }


                    if (GS1Code128Data.data.containsKey("17")) {
                        inputValidade.setText(GS1Code128Data.data.get("17"));
                    }
                    if (GS1Code128Data.data.containsKey("15")) {
                        inputValidade.setText(GS1Code128Data.data.get("15"));
                    }


                    if (GS1Code128Data.data.containsKey("3102")) {

                    }


                    if (GS1Code128Data.data.containsKey("3103")) {

                    }

                    if (GS1Code128Data.data.containsKey("21")) {
                        inputSerie.setText(GS1Code128Data.data.get("21"));
                    }

                    if (GS1Code128Data.data.containsKey("30")) {

                    }


                }



                // dcr and pref default to the reference and are replaced when an article is found.
                // cbash and cbasl are prefix forms used only when LoginActivity.cortam starts with
                // "S": a nine-character "ABC12345X" gives "ABC1234" and "ABC12345". A reference of
                // exactly 14 characters uses its first eight characters for cbash instead of
                // seven. In all other cases both prefixes equal the reference.
                String dcr = ref.trim();
                pref = ref.trim();
				String cbash=ref.trim();
				String cbasl=ref.trim();
                if (cbash.length()>6 && LoginActivity.cortam.startsWith("S"))
                {
					cbash=cbash.substring(0,7);
				}
				if (cbasl.length()>7 && LoginActivity.cortam.startsWith("S"))
				{
					cbasl=cbasl.substring(0,8);
				}


                if (ref.trim().length()==14 && LoginActivity.cortam.startsWith("S"))
                {
					cbash=ref.trim().substring(0,8);
				}

                // The code table tabcba is searched in this profile for the full reference or
                // either prefix. LIKE without wildcards works as a case-insensitive match for
                // ASCII text in SQLite. A hit supplies the article id in cbaref.
                DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba " +
                        "WHERE tabcba.dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and (pidcba LIKE " + sqlLiteral(ref.trim()) + " or pidcba LIKE " + sqlLiteral(cbash) + " or pidcba LIKE " + sqlLiteral(cbasl) + " )  ";
                Log.e("Query",DatabaseHandler.myquery);
                HashMap<String, String> cbaLido = db.getCbaDetails();
                if (cbaLido.size() != 0) {
                    pref = cbaLido.get("cbaref");
                }
                if (pref != ref )
                {
                    // Looks up the active article, with inativo 0, whose id matches pref.
                    DatabaseHandler.myquery = "SELECT * FROM tabart " +
                            "WHERE tabart.dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and " +
                            "(pidart LIKE " + sqlLiteral(pref.trim()) + " )  ";
                }
                else {
                    // Searches active articles by id, or by the artcbp column using the full
                    // reference and both prefixes.
                    DatabaseHandler.myquery = "SELECT * FROM tabart " +
                            "WHERE tabart.dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and " +
                            "(pidart LIKE " + sqlLiteral(ref.trim()) + " or artcbp LIKE " + sqlLiteral(ref.trim()) + " or artcbp LIKE " + sqlLiteral(cbash) + " or artcbp LIKE " + sqlLiteral(cbasl) + " )  ";


                }
                Log.e("Query",DatabaseHandler.myquery);
				HashMap<String, String> product = db.getProductDetails();
				String valprod = "0";
				String custo = "0";
				// A found article supplies the description, id, sale price and cost, and plays the
				// success sound. Otherwise a beep plays, but the line is still inserted under the
				// typed reference with price and cost "0".
				if (product.size() != 0) {
					dcr = product.get("artdcr");
                    pref = product.get("pidart");
                    valprod = product.get("artven");
					custo = product.get("artcst");

                    AppStatus.Ok(ArmazemPickingEntidadeActivity.this);

				}
                else
                {
                    AppStatus.Beep(ArmazemPickingEntidadeActivity.this);
                }


				queryValues = new HashMap<String, String>();


				String lote = inputLote.getText().toString().trim();
				String val = inputValidade.getText().toString().trim();
				String serie = inputSerie.getText().toString().trim();

				String strTot = "0";

				// The total is unit value * quantity, formatted by df. With clipik "1" the unit
				// value is artven; otherwise it is artcst. Example: cost "2.5" and quantity "3"
				// give "7.5". A negative value or quantity leaves the total at "0".
				if (ArmazemPickingEntidadeActivity.clipik.startsWith("1"))
				{
					if (Float.parseFloat(valprod) >= 0 && Float.parseFloat(qnt) >= 0) {
						strTot = String.valueOf(df.format(Float.parseFloat(valprod) * Float.parseFloat(qnt)));
					}

					queryValues.put("valtotal",strTot.trim().replaceAll(",","."));
					queryValues.put("custo",valprod.trim().replaceAll(",","."));
				}
				else
				{
					if (Float.parseFloat(custo) >= 0 && Float.parseFloat(qnt) >= 0) {
						strTot = String.valueOf(df.format(Float.parseFloat(custo) * Float.parseFloat(qnt)));
					}

					queryValues.put("valtotal",strTot.trim().replaceAll(",","."));
					queryValues.put("custo",custo.trim().replaceAll(",","."));
				}



				// artigo keeps the code as read, and referencia holds the resolved article id.
				// tipo "P" and destino equal to the ID are the keys that CarregaLinhas, savefile
				// and the delete calls select on.
				queryValues.put("artigo", ref.trim());
				queryValues.put("descricao", dcr.trim());
				queryValues.put("lote", lote.trim());
				queryValues.put("validade", val.trim());
				queryValues.put("origem", "Picking");
				queryValues.put("destino", pid.trim());

				queryValues.put("quantidade", qnt.trim().replaceAll(",","."));
				queryValues.put("tipo", "P");
				queryValues.put("estado", "9");
				queryValues.put("operador", LoginActivity.dbvendedor);
				queryValues.put("dbprofile",LoginActivity.dbprofile);
				queryValues.put("referencia", pref.trim());
				queryValues.put("nserie", serie.trim());
                queryValues.put("qntcxa", "1");
                queryValues.put("entidade", "0");


                // The current mode in adicao is passed along with the row.
                db.insertlinhaPik(queryValues,adicao,"PE",0);

                // The reload shows the new line and, after 200 ms, resets the quantity to 1 and
                // clears reference, lot and expiry.
                CarregaLinhas();

					// The soft keyboard is hidden only when some view holds focus, since
					// getCurrentFocus can return null.
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    
			}

		});
		
		

	

		// --- Radio Button Soma Reset Change
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	// Each mode resets the quantity to 1, clears and focuses the reference, and shows its
        	// name. The wake lock is taken only when entering Scanner from another mode and
        	// released only when leaving it, so acquire and release stay paired on the
        	// reference-counted lock.
        	@Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.soma){

                	
                	 if (adicao.startsWith("2"))
               		  {
               		  	releaseWakeLock();
               		  }

                    adicao = "0";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();
                    Toast.makeText(getApplicationContext(), "Soma", Toast.LENGTH_SHORT).show();
                }
                else if (checkedId == R.id.reset) {

                
                	 if (adicao.startsWith("2"))
              		  {
              		  	releaseWakeLock();
              		  }
                	
                	
                	
                    adicao = "1";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();
                    Toast.makeText(getApplicationContext(), "Reset", Toast.LENGTH_SHORT).show();
                }
                else if (checkedId == R.id.scan) {
                	
                	
               	  if (!adicao.startsWith("2"))
             		  {
             		  	pullWakeLock();
             		  }

                    adicao = "2";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();
                    Toast.makeText(getApplicationContext(), "Scanner", Toast.LENGTH_SHORT).show();
                }
                else
                {
                	 if (adicao.startsWith("2"))
            		  {
            		  	releaseWakeLock();
            		  }
                	 
                	 
                    adicao = "3";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();
                    Toast.makeText(getApplicationContext(), "Auto", Toast.LENGTH_SHORT).show();
     
                }
            }
        });

		 
		// recebemos o Codigo do picking no intent
		pid = getIntent().getStringExtra(TAG_PID);

		System.out.println(pid);
		System.out.println("Picking");

		// hashmap para o listview
		DetalhesPicking = new ArrayList<HashMap<String, String>>();


        // Fills the spinner with stored picking IDs and loads the lines for the ID field. On the
        // way, CarregaLinhas reloads pid from that field, replacing the value read from the
        // intent.
        CarregaPickingList();

                
       
		// "1" is the default quantity, and focus starts on the ID.
		txtQnt.setText("1");
		txtRef.setText("");
		txtIdentifier.requestFocus();


		


	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	// Evento Clique linha do Listview
	///////////////////////////////////////////////////////////////////


		 lv = getListView();

		   // Tapping a line reads its values back from the row views. codbar shows the row id
		   // because CarregaLinhas maps "id" to it.
		   lv.setFastScrollEnabled(true);
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(final AdapterView<?> parent, View view,
			            final int position, final long id) {
		        	
		        	TextView tlin = (TextView) view.findViewById(R.id.codbar);
		        	pidlin = tlin.getText().toString();


                    TextView tlqnt = (TextView) view.findViewById(R.id.qnt);
                    linqnt = tlqnt.getText().toString();


                    TextView llot = (TextView) view.findViewById(R.id.lote);
                    linlot = llot.getText().toString();


                    TextView lval = (TextView) view.findViewById(R.id.validade);
                    linval = lval.getText().toString();

                    TextView lcst = (TextView) view.findViewById(R.id.cst);
                    cstlin = lcst.getText().toString();

					TextView lser = (TextView) view.findViewById(R.id.nserie);
					linser = lser.getText().toString();
		        	
            		// A row id of "*" marks a line that can no longer be edited: "12" or "7" open
            		// the dialog, while a lone "*" shows the toast. Only a single-character "*" is
            		// blocked; any longer id opens the dialog.
            		if (pidlin.length() > 1 || (pidlin.length() == 1 && !pidlin.startsWith("*")))
            		{
        	        	LayoutInflater li = LayoutInflater.from(ArmazemPickingEntidadeActivity.this);
        	        	View subView = li.inflate(R.layout.dialog_pikqntlotval, null);
        	        	
        	        	final EditText dquantidade = (EditText) subView.findViewById(R.id.dquantidade);
                        final EditText dlote = (EditText) subView.findViewById(R.id.dlote);
                        final EditText dvalidade = (EditText) subView.findViewById(R.id.dvalidade);
                        final EditText dnserie = (EditText) subView.findViewById(R.id.dnserie);
                        final EditText dpunit = (EditText) subView.findViewById(R.id.dpunit);
                        // The unit value field stays hidden but is prefilled with the row's cost.
                        // Totals below therefore use that cost, and an empty value counts as 0.
                        dpunit.setVisibility(View.GONE);
                         

                        if (!chk.isChecked())
                        {
                            dlote.setVisibility(View.GONE);
                            dvalidade.setVisibility(View.GONE);
                        }

        	        	dquantidade.setHint("Quantidade");
                        dlote.setHint("Lote");
                        dvalidade.setHint("Validade");

                        dlote.setText(linlot);
                        dvalidade.setText(linval);
						dnserie.setText(linser);

                        dpunit.setHint("Valor Unit.");
                        dpunit.setText(cstlin);

        	    		AlertDialog.Builder alert = new AlertDialog.Builder(ArmazemPickingEntidadeActivity.this);

        	    		alert.setTitle("Eliminar / Alterar / Somar ?");
                        alert.setView(subView);
        	    		alert.setPositiveButton("Somar", new DialogInterface.OnClickListener() {
        	    		public void onClick(DialogInterface dialog, int whichButton) {


        	    		// Somar adds the entered amount to the line: an existing "2" plus "3"
        	    		// gives "5", and with unit value "1.5" the total becomes "7.5". Only
        	    		// amounts of one to five characters are accepted; any other length just
        	    		// shows a toast. This local formatter allows five integer places.
        	    		DecimalFormat df = new DecimalFormat("#####.###");

                            String strQnt =dquantidade.getText().toString().trim();
                            String strPunit = dpunit.getText().toString().trim();
                                if (strPunit.length()==0) { strPunit="0"; }

        	    		if (strQnt.length() > 0 && strQnt.length() < 6) {
        	    			
        	    			
        	    			String novaqnt = String.valueOf(df.format(Float.parseFloat(linqnt.trim().replaceAll(",","."))+ Float.parseFloat(strQnt.trim().replaceAll(",",".")))).replaceAll(",",".");

                            String novototal = String.valueOf(df.format(Float.parseFloat(novaqnt.trim())* Float.parseFloat(strPunit.trim().replaceAll(",","."))));

                            queryValues = new HashMap<String, String>();

                            queryValues.put("origem", "Picking");
                            queryValues.put("destino", pid.trim());

                            queryValues.put("quantidade", novaqnt.trim().replaceAll(",","."));

                            queryValues.put("lote", dlote.getText().toString().trim());
                            queryValues.put("validade", dvalidade.getText().toString().trim());
							queryValues.put("nserie", dnserie.getText().toString().trim());
                            queryValues.put("caixa", "");

                            queryValues.put("custo", strPunit.trim().replaceAll(",","."));

                            queryValues.put("tipo", "P");
                            queryValues.put("estado", "9");
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile",LoginActivity.dbprofile);

                            queryValues.put("valtotal", novototal.trim().replaceAll(",","."));

                            // Updates only the line whose id is pidlin.
                            db.alteralinhaPik(queryValues,pidlin);
        	    			
        	            	CarregaLinhas();
        	    		}
        	    		else
        	    		{
        	    			Toast.makeText(getApplicationContext(), "Quantidade inválida.", Toast.LENGTH_LONG).show();
        	    			
        	    		}
        	    		}});
        	    		
        	    		
     


        	    		 
        	    		 
        	    		    		alert.setNeutralButton("Alterar", new DialogInterface.OnClickListener() {
        		        	    		public void onClick(DialogInterface dialog, int whichButton) {

                                            String strQnt =dquantidade.getText().toString().trim();
                                            String strPunit = dpunit.getText().toString().trim();
                                                if (strPunit.length()==0) { strPunit="0"; }


        		        	    			// Alterar keeps the old quantity unless an amount of
        		        	    			// one to five characters was entered, which then
        		        	    			// replaces it. Lot, expiry and serial are always
        		        	    			// overwritten with the dialog values, and the total is
        		        	    			// recomputed from the kept or new quantity.
        		        	    			String novaqnt = linqnt.trim();
        		        	    			if (strQnt.length() > 0 && strQnt.length() < 6) {
        		        	    			novaqnt= dquantidade.getText().toString().trim().replaceAll(",",".");
        		        	    			}

                                            // Uses the field formatter df, with seven integer
                                            // places.
                                            String novototal = String.valueOf(df.format(Float.parseFloat(novaqnt.trim())* Float.parseFloat(strPunit.trim().replaceAll(",","."))));

                                            queryValues = new HashMap<String, String>();

                                            queryValues.put("origem", "Picking");
                                            queryValues.put("destino", pid.trim());

                                            queryValues.put("quantidade", novaqnt.trim().replaceAll(",","."));

                                            queryValues.put("lote", dlote.getText().toString().trim());
                                            queryValues.put("validade", dvalidade.getText().toString().trim());
											queryValues.put("nserie", dnserie.getText().toString().trim());
                                            queryValues.put("caixa", "");

                                            queryValues.put("custo", strPunit.trim().replaceAll(",","."));

                                            queryValues.put("tipo", "P");
                                            queryValues.put("estado", "9");
                                            queryValues.put("operador", LoginActivity.dbvendedor);
                                            queryValues.put("dbprofile",LoginActivity.dbprofile);

                                            queryValues.put("valtotal", novototal.trim().replaceAll(",","."));

                                            db.alteralinhaPik(queryValues,pidlin);
        		        	    			
        		        	            		CarregaLinhas();
        		        	    		}});
        		        	    		
        		        	    		alert.setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
        		        	    		public void onClick(DialogInterface dialog, int whichButton) {
        		        	    			
        		        	    			// Deletes only the tapped line of this picking in the
        		        	    			// current profile.
        		        	    			db.deletelinhaMov(LoginActivity.dbprofile,pid, pidlin);
        		        	    			
        			            		  	CarregaLinhas();
        		        	    		}});
        		        	    		
        	    		
        	    		
        	    		alert.show();
        		        
            		}
            		else
            		{
            			Toast.makeText(getApplicationContext(), "Não pode Eliminar. Documento já integrado.", Toast.LENGTH_LONG).show();
            		}
		        	
		        }
		    });




	}

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Opens the on-screen numeric keypad labelled for the field in posicao. Confirming fills that
     * field: an ID reloads its lines and moves to the reference, a reference keeps focus, and a
     * quantity inserts the line at once. Cancelling only shows a toast. Both callbacks return
     * null.
     */
    private void tecladonumerico() {

        NumPadActivity numpad = new NumPadActivity();
        if(posicao==1)
        {
            numpad.setAdditionalText("Identificador");
        }
        else   if(posicao==2)
        {
            numpad.setAdditionalText("Referencia");
        }
        else  if(posicao==3)
        {
            numpad.setAdditionalText("Quantidade");
        }

        numpad.show(ArmazemPickingEntidadeActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface()

        {

            public String numPadInputValue(String value) {

                if(posicao==1)
                {
                    txtIdentifier.setText(value);
                    CarregaLinhas();
                    txtRef.requestFocus();

                }
                else   if(posicao==2)
                {
                    txtRef.setText(value);
                    txtRef.requestFocus();
                }
                else  if(posicao==3)
                {
                    txtQnt.setText(value);
                    btnInserelinha.performClick();
                }

                return null;
            }
            public String numPadCanceled() {
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                return null;
            }
        });
    }


        private void lancaref() {
        Log.e("Add",adicao);

			if (txtIdentifier.getText().toString().length() == 0 )
            {
				Toast.makeText(getApplicationContext(), "Falta preencher o Codigo do Picking.",Toast.LENGTH_LONG).show();
                AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtIdentifier.requestFocus();
                    }
                }, 200L);
            }



            if (txtRef.getText().toString().length() == 0 )
            {
				Toast.makeText(getApplicationContext(), "Falta preencher a Referência.", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtRef.selectAll();
					}
				}, 200L);
            }
            else
            {

                // Decodes the same keys as the insert, and also sets the quantity from "3102" or
                // "3103", divided by 100 and 1000: "001250" gives 12.5 and 1.25. A code of 15
                // characters or fewer clears lot and expiry, so values from a previous scan are
                // not reused.
                String cp = txtRef.getText().toString().trim();
                cp = AppStatus.removeScanchr(cp);
                txtRef.setText(cp);
                if (cp.trim().length()>15)
                {
                    new GS1Code128Data(cp, '\f');

                    if (GS1Code128Data.data.containsKey("01")) {
                        txtRef.setText(GS1Code128Data.data.get("01"));
                    }

                    if (GS1Code128Data.data.containsKey("02")) {
                        txtRef.setText(GS1Code128Data.data.get("02"));
                    }

                    if (GS1Code128Data.data.containsKey("10")) {
                        inputLote.setText(GS1Code128Data.data.get("10"));

                    }

                    if (GS1Code128Data.data.containsKey("230")) {
                        inputLote.setText(GS1Code128Data.data.get("230"));
                    }


                    if (GS1Code128Data.data.containsKey("17")) {
                        inputValidade.setText(GS1Code128Data.data.get("17"));
                    }
                    if (GS1Code128Data.data.containsKey("15")) {
                        inputValidade.setText(GS1Code128Data.data.get("15"));
                    }


                    if (GS1Code128Data.data.containsKey("3102")) {
                        txtQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3102")) / 100));
                    }


                    if (GS1Code128Data.data.containsKey("3103")) {
                        txtQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3103")) / 1000));
                    }

                    if (GS1Code128Data.data.containsKey("21")) {
                    }

                    if (GS1Code128Data.data.containsKey("30")) {
                    }

                }
                else
                {
                    inputLote.setText("");
                    inputValidade.setText("");
                }

                // Sums the quantity already picked for this reference, matched as code or article
                // id, with this lot in this picking. The sum is shown in txconta.
                DatabaseHandler.myquery = "select sum(quantidade) as qnt from tabmov where (artigo=" + sqlLiteral(txtRef.getText().toString().trim()) + " or referencia=" + sqlLiteral(txtRef.getText().toString().trim()) + ") and lote=" + sqlLiteral(inputLote.getText().toString().trim()) + " and tipo='P' and destino=" + sqlLiteral(txtIdentifier.getText().toString().trim()) + " and dbprofile=" + sqlLiteral(LoginActivity.dbprofile) + " ";
                Log.e("Query",DatabaseHandler.myquery);
                HashMap<String, String> report  = db.getSumQntPik();
                String qntatual = "0";
                if (report.size() != 0) {
                    qntatual=report.get("qnt");
                }

                txconta.setText(qntatual);

                if (chk.isChecked())
                {

                    if (inputLote.getText().toString().length() ==0)
                    {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputLote.requestFocus();
                            }
                        }, 200L);


                    }
                    else
                    {

                        if (inputValidade.getText().toString().length() ==0)
                        {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputValidade.requestFocus();
                                }
                            }, 200L);
                        }

                        else
                        {

                            if (adicao.startsWith("0") || adicao.startsWith("1"))
                            {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        txtQnt.requestFocus();

                                    }
                                }, 200L);

                            }
                            else
                            {
                                new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnInserelinha.requestFocus();
                            }
                        }, 200L);
                            }
                        }
                    }

                }
                else
                {

                    if (adicao.startsWith("0") || adicao.startsWith("1"))
                    {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtQnt.requestFocus();
                            }
                        }, 200L);

                    }
                    else
                    {

                        btnInserelinha.performClick();


                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                txtRef.setText("");
                                txtRef.requestFocus();
                            }
                        });
                    }

                }

            }

        }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A scan result puts the scanned text into the reference and runs it through lancaref.
		// Otherwise, a result code of 100 restarts this activity with its original intent.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null) {
			String scanContent = scanningResult.getContents();
			txtRef.setText(scanContent);
			lancaref();
		} 
		else
		{
    
			 super.onActivityResult(requestCode, resultCode, intent);
			 if (resultCode == 100)
			 {
			     // refresh your activity here
			     Intent refresh = getIntent();
			     finish();
			     startActivity(refresh);
			  }
		}
	}
	
	
	
	
	/**
	 * Reloads the lines for the ID in the field, newest first, and puts the picking total into
	 * pikval. Ordering by id cast to REAL sorts numerically, so id 10 comes before 9, which text
	 * order would not do. With rows, an adapter with total and cost columns is bound unless
	 * senddata is 1. With none, an adapter without those columns is bound and focus returns to the
	 * ID. Returns the loaded rows.
	 */
	private ArrayList<HashMap<String, String>> CarregaLinhas() {
		// pegamos o id da actividade

		pid = txtIdentifier.getText().toString();

		DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " order by cast(tabmov.id as REAL) DESC ";
		Log.e("AAA",DatabaseHandler.myquery);
		list = null;
		// getLinhasMov also receives senddata.
		list = db.getLinhasMov(senddata);
		if (list.size() != 0) {

            HashMap<String, String> queryValues = new HashMap<>();
            // The picking total is the SQL sum of valtotal over the same rows.
            DatabaseHandler.myquery = "SELECT sum(valtotal) as valtotal,0 as entidade FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " ";
            HashMap<String, String> picking = db.getTotalPicking();
            if (picking.size() !=0)
            {
                try{pikval.setText(picking.get("valtotal"));
                }
                catch (NullPointerException e1)
                {
                    e1.printStackTrace();
                }



            }

				// ExportaSQL sets senddata to 1 and calls this from its onPostExecute. In that
				// case the rows are loaded but no adapter is bound here; ExportaSQL.onPostExecute
				// binds the list on the UI thread.
				if (senddata != 1)
				{
				    adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list,
				            R.layout.list_picking_lote, new String[] { "id","movref","movdcr",
				                    "movqnt", "movlot" ,"movval" ,"valtotal","custo"}, new int[] { R.id.codbar,
				                    R.id.ref,R.id.dcr ,R.id.qnt ,R.id.lote ,R.id.validade ,R.id.tot ,R.id.cst});
				    setListAdapter(adapter);

                    // Cleared here too; ExportaSQL clears it again after its own binding.
                    senddata = 0;

                    // Delayed by 200 ms so the reset runs after the events that triggered the
                    // reload. Both mode groups perform the same reset.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (adicao.startsWith("2") || adicao.startsWith("3"))
                            {
                                txtQnt.setText("1");
                                txtRef.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                txtRef.requestFocus();
                            }

                            if (adicao.startsWith("0") || adicao.startsWith("1"))
                            {
                                txtQnt.setText("1");
                                txtRef.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                txtRef.requestFocus();
                            }



                        }
                    }, 200L);

				}

            
			}
		else
		{
			
			
			 // With no rows, an adapter without total and cost columns is still bound, which
			 // empties the list, and focus goes back to the ID.
			 adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list,
		                R.layout.list_picking_lote, new String[] { "id","movref","movdcr",
		                        "movqnt", "movlot" ,"movval" }, new int[] { R.id.codbar,
		                        R.id.ref,R.id.dcr ,R.id.qnt ,R.id.lote ,R.id.validade });
	            setListAdapter(adapter);
	            
	            
	            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (adicao.startsWith("2") || adicao.startsWith("3"))
                        {
                            txtQnt.setText("1");
                            txtRef.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            txtIdentifier.requestFocus();
                        }

                        if (adicao.startsWith("0") || adicao.startsWith("1"))
                        {
                            txtQnt.setText("1");
                            txtRef.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            txtIdentifier.requestFocus();
                        }

                    }
                }, 200L);
            
			
			
		}
		return list;
	}

    ///////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////
    // SQLITE tabela picking
    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////


    private List<String> CarregaPickingList() {

        // Fetches this profile's picking IDs into the spinner and then reloads the lines. With no
        // IDs, the spinner keeps its previous adapter.
        Log.e("Lista2",txtIdentifier.getText().toString().trim());

        Log.e("PL","Vou carregar Picking List");
        // Spinner Drop down elements
        List<String> lables = new ArrayList<String>();
        // Here myquery holds only a WHERE condition, not a full SELECT.
        DatabaseHandler.myquery = "tipo='P' and dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile);
        lables = db.getTagPiking();
        if (lables.size() != 0) {
            // Creating adapter for spinner

            CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(this, lables);

            // attaching data adapter to spinner
            init = 2;
            // init was set to 2 before setAdapter so that the selection callback which follows
            // neither overwrites the typed ID nor moves focus.
            lista.setAdapter(dataAdapter);
            Log.e("PL","Carreguei o Picking List");
        }

        Log.e("Lista3", txtIdentifier.getText().toString().trim());
        CarregaLinhas();

        return lables;
    }


	

	/**
	 * In Scanner mode the wake lock is still held from entering that mode, so it is released
	 * before finishing.
	 */
	@Override
	public void onBackPressed() {

        if (adicao.startsWith("2"))
        {
        	releaseWakeLock();
        }

		finish();
		return;
	}

	/**
	 * Shows a non-cancellable "A Enviar..." progress dialog around a background step that only
	 * returns null.
	 */
	class Enviadados extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A Enviar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}

		@Override
		protected String doInBackground(String... args) {

			return null;
		}

	}

	
	/**
	 * Opens the date picker at the date in the expiry field when that field has at least ten
	 * characters, read as yyyy-MM-dd by position; otherwise it opens at today. Months are passed
	 * minus one because the picker counts them from 0, so "03" becomes 2. A shorter value, such as
	 * six scanned digits, falls back to today. Both dt branches read the same positions.
	 */
	private void showDatePicker() {

        DatePickerFragment date = new DatePickerFragment();
        Bundle args = new Bundle();



    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	if (inputValidade.getText().toString().trim().length() >= 10)
    	{


                if (dt == 1)
                {

                    args.putInt("year", Integer.parseInt(inputValidade.getText().toString().substring(0,4)));

                    args.putInt("month", Integer.parseInt(inputValidade.getText().toString().substring(5,7))-1);

                    args.putInt("day",Integer.parseInt(inputValidade.getText().toString().substring(8,10)));



                }

                else
                {

                    args.putInt("year", Integer.parseInt(inputValidade.getText().toString().substring(0,4)));

                    args.putInt("month", Integer.parseInt(inputValidade.getText().toString().substring(5,7))-1);

                    args.putInt("day",Integer.parseInt(inputValidade.getText().toString().substring(8,10)));


                }


    	}
    	else
    	{
            String todayAsString = sdf.format(new Date());

            args.putInt("year", Integer.parseInt(todayAsString.substring(0,4)));
            args.putInt("month", Integer.parseInt(todayAsString.substring(5,7))-1);
            args.putInt("day",Integer.parseInt(todayAsString.substring(8,10)));


    		}
    		
          date.setArguments(args);
          date.setCallBack(ondate);
          date.show(ArmazemPickingEntidadeActivity.this.getFragmentManager(), "Date Picker");


    }


    /**
     * Formats the chosen date as yyyy-MM-dd with zero padding: month index 8 becomes "09", index 9
     * becomes "10", and day 5 becomes "05". With dt 1 it fills the expiry, then inserts when
     * reference, lot and quantity are all present. Otherwise it focuses the first missing one of
     * lot and quantity, or else the insert button. Any other dt only sets the text and clears
     * focus.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int fmonth, int dayOfMonth) {
                String text  = "";
                //Note: +1 the month for getting real month number. Month index count start at 0.
                text = year + "-" +(fmonth <9? "0"+String.valueOf(fmonth+1):String.valueOf(fmonth+1)) + "-" + ( dayOfMonth < 10 ? "0"+String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));


                if (  dt == 1)
                {
                    inputValidade.setText(text);

                    if (txtRef.getText().toString().trim().length()>0 && inputLote.getText().toString().length()>0 && txtQnt.getText().toString().length()>0 )  {
                        btnInserelinha.performClick();


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                txtRef.requestFocus();

                            }
                        }, 200L);



                    }
                    else  if (inputLote.getText().toString().length()==0 )
                    {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                inputLote.selectAll();

                            }
                        }, 200L);

                    }
                    else  if (txtQnt.getText().toString().length()==0 )
                    {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                txtQnt.selectAll();

                            }
                        }, 200L);


                    }
                    else
                    {

                        btnInserelinha.requestFocus();

                    }





                }  else
                {

                    inputValidade.setText(text);

                    View currentFocus = ArmazemPickingEntidadeActivity.this.getCurrentFocus();
                    if (currentFocus != null) {currentFocus.clearFocus();}
                }



            }
    };


    //////////////////////////////////////////////////////////////////
    ///////////////////////// Menu Search //////////////////////////
    //////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picking, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu items run the same handlers as the buttons; Lanca also clears the reference for the
        // next entry.
        switch (item.getItemId()) {
            case R.id.action_Scan:
                btnScan.performClick();
                return true;
            case R.id.action_Lanca:
                btnInserelinha.performClick();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        txtRef.setText("");
                        txtRef.requestFocus();
                    }
                });
                return true;

            case R.id.action_Envia:
                btnFinalizar.performClick();
                return true;

            case R.id.action_Apaga:
                btnApagar.performClick();
                return true;
            case R.id.action_Keys:
                // keys is only ever set to 0 here, so this item always opens the keypad.
                if (keys == 0) {

                    tecladonumerico();

                }else {

                    keys=0;
                }


                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Callers are entering Scanner mode and starting an export, and each call is matched by one
	 * releaseWakeLock.
	 */
	public void pullWakeLock()
	{
		PowerManager powerManager = (PowerManager) ArmazemPickingEntidadeActivity.this.getSystemService(Context.POWER_SERVICE);
		// The lock is created once and is reference counted, so every pull must be matched by
		// one release. SCREEN_DIM keeps the
		// screen on but dimmed.
		if (mWakeLock == null) mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	/**
	 * Drops one reference taken by pullWakeLock. It is called when leaving Scanner mode, on back
	 * press in Scanner mode, and at the end of each export task.
	 */
	public void releaseWakeLock()
	{
	    mWakeLock.release();
	}

	// Converte null ou vazio para espaco
	public static String replaceNull(String string)
	{
	    return string == null || string.isEmpty() ? " " : string;
	}

	// Converte texto num literal SQL entre plicas
	private static String sqlLiteral(String value)
	{
	    // Wraps the value in single quotes and doubles any quote inside, so a'b becomes 'a''b'.
	    // String.valueOf turns null into the text null before quoting.
	    return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Writes the current picking's lines to PATH_EXPORT as fixed-width text and, when tipo is 1,
	 * then deletes them. Settings are reloaded first if the static server value is empty. The file
	 * name is built the same way as in ExportDatabaseCSVTask. An IOException sets exportOk to
	 * false and skips the delete; an SQLException is only logged.
	 */
	public void savefile(int tipo)
	{
        if (LoginActivity.dbserver.length()==0)
        {
            SharedPref.getPref(this);

        }

        backupDir = new File(LoginActivity.PATH_BACKUP);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }

                exportDir = new File(LoginActivity.PATH_EXPORT);
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                Calendar cal = Calendar.getInstance();
                String timeStampFormat = "yyyy-MM-dd HH-mm-ss";
                SimpleDateFormat sdf = new SimpleDateFormat(timeStampFormat);
                String thetime = sdf.format(cal.getTime());

                // This file name uses the Picking ID with characters invalid in file names
                // replaced by '-', followed by "_", a
                // "yyyy-MM-dd HH-mm-ss" timestamp and ".txt".
                ficheiro=txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-")+ "_" + thetime + ".txt";

                file = new File(exportDir, ficheiro);
                try {
                    // Exports only article, quantity, lot and expiry, newest first, for the pid
                    // set by the caller.
                    DatabaseHandler.myquery ="SELECT artigo,quantidade,lote,validade FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " order by cast(tabmov.id as REAL) DESC ";
                    Log.e("SQL", DatabaseHandler.myquery);
                    Cursor curPiking = db.getCurPiking();
                    file.createNewFile();
                    if ("txt"== "txt")
                    {


                        FileWriter pw = new FileWriter(file);

                        while (curPiking.moveToNext()) {




                            // Each record has the article left-aligned in 20 columns, the quantity
                            // right-aligned in 10 with two decimals, the lot in 20 and the expiry
                            // in 10, then CRLF. Article "A1", quantity "2.5", lot "L7" and an
                            // empty expiry give "A1" plus 18 spaces, six spaces and "2.50", then
                            // "L7" plus 18 spaces, then ten spaces. String.format uses the default
                            // locale, so the decimal mark can be a comma.
                            pw.append(String.format("%-20s", curPiking.getString(0)))
                                    .append("")
                                    .append(String.format("%10.2f", Float.parseFloat(curPiking.getString(1))))
                                    .append(String.format("%-20s", curPiking.getString(2)))
                                    .append("")
                                    .append(String.format("%-10s", curPiking.getString(3)))
                                    .append("\r\n");

                        }
                        pw.flush();
                        pw.close();

                    }
                    else
                    {




                        CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                        Cursor curCSV = curPiking;

                        csvWrite.writeNext(curCSV.getColumnNames());
                        while (curCSV.moveToNext()) {
                            String arrStr[] = {curCSV.getString(0),curCSV.getString(1) ,curCSV.getString(2),curCSV.getString(3)};

                            csvWrite.writeNext(arrStr);
                        }
                        csvWrite.close();

                    }


                    curPiking.close();


                    // tipo == 1 (the Apagar path) writes the file and then deletes the picking lines.
                    // tipo == 0 (ExportaSQL) keeps them.
                    if (tipo == 1)
                        {

                            db.deletedocMovPik(LoginActivity.dbprofile, pid);
                        }

                } catch (SQLException sqlEx) {
                    Log.e("ArmazemPickingActivity", sqlEx.getMessage(), sqlEx);
                } catch (IOException e) {
                    Log.e("ArmazemPickingActivity", e.getMessage(), e);
                    exportOk = false;
                }


	}

    /**
     * Uploads PATH_EXPORT + ficheiro by FTP and, on success, offers to delete the picking from the
     * device. It connects with a 5 s timeout, then sets passive mode, logs in, and selects UTF-8
     * control encoding and binary type; a failure in that setup disconnects and rethrows. Its only
     * caller is ExportDatabaseCSVTask.onPostExecute, so it runs on the main thread.
     */
    public void putftp(String server,String ftpdir,String usernameftp,String passwordftp,String ficheiro) throws IOException {

        FTPClient con = null;
        FTPClientConfig conf;
        conf = new FTPClientConfig();
        con = new FTPClient();
        con.setConnectTimeout(5000);
        con.configure(conf);
        con.connect(server);
        try {
            con.enterLocalPassiveMode();
            con.login(usernameftp, passwordftp);
            con.setControlEncoding("UTF-8");
            con.setAutodetectUTF8(true);
            con.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }

        // The reply code checked here is the one from the last command sent during setup.
        if (FTPReply.isPositiveCompletion(con.getReplyCode()))
        {
            FileInputStream input = new FileInputStream(LoginActivity.PATH_EXPORT + ficheiro);
            Log.e("Path", LoginActivity.PATH_EXPORT + ficheiro);

            boolean result;
            try {
                // The file is stored under its bare name in the server's current directory. The
                // stream is closed and the connection dropped whether or not storing succeeds.
                result = con.storeFile(ficheiro, input);
            } finally {
                input.close();
                con.disconnect();
            }

            if (result)
            {
                // Choosing yes deletes every line of pid in this profile, clears the ID and
                // reloads the spinner and list.
                new AlertDialog.Builder(this)
                        .setTitle("Confirmar?")
                        .setMessage("Picking enviado para o servidor.\r\nDeseja apagar o picking do terminal?")

                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d("AlertDialog", "Positive");
                                db.deletedocMovPik(LoginActivity.dbprofile, pid);
                                txtIdentifier.setText("");
                                CarregaPickingList();
                            }
                        })
                        .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Negative");
                            }
                        })
                        .show();
            }
            else
            {
                AppStatus.Mensagem(this,"Erro ao enviar para o servidor.");
            }

        }
        else
        {
            // A negative reply after setup disconnects and reports the refusal to the caller as an
            // IOException.
            con.disconnect();
            Log.e("FTP server refused.","Estado");
            throw new IOException("FTP server refused connection.");
        }

    }








//Export file to SDCARD
    class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Writes the export file off the main thread and uploads it in onPostExecute. This dialog
		 * is built with the activity as its context when the task object is created.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("A Exportar...");
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			// Uses the same folders, file name rule and record layout as savefile. The name stays
			// in ficheiro for the upload.
			backupDir = new File(LoginActivity.PATH_BACKUP);
			if (!backupDir.exists()) {
				backupDir.mkdirs();
			}

			exportDir = new File(LoginActivity.PATH_EXPORT);
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}

			Calendar cal = Calendar.getInstance();
			String timeStampFormat = "yyyy-MM-dd HH-mm-ss";
			SimpleDateFormat sdf = new SimpleDateFormat(timeStampFormat);
			String thetime = sdf.format(cal.getTime());



			Log.e("Ficheiro", txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-")+ "_" + thetime + ".txt");
			ficheiro=txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-")+ "_" + thetime + ".txt";

			file = new File(exportDir, ficheiro);
			Cursor curPiking = null;
			FileWriter pw = null;
			// The finally block closes the writer and the cursor again on every path, including
			// after an exception partway through writing.
			try {
				DatabaseHandler.myquery ="SELECT artigo,quantidade,lote,validade FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " order by cast(tabmov.id as REAL) DESC ";
				Log.e("SQL", DatabaseHandler.myquery);
				curPiking = db.getCurPiking();
				file.createNewFile();
                if ("txt"== "txt")
                {


                pw = new FileWriter(file);

                while (curPiking.moveToNext()) {




                    pw.append(String.format("%-20s", curPiking.getString(0)))
                            .append("")
                            .append(String.format("%10.2f", Float.parseFloat(curPiking.getString(1))))
                            .append(String.format("%-20s", curPiking.getString(2)))
                            .append("")
                            .append(String.format("%-10s", curPiking.getString(3)))
                            .append("\r\n");

                }
                pw.flush();
                pw.close();

                }
                else
                {




                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

                csvWrite.writeNext(curPiking.getColumnNames());
                while (curPiking.moveToNext()) {
                     String arrStr[] = {curPiking.getString(0),curPiking.getString(1) ,curPiking.getString(2),curPiking.getString(3)};

                     csvWrite.writeNext(arrStr);
                }
                csvWrite.close();

                }



                curPiking.close();
                // true means only that the file was written; the upload happens after this
                // returns.
                return true;
            } catch (SQLException sqlEx) {
                Log.e("ArmazemPickingActivity", sqlEx.getMessage(), sqlEx);
                return false;
            } catch (IOException e) {
                Log.e("ArmazemPickingActivity", e.getMessage(), e);
                return false;
            } finally {
                if (pw != null) {
                    try {
                        pw.close();
                    } catch (IOException e) {
                        Log.e("ArmazemPickingActivity", e.getMessage(), e);
                    }
                }
                if (curPiking != null) {
                    curPiking.close();
                }
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Upload host is ftphost2 when piksede is "1". Otherwise it is ftphost or, if that is
            // unreachable, the part of dbserver before ":", so "host:port" gives "host". enviado
            // turns false only when putftp throws, so an unreachable host shows a toast but still
            // plays the success sound.
            if (success) {

                boolean enviado = true;
                if (piksede.startsWith("1")) {

                    if (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.ftphost2)) {
                        try {
                            putftp(LoginActivity.ftphost2,"picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
                        } catch (IOException e) {
                            e.printStackTrace();
                            enviado = false;
                            AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this,"Erro ao enviar para o servidor.");
                        }

                    } else {

                        Toast.makeText(ArmazemPickingEntidadeActivity.this, "Não foi possivél ligar ao Servidor", Toast.LENGTH_LONG).show();
                    }
                }
                else {


                    if (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.ftphost)) {
                        try {
                            putftp(LoginActivity.ftphost,"picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
                        } catch (IOException e) {
                            e.printStackTrace();
                            enviado = false;
                            AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this,"Erro ao enviar para o servidor.");
                        }

                    } else {

                        if (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.dbserver)) {

                            try {
                                // Splitting on ":" drops any port, and the first element is used
                                // as the FTP host.
                                String host[] = LoginActivity.dbserver.split("\\:");

                                putftp(host[0],"picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
                            } catch (IOException e) {
                                e.printStackTrace();
                                enviado = false;
                                AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this,"Erro ao enviar para o servidor.");
                            }

                        } else {

                            Toast.makeText(ArmazemPickingEntidadeActivity.this, "Não foi possivél ligar ao Servidor", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                if (enviado) AppStatus.Ok(ArmazemPickingEntidadeActivity.this); else AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
            } else {
            	Toast.makeText(ArmazemPickingEntidadeActivity.this, "Falhou a exportação para o SDCARD.\r\n" +
                        "Não foi possivel exportar, verifique se a aplicação tem permissões de escrita.", Toast.LENGTH_LONG).show();
                AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
            }

            // Pairs with the pullWakeLock done before the task started, and sets again the
            // orientation recorded then.
            releaseWakeLock();
            if (LoginActivity.portrait == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }
    }





    /**
     * Loads picking detail rows from the server through SqlHandler in the background and binds
     * them with the list_picking layout. An empty result becomes one "SEM LINHAS" row.
     */
    class LoadDetalhesPickingSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// The request uses the ID currently in the field.
			pid = txtIdentifier.getText().toString();

	            SqlHandler sh = new SqlHandler();

	            DetalhesPicking = null;
	            DetalhesPicking = sh.getPickingDetalhes(pid);

	            if (DetalhesPicking.isEmpty()) {
	                HashMap<String, String> map = new HashMap<String, String>();
	                // adding each child node to HashMap key => value
	                map.put("LIN_REQ", "");
	                map.put("LIN_QNT", "");
	                map.put("LIN_DCR", "SEM LINHAS");
	                map.put("ART_REF", "");
	                map.put("LIN_NUM", "");
	                DetalhesPicking.add(map);
	            	}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					  // onPostExecute already runs on the UI thread, so runOnUiThread executes
					  // this at once.
					  adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, DetalhesPicking,
	                            R.layout.list_picking, new String[] { "LIN_REQ","LIN_REF" ,"LIN_DCR" ,"LIN_QNT"  }, new int[] { R.id.codbar,
	                                    R.id.ref,R.id.dcr ,R.id.qnt});
	                    setListAdapter(adapter);
							
				}
			});

		}

	}
	
	
	
	 
	
	/**
	 * Fetches picking IDs from the server through SqlHandler and binds them to the spinner, with
	 * the progress dialog shown meanwhile.
	 */
	class LoadPickingListSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

	            SqlHandler sh = new SqlHandler();

	            ArrayID =  new ArrayList<String>();
	            ArrayID = sh.getListPicking();

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(ArmazemPickingEntidadeActivity.this, ArrayID);

					// attaching data adapter to spinner
					lista.setAdapter(dataAdapter);
					// A new list is assigned instead of clearing the old one, because the adapter
					// just created reads the old list on every getCount and getItem.
					ArrayID =  new ArrayList<String>();

				}
			});

		}

	}


    /**
     * Writes the export file with savefile(0) in the background, keeping the lines, then reloads
     * and rebinds the list on the UI thread. On success the ID field is cleared; on failure an
     * error toast is shown.
     */
    class ExportaSQL extends AsyncTask<String, Void, Boolean> {

		private final ProgressDialog dialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("A Enviar para o servidor...");
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

			// Writes the export file without deleting lines. The rows are reloaded in
			// onPostExecute with senddata set to 1, so no adapter is built off the UI thread.
			exportOk = true;
			savefile(0);
            return exportOk;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // senddata 1 makes CarregaLinhas load the rows into list without binding and without
            // its delayed reset; the adapter is bound just below instead.
            senddata =1;
			CarregaLinhas();
            if (success) {

				adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list,
						R.layout.list_picking_lote, new String[] { "id","movref","movdcr",
						"movqnt", "movlot" ,"movval" }, new int[] { R.id.codbar,
						R.id.ref,R.id.dcr ,R.id.qnt ,R.id.lote ,R.id.validade });
				setListAdapter(adapter);

                txtIdentifier.setText("");

            }
            else
            {
				adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list,
						R.layout.list_picking_lote, new String[] { "id","movref","movdcr",
						"movqnt", "movlot" ,"movval" }, new int[] { R.id.codbar,
						R.id.ref,R.id.dcr ,R.id.qnt ,R.id.lote ,R.id.validade });
				setListAdapter(adapter);

                Toast.makeText(ArmazemPickingEntidadeActivity.this, "Erro ao enviar para o servidor.", Toast.LENGTH_LONG).show();

			}
            if (success) AppStatus.Ok(ArmazemPickingEntidadeActivity.this); else AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
            // Restored so later reloads bind normally. The reset below then clears the quantity
            // and reference and focuses the reference.
            senddata = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (adicao.startsWith("2") || adicao.startsWith("3"))
                    {
                        txtQnt.setText("1");
                        txtRef.setText("");
                        txtRef.requestFocus();
                    }

                    if (adicao.startsWith("0") || adicao.startsWith("1"))
                    {
                        txtQnt.setText("1");
                        txtRef.setText("");
                        txtRef.requestFocus();
                    }

                }
            }, 200L);

            // Releases the lock taken by Finalizar and sets again the orientation recorded then.
            releaseWakeLock();
            if (LoginActivity.portrait == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }
    }





    /**
     * Spinner adapter over the given list, read live on every call. The closed spinner shows the
     * ID centred at 16sp with an expand icon on the right; dropdown rows show it at 18sp. Both use
     * black text.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context context, List<String> asr){
            this.asr=asr;
            activity=context;
        }

        @Override
        public int getCount()
        {
            return asr.size();
        }

        @Override
        public Object getItem(int i)
        {
            return asr.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // No view is recycled; each call builds a new TextView.
            TextView txt = new TextView(ArmazemPickingEntidadeActivity.this);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return  txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {


            TextView txt = new TextView(ArmazemPickingEntidadeActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return  txt;
        }



    }




}
