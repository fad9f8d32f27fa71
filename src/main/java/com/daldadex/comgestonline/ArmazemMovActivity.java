/*
 * Records stock moves between two warehouse locations. A scanned article code is parsed for GS1
 * fields and its stock per location is listed. The operator then picks an origin, a destination
 * and a quantity that may not exceed the origin stock. Each move becomes a positive line at the
 * destination and a negative line at the origin. Offline, both lines wait in the local tabmov
 * table with estado 9 until EnviaMovimentoSQL batches them to the server and sets them to estado
 * 0; online, they are inserted on the server at once and a local tipo T copy feeds the history
 * list.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

/**
 * The list shows whichever rows were loaded last: the stock rows of the scanned article from
 * LoadLocalStocksSQL, or the latest pending movement lines from CarregaUltimasLinhas. Tapping a
 * row copies its origin, lot and quantity into the form. The shared field qntant carries the
 * origin stock from the lookups to the launch button, and z carries the text that Mensagem shows.
 */
public class ArmazemMovActivity extends ListActivity{

    /**
     * Article filter read by CarregaLinhasArtigo. The origin lookup declares its own local artigo
     * and does not set this field.
     */
    String artigo;

    EditText inputPik, inputOrigem, inputDestino, inputValidade, inputLote, inputCod, inputQnt;
    Button btnLanca, btnEnvia;
    LinearLayout layPik;

    private ProgressDialog pDialog;
    /**
     * Shared message text shown by Mensagem. Its prefix decides outcomes: text starting with
     * "Erro" counts as failure both in EnviaMovimentoSQL and in Mensagem's OK button.
     */
    String z;

    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Column map passed to db.insertlinhaMov. A fresh map is built for every line, so the positive
     * and negative rows of one move never share entries.
     */
    HashMap<String, String> queryValues;
    /**
     * Shared DatabaseHandler instance for the local tabmov and tabstk tables. Several of its calls
     * here take their query or profile from the static DatabaseHandler.myquery, so that field is
     * set just before each such call.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    private static final String TAG_SUCCESS = "success";

    /**
     * Stock available at the origin, kept as text and parsed with Float.parseFloat. It starts at
     * "0" and is set by the origin lookup or by tapping a stock row. btnLanca accepts a move only
     * when this value is above zero and not below the typed quantity.
     */
    String qntant = "0";
    String pikid = "";

    JSONParser jsonParser = new JSONParser();

    /**
     * Pending lines to send. btnEnvia fills it from getCurMovforSync, and EnviaMovimentoSQL reads
     * it from the first row and closes it on every return path.
     */
    Cursor cursor = null;
    int linha = 0;
    int icab, ilin, guardado;
    /**
     * cab and lin hold the statement text queued into the batch for each line in
     * EnviaMovimentoSQL. linha counts the lines processed in that run.
     */
    String local, data, cab, lin, myquery;


    /**
     * modulo is written into the origem column of every line and is used, with the types E and S
     * (offline) and T (display), to find this screen's pending lines. If it changes, lines already
     * stored locally are no longer selected for listing, sending or cleanup. tipo is the movement
     * type sent to the ERP online.
     */
    final String modulo = "Movimenta";
    final String tipo = "M";
    /**
     * Stock rows of the scanned article, replaced by each LoadLocalStocksSQL run and bound to the
     * list in its onPostExecute.
     */
    ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();


