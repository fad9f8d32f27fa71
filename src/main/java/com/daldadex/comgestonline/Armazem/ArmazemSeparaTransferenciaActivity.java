/*
 * Runs warehouse picking for a transfer stock document: its server lines are copied into the local
 * tabmov table as tipo 'TR', each scan adds to a line's picked count, and the counts are then
 * written back to the server. onCreate either recovers lines left in tabmov or fills the document
 * spinner, whose selection sets chavedoc; the menu's receive action runs SyncDocumentosSQL to
 * refill tabmov, and btnLanca records scans. btnEnvia leads through enviadoc to EnviaDocumento,
 * which batches the server updates and may chain to EnviaDocumentoSAGE to post a new document to
 * the REST API. Most local queries are passed by assigning the static DatabaseHandler.myquery just
 * before a DatabaseHandler call.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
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
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmazemSeparaTransferenciaActivity extends AppCompatActivity {

    /**
     * Screen-dim wake lock held while a sync or a send runs; pullWakeLock creates and acquires a
     * new one on each call and releaseWakeLock releases whatever lock the field holds, so the two
     * calls must be paired.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * posicao tells tecladonumerico which field the keypad serves: 1, 2 or 3, and only 3
     * (quantity) does anything with the entered value.
     */
    int posicao =0, icab, ilin, guardado;
    /**
     * Scanned or typed code. Losing focus while it holds text fires btnLanca, so a scanner that
     * moves focus after a read posts the line without a tap.
     */
    public static EditText inputCod;
    EditText inputDoc;
    /**
     * Quantity field; btnLanca overwrites it with "1" at the start of every press, so each scan
     * counts as one unit.
     */
    EditText inputQnt;
    /**
     * Document picker. Once a non-empty line list is shown it is made non-focusable, which also
     * stops inputCod's focus listener from reloading the list on every focus gain.
     */
    Spinner listadocs;
    ListView lv;
    TextView txconta, tlot, tval;
    Button btnEnvia;
    /**
     * Article data filled from the server by LoadArtigoSQL; each run resets them to these defaults
     * before the lookup, so a miss leaves empty strings and "0".
     */
    String artfam = "", artcstciva = "0", valbase = "0", valiva = "0", valtotal = "0", artiva = "0", artcst = "0",  artcodiva = "0";
    Connection con;
    /**
     * Rows last loaded by CarregaLinhas when the plain text list is used.
     */
    ArrayList<HashMap<String, String>> Linhas;
    ListAdapter2Cor adapter;
    ResultSet resultSet;
    JSONParser jParser = new JSONParser();
    /**
     * postUrl is built when the activity object is created, so LoginActivity.dbapi must already
     * hold the API base by then. chavedoc holds the full text of the chosen spinner entry and is
     * later cut at its " | ", " [" and "] - " markers. statusMessage is shared by the tasks and
     * Mensagem; a value starting with "Erro" marks failure.
     */
    String origem = "", postUrl = LoginActivity.dbapi + "/api/DocumentoStock", statusMessage = "", pidlin, qntenc ="", artref = "", artdcr= "", artigo, artigo8 = "", codcor = "", codtam = "", caixa = "", myquery, postBody = "", seldbf, lin, cab, chavedoc = "", fim;
    PreparedStatement preparedStatement, getdbf;
    Statement statement;
    SqlConnectionClass connectionClass;
    /**
     * Local SQLite helper taken at construction with the activity as context; the SQL for its
     * query methods is placed in the static DatabaseHandler.myquery before each call.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    HashMap<String, String> queryValues;
    Button btnLanca;
    ImageButton btnArtigo;
    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * erro is a 0/1 flag that lets a task append to erros only once; success is 1 or 0 for
     * EnviaDocumentoSAGE; fechardoc is 1 when the user chose to close the document, which adds a
     * closing update and the follow-up API post.
     */
    int size = 0, numero = 0, numeroant = 0, success = 0, successcab = 0, erro = 0, limpa = 0, idbf = 0, fechardoc = 0;
    String separador = " - ", erros = "";
    /**
     * init becomes 1 after the first successful scan and returns to 0 once EnviaDocumentoSAGE
     * creates the document.
     */
    int init = 0, row = 0;
    /**
     * Total already counted on the server, summed during sync for 'sage' documents with
     * colour/size codes; a positive total produces a warning once the sync ends.
     */
    float pickedqnt = 0;
    private ProgressDialog pDialog;
    private SQLiteDatabase database;
    /**
     * Spinner entries: the list from LoadListaDocSQL, or a single recovered document key when the
     * user restores local lines.
     */
    List<String> ArrayID = new ArrayList<String>();
    /**
     * Timestamp format for the entries written to the log file.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Lines to send, opened by enviadoc and read then closed by EnviaDocumento; enviadoc starts
     * that task only after checking the cursor has rows.
     */
    Cursor cursor = null;
    int linha = 0;
    /**
     * resultado holds an error text, empty on success, and resultado2 the raw API reply, later
     * replaced by the created document's serial/document/number.
     */
    String resultado = "Erro ao integrar.", resultado2 = "Erro ao integrar.", recuperado = "";


    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docsepdocumento);


        // Permitting all thread operations lets the JDBC connection below and the local queries
        // run on the UI thread without StrictMode errors.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //Prefs

        SharedPreferences prefsAce = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Commas are replaced with "','" so a preference such as "TR,TS" becomes "TR','TS", ready
        // to sit between the outer quotes of SQL text; the phc sync query, for one, embeds
        // doctrans inside quotes. The document list defaults to "TR".
        MainScreenActivity.doctrans = prefsAce.getString("prefDoctransferenciastk", "TR").replace(",", "','");
        MainScreenActivity.sertrans = prefsAce.getString("prefSeriestransferenciastk", "").replace(",", "','");

        // Printer address, type and label model go into ArmazemActivity statics; after the API
        // creates a document, EnviaDocumentoSAGE offers label printing only when address and type
        // are both non-empty.
        ArmazemActivity.impip = prefsAce.getString("prefIPIDocumentos", "");
        ArmazemActivity.imptipo = prefsAce.getString("prefImpressoraDocumentos", "");
        ArmazemActivity.impmodelo = prefsAce.getString("prefImpressoraDocumentosEtqDef", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.doccargadocumento));
        setSupportActionBar(toolbar);

        if (getString(R.string.app_name).startsWith("3bc")) {
        }

        // The up arrow is handled in onOptionsItemSelected, which routes it through Sair exactly
        // like the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Toolbar


        //Campos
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

        // The document field only displays the chosen entry; it takes the spinner's place after
        // the first scan.
        inputDoc.setEnabled(false);

        //Verificar se empresa utiliza codigo de Cor e Tamanhos
        if (LoginActivity.cortam.startsWith("S")) {
            // With colour/size codes, or with a 'phc' connector, the lot header is blanked and the
            // value column is relabelled as document quantity.
            tlot.setText("");
            tval.setText("Qnt.Doc");
        } else {
            if (LoginActivity.dbconnector.startsWith("phc")) {
                tlot.setText("");
                tval.setText("Qnt.Doc");
            }
        }


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // The connection is opened only when AppStatus reports the server reachable; otherwise con
        // stays null and LoadArtigoSQL and EnviaDocumento try to connect again when they run.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con = null;
            AppStatus.getInstance(this);
            AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        //Procura por alterações no campo
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving a non-empty code field submits it through btnLanca, just as a tap would.
                if (!hasFocus) {
                    if (inputCod.getText().toString().trim().length() > 0) {
                        btnLanca.performClick();

                    }
                }
                Log.e("Init:", String.valueOf(init));
                // Gaining focus reloads the lines only while the spinner is still focusable, that
                // is, until CarregaLinhas has shown a non-empty list.
                if (hasFocus) {
                    if (listadocs.isFocusable()) {
                        CarregaLinhas();
                    }
                }
            }
        });

        //Finalizar Lançamento
        btnEnvia.setOnClickListener(new View.OnClickListener(

        ) {
            @Override
            public void onClick(View view) {
                // encerrardoc counts lines whose picked quantity differs from the required one;
                // only a positive count makes the dialog offer 'Fechar Doc.'.
                int encerrardoc = 0;

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String data_actual = format.format(new Date());

                // doctrans comes from preferences with default "TR"; a blank preference blocks
                // sending altogether.
                if (MainScreenActivity.doctrans.trim().length() > 0) {
                    //Contabilizar Linhas
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='TR' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC ";
                    Log.e("Query", DatabaseHandler.myquery);
                    // getrowCount runs the query just assigned, counting lines with a picked
                    // quantity above zero; with none there is nothing to send and a toast says so.
                    if (db.getrowCount() > 0) {
                        //Contabilizar Linhas
                        if (LoginActivity.dbconnector.startsWith("sage")) {
                            if (LoginActivity.dbapi.length() != 0) {
                                // Takes the document code between " | " and " [": for "1 | ENL
                                // [45] - Loja" this is "ENL". chavedoc must contain both markers
                                // in that order, or substring throws.
                                String doc = chavedoc.substring(chavedoc.indexOf(" | ") + 3, chavedoc.indexOf(" ["));
                                // Only for the "ENL" document code are partly picked lines
                                // counted, so every other code gets the two-button dialog.
                                if (doc.equalsIgnoreCase("ENL")) {
                                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='TR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC ";
                                    Log.e("Query", DatabaseHandler.myquery);

                                    encerrardoc = db.getrowCount();
                                }
                            }
                        }

                        // Three choices: 'Sim' sends the counts and leaves the document open
                        // (fechardoc 0), 'Fechar Doc.' sends and closes it (fechardoc 1), 'Nao'
                        // does nothing.
                        if (encerrardoc > 0) {
                            new AlertDialog.Builder(ArmazemSeparaTransferenciaActivity.this)
                                    .setTitle("Finalizar?")
                                    .setMessage("Deseja Enviar para Servidor, use a opção 'Fechar Doc' caso os demais produtos não sejam para processar ?")
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("AlertDialog", "Positive");
                                            fechardoc = 0;
                                            enviadoc();
                                        }
                                    })
                                    .setNeutralButton("Fechar Doc.", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("AlertDialog", "Positive");
                                            fechardoc = 1;
                                            enviadoc();
                                        }
                                    })
                                    .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("AlertDialog", "Negative");
                                        }
                                    })
                                    .show();
                        } else {

                            // No partly picked lines were counted: only send or cancel, and
                            // fechardoc is reset to 0 so a closing update from an earlier choice
                            // is not repeated.
                            new AlertDialog.Builder(ArmazemSeparaTransferenciaActivity.this)
                                    .setTitle("Finalizar?")
                                    .setMessage("Deseja Enviar para Servidor, ?")
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("AlertDialog", "Positive");
                                            fechardoc = 0;
                                            enviadoc();
                                        }
                                    })
                                    .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("AlertDialog", "Negative");
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();
                }
            }

        });
        //Enviar Documento SQL

        //Lançamento Manual
        btnLanca.setOnClickListener(new View.OnClickListener() {

            // Records one scanned unit against a matching open local line; nothing is sent to the
            // server here, only tabmov changes.
            public void onClick(View v) {
                // Every press counts one unit, so the quantity checks below always see a
                // one-character value.
                inputQnt.setText("1");
                //VALIDAÇÕES
                //Prima no Campo Referencia
                try {
                    if (inputCod.length() == 0) {
                        // EditText is empty
                        inputCod.requestFocus();
                        Toast myToast = Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG);
                        myToast.show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                //Prima no Campo Quantidade
                try {
                    // A quantity must be 1 to 8 characters long; otherwise the field is focused
                    // and the press stops.
                    if (inputQnt.length() == 0 || inputQnt.length() > 8) {
                        // EditText is empty
                        inputQnt.requestFocus();
                        Toast myToast = Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG);
                        myToast.show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                //<<Validações

                //Identificar Linhas  
                String codigoLido = inputCod.getText().toString().trim().replace("'", "''");
                // The code had its single quotes doubled just above, so AB'C becomes AB''C inside
                // the quoted SQLite literal. With colour/size codes only the barcode column
                // referencia may match; otherwise the article code may match as well.
                if (LoginActivity.cortam.startsWith("S")) {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='TR' and (referencia='" + codigoLido + "') and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
                } else {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='TR' and (artigo='" + codigoLido + "' or referencia='" + codigoLido + "')and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
                }
                // Either query keeps only lines whose required qntenc still exceeds the picked
                // quantidade, ordered by movtam; getChave reads back the movcor of a matching
                // line, aliased chave, which sync stored as the server line key.
                Log.e("Query", DatabaseHandler.myquery);
                //Pesquisa
                HashMap<String, String> chave = db.getChave();
                //Lança Mov na base de Dados
                if (chave.size() != 0) {
                    // An empty key counts as no match. Example: a line with qntenc 3 and
                    // quantidade 2 matches; after its third unit it no longer does, so a fourth
                    // scan of that code lands on another open line with the same code or is
                    // rejected.
                    if (chave.get("chave").length() > 0) {
                        //lancamento
                        db.updatelinhaSeparacao("TR", chave.get("chave"), 0, "", "", "", "1", "");

                        //>>Lançamento
                        CarregaLinhas();
                        // After updatelinhaSeparacao is called with the key and quantity "1" and
                        // the list and totals reload, a confirmation sound plays and the spinner
                        // gives way to the read-only document field, so the document can no longer
                        // be switched while picking.
                        AppStatus.Ok(ArmazemSeparaTransferenciaActivity.this);
                        //Esconde a lista
                        listadocs.setVisibility(View.GONE);
                        inputDoc.setVisibility(View.VISIBLE);
                        listadocs.setFocusable(false);
                        init = 1;
                        //>>Lançamento

                        new Handler().post(new Runnable() {
                            // Posting the reset defers it until the current click or focus event
                            // has finished, so the cleared code field ends up holding focus for
                            // the next scan.
                            public void run() {
                                //Limpar quantidade
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });

                    } else {
                        new Handler().post(new Runnable() {
                            public void run() {
                                //Limpar quantidade
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });

                        // The query found a row but its key was empty: error sound and message,
                        // nothing recorded.
                        AppStatus.Wrong(ArmazemSeparaTransferenciaActivity.this);
                        AppStatus.Mensagem(ArmazemSeparaTransferenciaActivity.this, "Este produto não esta nas necessidades sendo que não foi contabilizado.");
                    }
                } else {
                    new Handler().post(new Runnable() {
                        public void run() {
                            //Limpar quantidade
                            inputQnt.setText("1");
                            inputCod.setText("");
                            inputCod.requestFocus();
                        }
                    });

                    // No open line matches the code, either because it is unknown to the document
                    // or because every matching line is fully picked.
                    AppStatus.Wrong(ArmazemSeparaTransferenciaActivity.this);
                    AppStatus.Mensagem(ArmazemSeparaTransferenciaActivity.this, "Este produto não esta nas necessidades sendo que não foi contabilizado.");
                }
                //Identificar Linhas
            }
        });
        //Lançamento Manual

        //Muda Lista Documentos
        listadocs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parses the chosen text: for "1 | TR [12] - Loja" serierefc becomes "12"; without
                // brackets the first two characters are used. Either way chavedoc ends up as the
                // whole entry text, which the tasks later cut by its markers.
                try {
                    if (listadocs.getSelectedItem().toString().trim().length() > 0) {
                        String documentor = listadocs.getSelectedItem().toString().trim();
                        String serierefc = "";

                        if (documentor.contains("[") && documentor.contains("]")) {
                            serierefc = documentor.substring(documentor.indexOf("[") + 1, documentor.indexOf("]"));
                        }

                        if (serierefc.trim().length() > 0) {
                            chavedoc = serierefc;
                            inputDoc.setText(documentor.trim());
                        } else {
                            serierefc = documentor.trim().substring(0, 2);
                            chavedoc = serierefc;
                            inputDoc.setText(documentor.trim());
                        }
                        chavedoc = listadocs.getSelectedItem().toString();
                    } else {
                        Toast myToast = Toast.makeText(getApplicationContext(), "Escolha um documento", Toast.LENGTH_LONG);
                        myToast.show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Reached after a valid selection or a caught NullPointerException; a blank entry
                // returns earlier with a toast.
                CarregaLinhas();

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Muda Lista Documentos

        if (AppStatus.getInstance(this).isServerAvailable()) {
            //Recuperar Lista?
            DatabaseHandler.myquery = "SELECT movtam FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='TR' group by origem ";
            //Carrega a lista de dados antigos ?
            recuperado = db.getField().get("campo");
            // A non-empty value means TR lines from an earlier session remain in tabmov for this
            // profile, so the user chooses between restoring and discarding them.
            if (recuperado.length() != 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(ArmazemSeparaTransferenciaActivity.this).create();
                alertDialog.setTitle("Existem dados no terminal?");
                alertDialog.setMessage("Deseja recuperar a ultima conferencia?");

                // 'Não' deletes the stored TR lines for this profile and loads a fresh document
                // list from the server.
                alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        db.deletedocMovTipo(LoginActivity.dbprofile, "TR");
                        //Carregar Lista Docs SQL


                        new LoadListaDocSQL().execute();
                        dialog.dismiss();
                    }
                });
                // 'Sim' keeps tabmov: the spinner gets the recovered document key as its only
                // entry, whose selection sets chavedoc, and the stored lines are shown with their
                // picked counts.
                alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainScreenActivity.tenhodados = 1;
                        ArrayID = new ArrayList<String>();
                        ArrayID = Collections.singletonList(recuperado);
                        List<String> finalListAllAuto = ArrayID;
                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(ArmazemSeparaTransferenciaActivity.this, finalListAllAuto);
                        listadocs.setAdapter(customSpinnerAdapter);
                        //Carregar Lista Linhas em separação

                        CarregaLinhas();

                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            } else {
                //Carregar Lista Docs SQL
                new LoadListaDocSQL().execute();
            }


        } else {
            // Without a reachable server the dialog's only button closes the activity.
            new android.support.v7.app.AlertDialog.Builder(ArmazemSeparaTransferenciaActivity.this)
                    .setTitle("Erro?")
                    .setMessage("Erro ao Conetar ao Servidor, Verifique a Conexão.")
                    .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Positive");
                            finish();
                        }
                    })
                    .show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("Pid:", inputCod.getText().toString());

        // Returning with a code already entered moves focus to the quantity field, posted so it
        // runs after the resume completes.
        if (inputCod.getText().toString().length() > 0) {

            new Handler().post(new Runnable() {
                public void run() {
                    inputQnt.requestFocus();
                }
            });

        }

    }

    //Enviar Documento SQL
    private void enviadoc() {
        // Nothing is shown when the server is unreachable; the "Sem ligação" toast below appears
        // only for a connector prefix other than 'sage', '3bc' or 'phc'.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {
                //Contabilizar Linhas
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='TR' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC ";
                // getCurMovforSync reads the query just assigned: lines with a picked quantity
                // above zero, newest id first.
                cursor = null;
                cursor = db.getCurMovforSync();
                if (cursor != null && cursor.getCount() != 0) {
                    // The current orientation is locked so a rotation cannot recreate the activity
                    // while EnviaDocumento runs.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //code for portrait mode
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        //code for landscape mode
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    // The lock taken here is released by EnviaDocumento or, when it chains on, by
                    // EnviaDocumentoSAGE.
                    pullWakeLock();
                    Log.e("Vou enviar", "Enviar");
                    new EnviaDocumento().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Voltar
    @Override
    public void onBackPressed() {
        // Back goes through the same keep-or-discard dialog as the toolbar up arrow.
        Sair();
    }

    //Carregar artigos por referencia SQL

    private ArrayList<HashMap<String,String>>  CarregaLinhasArtigoSQL() {
        // Returns null when the server is unreachable and the server movement list otherwise; the
        // list view is replaced only when that list has entries.
        ArrayList<HashMap<String, String>> Linhas = null;
        if (AppStatus.getInstance(this).isServerAvailable()) {
            SqlHandler sqlHandler = new SqlHandler();
            Linhas = sqlHandler.getAllMovimentosStk("");
            Log.e("LIST", Linhas.toString());
            if (Linhas.size() != 0) {
                lv.setAdapter(new ListAdapter2Cor(this, Linhas, R.layout.list_linhas_artigo,
                        new String[]{"", "artigo", "local", "qnt", "lote", ""},
                        new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
            }
        }
        return Linhas;
    }

    //Carregar artigos por referencia SQL

    //Carregar LISTA DOCS AUTO
    class LoadListaDocSQL extends AsyncTask<String, String, String> {


        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog stored in the shared pDialog field until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(
                    ArmazemSeparaTransferenciaActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * Fetches the document entries filtered by the transfer codes and series from preferences;
         * ArrayID is replaced, not appended to.
         */
        protected String doInBackground(String... args) {

            SqlHandler sqlHandler = new SqlHandler();
            //Limpar
            ArrayID = new ArrayList<String>();

            //Contagem de Registos nos documentos para filtrar
            ArrayID = sqlHandler.getListDocTRDocumento(MainScreenActivity.doctrans, MainScreenActivity.sertrans);

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // Setting a non-empty adapter makes the spinner select its first entry, which fires
            // the selection listener, sets chavedoc and loads the lines.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Adapter
                    CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(ArmazemSeparaTransferenciaActivity.this, ArrayID);
                    listadocs.setAdapter(customSpinnerAdapter);

                }
            });

        }

    }
    //Carregar LISTA DOCS AUTO


    //Carregar LinhasTabela 
    private void CarregaLinhas() {

        // Rebuilds the line list and the counter from tabmov after scans, selections, recovery and
        // sync. Lines sort by bin location (origem), then by description descending; for one
        // specific empcontrib value the bin order is reversed, as in the sync query.
        String myorder = "origem ASC,descricao DESC ";

        if (LoginActivity.empcontrib.equals("513237909")) {
            myorder = "origem DESC,descricao DESC ";
        }

        // Only lines whose picked quantidade differs from the required qntenc are listed, so a
        // fully picked line leaves the view while staying in tabmov for sending.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='TR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) order by " + myorder;

        Log.e("Query", DatabaseHandler.myquery);

        // Without an image URL prefix the plain text layout is used; otherwise each row also shows
        // a photo.
        if (MainScreenActivity.urlImg.trim().length() == 0) {
            Linhas = db.getLinhasMov(0);
            if (Linhas.size() != 0) {
                if (LoginActivity.cortam.startsWith("S")) {
                    lv.setAdapter(new ListAdapter2Cor(this, Linhas, R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "movval", "qntenc", "estado", "movori", "nserie"},
                            new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.qntori, R.id.estado, R.id.qntenc, R.id.ser}));
                } else {
                    lv.setAdapter(new ListAdapter2Cor(this, Linhas, R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "movval", "qntenc", "estado", "movori", "nserie"},
                            new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.qntori, R.id.estado, R.id.qntenc, R.id.ser}));
                }

                // Once a non-empty list is shown the spinner stops taking focus, which also ends
                // the focus-driven reloads.
                listadocs.setFocusable(false);
            }
        } else {
            // getLinhasMovFoto rows carry the photo key in codiva, which sync filled from the
            // server's foto column; it is bound to the pid view and read back in getView.
            ArrayList LinhasFoto = db.getLinhasMovFoto(0);
            if (LinhasFoto.size() != 0) {
                ListAdapter2CorObj adapter = null;
                if (LoginActivity.cortam.startsWith("S")) {
                    adapter = new ListAdapter2CorObj(this, LinhasFoto, R.layout.list_linhas_docstk_img,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "codiva", "movori"},
                            new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.pid, R.id.qntenc}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Binds the text columns first, then fills the photo from the row's
                            // pid text.
                            View row = super.getView(position, convertView, parent);
                            TextView idp = ((TextView) row.findViewById(R.id.pid));
                            ImageView img = ((ImageView) row.findViewById(R.id.fotop));
                            if (!idp.getText().toString().trim().isEmpty()) {
                                //Ref

                                //Carregar foto local
                                File imgFile = new File(MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim() + ".jpg");
                                // A local file PATH_FOTOSP/<key>.jpg wins; otherwise the image is
                                // fetched from urlImg + key + urlExt, so key "A100" with extension
                                // ".png" gives urlImg + "A100.png". Glide scales to 200x300 and
                                // shows noimage on failure.
                                if (imgFile.exists()) {
                                    //Preview
                                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg")))
                                            .apply(new RequestOptions().override(200, 300))
                                            .error(R.drawable.noimage)
                                            .into(img);
                                    //Preview
                                } else {
                                    //Verificar se existe na pasta dos servidor imagens
                                    if (MainScreenActivity.urlImg.trim().length() != 0) {
                                        String urlimgfinal = "";
                                        urlimgfinal = MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(urlimgfinal)
                                                .override(200, 300)
                                                .error(R.drawable.noimage)
                                                .into(img);
                                        //Verificar se existe na pasta dos servidor imagens
                                    } else {
                                        img.setImageResource(R.drawable.noimage);
                                    }
                                }
                                //Carregar foto local
                            }
                            return row;
                        }

                    };
                    lv.setAdapter(adapter);
                } else {
                    adapter = new ListAdapter2CorObj(this, LinhasFoto, R.layout.list_linhas_docstk_img,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "codiva", "nserie"},
                            new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.pid, R.id.qntenc}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            TextView idp = ((TextView) row.findViewById(R.id.pid));
                            ImageView img = ((ImageView) row.findViewById(R.id.fotop));
                            if (!idp.getText().toString().trim().isEmpty()) {
                                //Ref

                                //Carregar foto local
                                File imgFile = new File(MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim() + ".jpg");
                                if (imgFile.exists()) {
                                    //Preview
                                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg")))
                                            .apply(new RequestOptions().override(200, 300))
                                            .error(R.drawable.noimage)
                                            .into(img);
                                    //Preview
                                } else if (MainScreenActivity.urlImg.trim().length() != 0 && LoginActivity.cortam.equalsIgnoreCase("N")) {
                                    // Reached only when cortam equals "N": without colour/size
                                    // codes the remote image is tried, while any other cortam
                                    // value shows the placeholder when no local file exists.
                                    String urlimgfinal = "";
                                    urlimgfinal = MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt.trim();

                                    Glide.with(getApplicationContext()).load(urlimgfinal)
                                            .override(200, 300)
                                            .error(R.drawable.noimage)
                                            .into(img);

                                } else {
                                    img.setImageResource(R.drawable.noimage);
                                }
                                //Ref
                            }
                            return row;
                        }

                    };
                    lv.setAdapter(adapter);
                }
                listadocs.setFocusable(false);
            }
        }

        //Recalcular somatório de Artigos
        //Quantidades
        String zqnt = "";
        String zqtd = "";
        myquery = null;
        // Totals over every TR line of the profile, fully picked ones included; COALESCE turns an
        // empty table into 0. With 3 picked and 10 required the counter reads "3 / 10  Separadas".
        DatabaseHandler.myquery = "SELECT COALESCE(sum(quantidade),0) as qnt FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='TR' ";
        HashMap<String, String> qnts = db.getSumQntPik();
        if (qnts.size() != 0) {
            zqnt = qnts.get("qnt");
        }

        DatabaseHandler.myquery = "SELECT COALESCE(sum(qntenc),0) as qnt FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='TR' ";
        HashMap<String, String> qnts2 = db.getSumQntPik();
        if (qnts2.size() != 0) {
            zqtd = qnts2.get("qnt");
            zqtd += "  Separadas";
        }

        // The required total is present whenever getSumQntPik returned a row, and is then appended
        // after a slash.
        if (zqtd.length() > 0) {
            zqnt = zqnt + " / " + zqtd;
        }
        //Atualizar Informaçao Visor
        txconta.setText(zqnt);
        //Recalcular somatório de Artigos
    }

    /**
     * Hides the soft keyboard of the window holding the given view; a missing input service is
     * ignored.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the numeric keypad labelled by posicao. Only posicao 3 acts: the entered value goes
     * into inputQnt and btnLanca is pressed, while cancelling at 3 clears both fields and
     * refocuses the code.
     */
    private void tecladonumerico() {
        //Teclado virtual
        NumPadActivity np = new NumPadActivity();

        if (posicao == 1) {
            np.setAdditionalText("Identificador");
        } else if (posicao == 2) {
            np.setAdditionalText("Referencia");
        } else if (posicao == 3) {
            np.setAdditionalText("Quantidade");
        }

        np.show(ArmazemSeparaTransferenciaActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            public String numPadInputValue(String value) {
                //Quantidade
                if (posicao == 1) {
                } else if (posicao == 2) {
                } else if (posicao == 3) {
                    inputQnt.setText(value.toString());
                    btnLanca.performClick();
                }
                return null;
            }

            public String numPadCanceled() {
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                //Quantidade
                if (posicao == 1) {
                } else if (posicao == 2) {
                } else if (posicao == 3) {
                    new Handler().post(new Runnable() {
                        public void run() {
                            //Limpar quantidade
                            inputQnt.setText("");
                            inputCod.setText("");
                            inputCod.requestFocus();
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Shows statusMessage as the result; dismissing a message that does not start with "Erro" also
     * finishes the activity, while errors keep the screen open for another try.
     */
    public void Mensagem() {
        AlertDialog alertDialog = new AlertDialog.Builder(ArmazemSeparaTransferenciaActivity.this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(statusMessage);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!statusMessage.startsWith("Erro")) {
                    finish();
                }
            }
        });
        alertDialog.show();

    }


    /**
     * SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, during a long task; each call replaces the
     * field with a fresh lock.
     */
    public void pullWakeLock() {
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        mWakeLock.acquire();
    }

    /**
     * Needs the lock acquired by pullWakeLock to be in the field.
     */
    public void releaseWakeLock() {
        mWakeLock.release();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses the generic multi-option menu: opt1 receives, opt3 sends, opt2 is shown but only
        // consumes the tap, opt4 and opt5 stay hidden.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        //Receber
        MenuItem Opt1 = menu.findItem(R.id.opt1);
        Opt1.setIcon(R.drawable.ic_action_download);
        Opt1.setTitle("Receber");
        Opt1.setVisible(true);
        //Receber
        //Lançar
        MenuItem Opt2 = menu.findItem(R.id.opt2);
        Opt2.setIcon(R.drawable.ic_action_accept);
        Opt2.setTitle("Lancar");
        Opt2.setVisible(true);
        //Lançar

        //Enviar
        MenuItem Opt3 = menu.findItem(R.id.opt3);
        Opt3.setIcon(R.drawable.ic_action_upload);
        Opt3.setTitle("Enviar");
        Opt3.setVisible(true);
        //Enviar

        MenuItem Opt4 = menu.findItem(R.id.opt4);
        Opt4.setIcon(R.drawable.ic_action_share);
        Opt4.setVisible(false);

        MenuItem Opt5 = menu.findItem(R.id.opt5);
        Opt5.setIcon(R.drawable.ic_action_accept);
        Opt5.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.opt1:
                //Sync
                if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    // runningsync is a global flag: SyncDocumentosSQL sets it to "1" while running
                    // and back to "0" in onPostExecute, so a second receive is refused in between.
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }


                //Sync
                return true;

            case R.id.opt2:

                return true;
            // Sending from the menu presses btnEnvia, so it takes the same checks and dialogs as
            // the button.
            case R.id.opt3:
                //Enviar Procedimento
                btnEnvia.performClick();
                return true;
            //Enviar Procedimento
            case R.id.opt4:

                return true;
            case R.id.opt5:

                return true;

            case android.R.id.home:
                Sair();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }


    /**
     * Spinner adapter over plain strings; getItem returns the string itself, which the selection
     * listener reads with toString().
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<String> items;
        private final Context context;

        public CustomSpinnerAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for each row instead of reusing convertView; dropdown rows
            // get padding, black text and a bottom border.
            TextView txt = new TextView(ArmazemSeparaTransferenciaActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(items.get(position));
            txt.setSingleLine(true);

            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);
            return txt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the chosen entry centred with an expand arrow on its right.
            TextView txt = new TextView(ArmazemSeparaTransferenciaActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(15);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(items.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

    }

    private void Sair() {
        // 'Não' leaves the local TR lines in place, so the next opening offers to recover them;
        // 'Sim' deletes them first. Both close the JDBC connection if one is open and then finish.
        AlertDialog alertDialog = new AlertDialog.Builder(ArmazemSeparaTransferenciaActivity.this).create();
        alertDialog.setTitle("Sair?");
        alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");

        alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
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
        alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Limpar Tabela Mov
                db.deletedocMovTipo(LoginActivity.dbprofile, "TR");
                //Limpar Tabela Mov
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
    }
    //Voltar


    /**
     * Thread de Sincronizacao Documentos
     */

    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {


        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSeparaTransferenciaActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();


        }


        protected String doInBackground(String... args) {

            // Orientation is locked for the task: portrait stays portrait; in landscape, display
            // rotation 90 gives landscape and any other rotation reverse landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int rotacao = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay()
                        .getRotation();

                if (rotacao == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                }
            }


            // This task opens its own connection, which shadows the field con and is closed at the
            // end of the task.
            connectionClass = new SqlConnectionClass();
            Connection con = connectionClass.CONN();

            // Marks a sync as running; onPostExecute resets the flag to "0".
            MainScreenActivity.runningsync = "1";

            // Existing TR lines for this profile are deleted before the server is queried, so a
            // failed query leaves no local lines for this profile.
            database = db.getWritableDatabase();
            //Limpar Docs
            database.delete("tabmov", "dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='TR'", null);
            //Limpar Docs

            preparedStatement = null;
            resultSet = null;

            erro = 0;

            try {


                // Without a connection only the message is set; the cleanup below still runs.
                if (con == null) {
                    statusMessage = "Erro ao ligar ao SQL server";
                    Log.e("Log", statusMessage);

                } else {
                    //Executar Query
                    statusMessage = "Recebendo Dados";
                    publishProgress(statusMessage);
                    Log.e("Log", statusMessage);
                    Log.e("Log", chavedoc);

                    System.out.println(chavedoc.indexOf("] - ") + 1);

                    // '3bcsql' reads lines whose document type begins with the first four
                    // characters of the login serie and whose next two characters are the seller
                    // number left-padded with zeros.
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT ART_REF as foto, LIN_TDC as coddoc,'' as lote, '' as nserie," +
                                "LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, " +
                                "ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
                                "ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, " +
                                "LIN_LIN, '0' as ESTADO FROM lin,cli WHERE Substring(LIN_TDC,1,4)= '" + LoginActivity.dbserie.trim().substring(0, 4) + "' " +
                                "and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(" + LoginActivity.dbvendedor.trim() + " AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (LoginActivity.cortam.startsWith("S")) {

                            // Keeps chavedoc up to and including the closing bracket: "1 | TR [12]
                            // - Loja" gives "1 | TR [12]", compared in the query with serial,
                            // document and number built the same way. Without "] - " indexOf
                            // returns -1 and the key becomes empty.
                            String serierefc = chavedoc.substring(0, chavedoc.indexOf("] - ") + 1);
                            // Sorted by item bin, stock bin and a padded bin key; for the same
                            // specific empcontrib value both bins sort descending.
                            String myorder2 = "BinLocation,BinLocation2,orderBin,StockTransaction.TransDocument,StockTransaction.TransDocNumber ASC";
                            if (LoginActivity.empcontrib.equals("513237909")) {
                                myorder2 = "BinLocation DESC,BinLocation2 DESC,orderBin,StockTransaction.TransDocument,StockTransaction.TransDocNumber ASC";
                            }
                            // Example for artqnt: Quantity 10, DestinationQuantity 2 and
                            // CountedQuantity 3 leave 5 to pick, and the 3 is added to pickedqnt
                            // in the loop.
                            System.out.println(serierefc);
                            // Per line: chavedoc is the spinner-style label, chavelin the line id,
                            // artqnt the quantity still to count (Quantity minus
                            // DestinationQuantity minus CountedQuantity), pickedqnt what was
                            // already counted, codbar the POS identity code or else a code
                            // composed from item barcode, colour id and size id. foto is the item
                            // id, joined to the colour id through urlSep when a colour exists.
                            // Ignored items, sub-lines and items of ItemType above 1 are excluded.
                            SqlConnectionClass.sqlquery = "SELECT CASE WHEN len((StockTransactionDetails.ColorID))!=0 THEN CONCAT(StockTransactionDetails.ItemID,'" + MainScreenActivity.urlSep.trim() + "',StockTransactionDetails.colorid) ELSE StockTransactionDetails.ItemID END as foto," +
                                    "StockTransaction.TransDocument as coddoc,'' as lote, '' as nserie," +
                                    "StockTransaction.TransSerial+' | '+StockTransaction.TransDocument+' ['+CAST(StockTransaction.TransDocNumber as varchar(10))+'] - '+CASE WHEN Customer.OrganizationName is null THEN CONCAT(StockTransaction.WarehouseOutgoing,'->',StockTransaction.WarehouseReceipt,' ',(select warehouse.description from warehouse where warehouse.WarehouseID=StockTransaction.WarehouseReceipt)) ELSE Customer.OrganizationName END as chavedoc\n" +
                                    ",StockTransactionDetails.LineItemID as chavelin\n" +
                                    ",CONCAT(StockTransactionDetails.Description,iif(StockTransactionDetails.ColorID=0,'','\n'+Size.Description+' - '+Color.Description)) as artdcr,StockTransactionDetails.ItemID as artref,CASE WHEN POSIdentity.PosItemID is not null THEN POSIdentity.PosItemID ELSE (select top 1 cba from ( \n" +
                                    "SELECT art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)+dbo.sfn_ean_chkdigit(CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)) as cba from item as art \n" +
                                    "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)<3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                    "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba from item as art \n" +
                                    "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)=3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                    "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(8))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba \n" +
                                    "from item as art inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID and (len(art.barcode)=8) \n" +
                                    ") as a)  END as codbar \n" +
                                    ",(StockTransactionDetails.Quantity-StockTransactionDetails.DestinationQuantity)-StockTransactionDetails.CountedQuantity as artqnt\n" +
                                    ",StockTransactionDetails.CountedQuantity as pickedqnt \n" +
                                    ",Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  \n" +
                                    "FROM [Stock] where [Stock].ItemID =StockTransactionDetails.[ItemID] and [Stock].ColorID =StockTransactionDetails.ColorID and [Stock].SizeID =StockTransactionDetails.SizeID and [Stock].WarehouseID = 1) as orderBin,\n" +
                                    "(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =StockTransactionDetails.[ItemID] and [Stock].ColorID =StockTransactionDetails.ColorID and [Stock].SizeID =StockTransactionDetails.SizeID and [Stock].WarehouseID = 1) as BinLocation2 \n" +
                                    "from StockTransaction inner join StockTransactionDetails on StockTransactionDetails.TransSerial=StockTransaction.TransSerial and StockTransactionDetails.TransDocument=StockTransaction.TransDocument and StockTransactionDetails.TransDocNumber=StockTransaction.TransDocNumber \n" +
                                    "inner join Item on Item.ItemID =StockTransactionDetails.[ItemID] left join Customer on StockTransaction.PartyID=Customer.PartyID inner join Color on StockTransactionDetails.ColorID=Color.ColorID inner join Size on StockTransactionDetails.SizeID=Size.SizeID left join POSIdentity on StockTransactionDetails.ItemID=PosIdentity.ItemID and StockTransactionDetails.ColorID=PosIdentity.ColorID and StockTransactionDetails.SizeID=PosIdentity.SizeID \n" +
                                    "WHERE  StockTransactionDetails.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and StockTransactionDetails.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                                    "and StockTransaction.TransSerial+' | '+StockTransaction.TransDocument+' ['+CAST(StockTransaction.TransDocNumber as varchar(10))+']'='" + serierefc + "'  order by " + myorder2 + "\n";
                        } else {
                            // Without colour/size codes the sale transaction lines of the login
                            // serie and dbcodenc document are read, with LIN_* column names.
                            SqlConnectionClass.sqlquery = "SELECT  '' as foto, '' as lote, '' as nserie," +
                                    "TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, " +
                                    "CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) " +
                                    "AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, " +
                                    "CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, " +
                                    "SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, " +
                                    "CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO " +
                                    "FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "'  order by TransDocNumber ";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // 'phc' reads lines of the document whose number equals chavedoc and whose
                        // type equals doctrans; artqnt is the ordered quantity minus the u_qttcrg
                        // counted so far, and lines with no reference, with qtt equal to qtt2 or
                        // with nothing left are skipped.
                        SqlConnectionClass.sqlquery = "SELECT '' as foto, bo.ndos as coddoc,'' as lote, '' as nserie, bo.bostamp as chavedoc,bi.bistamp as chavelin," +
                                "CAST(bi.qtt-bi.u_qttcrg as decimal(5,1)) as artqnt," +
                                "CAST(bi.qtt as decimal(5,1)) as artqntenc," +
                                "bi.ref as artref,bi.ref as codbar,bi.design as artdcr FROM bo inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and qtt<>u_qttcrg and bo.no='" + chavedoc + "' and bo.ndos='" + MainScreenActivity.doctrans + "'";
                        //Codigo da Chave Documento
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    // The statement has no parameters; every value is already concatenated into
                    // the SQL text.
                    preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                    resultSet = preparedStatement.executeQuery();

                    statusMessage = "Integrando Dados";
                    publishProgress(statusMessage);
                    Log.e("Log", statusMessage);

                    // Reset before the loop so the total covers this document only.
                    pickedqnt = 0;

                    // All inserts share one SQLite transaction; a failing row is logged and
                    // skipped inside the loop, and the transaction is marked successful only if
                    // the loop itself completes.
                    database.beginTransaction();
                    try {

                        while (resultSet.next()) {

                            ContentValues values = null;
                            String origem2 = "";

                            //Lançamento Processado
                            try {

                                if (LoginActivity.dbconnector.startsWith("sage")) {

                                    //Mostrar se o artigo já tem separado
                                    if (LoginActivity.cortam.startsWith("S")) {
                                        pickedqnt += Float.parseFloat(resultSet.getString("pickedqnt").trim());

                                        //BinLocation
                                        if (resultSet.getString("BinLocation2") != null && resultSet.getString("BinLocation2").trim().length() != 0) {
                                            // Bin shown in the list: the warehouse stock bin when
                                            // present, otherwise the item bin, wrapped as "( bin
                                            // )".
                                            origem2 = "( " + resultSet.getString("BinLocation2").trim() + " )";
                                        } else {
                                            origem2 = "( " + resultSet.getString("BinLocation").trim() + " )";
                                        }

                                        // Sem localização definida
                                        if (origem2.length() == 4) {
                                            // An empty bin yields "(  )", exactly four characters,
                                            // so it is cleared.
                                            origem2 = "";
                                        }
                                        //BinLocation
                                    }
                                }

                                // Line layout in tabmov: movcor holds the server line key that
                                // btnLanca looks up, movtam the document label, qntenc the
                                // quantity still required and quantidade the picked count starting
                                // at 0; estado "9" and tipo "TR" tag the line, codiva carries the
                                // photo key and referencia the scannable code.
                                values = new ContentValues();
                                values.put("movcor", resultSet.getString("chavelin").trim());
                                values.put("movtam", resultSet.getString("chavedoc").trim());
                                values.put("artigo", resultSet.getString("artref").trim());
                                values.put("descricao", resultSet.getString("artdcr").trim());
                                values.put("qntenc", resultSet.getString("artqnt").trim());
                                values.put("quantidade", 0);
                                values.put("estado", "9");
                                values.put("tipo", "TR");
                                values.put("lote", resultSet.getString("lote").trim());
                                values.put("validade", "");
                                // Stripping "( " and turning " )" into a space stores "( A-01 )"
                                // as "A-01 ".
                                values.put("origem", origem2.replace("( ", "").replace(" )", " "));
                                values.put("destino", "");
                                values.put("referencia", resultSet.getString("codbar").trim());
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
                                values.put("codiva", resultSet.getString("foto").trim());
                                values.put("documento", resultSet.getString("coddoc").trim());
                                values.put("entidade", "");
                                values.put("operador", "");
                                // Only 'phc' lines keep a serial number, with a null column stored
                                // as empty.
                                if (LoginActivity.dbconnector.startsWith("phc")) {
                                    String nserie = "";
                                    if (resultSet.getString("nserie") != null) {
                                        nserie = resultSet.getString("nserie");
                                    }
                                    values.put("nserie", nserie);
                                } else {
                                    values.put("nserie", "");
                                }
                                values.put("dbprofile", LoginActivity.dbprofile);
                                //Lançamento Mov
                                database.insert("tabmov", null, values);
                                //Lançamento Mov
                            } catch (Exception e) {
                                // The first failing row adds one line to erros and sets erro;
                                // later failures go only to the log file.
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + resultSet.getString("chavelin").trim() + " - " + e.getMessage());
                                if (erro == 0) {
                                    erros += "Erro ao atualizar documentos\n";
                                    erro = 1;
                                }
                            }
                            //Lançamento Processado
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + e.getMessage());
                        if (erro == 0) {
                            erros += "Erro ao atualizar dados\n";
                            erro = 1;
                        }
                    } finally {
                        database.endTransaction();
                    }


                }
            } catch (Exception e) {
                // Any failure connecting, querying or preparing ends here with a generic message;
                // tabmov was already cleared for this profile.
                statusMessage = "Não foram devolvidos resultados DOC";
                Log.e("Log", statusMessage);
                if (erro == 0) {
                    erros += statusMessage + "\n";
                    erro = 1;
                }
            }
            database.close();
            //Fecha todas as ligações Abertas
            try {
                // The local connection, statement and result set are closed whether or not the
                // query succeeded.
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

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Shows the shared statusMessage, which holds the same text that was published.
            pDialog.setMessage(statusMessage);
        }


        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pDialog.dismiss();
            // Errors are shown and then cleared; otherwise a positive pickedqnt warns that part of
            // the document was already counted on the server.
            if (erro != 0) {
                AppStatus.Mensagem(ArmazemSeparaTransferenciaActivity.this, erros);
                erros = "";
            } else {
                //Aviso Itens ja tratados
                if (pickedqnt > 0) {
                    AppStatus.Mensagem(ArmazemSeparaTransferenciaActivity.this, "Sincronização Concluida com Sucesso.\n No entanto este documento tem " + String.valueOf(pickedqnt) + " artigos já separados.");
                }
                //Aviso Itens ja tratados

            }

            //Libertar Ecra
            releaseWakeLock();
            //Libertar Ecra

            MainScreenActivity.runningsync = "0";
            // The wake lock release, flag reset, sound and list reload run after errors too, so
            // the screen always reflects what reached tabmov.
            AppStatus.Ok(ArmazemSeparaTransferenciaActivity.this);
            CarregaLinhas();

        }
    }


    /**
     * Carregar Artigo Scan
     */


    class LoadArtigoSQL extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(
                    ArmazemSeparaTransferenciaActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * Looks up the scanned article on the server and fills the art* fields; artigo8 is a
         * shortened form used for codes starting 20, 21, 22, 27 or 29.
         */
        protected String doInBackground(String... args) {
            qntenc = "0";
            artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam = "";
            artcodiva = "0";

            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;
            //Trata código barras
            if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) {

                // Codes of at least 7 characters are cut: 14 characters keep the first 8, or the 7
                // after the leading 0 for 020, 021 and 022; other lengths keep the first 7.
                if (artigo.trim().length() >= 7) {
                    if (artigo.length() == 14) {
                        artigo8 = artigo.substring(0, 8);
                        if (artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022")) {
                            artigo8 = artigo.trim().substring(1, 8);
                        }
                    } else if (artigo.length() > 6) {
                        artigo8 = artigo.substring(0, 7);
                    }
                    // For codes starting 22, or 20 with colour/size codes in use, colour and size
                    // come from fixed positions with leading zeros stripped, an all-zero field
                    // keeping one 0: "22123450010020" gives artigo8 "22123450", codcor "1" and
                    // codtam "20". A 13-character code takes its size from the last two
                    // characters.
                    if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))) {
                        //COR-TAM
                        if (artigo.length() == 14) {
                            codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                            codtam = artigo.substring(11, 14).replaceFirst("^0+(?!$)", "");
                        } else if (artigo.length() == 13) {
                            codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                            codtam = artigo.substring(11, 13).replaceFirst("^0+(?!$)", "");
                        }


                        //COR-TAM
                    } else {
                        //COR-TAM
                        codcor = "";
                        codtam = "";
                    }
                }

            }
            // Cleared so that onPostExecute treats a message still empty at the end as success.
            statusMessage = "";

            Log.e("CORTAM", codcor + " : T " + codtam);

            try {
                // Reconnects only if no connection is open and the server answers; the new
                // connection stays in the shared field for later tasks.
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemSeparaTransferenciaActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }

                if (con == null) {
                    statusMessage = "Erro ao ligar ao server";
                } else {
                    //Executar Query
                    List<String> sqlparams = new ArrayList<String>();
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        Collections.addAll(sqlparams, artigo, artigo8, artigo, artigo8);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // TOP 1 keeps a single article matching by reference, by main barcode or
                        // through the barcode table.
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        Collections.addAll(sqlparams, artigo, artigo8, artigo, artigo8);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {

                        // Codes not starting 20 or 22, with colour/size codes in use, also take
                        // colour and size from the POS identity matching the scanned code, 0 when
                        // there is none.
                        if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
                            SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' " +
                                    "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' " +
                                    "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' " +
                                    "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? " +
                                    "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                            Collections.addAll(sqlparams, artigo, artigo, artigo, artigo8, artigo);
                        } else {

                            SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' " +
                                    "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' " +
                                    "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' " +
                                    "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? " +
                                    "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                            Collections.addAll(sqlparams, artigo, artigo, artigo, artigo8, artigo);
                        }
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // 'phc' matches the reference directly or through the barcode table bc.
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        Collections.addAll(sqlparams, artigo, artigo);
                    }
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    preparedStatement = null;
                    preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // Parameters are bound in list order, so each branch adds its values in the
                    // order of the ? marks in its query.
                    for (int p = 0; p < sqlparams.size(); p++) {
                        preparedStatement.setString(p + 1, sqlparams.get(p));
                    }
                    resultSet = null;
                    resultSet = preparedStatement.executeQuery();

                    // These connectors test for a row by reading one and stepping back; the others
                    // use isBeforeFirst, which is true only when rows exist.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size = 0;
                        //Ler não salta linhas
                        if (resultSet.next()) {
                            size = 1;
                            resultSet.previous();
                        }
                    } else {
                        if (resultSet.isBeforeFirst()) {
                            size = 1;
                        }
                    }

                    // Only the first row is read.
                    if (size != 0) {
                        //Is Before First
                        resultSet.next();
                        try {
                            qntenc = "0";
                            artref = "";
                            artdcr = "";
                            artcst = "0";
                            artiva = "0";
                            artfam = "";
                            artcodiva = "0";

                            artref = resultSet.getString("art_ref");
                            artdcr = resultSet.getString("art_dcr");
                            artcst = resultSet.getString("art_pcu").trim();
                            artiva = resultSet.getString("iva_tax").trim();
                            artcodiva = resultSet.getString("iva_cod").trim();
                            artfam = resultSet.getString("art_fam").trim();

                            // An empty reference from the server falls back to the scanned code.
                            if (artref.trim().length() == 0) {
                                artref = artigo;
                            }

                            // Colour and size are read from the query only in the branch that
                            // selected them; for codes starting 20 or 22 the values parsed from
                            // the barcode remain.
                            if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
                                codcor = resultSet.getString("codcor");
                                codtam = resultSet.getString("codtam");

                                Log.e("CORTAM SQL", codcor + " : T " + codtam + " TX: " + artcodiva);
                            }

                            Log.e("TX SQL", " TX: " + artcodiva);


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        //<Is Before First
                    } else {
                        statusMessage = "Artigo não encontrado.";
                    }

                    resultSet.close();
                    preparedStatement.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any SQL or read failure reports the article as not found.
                statusMessage = "Erro - Artigo não encontrado..";
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */


        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            //Se houver mensagem mostra-a, senão preenche a referencia encontrada
            if (statusMessage != "") {
                // A message means failure: it is shown and the code is selected for rescanning;
                // otherwise the code field is replaced by the found reference.
                AppStatus.getInstance(ArmazemSeparaTransferenciaActivity.this);
                AppStatus.Mensagem(ArmazemSeparaTransferenciaActivity.this, statusMessage);
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();
            } else {
                inputCod.setText(artref);
            }
        }

    }

    /**
     * End artigo Scan
     */


    /**
     * Procedimento para enviar o documento e fazer o update
     */

    private class EnviaDocumento extends
            AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSeparaTransferenciaActivity.this);
            pDialog.setMessage("A Atualizar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();


        }

        /**
         * Writes every picked line back to the server in one JDBC batch and, when no error occurs,
         * deletes the local TR lines.
         */
        protected String doInBackground(String... args) {

            // Counters and SQL text are fields that outlive a run, so they are reset first.
            preparedStatement = null;
            resultSet = null;

            numero = 0;
            numeroant = 0;

            linha = 0;
            lin = "";

            cab = "";
            myquery = "";
            //Data
            SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            String data_criacao = format2.format(new java.util.Date());

            String data_actual = format2.format(new Date());

            SimpleDateFormat format3 = new SimpleDateFormat("HH:mm:ss");
            String hora_actual = format3.format(new Date());

            //Mensagem para o utilizador
            statusMessage = "Atualizando Documento";
            publishProgress(statusMessage);
            Log.e("Log", statusMessage);
            //Mensagem para o utilizador

            try {
                // Reuses the activity's connection, opening one only when none exists and the
                // server answers.
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemSeparaTransferenciaActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                statusMessage = "Erro ao conetar ao Servidor.";
                return statusMessage;
            }

            if (con != null) {
                try {
                    // Auto-commit is off so the line updates and the optional closing update
                    // commit together or roll back together.
                    con.setAutoCommit(false);
                    statement = null;
                    statement = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                    statusMessage = "Erro ao conetar ao Servidor..";
                    return statusMessage;
                }

                // Kept outside the loop so the closing update can use the document label of the
                // last line processed.
                String serierefc = "";

                // enviadoc started this task only for a non-empty cursor, so the loop sees at
                // least one row.
                if (cursor.moveToFirst()) {

                    String chave = "";
                    String quantidade = "";

                    do {
                        linha++;
                        try {
                            // Columns are read by position, so they follow the column order of the
                            // rows getCurMovforSync returns; the key read at the first position is
                            // replaced by the later column.
                            quantidade = cursor.getString(7).trim();
                            chave = cursor.getString(25).trim();
                            pidlin = cursor.getString(27).trim();
                            chave = cursor.getString(28).trim();
                        } catch (Exception e) {
                            statusMessage = "Erro receber variaveis";
                            Log.e("Log", statusMessage);
                            return statusMessage;
                        }

                        try {
                            if (con == null) {
                                statusMessage = "Erro ao ligar ao sevidor";
                                Log.e("Log", statusMessage);
                                return statusMessage;
                            } else {
                                //Executar Query
                                statusMessage = "Integrando Documento";
                                publishProgress(statusMessage);
                                Log.e("Log", "Vou conetar.");

                                //Conforme ERP

                                if (LoginActivity.dbconnector.startsWith("3bc")) {
                                    // '3bc' and 'phc' add the picked quantity to u_qttcrg of the
                                    // line whose stamp equals pidlin.
                                    lin = " update bi set u_qttcrg=u_qttcrg+" + quantidade + " where bistamp='" + pidlin + "';";
                                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                    // serierefc is the line's document label up to "]", matched
                                    // against the same label built on the server from serial,
                                    // document and number.
                                    serierefc = chave.substring(0, chave.indexOf("] - ") + 1);
                                    String doc = "";

                                    Log.e("Log chave ", serierefc);

                                    // The document code again comes from the spinner text between
                                    // " | " and " [".
                                    doc = chavedoc.substring(chavedoc.indexOf(" | ") + 3, chavedoc.indexOf(" ["));

                                    // For "ENL" the counted quantity is replaced; for other
                                    // documents it is added: with 2 already counted and 3 picked,
                                    // "ENL" stores 3 and the others store 5.
                                    if (doc.equalsIgnoreCase("ENL")) {
                                        lin = " update StockTransactionDetails set CountedQuantity='" + quantidade + "' where StockTransactionDetails.LineItemID='" + pidlin + "' and StockTransactionDetails.TransSerial+' | '+StockTransactionDetails.TransDocument+' ['+CAST(StockTransactionDetails.TransDocNumber as varchar(10))+']'='" + serierefc + "';";
                                    } else {
                                        lin = " update StockTransactionDetails set CountedQuantity=CountedQuantity+'" + quantidade + "' where StockTransactionDetails.LineItemID='" + pidlin + "' and StockTransactionDetails.TransSerial+' | '+StockTransactionDetails.TransDocument+' ['+CAST(StockTransactionDetails.TransDocNumber as varchar(10))+']'='" + serierefc + "';";
                                    }
                                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                    lin = " update bi set u_qttcrg=u_qttcrg+" + quantidade + " where bistamp='" + pidlin + "';";
                                }


                                //Conforme ERP

                                //Query Update
                                Log.e("Log", "Query Update " + lin);
                                // Each statement is written to the log file before being queued,
                                // so a failed batch can be traced line by line.
                                LogtoFile.add(datah.format(new java.util.Date()) + " : Query Update ::: " + lin);
                                //<<Query Update
                                statement.addBatch(lin);
                            }

                        } catch (Exception e) {
                            //Faz rollback
                            if (con != null) {
                                // A failure while queuing rolls back, restores auto-commit and
                                // returns an error naming the line key; the local lines stay in
                                // tabmov for another attempt.
                                try {
                                    con.rollback();
                                    con.setAutoCommit(true);
                                } catch (SQLException e2) {
                                    e2.printStackTrace();
                                    Log.e("Log", statusMessage);
                                }
                            }
                            statusMessage = "Erro - Integração falhou na chave " + pidlin + "\r\n" + e.getMessage();
                            LogtoFile.add(datah.format(new java.util.Date()) + " : Erro - Integração falhou na chave " + pidlin + " " + e.getMessage());
                            LogtoFile.add(datah.format(new java.util.Date()) + " : Erro ao executar : " + lin);
                            //Faz rollback
                            return statusMessage;
                        }

                    } while (cursor.moveToNext());

                }

                //Executar o Batch
                try {
                    //Query Update
                    LogtoFile.add(datah.format(new java.util.Date()) + " : A Terminar Envio : " + chavedoc);

                    // Closing the document adds one more update setting its Comments to 'Ok',
                    // using the label of the last line read.
                    fim = "";
                    if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (fechardoc == 1) {
                            fim = "update stocktransaction set Comments='Ok' where StockTransaction.TransSerial+' | '+StockTransaction.TransDocument+' ['+CAST(StockTransaction.TransDocNumber as varchar(10))+']'='" + serierefc + "'";
                            statement.addBatch(fim);
                        }
                    }

                    // The batch runs and commits as one unit; a failure rolls back and leaves an
                    // "Erro" message.
                    statement.executeBatch();

                    con.commit();
                    con.setAutoCommit(true);
                    //Query Update
                    statement.clearBatch();

                    if (resultSet != null) {
                        resultSet.close();
                    }
                    if (statement != null) {
                        statement.close();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    statusMessage = "Erro ao executar o Batch - Commit";
                    //Faz rollback
                    try {
                        con.rollback();
                        con.setAutoCommit(true);

                        statement.clearBatch();

                        if (resultSet != null) {
                            resultSet.close();
                        }
                        if (statement != null) {
                            statement.close();
                        }
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                        Log.e("Log", statusMessage);
                    }
                    //Faz rollback
                }

            } else {
                statusMessage = "Erro ao conetar ao Servidor.";
            }


            // Local lines are deleted only when statusMessage does not start with "Erro"; after a
            // failure they stay in tabmov for a retry.
            if (statusMessage.startsWith("Erro")) {
                Log.e("Erro", statusMessage);
            } else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.deletedocMovTipo(LoginActivity.dbprofile, "TR");
            }
            // Closes the cursor opened by enviadoc.
            cursor.close();
            Log.e("Log Final", statusMessage);
            return statusMessage;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setMessage(statusMessage);
        }


        /**
         * On success the message becomes a success text. 'sage' connectors whose user chose to
         * close the document go on to create the transfer through the API, which takes over the
         * still-held wake lock; every other outcome shows the result and releases the lock.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pDialog.dismiss();
            if (!statusMessage.startsWith("Erro")) {
                statusMessage = "Envio de Dados efectuada com Sucesso.";

                String serie = chavedoc.substring(chavedoc.indexOf(" | ") + 3, chavedoc.indexOf(" ["));

                if (LoginActivity.dbconnector.startsWith("sage")) {
                    if (fechardoc == 1) {
                        Log.e("Vou enviar", "Enviar");
                        new EnviaDocumentoSAGE().execute();
                    } else {
                        Mensagem();
                        releaseWakeLock();
                    }
                } else {
                    Mensagem();
                    releaseWakeLock();
                }

            } else {
                Mensagem();
                releaseWakeLock();
            }
        }
    }

    /**
     * Cria o documento de transferencia na API
     */

    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSeparaTransferenciaActivity.this);
            pDialog.setMessage("Criando Documento de Transferencia...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Builds a JSON transfer document from the counts now on the server, saves a copy as a
         * text file and posts it to postUrl. The outcome counts as success only when success stays
         * 1 and resultado ends empty, which requires a reply carrying the new document's numbers.
         */
        @Override
        protected String doInBackground(String... params) {

            //Valida JSON?
            success = 1;
            //Custom msg
            resultado = "";
            resultado2 = "";

            try {
                linha = 0;

                String data_actual = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                String data_actual2 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String hora_actual = new SimpleDateFormat("HH:mm:ss").format(new Date());

                List<String> params2 = new ArrayList<String>();
                JSONObject jsonGroup = new JSONObject();

                //Json lista
                JSONObject mydocGroup = new JSONObject();
                JSONObject mydoclines = new JSONObject();
                JSONArray lines = new JSONArray();
                JSONArray mydoclist = new JSONArray();

                // This task opens its own connection and closes it right after reading the rows.
                connectionClass = new SqlConnectionClass();
                Connection con = connectionClass.CONN();

                //Declaração de Variaveis

                preparedStatement = null;

                resultSet = null;

                erro = 0;

                if (con == null) {
                    statusMessage = "Erro ao ligar ao SQL server";
                    Log.e("Log", statusMessage);
                } else {
                    //Query
                    boolean hasserie = LoginActivity.cortam.startsWith("S");

                    // Same document label as in sync, cut from chavedoc up to "]".
                    String serierefc = chavedoc.substring(0, chavedoc.indexOf("] - ") + 1);
                    System.out.println(serierefc);


                    SqlConnectionClass.sqlquery = "select CONCAT(StockTransaction.transSerial,' - ',StockTransaction.TransDocument,' - ',StockTransaction.TransDocNumber) as documento," +
                            "\n" +
                            "StockTransaction.PartyTypeCode,StockTransaction.PartyID,StockTransaction.WarehouseOutgoing,\n" +
                            "StockTransaction.WarehouseReceipt,StockTransaction.transDocument,StockTransaction.PartyID as Customer,\n" +
                            "StockTransaction.transSerial,StockTransactionDetails.ItemID,StockTransactionDetails.ColorID,StockTransactionDetails.SizeID,\n" +
                            "StockTransactionDetails.CountedQuantity as Quantidade,StockTransactionDetails.UnitPrice,StockTransactionDetails.POSItemID \n" +
                            ",CASE WHEN POSIdentity.PosItemID is not null THEN POSIdentity.PosItemID ELSE (select top 1 cba from ( \n" +
                            "SELECT art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)+dbo.sfn_ean_chkdigit(CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)) as cba from item as art\n" +
                            "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)<3) and art.itemid = StockTransactionDetails.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID\n" +
                            "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba from item as art\n" +
                            "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)=3) and art.itemid = StockTransactionDetails.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                            "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(8))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba \n" +
                            "from item as art inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where art.itemid = StockTransactionDetails.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID and (len(art.barcode)=8)\n" +
                            ") as a)  END as codbar\n" +
                            "from StockTransactionDetails inner join StockTransaction on StockTransactionDetails.TransSerial=StockTransaction.TransSerial and StockTransactionDetails.TransDocument=StockTransaction.TransDocument and StockTransactionDetails.TransDocNumber=StockTransaction.TransDocNumber \n" +
                            "left join POSIdentity on StockTransactionDetails.ItemID=PosIdentity.ItemID and StockTransactionDetails.ColorID=PosIdentity.ColorID and StockTransactionDetails.SizeID=PosIdentity.SizeID\n" +
                            "where StockTransactionDetails.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and StockTransactionDetails.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                            "and StockTransactionDetails.TransSerial+' | '+StockTransactionDetails.TransDocument+' ['+CAST(StockTransactionDetails.TransDocNumber as varchar(10))+']'='" + serierefc + "' \n";

                    // The query that runs: one row per eligible line of the source document, with
                    // warehouses, party data, unit price and the CountedQuantity written by
                    // EnviaDocumento.
                    SqlConnectionClass.sqlquery = "select CONCAT(StockTransaction.transSerial,' - ',StockTransaction.TransDocument,' - ',StockTransaction.TransDocNumber) as documento," +
                            "\n" +
                            "StockTransaction.PartyTypeCode,StockTransaction.PartyID,StockTransaction.WarehouseOutgoing,\n" +
                            "StockTransaction.WarehouseReceipt,StockTransaction.transDocument,StockTransaction.PartyID as Customer,\n" +
                            "StockTransaction.transSerial,StockTransactionDetails.ItemID,StockTransactionDetails.ColorID,StockTransactionDetails.SizeID,\n" +
                            "StockTransactionDetails.CountedQuantity as Quantidade,StockTransactionDetails.UnitPrice,StockTransactionDetails.POSItemID  \n" +
                            "from StockTransactionDetails inner join StockTransaction on StockTransactionDetails.TransSerial=StockTransaction.TransSerial and StockTransactionDetails.TransDocument=StockTransaction.TransDocument and StockTransactionDetails.TransDocNumber=StockTransaction.TransDocNumber \n" +
                            "where StockTransactionDetails.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and StockTransactionDetails.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                            "and StockTransactionDetails.TransSerial+' | '+StockTransactionDetails.TransDocument+' ['+CAST(StockTransactionDetails.TransDocNumber as varchar(10))+']'='" + serierefc + "' \n";

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                    resultSet = preparedStatement.executeQuery();

                    statusMessage = "Integrando Dados";
                    publishProgress(statusMessage);
                    Log.e("Log", statusMessage);

                    pickedqnt = 0;

                    try {

                        //Percorre as linhas
                        while (resultSet.next()) {


                            linha++;

                            // The header comes from the first row only. PartyTypeCode "-1" puts a
                            // non-zero PartyID into clientID and "1" puts it into supplierID;
                            // otherwise both stay empty.
                            if (linha == 1) {
                                String PartyTypeCode = resultSet.getString("PartyTypeCode").trim();

                                String fornecedor = "";
                                String cliente = "";

                                if (PartyTypeCode.equalsIgnoreCase("-1")) {
                                    if (!resultSet.getString("PartyID").trim().equalsIgnoreCase("0")) {
                                        cliente = resultSet.getString("PartyID").trim();
                                    }
                                    //Fornecedor
                                } else if (PartyTypeCode.equalsIgnoreCase("1")) {
                                    if (!resultSet.getString("PartyID").trim().equalsIgnoreCase("0")) {
                                        fornecedor = resultSet.getString("PartyID").trim();
                                    }
                                }
                                //Cabeçalho documento
                                jsonGroup.put("wharehouseOutgoing", resultSet.getString("WarehouseReceipt").trim());
                                // The header takes wharehouseOutgoing from the source's
                                // WarehouseReceipt and wharehouseReceipt from its
                                // WarehouseOutgoing, with document type "TR", the serie from
                                // ArmazemActivity and the source identifier as comments.
                                jsonGroup.put("wharehouseReceipt", resultSet.getString("WarehouseOutgoing").trim());
                                jsonGroup.put("transSerial", ArmazemActivity.serie);
                                jsonGroup.put("transDocument", "TR");
                                jsonGroup.put("comments", resultSet.getString("documento").trim());
                                jsonGroup.put("supplierID", fornecedor);
                                jsonGroup.put("salesmanID", LoginActivity.dbvendedor);
                                jsonGroup.put("clientID", cliente);
                                jsonGroup.put("contractReferenceNumber", resultSet.getString("WarehouseOutgoing").trim());

                                //Variaveis para preparar obj criação
                                PrintingActivity.armazem1 = resultSet.getString("WarehouseReceipt").trim();
                                // The same warehouses are kept in PrintingActivity statics for the
                                // label print offered afterwards.
                                PrintingActivity.armazem2 = resultSet.getString("WarehouseOutgoing").trim();
                            }

                            //Linha
                            JSONObject jsonLinhas = new JSONObject();
                            // Each row becomes one line with the counted quantity and unit price;
                            // barcode is left empty, discount and stock quantity are "0".
                            jsonLinhas.put("itemID", resultSet.getString("ItemID").trim());
                            jsonLinhas.put("barCode", "");
                            jsonLinhas.put("quantity", resultSet.getString("Quantidade").trim());
                            jsonLinhas.put("price", resultSet.getString("UnitPrice").trim());
                            jsonLinhas.put("sizeID", resultSet.getString("SizeID").trim());
                            jsonLinhas.put("colorID", resultSet.getString("ColorID").trim());
                            jsonLinhas.put("DiscountPercent", "0");
                            jsonLinhas.put("wharehouseOutgoing", resultSet.getString("WarehouseReceipt").trim());
                            jsonLinhas.put("wharehouseId", resultSet.getString("WarehouseReceipt").trim());
                            jsonLinhas.put("wharehouseReceipt", resultSet.getString("WarehouseOutgoing").trim());
                            jsonLinhas.put("stockquantity", "0");
                            //Linha
                            lines.put(jsonLinhas);

                        }
                    } catch (Exception e) {
                        // A failure while reading rows stops the loop and is logged; the lines
                        // gathered so far still go into the request.
                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + e.getMessage());
                        if (erro == 0) {
                            erros += "Erro ao atualizar dados\n";
                            erro = 1;
                        }
                    }
                    // Closing the result set, statement and connection is attempted even after a
                    // row failure.
                    try {
                        resultSet.close();
                        preparedStatement.close();
                        con.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                //Preenche a lista de objectos
                jsonGroup.put("lines", lines);
                //Preenche a lista de objectos documentos

                mydoclist = new JSONArray();

                mydoclist.put(mydoclines);

                Log.e("List", params2.toString());

                //TXT
                postBody = jsonGroup.toString();
                //FICHEIRO
                try {
                    // Backup and export folders are created when missing, and the JSON is written
                    // to the export folder as "<yyyy-MM-dd HH-mm-ss>.txt". A write failure sets
                    // success to 0.
                    File root = new File(LoginActivity.PATH_BACKUP);
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    File gpxfile = new File(LoginActivity.PATH_EXPORT);
                    if (!gpxfile.exists()) {
                        gpxfile.mkdirs();
                    }

                    String s = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());
                    Log.d("Path", gpxfile + s + ".txt");
                    File gpxfile2 = new File(gpxfile + "/" + s + ".txt");

                    FileWriter writer = new FileWriter(gpxfile2);
                    writer.write(jsonGroup.toString());
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();

                    success = 0;
                }

                System.out.println("JSON file created: " + jsonGroup);
                //FICHEIRO

            } catch (JSONException e) {
                e.printStackTrace();
                resultado = e.getMessage();
                success = 0;
            } catch (SQLException e) {
                e.printStackTrace();
                resultado = e.getMessage();
                success = 0;
            }

            // The post runs even after a JSON, SQL or file error, since this block sits outside
            // the one above.
            try {

                // AppStatus.post sends postBody to the DocumentoStock endpoint under
                // LoginActivity.dbapi and returns the reply text.
                resultado2 = AppStatus.post(postUrl, postBody);
                JSONObject json = null;
                try {

                    // A reply that is not a JSON object or lacks TransSerial, TransDocument or
                    // TransDocNumber throws JSONException and counts as failure.
                    json = new JSONObject(resultado2);


                    String transSerial = json.getString("TransSerial");
                    String transDocument = json.getString("TransDocument");
                    String transDocNumber = json.getString("TransDocNumber");


                    // Drops ".0" from a number sent as a decimal: serial "1", document "TR" and
                    // number "157.0" give "1/TR/157".
                    transDocNumber = transDocNumber.replace(".0", "");

                    resultado2 = transSerial + "/" + transDocument + "/" + transDocNumber;
                    // The created document reference is kept for the label print.
                    PrintingActivity.documento = resultado2;

                    resultado = "";
                    LogtoFile.add(datah.format(new Date()) + " : Criado o documento : " + resultado2);

                } catch (JSONException e) {
                    e.printStackTrace();
                    resultado = e.getMessage();
                    success = 0;
                }

            } catch (IOException e) {
                e.printStackTrace();
                resultado = e.getMessage();
                success = 0;
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pDialog.dismiss();

            Log.d("Response JSON", resultado2);
            // Success needs both conditions: a file-write failure leaves success 0 and shows the
            // error dialog even when the API created the document.
            if (success == 1 && resultado.equals("")) {

                // init returns to 0 once the document exists on the server.
                init = 0;

                //Aviso se empresa utiliza etiquetas no terminal de separacao
                if (ArmazemActivity.impip.length() != 0 && ArmazemActivity.imptipo.length() != 0)
                //para imprimir
                {
                    // With a printer address and type configured the user is asked whether to
                    // print a label; otherwise a plain success message is shown.
                    try {

                        // Custom yes/no dialog: the layout's third button and text input are
                        // hidden, and a weight sum of 2 shares the row between the two remaining
                        // buttons.
                        final android.app.AlertDialog.Builder getDetailsDialog = new android.app.AlertDialog.Builder(
                                ArmazemSeparaTransferenciaActivity.this);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customlayout = inflater.inflate(
                                R.layout.dialog_new_simnao, null);
                        getDetailsDialog.setView(customlayout);

                        getDetailsDialog.setCancelable(true);
                        final android.app.AlertDialog getDetailsAlertDialog = getDetailsDialog.create();

                        LinearLayout layout = (LinearLayout) customlayout.findViewById(R.id.laybutton);
                        layout.setWeightSum(2);

                        final TextView tv_message = (TextView) customlayout
                                .findViewById(R.id.tv_message);
                        final TextView tv_title = (TextView) customlayout
                                .findViewById(R.id.tvTitle);
                        final TextView btn_ok = (TextView) customlayout
                                .findViewById(R.id.btn_ok);
                        final TextView btn_no = (TextView) customlayout
                                .findViewById(R.id.btnNo);
                        final TextView btn_other = (TextView) customlayout
                                .findViewById(R.id.btnOther);
                        btn_other.setVisibility(View.GONE);
                        btn_other.setText("");


                        // The message carries the created reference and resultado, which is empty
                        // on this path.
                        tv_message.setText("Documento integrado com Sucesso.\r\n" + resultado2 + resultado + "\r\n\r\nDeseja imprimir etiqueta?");
                        final EditText input_pass = (EditText) customlayout
                                .findViewById(R.id.ed_text1);
                        input_pass.setVisibility(View.GONE);

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getDetailsAlertDialog.dismiss();

                                //ZEBRA
                                if (ArmazemActivity.imptipo.startsWith("0")) {

                                    // Printer type starting "0" opens PrintingActivity and "1"
                                    // opens XprintActivity, each with the model, address, one copy
                                    // and auto mode; any other type prints nothing.
                                    Intent myIntent = new Intent(getApplicationContext(), PrintingActivity.class);

                                    myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
                                    myIntent.putExtra("ip", ArmazemActivity.impip);
                                    myIntent.putExtra("quantidade", "1");
                                    myIntent.putExtra("auto", "1");
                                    startActivity(myIntent);


                                } else if (ArmazemActivity.imptipo.startsWith("1")) {
                                    //XPRINTER

                                    Intent myIntent = new Intent(getApplicationContext(), XprintActivity.class);

                                    myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
                                    myIntent.putExtra("ip", ArmazemActivity.impip);
                                    myIntent.putExtra("quantidade", "1");
                                    myIntent.putExtra("auto", "1");
                                    startActivity(myIntent);

                                }
                            }
                        });
                        btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getDetailsAlertDialog.dismiss();
                            }
                        });

                        btn_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getDetailsAlertDialog.dismiss();
                            }
                        });

                        // A transparent window background lets the custom layout draw its own
                        // shape; the dialog cannot be cancelled by back or an outside touch.
                        getDetailsAlertDialog
                                .getWindow()
                                .setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                        getDetailsAlertDialog.setCancelable(false);
                        getDetailsAlertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a configured printer the success sound and message end the flow.
                    AppStatus.Ok(ArmazemSeparaTransferenciaActivity.this);
                    AppStatus.Mensagem(ArmazemSeparaTransferenciaActivity.this, "Documento integrado com Sucesso.\r\n" + resultado2);
                }
            } else {
                // Failure shows resultado and the reply text; in every case the wake lock taken in
                // enviadoc is released just below.
                AppStatus.Wrong(ArmazemSeparaTransferenciaActivity.this);
                AppStatus.Mensagem(ArmazemSeparaTransferenciaActivity.this, "Erro ao Integrar.\r\nRecebido : " + resultado + " : " + resultado2);
            }

            //Libertar Ecra
            releaseWakeLock();
            //Libertar Ecra


        }
    }


}
