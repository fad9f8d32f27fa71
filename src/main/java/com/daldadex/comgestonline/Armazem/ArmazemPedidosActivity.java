/*
 * Records warehouse stock movements for a picking order, either straight to the server or queued
 * on the device for a later batch upload. Choosing a store in the spinner (filled by LoadLojasSQL)
 * loads that store's needed products into lv2 through LoadNecessidadesSQL. Scanning or typing a
 * product code fills the form and loads its stock locations into lv1 through LoadLocalStocksSQL.
 * The number pad sets the quantity and clicks btnLanca, which validates the line and either stores
 * it locally with estado 9 or sends it to the server and keeps a temporary local copy. In offline
 * mode btnEnvia loads the pending rows into the shared cursor and EnviaMovimentoSQL sends them as
 * one committed JDBC batch.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Most state lives in package-private fields shared by the listeners and the AsyncTasks, so a
 * value set by one handler (qntant, artigo, descricao, caixa, chaveloj, Lista1, Lista2,
 * statusMessage) is read later by another.
 */
public class ArmazemPedidosActivity extends AppCompatActivity {
    private static final String TAG_SUCCESS = "success";

    /**
     * Form fields for one movement line; btnLanca reads all of them and clears them after a line
     * is recorded.
     */
    EditText inputCod, inputLote, inputValidade, inputOrigem, inputDestino, inputQnt, inputPik;
    ResultSet resultSet;
    Button btnLanca, btnEnvia;
    /**
     * Local database helper. Several of its calls below come right after an assignment to the
     * static DatabaseHandler.myquery, which carries the filter or profile for that call.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    String myquery, dataanalise;
    /**
     * Date-picker target selector; only the value 1 is handled by ondate, and nothing in this
     * class changes it.
     */
    int dt = 1;
    /**
     * qntant holds the known stock of the current line as text and gates btnLanca. artigo,
     * descricao and caixa describe the chosen product. chaveloj is the selected store label, and
     * auto is "1" when that label contains "(A)".
     */
    String artigo = "", cbarras = "", qntant = "0", caixa = "", descricao = "", pikid = "", chaveloj = "", auto = "0", pikok = "0";
    Statement statement;
    /**
     * Becomes 1 after the spinner's first selection callback, so the automatic selection made when
     * the adapter is attached does not start a needs load.
     */
    int init = 0;
    int icab, ilin;
    int guardado;
    String lin, cab;
    String local;
    String statusMessage;
    Spinner lista;
    SqlConnectionClass connectionClass;

    /**
     * Connection used only by EnviaMovimentoSQL: opened in onPreExecute and closed at the end of
     * doInBackground.
     */
    Connection con;
    private ProgressDialog pDialog;
    /**
     * Held only while a document is being sent; pullWakeLock acquires it and
     * EnviaMovimentoSQL.onPostExecute releases it.
     */
    protected PowerManager.WakeLock mWakeLock;

