/*
 * Runs a warehouse loading check for one sales document. The app fetches a list of documents from
 * a server, downloads the chosen document's lines into the local SQLite table tabmov as rows of
 * type 'SC', lets the operator scan codes to tick off units, and writes the counted quantities
 * back to the server in one JDBC batch. On start, onCreate clears old SC rows, opens a JDBC
 * connection and runs LoadListaDocSQL to fill the spinner. Menu option opt1 runs SyncDocumentosSQL
 * to download lines, btnLanca records each scan, and btnEnvia or opt3 runs EnviaDocumento. The
 * tasks share mutable fields such as status, con, cursor, pDialog and the static
 * DatabaseHandler.myquery, which must be set right before the DatabaseHandler call that reads it.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

/**
 * Screen and all its background tasks share the fields below, so a task that runs while another is
 * in flight can overwrite status, ps, rs or pDialog.
 */
public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {

    /**
     * Held only while a send or a download runs: pullWakeLock acquires it before the task starts,
     * and the task's onPostExecute releases it.
     */
    protected PowerManager.WakeLock mWakeLock;

    Button btnLanca, btnEnvia;
    ImageButton btnArtigo;
    ListView lv;
    ListAdapter2Cor adapter;
    TextView tlot, tval;
    ArrayList<HashMap<String, String>> Linhas;
    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";

    Spinner listadocs;
    /**
     * Static, so the field holds the code input of the most recent instance; onResume moves focus
     * to the quantity field when this already has text.
     */
    public static EditText inputCod;
    EditText inputQnt, inputDoc;

    private ProgressDialog pDialog;
    /**
     * status is the shared result text: LoadArtigoSQL treats any non-empty value as an error,
     * while EnviaDocumento and Mensagem treat a value starting with "Erro" as failure; chavedoc
     * holds the selected document text used as a query parameter in SyncDocumentosSQL.
     */
    String seldbf, fim, pidlin, artigo8="", artigo;

    String cab, lin, status = "", chavedoc = "", qntenc = "", artref = "", artdcr = "", artcst = "0", artiva = "0", artcodiva = "0", artcstciva = "0", valbase = "0", valiva = "0", valtotal = "0", codcor = "", codtam = "", artfam = "", origem = "";
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    /**
     * size is set to 1 by LoadArtigoSQL when the lookup returned a row; init becomes 1 after the
     * first verified product; erro is the 0/1 failure flag of SyncDocumentosSQL.
     */
    int size = 0, icab, ilin, guardado, init = 0, numero = 0, numeroant = 0, linha = 0, idbf = 0, erro = 0;
    String separador = " - ";
    String myquery;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    SqlConnectionClass connectionClass;
    /**
     * JDBC connection opened in onCreate when the server answers; LoadArtigoSQL and EnviaDocumento
     * reopen it if it is null, and Mensagem and Sair close it before finishing.
     */
    Connection con;
    JSONParser jParser = new JSONParser();

    /**
     * Rows to send, set by the btnEnvia confirmation from db.getCurMovforSync() and consumed and
     * closed by EnviaDocumento.
     */
    Cursor cursor = null;
    private SQLiteDatabase database;

    int posicao = 0;
    /**
     * Total of the server's pickedqnt column over all downloaded rows; a value above zero makes
     * the sync report that part of the document was already separated.
     */
    float pickedqnt = 0;
    /**
     * Error lines gathered by SyncDocumentosSQL and shown as a single message when erro is 1.
     */
    String erros = "";
    int row = 0, success = 0, successcab = 0, limpa = 0;
    PreparedStatement getdbf;

    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Timestamp format for the entries SyncDocumentosSQL writes to LogtoFile.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    HashMap<String, String> queryValues;
    /**
     * Document labels filled by LoadListaDocSQL off the UI thread and bound to the spinner in its
     * onPostExecute.
     */
    List<String> ArrayID = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docsepdocumento);

        // Permits network access on the main thread, which onCreate needs because it opens the
        // JDBC connection directly on that thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Starts from an empty local document: every SC row of the current profile is removed
        // before anything is loaded.
        db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
        // Document type used later: btnEnvia refuses to send when it is blank, and the phc
        // download passes it as bo.ndos; it defaults to "0" when the preference is missing.
        MainScreenActivity.docsatenc=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("prefSatdocori", "0");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.doccargadocumento));
        setSupportActionBar(toolbar);

        getString(R.string.app_name).startsWith("3bc");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inputCod = (EditText) findViewById(R.id.inputCod);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputDoc = (EditText) findViewById(R.id.inputDoc);
        listadocs = (Spinner) findViewById(R.id.listadocs);
        lv = (ListView) findViewById(R.id.list);
        tlot = (TextView) findViewById(R.id.txtlot);
        tval = (TextView) findViewById(R.id.txtval);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);
        // The document field is read-only; after the first verified scan it replaces the spinner
        // to show which document is being counted.
        inputDoc.setEnabled(false);

        // With colour/size mode (cortam "S") or a phc connector, the lot column header is blanked
        // and the value column is labelled as ordered quantity, matching the qntenc value the list
        // shows there.
        if (LoginActivity.cortam.startsWith("S")) {
            tlot.setText("");
            tval.setText("Qnt.Enc");
        } else {
            if (LoginActivity.dbconnector.startsWith("phc")) {
                tlot.setText("");
                tval.setText("Qnt.Enc");
            }
        }

        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Opens the shared connection up front; with no server, con stays null and the tasks that
        // need it try to reconnect later.
        if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con = null;
            AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this);
            AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        //se perder o focus
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    if (inputCod.getText().toString().trim().length() > 0) {
                        btnLanca.performClick();
                    }
                }
                Log.e("Init:", String.valueOf(init));
                if (hasFocus && listadocs.isFocusable()) {
                    CarregaLinhas();
                }
            }
        });

        btnEnvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = f.format(new Date());
                // Sending needs a document type; the row check below then needs at least one SC
                // row with quantidade above zero, meaning at least one unit was scanned.
                if (MainScreenActivity.docsatenc.trim().length() > 0) {
                    //Check para saber se existem linhas para enviar
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='SC' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC "; //Executa qualquer query
                    Log.e("Query", DatabaseHandler.myquery);
                    if (db.getrowCount() > 0) {
                        new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).setTitle("Finalizar?").setMessage("Deseja Enviar para Servidor?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        Log.d("AlertDialog", "Positive");
                                        if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {

                                            // Only these three connector families build an update
                                            // statement in EnviaDocumento; any other gets a "not
                                            // supported" toast.
                                            if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {
                                                cursor = null;
                                                // The cursor is handed to EnviaDocumento through the
                                                // field; an empty or null result stops here and no
                                                // task starts.
                                                cursor = db.getCurMovforSync();
                                                if (cursor != null && cursor.getCount() != 0) {
                                                    // Fixes the screen at its current orientation before
                                                    // the long send, and nothing in this class unlocks
                                                    // it afterwards.
                                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                    } else {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                    }

                                                    pullWakeLock();
                                                    //Chama o envio de dados
                                                    Log.e("Vou enviar", "Enviar");
                                                    new EnviaDocumento().execute();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Conector não suportado.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // cancel the dialog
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
            public void onClick(View arg0) {
                // Each click counts one unit, because the quantity is reset to 1 before
                // validation.
                inputQnt.setText("1");

                try {
                    // An empty code puts the focus back on the code field and stops, so no lookup
                    // runs.
                    if (inputCod.length() == 0) {
                        inputCod.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    // The quantity must be 1 to 8 characters long, a limit on its text length and
                    // not on its value.
                    if (inputQnt.length() == 0 || inputQnt.length() > 8) {
                        inputQnt.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                //Procura a linha do documento com esta referencia ainda por verificar
                if (LoginActivity.cortam.startsWith("S")) {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SC' and (referencia='" + inputCod.getText().toString().trim() + "')and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam"; //Executa qualquer query
                } else {
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SC' and (artigo='" + inputCod.getText().toString().trim() + "' or referencia='" + inputCod.getText().toString().trim() + "')and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam"; //Executa qualquer query
                }
                Log.e("Query", DatabaseHandler.myquery);
                // getChave runs the query just placed in myquery and returns the movcor value,
                // which is the server line key that SyncDocumentosSQL stored there.
                HashMap<String, String> chave = db.getChave();
                if (chave.size() != 0) {
                    if (chave.get("chave").length() > 0) {
                        // Records the scan against the line with that key, then reloads the list
                        // so lines whose count now equals qntenc drop out of view.
                        db.updatelinhaSeparacao(chave.get("chave"), 0);
                        CarregaLinhas();
                        AppStatus.Toast(ArmazemDocCargaDocumentoActivity.this, "Produto Verificado");
                        // After the first verified scan the spinner is hidden and no longer
                        // focusable, so the document cannot be changed in the middle of a count.
                        listadocs.setVisibility(View.GONE);
                        inputDoc.setVisibility(View.VISIBLE);
                        listadocs.setFocusable(false);
                        init = 1;
                        // Posting to the main Handler clears and refocuses the code field only
                        // after the current click or focus event has finished being handled.
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });
                    } else {
                        // An empty key is treated the same as no match: the field is reset and the
                        // product is reported as not needed.
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto não esta nas necessidades sendo que não foi contabilizado.");
                    }
                } else {

                    new Handler().post(new Runnable() {
                        public void run() {
                            inputQnt.setText("1");
                            inputCod.setText("");
                            inputCod.requestFocus();
                        }
                    });
                    AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto não esta nas necessidades sendo que não foi contabilizado.");
                }
            }
        });

        listadocs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Every selection, including the one the spinner fires when its adapter is
                    // first set, wipes the local SC rows, so lines downloaded for another document
                    // are dropped.
                    db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
                    if (listadocs.getSelectedItem().toString().trim().length() > 0) {
                        String codigo = "";
                        String s = listadocs.getSelectedItem().toString().trim();
                        // The code between brackets is extracted: "S | FT [123] - Name" gives
                        // "123". Without brackets the first two characters are used instead.
                        if (s.contains("[") && s.contains("]")) {
                            codigo = s.substring(s.indexOf("[") + 1, s.indexOf("]"));
                        }
                        if (codigo.trim().length() > 0) {
                            chavedoc = codigo;
                            inputDoc.setText(s.trim());
                        } else {
                            chavedoc = s.trim().substring(0, 2);
                            inputDoc.setText(s.trim());
                        }
                        // Whatever the branches above chose, chavedoc ends up as the full selected
                        // text; the sage download compares this text to its built key, and the phc
                        // download passes it as bo.no.
                        chavedoc = listadocs.getSelectedItem().toString();
                    } else {
                        Toast.makeText(getApplicationContext(), "Escolha um documento", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Reloads from tabmov, which the delete above has just emptied for this profile
                // and type.
                CarregaLinhas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Without a server the screen offers only a dialog whose button closes the activity.
        if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
            new LoadListaDocSQL().execute();
        } else {
            new android.support.v7.app.AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this)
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

        // When a code is already present on return, focus moves to the quantity field on the next
        // pass of the message loop.
        if (inputCod.getText().toString().length() > 0) {
            new Handler().post(new Runnable() {
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit dialog as the home button, so the user decides whether
        // the local document is deleted.
        Sair();
    }

    //Carrega os movimentos de stock do servidor
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        // Stays null when the server is unavailable; otherwise it holds the stock movements
        // SqlHandler returns for an empty filter, and the list is rebound only when there is at
        // least one.
        ArrayList<HashMap<String, String>> linhas = null;
        if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
            linhas = new SqlHandler().getAllMovimentosStk("");
            Log.e("LIST", linhas.toString());
            if (linhas.size() != 0) {
                ListAdapter2Cor adapter2 = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhas,
                        R.layout.list_linhas_artigo, new String[]{"", "artigo", "local", "qnt", "lote", ""}, new int[]{
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});
                lv.setAdapter(adapter2);
            }

        }
        return linhas;
    }

    private ArrayList<HashMap<String, String>> CarregaLinhas() {
        //Linhas não convertidas
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SC' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) order by descricao DESC "; //Executa qualquer query
        Log.e("Query", DatabaseHandler.myquery);
        ArrayList<HashMap<String, String>> linhas = null;
        linhas = db.getLinhasMov(0);
        if (linhas.size() != 0) {
            ListAdapter2Cor listAdapter;
            if (LoginActivity.cortam.startsWith("S")) {
                listAdapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhas,
                        R.layout.list_linhas_docstk, new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado"}, new int[]{
                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado});
            } else {
                listAdapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhas,
                        R.layout.list_linhas_docstk, new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado"}, new int[]{
                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado});
            }
            lv.setAdapter(listAdapter);
            // Once rows are shown, the spinner stops taking focus, which also stops the code
            // field's focus listener from reloading again.
            listadocs.setFocusable(false);
        }
        return linhas;
    }

    private void hideKeyboard(View view) {
        // Hides the soft keyboard attached to the given view's window; a null input manager is
        // ignored.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void tecladonumerico() {
        NumPadActivity numPad = new NumPadActivity();
        // posicao only sets the label of the pad: 1 for identifier, 2 for reference, 3 for
        // quantity; any other value leaves it unlabeled.
        if (posicao == 1) {
            numPad.setAdditionalText("Identificador");
        } else {
            if (posicao == 2) {
                numPad.setAdditionalText("Referencia");
            } else {
                if (posicao == 3) {
                    numPad.setAdditionalText("Quantidade");
                }
            }
        }

        numPad.show(ArmazemDocCargaDocumentoActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String inputValue) {
                // Only in quantity mode is the entered value used, being written to the quantity
                // field and posted at once through btnLanca; in the other modes the value is
                // discarded.
                if (posicao == 3) {
                    inputQnt.setText(inputValue.toString());
                    btnLanca.performClick();
                }

                return null;
            }

            @Override
            public String numPadCanceled() {
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                return null;
            }
        });// Builds dialog
    }

    /***
     * Background Async Task to load the list of available documents
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until the list is
            // loaded.
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the document list from the server
         */
        protected String doInBackground(String... args) {
            // Runs on a worker thread; the document list is filtered by the stored document type,
            // the series and the literal "Venda".
            SqlHandler sh = new SqlHandler();
            // Get All records List from sql Databases
            ArrayID = new ArrayList<String>();
            ArrayID = sh.getListDocSepDocumento(MainScreenActivity.docsatenc, MainScreenActivity.sersatenc, "Venda");

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog
            pDialog.dismiss();

            // updating Spinner in UI Thread
            ArmazemDocCargaDocumentoActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // Setting the adapter selects the first entry, which fires onItemSelected,
                    // clears tabmov for this profile and fills chavedoc.
                    CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(ArmazemDocCargaDocumentoActivity.this, ArrayID);
                    listadocs.setAdapter(spinnerAdapter);
                }
            });

        }
    }

    /**
     * Background Async Task to load an article's details from the server
     */
    class LoadArtigoSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares the pDialog field with the other tasks, so only the latest dialog shown is
            // the one that gets dismissed.
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Fazer a busca dos dados na base de dados
         */
        protected String doInBackground(String... args) {
            // Resets the article fields so values from an earlier lookup cannot leak into this
            // one.
            qntenc = "0";
            artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam = "";
            artcodiva = "0";
            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;

            // Codes starting with 29, 27, 22 or 20 and at least 7 long get a shortened form in
            // artigo8. A 14-character code keeps its first 8 characters; any other length of 7 or
            // more keeps its first 7.
            if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("20")) {
                //REFORMULA O ARTIGO SE FOR DE 8
                if (artigo.trim().length() >= 7) {

                    if (artigo.length() == 14) {
                        artigo8 = artigo.substring(0, 8);
                    } else {
                        if (artigo.length() > 6) {
                            artigo8 = artigo.substring(0, 7);
                        }
                    }

                    // Prefix 22, or prefix 20 in colour/size mode, carries colour and size in the
                    // code itself. For "22012345003004" (14 long) the colour is "003" and the size
                    // "004". The regex ^0+(?!$) strips leading zeros but keeps a lone zero, giving
                    // "3" and "4", and "000" would become "0". A 13-character code takes a
                    // two-digit size from positions 11 to 13.
                    if (artigo.startsWith("22")||(artigo.startsWith("20")&&LoginActivity.cortam.startsWith("S"))) {
                        //VETOR DE RETALHOS ARTIGOCOR/ARTIGOTAM
                        if (artigo.length() == 14) {
                            codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                            codtam = artigo.substring(11, 14).replaceFirst("^0+(?!$)", "");
                        } else {
                            if (artigo.length() == 13) {
                                codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                                codtam = artigo.substring(11, 13).replaceFirst("^0+(?!$)", "");
                            }
                        }
                    } else {
                        // Other prefixed codes clear colour and size; codes without one of the
                        // four prefixes, or shorter than 7, leave codcor and codtam as they were.
                        codcor = "";
                        codtam = "";
                    }
                }
            }


            // Empty status means success to onPostExecute; every failure path below sets a
            // message.
            status = "";
            Log.e("CORTAM", codcor + " : T " + codtam);


            try {

                // Reconnects only if the earlier attempt failed and the server now answers.
                if (con == null && AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }

                if (con == null) {
                    status = "Erro ao ligar ao server";
                } else {
                    List<String> parametros = new ArrayList<String>();

                    // Each connector has its own article query, with parameters bound by position.
                    // The MySQL-style query takes artigo, artigo8, artigo, artigo8 for the
                    // reference, the barcode and the two barcode-table lookups. The sage query
                    // takes five values, with artigo8 used only as the second barcode. The phc
                    // query takes artigo twice.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        parametros.add(artigo);
                        parametros.add(artigo8);
                        parametros.add(artigo);
                        parametros.add(artigo8);
                    } else {

                        if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                            parametros.add(artigo);
                            parametros.add(artigo8);
                            parametros.add(artigo);
                            parametros.add(artigo8);

                        } else {
                            if (LoginActivity.dbconnector.startsWith("sage")) {

                                // In colour/size mode, sage codes other than 22 and 20 get the
                                // variant of the query that also returns POSIdentity colour and
                                // size, which are read after the fetch.
                                if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
                                    SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                                } else {
                                    SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                                }
                                parametros.add(artigo);
                                parametros.add(artigo);
                                parametros.add(artigo);
                                parametros.add(artigo8);
                                parametros.add(artigo);
                            } else {
                                if (LoginActivity.dbconnector.startsWith("phc")) {
                                    SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                                    parametros.add(artigo);
                                    parametros.add(artigo);
                                }
                            }
                        }
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    // Handle results
                    ps = null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < parametros.size(); i++) {
                        ps.setString(i + 1, parametros.get(i));
                    }
                    rs = null;
                    rs = ps.executeQuery();

                    // The MySQL connectors check for a row by stepping forward and back; the
                    // others use isBeforeFirst, which JDBC defines as true only when the result
                    // has rows and the cursor is before the first.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size = 0;
                        if (rs.next()) {
                            size = 1;
                            rs.previous();
                        }
                    } else {
                        if (rs.isBeforeFirst()) {
                            size = 1;
                        }
                    }

                    if (size != 0) {
                        // Only the first row is used, even if the OR conditions match several
                        // articles.
                        rs.next();

                        try {
                            qntenc = "0";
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

                            // A blank reference from the server falls back to the scanned text.
                            if (artref.trim().length() == 0) {
                                artref = artigo;
                            }

                            // Colour and size come from the database only for codes that did not
                            // carry them in the barcode.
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
                        status = "Artigo não encontrado.";
                    }

                    //close the result set and the statement
                    rs.close();
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                status = "Erro - Artigo não encontrado..";
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog
            pDialog.dismiss();
            // A status with text is shown as an error and the code is selected so the next scan
            // replaces it; on success the typed code becomes the server's article reference.
            if (status != "") {
                AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this);
                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, status);
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();
            } else {
                inputCod.setText(artref);
            }
        }
    }

    /**
     * Spinner adapter over the plain document labels; it builds a new TextView on every call and
     * uses the position as the item id.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context context, List<String> asr) {
            this.asr = asr;
            activity = context;
        }

        public int getCount() {
            return asr.size();
        }

        public Object getItem(int i) {
            return asr.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Rows in the open list are left-aligned with vertical centring, black text and a
            // bottom border, on a single line.
            TextView txt = new TextView(ArmazemDocCargaDocumentoActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));

            txt.setBackgroundResource(R.drawable.border_bottom);

            return txt;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            // The closed spinner shows the selected label centred, with an expand icon on the
            // right.
            TextView txt = new TextView(ArmazemDocCargaDocumentoActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);

            txt.setTextSize(15);

            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);

            txt.setText(asr.get(i));
            txt.setSingleLine(true);

            txt.setTextColor(Color.parseColor("#000000"));

            return txt;
        }
    }

    /**
     * Sends the scanned quantities from the cursor to the server as one transaction. It creates
     * one update per local row, runs them all as a batch, commits, and on success resets the state
     * of the local SC rows.
     */
    private class EnviaDocumento extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A Atualizar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Fazer a busca dos dados na base de dados
         */
        protected String doInBackground(String... args) {

            // Resets counters and statements, since the same fields were used by earlier runs and
            // other tasks.
            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";

            //gera a data completa
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.format(new Date());
            dateFormat.format(new Date());
            new SimpleDateFormat("HH:mm:ss").format(new Date());

            status = "Atualizando Documento";
            publishProgress(status);
            Log.e("Log", status);

            try {
                // Reuses the screen's connection and opens a new one only when con is null and the
                // server answers.
                if (con == null && AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                status = "Erro..";
            }

            if (con != null) {
                try {
                    // With auto-commit off, all of the line updates commit together or are rolled
                    // back together.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            //Compenente de linhas
            if (cursor.moveToFirst()) {
                do {
                    linha = linha + 1;

                    // Column 7 of the sync cursor is the scanned quantity and column 27 holds the
                    // server line key used to match bi.bistamp.
                    String qnt = cursor.getString(7).trim(); //qnt still
                    cursor.getString(25).trim();
                    String codminuta = cursor.getString(27).trim(); //minuta
                    cursor.getString(28).trim();

                    String.valueOf(linha);

                    try {

                        if (con == null) {
                            status = "Erro ao ligar ao sevidor";
                            Log.e("Log", status);
                            return status;
                        } else {

                            status = "Integrando Documento";
                            publishProgress(status);
                            Log.e("Log", "Vou conetar.");

                            //update
                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                //acrescento
                                lin = " update bi set u_qttcrg=u_qttcrg+" + qnt + " where bistamp='" + codminuta + "';";
                            } else {
                                if (LoginActivity.dbconnector.startsWith("sage")) {
                                    lin = " update bi set u_qttcrg=u_qttcrg+" + qnt + " where bistamp='" + codminuta + "';";
                                } else {
                                    if (LoginActivity.dbconnector.startsWith("phc")) {
                                        lin = " update bi set u_qttcrg=u_qttcrg+" + qnt + " where bistamp='" + codminuta + "';";
                                    }
                                }
                            }

                            Log.e("Log", "Query Update " + lin);
                            s.addBatch(lin);
                        }
                    } catch (Exception ex) {
                        //se der erro
                        if (con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Log.e("Log", status);
                            }
                        }

                        status = "Erro - Integração falhou na chave " + codminuta;
                        return status;
                    }
                } while (cursor.moveToNext());
            }

            //Executa o batch e faz o commit
            try {
                // Runs every queued update in one call and commits; on a SQL error everything is
                // rolled back, so the server gets all the lines or none of them.
                fim = "";
                s.addBatch(fim);
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
                e.printStackTrace();
                status = "Erro ao executar o Batch - Commit";
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                    s.clearBatch();
                    if (rs != null) rs.close();
                    if (s != null) s.close();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                    Log.e("Log", status);
                }
            }

            //Se deu certo atualiza o estado das linhas enviadas
            if (status.startsWith("Erro")) {
                Log.e("Erro", status);
            } else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0", "SC");
            }

            // The cursor opened by the send button is closed here on the normal path.
            cursor.close();
            Log.e("Log Final", status);
            return status;
        }

        /**
         * Updating the progress dialog message
         **/
        @Override
        protected void onProgressUpdate(String... args) {
            super.onProgressUpdate(args);
            // Shows the shared status field, which is set right before each publishProgress call.
            pDialog.setMessage(status);
        }
        /**
         * After completing background task Dismiss the progress dialog
         **/

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog
            pDialog.dismiss();
            // Any result not starting with "Erro" is replaced by the success text before the
            // dialog is shown.
            if (!status.startsWith("Erro")) {
                status = "Envio de Documento efectuada com Sucesso.";
            }

            Mensagem();

            // Liberta trava do ecrã
            releaseWakeLock();
        }
    }


    /**
     * Shows the final status. Pressing OK after a success closes the connection and leaves the
     * screen; after an error the screen stays open so the send can be tried again.
     */
    public void Mensagem() {
        AlertDialog alertDialog2 = new AlertDialog.Builder(
                ArmazemDocCargaDocumentoActivity.this).create();
        alertDialog2.setTitle("Sincronização");
        alertDialog2.setMessage(status);
        alertDialog2.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!status.startsWith("Erro")) {
                    try {
                        if (con != null) con.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        });
        alertDialog2.show();
    }

    public void pullWakeLock() {
        // A screen-dim wake lock keeps the device awake, with the screen dimmed, during long
        // tasks. It is acquired without a timeout, so each call must be matched by
        // releaseWakeLock.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        mWakeLock.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // opt1 "Enviar", shown with a download icon, downloads the document lines; opt3, with the
        // upload icon, sends them; opt4 and opt5 are hidden.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);


        // Get the MenuItem for the action item
        MenuItem opt1 = menu.findItem(R.id.opt1);
        opt1.setIcon(R.drawable.ic_action_download);
        opt1.setTitle("Enviar");
        opt1.setVisible(true);

        MenuItem opt2 = menu.findItem(R.id.opt2);
        opt2.setIcon(R.drawable.ic_action_accept);
        opt2.setTitle("Gravar");
        opt2.setVisible(true);

        MenuItem opt3 = menu.findItem(R.id.opt3);
        opt3.setIcon(R.drawable.ic_action_upload);
        opt3.setVisible(true);

        MenuItem opt4 = menu.findItem(R.id.opt4);
        opt4.setIcon(R.drawable.ic_action_share);
        opt4.setVisible(false);

        MenuItem opt5 = menu.findItem(R.id.opt5);
        opt5.setIcon(R.drawable.ic_action_accept);
        opt5.setVisible(false);

        // Return true to display menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                Sair();
                return true;
            case R.id.opt1:
                // The runningsync flag allows only one download at a time: the task sets it to "1"
                // when it starts and back to "0" in onPostExecute.
                if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.opt2:
                return true;
            case R.id.opt3:
                btnEnvia.performClick();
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
     * Exit dialog with two choices. "Não" keeps the local SC rows, and "Sim" deletes them first;
     * both close the connection and finish the screen.
     */
    private void Sair() {
        AlertDialog alertDialog2 = new AlertDialog.Builder(
                ArmazemDocCargaDocumentoActivity.this).create();
        alertDialog2.setTitle("Sair?");
        alertDialog2.setMessage("Deseja eliminar o lançamento do Documento?");
        alertDialog2.setButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    if (con != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        alertDialog2.setButton2("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.deletedocMovTipo(LoginActivity.dbprofile, "SC");//limpa o documento
                try {
                    if (con != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        alertDialog2.show();
    }

    /**
     * Downloads the lines of the selected document into tabmov on a separate connection. It
     * replaces the profile's SC rows, adds up quantities already picked on the server, and reloads
     * the list when done.
     */
    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Fazer a busca dos dados na base de dados
         */

        @Override
        protected String doInBackground(String... args) {
            // Fixes the screen at its current orientation; in landscape, a display rotation of 90
            // maps to normal landscape and any other rotation to reverse landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (rotation == android.view.Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
            //Liga ao servidor SQL
            connectionClass = new SqlConnectionClass();
            // This local connection hides the field con, so the download opens and closes its own
            // connection and leaves the screen's connection untouched.
            Connection con = connectionClass.CONN();
            MainScreenActivity.runningsync = "1";

            database = db.getWritableDatabase();
            ps = null;
            rs = null;
            erro = 0;
            try {
                if (con == null) {
                    status = "Erro ao ligar ao SQL server";
                    Log.e("Log", status);
                    erro = 1;
                    erros = erros + status + "\n";
                } else {
                    status = "Recebendo Dados";
                    publishProgress(status);
                    Log.e("Log", status);
                    List<String> parametros = new ArrayList<String>();

                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE Substring(LIN_TDC,1,4)= '" + LoginActivity.dbserie.trim().substring(0, 4) + "' and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(" + LoginActivity.dbvendedor.trim() + " AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";

                    } else {
                        if (LoginActivity.dbconnector.startsWith("sage")) {

                            if (LoginActivity.cortam.startsWith("S")) {
                                // Sage with colour/size builds the document key as "series |
                                // document [number] - customer", matched against chavedoc.
                                // Remaining quantity is Quantity minus DestinationQuantity minus
                                // OriginQuantity, so 10, 2 and 3 leave 5; lines for the item
                                // PENVIO are skipped.
                                SqlConnectionClass.sqlquery = "SELECT SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '+Customer.OrganizationName as chavedoc \n" +
                                        ",SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']-['+CAST(SaleTransactionDetails.LineItemID as varchar(5))+']' as chavelin \n" +
                                        ",SaleTransactionDetails.Description+'\n '+Size.Description+' - '+Color.Description as artdcr," +
                                        "SaleTransactionDetails.ItemID as artref,POSIdentity.PosItemID as codbar,(SaleTransactionDetails.Quantity-SaleTransactionDetails.DestinationQuantity)-SaleTransactionDetails.OriginQuantity as artqnt,SaleTransactionDetails.OriginQuantity as pickedqnt \n" +
                                        "from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber inner join Customer on SaleTransaction.PartyID=Customer.PartyID inner join Color on SaleTransactionDetails.ColorID=Color.ColorID inner join Size on SaleTransactionDetails.SizeID=Size.SizeID left join POSIdentity on SaleTransactionDetails.ItemID=PosIdentity.ItemID and SaleTransactionDetails.ColorID=PosIdentity.ColorID and SaleTransactionDetails.SizeID=PosIdentity.SizeID \n" +
                                        "WHERE  SaleTransactionDetails.ItemID<>'PENVIO'" +
                                        " and SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '+Customer.OrganizationName=? " +
                                        " order by SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC";
                                parametros.add(chavedoc);

                            } else {
                                SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE," +
                                        " TransDocNumber AS LIN_NUM," +
                                        " TransDocument AS LIN_TDC," +
                                        " SaleTransactionDetails.ItemID AS ART_REF," +
                                        " SaleTransactionDetails.Description AS LIN_DCR," +
                                        " CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT," +
                                        " CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA," +
                                        " CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC," +
                                        " CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                        " CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT," +
                                        " CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE," +
                                        " CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA," +
                                        " TaxableGroupID AS LIN_IVA," +
                                        " SaleTransactionDetails.PARTYID AS LIN_ENT," +
                                        " Customer.OrganizationName AS LIN_NOMEENT," +
                                        " CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT," +
                                        " ROUND(ItemAverageUnitPrice,2) AS LIN_CST," +
                                        " LineItemID AS LIN_LIN," +
                                        " '0' AS ESTADO" +
                                        " FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "'  order by TransDocNumber ";
                            }

                        } else {
                            if (LoginActivity.dbconnector.startsWith("phc")) {
                                // The phc query keeps lines with a reference and a positive
                                // quantity that are not yet fully loaded, with remaining quantity
                                // qtt minus u_qttcrg; for example, 8 ordered and 3 loaded leave 5.
                                SqlConnectionClass.sqlquery = "SELECT bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.u_qttcrg as decimal(5,1)) as artqnt,CAST(bi.qtt as decimal(5,1)) as artqntenc,bi.ref as artref,bi.design as artdcr,0 as pickedqnt FROM bo inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and qtt<>u_qttcrg and bo.no=? and bo.ndos=?";
                                parametros.add(chavedoc);
                                parametros.add(MainScreenActivity.docsatenc);

                            } else {
                                if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                    SqlConnectionClass.sqlquery = "XXX";
                                } else {
                                    if (LoginActivity.dbconnector.startsWith("primavera")) {
                                        SqlConnectionClass.sqlquery = "XXX";
                                    } else {
                                        if (LoginActivity.dbconnector.startsWith("wintouch")) {
                                            SqlConnectionClass.sqlquery = "XXX";
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < parametros.size(); i++) {
                        ps.setString(i + 1, parametros.get(i));
                    }
                    rs = ps.executeQuery();

                    status = "Integrando Dados";
                    publishProgress(status);
                    Log.e("Log", status);
                    // Reset before the loop so the warning counts only this download.
                    pickedqnt=0;
                    //DELETE DATA
                    database.delete("tabmov", "dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SC'", null);
                    database.beginTransaction();
                    try {

                        // Each server row becomes one SC row. The line key goes in movcor, which
                        // btnLanca looks up; the document key goes in movtam; the remaining
                        // quantity goes in qntenc; quantidade starts at 0, so every line shows as
                        // unchecked.
                        while (rs.next()) {
                            try {
                                // A row whose pickedqnt cannot be parsed, or whose insert throws,
                                // is logged and skipped, and erro is set; the rows before it are
                                // still committed.
                                pickedqnt=pickedqnt+Float.parseFloat(rs.getString("pickedqnt").trim());
                                ContentValues values = new ContentValues();
                                values.put("movcor", rs.getString("chavelin").trim());
                                values.put("movtam", rs.getString("chavedoc").trim());
                                values.put("artigo", rs.getString("artref").trim());
                                values.put("descricao", rs.getString("artdcr").trim());
                                values.put("qntenc", rs.getString("artqnt").trim());
                                values.put("quantidade", 0);
                                values.put("estado", "9");
                                values.put("tipo", "SC");
                                values.put("lote", "");
                                values.put("validade", "");
                                values.put("origem", "");
                                values.put("destino", "");
                                values.put("referencia", "");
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
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("operador", "");
                                values.put("dbprofile", LoginActivity.dbprofile);

                                database.insert("tabmov", null, values);
                            } catch (Exception e) {
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + rs.getString("chavelin").trim() + e.getMessage());
                                if (erro == 0) {
                                    erros = erros + "Erro ao atualizar documentos\n";
                                    erro = 1;
                                }
                            }
                        }

                        // Commits every row inserted in the loop, even when some rows were
                        // skipped.
                        database.setTransactionSuccessful();

                    } catch (Exception e) {
                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + e.getMessage());
                        if (erro == 0) {
                            erros = erros + "Erro ao atualizar dados\n";
                            erro = 1;
                        }
                    } finally {
                        database.endTransaction();
                    }
                }
            } catch (Exception ex) {
                // Failures in preparing or running the server query end up here with one generic
                // message.
                status = "Não foram devolvidos resultados DOC";
                Log.e("Log", status);
                erro = 1;
                erros = erros + status + "\n";
            }

            // The writable SQLite handle obtained at the start is closed before the JDBC
            // resources.
            database.close();

            //close the connection
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.e("Log Final", status);
            return status;
        }

        /**
         * Updating the progress dialog message
         */

        @Override
        protected void onProgressUpdate(String... args) {
            // update the ui with the status
            super.onProgressUpdate(args);
            pDialog.setMessage(status);
        }


        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pDialog.dismiss();
            // Success is judged by erro alone. With 2 units already picked on the server, the
            // success message adds that 2.0 articles were already separated.
            if (erro == 0) {
                if (pickedqnt>0){
                    AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Sincronização Concluida com Sucesso.\n No entanto este documento tem " + String.valueOf(pickedqnt) + " artigos já separados.");
                }else{
                    AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Sincronização Concluida com Sucesso.");
                }
            } else {
                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, erros);
            }

            releaseWakeLock();
            // The sync flag is cleared even after an error, so a new download can be started.
            MainScreenActivity.runningsync = "0";
            AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);

            // Shows the freshly downloaded lines, or the current rows of tabmov if the download
            // failed.
            CarregaLinhas();
        }
    }
}
