/*
 * Runs a warehouse box screen for four kinds of movement: count, entry, exit and transfer between
 * boxes. The "init" extra picks the kind, and scanned lines are kept in the local tabmov table
 * under a movement code. For a count, leaving the box field pulls the box's expected stock from
 * the remote SQL database into tabmov with quantity 0. Each scan then updates the matching line or
 * adds a new one, and the list and counter are redrawn from tabmov. Sending compares counted and
 * expected quantities, writes movement rows to the remote database in one JDBC transaction, and
 * clears the local lines. Local queries work by setting the static DatabaseHandler.myquery and
 * then calling a DatabaseHandler method, so each such pair must stay together and in that order.
 */
package com.daldadex.comgestonline.Armazem;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.adapter.ListAdapter2CorObj;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps all screen state in instance fields that the listeners and both AsyncTask inner classes
 * read and write. The worker threads and the UI thread therefore share cursor, con, statusMessage,
 * erro and erros without any locking.
 */
public class ArmazemInventarioZonaActivity extends AppCompatActivity {
    /**
     * Static and public, so it is reachable from other classes and outlives this instance. It
     * holds the typed or scanned code, which after GS1 parsing is reduced to the item number
     * alone.
     */
    public static EditText inputCod;
    SqlConnectionClass connectionClass;
    PreparedStatement preparedStatement;
    ResultSet resultSet;
    Button btnEnvia,btnDetalhada,btnResumida;
    ListView lv;
    TextView txconta,tval,tlot,tipomov,lzona2;
    HashMap<String, String> queryValues;
    EditText inputZon,inputZon2, inputQnt;
    LinearLayout lay1,lay2;
    ImageButton btnScan,btnArtigo;
    Button btnLanca;
    /**
     * Of these, nota is the note sent with stock adjustment rows and statusMessage is the result
     * text shared by both background tasks. Later steps test statusMessage by its "Erro" prefix to
     * decide between success and failure.
     */
    String artigo,artigo8="",codcor="",codtam="",origem="",nota="",statusMessage="",chavefull="",chavedoc="",qntenc="",artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",artcstciva="0",valbase="0",valiva="0",valtotal="0",artfam="",docstamp="";
    /**
     * init only becomes 1 after an existing line is updated, and afterwards it is only written to
     * the log.
     */
    int size = 0, init = 0,idbf=0,guardado;
    int icab, ilin;
    /**
     * Selects the label and the callback behaviour of the numeric pad. Only value 3, quantity,
     * fills inputQnt and posts the line.
     */
    int posicao = 0;
    String seldbf,separador=" - ";
    float pickedqnt=0;
    String myquery;
    String erros = "";
    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Remote JDBC connection. It is opened in onCreate when the server answers, reopened by
     * EnviaDadosSQL when null, and closed by Sair. ReceberDadosSQL opens and closes a connection
     * of its own.
     */
    Connection con;
    Statement stm ;
    /**
     * limpa set to 1 makes the next CarregaLinhas clear both box fields and return focus to the
     * box. erro keeps the download error text from being added twice. detalhe picks the list mode:
     * 1 shows each line, 0 groups by article.
     */
    int row = 0, success = 0,successcab = 0,limpa = 0,numero=0,numeroant=0,erro=0, detalhe = 1;
    String cab, lin, fim,pidlin;
    /**
     * Lot, expiry and serial taken from the last GS1 read. They are reset to empty before every
     * parse, so no value carries over from an earlier scan.
     */
    String txtLote = "";
    String txtValidade = "";
    String txtSerie = "";
    String queryfilter="",recuperado="";
    String resultado3;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Extra OR clause on artcbp, built by the launch button and reused later by Lancalinhanova.
     * That method therefore depends on the launch lookup having run first.
     */
    String filtrocortam="";
    JSONParser jParser = new JSONParser();
    ListAdapter2Cor adapter;
    List<String> ArrayID = new ArrayList<String>();
    private ProgressDialog pDialog;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Holds the lines to sync. Enviadados opens it on the UI thread, EnviaDadosSQL reads and
     * closes it on its worker thread, and alertSingleChoiceItems reuses the same field.
     */
    Cursor cursor=null;
    /**
     * initmov is the raw "init" extra. movcod is the tipo value that separates this screen's rows
     * in tabmov from other movements.
     */
    String initmov="",movcod="";
    int linha =0;
    private SQLiteDatabase database;
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Timestamp format used only for the lines written by LogtoFile.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String resultado = "Erro ao integrar.",resultado2 = "Erro ao integrar.";
    String[] parts;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_inventariozona);
        // Allows network access on the main thread. The connection opened in onCreate further down
        // runs on the UI thread and needs this.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.movcaixas));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inputCod = (EditText) findViewById(R.id.inputCod);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputZon = (EditText) findViewById(R.id.inputZon);
        lv = (ListView) findViewById(R.id.list);
        tlot = (TextView) findViewById(R.id.txtlot);
        tval = (TextView) findViewById(R.id.txtval);
        txconta = (TextView) findViewById(R.id.txconta);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);
        btnScan = (ImageButton) findViewById(R.id.btnBarcode);
        tlot.setText("");
        btnResumida = (Button) findViewById(R.id.button1);
        btnDetalhada = (Button) findViewById(R.id.button2);
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        tipomov = (TextView)findViewById(R.id.tipomov);
        lzona2  = (TextView)findViewById(R.id.lzona2);
        inputZon2 = (EditText)findViewById(R.id.inputZon2);

        // getStringExtra gives null when the extra is missing, and the startsWith calls below
        // would then throw, so callers must always pass "init".
        initmov = getIntent().getStringExtra("init");
        tval.setText("...");
        // Maps the extra prefix to a movement: B1 count (IZ), B2 entry (IZE), B3 exit (IZS), B4
        // transfer (IZT). Only transfer shows the destination box field. Any other prefix leaves
        // movcod empty.
        if (initmov.startsWith("B1")) {
            tval.setText("Qnt.Cx");
            movcod="IZ";
            tipomov.setText("Inventario");
            lzona2.setVisibility(View.GONE);
            inputZon2.setVisibility(View.GONE);
        }
        else if (initmov.startsWith("B2")) {
            movcod="IZE";
            tipomov.setText("Entrada");
            lzona2.setVisibility(View.GONE);
            inputZon2.setVisibility(View.GONE);
        }
        else if (initmov.startsWith("B3")) {
            movcod="IZS";
            tipomov.setText("Saida");
            lzona2.setVisibility(View.GONE);
            inputZon2.setVisibility(View.GONE);
        }
        else if (initmov.startsWith("B4")) {
            movcod="IZT";
            tipomov.setText("Transferir");
            lzona2.setVisibility(View.VISIBLE);
            inputZon2.setVisibility(View.VISIBLE);
        }
        // With no server, con stays null and EnviaDadosSQL later tries to open its own connection.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        }
        else {
            con = null;
            AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        // Starts as "no local data". It becomes 1 only if the operator agrees to resume the
        // earlier session below.
        MainScreenActivity.tenhodados = 0;
        // Looks for the box code of lines left from an earlier session of this movement. getField
        // returns it under the key "campo", and a non-empty value triggers the resume question.
        DatabaseHandler.myquery = "SELECT origem FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' group by origem ";
        final HashMap<String, String> field = db.getField();
        recuperado = field.get("campo");
        if (field.get("campo").length() != 0) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Existem dados no terminal?");
                alertDialog.setMessage("Deseja recuperar a ultima conferencia?");
                // Declining throws away the old lines of this movement, so a later count starts
                // empty.
                alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        db.deletedocMovTipo(LoginActivity.dbprofile,movcod);
                        dialog.dismiss();
                    }
                });
                // Accepting restores the box code, and for a transfer also the destination, then
                // redraws the lines. Setting tenhodados to 1 stops the later focus loss on the box
                // field from downloading the box again and wiping these lines.
                alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (initmov.startsWith("B4")) {
                            // Reads the destination column of the saved lines to refill the
                            // transfer target box.
                            DatabaseHandler.myquery = "SELECT destino FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' group by origem ";
                            final HashMap<String, String> field = db.getField();
                            inputZon2.setText(field.get("campo"));
                        }
                        MainScreenActivity.tenhodados=1;
                        inputZon.setText(recuperado);
                        // The delay lets the dialog close before focus moves, so the code field
                        // really gets focus.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputCod.requestFocus();
                            }
                        }, 200);
                        CarregaLinhas();
                    }
                });
                alertDialog.show();
        }

        // For one connector prefix the list starts grouped by article instead of showing each
        // line.
        if (LoginActivity.dbconnector.startsWith("phc")) {
            detalhe=0;
        }

        // Switches between grouped and detailed view by changing detalhe and redrawing from
        // tabmov.
        btnResumida.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                detalhe = 0;
                CarregaLinhas();
            }
        });

        btnDetalhada.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                detalhe = 1;
                CarregaLinhas();
            }
        });

        // Forces upper case. setText fires this watcher again, but the text then already equals
        // its upper-case form, so the loop stops after one pass. Moving the cursor to the end
        // keeps typing in place.
        inputZon.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String original = editable.toString();

                if (!original.equals(original.toUpperCase())) {
                    String upper = original.toUpperCase();
                    inputZon.setText(upper);
                    inputZon.setSelection(inputZon.length());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // On Enter, moves focus to the code field after 200 ms. When nothing is loaded, that focus
        // loss on the box field is what starts the download below. With no server, or while a
        // download runs (runningsync not "0"), it only warns.
        inputZon.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) { // Capture Enter
                    if (MainScreenActivity.tenhodados == 0) {
                        if (AppStatus.getInstance(ArmazemInventarioZonaActivity.this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputCod.requestFocus();
                                }
                            }, 200);
                        } else {
                            Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputCod.requestFocus();
                            }
                        }, 200);
                    }
                    return true;
                }
                return false;
            }
        });

        // Leaving the box field is the trigger for loading a count. The download only starts with
        // no local data, a reachable server and no sync running, and only in count mode. Entry,
        // exit and transfer start from an empty list.
        inputZon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (MainScreenActivity.tenhodados == 0) {
                        if (AppStatus.getInstance(ArmazemInventarioZonaActivity.this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                            if (initmov.startsWith("B1")) {
                                // The wake lock keeps the screen on during the download.
                                // ReceberDadosSQL.onPostExecute releases it.
                                pullWakeLock();
                                // Clears this movement's local lines first, so the download
                                // replaces them rather than adding to them.
                                db.deletedocMovTipo(LoginActivity.dbprofile, movcod);
                                new ReceberDadosSQL().execute();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputCod.requestFocus();
                            }
                        }, 200);
                    }
                }
            }
        });

        // On Enter, moves to the code field unless in transfer mode. In transfer mode focus stays
        // for the operator to move on.
        inputZon2.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) { // Capture Enter
                    if (!initmov.startsWith("B4")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputCod.requestFocus();
                            }
                        }, 200);
                    }

                    return true;
                }
                return false;
            }
        });

        // Same focus move as on Enter, for when the field loses focus some other way.
        inputZon2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!initmov.startsWith("B4")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputCod.requestFocus();
                            }
                        }, 200);
                    }
                }
            }
        });

        inputZon2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String original = editable.toString();

                if (!original.equals(original.toUpperCase())) {
                    String upper = original.toUpperCase();
                    inputZon2.setText(upper);
                    inputZon2.setSelection(inputZon2.length());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Opens the camera scanner only when the camera permission is already granted. Otherwise
        // it only shows where to grant it. The result comes back in onActivityResult.
        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(ArmazemInventarioZonaActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(ArmazemInventarioZonaActivity.this);
                    // The extra asks the scanner to treat the read as GS1 data.
                    integrator.addExtra("ASSUME_GS1", true);
                    integrator.initiateScan();
                }
                else {
                    AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }
            }
        });
        // Leaving the code field parses the read and posts it at once through the launch button.
        // The quantity starts at 1 unless the barcode carries one.
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (inputCod.getText().toString().trim().length() > 0) {
                        // AppStatus.removeScanchr cleans the read before parsing, and the cleaned
                        // text is written back to the field.
                        String entrada = AppStatus.removeScanchr(inputCod.getText().toString().trim());
                        inputCod.setText(entrada);
                        txtLote = "";
                        txtValidade = "";
                        txtSerie = "";
                        inputQnt.setText("1");
                        Log.e("Leitor 2",entrada);
                        // Only reads longer than 16 characters are parsed as GS1, so plain EAN-13
                        // or EAN-14 codes are used as they are.
                        if (entrada.trim().length() > 16) {
                            // Character code 12 is passed to the GS1 parser as its separator.
                            char fnc1 = 12;
                            GS1Code128Data scanDataGS1 = new GS1Code128Data(entrada, fnc1);
                            // AI 01 (GTIN) replaces the code field. When AI 02 (contained GTIN) is
                            // also present it is applied after 01 and wins.
                            if (scanDataGS1.data.containsKey("01")) {
                                inputCod.setText(scanDataGS1.data.get("01"));
                                Log.e("GS1 01", scanDataGS1.data.get("01"));
                            }
                            if (scanDataGS1.data.containsKey("02")) {
                                inputCod.setText(scanDataGS1.data.get("02"));
                                Log.e("GS1 02", scanDataGS1.data.get("02"));
                            }
                            // AI 10 is the batch or lot. If key 230 is also present, its value is
                            // applied later and overrides it.
                            if (scanDataGS1.data.containsKey("10")) {
                                txtLote = scanDataGS1.data.get("10");
                            }
                            if (scanDataGS1.data.containsKey("230")) {
                                txtLote = scanDataGS1.data.get("230");
                            }
                            // AI 17 (expiry) is applied first, then AI 15 (best before) overrides
                            // it when both are present.
                            if (scanDataGS1.data.containsKey("17")) {
                                txtValidade = scanDataGS1.data.get("17");
                            }
                            if (scanDataGS1.data.containsKey("15")) {
                                txtValidade = scanDataGS1.data.get("15");
                            }
                            // Net weight AIs carry implied decimals. 3102 value "001250" gives
                            // 1250 / 100 = 12.5, and 3103 divides by 1000 instead.
                            if (scanDataGS1.data.containsKey("3102")) {
                                inputQnt.setText(String.valueOf(Float.parseFloat(scanDataGS1.data.get("3102")) / 100));
                            }
                            if (scanDataGS1.data.containsKey("3103")) {
                                inputQnt.setText(String.valueOf(Float.parseFloat(scanDataGS1.data.get("3103")) / 1000));
                            }
                            if (scanDataGS1.data.containsKey("21")) {
                                txtSerie = scanDataGS1.data.get("21");
                            }
                            // AI 37 (count of items) sets the quantity. Without 37 or a weight AI
                            // the quantity goes back to 1.
                            if (scanDataGS1.data.containsKey("37")) {
                                inputQnt.setText(scanDataGS1.data.get("37"));
                            }
                            else if (!scanDataGS1.data.containsKey("3102") && !scanDataGS1.data.containsKey("3103")) {
                                inputQnt.setText("1");
                            }
                            Log.e("Ref 2", inputCod.getText().toString().trim() + " ::: " + scanDataGS1.data.get("21"));
                        }

                        // Both branches post the read through the launch button.
                        if (txtSerie.length() == 0) {
                            btnLanca.performClick();
                        } else {
                            btnLanca.performClick();
                        }
                    }
                }
                Log.e("Init:",String.valueOf(init));
            }
        });

        btnEnvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A transfer cannot be sent without a destination box.
                if (initmov.startsWith("B4")) {
                    try {
                        if (inputZon2.length() == 0) {
                            inputZon2.requestFocus();
                            AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "Introduza a Caixa de destino.");
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                if (MainScreenActivity.docsatenc.trim().length() >= 0) {
                    // Counts this movement's lines that received a positive quantity. Each count
                    // reads the query set just before it.
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='"+movcod+"' and dbprofile LIKE '"+LoginActivity.dbprofile+"' and cast(tabmov.quantidade as REAL)>0 order by cast(tabmov.id as REAL) DESC ";
                    int tenhovalidos = db.getrowCount();
                    // Counts lines whose counted quantity differs from the expected one in qntenc.
                    // Only these differences lead to a send.
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='"+movcod+"' and dbprofile LIKE '"+LoginActivity.dbprofile+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) order by cast(tabmov.id as REAL) DESC ";
                    Log.e("Query",DatabaseHandler.myquery);
                    if (db.getrowCount() > 0) {
                        // In count mode, a box with counted items is sent as an adjustment. If
                        // nothing was counted, the operator is asked whether the whole box should
                        // be emptied.
                        if (initmov.startsWith("B1")) {
                            if (tenhovalidos > 0) {
                                nota = "ACERTO";
                                Enviadados();
                            }
                            else {
                                // The "LIMPA" path sends straight away without the note dialog.
                                // Every expected line then shows a difference from its zero count.
                                nota = "LIMPA";
                                new AlertDialog.Builder(ArmazemInventarioZonaActivity.this).setTitle("Finalizar?").setMessage("Deseja limpar Caixa?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Positive");
                                        if (AppStatus.getInstance(ArmazemInventarioZonaActivity.this).isServerAvailable()) {
                                            // Only the connector prefixes tested here can sync.
                                            // The others get the no-server toast.
                                            if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {
                                                cursor = null;
                                                cursor = db.getCurMovforSync();
                                                if ((cursor == null) || (cursor.getCount() == 0)) {
                                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Locks the current orientation so a rotation does
                                                    // not recreate the activity while the send runs.
                                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                    } else {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                    }
                                                    pullWakeLock();
                                                    Log.e("Vou enviar", "Enviar");
                                                    new EnviaDadosSQL().execute();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Negative");
                                    }
                                }).show();

                            }
                        } else {
                            Enviadados();
                        }
                    } else {
                        // When a count matches the box exactly, nothing is written remotely. The
                        // local lines are dropped, and limpa makes the redraw reset the box fields
                        // for the next box.
                        if (initmov.startsWith("B1")) {
                            db.deletedocMovTipo(LoginActivity.dbprofile, movcod);
                            MainScreenActivity.tenhodados = 0;
                            limpa = 1;
                            CarregaLinhas();
                            AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "A Caixa foi conferida com sucesso e nao existem diferenças.");
                        }
                        else {
                            AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "Não existem dados a enviar.");
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Posts one read. It checks the inputs, resolves the code against tabmov and the offline
        // article tables, then updates a matching line or offers to add a new one.
        btnLanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (inputZon.length() == 0) {
                        inputZon.requestFocus();
                        AppStatus.Mensagem(getApplicationContext(), "Introduza a Caixa primeiro.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if (inputCod.length() == 0) {
                        inputCod.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    // A quantity text longer than 8 characters is refused along with an empty one.
                    if (inputQnt.length() == 0 || inputQnt.length() > 8) {
                        inputQnt.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                String cbaref = "";
                queryfilter="";
                String querycba="";

                // Builds a filter for both tables. With a serial, tabmov must match nserie or
                // picking and the article must be serial-tracked (artser=1). Without one, nserie
                // must be blank and artser=0. Lots follow the same pattern with lote and artlot.
                if  (txtSerie.trim().length() != 0) {
                    queryfilter += " and (rtrim(nserie)=rtrim('" + txtSerie + "') or rtrim(picking)=rtrim('" + txtSerie + "'))";
                    querycba += " and artser=1";
                }
                else {
                    queryfilter += " and rtrim(nserie)=''";
                    querycba += " and artser=0";
                }
                if  (txtLote.trim().length() != 0) {
                    queryfilter += " and rtrim(lote)=rtrim('" + txtLote + "')";
                    querycba += " and artlot=1";
                }
                else {
                    queryfilter += " and rtrim(lote)=''";
                    querycba += " and artlot=0";
                }

                codcor="";
                codtam="";

                // When cortam starts with "S", only referencia (the barcode column) is matched;
                // otherwise the article code column also counts.
                if (LoginActivity.cortam.startsWith("S")) {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + movcod + "' and (referencia='" + inputCod.getText().toString().trim() + "')  order by movtam";
                } else {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + movcod + "' and (artigo='" + inputCod.getText().toString().trim() + "' or referencia='" + inputCod.getText().toString().trim() + "')  order by movtam";
                }
                boolean flag = true;
                // flag is true when tabmov already holds a line for this code. Otherwise the code
                // is checked against the offline barcode and article tables.
                if (db.getChave().size() != 0) {
                    flag = true;
                }
                else {
                    flag = false;
                }
                if (!flag) {
                    // Looks the code up as an EAN in the barcode table. A hit gives the article
                    // (cbaref) plus the colour and size codes stored with the new line.
                    DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcba LIKE '" + inputCod.getText().toString().trim() + "')  ";
                    Log.e("Query", DatabaseHandler.myquery);
                    HashMap<String, String> cba = db.getCbaDetails();
                    if (cba.size() != 0) {
                        cbaref = cba.get("cbaref");
                        codcor = cba.get("cbaccor");
                        codtam = cba.get("cbactam");
                    }
                    // A barcode hit searches the article by its code. Otherwise the code is tried
                    // as article code or as barcode (artcbp), only among active articles and with
                    // the serial and lot rules.
                    if (cbaref.length() != 0) {
                        DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + cbaref.trim() + "' )  ";
                    } else {
                        // For weighed-item codes starting with 20, only the item part is compared.
                        // For example, 13-digit 2012345678901 matches artcbp 2012345, and 14- or
                        // 15-digit codes keep their first 8 characters.
                        filtrocortam = "' or artcbp LIKE '" + inputCod.getText().toString().trim();
                        if (inputCod.getText().toString().trim().length() == 13 && inputCod.getText().toString().trim().startsWith("20")) {
                            filtrocortam = "' or artcbp LIKE '" + inputCod.getText().toString().trim().substring(0, 7);
                        } else if ((inputCod.getText().toString().trim().length() == 14 || inputCod.getText().toString().trim().length() == 15) && inputCod.getText().toString().trim().startsWith("20")) {
                            filtrocortam = "' or artcbp LIKE '" + inputCod.getText().toString().trim().substring(0, 8);
                        }
                        DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + inputCod.getText().toString().trim() + filtrocortam + "' ) " + querycba + " ";
                    }
                    Log.e("Query", DatabaseHandler.myquery);
                    final HashMap<String, String> product = db.getProductDetails();

                    // No article found: the code is refused and the fields reset for the next
                    // read.
                    if (product.size() == 0) {
                        if ((inputCod.getText().toString().trim() == cbaref) && product.get("arttam").startsWith("1")) {
                            AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "Esta referencia tem Cores e Tamanhos e não pode ser lancada desta forma.\nDeverá lançar o EAN da combinação.");
                            AppStatus.Wrong2(ArmazemInventarioZonaActivity.this);
                        } else {
                            AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "Este produto nao existe no sistema.\nVerifique se tem a base de dados offline atualizada.");
                            AppStatus.Wrong(ArmazemInventarioZonaActivity.this);
                            new Handler().post(new Runnable() {
                                public void run() {
                                    inputQnt.setText("1");
                                    inputCod.setText("");
                                    inputCod.requestFocus();
                                }
                            });
                        }
                        return;
                    }

                    // Repeats the tabmov lookup after the article check, so flag again tells
                    // whether the product already has lines.
                    if (LoginActivity.cortam.startsWith("S")) {
                        DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' and (referencia='"+inputCod.getText().toString().trim()+"')  order by movtam";
                    }
                    else {
                        DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' and (artigo='"+inputCod.getText().toString().trim()+"' or referencia='"+inputCod.getText().toString().trim()+"')  order by movtam";
                    }
                    if (db.getChave().size() != 0) {
                        flag = true;
                    }
                    else {
                        flag = false;
                    }
                }

                if (txtSerie.trim().length() != 0) {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' and (artigo='"+inputCod.getText().toString().trim()+"' or referencia='"+inputCod.getText().toString().trim()+"') "+queryfilter+" order by movtam";
                    if (db.getChave().size() != 0) {
                        DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' and (artigo='"+inputCod.getText().toString().trim()+"' or referencia='"+inputCod.getText().toString().trim()+"') "+queryfilter+"  order by movtam";
                        if (db.getChave().size() == 0) {
                            new Handler().post(new Runnable() {
                                public void run() {
                                    inputQnt.setText("1");
                                    inputCod.setText("");
                                    inputCod.requestFocus();
                                }
                            });
                            AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "Este numero de serie ja foi lançado!!!");
                            return;
                        }
                    }
                }

                // With a lot, at least one line of that lot must still have a counted quantity
                // different from its expected one. Otherwise the read is refused as already
                // complete.
                if (txtLote.trim().length() != 0) {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' and (artigo='"+inputCod.getText().toString().trim()+"' or referencia='"+inputCod.getText().toString().trim()+"') "+queryfilter+" and cast(qntenc as REAL)<>cast(quantidade as REAL) order by movtam";
                    if (db.getChave().size() == 0) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        AppStatus.Mensagem(ArmazemInventarioZonaActivity.this, "Este lote ja foi totalizado!!!");
                        return;
                    }
                }

                // Looks for the line with this exact barcode and the serial and lot filter. Its
                // referencia comes back as "chave" and is the key passed to updatelinhaInventario.
                DatabaseHandler.myquery = "SELECT referencia as chave, descricao as desc FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + movcod + "' and (referencia='" + inputCod.getText().toString().trim() + "') "+queryfilter+"  order by movtam";
                Log.e("Query", DatabaseHandler.myquery);
                HashMap<String, String> pid = db.getChaveDcr();
                if (pid.size() != 0) {
                    if (pid.get("chave").length()>0) {
                        // Passes the read quantity, serial and lot to updatelinhaInventario for
                        // the matched line, then redraws the list and counter.
                        db.updatelinhaInventario(pid.get("chave"), 0,txtSerie,txtLote,"",inputQnt.getText().toString().trim(),movcod);
                        CarregaLinhas();
                        AppStatus.Ok(ArmazemInventarioZonaActivity.this);
                        // Once a line is posted the box field is locked, so later reads cannot
                        // fall into another box.
                        inputZon.setEnabled(false);
                        init=1;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        }, 150);
                    }
                    else {
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        AppStatus.Wrong(ArmazemInventarioZonaActivity.this);
                    }
                }
                else {
                    // In count mode a code not expected in the box needs confirmation. The message
                    // says whether the product itself was unknown (flag false) or only its lot or
                    // serial.
                    if (initmov.startsWith("B1")) {
                        String msg;
                        if (!flag) {
                            msg = "Este Produto não estava identificado! \n"+ inputCod.getText().toString().trim();
                        }
                        else {
                            msg = "Este lote/serie não estava identificado!";
                        }
                        AppStatus.Wrong(ArmazemInventarioZonaActivity.this);
                        new AlertDialog.Builder(ArmazemInventarioZonaActivity.this).setTitle(msg).setMessage("Deseja continuar?").setNeutralButton("Nao", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        inputQnt.setText("1");
                                        inputCod.setText("");
                                        inputCod.requestFocus();
                                    }
                                });
                                AppStatus.Wrong(ArmazemInventarioZonaActivity.this);
                            }
                        }).setPositiveButton("Lançar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Lancalinhanova();
                            }
                        }).show();
                    }
                    else {
                        // Entry, exit and transfer add unmatched reads as new lines without
                        // asking.
                        Lancalinhanova();
                    }
                }
            }
        });
        // Without a server the screen cannot load or send, so this dialog closes the activity once
        // acknowledged.
        if (!AppStatus.getInstance(this).isServerAvailable()) {
            final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
            alertDialog.setTitle("Erro?").setMessage("Erro ao Conetar ao Servidor, Verifique a Conexão.").setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Positive");
                    finish();
                }
            }).show();
        }
    }

    /**
     * When returning with a code already filled in, for example after the scanner, focus goes to
     * the quantity.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Pid:",inputCod.getText().toString());
        if (inputCod.getText().toString().length()>0) {
            new android.os.Handler().post(new Runnable() {
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }
    }

    /**
     * Routes Back through the same exit question as the toolbar home button.
     */
    public void onBackPressed() {
        Sair();
    }

    /**
     * Handles two kinds of result: a scanner read parsed like a typed code, or a result code 100
     * that restarts this activity with its original intent.
     */
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String scanContent = scanResult.getContents();
            inputCod.setText(scanContent);
            String entrada = AppStatus.removeScanchr(inputCod.getText().toString().trim());
            inputCod.setText(entrada);
            txtLote = "";
            txtValidade = "";
            txtSerie = "";
            inputQnt.setText("1");
            Log.e("Leitor 2",entrada);
            if (entrada.trim().length() > 16) {
                char fnc1=12;
                GS1Code128Data scanDataGS1 = new GS1Code128Data(entrada,fnc1);
                if (scanDataGS1.data.containsKey("01")) {
                    inputCod.setText(scanDataGS1.data.get("01"));
                    Log.e("GS1 01",scanDataGS1.data.get("01"));
                }
                if (scanDataGS1.data.containsKey("02")) {
                    inputCod.setText(scanDataGS1.data.get("02"));
                }
                if (scanDataGS1.data.containsKey("10")) {
                    txtLote = scanDataGS1.data.get("10");
                }
                if (scanDataGS1.data.containsKey("230")) {
                    txtLote = scanDataGS1.data.get("230");
                }
                if (scanDataGS1.data.containsKey("17")) {
                    txtValidade = scanDataGS1.data.get("17");
                }
                if (scanDataGS1.data.containsKey("15")) {
                    txtValidade = scanDataGS1.data.get("15");
                }
                if (scanDataGS1.data.containsKey("3102")) {
                    inputQnt.setText(String.valueOf(Float.parseFloat(scanDataGS1.data.get("3102"))/100));
                }
                if (scanDataGS1.data.containsKey("3103")) {
                    inputQnt.setText(String.valueOf(Float.parseFloat(scanDataGS1.data.get("3103"))/1000));
                }
                if (scanDataGS1.data.containsKey("21")) {
                    txtSerie = scanDataGS1.data.get("21");
                }
                if (scanDataGS1.data.containsKey("37")) {
                    inputQnt.setText(scanDataGS1.data.get("37"));
                }
                else if (!scanDataGS1.data.containsKey("3102") && !scanDataGS1.data.containsKey("3103")) {
                    inputQnt.setText("1");
                }
                Log.e("Ref 2",inputCod.getText().toString().trim()+" ::: "+ scanDataGS1.data.get("21"));
            }
            // A camera read without a serial asks for the quantity on the numeric pad, which posts
            // the line when confirmed. A read with a serial is posted straight away.
            if (txtSerie.length() == 0) {
                posicao = 3;
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputQnt.getWindowToken(), 0);
                tecladonumerico();
            }
            else {
                btnLanca.performClick();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
            // Result code 100 restarts the screen with the same intent, so movcod and the title
            // are set again from the same extra.
            if (resultCode==100) {
                Intent intent1 = getIntent();
                finish();
                startActivity(intent1);
            }
        }
    }

    /**
     * Redraws the list and the counter from tabmov for this movement. With no image URL configured
     * it uses text rows. Otherwise it uses rows whose photo is loaded by the article key shown in
     * the pid view.
     */
    private void CarregaLinhas() {
        if (MainScreenActivity.urlImg.trim().length()==0) {
            ArrayList<HashMap<String, String>> linhas;
            // Grouped mode sums quantidade (counted) and qntenc (expected) per article. Detailed
            // mode returns each line, ordered by barcode and then article.
            if (detalhe==0) {
                DatabaseHandler.myquery = "SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + movcod + "' group by artigo order by referencia ASC,artigo DESC ";
                linhas = db.getLinhasMovGroup();
            }
            else {
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + movcod + "'  order by referencia ASC,artigo DESC ";
                linhas = db.getLinhasMov(0);
            }
            Log.e("Query",DatabaseHandler.myquery);
            if(linhas.size()!=0) {
                if (!LoginActivity.cortam.startsWith("S")) {
                    ListAdapter adapter = new ListAdapter2Cor(
                            ArmazemInventarioZonaActivity.this, linhas,
                            R.layout.list_linhas_docstk, new String[]{"id","movdcr", "referencia", "movqnt", "movlot", "movval","qntenc","estado","nserie"},
                            new int[]{R.id.id,R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val,  R.id.qntori, R.id.estado, R.id.ser});
                    lv.setAdapter(adapter);
                }
                else {
                    ListAdapter adapter = new ListAdapter2Cor(
                            ArmazemInventarioZonaActivity.this, linhas,
                            R.layout.list_linhas_docstk, new String[]{"id","movdcr", "referencia", "movqnt", "movlot", "movval","qntenc","estado","nserie"},
                            new int[]{R.id.id,R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val,  R.id.qntori, R.id.estado, R.id.ser});
                    lv.setAdapter(adapter);
                }
            }
        }
        else {
            ArrayList linhas;
            if (detalhe==0) {
                DatabaseHandler.myquery = "SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + movcod + "' group by artigo order by referencia ASC,artigo DESC ";
                linhas = db.getLinhasMovGroupFoto();
            } else {
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + movcod + "'  order by referencia ASC,artigo DESC ";
                linhas = db.getLinhasMovFoto(0);
            }
            Log.e("Query",DatabaseHandler.myquery);
            if(linhas.size()!=0) {
                if (!LoginActivity.cortam.startsWith("S")) {
                    // The "codiva" value goes to R.id.pid. Downloaded lines store the article code
                    // plus urlSep plus colour there, and that key names the photo file.
                    ListAdapter2CorObj adapter = new ListAdapter2CorObj(
                            ArmazemInventarioZonaActivity.this, linhas,
                            R.layout.list_linhas_docstk_img, new String[]{"id", "movdcr", "referencia", "movqnt", "movlot", "qntenc", "estado","codiva","nserie"},
                            new int[]{R.id.id,R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val,  R.id.estado, R.id.pid, R.id.qntenc}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            //it is your listview item (linear layout)
                            TextView pid = (TextView) v.findViewById(R.id.pid);//get that textview
                            ImageView foto = (ImageView) v.findViewById(R.id.fotop);

                            // Rows with an empty key keep whatever image the reused view already
                            // showed.
                            if (!pid.getText().toString().trim().isEmpty()) {
                                // A local file PATH_FOTOSP/<key>.jpg takes priority, sized to 200
                                // by 300. Otherwise the image is fetched from urlImg + key +
                                // urlExt. Either way a failed load shows the noimage drawable.
                                File file = new File(MainScreenActivity.PATH_FOTOSP, pid.getText().toString().trim() + ".jpg");
                                if (file.exists()) {
                                    Glide.with(getApplicationContext())
                                            .load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + pid.getText().toString().trim() + ".jpg")))
                                            .apply(new RequestOptions().override(200, 300))
                                            .error(R.drawable.noimage)
                                            .into(foto);
                                }
                                else if (MainScreenActivity.urlImg.trim().length() != 0) {
                                    String s = "";
                                    s = MainScreenActivity.urlImg + pid.getText().toString().trim()+ MainScreenActivity.urlExt.trim();
                                    Glide.with(getApplicationContext()).load(s).override(200, 300).error(R.drawable.noimage).into(foto);
                                }
                                else {
                                    foto.setImageResource(R.drawable.noimage);
                                }
                            }
                        return v;
                        }
                    };
                    lv.setAdapter(adapter);
                }
                else {
                    ListAdapter2CorObj adapter = new ListAdapter2CorObj(
                            ArmazemInventarioZonaActivity.this, linhas,
                            R.layout.list_linhas_docstk_img, new String[]{"id", "movdcr", "referencia", "movqnt", "movlot", "qntenc", "estado","codiva","movori"},
                            new int[]{R.id.id,R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val,  R.id.estado, R.id.pid, R.id.qntenc}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            //it is your listview item (linear layout)
                            TextView pid = (TextView) v.findViewById(R.id.pid);//get that textview
                            ImageView foto = (ImageView) v.findViewById(R.id.fotop);

                            if (!pid.getText().toString().trim().isEmpty()) {
                                File file = new File(MainScreenActivity.PATH_FOTOSP, pid.getText().toString().trim() + ".jpg");
                                if (file.exists()) {
                                    Glide.with(getApplicationContext())
                                            .load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + pid.getText().toString().trim() + ".jpg")))
                                            .apply(new RequestOptions().override(200, 300))
                                            .error(R.drawable.noimage)
                                            .into(foto);
                                }
                                else if (MainScreenActivity.urlImg.trim().length() != 0) {
                                    String s = "";
                                    s = MainScreenActivity.urlImg + pid.getText().toString().trim()+ MainScreenActivity.urlExt.trim();
                                    Glide.with(getApplicationContext()).load(s).override(200, 300).error(R.drawable.noimage).into(foto);
                                }
                                else {
                                    foto.setImageResource(R.drawable.noimage);
                                }
                            }
                            return v;
                        }
                    };
                    lv.setAdapter(adapter);
                }
            }
        }

        // The counter reads counted over expected. For example, 4 counted of 10 in the box shows
        // "4 / 10  Separadas". COALESCE keeps it at 0 when there are no lines.
        DatabaseHandler.myquery = "SELECT COALESCE(sum(quantidade),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' ";
        final HashMap<String, String> cont = db.getSumQntPik();
        String scont="";
        if (cont.size()!=0) {
            scont=cont.get("qnt");
        }
        DatabaseHandler.myquery = "SELECT COALESCE(sum(qntenc),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' ";
        final HashMap<String, String> cont1 = db.getSumQntPik();
        if (cont1.size()!=0) {
            scont = scont + " / " + cont1.get("qnt") + "  Separadas";
        }
        txconta.setText(scont);
        // With data loaded the box field stays locked and the code field is reset. Otherwise
        // limpa=1 clears both box fields, unlocks them and returns focus to the box. limpa is then
        // reset so this only happens once.
        if (MainScreenActivity.tenhodados==1) {
            inputZon.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputQnt.setText("1");
                    inputCod.setText("");
                    inputCod.requestFocus();
                }
            }, 150);
        }
        else if (limpa==1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    inputZon.setText("");
                    inputZon.setEnabled(true);
                    inputZon2.setText("");
                    inputZon2.setEnabled(true);
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    inputZon.requestFocus();
                    limpa=0;
                }
            }, 150);
        }
    }

    /**
     * Hides the soft keyboard of the window holding v. It does nothing when no input method
     * service is returned.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Shows the numeric pad labelled by posicao. Only posicao 3 acts on the result: confirming
     * sets the quantity and posts the line, and cancelling clears the code and quantity.
     */
    private void tecladonumerico(){
        NumPadActivity numbPad=new NumPadActivity();
        if (posicao==1)
            numbPad.setAdditionalText("Identificador");
        else if (posicao==2)
            numbPad.setAdditionalText("Referencia");
        else if (posicao==3)
            numbPad.setAdditionalText("Quantidade");
        numbPad.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            public String numPadInputValue(String resultNumbPad) {
                if (posicao==3) {
                    inputQnt.setText(resultNumbPad);
                    btnLanca.performClick();
                }
            return null;
            }

            public String numPadCanceled() {
                if (posicao==3) {
                    new android.os.Handler().post(new Runnable() {
                        public void run() {
                            inputQnt.setText("");
                            inputCod.setText("");
                            inputCod.requestFocus();
                        }
                    });
                }

                Toast.makeText(getApplicationContext(),"Cancelado", Toast.LENGTH_SHORT).show();
                return null;
            }
        });

    }

    /**
     * Shows the last statusMessage of a background task. Pressing OK redraws the list only when
     * the message is not an error.
     */
    public void Mensagem(){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(statusMessage);
        alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!statusMessage.startsWith("Erro")) {
                    CarregaLinhas();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Creates the wake lock once and acquires it on each call. Acquire and release are counted by
     * default, so every call must be matched by one releaseWakeLock in the task it started.
     */
    public void pullWakeLock()
    {
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"My Tag");
        }
        mWakeLock.acquire();
    }

    public void releaseWakeLock(){
        mWakeLock.release();
    }

    /**
     * Reuses a shared menu. Only delete, post and send are shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        final MenuItem item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.ic_action_discard);
        item.setTitle("Apagar");
        item.setVisible(true);

        final MenuItem item2 = menu.findItem(R.id.opt2);
        item2.setIcon(R.drawable.ic_action_accept);
        item2.setTitle("Lancar");
        item2.setVisible(true);

        final MenuItem item3 = menu.findItem(R.id.opt3);
        item3.setIcon(R.drawable.ic_action_upload);
        item3.setTitle("Enviar");
        item3.setVisible(true);

        final MenuItem item4 = menu.findItem(R.id.opt4);
        item4.setIcon(R.drawable.ic_action_share);
        item4.setVisible(false);

        final MenuItem item5 = menu.findItem(R.id.opt5);
        item5.setIcon(R.drawable.ic_action_accept);
        item5.setVisible(false);

        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId() ) {
            case android.R.id.home:
                Sair();
                return true;
            case R.id.opt1:
                // With local data, delete asks first and then drops this movement's lines. Both
                // paths set limpa so the redraw resets the box fields.
                if (MainScreenActivity.tenhodados==1) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Questão?");
                    alertDialog.setMessage("Vai eliminar a verificação do Documento.\nContinuar ?");
                    alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            db.deletedocMovTipo(LoginActivity.dbprofile,movcod);
                            limpa=1;
                            CarregaLinhas();
                        }
                    });
                    alertDialog.show();
                }
                else {
                    limpa=1;
                    CarregaLinhas();
                }
                return true;

                // Send from the menu goes through the same checks as the send button.
                case R.id.opt3:
                    btnEnvia.performClick();
                return true;

            case R.id.opt2:
                return true;

            case R.id.opt4:
                return true;

            case R.id.opt5:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closes the screen. With local data the operator chooses: "Não" deletes this movement's
     * lines, "Sim" keeps them for the resume question next time. The remote connection is closed
     * either way.
     */
    private void Sair() {
        if (MainScreenActivity.tenhodados == 1) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Sair?");
            alertDialog.setMessage("Deseja manter a Zona em conferencia.\nContinuar ?");
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    db.deletedocMovTipo(LoginActivity.dbprofile,movcod);
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            alertDialog.show();
        } else {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Downloads the stock of the typed box into tabmov as expected quantities (qntenc), with
     * counted quantities at 0. The progress dialog cannot be cancelled, so the operator waits
     * until onPostExecute closes it.
     */
    public class ReceberDadosSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemInventarioZonaActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Locks the current orientation, telling the two landscape rotations apart, so the
            // activity is not recreated while the task uses its fields.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if(rotation == Surface.ROTATION_90){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

            Connection con;
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
            // runningsync "1" makes the box field listeners refuse a second download until
            // onPostExecute sets it back to "0".
            MainScreenActivity.runningsync = "1";
            database = db.getWritableDatabase();
            // Clears this movement's local lines before inserting, so a repeated download does not
            // duplicate them.
            database.delete("tabmov", "dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"'", null);
            preparedStatement=null;
            resultSet=null;
            erro=0;
            try {
                if (con == null) {
                    statusMessage = "Erro ao ligar ao SQL server";
                    Log.e("Log", statusMessage);
                } else {
                    statusMessage = "Recebendo Dados";
                    publishProgress(statusMessage);
                    Log.e("Log", statusMessage);
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // Reads the stock rows of the box whose code binds to the one placeholder,
                        // skipping rows with an empty sku or zero units. When the identity table
                        // has no match, EANs starting with 20 or 02 fall back to article, colour
                        // and size read from the code itself. For example, 13-digit 2012345010203
                        // gives colour from characters 8-10 ("010" → 10) and size from 11-12 ("20"
                        // → 20). A 14-digit EAN uses characters 9-11 and 12-14.
                        SqlConnectionClass.sqlquery = "  SELECT item.itemid,[MEGA_Mapa_armazem_stock].[id],[ean],[unidades],[id_caixa],[sku],[id_genero]--,[id_marca],[id_categoria],[id_colecao],[foto],[atualizado],[qtd_antiga]\n" +
                                ",[MEGA_Mapa_armazem_caixa].code as zona\n" +
                                ",CASE WHEN POSIdentity.ItemID is null THEN \n" +
                                "CASE WHEN substring(ean,1,2) not in ('20','02') THEN (select top 1 ItemID from Item as a where a.ItemID=ean) ELSE\n" +
                                "CASE WHEN len(ean)=13 THEN (select ItemID from Item where len(Item.Barcode)=7 and Item.Barcode=substring(ean,1,7)) ELSE (select ItemID from Item where (len(Item.Barcode)=8 and Item.Barcode=substring(ean,1,8)) or (len(Item.Barcode)=7 and Item.Barcode=substring(ean,2,7)) ) END \n" +
                                "END ELSE POSIdentity.ItemID END as referencia\n" +
                                ",CASE WHEN ItemNames.Description is null THEN \n" +
                                "CASE WHEN substring(ean,1,2) not in ('20','02') THEN (select top 1 Description from ItemNames where LanguageID='PTG' and ItemNames.ItemID=ean) ELSE\n" +
                                "CASE WHEN len(ean)=13 THEN (select Description from Item inner join ItemNames on LanguageID='PTG' and ItemNames.ItemID=Item.ItemID where len(Item.Barcode)=7 and Item.Barcode=substring(ean,1,7)) ELSE (select Description from Item inner join ItemNames on LanguageID='PTG' and ItemNames.ItemID=Item.ItemID where (len(Item.Barcode)=8 and Item.Barcode=substring(ean,1,8)) or (len(Item.Barcode)=7 and Item.Barcode=substring(ean,2,7)) ) END\n" +
                                "END ELSE CONCAT(ItemNames.Description,' (',Color.Description,' - ',Size.Description+')') END as descricao\n" +
                                ",CASE WHEN POSIdentity.ColorID is null THEN CASE WHEN substring(ean,1,2) in ('20','02') THEN \n" +
                                "CASE WHEN len(ean)=13 THEN CAST(substring(ean,8,3) as INT) ELSE CAST(substring(ean,9,3) as INT) END ELSE 0 END \n" +
                                "ELSE CAST(POSIdentity.ColorID as VARCHAR(5)) END as cor\n" +
                                ",CASE WHEN POSIdentity.SizeID is null THEN CASE WHEN substring(ean,1,2) in ('20','02') THEN \n" +
                                "CASE WHEN len(ean)=13 THEN CAST(substring(ean,11,2) as INT) ELSE CAST(substring(ean,12,3) as INT) END ELSE 0 END \n" +
                                "ELSE CAST(POSIdentity.SizeID as VARCHAR(5)) END as tam\n" +
                                "FROM [MEGA_Mapa_armazem_stock] inner join [MEGA_Mapa_armazem_caixa] on [MEGA_Mapa_armazem_caixa].id=[MEGA_Mapa_armazem_stock].id_caixa\n" +
                                "left join Item on CASE WHEN sku!='' THEN left([MEGA_Mapa_armazem_stock].sku, charindex('.', [MEGA_Mapa_armazem_stock].sku + '.') - 1) ELSE sku END=Item.ItemID\n" +
                                "left join POSIdentity on [MEGA_Mapa_armazem_stock].ean=POSIdentity.POSItemID \n" +
                                "left join Color on POSIdentity.ColorID=Color.ColorID left join Size on POSIdentity.SizeID=Size.SizeID\n" +
                                "left join ItemNames on Itemnames.LanguageID='PTG' and ItemNames.ItemID=POSIdentity.ItemID \n" +
                                "WHERE \n" +
                                "[MEGA_Mapa_armazem_caixa].code=? \n" +
                                "and [MEGA_Mapa_armazem_stock].sku!='' and [MEGA_Mapa_armazem_stock].[unidades]!=0 \n" +
                                "order by item.itemid,color.colorid,size.sizeid";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if(LoginActivity.dbconnector.startsWith("wintouch")){
                        SqlConnectionClass.sqlquery = "XXX";
                    }
                    Log.e("Query",SqlConnectionClass.sqlquery);
                    // Only the query tested just above has a placeholder, and it is bound to the
                    // box code.
                    preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                    if (LoginActivity.dbconnector.startsWith("sage")) {
                        preparedStatement.setString(1, inputZon.getText().toString().trim());
                    }
                    resultSet = preparedStatement.executeQuery();

                    statusMessage = "Integrando Dados";
                    publishProgress(statusMessage);
                    Log.e("Log", statusMessage);
                    pickedqnt=0;

                    try {
                        // All inserts run in one SQLite transaction, which is faster than one
                        // commit per row. A row that fails is skipped inside the loop, so the rest
                        // are still committed.
                        database.beginTransaction();
                        while (resultSet.next()) {
                            try {
                                ContentValues values = new ContentValues();
                                // Each remote row becomes one local line. The EAN goes to
                                // referencia, the resolved article to artigo, the box code to
                                // origem, and the units to qntenc as the expected quantity. A null
                                // column makes trim throw, and that row is then logged and
                                // skipped.
                                values.put("movcor", resultSet.getString("cor").trim());
                                values.put("movtam", resultSet.getString("tam").trim());
                                values.put("artigo", resultSet.getString("referencia").trim());
                                values.put("descricao", resultSet.getString("descricao").trim());
                                values.put("qntenc", resultSet.getString("unidades").trim());
                                // Counted quantity starts at 0. Scans raise it, and the send
                                // compares it with qntenc.
                                values.put("quantidade", 0);
                                values.put("estado", "9");
                                values.put("tipo", movcod);
                                values.put("lote", "");
                                values.put("validade", "");
                                values.put("origem", resultSet.getString("zona").trim());
                                values.put("destino", "");
                                values.put("referencia", resultSet.getString("ean").trim());
                                values.put("taxaiva", "");
                                values.put("desconto", "");
                                values.put("custo", "");
                                values.put("custociva", "");
                                values.put("valiva", "");
                                values.put("valbase", "");
                                values.put("valtotal", "");
                                values.put("datadoc", "");
                                values.put("nif", "");
                                values.put("picking", "");
                                // Article code plus urlSep plus colour becomes the photo key shown
                                // in the list.
                                String codfamilia = (resultSet.getString("referencia").trim()+MainScreenActivity.urlSep+resultSet.getString("cor").trim());
                                values.put("codiva",codfamilia);
                                values.put("operador", "");
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("nserie", "");
                                values.put("dbprofile", LoginActivity.dbprofile);
                                database.insert("tabmov", null, values);
                            } catch (Exception esql) {
                                // Each failed row is logged to file with its remote id. The screen
                                // message is added only for the first failure, because erro blocks
                                // repeats.
                                LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao inserir documentos - " + resultSet.getString("id").trim() +" - "+ esql.getMessage());
                                if (erro==0) {
                                    erros += "Erro ao atualizar dados. Informe o Tecnico sobre este problema.\n";
                                    erro=1;
                                }
                            }
                        }
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    } catch (Exception esql) {
                        // If the loop itself fails, the open transaction is ended without being
                        // marked successful, so none of its rows are kept.
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                        LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao inserir/atualizar os dados - " + esql.getMessage());
                        if (erro==0) {
                            erros += "Erro ao atualizar dados. Informe o Tecnico sobre este problema.\n";
                            erro=1;
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Any failure while connecting, preparing or querying ends here with a message.
                // The local lines stay deleted.
                statusMessage = "Não foram devolvidos resultados DOC";
                Log.e("Log", statusMessage);
            }
            // The local database and the remote resources are closed on every path before
            // returning.
            database.close();
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.e("Log Final", statusMessage);
            return statusMessage;
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            pDialog.setMessage(statusMessage);
        }

        /**
         * Shows any collected row errors once and then clears them. It releases the wake lock
         * taken before the task started and allows downloads again. The redraw then shows the
         * expected counts.
         */
        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            pDialog.dismiss();
            if (erro != 0) {
                AppStatus.Mensagem(ArmazemInventarioZonaActivity.this,erros);
                erros="";
            }
            releaseWakeLock();
            MainScreenActivity.runningsync = "0";
            AppStatus.Ok(ArmazemInventarioZonaActivity.this);
            CarregaLinhas();
        }
    }

    /**
     * Inserts a new local line for a code the box did not expect, with expected quantity 0. The
     * article code and description come from the offline tables when found. Otherwise the raw code
     * is used with an empty description.
     */
    private void Lancalinhanova() {
        DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcba LIKE '" + inputCod.getText().toString().trim() + "')  ";
        Log.e("Query", DatabaseHandler.myquery);
        HashMap<String, String> cba = db.getCbaDetails();
        String cbaref = "";
        if (cba.size() != 0) {
            cbaref = cba.get("cbaref");
        }
        if (cbaref.length() != 0) {
            DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidart LIKE '" + cbaref.trim() + "' )  ";
        } else {
            // Adds filtrocortam as left by the last launch button lookup, so weighed-item codes
            // match on their item part here too.
            DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidart LIKE '" + inputCod.getText().toString().trim() + "' or artcbp LIKE '" + inputCod.getText().toString().trim() + filtrocortam + "')  ";
        }
        Log.e("Query", DatabaseHandler.myquery);
        final HashMap<String, String> product = db.getProductDetails();
        String descricao;
        String pidart;
        if (product.size() != 0) {
            descricao = product.get("artdcr");
            pidart = product.get("pidart");
        }
        else {
            descricao="";
            pidart = inputCod.getText().toString().trim();
        }

        ContentValues values = new ContentValues();
        values.put("movcor", codcor);
        values.put("movtam", codtam);
        values.put("artigo", pidart);
        values.put("descricao", descricao);
        // qntenc 0 marks the line as unexpected, so the whole read quantity counts as a difference
        // when sending.
        values.put("qntenc", "0");
        values.put("quantidade", inputQnt.getText().toString().trim());
        values.put("estado", "9");
        values.put("tipo", movcod);
        values.put("lote", txtLote);
        values.put("validade", "");
        values.put("origem", inputZon.getText().toString().trim());
        values.put("destino", "");
        // Stores the code untrimmed, unlike the other lookups, which all compare trimmed text.
        values.put("referencia", inputCod.getText().toString());
        values.put("taxaiva", "");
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
        // The serial is stored only for one connector prefix. The others keep nserie empty.
        if (LoginActivity.dbconnector.startsWith("phc")) {
            values.put("documento", "");
            values.put("entidade", "");
            values.put("nserie", txtSerie);
        }
        else {
            values.put("documento", "");
            values.put("entidade", "");
            values.put("nserie", "");
        }
        values.put("dbprofile", LoginActivity.dbprofile);
        // Opens a writable handle only for this insert and closes it right after. CarregaLinhas
        // then reads the new line.
        database = db.getWritableDatabase();
        database.insert("tabmov", null, values);
        database.close();
        new android.os.Handler().post(new Runnable() {
            public void run() {
                inputQnt.setText("1");
                inputCod.setText("");
                inputCod.requestFocus();
            }
        });
        CarregaLinhas();
        AppStatus.Ok(ArmazemInventarioZonaActivity.this);
    }

    /**
     * Confirms the send and starts EnviaDadosSQL. Two connector prefixes first ask for a note,
     * which replaces nota. The other connectors get a plain yes or no.
     */
    private void Enviadados() {
        if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
            String titulo = "";
            if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
                titulo = "Inserir Nota!";
            }

            LayoutInflater inflater = LayoutInflater.from(ArmazemInventarioZonaActivity.this);
            final View yourCustomView = inflater.inflate(R.layout.dialog_obs, null);

            new AlertDialog.Builder(ArmazemInventarioZonaActivity.this)
                    .setTitle(titulo)
                    .setView(yourCustomView)
                    .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            EditText input = (EditText) yourCustomView.findViewById(R.id.obs);
                            // The typed note replaces any value btnEnvia put in nota, and it is
                            // sent with adjustment rows.
                            nota = input.getText().toString().trim();
                            if (AppStatus.getInstance(ArmazemInventarioZonaActivity.this).isServerAvailable()) {
                                if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {
                                    cursor = null;
                                    // The cursor is kept in the field for EnviaDadosSQL. An empty
                                    // or null cursor stops the send before any remote work.
                                    cursor = db.getCurMovforSync();
                                    if ((cursor == null) || (cursor.getCount() == 0)) {
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                        pullWakeLock();
                                        Log.e("Vou enviar","Enviar");
                                        new EnviaDadosSQL().execute();
                                    }
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();
        }
        else {
            new AlertDialog.Builder(ArmazemInventarioZonaActivity.this).setTitle("Finalizar?").setMessage("Deseja Enviar para Servidor?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Positive");
                    if (AppStatus.getInstance(ArmazemInventarioZonaActivity.this).isServerAvailable()) {
                        if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {
                            cursor = null;
                            cursor = db.getCurMovforSync();
                            if ((cursor == null) || (cursor.getCount() == 0)) {
                                Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                            }
                            else {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                                pullWakeLock();
                                Log.e("Vou enviar","Enviar");
                                new EnviaDadosSQL().execute();
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Negative");
                }
            }).show();
        }
    }

    /**
     * Writes every line of the sync cursor to the remote movements table inside one transaction
     * with autocommit off. After all lines it runs fix-up updates, commits, and on success removes
     * the local lines. Any failed line rolls back everything written so far and stops the task.
     */
    private class EnviaDadosSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemInventarioZonaActivity.this);
            pDialog.setMessage("A Atualizar Stocks...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Resets the counters and statement text shared with earlier runs before building new
            // statements.
            stm =null;
            numero = 0;
            numeroant = 0;
            linha =0;
            lin = "";
            cab = "";
            fim = "";
            myquery="";

            statusMessage = "Atualizando Dados no Servidor";
            publishProgress(statusMessage);
            Log.e("Log", statusMessage);

            try {
                // Reopens the connection only when it is missing and the server answers. Otherwise
                // the null check below reports the failure.
                if ((con == null) && AppStatus.getInstance(ArmazemInventarioZonaActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }
            } catch (Exception ew) {
                ew.printStackTrace();
                statusMessage = "Erro..";
            }

            if (con != null) {
                try {
                    // With autocommit off, every statement run through executaComando stays
                    // pending until con.commit below. That lets a later failure roll back all
                    // lines.
                    con.setAutoCommit(false);
                    stm = con.createStatement();
                }  catch (SQLException e) {
                    e.printStackTrace();
                    statusMessage="Erro ao conetar ao Servidor.";
                }

                SqlHandler sql = new SqlHandler();
                // Checks the origin box, and for a transfer the destination box, through
                // SqlHandler. Work goes ahead only when both results start with "1". With no
                // destination typed the default "1" passes, so only the origin is checked.
                String idcaixa = sql.getValueCampoTabela("MEGA_Mapa_armazem_caixa","code",inputZon.getText().toString().trim());
                String idcaixadestino="1";
                if (inputZon2.getText().toString().trim().length() != 0) {
                    idcaixadestino = sql.getValueCampoTabela("MEGA_Mapa_armazem_caixa","code",inputZon2.getText().toString().trim());
                }

                if (idcaixa.startsWith("1") && idcaixadestino.startsWith("1")) {
                    if (cursor.moveToFirst()) {
                        do {
                            linha++;
                            // The values are read from the sync cursor by column position, so the
                            // column order of getCurMovforSync must not change. Column 27 is read
                            // both as codfam and as cor.
                            String cx_origem = cursor.getString(5).trim();
                            String cx_destino = inputZon2.getText().toString().trim();
                            String referencia = cursor.getString(1).trim();
                            String descricao = cursor.getString(2).trim();
                            String artcor = cursor.getString(3).trim();
                            String cba = cursor.getString(13).trim();
                            String qnt = cursor.getString(7).trim();
                            String qntatual = cursor.getString(25).trim();
                            String codfam = cursor.getString(27).trim();
                            String artfam = cursor.getString(30).trim();
                            String artgen = cursor.getString(26).trim();
                            String cor = cursor.getString(27).trim();
                            String tam = cursor.getString(28).trim();
                            // Difference between column 7 and column 25. For example, "5" and "3"
                            // give "2.0", which is sent as the adjustment quantity.
                            String dif = String.valueOf(Float.parseFloat(qnt) - Float.parseFloat(qntatual));
                            try {
                                if (con == null) {
                                    statusMessage = "Erro ao ligar ao sevidor";
                                    Log.e("Log", statusMessage);
                                    return statusMessage;
                                } else {
                                    statusMessage = "Integrando Dados";
                                    publishProgress(statusMessage);
                                    Log.e("Log", "Vou conetar.");
                                    Object[] parametros = null;
                                    Double qntvalor = Double.valueOf(qnt);
                                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                                        lin ="XXX";
                                        }
                                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                                        // Exit writes a negative quantity. If the box holds this
                                        // EAN with units, the row uses that EAN. Otherwise the EAN
                                        // of a box row with the same sku from the identity table
                                        // is used. If the EAN is not in the identity table at all,
                                        // the row is written with the read EAN.
                                        if (initmov.startsWith("B3")) {
                                            lin = "\n" +
                                                    "declare @caixa as varchar(50);\n" +
                                                    "SET @caixa =?;\n" +
                                                    "declare @ean as varchar(50);\n" +
                                                    "SET @ean = ?;\n" +
                                                    "if (select count(*) from MEGA_Mapa_armazem_stock as stk with (NOLOCK) inner join [MEGA_Mapa_armazem_caixa] as cx with (NOLOCK) on stk.id_caixa=cx.id where code = @caixa and ean=@ean and unidades>0 )>0\n" +
                                                    " -- Executo o procedimento antigo\n" +
                                                    " -- print 'este artigo existe na caixa'\n" +
                                                    " INSERT INTO [dbo].[MEGA_Mapa_Movimentos] ([Caixa],[Referencia],[Cor],[Tam],[Ean],[Qnt],[Processada],[Utilizador],[Dtalt],[Nota])\n" +
                                                    "     VALUES (?,?,?,?,?,?*(-1),1,'CG',GETDATE(),'SAIDA');\n" +
                                                    "else \n" +
                                                    "begin\n" +
                                                    "declare @idcaixa1 as float;\n" +
                                                    "select top 1 @idcaixa1 = id from MEGA_Mapa_armazem_caixa where code=@caixa\n" +
                                                    " --print @idcaixa1\n" +
                                                    "declare @sku as varchar(50);\n" +
                                                    "select top 1 @sku = CONCAT(ItemID,'.',ColorID,'.',SizeID) from PosIdentity with (NOLOCK) where PosItemID=@ean \n" +
                                                    " -- print @sku\n" +
                                                    "if @sku is not null\n" +
                                                    "begin\n" +
                                                    "select @ean=ean from MEGA_Mapa_armazem_stock as stk with (NOLOCK) inner join [MEGA_Mapa_armazem_caixa] as cx with (NOLOCK) on stk.id_caixa=cx.id where code = @caixa and sku=@sku and len(ean)>0 and unidades>0 \n" +
                                                    " -- print 'este artigo existe na caixa com outro ean'\n" +
                                                    "-- Alterei o ean Executo o procedimento antigo\n" +
                                                    " INSERT INTO [dbo].[MEGA_Mapa_Movimentos] ([Caixa],[Referencia],[Cor],[Tam],[Ean],[Qnt],[Processada],[Utilizador],[Dtalt],[Nota])\n" +
                                                    "     VALUES (?,?,?,?,@ean,?*(-1),1,'CG',GETDATE(),'SAIDA');\n" +
                                                    "end\n" +
                                                    "else\n" +
                                                    " -- Executo o procedimento antigo\n" +
                                                    " -- print 'este artigo nao existe na caixa e vou lancar apenas'\n" +
                                                    " INSERT INTO [dbo].[MEGA_Mapa_Movimentos] ([Caixa],[Referencia],[Cor],[Tam],[Ean],[Qnt],[Processada],[Utilizador],[Dtalt],[Nota])\n" +
                                                    "     VALUES (?,?,?,?,?,?*(-1),1,'CG',GETDATE(),'SAIDA');\n" +
                                                    "end\n";
                                            // Binds 19 values in placeholder order: box and EAN
                                            // for the two variables, then 6, 5 and 6 for the three
                                            // inserts. The middle insert takes its EAN from the
                                            // variable and so has no EAN placeholder.
                                            parametros = new Object[]{cx_origem, cba.trim(),
                                                    cx_origem, referencia, cor, tam, cba.trim(), qntvalor,
                                                    cx_origem, referencia, cor, tam, qntvalor,
                                                    cx_origem, referencia, cor, tam, cba.trim(), qntvalor};
                                        }
                                        else if (initmov.startsWith("B4")) {
                                            // Transfer writes two rows: the quantity leaves the
                                            // origin box as a negative value and enters the
                                            // destination box as a positive one. Twelve values are
                                            // bound, six per row.
                                            lin =  "\n INSERT INTO [dbo].[MEGA_Mapa_Movimentos] ([Caixa],[Referencia],[Cor],[Tam],[Ean],[Qnt],[Processada],[Utilizador],[Dtalt],[Nota])\n" +
                                                    "     VALUES (?,?,?,?,?,?*(-1),1,'CG',GETDATE(),'TRANFERENCIA');\n" ;
                                            lin += "\n INSERT INTO [dbo].[MEGA_Mapa_Movimentos] ([Caixa],[Referencia],[Cor],[Tam],[Ean],[Qnt],[Processada],[Utilizador],[Dtalt],[Nota])\n" +
                                                    "     VALUES (?,?,?,?,?,?,1,'CG',GETDATE(),'TRANFERENCIA');\n" ;
                                            parametros = new Object[]{cx_origem, referencia, cor, tam, cba.trim(), qntvalor,
                                                    cx_destino, referencia, cor, tam, cba.trim(), qntvalor};
                                    }
                                        else {
                                            // For entry and count, a line whose column 25 is 0 is
                                            // sent as a plain entry of the full quantity.
                                            // Otherwise only the difference is sent, labelled with
                                            // nota. Integer.parseInt throws on decimal text, and
                                            // the catch below then treats the line as failed.
                                            if (Integer.parseInt(qntatual) == 0) {
                                                lin =  "\n INSERT INTO [dbo].[MEGA_Mapa_Movimentos] ([Caixa],[Referencia],[Cor],[Tam],[Ean],[Qnt],[Processada],[Utilizador],[Dtalt],[Nota])\n" +
                                                        "     VALUES (?,?,?,?,?,?,1,'CG',GETDATE(),'ENTRADA');\n";
                                                parametros = new Object[]{cx_origem, referencia, cor, tam, cba.trim(), qntvalor};
                                            } else {
                                                lin = "\n INSERT INTO [dbo].[MEGA_Mapa_Movimentos] ([Caixa],[Referencia],[Cor],[Tam],[Ean],[Qnt],[Processada],[Utilizador],[Dtalt],[Nota])\n" +
                                                        "     VALUES (?,?,?,?,?,?,1,'CG',GETDATE(),?);\n";
                                                parametros = new Object[]{cx_origem, referencia, cor, tam, cba.trim(), Double.valueOf(dif), nota};
                                            }
                                    }
                                }
                                else if (LoginActivity.dbconnector.startsWith("phc")) {
                                        lin ="XXX";
                                    }
                                    Log.e("Log", "Query lin " + lin);
                                    // Lines with bound parameters run at once on the open
                                    // transaction. Plain text lines are queued and run by
                                    // executeBatch below.
                                    if (parametros != null) {
                                        executaComando(lin, parametros);
                                    } else {
                                        stm.addBatch(lin);
                                    }
                            }
                            } catch (Exception e) {
                                // Any failed line rolls back the whole transaction and restores
                                // autocommit. It logs the failing EAN key and the statement, and
                                // ends the task with the error message.
                                if (con != null) {
                                    try {
                                        con.rollback();
                                        con.setAutoCommit(true);
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                        Log.e("Log", statusMessage);
                                    }
                                }
                                statusMessage = "Erro - Integração falhou na chave " + cba + "\r\n" + e.getMessage();
                                LogtoFile.add(datah.format(new Date()) + " : " + "Erro - Integração falhou na chave " + cba + " " + e.getMessage());
                                LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao executar : " + lin);
                                cursor.close();
                                try {
                                    if (stm != null) {
                                        stm.close();
                                    }
                                } catch (SQLException ex) {
                                    ex.printStackTrace();
                                }
                                return statusMessage;
                            }
                        } while (cursor.moveToNext());
                    }

                    // Runs after all lines are written, then commits them together with the queued
                    // batch.
                    try {
                        List<Object> parametrosFim = new ArrayList<Object>();
                        if (LoginActivity.dbconnector.startsWith("3bc")) {
                            fim = "";
                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                            String zona = inputZon.getText().toString().trim();
                            // The first update fills article, colour and size on this box's
                            // movement rows from the identity table by EAN, where the article is
                            // still blank. The second rebuilds sku values stored as "..", and it
                            // is not limited to one box. The last two rebuild this box's skus from
                            // weighed-item EANs, using the same character positions as the
                            // download query. That makes three box-code placeholders.
                            fim = "\nUpdate [MEGA_Mapa_Movimentos] set Referencia=ItemID,Cor=ColorID,Tam=SizeID from POSIdentity where POSIdentity.POSItemID=ean and Referencia='' and Caixa=?;\n"+
                                    "Update [MEGA_Mapa_armazem_stock] set Sku=CASE WHEN ColorID is null or ColorID=0 THEN ItemID ELSE CONCAT(ItemID,'.',ColorID,'.',SizeID) END from POSIdentity where POSIdentity.POSItemID=ean and Sku like '..';\n" +
                                    "Update [MEGA_Mapa_armazem_stock] set Sku=CONCAT(ItemID,'.',CAST(substring(ean,8,3) as INT),'.',CAST(substring(ean,11,2) as INT)) from Item where len(ean)=13 and len(Item.Barcode)=7 and Item.Barcode=substring(ean,1,7) and substring(ean,1,2)='20' and id_caixa=(SELECT [id] from [MEGA_Mapa_armazem_caixa] where code=?);\n"+
                                    "Update [MEGA_Mapa_armazem_stock] set Sku=CONCAT(ItemID,'.',CAST(substring(ean,9,3) as INT),'.',CAST(substring(ean,12,3) as INT)) from Item where len(ean)=14 and len(Item.Barcode)=8 and Item.Barcode=substring(ean,1,8) and substring(ean,1,2)='20' and id_caixa=(SELECT [id] from [MEGA_Mapa_armazem_caixa] where code=?)";
                            parametrosFim.add(zona);
                            parametrosFim.add(zona);
                            parametrosFim.add(zona);
                            // For a transfer the same updates run again for the destination box,
                            // with three more placeholders.
                            if (inputZon2.getText().toString().trim().length() != 0) {
                                String zona2 = inputZon2.getText().toString().trim();
                                fim = fim + "\nUpdate [MEGA_Mapa_Movimentos] set Referencia=ItemID,Cor=ColorID,Tam=SizeID from POSIdentity where POSIdentity.POSItemID=ean and Referencia='' and Caixa=?;\n"+
                                        "Update [MEGA_Mapa_armazem_stock] set Sku=CASE WHEN ColorID is null or ColorID=0 THEN ItemID ELSE CONCAT(ItemID,'.',ColorID,'.',SizeID) END from POSIdentity where POSIdentity.POSItemID=ean and Sku like '..';\n" +
                                        "Update [MEGA_Mapa_armazem_stock] set Sku=CONCAT(ItemID,'.',CAST(substring(ean,8,3) as INT),'.',CAST(substring(ean,11,2) as INT)) from Item where len(ean)=13 and len(Item.Barcode)=7 and Item.Barcode=substring(ean,1,7) and substring(ean,1,2)='20' and id_caixa=(SELECT [id] from [MEGA_Mapa_armazem_caixa] where code=?);\n"+
                                        "Update [MEGA_Mapa_armazem_stock] set Sku=CONCAT(ItemID,'.',CAST(substring(ean,9,3) as INT),'.',CAST(substring(ean,12,3) as INT)) from Item where len(ean)=14 and len(Item.Barcode)=8 and Item.Barcode=substring(ean,1,8) and substring(ean,1,2)='20' and id_caixa=(SELECT [id] from [MEGA_Mapa_armazem_caixa] where code=?)";
                                parametrosFim.add(zona2);
                                parametrosFim.add(zona2);
                                parametrosFim.add(zona2);
                            }
                        } else if (LoginActivity.dbconnector.startsWith("phc")) {
                            fim = "";
                        }
                        Log.e("Log", "Query fim " + fim);
                        if (LoginActivity.dbconnector.startsWith("sage")) {
                            executaComando(fim, parametrosFim.toArray());
                        } else {
                            stm.addBatch(fim);
                        }
                        // The batch holds only statements added through addBatch. The commit then
                        // makes every executaComando write permanent.
                        stm.executeBatch();
                        con.commit();
                        con.setAutoCommit(true);
                        stm.clearBatch();
                        if (stm != null) {
                            stm.close();
                        }
                    } catch (SQLException e) {
                        // A failure at this stage rolls back all lines of the send and restores
                        // autocommit. statusMessage starts with "Erro" to signal that.
                        e.printStackTrace();
                        statusMessage = "Erro ao executar o Batch - Commit";
                        try {
                            LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao executar : " + fim);
                            con.rollback();
                            con.setAutoCommit(true);
                            stm.clearBatch();
                            if (stm != null) {
                                stm.close();
                            }
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                            Log.e("Log", statusMessage);
                        }
                    }
                }
                else {
                    statusMessage = "Erro! A caixa nao existe no sistema.";
                }

                // Local lines are deleted only after a send without errors, so a failed send can
                // be retried with the same lines.
                if (statusMessage.startsWith("Erro")) {
                    Log.e("Erro", statusMessage);
                }
                else {
                    db.deletedocMovTipo(LoginActivity.dbprofile, movcod);
                }

                cursor.close();
            }
            else {
                statusMessage = "Erro ao conetar ao Servidor.";
            }
            Log.e("Log Final", statusMessage);
            return statusMessage;
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            pDialog.setMessage(statusMessage);
        }
        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            pDialog.dismiss();
            if (!statusMessage.startsWith("Erro")) {
                statusMessage = "Envio de Documento efectuada com Sucesso.";

                limpa=1;
                CarregaLinhas();
                MainScreenActivity.tenhodados=0;

                AppStatus.Ok(ArmazemInventarioZonaActivity.this);
            }
            Mensagem();
            releaseWakeLock();
        }
    }

    /**
     * Prepares sql on the shared connection, binds the parameters in order starting at index 1,
     * and runs it. The statement is closed even when execution throws, and the exception still
     * reaches the caller.
     */
    private void executaComando(String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ps.execute();
        } finally {
            ps.close();
        }
    }

    /**
     * Lets the operator pick which local line of the scanned code to update. The serial and lot
     * filters require non-empty or empty values to match the current read. The first entry is a
     * "Nenhum" choice.
     */
    public void alertSingleChoiceItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ArmazemInventarioZonaActivity.this);
        builder.setTitle("Indique o produto a substituir!");
        final List<String> produtos = new ArrayList<String>();
        if (LoginActivity.cortam.startsWith("S")) {
            DatabaseHandler.myquery = "SELECT movcor as chave,artigo,descricao,nserie FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' and (referencia='"+inputCod.getText().toString().trim()+"')   order by movtam";
        }
        else {
            queryfilter="";
            if  (txtSerie.trim().length() != 0) {
                queryfilter += " and nserie!=''";
            }
            else {
                queryfilter += " and nserie=''";
            }
            if  (txtLote.trim().length() != 0) {
                queryfilter += " and lote!=''";
            }
            else {
                queryfilter += " and lote=''";
            }
            DatabaseHandler.myquery = "SELECT movcor as chave,artigo,descricao,nserie,lote FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+movcod+"' and (artigo='"+inputCod.getText().toString().trim()+"' or referencia='"+inputCod.getText().toString().trim()+"') "+queryfilter+"  order by movtam";
        }
        Log.e("Query",DatabaseHandler.myquery);
        // Entries are built with separador (" - ") between fields so they can be split back into
        // parts when chosen.
        produtos.add("0" + separador + "Nenhum" + separador + "0" + " - ");
        resultado3 = "";
        cursor=null;
        cursor = db.getRegistos();
        if (cursor!=null){
            if (cursor.getCount() !=0) {
                if(cursor.moveToFirst()) {
                    do {
                        // Builds each entry as article, serial and lot, followed by a newline and
                        // the movcor key. Splitting on separador puts that key in parts[3].
                        String prod = cursor.getString(1).trim() + separador + cursor.getString(3).trim() + separador + cursor.getString(4).trim() + "\n" + separador + cursor.getString(0).trim();
                        if (prod.length() > 3) {
                            produtos.add(prod);
                        }
                    }
                    while(cursor.moveToNext());
                }
            }
        }
        builder.setSingleChoiceItems(new ArrayAdapter(getApplicationContext(), R.layout.list_moradas, produtos), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                resultado3 = produtos.get(item);
                // The separator is escaped as a regular expression, so the split matches the
                // literal " - ".
                parts = resultado3.split("\\"+separador);
                Log.e("Query",parts[0]);
                Log.e("Query",parts[1]);
                Log.e("Query",parts[2]);
                Log.e("Query",parts[3]);
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (resultado3.isEmpty()) {
                    AppStatus.Wrong(ArmazemInventarioZonaActivity.this);
                }
                else {
                    // Only a key longer than one character after trimming is passed to
                    // updatelinhaSeparacao. Otherwise the error signal plays.
                    if (parts[3].trim().length()>1){
                        db.updatelinhaSeparacao(movcod, parts[3].trim(), 0,txtSerie,txtLote,resultado3,inputQnt.getText().toString().trim(),"");
                        CarregaLinhas();
                        AppStatus.Ok(ArmazemInventarioZonaActivity.this);
                    }
                    else {
                        AppStatus.Wrong(ArmazemInventarioZonaActivity.this);
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        dialog.show();
    }

}
