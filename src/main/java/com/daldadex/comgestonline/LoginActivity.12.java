package com.daldadex.comgestonline;
import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the connection, e-mail, FTP and option settings as static strings, so every class can read
 * the values last loaded here. LoadPerfil fills both the form views and these statics from a
 * remote profile.
 */
public class LoginActivity extends ListActivity {

    /**
     * Most settings start as "" so they can be read before a profile loads. ftphost, ftpuser,
     * ftppass, ftpdir, ftphost2 and dbprice have no initializer and stay null until a profile sets
     * them. lojatrab starts at "0" and opcoes at fifteen '0' characters. Yes/no settings use
     * "S"/"N", and empiva, empenciva and dboffline use "1"/"0".
     */
    public static String dbport = "", dbserver = "", dbserver2 = "", ftphost, ivaempresa = "", ivaencomenda = "", dbkey = "", dbcodenc = "", dbcodorc = "",
            ivadash = "", ivaana = "", empiva = "", empenciva = "", dbuser = "", dbpass = "", dbdatabase = "", loja = "", empresa = "", utilizador = "",
            cortam = "", logistica = "", notify = "", dboffline = "", emailuser = "", emailpass = "", dbserie = "", emailnot = "", ftpuser, ftppass,
            ftpdir, ftphost2, lojatrab = "0", autosync = "", opcoes = "000000000000000", dbvendedor = "", meuimei = "", dbstrPrinter = "", dbconnector = "", dbapi = "", dbprofile = "", dbprice, logging = "";

    JSONParser jParser;

    EditText inputdbapi;
    // JSON Node names
    private static String TAG_LIC = "val";
    /**
     * Last profile response. It is a field, so it is shared across runs of LoadPerfil.
     */
    JSONObject json;
    EditText inputLoja, inputdbserver, inputdbserver2, iftphost, iftpuser, iftppass, iftpdir;
    EditText inputdbport;
    EditText inputdbuser;
    EditText inputdbpass;
    EditText inputdbdatabase;
    EditText inputdbkey;
    EditText inputUtilizador;
    EditText inputPassword;
    EditText inputdbvendedor;
    EditText inputdbprice;
    EditText inputdbserie;
    EditText inputdbcodenc;
    EditText inputdbcodorc;
    EditText inputEmpresa;
    EditText inputemailuser;
    EditText inputemailpass;
    EditText inputemailnot;
    EditText inputdbstrPrinter;
    CheckBox inputdboffline;
    EditText inputdbprofile;
    EditText iftphost2;
    AutoCompleteTextView inputdbconnector;

    CheckBox chkivaempresa;
    CheckBox chkivaencomenda;
    CheckBox chkivadash;
    CheckBox chkivaana;
    CheckBox chkcortam;
    CheckBox chklogistica;
    CheckBox chknotify;
    CheckBox chklogging;
    CheckBox chkautosync;
    CheckBox chkbackup;
    LinearLayout e;
    TextView txtserie;
    TextView txtcodenc;
    /**
     * Starts as "S" and is set back to "S" every time a profile loads, whatever the server sends.
     */
    String backup = "S";


    /**
     * Asks the server for the profile matching this device's meuimei and the typed profile name
     * and key. It then copies each returned value into its view and into the matching static
     * setting.
     */
    class LoadPerfil extends AsyncTask<String, String, String> {


