package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AllFornecedoresActivity;
import com.daldadex.comgestonline.AllProductsbynameActivity;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.StocksporLojaCorTamLocaisProductActivity;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Entry screen for a purchase document: lines are stored locally in tabmov with origem
 * "DocEntrada", tipo "E" and estado 9, and are later sent to the server by the task that matches
 * LoginActivity.dbconnector. The header fields (NIF, date, document type, Vossa Referencia) become
 * read-only once the first line is posted, so every line of one document shares the same supplier,
 * type and reference.
 */
@SuppressWarnings("deprecation")
public class ArmazemDocCompraActivity extends AppCompatActivity {
    /**
     * Obtained while the activity is being constructed, so the handler is bound to this instance
     * before onCreate runs.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Set to 1 when the supplier list is opened; it marks that the screen asked for a supplier.
     */
    int pedientidade = 0;
    /**
     * While this stays 0, the server lookup stores the cost as "-0.01" instead of reading art_pcu.
     */
    int pedepreco = 0;

    /**
     * Static fields, so they always point at the views of the most recently created instance of
     * this screen.
     */
    public static EditText inputData,inputNome,inputNif;
    public static EditText inputCod;
    EditText inputDestino, inputLote, inputValidade, inputQnt, inputDoc, inputCxa,inputVossaref,inputSerie;

    RadioGroup radiouni;
    RadioButton cx, un;
    ImageButton btnEntidades,btnArtigos;
    HashMap<String, String> queryValues;
    Button btnEnvia,btnLanca;
    Spinner lista;
    LinearLayout lnum1, lnum2;

    ResultSet rs;
    /**
     * Message of the last server lookup. It is reset to "" before a lookup and set to a message
     * text on any failure, so a non-empty value means the lookup failed.
     */
    String z = "";
    String myquery;

    String dataval;
    String datadoc;
    String forcod = "";
    String fornif = "";
    String qntenc = "";
    String tipodoc = "";
    String artref = "";
    String artdcr = "";
    /**
     * The cost and tax fields are parsed with Float.parseFloat when a line is posted, so they must
     * always hold numeric text; they default to "0" for that reason.
     */
    String artcst = "0";
    String artiva = "0";
    String artcodiva = "0";
    String artcstciva = "0";
    String artfam = "";
    String artdsc = "0";
    String artcxa = "0";
    String artemb = "0";
    String artarm = "0";
    String txtLote = "";
    String docori = "";
    String linori = "";

    /**
     * Tells the date picker which field gets the chosen date: 1 for validity, 2 for the document
     * date.
     */
    int dt = 0;
    /**
     * Result of the last server lookup: 0 means no row was found.
     */
    int size = 0;
    /**
     * When 1, the local lookup rejects articles whose supplier differs from forcod.
     */
    int verfor = 0;
    int init = 1;
    /**
     * These two values identify this screen's lines in tabmov. Posting, counting, sending and
     * deleting all filter on them, so changing one orphans lines saved with the old value.
     */
    String dborigem = "DocEntrada";
    String dbtipo = "E";

    /**
     * 1 means articles keep their own lot and serial flags. It becomes 0 when the chosen document
     * type label contains "(0)", and then artlot and artser are forced to "0".
     */
    int obrigalote = 1;
    Cursor cursor = null;
    SqlConnectionClass connectionClass;
    String artigo;
    PreparedStatement ps;
    /**
     * Read by the send task. It is false on every path that starts a send here.
     */
    Boolean suspended = false;
    /**
     * A value starting with "1" makes posting require a lot plus validity (artlot) or a serial
     * number (artser). When both start with "0", the quantity field's editor action posts the line
     * directly.
     */
    String artlot = "0";
    String artser = "0";
    String arttam = "0";

    /**
     * Up to three decimals and no grouping; trailing zeros are dropped (2.5 × 12 gives "30"). The
     * decimal separator follows the default locale, which is why results are passed through
     * replaceAll(",", ".") before being stored.
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    /**
     * Stays null until a document type has been resolved after the NIF lookup.
     */
    Boolean lotesmanuais;
    String linqnt = "0";
    String linlot = "";
    String linval = "";
    String linser = "";
    String cstlin = "0";
    String ccaixa = "";
    /**
     * "UNI" or "CX". With "CX" the posted quantity is multiplied by the box size shown in
     * inputCxa.
     */
    String unidade = "UNI";
    String movimento = "";

