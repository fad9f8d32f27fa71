package com.daldadex.comgestonline;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

public class LoginActivity extends ListActivity {
    LinearLayout l1, b, c, d, e, l6, l7, l8, l9, l10;
    Button btnConfig;
    Button btnLinkToRegister;
    ImageButton btnLogin;
    ImageButton btnDelete;
    ImageButton btnNumPad;
    ImageButton btnBuscaUsers;
    Button btnPerfil;
    String[] languages;
    SqlConnectionClass connectionClass;
    private DatabaseHandler db;
    public static String dboffline = "", dbapi = "", meuimei = "", lojatrab = "0";
    public static String logging = "";
    public static String notify = "", ivaempresa = "", ivaencomenda = "", ivadash = "", ivaana = "", autosync = "", sqloffline = "", dbdatabase = "", dbuser = "",
            dbpass = "", dbport = "", sqlmsg = "", dbserver = "", dbserver2 = "", utilizador = "", dbvendedor = "", dbconnector = "", dbstrPrinter = "", dbprofile = "",
            dbserie = "", dbcodenc = "", emailnot = "", emailuser = "", emailpass = "", dbkey = "", dbprice, dbcodorc = "",
            empprofile, loja = "", cortam = "", logistica = "";
    public static String docsok = "", pvendas = "0", pencomendas = "0", pcompras = "0", pdashboard = "0", pfobra = "0", pccorrentes = "0", pfazrec = "0", pprofile,
            pacessos = "000000000000000", pvercst = "0", paltprc = "0", paltdsc = "0",
            pvercli = "0", pclientes = "0", pfornecedores = "0", pguias = "0", pverccc = "0";
    public static String empnome = "", empmorada = "", empcodpostal = "", empcontrib = "", emptelefone = "", empfax = "", empemail = "", empiva = "", empenciva = "",
            empinteiros = "0", emplotes = "0";
    public static String ftphost, ftpuser, ftppass, ftpdir, ftphost2, empresa = "", password = "";
    TextView inputimei;
    public static String dataact = "1900-01-01 00:00:00";
    public static String url_logins = "http://connect.example/droid_connect_3bcmysqlV2/get_Login.php";

    ArrayList<HashMap<String, String>> Utilizadores;
    ArrayAdapter adaptercon;
    public static Date verificacao, today, ontem, hoje;
    Date dias30;
    EditText inputLoja, inputUtilizador, inputPassword, inputEmpresa, inputdbserver, inputdbuser,
            inputdbpass, inputdbdatabase, inputdbvendedor, inputdbstrPrinter, inputdbprofile, inputdbserie, inputdbcodenc,
            inputemailnot, inputemailuser, inputemailpass, inputdbprice, inputdbkey, iftphost, iftpuser,
            iftppass, iftpdir, iftphost2, inputdbport, inputdbcodorc, inputdbserver2, inputdbapi;
    AutoCompleteTextView inputdbconnector;
    CheckBox chkivaempresa, inputdboffline, chkivaencomenda, chkivadash, chkivaana, chkcortam, chklogistica, chknotify,
            chklogging, chkautosync, chkbackup;
    public static String Modulos = "000000000000000", opcoes = "000000000000000";
    public static String encdisponivel = "0", transdisponivel = "0", recdisponivel = "0", pagdisponivel = "0", cbadisponivel = "0",
            dashdisponivel = "0", anadisponivel = "0", armdisponivel = "0", stkdisponivel = "0", proddisponivel = "0", invdisponivel = "0";