    /**
     * JDBC objects shared across the listeners and tasks. EnviaMovimentoSQL opens con in
     * onPreExecute and fills the batch through s, so these fields must not be reused by another
     * lookup while a send is running.
     */
    Connection con;
    Statement s;
    ResultSet rs;
    PreparedStatement ps;
    SqlConnectionClass connectionClass;
    ListAdapter2Cor adapter;
    //Wake Lock
    protected PowerManager.WakeLock mWakeLock;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_mov);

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
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd, captured once when the screen is created.
        data = sdf.format(new Date());
        //Esconde Layout de imput de Pickings.
        layPik.setVisibility(View.GONE);

        // The code field gets focus first, so the first scan lands in it. Leaving it triggers the
        // GS1 parse and the stock lookup.
        inputCod.requestFocus();
        inputPik.clearFocus();




        //################ Eventos
        //Detecta quando o usuario sai da caixa de texto
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves the field and the code is not blank. Focus moving
                // into the field does nothing.
                if (!hasFocus && inputCod.getText().toString().trim().length() != 0) {
                    String gs1 = inputCod.getText().toString().trim();
                    System.out.println(gs1);
                    // The raw scan is split into GS1 application identifiers. 01 (the item number)
                    // replaces the scanned text in the code field, 10 fills the lot, and 17 fills
                    // the expiry field. When none of the checked keys is present, the typed text
                    // stays as it is and no toast is shown.
                    GS1Code128Data gs1code = new GS1Code128Data(gs1, '\f');
                    String msg="";
                    if (gs1code.data.containsKey("01")){
                        inputCod.setText(gs1code.data.get("01"));
                        msg="Ref. : " + gs1code.data.get("01") + "\n";
                    }
                    if (gs1code.data.containsKey("10")){
                        inputLote.setText(gs1code.data.get("10"));
                        msg=msg + "Lote : " + gs1code.data.get("10") + "\n";
                    }

                    if (gs1code.data.containsKey("230")){
                        inputLote.setText(gs1code.data.get("230"));
                        msg=msg + "Lote : " + gs1code.data.get("10") + "\n";
                    }
                    if (gs1code.data.containsKey("17")){
                        inputValidade.setText(gs1code.data.get("17"));
                        msg=msg + "Val. : " + gs1code.data.get("17") + "\n";
                    }
                    if (msg.length()>0){
                        Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
                    }
                    // The stock list is loaded only when the server is reachable. Otherwise the
                    // parsed fields stay filled but the list is not refreshed.
                    if(AppStatus.getInstance(ArmazemMovActivity.this).isServerAvailable()){
                        new LoadLocalStocksSQL().execute();
                    }else{
                        Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        inputLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        //Detecta quando o usuario sai da caixa de texto
        inputOrigem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The origin lookup runs only while no positive origin stock is known. After a tap
                // on a stock row has set qntant, leaving this field does not query again.
                if (!hasFocus && !(Float.parseFloat(qntant.toString().trim()) > 0)) {

                    // qntant is cleared before the query, so a failed lookup leaves it at "0", and
                    // btnLanca then refuses the move.
                    qntant = "0";
                    connectionClass = new SqlConnectionClass();
                    //-------------------------------------------------------------------
                    try {
                        // Each lookup opens its own connection and closes it, together with the
                        // statement and result set, at the end of the successful path.
                        Connection connection = connectionClass.CONN(); // Connect to database
                        if (connection == null) {
                            z = "Erro ao ligar ao server";
                        } else {
                            String artigo = null;
                            String origem = null;

                            // The query text depends on the connector prefix in
                            // LoginActivity.dbconnector. Only the "3bcsql" branch also sets artigo
                            // and origem, and those two values decide whether parameters are bound
                            // below.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                SqlConnectionClass.sqlquery = ("XXX");

                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                artigo = inputCod.getText().toString().trim();
                                artigo = String.format("%-" + 15 + "s", artigo);
                                origem = inputOrigem.getText().toString().trim();
                                origem = String.format("%" + 10 + "s", origem);

                                // Columns are aliased to the stk* names used by the stock list
                                // adapter. The lookup matches both the article and the location
                                // with LIKE.
                                SqlConnectionClass.sqlquery = ("select artigo as stkref,local as stkloc, quantidade as stkqnt,Lote as stklot,validade as stkval,'' as estado " +
                                        "from ArmazemStk where artigo like ? and local like ? ");

                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = ("XXX");

                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = ("XXX");
                            }

                            Log.e("Query", SqlConnectionClass.sqlquery);

                            ps = null;
                            ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                            if (artigo != null) {
                                ps.setString(1, artigo.trim());
                                ps.setString(2, origem.trim());
                            }

                            rs = null;
                            rs = ps.executeQuery();
                            // Row detection differs by connector. For the two MySQL-style
                            // prefixes, one row is probed with next() and stepped back with
                            // previous(), so the later rs.next() reads that same row. The other
                            // connectors use getFetchSize() as the count.
                            int cont = 0;
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                while (rs.next()) {
                                    rs.previous();
                                    cont = 1;
                                    break;
                                }
                            } else {
                                cont = rs.getFetchSize();
                            }
                            if (cont != 0) {

                                rs.next();
                                try {
                                    // The first matching row's stkqnt becomes the origin stock.
                                    // For example, "8.000" parses to 8, so the operator can later
                                    // move at most 8.
                                    qntant = rs.getString("stkqnt").trim();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                z = "Artigo não encontrado no local";
                            }
                            rs.close();
                            ps.close();
                            connection.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure in connecting or querying ends here with qntant still at
                        // "0".
                        z = "Artigo não encontrado ..";
                    }
                    if (qntant == "0") {
                        z = "Produto não existe no armazem indicado.";
                        Mensagem();
                    }
                    //-------------------------------------------------------------------
                }
            }
        });


        //-------------------------------------------------------------------
        //eventos
        inputDestino.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyevent) {
                //Enter pusher
                if (keyevent != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                    btnLanca.performClick();
                    return true;
                }
                return false;
            }
        });

        inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    int loteTam = inputQnt.getText().toString().trim().length();


                }
            }
        });

        //-------------------------------------------------------------------



        //-------------------------------------------------------------------
        btnLanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //-------------------------------------------------------------------
                if (!(Float.parseFloat(qntant.toString().trim()) > 0)) {
                    local = "";
                    connectionClass = new SqlConnectionClass();
                    //-------------------------------------------------------------------
                    try {
                        Connection connection = connectionClass.CONN(); // Connect to database
                        if (connection == null) {
                            z = "Erro ao ligar ao server";
                            Mensagem();
                            return;
                        } else {
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                SqlConnectionClass.sqlquery = ("XXX");
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // Both parameters receive the same destination text. On a match,
                                // the location key replaces the typed text in the field, so later
                                // steps store the key and not the EAN.
                                SqlConnectionClass.sqlquery = ("select chave from armazem where EAN like ? or CHAVE like ? ");

                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = ("XXX");

                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = ("XXX");
                            }

                            Log.e("Query", SqlConnectionClass.sqlquery);

                            ps = null;
                            ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                            if (!LoginActivity.dbconnector.startsWith("3bc.pt") && !LoginActivity.dbconnector.startsWith("3bcmysql")
                                    && LoginActivity.dbconnector.startsWith("3bcsql")) {
                                ps.setString(1, inputDestino.getText().toString().trim());
                                ps.setString(2, inputDestino.getText().toString().trim());
                            }

                            rs = null;
                            rs = ps.executeQuery();
                            int cont = 0;
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                while (rs.next()) {
                                    rs.previous();
                                    cont = 1;
                                    break;
                                }
                            } else {
                                cont = rs.getFetchSize();
                            }
                            // No matching location stops the launch here, and the form is left as
                            // it is.
                            if (cont == 0) {
                                z = "Local não encontrado";
                                Mensagem();
                                return;
                            }
                            rs.next();
                            try {
                                local = "";
                                local = rs.getString("chave").trim();
                                inputDestino.setText(local);

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            }

                            rs.close();
                            ps.close();
                            connection.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        z = "Local não encontrado ..";
                        Mensagem();
                        return;
                    }
                    if (qntant == "0") {
                        z = "Local não encontrado.";
                        Mensagem();
                        return;
                    }
                    //-------------------------------------------------------------------
                }
                //Validação de campos
                try{
                    // Required fields are checked in this order: code, quantity, origin,
                    // destination. The first empty one gets focus, and the launch stops there.
                    if (inputCod.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia",
                                Toast.LENGTH_LONG).show();
                        inputCod.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try{
                    if (inputQnt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade",
                                Toast.LENGTH_LONG).show();
                        inputQnt.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try{
                    if (inputOrigem.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Origem",
                                Toast.LENGTH_LONG).show();
                        inputOrigem.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try{
                    if (inputDestino.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza o Destino",
                                Toast.LENGTH_LONG).show();
                        inputDestino.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                //--------------------------------------------------------------------------------------------
                //Leitura dos campos
                String ref = inputCod.getText().toString().trim();
                String lote = inputLote.getText().toString().trim();
                String validade = inputValidade.getText().toString().trim();
                String origem = inputOrigem.getText().toString().trim();
                String destino = inputDestino.getText().toString().trim();

                String qnt = inputQnt.getText().toString().trim();
                // Both checks use the text in qntant. With qntant "12", a quantity of "5" passes
                // and a quantity of "15" is rejected with the stock warning below.
                if (Float.parseFloat(qntant.toString().trim()) > 0) {
                    if (Float.parseFloat(qntant.toString().trim()) >= Float.parseFloat(qnt.toString().trim())) {
                        //Lança Linhas

                        if (ArmazemActivity.offline.startsWith("1")) {
                            //Gravar Linhas SQLite
                            queryValues = new HashMap<String, String>();
                            // Offline: the entry line records the destination with the positive
                            // quantity, tipo E, and estado 9, which marks it as pending. The
                            // origem column always holds modulo, so the real origin location
                            // travels in the destino column of the exit line.
                            queryValues.put("artigo", ref.trim());
                            queryValues.put("descricao", ref.trim());
                            queryValues.put("lote", lote.trim());
                            queryValues.put("validade", validade.trim());
                            queryValues.put("origem", modulo);
                            queryValues.put("destino", destino.trim());
                            // Decimal commas become dots so the stored quantity is a plain decimal
                            // number, for example "2,5" becomes "2.5".
                            queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
                            queryValues.put("tipo", "E");
                            queryValues.put("estado", "9");
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("picking", "");
                            db.insertlinhaMov(queryValues, "E", "");

                            //Linha Negativa
                            queryValues = new HashMap<String, String>();
                            queryValues.put("artigo", ref.trim());
                            queryValues.put("descricao", ref.trim());
                            queryValues.put("lote", lote.trim());
                            queryValues.put("validade", validade.trim());
                            queryValues.put("origem", modulo);
                            queryValues.put("destino", origem.trim());
                            // The exit line puts the origin location in destino with the quantity
                            // negated. Moving 5 gives +5 at the destination (tipo E) and -5 at the
                            // origin (tipo S).
                            queryValues.put("quantidade", "-" + qnt.trim().replaceAll(",", "."));
                            queryValues.put("tipo", "S");
                            queryValues.put("estado", "9");
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("picking", "");
                            db.insertlinhaMov(queryValues, "S", "");

                            Toast.makeText(getApplicationContext(), "Mov. de produto lançado",
                                    Toast.LENGTH_SHORT).show();

                            // The form is cleared and focus returns to the code field, ready for
                            // the next scan. The history list is then reloaded so the two new
                            // lines appear at the top.
                            inputCod.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            inputOrigem.setText("");
                            inputDestino.setText("");
                            inputQnt.setText("");

                            inputCod.requestFocus();

                            //Carrega UltimasLinhas
                            CarregaUltimasLinhas();


                        } else {
                            //Lançar Linhas SQL Server Online.
                            SqlHandler smov = new SqlHandler();
                            // Online: the first server insert is the destination with the positive
                            // quantity and tipo M. If it does not report OK, nothing else is
                            // written and the form keeps its values.
                            smov.InsereLinhasMovSQL(ref, ref, "", lote, validade, modulo, destino, qnt, tipo, LoginActivity.dbvendedor, "0");
                            if (smov.statusMessage != "OK") {
                                Toast.makeText(getApplicationContext(), "Erro ao inserir movimento na BD.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else  {
                                //Linha Negativa

                                qnt = "-" + inputQnt.getText().toString();
                                // The second insert is the origin with the quantity text prefixed
                                // by a minus sign. A failure here is reported, but the first
                                // insert has already been made.
                                SqlHandler smov1 = new SqlHandler();
                                smov1.InsereLinhasMovSQL(ref, ref, "", lote, validade, modulo, origem, qnt, tipo, LoginActivity.dbvendedor, "0");
                                if (smov1.statusMessage != "OK") {
                                    Toast.makeText(getApplicationContext(), "Erro ao inserir movimento na BD..",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else  {
                                    Toast.makeText(getApplicationContext(), "Saida/Entrada de produto lançada na BD",
                                            Toast.LENGTH_SHORT).show();

                                    //Grava Em tabmov
                                    queryValues = new HashMap<String, String>();
                                    // After both server inserts, a local tipo T line is kept with
                                    // estado 9. CarregaUltimasLinhas lists tipo E, S or T, so it
                                    // shows up in the history. The send query selects only tipo E
                                    // and S, so T lines are not sent again.
                                    queryValues.put("artigo", ref.trim());
                                    queryValues.put("descricao", ref.trim());
                                    queryValues.put("lote", lote.trim());
                                    queryValues.put("validade", validade.trim());
                                    queryValues.put("origem", modulo);
                                    queryValues.put("destino", destino.trim());
                                    queryValues.put("quantidade", inputQnt.getText().toString().trim().replaceAll(",", "."));
                                    queryValues.put("tipo", "T");
                                    queryValues.put("estado", "9");
                                    queryValues.put("operador", LoginActivity.dbvendedor);
                                    queryValues.put("dbprofile", LoginActivity.dbprofile);
                                    queryValues.put("picking", "");
                                    db.insertlinhaMov(queryValues, "T", "");

                                    //Carrega UltimasLinhas
                                    CarregaUltimasLinhas();
                                }
                            }


                            // The form is cleared only after both server inserts returned OK.
                            // Either failure returns earlier and keeps the entered values.
                            inputCod.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            inputOrigem.setText("");
                            inputDestino.setText("");
                            inputQnt.setText("");

                            inputCod.requestFocus();


                        }

                    } else {
                        // The typed quantity is larger than the known origin stock.
                        Toast.makeText(getApplicationContext(), "Quantidade superior ao stock existente",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Reached when qntant is not positive, meaning no origin stock is known for
                    // this article and location.
                    Toast.makeText(getApplicationContext(), "Produto inexistente no armazem indicado",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    //-------------------------------------------------------------------
    //-------------------------------------------------------------------

        btnEnvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //-------------------------------------------------------------------
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE (tipo='E' or tipo='S') and origem LIKE '" + modulo + "' and estado=9 and dbprofile LIKE '" + LoginActivity.dbprofile + "' "
                        + "  order by cast(tabmov.id as REAL) DESC ";
                // The count is taken right after DatabaseHandler.myquery is set to the pending E
                // and S lines of this screen and profile. Zero skips the confirmation and only
                // shows a toast.
                int tot = db.getrowCount();
                if (tot > 0) {
                    new AlertDialog.Builder(ArmazemMovActivity.this)
                            .setTitle("Finalizar?")
                            .setMessage("Deseja Enviar para Servidor?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ///Accao a foer executadada positive
                                    Log.d("AlertDialog","Positive");

                                    // When the server is not reachable, nothing happens after the
                                    // confirmation and no message is shown.
                                    if(AppStatus.getInstance(ArmazemMovActivity.this).isServerAvailable()){

                                        if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql")) || LoginActivity.dbconnector.startsWith("3bcsql") ) {
                                            //Carregar Pendentes

                                            cursor = null;
                                            // The pending lines are kept in the shared cursor
                                            // field for EnviaMovimentoSQL to read.
                                            cursor = db.getCurMovforSync();
                                            if (cursor != null && cursor.getCount() != 0) {
                                                // The current orientation is locked before the task
                                                // starts. Rotating would recreate the activity, and
                                                // the running task would keep using the old
                                                // instance's dialog and fields.
                                                if(getResources().getConfiguration().orientation==getResources().getConfiguration().ORIENTATION_PORTRAIT){
                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                }else{
                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                }

                                                // The screen is kept awake while sending. The lock
                                                // is released in EnviaMovimentoSQL.onPostExecute, so
                                                // it must be taken before the task runs.
                                                pullWakeLock();
                                                Log.e("Vou enviar", "Enviar");
                                                new EnviaMovimentoSQL().execute();
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Sem accesos ao Servidor",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Nao", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    /// Accao a foer executadada negative
                                    Log.d("AlertDialog","Negative");
                                }
                            })
                            .show();


                } else {
                    Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.",
                            Toast.LENGTH_SHORT).show();

                }
                //-------------------------------------------------------------------
            }
        });
        //-------------------------------------------------------------------
        if (LoginActivity.dboffline.startsWith("1")) {
            //Perguntar se pretende Trabalhar onine
            new AlertDialog.Builder(this)
                    .setTitle("Modo de Trabalho?")
                    .setMessage("Deseja Trabalhar Online?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            ///Accao a foer executadada positive
                            Log.d("AlertDialog","Positive");
                            // Choosing online sets the shared ArmazemActivity.offline flag to "0".
                            // Moves then go to the server at once, which is why the send button is
                            // hidden below.
                            ArmazemActivity.offline = "0";
                            if(AppStatus.getInstance(ArmazemMovActivity.this).isServerAvailable()){
                                CarregaUltimasLinhas();
                            }else{
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.",
                                        Toast.LENGTH_LONG).show();
                            }


                            btnEnvia.setVisibility(View.GONE);
                        }
                    })
                    .setNegativeButton("Nao", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            /// Accao a foer executadada negative
                            Log.d("AlertDialog","Negative");
                            // Choosing offline stores moves locally until they are sent. The
                            // pending lines of earlier sessions are listed right away.
                            ArmazemActivity.offline = "1";
                            CarregaUltimasLinhas();
                        }
                    })
                    .show();

            //--------------------------------------------------------------------------------------------
        }

        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        // listening to single list item on click
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The tapped row's ori, lot and qnt views fill the origin, lot and quantity
                // fields. On a stock row these hold the location, the lot and the quantity stored
                // there.
                String redStr = ((TextView) view.findViewById(R.id.ori)).getText()
                        .toString();
                inputOrigem.setText(redStr);
                redStr = ((TextView) view.findViewById(R.id.lot)).getText()
                        .toString();
                inputLote.setText(redStr);
                redStr = ((TextView) view.findViewById(R.id.qnt)).getText()
                        .toString();
                inputQnt.setText(redStr);

                inputQnt.requestFocus();
                inputQnt.selectAll();

                // The row's full quantity becomes the origin stock limit. Tapping a row showing 12
                // sets qntant to "12", and the selected quantity can be overwritten with any
                // amount up to 12.
                qntant = inputQnt.getText().toString();


            }
        });

    }

    @Override
    public void onBackPressed() {

        // In offline mode, leaving asks what to do with the pending lines. Otherwise only the
        // local tipo T history lines of this screen and profile are deleted.
        if (ArmazemActivity.offline == "1") {

            final AlertDialog alerta = new AlertDialog.Builder(this).create();
            alerta.setTitle("Sair?");
            alerta.setMessage("Deseja eliminar o lançamento da Entrada?");
            alerta.setButton("Não", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
            alerta.setButton2("Sim", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    //Apaga Linhas
                    db.deleteMovApagado(LoginActivity.dbprofile, "E", modulo);
                    // updateestadoMov takes only estado, tipo and modulo, so the profile is passed
                    // through DatabaseHandler.myquery, which must be set just before the call.
                    db.deleteMovApagado(LoginActivity.dbprofile, "S", modulo);
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    // Any remaining E and S lines of this screen are set to estado 8. That takes
                    // them out of the estado 9 selections used for listing and sending.
                    db.updateestadoMov("8", "E", modulo);
                    db.updateestadoMov("8", "S", modulo);
                    finish();

                }
            });

            // Keeps the pending lines at estado 9, so they are listed and can be sent in a later
            // session.
            alerta.setButton3("Manter", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });


            alerta.show();
        } else {
            db.deleteMovTmp(LoginActivity.dbprofile, "T", modulo);
            finish();
        }
    }

    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {

        Toast.makeText(getApplicationContext(), "A Carregar movimentos...",
                Toast.LENGTH_SHORT).show();

        // Loads the last 20 pending tipo E, S and T lines of this profile, newest first. When none
        // are found, the current list is left as it is.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE estado=9 and dbprofile LIKE '" + LoginActivity.dbprofile + "' and origem='" + modulo + "'"
                + " and (tipo='E' or tipo='S' or tipo='T') order by id DESC LIMIT 20 ";
        // getLinhasMov reads the query just placed in DatabaseHandler.myquery.
        final ArrayList<HashMap<String, String>> Linhas = db.getLinhasMov(0);
        Log.e("LIST", Linhas.toString());
        if (Linhas.size() != 0) {
            // movdes goes into the ori view, so a tap on a history row copies the description into
            // the origin field.
            ListAdapter2Cor adapter = new ListAdapter2Cor(
                    this, Linhas, R.layout.list_linhas_artigo,
                    new String[]{"movref", "movdes", "movqnt", "movlot", "estado"},
                    new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});
            setListAdapter(adapter);

        }
        return Linhas;
    }
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {


        // Lists the local stock rows of the profile for the artigo field, skipping rows with zero
        // quantity. The stk* keys match the names used by the server stock list.
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (artigo LIKE '" + artigo + "' "
                + " and quantidade<>0)";
        final ArrayList<HashMap<String, String>> Linhas = db.getLinhasStk(0);
        Log.e("LIST", Linhas.toString());
        if (Linhas.size() != 0) {
            ListAdapter2Cor adapter = new ListAdapter2Cor(
                    this, Linhas, R.layout.list_linhas_artigo,
                    new String[]{"stkref", "stkloc", "stkqnt", "stklot", "estado"},
                    new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});
            setListAdapter(adapter);

        }
        return Linhas;
    }

    private void hideKeyboard(View v) {
        // Hides the soft keyboard attached to the window of the given view. It does nothing when
        // the input method service is not available.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }


    }
    public void Mensagem() {
        // Showing completion message
        AlertDialog alerta = new AlertDialog.Builder(this).create();
        alerta.setTitle("Sincronização");
        alerta.setMessage(z);
        alerta.setButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only text not starting with "Erro" closes the screen, and only in offline mode.
                // This covers the send success message and also lookup messages such as "Local não
                // encontrado".
                if (!z.startsWith("Erro") && ArmazemActivity.offline == "1") {
                    finish();
                }
            }
        });

        alerta.show();
    }

    //screen dim WakeLock
    public void pullWakeLock() {
        //get a wake lock to keep the device awake
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A screen-dim wake lock keeps the screen on, dimmed, until releaseWakeLock is called.
        // Each call creates and acquires a new lock and replaces the field.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }
    //release again so my device can sleep
    public void releaseWakeLock() {
        // Assumes pullWakeLock has run first, because mWakeLock is assigned only there.
        mWakeLock.release();
    }

    private static String sqlLiteral(String value) {
        // Doubles single quotes so a value can sit inside a quoted SQL literal: O'Neil becomes
        // O''Neil. A null value is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Loads the per-location stock of the article in the code field from the server. A
     * non-cancellable progress dialog covers the list while it runs.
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

            SqlHandler sq  = new SqlHandler();
            Lista = null;
            // The "0" argument is passed to getProdutosEmArmazem together with the trimmed code.
            // Lista is replaced, not merged.
            Lista = sq.getProdutosEmArmazem(inputCod.getText().toString().trim(), "0");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Carregar Lista de Stocks

                    adapter = new ListAdapter2Cor(
                            ArmazemMovActivity.this, Lista, R.layout.list_linhas_artigo_lotval,
                            new String[]{"stkref", "stkloc", "stkqnt", "stklot", "stkval", "estado"},
                            new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.validade, R.id.estado});
                    // This layout adds a validade column, and its ori, lot and qnt views are what
                    // the list click reads.
                    setListAdapter(adapter);


                }
            });

        }
    }

    /**
     * Sends all pending offline lines in one JDBC batch inside a single transaction. On success,
     * their local estado is set to 0; on failure, the transaction is rolled back and z carries an
     * "Erro" message.
     */
    private class EnviaMovimentoSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectionClass = new SqlConnectionClass();
            // The connection is opened before the background work starts. A null connection is
            // detected on the first line of the loop.
            con = connectionClass.CONN();

            pDialog = new ProgressDialog(ArmazemMovActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ps = null;
            rs = null;
            // Counters and statement text are reset, because these are activity fields that an
            // earlier run may have left filled.
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Timestamp written to dtalt for every line of this batch, so all lines sent together
            // share the same value.
            String dt = sdf.format(new Date());
            final SimpleDateFormat sdfdt = new SimpleDateFormat("yyyy-MM-dd");
            final String dloc = sdfdt.format(new Date());
            final SimpleDateFormat sdft = new SimpleDateFormat("HH:mm:ss");
            final String hloc = sdft.format(new Date());

            z = "Enviando Encomendas";

            publishProgress(z);
            Log.e("Log", z);


            // Auto-commit is turned off so the whole batch is committed or rolled back together.
            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage")
                    || LoginActivity.dbconnector.startsWith("phc"))) {
                try {
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }


            try {
                // The batch starts by declaring the two variables that each line's lookup fills
                // and each insert reads.
                cab = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60) ;  ";
                // Sem ligação não existe Statement; o erro é tratado nas linhas
                if (s != null) {
                    s.addBatch(cab);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (cursor.moveToFirst()) {
                do {
                    linha++;
                    //ID 0
                    String id = cursor.getString(0).trim();
                    //Referencia 1
                    String artigo = cursor.getString(1).trim();
                    // Columns are read by position, from 0 (id) to 25 (tag). The column order of
                    // the cursor returned by getCurMovforSync must match these indexes.
                    String descricao = cursor.getString(2).trim();
                    descricao = descricao.replace('"', '"');
                    descricao = descricao.replace("'", "''");
                    descricao = descricao.replace("`", "");
                    descricao = descricao.replace("´", "");
                    descricao = descricao.trim();
                    String lote = cursor.getString(3).trim();
                    String val = cursor.getString(4).trim();
                    String origem = cursor.getString(5).trim();
                    String destino = cursor.getString(6).trim();
                    String qnt = cursor.getString(7).trim();
                    String tip = cursor.getString(8).trim();
                    String estado = cursor.getString(9).trim();
                    String operador = cursor.getString(10).trim();
                    String dtalt = cursor.getString(11).trim();
                    String hralt = cursor.getString(12).trim();
                    String obs = cursor.getString(13).trim();
                    String chave = cursor.getString(14).trim();
                    String dbprofile = cursor.getString(15).trim();
                    String tabela = cursor.getString(16).trim();
                    String id_numdoc = cursor.getString(17).trim();
                    String id_num = cursor.getString(18).trim();
                    String id_cp = cursor.getString(19).trim();
                    String id_obra = cursor.getString(20).trim();
                    String id_codserie = cursor.getString(21).trim();
                    String id_des = cursor.getString(22).trim();
                    String codclideb = cursor.getString(23).trim();
                    String desclideb = cursor.getString(24).trim();
                    String tag = cursor.getString(25).trim();

                    //Conecta ao SQL server para insert
                    try {
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            cursor.close();
                            return z;
                        } else {
                            // z doubles as progress text. The last value set here stays in z after
                            // success and does not start with "Erro".
                            z = "Integrando Documento Entrada na linha:" + id;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");

                            if (LoginActivity.dbconnector.startsWith("3bc.pt")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // Looks up the article by reference, or by barcode through CBA.
                                // When nothing matches, the reference falls back to obs and the
                                // description to ARTIGO INEXISTENTE.
                                cab=" SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='" + sqlLiteral(artigo) + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='" + sqlLiteral(artigo) + "'); " +
                                        " IF (@artigo is null) begin " +
                                        " set @artigo = '" + sqlLiteral(obs) + "' " +
                                        " end; " +
                                        "if (@descricao is null) begin " +
                                        " set @descricao = 'ARTIGO INEXISTENTE' " +
                                        " end; ";

                                // Each movement gets a new server key from newid() and estado 9.
                                // The variables are reset to NULL afterwards because a SELECT
                                // assignment that finds no row leaves them unchanged, so the next
                                // line would otherwise keep this line's article.
                                lin = " INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) "
                                        + " VALUES(@artigo,@descricao,'" + sqlLiteral(lote) + "','" + sqlLiteral(val) + "','" + sqlLiteral(origem) + "','" + sqlLiteral(destino) + "','" + sqlLiteral(qnt) + "','" + sqlLiteral(tip) + "',9,'" + sqlLiteral(operador) + "','" + dt + "',newid()); "
                                        + " SET @artigo=NULL; SET @descricao=NULL; ";

                            }

                            Log.e("Log", "Query FICPDT " + cab);
                            // For each line, the lookup is queued before its insert, so the batch
                            // alternates lookup and insert in cursor order.
                            s.addBatch(cab);

                            Log.e("Log", "Query FICPDT " + lin);
                            s.addBatch(lin);


                        }
                    } catch (Exception ex) {
                        // A failure while queuing any line rolls back, restores auto-commit, and
                        // stops. No local line is marked as sent.
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha com o id: " + id;
                        cursor.close();
                        return z;
                    }
                } while (cursor.moveToNext());
            }
            try {
                // Nothing reaches the server before this point. The batch runs as one unit and is
                // committed only if every statement succeeded.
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
                // The rollback and closing are each attempted separately, and their own failures
                // are only logged.
                try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) { e2.printStackTrace(); }
                try { if (s != null) s.close(); if (con != null) con.close(); } catch (SQLException e2) { e2.printStackTrace(); }
            }
            // Only after a successful commit are the local E and S lines set to estado 0, which
            // takes them out of the estado 9 selection of the next send. The profile goes through
            // DatabaseHandler.myquery.
            if (!z.startsWith("Erro")) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoMov("0", "E", modulo);
                db.updateestadoMov("0", "S", modulo);
            }
            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the shared z and not the published values. The text therefore reflects the
            // latest assignment when the update runs.
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Any text not starting with "Erro" is replaced by the success message. In offline
            // mode, its OK button then closes the screen.
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }
            // The result is shown before the wake lock is released, so the screen stays on until
            // the message appears.
            Mensagem();

            //Release Wake Lock
            releaseWakeLock();
        }

    }
}