    ListView lv;
    String pidlin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.armazem_docentrada);
        // The lookups in this screen open JDBC connections directly inside UI listeners. Lifting
        // the thread policy stops Android from throwing NetworkOnMainThreadException for them, but
        // those calls still block the UI while they run.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        View v = getSupportActionBar().getCustomView();
        final TextView textview = (TextView) v.findViewById(R.id.myname);
        textview.setText(R.string.doccompra);
        btnArtigos = (ImageButton) findViewById(R.id.btnArtigos);
        btnEntidades = (ImageButton) findViewById(R.id.btnEntidades);
        inputSerie = (EditText) findViewById(R.id.inputSerie);
        //INPUTS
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
        //LISTAS
        lv = (ListView) findViewById(R.id.list);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnEnvia.setVisibility(View.GONE);
        lnum1 = (LinearLayout) findViewById(R.id.layLote);
        lnum2 = (LinearLayout) findViewById(R.id.layVal);

        // This local formatter hides the numeric field df within onCreate only. The pattern yields
        // year-month-day with dashes, and both the validity default and the document date start as
        // today.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        dataval = df.format(new Date());
        datadoc = df.format(new Date());
        inputData.setText(datadoc);

        // With a single warehouse there is no destination to choose. Later checks require a
        // destination only when multiarmazem is "1".
        if (ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
            inputDestino.setVisibility(View.GONE);
        }
        inputDestino.setText("");

        radiouni = (RadioGroup) findViewById(R.id.radioGroup2);
        cx = (RadioButton) findViewById(R.id.cx);
        un = (RadioButton) findViewById(R.id.un);

        // Companies without lot control never see the lot field.
        if (LoginActivity.emplotes.equalsIgnoreCase("0")) {
            TextView txtlote = (TextView) findViewById(R.id.txtLote);
            txtlote.setVisibility(View.GONE);
            inputLote.setVisibility(View.GONE);
        }

        // For the "3bcsql" connector, quantities default to boxes and the lot and validity rows
        // start hidden. A document type that requires lots can show them again later.
        if (LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
            unidade = "CX";
            cx.setChecked(true);
            lnum1.setVisibility(View.GONE);
            lnum2.setVisibility(View.GONE);
        }
        // Only this company tax number or the "3bcsql" connector get to choose between box and
        // unit.
        if (LoginActivity.empcontrib.equalsIgnoreCase("508608880") || LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
            LinearLayout lunidade = (LinearLayout) findViewById(R.id.layuni);
            lunidade.setVisibility(View.VISIBLE);
        }

        // Keeps unidade in step with the radio buttons; posting reads unidade, not the buttons.
        radiouni.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.cx) {
                    unidade = "CX";
                } else if (checkedId == R.id.un) {
                    unidade = "UNI";
                }
            }
        });

        lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Leaving the screen. "Sim" deletes this supplier's pending lines of type dbtipo (called
        // with an empty line id, unlike the single-line delete in the list dialog). "Manter"
        // closes the screen and keeps them for a later session. "Não" stays on the screen.
        final ImageButton voltar = (ImageButton) v.findViewById(R.id.voltar);
        voltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Vou Sair", Toast.LENGTH_LONG).show();
                AlertDialog alert = new AlertDialog.Builder(ArmazemDocCompraActivity.this).create();
                alert.setTitle("Sair?");
                alert.setMessage("Deseja eliminar o lançamento do Documento?");

                alert.setButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.setButton2("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        LoginActivity.dboffline.startsWith("1");
                        // The lines are keyed by forcod, so if no supplier has been resolved yet
                        // this call runs with an empty supplier code.
                        db.deletedocMov(LoginActivity.dbprofile, forcod.trim(), "", dbtipo);

                        finish();
                    }
                });

                alert.setButton3("Manter", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.dboffline.startsWith("1");

                        finish();
                    }

                });

                alert.show();
            }
        });

        // Opens the product editor for the code currently typed; "PIDENC" is passed as "X".
        final ImageButton produtos = (ImageButton) v.findViewById(R.id.artigos);
        produtos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EditProductActivity.class);
                // Sending pid to next activity
                intent.putExtra("pid", inputCod.getText().toString().trim());
                intent.putExtra("name", "");
                intent.putExtra("PIDENC", "X");
                // Starting new activity
                startActivity(intent);
            }
        });

        // For "3bcsql", sending goes through btnEnvia, which checks for pending lines and asks for
        // confirmation first. The other connectors use pedearmazemorigem. Nothing is attempted
        // when the server cannot be reached.
        final ImageButton enviar = (ImageButton) v.findViewById(R.id.enviar);
        enviar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(ArmazemDocCompraActivity.this).isServerAvailable()) {

                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        btnEnvia.performClick();
                    } else {
                        pedearmazemorigem();
                    }
                } else {
                    AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Não consegui conetar ao Servidor.");
                }

            }

        });

        final ImageButton confirmar = (ImageButton) v.findViewById(R.id.confirmar);
        confirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Confirmei", Toast.LENGTH_LONG).show();
            }

        });

        // The "doccmp" tag tells the product list which screen called it.
        btnArtigos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
                // Sending pid to next activity
                intent.putExtra("pidart", "");
                intent.putExtra("chama", "doccmp");
                // Starting new activity
                startActivity(intent);
            }
        });

        // The supplier list is started for a result with request code 100; the same code is used
        // for the stock query on long click.
        btnEntidades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pedientidade = 1;
                // Launching the suppliers list
                Intent intent = new Intent(getApplicationContext(), AllFornecedoresActivity.class);
                intent.putExtra("chama", "doccmp");
                startActivityForResult(intent, 100);
            }
        });

        // Only reads the event; returning false lets the default action, such as moving focus, go
        // ahead, and that focus change is what triggers the lookup.
        inputNif.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    event.getAction();
                }
                return false;
            }
        });

        // Supplier lookup. It runs when the NIF field loses focus with text in it and only while
        // forcod is still empty, so once a supplier is resolved, later focus changes never query
        // again. On success the header is locked and the document type settings are read from the
        // spinner label.
        inputNif.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && inputNif.getText().toString().trim().length() > 0 && forcod.length() == 0) {

                    connectionClass = new SqlConnectionClass();
                    z = "";
                    try {
                        Connection con = connectionClass.CONN();
                        if (con == null) {
                            z = "Erro ao ligar ao server";
                        } else {
                            ArrayList<String> queryParams = new ArrayList<>();
                            // Each connector has its own SQL. Parameters are bound in the order
                            // they are added to queryParams, so that list must match the "?"
                            // placeholders one for one. The "sage" query binds the same text
                            // twice: it matches either a numeric supplier id (TRY_CAST gives NULL
                            // for non-numbers) or the tax number with spaces removed.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                //QUERY
                                String query = "select for_cod,for_nom as nome from tfo where  REPLACE(for_con,' ','')=?";
                                queryParams.add(inputNif.getText().toString().trim());
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                //QUERY
                                String query = "select top 1 for_cod as ID,for_nom as nome from tfo with (nolock) where REPLACE(for_con,' ','')=REPLACE(?,' ' ,'')";
                                queryParams.add(inputNif.getText().toString().trim());
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                //QUERY
                                String query = "select top 1 SupplierID as ID,OrganizationName as nome from Supplier with (nolock) where (SupplierID=TRY_CAST(?"
                                        + " as INT) or REPLACE(FederalTaxID,' ' ,'')=REPLACE(?"
                                        + ",' ' ,'')) and ActiveParty=1";
                                queryParams.add(inputNif.getText().toString().trim());
                                queryParams.add(inputNif.getText().toString().trim());
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                //QUERY
                                String query = "XXX";
                                connectionClass.sqlquery = query;
                            }

                            // The statement text is taken from connectionClass.sqlquery, so every
                            // branch must assign it before this point.
                            Log.e("Query", connectionClass.sqlquery);
                            ps = null;
                            ps = con.prepareStatement(connectionClass.sqlquery);
                            for (int p = 0; p < queryParams.size(); p++) {
                                ps.setString(p + 1, queryParams.get(p));
                            }

                            rs = null;
                            rs = ps.executeQuery();

                            // For these connectors, the code checks whether a row exists by
                            // calling next() and then steps back with previous(), so that the
                            // rs.next() below reads that same row. The other connectors take
                            // getFetchSize() as size, and a value of 0 is treated as not found.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                size = 0;
                                while (rs.next()) {
                                    size = 1;
                                    rs.previous();
                                    break;
                                }
                            } else {
                                size = rs.getFetchSize();
                            }

                            // The typed tax number is kept in fornif, and the field is overwritten
                            // with the supplier code. forcod takes the field text, so from here on
                            // the NIF field shows the code, not the tax number.
                            if (size > 0) {
                                rs.next();
                                try {
                                    fornif = inputNif.getText().toString().trim();
                                    inputNif.setText(rs.getString("ID"));
                                    inputNome.setText(rs.getString("nome"));
                                    forcod = inputNif.getText().toString();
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
                        e.printStackTrace();
                        z = "Não foi devolvido nenhum resultado NIF.";
                    }
                    // On failure the NIF is cleared so the operator retypes it. Because forcod
                    // stays empty in that case, the next focus loss queries again.
                    if (z != "") {
                        inputNif.setText("");

                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, z);

                    } else {
                        // Locks the supplier and document type, so every line of this document
                        // uses the same header.
                        inputNif.setFocusable(false);
                        btnEntidades.setFocusable(false);
                        btnEntidades.setClickable(false);
                        lista.setEnabled(false);
                        lista.setFocusable(false);

                        // For "3bc" connectors, the two-letter prefix of the label is the type
                        // code. tipodoc and inputDoc are set again with the full trimmed label
                        // after the flags below have been read.
                        if (LoginActivity.dbconnector.startsWith("3bc")) {
                            tipodoc = lista.getSelectedItem().toString().trim().substring(0, 2);
                            inputDoc.setText(tipodoc);
                        } else {
                            tipodoc = lista.getSelectedItem().toString().trim();
                            inputDoc.setText(tipodoc);
                        }

                        // A label containing "(0)" means the document does not require lots. For
                        // "sage" the lot and validity rows are hidden and the destination is
                        // cleared.
                        if (lista.getSelectedItem().toString().contains("(0)")) {
                            obrigalote = 0;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.GONE);
                                lnum2.setVisibility(View.GONE);
                                inputDestino.setText("");
                            }
                        } else {
                            obrigalote = 1;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.VISIBLE);
                                lnum2.setVisibility(View.VISIBLE);
                            }
                        }

                        // Labels containing "#" carry flags. Field 1 or field 2 picks the
                        // movement: "2"/"E" for entry, "3"/"S" for exit, and both set manual lots.
                        // Field 3 "0" makes the article mandatory, and field 3 "1" with multiple
                        // warehouses locks the destination. Example "X#E#0#1": movement E, article
                        // optional, and destination fixed to "CE". A label with "#" must have at
                        // least four parts; fewer throws ArrayIndexOutOfBoundsException, and
                        // nothing here catches it.
                        if (lista.getSelectedItem().toString().contains("#")) {
                            String[] partes = lista.getSelectedItem().toString().split("\\#");
                            if (partes[1].equalsIgnoreCase("2") || partes[1].equalsIgnoreCase("E") || partes[2].equalsIgnoreCase("2")) {
                                lotesmanuais = true;
                                movimento = "E";
                            } else if (partes[1].equalsIgnoreCase("3") || partes[1].equalsIgnoreCase("S") || partes[2].equalsIgnoreCase("3")) {
                                lotesmanuais = true;
                                movimento = "S";
                            } else {
                                lotesmanuais = false;
                            }
                            // obrigaartigo is the inverse of field 3: "0" in the label gives "1"
                            // (article must exist in the ERP), and anything else gives "0".
                            if (partes[3].equalsIgnoreCase("0")) {
                                ArmazemActivity.obrigaartigo = "1";
                            } else {
                                ArmazemActivity.obrigaartigo = "0";
                            }
                            if (partes[3].equalsIgnoreCase("1") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                inputDestino.setEnabled(false);
                                if (partes[1].equalsIgnoreCase("E")) {
                                    inputDestino.setText("CE");
                                }
                                if (partes[1].equalsIgnoreCase("S")) {
                                    inputDestino.setText("CS");
                                }
                                if (LoginActivity.emplotes.equalsIgnoreCase("0") && LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
                                    lnum1.setVisibility(View.GONE);
                                    lnum2.setVisibility(View.GONE);
                                    inputDestino.setText("");
                                } else {
                                    if (LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                        lnum1.setVisibility(View.VISIBLE);
                                        lnum2.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            lotesmanuais = false;
                        }

                        tipodoc = lista.getSelectedItem().toString().trim();
                        inputDoc.setText(tipodoc);
                        // Shows the lines already pending for this supplier and document.
                        CarregaUltimasLinhasNif();
                    }

                } else {
                    Log.e("ZZZZZZZZ","Ola bebe");
                }
            }
        });

        // Article lookup. With no NIF entered, any focus change posts a reset that sends focus
        // back to NIF. The reset is posted so that it runs after the current focus change has
        // finished. Otherwise, losing focus with a code in the field resolves the article.
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (inputNif.getText().toString().trim().length() == 0) {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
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
                            String stringticketqntcba = "";
                            // launch 3bc version artigo
                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                // Connectors starting with "3bc" look the article up on the
                                // server, and all others use the local SQLite tables. All article
                                // fields are cleared first, so that a failed lookup cannot leave
                                // the previous article's values behind.
                                qntenc = "0";
                                artref = "";
                                artdcr = "";
                                artcst = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                artcxa = "0";
                                artdsc = "0";
                                artemb = "0";
                                artarm = "0";
                                docori = "";
                                linori = "";

                                artigo = inputCod.getText().toString().trim();
                                artigo = AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                // Codes longer than 15 characters are parsed as GS1-128, with form
                                // feed passed as the separator. Keys checked later win: "02"
                                // overrides "01" for the code, and "230" overrides "10" for the
                                // lot. A 13-digit EAN never reaches the parser.
                                if (artigo.length() > 15) {
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo, '\f');
                                    //Para Ler se tiverem elementos no array preenche

                                    if (gs1Code128Data.data.containsKey("01")) {
                                        inputCod.setText(gs1Code128Data.data.get("01"));

                                    }
                                    if (gs1Code128Data.data.containsKey("02")) {
                                        inputCod.setText(gs1Code128Data.data.get("02"));

                                    }
                                    if (gs1Code128Data.data.containsKey("10")) {
                                        inputLote.setText(gs1Code128Data.data.get("10"));

                                    }
                                    if (gs1Code128Data.data.containsKey("230")) {
                                        inputLote.setText(gs1Code128Data.data.get("230"));

                                    }
                                    if (gs1Code128Data.data.containsKey("17")) {
                                        inputValidade.setText(gs1Code128Data.data.get("17"));

                                    }

                                }
                                connectionClass = new SqlConnectionClass();

                                try {
                                    Connection con = connectionClass.CONN();
                                    z = "";
                                    if (con == null) {
                                        z = "Erro ao ligar ao server";
                                    } else {
                                        ArrayList<String> queryParams = new ArrayList<>();
                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            // Article refs are right-padded to 15 characters and
                                            // supplier codes left-padded to 10, e.g. "42" becomes
                                            // eight spaces followed by "42". These lengths must
                                            // match the stored keys.
                                            String pidsart = String.format("%-15s", inputCod.getText().toString().trim());
                                            String pidsfornec = String.format("%10s", inputNif.getText().toString().trim());
                                            //QUERY
                                            String query = "select CAST(EXS_QNTENC as decimal (10,0)) as qnt,art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as IVA_TAX,0 as art_emb,0 as art_cxa from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=?"
                                                    + " or EXS.ART_REF=(select art_ref from cba where art_cba=?) and exs.art_cli=0 group by exs.art_ref";
                                            queryParams.add(inputCod.getText().toString().trim());
                                            queryParams.add(inputCod.getText().toString().trim());
                                            connectionClass.sqlquery = query;
                                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                            // In the "3bcsql" query the padded values build the
                                            // pending order key: 'C' + article(15) + supplier(10).
                                            // qnt is the outstanding PEN_TOT-PEN_SAT quantity, or
                                            // 0 when there is no pending order. The article is
                                            // bound a third time for dbo.Busca_Artigo.
                                            String pidsart = String.format("%-15s", inputCod.getText().toString().trim());
                                            String pidsfornec = String.format("%10s", inputNif.getText().toString().trim());
                                            //QUERY
                                            String query = "SELECT COALESCE(CAST(PEN_TOT-PEN_SAT AS DECIMAL(10,0)),0) as qnt,"
                                                    + "ART_FAM,ART.ART_REF,ART.ART_DCR,ART_CST,ART_MED,ART_PCU,IVA_TAX,COALESCE(iva.iva_cod,0) as iva_cod,CAST(art_pso as decimal (10,2)) as art_emb,CAST(art_emb as decimal (10,2)) as art_cxa,"
                                                    + "CASE WHEN " + ArmazemActivity.compracentralizada + "=1 THEN art_arm ELSE 0 END as art_arm "
                                                    + "FROM ART left join pen on pen_chv='C'+?+? LEFT JOIN IVA ON ART_IVA=IVA_COD WHERE art.ART_REF=dbo.Busca_Artigo(?)";
                                            queryParams.add(pidsart);
                                            queryParams.add(pidsfornec);
                                            queryParams.add(pidsart);
                                            connectionClass.sqlquery = query;
                                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                            //QUERY

                                            String query = "SELECT top 1 0 as qnt,Item.FamilyID as ART_FAM,Item.ItemID as ART_REF,ItemNames.Description as ART_DCR,Item.AverageCostPrice as ART_CST,"
                                                    + "Item.AverageCostPrice as ART_MED,Item.AverageCostPrice as ART_PCU,'0' as IVA_TAX,'0' as IVA_COD,0 as art_emb,0 as art_cxa "
                                                    + "FROM Item inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG'\n"
                                                    + "WHERE Item.ItemID=? OR Barcode=? OR Item.ItemID=(SELECT POSIdentity.ItemID FROM POSIdentity WHERE POSItemID=?)";
                                            queryParams.add(artigo);
                                            queryParams.add(artigo);
                                            queryParams.add(artigo);
                                            connectionClass.sqlquery = query;
                                        } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                            //QUERY
                                            String query = "XXX";
                                            connectionClass.sqlquery = query;
                                        }


                                        Log.e("Query", connectionClass.sqlquery);
                                        ps = null;
                                        ps = con.prepareStatement(connectionClass.sqlquery);
                                        for (int p = 0; p < queryParams.size(); p++) {
                                            ps.setString(p + 1, queryParams.get(p));
                                        }

                                        rs = null;
                                        rs = ps.executeQuery();

                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            size = 0;
                                            while (rs.next()) {
                                                size = 1;
                                                rs.previous();
                                                break;
                                            }
                                        } else {
                                            size = rs.getFetchSize();
                                        }
                                        // The outstanding order quantity becomes the suggested
                                        // quantity. The article fields are cleared again before
                                        // reading, so a column missing from the row leaves its
                                        // default value in place.
                                        if (size != 0) {
                                            rs.next();
                                            try {
                                                inputQnt.setText(rs.getString("qnt").trim());
                                                qntenc = "0";
                                                artref = "";
                                                artdcr = "";
                                                artcst = "0";
                                                artiva = "0";
                                                artcodiva = "0";
                                                artfam = "";
                                                docori = "";
                                                linori = "";
                                                artcxa = "0";
                                                artemb = "0";
                                                artarm = "0";

                                                qntenc = rs.getString("qnt").trim();
                                                artref = rs.getString("art_ref");
                                                artdcr = rs.getString("art_dcr");
                                                if (pedepreco == 1) {
                                                    artcst = rs.getString("art_pcu").trim();
                                                } else {
                                                    artcst = "-0.01";
                                                }
                                                artiva = rs.getString("iva_tax").trim();
                                                artcodiva = rs.getString("iva_cod").trim();
                                                artfam = rs.getString("art_fam").trim();
                                                // Only an exact ".00" is stripped, so "12.00"
                                                // becomes "12" but "12.50" stays as it is. The box
                                                // size is shown in inputCxa and used when the unit
                                                // is "CX".
                                                artcxa = rs.getString("art_cxa").trim().replace(".00", "");
                                                artarm = rs.getString("art_arm").trim();
                                                inputCxa.setText(artcxa);
                                                artemb = rs.getString("art_emb").trim();
                                                //Se não tiver Referencia pega no EAN
                                                if (artref.trim().length() == 0) {
                                                    // Rows with no reference use the scanned code as the
                                                    // article reference.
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

                                        // Make sure you close the connection after using it
                                        con.close();

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    z = "Artigo não encontrado..";
                                }
                                // When obrigaartigo is "0", an unknown article only gets a
                                // warning. The code stays in the field, and posting stores it as
                                // "SEM ARTIGO" with zero cost and tax. Otherwise the code is
                                // cleared and focus returns to it, so the line cannot be posted.
                                if (z != "") {
                                    if(ArmazemActivity.obrigaartigo.equalsIgnoreCase("0")){
                                        Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                                    }else{
                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                inputCod.setText("");
                                                inputCod.requestFocus();
                                                inputQnt.clearFocus();
                                            }
                                        });
                                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "O artigo " + artref + " não existe no ERP e não o pode lançar neste documento");
                                        AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                    }
                                } else {
                                    if (size == 0) {
                                        Toast.makeText(getApplicationContext(), "Artigo não encontrado...", Toast.LENGTH_LONG).show();
                                        AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                        inputCod.requestFocus();
                                        inputQnt.clearFocus();

                                    }
                                }
                                // Articles with central purchasing only get a warning. The
                                // quantity is cleared so the operator has to enter it again before
                                // posting.
                                if (!artarm.equalsIgnoreCase("0") && ArmazemActivity.compracentralizada.equalsIgnoreCase("1")) {
                                    AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Este artigo tem compra centralizada. \nSerá gerado um documento de devolução ao fornecedor.");
                                    AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                    inputQnt.setText("");
                                }
                                // Runs after every server lookup, whether the article was found or
                                // not.
                                CarregaLinhasArtigoSQL();
                            } else {
                                //ERA OFFLINE A PROCURA EM SQLITE
                                artigo = inputCod.getText().toString().trim();
                                artigo = AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                // The local lookup also handles GS1-128 codes, but here the lot
                                // and validity are cleared before parsing, and both "15" and "17"
                                // fill the validity, with "17" winning when both are present.
                                if (inputLote.getText().toString().trim().length() == 0) {
                                    inputLote.setText("");
                                }
                                if (inputValidade.getText().toString().trim().length() == 0) {
                                    inputValidade.setText("");
                                }

                                if (inputCod.getText().toString().trim().length() > 15) {
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo, '\f');
                                    //Para Ler se tiverem elementos no array preenche
                                    if (gs1Code128Data.data.containsKey("01")) {
                                        inputCod.setText(gs1Code128Data.data.get("01"));
                                    }
                                    if (gs1Code128Data.data.containsKey("02")) {
                                        inputCod.setText(gs1Code128Data.data.get("02"));
                                    }
                                    inputLote.setText("");
                                    inputValidade.setText("");
                                    if (gs1Code128Data.data.containsKey("10")) {
                                        inputLote.setText(gs1Code128Data.data.get("10"));
                                    }
                                    if (gs1Code128Data.data.containsKey("230")) {
                                        inputLote.setText(gs1Code128Data.data.get("230"));
                                    }
                                    if (gs1Code128Data.data.containsKey("15")) {
                                        inputValidade.setText(gs1Code128Data.data.get("15"));
                                    }
                                    if (gs1Code128Data.data.containsKey("17")) {
                                        inputValidade.setText(gs1Code128Data.data.get("17"));
                                    }
                                }

                                qntenc = "0";
                                // From here on artref is the code left in the field after GS1
                                // parsing, not the raw scan.
                                artref = inputCod.getText().toString().trim();
                                artdcr = "";
                                artcst = "0";
                                artdsc = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                // referencia a procurar, substituida pela da tabela de codigos de barras se existir
                                String pidart = artref;
                                // For colour and size references ("S" in cortam), the first 7
                                // characters give the colour-level ref and the first 8 the
                                // size-level ref. A 14-character code starting with "020", "021"
                                // or "022" drops its first character: "02123456789012" gives
                                // "2123456", while "12345678901234" gives "12345678".
                                String artcors = artref.trim();
                                String arttams = artref.trim();

                                if (artcors.length() > 6 && LoginActivity.cortam.startsWith("S")) {
                                    artcors = artcors.substring(0, 7);
                                }
                                if (arttams.length() > 7 && LoginActivity.cortam.startsWith("S")) {
                                    arttams = arttams.substring(0, 8);
                                }
                                if (artref.trim().length() == 14 && LoginActivity.cortam.startsWith("S")) {
                                    if (artref.trim().substring(0, 3).startsWith("020") || artref.trim().substring(0, 3).startsWith("021") || artref.trim().substring(0, 3).startsWith("022")) {
                                        artcors = artref.trim().substring(1, 8);
                                    } else {
                                        artcors = artref.trim().substring(0, 8);
                                    }

                                }

                                Log.d("Ref Passada", " " + artcors + " " + arttams);
                                // The values are quoted with sqlEscapeString and used in LIKE
                                // without added wildcards. Matching is therefore exact, except
                                // that SQLite LIKE ignores ASCII case and treats "%" or "_" inside
                                // a code as wildcards.
                                DatabaseHandler.myquery = "SELECT " +
                                        "id," +
                                        "pidcba," +
                                        "cbaref," +
                                        "cbaqpe," +
                                        "cbaven," +
                                        "cbaccor," +
                                        "cbadcor," +
                                        "cbactam," +
                                        "cbadtam," +
                                        "cbauni FROM tabcba " +
                                        "WHERE tabcba.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) +
                                        " and (pidcba LIKE " + DatabaseUtils.sqlEscapeString(artref.trim()) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(artcors) + " or pidcba LIKE " + DatabaseUtils.sqlEscapeString(arttams) + " )  ";
                                Log.e("Query", DatabaseHandler.myquery);

                                // The query text goes in the static DatabaseHandler.myquery just
                                // before each db call that takes no query argument, so each
                                // assignment has to stay directly before its call.
                                HashMap<String, String> mapcba = db.getCbaDetails();
                                String artcor = "";
                                String artven = "0";
                                String uniqpe = "1";

                                // A barcode hit replaces pidart with the article the barcode
                                // points to, adds the colour and size text to the description, and
                                // takes the pack quantity. A comma decimal is turned into a dot
                                // first, e.g. "12,000" becomes "12.000".
                                if (mapcba.size() != 0) {

                                    pidart = mapcba.get("cbaref");
                                    if (mapcba.get("cbadcor").length() != 0) {
                                        artcor = "\n" + mapcba.get("cbadcor") + " - " + mapcba.get("cbadtam");
                                        artven = mapcba.get("cbaven");
                                    }
                                    uniqpe = mapcba.get("cbaqpe").replace(',', '.');

                                }

                                // uniqpe must be numeric once the comma has been replaced;
                                // otherwise Float.parseFloat throws here and nothing catches it.
                                // For "sage", a pack larger than 1 adds " CX(n)" to the
                                // description; for every other connector uniqpe goes back to "1".
                                if (Float.parseFloat(uniqpe) > 1.0f) {
                                    if (LoginActivity.dbconnector.startsWith("sage")) {
                                        stringticketqntcba = " CX(" + uniqpe + ")";
                                    } else {
                                        Float compraunitaria = Float.parseFloat("0") * Float.parseFloat(uniqpe);
                                        String teste = String.valueOf(ArmazemDocCompraActivity.this.df.format(compraunitaria));
                                        inputQnt.setText(teste);
                                        uniqpe = "1";
                                    }
                                } else {
                                    uniqpe = "1";
                                }

                                // This compares object references: pidart is still the same object
                                // as artref only when no barcode row replaced it. In that case the
                                // search also tries artcbp against the full, colour and size refs.
                                // Inactive articles are excluded in both queries.
                                if (pidart != artref) {
                                    DatabaseHandler.myquery = "SELECT " +
                                            "* FROM tabart " +
                                            "WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " " +
                                            "and CAST(tabart.inativo as REAL)=0 " +
                                            "and (pidart LIKE " + DatabaseUtils.sqlEscapeString(pidart.trim()) + " )  ";
                                } else {
                                    DatabaseHandler.myquery = "SELECT " +
                                            "* FROM tabart " +
                                            "WHERE tabart.dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " " +
                                            "and CAST(tabart.inativo as REAL)=0 " +
                                            "and (pidart LIKE " + DatabaseUtils.sqlEscapeString(artref.trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(artref.trim()) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(artcors) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(arttams) + " ) ";
                                }
                                Log.e("Query", DatabaseHandler.myquery);
                                HashMap<String, String> map = db.getProductDetails();
                                if (map.size() != 0) {
                                    // Lot and serial flags come from the article only when the
                                    // document type requires lots.
                                    if (obrigalote == 1) {
                                        artlot = map.get("artlot");
                                        artser = map.get("artser");
                                    } else {
                                        artlot = "0";
                                        artser = "0";
                                    }
                                    arttam = map.get("arttam");
                                    if (verfor == 1) {
                                        // A supplier code starting with "0" accepts articles from
                                        // any supplier.
                                        if (!forcod.startsWith("0") && !forcod.equals(map.get("artfor"))) {
                                            final Handler handler = new Handler();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    inputQnt.setText("1");
                                                    inputCod.setText("");
                                                    inputLote.setText("");
                                                    inputValidade.setText("");
                                                    inputSerie.setText("");
                                                    inputCod.requestFocus();
                                                }
                                            });
                                            AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia não pertence ao mesmo fornecedor.");
                                            AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                                            return;
                                        }
                                    }
                                    // From here on forcod is the article's supplier, and posted
                                    // lines are stored under this entity.
                                    forcod = map.get("artfor");
                                    // A base reference that has sizes cannot be posted by itself;
                                    // only the EAN of a colour and size combination resolves to a
                                    // single item.
                                    if (pidart == artref && arttam.startsWith("1")) {
                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                inputQnt.setText("1");
                                                inputCod.setText("");
                                                inputLote.setText("");
                                                inputValidade.setText("");
                                                inputSerie.setText("");
                                                inputCod.requestFocus();
                                            }
                                        });
                                        CarregaLinhasArtigoSQL();
                                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia tem Cores e Tamanhos e não pode ser lancada desta forma.\nDeverá lançar o EAN da combinação.");
                                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                                        return;
                                    }
                                    // When uniqpe is still above 1, the description gets the box
                                    // suffix built earlier.
                                    if (uniqpe.equalsIgnoreCase("1")) {
                                        artdcr = map.get("artdcr");
                                    } else {
                                        artdcr = map.get("artdcr") + stringticketqntcba;//Ja vai com a unidade incluida
                                    }

                                    artdcr = artdcr + artcor;
                                    String ean1 = map.get("pidart");
                                    if (!artven.equalsIgnoreCase("0.00")) {
                                        String artpvp = map.get("artven");
                                    }

                                    artcst = map.get("artcst");
                                    artiva = map.get("artivatax");
                                    artcodiva = map.get("artivacod");
                                    artfam = map.get("artfam");
                                    AppStatus.Ok(ArmazemDocCompraActivity.this);
                                } else {
                                    // Article not found locally: the entry fields are reset and
                                    // focus goes back to the code.
                                    final Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            inputQnt.setText("1");
                                            inputCod.setText("");
                                            inputLote.setText("");
                                            inputValidade.setText("");
                                            inputSerie.setText("");
                                            inputCod.requestFocus();
                                        }
                                    });

                                    AppStatus.Wrong(ArmazemDocCompraActivity.this);
                                }
                            }// close offline
                        }
                    }
                }

            }
        });

        inputQnt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A raw ENTER key-down is consumed, so the line is posted only once, on the editor
                // action. Articles without lot and serial are posted straight from the quantity
                // field. Otherwise returning false lets focus move on to the lot fields.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                //Lança Documentos sem Lote
                if (artlot.startsWith("0") && artser.startsWith("0")) {
                    btnLanca.performClick();
                    return true;
                }
                return false;
            }
        });

        // Consumes the ENTER key-down so the editor action is not handled twice.
        inputLote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Any editor action in the destination field posts the line, whether it was the ENTER key
        // or an IME action.
        inputDestino.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        btnLanca.performClick();
                        return true;
                    }
                }
                btnLanca.performClick();
                return true;
            }
        });

        inputDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        inputValidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Focusing the validity field opens the date picker with dt = 1.
                if (hasFocus) {
                    dt = 1;
                    showDatePicker();

                }
            }
        });

        inputVossaref.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && init == 1) {
                    inputVossaref.getText().toString().trim().length();
                }
            }
        });

        inputData.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The document date cannot be picked before a supplier is entered; focus is sent
                // back to NIF instead.
                if (hasFocus) {
                    if (inputNif.getText().toString().trim().length() == 0) {

                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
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
            public void onClick(View v) {
                // forcod is re-read from the NIF field, which holds the supplier code after a
                // successful lookup.
                forcod = inputNif.getText().toString();
                inputData.getText().toString();
                tipodoc = lista.getSelectedItem().toString().trim();

                if (forcod.trim().length() > 0) {

                    // Counts the pending lines (estado 9) of this supplier, document type and
                    // profile. The same estado is written when a line is posted.
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='E' and origem LIKE " + DatabaseUtils.sqlEscapeString(dborigem) + " and documento LIKE " + DatabaseUtils.sqlEscapeString(tipodoc) + " and entidade LIKE " + DatabaseUtils.sqlEscapeString(forcod) + " and estado=9 and dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + "   order by cast(tabmov.id as REAL) DESC ";
                    int rowCount = db.getrowCount();
                    if (rowCount > 0) {
                        new AlertDialog.Builder(ArmazemDocCompraActivity.this)
                                .setTitle("Finalizar?")
                                .setMessage("Deseja Enviar para Servidor?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        Log.d("AlertDialog", "Positive");

                                        if (AppStatus.getInstance(ArmazemDocCompraActivity.this).isServerAvailable()) {
                                            // Only these connectors can send; any other value
                                            // shows "Sem accesos ao Servidor". Sending also
                                            // requires getCurMovforSync to return at least one
                                            // row.
                                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage")) {
                                                cursor = null;
                                                cursor = db.getCurMovforSync();
                                                if (cursor!=null && cursor.getCount() != 0) {
                                                    Log.e("Vou enviar", "Enviar");

                                                    // enviar documentos somente se tiver linhas !
                                                    if (LoginActivity.dbconnector.equalsIgnoreCase("xxxx")) {
                                                        new android.support.v7.app.AlertDialog.Builder(ArmazemDocCompraActivity.this)
                                                                .setTitle("Aviso?")
                                                                .setMessage("Deseja criar o documento em suspenso?")
                                                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog,
                                                                                        int id) {
                                                                        suspended = true;
                                                                        // The orientation is locked to its current value
                                                                        // before the send task starts, so that a rotation
                                                                        // does not recreate the activity while the task is
                                                                        // running.
                                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                        } else {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                                        }

                                                                        pullWakeLock();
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

                                                                pullWakeLock();

                                                                Log.e("Envio", "Documento Final");
                                                                new EnviaDocumentoSAGE().execute();
                                                            }
                                                        })
                                                                .show();
                                                    } else {
                                                        // Each connector has its own send task: "sage" uses
                                                        // EnviaDocumentoSAGE, "3bcsql" uses
                                                        // EnviaDocCompra3BC, and the remaining
                                                        // "3bc.pt"/"3bcmysql" use EnviaDocCompraSQL.
                                                        if (LoginActivity.dbconnector.equalsIgnoreCase("sage")) {
                                                            suspended = false;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }

                                                            pullWakeLock();

                                                            Log.e("Envio", "Documento Final");
                                                            new EnviaDocumentoSAGE().execute();
                                                        }else if (LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")){
                                                            suspended = false;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }

                                                            pullWakeLock();

                                                            Log.e("Envio", "Documento Final");
                                                            new EnviaDocCompra3BC().execute();
                                                        } else {
                                                            suspended = false;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }

                                                            pullWakeLock();

                                                            new EnviaDocCompraSQL().execute();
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
                                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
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

        // Posts one line. Checks run in order and the first failure returns without saving
        // anything: code and quantity, Vossa Referencia, lot and validity for lot articles, serial
        // number, destination on the server, then the header fields.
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

                // A line is refused only when both code and quantity are empty; an empty quantity
                // alone becomes 1 further down.
                if (inputCod.getText().toString().trim().length() == 0 && inputQnt.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Campos Inválidos para lancar.",
                            Toast.LENGTH_LONG).show();
                    AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                    return;
                }

                // Vossa Referencia is required because it is stored as chavedoc on every line.
                if (inputVossaref.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "O Campo Vossa Referencia encontra-se vazio.\nDeve preencher o mesmo.",
                            Toast.LENGTH_LONG).show();
                    AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                    return;
                }

                // Lot articles need both a lot and a validity, and serial articles need a serial
                // number. The entry is reset so that the operator scans the GS1-128 code again.
                if (artlot.startsWith("1")) {
                    if (inputLote.getText().toString().trim().length() == 0 || inputValidade.getText().toString().trim().length() == 0) {
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia usa Lotes e não pode ser lancada desta forma.\n" +
                                "Deverá lançar o EAN128 ou lançar com Lote Válido.");
                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                        return;
                    }
                }
                if (artser.startsWith("1")) {
                    if (inputSerie.getText().toString().trim().length() == 0) {
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocCompraActivity.this, "Esta referencia usa Numeros de seria e não pode ser lancada desta forma.\n" +
                                "Deverá lançar o EAN128 ou lançar com Num. Serie Válido.");
                        AppStatus.Wrong2(ArmazemDocCompraActivity.this);
                        return;
                    }
                }

                // Verificar se o local / armazem existe !

                if (inputDestino.getText().toString().trim().length() > 0 && inputCod.getText().toString().trim().length() > 0 && inputQnt.getText().toString().trim().length() > 0) {
                    // The destination is checked only when code and quantity are also filled. For
                    // "3bcsql", a numeric value may match either the location key or its EAN, and
                    // otherwise only the key. The key that is found replaces the typed text, so a
                    // scanned location EAN is stored as its key. "sage" always returns a "CE" row.
                    String pppidart = inputDestino.getText().toString().trim();
                    connectionClass = new SqlConnectionClass();

                    try {
                        Connection con = connectionClass.CONN();
                        if (con == null) {
                            z = "Erro ao ligar ao server";
                            Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            ArrayList<String> queryParams = new ArrayList<>();
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                String query = "XXX";
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                String query;
                                if (AppStatus.isNumeric(pppidart)) {
                                    query = "select chave,ean from Armazem where chave=? or ean=?";
                                    queryParams.add(pppidart);
                                    queryParams.add(pppidart);
                                } else {
                                    query = "select chave,ean from Armazem where chave=?";
                                    queryParams.add(pppidart);
                                }
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                //QUERY
                                String query = "select 'CE' as chave";
                                connectionClass.sqlquery = query;
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                //QUERY
                                String query = "XXX";
                                connectionClass.sqlquery = query;
                            }


                            Log.e("Query", connectionClass.sqlquery);
                            ps = null;
                            ps = con.prepareStatement(connectionClass.sqlquery);
                            for (int p = 0; p < queryParams.size(); p++) {
                                ps.setString(p + 1, queryParams.get(p));
                            }

                            rs = null;
                            rs = ps.executeQuery();

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                size = 0;
                                while (rs.next()) {
                                    size = 1;
                                    rs.previous();
                                    break;
                                }
                            } else {
                                size = rs.getFetchSize();
                            }

                            // When the location is not found, the line is not posted and the typed
                            // destination stays in the field.
                            if (size == 0) {
                                z = "Local do armazem não encontrado.";
                                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                return;
                            } else {

                                rs.next();
                                try {

                                    String accao = rs.getString("chave").trim();
                                    inputDestino.setText(accao);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();

                                }
                            }
                            rs.close();
                            ps.close();

                            // Make sure you close the connection after using it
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


                /* estes q podem estar vazios, mas tenho q indicar um valor para INSERIR */

                try {

                    // Only an empty label blocks posting. The full spinner label becomes the
                    // document type stored on the line.
                    if (lista.getSelectedItem().toString().trim().length() > 0) {
                        tipodoc = lista.getSelectedItem().toString().trim();
                        inputDoc.setText(tipodoc);
                    } else {
                        lista.requestFocus();
                        Toast.makeText(getApplicationContext(), "Escolha o Documento", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {

                    if (inputCod.getText().length() == 0) {
                        inputCod.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {

                    if (inputNif.getText().length() == 0) {
                        inputNif.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza o NIF", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {

                    if (inputData.getText().length() == 0) {
                        inputData.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Data", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {

                    // A lot without a validity is refused even for articles that do not require
                    // lots.
                    if (inputLote.getText().length() > 0 && inputValidade.getText().length() == 0) {
                        inputValidade.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Validade", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {

                    if (inputQnt.getText().length() == 0) {
                        inputQnt.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {

                    // A destination is required only with multiple warehouses.
                    if (inputDestino.getText().length() == 0 && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                        inputDestino.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza o Destino", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                // Quantidade não pode ficar vazia !
                if (inputQnt.getText().toString().trim().isEmpty() || inputQnt.getText().toString().trim().equalsIgnoreCase("0")) {
                    // Only the exact text "0" is replaced; "0.0" or "0,5" pass through unchanged.
                    inputQnt.setText("1");
                }

                queryValues = new HashMap<String, String>();
                String clref = inputCod.getText().toString().trim();
                String cllot = inputLote.getText().toString().trim();
                String clval = inputValidade.getText().toString().trim();
                String cldes = inputDestino.getText().toString().trim();
                String clqnt = inputQnt.getText().toString().trim();
                String clcxa = inputCxa.getText().toString().trim();
                // A box size of zero becomes 1, so the box multiplication can never turn the
                // quantity into 0. Example: "0,00" becomes "1".
                if (clcxa.length() > 0 && Float.parseFloat(clcxa.replaceAll(",", ".")) == 0) {
                    clcxa = "1";
                }
                // In box mode the stored quantity is boxes × box size: "2" with box "12" gives
                // "24".
                if (unidade.equalsIgnoreCase("CX") && !clcxa.isEmpty()) {
                    clqnt = String.valueOf(df.format(Float.parseFloat(clqnt.replaceAll(",", ".")) * Float.parseFloat(clcxa.replaceAll(",", "."))));
                }

                //Calcular IVA do Custo e etc
                if (artcst.trim().length() > 0 && artiva.trim().length() > 0) {
                    // Cost including tax = cost × (1 + rate/100): 10 at 23 gives 12.3. The default
                    // cost "-0.01" at 23 gives "-0.012" after rounding to three decimals.
                    artcstciva = String.valueOf(df.format((Float.parseFloat(artcst)) * (1 + (Float.parseFloat(artiva.trim()) / 100)))).replaceAll(",", ".");
                }
                Log.e("CST IVA", artcstciva);
                Log.e("CST", artcst);
                Log.e("IVA", artiva);
                Log.e("QNT", clqnt);
                //calculos para o documento x preço / iva x desconto

                String sclvaltotal = String.valueOf(df.format(((Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) - (Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) * (Float.parseFloat("0") / 100))));
                String sclvaliva = String.valueOf(df.format(((Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) - (Float.parseFloat(artcst)) * (Float.parseFloat(clqnt)) * (Float.parseFloat("0") / 100)) * (Float.parseFloat(artiva) / 100)));
                String scltotalsiva = String.valueOf(df.format(Float.parseFloat(sclvaltotal.replace(",", ".")) + Float.parseFloat(sclvaliva.replace(",", "."))));


                // With no resolved article the code is stored as its own reference, described as
                // "SEM ARTIGO", with zero cost and tax.
                if (artref.trim().length() == 0) {

                    qntenc = "0";
                    artref = clref;
                    artdcr = "SEM ARTIGO";
                    artcst = "0";
                    artiva = "0";
                    artcodiva = "0";
                }
                // "artigo" holds the scanned code after scanner cleanup, and "referencia" holds
                // the resolved article. "chavedoc" carries Vossa Referencia, "chavelin" the
                // central purchase flag art_arm, and "caixa" the unit.
                queryValues.put("artigo", artigo);
                queryValues.put("descricao", artdcr.trim());
                queryValues.put("lote", cllot.trim());
                queryValues.put("validade", clval.trim());
                queryValues.put("origem", dborigem);
                queryValues.put("destino", cldes.trim());
                queryValues.put("quantidade", clqnt.trim().replaceAll(",", "."));
                queryValues.put("tipo", dbtipo);
                // Estado 9 marks a line as pending; btnEnvia counts only lines in this state.
                queryValues.put("estado", "9");
                queryValues.put("operador", LoginActivity.dbvendedor);
                queryValues.put("referencia", artref);
                queryValues.put("custo", artcst.replaceAll(",", "."));
                queryValues.put("entidade", forcod.trim());
                queryValues.put("documento", tipodoc.trim());
                queryValues.put("taxaiva", artiva.trim());
                queryValues.put("custociva", artcstciva.trim().replaceAll(",", "."));
                queryValues.put("valbase", sclvaltotal.trim().replaceAll(",", "."));
                queryValues.put("valiva", sclvaliva.trim().replaceAll(",", "."));
                queryValues.put("valtotal", scltotalsiva.trim().replaceAll(",", "."));
                queryValues.put("datadoc", datadoc.trim());
                queryValues.put("nif", fornif.trim());
                queryValues.put("qntenc", qntenc.trim().replaceAll(",", "."));
                queryValues.put("desconto", "0");
                queryValues.put("dbprofile", LoginActivity.dbprofile);
                queryValues.put("picking", "");
                queryValues.put("movcor", "");
                queryValues.put("movtam", "");
                queryValues.put("codiva", artcodiva.trim());
                queryValues.put("nserie", "");
                queryValues.put("qntcxa", "");
                queryValues.put("chavedoc", inputVossaref.getText().toString().trim());
                queryValues.put("chavelin", artarm);
                queryValues.put("caixa", unidade);

                db.insertlinhaMovEnt(queryValues, dbtipo, "");

                inputCod.setText("");
                inputLote.setText("");
                inputValidade.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
                Toast.makeText(getApplicationContext(), "Entrada de produto lançada", Toast.LENGTH_SHORT).show();
                CarregaUltimasLinhasNif();
                LoginActivity.dboffline.startsWith("1");
                // From the first line on, the document type is shown as text instead of the
                // spinner, and the header can no longer be edited.
                lista.setVisibility(View.GONE);
                inputDoc.setVisibility(View.VISIBLE);
                // Após lançar a primeira linha o cabeçalho fica bloqueado
                inputNif.setFocusable(false);
                inputData.setFocusable(false);
                btnEntidades.setFocusable(false);
                btnEntidades.setClickable(false);
                inputData.setFocusable(false);
                lista.setFocusable(false);
                inputVossaref.setFocusable(false);
            }
        });
        // The document type list is loaded only when the ERP can be reached; offline the spinner
        // stays as the layout defines it.
        if(AppStatus.getInstance(this).isServerAvailable()){
            new LoadListaDocSQL().execute();
        }else{
            Toast.makeText(getApplicationContext(), "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show();
        }
        if(forcod.trim().length()>0){
            CarregaUltimasLinhas();
        }


        // Tapping a row lets the operator add to, replace or delete a pending line. The row's
        // codbar text is the line id. A row whose id is exactly "*" or empty cannot be edited.
        // Editing also requires dboffline to start with "1".
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getting values from selected ListItem
                pidlin = ((TextView) view.findViewById(R.id.codbar)).getText().toString();
                linqnt = ((TextView) view.findViewById(R.id.qnt)).getText().toString();
                linlot = ((TextView) view.findViewById(R.id.lote)).getText().toString();
                linval = ((TextView) view.findViewById(R.id.validade)).getText().toString();
                cstlin = ((TextView) view.findViewById(R.id.cst)).getText().toString();
                linser = ((TextView) view.findViewById(R.id.nserie)).getText().toString();
                ccaixa = ((TextView) view.findViewById(R.id.caixa)).getText().toString();


                // linhas marcadas com "*" vêm do SQL e não podem ser alteradas
                if (pidlin.length() > 1 || (pidlin.length() == 1 && !pidlin.startsWith("*"))) {
                    if (LoginActivity.dboffline.startsWith("1")) {
                        LayoutInflater li = LayoutInflater.from(ArmazemDocCompraActivity.this);
                        View promptsView = li.inflate(R.layout.dialog_pikqntlotval, null);
                        final EditText etName = (EditText) promptsView.findViewById(R.id.dquantidade);
                        final EditText etLote = (EditText) promptsView.findViewById(R.id.dlote);
                        final EditText etVal = (EditText) promptsView.findViewById(R.id.dvalidade);
                        final EditText etSer = (EditText) promptsView.findViewById(R.id.dnserie);
                        final EditText etCxa = (EditText) promptsView.findViewById(R.id.dcxa);
                        final EditText etCst = (EditText) promptsView.findViewById(R.id.dpunit);

                        // Rows with neither lot nor serial hide the lot, validity and serial
                        // inputs.
                        if (linlot.toString().length() == 0 && linser.toString().length() == 0) {
                            etLote.setVisibility(View.GONE);
                            etVal.setVisibility(View.GONE);
                            etSer.setVisibility(View.GONE);
                        }

                        int compccaixa = ccaixa.toString().length();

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

                        new AlertDialog.Builder(ArmazemDocCompraActivity.this)
                                .setTitle("Eliminar / Alterar / Somar ?")
                                .setView(promptsView)
                                .setPositiveButton("Somar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {


                                        // Adds the typed quantity to the row quantity. Only 1 to 5
                                        // characters are accepted, with commas read as dots: row
                                        // "3" plus "12,5" gives "15.5". The destination is the
                                        // row's caixa text, while "caixa" is taken from the edited
                                        // Local field, and the stored total is reset to "0".
                                        DecimalFormat df = new DecimalFormat("#####.###");

                                        String xqnt = etName.getText().toString().trim().replaceAll(",", ".");
                                        String pvp = etCst.getText().toString().trim().replaceAll(",", ".");
                                        if (pvp.length() == 0) {
                                            pvp = "0";
                                        }
                                        if (xqnt.length() > 0 && xqnt.length() < 6) {
                                            String quantidade = String.valueOf(df.format((Float.parseFloat(linqnt.trim().replaceAll(",", ".")) + Float.parseFloat(xqnt.toString().trim().replaceAll(",", ".")))));
                                            queryValues = new HashMap<>();
                                            queryValues.put("origem", dborigem);
                                            queryValues.put("destino", ccaixa);
                                            queryValues.put("quantidade", quantidade.trim().replaceAll(",", "."));

                                            queryValues.put("lote", etLote.getText().toString().trim());
                                            queryValues.put("validade", etVal.getText().toString().trim());
                                            queryValues.put("nserie", etSer.getText().toString().trim());
                                            queryValues.put("caixa", etCxa.getText().toString().trim());
                                            queryValues.put("custo", pvp.trim().replaceAll(",", "."));

                                            queryValues.put("tipo", dbtipo);
                                            queryValues.put("estado", "9");
                                            queryValues.put("operador", LoginActivity.dbvendedor);
                                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                                            queryValues.put("valtotal", "0".replaceAll(",", "."));

                                            db.alteralinhaEntrada(queryValues, pidlin);
                                            CarregaUltimasLinhasNif();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Quantidade inválida.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).setNeutralButton("Alterar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Replaces the row quantity. Input outside 1 to 5 characters keeps
                                // the current row quantity, and an empty unit value is stored as
                                // "0".
                                String xqnt = etName.getText().toString().trim();
                                String pvp = etCst.getText().toString().trim();
                                if (pvp.length() == 0) {
                                    pvp = "0";
                                }

                                if (xqnt.length() > 0 && xqnt.length() < 6) {
                                    xqnt = etName.getText().toString().trim();
                                } else {
                                    xqnt = linqnt.trim();
                                }

                                queryValues = new HashMap<>();
                                queryValues.put("origem", dborigem);
                                queryValues.put("destino", ccaixa);
                                queryValues.put("quantidade", xqnt.trim().replaceAll(",", "."));
                                queryValues.put("lote", etLote.getText().toString().trim());
                                queryValues.put("validade", etVal.getText().toString().trim());
                                queryValues.put("nserie", etSer.getText().toString().trim());
                                queryValues.put("caixa", etCxa.getText().toString().trim());
                                queryValues.put("custo", pvp.trim().replaceAll(",", "."));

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
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes only this line id, under the current forcod.
                                        db.deletedocMov(LoginActivity.dbprofile, forcod.trim(), pidlin.trim(), dbtipo);
                                        CarregaUltimasLinhasNif();
                                    }
                                }).show();
                    }
                } else {
                    // A Lista é de SQL
                    Toast.makeText(getApplicationContext(), "Não pode Eliminar a linha.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // listener boa opção ver stock de outras lojas
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press shows the stock of the row's reference for the current store and
                // warehouse locations; tipoproduto 2 selects the stock query.
                TextView cref = (TextView) view.findViewById(R.id.ref);
                String pidvenda = cref.getText().toString();
                int tipoproduto = 2; // Consulta Stock
                Intent intent = new Intent(getApplicationContext(), StocksporLojaCorTamLocaisProductActivity.class);
                intent.putExtra("pid", pidvenda);
                intent.putExtra("pidloj", LoginActivity.loja);
                intent.putExtra("nomeloja", "Armazem : " + LoginActivity.loja);
                intent.putExtra("tipoproduto", tipoproduto);
                intent.putExtra("cor", "");
                intent.putExtra("tam", "");
                startActivityForResult(intent, 100);

                return true;
            }
        });


    }
}
