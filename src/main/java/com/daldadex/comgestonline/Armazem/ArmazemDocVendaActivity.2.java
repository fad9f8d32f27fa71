package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daldadex.comgestonline.AllClientsActivity;
import com.daldadex.comgestonline.AllProductsbynameActivity;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.StocksporLojaCorTamLocaisProductActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This screen builds a sale document line by line. The client and article are looked up on the ERP
 * server through JDBC, or in local tables depending on LoginActivity.dbconnector. Lines are kept
 * locally in tabmov with estado 9 until they are sent.
 */
public class ArmazemDocVendaActivity extends AppCompatActivity {

    public static EditText inputCod, inputData, inputNif, inputNome;
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    SqlConnectionClass connectionClass;
    /**
     * Unless pedepreco is 1, article lookups store a cost of -0.01 in place of the sale price.
     */
    int pedepreco = 0;
    /**
     * Holds the last lookup error message, where "" means success. It is reset before each server
     * call.
     */
    String z = "";
    Cursor cursor = null;
    String myquery;
    PreparedStatement ps;
    ResultSet rs;
    Button btnLanca, btnEnvia;
    ImageButton btnEntidades, btnArtigos;
    EditText inputLote, inputValidade,inputSerie, inputDestino, inputQnt, inputCxa, inputVossaref;
    HashMap<String, String> queryValues;
    EditText inputDoc;
    String clicod = "", clinif = "", qntenc = "", tipodoc = "", artref = "", artdcr = "", artcst = "0", artiva = "0",artcodiva="0",artcstciva="0", artfam="",artdsc="0",artcxa="0",artemb="0",artarm="0",txtLote="",txtSerie="",txtValidade="",docori="",linori="";
    /**
     * size holds the row count of the last server query, where 0 means not found. dt is 1 or 2
     * depending on which date field opened the picker.
     */
    int dt = 0,size=0, verfor=0,init=1;
    /**
     * These origin and type values are stamped on every saved line, and they filter the lines that
     * are counted, sent or deleted.
     */
    String dborigem = "DocVenda";
    String dbtipo = "V";
    /**
     * 1 makes lines follow the article's lot and serial flags, and 0 accepts articles without
     * them. It is set from the chosen document type.
     */
    int obrigalote=1;
    ListView lv;
    Spinner lista;
    String pidlin,dataval,datadoc,artigo;
    Boolean lotesmanuais;
    Boolean suspended=false;
    /**
     * The article's lot, serial and size flags start with "1" when the feature is in use.
     * movimento is "E" or "S" once the document type defines it, and "" otherwise.
     */
    String artlot="0",artser="0",arttam="0",movimento="";
    String linqnt="0",linlot="",linval="",linser="",cstlin="0",ccaixa="";
    LinearLayout lnum1,lnum2;
    RadioButton cx,un;
    /**
     * "CX" means quantities are typed in boxes and multiplied by units per box when saved. "UNI"
     * stores them as typed.
     */
    String unidade="UNI";
    RadioGroup radiouni;
    /**
     * No grouping, and up to 3 decimals, so 1234.5678 becomes "1234.568". The decimal separator
     * follows the device locale.
     */
    DecimalFormat df = new DecimalFormat("#######.###");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docentrada);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            // JDBC queries run directly inside the focus and click listeners below, on the UI
            // thread. Without this permissive thread policy, Android throws
            // NetworkOnMainThreadException on those calls from API 11 onwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        View v = getSupportActionBar().getCustomView();
        TextView txtView=(TextView) v.findViewById(R.id.myname);
        txtView.setText(R.string.docvenda);



        ImageButton imgBtn = (ImageButton) v.findViewById(R.id.voltar);
        TextView myestado = (TextView) findViewById(R.id.estado);
        // The layout is shared with another screen, so these two labels are renamed here to "Lote"
        // and "Preço".
        myestado.setText("Lote");
        TextView mylote = (TextView) findViewById(R.id.lot);
        mylote.setText("Preço");
        btnArtigos = (ImageButton) findViewById(R.id.btnArtigos);
        btnEntidades = (ImageButton) findViewById(R.id.btnEntidades);
        inputSerie = (EditText) findViewById(R.id.inputSerie);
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
        lv = (ListView) findViewById(R.id.list);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnEnvia.setVisibility(View.GONE);
        lnum1 = (LinearLayout) findViewById(R.id.layLote);
        lnum2 = (LinearLayout) findViewById(R.id.layVal);

        // datadoc is stored on every line, and the date field only shows it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dataval = format.format(new Date());
        datadoc = format.format(new Date());
        inputData.setText(datadoc);
        // The destination input is shown only in multi-warehouse mode.
        if(ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
            inputDestino.setVisibility(View.GONE);
        }
        inputDestino.setText("");
        radiouni = (RadioGroup) findViewById(R.id.radioGroup2);
        cx = (RadioButton) findViewById(R.id.cx);
        un = (RadioButton) findViewById(R.id.un);
        if(LoginActivity.emplotes.equalsIgnoreCase("0")) {
            TextView textView = (TextView) findViewById(R.id.txtLote);
            textView.setVisibility(View.GONE);
            inputLote.setVisibility(View.GONE);
        }

        // 3bcsql starts in box mode and hides the lot and expiry rows.
        if(LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
            unidade="CX";
            cx.setChecked(true);
            lnum1.setVisibility(View.GONE);
            lnum2.setVisibility(View.GONE);
        }
        // The unit selector is shown only when LoginActivity.empcontrib equals this value.
        if (LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
            LinearLayout linlayuni = (LinearLayout) findViewById(R.id.layuni);
            linlayuni.setVisibility(View.VISIBLE);
        }

        radiouni.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.cx){
                            unidade="CX";
                        }else if(checkedId == R.id.un){
                            unidade="UNI";
                        }

                    }
                });

        lista.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Vou Sair", Toast.LENGTH_LONG).show();
                AlertDialog alertDialog = new AlertDialog.Builder(
                        ArmazemDocVendaActivity.this).create();

                alertDialog.setTitle("Sair?");
                alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");

                alertDialog.setButton("Não",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.dboffline.startsWith("1");
                        // "Sim" calls deletedocMov with an empty line id for this client's
                        // document and type, then leaves. "Manter" leaves the lines in place.
                        db.deletedocMov(LoginActivity.dbprofile, clicod.trim(), "", dbtipo);

                        finish();

                    }
                });

                alertDialog.setButton3("Manter", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.dboffline.startsWith("1");

                        finish();
                    }
                });

                alertDialog.show();
            }
        });

        final ImageButton fic = (ImageButton) v.findViewById(R.id.artigos);
        fic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launching new screen on Selecting Single ListItem
                Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
                // sending data to new activity
                in.putExtra("pid", inputCod.getText().toString().trim());
                in.putExtra("name", "");
                in.putExtra("PIDENC", "X");
                startActivity(in);

            }
        });

        final ImageButton enviarbutt = (ImageButton) v.findViewById(R.id.enviar);
        enviarbutt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(ArmazemDocVendaActivity.this).isServerAvailable()) {
                    // 3bcsql sends through btnEnvia straight away. The other connectors first call
                    // pedearmazemorigem().
                    if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        btnEnvia.performClick();
                    }else{
                        pedearmazemorigem();
                    }
                }else {
                    AppStatus.Mensagem(ArmazemDocVendaActivity.this,"Não consegui conetar ao Servidor.");
                }


            }
        });

        final ImageButton confbutt = (ImageButton) v.findViewById(R.id.confirmar);
        confbutt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Confirmei",
                        Toast.LENGTH_LONG).show();
            }
        });

        btnArtigos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Launching All product Activity
                Intent i = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
                i.putExtra("pidart","");
                i.putExtra("chama","docvnd");
                startActivity(i);
            }
        });

        btnEntidades.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Launching the client list activity
                Intent i = new Intent(getApplicationContext(), AllClientsActivity.class);
                i.putExtra("chama", "docvnd");
                startActivityForResult(i, 100);
            }
        });


        inputNif.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                break;
                            default:
                                break;
                        }
                    return false;
                }
                return false;
            }
        });


        inputNif.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The NIF lookup runs only when focus leaves a non-empty field while no client is
                // set yet. Once clicod holds a code, later focus changes do nothing.
                if (!hasFocus && inputNif.getText().toString().trim().length() > 0 && clicod.length() == 0) {
                    connectionClass = new SqlConnectionClass();
                    z = "";
                    try {
                        Connection con = connectionClass.CONN();        //Connection Object
                        if (con == null) {
                            z = "Erro ao ligar ao server";
                        } else {
                            String nif = inputNif.getText().toString().trim();
                            ArrayList<String> params = new ArrayList<String>();
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {

                                // The NIF is compared with spaces removed from cli_con. The 3bcsql
                                // and "sage" queries also strip spaces from the parameter.
                                SqlConnectionClass.sqlquery = "select cli_cod,cli_nom as nome from cli where  REPLACE(cli_con,' ','')=?";
                                params.add(nif);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "select cli_cod as ID,cli_nom as nome from cli with (nolock) where REPLACE(cli_con,' ','')=REPLACE(?,' ' ,'')";
                                params.add(nif);
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                // Connectors starting "sage" accept either the numeric customer id
                                // or the tax id. That is why the same value is bound to two
                                // parameters.
                                SqlConnectionClass.sqlquery = "select CustomerID as ID,OrganizationName as nome from Customer with (nolock) where (CustomerID=TRY_CAST(? as INT) or REPLACE(FederalTaxID,' ' ,'')=REPLACE(?,' ' ,'')) and ActiveParty=1";
                                params.add(nif);
                                params.add(nif);
                            }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = "XXX";
                            }

                            Log.e("Query", SqlConnectionClass.sqlquery);
                            ps = null;
                            ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                            // Parameters are bound in list order to the query's '?' markers. Each
                            // branch must add exactly as many values as its query has markers.
                            for (int p = 0; p < params.size(); p++) {
                                ps.setString(p + 1, params.get(p));
                            }
                            rs = null;
                            rs = ps.executeQuery();
                            if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                // For the 3bc.pt and 3bcmysql connectors, size is 1 when the first
                                // next() finds a row. previous() then rewinds so that the
                                // rs.next() below reads that same row.
                                size=0;
                                if(rs.next()) {
                                    size=1;
                                    rs.previous();}
                            }else {
                                // For the other connectors, the fetch size is used as the row
                                // count.
                                size = rs.getFetchSize();
                            }

                            if (size > 0) {
                                rs.next();
                                try {
                                    clinif = inputNif.getText().toString().trim();
                                    // On success the NIF field is overwritten with the client's
                                    // code, while clinif keeps the typed NIF for the saved lines.
                                    inputNif.setText(rs.getString("ID"));
                                    inputNome.setText(rs.getString("nome"));
                                    clicod = inputNif.getText().toString();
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
                        z = "Não foi devolvido nenhum resultado NIF.";
                    }
                    // z stays "" only when a client was found. Any failure clears the field so
                    // that the user must retype it.
                    if (z != "") {

                        inputNif.setText("");
                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, z);

                    } else {
                        // After the client is resolved, the client and document type are frozen
                        // for the rest of the document.
                        inputNif.setFocusable(false);
                        btnEntidades.setFocusable(false);
                        btnEntidades.setClickable(false);
                        lista.setEnabled(false);
                        lista.setFocusable(false);
                        if (LoginActivity.dbconnector.startsWith("3bc")) {
                            tipodoc = lista.getSelectedItem().toString().trim().substring(0, 2);
                            inputDoc.setText(tipodoc);
                        }else {
                            tipodoc = lista.getSelectedItem().toString().trim();
                            inputDoc.setText(tipodoc);
                        }
                        // A document type whose name contains "(0)" sets obrigalote to 0. Articles
                        // then take lot and serial flags of "0", so lines need neither.
                        if(lista.getSelectedItem().toString().contains("(0)")){
                            obrigalote=0;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.GONE);
                                lnum2.setVisibility(View.GONE);
                                inputDestino.setText("");
                            }
                        }else{
                            obrigalote=1;
                            if (LoginActivity.dbconnector.startsWith("sage")) {
                                lnum1.setVisibility(View.VISIBLE);
                                lnum2.setVisibility(View.VISIBLE);
                            }
                        }
                        // Document types in the form a#b#c#d are split on '#'. Field 1 (or field
                        // 2) gives the movement: "2"/"E" means entry and "3"/"S" means exit. Both
                        // turn manual lots on. Field 3 "1" with multiarmazem "1" locks the
                        // destination to "CE" or "CS".
                        if(lista.getSelectedItem().toString().contains("#")) {
                            String[] selectedNma = lista.getSelectedItem().toString().split("\\#");
                            if(selectedNma[1].equalsIgnoreCase("2") || selectedNma[1].equalsIgnoreCase("E") || selectedNma[2].equalsIgnoreCase("2")) {
                                lotesmanuais=true;
                                movimento ="E";
                            }else if(selectedNma[1].equalsIgnoreCase("3") || selectedNma[1].equalsIgnoreCase("S") || selectedNma[2].equalsIgnoreCase("3")){
                                lotesmanuais=true;
                                movimento ="S";
                            }else {
                                lotesmanuais=false;
                            }
                            if(selectedNma[3].equalsIgnoreCase("0")){
                                ArmazemActivity.obrigaartigo="1";
                            } else{
                                ArmazemActivity.obrigaartigo="1";
                            }
                            if(selectedNma[3].equalsIgnoreCase("1") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")){
                                inputDestino.setEnabled(false);
                                if(selectedNma[1].equalsIgnoreCase("E")) {inputDestino.setText("CE");}
                                if(selectedNma[1].equalsIgnoreCase("S")) {inputDestino.setText("CS");}

                                if(LoginActivity.emplotes.equalsIgnoreCase("0") && LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("0")) {
                                    // armazem do mesmo local e sem lotes: omitir lote e validade
                                    lnum1.setVisibility(View.GONE);
                                    lnum2.setVisibility(View.GONE);
                                    inputDestino.setText("");
                                }else if(LoginActivity.dbconnector.startsWith("3bc") && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                    lnum1.setVisibility(View.VISIBLE);
                                    lnum2.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            lotesmanuais=false;
                        }
                        // The stored document type is always the full trimmed spinner text. This
                        // replaces the two-character code taken above for the "3bc" connectors.
                        tipodoc = lista.getSelectedItem().toString().trim();
                        inputDoc.setText(tipodoc);
                        CarregaUltimasLinhasNif();
                    }
                } else {
                    Log.e("ZZZZZZZZ", "Ola bebe");

                }
            }
        });

        inputCod.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The article code is ignored until a client is set. The reset is posted so that
                // it runs after this focus change finishes, and focus is then returned to the NIF.
                if (inputNif.getText().toString().trim().length() == 0) {
                    // Posting defers these changes until the current focus callback has returned.
                    new Handler().post(new Runnable() {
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
                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                qntenc = "0";
                                artref = "";
                                artdcr = "";
                                artcst = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                artcxa="0";
                                artdsc="0";
                                artemb="0";
                                artarm="0";
                                docori="";
                                linori="";
                                artigo=inputCod.getText().toString().trim();
                                // The scanner's extra characters are stripped, and the cleaned
                                // text is written back before any lookup uses it.
                                artigo=AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                // Codes longer than 15 characters are parsed as GS1-128. AI 01/02
                                // replace the code, 10 and then 230 set the lot, and 17 sets the
                                // expiry. Keys checked later win.
                                if(artigo.length()>15){
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo,(char) 12);
                                    if(gs1Code128Data.data.containsKey("01")) inputCod.setText(gs1Code128Data.data.get("01"));
                                    if(gs1Code128Data.data.containsKey("02")) inputCod.setText(gs1Code128Data.data.get("02"));
                                    if(gs1Code128Data.data.containsKey("10")) inputLote.setText(gs1Code128Data.data.get("10"));
                                    if(gs1Code128Data.data.containsKey("230")) inputLote.setText(gs1Code128Data.data.get("230"));
                                    if(gs1Code128Data.data.containsKey("17")) inputValidade.setText(gs1Code128Data.data.get("17"));

                                }

                                // For the "3bc" connectors the article is read live from the
                                // server. The others use the local tabcba and tabart tables in the
                                // else branch.
                                connectionClass = new SqlConnectionClass();
                                try {
                                    Connection con = connectionClass.CONN();        //Connection Object
                                    z = "";

                                    if (con == null) {
                                        z = "Erro ao ligar ao server";
                                    } else {
                                        ArrayList<String> params = new ArrayList<String>();
                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            // The article is matched by its reference or through a
                                            // barcode in cba. Both parameters receive the same
                                            // typed code.
                                            SqlConnectionClass.sqlquery = "select CAST(EXS_QNTENC as decimal (10,0)) as qnt,art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod,art_ven from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? or EXS.ART_REF=(select art_ref from cba where art_cba=?) and exs.art_cli=0 group by exs.art_ref";
                                            params.add(inputCod.getText().toString().trim());
                                            params.add(inputCod.getText().toString().trim());
                                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                            // The 3bcsql pending key is built as 'C' + article +
                                            // client. The article is left-justified and padded to
                                            // 15 characters, and the NIF is right-justified and
                                            // padded to 10. For example, "ABC" becomes "ABC"
                                            // followed by 12 spaces, which makes a 26-character
                                            // pen_chv.
                                            String artT = String.format("%-15s", inputCod.getText().toString().trim());
                                            String nifT = String.format("%10s", inputNif.getText().toString().trim());

                                            SqlConnectionClass.sqlquery = "SELECT COALESCE(CAST(PEN_TOT-PEN_SAT AS DECIMAL(10,0)),0) as qnt,art_fam,art.art_ref,art.art_dcr,art_cst,art_med,art_pcu,iva_tax,COALESCE(iva.iva_cod,0) as iva_cod,CAST(art_pso as decimal (10,2)) as art_emb,CAST(art_emb as decimal (10,2)) as art_cxa,CASE WHEN "+ ArmazemActivity.compracentralizada +"=1 THEN art_arm ELSE 0 END as art_arm,art_ven FROM ART left join pen on pen_chv='C'+?+? LEFT JOIN IVA ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=?)";
                                            params.add(artT);
                                            params.add(nifT);
                                            params.add(artT);
                                            params.add(artT);

                                        } else if (LoginActivity.dbconnector.startsWith("sage")) {

                                            // Connectors starting "sage" match the item id, its
                                            // barcode or a POSIdentity id. All three parameters
                                            // receive the cleaned code.
                                            SqlConnectionClass.sqlquery = "SELECT top 1 0 as qnt,Item.FamilyID as ART_FAM,Item.ItemID as ART_REF,ItemNames.Description as ART_DCR,Item.AverageCostPrice as ART_CST,Item.AverageCostPrice as ART_MED,Item.AverageCostPrice as ART_PCU,'0' as IVA_TAX,'0' as IVA_COD,0 as art_emb,0 as art_cxa,0 as art_arm FROM Item inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG'\n" +
                                                    "WHERE Item.ItemID=? OR Barcode=? OR Item.ItemID=(SELECT POSIdentity.ItemID FROM POSIdentity WHERE POSItemID=?)";
                                            params.add(artigo);
                                            params.add(artigo);
                                            params.add(artigo);

                                        }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                            SqlConnectionClass.sqlquery = "XXX";
                                        }

                                        Log.e("Query", SqlConnectionClass.sqlquery);
                                        ps = null;
                                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                                        for (int p = 0; p < params.size(); p++) {
                                            ps.setString(p + 1, params.get(p));
                                        }
                                        rs = null;
                                        rs = ps.executeQuery();
                                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            size=0;
                                            // MySQL connectors get their row count by probing with
                                            // next() and then previous(). The rewind lets the
                                            // shared rs.next() below still read the first row.
                                            if(rs.next()) {size=1;rs.previous();}
                                        }else {
                                            // For the other connectors, the fetch size is taken as
                                            // the row count. Zero means "not found".
                                            size=rs.getFetchSize();
                                        }
                                        if (size != 0) {
                                            rs.next();
                                            try {
                                                inputQnt.setText(rs.getString("qnt").trim());
                                                qntenc = "0";
                                                artref = "";
                                                artdcr = "";
                                                artcst = "0";
                                                artdsc = "0";
                                                artiva = "0";
                                                artcodiva = "0";
                                                artfam = "";
                                                docori="";
                                                linori="";
                                                artcxa="0";
                                                artemb="0";
                                                artarm="0";

                                                qntenc = rs.getString("qnt").trim();
                                                artref = rs.getString("art_ref");
                                                artdcr = rs.getString("art_dcr");
                                                // Unless pedepreco is 1, the sale price is not used
                                                // and the cost is set to -0.01.
                                                if(pedepreco==1) {
                                                    artcst = rs.getString("art_ven").trim();
                                                }else {
                                                    artcst = "-0.01";
                                                }
                                                artiva = rs.getString("iva_tax").trim();
                                                artcodiva = rs.getString("iva_cod").trim();
                                                artfam = rs.getString("art_fam").trim();
                                                // The units per box drops a trailing ".00", so
                                                // "12.00" shows as "12".
                                                artcxa = rs.getString("art_cxa").trim().replace(".00","");
                                                artarm = rs.getString("art_arm").trim();
                                                inputCxa.setText(artcxa);
                                                artemb = rs.getString("art_emb").trim();

                                                // A row without a reference keeps the cleaned typed
                                                // code as the article reference.
                                                if (artref.trim().length() == 0) {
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
                                        con.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    z = "Artigo não encontrado..";
                                }
                                if (z != "") {
                                    // With obrigaartigo "0", an unknown article only warns, and
                                    // the line can still be launched. Otherwise the code is
                                    // cleared and focus goes back to it.
                                    if (ArmazemActivity.obrigaartigo.equalsIgnoreCase("0")) {

                                        Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);
                                    } else {
                                        // Posted so that the clear and refocus are not overridden
                                        // by the focus change still in progress.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                inputCod.setText("");
                                                inputCod.requestFocus();
                                                inputQnt.clearFocus();
                                            }
                                        });
                                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, "O artigo " + artref + " não existe no ERP e não o pode lançar neste documento");
                                        AppStatus.Wrong(ArmazemDocVendaActivity.this);
                                    }
                                } else if (size == 0) {
                                    Toast.makeText(getApplicationContext(), "Artigo não encontrado...",
                                            Toast.LENGTH_LONG).show();
                                    AppStatus.Wrong(ArmazemDocVendaActivity.this);
                                    inputCod.requestFocus();
                                    inputQnt.clearFocus();
                                }
                                if(!artarm.equalsIgnoreCase("0")){
                                    ArmazemActivity.compracentralizada.equalsIgnoreCase("1");
                                }

                                // The article's previous lines are reloaded after every server
                                // lookup, whether or not the article was found.
                                CarregaLinhasArtigoSQL();
                            }else
                            {
                                artigo=inputCod.getText().toString().trim();
                                artigo=AppStatus.removeScanchr(artigo);
                                inputCod.setText(artigo);
                                if(inputLote.getText().toString().trim().length()==0){
                                    inputLote.setText("");
                                }
                                if(inputValidade.getText().toString().trim().length()==0){
                                    inputValidade.setText("");
                                }
                                // Same GS1-128 parsing for the local lookup, but here lot and
                                // expiry are cleared first. AI 15 (best before) is used when 17 is
                                // absent.
                                if(inputCod.getText().toString().trim().length()>15){
                                    GS1Code128Data gs1Code128Data = new GS1Code128Data(artigo,(char) 12);
                                    if(gs1Code128Data.data.containsKey("01")) inputCod.setText(gs1Code128Data.data.get("01"));
                                    if(gs1Code128Data.data.containsKey("02")) inputCod.setText(gs1Code128Data.data.get("02"));
                                    inputLote.setText("");
                                    inputValidade.setText("");
                                    if(gs1Code128Data.data.containsKey("10")) inputLote.setText(gs1Code128Data.data.get("10"));
                                    if(gs1Code128Data.data.containsKey("230")) inputLote.setText(gs1Code128Data.data.get("230"));
                                    if(gs1Code128Data.data.containsKey("15")) inputValidade.setText(gs1Code128Data.data.get("15"));
                                    if(gs1Code128Data.data.containsKey("17")) inputValidade.setText(gs1Code128Data.data.get("17"));

                                }
                                qntenc = "0";
                                artref = inputCod.getText().toString().trim();
                                artdcr = "";
                                artcst = "0";
                                artdsc = "0";
                                artiva = "0";
                                artcodiva = "0";
                                artfam = "";
                                docori="";
                                linori="";
                                String Areff=artref;
                                String REF1=artref.trim();
                                String REF3=artref.trim();
                                // With cortam "S", a reference longer than 6 characters is also
                                // tried by its first 7 characters (REF1). One longer than 7 is
                                // also tried by its first 8 (REF3).
                                if(REF1.length()>6 && LoginActivity.cortam.startsWith("S")) {
                                    REF1=REF1.substring(0,7);
                                }
                                if(REF3.length()>7 && LoginActivity.cortam.startsWith("S")) {
                                    REF3=REF3.substring(0,8);
                                }
                                // A 14-character code starting 020, 021 or 022 drops its first
                                // digit and keeps 7. For example, "02112345678901" gives REF1
                                // "2112345". Any other 14-character code keeps its first 8.
                                if(artref.trim().length()==14 && LoginActivity.cortam.startsWith("S")){
                                    if(artref.trim().substring(0,3).startsWith("020") || artref.trim().substring(0,3).startsWith("021") || artref.trim().substring(0,3).startsWith("022")) {
                                        REF1=artref.trim().substring(1,8);
                                    }else{
                                        REF1=artref.trim().substring(0,8);
                                    }
                                }
                                Log.d("Ref Passada"," "+REF1+" "+REF3);

                                DatabaseHandler.myquery="SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '"+LoginActivity.dbprofile +"' and (pidcba LIKE '"+ artref.trim().replace("'", "''") +"' or pidcba LIKE '"+ REF1.replace("'", "''") +"' or pidcba LIKE '"+ REF3.replace("'", "''") +"' )  ";
                                Log.e("Query",DatabaseHandler.myquery);
                                HashMap<String, String> stringHashMapcba = db.getCbaDetails();
                                String cbacor="", cprefqp="1",cbapreco="0";
                                if(stringHashMapcba.size()!=0){
                                    Areff=stringHashMapcba.get("cbaref");
                                    if(stringHashMapcba.get("cbadcor").length()!= 0) {
                                        cbacor ="\n" +stringHashMapcba.get("cbadcor") + " - " + stringHashMapcba.get("cbadtam");
                                        cbapreco =stringHashMapcba.get("cbaven");
                                    }
                                    // Any comma is turned into a dot so that Float.parseFloat
                                    // below can read the pack size. When no tabcba row exists, the
                                    // pack size stays "1".
                                    cprefqp=stringHashMapcba.get("cbaqpe").replace(',','.');

                                }

                                String qpetxt1="";
                                // cbaqpe above 1 marks a multi-unit pack. Connectors starting
                                // "sage" keep the pack size and add " CX(n)" to the description.
                                if(Float.parseFloat(cprefqp)>1.0 ) {          //DUN
                                    if (LoginActivity.dbconnector.startsWith("sage")) {
                                        qpetxt1=" CX("+cprefqp+")";
                                    }else {
                                        // For other connectors the quantity becomes 0 × pack size,
                                        // formatted as "0", and the pack size resets to 1.
                                        // btnLanca later turns a quantity of "0" into "1".
                                        float quantcalc = Float.parseFloat("0") * Float.parseFloat(cprefqp);
                                        String teste1 = String.valueOf(df.format(quantcalc));
                                        inputQnt.setText(teste1);
                                        cprefqp="1";
                                    }
                                }else {
                                    cprefqp="1";
                                }
                                // Areff starts as the same String object as artref. It is replaced
                                // only when a tabcba row was found, so this reference comparison
                                // tells whether a barcode row matched. When one did, only its
                                // cbaref is searched in tabart. Otherwise the typed code is tried
                                // against pidart and against artcbp with the REF1 and REF3
                                // prefixes.
                                if( Areff != artref) {
                                    DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + Areff.trim().replace("'", "''") + "' )  ";
                                }else {
                                    DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + artref.trim().replace("'", "''") + "' or artcbp LIKE '" + artref.trim().replace("'", "''") + "' or artcbp LIKE '" + REF1.replace("'", "''") + "' or artcbp LIKE '" + REF3.replace("'", "''") + "' ) ";
                                }
                                Log.e("Query",DatabaseHandler.myquery);
                                HashMap<String, String> anInventoryList = db.getProductDetails();
                                if(anInventoryList.size()!=0){
                                    if (obrigalote==1) {
                                        artlot=anInventoryList.get("artlot");
                                        artser=anInventoryList.get("artser");
                                    }else {
                                        artlot="0"; //Aceita artigos sem lote
                                        artser="0";
                                    }
                                    arttam=anInventoryList.get("arttam");
                                    // With verfor set to 1, an article whose artfor differs from
                                    // the current client is refused. Client codes starting with
                                    // "0" skip this check.
                                    if(verfor==1 && !clicod.startsWith("0") && !clicod.equals(anInventoryList.get("artfor")))
                                    {
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                inputQnt.setText("1");
                                                inputCod.setText("");
                                                inputLote.setText("");
                                                inputValidade.setText("");
                                                inputSerie.setText("");
                                                txtSerie="";
                                                txtLote="";
                                                txtValidade="";
                                                inputCod.requestFocus();
                                            }
                                        });
                                        AppStatus.Mensagem(ArmazemDocVendaActivity.this,"Esta referencia não pertence ao mesmo cliente.");
                                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                                    }else {

                                        // The client code is overwritten with the article's
                                        // artfor. Lines saved afterwards carry this entity.
                                        clicod=anInventoryList.get("artfor");
                                        // Same identity test as above. A size-managed article
                                        // (arttam "1") typed by its plain reference, not by a
                                        // combination barcode, is rejected here.
                                        if(Areff == artref && arttam.startsWith("1")) {

                                            new Handler().post(new Runnable() {
                                                public void run() {
                                                    inputQnt.setText("1");
                                                    inputCod.setText("");
                                                    inputLote.setText("");
                                                    inputValidade.setText("");
                                                    inputSerie.setText("");
                                                    txtSerie="";
                                                    txtLote="";
                                                    txtValidade="";

                                                    inputCod.requestFocus();
                                                }
                                            });
                                            CarregaLinhasArtigoSQL();
                                            AppStatus.Mensagem(ArmazemDocVendaActivity.this,"Esta referencia tem Cores e Tamanhos e não pode ser lancada desta forma.\nDeverá lançar o EAN da combinação.");
                                            AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                                        }else
                                        {
                                            if(cprefqp.equalsIgnoreCase("1")) {
                                                artdcr = anInventoryList.get("artdcr");
                                            }else{
                                                artdcr = anInventoryList.get("artdcr")+qpetxt1;
                                            }
                                            artdcr += cbacor;
                                            String artiref = anInventoryList.get("pidart");
                                            artcst = anInventoryList.get("artcst");
                                            artiva = anInventoryList.get("artivatax");
                                            artcodiva = anInventoryList.get("artivacod");
                                            artfam = anInventoryList.get("artfam");
                                            // cbapreco starts as "0", which differs from "0.00".
                                            // So artven replaces the cost unless a tabcba colour
                                            // row carried exactly "0.00".
                                            if(!cbapreco.equalsIgnoreCase(("0.00"))){
                                                cbapreco=anInventoryList.get("artven");
                                                artcst = anInventoryList.get("artven");
                                            }
                                            AppStatus.Ok(ArmazemDocVendaActivity.this);
                                            // Lot selection runs only for articles that use lots
                                            // but no serial number, and only once the document
                                            // type has set movimento. "E" picks from the article's
                                            // lots and any other value picks from existing lots.
                                            if(artlot.startsWith("1") && artser.startsWith("0") && movimento.length() != 0) {
                                                if(movimento.equalsIgnoreCase("E")){
                                                    buscalotesref();
                                                }else{
                                                    buscalotes(movimento, txtLote);
                                                }

                                            }
                                        }
                                    }
                                }else{
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            inputQnt.setText("");
                                            inputCod.setText("");
                                            txtSerie="";
                                            txtLote="";
                                            txtValidade="";

                                            inputCod.requestFocus();
                                        }
                                    });
                                    AppStatus.Wrong(ArmazemDocVendaActivity.this);
                                }
                            }
                        }
                    }
                }
            }
        });

        inputQnt.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key-down from a hardware keyboard or scanner is consumed without
                // launching. Other editor actions launch directly, but only for articles needing
                // neither lot nor serial.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else if (artlot.startsWith("0") && artser.startsWith("0")) {
                    btnLanca.performClick();

                    return true;
                }
                return false;
            }
        });

        inputLote.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key-down in the lot field is consumed, so a scanner's Enter does not
                // move focus or submit.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });

        inputDestino.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action in the destination field launches the line, whether or not it
                // was an Enter key event.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    btnLanca.performClick();

                    return true;
                }else{
                    btnLanca.performClick();
                    return true;
                }
            }
        });

        inputDestino.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        inputValidade.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // dt is 1 for the expiry field and 2 for the document date before showDatePicker
                // opens.
                if (hasFocus) {
                    dt = 1;
                    showDatePicker();
                }
            }
        });

        inputVossaref.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && init==1) {
                    inputVossaref.getText().toString().trim().length();
                }
            }
        });

        inputData.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // The document date can only be picked once a client is set.
                    if (inputNif.getText().toString().trim().length() == 0) {
                        new Handler().post(new Runnable() {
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
            public void onClick(View view) {
                final String houra;
                clicod = inputNif.getText().toString();
                houra = inputData.getText().toString();
                tipodoc = lista.getSelectedItem().toString().trim();
                // Sending needs a client, and at least one pending (estado 9) line of this type,
                // origin, document and entity.
                if (clicod.trim().length() > 0) {
                    int conta = 0;
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + dbtipo + "' and origem LIKE '" + dborigem + "' and documento LIKE '" + tipodoc.replace("'", "''") + "' and entidade LIKE '" + clicod.replace("'", "''") + "' and estado=9 and dbprofile LIKE '" + LoginActivity.dbprofile + "' " +
                            "  order by cast(tabmov.id as REAL) DESC ";
                    conta = db.getrowCount();
                    if (conta > 0) {
                        new AlertDialog.Builder(ArmazemDocVendaActivity.this)
                                .setTitle("Finalizar?") //set diálog title
                                .setMessage("Deseja Enviar para Servidor?\nArmazem: "+ PrintingActivity.armazem1) //diálog message

                                //When POSITIVE button are pressed
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Positive");
                                        if (AppStatus.getInstance(ArmazemDocVendaActivity.this).isServerAvailable()) {
                                            // Only the 3bc.pt, 3bcmysql, 3bcsql and "sage"
                                            // prefixes can send. Any other connector gets the "no
                                            // access" toast.
                                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage")) {
                                                cursor = null;
                                                cursor = db.getCurMovforSync();
                                                // Nothing is sent when the local sync cursor is null
                                                // or empty.
                                                if (cursor != null && cursor.getCount() != 0) {
                                                    Log.e("Vou enviar", "Enviar");
                                                    // Only connector "xxxx" asks whether to create the
                                                    // document suspended. Every other connector sends it
                                                    // as final.
                                                    if (LoginActivity.dbconnector.equalsIgnoreCase("xxxx")) {
                                                        new android.support.v7.app.AlertDialog.Builder(ArmazemDocVendaActivity.this)
                                                                .setTitle("Aviso?")
                                                                .setMessage("Deseja criar o documento em suspenso?")
                                                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        suspended = true;
                                                                        // The current orientation is locked so that a
                                                                        // rotation does not recreate the activity while the
                                                                        // send task runs.
                                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                        } else {
                                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                                        }
                                                                        ArmazemDocVendaActivity.this.pullWakeLock();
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
                                                                ArmazemDocVendaActivity.this.pullWakeLock();
                                                                Log.e("Envio", "Documento Final");
                                                                new EnviaDocumentoSAGE().execute();
                                                            }
                                                        }).show();
                                                    } else if (LoginActivity.dbconnector.equalsIgnoreCase("sage")) {
                                                        suspended = false;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        ArmazemDocVendaActivity.this.pullWakeLock();
                                                        Log.e("Envio", "Documento Final");
                                                        new EnviaDocumentoSAGE().execute();
                                                    } else {
                                                        suspended = false;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        ArmazemDocVendaActivity.this.pullWakeLock();
                                                        // 3bcsql uses EnviaDocVenda3BC, and every other
                                                        // connector reaching this branch uses
                                                        // EnviaDocumentoSAGE.
                                                        if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                                            new EnviaDocVenda3BC().execute();
                                                        } else {
                                                            new EnviaDocumentoSAGE().execute();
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

                                //When NEGATIVE button are pressed
                                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("AlertDialog", "Negative");
                                    }
                                })
                                .show();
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

                // A line is refused here only when both code and quantity are empty. The
                // individual checks below catch the remaining gaps.
                if ((inputCod.getText().toString().trim().length() == 0 && inputQnt.getText().toString().trim().length() == 0) ) {

                    Toast.makeText(getApplicationContext(), "Campos Inválidos para lancar.", Toast.LENGTH_LONG).show();
                    AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                } else {

                    inputVossaref.getText().toString().trim().length();
                    // Lot-managed articles need both a lot and an expiry date, and serial-managed
                    // ones need a serial number. Otherwise the fields are reset and the line is
                    // refused before any server call.
                    if(artlot.startsWith("1") && (inputLote.getText().toString().trim().length()==0 || inputValidade.getText().toString().trim().length()==0)){
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                txtSerie = "";
                                txtLote = "";
                                txtValidade = "";

                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Esta referencia usa Lotes e não pode ser lancada desta forma.\nDeverá lançar o EAN128 ou lançar com Lote Válido.");
                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                    }else if(artser.startsWith("1") && (inputSerie.getText().toString().trim().length()==0)){//numero de serie
                        new Handler().post(new Runnable() {
                            public void run() {
                                inputQnt.setText("1");
                                inputCod.setText("");
                                inputLote.setText("");
                                inputValidade.setText("");
                                inputSerie.setText("");
                                txtSerie = "";
                                txtLote = "";
                                txtValidade = "";

                                inputCod.requestFocus();
                            }
                        });
                        CarregaLinhasArtigoSQL();
                        AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Esta referencia usa Numeros de seria e não pode ser lancada desta forma.\nDeverá lançar o EAN128 ou lançar com Num. Serie Válido.");
                        AppStatus.Wrong2(ArmazemDocVendaActivity.this);

                    }
                    else {

                        // When a destination is typed, it is resolved on the server before the
                        // line is saved. 3bcsql matches a numeric value against chave or ean, and
                        // any other value against chave only. The found chave replaces the text.
                        // If the lookup fails, the method returns and nothing is saved.
                        if (inputDestino.getText().toString().trim().length()>0 && inputCod.getText().toString().trim().length()>0 && inputQnt.getText().toString().trim().length()>0) {

                            final String nifara=inputDestino.getText().toString().trim();

                            connectionClass = new SqlConnectionClass();
                            try {
                                Connection con = connectionClass.CONN();        //Connection Object
                                if (con == null) {
                                    z = "Erro ao ligar ao server";
                                    Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                    return;
                                } else {

                                    ArrayList<String> params = new ArrayList<String>();
                                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                            SqlConnectionClass.sqlquery = "XXX";
                                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                        if (AppStatus.isNumeric(nifara)) {
                                            SqlConnectionClass.sqlquery = "select chave,ean from Armazem where chave=? or ean=?";
                                            params.add(nifara);
                                            params.add(nifara);
                                        }else{
                                            SqlConnectionClass.sqlquery = "select chave,ean from Armazem where chave=?";
                                            params.add(nifara);
                                        }

                                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                        // Connectors starting "sage" always resolve the
                                        // destination to "CE".
                                        SqlConnectionClass.sqlquery = "select 'CE' as chave";
                                    }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                        SqlConnectionClass.sqlquery = "XXX";
                                    }
                                    Log.e("Query",SqlConnectionClass.sqlquery);
                                    ps = null;
                                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                                    for (int p = 0; p < params.size(); p++) {
                                        ps.setString(p + 1, params.get(p));
                                    }
                                    rs = null;
                                    rs = ps.executeQuery();
                                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                        size=0;
                                        // Same probe-and-rewind as in the NIF and article lookups,
                                        // so the common rs.next() below reads the first row.
                                        if(rs.next()) {size=1;rs.previous();}
                                    }else {
                                        size=rs.getFetchSize();
                                    }
                                    if (size != 0) {
                                        rs.next();
                                        try {
                                            String loja=rs.getString("chave").trim();
                                            inputDestino.setText(loja);

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        z = "Local do armazem não encontrado.";
                                        Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    rs.close();
                                    ps.close();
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
                        try {
                            if (lista.getSelectedItem().toString().trim().length() > 0) {

                                tipodoc = lista.getSelectedItem().toString().trim();
                                inputDoc.setText(tipodoc);

                            } else {
                                lista.requestFocus();
                                Toast.makeText(getApplicationContext(), "Escolha o Documento",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (inputCod.length() == 0) {
                                inputCod.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza a Referencia",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (inputNif.length() == 0) {
                                inputNif.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza o NIF",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (inputData.length() == 0) {
                                inputData.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza a Data",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A lot without an expiry date is refused, even for articles that do
                            // not require lots.
                            if (inputLote.length() > 0 && inputValidade.length() == 0) {
                                inputValidade.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza a Validade",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                                if (inputQnt.length() == 0) {
                                    inputQnt.requestFocus();
                                    Toast.makeText(getApplicationContext(), "Introduza a Quantidade",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        try {
                            // A destination is mandatory only when multiarmazem is "1".
                            if (inputDestino.length() == 0 && ArmazemActivity.multiarmazem.equalsIgnoreCase("1")) {
                                inputDestino.requestFocus();
                                Toast.makeText(getApplicationContext(), "Introduza o Destino",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        // An empty quantity has already returned above, so only "0" reaches this
                        // point and is stored as 1.
                        if(inputQnt.getText().toString().trim().isEmpty() || inputQnt.getText().toString().trim().equalsIgnoreCase("0")){
                            inputQnt.setText("1");
                        }
                        queryValues = new HashMap<>();
                        String codigo = inputCod.getText().toString().trim();
                        String lote = inputLote.getText().toString().trim();
                        String validade = inputValidade.getText().toString().trim();
                        String destino = inputDestino.getText().toString().trim();
                        String quantidade = inputQnt.getText().toString().trim();
                        String quantidadecx = inputCxa.getText().toString().trim();
                        // A units-per-box value of 0 becomes 1, so box mode never turns the line
                        // quantity into 0.
                        if(quantidadecx.length()>0 ){
                            if( Float.parseFloat(quantidadecx.replaceAll(",",".")) ==0){
                                quantidadecx="1";
                            }
                        }

                        // In box mode the typed quantity counts boxes and is multiplied by the
                        // units per box. For example, 2 boxes × 12 gives 24.
                        if(unidade.equalsIgnoreCase("CX")) {
                            if(!quantidadecx.isEmpty()) {
                                float qntfinal = Float.parseFloat(quantidade.replaceAll(",", ".")) * Float.parseFloat(quantidadecx.replaceAll(",", "."));
                                quantidade = String.valueOf(df.format(qntfinal));
                            }
                        }

                        if(artcst.trim().length()>0 && artiva.trim().length()>0) {
                            // artcstciva is the cost with IVA. For example, cost 10 at rate 23
                            // gives 10 × (23/100 + 1) = 12.3. DecimalFormat follows the device
                            // locale, so a comma decimal is swapped for a dot.
                            artcstciva = String.valueOf(df.format(Float.parseFloat(artcst) * (Float.parseFloat(artiva.trim()) / 100 + 1))).replaceAll(",", ".");

                        }

                        String artcstsdsc = artdsc;
                        Log.e("CST IVA",artcstciva);
                        Log.e("CST",artcst);
                        Log.e("IVA",artiva);
                        Log.e("QNT",quantidade);

                        // valbase is cost × quantity less the discount percentage. valiva is that
                        // base × rate/100. For example, cost 10, quantity 3, discount 0 and rate
                        // 23 give base 30, IVA 6.9 and total 36.9.
                        String valbase = String.valueOf(df.format(Float.parseFloat(artcst) * Float.parseFloat(quantidade) - (Float.parseFloat(artcst) * Float.parseFloat(quantidade)) * (Float.parseFloat(artcstsdsc) / 100)));
                        String valiva = String.valueOf(df.format(((Float.parseFloat(artcst) * Float.parseFloat(quantidade) - (Float.parseFloat(artcst) * Float.parseFloat(quantidade)) * (Float.parseFloat(artcstsdsc) / 100)) * (Float.parseFloat(artiva) / 100))));

                        // valbase and valiva may hold locale commas, so they are normalised before
                        // being summed.
                        String valtotal = String.valueOf(df.format((Float.parseFloat(valbase.replace(",", ".")) + Float.parseFloat(valiva.replace(",", ".")))));


                        // With no matched article, the line is stored as "SEM ARTIGO" under the
                        // typed code. valbase, valiva and valtotal were already computed from the
                        // earlier cost and rate.
                        if(artref.trim().length()==0){
                            qntenc = "0";
                            artref=codigo;
                            artdcr = "SEM ARTIGO";
                            artcst = "0";
                            artiva = "0";
                            artcodiva="0";

                        }

                        queryValues.put("artigo", artigo);
                        queryValues.put("descricao", artdcr.trim());
                        queryValues.put("lote", lote.trim());
                        queryValues.put("validade", validade.trim());
                        queryValues.put("origem", dborigem);
                        queryValues.put("destino", destino.trim());
                        // df formats with the device locale. Every numeric value is stored with a
                        // dot decimal.
                        queryValues.put("quantidade", quantidade.trim().replaceAll(",", "."));
                        queryValues.put("tipo", dbtipo);
                        // Lines are stored with estado 9. btnEnvia counts exactly these rows
                        // before it offers to send them.
                        queryValues.put("estado", "9");
                        queryValues.put("operador", LoginActivity.dbvendedor);
                        queryValues.put("referencia", artref);
                        queryValues.put("custo", artcst.replaceAll(",", "."));
                        queryValues.put("entidade", clicod.trim());
                        queryValues.put("documento", tipodoc.trim());
                        queryValues.put("taxaiva",artiva.trim());
                        queryValues.put("custociva",artcstciva.trim().replaceAll(",", "."));
                        queryValues.put("valbase",valbase.trim().replaceAll(",", "."));
                        queryValues.put("valiva",valiva.trim().replaceAll(",", "."));
                        queryValues.put("valtotal",valtotal.trim().replaceAll(",", "."));
                        queryValues.put("datadoc",datadoc.trim());
                        queryValues.put("nif",clinif.trim());
                        queryValues.put("qntenc",qntenc.trim().replaceAll(",", "."));
                        queryValues.put("desconto",artcstsdsc);
                        queryValues.put("dbprofile", LoginActivity.dbprofile);
                        queryValues.put("picking", "");
                        queryValues.put("movcor", "");
                        queryValues.put("movtam", "");
                        queryValues.put("codiva", artcodiva.trim());
                        queryValues.put("nserie", "");
                        queryValues.put("qntcxa", "");
                        queryValues.put("chavedoc", docori);
                        queryValues.put("chavelin", linori);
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
                        // Once the first line is saved, the document type, client, date and
                        // reference are locked. This keeps every line of the document under the
                        // same header.
                        lista.setVisibility(View.GONE);
                        inputDoc.setVisibility(View.VISIBLE);
                        inputNif.setFocusable(false);
                        inputData.setFocusable(false);
                        btnEntidades.setFocusable(false);
                        btnEntidades.setClickable(false);
                        inputData.setFocusable(false);
                        lista.setFocusable(false);
                        inputVossaref.setFocusable(false);

                    }
                }
            }
        });

        // The document type list is loaded only when the server is reachable. Otherwise the user
        // is warned that the ERP cannot be reached.
        if (AppStatus.getInstance(ArmazemDocVendaActivity.this).isServerAvailable()) {
            new LoadListaDocSQL().execute();

        } else {
            Toast.makeText(getApplicationContext(),  "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show();

        }
        if (clicod.trim().length()>0) {
            CarregaUltimasLinhas();
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pidlin = ((TextView) view.findViewById(R.id.codbar)).getText().toString();
                linqnt = ((TextView) view.findViewById(R.id.qnt)).getText().toString();
                linlot = ((TextView) view.findViewById(R.id.lote)).getText().toString();
                linval = ((TextView) view.findViewById(R.id.validade)).getText().toString();
                cstlin = ((TextView) view.findViewById(R.id.cst)).getText().toString();
                linser = ((TextView) view.findViewById(R.id.nserie)).getText().toString();
                ccaixa = ((TextView) view.findViewById(R.id.caixa)).getText().toString();


                // Rows with a single "*" as line id cannot be edited or removed. Any other
                // non-empty id opens the edit dialog.
                if (pidlin.length() > 1 || (pidlin.length()==1 && !pidlin.startsWith("*") ) ) {
                    // The edit dialog opens only when dboffline starts with "1".
                    if (LoginActivity.dboffline.startsWith("1")) {
                        LayoutInflater layoutInflater = LayoutInflater.from(ArmazemDocVendaActivity.this);
                        View promptView = layoutInflater.inflate(R.layout.dialog_pikqntlotval, null);
                        final EditText etName = (EditText) promptView.findViewById(R.id.dquantidade);
                        final EditText etLote = (EditText) promptView.findViewById(R.id.dlote);
                        final EditText etVal = (EditText) promptView.findViewById(R.id.dvalidade);
                        final EditText etSer = (EditText) promptView.findViewById(R.id.dnserie);
                        final EditText etCxa = (EditText) promptView.findViewById(R.id.dcxa);
                        final EditText etCst = (EditText) promptView.findViewById(R.id.dpunit);
                        // Lot, expiry and serial inputs are hidden when the line has neither lot
                        // nor serial.
                        if(linlot.toString().length()==0 && linser.toString().length()==0) {
                            etLote.setVisibility(View.GONE);
                            etVal.setVisibility(View.GONE);
                            etSer.setVisibility(View.GONE);
                        }
                        ccaixa.toString().length();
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

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArmazemDocVendaActivity.this);
                        alertDialogBuilder.setTitle("Eliminar / Alterar / Somar ?");
                        alertDialogBuilder.setView(promptView);

                        alertDialogBuilder.setPositiveButton("Somar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                // Sums are formatted with the device locale, so a comma decimal is
                                // swapped for a dot before storing.
                                DecimalFormat myFormater = new DecimalFormat("#####.###");
                                String input1ok = etName.getText().toString().trim().replaceAll(",", ".");
                                String cst1ok = etCst.getText().toString().trim().replaceAll(",", ".");
                                if(cst1ok.length() == 0){
                                    cst1ok="0";
                                }
                                // Somar adds the typed quantity to the line's current one. For
                                // example, 3 + 2 gives "5". Inputs must be 1 to 5 characters long.
                                if(input1ok.length() > 0 && input1ok.length() <6) {

                                    String myqnt = String.valueOf(myFormater.format(Float.parseFloat(linqnt.trim().replaceAll(",", ".")) + Float.parseFloat(input1ok.toString().trim().replaceAll(",", "."))));
                                    queryValues = new HashMap<>();
                                    queryValues.put("origem", dborigem);
                                    // destino keeps the line's original caixa value, while caixa
                                    // takes whatever was typed in the "Local" field.
                                    queryValues.put("destino", ccaixa);

                                    queryValues.put("quantidade", myqnt.trim().replaceAll(",","."));
                                    queryValues.put("lote", etLote.getText().toString().trim());
                                    queryValues.put("validade", etVal.getText().toString().trim());
                                    queryValues.put("nserie", etSer.getText().toString().trim());
                                    queryValues.put("caixa", etCxa.getText().toString().trim());
                                    queryValues.put("custo", cst1ok.trim().replaceAll(",","."));
                                    queryValues.put("tipo", dbtipo);
                                    queryValues.put("estado", "9");
                                    queryValues.put("operador", LoginActivity.dbvendedor);
                                    queryValues.put("dbprofile", LoginActivity.dbprofile);
                                    // Edited lines store valtotal as 0, and their base and IVA are
                                    // not recalculated.
                                    queryValues.put("valtotal", "0".replaceAll(",", "."));

                                    db.alteralinhaEntrada(queryValues, pidlin);
                                    CarregaUltimasLinhasNif();
                                }else{
                                    Toast.makeText(getApplicationContext(), "Quantidade inválida.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                                .setNeutralButton("Alterar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String quant1= etName.getText().toString().trim();
                                        String cst1= etCst.getText().toString().trim();
                                        if(cst1.length() == 0){
                                            cst1="0";
                                        }
                                        // Alterar replaces the quantity with a typed value of 1 to
                                        // 5 characters. An empty or longer value keeps the line's
                                        // current quantity.
                                        if(quant1.length() > 0 && quant1.length() <6) {
                                            quant1=etName.getText().toString().trim();
                                        }else{
                                            quant1=linqnt.trim();
                                        }
                                        queryValues = new HashMap<>();
                                        queryValues.put("origem", dborigem);
                                        queryValues.put("destino", ccaixa);
                                        queryValues.put("quantidade", quant1.trim().replaceAll(",","."));
                                        queryValues.put("lote", etLote.getText().toString().trim());
                                        queryValues.put("validade", etVal.getText().toString().trim());
                                        queryValues.put("nserie", etSer.getText().toString().trim());
                                        queryValues.put("caixa", etCxa.getText().toString().trim());
                                        queryValues.put("custo", cst1.trim().replaceAll(",","."));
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
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Eliminar removes only the tapped line, identified by
                                        // pidlin, from this client's document.
                                        db.deletedocMov(LoginActivity.dbprofile, clicod.trim(), pidlin.trim(), dbtipo);
                                        CarregaUltimasLinhasNif();
                                    }
                                })
                                .show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "Não pode Eliminar a linha.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                          @SuppressWarnings("rawtypes")
                                          @Override
                                          public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                              // A long press opens stock for the row's reference
                                              // in the user's shop, with tipoproduto 2 and no
                                              // colour or size filter.
                                              TextView lblPid = (TextView) view.findViewById(R.id.ref);

                                              Intent startNewActivity = new Intent(getApplicationContext(), StocksporLojaCorTamLocaisProductActivity.class);
                                              // sending data to next activity
                                              startNewActivity.putExtra("pid", lblPid.getText().toString());
                                              startNewActivity.putExtra("pidloj", LoginActivity.loja);
                                              startNewActivity.putExtra("nomeloja", "Armazem : " + LoginActivity.loja);
                                              startNewActivity.putExtra("tipoproduto", 2);
                                              startNewActivity.putExtra("cor", "");
                                              startNewActivity.putExtra("tam", "");
                                              startActivityForResult(startNewActivity, 100);

                                              return true;
                                          }
                                      }
        );
    }


}