        /**
         * Always returns null. The results reach the screen only through the runOnUiThread block
         * below.
         */
        @Override
        protected String doInBackground(String... args) {
            // Views are looked up again on every run, before the profile name and key are read
            // from them below.
            try {
            inputLoja = (EditText) findViewById(R.id.loja);
            inputdbserver = (EditText) findViewById(R.id.dbserver);
            inputdbserver2 = (EditText) findViewById(R.id.dbserver2);
            inputdbport = (EditText) findViewById(R.id.dbport);
            inputdbuser = (EditText) findViewById(R.id.dbuser);
            inputdbpass = (EditText) findViewById(R.id.dbpass);
            inputdbdatabase = (EditText) findViewById(R.id.dbdatabase);
            inputUtilizador = (EditText) findViewById(R.id.loginUtilizador);
            inputPassword = (EditText) findViewById(R.id.loginPassword);
            inputdbvendedor = (EditText) findViewById(R.id.dbvendedor);
            inputdbserie = (EditText) findViewById(R.id.dbserie);
            inputdbcodenc = (EditText) findViewById(R.id.dbcodenc);
            inputdbcodorc = (EditText) findViewById(R.id.dbcodorc);
            inputemailnot = (EditText) findViewById(R.id.emailnot);
            inputemailuser = (EditText) findViewById(R.id.emailuser);
            inputemailpass = (EditText) findViewById(R.id.emailpass);
            inputEmpresa = (EditText) findViewById(R.id.loginEmpresa);
            inputdbstrPrinter = (EditText) findViewById(R.id.dbstrPrinter);
            inputdboffline = (CheckBox) findViewById(R.id.checkoffline);
            inputdbprofile = (EditText) findViewById(R.id.dbprofile);
            inputdbconnector = (AutoCompleteTextView) findViewById(R.id.dbconnector);
            chkivaempresa = (CheckBox) findViewById(R.id.checkempresa);
            chkivaencomenda = (CheckBox) findViewById(R.id.checkencomenda);
            chkivadash = (CheckBox) findViewById(R.id.checkivadash);
            chkivaana = (CheckBox) findViewById(R.id.checkivaana);
            inputdbprice = (EditText) findViewById(R.id.dbprice);
            inputdbkey = (EditText) findViewById(R.id.dbkey);
            iftphost = (EditText) findViewById(R.id.ftphost);
            iftpuser = (EditText) findViewById(R.id.ftpuser);
            iftppass = (EditText) findViewById(R.id.ftppass);
            iftpdir = (EditText) findViewById(R.id.ftpdir);
            chkcortam = (CheckBox) findViewById(R.id.checkcortam);
            chklogistica = (CheckBox) findViewById(R.id.checklogistica);
            chknotify = (CheckBox) findViewById(R.id.checknotify);
            chklogging = (CheckBox) findViewById(R.id.checklogging);
            chkautosync = (CheckBox) findViewById(R.id.checkautosync);
            iftphost2 = (EditText) findViewById(R.id.ftphost2);
            chkbackup = (CheckBox) findViewById(R.id.checkbackup);
            txtserie = (TextView) findViewById(R.id.txtserie);
            txtcodenc = (TextView) findViewById(R.id.txtcodenc);
            inputdbapi = (EditText) findViewById(R.id.dbapi);
                // Sent as GET parameters. dbprofile and dbkey come from whatever the user has
                // typed at that moment, and meuimei is sent even when it is still "".
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("imei", meuimei));
                params.add(new BasicNameValuePair("dbprofile", inputdbprofile.getText().toString()));
                params.add(new BasicNameValuePair("dbkey", inputdbkey.getText().toString()));

                // Cleared first so a null result from this request is not confused with an earlier
                // response.
                json = null;
                // jParser is never assigned in this class, so it must be set before the task runs.
                // A NullPointerException here is not caught by the JSONException handler.
                json = jParser.makeHttpRequest(MainScreenActivity.url_profile, "GET", params);

                // On a null response nothing changes: the views and statics keep their previous
                // values.
                if (json != null) {
                    // Only the presence of "successp" is checked, not its value. A response
                    // without it is ignored silently.
                    if (json.has("successp")) {
                        // Only the first record of the array is used. An empty or missing array
                        // throws JSONException, which the outer catch handles, so nothing is
                        // applied.
                        JSONArray Lic = json.getJSONArray(TAG_LIC);
                        // Final so the Runnable can capture it. The Runnable may run after
                        // doInBackground has already returned.
                        final JSONObject client = Lic.getJSONObject(0);
                        // View updates must happen on the UI thread, so all setText and setChecked
                        // calls are posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each key has its own try, so a missing key leaves only that view
                                // and static unchanged while the rest still load. Each static is
                                // read back from the view after setText, so it matches what is
                                // shown.
                                try {
                                    inputdbserver.setText(client.getString("dbserver"));
                                    // This value is trimmed. dbcodenc, dbcodorc, the e-mail and
                                    // FTP fields, dbvendedor, dbstrPrinter, dbprice, dbkey, dbapi
                                    // and dbprofile are stored untrimmed, so any spaces the server
                                    // sends are kept.
                                    dbserver = inputdbserver.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbserver2.setText(client.getString("dbserver2"));
                                    dbserver2 = inputdbserver2.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputLoja.setText(client.getString("dbloja"));
                                    loja = inputLoja.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // lojatrab and opcoes have no view. If the key is missing they
                                    // keep their current value, which is "0" and fifteen '0'
                                    // characters unless set earlier.
                                    lojatrab = client.getString("dblojatrab").toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    opcoes = client.getString("dbopcoes").toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbport.setText(client.getString("dbport"));
                                    dbport = inputdbport.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbuser.setText(client.getString("dbuser"));
                                    dbuser = inputdbuser.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbpass.setText(client.getString("dbpass"));
                                    dbpass = inputdbpass.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbdatabase.setText(client.getString("dbdatabase"));
                                    dbdatabase = inputdbdatabase.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputUtilizador.setText(client.getString("dbutilizador"));
                                    utilizador = inputUtilizador.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbserie.setText(client.getString("dbserie"));
                                    dbserie = inputdbserie.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbcodenc.setText(client.getString("dbcodenc"));
                                    dbcodenc = inputdbcodenc.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbcodorc.setText(client.getString("dbcodorc"));
                                    dbcodorc = inputdbcodorc.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputemailnot.setText(client.getString("emailnot"));
                                    emailnot = inputemailnot.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputemailuser.setText(client.getString("emailuser"));
                                    emailuser = inputemailuser.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputemailpass.setText(client.getString("emailpass"));
                                    emailpass = inputemailpass.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbvendedor.setText(client.getString("dbvendedor"));
                                    dbvendedor = inputdbvendedor.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputEmpresa.setText(client.getString("dbempresa"));
                                    empresa = inputEmpresa.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbstrPrinter.setText(client.getString("dbstrprinter"));
                                    dbstrPrinter = inputdbstrPrinter.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbconnector.setText(client.getString("dbconnector"));
                                    dbconnector = inputdbconnector.getText().toString().trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbprice.setText(client.getString("dbprice"));
                                    dbprice = inputdbprice.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbkey.setText(client.getString("dbkey"));
                                    dbkey = inputdbkey.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    inputdbapi.setText(client.getString("dbapi"));
                                    dbapi = inputdbapi.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Overwrites the typed profile name with the one the server
                                    // returns, so the next run sends the server's spelling.
                                    inputdbprofile.setText(client.getString("dbprofile"));
                                    dbprofile = inputdbprofile.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftphost.setText(client.getString("ftphost"));
                                    ftphost = iftphost.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftpuser.setText(client.getString("ftpuser"));
                                    ftpuser = iftpuser.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftppass.setText(client.getString("ftppass"));
                                    ftppass = iftppass.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftpdir.setText(client.getString("ftpdir"));
                                    ftpdir = iftpdir.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    iftphost2.setText(client.getString("ftphost2"));
                                    ftphost2 = iftphost2.getText().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // All flags share one try. If a key is missing, the flags set
                                // before it keep their new values and all flags after it keep
                                // their old ones. Reordering these blocks changes which flags
                                // survive a partial profile.
                                try {
                                    // Only a value starting with an upper-case "S" counts as on.
                                    // "s", "Y", "" and anything else turn the flag off. This flag
                                    // is stored twice, as "S"/"N" in ivaempresa and as "1"/"0" in
                                    // empiva.
                                    if (client.getString("dbempiva").startsWith("S")) {
                                        chkivaempresa.setChecked(true);
                                        ivaempresa = "S";
                                        empiva = "1";
                                    } else {
                                        chkivaempresa.setChecked(false);
                                        ivaempresa = "N";
                                        empiva = "0";
                                    }
                                    // Stored as "S"/"N" in ivaencomenda and "1"/"0" in empenciva,
                                    // following the same rule as dbempiva.
                                    if (client.getString("dbempenciva").startsWith("S")) {
                                        chkivaencomenda.setChecked(true);
                                        ivaencomenda = "S";
                                        empenciva = "1";
                                    } else {
                                        chkivaencomenda.setChecked(false);
                                        ivaencomenda = "N";
                                        empenciva = "0";
                                    }
                                    // The raw value is assigned first, but both branches below
                                    // replace it. Once the check succeeds, ivadash is always "S"
                                    // or "N". The same pattern is repeated for ivaana, cortam,
                                    // logistica, notify, autosync and logging.
                                    ivadash = client.getString("dbempdashiva");
                                    if (client.getString("dbempdashiva").startsWith("S")) {
                                        chkivadash.setChecked(true);
                                        ivadash = "S";
                                    } else {
                                        chkivadash.setChecked(false);
                                        ivadash = "N";
                                    }
                                    ivaana = client.getString("dbempanaiva");
                                    if (client.getString("dbempanaiva").startsWith("S")) {
                                        chkivaana.setChecked(true);
                                        ivaana = "S";
                                    } else {
                                        chkivaana.setChecked(false);
                                        ivaana = "N";
                                    }
                                    cortam = client.getString("dbcortam");
                                    if (client.getString("dbcortam").startsWith("S")) {
                                        chkcortam.setChecked(true);
                                        cortam = "S";
                                    } else {
                                        chkcortam.setChecked(false);
                                        cortam = "N";
                                    }
                                    logistica = client.getString("dblogistica");
                                    if (client.getString("dblogistica").startsWith("S")) {
                                        chklogistica.setChecked(true);
                                        logistica = "S";
                                    } else {
                                        chklogistica.setChecked(false);
                                        logistica = "N";
                                    }
                                    notify = client.getString("dbnotify");
                                    if (client.getString("dbnotify").startsWith("S")) {
                                        chknotify.setChecked(true);
                                        notify = "S";
                                    } else {
                                        chknotify.setChecked(false);
                                        notify = "N";
                                    }
                                    autosync = client.getString("dbautosync");
                                    if (client.getString("dbautosync").startsWith("S")) {
                                        chkautosync.setChecked(true);
                                        autosync = "S";
                                    } else {
                                        chkautosync.setChecked(false);
                                        autosync = "N";
                                    }
                                    // Backup is always switched on here, because no profile key
                                    // controls it.
                                    chkbackup.setChecked(true);
                                    backup = "S";
                                    logging = client.getString("dblogging");
                                    if (client.getString("dblogging").startsWith("S")) {
                                        chklogging.setChecked(true);
                                        logging = "S";
                                    } else {
                                        chklogging.setChecked(false);
                                        logging = "N";
                                    }
                                    // Unlike the other flags, dboffline tests for a leading "1",
                                    // not "S", and stores "1"/"0". A profile sending "S" turns
                                    // offline mode off.
                                    if (client.getString("dboffline").startsWith("1")) {
                                        inputdboffline.setChecked(true);
                                        dboffline = "1";
                                    } else {
                                        inputdboffline.setChecked(false);
                                        dboffline = "0";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch(JSONException exp){
            exp.printStackTrace();
            }
            return null;
        }
    }

}
