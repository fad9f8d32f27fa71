/*
 * Records stock movements of a scanned product between warehouse locations. Each movement goes
 * either straight into the ERP's SQL Server or into the local tabmov table as pending rows that
 * are later sent in one batch. Leaving the code field parses GS1-128 data, LoadLocalStocksSQL
 * resolves the article and lists its stock per location, and LoadDadosArtigoSQL then reads the
 * stock at the typed origin into qntant. The Lança button checks the destination and that qntant
 * covers the typed quantity, then writes the movement; Envia pushes pending E and S rows through
 * EnviaMovimentoSQL. The screen mode comes from the "init" intent extra, and the online or offline
 * choice lives in the static ArmazemActivity.offline, while the click handlers and AsyncTasks pass
 * results to each other through shared fields such as qntant, size, z, ps, rs and cursor.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ArmazemMovActivity extends AppCompatActivity {

    /**
     * Stock rows per location, filled by LoadLocalStocksSQL in the background and bound to the
     * list in its onPostExecute.
     */
    ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();
    EditText inputCod, inputLote, inputValidade, inputOrigem, inputDestino, inputQnt, inputPik;
    Button btnLanca, btnEnvia;
    LinearLayout layPik;
    ListView lv;
    ListAdapter2Cor adapter;
    DatabaseHandler db = DatabaseHandler.getInstance(this);


    //Acesso ao SQL SERVER
    SqlConnectionClass connectionClass;
    /**
     * Row count from the last lookup; LoadDadosArtigoSQL sets it to the number of stock rows at
     * the origin, and its onPostExecute treats more than one as a choice the user must make in the
     * list.
     */
    int size = 0;
    /**
     * Stock quantity at the chosen origin, kept as text. It is written by LoadDadosArtigoSQL and
     * by a tap on a list row, reset to "0" by LoadDadosArtigoSQL, and parsed as a float by the
     * Lança handler, so it must always hold a number or that parse throws.
     */
    String qntant = "0";
    String myquery;
    /**
     * Code as typed or scanned, before LoadLocalStocksSQL replaces the field with the resolved
     * article; it is passed to InsereLinhasMovSQL and cleared by limpacampos.
     */
    String artpis = "";
    String artigo, pikid = "";
    PreparedStatement ps;
    ResultSet rs;
    Connection con;
    Statement s;
    /**
     * Message shared by the tasks, the Lança handler and Mensagem; a text starting with "Erro"
     * marks a failure, which changes what Mensagem and EnviaMovimentoSQL do next.
     */
    String z;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    private static final String TAG_SUCCESS = "success";
    /**
     * Pending rows from db.getCurMovforSync; set by the Envia dialog, then read and closed by
     * EnviaMovimentoSQL.
     */
    Cursor cursor = null;
    HashMap<String, String> queryValues;
    int icab, ilin, guardado;
    String cab, lin;
    int linha = 0;
    /**
     * modulo selects this screen's rows in the local tabmov table (offline rows typed E and S, display
     * rows T); tipo is the movement type sent to the ERP online.
     */
    String data, modulo = "Movimenta", tipo = "M";
    /**
     * Screen mode from the "init" extra: B1 to B4 pick the toolbar title, and B2 and B3 also
     * preset the origin or the destination.
     */
    String init = "";
    /**
     * Destination key returned by the Armazem lookup in the Lança handler.
     */
    String local;
    /**
     * Null until pullWakeLock runs; held only while a send is in progress.
     */
    protected PowerManager.WakeLock mWakeLock;


    ArrayList<HashMap<String, String>> Linhas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_mov);

        // Permitting everything lets the Lança handler open a JDBC connection and query on the
        // main thread, which the default policy from Honeycomb on rejects with
        // NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        // getStringExtra returns null when the extra is absent, so the launching intent must carry
        // "init" or trim throws.
        init = getIntent().getStringExtra("init").trim();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (init.equalsIgnoreCase("B1")) {
            toolbar.setTitle("Inventario Local");
        } else if (init.equalsIgnoreCase("B2")) {
            toolbar.setTitle("Entrada");
        } else if (init.equalsIgnoreCase("B3")) {
            toolbar.setTitle("Saida");
        } else if (init.equalsIgnoreCase("B4")) {
            toolbar.setTitle("Transferência");
        }

        setSupportActionBar(toolbar);

        getString(R.string.app_name).startsWith("3bc");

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
        layPik = (LinearLayout) findViewById(R.id.layPik);
        lv = (ListView) findViewById(R.id.list);

        SimpleDateFormat formatCurrentDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        data = formatCurrentDate.format(now);

        layPik.setVisibility(View.GONE);

        inputCod.requestFocus();
        inputPik.clearFocus();

        init = getIntent().getStringExtra("init").trim();

        // B1 and B4 change nothing here, so origin and destination both stay editable.
        if (init.equalsIgnoreCase("B1")) {

        } else if (init.equalsIgnoreCase("B2")) {
            // Entrada: the origin is fixed to "CE" and disabled, and focus goes from the code
            // straight to the quantity, past lote, validade and origin.
            inputOrigem.setEnabled(false);
            inputOrigem.setText("CE");
            inputCod.setNextFocusForwardId(R.id.inputQnt);
            inputCod.setNextFocusDownId(R.id.inputQnt);
            inputCod.setNextFocusForwardId(R.id.inputQnt);
            inputCod.setNextFocusDownId(R.id.inputQnt);
        } else if (init.equalsIgnoreCase("B3")) {
            // Saida: the destination is fixed to "CS" and disabled, and after the quantity focus
            // moves to the Lança button.
            inputDestino.setEnabled(false);
            inputDestino.setText("CS");
            inputQnt.setNextFocusForwardId(R.id.btnLanca);
            inputQnt.setNextFocusDownId(R.id.btnLanca);
        } else if (init.equalsIgnoreCase("B4")) {

        }

        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (inputCod.getText().toString().trim().length() != 0) {
                        // The cleaned code is written back before parsing, so the field shows it
                        // even when it holds no GS1 data.
                        String strEntrada = AppStatus.removeScanchr(inputCod.getText().toString().trim());
                        inputCod.setText(strEntrada);

                        //Codigos EAN128
                        new GS1Code128Data(strEntrada, '\f');
                        String x = "";
                        // The parsed values are read back from the static map GS1Code128Data.data,
                        // not from the object just built. Under the GS1 standard, key 01 carries
                        // the item's GTIN, 10 a batch number and 17 an expiry date.
                        if (GS1Code128Data.data.containsKey("01")) {
                            //Produto
                            inputCod.setText(GS1Code128Data.data.get("01"));
                            x = "Ref. : " + GS1Code128Data.data.get("01") + "\n";
                        }

                        // Later keys overwrite earlier ones: with both 01 and 02 present the code
                        // field ends up with the 02 value, and with both 10 and 230 the lote holds
                        // the 230 value, while the toast lists every value found.
                        if (GS1Code128Data.data.containsKey("02")) {
                            //Produto
                            inputCod.setText(GS1Code128Data.data.get("02"));
                            x = x + "Ref. : " + GS1Code128Data.data.get("02") + "\n";
                        }

                        if (GS1Code128Data.data.containsKey("10")) {
                            //lote
                            inputLote.setText(GS1Code128Data.data.get("10"));
                            x = x + "Lote : " + GS1Code128Data.data.get("10") + "\n";
                        }

                        if (GS1Code128Data.data.containsKey("230")) {
                            //lote
                            inputLote.setText(GS1Code128Data.data.get("230"));
                            x = x + "Lote : " + GS1Code128Data.data.get("230") + "\n";
                        }

                        if (GS1Code128Data.data.containsKey("17")) {
                            //Validade
                            inputValidade.setText(GS1Code128Data.data.get("17"));
                            x = x + "Val. : " + GS1Code128Data.data.get("17") + "\n";
                        }


                        if (x.length() > 0) {
                            Toast.makeText(getApplicationContext(), x, Toast.LENGTH_LONG).show();
                        }
                        // The stock lookup starts only when the server answers; otherwise the code
                        // stays in the field and the list is not refreshed.
                        if (AppStatus.getInstance(ArmazemMovActivity.this).isServerAvailable()) {
                            new LoadLocalStocksSQL().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
                        }

                    }
                }

            }
        });

        inputLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {


                }
            }
        });


        // Leaving the origin reloads the stock at that origin; LoadDadosArtigoSQL queries nothing
        // when the origin is empty.
        inputOrigem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    float mactual = Float.parseFloat(qntant.toString().trim());
                    new LoadDadosArtigoSQL().execute();
                }
            }
        });

        inputDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // With origin, quantity and destination all filled, leaving the destination
                    // submits the movement without a tap on Lança.
                    if ((inputOrigem.getText().toString().trim().length() > 0) && (inputQnt.getText().toString().trim().length() > 0) && (inputDestino.getText().toString().trim().length() > 0)) {
                        btnLanca.performClick();
                    }

                }
            }
        });

        inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (inputQnt.getText().toString().trim().length() > 0) {


                    }
                } else {
                    // Only Entrada and Saida submit on leaving the quantity; in those modes one
                    // end of the movement is preset, so the quantity can be the last field filled.
                    if ((init.equalsIgnoreCase("B2")) || (init.equalsIgnoreCase("B3"))) {
                        if ((inputOrigem.getText().toString().trim().length() > 0) && (inputQnt.getText().toString().trim().length() > 0) && (inputDestino.getText().toString().trim().length() > 0)) {

                            btnLanca.performClick();

                        }
                    }
                }
            }
        });

        btnLanca.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A positive qntant skips the destination lookup; otherwise the destination is
                // checked against the Armazem table before the field checks below.
                float mactual = Float.parseFloat(qntant.toString().trim());
                if (mactual > 0) {

                } else {
                    local = "";
                    connectionClass = new SqlConnectionClass();
                    Connection connection = null;
                    try {

                        connection = connectionClass.CONN();
                        if (connection == null) {
                            // A missing connection stops the movement; as the text starts with
                            // "Erro", Mensagem leaves the activity open.
                            z = "Erro ao ligar ao server";
                            Mensagem();
                            return;

                        } else {


                            String[] valores = new String[0];
                            // Only a connector starting with "3bcsql" gets a real query. A numeric
                            // destination is matched against both chave and ean, so a scanned
                            // 123456 finds the location by either column, while a non-numeric one
                            // is matched on chave only.
                            if ((!LoginActivity.dbconnector.startsWith("3bc.pt")) && (!LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                                if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    String destino = inputDestino.getText().toString().trim();
                                    if (AppStatus.isNumeric(destino)) {
                                        SqlConnectionClass.sqlquery = "select chave,ean from Armazem where chave=? or ean=?";
                                        valores = new String[]{destino, destino};
                                    } else {
                                        SqlConnectionClass.sqlquery = "select chave,ean from Armazem where chave=?";
                                        valores = new String[]{destino};
                                    }

                                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                    SqlConnectionClass.sqlquery = "XXX";
                                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                    SqlConnectionClass.sqlquery = "XXX";
                                }
                            } else {
                                SqlConnectionClass.sqlquery = "XXX";
                            }
                            Log.e("Query", SqlConnectionClass.sqlquery);
                            ps = null;
                            ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                            for (int i = 0; i < valores.length; i++) {
                                ps.setString(i + 1, valores[i]);
                            }
                            rs = null;
                            rs = ps.executeQuery();

                            size = 0;
                            if ((!LoginActivity.dbconnector.startsWith("3bc.pt")) && (!LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                                size = rs.getFetchSize();
                            } else {
                                size = 0;
                                // Counts at most one row and steps back with previous, so the
                                // rs.next below lands on that same row.
                                while (rs.next()) {
                                    size++;
                                    rs.previous();
                                    break;
                                }
                            }


                            // No location found closes the JDBC objects and stops the movement. In
                            // offline mode Mensagem's OK then finishes the activity, as this text
                            // does not start with "Erro".
                            if (size == 0) {
                                SqlConnectionClass.fecha(rs, ps, connection);
                                z = "Local não encontrado";
                                Mensagem();
                                return;
                            } else {
                                // The destination field is replaced with the location's chave, so
                                // an EAN typed there is stored as the key.
                                rs.next();
                                try {
                                    local = "";
                                    local = rs.getString("chave").trim();
                                    inputDestino.setText(local);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            rs.close();
                            ps.close();
                            connection.close();
                        }
                    } catch (Exception ex) {
                        // Any other failure in the lookup closes the JDBC objects and stops the
                        // movement with a not-found message.
                        ex.printStackTrace();
                        SqlConnectionClass.fecha(rs, ps, connection);
                        z = "Local não encontrado ..";
                        Mensagem();
                        return;
                    }


                    if (qntant == "0") {
                        z = "Não existe o produto neste Local não encontrado.";
                        Mensagem();
                        return;
                    }
                }

                // Required fields are checked in the order code, quantity, origin, destination;
                // the first empty one gets focus and the click ends there.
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

                String mart = inputCod.getText().toString().trim();
                String mlote = inputLote.getText().toString().trim();
                String mval = inputValidade.getText().toString().trim();
                String morigem = inputOrigem.getText().toString().trim();
                String mdest = inputDestino.getText().toString().trim();
                String mquantidade = inputQnt.getText().toString().trim();

                mactual = Float.parseFloat(qntant.toString().trim());


                // The movement goes ahead only when the origin stock covers the quantity: qntant
                // "10" with quantity 4 passes, and with 12 it falls to the "Quantidade superior"
                // branch.
                if (mactual >= Float.parseFloat(mquantidade.toString().trim())) {

                    // Offline: the movement is stored as two pending rows (estado 9) under this
                    // module, an E row with the destination and the positive quantity and an S row
                    // with the origin and the negated quantity. For 5 units from A1 to B2 that is
                    // E with destino B2 and quantidade 5, and S with destino A1 and quantidade -5;
                    // commas become dots, so "2,5" is stored as "2.5".
                    if (ArmazemActivity.offline.startsWith("1")) {
                        queryValues = new HashMap<String, String>();
                        queryValues.put("artigo", mart.trim());
                        queryValues.put("descricao", "");
                        queryValues.put("lote", mlote.trim());
                        queryValues.put("validade", mval.trim());
                        queryValues.put("origem", modulo);
                        queryValues.put("destino", mdest.trim());
                        queryValues.put("quantidade", mquantidade.trim().replaceAll(",", "."));
                        queryValues.put("tipo", "E");
                        queryValues.put("estado", "9");
                        queryValues.put("operador", LoginActivity.dbvendedor);
                        queryValues.put("dbprofile", LoginActivity.dbprofile);
                        queryValues.put("picking", "");
                        db.insertlinhaMov(queryValues, "E", "");


                        queryValues = new HashMap<String, String>();
                        queryValues.put("artigo", mart.trim());
                        queryValues.put("descricao", "");
                        queryValues.put("lote", mlote.trim());
                        queryValues.put("validade", mval.trim());

                        queryValues.put("origem", modulo);
                        queryValues.put("destino", morigem.trim());
                        queryValues.put("quantidade", "-" + mquantidade.trim().replaceAll(",", "."));
                        queryValues.put("tipo", "S");
                        queryValues.put("estado", "9");
                        queryValues.put("operador", LoginActivity.dbvendedor);
                        queryValues.put("dbprofile", LoginActivity.dbprofile);
                        queryValues.put("picking", "");
                        db.insertlinhaMov(queryValues, "S", "");


                        Toast.makeText(getApplicationContext(), "Mov. de produto lançado", Toast.LENGTH_SHORT).show();


                        limpacampos();
                    } else {
                        // Online: the ERP insert reports through statusMessage, where "0" is
                        // success and "1" to "3" point at the origin, the destination or the
                        // quantity. The matching field gets focus with its text selected after 200
                        // ms, and each failure returns before the list reload and clearing below,
                        // so the typed values stay.
                        SqlHandler sqlHandler = new SqlHandler();
                        sqlHandler.InsereLinhasMovSQL(artpis, mart, "", mlote, mval, morigem, mdest, mquantidade, tipo, LoginActivity.dbvendedor, "0");

                        if (sqlHandler.statusMessage.equalsIgnoreCase("0")) {
                            AppStatus.Ok(ArmazemMovActivity.this);
                            // On success a T row is written locally for the list; T rows are not
                            // counted by the Envia button and are deleted by onBackPressed in
                            // online mode.
                            queryValues = new HashMap<String, String>();
                            queryValues.put("artigo", mart.trim());
                            queryValues.put("descricao", "");
                            queryValues.put("lote", mlote.trim());
                            queryValues.put("validade", mval.trim());
                            queryValues.put("origem", modulo);
                            queryValues.put("destino", mdest.trim());
                            queryValues.put("quantidade", inputQnt.getText().toString().trim().replaceAll(",", "."));
                            queryValues.put("tipo", "T");
                            queryValues.put("estado", "9");
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("picking", "");
                            db.insertlinhaMov(queryValues, "T", "");
                        } else if (sqlHandler.statusMessage.equalsIgnoreCase("1")) {

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputOrigem.requestFocus();
                                    inputOrigem.selectAll();
                                }
                            }, 200);
                            Toast.makeText(getApplicationContext(), "O armazem de origem não está criado no ERP.", Toast.LENGTH_SHORT).show();
                            AppStatus.Wrong(ArmazemMovActivity.this);
                            return;
                        } else if (sqlHandler.statusMessage.equalsIgnoreCase("2")) {

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputDestino.requestFocus();
                                    inputDestino.selectAll();
                                }
                            }, 200);
                            Toast.makeText(getApplicationContext(), "O armazem de destino não está criado no ERP.", Toast.LENGTH_SHORT).show();
                            AppStatus.Wrong(ArmazemMovActivity.this);
                            return;
                        } else if (sqlHandler.statusMessage.equalsIgnoreCase("3")) {

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputQnt.requestFocus();
                                    inputQnt.selectAll();
                                }
                            }, 200);
                            Toast.makeText(getApplicationContext(), "Quantidade superior ao stock existente", Toast.LENGTH_SHORT).show();
                            AppStatus.Wrong(ArmazemMovActivity.this);
                            return;
                        } else {
                            Toast.makeText(getApplicationContext(), "Erro ao inserir movimento na BD", Toast.LENGTH_SHORT).show();
                            AppStatus.Wrong(ArmazemMovActivity.this);
                            return;
                        }
                    }

                    // Reached after either path stored the movement: the list is reloaded from
                    // tabmov before the fields clear.
                    CarregaUltimasLinhas();
                    limpacampos();


                } else {


                    // Quantity above qntant: nothing is written, and focus returns to the quantity
                    // with its text selected.
                    Toast.makeText(getApplicationContext(), "Quantidade superior ao stock existente", Toast.LENGTH_SHORT).show();
                    AppStatus.Wrong(ArmazemMovActivity.this);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputQnt.requestFocus();
                            inputQnt.selectAll();
                        }
                    }, 200);
                }
            }
        });


        // Counts pending rows (estado 9) of types E and S, this module and profile before asking to send.
        // DatabaseHandler.myquery is a shared static that several methods in this class reassign,
        // so it is set right before each db call that follows.
        btnEnvia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatabaseHandler.myquery = "SELECT * FROM tabmov" +
                        " WHERE (tipo='E' or tipo='S')" +
                        " and origem LIKE '" + sqlTexto(modulo) + "'" +
                        " and estado=9" +
                        " and dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "' " +
                        "  order by cast(tabmov.id as REAL) DESC ";
                if (db.getrowCount() > 0) {
                    new AlertDialog.Builder(ArmazemMovActivity.this).setTitle("Finalizar?").setMessage("Deseja Enviar para Servidor?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Positive");
                            if (AppStatus.getInstance(ArmazemMovActivity.this).isServerAvailable()) {

                                // Only connectors starting with "3bc.pt", "3bcmysql" or "3bcsql"
                                // may send; any other shows the no-access toast and nothing is
                                // sent.
                                if ((!LoginActivity.dbconnector.startsWith("3bc.pt")) && (!LoginActivity.dbconnector.startsWith("3bcmysql")) && (!LoginActivity.dbconnector.startsWith("3bcsql"))) {
                                    Toast.makeText(getApplicationContext(), "Sem accesos ao Servidor", Toast.LENGTH_LONG).show();
                                } else {
                                    cursor = null;
                                    // The cursor field is handed to EnviaMovimentoSQL, which
                                    // closes it when done.
                                    cursor = db.getCurMovforSync();
                                    if ((cursor == null) || (cursor.getCount() == 0)) {
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Locking the current orientation stops a rotation from
                                        // recreating the activity while the send runs, since the
                                        // task and its progress dialog refer to this instance.
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                        // The screen stays on until EnviaMovimentoSQL's
                                        // onPostExecute releases the lock.
                                        pullWakeLock();
                                        Log.e("Vou enviar", "Enviar");
                                        new EnviaMovimentoSQL().execute();
                                    }

                                }
                            }
                        }
                    }).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Negative");
                        }
                    }).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // dboffline "2" lets the user choose: "Sim" works online and hides Envia, "Nao" works
        // offline with Envia visible, and any other value forces online mode. The choice goes into
        // the static ArmazemActivity.offline, which the Lança handler, onBackPressed and Mensagem
        // read.
        if (LoginActivity.dboffline.startsWith("2")) {
            new AlertDialog.Builder(this).setTitle("Modo de Trabalho?").setMessage("Deseja Trabalhar Online?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Positive");
                    ArmazemActivity.offline = "0";
                    if (AppStatus.getInstance(ArmazemMovActivity.this).isServerAvailable()) {
                        CarregaUltimasLinhas();
                    } else {
                        Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
                    }
                    btnEnvia.setVisibility(View.GONE);
                }
            }).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Negative");
                    ArmazemActivity.offline = "1";
                    CarregaUltimasLinhas();
                }
            }).show();
        } else {
            ArmazemActivity.offline = "0";
            if (AppStatus.getInstance(ArmazemMovActivity.this).isServerAvailable()) {
                CarregaUltimasLinhas();
            } else {
                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
            }
            btnEnvia.setVisibility(View.GONE);
        }


        lv.setFastScrollEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tapped row fills origin, lote, validade and quantity and makes its quantity
                // the limit in qntant; tapping a lot row holding 7 at a location lets up to 7 be
                // moved from there.
                inputOrigem.setText(((TextView) view.findViewById(R.id.ori)).getText().toString());
                inputLote.setText(((TextView) view.findViewById(R.id.lot)).getText().toString());
                inputValidade.setText(((TextView) view.findViewById(R.id.validade)).getText().toString());
                inputQnt.setText(((TextView) view.findViewById(R.id.qnt)).getText().toString());

                inputQnt.requestFocus();
                inputQnt.selectAll();

                qntant = inputQnt.getText().toString();
            }
        });


    }


    @Override
    public void onBackPressed() {

        // Offline mode asks what to do with the pending rows; other modes delete this module's T
        // rows and close.
        if (ArmazemActivity.offline == "1") {
            AlertDialog alertDialog = new AlertDialog.Builder(ArmazemMovActivity.this).create();
            alertDialog.setTitle("Sair?");
            alertDialog.setMessage("Deseja eliminar o lançamento da Entrada?");
            // The setButton, setButton2 and setButton3 calls fill the positive, negative and
            // neutral slots. "Não" only closes the dialog, "Sim" discards this module's pending
            // rows, and "Manter" closes the screen and keeps them for a later send.
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After deleteMovApagado, updateestadoMov sets estado 8 on this module's E and
                    // S rows, so the Envia count, which looks for estado 9, no longer sees them;
                    // DatabaseHandler.myquery is set to the profile right before, as
                    // EnviaMovimentoSQL also does.
                    db.deleteMovApagado(LoginActivity.dbprofile, "E", modulo);
                    db.deleteMovApagado(LoginActivity.dbprofile, "S", modulo);
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    db.updateestadoMov("8", "E", modulo);
                    db.updateestadoMov("8", "S", modulo);
                    finish();
                }
            });

            alertDialog.setButton3("Manter", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            alertDialog.show();

        } else {
            // Clears the T rows that the online branch of Lança writes for the list.
            db.deleteMovTmp(LoginActivity.dbprofile, "T", modulo);
            finish();
        }

    }

    /**
     * Shows the 20 most recent pending rows (estado 9) of this profile and module, of type E, S or
     * "T". An empty result leaves the current adapter in place.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {
        Toast.makeText(getApplicationContext(), "A Carregar movimentos...", Toast.LENGTH_SHORT).show();
        // The profile and module pass through sqlTexto because they are concatenated into the SQL
        // text.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE estado=9 and dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "' and origem='" + sqlTexto(modulo) + "' and (tipo='E' or tipo='S' or tipo='T') order by id DESC LIMIT 20 ";
        ArrayList<HashMap<String, String>> xLinhas = db.getLinhasMov(0);
        Log.e("LIST", xLinhas.toString());
        if (xLinhas.size() != 0) {
            // movdes fills the R.id.ori view, which a tap on the row copies into inputOrigem.
            adapter = new ListAdapter2Cor(this, xLinhas, R.layout.list_linhas_artigo, new String[]{"movref", "movdes", "movqnt", "movlot", "estado"}, new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});

            lv.setAdapter(adapter);

        }
        return xLinhas;
    }

    /**
     * Lists the profile's local tabstk rows for the article held in the artigo field, skipping
     * zero quantities; an empty result keeps the current adapter.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "'" + " and (artigo LIKE '" + sqlTexto(artigo) + "'" + "  and quantidade<>0)";
        ArrayList<HashMap<String, String>> xLinhas = db.getLinhasStk(0);
        Log.e("LIST", xLinhas.toString());
        if (xLinhas.size() != 0) {
            adapter = new ListAdapter2Cor(this, xLinhas, R.layout.list_linhas_artigo, new String[]{"stkref", "stkloc", "stkqnt", "stklot", "estado"}, new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});

            lv.setAdapter(adapter);

        }
        return xLinhas;
    }


    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil becomes
     * O''Neil. A null input stays null, which string concatenation turns into the text null.
     */
    private static String sqlTexto(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Hides the soft keyboard for the window holding the view, doing nothing when the input
     * service is absent.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Shows z in a dialog. On OK, a message not starting with "Erro" finishes the activity in
     * offline mode, so both the send-success text and not-found texts such as "Local não
     * encontrado" close the screen there.
     */
    public void Mensagem() {

        AlertDialog alertDialog = new AlertDialog.Builder(ArmazemMovActivity.this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(z);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!z.startsWith("Erro")) {
                    if (ArmazemActivity.offline == "1") {
                        finish();
                    }
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Each call makes a new screen-dim lock and overwrites mWakeLock, so releaseWakeLock releases
     * only the latest one and throws if none was taken.
     */
    public void pullWakeLock() {
        PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        mWakeLock.release();
    }

    /**
     * Resets the form, restoring the preset "CE" origin in Entrada and "CS" destination in Saida.
     * qntant is not reset, so the previous origin stock stays until LoadDadosArtigoSQL or a list
     * tap replaces it.
     */
    private void limpacampos() {
        inputCod.setText("");
        inputLote.setText("");
        inputValidade.setText("");
        if (init.equalsIgnoreCase("B2")) {
            inputOrigem.setText("CE");
            inputDestino.setText("");
        } else if (init.equalsIgnoreCase("B3")) {
            inputOrigem.setText("");
            inputDestino.setText("CS");
        } else {
            inputOrigem.setText("");
            inputDestino.setText("");
        }
        inputQnt.setText("");
        artpis = "";

        // The focus request is posted, so it runs after the current handler returns rather than
        // inside it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputCod.requestFocus();
            }
        }, 200);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        // All five menu items are hidden, leaving the home arrow as the only active action.
        MenuItem menuOpt1 = menu.findItem(R.id.opt1);
        menuOpt1.setIcon(R.drawable.ic_action_discard);
        menuOpt1.setTitle("Apagar");
        menuOpt1.setVisible(false);

        MenuItem menuOpt2 = menu.findItem(R.id.opt2);
        menuOpt2.setIcon(R.drawable.ic_action_accept);
        menuOpt2.setTitle("Lancar");
        menuOpt2.setVisible(false);

        MenuItem menuOpt3 = menu.findItem(R.id.opt3);
        menuOpt3.setIcon(R.drawable.ic_action_upload);
        menuOpt3.setTitle("Enviar");
        menuOpt3.setVisible(false);

        MenuItem menuOpt4 = menu.findItem(R.id.opt4);
        menuOpt4.setIcon(R.drawable.ic_action_share);
        menuOpt4.setVisible(false);

        MenuItem menuOpt5 = menu.findItem(R.id.opt5);
        menuOpt5.setIcon(R.drawable.ic_action_accept);
        menuOpt5.setVisible(false);


        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home calls finish directly, so the onBackPressed dialog and the T-row cleanup do not
            // run.
            case android.R.id.home:
                finish();
                return true;
            case R.id.opt1:

                return true;
            case R.id.opt2:

                return true;
            case R.id.opt3:

                return true;
            case R.id.opt4:

                return true;
            case R.id.opt5:

                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Resolves the typed code to an ERP article and loads its stock by location; started when the
     * code field loses focus with text in it.
     */
    class LoadLocalStocksSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ArmazemMovActivity.this);
            pDialog.setMessage("A actualizar localizações...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();


        }


        @Override
        protected String doInBackground(String... params) {

            SqlHandler sqlHandler = new SqlHandler();
            // getFieldData is called right after the static SqlConnectionClass.sqlquery is set.
            // Quotes in the code are doubled because it sits inside the SQL text, and artpis keeps
            // the code as typed before the field is replaced.
            SqlConnectionClass.sqlquery = "select art_ref as campo from art where art_ref = dbo.Busca_Artigo_EXS('" + inputCod.getText().toString().trim().replace("'", "''") + "')";
            artpis = inputCod.getText().toString().trim();
            final CharSequence campo = sqlHandler.getFieldData();
            // The field is set on the UI thread ahead of onPostExecute, so the resolved value is
            // what onPostExecute tests for emptiness.
            runOnUiThread(new Runnable() {
                public void run() {
                    inputCod.setText(campo);
                }
            });
            Lista = null;
            // A null result from getFieldData is passed on as an empty code, together with the
            // screen mode.
            Lista = sqlHandler.getProdutosEmArmazem(campo == null ? "" : campo.toString().trim(), init);

            return null;

        }


        protected void onPostExecute(String xmessage) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {

                    adapter = new ListAdapter2Cor(ArmazemMovActivity.this, Lista, R.layout.list_linhas_artigo_lotval, new String[]{"stkref", "stkdcr", "stkloc", "stkqnt", "stklot", "stkval", "estado"}, new int[]{R.id.ref, R.id.dcr, R.id.ori, R.id.qnt, R.id.lot, R.id.validade, R.id.estado});

                    lv.setAdapter(adapter);

                    // An empty resolved code means no article matched, so the form is cleared with
                    // an error signal; otherwise the chain goes on to read the stock at the typed
                    // origin.
                    if (inputCod.getText().toString().trim().length() == 0) {
                        limpacampos();
                        AppStatus.Wrong(ArmazemMovActivity.this);
                        inputCod.requestFocus();
                    } else {
                        new LoadDadosArtigoSQL().execute();
                    }
                }
            });


        }
    }

    /**
     * Reads the article's stock at the typed origin into qntant and the quantity, lote and
     * validade fields; started after LoadLocalStocksSQL and when the origin loses focus.
     */
    class LoadDadosArtigoSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ArmazemMovActivity.this);
            pDialog.setMessage("A actualizar info...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();


        }


        @Override
        protected String doInBackground(String... params) {
            size = 0;
            // With no origin nothing is queried, and qntant keeps its previous value.
            if (inputOrigem.getText().toString().trim().length() > 0) {
                // Reset before the query, so a location without rows leaves "0", which
                // onPostExecute reads as not in stock.
                qntant = "0";
                connectionClass = new SqlConnectionClass();
                Connection connection = null;
                try {

                    connection = connectionClass.CONN();
                    if (connection == null) {
                        z = "Erro ao ligar ao server";
                    } else {


                        String[] valores = new String[0];
                        if ((!LoginActivity.dbconnector.startsWith("3bc.pt")) && (!LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                            // Only "3bcsql" gets a real query. The origin is matched with LIKE, so
                            // % or _ in it act as wildcards.
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                String ref = String.format("%-15s", inputCod.getText().toString().trim());
                                String local = String.format("%10s", inputOrigem.getText().toString().trim());

                                SqlConnectionClass.sqlquery = "select artigo as stkref,local as stkloc, quantidade as stkqnt,Lote as stklot,validade as stkval,'' as estado from ArmazemStk where " +
                                        "artigo = dbo.Busca_Artigo_EXS(?) and local like ? ";
                                valores = new String[]{ref.trim(), local.trim()};

                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            }
                        } else {
                            SqlConnectionClass.sqlquery = "XXX";
                        }
                        Log.e("Query", SqlConnectionClass.sqlquery);
                        ps = null;
                        ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                        for (int i = 0; i < valores.length; i++) {
                            ps.setString(i + 1, valores[i]);
                        }
                        rs = null;
                        rs = ps.executeQuery();

                        // isBeforeFirst is true only when the result has rows; the loop then
                        // recounts them into size.
                        size = rs.isBeforeFirst() ? 1 : 0;


                        if (size != 0) {
                            size = 0;
                            // Each row overwrites qntant and the three fields, so with several
                            // rows the last one read stays until onPostExecute clears the
                            // quantity.
                            while (rs.next()) {
                                size++;

                                try {

                                    qntant = rs.getString("stkqnt").trim();

                                    final String q = rs.getString("stkqnt").trim();
                                    final String l = rs.getString("stklot").trim();
                                    final String v = rs.getString("stkval").trim();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            inputQnt.setText(q);
                                            inputLote.setText(l);
                                            inputValidade.setText(v);
                                        }
                                    });
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        rs.close();
                        ps.close();
                        connection.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SqlConnectionClass.fecha(rs, ps, connection);
                    z = "Artigo não encontrado ..";
                }
            }


            return null;

        }


        protected void onPostExecute(String xmessage) {
            pDialog.dismiss();

            // An origin with no stock row read gives an error signal and a cleared form. With
            // several rows, say lots L1 and L2 at the origin (size 2), qntant goes back to "0" and
            // the quantity empties so the user must tap the wanted lot; a single row leaves its
            // quantity selected for editing.
            if ((inputOrigem.getText().toString().trim().length() > 0) && (qntant == "0")) {
                z = "Produto não existe no armazem indicado.";
                AppStatus.Wrong(ArmazemMovActivity.this);
                limpacampos();
            } else {
                if (size > 1) {
                    qntant = "0";
                    inputQnt.setText("");
                } else {
                    inputQnt.selectAll();
                }
            }


        }
    }

    /**
     * Sends every row from the cursor to the ArmazemMov table in one JDBC batch inside one
     * transaction, then marks this module's local E and S rows as sent (estado 0).
     */
    private class EnviaMovimentoSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectionClass = new SqlConnectionClass();
            // The connection is opened here, on the UI thread, and kept in con for doInBackground.
            con = connectionClass.CONN();


            pDialog = new ProgressDialog(ArmazemMovActivity.this);

            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected String doInBackground(String... params) {
            ps = null;
            rs = null;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";

            // This timestamp becomes dtalt on every inserted row, so all rows of one send share
            // it.
            SimpleDateFormat formatCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            String data = formatCurrentDate.format(now);

            SimpleDateFormat formatCurrentDate2 = new SimpleDateFormat("yyyy-MM-dd");
            Date now2 = new Date();
            String datatxt = formatCurrentDate2.format(now2);

            SimpleDateFormat formatCurrentDate3 = new SimpleDateFormat("HH:mm:ss");
            Date now3 = new Date();
            String hora = formatCurrentDate3.format(now3);


            z = "Enviando Encomendas";
            publishProgress(z);
            Log.e("Log", z);

            // Auto-commit is turned off so the whole batch commits or rolls back together.
            if (!(con == null) && ((LoginActivity.dbconnector.startsWith("3bcsql")) || (LoginActivity.dbconnector.startsWith("sage")) || (LoginActivity.dbconnector.startsWith("phc")))) {
                try {
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            try {

                // The T-SQL variables are declared once at the head of the batch; each row's
                // statements below fill and reset them.
                cab = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60) ;  ";
                s.addBatch(cab);

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (cursor.moveToFirst()) {
                do {
                    linha++;

                    // Columns are read by position, so getCurMovforSync must return at least 26
                    // columns in the expected order. Only indexes 0, 1, 3 to 8, 10 and 13 reach
                    // the statements or messages below, and values placed in SQL text have their
                    // single quotes doubled.
                    String xid = cursor.getString(0).trim();
                    String xref = cursor.getString(1).trim().replace("'", "''");
                    String xcolname = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim();
                    String xlote = cursor.getString(3).trim().replace("'", "''");
                    String xval = cursor.getString(4).trim().replace("'", "''");
                    String xorigem = cursor.getString(5).trim().replace("'", "''");
                    String xdestino = cursor.getString(6).trim().replace("'", "''");
                    String xqnt = cursor.getString(7).trim().replace("'", "''");
                    String xtipo = cursor.getString(8).trim().replace("'", "''");
                    String xemail = cursor.getString(9).trim();
                    String xoperador = cursor.getString(10).trim().replace("'", "''");
                    String xtam = cursor.getString(11).trim();
                    String xplu = cursor.getString(12).trim();
                    String xbar = cursor.getString(13).trim().replace("'", "''");
                    String xfoto = cursor.getString(14).trim();
                    String xfotoref = cursor.getString(15).trim();
                    String xfoto0 = cursor.getString(16).trim();
                    String xfotoref0 = cursor.getString(17).trim();
                    String xfoto1 = cursor.getString(18).trim();
                    String xfotoref1 = cursor.getString(19).trim();
                    String xfoto2 = cursor.getString(20).trim();
                    String xfotoref2 = cursor.getString(21).trim();
                    String xfoto3 = cursor.getString(22).trim();
                    String xfotoref3 = cursor.getString(23).trim();
                    String xfoto4 = cursor.getString(24).trim();
                    String xfotoref4 = cursor.getString(25).trim();


                    try {

                        // A missing connection ends the send with an "Erro" text before any
                        // statement is queued for this row.
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            cursor.close();
                            return z;
                        }

                        z = "Integrando Documento Entrada na linha:" + xid;
                        publishProgress(z);

                        Log.e("Log", "Vou conetar.");

                        if ((!LoginActivity.dbconnector.startsWith("3bc.pt")) && (!LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                            if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // The reference is looked up as an ART_REF or, through CBA, as a
                                // barcode. When neither matches, @artigo takes the index-13 value
                                // and @descricao the text 'ARTIGO INEXISTENTE', so the row is
                                // still inserted.
                                cab = " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='" + xref + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='" + xref + "');  " +
                                        "IF (@artigo is null) begin  set @artigo = '" + xbar + "'  end; " + "if (@descricao is null) begin  set @descricao = 'ARTIGO INEXISTENTE'  end; ";

                                // Each row is inserted with estado 9, the send timestamp and a
                                // fresh newid() key. Both variables are reset to NULL afterwards
                                // because a T-SQL SELECT that finds no row leaves them unchanged,
                                // which would let the next row inherit this article.
                                lin = " INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) " +
                                        " VALUES(@artigo,@descricao,'" + xlote + "','" + xval + "','" + xorigem + "','" + xdestino + "','" + xqnt + "','" + xtipo + "',9,'" + xoperador + "','" + data + "',newid()); " +
                                        " SET @artigo=NULL; SET @descricao=NULL; ";
                            }

                        } else {
                            lin = "XXX";
                        }

                        Log.e("Log", "Query FICPDT " + cab);
                        s.addBatch(cab);
                        Log.e("Log", "Query FICPDT " + lin);
                        s.addBatch(lin);


                    } catch (Exception ex) {
                        // A failure while queuing rolls back, closes everything and returns an
                        // "Erro" text naming the row id, so no local row changes state.
                        if (!(con == null) && ((LoginActivity.dbconnector.startsWith("3bcsql")) || (LoginActivity.dbconnector.startsWith("sage")) || (LoginActivity.dbconnector.startsWith("phc")))) {
                            try {

                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha com o id: " + xid;
                        SqlConnectionClass.fecha(rs, s, con);
                        cursor.close();
                        return z;
                    }
                } while (cursor.moveToNext());
            }

            try {

                // Nothing reaches the server tables until commit; a failure in executeBatch or
                // commit rolls back and sets an "Erro" text.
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
                if (con != null) {
                    con.close();
                }

            } catch (SQLException e) {
                e.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                SqlConnectionClass.fecha(rs, s, con);
            }

            // This module's local E and S rows go to estado 0 only when no step failed;
            // DatabaseHandler.myquery carries the profile into updateestadoMov.
            if (!z.startsWith("Erro")) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoMov("0", "E", modulo);
                db.updateestadoMov("0", "S", modulo);
            }


            cursor.close();


            Log.e("Log Final", z);

            return z;
        }

        /**
         * The dialog shows the shared z, which holds the same text just passed to publishProgress.
         */
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setMessage(z);

        }

        /**
         * The success text replaces z only when no error occurred. Mensagem then shows it, and in
         * offline mode its OK closes the activity; the wake lock is released either way.
         */
        protected void onPostExecute(String xprodstg) {

            super.onPostExecute(xprodstg);
            pDialog.dismiss();

            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }
            Mensagem();
            releaseWakeLock();

        }
    }

}
