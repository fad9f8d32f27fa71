package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a new load document (movement type CR) for a client. Articles are scanned against the
 * pending local tabmov lines, and the result is sent once a vehicle plate has been entered.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    Button btnLanca, btnEnvia;
    ImageButton btnArtigo;
    EditText inputDoc,  inputCli;
    public static EditText inputCod = null;
    EditText inputLoj, inputLojDest, inputQnt = null;
    Spinner listadoc = null;
    Spinner listaloj = null;
    Spinner listalojdest = null;
    Spinner listacli = null;
    ListView lv = null;
    TextView tlot, tval, txtcmp = null;
    TextView txtlojdest = null;
    String pidlin;
    LinearLayout laytxt;
    /**
     * init is 0 until the first line is launched. pikcomposto is 0 for normal picking and 1 while
     * picking the parts of the composite line chavecmp.
     */
    int descarga = 0;
    String chavecmp = "";
    String z = "";
    String clicod = "";
    String lojcod = "";
    String lojdestcod = "";
    String tipodoc = "";
    String tipomov = "";
    int size = 0;
    int init = 0;
    String myquery;
    Connection con;
    Statement s;
    int pikcomposto = 0;
    SqlConnectionClass connectionClass;
    String rescli = "0";
    String resfor = "0";
    String sepdocori = "";
    String sepdocdest = "";
    String separmori = "";
    String separmdest = "";
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    String matricula="";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docsepcliente);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll lets the SQL connection below, and the other server calls on this thread,
            // run on the main thread without a StrictMode network violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Local CR movement rows for this profile are removed on start, so every new load document
        // begins with no lines.
        db.deletedocMovTipo(LoginActivity.dbprofile, "CR");

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        sepdocori = sharedPrefs.getString("prefCrgdocori", "0");
        sepdocdest = sharedPrefs.getString("prefCrgdocdest", "0");
        separmori = sharedPrefs.getString("prefCrgarmori", "1");
        separmdest = sharedPrefs.getString("prefCrgarmdest", "1");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.doccarganovo));
        setSupportActionBar(toolbar);
        boolean versw3c = getString(R.string.app_name).startsWith("3bc");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final LinearLayout LayES = (LinearLayout)findViewById(R.id.layEsconde);

        LayES.setVisibility(View.GONE);

        laytxt = (LinearLayout) findViewById(R.id.layCabC3);
        txtcmp = (TextView) findViewById(R.id.txtcmp);

        inputCod = (EditText) findViewById(R.id.inputCod);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputDoc = (EditText) findViewById(R.id.inputDoc);
        inputLoj = (EditText) findViewById(R.id.inputLoj);
        inputLojDest = (EditText) findViewById(R.id.inputLojdest);
        inputCli = (EditText) findViewById(R.id.inputCli);

        listadoc = (Spinner) findViewById(R.id.listadoc);
        listaloj = (Spinner) findViewById(R.id.listaloj);
        listalojdest = (Spinner) findViewById(R.id.listalojdest);
        listacli = (Spinner) findViewById(R.id.listacli);
        lv = (ListView) findViewById(R.id.list);

        tlot = (TextView) findViewById(R.id.txtlot);
        tval = (TextView) findViewById(R.id.txtval);

        txtlojdest = (TextView) findViewById(R.id.txtlojdest);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);

        inputDoc.setEnabled(false);
        inputLoj.setEnabled(false);
        inputLojDest.setEnabled(false);
        inputCli.setEnabled(false);

        // When colour/size is active, the lot and value columns become colour and size. On PHC,
        // the value column shows the ordered quantity instead.
        if ((LoginActivity.cortam.startsWith("S"))) {
            tlot.setText("Cor");
            tval.setText("Tam.");
        }
        else if ((LoginActivity.dbconnector.startsWith("phc"))) {
            tlot.setText("");
            tval.setText("Qnt.Enc");
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // con stays null when the server is not reachable. The document list is loaded further
        // down only under the same availability check.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
        } else {
            con=null;
            AppStatus.getInstance(this);
            AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }

        // setShowSoftInputOnFocus is only available from Lollipop on. It keeps the on-screen
        // keyboard hidden for scanner entry on PHC.
        if (MainScreenActivity.escondekeyboard == 1) {
            if ((LoginActivity.dbconnector.startsWith("phc"))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    inputCod.setShowSoftInputOnFocus(false);
                }
            }
        }

        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Leaving the code field with text in it launches the line, so a scanned code is
                // committed by moving focus. Gaining focus reloads the lines only while the header
                // is not yet locked (listadoc still focusable).
                if (!hasFocus) {
                    if (inputCod.getText().toString().trim().length() > 0) {
                        btnLanca.performClick();
                    }
                }

                Log.e("Init:", String.valueOf(init));
                if (hasFocus) {
                    if (listadoc.isFocusable()) {
                        CarregaLinhas();
                    }
                }
            }

        });

        btnEnvia.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final String mydate = dateFormat.format(new Date());

                Log.e("Dados", "Cli " + clicod + " Doc " + sepdocori + " Ori " + separmori + " Dest " + separmdest);

                // Sending needs a client code plus non-empty destination-document and both
                // warehouse settings. Those settings fall back to "0" and "1" when the preferences
                // are missing.
                if (clicod.trim().length() > 0 && sepdocdest.trim().length() > 0 && separmori.trim().length() > 0 && separmdest.trim().length() > 0) {

                    // Only CR lines for this profile with quantity above zero count as lines to
                    // send. DatabaseHandler.myquery must hold this text before getrowCount is
                    // called.
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE tipo='CR' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by movtam,cast(tabmov.origem as REAL) ASC ";
                    Log.e("Query",DatabaseHandler.myquery);

                    if (db.getrowCount() > 0) {

                    LayoutInflater li = LayoutInflater.from(ArmazemDocCargaNovoClienteActivity.this);
                    final View yourCustomView = li.inflate(R.layout.dialog_matricula, null);

                    AlertDialog.Builder alert = new AlertDialog.Builder(ArmazemDocCargaNovoClienteActivity.this).setTitle("Insira a matricula do veiculo de transporte.").setView(yourCustomView).setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {

                            EditText aName = (EditText) yourCustomView.findViewById(R.id.matricula);
                            matricula = aName.getText().toString().trim();


                            // For contributor numbers starting with either of these two values, a
                            // non-empty plate is required before sending.
                            if (LoginActivity.empcontrib.startsWith("510588417") || LoginActivity.empcontrib.startsWith("516401564")) {

                                if (matricula.length()>0) {
                                    Enviadados();
                                }else{
                                    AppStatus.Toast(ArmazemDocCargaNovoClienteActivity.this, "Envio Cancelado, Matricula Inválida.");
                                }

                            }else{
                                if (matricula.length()>=0) {
                                    Enviadados();
                                }else{
                                    AppStatus.Toast(ArmazemDocCargaNovoClienteActivity.this, "Envio Cancelado, Matricula Inválida.");
                                }
                            }
                        }

                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dlg, int sumthin) {/* User clicked cancel! */}
                    });
                    alert.show();

                }else{ Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();}

                }else{ Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();}
            }
        });


        btnLanca.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Each scan always counts one unit, because the quantity is forced to 1 before it
                // is checked.
                inputQnt.setText("1");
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
                    if ((inputQnt.length() == 0) || (inputQnt.length() > 8)) {
                        inputQnt.requestFocus();
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // sqlEscapeString wraps the scanned code in quotes and doubles any inner quote, so
                // the literal is inserted into the queries below without adding quotes of its own.
                String codlit = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
                if (pikcomposto == 0) {
                    // Normal mode matches non-composite lines (desconto='0') by article or
                    // reference that are still pending, meaning qntenc is above quantidade. It
                    // leaves out any destino already used by a composite line (desconto='1'), so
                    // scanned codes are not booked against a line that belongs to a composite.
                    DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov " +
                            "WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='CR' and desconto='0' and (rtrim(artigo)=rtrim(" + codlit + ") or rtrim(referencia)=rtrim(" + codlit + ")) and cast(qntenc as REAL)>cast(quantidade as REAL)  and destino not in (select destino from tabmov where dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='CR' and desconto='1' and destino!='') order by movtam";
                } else {
                    // In composite mode only lines whose destino is the selected composite key
                    // chavecmp match, and only while taxaiva is still above custo. chavecmp is
                    // escaped the same way as the scanned code.
                    DatabaseHandler.myquery="SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='CR' and desconto='1' and destino=" + DatabaseUtils.sqlEscapeString(chavecmp) + " and (rtrim(artigo)=rtrim(" + codlit + ") or rtrim(referencia)=rtrim(" + codlit + ")) and cast(taxaiva as REAL)>cast(custo as REAL) order by movtam,origem ASC";
                }

                Log.e("Query",DatabaseHandler.myquery);

                // getChave is called right after the static DatabaseHandler.myquery is set, so the
                // query must be assigned first. An empty map or an empty chave both count as "no
                // pending line for this code".
                HashMap<String, String> list = db.getChave();

                if (list.size() != 0) {
                    if (list.get("chave").length() > 0) {

                        db.updatelinhaSeparacao("CR", list.get("chave"), pikcomposto,"", "", "", "1", "");
                        CarregaLinhas(); AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);

                        // After the first accepted scan the header is locked. Each spinner is
                        // swapped for its read-only text field and made unfocusable. With listadoc
                        // unfocusable, the inputCod focus listener stops reloading lines, and init
                        // = 1 sends later listadoc events to the branch that reads the store from
                        // inputLoj.
                        listacli.setVisibility(View.GONE);
                        inputCli.setVisibility(View.VISIBLE);
                        listacli.setFocusable(false);
                        listadoc.setVisibility(View.GONE);
                        inputDoc.setVisibility(View.VISIBLE);
                        listadoc.setFocusable(false);
                        listaloj.setVisibility(View.GONE);
                        inputLoj.setVisibility(View.VISIBLE);
                        listaloj.setFocusable(false);
                        listalojdest.setVisibility(View.GONE);
                        inputLojDest.setVisibility(View.VISIBLE);
                        listalojdest.setFocusable(false);
                        init = 1;

                        // Resetting the input is posted to the message queue so it runs after the
                        // current click or focus event has finished. The code field is then empty
                        // and focused for the next scan.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });

                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputCod.requestFocus();
                            }
                        });

                        AppStatus.Wrong(ArmazemDocCargaNovoClienteActivity.this);
                    }
                }else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            inputQnt.setText("1");
                            inputCod.setText("");
                            inputCod.requestFocus();
                        }
                    });

                    AppStatus.Wrong(ArmazemDocCargaNovoClienteActivity.this);
                }

            }
        });

        listadoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                Log.e("Init",String.valueOf(init));

                // init is 0 until the first line is launched. Only then are the document type,
                // store and PHC movement data taken from the spinners. Afterwards only tipodoc is
                // refreshed, and the store code comes from the locked inputLoj text.
                if (init == 0) {

                    try {
                        if (listadoc.getSelectedItem().toString().trim().length() <= 0) {
                            Toast.makeText(getApplicationContext(), "Escolha o Documento", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The document type is the first 3 characters of the entry for sage and
                        // the first 2 otherwise. Entries must be at least that long. For example,
                        // "ENL Guia" gives "ENL" for sage.
                        if ((LoginActivity.dbconnector.startsWith("sage"))) {
                            tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0, 3));
                        } else {
                            tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0, 2));
                        }

                        inputDoc.setText(listadoc.getSelectedItem().toString().trim());

                        // Only sage documents of type ENL or TR have a destination warehouse, so
                        // only they reveal the destination spinner.
                        if ((tipodoc.startsWith("ENL") || tipodoc.startsWith("TR")) && (LoginActivity.dbconnector.startsWith("sage"))) {
                            txtlojdest.setText("Arm Destino");
                            listalojdest.setVisibility(View.VISIBLE);
                            listalojdest.setFocusable(false);
                        }

                        if (LoginActivity.dbconnector.startsWith("phc")) {

                            Log.e("conetor","PHC");

                            // The selected document is matched by ID against the document list,
                            // and its TIPO/ENTIDADES pair is mapped to tipomov 1 to 7. The order
                            // of tests matters: Venda goes to 1 only with CL and to 2 only with
                            // AG, and any other Venda falls to 7. An empty TIPO maps to 6 only
                            // with AG. If no ID matches, tipomov, rescli and resfor keep their
                            // previous values.
                            for (Map map : MainScreenActivity.ArrayDocumentos) {

                                if (((String) map.get("ID")).trim().equals(listadoc.getSelectedItem().toString().trim())) {

                                    if ((((String) map.get("TIPO")).trim().equals("Venda")) && (((String) map.get("ENTIDADES")).trim().equals("CL"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "1";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Venda")) && (((String) map.get("ENTIDADES")).trim().equals("AG"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "2";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Compra"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "3";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Custo"))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "4";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().equals("Tranf."))) {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "5";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else if ((((String) map.get("TIPO")).trim().length() == 0) && (((String) map.get("ENTIDADES")).trim().equals("AG"))) {

                                        Log.e("TIPO", ("VAZIO"));

                                        tipomov = "6";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }else {

                                        Log.e("TIPO", (((String) map.get("TIPO")).trim()));

                                        tipomov = "7";
                                        rescli = (((String) map.get("RESCLI")));
                                        resfor = (((String) map.get("RESFOR")));
                                    }
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (listaloj.getSelectedItem().toString().trim().length() <= 0) {
                            Toast.makeText(getApplicationContext(), "Escolha a loja", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The store code is the first two characters of the entry, for example "01
                        // Loja Centro" gives "01".
                        lojcod = String.valueOf(listaloj.getSelectedItem().toString().trim().substring(0, 2));
                        inputLoj.setText(listaloj.getSelectedItem().toString().trim());

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }else{

                    if ((LoginActivity.dbconnector.startsWith("sage"))) {
                        tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0,3));
                    }else{
                        tipodoc = String.valueOf(listadoc.getSelectedItem().toString().trim().substring(0,2));
                    }

                    lojcod = inputLoj.getText().toString().trim().substring(0, 2);
                }

                Log.e("1Doc",tipodoc);
                Log.e("1Loj",lojcod);
                Log.e("1LojDest",lojdestcod);
                Log.e("1LojDest",lojdestcod);

                CarregaLinhas();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        listacli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                String contarantigo = String.valueOf(clicod);

                try {

                    if (listacli.getSelectedItem().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Escolha um cliente", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String chave = listacli.getSelectedItem().toString().trim();
                    String contar = "";

                    // the client code is taken from between brackets when present
                    if (chave.contains("[") && chave.contains("]")) {
                        contar = chave.substring(chave.indexOf("[") + 1, chave.indexOf("]"));
                    }

                    if (contar.trim().length()>0) {
                        clicod = String.valueOf(contar);
                        inputCli.setText(listacli.getSelectedItem().toString().trim());
                    }else {

                        clicod=String.valueOf(chave.trim().substring(0, 2));

                        inputCli.setText(listacli.getSelectedItem().toString().trim());

                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // When the same client is reselected, the lines are only reloaded. When the client
                // changes and descarga is 1, the local CR lines are cleared first, so lines from
                // the old client are not kept.
                if (clicod.equals(contarantigo)) {
                    CarregaLinhas();
                }else{

                    if (descarga == 1) {
                        db.deletedocMovTipo(LoginActivity.dbprofile, "CR");
                        CarregaLinhas();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        listaloj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                try {
                    if (listaloj.getSelectedItem().toString().trim().length() > 0) {

                        lojcod = String.valueOf(listaloj.getSelectedItem().toString().trim().substring(0, 2));
                        inputLoj.setText(listaloj.getSelectedItem().toString().trim());
                    }


                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                CarregaLinhas();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        listalojdest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The destination code is read only while the spinner is visible, which is only
                // for sage ENL/TR documents. Otherwise it is set to "0", so the destination field
                // never stays empty.
                if (listalojdest.getVisibility() == View.VISIBLE) {

                String chave = listalojdest.getSelectedItem().toString().trim();

                    if (chave.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Escolha a loja de Destino", Toast.LENGTH_LONG).show();
                        return;
                    }

                String contar="";

                // As with the client, a bracketed part of the entry is the destination code;
                // otherwise its first two characters are used.
                if (chave.contains("[") && chave.contains("]")) {
                    contar = chave.substring(chave.indexOf("[") + 1, chave.indexOf("]"));
                }

                if (contar.trim().length()>0) {
                    lojdestcod = String.valueOf(contar);
                    inputLojDest.setText(listalojdest.getSelectedItem().toString().trim());

                }else {

                    lojdestcod=String.valueOf(chave.trim().substring(0, 2));
                    inputLojDest.setText(listalojdest.getSelectedItem().toString().trim());

                }
                CarregaLinhas();
                }else{
                    lojdestcod = "0";
                    inputLojDest.setText(lojdestcod);
                    Log.e("HUMM","RIEN");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        listalojdest.setOnLongClickListener(new View.OnLongClickListener() {

            // Called when the user long-clicks on someView
            public boolean onLongClick(View view) {
                {

                    System.out.println(
                            listalojdest.getSelectedItem().toString() + " is long clicked");

                    return true;
                }
            }
        });

        // The document list is fetched from the ERP only when the server answers. Otherwise the
        // spinners stay empty.
        if (AppStatus.getInstance(this).isServerAvailable()) {
             new LoadListaDocSQL().execute();
        }else{
            Toast.makeText(getApplicationContext(), "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show();
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pidlin = ((TextView) view.findViewById(R.id.id)).getText().toString();
                chavecmp=((TextView) view.findViewById(R.id.id2)).getText().toString();

                // Tapping a line whose id2 key is longer than one character switches to composite
                // picking for that key. The layout shows its description and later scans use the
                // composite query. Nothing in this class sets pikcomposto back to 0.
                if (chavecmp.trim().length() > 1 && pikcomposto == 0) {
                    db.armazemlimpacmp(chavecmp);
                    laytxt.setVisibility(View.VISIBLE);

                    txtcmp.setText(((TextView) view.findViewById(R.id.dcr)).getText().toString());
                    pikcomposto = 1;
                    CarregaLinhas();
                }
            }

        });

    }

}
