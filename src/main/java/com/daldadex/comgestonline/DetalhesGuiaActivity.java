/*
 * Screen for one transport guide: it lists the document's lines and lets the user choose a client,
 * family and article, add a line, delete an editable line and send the guide for finalisation,
 * with email, Bluetooth print and calculator menu actions. onCreate wires the views and starts
 * LoadDetalhesFobra, which fetches client header, lines and families in one GET and fills shared
 * fields: DetalhesFobra, the parallel code and description arrays, the header totals and the sb
 * and sbprinter text. It then rebuilds the spinners and the list on the UI thread. When
 * LoginActivity.dboffline starts with "1", the pickers read from the local database instead of the
 * server. Inserting, deleting and finalising each run in their own POST task; after an accepted
 * insert, or any delete, the activity either finishes or reruns LoadDetalhesFobra with carrega set
 * to 2, and the email and print actions reuse whatever text the last load produced.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.utils.TestPrinter;
import com.daldadex.comgestonline.utils.WoosimPrnMng;
import com.daldadex.comgestonline.utils.printerFactory;
import com.sdk.bluetooth.android.BluetoothPrinter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalhesGuiaActivity extends ListActivity {

    EditText txtName;
    /**
     * Inputs for the line being added. txtCusto is not bound in onCreate: only the offline branch
     * of the article listener or LoadPrc look it up, when they fill an article's prices, and
     * NovaLinha reads it when posting.
     */
    EditText txtPrc,txtCusto,txtQnt,txtDesconto,txtNota,txtRef;
    EditText txtFiltro,txtSumtot;
    EditText txtFiltroProduto;
    Spinner spinner,spinnercli,spinnerart;
    Button btnVermais,btnInserelinha,btnFinalizar;
    /**
     * Value of the "offline" request parameter in LoadDetalhesFobra: set to "offline" when
     * dboffline starts with "1", otherwise left at its initial null.
     */
    String offline;
    /**
     * Header values of the loaded guide, overwritten for each client row LoadDetalhesFobra parses,
     * so the last row wins. They only feed the email and print text: dadtti, dadiva and dadtot
     * fill the three total lines, datadoc fills the DATA line and the load date, dadhrc the hour,
     * dadrsa the processing line, and dadcrg and daddes the Carga and Descarga lines.
     */
    String dadhrc,datadoc,dadrsa,dadiva,dadtti,dadcrg,daddes,dadtot;
    /**
     * Current picker selection and line state. MyAdapterFam, MyAdapterArt and MyAdapterCli write
     * the codigo/nome pairs in getCustomView when they draw the selected position; the
     * item-selected listeners do not set them. pidlin is the line chosen for deletion, pidnovo is
     * the pid returned by the last insert or delete, and estado is the state of the last line
     * loaded.
     */
    String codigofamilia,nomefamilia,codigoartigo,nomeartigo,codigocliente,nomecliente,pidlin,pidnovo,estado;
    /**
     * One progress dialog field shared by all background tasks; each onPreExecute replaces it with
     * a new dialog, and each dismiss call acts on whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    private WoosimPrnMng mPrnMng=null;
    ListAdapter2Cor adapter;
    /**
     * tencref, tenctaxiva and tenccodiva take the reference, VAT rate and VAT code of the article
     * picked offline. pidcli and pidart hold the client and article filter text; onCreate replaces
     * pidcli with the intent's "name" extra, and CarregaArtigos clears pidart after each local
     * article search.
     */
    String tencref,tencclicod,tencprcalt,tenctaxiva,tenccodiva,pidcli="",pidart="";
    ImageButton btnViewProducts,btnFiltro,btnFiltroProduto;
    /**
     * carrega decides what LoadDetalhesFobra parses: 0 on the first load reads clients and
     * families, and 2 on later reloads reads clients only. Any response with success2 equal to 1
     * then sets it to 1, so every caller sets it again before reloading. carregaart gates online
     * article reloads on family selection and keeps its value of 1 in this class.
     */
    int carrega=0,carregaart=1;
    /**
     * Set to 1 when FinalizaDoc or NovaLinha got success 1 from the server; their onPostExecute
     * uses it to choose between an error toast and carrying on.
     */
    int guardado=0;
    /**
     * 1 while lines may still be changed. LoadDetalhesFobra sets it from each line's estado, 1
     * when that starts with "5" and 0 otherwise, so the last line read decides. A value of 0 hides
     * the insert and finalise buttons.
     */
    int edicao=1;
    /**
     * The response is kept in a field so that NovaLinha and LoadDetalhesFobra can test it again in
     * onPostExecute; the other tasks declare a local variable of the same name instead.
     */
    JSONObject json;
    /**
     * Line description cut to 16 characters for the fixed-width email and print columns.
     */
    String subdcr;
    /**
     * VAT code, rate and sequence sent with each new line. Only LoadPrc sets them, and it clears
     * each to "" before reading, so a key missing from the response does not carry over the
     * previous article's value. The offline article path fills the tenc* fields instead.
     */
    String artivacod="",artivatax="",artivaseq="";
    /**
     * Client email from the last client row of the header section; the email action uses it as the
     * recipient.
     */
    String cemail;
    /**
     * pid is the document id from the intent. An empty value means the guide does not exist yet;
     * NovaLinha replaces it with the server's non-empty pidnovo, and DeleteLinha and FinalizaDoc
     * post it.
     */
    String pid,namefam;
    /**
     * Email body, rebuilt from scratch on every LoadDetalhesFobra run: company and client block,
     * document data, line table, totals and signature line.
     */
    StringBuilder sb ;
    /**
     * Bluetooth print body, built next to sb with the same content but a narrower column header
     * and more blank lines.
     */
    StringBuilder sbprinter ;
    /**
     * Header and footer builders that LoadDetalhesFobra recreates empty on every load; the print
     * action hands them to MainScreenActivity, and nothing in this class appends to them.
     */
    StringBuilder sbprintercab ;
    StringBuilder sbprinterrod ;
    /**
     * Direct Bluetooth printer, created by the print action from LoginActivity.dbstrPrinter and
     * closed after a successful print.
     */
    BluetoothPrinter mPrinter;
    String print="";
    /**
     * Parallel arrays for the three spinners: for each picker the cod and des arrays share indices
     * and the adapters read both by position, so every code path replaces them together.
     * stringfam, stringart and stringcli keep the untrimmed names from the online loads.
     */
    String[] stringfam,stringfamcod,stringfamdes;
    String[] stringart,stringartcod,stringartdes;
    String[] stringcli,stringclides,stringclicod;
    DecimalFormat df = new DecimalFormat("#####.##");
    /**
     * success3 value of the last LoadDetalhesFobra response, reset to 0 before reading; its
     * onPostExecute rebuilds the UI only when this is 1.
     */
    int success=0;

    // JSON Node names
    private static final String TAG_PRODUCT = "product";
    /**
     * The detail response carries three independent flags: success for the line section, success2
     * for the family section and success3 for the client header section. Each flag gates the
     * parsing of its own array.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_SUCCESS2 = "success2";
    private static final String TAG_SUCCESS3 = "success3";
    private static final String TAG_DETALHES = "detalhes";
    private static final String TAG_ARTIGOS = "products";
    private static final String TAG_FAMILIAS = "Familias";
    private static final String TAG_CLIENTES = "clientes";
    private static final String TAG_PID = "pid";
    private static final String TAG_PIDLIN = "pidlin";
    private static final String TAG_PIDNOVO = "pidnovo";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_ESTADO = "estado";
    private static final String TAG_DATADOC = "datadoc";
    private static final String TAG_NUMDOC = "numdoc";
    private static final String TAG_DSC = "dsc";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_CUSTO = "custo";
    private static final String TAG_DADRSA = "dadrsa";
    private static final String TAG_DADTTI = "dadtti";
    private static final String TAG_DADIVA = "dadiva";
    private static final String TAG_SUMTOT = "sumtot";
    private static final String TAG_DADCRG = "dadcrg";
    private static final String TAG_DADDES = "daddes";
    private static final String TAG_DADHRC = "dadhrc";
    private static final String TAG_LINTOT = "lintot";
    private static final String TAG_PUNIT = "punit";
    private static final String TAG_REF = "ref";
    private static final String TAG_DCR = "dcr";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_CLICON = "clicon";
    private static final String TAG_CLICOD = "clicod";
    private static final String TAG_CLI = "nomecli";
    private static final String TAG_CLIMOR= "climor";


    // products JSONArray
    JSONArray detalhes = null;
    /**
     * Accumulators filled on background threads and turned into the spinner arrays on the UI
     * thread, after which they are swapped for new empty lists. ArrayCod and ArrayDes are shared
     * by the client section of LoadDetalhesFobra and by LoadArtigos, so each consumer renews them
     * after use.
     */
    List<String> ArrayFamilias = new ArrayList<String>();
    List<String> ArrayArtigos = new ArrayList<String>();
    List<String> ArrayClientes = new ArrayList<String>();
    List<String> ArrayCod = new ArrayList<String>();
    List<String> ArrayDes = new ArrayList<String>();
    List<String> ArrayFamCod = new ArrayList<String>();
    List<String> ArrayFamDes = new ArrayList<String>();
    /**
     * Rows for the list, one map per document line keyed by the TAG_* names. LoadDetalhesFobra
     * only appends to it, so every caller assigns a new list before starting a reload, otherwise
     * lines would appear twice.
     */
    ArrayList<HashMap<String, String>> DetalhesFobra;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    JSONParser jParser = new JSONParser();


    /**
     * Finishes without setting a result of its own, so the caller receives whatever FinalizaDoc or
     * DeleteLinha last set, if anything.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Binds the views and attaches the picker and button handlers. It then reads pid and the
     * initial client filter from the intent and starts the first LoadDetalhesFobra while carrega
     * is still 0, so that first load also brings the families.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_detalhe_documento);
        spinner = (Spinner) findViewById(R.id.inputfamilias);
        spinnerart = (Spinner) findViewById(R.id.inputartigos);
        spinnercli = (Spinner) findViewById(R.id.inputclientes);
        btnVermais = (Button) findViewById(R.id.btnVermais);
        btnInserelinha = (Button) findViewById(R.id.btnInsereLinha);
        btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
        txtQnt = (EditText) findViewById(R.id.inputqnt);
        txtPrc = (EditText) findViewById(R.id.inputprc);
        txtDesconto = (EditText) findViewById(R.id.inputdsc);
        txtNota = (EditText) findViewById(R.id.inputnota);
        txtRef = (EditText) findViewById(R.id.inputpid);

        btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
        txtFiltro = (EditText) findViewById(R.id.inputFiltro);
        btnFiltroProduto = (ImageButton) findViewById(R.id.btnFiltrarArtigo);
        txtFiltroProduto = (EditText) findViewById(R.id.inputFiltroArtigo);
    // Client search. Offline, it queries the local database directly, which also reloads the
    // families. Online, it reruns the whole document load with carrega 2 and sends the typed text
    // as pidcli, so the clients are read again while the families already shown are kept.
    btnFiltro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pidcli = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                if (LoginActivity.dboffline.startsWith("1")) {
                    CarregaClientes();
                } else {
                    carrega = 2;
                    DetalhesFobra = null;
                    DetalhesFobra = new ArrayList<HashMap<String, String>>();
                    new LoadDetalhesFobra().execute();
                }
            }
        });

    // Article search. Offline, CarregaArtigos matches the typed text against article code or
    // description and then clears pidart; online, it reruns the document load with carrega 2, like
    // the client search.
    btnFiltroProduto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pidart = ((EditText) findViewById(R.id.inputFiltroArtigo)).getText().toString();

                if (LoginActivity.dboffline.startsWith("1")) {
                    CarregaArtigos();
                } else {
                    carrega = 2;
                    DetalhesFobra = null;
                    DetalhesFobra = new ArrayList<HashMap<String, String>>();
                    new LoadDetalhesFobra().execute();
                }
            }
        });

    btnViewProducts = (ImageButton) findViewById(R.id.btnFichaArtigo);
        // view product button click event
        btnViewProducts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the article record for the article last drawn as selected in the article
                // spinner, with an empty PIDENC extra.
                Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
                // sending pid to next activity
                in.putExtra("pid", codigoartigo);
                in.putExtra("name", nomeartigo);
                in.putExtra("PIDENC", "");
                // starting new activity and expecting some response back
                startActivityForResult(in, 100);
            }
        });

        // Returns to the previous screen without posting anything to the server.
        btnVermais.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("pid enviado nos detalhes:", pid);
                finish();
            }
        });

        // Asks for confirmation first; FinalizaDoc posts the guide only when the positive button
        // is pressed.
        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("pid enviado nos detalhes:", pid);
                new AlertDialog.Builder(DetalhesGuiaActivity.this)
                        .setTitle("Finalizar?")
                        .setMessage("Deseja Enviar Guia para Submissão?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Positive");
                                new FinalizaDoc().execute();
                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Negative");
                            }
                        })
                        .show();
            }
        });

        // Validates in a fixed order and stops with a toast at the first problem: article, client,
        // family (online only), then either the note or quantity, discount and price. NovaLinha
        // reads the field values again itself, so nothing validated here is passed along directly.
        btnInserelinha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selected item is a family code string, because MyAdapterFam is built over
                // stringfamcod; the "Familia" check below tests that string.
                String familia = spinner.getSelectedItem().toString();
                String qnt = txtQnt.getText().toString();
                String prc = txtPrc.getText().toString();
                String desconto = txtDesconto.getText().toString();
                String nota = txtNota.getText().toString();
                String cliente = nomecliente;
                try {
                    if (nomeartigo == null || nomeartigo.toString().length() <=0) {
                        Toast.makeText(getApplicationContext(), "Tem que escolher um Artigo.", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                String artigo = nomeartigo;

                try {
                    // A client name starting with "Cliente" counts as no client chosen.
                    if (cliente == null || cliente.toString().startsWith("Cliente")) {
                        Toast.makeText(getApplicationContext(), "Escolha o Cliente", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (familia.toString().startsWith("Familia")&&LoginActivity.dboffline.startsWith("0")){
                        Toast.makeText(getApplicationContext(), "Escolha a Familia", Toast.LENGTH_LONG).show();
                      return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // An article name starting with "*" marks a note line: only the note text is
                // required, and quantity, discount and price are not checked.
                if (artigo.toString().startsWith("*")) {
                    //nota
                    try {
                        if (nota.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Insira a Nota ou escolha o Artigo", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                } else {

                    // For a regular article all three numeric fields must be non-empty; their
                    // contents are not parsed here, so any text passes and the server receives it
                    // as typed.
                    try {
                        if (qnt.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (desconto.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Introduza ao Desconto", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (prc.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Introduza o Preço", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                new NovaLinha().execute();
            }
        });

        // Choosing a family reloads the article list filtered by that family, from the local
        // database offline or through LoadArtigos online, and clears the quantity typed for the
        // previous article.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (LoginActivity.dboffline.startsWith("1")) {
                    CarregaArtigos();
                    txtQnt.setText("");
                } else {
                    if (carregaart==1) {
                        new LoadArtigos().execute();
                        txtQnt.setText("");
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Choosing an article resets the discount to "0" and then fills price, cost and discount:
        // offline from two local queries, online from LoadPrc.
        spinnerart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                txtDesconto.setText("0");
                if (LoginActivity.dboffline.startsWith("1")) {
                    // Local article row: active articles of the profile whose code matches
                    // codigoartigo, left-joined with general price rows (ppccli 0, price line
                    // dbprice, today between ppcdti and ppcdtf), ordered by ppcven and grouped to
                    // one row per article.
                    DatabaseHandler.myquery = "select * from (SELECT  * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin='"+LoginActivity.dbprice+"' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf WHERE tabart.dbprofile LIKE '" +LoginActivity.dbprofile+"' and CAST(tabart.inativo as REAL)=0 and pidart LIKE "+DatabaseUtils.sqlEscapeString(String.valueOf(codigoartigo))+" order by ppcven asc) group by pidart";
                    System.out.println(DatabaseHandler.myquery);
                    HashMap productDetails = db.getProductDetails();
                    DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE ppcref LIKE " + DatabaseUtils.sqlEscapeString("%" + codigoartigo.toString().trim() + "%") + " and ppccli LIKE " + DatabaseUtils.sqlEscapeString(codigocliente.toString().trim()) + " and dbprofile LIKE '" +LoginActivity.dbprofile+"' ";
                    // Price rows for this article that either belong to the chosen client or are
                    // the general row valid today for the price line, cheapest ppcven first and
                    // limited to one; rowcount is compared with 1 below to tell whether such a row
                    // exists.
                    DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE ppcref LIKE " + DatabaseUtils.sqlEscapeString(codigoartigo.toString().trim()) + " and (ppccli like " + DatabaseUtils.sqlEscapeString(codigocliente.toString().trim()) + " or (ppccli=0 and ppclin='"+LoginActivity.dbprice+"' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf)) and dbprofile LIKE '" +LoginActivity.dbprofile+"' order by ppcven asc limit 1";
                    System.out.println(DatabaseHandler.myquery);
                    int rowcount=db.getrowCount();
                    System.out.println(rowcount);
                    if (productDetails.size() != 0) {
                        System.out.println("entrei");
                        txtPrc = (EditText) findViewById(R.id.inputprc);
                        txtCusto = (EditText) findViewById(R.id.inputcst);
                        txtDesconto = (EditText) findViewById(R.id.inputdsc);


                        try {
                            txtRef.setText((String) productDetails.get("pidart"));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        System.out.println(rowcount);
                        // With a matching price row, that row's price and discount are used, and
                        // the price field is coloured to flag a sale below cost. For example,
                        // ppcven "4.50" against artcst "5.00" gives 4.5 < 5.0 and a red
                        // background; "5.20" would give azulbebe.
                        if (rowcount==1) {
                            HashMap ppcDetails = db.getPpcDetails();
                            System.out.println(""+ppcDetails.get("ppcref"));

                            try {
                                if (LoginActivity.ivaencomenda.startsWith("")) {
                                    txtPrc.setText((String) ppcDetails.get("ppcven"));
                                } else {
                                    txtPrc.setText((String) ppcDetails.get("ppcsiva"));
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            try {
                                txtDesconto.setText((String) ppcDetails.get("ppcdsc"));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            if (Float.parseFloat((String) ppcDetails.get("ppcven"))<Float.parseFloat((String) productDetails.get("artcst"))){
                                txtPrc.setBackgroundColor(getResources().getColor(R.color.vermelho));
                            }
                            else{
                                txtPrc.setBackgroundColor(getResources().getColor(R.color.azulbebe));
                            }
                            Log.d("Verifica Preço:", String.valueOf(Float.parseFloat((String) ppcDetails.get("ppcven")) < Float.parseFloat((String) productDetails.get("artcst"))));

                        }
                        else{
                            // Without a price row the article row's own price and discount are
                            // used, and the price field gets the prata background instead of a
                            // cost comparison.
                            System.out.println(""+productDetails.get("pidart"));
                            try {
                                if (LoginActivity.ivaencomenda.startsWith("")) {
                                    txtPrc.setText((String) productDetails.get("artven"));
                                } else {
                                    txtPrc.setText((String) productDetails.get("artsiva"));
                                }
                                txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            try {
                                txtDesconto.setText((String) productDetails.get("artdsc"));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        }
                        try {
                            txtCusto.setText((String) productDetails.get("artcst"));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            tencref = null;
                            tenctaxiva = null;
                            tenccodiva = null;
                            tencref = (String) productDetails.get("pidart");
                            tenctaxiva = (String) productDetails.get("artivatax");
                            tenccodiva = (String) productDetails.get("artiva");

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        if (LoginActivity.ivaencomenda.startsWith("")) {

                        } else {

                        }

                    }

                } else {
                    // Online, the quantity is cleared and LoadPrc fetches price, cost, discount
                    // and VAT data for codigoartigo in the background.
                    txtQnt.setText("");
                    new LoadPrc().execute();
                }
                String prc= txtPrc.toString();
                // A lookup that leaves the discount blank falls back to "0", so the insert
                // validation's discount check passes without user input.
                if (txtDesconto.getText().toString().trim().length() == 0) txtDesconto.setText("0");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Selection needs no handler: MyAdapterCli sets codigocliente and nomecliente when it
        // draws the selected row.
        spinnercli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // get intent data
        Intent i = getIntent();
        // Get Pss from Intent
        pid = i.getStringExtra("pid");
        // The "name" extra becomes the initial client filter, sent as pidcli with the first load.
        pidcli = i.getStringExtra("name");
        // An existing document already has its client, so the client filter is disabled and pidcli
        // stays as the intent gave it.
        if (pid.length()>0){
            btnFiltro.setEnabled(false);
            txtFiltro.setEnabled(false);

        }

        Log.d("pid recebido nos detalhes:", pid);

        // Hashmap for ListView
        DetalhesFobra = new ArrayList<HashMap<String, String>>();

        // Loading products in Background Thread
        new LoadDetalhesFobra().execute();

        // Get listview
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
            // Tapping a line offers deletion only while that row's estado starts with "5"; the
            // row's pidlin is stored in the field that DeleteLinha posts.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pidlin = ((TextView) view.findViewById(R.id.pidlin)).getText().toString();
                    String estado = ((TextView) view.findViewById(R.id.estado)).getText().toString();

                    if (!estado.toString().startsWith("5")) {
                        Toast.makeText(getApplicationContext(), "Não pode Eliminar. Documento já integrado.", Toast.LENGTH_LONG).show();

                    } else {
                        new AlertDialog.Builder(DetalhesGuiaActivity.this)
                                .setTitle("Eliminar?")
                                .setMessage("Deseja mesmo Eliminar?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Positive");
                                        new DeleteLinha().execute();

                                    }
                                })
                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Negative");
                                    }
                                })
                                .show();
                    }
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detalhes_doc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles three menu actions. Email and print need a created document whose last loaded estado
     * no longer starts with "5", and they send the text built by the last LoadDetalhesFobra; the
     * calculator action starts an installed calculator app.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id != R.id.action_calc) {
            if (id == R.id.action_email) {
                try {
                    if (pid.length()==0|| estado.toString().startsWith("5")) {
                        Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ",Toast.LENGTH_LONG).show();
                        return false;
                    }
                }catch(NullPointerException e)
                {
                    e.printStackTrace();
                }
                // The mail goes to the client address read in the header section, with sb as its
                // body, so it matches the most recent load rather than the screen's current
                // inputs.
                Intent email = new Intent(Intent.ACTION_SEND);

                email.putExtra(Intent.EXTRA_EMAIL, new String[]{cemail});


                email.putExtra(Intent.EXTRA_SUBJECT, "Guia de Transporte Emitida");
                email.putExtra(Intent.EXTRA_TEXT, sb.toString());

                //need this to prompts email client only
                email.setType("message/rfc822");

                startActivity(Intent.createChooser(email, "Contas Correio :"));
                return true;
            }

            if (id != R.id.action_imprimir) {
                return super.onOptionsItemSelected(item);
            }

            try {
                if (pid.length()==0|| estado.toString().startsWith("5")) {
                    Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
                    return false;
                }
            }catch(NullPointerException e)
            {
                e.printStackTrace();
            }

            // A device with no Bluetooth adapter ends the action without a message; a disabled
            // adapter shows a toast asking the user to turn it on.
            BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
            if(mBluetooth == null){
                return false;
            }
            if(!mBluetooth.isEnabled()){
                Toast.makeText(getApplicationContext(), "Deve ligar o Bluetooth. ", Toast.LENGTH_LONG).show();
                return false;
            }
            if (!LoginActivity.dbstrPrinter.startsWith("") && !LoginActivity.dbstrPrinter.startsWith("")
                    && LoginActivity.dbstrPrinter.contains(":")) {
                if (LoginActivity.dbstrPrinter.contains(":")) {
                    try {
                        SharedPref.saveActivePrinter(this,1);
                        String addressbt = LoginActivity.dbstrPrinter.toString();
                        MainScreenActivity.cab=sbprintercab;
                        MainScreenActivity.det=sbprinter;
                        MainScreenActivity.rod=sbprinterrod;
                        mPrnMng  =printerFactory.createPrnMng(this,addressbt,new TestPrinter(0,this,"","","",""
                                ,"12345678","","12:30","SHORT","LONG",0.0,0.0,"23","0",""));
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }else {
                mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
                if (!LoginActivity.dbstrPrinter.startsWith("") && LoginActivity.dbstrPrinter.startsWith("")) {
                    if (LoginActivity.dbstrPrinter.startsWith("")) {
                        mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
                    }
                } else {
                    mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);
                }
                int isConnected = mPrinter.open();

                if (isConnected == 0) {
                    final String str ="";
                    String strcab = str + "\n";
                    mPrinter.send(Funcoes.convertToASCII2(strcab));
                    mPrinter.setPrinter(4);
                    mPrinter.setPrinter(4);

                    /** Printing aligh center **/

                    mPrinter.setPrinter(10, 80);
                    mPrinter.send(new byte[]{});
                    mPrinter.send(Funcoes.convertToASCII2("   \n"));
                    mPrinter.send(new byte[]{});

                    // The body is the sbprinter text of the last load followed by four newlines,
                    // converted with Funcoes.convertToASCII2 before sending.
                    String strdet = sbprinter.toString()+ "\n\n\n\n";

                    byte[] bytstr = Funcoes.convertToASCII2(strdet);
                    mPrinter.send(bytstr);
                    mPrinter.setPrinter(4);

                    // The connection is closed after each successful print, so every print opens a
                    // new one.
                    mPrinter.close();
                    return true;
                } else if (isConnected == 2) {
                    Toast.makeText(getApplicationContext(), "Sem conexão á Impressora", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        // calculator action; a print that did not return above also ends up here
        ArrayList<HashMap<String, Object>> installApps = new ArrayList<HashMap<String, Object>>();
        // Looks for installed packages whose lowercased name contains "calcul" and launches the
        // first match; a package such as com.example.calculator would match. Finding one returns
        // true even when it has no launch intent.
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if(packageInfo.packageName.toString().toLowerCase().contains("calcul") ){
                HashMap<String, Object> app = new HashMap<String, Object>();
                app.put("appName", packageInfo.applicationInfo.loadLabel(pm));
                app.put("packageName", packageInfo.packageName);
                installApps.add(app);
            }

        }
        if ((installApps.size()>=1)) {
            Intent intent = pm.getLaunchIntentForPackage(installApps.get(0).get("packageName").toString());
            if (intent != null) {
                startActivity(intent);
            }
            return true;
        }
        Toast.makeText(getApplicationContext(), "Não existe calculadora no sistema", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Fills the article spinner from the local database. With filter text it matches profile
     * articles whose code or description contains that text. Without it, it matches articles whose
     * family code contains codigofamilia, so family "1" also matches "10" and "21". col is
     * "pidart" when the filter starts with a digit (e.g. "12A") and "artdcr" otherwise (e.g.
     * "BOLT").
     */
    private List<String> CarregaArtigos() {
        String col="artdcr";
        if ((pidart.length()>0)&&(TextUtils.isDigitsOnly(pidart.substring(0,1)))){
            col= "pidart";
        }
        if (pidart.length()>0) {
            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidart LIKE " + DatabaseUtils.sqlEscapeString("%" + pidart + "%") + " or artdcr LIKE " + DatabaseUtils.sqlEscapeString("%" + pidart + "%") + ")";
        }
        else{
            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and artfam LIKE " + DatabaseUtils.sqlEscapeString("%" + codigofamilia + "%");
        }
        List<String> list;
        List<String> listcod;
        // Flag 0 is passed to each db list call for a family listing and 1 for a text search,
        // together with col.
        if (pidart.length()==0) {
            list = db.getTagArtigos(col, 0);
            listcod = db.getTagCodArtigos(col, 0);
            db.getTagQntArtigos(col, 0);
        }else{
            list = db.getTagArtigos(col, 1);
            listcod = db.getTagCodArtigos(col, 1);
            db.getTagQntArtigos(col, 1);
        }
        // An empty result keeps the previous adapter, so a search with no matches leaves the old
        // articles listed and selectable.
        if (list.size() != 0) {

            stringartcod = listcod.toArray(new String[0]);
            stringartdes = list.toArray(new String[0]);

            spinnerart.setAdapter(new MyAdapterArt(this, R.layout.spinner2rows1image, stringartcod));

        }
        // Cleared so the next family selection searches by family instead of by the old filter
        // text.
        pidart="";
        return list;
    }

    /**
     * Local client search within the profile: name or ncom containing pidcli, or pidcli matched
     * with LIKE and no wildcards. The spinner keeps its old adapter when nothing matches; families
     * are reloaded afterwards in every case.
     */
    private List<String> CarregaClientes() {
        System.out.println(pidcli);

        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (name LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or ncom LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or pidcli LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(pidcli)) + ")  ";

        List<String> list = db.getTagClientes(1);
        List<String> listcod = db.getTagCodClientes(1);
        Log.d("",list.toString());
        Log.d("CScod",listcod.toString());
        if (list.size() != 0) {

            stringclides = list.toArray(new String[0]);
            stringclicod = listcod.toArray(new String[0]);

            spinnercli.setAdapter(new MyAdapterCli(this, R.layout.spinner2rows1image, stringclicod));

        }
        // Reloaded here so that, offline, the family spinner is refreshed each time the clients
        // are, including after every document load.
        CarregaFamilias();
        return list;
    }

    /**
     * Loads all families of the profile into the family spinner; an empty result leaves the
     * spinner unchanged.
     */
    private List<String> CarregaFamilias() {
        DatabaseHandler.myquery =  "dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
        List<String> list = db.getTagFamilias(0);
        List<String> listcod = db.getTagCodFamilias(0);
        if (list.size() != 0) {
            stringfamdes = list.toArray(new String[0]);
            stringfamcod = listcod.toArray(new String[0]);
            spinner.setAdapter(new MyAdapterFam(this, R.layout.spinner2rows1image, stringfamcod));

        }
        return list;
    }

    /**
     * Spinner adapter over stringartcod. Each row shows the code and description read by position
     * from the activity's current stringartcod and stringartdes fields, not from the adapter's own
     * data.
     */
    public class MyAdapterArt extends ArrayAdapter<String> {
        public MyAdapterArt(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a fresh row on every call without reusing convertView. Drawing the spinner's
         * selected position also stores its code and name in codigoartigo and nomeartigo; with
         * position 2 selected, for example, drawing row 2 sets codigoartigo to stringartcod[2].
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner2rows1image, parent, false);

            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.ref);
            main_text.setText(stringartcod[position]);
            if (position == spinnerart.getSelectedItemPosition()) codigoartigo = stringartcod[position];
            main_text = (TextView) mySpinner
                    .findViewById(R.id.descricao);
            main_text.setText(stringartdes[position]);
            if (position == spinnerart.getSelectedItemPosition()) nomeartigo = stringartdes[position];
            ImageView left_icon = (ImageView) mySpinner
                    .findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }

    }

    /**
     * Same scheme as MyAdapterArt for clients: drawing the selected row sets codigocliente and
     * nomecliente from stringclicod and stringclides, which NovaLinha and the offline price query
     * read.
     */
    public class MyAdapterCli extends ArrayAdapter<String> {
        public MyAdapterCli(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner2rows1image, parent, false);
            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.ref);
            main_text.setText(stringclicod[position]);
            if (position == spinnercli.getSelectedItemPosition()) codigocliente = stringclicod[position];
            main_text = (TextView) mySpinner
                    .findViewById(R.id.descricao);
            main_text.setText(stringclides[position]);
            if (position == spinnercli.getSelectedItemPosition()) nomecliente = stringclides[position];
            ImageView left_icon = (ImageView) mySpinner
                    .findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }

    }

    /**
     * Same scheme for families: drawing the selected row sets codigofamilia and nomefamilia, which
     * LoadArtigos and CarregaArtigos use as the family filter.
     */
    public class MyAdapterFam extends ArrayAdapter<String> {
        public MyAdapterFam(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner2rows1image, parent, false);

            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.ref);
            main_text.setText(stringfamcod[position]);
            if (position == spinner.getSelectedItemPosition()) codigofamilia = stringfamcod[position];
            main_text = (TextView) mySpinner
                    .findViewById(R.id.descricao);
            main_text.setText(stringfamdes[position]);
            if (position == spinner.getSelectedItemPosition()) nomefamilia = stringfamdes[position];
            ImageView left_icon = (ImageView) mySpinner
                    .findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }

    }

    /**
     * Background Async Task to Load all product by making HTTP Request
     * */
    class LoadArtigos extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            super.onPreExecute();
            pDialog = new ProgressDialog(DetalhesGuiaActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All products from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The selected family code is sent together with the company and database connection
            // values held in LoginActivity.
            params.add(new BasicNameValuePair("pifam", codigofamilia));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_all_products, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("Artigos: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Only success 1 is parsed. Each article adds its untrimmed name to ArrayArtigos
                // and its trimmed code and name to ArrayCod and ArrayDes, keeping the last two
                // index-aligned; a failed request leaves all three lists empty.
                if (success == 1) {
                    // products found
                    // Getting Array of Products
                    detalhes = null;
                    detalhes = json.getJSONArray(TAG_ARTIGOS);

                    // looping through All Products
                    for (int i = 0; i < detalhes.length(); i++) {
                        JSONObject c = detalhes.getJSONObject(i);

                        // Storing each json item in variable
                        String name = c.getString(TAG_NAME);
                        String pid = c.getString(TAG_PID);


                        ArrayArtigos.add(name);
                        pid = pid.trim();
                        String nome = name.trim();
                        ArrayCod.add(pid);
                        ArrayDes.add(nome);
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // Unlike CarregaArtigos, this replaces the adapter even when no article came
                    // back, which empties the article spinner. The lists are then renewed for the
                    // next load.
                    stringartcod =ArrayCod.toArray(new String[0]);
                    stringartdes=ArrayDes.toArray(new String[0]);
                    stringart=ArrayArtigos.toArray(new String[0]);

                    spinnerart.setAdapter(new MyAdapterArt(DetalhesGuiaActivity.this, R.layout.spinner2rows1image, stringartcod));

                    ArrayCod= new ArrayList<String>();
                    ArrayDes= new ArrayList<String>();
                    ArrayArtigos= new ArrayList<String>();
                }
            });

        }

    }

    /**
     * Posts pid and serie to url_finaliza_guia_dad. On success 1 it sets guardado and returns
     * result code 100 with the intent this activity was started with, and onPostExecute then
     * finishes the activity; otherwise a toast is shown and the screen stays open.
     */
    class FinalizaDoc extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DetalhesGuiaActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }


        protected String doInBackground(String... args) {
            // Reset before the request so that a JSON error or any other reply counts as failure.
            guardado = 0;
            try {

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pid", pid));
                params.add(new BasicNameValuePair("serie", LoginActivity.dbserie));
                params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
                params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
                params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
                params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
                params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

                Log.d("Pid : ", pid);
                // getting JSON Object
                JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_finaliza_guia_dad,
                        "POST", params);
                Log.d("Finaliza Guia ", json.toString());


                // check for success tag
                if (json.getInt(TAG_SUCCESS) == 1) {
                    guardado = 1;
                    Intent in = getIntent();
                    // send result code 100 to notify about product update
                    setResult(100, in);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            if (guardado==0){
                try {
                    Toast.makeText(getApplicationContext(), "Operação Cancelada, Possivelmente já integrado ", Toast.LENGTH_LONG).show();
                }catch(NullPointerException e)
                {
                    e.printStackTrace();
                }
                return;
            }
            finish();
        }

    }

    /**
     * Posts one line for the current document: article, client, price, cost, quantity, discount,
     * VAT data, note, serie and vendedor. A non-empty pidnovo from the server becomes pid, so a
     * guide opened with an empty pid gets its id from its first line.
     */
    class NovaLinha extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DetalhesGuiaActivity.this);
            pDialog.setMessage("Inserindo Linha..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }


        protected String doInBackground(String... args) {

            // Field values are read again at send time, so they include any edits made after
            // validation.
            String qnt = txtQnt.getText().toString();
            String prc = txtPrc.getText().toString();
            String custo = txtCusto.getText().toString();
            String desconto = txtDesconto.getText().toString();
            String nota = txtNota.getText().toString();
            Log.d("",""+prc);

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pid", pid));
            params.add(new BasicNameValuePair("ivaencomenda", LoginActivity.ivaencomenda.trim()));

            params.add(new BasicNameValuePair("codigoartigo", codigoartigo));
            params.add(new BasicNameValuePair("nomeartigo", nomeartigo));
            params.add(new BasicNameValuePair("codigocliente", codigocliente));
            params.add(new BasicNameValuePair("nomecliente", nomecliente));
            params.add(new BasicNameValuePair("prc", prc));
            params.add(new BasicNameValuePair("custo", custo));
            params.add(new BasicNameValuePair("qnt", qnt));
            params.add(new BasicNameValuePair("dsc", desconto));

            // The VAT values come from the last LoadPrc run and stay empty if no online price
            // lookup has happened.
            params.add(new BasicNameValuePair("iva", artivacod));
            params.add(new BasicNameValuePair("ivatax", artivatax));
            params.add(new BasicNameValuePair("ivaseq", artivaseq));

            params.add(new BasicNameValuePair("nota", nota));

            params.add(new BasicNameValuePair("serie", LoginActivity.dbserie));
            params.add(new BasicNameValuePair("vendedor", LoginActivity.dbvendedor));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
            // getting JSON Object
            // Note that create product url accepts POST method
            json = jParser.makeHttpRequest(MainScreenActivity.url_create_linha_guia_dad,
                    "POST", params);


            // check log cat for response
            Log.d("Create Response", json.toString());

            // check for success tag
            if (json.has(TAG_SUCCESS)) {
                // Without a success key guardado keeps its earlier value, but onPostExecute then
                // ignores it and shows the not-integrated toast.
                try {
                    if (json.getInt(TAG_SUCCESS) == 1) {
                        guardado = 1;
                        pidnovo = json.getString(TAG_PIDNOVO);
                        if (pidnovo.length()!=0)
                           { pid = pidnovo;
                        Log.d("Pid novo",pid);}
                    } else {
                        // failed to update product
                        guardado = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // The presence of the success key, not guardado, chooses between the result handling
            // and the not-integrated toast.
            if (json.has(TAG_SUCCESS)){
                Log.d("Pid apos criar linha", pid);

                if (guardado==0){
                    try {
                        Toast.makeText(getApplicationContext(), "Operação Cancelada, Documento já finalizado ou Documento anterior por finalizar", Toast.LENGTH_LONG).show();
                        return;
                    }catch(NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }

                // pid is still empty only when the guide started without one and the server
                // returned no pidnovo; the screen then closes. Otherwise price and note are
                // cleared for the next line and the document reloads with carrega 2.
                if (pid.length()==0){
                    finish();
                }else {
                    DetalhesFobra= null;
                    DetalhesFobra = new ArrayList<HashMap<String, String>>();
                    txtPrc.setText("");
                    txtNota.setText("");
                    carrega = 2;
                    new LoadDetalhesFobra().execute();
                }
            }else{
                Toast.makeText(getApplicationContext(), "Linha não integrada, Documento anterior por finalizar.", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Posts pid and pidlin to delete one line. On success 1 it keeps the returned pidnovo and sets
     * result code 100; onPostExecute closes the screen when pidnovo is empty and otherwise reloads
     * the document.
     */
    class DeleteLinha extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DetalhesGuiaActivity.this);
            pDialog.setMessage("Apagando linha...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Deleting product
         * */
        protected String doInBackground(String... args) {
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
                // getting JSON Object
                JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_delete_lin_product_dad,
                        "POST", params);
                Log.d("Delete Product from lin from dad", json.toString());
                // check for success tag
                if (json.getInt(TAG_SUCCESS) == 1) {
                     pidnovo = json.getString(TAG_PIDNOVO);
                    // send result code 100 to notify about product deletion
                    Intent in = getIntent();
                    setResult(100, in);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once product deleted
            pDialog.dismiss();
            DetalhesFobra= null;
            DetalhesFobra = new ArrayList<HashMap<String, String>>();
            carrega = 2;
            if (pidnovo.length()==0){
                finish();
                return;
            }
            new LoadDetalhesFobra().execute();

        }

    }

    /**
     * Background Async Task to Load complete product by making HTTP Request
     */
    class LoadPrc extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress bar Dialog
         */
        @Override
        protected void onPreExecute() {
            // A cancelable dialog is shown while the price of codigoartigo is fetched together
            // with the trimmed ivaencomenda value as the encomenda parameter.
            super.onPreExecute();
            pDialog = new ProgressDialog(DetalhesGuiaActivity.this);
            pDialog.setMessage("A Carregar Preço...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Getting product details in background thread
         */
        protected String doInBackground(String... params) {

            try {
                // Building Parameters
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("pid", codigoartigo));
                param.add(new BasicNameValuePair("encomenda", LoginActivity.ivaencomenda.trim()));
                param.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
                param.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
                param.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
                param.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
                param.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

                JSONParser jsonParser = new JSONParser();


                // getting product details by making HTTP request
                // Note that product details url will use GET request
                            JSONObject json = jsonParser.makeHttpRequest(
                                    MainScreenActivity.url_product_details, "GET", param);
                          Log.d("Preço", json.toString());

                // check json success tag
                if (json.getInt(TAG_SUCCESS) == 1) {
                    // successfully received product details
                    JSONArray productObj = json.getJSONArray(TAG_PRODUCT); // JSON Array

                    // get first product object from JSON Array
                    final JSONObject product = productObj.getJSONObject(0);

                    // updating UI from Background Thread
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

            // The fields are bound again on the UI thread, which is where txtCusto is first
            // assigned online. Each value is read in its own try, so a missing key skips only that
            // field and the others are still filled.
            txtPrc = (EditText) findViewById(R.id.inputprc);
            txtCusto = (EditText) findViewById(R.id.inputcst);
            txtDesconto = (EditText) findViewById(R.id.inputdsc);
                            // display product data in EditText
                            try {
                                txtRef.setText(product.getString(TAG_PID));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                txtPrc.setText(product.getString(TAG_PRICE));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            try {
                                txtCusto.setText(product.getString(TAG_CUSTO));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                txtDesconto.setText(product.getString("dsc"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                artivacod = "";
                                artivacod = product.getString("iva");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                artivatax = "";
                                artivatax = product.getString("ivatax");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                artivaseq = "";
                                artivaseq = product.getString("ivaseq");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }


            }catch(JSONException e1)
            {
                e1.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress bar dialog
         * *
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details
            pDialog.dismiss();
        }
    }

    /**
     * Background Async Task to Load all product by making HTTP Request
     * */
    class LoadDetalhesFobra extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // One GET brings up to three sections, and each is parsed independently of the others.
            // Callers set carrega and assign a fresh DetalhesFobra before starting it, and the
            // dialog cannot be cancelled.
            super.onPreExecute();
            pDialog = new ProgressDialog(DetalhesGuiaActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All products from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if(LoginActivity.dboffline.startsWith("1")) {
                offline="offline";
            }
            // offline, pidcli and pid select what the server returns; pidcli carries either the
            // intent's client or the text typed in the client filter.
            params.add(new BasicNameValuePair("offline", offline));
            params.add(new BasicNameValuePair("pidcli",pidcli));
            params.add(new BasicNameValuePair("pid", pid));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
            json = null;
            // getting JSON string from URL
            json = jParser.makeHttpRequest(MainScreenActivity.url_all_detalhesguia, "GET", params);

             // All output text is rebuilt on every run, so the email and print actions only ever
             // show the latest load.
             sb = new StringBuilder();
             sbprinter = new StringBuilder();
             sbprintercab = new StringBuilder();
             sbprinterrod = new StringBuilder();
            // Check your log cat for JSON reponse
            Log.d("Detalhes da Encomenda: ", json.toString());

            try {
                // Reset first so that a response without success3 counts as failure in
                // onPostExecute.
                success = 0;
                success = json.getInt(TAG_SUCCESS3);

                // The client header section is read when success3 is 1 and carrega is 0 or 2. For
                // each row the header fields are overwritten, and the code and trimmed name are
                // appended to ArrayCod and ArrayDes. A company, client and document block is
                // appended to both sb and sbprinter, so several rows would give several header
                // blocks.
                if (success == 1&&(carrega==0||carrega==2)) {
                    // Getting Array of clients
                    detalhes = null;
                    detalhes = json.getJSONArray(TAG_CLIENTES);

                    for (int i = 0; i < detalhes.length(); i++) {
                        JSONObject c = detalhes.getJSONObject(i);

                        // Storing each json item in variable
                   String clicod = c.getString(TAG_CLICOD);
                        String nomecli = c.getString(TAG_CLI);
                        dadtot = c.getString(TAG_SUMTOT);
                        datadoc = c.getString(TAG_DATADOC);
                        String numdoc = c.getString(TAG_NUMDOC);
                        String dcr = c.getString(TAG_DCR);
                        dadrsa = c.getString(TAG_DADRSA);

                        String climor = c.getString(TAG_CLIMOR);
                        String clicon = c.getString(TAG_CLICON);
                        cemail = c.getString(TAG_EMAIL);//pode nao ter email
                        dadiva = c.getString(TAG_DADIVA);
                        dadtti = c.getString(TAG_DADTTI);
                        dadcrg = c.getString(TAG_DADCRG);
                        daddes = c.getString(TAG_DADDES);
                        dadhrc = c.getString(TAG_DADHRC);
                        ArrayClientes.add(nomecli);
                        clicod = clicod.trim();
                        String nome = nomecli.trim();
                        ArrayCod.add(clicod);
                        ArrayDes.add(nome);

                        // The company block comes from LoginActivity's company fields and is
                        // followed by the client's name, climor and clicon.
                        sb.append(LoginActivity.empnome).append("\n");
                        sb.append(LoginActivity.empmorada).append("\n");
                        sb.append(LoginActivity.empcodpostal).append("\n");
                        sb.append("").append(LoginActivity.empcontrib).append("\n");
                        sb.append("").append(LoginActivity.emptelefone).append("\n");
                        sb.append("Email: ").append(LoginActivity.empemail).append("\n");
                        sb.append("\n\n");
                        sb.append("Exmo.(s)");
                        sb.append("\n\n");
                        sb.append(nomecli);
                        sb.append("\n");
                        sb.append(climor);
                        sb.append("\n");
                        sb.append("").append(clicon);
                        sb.append("\n");
                        sb.append("\n");

                        // The printer copy repeats the email copy with extra blank lines around
                        // the client block.
                        sbprinter.append(LoginActivity.empnome).append("\n");
                        sbprinter.append(LoginActivity.empmorada).append("\n");
                        sbprinter.append(LoginActivity.empcodpostal).append("\n");
                        sbprinter.append("").append(LoginActivity.empcontrib).append("\n");
                        sbprinter.append("").append(LoginActivity.emptelefone).append("\n");
                        sbprinter.append("Email: ").append(LoginActivity.empemail).append("\n");
                        sbprinter.append("\n\n");
                        sbprinter.append("Exmo.(s)");
                        sbprinter.append("\n\n");
                        sbprinter.append(nomecli);
                        sbprinter.append("\n");
                        sbprinter.append(climor);
                        sbprinter.append("\n");
                        sbprinter.append("").append(clicon);
                        sbprinter.append("\n\n");
                        sbprinter.append("\n\n");
                        sb.append("\n");
                        sb.append("\n");
                        sb.append("DATA:").append("     ").append(datadoc).append("\n");
                        sb.append("Guia de Transporte N.:").append("    ").append(numdoc);
                        sb.append("\n\n");
                        sb.append("").append(dcr);
                        sb.append("\n\n");
                        sb.append(dadrsa).append(" - Processado por programa 3bcWin");
                        sb.append("\n\n");
                        sb.append("");
                        // Column header for the line table. The email version pads the Artigo
                        // column wider than the printer version written further down.
                        sb.append("Artigo                    Qnt   Preco  Dsc   Total");
                        sb.append("");


                        sbprinter.append("\n");
                        sbprinter.append("\n");
                        sbprinter.append("DATA:").append("     ").append(datadoc).append("\n");
                        sbprinter.append("Guia de Transporte N.:").append("    ").append(numdoc);
                        sbprinter.append("\n\n");
                        sbprinter.append("").append(dcr);
                        sbprinter.append("\n\n");
                        sbprinter.append(dadrsa).append(" - Processado por programa 3bcWin");
                        sbprinter.append("\n\n");
                        sbprinter.append("");
                        sbprinter.append("Artigo               Qnt   Preco  Dsc   Total");
                        sbprinter.append("");


                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The line section is read when success is 1: each line becomes a list row and a
                // fixed-width text row in both builders.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    detalhes = null;
                    // Getting Array of document lines
                    detalhes = json.getJSONArray(TAG_DETALHES);

                    for (int i = 0; i < detalhes.length(); i++) {
                        JSONObject c = detalhes.getJSONObject(i);

                        // Storing each json item in variable
                        String pdoc = c.getString(TAG_PID);
                        String pidlin = c.getString(TAG_PIDLIN);
                        String ref = c.getString(TAG_REF);
                        String dcr = c.getString(TAG_DCR);
                        String qnt = c.getString(TAG_QNT);
                        String punit = c.getString(TAG_PUNIT);
                        String dsc = c.getString(TAG_DSC);
                        String lintot = c.getString(TAG_LINTOT);
                        estado = c.getString(TAG_ESTADO);
                        if (estado.toString().trim().startsWith("5")){edicao=1;}else{edicao=0;}

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_PID, pdoc);
                        map.put(TAG_PIDLIN, pidlin);
                        map.put(TAG_REF,ref );
                        map.put(TAG_DCR, dcr);
                        map.put(TAG_QNT, qnt);
                        map.put(TAG_PUNIT, punit);
                        map.put(TAG_DSC, dsc);
                        map.put(TAG_LINTOT, lintot);
                        map.put(TAG_ESTADO, estado);
                        // adding HashList to ArrayList
                        DetalhesFobra.add(map);
                        // Text rows start with a description of at most 16 characters, followed by
                        // right-aligned numeric columns.
                        if (dcr.length()>16){
                            subdcr=dcr.substring(0,16);
                        }else{
                            subdcr=dcr;
                        }
                        // Left padding with spaces right-aligns the columns at widths 6, 8, 5 and
                        // 8: qnt "3" becomes five spaces then "3", and punit "12.50" becomes "
                        // 12.50". Longer values are kept whole, which pushes later columns to the
                        // right.
                        while(qnt.length()<6){qnt=" "+qnt;}
                        while(punit.length()<8){punit=" "+punit;}
                        while(dsc.length()<5){dsc=" "+dsc;}
                        while(lintot.length()<8){lintot=" "+lintot;}
                        sb.append("\n");

                        sb.append(subdcr).append(qnt).append(punit).append(dsc).append(lintot);
                        sb.append("\n");
                        sbprinter.append("\n");
                        sbprinter.append(subdcr).append(qnt).append(punit).append(dsc).append(lintot);
                        sbprinter.append("\n");
                    }
                    sb.append("");
                    sb.append("\n");
                    // The footer uses the header values from the client section, so it shows the
                    // totals and load data of the last client row parsed.
                    sb.append("Total Iliquido:         ").append(dadtti).append("   Euros").append("\n");
                    sb.append("Total do iva  :         ").append(dadiva).append("   Euros").append("\n");
                    sb.append("Total do Doc. :         ").append(dadtot).append("   Euros").append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("Data de Carga:").append(datadoc).append("   Hora:").append(dadhrc).append("\n");
                    sb.append("Carga   :").append(dadcrg).append("").append("\n");
                    sb.append("Descarga:").append(daddes).append("").append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("   ------------------------------");
                    sb.append("\n");
                    sb.append("            Assinatura");
                    sb.append("\n");
                    sb.append("\n");

                    sbprinter.append("");
                    sbprinter.append("\n\n");
                    // The printer footer repeats the email footer with wider label padding and
                    // doubled blank lines.
                    sbprinter.append("Total Iliquido:               ").append(dadtti).append("   Euros").append("\n");
                    sbprinter.append("Total do iva  :               ").append(dadiva).append("   Euros").append("\n");
                    sbprinter.append("Total do Doc. :               ").append(dadtot).append("   Euros").append("\n");
                    sbprinter.append("\n\n");
                    sbprinter.append("\n\n");
                    sbprinter.append("Data de Carga:").append(datadoc).append("   Hora:").append(dadhrc).append("\n");
                    sbprinter.append("Carga   :").append(dadcrg).append("").append("\n");
                    sbprinter.append("Descarga:").append(daddes).append("").append("\n");
                    sbprinter.append("\n\n");
                    sbprinter.append("\n\n");
                    sbprinter.append("\n\n");
                    sbprinter.append("   ------------------------------");
                    sbprinter.append("\n\n");
                    sbprinter.append("            Assinatura");
                    sbprinter.append("\n\n");
                    sbprinter.append("\n\n");
                    sbprinter.append("\n\n");


                }

            } catch(JSONException e)
            {
                e.printStackTrace();
            }

            try {
                // Family section: families are parsed only on the first load (carrega 0), and any
                // response with success2 1 then moves carrega to 1.
                if (json.getInt(TAG_SUCCESS2) == 1) {

                    if (carrega == 0) {
                        // Getting Array of families
                        detalhes = null;
                        detalhes = json.getJSONArray(TAG_FAMILIAS);

                        for (int i = 0; i < detalhes.length(); i++) {
                            JSONObject c = detalhes.getJSONObject(i);

                            // Storing each json item in variable
                            String nome = c.getString(TAG_NAME);
                            String cod = c.getString("pidfam");


                            ArrayFamilias.add(nome);

                            ArrayFamCod.add(cod);
                            ArrayFamDes.add(nome);
                        }
                    }
                    carrega=1;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            if (json.has(TAG_SUCCESS)&&success==1) {
            // The UI is rebuilt only when the response has a success key and success3 was 1; with
            // success3 0 even the lines parsed above are not shown.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Offline, clients and families come from the local database through
                    // CarregaClientes. Online, they come from the arrays filled in doInBackground.
                    if (LoginActivity.dboffline.startsWith("1")) {
                        CarregaClientes();
                    } else {

            /**
             * Updating parsed JSON data into ListView
             * */

                        stringclicod = ArrayCod.toArray(new String[0]);
                        // ArrayCod and ArrayDes hold client rows at this point; they become the
                        // client spinner arrays and are then renewed, so LoadArtigos or the next
                        // load starts from empty lists.
                        stringclides = ArrayDes.toArray(new String[0]);
                        stringcli = ArrayClientes.toArray(new String[0]);

                        spinnercli.setAdapter(new MyAdapterCli(DetalhesGuiaActivity.this, R.layout.spinner2rows1image, stringclicod));

                        ArrayCod = new ArrayList<String>();
                        ArrayDes = new ArrayList<String>();
                        ArrayClientes = new ArrayList<String>();

                        // as famílias só vêm na primeira carga: as seguintes mantêm a lista
                        if (ArrayFamCod.size() > 0) {
                        stringfamcod = ArrayFamCod.toArray(new String[0]);
                        stringfamdes = ArrayFamDes.toArray(new String[0]);
                        stringfam = ArrayFamilias.toArray(new String[0]);

                        spinner.setAdapter(new MyAdapterFam(DetalhesGuiaActivity.this, R.layout.spinner2rows1image, stringfamcod));
                        }

                        ArrayFamCod = new ArrayList<String>();
                        ArrayFamDes = new ArrayList<String>();
                        ArrayFamilias = new ArrayList<String>();
                        }

                 // The list adapter maps each row's nine keys onto the matching views of
                 // list_detalhe_documentos, including pidlin and estado, which the item click
                 // handler reads back from the row view.
                 adapter = new ListAdapter2Cor(
                                DetalhesGuiaActivity.this, DetalhesFobra,
                                R.layout.list_detalhe_documentos, new String[]{TAG_PID,TAG_PIDLIN,TAG_REF,TAG_DCR,TAG_QNT,TAG_PUNIT,TAG_DSC,TAG_LINTOT,TAG_ESTADO},
                                new int[]{R.id.pid,R.id.pidlin,R.id.ref,R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc,R.id.lintot,R.id.estado});

                        // updating listview
                        setListAdapter(adapter);


                }
            });
            } else {
                // Shown whenever the success key is missing or success3 was not 1.
                Toast.makeText(getApplicationContext(), "Não Consegui Conectar ao Servidor", Toast.LENGTH_LONG).show();
            }
            //  controlos finais
            if (edicao==0){
                // The buttons are hidden once the last loaded line is no longer editable; nothing
                // in this class makes them visible again.
                btnInserelinha.setVisibility(View.INVISIBLE);
                btnFinalizar.setVisibility(View.INVISIBLE);
            }
        }

    }

}
