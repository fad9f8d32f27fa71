package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity
{
    SqlConnectionClass connectionClass;
    Connection con;
    Statement s;
    Spinner listadoc, listaloj,listacli,listalojdest;
    ListView lv;
    int descarga=0;
    TextView tlot, tval, txtlojdest,txtcmp;
    String chavecmp="",z="",myquery,clicod="",lojcod="",lojdestcod="",tipodoc="",tipomov="",pidlin;
    int size=0,init=0,pikcomposto=0;
    String matricula="";
    String rescli="0",resfor="0",sepdocori="",sepdocdest="",separmori="",separmdest="";
    LinearLayout laytxt;
    public static EditText inputCod;
    EditText inputQnt, inputDoc, inputLoj,inputLojDest,inputCli;
    Button    btnEnvia;

    ImageButton btnArtigo;
     Button  btnLanca;

    DatabaseHandler db = DatabaseHandler.getInstance(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_docsepcliente);


        // The JDBC connection below is opened on the UI thread, and this policy keeps the thread
        // policy from rejecting that network access.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Leftover "CR" rows of this profile are deleted on entry so that lines from an earlier
        // session are neither shown nor sent.
        db.deletedocMovTipo(LoginActivity.dbprofile,"CR");

        //Le opções separaçao
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Separation options default to "0" for the origin and destination documents and "1" for
        // the origin and destination warehouses.
        sepdocori =  sharedPref.getString("prefCrgdocori", "0");
        sepdocdest = sharedPref.getString("prefCrgdocdest", "0");
        separmori =  sharedPref.getString("prefCrgarmori", "1");
        separmdest = sharedPref.getString("prefCrgarmdest", "1");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.doccarganovo));
        setSupportActionBar(toolbar);
        String myApp=getString(R.string.app_name);
        if(myApp.startsWith("3bc")){ }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout layEsconde =  (LinearLayout)findViewById(R.id.layEsconde);
        layEsconde.setVisibility(View.GONE);

        laytxt =  (LinearLayout)findViewById(R.id.layCabC3);
        txtcmp = (TextView) findViewById(R.id.txtcmp);

        inputCod = (EditText) findViewById(R.id.inputCod);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputDoc=   (EditText) findViewById(R.id.inputDoc);
        inputLoj=   (EditText) findViewById(R.id.inputLoj);
        inputLojDest=   (EditText) findViewById(R.id.inputLojdest);
        inputCli=   (EditText) findViewById(R.id.inputCli);
        listadoc = (Spinner) findViewById(R.id.listadoc);
        listaloj = (Spinner) findViewById(R.id.listaloj);
        listalojdest = (Spinner) findViewById(R.id.listalojdest);
        listacli = (Spinner) findViewById(R.id.listacli);

        lv = (ListView) findViewById(R.id.list);
        tlot = (TextView) findViewById(R.id.txtlot);
        tval = (TextView) findViewById(R.id.txtval);
        txtlojdest=(TextView) findViewById(R.id.txtlojdest);

        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);

        inputDoc.setEnabled(false);

        inputLoj.setEnabled(false);
        inputLojDest.setEnabled(false);
        inputCli.setEnabled(false);

        // In colour/size mode the two columns show colour and size. With PHC they show the ordered
        // quantity instead.
        if(LoginActivity.cortam.startsWith("S")){ tlot.setText("Cor"); tval.setText("Tam."); }
        else if(LoginActivity.dbconnector.startsWith("phc")){ tlot.setText(""); tval.setText("Qnt.Enc"); }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        // Is the server online ?
        if (AppStatus.getInstance(this).isServerAvailable()){ connectionClass = new SqlConnectionClass(); con = connectionClass.CONN(); }
        else { con=null; AppStatus.getInstance(this); AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede."); }

        // Losing focus with text in the field acts as pressing btnLanca, so a scan followed by a
        // focus move launches the line. Gaining focus reloads the lines only while the header is
        // still editable.
        inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus && inputCod.getText().toString().trim().length() > 0) { btnLanca.performClick(); }
                Log.e("Init:", String.valueOf(init));
                if(hasFocus==true && listadoc.isFocusable() ) {
                    CarregaLinhas();
                }

            }
        });


        //------------- btnEnvia ------------------------------]
        btnEnvia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String  data=sdf.format(date) ;

                Log.e("Dados", "Cli " +clicod+" Doc "+sepdocori+" Ori "+separmori  +" Dest " +separmdest);

                // Sending needs a chosen client and non-empty separation settings. The preference
                // defaults always satisfy the separation settings.
                if(clicod.trim().length()>0 && sepdocdest.trim().length()>0 && separmori.trim().length()>0 && separmdest.trim().length()>0 )
                {
                    // The count query goes through the static DatabaseHandler.myquery field,
                    // because getrowCount takes no argument. Only rows of this profile with a
                    // quantity above zero are counted.
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE tipo='CR' and quantidade>0 and dbprofile LIKE '"+LoginActivity.dbprofile+"' order by movtam,cast(tabmov.origem as REAL) ASC ";
                    Log.e("Query", DatabaseHandler.myquery);
                    if(db.getrowCount()>0)
                    {

                        LayoutInflater factory = LayoutInflater.from(ArmazemDocCargaNovoClienteActivity.this);
                        final View yourCustomView = factory.inflate(R.layout.dialog_matricula, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArmazemDocCargaNovoClienteActivity.this)
                                .setTitle("Insira a matricula do veiculo de transporte.")
                                .setView(yourCustomView)
                                .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The plate is read from the dialog view only when the
                                        // positive button is pressed.
                                        EditText mainput = (EditText) yourCustomView.findViewById(R.id.matricula);
                                        matricula = mainput.getText().toString().trim();
                                        if (matricula.length() >= 0) {
                                            Enviadados();
                                        } else {
                                            AppStatus.Toast(ArmazemDocCargaNovoClienteActivity.this, "Envio Cancelado, Matricula Inválida.");
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.show();



                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
                            return;
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Documento ou Serie Inexistente." , Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        });

        //Clique Nova Ref
        btnLanca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Each scan counts one unit, so the quantity is reset to 1 before checking.
                inputQnt.setText("1");
                try {
                    if(inputCod.length()==0)
                    { inputCod.requestFocus(); Toast.makeText(getApplicationContext(),"Introduza a Referencia" , Toast.LENGTH_LONG).show(); return;}
                }catch( NullPointerException e){ e.printStackTrace(); }
                try {
                    // Quantities longer than 8 characters are refused like an empty one.
                    if(inputQnt.length()==0 ||inputQnt.length()>8)
                    { inputQnt.requestFocus(); Toast.makeText(getApplicationContext(),"Introduza a Quantidade" , Toast.LENGTH_LONG).show(); return;}
                }catch( NullPointerException e){ e.printStackTrace(); }


                // Scans are matched against the local "CR" rows in two modes. When pikcomposto is
                // 0, the match is a plain line (desconto='0') whose ordered quantity qntenc is
                // still above the picked quantity. When it is 1, the match is a component row
                // (desconto='1') of the composite chosen in the list (destino=chavecmp) whose
                // taxaiva is still above custo. The scanned text can match either artigo or
                // referencia. Quotes in it are doubled so that it stays inside the SQL literal.
                if(pikcomposto==0)
                    DatabaseHandler.myquery ="SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='CR' and desconto='0' and (artigo='"+inputCod.getText().toString().trim().replace("'", "''")+"' or referencia='"+inputCod.getText().toString().trim().replace("'", "''")+"') and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
                else
                    DatabaseHandler.myquery ="SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='CR' and desconto='1' and destino='"+chavecmp+"' and (artigo='"+inputCod.getText().toString().trim().replace("'", "''")+"' or referencia='"+inputCod.getText().toString().trim().replace("'", "''")+"') and cast(taxaiva as REAL)>cast(custo as REAL) order by movtam,origem ASC";

                Log.e("Query",DatabaseHandler.myquery);
                // An empty map or an empty key means the code matched no open line. Both cases
                // clear the field and play the error signal.
                HashMap<String, String> map = db.getChave();
                if(map.size()!=0) {
                    if (map.get("chave").length() > 0) {


                        db.updatelinhaSeparacao(map.get("chave"), pikcomposto);
                        CarregaLinhas();
                        AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);
                        // After the first accepted scan the header is locked. Each spinner is
                        // swapped for its read-only text field and made non-focusable. Once
                        // listadoc is no longer focusable, focusing inputCod stops reloading the
                        // lines, and init=1 makes the document listener reuse the locked values.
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
                        init=1;
                        // The reset is posted so it runs after the current callback finishes. That
                        // callback may be the focus change that fired performClick, so the field
                        // is cleared and refocused only after that focus change completes.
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
                }else{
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

        //Escolhe o DOC
        listadoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.e("Init", String.valueOf(init));
                // While init is 0 the header is read from the spinners. After the first scan,
                // tipodoc is still taken from listadoc and the store from the locked inputLoj
                // text.
                if(init==0)
                {
                    try {
                        if(listadoc.getSelectedItem().toString().trim().length()<=0){
                            Toast.makeText(getApplicationContext(),"Escolha o Documento" , Toast.LENGTH_LONG).show();
                            return; }

                    // The document type is the first 3 characters for sage and the first 2
                    // otherwise, so the selected text must be at least that long.
                    if(LoginActivity.dbconnector.startsWith("sage")){ tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 3);} else { tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 2);}
                    inputDoc.setText(listadoc.getSelectedItem().toString().trim());
                    // Only sage documents of type ENL or TR show the destination store spinner.
                    if((tipodoc.startsWith("ENL") || tipodoc.startsWith("TR")) && LoginActivity.dbconnector.startsWith("sage")){ txtlojdest.setText("Arm Destino"); listalojdest.setVisibility(View.VISIBLE);  listalojdest.setFocusable(false); }


                    if(LoginActivity.dbconnector.startsWith("phc")) {
                        Log.e("conetor", "PHC");

                            // The selected entry is looked up by ID in
                            // MainScreenActivity.ArrayDocumentos to get tipomov. Venda with CL
                            // gives 1, Venda with AG gives 2, Compra 3, Custo 4, Tranf. 5, an
                            // empty TIPO with AG gives 6, and anything else 7. RESCLI and RESFOR
                            // are copied in every case. If no ID matches, all three keep their
                            // previous values.
                            for (Map<String, String> map : MainScreenActivity.ArrayDocumentos) {
                            if (map.get("ID").trim().equals( listadoc.getSelectedItem().toString().trim())) {
                                if (map.get("TIPO").trim().equals("Venda") && map.get("ENTIDADES").trim().equals("CL")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "1";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Venda") && map.get("ENTIDADES").trim().equals("AG")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "2";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Compra")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "3";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Custo")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "4";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().equals("Tranf.")) {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "5";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else if (map.get("TIPO").trim().length() == 0 && map.get("ENTIDADES").trim().equals("AG")) {
                                    Log.e("TIPO", "VAZIO");
                                    tipomov = "6";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                } else {
                                    Log.e("TIPO", map.get("TIPO").trim());
                                    tipomov = "7";
                                    rescli = map.get("RESCLI");
                                    resfor = map.get("RESFOR");
                                }
                            }
                        }

                    }
                    }catch( NullPointerException e){ e.printStackTrace(); }

                    try {
                        if(listaloj.getSelectedItem().toString().trim().length()<=0){
                            Toast.makeText(getApplicationContext(),"Escolha a loja" , Toast.LENGTH_LONG).show();
                            return; }
                        else {
                            // The store code is the first two characters of the entry, for example
                            // "01 Central" gives "01".
                            lojcod=listaloj.getSelectedItem().toString().trim().substring(0, 2);
                            inputLoj.setText(listaloj.getSelectedItem().toString().trim());

                        }}catch( NullPointerException e){ e.printStackTrace(); }

                }
                else
                {
                    if(LoginActivity.dbconnector.startsWith("sage")){ tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 3);} else { tipodoc=listadoc.getSelectedItem().toString().trim().substring(0, 2);}
                    lojcod=inputLoj.getText().toString().trim().substring(0, 2);
                }
                Log.e("1Doc", tipodoc);
                Log.e("1Loj", lojcod);
                Log.e("1LojDest", lojdestcod);
                Log.e("1LojDest", lojdestcod);

                CarregaLinhas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}

        });


        //Escolhe Cli
        listacli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                             String initcli=clicod;

                try {
                    if (listacli.getSelectedItem().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Escolha um cliente", Toast.LENGTH_LONG).show();
                        return;
                    }


                String muh = listacli.getSelectedItem().toString().trim();
                String codtab = "";
                // A code in brackets takes precedence. "Cliente X [C0042]" gives "C0042", and
                // without brackets the first two characters are used.
                if(muh.contains("[") && muh.contains("]")) { codtab = muh.substring(muh.indexOf("[") + 1, muh.indexOf("]")); }
                if (codtab.trim().length() > 0) {
                    clicod = codtab;
                    inputCli.setText(muh.trim());
                } else {
                    clicod=muh.trim().substring(0, 2);
                    inputCli.setText(muh.trim());
                }
                } catch (NullPointerException e) { e.printStackTrace(); }

                // Reselecting the same client only reloads the lines. A different client clears
                // the "SC" rows first, but only when descarga is 1.
                if(clicod.equals(initcli))
                {
                    CarregaLinhas();

                }
                else
                    {
                        if(descarga==1)
                        {
                            db.deletedocMovTipo(LoginActivity.dbprofile,"SC");
                            CarregaLinhas();
                        }
                    }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}

        });


        //Escolhe Loja
        listaloj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    if(listaloj.getSelectedItem().toString().trim().length()>0){
                        lojcod=listaloj.getSelectedItem().toString().trim().substring(0, 2);
                        inputLoj.setText(listaloj.getSelectedItem().toString().trim());
                    }}catch( NullPointerException e){ e.printStackTrace(); }

                CarregaLinhas();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });


        //Escolhe Loja Destino
        listalojdest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The destination store counts only while its spinner is visible. Otherwise it is
                // fixed to "0".
                if(listalojdest.getVisibility()==View.VISIBLE)
                {
                    String muh = listalojdest.getSelectedItem().toString().trim();
                if(muh.length()<=0){
                    Toast.makeText(getApplicationContext(),"Escolha a loja de Destino" , Toast.LENGTH_LONG).show();
                    return; }

                        String codtab="";
                        // This uses the same bracket rule as the client: "[A12]" gives "A12", else
                        // the first two characters.
                        if (muh.contains("[") && muh.contains("]")) { codtab = muh.substring(muh.indexOf("[") + 1, muh.indexOf("]")); }
                        if (codtab.trim().length() > 0) {
                              lojdestcod = codtab;
                                inputLojDest.setText(muh.trim());
                        }
                        else {
                            lojdestcod=muh.trim().substring(0, 2);
                            inputLojDest.setText(muh.trim());}

                    CarregaLinhas();


                 }
                else{   lojdestcod="0";inputLojDest.setText(lojdestcod); Log.e("HUMM", "RIEN"); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        //Long Clique Lojdestino
        listalojdest.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long click, so no normal click follows it.
            public boolean onLongClick(View view) {
                System.out.println(listalojdest.getSelectedItem().toString() + " is long clicked");
                return true;
            }
        });



        // Call Async task to load the document list
        if (AppStatus.getInstance(this).isServerAvailable()){
            // The document list is loaded in the background and only when the server answers.
            new LoadListaDocSQL().execute();
        }
        else{
            Toast.makeText(getApplicationContext(),"Equipamento sem ligação ao ERP." , Toast.LENGTH_LONG).show(); }

        //Clique Lista Linhas
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) { pidlin = ((TextView) view.findViewById(R.id.id)).getText().toString();

                chavecmp = ((TextView) view.findViewById(R.id.id2)).getText().toString();

                // A row starts component picking only if its key is longer than one character and
                // no composite is already open. The composite's components are cleared, its
                // description is shown in the header, and pikcomposto is set to 1 so later scans
                // use the component query. Nothing here sets pikcomposto back to 0.
                if (chavecmp.trim().length()> 1 && pikcomposto==0) {

                    db.armazemlimpacmp(chavecmp);
                        laytxt.setVisibility(View.VISIBLE);
                        txtcmp.setText(((TextView) view.findViewById(R.id.dcr)).getText().toString());
                        pikcomposto = 1;

                    CarregaLinhas();

                }
            }});

    }

}