    public void carrega() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
            } else {
                AppStatus.Mensagem(LoginActivity.this, "Necessita de conceder permissões adicionais a esta aplicação para a poder usar.");
                finish();
            }
            return;
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                meuimei = telephonyManager.getImei();
            } else {
                meuimei = telephonyManager.getDeviceId();
            }

            if (meuimei == null || meuimei.length() == 0) {
                meuimei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            Log.e("Info", "A Carregar");

            inputimei = findViewById(R.id.imei);
            inputimei.setText("Imei : " + meuimei);

            txtcodenc = findViewById(R.id.txtcodenc);
            txtcodorc = findViewById(R.id.txtserieorc);

            btnConfig = findViewById(R.id.btnConfig);
            btnLogin = findViewById(R.id.btnLogin);
            btnPerfil = findViewById(R.id.tdbprofile);

            btnLinkToRegister = findViewById(R.id.btnLinkToRegisterScreen);
            testftp = findViewById(R.id.testftp);
            testftp2 = findViewById(R.id.testftp2);
            prevenda = findViewById(R.id.btnprevenda);
            testbd = findViewById(R.id.testbd);
            loginErrorMsg = findViewById(R.id.login_error);
            btnDelete = findViewById(R.id.btnDeleteProfile);

            perfis = findViewById(R.id.spnprofile);

            btnNumPad = findViewById(R.id.btnNumPad);
            btnBuscaUsers = findViewById(R.id.btnBuscaUsers);


            inputLoja = findViewById(R.id.loja);
            inputdbserver = findViewById(R.id.dbserver);
            inputdbserver2 = findViewById(R.id.dbserver2);
            inputdbport = findViewById(R.id.dbport);
            inputdbuser = findViewById(R.id.dbuser);
            inputdbpass = findViewById(R.id.dbpass);
            inputdbdatabase = findViewById(R.id.dbdatabase);
            inputUtilizador = findViewById(R.id.loginUtilizador);
            inputPassword = findViewById(R.id.loginPassword);
            inputdbvendedor = findViewById(R.id.dbvendedor);
            inputdbserie = findViewById(R.id.dbserie);
            inputdbcodenc = findViewById(R.id.dbcodenc);
            inputdbcodorc = findViewById(R.id.dbcodorc);
            inputemailnot = findViewById(R.id.emailnot);
            inputemailuser = findViewById(R.id.emailuser);
            inputemailpass = findViewById(R.id.emailpass);
            inputEmpresa = findViewById(R.id.loginEmpresa);
            inputdbstrPrinter = findViewById(R.id.dbstrPrinter);
            inputdboffline = findViewById(R.id.checkoffline);
            inputdbprofile = findViewById(R.id.dbprofile);
            inputdbconnector = findViewById(R.id.dbconnector);
            chkivaempresa = findViewById(R.id.checkempresa);
            chkivaencomenda = findViewById(R.id.checkencomenda);
            chkivadash = findViewById(R.id.checkivadash);
            chkivaana = findViewById(R.id.checkivaana);
            inputdbprice = findViewById(R.id.dbprice);
            inputdbkey = findViewById(R.id.dbkey);
            iftphost = findViewById(R.id.ftphost);
            iftpuser = findViewById(R.id.ftpuser);
            iftppass = findViewById(R.id.ftppass);
            iftpdir = findViewById(R.id.ftpdir);
            chkcortam = findViewById(R.id.checkcortam);
            chklogistica = findViewById(R.id.checklogistica);
            chknotify = findViewById(R.id.checknotify);
            chklogging = findViewById(R.id.checklogging);
            chkautosync = findViewById(R.id.checkautosync);
            iftphost2 = findViewById(R.id.ftphost2);
            chkbackup = findViewById(R.id.checkbackup);

            txtserie = findViewById(R.id.txtserie);
            txtvendedor = findViewById(R.id.txtvendedor);
            txtcodenc = findViewById(R.id.txtcodenc);
            inputdbapi = findViewById(R.id.dbapi);

            adaptercon = new ArrayAdapter
                    (this, android.R.layout.simple_list_item_1, languages);

            inputdbconnector.setAdapter(adaptercon);
            inputdbconnector.setThreshold(1);
            inputdbconnector.setAdapter(adaptercon);
            inputdbconnector.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        inputdbconnector.setMaxLines(5);
                        inputdbconnector.showDropDown();
                        InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
                    } else {
                        txtserie = findViewById(R.id.txtserie);
                        txtvendedor = findViewById(R.id.txtvendedor);
                        dbconnector = inputdbconnector.getText().toString();
                        if (dbconnector.startsWith("phc")) {
                            txtserie.setText("Ano");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("");
                        } else if (dbconnector.startsWith("eticadata")) {
                            txtserie.setText("Exercicio");
                            txtvendedor.setText("Vendedor");
                        } else if (dbconnector.startsWith("3bc")) {
                            txtserie.setText("Cod. Enc.");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("EN0000");
                            inputdbcodorc.setHint("OR0000");
                        } else {
                            txtserie.setText("Serie");
                            txtvendedor.setText("Vendedor");
                        }

                        txtcodenc = findViewById(R.id.txtcodenc);
                        LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                        if (dbconnector.startsWith("3bc")) {
                            linearLayoutcodenc.setVisibility(View.GONE);
                            txtcodenc.setText ("");
                            inputdbcodenc.setHint ("");
                        } else {
                            linearLayoutcodenc.setVisibility(View.VISIBLE);
                            txtcodenc.setText ("Cod Enc");
                            inputdbcodenc.setHint("Cod. Enc.");
                        }

                        if (dbconnector.startsWith("3bc")) {
                            l6.setVisibility(View.GONE);
                            l7.setVisibility(View.GONE);
                            l9.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("emp01_dados");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("sa");
                            }
                        } else {
                            l6.setVisibility(View.VISIBLE);
                            l7.setVisibility(View.VISIBLE);
                            l9.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("");
                            }

                        }
                    }
                }
            });

            inputdbconnector.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    inputdbconnector.setMaxLines(5);
                    inputdbconnector.showDropDown();
                    InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);

                }
            });


            db = DatabaseHandler.getInstance(this);
            l1 = findViewById(R.id.linearLayout1);
            b = findViewById(R.id.linearLayout2);
            c = findViewById(R.id.linearLayout3);
            d = findViewById(R.id.linearLayout4);
            this.e = findViewById(R.id.linearLayout5);
            x = findViewById(R.id.linearLayout11);
            llperfil = findViewById(R.id.linearLayout0);
            l6 = findViewById(R.id.linearLayout6);
            l7 = findViewById(R.id.linearLayout7);
            l8 = findViewById(R.id.linearLayout8);
            l9 = findViewById(R.id.linearLayout9);
            l10 = findViewById(R.id.linearLayout10);
            param = findViewById(R.id.linearLayoutparam);
            param2 = findViewById(R.id.linearLayoutparam2);


            DatabaseHandler.myquery = "SELECT  * FROM login order by dblastused";

            HashMap<String, String> user = db.getUserDetails();

            inputdbserver.setText(user.get("dbserver"));
            inputdbserver2.setText(user.get("dbserver2"));
            inputdbport.setText(user.get("dbport"));
            inputdbuser.setText(user.get("dbuser"));
            inputdbpass.setText(user.get("dbpass"));
            inputdbdatabase.setText(user.get("dbdatabase"));
            inputUtilizador.setText(user.get("dbutilizador"));
            inputdbvendedor.setText(user.get("dbvendedor"));
            inputEmpresa.setText(user.get("dbempresa"));
            inputdbconnector.setText(user.get("dbconnector"));
            inputdbstrPrinter.setText(user.get("dbstrPrinter"));
            inputdbprofile.setText(user.get("dbprofile"));
            inputdbserie.setText(user.get("dbserie"));
            inputdbcodenc.setText(user.get("dbcodenc"));
            inputdbcodorc.setText(user.get("dbcodorc"));
            inputemailnot.setText(user.get("emailnot"));
            inputemailuser.setText(user.get("emailuser"));
            inputemailpass.setText(user.get("emailpass"));
            inputdbprice.setText(user.get("dbprice"));
            inputdbkey.setText(user.get("dbkey"));
            iftphost.setText(user.get("ftphost"));
            iftpuser.setText(user.get("ftpuser"));
            iftppass.setText(user.get("ftppass"));
            iftpdir.setText(user.get("ftpdir"));
            inputLoja.setText(user.get("loja"));
            iftphost2.setText(user.get("ftphost2"));
            inputdbapi.setText(user.get("dbapi"));
            lojatrab = user.get("dblojatrab");
            opcoes = user.get("dbopcoes");
            password = inputPassword.getText().toString().trim();

            utilizador = inputUtilizador.getText().toString().trim();
            empresa = inputEmpresa.getText().toString().trim();

            dbserver = inputdbserver.getText().toString().trim();
            dbserver2 = inputdbserver2.getText().toString().trim();
            dbport = inputdbport.getText().toString().trim();
            dbuser = inputdbuser.getText().toString().trim();
            dbpass = inputdbpass.getText().toString().trim();
            dbdatabase = inputdbdatabase.getText().toString().trim();
            dbvendedor = inputdbvendedor.getText().toString();
            dbconnector = inputdbconnector.getText().toString().trim();
            dbstrPrinter = inputdbstrPrinter.getText().toString();
            dbprofile = inputdbprofile.getText().toString();
            dbserie = inputdbserie.getText().toString().trim();
            dbcodenc = inputdbcodenc.getText().toString();
            dbcodorc = inputdbcodorc.getText().toString();
            emailnot = inputemailnot.getText().toString();
            emailuser = inputemailuser.getText().toString();
            emailpass = inputemailpass.getText().toString();
            dbprice = inputdbprice.getText().toString();
            dbkey = inputdbkey.getText().toString();
            ftphost = iftphost.getText().toString();
            ftpuser = iftpuser.getText().toString();
            ftppass = iftppass.getText().toString();
            ftpdir = iftpdir.getText().toString();
            loja = inputLoja.getText().toString();
            ftphost2 = iftphost2.getText().toString();
            dbapi = inputdbapi.getText().toString();

            if (user.size() != 0) {

                sqloffline = user.get("dboffline");
                dataact = user.get("dataact");
                notify = user.get("dbnotify");
                logging = user.get("dblogging");
                ivaempresa = user.get("dbempiva");
                ivaencomenda = user.get("dbempenciva");
                ivadash = user.get("dbempdashiva");
                ivaana = user.get("dbempanaiva");
                cortam = user.get("dbcortam");
                logistica = user.get("dblogistica");
                autosync = user.get("dbautosync");
                backup = user.get("backup");
            }
            try {
                Log.e("Iva empresa1", ivaempresa);
                Log.e("Iva encomenda1", ivaencomenda);
            } catch (Exception e) {

            }
            try {
                if (ivaempresa.startsWith("S")) {
                    chkivaempresa.setChecked(true);
                    ivaempresa = "S";
                } else {
                    chkivaempresa.setChecked(false);
                    ivaempresa = "N";
                }
                if (ivaencomenda.startsWith("S")) {
                    chkivaencomenda.setChecked(true);
                    ivaencomenda = "S";
                } else {
                    chkivaencomenda.setChecked(false);
                    ivaencomenda = "N";
                }
                if (ivadash.startsWith("S")) {
                    chkivadash.setChecked(true);
                    ivadash = "S";
                } else {
                    chkivadash.setChecked(false);
                    ivadash = "N";
                }
                if (ivaana.startsWith("S")) {
                    chkivaana.setChecked(true);
                    ivaana = "S";
                } else {
                    chkivaana.setChecked(false);
                    ivaana = "N";
                }
                if (cortam.startsWith("S")) {
                    chkcortam.setChecked(true);
                    cortam = "S";
                } else {
                    chkcortam.setChecked(false);
                    cortam = "N";
                }
                if (logistica.startsWith("S")) {
                    chklogistica.setChecked(true);
                    logistica = "S";
                } else {
                    chklogistica.setChecked(false);
                    logistica = "N";
                }
                if (notify.startsWith("S")) {
                    chknotify.setChecked(true);
                    notify = "S";
                } else {
                    chknotify.setChecked(false);
                    notify = "N";
                }
                if (autosync.startsWith("S")) {
                    chkautosync.setChecked(true);
                    autosync = "S";
                } else {
                    chkautosync.setChecked(false);
                    autosync = "N";
                }
                if (backup.startsWith("S")) {
                    chkbackup.setChecked(true);
                    backup = "S";
                } else {
                    chkbackup.setChecked(false);
                    backup = "N";
                }

                if (logging.startsWith("S")) {
                    chklogging.setChecked(true);
                    logging = "S";
                } else {
                    chklogging.setChecked(false);
                    logging = "N";
                }
            } catch (NullPointerException e) {

                e.printStackTrace();

            }
            try {

                if (sqloffline.startsWith("1")) {
                    inputdboffline.setChecked(true);
                    dboffline = "1";
                } else {
                    inputdboffline.setChecked(false);
                    dboffline = "0";
                }
                if (inputdbprofile.length() > 0) {
                    CarregaPerfis();
                    btnConfig.performClick();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();

            }
            try {
                Log.e("Iva empresa2", ivaempresa);
                Log.e("Iva encomenda2", ivaencomenda);
            } catch (Exception e) {

            }

            // Estado inicial
            btnDelete.setEnabled(false);
            inputdbconnector.setEnabled(false);
            inputdbserver.setEnabled(false);
            inputdbserver2.setEnabled(false);
            inputdbport.setEnabled(false);
            inputdbuser.setEnabled(false);
            inputdbpass.setEnabled(false);
            inputdbdatabase.setEnabled(false);
            if (!dbconnector.startsWith("eticadata")) {
                inputdbvendedor.setEnabled(false);
            }
            inputdbserie.setEnabled(false);
            inputdbcodenc.setEnabled(false);
            inputdbcodorc.setEnabled(false);
            inputEmpresa.setEnabled(false);
            inputdbstrPrinter.setEnabled(true);
            inputdboffline.setEnabled(false);
            inputdbprofile.setEnabled(false);
            chkivaempresa.setEnabled(false);
            chkivaencomenda.setEnabled(false);
            inputdbprice.setEnabled(false);
            inputdbkey.setEnabled(false);
            iftphost.setEnabled(false);
            iftpuser.setEnabled(false);
            iftppass.setEnabled(false);
            iftpdir.setEnabled(false);
            chklogging.setEnabled(false);
            iftphost2.setEnabled(false);

            inputdbconnector.setVisibility(View.INVISIBLE);
            inputdbserver.setVisibility(View.INVISIBLE);
            inputdbserver2.setVisibility(View.INVISIBLE);
            inputdbport.setVisibility(View.INVISIBLE);
            inputdbuser.setVisibility(View.INVISIBLE);
            inputdbpass.setVisibility(View.INVISIBLE);
            inputdbdatabase.setVisibility(View.INVISIBLE);
            inputdbprofile.setVisibility(View.INVISIBLE);
            l1.setVisibility(View.GONE);
            b.setVisibility(View.GONE);
            c.setVisibility(View.GONE);
            d.setVisibility(View.GONE);
            this.e.setVisibility(View.GONE);
            llperfil.setVisibility(View.GONE);
            l8.setVisibility(View.GONE);
            l9.setVisibility(View.GONE);
            l10.setVisibility(View.GONE);
            param.setVisibility(View.GONE);
            param2.setVisibility(View.GONE);
            x.setVisibility(View.VISIBLE);

            perfis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    DatabaseHandler.myquery = "SELECT  * FROM login WHERE dbprofile = '" + perfis.getSelectedItem().toString().replace("'", "''") + "'";
                    HashMap<String, String> user = db.getUserDetails();

                    inputdbserver.setText(user.get("dbserver"));
                    inputdbserver2.setText(user.get("dbserver2"));
                    inputdbport.setText(user.get("dbport"));
                    inputdbuser.setText(user.get("dbuser"));
                    inputdbpass.setText(user.get("dbpass"));
                    inputdbdatabase.setText(user.get("dbdatabase"));
                    inputUtilizador.setText(user.get("dbutilizador"));
                    inputdbvendedor.setText(user.get("dbvendedor"));
                    inputEmpresa.setText(user.get("dbempresa"));
                    inputdbconnector.setText(user.get("dbconnector"));
                    inputdbstrPrinter.setText(user.get("dbstrPrinter"));
                    sqloffline = user.get("dboffline");
                    inputdbprofile.setText(user.get("dbprofile"));
                    inputdbserie.setText(user.get("dbserie"));
                    inputdbcodenc.setText(user.get("dbcodenc"));
                    inputdbcodorc.setText(user.get("dbcodorc"));
                    inputemailnot.setText(user.get("emailnot"));
                    inputemailuser.setText(user.get("emailuser"));
                    inputemailpass.setText(user.get("emailpass"));
                    inputdbprice.setText(user.get("dbprice"));
                    inputdbkey.setText(user.get("dbkey"));
                    iftphost.setText(user.get("ftphost"));
                    iftpuser.setText(user.get("ftpuser"));
                    iftppass.setText(user.get("ftppass"));
                    iftpdir.setText(user.get("ftpdir"));
                    inputLoja.setText(user.get("loja"));
                    iftphost2.setText(user.get("ftphost2"));
                    inputdbapi.setText(user.get("dbapi"));
                    lojatrab = user.get("dblojatrab");
                    opcoes = user.get("dbopcoes");

                    password = inputPassword.getText().toString().trim();

                    utilizador = inputUtilizador.getText().toString().trim();
                    empresa = inputEmpresa.getText().toString().trim();

                    dbserver = inputdbserver.getText().toString().trim();
                    dbserver2 = inputdbserver2.getText().toString().trim();
                    dbport = inputdbport.getText().toString().trim();
                    dbuser = inputdbuser.getText().toString().trim();
                    dbpass = inputdbpass.getText().toString().trim();
                    dbdatabase = inputdbdatabase.getText().toString().trim();
                    dbvendedor = inputdbvendedor.getText().toString();
                    dbconnector = inputdbconnector.getText().toString().trim();
                    dbstrPrinter = inputdbstrPrinter.getText().toString();
                    dbprofile = inputdbprofile.getText().toString();
                    dbserie = inputdbserie.getText().toString().trim();
                    dbcodenc = inputdbcodenc.getText().toString();
                    dbcodorc = inputdbcodorc.getText().toString();
                    emailnot = inputemailnot.getText().toString();
                    emailuser = inputemailuser.getText().toString();
                    emailpass = inputemailpass.getText().toString();
                    dbprice = inputdbprice.getText().toString();
                    dbkey = inputdbkey.getText().toString();
                    ftphost = iftphost.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();
                    loja = inputLoja.getText().toString();
                    ftphost2 = iftphost2.getText().toString();
                    dbapi = inputdbapi.getText().toString();
                    if (user.size() != 0) {
                        dataact = user.get("dataact");
                        notify = user.get("dbnotify");
                        logging = user.get("dblogging");
                        ivaempresa = user.get("dbempiva");
                        ivaencomenda = user.get("dbempenciva");
                        ivadash = user.get("dbempdashiva");
                        ivaana = user.get("dbempanaiva");
                        cortam = user.get("dbcortam");
                        logistica = user.get("dblogistica");
                        autosync = user.get("dbautosync");
                        backup = user.get("backup");
                    }
                    txtserie = findViewById(R.id.txtserie);
                    txtvendedor = findViewById(R.id.txtvendedor);
                    dbconnector = inputdbconnector.getText().toString();
                    if (dbconnector.startsWith("phc")) {
                        txtserie.setText("Ano");
                        txtvendedor.setText("Utilizador");
                        inputUtilizador.setHint("Utilizador");
                        inputdbserie.setHint("");
                    } else if (dbconnector.startsWith("eticadata")) {
                        txtserie.setText("Exercicio");
                        txtvendedor.setText("Vendedor");
                    } else if (dbconnector.startsWith("3bc")) {
                        txtserie.setText("Cod. Enc.");
                        txtvendedor.setText("Utilizador");
                        inputUtilizador.setHint("Utilizador");
                        inputdbserie.setHint("EN0000");
                        inputdbcodorc.setHint("OR0000");
                    } else {
                        txtserie.setText("Serie");
                        txtvendedor.setText("Vendedor");
                    }

                    txtcodenc = findViewById(R.id.txtcodenc);
                    LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                    if (dbconnector.startsWith("3bc")) {
                        linearLayoutcodenc.setVisibility(View.GONE);
                        txtcodenc.setText ("");
                        inputdbcodenc.setHint ("");
                    } else {
                        linearLayoutcodenc.setVisibility(View.VISIBLE);
                        txtcodenc.setText ("Cod Enc");
                        inputdbcodenc.setHint("Cod. Enc.");
                    }

                    try {
                        Log.e("Iva empresa22", ivaempresa);
                        Log.e("Iva encomenda22", ivaencomenda);
                    } catch (Exception e) {

                    }
                    try {
                        if (ivaempresa.startsWith("S")) {
                            chkivaempresa.setChecked(true);
                            ivaempresa = "S";
                        } else {
                            chkivaempresa.setChecked(false);
                            ivaempresa = "N";
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }
                    try {
                        if (ivaencomenda.startsWith("S")) {
                            chkivaencomenda.setChecked(true);
                            ivaencomenda = "S";
                        } else {
                            chkivaencomenda.setChecked(false);
                            ivaencomenda = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }
                    try {
                        if (ivadash.startsWith("S")) {
                            chkivadash.setChecked(true);
                            ivadash = "S";
                        } else {
                            chkivadash.setChecked(false);
                            ivadash = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }

                    try {
                        if (ivaana.startsWith("S")) {
                            chkivaana.setChecked(true);
                            ivaana = "S";
                        } else {
                            chkivaana.setChecked(false);
                            ivaana = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (cortam.startsWith("S")) {
                            chkcortam.setChecked(true);
                            cortam = "S";
                        } else {
                            chkcortam.setChecked(false);
                            cortam = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (logistica.startsWith("S")) {
                            chklogistica.setChecked(true);
                            logistica = "S";
                        } else {
                            chklogistica.setChecked(false);
                            logistica = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (notify.startsWith("S")) {
                            chknotify.setChecked(true);
                            notify = "S";
                        } else {
                            chknotify.setChecked(false);
                            notify = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (autosync.startsWith("S")) {
                            chkautosync.setChecked(true);
                            autosync = "S";
                        } else {
                            chkautosync.setChecked(false);
                            autosync = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (backup.startsWith("S")) {
                            chkbackup.setChecked(true);
                            backup = "S";
                        } else {
                            chkbackup.setChecked(false);
                            backup = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        chkbackup.setChecked(false);
                        backup = "N";
                    }

                    try {
                        if (logging.startsWith("S")) {
                            chklogging.setChecked(true);
                            logging = "S";
                        } else {
                            chklogging.setChecked(false);
                            logging = "N";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.e("Iva empresa 3", ivaempresa);
                        Log.e("Iva encomenda 3", ivaencomenda);
                    } catch (Exception e) {

                    }
                    try {
                        if (sqloffline.startsWith("1")) {
                            inputdboffline.setChecked(true);
                            dboffline = "1";
                        } else {
                            inputdboffline.setChecked(false);
                            dboffline = "0";
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    db.lastused(dbprofile);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        btnLogin.performClick();
                    }
                    return true;
                }
            });

            inputdboffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        dboffline = "1";
                    } else {
                        dboffline = "0";
                    }
                }
            });
            chkivaempresa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivaempresa = "S";
                    } else {
                        ivaempresa = "N";
                    }
                }
            });
            chkivaencomenda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivaencomenda = "S";
                    } else {
                        ivaencomenda = "N";
                    }
                }
            });
            chkivadash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivadash = "S";
                    } else {
                        ivadash = "N";
                    }
                }
            });
            chkivaana.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ivaana = "S";
                    } else {
                        ivaana = "N";
                    }
                }
            });
            chkcortam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cortam = "S";
                    } else {
                        cortam = "N";
                    }
                }
            });
            chklogistica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        logistica = "S";
                    } else {
                        logistica = "N";
                    }
                }
            });
            chknotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        notify = "S";
                    } else {
                        notify = "N";
                    }
                }
            });
            chkautosync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        autosync = "S";
                    } else {
                        autosync = "N";
                    }
                }
            });
            chkbackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        backup = "S";

                    } else {
                        backup = "N";
                    }
                }
            });
            chklogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        logging = "S";
                    } else {
                        logging = "N";
                    }
                }
            });


            btnLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    status = 0;
                    inputdboffline.setChecked(true);

                    Log.e("Time", String.valueOf(Calendar.getInstance().getTimeInMillis()));

                    Log.e("Time2", String.valueOf(Calendar.getInstance().getTimeInMillis()));

                    Log.e("Time3", String.valueOf(Calendar.getInstance().getTimeInMillis()));


                    dboffline = "1";

                    if (dbconnector.startsWith("3bcmysql") || dbconnector.startsWith("3bc.pt")) {
                        url_logins = "http://connect.example/droid_connect_3bcmysqlV1/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "1";
                        pagdisponivel = "1";
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("3bcsql")) {
                        url_logins = "http://connect.example/droid_connect_3bcsql/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "1";
                        pagdisponivel = "1";
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                        if (inputLoja.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getApplicationContext(),
                                    "O Codigo da Loja deve estar preenchido.", Toast.LENGTH_LONG)
                                    .show();
                            inputLoja.requestFocus();
                            return;

                        }
                        if (inputdbvendedor.getText().toString().trim().isEmpty() && Modulos.equalsIgnoreCase("000000000000000")) {
                            inputdbvendedor.setText("0");
                        }

                    }

                    if (dbconnector.startsWith("sage")) {
                        url_logins = "http://connect.example/droid_connect_sagegc/get_Login.php";
                        encdisponivel = "1";    // encomendas Disponiveis
                        recdisponivel = "0";    // Recibos Disponiveis
                        pagdisponivel = "0"; // Pagamentos Disponiveis
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("phc")) {
                        url_logins = "http://connect.example/droid_connect_phc/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "1";
                        proddisponivel = "1";
                        transdisponivel = "1";
                        invdisponivel = "0";
                    }

                    if (dbconnector.startsWith("eticadata")) {
                        url_logins = "http://connect.example/droid_connect_eticadata/get_Login.php";
                        encdisponivel = "1";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "1";
                        dashdisponivel = "1";
                        anadisponivel = "1";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("primavera")) {
                        url_logins = "";
                        encdisponivel = "1";
                        recdisponivel = "1";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "0";
                        anadisponivel = "0";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "1";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("wintouch")) {
                        url_logins = "";
                        encdisponivel = "0";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "0";
                        anadisponivel = "0";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (dbconnector.startsWith("wintouch")) {
                        url_logins = "";
                        encdisponivel = "0";
                        recdisponivel = "0";
                        pagdisponivel = "0";
                        cbadisponivel = "0";
                        dashdisponivel = "0";
                        anadisponivel = "0";
                        armdisponivel = "1";
                        stkdisponivel = "0";
                        proddisponivel = "0";
                        transdisponivel = "0";
                        invdisponivel = "0";
                    }
                    if (!AppStatus.isValidEmail(inputemailnot.getText().toString().trim()) && inputemailnot.getText().toString().trim().length() > 0) {
                        Toast.makeText(getApplicationContext(), "Email de notificações errado. Corrija ou limpe a informação do campo", Toast.LENGTH_LONG).show();
                        if (edit == 0) {
                            btnConfig.performClick();
                        }
                        inputemailnot.requestFocus();
                        return;
                    }

                    if (!AppStatus.isValidEmail(inputemailuser.getText().toString().trim()) && inputemailuser.getText().toString().trim().length() > 0) {
                        Toast.makeText(getApplicationContext(), "Email de Envio errado. Corrija ou limpe a informação do campo", Toast.LENGTH_LONG).show();
                        if (edit == 0) {
                            btnConfig.performClick();
                        }
                        inputemailuser.requestFocus();
                        return;
                    }
                    dbconnector = inputdbconnector.getText().toString();
                    if (edit == 0 && (dbconnector.startsWith("3bcsql"))) {
                        try {
                            if (inputPassword.length() < 1) {
                                Toast.makeText(getApplicationContext(), "Deve colocar a password associada ao utilizador.",
                                        Toast.LENGTH_LONG).show();
                                inputPassword.requestFocus();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }

                    try {
                        if (inputdbprofile.length() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    "É necessário preencher o campo com o Nome do Perfil", Toast.LENGTH_LONG).show();
                            if (edit < 2) {
                                edit = 2;
                                btnConfig.performClick();
                            }
                            inputdbprofile.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                    try {
                        if (inputdbserver.length() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    "É necessário preencher o endereço do servidor.", Toast.LENGTH_LONG).show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbserver.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbuser.length() == 0) {
                            Toast.makeText(getApplicationContext(), "É necessário preencher o USER da Base de dados",
                                    Toast.LENGTH_LONG).show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbuser.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbpass.length() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    "É necessário preencher a PASSWORD da Base de dados", Toast.LENGTH_LONG)
                                    .show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbpass.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbdatabase.length() == 0) {
                            Toast.makeText(getApplicationContext(), "É necessário preencher o nome da Base de dados",
                                    Toast.LENGTH_LONG).show();
                            if (edit == 0) {
                                btnConfig.performClick();
                            }
                            inputdbdatabase.requestFocus();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                      }
                    try {
                        if ((inputdbvendedor.length() == 0) && !Modulos.startsWith("000000000000000") && Modulos.substring(2, 3).equals("1")) {
                            if (!dbconnector.startsWith("3bc")) {
                                Toast.makeText(getApplicationContext(),
                                        "É necessário preencher o codigo de vendedor.", Toast.LENGTH_LONG).show();
                                if (edit == 0) {
                                    btnConfig.performClick();
                                }
                                inputdbvendedor.requestFocus();
                                return;
                            } else {
                                inputdbvendedor.setText("0");
                                dbvendedor = "0";
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (inputLoja.length() == 0) {
                            if (!dbconnector.startsWith("3bc")) {
                                Toast.makeText(getApplicationContext(),
                                        "É necessário preencher o numero da loja.", Toast.LENGTH_LONG).show();
                                if (edit == 0) {
                                    btnConfig.performClick();
                                }
                                inputLoja.requestFocus();
                                return;
                            } else {
                                inputLoja.setText("0");
                                loja = "0";
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputdbprice.length() == 0) {
                            if (!dbconnector.startsWith("3bc")) {
                                Toast.makeText(getApplicationContext(),
                                        "É necessário preencher a linha de preço.", Toast.LENGTH_LONG).show();
                                if (edit == 0) {
                                    btnConfig.performClick();
                                }
                                inputdbprice.requestFocus();
                                return;
                            } else {
                                inputdbprice.setText("0");
                                dbprice = "0";
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (edit != 0) {
                        lojatrab = inputLoja.getText().toString().trim();
                    }

                    try {
                        DatabaseHandler.myquery = "SELECT  * FROM login WHERE dbprofile = '" + inputdbprofile.getText().toString().replace("'", "''") + "' ";
                        HashMap<String, String> getUserDetails = db.getUserDetails();

                        System.out.println(DatabaseHandler.myquery);
                        System.out.println(inputdbprofile.getText().toString());
                        System.out.println("A validar se perfil existe");

                        if (inputdbconnector.getText().toString().startsWith("3bc")) {
                            inputdbcodenc.setText(inputdbserie.getText().toString());
                            dbcodenc = inputdbserie.getText().toString();
                        }
                        if (getUserDetails.size() != 0) {
                            System.out.println("Perfil existe");
                            DatabaseHandler.myquery = inputdbprofile.getText().toString();
                            System.out.println(DatabaseHandler.myquery);
                            db.updateUser(inputdbserver.getText().toString(), inputdbuser.getText().toString(),
                                    inputdbpass.getText().toString(), inputdbdatabase.getText().toString(), inputUtilizador.getText().toString(),
                                    inputdbvendedor.getText().toString(), inputEmpresa.getText().toString(),

                                    inputdbconnector.getText().toString(),
                                    inputdbstrPrinter.getText().toString(), dboffline,
                                    inputdbprofile.getText().toString(), inputdbserie.getText().toString().trim(), ivaempresa,
                                    ivaencomenda, ivadash, ivaana, inputdbprice.getText().toString(),
                                    inputdbkey.getText().toString(), iftphost.getText().toString(),
                                    iftpuser.getText().toString(), iftppass.getText().toString(),
                                    iftpdir.getText().toString(),
                                    inputdbport.getText().toString(), cortam, logistica, inputdbserver2.getText().toString(),
                                    inputLoja.getText().toString(), inputdbcodenc.getText().toString(), inputdbcodorc.getText().toString(),
                                    inputemailnot.getText().toString(), autosync, iftphost2.getText().toString(),
                                    backup, inputemailuser.getText().toString(), inputemailpass.getText().toString(),
                                    inputdbapi.getText().toString(), lojatrab, opcoes);
                            LogtoFile.add(datah.format(new Date()) + " Perfil Utilizador Atualizado");
                        } else {
                            System.out.println("Perfil não existe");
                            DatabaseHandler.myquery = "select * from login where dbprofile=''";
                            System.out.println(DatabaseHandler.myquery);
                            int count = db.getrowCount();
                            System.out.println(count);
                            if (count == 1) {
                                Toast.makeText(getApplicationContext(), "Reset Tabela de Perfis", Toast.LENGTH_SHORT).show();
                                System.out.println("Sem Perfil");
                                db.dropLoginTable();
                            }
                            Toast.makeText(getApplicationContext(), "Adicionando Perfil", Toast.LENGTH_SHORT).show();
                            db.addUser(inputdbserver.getText().toString(), inputdbuser.getText().toString(),
                                    inputdbpass.getText().toString(), inputdbdatabase.getText().toString(), inputUtilizador.getText().toString(),
                                    inputdbvendedor.getText().toString(), inputEmpresa.getText().toString(),
                                    inputdbconnector.getText().toString(),
                                    inputdbstrPrinter.getText().toString(), dboffline,
                                    inputdbprofile.getText().toString(), inputdbserie.getText().toString().trim(), ivaempresa,
                                    ivaencomenda, ivadash, ivaana, inputdbprice.getText().toString(),
                                    inputdbkey.getText().toString(), iftphost.getText().toString(), iftpuser.getText().toString(),
                                    iftppass.getText().toString(),
                                    iftpdir.getText().toString(), inputdbport.getText().toString(), cortam, logistica,
                                    inputdbserver2.getText().toString(), inputLoja.getText().toString(),
                                    inputdbcodenc.getText().toString(), inputdbcodorc.getText().toString(), inputemailnot.getText().toString(),
                                    autosync, iftphost2.getText().toString(), backup, inputemailuser.getText().toString(),
                                    inputemailpass.getText().toString(), inputdbapi.getText().toString(), lojatrab, opcoes);
                            dataact = "1900-01-01 00:00:00";
                            LogtoFile.add(datah.format(new Date()) + " Perfil Utilizador Criado");
                        }

                        db.updateUserLog(notify, logging);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    Utilizadores = new ArrayList<>();
                    loginErrorMsg.setText("");

                    System.out.println("A Entrar no valida login");

                    inputLoja = findViewById(R.id.loja);
                    inputUtilizador = findViewById(R.id.loginUtilizador);
                    inputPassword = findViewById(R.id.loginPassword);
                    inputEmpresa = findViewById(R.id.loginEmpresa);
                    inputdbserver = findViewById(R.id.dbserver);
                    inputdbserver2 = findViewById(R.id.dbserver2);
                    inputdbport = findViewById(R.id.dbport);
                    inputdbuser = findViewById(R.id.dbuser);
                    inputdbpass = findViewById(R.id.dbpass);
                    inputdbdatabase = findViewById(R.id.dbdatabase);
                    inputdbvendedor = findViewById(R.id.dbvendedor);
                    inputdbconnector = findViewById(R.id.dbconnector);
                    inputdbstrPrinter = findViewById(R.id.dbstrPrinter);
                    inputdbprofile = findViewById(R.id.dbprofile);
                    inputdbserie = findViewById(R.id.dbserie);
                    inputdbcodenc = findViewById(R.id.dbcodenc);
                    inputdbcodorc = findViewById(R.id.dbcodorc);
                    inputemailnot = findViewById(R.id.emailnot);
                    inputemailuser = findViewById(R.id.emailuser);
                    inputemailpass = findViewById(R.id.emailpass);
                    inputdbprice = findViewById(R.id.dbprice);
                    inputdbkey = findViewById(R.id.dbkey);
                    iftphost = findViewById(R.id.ftphost);
                    iftpuser = findViewById(R.id.ftpuser);
                    iftppass = findViewById(R.id.ftppass);
                    iftpdir = findViewById(R.id.ftpdir);
                    iftphost2 = findViewById(R.id.ftphost2);

                    txtserie = findViewById(R.id.txtserie);
                    txtvendedor = findViewById(R.id.txtvendedor);
                    txtcodenc = findViewById(R.id.txtcodenc);
                    inputdbapi = findViewById(R.id.dbapi);

                    password = inputPassword.getText().toString().trim();

                    utilizador = inputUtilizador.getText().toString().trim();
                    empresa = inputEmpresa.getText().toString().trim();

                    dbserver = inputdbserver.getText().toString().trim();
                    dbserver2 = inputdbserver2.getText().toString().trim();
                    dbport = inputdbport.getText().toString().trim();
                    dbuser = inputdbuser.getText().toString().trim();
                    dbpass = inputdbpass.getText().toString().trim();
                    dbdatabase = inputdbdatabase.getText().toString().trim();
                    dbvendedor = inputdbvendedor.getText().toString();
                    dbconnector = inputdbconnector.getText().toString().trim();
                    dbstrPrinter = inputdbstrPrinter.getText().toString();
                    dbprofile = inputdbprofile.getText().toString();
                    dbserie = inputdbserie.getText().toString().trim();
                    dbcodenc = inputdbcodenc.getText().toString();
                    dbcodorc = inputdbcodorc.getText().toString();
                    emailnot = inputemailnot.getText().toString();
                    emailuser = inputemailuser.getText().toString();
                    emailpass = inputemailpass.getText().toString();
                    dbprice = inputdbprice.getText().toString();
                    dbkey = inputdbkey.getText().toString();
                    ftphost = iftphost.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();
                    loja = inputLoja.getText().toString();
                    ftphost2 = iftphost2.getText().toString();
                    dbapi = inputdbapi.getText().toString();


                    if (dboffline == "1") {
                        System.out.println("Está em offline");
                        LogtoFile.add(datah.format(new Date()) + " Iniciado Login em Offline");

                        Calendar now = Calendar.getInstance();
                        now.getTime();
                        now.add(Calendar.DAY_OF_MONTH, -30);
                        now.getTime();
                        DatabaseHandler.myquery = "SELECT  * FROM tablic WHERE imei LIKE '" + meuimei + "' ";
                        System.out.println(DatabaseHandler.myquery);
                        HashMap<String, String> licenca = db.getLicDetails();
                        if (licenca.size() != 0) {
                            try {
                                updates = data.parse(licenca.get("updates"));
                                validade = data.parse(licenca.get("validade"));
                                String data_hoje = data.format(new Date());

                                today = data.parse(data_hoje);
                                System.out.println(validade);
                                System.out.println(today);
                                Modulos = licenca.get("modulos");

                                if (validade.equals(today)) {
                                    String data_valida = licenca.get("validade");
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "A licença deste Terminal deixar de funcionar em "
                                                    + data_valida + " .", Toast.LENGTH_LONG).show();
                                    System.out.println("Expira Hoje");
                                    if (isNetworkAvailable() == true) {
                                        status = 1;
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "Aplicação necessita de ligar ao Servidor de licenças", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    LogtoFile.add(datah.format(new Date()) + " A Licença do Terminal acaba hoje");
                                }
                                if (validade.before(today)) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "A licença deste Terminal expirou, tente novamente.",
                                            Toast.LENGTH_LONG).show();
                                    System.out.println("Já expirou");
                                    if (isNetworkAvailable() == true) {
                                        status = 1;
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "Aplicação necessita de ligar ao Servidor de licenças", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    LogtoFile.add(datah.format(new Date()) + " A Licença deste Terminal expirou");
                                }
                                if (licenca.get("verificacao").length() > 0) {
                                    Calendar now2 = Calendar.getInstance();
                                    now2.add(Calendar.DAY_OF_MONTH, -30);
                                    Calendar now3 = Calendar.getInstance();
                                    now3.add(Calendar.DAY_OF_MONTH, -1);
                                    ontem = now3.getTime();

                                    verificacao = data.parse(licenca.get("verificacao"));
                                    validade = data.parse(licenca.get("validade"));
                                    dias30 = now2.getTime();
                                    System.out.println(validade);
                                    System.out.println(verificacao);
                                    System.out.println(dias30);
                                    if (verificacao.after(dias30)) {

                                        if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable() && ontem.after(verificacao)) {
                                            status = 1;
                                            LogtoFile.add(datah.format(new Date()) + " Prazo de verificação é anterior a hoje, Foi forçado login no servidor de licenças por ter internet.");
                                        }
                                        // validade não expirou e tempo de apenas online não culminou
                                        System.out.println("licenca actualizada");
                                        licok = "";
                                    } else {
                                        status = 1;
                                        System.out.println("licenca desactualizada");
                                        LogtoFile.add(datah.format(new Date()) + " Prazo de verificação de licença ultrapassado, Foi forçado login ao servidor.");
                                    }

                                } else {
                                    status = 1;
                                    LogtoFile.add(datah.format(new Date()) + " Prazo de verificação não existe, Foi forçado login ao servidor.");
                                }

                            } catch (ParseException e) {
                            }
                            System.out.println("Verifiquei Licenciamento");
                            DatabaseHandler.myquery = "SELECT  * FROM tabemp where empprofile = '" + dbprofile.replace("'", "''") + "' ";
                            System.out.println(DatabaseHandler.myquery);
                            HashMap<String, String> tabemp = db.getEmpDetails();
                            if (tabemp.size() != 0) {
                                try {
                                    System.out.println("Estou a ler dados de Empresa");
                                    System.out.println(tabemp.get("empnome"));
                                    empnome = tabemp.get("empnome");
                                    empmorada = tabemp.get("empmorada");
                                    empcodpostal = tabemp.get("empcodpostal");
                                    empcontrib = tabemp.get("empcontrib");
                                    emptelefone = tabemp.get("emptelefone");
                                    empfax = tabemp.get("empfax");
                                    empemail = tabemp.get("empemail");
                                    empprofile = tabemp.get("empprofile");
                                    empiva = tabemp.get("empiva");
                                    empenciva = tabemp.get("empenciva");
                                    empinteiros = tabemp.get("empinteiros");
                                    emplotes = tabemp.get("emplotes");



                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                statususer = 1;
                                LogtoFile.add(datah.format(new Date()) + " Perfil da empresa não existe, Foi forçado login ao servidor do ERP.");
                            }
                            try {

                                if (password.trim().length() > 0) {
                                    palavra = MD5(password);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (dbconnector.startsWith("3bcsql")) {
                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and  codigo LIKE '"
                                        + dbvendedor.replace("'", "''") + "' and LOWER(password) LIKE '" + palavra + "%' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            } else if (dbconnector.startsWith("phc")) {
                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and password LIKE '"
                                        + password.replace("'", "''") + "' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            } else if (dbconnector.startsWith("eticadata")) {
                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and password LIKE '"
                                        + password.replace("'", "''") + "' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            } else {

                                DatabaseHandler.myquery = "SELECT * FROM tabace WHERE utilizador LIKE '" + utilizador.replace("'", "''") + "' and  codigo LIKE '"
                                        + dbvendedor.replace("'", "''") + "' and pprofile = '" + dbprofile.replace("'", "''") + "'  ";
                            }
                            HashMap<String, String> utilizador = db.getAcessosDetails();
                            if (utilizador.size() != 0) {
                                try {
                                    System.out.println("Estou a ler dados de Acessos : VND - " + utilizador.get("vendas"));

                                    pvendas = utilizador.get("vendas");
                                    pcompras = utilizador.get("compras");
                                    pccorrentes = utilizador.get("ccorrentes");
                                    pfobra = utilizador.get("folhaobra");
                                    pencomendas = utilizador.get("encomendas");
                                    pdashboard = utilizador.get("dashboard");
                                    pclientes = utilizador.get("clientes");
                                    pfornecedores = utilizador.get("fornecedores");
                                    pguias = utilizador.get("guias");
                                    pvercst = utilizador.get("vercst");
                                    paltprc = utilizador.get("altprc");
                                    paltdsc = utilizador.get("altdsc");
                                    pprofile = utilizador.get("pprofile");
                                    pacessos = utilizador.get("acessos");
                                    pvercli = utilizador.get("vercli");
                                    pverccc = utilizador.get("verccc");
                                    pfazrec = utilizador.get("fazrec");
                                    docsok = utilizador.get("docsok");
                                    userok = "";

                                    if (dbconnector.startsWith("eticadata")) {
                                        dbvendedor = utilizador.get("codigo");
                                        inputdbvendedor.setText(utilizador.get("codigo"));
                                        Log.e("Ven", dbvendedor);
                                        db.updateUserVen(utilizador.get("codigo"));
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                                if (pvercst.startsWith("A")) {
                                    statususer = 1;
                                }
                                Calendar now4 = Calendar.getInstance();
                                now4.add(Calendar.DAY_OF_MONTH, 0);
                                hoje = now4.getTime();

                                if (AppStatus.getInstance(LoginActivity.this).isServerAvailable() && hoje.after(verificacao)) {
                                    statususer = 1;
                                    LogtoFile.add(datah.format(new Date()) + " Forcei a verificacao do utilizador - Unica do dia.");
                                }


                            } else {
                                statususer = 1;
                            }
                        } else {
                            if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
                                status = 1;
                                LogtoFile.add(datah.format(new Date()) + " Foi forçado login ao servidor de licenças, o Terminal não tem licença na BD.");
                            } else {
                                licok = "ko";
                                loginErrorMsg.setText("Não tem licença para este terminal. \nImei: ");
                                loginErrorMsg.append(meuimei);
                                Toast.makeText(getApplicationContext(),
                                        "Equipamento sem Internet, Ligue a internet para actualizar a licença",
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                            statususer = 1;
                            LogtoFile.add(datah.format(new Date()) + " Estou em modo online e vou forçar login no servidor do ERP.");
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    Log.e("Status", String.valueOf(status));
                    Log.e("StatusUser", String.valueOf(statususer));
                    Log.e("Ontem", String.valueOf(ontem));
                    Log.e("Verificacao", String.valueOf(verificacao));
                    LogtoFile.add(datah.format(new Date()) + " Status Lic :" + String.valueOf(status) + " - Status ERP :" + String.valueOf(statususer));

                    if (edit != 0) {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);

                        LoginActivity.this.finish();
                        return;

                    }
                    // se verdadeiro status = 1 então vai ao servidor ver a REPORT de licenciamento
                    if (status == 1) {
                        new LoadLicenca().execute();
                    } else {
                        if (statususer == 1 && (AppStatus.getInstance(LoginActivity.this).isServerAvailable())) {
                            DatabaseHandler.myquery = "SELECT  * FROM tablic WHERE imei LIKE '" + meuimei + "' ";
                            System.out.println(DatabaseHandler.myquery);
                            HashMap<String, String> licenca = db.getLicDetails();
                            if (licenca.size() != 0) {
                                Modulos = licenca.get("modulos");
                            }
                            Log.e("Modulos no SQlite", Modulos);
                            LogtoFile.add(datah.format(new Date()) + " Vou Chamar a ligação á BD");
                            connectionClass = new SqlConnectionClass();

                            new LoadUserSQL().execute();
                        } else {
                            if (status == 0 && licok == "" && userok == "") {
                                System.out.println(pvendas);
                                System.out.println(empresa);
                                if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
                                    new SaveProfile().execute();
                                } else if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()
                                        && status == 1 && ontem.after(verificacao)) {
                                    PowerupApp("7");
                                } else {
                                    PowerupApp("8");
                                }
                            } else {
                                LogtoFile.add(datah.format(new Date()) + " Problemas : " + licok + " - " + userok);
                                if (licok != "") {
                                    Toast.makeText(getApplicationContext(),
                                            "Licença desatualizada, ligue a Internet", Toast.LENGTH_LONG).show();

                                } else {
                                   if (userok != "") {
                                    Toast.makeText(getApplicationContext(),
                                            "Utilizador / Password errado.", Toast.LENGTH_LONG).show();
                                   }
                                }
                            }
                        }


                    }

                }
            });

            btnPerfil.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.e("Edit", String.valueOf(edit));
                    if (edit == 2) {
                        try {
                            if (inputdbprofile.length() == 0) {
                                Toast.makeText(getApplicationContext(), "É necessário preencher o campo com o Nome do Perfil", Toast.LENGTH_LONG).show();
                                inputdbprofile.requestFocus();
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        new LoadPerfil().execute();
                    }
                }
            });

            btnPerfil.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (edit == 2) {
                        new GetPerfis().execute();
                    } else {
                        new GetPerfilID().execute();
                    }
                    return true;
                }
            });
            btnLinkToRegister.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                }
            });
            prevenda.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    LinearLayout parametros = findViewById(R.id.linearLayout91);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam1);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout8);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam2);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam30);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam301);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam3);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam4);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam5);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam6);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam7);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam71);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam60);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam61);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam07);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam72);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam73);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayoutparam731);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout101);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout102);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout103);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout11_1);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout11);
                    parametros.setVisibility(View.VISIBLE);
                    parametros = findViewById(R.id.linearLayout12);

                    if (dbconnector.startsWith("3bcsql")) {
                        l6 = findViewById(R.id.linearLayout6);
                        l7 = findViewById(R.id.linearLayout7);
                        l9 = findViewById(R.id.linearLayout9);
                        l6.setVisibility(View.VISIBLE);
                        l7.setVisibility(View.VISIBLE);
                        l9.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                        ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                    }

                }
            });

            testbd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputdbserver = findViewById(R.id.dbserver);
                    inputdbserver2 = findViewById(R.id.dbserver2);
                    inputdbport = findViewById(R.id.dbport);
                    inputdbuser = findViewById(R.id.dbuser);
                    inputdbpass = findViewById(R.id.dbpass);
                    inputdbdatabase = findViewById(R.id.dbdatabase);
                    dbserver = inputdbserver.getText().toString().trim();
                    dbserver2 = inputdbserver2.getText().toString().trim();
                    dbport = inputdbport.getText().toString().trim();
                    dbuser = inputdbuser.getText().toString().trim();
                    dbpass = inputdbpass.getText().toString().trim();
                    dbdatabase = inputdbdatabase.getText().toString().trim();

                    Connection conn;
                    if ((dbserver.length() > 0) && (dbuser.length() > 0) && (dbpass.length() > 0)) {
                        if (!AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                            AppStatus.Mensagem(LoginActivity.this, "Servidor ou Porta mal definidos");
                            return;
                        }
                        connectionClass = new SqlConnectionClass();
                        conn = connectionClass.CONN();
                        if (conn == null) {
                            AppStatus.Mensagem(LoginActivity.this, sqlmsg);
                            return;
                        }
                        try {
                            conn.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        AppStatus.Mensagem(LoginActivity.this, "Conexão efetuada com Sucesso.");
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Deve colocar todos os parametros para fazer a verificação.");
                    }
                }
            });

            testftp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iftphost = findViewById(R.id.ftphost);
                    iftpuser = findViewById(R.id.ftpuser);
                    iftppass = findViewById(R.id.ftppass);
                    iftpdir = findViewById(R.id.ftpdir);

                    ftphost = iftphost.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();

                    if ((ftphost.length() > 0) && (ftpuser.length() > 0) && (ftppass.length() > 0)) {
                        if (ftphost.startsWith("//")) {
                            try {
                                Config.registerSmbURLHandler();
                                String url = "smb:" + ftphost + "/teste.txt";
                                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, ftpuser, ftppass);
                                SmbFile remoteFile = new SmbFile(url, auth);
                                SmbFileOutputStream smbFileOutputStream = new SmbFileOutputStream(remoteFile);
                                String buffer = "testing....and writing to a file";
                                smbFileOutputStream.write(buffer.getBytes());
                                System.out.println("completed ...nice !");
                                if (smbFileOutputStream.toString().length() > 0) {

                                    AppStatus.Mensagem(LoginActivity.this, "Ligação ao SMB com sucesso. Entre na aplicação para guardar os dados de acesso");
                                } else {
                                    AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao SMB.");
                                }
                            } catch (IOException e) {

                                e.printStackTrace();
                                AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao SMB. Provavelmente SMBv1 não disponivél ou login incorreto.");
                            }
                        } else {
                            try {
                                FTPClient ftpClient = new FTPClient();
                                FTPClientConfig config = new FTPClientConfig();
                                ftpClient.setConnectTimeout(5000);
                                ftpClient.configure(config);
                                ftpClient.connect(ftphost);
                                ftpClient.enterLocalPassiveMode();
                                ftpClient.login(ftpuser, ftppass);
                                ftpClient.setControlEncoding("UTF-8");
                                ftpClient.setAutodetectUTF8(true);
                                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                                int ver = ftpClient.getReplyCode();
                                if (!FTPReply.isPositiveCompletion(ver)) {
                                    ftpClient.disconnect();
                                    AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.");
                                    Log.e("FTP server refused.", "Estado");
                                    throw new IOException("FTP server refused connection.");
                                }
                                AppStatus.Mensagem(LoginActivity.this, "Ligação ao FTP com sucesso. Entre na aplicação para guardar os dados de acesso");

                            } catch (IOException e) {
                                e.printStackTrace();
                                AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.. " + e);
                            }

                        }
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Deve colocar todos os parametros para fazer o teste.\nHost: " + ftphost + "\nUser: " + ftpuser + "Pass: " + ftppass);
                    }
                }
            });

            testftp2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iftphost2 = findViewById(R.id.ftphost2);
                    iftpuser = findViewById(R.id.ftpuser);
                    iftppass = findViewById(R.id.ftppass);
                    iftpdir = findViewById(R.id.ftpdir);

                    ftphost2 = iftphost2.getText().toString();
                    ftpuser = iftpuser.getText().toString();
                    ftppass = iftppass.getText().toString();
                    ftpdir = iftpdir.getText().toString();

                    if ((ftphost2.length() > 0) && (ftpuser.length() > 0) && (ftppass.length() > 0)) {
                        try {
                            FTPClient ftpClient = new FTPClient();
                            FTPClientConfig config = new FTPClientConfig();
                            ftpClient.setConnectTimeout(5000);
                            ftpClient.configure(config);
                            ftpClient.connect(ftphost2);
                            ftpClient.enterLocalPassiveMode();
                            ftpClient.login(ftpuser, ftppass);
                            ftpClient.setControlEncoding("UTF-8");
                            ftpClient.setAutodetectUTF8(true);
                            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                            int ver = ftpClient.getReplyCode();
                            if (!FTPReply.isPositiveCompletion(ver)) {
                                ftpClient.disconnect();
                                AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.");
                                Log.e("FTP server refused.", "Estado");
                                throw new IOException("FTP server refused connection.");
                            }
                            AppStatus.Mensagem(LoginActivity.this, "Ligação ao FTP com sucesso. Entre na aplicação para guardar os dados de acesso");
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppStatus.Mensagem(LoginActivity.this, "Erro ao ligar ao FTP.. " + e);
                        }
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Deve colocar todos os parametros para fazer o teste.");
                    }
                }
            });

            btnNumPad.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    NumPadActivity dialog = new NumPadActivity();
                    if (posicao == 1) {
                        dialog.setAdditionalText("Password");
                    }

                    dialog.show(LoginActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {

                        @Override
                        public String numPadInputValue(String value) {
                            if (posicao == 1) {
                                inputPassword.setText(value.toString());
                                btnLogin.performClick();
                            }
                            return null;
                        }

                        @Override
                        public String numPadCanceled() {
                            Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    });
                }
            });
            btnBuscaUsers.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    final SqlHandler sqlHandler = new SqlHandler();
                    String[] resultadoutl = {""};
                    final List finalFlowers;
                    if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                        finalFlowers = sqlHandler.getUtilizadores(0);


                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Selecione o utilizador!");

                        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.list_utilizadores, finalFlowers);
                        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resultadoutl[0] = (String) finalFlowers.get(which);

                            }
                        });


                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (resultadoutl[0].length() != 0) {
                                    if (dbconnector.startsWith("sage")) {
                                        String[] name = resultadoutl[0].split("\\ # ");
                                        inputUtilizador.setText(name[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        inputdbvendedor.setText(name[1]);
                                        dbvendedor = inputdbvendedor.getText().toString().trim();
                                        if (!name[1].equals("0")) {
                                            lojatrab = name[2].trim();
                                        } else {
                                            lojatrab = loja;
                                        }
                                      }
                                    else {
                                        inputUtilizador.setText(resultadoutl[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        lojatrab = loja;
                                    }
                                }
                            }
                        });

                        AlertDialog dialogin = builder.create();
                        Window window = dialogin.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.white);
                        dialogin.show();
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Sem ligação ao Servidor");
                    }
                }
            });
            btnBuscaUsers.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final SqlHandler sqlHandler = new SqlHandler();
                    String[] resultadoutl = {""};
                    final List finalFlowers;
                    if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                        finalFlowers = sqlHandler.getUtilizadores(1);


                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Selecione o utilizador!");

                        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.list_utilizadores, finalFlowers);
                        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resultadoutl[0] = (String) finalFlowers.get(which);

                            }
                        });


                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (resultadoutl[0].length() != 0) {
                                    if (dbconnector.startsWith("sage")) {
                                        String[] name = resultadoutl[0].split("\\ # ");
                                        inputUtilizador.setText(name[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        inputdbvendedor.setText(name[1]);
                                        dbvendedor = inputdbvendedor.getText().toString().trim();
                                        if (!name[1].equals("0")) {
                                            lojatrab = name[2].trim();
                                        } else {
                                            lojatrab = loja;
                                        }
                                    }
                                    else {
                                        inputUtilizador.setText(resultadoutl[0]);
                                        utilizador = inputUtilizador.getText().toString().trim();
                                        lojatrab = loja;
                                    }

                                }
                            }
                        });

                        AlertDialog dialogin = builder.create();
                        Window window = dialogin.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.white);
                        dialogin.show();
                    } else {
                        AppStatus.Mensagem(LoginActivity.this, "Sem ligação ao Servidor");
                    }
                    return true;
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApagaPerfil();
                }
            });
            btnConfig.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (LoginActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setContentView(R.layout.login_config);
                    } else {
                        setContentView(R.layout.login_config);
                    }

                    setContentView(R.layout.login_config);
                    inputdbconnector = findViewById(R.id.dbconnector);
                    inputdbconnector.setFocusableInTouchMode(false);
                    inputdbconnector.setFocusable(false);
                    Button testmail = findViewById(R.id.testmail);
                    Button testmail2 = findViewById(R.id.testmail2);
                    testmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emailuser = inputemailuser.getText().toString().trim();
                            emailpass = inputemailpass.getText().toString().trim();
                            emailnot = inputemailnot.getText().toString().trim();
                            modoenvio = "1";
                            new EnviaEmailV3().execute();
                        }
                    });
                    testmail2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emailuser = inputemailuser.getText().toString().trim();
                            emailpass = inputemailpass.getText().toString().trim();
                            emailnot = inputemailnot.getText().toString().trim();
                            modoenvio = "2";
                            new EnviaEmailV3().execute();
                        }
                    });
                    inputdbconnector.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (!inputdbconnector.getText().toString().equals("")) {
                                //Complete list if field not empty
                                adaptercon.getFilter().filter(null);
                            }

                            inputdbconnector.setMaxLines(6);
                            inputdbconnector.showDropDown();
                            InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
                        }
                    });
                    inputdbconnector.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence s, int start,
                                                  int before, int count) {
                            if (inputdbconnector.isPerformingCompletion()) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("aqui33", "aqui33");
                                        dbconnector = inputdbconnector.getText().toString();

                                        if (dbconnector.startsWith("phc")) {
                                            txtserie.setText("Ano");
                                            txtvendedor.setText("Utilizador");
                                            inputUtilizador.setHint("Utilizador");
                                            inputdbserie.setHint("");
                                        } else if (dbconnector.startsWith("eticadata")) {
                                            txtserie.setText("Exercicio");
                                            txtvendedor.setText("Vendedor");
                                        } else if (dbconnector.startsWith("3bc")) {
                                            txtserie.setText("Cod. Enc.");
                                            txtvendedor.setText("Utilizador");
                                            inputUtilizador.setHint("Utilizador");
                                            inputdbserie.setHint("EN0000");
                                            inputdbcodorc.setHint("OR0000");
                                        } else {
                                            txtserie.setText("Serie");
                                            txtvendedor.setText("Vendedor");
                                        }

                                        LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                                        if (dbconnector.startsWith("3bc")) {
                                            linearLayoutcodenc.setVisibility(View.GONE);
                                            txtcodenc.setText ("");
                                            inputdbcodenc.setHint ("");
                                        } else {
                                            linearLayoutcodenc.setVisibility(View.VISIBLE);
                                            txtcodenc.setText ("Cod Enc");
                                            inputdbcodenc.setHint("Cod. Enc.");
                                        }

                                        if (dbconnector.startsWith("3bc")) {
                                            l6.setVisibility(View.GONE);
                                            l7.setVisibility(View.GONE);
                                            l9.setVisibility(View.GONE);
                                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                                inputdbdatabase.setText("emp01_dados");
                                            }
                                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                                inputdbuser.setText("sa");
                                            }
                                        } else {
                                            l6.setVisibility(View.VISIBLE);
                                            l7.setVisibility(View.VISIBLE);
                                            l9.setVisibility(View.VISIBLE);
                                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                                inputdbdatabase.setText("");
                                            }
                                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                                inputdbuser.setText("");
                                            }
                                        }
                                        txtserie.invalidate();
                                        txtserie.requestLayout();
                                        txtcodenc.invalidate();
                                        txtcodenc.requestLayout();
                                    }

                                });
                            }
                        }
                    });




                    if (edit > 0 && (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable())) {
                        new LoadModulos().execute();

                    } else {
                        carrega();
                        txtserie = findViewById(R.id.txtserie);
                        txtvendedor = findViewById(R.id.txtvendedor);
                        dbconnector = inputdbconnector.getText().toString();
                        if (dbconnector.startsWith("phc")) {
                            txtserie.setText("Ano");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("");
                        } else if (dbconnector.startsWith("eticadata")) {
                            txtserie.setText("Exercicio");
                            txtvendedor.setText("Vendedor");
                        } else if (dbconnector.startsWith("3bc")) {
                            txtserie.setText("Cod. Enc.");
                            txtvendedor.setText("Utilizador");
                            inputUtilizador.setHint("Utilizador");
                            inputdbserie.setHint("EN0000");
                            inputdbcodorc.setHint("OR0000");
                        } else {
                            txtserie.setText("Serie");
                            txtvendedor.setText("Vendedor");
                        }
                        txtcodenc = findViewById(R.id.txtcodenc);

                        LinearLayout linearLayoutcodenc = findViewById(R.id.linearLayoutcodenc);

                        if (dbconnector.startsWith("3bc")) {
                            linearLayoutcodenc.setVisibility(View.GONE);
                            txtcodenc.setText ("");
                            inputdbcodenc.setHint ("");
                        } else {
                            linearLayoutcodenc.setVisibility(View.VISIBLE);
                            txtcodenc.setText ("Cod Enc");
                            inputdbcodenc.setHint("Cod. Enc.");
                        }

                        if (dbconnector.startsWith("3bc")) {
                            l6.setVisibility(View.GONE);
                            l7.setVisibility(View.GONE);
                            l9.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("emp01_dados");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("sa");
                            }
                        } else {
                            l6.setVisibility(View.VISIBLE);
                            l7.setVisibility(View.VISIBLE);
                            l9.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.VISIBLE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.VISIBLE);
                            if (inputdbdatabase.getText().toString().trim().length() == 0) {
                                inputdbdatabase.setText("");
                            }
                            if (inputdbuser.getText().toString().trim().length() == 0) {
                                inputdbuser.setText("");
                            }
                        }
                        inputdbconnector.setVisibility(View.VISIBLE);
                        inputdbserver.setVisibility(View.VISIBLE);
                        inputdbserver2.setVisibility(View.VISIBLE);
                        inputdbport.setVisibility(View.VISIBLE);
                        inputdbuser.setVisibility(View.VISIBLE);
                        inputdbpass.setVisibility(View.VISIBLE);
                        inputdbdatabase.setVisibility(View.VISIBLE);
                        inputdbprofile.setVisibility(View.VISIBLE);
                        l1.setVisibility(View.VISIBLE);
                        b.setVisibility(View.VISIBLE);
                        c.setVisibility(View.VISIBLE);
                        d.setVisibility(View.VISIBLE);
                        LoginActivity.this.e.setVisibility(View.VISIBLE);
                        llperfil.setVisibility(View.VISIBLE);
                        l8.setVisibility(View.VISIBLE);
                        l9.setVisibility(View.VISIBLE);
                        l10.setVisibility(View.VISIBLE);
                        param.setVisibility(View.VISIBLE);
                        param2.setVisibility(View.VISIBLE);
                        x.setVisibility(View.GONE);

                        if (dbconnector.startsWith("3bc")) {
                            l6.setVisibility(View.GONE);
                            l7.setVisibility(View.GONE);
                            l9.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.txtserie)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.dbserie)).setVisibility(View.GONE);
                        }
                        Log.e("Info", "A Carregar Config");

                        if (edit > 0 || edit < 0) {
                            inputdbprofile.setEnabled(true);
                            btnDelete.setEnabled(true);
                            inputdboffline.setEnabled(true);
                            inputdbconnector.setEnabled(true);
                            inputdbserver.setEnabled(true);
                            inputdbserver2.setEnabled(true);
                            inputdbport.setEnabled(true);
                            inputdbuser.setEnabled(true);
                            inputdbpass.setEnabled(true);
                            inputdbdatabase.setEnabled(true);
                            inputdbserie.setEnabled(true);
                            inputdbcodenc.setEnabled(true);
                            inputdbcodorc.setEnabled(true);
                            inputdbvendedor.setEnabled(true);
                            inputEmpresa.setEnabled(true);
                            if (!inputdbconnector.getText().toString().startsWith("3bc")) {
                                chkivaempresa.setEnabled(true);
                                chkivaencomenda.setEnabled(true);
                            }
                            inputdbstrPrinter.setEnabled(true);
                            inputdbprice.setEnabled(true);
                            inputdbkey.setEnabled(true);
                            iftphost.setEnabled(true);
                            iftpuser.setEnabled(true);
                            iftppass.setEnabled(true);
                            iftpdir.setEnabled(true);
                            chkcortam.setEnabled(true);
                            chklogistica.setEnabled(true);
                            chknotify.setEnabled(true);
                            chkautosync.setEnabled(true);
                            chklogging.setEnabled(true);
                            iftphost2.setEnabled(true);
                            inputdbapi.setEnabled(true);

                        }
                    }
                    LinearLayout parametros = findViewById(R.id.linearLayout91);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam1);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout8);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam2);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam30);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam301);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam3);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam4);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam5);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam6);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam7);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam71);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam60);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam61);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam07);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam72);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam73);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayoutparam731);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout101);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout102);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout103);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout11_1);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout11);
                    parametros.setVisibility(View.GONE);
                    parametros = findViewById(R.id.linearLayout12);
                }
            });
        }
        Utilizadores = new ArrayList<>();
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        SharedPref.savePref(this);
    }
}
