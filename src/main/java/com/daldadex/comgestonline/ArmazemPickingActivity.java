/*
 * Runs a warehouse picking screen: the operator picks or types a picking identifier, then scans or
 * types article references with a quantity and, with Extra ticked, a lot and expiry, and each
 * entry becomes a picking line. When LoginActivity.dboffline starts with "1", lines live in the
 * local tabmov table through DatabaseHandler, and each query text is put in the static myquery
 * just before the helper call. Otherwise inner AsyncTasks reach the server through SqlHandler or
 * JSONParser. Listeners and tasks share fields such as pid, adicao, pedecusto and cstlin.
 * Finishing writes a file from the local lines and may send it by FTP or email, holding a wake
 * lock and orientation lock until the export ends.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import android.widget.ArrayAdapter;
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

import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;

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
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import static com.daldadex.comgestonline.DatabaseHandler.myquery;

public class ArmazemPickingActivity extends AppCompatActivity {

    public static String lojpik = "0";
    /**
     * Picking price preference, read from "prefPickingPreco" in onCreate. When it starts with "0"
     * and the line is not a purchase (pedecusto 0), the insert prices a line from the article's
     * sale price. Any other value prices it from the cost.
     */
    public static String pikprice = "0";
    /**
     * Set to "1" by the neutral Sede/Email button and to "0" by the Sim button.
     * ExportDatabaseCSVTask.onPostExecute reads it to choose between the secondary target
     * (ftphost2 or email) and the primary one (ftphost, then the dbserver host).
     */
    public static String piksede = "0";
    // Read by SqlHandler.InsereLinhasPickingSQL for sage. This screen chooses no warehouse or box, so they stay "".
    public static String codarm = "", codarmdestino = "", identificador = "", newdir = "";
    public static String voltei = "0";
    /**
     * Created on first use by pullWakeLock and reused after that, so acquire and release calls all
     * count against the same lock.
     */
    protected PowerManager.WakeLock mWakeLock;
    File backupDir;
    File exportDir;
    /**
     * Picks the export file format in savefile and ExportDatabaseCSVTask. "txt" gives fixed-width
     * rows, "imp" and "plt" give pipe-separated rows, and any other value such as "csv" goes
     * through CSVWriter with a header row. The value is also the file name suffix.
     */
    String extensao = "txt";
    File file;
    /**
     * Name of the file written by the last export, without a directory. putftp uploads it under
     * this name, and EnviaEmail attaches LoginActivity.PATH_EXPORT plus this name.
     */
    String ficheiro;
    ArrayList<HashMap<String, String>> list;
    CheckBox confirmCheck;
    EditText txtIdentifier;
    EditText txtRef;
    EditText txtQnt;
    ListView listView;
    /**
     * pid is the current picking identifier; most entry points reload it from txtIdentifier before
     * use. reftmp holds the article reference that a scanned barcode maps to while the purchase
     * cost prompt is built.
     */
    String pid, reftmp= "";
    /**
     * pidlin is the id of the list row last tapped and is used by the alter, delete and
     * server-delete paths. csttmp is the article cost offered as the default in the purchase cost
     * prompt. strSede is the neutral button label, "Sede" or "Email", and it also decides whether
     * that button sends by email.
     */
    String pidlin, csttmp="0", strSede = "";
    ImageButton btnApagar, btnScan, btnFinalizar, btnInserelinha;
    Spinner lista;
    TextView txconta, pikval;
    RadioGroup radioGroup;
    RadioButton reset, soma, auto, scan;
    // Progress Dialog
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    JSONArray detalhes = null;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PIDLIN = "pidlin";
    private static final String TAG_REF = "ref";
    private static final String TAG_DCR = "dcr";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_DETALHES = "detalhes";
    private static final String TAG_PID = "pid";
    /**
     * Map of column values handed to insertlinhaPik or alteralinhaPik. A fresh map is built for
     * every insert or change, so no key carries over from an earlier line.
     */
    HashMap<String, String> queryValues;
    String estado;
    /**
     * Picking identifiers for the spinner. It is filled in a list task's doInBackground, handed to
     * a new adapter in onPostExecute, and then the field is pointed at a new empty list. The
     * adapter keeps the filled one.
     */
    List<String> ArrayID = new ArrayList<String>();
    ListAdapter2Cor adapter;
    /**
     * DatabaseHandler singleton, fetched during field initialisation with this activity as
     * context.
     */
    DatabaseHandler database = DatabaseHandler.getInstance(this);
    /**
     * Rows for the server-mode list. The server load tasks replace it, and the insert and delete
     * tasks reset it to an empty list before reloading.
     */
    ArrayList<HashMap<String, String>> DetalhesPicking;
    /**
     * Set in DeleteLinhaSQL and NovaLinhaSQL doInBackground and read again in their onPostExecute
     * for statusMessage. Running both tasks at once would let one overwrite the other's handler.
     */
    SqlHandler sqldb;
    /**
     * 1 when the last NovaLinha or FinalizaDoc request answered success 1. NovaLinha sets 0 on any
     * other answer, and both onPostExecute methods branch on it.
     */
    int guardado;
    String[] listapik;
    CheckBox extraCheck;
    LinearLayout lnum1, lnum2, lot1, lot2;
    EditText inputValidade, inputLote;
    /**
     * Entry mode chosen in the radio group: "0" Soma, "1" Reset, "2" Scanner, "3" Auto (the start
     * value). Only mode "2" holds the wake lock. In modes "2" and "3", lancaref inserts the line
     * right after the reference unless the line is a purchase; modes "0" and "1" send focus to the
     * quantity first. The mode is also passed to insertlinhaPik and NovaLinha.
     */
    String adicao = "3";
    /**
     * Field the numeric pad fills: 1 identifier, 2 reference, 3 quantity. Focus listeners update
     * it; the identifier's focus change always resets it to 1.
     */
    int posicao = 1;
    int linhas = 0;
    /**
     * 0 until the spinner's first selection event. That first event only focuses the identifier
     * and sets this to 1, so setting an adapter does not load a picking by itself. Later
     * selections load the chosen picking.
     */
    int init = 0;
    /**
     * 1 only while Exporta3bc reloads lines in its onPostExecute.
     */
    int senddata = 0;
    /**
     * Result flag for Exporta3bc. It is set to true before savefile runs, and savefile only ever
     * sets it to false, when writing the file throws an IOException.
     */
    boolean exportOk = true;
    /**
     * Values read from the tapped list row: quantity, lot, expiry and unit cost. The row dialog
     * uses them for its defaults and totals. The insert also uses cstlin as the operator's cost in
     * purchase mode.
     */
    String linqnt = "0", linlot = "", linval = "", cstlin = "0";
    /**
     * Set to 1 when the expiry field gains focus. showDatePicker and ondate branch on it; in
     * ondate, 1 means the chosen date may trigger the insert.
     */
    int dt = 0;
    /**
     * At most three decimals and no grouping, for line totals. For example 2.5 × 3 gives "7.5",
     * and 1.23456 gives "1.235". The decimal separator follows the device locale, which is why the
     * results go through replaceAll(",", ".") before storing.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#######.###");
    /**
     * 0 for a stock entry, 1 for a purchase. In purchase mode the quantity pad opens a second pad
     * asking the unit cost, and the line is priced with that cost.
     */
    int pedecusto = 0;
    /**
     * Mirrors the confirmation checkbox in the delete dialog. The dialog's button handler reads
     * confirmCheck itself.
     */
    int checked = 0;

    /**
     * Builds the screen, wires every listener and loads the first picking list. The pieces rely on
     * each other through shared fields, so most handlers below assume this has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_picking);
        // Allows network and disk work on the main thread. putftp and the AppStatus availability
        // checks are called from click handlers and onPostExecute, which run there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pikoffline));
        setSupportActionBar(toolbar);
        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // An empty dbserver means the static login settings are not loaded, so they are read from
        // preferences; otherwise the current ones are saved.
        if (LoginActivity.dbserver.length()==0) {
            SharedPref.getPref(this);
        } else {
            SharedPref.savePref(this);
        }
        // Final so the listeners below can read prefPedeDoc each time they fire.
        final SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        pikprice = mSharedPreference.getString("prefPickingPreco", "0");
        Log.e("pikprice", pikprice);
        pid = "";
        lista = findViewById(R.id.lista);
        lnum1 = findViewById(R.id.lnum1);
        lnum2 = findViewById(R.id.lnum2);
        txtQnt = findViewById(R.id.pikinputqnt);
        txtIdentifier = findViewById(R.id.pikinputident);
        txtRef = findViewById(R.id.pikinputcode);
        btnFinalizar = findViewById(R.id.btnFinalizar);
        btnApagar = findViewById(R.id.btnApagar);
        btnScan = findViewById(R.id.btnBarcode);
        btnInserelinha = findViewById(R.id.btnInsere);
        txconta = findViewById(R.id.txconta);
        pikval = findViewById(R.id.pikval);
        radioGroup = findViewById(R.id.radioGroup1);
        extraCheck = findViewById(R.id.chkart);
        lot1 = findViewById(R.id.layLot1);
        lot2 = findViewById(R.id.layLot2);
        listView = findViewById(R.id.list);

       // Connectors other than the one Exporta3bc serves get a text keyboard with capitalised
       // words for the identifier. For that connector the layout's own input type stays.
       if(!LoginActivity.dbconnector.startsWith("3bc")) { txtIdentifier.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS); }
       // The neutral button says "Sede" and uploads to ftphost2 for the connector Exporta3bc
       // serves, or for the second prefix tested when ftphost2 trimmed has more than three
       // characters. Otherwise it says "Email" and sends the file by email.
       if (LoginActivity.dbconnector.startsWith("3bc")  || (LoginActivity.dbconnector.startsWith("sage") && LoginActivity.ftphost2.trim().length() >3)) { strSede = "Sede";} else { strSede = "Email"; }
        // The numeric key rows stay hidden; the numeric pad dialog replaces them.
        lnum1.setVisibility(View.GONE);
        lnum2.setVisibility(View.GONE);
        inputLote = findViewById(R.id.inputLote);
        inputValidade = findViewById(R.id.inputValidade);
        extraCheck.setText("Extra");
        // Extra shows the lot and expiry rows. It also makes lancaref ask for the lot and expiry
        // before the quantity, shows them in the row dialog, and selects the alternative file
        // format in the export for one connector.
        extraCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lot1.setVisibility(View.VISIBLE);
                    lot2.setVisibility(View.VISIBLE);
                } else {
                    lot1.setVisibility(View.GONE);
                    lot2.setVisibility(View.GONE);
                }
            }
        });
        // Consumes long clicks on the counter so nothing else reacts to them.
        txconta.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Leaving the identifier field with text loads that picking. With prefPedeDoc on, a
        // Stock/Compra dialog first sets pedecusto. Offline mode loads from the local table;
        // online mode needs the server reachable and starts LoadDetalhesPickingSQL.
        txtIdentifier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // For the connector Exporta3bc serves, an identifier must have at most 6
                // characters to load. For example "12345" loads, while "1234567" goes to the next
                // branch, which clears it and warns.
                if (!hasFocus && txtIdentifier.getText().toString().length() > 0 &&
                        (!LoginActivity.dbconnector.startsWith("3bc") ||
                                (LoginActivity.dbconnector.startsWith("3bc") && txtIdentifier.getText().toString().length() <= 6))) {
                    if (mSharedPreference.getBoolean("prefPedeDoc", false)) {
                        AlertDialog dialog = new AlertDialog.Builder(ArmazemPickingActivity.this).create();
                        dialog.setTitle("Tipo de Lancamento.");
                        dialog.setMessage("Caso opte por compra será pedido para confirma o custo unitário no lançamento de cada linha?");
                        dialog.setButton("Stock", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                pedecusto = 0;
                                Log.e("Pede 0",String.valueOf(pedecusto));
                                if (LoginActivity.dboffline.startsWith("1")) {
                                    CarregaPickingList();
                                } else {
                                    if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                                        new LoadDetalhesPickingSQL().execute();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                        dialog.setButton2("Compra", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                pedecusto = 1;
                                Log.e("Pede 0",String.valueOf(pedecusto));
                                if (LoginActivity.dboffline.startsWith("1")) {
                                    CarregaPickingList();
                                } else {
                                    if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                                        new LoadDetalhesPickingSQL().execute();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        pedecusto = 0;
                        if (LoginActivity.dboffline.startsWith("1")) {
                            CarregaPickingList();
                        } else {
                            if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                                new LoadDetalhesPickingSQL().execute();
                            } else {
                                Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (txtIdentifier.getText().toString().trim().length() > 6 && LoginActivity.dbconnector.startsWith("3bc")) {
                    txtIdentifier.setText("");
                    Toast.makeText(getApplicationContext(), "Picking ID Inválido.", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtIdentifier.requestFocus();
                        }
                    }, 200);
                    AppStatus.Wrong(ArmazemPickingActivity.this);
                } else if (!hasFocus && txtIdentifier.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Falta preencher o Picking ID.", Toast.LENGTH_SHORT).show();
                }
                // Any focus change on the identifier makes it the field the numeric pad fills.
                posicao = 1;
            }
        });
        // Enter on the identifier loads from the local table through CarregaPickingList. An empty
        // field keeps focus and returns false so the key is not consumed.
        txtIdentifier.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (txtIdentifier.getText().toString().length() == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtIdentifier.requestFocus();
                            }
                        }, 200);
                        return false;
                    } else {
                        CarregaPickingList();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // Choosing a picking in the spinner copies it into the identifier field and reloads its
        // local lines, asking Stock or Compra first when prefPedeDoc is on.
        lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (init == 1) {
                    if (lista.getSelectedItem().toString().trim().length() > 0) {
                        txtIdentifier.setText(lista.getSelectedItem().toString().trim());
                    }
                    if (mSharedPreference.getBoolean("prefPedeDoc", false)) {
                        AlertDialog dialog = new AlertDialog.Builder(ArmazemPickingActivity.this).create();
                        dialog.setTitle("Tipo de Lancamento.");
                        dialog.setMessage("Caso opte por compra será pedido para confirma o custo unitário no lançamento de cada linha?");
                        dialog.setButton("Stock", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pedecusto = 0;
                                dialogInterface.dismiss();
                                CarregaLinhas();
                            }
                        });
                        dialog.setButton2("Compra", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pedecusto = 1;
                                dialogInterface.dismiss();
                                CarregaLinhas();
                            }
                        });
                        dialog.show();
                    } else {
                        pedecusto = 0;
                        CarregaLinhas();
                    }
                } else {
                    txtIdentifier.requestFocus();
                    init = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Activity context = this;
        // The quantity cannot be edited before a reference exists: focus is posted back to the
        // reference so the current focus change finishes first. Otherwise the soft keyboard is
        // hidden and the numeric pad opens for the quantity.
        txtQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(txtRef.getText().toString().trim().length()==0) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                txtRef.setText("");
                                txtRef.requestFocus();
                            }
                        });
                    } else {
                        posicao = 3;
                        InputMethodManager inputManager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
                        inputManager.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
                        tecladonumerico();
                    }
                }
            }
        });
        // Enter on the quantity inserts the line once the identifier, reference and quantity are
        // filled. A quantity longer than 5 characters is rejected: "12.5" passes, "123456" is
        // selected for correction.
        txtQnt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (txtIdentifier.getText().toString().length() == 0 ||
                            txtRef.getText().toString().length() == 0 ||
                            txtQnt.getText().toString().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Falta preencher informação.", Toast.LENGTH_LONG).show();
                    } else if (txtQnt.getText().toString().length() > 5) {
                        txtQnt.selectAll();
                        Toast.makeText(getApplicationContext(), "Quantidade invalida", Toast.LENGTH_LONG).show();
                    } else {
                        // The reference is cleared in a posted runnable, after the click handler
                        // has read it.
                        btnInserelinha.performClick();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                txtRef.setText("");
                                txtRef.requestFocus();
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });
        // Selecting the whole reference on focus makes the next scan or typed code replace it
        // instead of appending.
        txtRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtRef.selectAll();
                    posicao = 2;
                }
            }
        });
        // Enter on the reference hands over to lancaref, which decides whether to insert at once
        // or ask for more fields.
        txtRef.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    lancaref();
                    return true;
                }
                return false;
            }
        });
        // Enter in the lot field is consumed without moving on, so a scanner's trailing Enter does
        // not leave the field.
        inputLote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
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
        // Focusing the expiry field opens the date picker in the mode where the chosen date may
        // finish and insert the line.
        inputValidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dt = 1;
                    showDatePicker();
                }
            }
        });

        // Scanning needs camera permission already granted; otherwise only a message is shown. The
        // result comes back through onActivityResult.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ArmazemPickingActivity.this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(ArmazemPickingActivity.this);
                    integrator.addExtra("ASSUME_GS1", true);
                    integrator.initiateScan();
                } else {
                    AppStatus.Mensagem(ArmazemPickingActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }
            }
        });
        // Finishing needs local lines for the picking. Sim sends to the primary target and Nao
        // does nothing. The neutral button sends to the secondary target, or by email when strSede
        // is "Email".
        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("pid enviado:", pid );
                pid = txtIdentifier.getText().toString();
                // Selects this picking's local lines for the row count that gates the dialog.
                myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + DatabaseUtils.sqlEscapeString(pid) + " order by cast(tabmov.id as REAL) DESC ";
                if (database.getrowCount() > 0) {
                    new AlertDialog.Builder(ArmazemPickingActivity.this)
                            .setTitle("Finalizar / Exportar ?")
                            .setMessage("Deseja Enviar para Servidor?\r\nPara exportar para FTP, o mesmo deverá estar configurado.")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d("AlertDialog", "Positive");
                                    // For the connector Exporta3bc serves, the server must be
                                    // reachable; for the others, the FTP host in ftphost must be
                                    // reachable.
                                    if ((AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable() && LoginActivity.dbconnector.startsWith("3bc")) || (AppStatus.getInstance(ArmazemPickingActivity.this).isFtpAvailable(LoginActivity.ftphost) && !LoginActivity.dbconnector.startsWith("3bc"))) {
                                        // Only offline pickings are exported from here; server
                                        // pickings already live on the server.
                                        if (LoginActivity.dboffline.startsWith("1")) {
                                            // The orientation is locked to the current one so a
                                            // rotation does not recreate the activity while the
                                            // export task runs. LoginActivity.portrait records it
                                            // so onPostExecute can lock it again the same way
                                            // afterwards.
                                            if (ArmazemPickingActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                LoginActivity.portrait = 1;
                                            } else {
                                                ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                LoginActivity.portrait = 0;
                                            }
                                            // Acquired here and released by the export task's
                                            // onPostExecute, or by EnviaEmail.onPostExecute on the
                                            // email path, keeping the screen on during the export.
                                            ArmazemPickingActivity.this.pullWakeLock();
                                            piksede = "0";
                                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                                new Exporta3bc().execute();
                                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                                // finaliza documento local para servidor
                                                AlertDialog typeDialog = new AlertDialog.Builder(ArmazemPickingActivity.this).create();
                                                typeDialog.setTitle("Sincronização");
                                                typeDialog.setMessage("Indique o tipo de ficheiro!");
                                                typeDialog.setButton("TXT", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        extensao = "txt";
                                                        new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                                    }
                                                });
                                                typeDialog.setButton2("CSV", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        extensao = "csv";
                                                        new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                                    }
                                                });
                                                typeDialog.show();
                                            } else {
                                                // finaliza documento local para servidor
                                                extensao = "txt";
                                                new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Este Picking já está Online no servidor.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d("AlertDialog", "Negative");
                                }
                            })
                            .setNeutralButton(strSede, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ArmazemPickingActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        LoginActivity.portrait = 1;
                                    } else {
                                        ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        LoginActivity.portrait = 0;
                                    }
                                    ArmazemPickingActivity.this.pullWakeLock();
                                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                                        piksede = "1";
                                        new Exporta3bc().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                        // finaliza documento local para servidor
                                        AlertDialog typeDialog = new AlertDialog.Builder(ArmazemPickingActivity.this).create();
                                        typeDialog.setTitle("Sincronização");
                                        typeDialog.setMessage("Indique o tipo de ficheiro!");
                                        typeDialog.setButton("TXT", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                extensao = "txt";
                                                piksede = "1";
                                                // Email needs the recipient, user and password
                                                // filled, ignoring spaces. When they are missing, no
                                                // task runs, so the wake lock taken above is
                                                // released here.
                                                if (strSede.equals("Email")) {
                                                    if (LoginActivity.emailnot.replace(" ","").trim().length()>0 && LoginActivity.emailuser.replace(" ","").trim().length()>0 && LoginActivity.emailpass.replace(" ","").trim().length()>0) {
                                                        new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                                    } else {
                                                        AppStatus.Mensagem(ArmazemPickingActivity.this, "Deve configurar os dados necessário para poder enviar Emails pela App.");
                                                        ArmazemPickingActivity.this.releaseWakeLock();
                                                    }
                                                } else {
                                                    new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                                }
                                            }
                                        });
                                        typeDialog.setButton2("CSV", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                extensao = "csv";
                                                piksede = "1";
                                                if (strSede.equals("Email")) {
                                                    if (LoginActivity.emailnot.replace(" ","").trim().length()>0 && LoginActivity.emailuser.replace(" ","").trim().length()>0 && LoginActivity.emailpass.replace(" ","").trim().length()>0) {
                                                        new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                                    } else {
                                                        AppStatus.Mensagem(ArmazemPickingActivity.this, "Deve configurar os dados necessário para poder enviar Emails pela App.");
                                                        ArmazemPickingActivity.this.releaseWakeLock();
                                                    }
                                                } else {
                                                    new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                                }
                                            }
                                        });
                                        typeDialog.show();
                                    } else {
                                        // Same email check as in the file type dialog, for
                                        // connectors that skip it.
                                        piksede = "1";
                                        if (strSede.equals("Email")) {
                                            if (LoginActivity.emailnot.replace(" ","").trim().length()>0 && LoginActivity.emailuser.replace(" ","").trim().length()>0 && LoginActivity.emailpass.replace(" ","").trim().length()>0) {
                                                new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                            } else {
                                                AppStatus.Mensagem(ArmazemPickingActivity.this, "Deve configurar os dados necessário para poder enviar Emails pela App.");
                                                ArmazemPickingActivity.this.releaseWakeLock();
                                            }
                                        } else {
                                            new ArmazemPickingActivity.ExportDatabaseCSVTask().execute();
                                        }
                                    }
                                    Log.d("AlertDialog", "Neutral");
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), "Este Picking não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Deletes the whole picking after a confirmation dialog whose checkbox must be ticked.
        btnApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = txtIdentifier.getText().toString();
                Log.d("pid enviado:", pid );
                if (pid.length()>0) {
                    LayoutInflater factory = LayoutInflater.from(ArmazemPickingActivity.this);
                    final View cbcontagem = factory.inflate(R.layout.dialog_checkbox, null);
                    confirmCheck = cbcontagem.findViewById(R.id.c1);
                    confirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                checked = 1;
                            } else {
                                checked = 0;
                            }
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(ArmazemPickingActivity.this);
                    builder.setTitle("Comfirmar execução?");
                    builder.setView(cbcontagem);
                    builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // getButton returns the button only after show, so the handlers are replaced
                    // here. They replace the default handler that closes the dialog, which is why
                    // each path calls dismiss itself.
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (confirmCheck.isChecked()) {
                                // Offline, savefile(1) first writes the picking to an export file
                                // and then deletes its local lines. The identifier is then cleared
                                // and the list reloaded. Online, the identifier is passed to
                                // DeleteLinhaSQL, which deletes the whole picking instead of one
                                // line.
                                if (LoginActivity.dboffline.startsWith("1")) {
                                    savefile(1);
                                    txtIdentifier.setText("");
                                    CarregaPickingList();
                                } else {
                                    if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                                        new ArmazemPickingActivity.DeleteLinhaSQL().execute(pid);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Operação Cancelada.", Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        }
                    });

                    Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Erro. Codigo de Documento Vazio", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Adds one line. The checks run in the order identifier, quantity, reference. The
        // quantity's comma becomes a dot, so "2,5" is stored as "2.5".
        btnInserelinha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = txtIdentifier.getText().toString().trim();
                String ref = txtRef.getText().toString().trim();
                String qnt = txtQnt.getText().toString().trim().replaceAll(",", ".");
                try {
                    if (pid.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza o Identificador", Toast.LENGTH_LONG).show();
                        AppStatus.Wrong(ArmazemPickingActivity.this);
                        return;
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                try {
                    if (qnt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a quantidade", Toast.LENGTH_LONG).show();
                        AppStatus.Wrong(ArmazemPickingActivity.this);
                        return;
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                try {
                    if (ref.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        AppStatus.Wrong(ArmazemPickingActivity.this);
                        return;
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                String leitorvar = txtRef.getText().toString().trim();
                Log.e("Leitor 1", leitorvar);
                // A reference longer than 14 characters is read as a GS1 string. "01" replaces the
                // reference, "10" or "230" fills the lot ("230" wins when both exist), and "17" or
                // "15" fills the expiry with "20" in front ("15" wins). For example "17" with
                // "261130" gives "20261130".
                if (leitorvar.trim().length() > 14) {
                    new GS1Code128Data(leitorvar, '\f');
                    if (GS1Code128Data.data.containsKey("01")) {
                        txtRef.setText(GS1Code128Data.data.get("01"));
                        ref = txtRef.getText().toString().trim();
                    }
                    if (GS1Code128Data.data.containsKey("10")) {
                        inputLote.setText(GS1Code128Data.data.get("10"));
                    }
                    if (GS1Code128Data.data.containsKey("230")) {
                        inputLote.setText(GS1Code128Data.data.get("230"));
                    }
                    if (GS1Code128Data.data.containsKey("17")) {
                        inputValidade.setText("20" + GS1Code128Data.data.get("17"));
                    }
                    if (GS1Code128Data.data.containsKey("15")) {
                        inputValidade.setText("20" + GS1Code128Data.data.get("15"));
                    }
                    GS1Code128Data.data.containsKey("3102");
                    GS1Code128Data.data.containsKey("3103");
                    GS1Code128Data.data.containsKey("21");
                    GS1Code128Data.data.containsKey("30");
                }

                // Offline insert: resolve the scanned code to an article, price the line, store it
                // in tabmov and reload.
                if (LoginActivity.dboffline.startsWith("1")) {
                    String descricao = ref.trim();
                    String referencia = ref.trim();
                    String referenciacut = ref.trim();
                    String referenciacut2 = ref.trim();
                    String custo = "0";
                    String venda = "0";
                    // With cortam starting "S", the code is also tried cut to 7 and to 8
                    // characters. For example "5601234567890" is also tried as "5601234" and
                    // "56012345" against the barcode table.
                    if (referenciacut.length() > 6 && LoginActivity.cortam.startsWith("S")) {
                        referenciacut = referenciacut.substring(0, 7);
                    }
                    if (referenciacut2.length() > 7 && LoginActivity.cortam.startsWith("S")) {
                        referenciacut2 = referenciacut2.substring(0, 8);
                    }
                    myquery = "SELECT * FROM tabcba WHERE tabcba.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and (pidcba LIKE " + DatabaseUtils.sqlEscapeString(ref.trim()) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(referenciacut) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(referenciacut2) + " )  ";
                    Log.e("Query", myquery);
                    HashMap<String, String> product = database.getCbaDetails();
                    // A barcode table match replaces referencia with the article reference it maps
                    // to.
                    if (product.size() != 0) {
                        referencia = product.get("cbaref");
                    }
                    // Two query shapes: by the mapped article reference alone, or by the typed
                    // code against the article code and the alternate barcode column, including
                    // the cut forms.
                    if (referencia != ref) {
                        myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and (pidart LIKE " + DatabaseUtils.sqlEscapeString(referencia.trim()) + " )  ";
                    } else {
                        myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and (pidart LIKE " + DatabaseUtils.sqlEscapeString(ref.trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(ref.trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(referenciacut) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(referenciacut2) + " )  ";
                    }
                    Log.e("Query", myquery);
                    HashMap<String, String> product2 = database.getProductDetails();
                    // A found article supplies description, reference, sale price and cost, and
                    // plays the Ok sound. An unknown code plays a beep and keeps the typed code as
                    // description and reference with price 0.
                    if (product2.size() != 0) {
                        descricao = product2.get("artdcr");
                        referencia = product2.get("pidart");
                        venda = product2.get("artven");
                        custo = product2.get("artcst");
                        AppStatus.Ok(ArmazemPickingActivity.this);
                    } else {
                        AppStatus.Beep(ArmazemPickingActivity.this);
                    }

                    queryValues = new HashMap<String, String>();
                    String taglote = inputLote.getText().toString().trim();
                    String tagvalidade = inputValidade.getText().toString().trim();
                    String tottal = "0";
                    Log.e("Pede 1",String.valueOf(pedecusto));
                    // With pikprice "0…" and a stock entry, the line uses the sale price: venda
                    // "1.5" and qnt "4" give valtotal "6", and that sale price is stored as custo.
                    // A negative price or quantity leaves valtotal "0".
                    if (pikprice.startsWith("0") && pedecusto == 0) {
                        if (Float.parseFloat(venda) >= 0 && Float.parseFloat(qnt) >= 0) {
                            tottal = String.valueOf(decimalFormat.format(Float.parseFloat(venda) * Float.parseFloat(qnt)));
                        }
                        queryValues.put("valtotal", tottal.trim().replaceAll(",", "."));
                        queryValues.put("custo", venda.trim().replaceAll(",", "."));
                    } else {
                        // custo indicado pelo operador numa compra
                        if (pedecusto == 1 && Float.parseFloat(cstlin) > 0) {
                            custo = cstlin;
                        }
                        if (Float.parseFloat(custo) >= 0 && Float.parseFloat(qnt) >= 0) {
                            tottal = String.valueOf(decimalFormat.format(Float.parseFloat(custo) * Float.parseFloat(qnt)));
                        }
                        queryValues.put("valtotal", tottal.trim().replaceAll(",", "."));
                        queryValues.put("custo", custo.trim().replaceAll(",", "."));
                    }
                    // artigo keeps the code as entered, and referencia holds the resolved article.
                    // lancaref's running total matches either column.
                    queryValues.put("artigo", ref.trim());
                    queryValues.put("descricao", descricao.trim());
                    queryValues.put("lote", taglote.trim());
                    queryValues.put("validade", tagvalidade.trim());
                    queryValues.put("origem", "Picking");
                    queryValues.put("destino", pid.trim());
                    queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
                    queryValues.put("tipo", "P");
                    queryValues.put("estado", "9");
                    queryValues.put("operador", LoginActivity.dbvendedor);
                    queryValues.put("dbprofile", LoginActivity.dbprofile);
                    queryValues.put("referencia", referencia.trim());
                    // The entry mode goes along with the values.
                    database.insertlinhaPik(queryValues, adicao);
                    CarregaLinhas();
                } else {
                    // The server insert reads the fields itself in its background step, so nothing
                    // is collected here.
                    if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                        new NovaLinhaSQL().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                    }
                }
                // Hides the soft keyboard after every insert attempt that passed validation,
                // whichever store was used.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
        // Changing the mode resets the quantity to 1 and clears the reference. The wake lock is
        // held only in Scanner mode: entering "2" acquires it once, and leaving "2" releases it,
        // keeping acquires and releases paired.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.soma) {
                    if (adicao.startsWith("2")) {
                        ArmazemPickingActivity.this.releaseWakeLock();
                    }
                    adicao = "0";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();

                    Toast.makeText(getApplicationContext(), "Soma", Toast.LENGTH_SHORT).show();
                } else if (checkedId == R.id.reset) {
                    if (adicao.startsWith("2")) {
                        ArmazemPickingActivity.this.releaseWakeLock();
                    }
                    adicao = "1";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();

                    Toast.makeText(getApplicationContext(), "Reset", Toast.LENGTH_SHORT).show();
                } else if (checkedId == R.id.scan) {
                    if (!adicao.startsWith("2")) {
                        ArmazemPickingActivity.this.pullWakeLock();
                    }
                    adicao = "2";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();

                    Toast.makeText(getApplicationContext(), "Scanner", Toast.LENGTH_SHORT).show();
                } else {
                    if (adicao.startsWith("2")) {
                        ArmazemPickingActivity.this.releaseWakeLock();
                    }
                    adicao = "3";
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();

                    Toast.makeText(getApplicationContext(), "Auto", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The launching intent may carry a pid, but CarregaLinhas and most handlers replace pid
        // with the identifier field's text.
        Intent i = getIntent();
        pid = i.getStringExtra(TAG_PID);
        System.out.println(pid);
        System.out.println("Picking");
        DetalhesPicking = new ArrayList<HashMap<String, String>>();
        // First load: local picking identifiers and lines offline, or the server's picking list
        // online.
        if (LoginActivity.dboffline.startsWith("1")) {
            CarregaPickingList();
        } else {
            if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                new LoadPickingListSQL().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
            }
        }
        txtQnt.setText("1");
        txtRef.setText("");
        txtIdentifier.requestFocus();

        listView.setFastScrollEnabled(true);
        // Tapping a row reads its id, quantity, lot, expiry and cost from the row's views. An
        // empty id, or an id that is exactly "*", means the row cannot be changed: "7" and "*7"
        // open the dialog, "*" and "" show the integrated-document message.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pidlin = ((TextView) view.findViewById(R.id.codbar)).getText().toString();
                linqnt = ((TextView) view.findViewById(R.id.qnt)).getText().toString();
                linlot = ((TextView) view.findViewById(R.id.lote)).getText().toString();
                linval = ((TextView) view.findViewById(R.id.validade)).getText().toString();
                cstlin = ((TextView) view.findViewById(R.id.cst)).getText().toString();
                if (pidlin.length() > 1 || (pidlin.length() == 1 && !pidlin.startsWith("*"))) {
                    // Offline, one dialog offers Somar (add to the quantity), Alterar (replace it)
                    // and Eliminar (delete the row). Lot and expiry stay editable only when Extra
                    // is ticked.
                    if (LoginActivity.dboffline.startsWith("1")) {
                        LayoutInflater factory = LayoutInflater.from(ArmazemPickingActivity.this);
                        final View textEntryView = factory.inflate(R.layout.dialog_pikqntlotval, null);
                        final EditText etName = textEntryView.findViewById(R.id.dquantidade);
                        final EditText etLote = textEntryView.findViewById(R.id.dlote);
                        final EditText etVal = textEntryView.findViewById(R.id.dvalidade);
                        if (!extraCheck.isChecked()) {
                            etLote.setVisibility(View.GONE);
                            etVal.setVisibility(View.GONE);
                        }
                        etName.setHint("Quantidade");
                        etLote.setHint("Lote");
                        etVal.setHint("Validade");
                        etLote.setText(linlot);
                        etVal.setText(linval);
                        etName.requestFocus();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(etName.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        new AlertDialog.Builder(ArmazemPickingActivity.this)
                                .setTitle("Eliminar / Alterar / Somar ?")
                                .setView(textEntryView)
                                .setPositiveButton("Somar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        DecimalFormat df = new DecimalFormat("#####.###");
                                        String entrada = etName.getText().toString().trim();
                                        // Somar accepts 1 to 5 characters and adds them to the
                                        // row's quantity. For example old "2" plus "1.5" gives
                                        // "3.5", and with cost "2" the total becomes "7".
                                        if (entrada.length() > 0 && entrada.length() < 6) {
                                            String novaqnt;
                                            String novotottal;

                                            float quantidade = Float.parseFloat(linqnt.trim().replaceAll(",", "."));
                                            float tmpqnt = Float.parseFloat(entrada.trim().replaceAll(",", "."));
                                            novaqnt = String.valueOf(df.format(quantidade + tmpqnt));
                                            novotottal = String.valueOf(df.format(Float.parseFloat(novaqnt.trim().replaceAll(",", ".")) * Float.parseFloat(cstlin.trim().replaceAll(",", "."))));
                                            queryValues = new HashMap<String, String>();
                                            queryValues.put("origem", "Picking");
                                            queryValues.put("destino", pid.trim());
                                            queryValues.put("quantidade", novaqnt.trim().replaceAll(",", "."));
                                            queryValues.put("lote", etLote.getText().toString().trim());
                                            queryValues.put("validade", etVal.getText().toString().trim());
                                            queryValues.put("tipo", "P");
                                            queryValues.put("estado", "9");
                                            queryValues.put("operador", LoginActivity.dbvendedor);
                                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                                            queryValues.put("valtotal", novotottal.trim().replaceAll(",", "."));

                                            database.alteralinhaPik(queryValues, pidlin);
                                            CarregaLinhas();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Quantidade inválida.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNeutralButton("Alterar", new DialogInterface.OnClickListener() {
                                    // Alterar with an empty or over-long entry keeps the old
                                    // quantity, so it then only rewrites lot, expiry and the
                                    // total.
                                    public void onClick(DialogInterface dialog, int id) {
                                        String novaqnt;
                                        String novotottal;
                                        String entrada = etName.getText().toString().trim();
                                        if (entrada.length() > 0 && entrada.length() < 6) {
                                            novaqnt = etName.getText().toString().trim().replaceAll(",", ".");
                                        } else {
                                            novaqnt = linqnt.trim();
                                        }
                                        novotottal = String.valueOf(decimalFormat.format(Float.parseFloat(novaqnt.trim()) * Float.parseFloat(cstlin.trim())));
                                        queryValues = new HashMap<String, String>();
                                        queryValues.put("origem", "Picking");
                                        queryValues.put("destino", pid.trim());
                                        queryValues.put("quantidade", novaqnt.trim().replaceAll(",", "."));
                                        queryValues.put("lote", etLote.getText().toString().trim());
                                        queryValues.put("validade", etVal.getText().toString().trim());
                                        queryValues.put("tipo", "P");
                                        queryValues.put("estado", "9");
                                        queryValues.put("operador", LoginActivity.dbvendedor);
                                        queryValues.put("dbprofile", LoginActivity.dbprofile);
                                        queryValues.put("valtotal", novotottal.trim().replaceAll(",", "."));

                                        database.alteralinhaPik(queryValues, pidlin);
                                        CarregaLinhas();
                                    }
                                })
                                .setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
                                    // Deletes only this row, matched by profile, picking and row
                                    // id, then reloads.
                                    public void onClick(DialogInterface dialog, int id) {
                                        database.deletelinhaMov(LoginActivity.dbprofile, pid, pidlin);
                                        CarregaLinhas();
                                    }
                                })
                                .show();
                    } else {
                        // Online rows can only be deleted. DeleteLinhaSQL without arguments
                        // removes the pidlin row of pid on the server.
                        new AlertDialog.Builder(ArmazemPickingActivity.this)
                                .setTitle("Eliminar?")
                                .setMessage("Deseja mesmo Eliminar?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Log.d("AlertDialog", "Positive");
                                        if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                                            new ArmazemPickingActivity.DeleteLinhaSQL().execute();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Log.d("AlertDialog", "Negative");
                                    }
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Não pode Eliminar. Documento já integrado.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The bottom bar repeats the screen's buttons. Lanca also clears the reference afterwards,
        // like Enter on the quantity, and Keys opens the numeric pad while keys is 0.
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.action_Apaga) {
                    btnApagar.performClick();
                    return true;
                } else if (i == R.id.action_Lanca) {
                    btnInserelinha.performClick();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            txtRef.setText("");
                            txtRef.requestFocus();
                        }
                    });
                    return true;
                } else if (i == R.id.action_Scan) {
                    btnScan.performClick();
                    return true;
                } else if (i == R.id.action_Envia) {
                    btnFinalizar.performClick();
                    return true;
                } else if (i == R.id.action_Keys) {
                    if (keys == 0) {
                        tecladonumerico();
                    } else {
                        keys = 0;
                    }
                    return true;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    int keys = 0;

    /**
     * Opens the numeric pad for the field in posicao and routes the typed value back to it.
     * Identifier input reloads the lines, and reference input just fills the field. Quantity input
     * inserts at once for stock entries. For purchases it looks up the article cost and opens a
     * second pad for the unit cost before inserting.
     */
    private void tecladonumerico() {
        NumPadActivity numPad = new NumPadActivity();
        if (posicao == 1) {
            numPad.setAdditionalText("Identificador");
        } else if (posicao == 2) {
            numPad.setAdditionalText("Referencia");
        } else if (posicao == 3) {
            numPad.setAdditionalText("Quantidade");
        }
        numPad.show(ArmazemPickingActivity.this, "Teclado Virtual", NumPadActivity.TEXT,
                new NumPadActivity.numbPadInterface() {
                    @Override
                    public String numPadInputValue(String inputValue) {
                        if (posicao == 1) {
                            txtIdentifier.setText(inputValue);
                            CarregaLinhas();
                            txtRef.requestFocus();
                        } else if (posicao == 2) {
                            txtRef.setText(inputValue);
                            txtRef.requestFocus();
                        } else if (posicao == 3) {
                            txtQnt.setText(inputValue);
                            Log.e("Pede 2",String.valueOf(pedecusto));
                            if (pedecusto == 0) {
                                btnInserelinha.performClick();
                            } else {
                                Log.e("Pede 3",String.valueOf(pedecusto));
                                if (pedecusto == 1) {
                                    // Both defaults are reset so a failed lookup offers cost "0"
                                    // instead of the previous article's cost.
                                    reftmp = "";
                                    csttmp= "0";
                                    myquery = "SELECT * FROM tabcba WHERE tabcba.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and (pidcba LIKE " + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " )  ";
                                    Log.e("Query", myquery);
                                    HashMap<String, String> product = database.getCbaDetails();
                                    if (product.size() != 0) {
                                        reftmp = product.get("cbaref");
                                    }
                                    // When the barcode maps to a different article reference, the
                                    // cost is looked up by that reference; otherwise by the typed
                                    // code against both code columns.
                                    if (reftmp.length() > 0 && !txtRef.getText().toString().trim().equals(reftmp)) {
                                        myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and (pidart LIKE " + DatabaseUtils.sqlEscapeString(reftmp.trim()) + " )  ";
                                    } else {
                                        myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and (pidart LIKE " + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " )  ";
                                    }
                                    Log.e("Query", myquery);
                                    HashMap<String, String> product2 = database.getProductDetails();
                                    if (product2.size() != 0) {
                                        csttmp = product2.get("artcst");
                                    }
                                    // The title shows the looked-up cost, for example "Custo
                                    // (2.50)". Empty input or cancelling uses that cost as cstlin,
                                    // so the line is still inserted.
                                    String title="Custo ("+ csttmp+")";
                                    NumPadActivity custo = new NumPadActivity();
                                    custo.setAdditionalText(title);
                                    custo.show(ArmazemPickingActivity.this, "Teclado Virtual", NumPadActivity.TEXT,
                                            new NumPadActivity.numbPadInterface() {
                                                @Override
                                                public String numPadInputValue(String inputValue) {
                                                    if (inputValue.length()>0) {
                                                        cstlin = inputValue;
                                                    } else {
                                                        cstlin = csttmp;
                                                    }
                                                    btnInserelinha.performClick();
                                                    return null;
                                                }

                                                @Override
                                                public String numPadCanceled() {
                                                    cstlin = csttmp;
                                                    btnInserelinha.performClick();
                                                    return null;
                                                }
                                            });
                                }
                            }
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

    /**
     * Handles a finished reference entry: decodes GS1 data, shows the quantity already counted for
     * that article and lot, then inserts at once or moves focus to the next field needed.
     */
    private void lancaref() {
        Log.e("Add",adicao);
        // The identifier check only warns and refocuses; handling of the reference continues
        // below.
        if (txtIdentifier.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Falta preencher o Codigo do Picking.", Toast.LENGTH_LONG).show();
            AppStatus.Wrong(ArmazemPickingActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtIdentifier.requestFocus();
                }
            }, 200);
        }
        if (txtRef.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Falta preencher a Referência.", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtRef.selectAll();
                }
            }, 200);
        } else {
            String ref = txtRef.getText().toString().trim();
            Log.e("Leitor 2", ref);
            // Besides the reference, lot and expiry, GS1 data can set the quantity: "3102" is
            // divided by 100 and "3103" by 1000, so "001250" under "3103" gives 1.25. "3103" wins
            // when both exist.
            if (ref.trim().length() > 14) {
                new GS1Code128Data(ref, '\f');
                if (GS1Code128Data.data.containsKey("01")) {
                    txtRef.setText(GS1Code128Data.data.get("01"));
                    Log.e("txtref", GS1Code128Data.data.get("01"));
                }
                if (GS1Code128Data.data.containsKey("10")) {
                    inputLote.setText(GS1Code128Data.data.get("10"));
                }
                if (GS1Code128Data.data.containsKey("230")) {
                    inputLote.setText(GS1Code128Data.data.get("230"));
                }
                if (GS1Code128Data.data.containsKey("17")) {
                    inputValidade.setText("20" + GS1Code128Data.data.get("17"));
                }
                if (GS1Code128Data.data.containsKey("15")) {
                    inputValidade.setText("20" + GS1Code128Data.data.get("15"));
                }
                if (GS1Code128Data.data.containsKey("3102")) {
                    txtQnt.setText(String.valueOf((Float.parseFloat(GS1Code128Data.data.get("3102")) / 100)));
                }
                if (GS1Code128Data.data.containsKey("3103")) {
                    txtQnt.setText(String.valueOf((Float.parseFloat(GS1Code128Data.data.get("3103")) / 1000)));
                }
                GS1Code128Data.data.containsKey("21");
                GS1Code128Data.data.containsKey("30");
            } else {
                // A plain code carries no lot or expiry, so values left from an earlier GS1 scan
                // are cleared.
                inputLote.setText("");
                inputValidade.setText("");
            }
            // Sums the quantity already in this picking for the code, matched as entered or as
            // resolved reference, with the current lot. For example two lines of 3 and 2 with lot
            // "L1" show 5 in txconta.
            myquery = "select sum(quantidade) as qnt from tabmov where (artigo=" + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + " or referencia=" + DatabaseUtils.sqlEscapeString(txtRef.getText().toString().trim()) + ") and lote=" + DatabaseUtils.sqlEscapeString(inputLote.getText().toString().trim()) + " and tipo='P' and destino=" + DatabaseUtils.sqlEscapeString(txtIdentifier.getText().toString().trim()) + " and dbprofile=" + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " ";
            Log.e("Query L2", myquery);
            String qntatual = "0";
            HashMap<String, String> report = database.getSumQntPik();
            if (report.size() != 0) {
                qntatual = report.get("qnt");
            }
            txconta.setText(qntatual);
            // With Extra on, focus walks lot, then expiry, then the insert button (modes "2" and
            // "3" outside purchase mode) or the quantity. Each move is posted 200 ms later so it
            // runs after the current key or focus event finishes.
            if (extraCheck.isChecked()) {
                if (inputLote.getText().toString().length() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputLote.requestFocus();
                        }
                    }, 200);
                } else if (inputValidade.getText().toString().length() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputValidade.requestFocus();
                        }
                    }, 200);
                } else if (!adicao.startsWith("0") && !adicao.startsWith("1") && pedecusto != 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnInserelinha.requestFocus();
                        }
                    }, 200);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtQnt.requestFocus();
                        }
                    }, 200);
                }
            } else {
                // With Extra off, modes "2" and "3" outside purchase mode insert with the current
                // quantity, normally 1, and clear the reference for the next scan. Soma, Reset and
                // purchase entries go to the quantity instead.
                if (!adicao.startsWith("0") && !adicao.startsWith("1") && pedecusto != 1) {
                    btnInserelinha.performClick();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            txtRef.setText("");
                            txtRef.requestFocus();
                        }
                    });
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtQnt.requestFocus();
                        }
                    }, 200);
                }
            }
        }
    }


    /**
     * A scan result fills the reference and runs the same path as Enter. Any other result with
     * code 100 restarts this screen with its original intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            String scanContent = scanningResult.getContents();
            txtRef.setText(scanContent);
            lancaref();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            if (resultCode == 100) {
                Intent in1 = getIntent();
                finish();
                startActivity(in1);
            }
        }
    }

    /**
     * Reloads the current picking's local lines into list and returns it. With lines, pikval shows
     * the summed valtotal and, unless senddata is 1, the adapter shows total and cost columns;
     * focus then goes back to the reference. Without lines, a shorter adapter is set and focus
     * goes to the identifier.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas() {
        pid = txtIdentifier.getText().toString();
        myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + DatabaseUtils.sqlEscapeString(pid) + " order by cast(tabmov.id as REAL) DESC ";
        Log.e("AAA", myquery);
        list = null;
        list = database.getLinhasMov(senddata);
        if (list.size() != 0) {
            HashMap<String, String> product2 = new HashMap<String, String>();
            myquery = "SELECT sum(valtotal) as valtotal FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + DatabaseUtils.sqlEscapeString(pid) + " ";
            product2 = database.getTotalPicking();
            if (product2.size() != 0) {
                try {
                    pikval.setText(product2.get("valtotal"));
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
            // Exporta3bc sets senddata to 1 and builds its own adapter, so this branch is skipped
            // there.
            if (senddata != 1) {
                adapter = new ListAdapter2Cor(this, list,
                        R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval", "valtotal", "custo"}, new int[]{R.id.codbar, R.id.ref,
                        R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst});
                listView.setAdapter(adapter);
                senddata = 0;
                // The two mode tests together cover all four modes, so after a reload the quantity
                // goes back to 1 and lot, expiry and reference are cleared in every mode.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adicao.startsWith("2") || adicao.startsWith("3")) {
                            txtQnt.setText("1");
                            txtRef.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            txtRef.requestFocus();
                        }
                        if (adicao.startsWith("0") || adicao.startsWith("1")) {
                            txtQnt.setText("1");
                            txtRef.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            txtRef.requestFocus();
                        }
                    }
                }, 200);
            }
        } else {
            adapter = new ListAdapter2Cor(this, list,
                    R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval"}, new int[]{R.id.codbar, R.id.ref,
                    R.id.dcr, R.id.qnt, R.id.lote, R.id.validade});
            listView.setAdapter(adapter);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adicao.startsWith("2") || adicao.startsWith("3")) {
                        txtQnt.setText("1");
                        txtRef.setText("");
                        inputLote.setText("");
                        inputValidade.setText("");
                        txtIdentifier.requestFocus();
                    }
                    if (adicao.startsWith("0") || adicao.startsWith("1")) {
                        txtQnt.setText("1");
                        txtRef.setText("");
                        inputLote.setText("");
                        inputValidade.setText("");
                        txtIdentifier.requestFocus();
                    }
                }
            }, 200);
        }
        return (list);
    }

    /**
     * Fills the spinner with the local picking identifiers of this profile, then reloads the lines
     * of the identifier currently typed. With no identifiers the spinner keeps its previous
     * adapter.
     */
    private List<String> CarregaPickingList() {
        myquery = "tipo='P' and dbprofile LIKE '" + LoginActivity.dbprofile + "'";
        List<String> labels = database.getTagPiking();
        if (labels.size() != 0) {
            CustomSpinnerAdapter sadapter = new CustomSpinnerAdapter(this, labels);
            lista.setAdapter(sadapter);
        }
        CarregaLinhas();
        return (labels);
    }

    /**
     * In Scanner mode the wake lock is still held, so it is released before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (adicao.startsWith("2")) {
            ArmazemPickingActivity.this.releaseWakeLock();
        }
        finish();
    }

    /**
     * Spinner adapter over a list of picking identifiers. The list is kept as passed, so replacing
     * the caller's field later does not change what the spinner shows. Each row is a new TextView.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context activity, List<String> asr) {
            this.asr = asr;
            this.activity = activity;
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
            return i;
        }

        // This is before the dropdown list is shown (closed state)
        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemPickingActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        // This is the dropdown (opened state)
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemPickingActivity.this);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }

    /**
     * Turns null or "" into a single space and returns any other string unchanged, for example
     * null gives " " and "A" gives "A".
     */
    public static String replaceNull(String string) {
        return string == null || string.isEmpty() ? " " : string;
    }

    /**
     * Writes the current picking's local lines to a file in PATH_EXPORT, and with tipo 1 then
     * deletes those lines. Article, quantity, lot and expiry are written. An IOException clears
     * exportOk, which Exporta3bc returns as its result.
     */
    public void savefile(int tipo) {
        if (LoginActivity.dbserver.length()==0) {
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
        String dateformat = "yyyy-MM-dd HH-mm-ss";
        String timeStamp = new SimpleDateFormat(dateformat).format(Calendar.getInstance().getTime());
        // Outside the connector checked here the format is always fixed-width text, whatever
        // extensao held before.
        if (LoginActivity.dbconnector.equals("eticadata")) {
            if (!extraCheck.isChecked()) {
                extensao = "imp";
            } else {
                extensao = "plt";
            }
        } else {
            extensao = "txt";
        }
        // The name is identifier (characters invalid in file names become "-"), underscore, a
        // yyyy-MM-dd HH-mm-ss stamp and the extension. The time part uses dashes, so the name has
        // no colons.
        ficheiro = txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-") + "_" + timeStamp + "." + extensao;
        file = new File(exportDir, ficheiro);
        try {
            myquery = "SELECT artigo,quantidade,lote,validade FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + DatabaseUtils.sqlEscapeString(pid) + " order by cast(tabmov.id as REAL) DESC ";
            Log.e("SQL", myquery);
            Cursor curCSV = database.getCurPiking();
            file.createNewFile();

            if (extensao == "txt") {
                FileWriter csvWrite = new FileWriter(file);
                while (curCSV.moveToNext()) {
                    // Fixed-width row: article padded to 20, quantity right-aligned in 10 with two
                    // decimals, lot padded to 20, expiry padded to 10, CRLF. For example quantity
                    // "2.5" becomes "      2.50". String.format uses the device locale, so the
                    // decimal mark can be a comma.
                    csvWrite.append(String.format("%-20s", curCSV.getString(0))).append("").append(String.format("%10.2f", Float.parseFloat(curCSV.getString(1)))).append(String.format("%-20s", curCSV.getString(2))).append("").append(String.format("%-10s", curCSV.getString(3))).append("\r\n");
                }
                csvWrite.flush();
                csvWrite.close();
            } else if (extensao == "imp") {
                FileWriter csvWrite = new FileWriter(file);
                while (curCSV.moveToNext()) {
                    // Article and quantity separated by "|", one row per line.
                    csvWrite.append(curCSV.getString(0)).append("|").append(curCSV.getString(1)).append("\r\n");
                }
                csvWrite.flush();
                csvWrite.close();
            } else if (extensao == "plt") {
                FileWriter csvWrite = new FileWriter(file);
                while (curCSV.moveToNext()) {

                    // Article, three pipes, lot, a pipe, then quantity.
                    csvWrite.append(curCSV.getString(0)).append("|||").append(curCSV.getString(2)).append("|").append(curCSV.getString(1)).append("\r\n");
                }
                csvWrite.flush();
                csvWrite.close();
            } else {
                // Any other extension writes a CSV with the cursor's column names as the header.
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                csvWrite.writeNext(curCSV.getColumnNames());
                while (curCSV.moveToNext()) {
                    csvWrite.writeNext(new String[]{curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3)});
                }
                csvWrite.close();
            }
            curCSV.close();
            // The delete sits after all writes inside the try, so an IOException while writing
            // leaves the local lines in place.
            if (tipo == 1) {
                database.deletedocMovPik(LoginActivity.dbprofile, pid);
            }
        } catch (SQLException sqlEx) {
            Log.e("ArmazemPickingActivity", sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e("ArmazemPickingActivity", ioEx.getMessage(), ioEx);
            exportOk = false;
        }

    }

    /**
     * Uploads PATH_EXPORT plus file to the FTP server under the same name, then asks whether to
     * delete the local picking. PATH_EXPORT is joined to the name with no separator added.
     * Connection or login I/O errors close the client and propagate, and a refused reply throws.
     */
    public void putftp(String ip, String folder, String user, String password, String file) throws IOException {
        FTPClient mFtpClient = new FTPClient();
        FTPClientConfig conf = new FTPClientConfig();
        // A connect attempt gives up after 5 seconds.
        mFtpClient.setConnectTimeout(5 * 1000);
        mFtpClient.configure(conf);
        mFtpClient.connect(ip);

        try {
            // Passive mode, UTF-8 control encoding and binary transfer are set after login and
            // before the upload.
            mFtpClient.enterLocalPassiveMode();
            mFtpClient.login(user, password);
            String UTF8 = "UTF-8";
            mFtpClient.setControlEncoding(UTF8);
            mFtpClient.setAutodetectUTF8(true);
            mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            mFtpClient.disconnect();
            throw e;
        }

        // The reply code checked here is the one from the last command sent, setting the file
        // type.
        if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {

            //Get the file
            FileInputStream srcFileStream = new FileInputStream(LoginActivity.PATH_EXPORT + file);
            Log.e("Path", LoginActivity.PATH_EXPORT + file);
            //upload the file
            boolean status;
            // The stream and the connection are closed even when storeFile throws.
            try {
                status = mFtpClient.storeFile(file, srcFileStream);
            } finally {
                srcFileStream.close();
                mFtpClient.disconnect();
            }

            // Deleting the local copy is left to the operator, so a successful upload can still
            // keep the lines on the device.
            if (status) {
                new AlertDialog.Builder(ArmazemPickingActivity.this)
                        .setTitle("Confirmar?")
                        .setMessage("Picking enviado para o servidor.\r\nDeseja apagar o picking do terminal?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d("AlertDialog", "Positive");
                                // Apagar dados locais
                                database.deletedocMovPik(LoginActivity.dbprofile, pid);
                                txtIdentifier.setText("");
                                CarregaPickingList();
                            }
                        })
                        .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d("AlertDialog", "Negative");
                            }
                        })
                        .show();
            } else {
                AppStatus.Mensagem(ArmazemPickingActivity.this, "Erro ao enviar para o servidor.");
            }
        } else {
            // ExportDatabaseCSVTask catches this exception and shows an error.
            mFtpClient.disconnect();
            Log.e("FTP server refused.", "Estado");
            throw new IOException("FTP server refused connection.");
        }
    }

    /**
     * Prefills the picker from inputValidade, read as yyyy-MM-dd: year at 0–4, month at 5–7, day
     * at 8–10. The month is reduced by 1 because the picker counts months from 0. When the field
     * is shorter than 10 characters, today is used.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Bundle args = new Bundle();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (inputValidade.getText().toString().trim().length() >= 10) {
            if (dt == 1) {
                args.putInt("year", Integer.parseInt(inputValidade.getText().toString().substring(0, 4)));
                args.putInt("month", Integer.parseInt(inputValidade.getText().toString().substring(5, 7)) - 1);
                args.putInt("day", Integer.parseInt(inputValidade.getText().toString().substring(8, 10)));
            } else {
                args.putInt("year", Integer.parseInt(inputValidade.getText().toString().substring(0, 4)));
                args.putInt("month", Integer.parseInt(inputValidade.getText().toString().substring(5, 7)) - 1);
                args.putInt("day", Integer.parseInt(inputValidade.getText().toString().substring(8, 10)));
            }
        } else {
            // Today is formatted as yyyy-MM-dd and split at the same offsets as a typed date.
            String agora = dateFormat.format(new Date());
            args.putInt("year", Integer.parseInt(agora.substring(0, 4)));
            args.putInt("month", Integer.parseInt(agora.substring(5, 7)) - 1);
            args.putInt("day", Integer.parseInt(agora.substring(8, 10)));
        }
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Writes the chosen date as yyyy-MM-dd. The picker's month counts from 0, so 1 is added and
     * padded: monthOfYear 8 gives "09" and 9 gives "10", and day 5 gives "05". With dt 1 and the
     * reference, lot and quantity filled, the line is inserted at once; otherwise focus goes to
     * the lot, then the quantity, then the insert button.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String monthzero = monthOfYear < 9 ? "0" + String.valueOf(monthOfYear + 1) : String.valueOf(monthOfYear + 1);
            String dayzero = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);

            String data1 = year + "-" + monthzero + "-" + dayzero;
            if (dt == 1) {
                inputValidade.setText(data1);

                if (txtRef.getText().toString().trim().length() > 0 && inputLote.getText().toString().length() > 0 && txtQnt.getText().toString().length() > 0) {
                    btnInserelinha.performClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtRef.requestFocus();
                        }
                    }, 200);
                } else if (inputLote.getText().toString().length() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputLote.selectAll();
                        }
                    }, 200);
                } else if (txtQnt.getText().toString().length() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtQnt.selectAll();
                        }
                    }, 200);
                } else {
                    btnInserelinha.requestFocus();
                }
            } else {
                inputValidade.setText(data1);
                View currentFocus = ArmazemPickingActivity.this.getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        }
    };

    /**
     * Inflates the shared options menu and hides all five options on this screen; only the
     * toolbar's home arrow stays usable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu opcoes) {
        getMenuInflater().inflate(R.menu.menu_multiopt, opcoes);
        MenuItem opt1 = opcoes.findItem(R.id.opt1);
        opt1.setIcon(R.drawable.ic_action_rotate_left);
        opt1.setTitle("Limpar");
        opt1.setVisible(false);
        MenuItem opt2 = opcoes.findItem(R.id.opt2);
        opt2.setIcon(R.drawable.ic_action_save);
        opt2.setTitle("Gravar");
        opt2.setVisible(false);
        MenuItem opt3 = opcoes.findItem(R.id.opt3);
        opt3.setIcon(R.drawable.ic_action_import_export);
        opt3.setTitle("Mudar Ordem");
        opt3.setVisible(false);
        MenuItem opt4 = opcoes.findItem(R.id.opt4);
        opt4.setIcon(R.drawable.ic_action_search);
        opt4.setTitle("Procurar");
        opt4.setVisible(false);
        MenuItem opt5 = opcoes.findItem(R.id.opt5);
        opt5.setIcon(R.drawable.ic_action_accept);
        opt5.setVisible(false);
        return true;
    }

    /**
     * Home goes through onBackPressed, so Scanner mode's wake lock is released as on a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.opt1:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The lock is created once and is reference counted, so every call must be matched by one
     * releaseWakeLock. SCREEN_DIM keeps the screen on, dimmed.
     */
    public void pullWakeLock() {
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Release the wakelock.
     */
    public void releaseWakeLock() {
        // The lock is reference counted, so one release more than the acquires throws.
        mWakeLock.release();
    }

    /**
     * Deletes one server line through the HTTP endpoint with pid and pidlin plus the login's
     * database settings. Success 1 sets result 100 on this activity. The lines are then reloaded
     * through LoadDetalhesPickingSQL whatever the answer.
     */
    class DeleteLinha extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("Apagando linha...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            int success;
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pid", pid));
                params.add(new BasicNameValuePair("pidlin", pidlin));
                params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
                params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
                params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
                params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
                params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

                Log.d("Pid : ", pid);
                Log.d("Pidlin : ", pidlin);

                JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_delete_linha_pik, "POST", params);
                // checking  log for json response
                Log.d("Delete Product from pik", json.toString());
                // success tag
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    Intent i = getIntent();
                    // send result code 100 to notify about product deletion
                    setResult(100, i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            DetalhesPicking = null;
            DetalhesPicking = new ArrayList<HashMap<String, String>>();
            if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                new LoadDetalhesPickingSQL().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Deletes pidlin from pid on the server, or the whole picking pid when it is passed as an
     * argument, then reloads the lines.
     */
    class DeleteLinhaSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("Apagando linha...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Both paths report through sqldb.statusMessage, which onPostExecute checks.
         */
        protected String doInBackground(String... args) {
            if (args.length > 0) {
                sqldb = new SqlHandler();
                sqldb.ApagaPikSQL(args[0]);
                return null;
            }
            Log.d("Pid : ", pid);
            Log.d("Pidlin : ", pidlin);

            sqldb = new SqlHandler();
            sqldb.ApagaLinhaPikSQL(pid, pidlin);
            return null;

        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // Only a successful delete reloads the server lines; any other status shows a
            // connection error and leaves the list as it was.
            if (sqldb.statusMessage == "OK") {
                Toast.makeText(getApplicationContext(), "Linha apagada com sucesso. ", Toast.LENGTH_SHORT).show();
                DetalhesPicking = null;
                DetalhesPicking = new ArrayList<HashMap<String, String>>();
                if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {

                    new LoadDetalhesPickingSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Erro - verifique a conexão ao Servidor", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Erro - verifique a conexão ao Servidor.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Emails the exported file named in ficheiro to LoginActivity.emailnot, then asks whether to
     * delete the local picking. Its onPostExecute also ends the export: it releases the wake lock
     * and restores the orientation lock.
     */
    class EnviaEmail extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setTitle("A Enviar Email");
            pDialog.setMessage("Aguarde...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The mail is sent on a second thread, and the task's own background thread waits for
            // it with join, so onPostExecute runs only after sending ends.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String from = MainScreenActivity.muser;
                        String passwd = MainScreenActivity.mpass;
                        // The sender defaults to MainScreenActivity's account and is replaced by
                        // the configured email user and password when both are filled, ignoring
                        // spaces.
                        if  (LoginActivity.emailuser.replace(" ","").trim().length()>0 && LoginActivity.emailpass.replace(" ","").trim().length()>0) {
                            from = LoginActivity.emailuser.replace(" ","").trim();
                            passwd = LoginActivity.emailpass.replace(" ","").trim();
                        }
                        // Recipient's email ID needs to be mentioned.
                        String to = LoginActivity.emailnot.trim();
                        GMailSenderV3 sender = new GMailSenderV3(from, passwd);
                        String emailBody = "Enviamos em anexo o ficheiro de Picking.";
                        sender.sendMail("Ficheiro Anexado",
                                emailBody,
                                from,
                                to.trim(),
                                "text/html", LoginActivity.PATH_EXPORT + ficheiro,
                                ficheiro);
                    } catch (Exception e) {
                        Log.e("mylog2", "Error: " + e.getMessage());
                        LogtoFile.add( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date() ) + " : Erro ao enviar email.: " + e.toString() );
                    }
                }

            });

            thread.start();
            try {
                // -- wait for the thread to die prior to carrying on.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    // sendemail 1 means success and offers deleting the local lines. Otherwise
                    // senderror is shown, with an authentication failure rewritten as a hint about
                    // the account's settings.
                    if (MainScreenActivity.sendemail == 1) {
                        Toast.makeText(getApplicationContext(), "Picking enviado para o servidor.", Toast.LENGTH_SHORT).show();
                        new AlertDialog.Builder(ArmazemPickingActivity.this)
                                .setTitle("Confirmar?")
                                .setMessage(MainScreenActivity.senderror + "\r\nDeseja apagar o picking do terminal?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Apagar dados locais
                                        database.deletedocMovPik(LoginActivity.dbprofile, pid);
                                        txtIdentifier.setText("");
                                        CarregaPickingList();

                                    }
                                })
                                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    } else {
                        if (MainScreenActivity.senderror.startsWith("Erro ao Enviar Email: javax.mail.AuthenticationFailedException")) {
                            MainScreenActivity.senderror = "Erro na autenticação do email.\nVerifique se ativou o uso de aplicações menos seguras na sua conta.";
                        }
                        AppStatus.Mensagem(ArmazemPickingActivity.this, MainScreenActivity.senderror);
                    }
                    // The shared flags are reset so the next send starts clean. The wake lock
                    // taken by the Finalizar dialog is released here, once, because
                    // ExportDatabaseCSVTask skips it on this path.
                    MainScreenActivity.sendemail = 0;
                    MainScreenActivity.senderror = "";
                    ArmazemPickingActivity.this.releaseWakeLock();
                    if (LoginActivity.portrait == 1) {
                        ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            });

        }

    }

    /**
     * Loads the server lines of the typed picking through the HTTP endpoint. Each entry of
     * "detalhes" becomes a map with pidlin, ref, dcr and qnt. Any answer other than success 1
     * leaves an empty list.
     */
    class LoadDetalhesPicking extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("A actualizar Lista...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All products from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            int success;
            pid = txtIdentifier.getText().toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pid", pid));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

            JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_all_detalhespik, "GET", params);
            Log.d("Estou aqui", pid);
            // check your log for json response
            Log.d("Pik a chegar:", json.toString());
            try {
                // Checking for SUCCESS TAG
                success = json.getInt(TAG_SUCCESS);
                DetalhesPicking = new ArrayList<HashMap<String, String>>();
                if (success == 1) {
                    detalhes = null;
                    // Getting Array of Products
                    detalhes = json.getJSONArray(TAG_DETALHES);
                    // looping through All Products
                    for (int i = 0; i < detalhes.length(); i++) {
                        JSONObject c = detalhes.getJSONObject(i);

                        // Storing each json item in variable

                        String pidlin = c.getString(TAG_PIDLIN);
                        String ref = c.getString(TAG_REF);
                        String dcr = c.getString(TAG_DCR);
                        String qnt = c.getString(TAG_QNT);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value

                        map.put(TAG_PIDLIN, pidlin);
                        map.put(TAG_REF, ref);
                        map.put(TAG_DCR, dcr);
                        map.put(TAG_QNT, qnt);
                        // adding HashList to ArrayList
                        DetalhesPicking.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    LoginActivity.dboffline.startsWith("1");
                    // updating listview
                    adapter = new ListAdapter2Cor(ArmazemPickingActivity.this, DetalhesPicking,
                            R.layout.list_picking, new String[]{TAG_PIDLIN, TAG_REF, TAG_DCR, TAG_QNT}, new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt});
                    listView.setAdapter(adapter);
                }
            });

        }

    }

    /**
     * Loads the server lines of the typed picking through SqlHandler and shows them with the LIN_
     * column keys.
     */
    class LoadDetalhesPickingSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("A actualizar Lista...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            pid = txtIdentifier.getText().toString();

            SqlHandler handler = new SqlHandler();

            DetalhesPicking = null;
            DetalhesPicking = handler.getPickingDetalhes(pid);

            // An empty result gets one placeholder row reading "SEM LINHAS". Its empty LIN_REQ
            // lands in the row id view, so tapping it shows the integrated-document message
            // instead of a dialog.
            if (DetalhesPicking.isEmpty()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("LIN_REQ", "");
                map.put("LIN_QNT", "");
                map.put("LIN_DCR", "SEM LINHAS");
                map.put("ART_REF", "");
                map.put("LIN_NUM", "");
                DetalhesPicking.add(map);

            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // updating listview
                    adapter = new ListAdapter2Cor(ArmazemPickingActivity.this, DetalhesPicking,
                            R.layout.list_picking, new String[]{"LIN_REQ", "LIN_REF", "LIN_DCR", "LIN_QNT"}, new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt});
                    listView.setAdapter(adapter);

                }
            });

        }

    }

    /**
     * Loads the server's picking identifiers over HTTP, sending an empty pid, and shows the "id"
     * of each entry in the "lista" array in the spinner.
     */
    class LoadPickingList extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("A actualizar Lista...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All products from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            int success;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pid", ""));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_all_detalhespik, "GET", params);
            Log.d("Estou aqui", pid);
            // check your log for json response
            Log.d("Lista Piking a chegar: ", json.toString());
            try {
                // Checking for SUCCESS TAG
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    ArrayID = new ArrayList<String>();
                    detalhes = null;
                    detalhes = json.getJSONArray("lista");
                    //Carrega na memoria a lista de pikings
                    for (int i = 0; i < detalhes.length(); i++) {
                        JSONObject c = detalhes.getJSONObject(i);
                        String id = c.getString("id");
                        ArrayID.add(id);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // Creating adapter for spinner
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ArmazemPickingActivity.this, R.layout.spinner, ArrayID);
                    // attaching data adapter to spinner
                    lista.setAdapter(dataAdapter);
                    // The adapter keeps the filled list, so pointing the field at a new list does
                    // not empty the spinner.
                    ArrayID = new ArrayList<String>();
                }
            });

        }

    }

    /**
     * Loads the server's picking identifiers through SqlHandler.getListPicking into the custom
     * spinner adapter.
     */
    class LoadPickingListSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("A actualizar Lista...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            SqlHandler handler = new SqlHandler();

            // This empty list is replaced by the handler's result straight away.
            ArrayID = new ArrayList<String>();
            //Carrega na memoria o array com resultado da query feita em sqlhandler
            ArrayID = handler.getListPicking();


            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // Creating adapter for spinner
                    CustomSpinnerAdapter sadapter = new CustomSpinnerAdapter(ArmazemPickingActivity.this, ArrayID);
                    lista.setAdapter(sadapter);

                    ArrayID = new ArrayList<String>();
                }
            });

        }

    }

    class Enviadados extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("A Enviar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
        }

    }


    /**
     * Writes the current picking's local lines, with the cost column too, to a file, then sends
     * it. The secondary target is ftphost2 or email; the primary is ftphost, or the host part of
     * dbserver when ftphost is unreachable. The extension comes from the dialog that started the
     * task, except for the connector checked here.
     */
    class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(ArmazemPickingActivity.this);

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("A Exportar...");
            this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(final String... args) {

            backupDir = new File(LoginActivity.PATH_BACKUP);
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            exportDir = new File(LoginActivity.PATH_EXPORT);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            String dateformat = "yyyy-MM-dd HH-mm-ss";
            String timeStamp = new SimpleDateFormat(dateformat).format(Calendar.getInstance().getTime());
            if (LoginActivity.dbconnector.equals("eticadata")) {
                if (!extraCheck.isChecked()) {
                    extensao = "imp";
                } else {
                    extensao = "plt";
                }
            }
            Log.e("Ficheiro", txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-") + "_" + timeStamp + "." + extensao);
            ficheiro = txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-") + "_" + timeStamp + "." + extensao;
            file = new File(exportDir, ficheiro);
            try {
                myquery = "SELECT artigo,quantidade,lote,validade,custo FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + DatabaseUtils.sqlEscapeString(pid) + " order by cast(tabmov.id as REAL) DESC ";
                Log.e("SQL", myquery);
                Cursor curCSV = database.getCurPiking();
                file.createNewFile();

                if (extensao == "txt") {
                    FileWriter csvWrite = new FileWriter(file);
                    while (curCSV.moveToNext()) {
                        // Same fixed-width row as savefile plus the cost right-aligned in 10 with
                        // three decimals, for example "2.5" as "     2.500".
                        csvWrite.append(String.format("%-20s", curCSV.getString(0))).append("").append(String.format("%10.2f", Float.parseFloat(curCSV.getString(1)))).append(String.format("%-20s", curCSV.getString(2))).append("").append(String.format("%-10s", curCSV.getString(3))).append(String.format("%10.3f", Float.parseFloat(curCSV.getString(4)))).append("\r\n");
                    }
                    csvWrite.flush();
                    csvWrite.close();
                } else if (extensao == "imp") {
                    FileWriter csvWrite = new FileWriter(file);
                    while (curCSV.moveToNext()) {
                        csvWrite.append(curCSV.getString(0)).append("|").append(curCSV.getString(1)).append("\r\n");
                    }
                    csvWrite.flush();
                    csvWrite.close();
                } else if (extensao == "plt") {
                    FileWriter csvWrite = new FileWriter(file);
                    while (curCSV.moveToNext()) {

                        csvWrite.append(curCSV.getString(0)).append("|||").append(curCSV.getString(2)).append("|").append(curCSV.getString(1)).append("\r\n");
                    }
                    csvWrite.flush();
                    csvWrite.close();
                } else {
                    CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                    csvWrite.writeNext(curCSV.getColumnNames());
                    while (curCSV.moveToNext()) {
                        // The CSV header is the selected column names: artigo, quantidade, lote,
                        // validade, custo.
                        csvWrite.writeNext(new String[]{curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4)});
                    }
                    csvWrite.close();
                }
                curCSV.close();
                return true;
            } catch (SQLException sqlEx) {
                Log.e("ArmazemPickingActivity", sqlEx.getMessage(), sqlEx);
                return false;
            } catch (IOException ioEx) {
                Log.e("ArmazemPickingActivity", ioEx.getMessage(), ioEx);
                return false;
            }
        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (success) {
                boolean enviado = true;
                if (piksede.startsWith("1")) {
                    if (strSede.equals("Email")) {
                        new ArmazemPickingActivity.EnviaEmail().execute();
                    } else {
                        // putftp runs here on the main thread. Its exceptions mark the send as
                        // failed and show an error.
                        if (AppStatus.getInstance(ArmazemPickingActivity.this).isFtpAvailable(LoginActivity.ftphost2)) {
                            try {
                                putftp(LoginActivity.ftphost2, "picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
                            } catch (IOException e) {
                                e.printStackTrace();
                                enviado = false;
                                AppStatus.Mensagem(ArmazemPickingActivity.this, "Erro ao enviar para o servidor.");
                            }
                        } else {
                            Toast.makeText(ArmazemPickingActivity.this, "Não foi possivél ligar ao Servidor", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (AppStatus.getInstance(ArmazemPickingActivity.this).isFtpAvailable(LoginActivity.ftphost)) {
                        try {
                            putftp(LoginActivity.ftphost, "picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
                        } catch (IOException e) {
                            e.printStackTrace();
                            enviado = false;
                            AppStatus.Mensagem(ArmazemPickingActivity.this, "Erro ao enviar para o servidor.");
                        }
                    } else if (AppStatus.getInstance(ArmazemPickingActivity.this).isFtpAvailable(LoginActivity.dbserver)) {
                        try {
                            // dbserver may carry a port after a colon, so only the part before it
                            // is used as the FTP host: "host:1433" gives "host".
                            String[] ip = LoginActivity.dbserver.split("\\:");
                            putftp(ip[0], "picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
                        } catch (IOException e) {
                            e.printStackTrace();
                            enviado = false;
                            AppStatus.Mensagem(ArmazemPickingActivity.this, "Erro ao enviar para o servidor.");
                        }
                    } else {
                        Toast.makeText(ArmazemPickingActivity.this, "Não foi possivél ligar ao Servidor", Toast.LENGTH_LONG).show();
                    }
                }
                // The Ok or Wrong sound reflects only whether putftp threw.
                if (enviado) AppStatus.Ok(ArmazemPickingActivity.this); else AppStatus.Wrong(ArmazemPickingActivity.this);
            } else {
                Toast.makeText(ArmazemPickingActivity.this, "Falhou a exportação para o SDCARD.\r\nNão foi possivel exportar, verifique se a aplicação tem permissões de escrita.", Toast.LENGTH_LONG).show();
                AppStatus.Wrong(ArmazemPickingActivity.this);
            }

            // When EnviaEmail was started, the wake lock and orientation are handled by
            // EnviaEmail.onPostExecute once sending ends, so they are skipped here. Releasing the
            // same wake lock a second time would throw.
            if (!(success && piksede.startsWith("1") && strSede.equals("Email"))) {
                ArmazemPickingActivity.this.releaseWakeLock();
                if (LoginActivity.portrait == 1) {
                    ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    /**
     * Export for the 3bc connector. It writes the file, keeps the local lines, then reloads the
     * list and, when the file was written, clears the identifier.
     */
    class Exporta3bc extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(ArmazemPickingActivity.this);

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("A Enviar para o servidor...");
            this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(String... params) {
            exportOk = true;
            savefile(0);
            return exportOk;
        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {
            // senddata is set to 1 before CarregaLinhas. When the picking has lines, CarregaLinhas
            // then only fills list and skips the branch that builds the adapter and posts the
            // focus changes. Both branches below rebuild the same adapter from list.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            senddata = 1;
            CarregaLinhas();
            if (success) {
                adapter = new ListAdapter2Cor(ArmazemPickingActivity.this, list,
                        R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval"}, new int[]{R.id.codbar, R.id.ref,
                        R.id.dcr, R.id.qnt, R.id.lote, R.id.validade});
                listView.setAdapter(adapter);
                // Only a written file clears the identifier, so after a failure the same picking
                // stays selected for a retry.
                txtIdentifier.setText("");
            } else {
                adapter = new ListAdapter2Cor(ArmazemPickingActivity.this, list,
                        R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval"}, new int[]{R.id.codbar, R.id.ref,
                        R.id.dcr, R.id.qnt, R.id.lote, R.id.validade});
                listView.setAdapter(adapter);
                Toast.makeText(ArmazemPickingActivity.this, "Erro ao enviar para o servidor.", Toast.LENGTH_LONG).show();
            }
            if (success) AppStatus.Ok(ArmazemPickingActivity.this); else AppStatus.Wrong(ArmazemPickingActivity.this);
            senddata = 0;
            // Both mode tests together cover every mode, resetting the quantity to 1 and
            // refocusing the reference after the export.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adicao.startsWith("2") || adicao.startsWith("3")) {
                        txtQnt.setText("1");
                        txtRef.setText("");
                        txtRef.requestFocus();
                    }
                    if (adicao.startsWith("0") || adicao.startsWith("1")) {
                        txtQnt.setText("1");
                        txtRef.setText("");
                        txtRef.requestFocus();
                    }
                }
            }, 200);
            // Releases the wake lock taken when the export started and restores the orientation
            // lock saved in LoginActivity.portrait.
            ArmazemPickingActivity.this.releaseWakeLock();
            if (LoginActivity.portrait == 1) {
                ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ArmazemPickingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }

    }

    /**
     * Background Async Task to create a new picking line on the server
     */
    class NovaLinha extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("Inserindo Linha..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the typed picking, reference, quantity and entry mode to the create endpoint.
         * Success 1 sets guardado to 1 and any other answer sets it to 0.
         */
        protected String doInBackground(String... args) {
            int success;

            pid = txtIdentifier.getText().toString().trim();
            String ref = txtRef.getText().toString().trim();
            String qnt = txtQnt.getText().toString().trim();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pid", pid.trim()));
            params.add(new BasicNameValuePair("ref", ref.trim()));
            params.add(new BasicNameValuePair("qnt", qnt.trim()));
            params.add(new BasicNameValuePair("adicao", adicao.trim()));
            params.add(new BasicNameValuePair("vendedor", LoginActivity.dbvendedor));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

            Log.d("Adicao para criar:", adicao);

            JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_create_linha_pik, "POST", params);
            Log.d("Create Response", json.toString());

            try {
                // checking for Sucess Json Tag
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // Successfully created
                    guardado = 1;
                } else {
                    guardado = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            Log.d("Pid apos criar linha", pid);

            // A failed insert stops here; the fields keep their values so the operator can retry.
            if (guardado == 0) {
                try {
                    Toast.makeText(getApplicationContext(), "Não Consegui Inserir a linha", Toast.LENGTH_LONG).show();
                    return;
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
            // With an empty picking identifier the screen closes; otherwise the fields are reset
            // and the server lines reloaded.
            if (pid.length() == 0) {
                finish();
            } else {
                DetalhesPicking = null;
                DetalhesPicking = new ArrayList<HashMap<String, String>>();

                if (adicao.startsWith("2") || adicao.startsWith("3")) {
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();
                }
                if (adicao.startsWith("0") || adicao.startsWith("1")) {
                    txtQnt.setText("1");
                    txtRef.setText("");
                    txtRef.requestFocus();
                }
                if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                    new LoadDetalhesPickingSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    class NovaLinhaSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("Inserindo linha...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Inserts one server line through SqlHandler with the typed picking, reference, quantity,
         * lot and expiry. onPostExecute reloads the lines only when statusMessage reports success.
         */
        protected String doInBackground(String... args) {
            Log.d("Pid : ", pid);

            pid = txtIdentifier.getText().toString().trim();
            String ref = txtRef.getText().toString().trim();
            String qnt = txtQnt.getText().toString().trim();
            String lote = inputLote.getText().toString().trim();
            String validade = inputValidade.getText().toString().trim();

            sqldb = new SqlHandler();
            sqldb.InsereLinhasPickingSQL(pid, ref, qnt, "", "", lote, validade, "0", ref, "0", "");
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if (sqldb.statusMessage == "OK") {
                Toast.makeText(getApplicationContext(), "Linha adicionada com sucesso. ", Toast.LENGTH_SHORT).show();
                DetalhesPicking = null;
                DetalhesPicking = new ArrayList<HashMap<String, String>>();
                if (AppStatus.getInstance(ArmazemPickingActivity.this).isServerAvailable()) {
                    new LoadDetalhesPickingSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Erro - verifique a conexão ao Servidor", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Erro - verifique a conexão ao Servidor.", Toast.LENGTH_LONG).show();
            }
        }
    }

    class FinalizaDoc extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPickingActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Asks the finalise endpoint to close picking pid on the server. Success 1 sets guardado
         * and result 100.
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            int success;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pid", pid));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
            Log.d("Pid : ", pid);
            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_finaliza_pik, "POST", params);
            Log.d("Finaliza Picking ", json.toString());
            try {
                // checking for Sucess Json Tag
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // Successfully created
                    guardado = 1;
                    Intent in = getIntent();
                    setResult(100, in);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task show the result
         **/
        protected void onPostExecute(String file_url) {
            // A failure leaves the screen open with a retry message; success shows a confirmation
            // and closes the screen.
            if (guardado == 0) {
                try {
                    Toast.makeText(getApplicationContext(), "Erro ao Enviar, Tente Novamente.", Toast.LENGTH_LONG).show();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Picking Sincronizado com Sucesso.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

}