    JSONParser jsonParser = new JSONParser();
    Cursor cursor = null;
    ListView lv1, lv2;
    int linha = 0;
    String tipo = "PLOJA";
    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Stock locations of the scanned product, filled by LoadLocalStocksSQL and shown in lv1.
     */
    ArrayList<HashMap<String, String>> Lista1 = new ArrayList<>();
    /**
     * Needed products of the selected store, filled by LoadNecessidadesSQL and shown in lv2; a
     * recorded line removes its first matching entry.
     */
    ArrayList<HashMap<String, String>> Lista2 = new ArrayList<>();
    /**
     * Store labels for the spinner, filled by LoadLojasSQL.
     */
    List<String> ArrayID = new ArrayList<>();
    /**
     * Column values passed to the local insert calls in btnLanca; it is rebuilt for every recorded
     * line.
     */
    HashMap<String, String> queryValues;
    PreparedStatement preparedStatement;
    ListAdapter2Cor adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_pedidos);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pikoffline));
        setSupportActionBar(toolbar);
        if (getString(R.string.app_name).startsWith("3bc")) {
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        inputCod = (EditText) findViewById(R.id.inputCod);
        inputLote = (EditText) findViewById(R.id.inputLote);
        inputValidade = (EditText) findViewById(R.id.inputValidade);
        inputOrigem = (EditText) findViewById(R.id.inputOrigem);
        inputDestino = (EditText) findViewById(R.id.inputDestino);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputPik = (EditText) findViewById(R.id.inputPik);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        lista = (Spinner) findViewById(R.id.lista);
        lv1 = (ListView) findViewById(R.id.list1);
        lv2 = (ListView) findViewById(R.id.list2);
        // Analysis date as yyyy-MM-dd. It is sent with the needs query, and showDatePicker reads
        // it back by fixed character positions, so the format must stay exact.
        dataanalise = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Destination defaults to "CS" and cannot take focus; btnLanca resets it to the same value
        // after each line.
        inputDestino.setText("CS");
        inputDestino.setFocusable(false);
        inputLote.setClickable(false);
        lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The first callback only sets init. Later selections with a label longer than 5
                // characters take characters 2 to 3 as the store key; for example, "L 07 Porto
                // (A)" gives "07" and auto "1".
                if (init == 1) {
                    chaveloj = lista.getSelectedItem().toString().trim();
                    if (chaveloj.length() > 5) {
                        inputPik.setText(lista.getSelectedItem().toString().trim().substring(2, 4).trim());
                        auto = chaveloj.contains("(A)") ? "1" : "0";
                        new LoadNecessidadesSQL().execute();
                    }
                } else {
                    init = 1;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        inputPik.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates the pick ID only when the field loses focus and is not empty.
                if (hasFocus || inputPik.getText().toString().trim().length() <= 0)
                    return;
                // validar se o pick exixte
                String id = "0";
                if (inputPik.getText().toString().trim() != "0") {
                    connectionClass = new SqlConnectionClass();
                    Connection con = null;
                    try {
                        // The server check runs on the calling thread and fills statusMessage on
                        // any failure; the decision below uses only id, pikok and the field text.
                        con = connectionClass.CONN(); // Connect to database
                        if (con == null) {
                            statusMessage = "Erro ao ligar ao server";
                        } else {
                            // Only the connector prefix "3bcsql" gets a query that binds a
                            // parameter; the other prefixes use the fixed text assigned here with
                            // no bound values.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "select top 1 lin_num as pikid from ficpdt where lin_num = ? ";
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            }
                            Log.e("Query", SqlConnectionClass.sqlquery);
                            preparedStatement = null;
                            preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                preparedStatement.setString(1, inputPik.getText().toString().trim());
                            }
                            resultSet = null;
                            resultSet = preparedStatement.executeQuery();
                            // Row existence is decided per connector. The MySQL prefixes probe
                            // with next() and step back so that the later next() lands on the
                            // first row; the others use the driver's fetch size as the indicator.
                            int existe = 0;
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                if (resultSet.next()) {
                                    existe = 1;
                                    resultSet.previous();
                                }
                            } else {
                                existe = resultSet.getFetchSize();
                            }
                            if (existe != 0) {
                                // encontrado
                                resultSet.next();
                                try {
                                    // id is replaced only when a matching row is read, so a found
                                    // pick ID leads to the "already in use" message below.
                                    id = resultSet.getString("pikid").trim();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                statusMessage = "Picking não existe";
                            }
                            resultSet.close();
                            preparedStatement.close();
                            con.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Closes the shared resultSet and preparedStatement together with this
                        // connection after any failure during the lookup.
                        fechaLigacao(con);
                        statusMessage = "Picking não existe..";
                    }
                }
                // An empty field, pikok equal to "F", or an ID found on the server blocks the
                // pick. Otherwise the ID is kept in pikid and the recent local movements are
                // reloaded into lv1.
                if (inputPik.getText().toString().trim().length() == 0 || pikok == "F" || id != "0") {
                    statusMessage = "Picking ID já está a ser usado no ERP.";
                    Mensagem();
                } else {
                    pikid = inputPik.getText().toString().trim();
                    CarregaUltimasLinhas();
                }
            }
        });
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Handles a scan or typed code once the field loses focus with text in it.
                if (hasFocus || inputCod.getText().toString().trim().length() <= 0) {
                    return;
                }
                // Strips scanner control characters before the GS1 parse; the cleaned text is
                // written back so that the matching below compares against it.
                String leitura = AppStatus.removeScanchr(inputCod.getText().toString().trim());
                inputCod.setText(leitura);
                // The parse result is read through the static GS1Code128Data.data map, with form
                // feed as the field separator. AI 01 or 02 gives the code, 10 or 230 the lot, and
                // 17 the expiry. When both keys of a pair are present, the later check wins, so 02
                // overrides 01 and 230 overrides 10.
                new GS1Code128Data(leitura, '\f');
                if (GS1Code128Data.data.containsKey("01"))
                    inputCod.setText(GS1Code128Data.data.get("01"));
                if (GS1Code128Data.data.containsKey("02"))
                    inputCod.setText(GS1Code128Data.data.get("02"));
                if (GS1Code128Data.data.containsKey("10"))
                    inputLote.setText(GS1Code128Data.data.get("10"));
                if (GS1Code128Data.data.containsKey("230"))
                    inputLote.setText(GS1Code128Data.data.get("230"));
                if (GS1Code128Data.data.containsKey("17"))
                    inputValidade.setText(GS1Code128Data.data.get("17"));
                // If the code matches a needed product of the selected store, that need's
                // quantity, location and lot fill the form. The number pad then opens, and its
                // confirm goes straight to btnLanca.
                for (HashMap<String, String> item : Lista2) {
                    if (inputCod.getText().toString().trim().equals(Objects.requireNonNull(item.get("stkref")).trim())) {
                        inputQnt.setText(item.get("stkqnt"));
                        inputOrigem.setText(item.get("stkloc"));
                        inputLote.setText(item.get("stklot"));
                        // Marks the stock as known and large, so the origin and destination
                        // lookups are skipped and the stock check in btnLanca passes for
                        // quantities up to 10000.
                        qntant = "10000";
                        artigo = inputCod.getText().toString();
                        descricao = item.get("stkdcr");
                        caixa = item.get("stkcxa");
                        tecladonumerico();
                        break;
                    }
                }
                // The stock-location load runs even after a needs match and replaces the contents
                // of lv1 with the product's locations.
                if (AppStatus.getInstance(ArmazemPedidosActivity.this).isServerAvailable()) {
                    new LoadLocalStocksSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
                }
            }
        });
        inputLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        inputOrigem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Looks up the stock for the typed code at the typed origin when the field loses
                // focus. A non-empty qntant is required for the parse below, so an empty value is
                // reset to "0" first.
                if (hasFocus) {
                    return;
                }
                if (qntant.length() == 0) {
                    qntant = "0";
                }
                // Stock already known, for example "10000" after choosing a list row, skips the
                // server lookup.
                if (Float.parseFloat(qntant.trim()) > 0)
                    return;
                //existe ou nao a origem
                connectionClass = new SqlConnectionClass();
                Connection con = null;
                try {
                    con = connectionClass.CONN(); // Connect to database
                    if (con == null) {
                        statusMessage = "Erro ao ligar ao server";
                    } else {
                        // The padding is removed again by the trim() calls before binding; for
                        // example, "%-15s" turns "ABC" into "ABC" followed by 12 spaces, which
                        // trims back to "ABC".
                        String codigo = String.format("%-15s", inputCod.getText().toString().trim());
                        String landest = String.format("%10s", inputOrigem.getText().toString().trim());
                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                            SqlConnectionClass.sqlquery = "XXX";
                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            SqlConnectionClass.sqlquery = "select artigo as stkref,local as stkloc, quantidade as stkqnt,Lote as stklot,validade as stkval,'' as estado from ArmazemStk where artigo = ? and local = ? ";
                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                            SqlConnectionClass.sqlquery = "XXX";
                        } else if (LoginActivity.dbconnector.startsWith("phc")) {
                            SqlConnectionClass.sqlquery = "XXX";
                        }
                        Log.e("Query", SqlConnectionClass.sqlquery);
                        preparedStatement = null;
                        preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                        if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            preparedStatement.setString(1, codigo.trim());
                            preparedStatement.setString(2, landest.trim());
                        }
                        resultSet = null;
                        resultSet = preparedStatement.executeQuery();
                        int existe = 0;
                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                            if (resultSet.next()) {
                                existe = 1;
                                resultSet.previous();
                            }
                        } else {
                            existe = resultSet.getFetchSize();
                        }
                        if (existe != 0) {
                            // encontrado
                            resultSet.next();
                            try {
                                // The stock quantity at that location becomes qntant, which
                                // btnLanca later compares with the requested quantity.
                                qntant = resultSet.getString("stkqnt").trim();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            statusMessage = "Artigo não encontrado no local";
                        }
                        resultSet.close();
                        preparedStatement.close();
                        con.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fechaLigacao(con);
                    statusMessage = "Artigo não encontrado ..";
                }
                // qntant still 0 means the lookup failed or found no stock, so the user is told.
                // In offline mode the OK button of Mensagem also closes the screen.
                if (Float.parseFloat(qntant.trim()) == 0) {
                    statusMessage = "Produto não existe no armazem indicado.";
                    Mensagem();
                }
            }
        });
        inputDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus with no known stock, resolves the destination by EAN
                // or key (LIKE match) and replaces the text with the key found.
                if (hasFocus) {
                } else {
                    if (qntant.isEmpty()) {
                        qntant = "0";
                    }
                    Log.e("pp", qntant);
                    if (Float.parseFloat(qntant.trim()) > 0)
                        return;
                    // Reset so that a failed lookup leaves it empty and triggers the "Local não
                    // encontrado." message below.
                    local = "";
                    connectionClass = new SqlConnectionClass();
                    Connection con = null;
                    try {
                        con = connectionClass.CONN(); // Connect to database
                        if (con == null) {
                            statusMessage = "Erro ao ligar ao server";
                        } else {
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "select chave from armazem where EAN like ? or CHAVE like ? ";
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            }
                            Log.e("Query", SqlConnectionClass.sqlquery);
                            preparedStatement = null;
                            preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                preparedStatement.setString(1, inputDestino.getText().toString().trim());
                                preparedStatement.setString(2, inputDestino.getText().toString().trim());
                            }
                            resultSet = null;
                            resultSet = preparedStatement.executeQuery();
                            int existe = 0;
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                if (resultSet.next()) {
                                    existe = 1;
                                    resultSet.previous();
                                }
                            } else {
                                existe = resultSet.getFetchSize();
                            }
                            if (existe != 0) {
                                // encontrado
                                resultSet.next();
                                try {
                                    local = resultSet.getString("chave").trim();
                                    inputDestino.setText(local);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                statusMessage = "Local não encontrado";
                            }
                            resultSet.close();
                            preparedStatement.close();
                            con.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fechaLigacao(con);
                        statusMessage = "Local não encontrado ..";
                    }
                    if (local.length() == 0) {
                        statusMessage = "Local não encontrado.";
                        Mensagem();
                    }
                }
            }
        });
        inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                if (inputQnt.getText().toString().trim().length() <= 0) {
                    return;
                }
                // Accepts a comma as decimal separator; for example, "2,5" becomes 2.5, which is
                // positive, so the number pad opens. Empty or zero input leaves the field as it
                // is.
                float qnt = Float.parseFloat(inputQnt.getText().toString().trim().replace(",", ".")) > 0 ? 1 : 0;
                if (qnt == 0) {
                    return;
                }
                tecladonumerico();
            }
        });
        // Checks the inputs in order and stops at the first missing one. Then it checks stock,
        // records the line locally (offline) or on the server plus a local temporary copy
        // (online), clears the form and refreshes both lists.
        btnLanca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Verifica todos os inputs
                try {
                    if (inputPik.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza o PIK ID", Toast.LENGTH_LONG).show();
                        inputCod.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    // The pick ID may have at most 6 characters.
                    if (inputPik.length() > 6) {
                        Toast.makeText(getApplicationContext(), "O PIK ID apenas permite 6 Digitos", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputCod.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        inputCod.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputQnt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        inputQnt.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputOrigem.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Origem", Toast.LENGTH_LONG).show();
                        inputOrigem.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputDestino.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza o Destino", Toast.LENGTH_LONG).show();
                        inputDestino.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                String pik = inputPik.getText().toString(); // NUM PEDIDO
                String cod = inputCod.getText().toString().trim();
                String lot = inputLote.getText().toString().trim();
                String val = inputValidade.getText().toString().trim();
                String ori = inputOrigem.getText().toString().trim();
                String des = inputDestino.getText().toString().trim();
                String qnt = inputQnt.getText().toString().trim();
                // A line is allowed only when qntant is positive and not less than the quantity;
                // for example, qntant "10000" and quantity "12,5" pass because 12.5 ≤ 10000.
                float verexiste = Float.parseFloat(qntant.trim()) > 0 ? 1 : 0;
                if (verexiste != 0) {
                    if (!(Float.parseFloat(qntant.trim()) >= Float.parseFloat(qnt.trim().replace(",", ".")))) {
                        Toast.makeText(getApplicationContext(), "Quantidade superior ao stock existente", Toast.LENGTH_SHORT).show();
                    } else {
                        // Offline mode, chosen in the start-up dialog: the line only goes into the
                        // local movement table and waits for btnEnvia.
                        if (ArmazemActivity.offline.startsWith("1")) {
                            queryValues = new HashMap<>();
                            queryValues.put("artigo", cod.trim());
                            queryValues.put("descricao", descricao.trim());
                            queryValues.put("lote", lot.trim());
                            queryValues.put("validade", val.trim());
                            queryValues.put("origem", ori.trim());
                            queryValues.put("destino", des.trim());
                            queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
                            queryValues.put("tipo", tipo);
                            // estado 9 is the state that the btnEnvia count query and
                            // CarregaUltimasLinhas filter on.
                            queryValues.put("estado", "9");//ENVIO PARA A BASE DE DADOS
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("referencia", artigo.trim());
                            queryValues.put("picking", pik);
                            db.insertlinhaMov(queryValues, tipo, "");
                            Toast.makeText(getApplicationContext(), "Mov. de produto lançado", Toast.LENGTH_SHORT).show();
                            AppStatus.Ok(ArmazemPedidosActivity.this);
                        } else {
                            // Online lines need a selected store, whose key is characters 2 to 3
                            // of the spinner label, as in the spinner listener.
                            if (chaveloj.length() <= 5) {
                                Toast.makeText(getApplicationContext(), "Escolha a loja", Toast.LENGTH_LONG).show();
                                return;
                            }
                            SqlHandler sqlcon = new SqlHandler();
                            // Sends the line to the server with the parentheses removed from the
                            // box value, the working store and the selected store key. The local
                            // temporary copy is written only when the handler reports "OK".
                            sqlcon.InsereLinhasMovSQL2(inputCod.getText().toString(), descricao, lot, val, ori, des, caixa.replace("(", "").replace(")", ""), qnt, LoginActivity.lojatrab, chaveloj.substring(2, 4).trim(), artigo);
                            if (sqlcon.statusMessage == "OK") {
                                queryValues = new HashMap<>();
                                queryValues.put("artigo", cod.trim());
                                queryValues.put("descricao", descricao.trim());
                                queryValues.put("lote", lot.trim());
                                queryValues.put("validade", val.trim());
                                queryValues.put("origem", ori.trim());
                                queryValues.put("destino", des.trim());
                                queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
                                queryValues.put("tipo", tipo);
                                queryValues.put("estado", "9");//ENVIO PARA A BASE DE DADOS
                                queryValues.put("operador", LoginActivity.dbvendedor);
                                queryValues.put("dbprofile", LoginActivity.dbprofile);
                                queryValues.put("referencia", artigo.trim());
                                queryValues.put("picking", pik);
                                db.insertlinhaMovTmp(queryValues, tipo, "");
                            } else {
                                Toast.makeText(getApplicationContext(), "Erro ao inserir movimento na BD", Toast.LENGTH_SHORT).show();
                                AppStatus.Wrong(ArmazemPedidosActivity.this);
                                return;
                            }
                        }
                        //limpar campos
                        inputCod.setText("");
                        inputLote.setText("");
                        inputValidade.setText("");
                        inputOrigem.setText("");
                        inputDestino.setText("CS");
                        inputQnt.setText("");
                        caixa = "0";
                        descricao = "";
                        qntant = "0";
                        // The posted runnable runs on the main thread after this click handler
                        // returns.
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputCod.requestFocus();
                                // Removes only the first need whose reference equals the recorded
                                // code. An iterator is used because the list is changed while it
                                // is being walked.
                                for (Iterator<HashMap<String, String>> iter = Lista2.iterator(); iter.hasNext(); ) {
                                    HashMap<String, String> item = iter.next();
                                    if (cod.trim().equals(Objects.requireNonNull(item.get("stkref")).trim())) {
                                        iter.remove();
                                        break;
                                    }
                                }
                                // Rebinds lv2 to the trimmed needs list and reloads the recent
                                // movements into lv1.
                                adapter = new ListAdapter2Cor(ArmazemPedidosActivity.this, Lista2, R.layout.list_linhas_artigo_lotval
                                        , new String[]{"stkref", "stkdcr", "stkloc", "stkcxa", "stkqnt", "stklot", "stkval", "estado"},
                                        new int[]{R.id.ref, R.id.dcr, R.id.ori, R.id.cxa, R.id.qnt, R.id.lot, R.id.validade, R.id.estado});
                                adapter.notifyDataSetChanged();
                                lv2.setAdapter(adapter);
                                CarregaUltimasLinhas();

                            }
                        });
                    }
                } else {
                    //nao existe stock desse produto
                    Toast.makeText(getApplicationContext(), "Produto inexistente no armazem indicado", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
        btnEnvia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Counts the pending rows (estado 9) of this tipo and profile; with none, there is
                // nothing to confirm or send.
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + tipo + "' and estado=9 and dbprofile LIKE '" + LoginActivity.dbprofile + "'   order by cast(tabmov.id as REAL) DESC ";
                if (db.getrowCount() <= 0) {
                    Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(ArmazemPedidosActivity.this)
                        .setTitle("Finalizar?")
                        .setMessage("Deseja Enviar para Servidor?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Positive");
                                if (AppStatus.getInstance(ArmazemPedidosActivity.this).isServerAvailable()) {
                                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql")) {
                                        cursor = null;
                                        // The cursor is stored in a field because
                                        // EnviaMovimentoSQL reads and closes it. This assignment
                                        // must happen before the task starts.
                                        cursor = db.getCurMovforSync();
                                        if (cursor == null || cursor.getCount() == 0) {
                                            Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // Locks the current orientation so that a rotation does
                                        // not recreate the activity while the send task and its
                                        // progress dialog are running.
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                        // Keeps the screen on (dimmed) during the upload; it is
                                        // released in EnviaMovimentoSQL.onPostExecute.
                                        pullWakeLock();
                                        Log.e("Vou enviar", "Enviar");
                                        new EnviaMovimentoSQL().execute();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Sem accesos ao Servidor", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Negative");
                            }
                        })
                        .show();
            }
        });

        // A login profile whose dboffline value starts with "2" lets the user choose. "Sim" works
        // online and hides the send button, and "Nao" queues lines locally. Any other profile is
        // forced online.
        if (LoginActivity.dboffline.startsWith("2")) {

            new AlertDialog.Builder(this)
                    .setTitle("Modo de Trabalho?")
                    .setMessage("Deseja Trabalhar Online?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Positive");
                            ArmazemActivity.offline = "0";
                            if (!AppStatus.getInstance(ArmazemPedidosActivity.this).isServerAvailable()) {
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
                            }
                            btnEnvia.setVisibility(View.GONE);
                        }
                    })
                    .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Negative");
                            ArmazemActivity.offline = "1";
                        }
                    })
                    .show();
        } else {
            ArmazemActivity.offline = "0";
            btnEnvia.setVisibility(View.GONE);
        }
        lv1.setFastScrollEnabled(true);
        // A tap on a row of lv1 (stock locations or recent movements) copies its origin, lot and
        // quantity into the form, marks the stock as known and opens the number pad.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inputOrigem.setText(((TextView) view.findViewById(R.id.ori)).getText().toString());
                inputLote.setText(((TextView) view.findViewById(R.id.lot)).getText().toString());
                inputQnt.setText(((TextView) view.findViewById(R.id.qnt)).getText().toString());
                qntant = "10000";
                artigo = inputCod.getText().toString();
                descricao = ((TextView) view.findViewById(R.id.dcr)).getText().toString();
                caixa = ((TextView) view.findViewById(R.id.cxa)).getText().toString();
                tecladonumerico();
            }
        });
        lv2.setFastScrollEnabled(true);
        // A tap on a need copies the whole row into the form and moves focus to the quantity. When
        // that field later loses focus with a positive value, the number pad opens.
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inputCod.setText(((TextView) view.findViewById(R.id.ref)).getText().toString());
                inputOrigem.setText(((TextView) view.findViewById(R.id.ori)).getText().toString());
                inputLote.setText(((TextView) view.findViewById(R.id.lot)).getText().toString());
                inputValidade.setText(((TextView) view.findViewById(R.id.validade)).getText().toString());
                inputQnt.setText(((TextView) view.findViewById(R.id.qnt)).getText().toString());
                qntant = "10000";
                artigo = inputCod.getText().toString();
                descricao = ((TextView) view.findViewById(R.id.dcr)).getText().toString();
                caixa = ((TextView) view.findViewById(R.id.cxa)).getText().toString();
                inputQnt.requestFocus();
            }
        });
        // Load stores if online
        if (AppStatus.getInstance(ArmazemPedidosActivity.this).isServerAvailable()) {
            // Stores are loaded only when the server is reachable. Without them the spinner stays
            // empty and online lines cannot be recorded.
            new LoadLojasSQL().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit flow as the toolbar home button.
        Sair();
    }

    /**
     * Shows the 20 newest pending movements (estado 9) of this profile and tipo in lv1, newest
     * first. lv1 is rebound only when rows exist, so an empty result leaves the previous contents.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {
        Toast.makeText(getApplicationContext(), "A Carregar movimentos...", Toast.LENGTH_SHORT).show();
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE estado=9 and dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' order by id DESC LIMIT 20 ";
        ArrayList<HashMap<String, String>> LArray = db.getLinhasMov(0);
        Log.e("LIST", LArray.toString());
        if (LArray.size() != 0) {
            lv1.setAdapter(new ListAdapter2Cor(ArmazemPedidosActivity.this, LArray, R.layout.list_linhas_artigo
                    , new String[]{"movref", "movdcr", "movori", "movdes", "movqnt", "movval", ""},
                    new int[]{R.id.ref, R.id.dcr, R.id.ori, R.id.des, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return LArray;
    }

    /**
     * Reads local stock rows for the current artigo with a non-zero quantity and shows them in lv1
     * when any exist.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (artigo LIKE '" + artigo + "'  and quantidade<>0)";
        ArrayList<HashMap<String, String>> LArray = db.getLinhasStk(0);
        Log.e("LIST", LArray.toString());
        if (LArray.size() != 0) {
            lv1.setAdapter(new ListAdapter2Cor(ArmazemPedidosActivity.this, LArray, R.layout.list_linhas_artigo
                    , new String[]{"stkref", "stkloc", "stkqnt", "stklot", "estado"},
                    new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return LArray;
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Loads the stock locations of the code in inputCod into Lista1 on a background thread, behind
     * a modal progress dialog, and then binds lv1.
     */
    class LoadLocalStocksSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
            pDialog.setMessage("A actualizar localizações...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params) {
            SqlHandler sqlcon = new SqlHandler();
            Lista1 = null;
            Lista1 = sqlcon.getProdutosEmArmazem(inputCod.getText().toString().trim(), "0");
            return null;
        }

        protected void onPostExecute(String file_url) {
            // onPostExecute already runs on the UI thread, so the runnable runs there straight
            // away.
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter = new ListAdapter2Cor(ArmazemPedidosActivity.this, Lista1, R.layout.list_linhas_artigo_lotval
                            , new String[]{"stkref", "stkloc", "stkqnt", "stklot", "stkval", "estado"},
                            new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.validade, R.id.estado});
                    lv1.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Shows statusMessage in a dialog. In offline mode, pressing OK on any message that does not
     * start with "Erro" closes the screen, including lookup messages such as "Local não
     * encontrado.".
     */
    public void Mensagem() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(statusMessage);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!statusMessage.startsWith("Erro")) {
                    if (ArmazemActivity.offline == "1") {
                        finish();
                    }
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Sends every pending row of the shared cursor as one JDBC batch in a single transaction,
     * reporting progress through the dialog and statusMessage.
     */
    private class EnviaMovimentoSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectionClass = new SqlConnectionClass();
            // The connection is opened here, on the UI thread; a null result is caught per row in
            // doInBackground.
            con = connectionClass.CONN();
            pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params) {
            preparedStatement = null;
            resultSet = null;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            String date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());

            statusMessage = "Enviando Encomendas";
            publishProgress(statusMessage);
            Log.e("Log", statusMessage);

            // Auto-commit is turned off so the whole batch is committed or rolled back together.
            if (con != null) {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
                    try {
                        con.setAutoCommit(false);
                        statement = null;
                        statement = con.createStatement();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // The 3bcsql per-row statements use the @artigo and @descricao variables declared
                // by this first batch entry.
                cab = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60) ;  ";
                statement.addBatch(cab);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (cursor.moveToFirst()) {
                do {
                    // linha numbers the rows from 1; it becomes LIN_DAD and is appended to the row
                    // key, so key "P12" on row 3 gives LIN_CHV "P123".
                    linha++;
                    // Columns are read by position, so the order of getCurMovforSync's columns
                    // must match these indexes.
                    String id = cursor.getString(0).trim();
                    String pik = cursor.getString(1).trim();
                    String rf = cursor.getString(2).trim().replace('"', '"');
                    rf = rf.replace("'", "''");
                    rf = rf.replace("`", "");
                    rf = rf.replace("´", "");
                    rf = rf.trim();
                    String lote = cursor.getString(3).trim();
                    String val = cursor.getString(4).trim();
                    String orig = cursor.getString(5).trim();
                    String dest = cursor.getString(6).trim();
                    String qnt = cursor.getString(7).trim();
                    String est = cursor.getString(8).trim();
                    String user = cursor.getString(9).trim();
                    String hor = cursor.getString(10).trim();
                    String dat = cursor.getString(11).trim();
                    String dbp = cursor.getString(12).trim();
                    String refe = cursor.getString(13).trim();
                    String batch = cursor.getString(14).trim();
                    String bonus = cursor.getString(15).trim();
                    String marca = cursor.getString(16).trim();
                    String psapv = cursor.getString(17).trim();
                    String pvl = cursor.getString(18).trim();
                    String des1 = cursor.getString(19).trim();
                    String des2 = cursor.getString(20).trim();
                    String des3 = cursor.getString(21).trim();
                    String des4 = cursor.getString(22).trim();
                    String iva = cursor.getString(23).trim();
                    String docid = cursor.getString(24).trim();
                    String desc = cursor.getString(25).trim();
                    String chav = cursor.getString(26).trim();
                    String chave = chav + linha;
                    try {
                        if (con == null) {
                            statusMessage = "Erro ao ligar ao sevidor";
                            Log.e("Log", statusMessage);
                            return statusMessage;
                        } else {
                            statusMessage = "Integrando Documento Entrada na linha:" + id;
                            publishProgress(statusMessage);
                            Log.e("Log", "Vou conetar.");
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {
                                lin = "INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO) " +
                                        "\tVALUES('" + linha + "','" + mysqlTexto(qnt) + "', '" + mysqlTexto(refe) +  "','" + mysqlTexto(lote) + "', '" + mysqlTexto(qnt) + "', '" + data + "', '" + data + "', '" + mysqlTexto(chav) + "', '" + mysqlTexto(chave) + "', '9') ;";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // For 3bcsql, cab resolves the article reference and description
                                // from ART by reference or by barcode in CBA, falling back to the
                                // row's reference column and the text "ARTIGO INEXISTENTE".
                                cab = " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='" + sqlTexto(pik) + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='" + sqlTexto(pik) + "');  IF (@artigo is null) begin  set @artigo = '" + sqlTexto(refe) + "'  end; if (@descricao is null) begin  set @descricao = 'ARTIGO INEXISTENTE'  end; ";
                                // Writes the pick line and the warehouse movement, then clears the
                                // variables so that one row's lookup cannot carry over to the
                                // next.
                                lin = " INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_TAL, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO) " +
                                        "\tVALUES('" + linha + "','" + sqlTexto(qnt) + "', @artigo,'" + sqlTexto(refe) + "','" + sqlTexto(lote) + "', '" + sqlTexto(qnt) + "', '" + data + "', '" + data + "', '" + sqlTexto(chav) + "', '" + sqlTexto(chave) + "', '9');" +
                                        "  INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) " +
                                        " VALUES(@artigo,@descricao,'" + sqlTexto(lote) + "','" + sqlTexto(val) + "','" + sqlTexto(orig) + "','" + sqlTexto(dest) + "','" + sqlTexto(qnt) + "','" + sqlTexto(est) + "',9,'" + sqlTexto(hor) + "','" + date2 + "',newid()); " +
                                        " SET @artigo=NULL; SET @descricao=NULL; ";

                            }
                        }
                        // Both texts are added for every row. For the MySQL prefixes, cab still
                        // holds the text added before the loop.
                        statement.addBatch(cab);
                        statement.addBatch(lin);

                    } catch (Exception e) {
                        // A failure while building a row rolls back (for the listed connectors),
                        // closes everything, closes the cursor and returns an "Erro" message, so
                        // no local row changes state.
                        if (con != null) {
                            if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
                                try {
                                    con.rollback();
                                    con.setAutoCommit(true);
                                } catch (SQLException e1) {
                                    e1.printStackTrace();
                                    Log.e("Log", statusMessage);
                                }
                            }
                        }
                        statusMessage = "Erro - Integração falhou na linha com o id: " + id;
                        SqlConnectionClass.fecha(resultSet, statement, con);
                        cursor.close();
                        return statusMessage;
                    }
                } while (cursor.moveToNext());
            }
            try {
                // Nothing reaches the server until executeBatch; the commit follows only if every
                // statement succeeded. On failure the transaction is rolled back and statusMessage
                // starts with "Erro".
                statement.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                statement.clearBatch();
                if (resultSet != null) resultSet.close();
                if (statement != null) statement.close();
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
                statusMessage = "Erro ao executar o Batch - Commit";
                if (con != null) {
                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if (statement != null) statement.close();
                        con.close();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Only a successful send updates the local rows of this tipo to state "0", with the
            // profile passed through the static query field.
            if (!statusMessage.startsWith("Erro")) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoMovTmp("0", tipo);
            }
            cursor.close();
            Log.e("Log Final", statusMessage);
            return statusMessage;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Shows the statusMessage field, which always matches the value just published.
            pDialog.setMessage(statusMessage);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // A successful send replaces statusMessage with the success text. Mensagem then closes
            // the screen in offline mode, and the wake lock taken before the task is released.
            if (!statusMessage.startsWith("Erro")) {
                statusMessage = "Envio de Documento efectuada com Sucesso.";
            }
            Mensagem();
            releaseWakeLock();

        }
    }

    /**
     * Escapes for SQL string literals by doubling single quotes; null becomes an empty string. For
     * example, O'Neil becomes O''Neil.
     */
    private static String sqlTexto(String valor) {
        return valor == null ? "" : valor.replace("'", "''");
    }

    /**
     * Doubles backslashes first, then quotes through sqlTexto; for example, a\b'c becomes a\\b''c.
     */
    private static String mysqlTexto(String valor) {
        return valor == null ? "" : sqlTexto(valor.replace("\\", "\\\\"));
    }

    /**
     * Returns part i as a float, or 0 when the part is missing or blank. For example, "5+" splits
     * to ["5"], so part 1 is 0 and the sum is 5.
     */
    private static float parcela(String[] partes, int i) {
        return i < partes.length && partes[i].trim().length() > 0 ? Float.parseFloat(partes[i]) : 0;
    }

    /**
     * Closes the shared resultSet and preparedStatement with the given connection.
     */
    private void fechaLigacao(Connection ligacao) {
        SqlConnectionClass.fecha(resultSet, preparedStatement, ligacao);
    }

    public void pullWakeLock() {
        //  acquire a wakelock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock; releaseWakeLock expects this to have run first, since mWakeLock
        // is null until then.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        // release the wakelock after task finished or error found
        mWakeLock.release();
    }

    /**
     * Loads the needed products for the working store, the selected store key, the auto flag and
     * the analysis date into Lista2. It then binds lv2 and reloads the recent movements into lv1.
     */
    class LoadNecessidadesSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
            pDialog.setMessage("A actualizar Lista de produtos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params) {
            SqlHandler sqlcon = new SqlHandler();
            Lista2 = null;
            // Uses characters 2 to 3 of the store label, so it must only start after the label was
            // checked to be longer than 5 characters.
            Lista2 = sqlcon.getNecesidades(LoginActivity.lojatrab, chaveloj.substring(2, 4), auto, dataanalise);
            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter = new ListAdapter2Cor(ArmazemPedidosActivity.this, Lista2, R.layout.list_linhas_artigo_lotval
                            , new String[]{"stkref", "stkdcr", "stkloc", "stkcxa", "stkqnt", "stklot", "stkval", "estado"},
                            new int[]{R.id.ref, R.id.dcr, R.id.ori, R.id.cxa, R.id.qnt, R.id.lot, R.id.validade, R.id.estado});
                    lv2.setAdapter(adapter);
                    CarregaUltimasLinhas();
                }
            });
        }
    }

    /**
     * Loads the store labels in the background and attaches them to the spinner through
     * CustomSpinnerAdapter.
     */
    class LoadLojasSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
            pDialog.setMessage("A actualizar Lojas...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params) {
            SqlHandler sqlcon = new SqlHandler();
            ArrayID = new ArrayList<>();
            ArrayID = sqlcon.getLojasPed();
            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ArmazemPedidosActivity.this, ArrayID);
                    lista.setAdapter(adapter);
                    // The adapter keeps the list it was given, so replacing ArrayID here does not
                    // empty the spinner.
                    ArrayID = new ArrayList<String>();
                }
            });
        }
    }

    /**
     * Exit flow. Offline, a three-button dialog lets the user stay ("Não"), discard the queued
     * lines and mark the temporary rows with state "8" ("Sim"), or leave with the lines kept
     * ("Manter"). Online, the temporary copies of this tipo are deleted before closing.
     */
    void Sair() {
        if (ArmazemActivity.offline == "1") {
            final AlertDialog alertDialog = new AlertDialog.Builder(ArmazemPedidosActivity.this).create();
            alertDialog.setTitle("Sair?");
            alertDialog.setMessage("Deseja eliminar o lançamento da Entrada?");
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    db.deleteMovApagado(LoginActivity.dbprofile, tipo, "");
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    db.updateestadoMovTmp("8", tipo);
                    finish();
                }
            });
            alertDialog.setButton3("Manter", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        }else {
            //apagar temp
            db.deleteMovTmp(LoginActivity.dbprofile, tipo, "");
            finish();
        }
    }

    /**
     * Spinner adapter over the store labels. getItem returns the label string, which the selection
     * listener reads as chaveloj.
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
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built on every call; convertView is not reused.
            TextView txt = new TextView(ArmazemPedidosActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemPedidosActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 0, 10, 0);
            txt.setTextSize(16);
            // The closed spinner shows the label centred, with an expand icon on the right.
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));

            return txt;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the "Data" item (opt0) is shown; the other shared menu items are hidden.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem item = menu.findItem(R.id.opt0);
        item.setIcon(R.drawable.ic_action_data_usage);
        item.setTitle("Data");
        item.setVisible(true);
        item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.men_ic_package_variant);
        item.setTitle("Artigo");
        item.setVisible(false);
        item = menu.findItem(R.id.opt2);
        item.setIcon(R.drawable.ic_printer);
        item.setTitle("Print");
        item.setVisible(false);
        item = menu.findItem(R.id.opt3);
        item.setIcon(R.drawable.ic_menu_mylocation);
        item.setTitle("Caixa");
        item.setVisible(false);
        item = menu.findItem(R.id.opt4);
        item.setIcon(R.drawable.ic_action_send_now);
        item.setTitle("Enviar");
        item.setVisible(false);
        item = menu.findItem(R.id.opt5);
        item.setIcon(R.drawable.ic_action_accept);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Home runs Sair, and opt0 opens the analysis-date picker. The hidden options are
            // consumed without doing anything.
            case android.R.id.home:
                Sair();
                return true;
            case R.id.opt0:
                showDatePicker();
                return true;
            case R.id.opt1:
                return true;
            case R.id.opt2:
                return true;
            case R.id.opt3:
                return true;
            case R.id.opt4:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the number pad with the box and current quantity as a hint. The entered value, with
     * one + or * evaluated, goes into inputQnt, and btnLanca is clicked for every confirmed value.
     */
    private void tecladonumerico() {
        NumPadActivity Numpad = new NumPadActivity();
        Numpad.setAdditionalText("Cx" + caixa + " Ped : " + inputQnt.getText().toString().trim());
        Numpad.show(ArmazemPedidosActivity.this, "Teclado Virtual", NumPadActivity.NUMBER, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String inputValue) {
                // use the number value
                String inputted = inputValue.toString();
                DecimalFormat formatter = new DecimalFormat("#######.##");
                // Empty input or a lone ".", "+" or "*" is copied as it is, and an input holding
                // both operators clears the field; btnLanca still runs afterwards and rejects a
                // blank quantity.
                if (inputted.length() <= 0 || inputted.equalsIgnoreCase(".") || inputted.equalsIgnoreCase("+") || inputted.equalsIgnoreCase("*")) {
                    inputQnt.setText(inputted);
                } else {
                    if (inputted.contains("+") && inputted.contains("*")) {
                        inputQnt.setText("");
                    } else {
                        if (inputted.contains("+")) {
                            //ter atencao aos ++++
                            inputted = inputted.replace("++", "+");
                            inputted = inputted.replace("++", "+");
                            inputted = inputted.replace("++", "+");
                            String[] compr;
                            compr = inputted.split("\\+");
                            double result = parcela(compr, 0) + parcela(compr, 1);
                            // The formatter keeps at most two decimals, and any comma it produces
                            // for the device locale is turned back into a point.
                            inputted = String.valueOf(formatter.format(result)).replace(",", ".");
                            inputQnt.setText(inputted);
                        } else {
                            if (inputted.contains("*")) {
                                //ter atencao aos **** e deixar so o 1o * a fazer
                                inputted = inputted.replace("**", "*");
                                inputted = inputted.replace("**", "*");
                                inputted = inputted.replace("**", "*");
                                String[] compr;
                                compr = inputted.split("\\*");
                                double result = Float.parseFloat(compr[0]) * Float.parseFloat(compr[1]);
                                inputted = String.valueOf(formatter.format(result)).replace(",", ".");
                                inputQnt.setText(inputted);
                            } else {
                                inputQnt.setText(inputted);
                            }
                        }
                    }
                }
                btnLanca.performClick();
                return null;
            }

            @Override
            public String numPadCanceled() {
                //no number was retrieved
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                // Cancelling sets the quantity to "0", and btnLanca is not clicked.
                inputQnt.setText("0");
                return null;
            }
        });
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Bundle args = new Bundle();
        // Seeds the picker from dataanalise by position (year 0–3, month 5–6, day 8–9); the month
        // is reduced by one because the picker counts months from 0.
        args.putInt("year", Integer.parseInt(dataanalise.substring(0, 4)));
        args.putInt("month", (Integer.parseInt(dataanalise.substring(5, 7)) - 1));
        args.putInt("day", Integer.parseInt(dataanalise.substring(8, 10)));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String data = "";
            // Rebuilds yyyy-MM-dd with zero padding. monthOfYear < 9 means the real month is below
            // 10, so 8 gives "09" and 9 gives "10"; a day of 5 gives "05".
            data = data + year + "-" + (monthOfYear < 9 ? "0" + String.valueOf(monthOfYear + 1) : String.valueOf(monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));

            // The chosen date goes into the expiry field and becomes the analysis date. The needs
            // list is reloaded when a store is already selected.
            if (dt == 1) {
                inputValidade.setText(data);
                dataanalise = data;
                if (chaveloj.length() > 5) {
                    new LoadNecessidadesSQL().execute();
                }
            }
        }
    };
}
