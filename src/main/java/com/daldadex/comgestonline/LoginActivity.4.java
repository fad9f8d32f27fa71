package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginActivity extends ListActivity {
    /**
     * Shared by several dialogs. Each one overwrites it before showing.
     */
    String mensagem;

    EditText inputdbserver;
    EditText inputdbserver2;
    EditText inputdbport;
    EditText inputdbuser;
    EditText inputdbpass;
    EditText inputdbdatabase;
    EditText inputUtilizador;
    EditText inputdbvendedor;
    EditText inputEmpresa;
    AutoCompleteTextView inputdbconnector;
    EditText inputdbstrPrinter;
    EditText inputdbprofile;
    EditText inputdbserie;
    EditText inputdbcodenc;
    EditText inputdbcodorc;
    EditText inputemailnot;
    EditText inputemailuser;
    EditText inputemailpass;
    CheckBox inputdboffline;
    EditText inputdbprice;
    EditText inputdbkey;
    CheckBox chkivaempresa;
    CheckBox chkivaencomenda;
    CheckBox chkivadash;
    CheckBox chkivaana;
    CheckBox chkcortam;
    CheckBox chklogistica;
    CheckBox chknotify;
    CheckBox chkautosync;
    CheckBox chkbackup;
    CheckBox chklogging;
    EditText iftphost;
    EditText iftphost2;
    EditText iftpuser;
    EditText iftppass;
    EditText iftpdir;
    EditText inputdbapi;

    Button btnConfig;
    ImageButton btnLogin;
    Spinner perfis;

    // variavel auxiliar de acesso
    public static String sqloffline = "";
    /**
     * The static flags outlive this activity and are read elsewhere. The load steps keep the
     * checkbox flags at "S" or "N" and dboffline at "1" or "0".
     */
    public static String dbprofile = "";
    public static String dboffline = "";
    public static String ivaempresa = "";
    public static String ivaencomenda = "";
    public static String ivadash = "";
    public static String ivaana = "";
    public static String cortam = "";
    public static String logistica = "";
    public static String notify = "";
    public static String autosync = "";
    public static String logging = "";
    public static String meuimei ="";

    /**
     * Unlike the other flags this is per instance and starts as "S" until a profile row replaces
     * it.
     */
    String backup = "S";
    public static String SU = "2016";

    /**
     * Configuration lock state: 0 locked, 1 first press done, 2 unlocked. -1 is held only during
     * the click that unlocks a form without a profile.
     */
    int edit = 0;
    LinearLayout e;
    private DatabaseHandler db;

    /**
     * Returns true as soon as any network reports CONNECTED. Returns false when the connectivity
     * service is missing, the network array is null or empty, or no entry is connected.
     */
    public boolean isNetworkAvailable() {

        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {

            return false;

        }

        final NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        if (networkInfo != null) {

            for (int index = 0; index < networkInfo.length; index++) {

                if (networkInfo[index].getState() == NetworkInfo.State.CONNECTED) {

                    return true;

                }

            }

        }

        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // Only the first result is checked. An empty result array, as when the request is
                // interrupted, takes the denial path.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //
                    // permission was granted
                    //
                    carrega();
                } else {
                    // permission denied
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Permissões");
                    alertDialog.setMessage("Não foi possivél aceder ao Imei/ID do equipamento. Caso não lhe seja solicitado, pode faze-lo em Definições -> Aplicações -> Permissões -> Telefone.");
                    alertDialog.setButton("Sair",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both buttons act only while meuimei is still empty. If it was filled
                            // in the meantime, the dialog just closes.
                            if (meuimei == null || meuimei.length() == 0) {
                                finish();
                            }
                        }
                    });
                    alertDialog.setButton2("Verificar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (meuimei == null || meuimei.length() == 0) {
                                carrega();
                            }
                        }
                    });
                    alertDialog.show();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_login, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_login:
                btnLogin.performClick();
                return true;
            case R.id.action_Backup:
                exportDB();
                return true;
            case R.id.action_Restore:
                // Restore is allowed in state 2, or at any time when the profile field is empty.
                if (edit != 2 && inputdbprofile.getText().toString().length() != 0) {
                    // A duration of 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(getApplicationContext(), "Necessita de estar em modo de configuração para repor a Base de dados.", 1).show();
                    return false;
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Substituir Base de dados?");
                    mensagem = "Deseja REPOR base de dados pela existente SD Card";
                    alertDialog.setMessage(mensagem);
                    alertDialog.setButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            importDB();
                        }
                    });
                    alertDialog.setButton2("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialog.show();
                }
                return true;
            case R.id.action_config:
                // With no profile typed, one press unlocks straight into state 2 without asking
                // for the number. edit is -1 only while the click runs.
                if (inputdbprofile.length() == 0) {
                    if (edit == 0) {
                        // desbloqueia config
                        edit = -1;
                        btnConfig.performClick();
                        edit = 2;
                    }
                    inputdbprofile.requestFocus();
                } else {
                    // With a profile present, unlocking takes two presses. The first clicks
                    // btnConfig and sets state 1, and the second asks for the number. A press in
                    // state 2 does nothing but still returns true.
                    if (edit == 0) {
                        // desbloqueia config
                        btnConfig.performClick();
                        edit = 1;
                    } else if (edit == 1) {
                        try {
                            NumPadActivity numb = new NumPadActivity();
                            numb.setAdditionalText("Password");
                            numb.show(LoginActivity.this, "Teclado Virtual", NumPadActivity.TEXT,
                                    new NumPadActivity.numbPadInterface() {
                                        @Override
                                        public String numPadInputValue(String numPadValue) {
                                            // The entry is trimmed and must equal SU exactly. On a
                                            // mismatch edit stays 1 with no message, so the next
                                            // menu press asks again.
                                            if (numPadValue.toString().trim().equals(SU)) {
                                                btnConfig.performClick();
                                                edit = 2;
                                            }
                                            return null;
                                        }

                                        @Override
                                        public String numPadCanceled() {
                                            Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                                            return null;
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * An empty list leaves the spinner's current adapter in place. The list is returned either way
     * so callers can test for zero profiles.
     */
    private List<String> CarregaPerfis() {
        // obtem perfis em sqlite
        List<String> tagperfis = db.getTagPerfis();

        if (tagperfis.size() != 0) {
            // carrega perfis em spinner
            ArrayAdapter<String> companyAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner, tagperfis);
            perfis.setAdapter(companyAdapter);
        }
        // devolve perfis disponíveis
        return tagperfis;
    }

    /**
     * Asks before deleting the profile named in the field. After deletion it reloads the profile
     * list and refills the whole form and all flag fields from the first login row.
     */
    public void ApagaPerfil() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Apagar?");
        mensagem = "#" + inputdbprofile.getText().toString();
        alertDialog.setMessage(mensagem);
        alertDialog.setButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // obtem perfil inserido
                dbprofile = inputdbprofile.getText().toString();

                // remove perfil existente
                db.deleteUser(dbprofile);

                // recarrega perfis em sqlite
                CarregaPerfis();


                // отображение данных пользователя из базы данных SQLite
                DatabaseHandler.myquery = "SELECT  * FROM login";
                HashMap<String, String> user = db.getUserDetails();

                // carrega dados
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
                iftphost2.setText(user.get("ftphost2"));
                inputdbapi.setText(user.get("dbapi"));

                // The flag fields are overwritten only when a row was found. With an empty map
                // they keep their previous values and are just normalized below.
                if (user.size() != 0) {
                    ivaempresa = user.get("dbempiva");
                    ivaencomenda = user.get("dbempenciva");
                    ivadash = user.get("dbempdashiva");
                    ivaana = user.get("dbempanaiva");
                    cortam = user.get("dbcortam");
                    logistica = user.get("dblogistica");
                    notify = user.get("dbnotify");
                    logging = user.get("dblogging");
                    autosync = user.get("dbautosync");
                    backup = user.get("backup");
                }
                // ставим режим IVA para a empresa, documentos ou ambos
                try {
                    // Each flag is reduced to "S" or "N" by its first letter, for example "Sim"
                    // becomes "S" and "" or "n" becomes "N". The checkbox follows the same result.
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
                // ставим режим online/offline para a base de dados
                try {
                    // Only a value starting with "1" counts as offline. dboffline ends up as
                    // exactly "1" or "0", and stays unchanged if sqloffline is null.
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
            }
        });

        alertDialog.setButton2("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog.show();

    }

    /**
     * Shows whatever mensagem currently holds, so callers must set it first. OK always ends the
     * activity.
     */
    public void MensagemLicenca() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sem Licença!!!");
        alertDialog.setMessage(mensagem);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on pause and shown again on resume, so the form is not drawn while the activity
        // is in the background.
        setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
    }

    /**
     * In the locked state (edit 0) the activity is kept alive behind other tasks. Any other state
     * closes it, dropping the unlocked configuration.
     */
    @Override
    public void onBackPressed() {
        if (edit == 0) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    /**
     * The second argument's bytes become the key, and algoritmo names both the key spec and the
     * cipher transformation. The first argument's bytes are what gets decrypted. Both conversions
     * and the returned String use the platform default charset.
     */
    public static String decrypt(String key, String initVector, String algoritmo)
            throws Exception {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(initVector.getBytes(),
                    algoritmo);
            Cipher cipher = Cipher.getInstance(algoritmo);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(key.getBytes());

            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }


}
