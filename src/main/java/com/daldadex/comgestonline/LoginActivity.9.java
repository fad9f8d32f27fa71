package com.daldadex.comgestonline;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ListActivity {

	// Progress Dialog
	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jParser;
	public static Date verificacao;
	public static Date ontem;

	private static String login_tag = "login";

	// JSON Node names
	private static String TAG_SUCCESS = "success";

	JSONObject json;

	// EditText
	EditText inputPassword;
	EditText inputUtilizador;
	EditText inputEmpresa;
	EditText inputdbserver;
	EditText inputdbserver2;
	EditText inputdbport;
	EditText inputdbuser;
	EditText inputdbpass;
	EditText inputdbdatabase;
	AutoCompleteTextView inputdbconnector;
	EditText inputdbvendedor;
	EditText inputdbstrPrinter;
	EditText inputdbprofile;
	EditText inputdbserie;
	EditText inputdbcodenc;
	EditText inputdbcodorc;
	EditText inputdbprice;
	EditText iftphost;
	EditText iftpuser;
	EditText iftppass;
	EditText iftpdir;
	EditText inputdbkey;
	EditText inputLoja;
	EditText iftphost2;
	EditText inputdbapi;
	LinearLayout e;

	EditText inputemailuser;
	EditText inputemailpass;
	EditText inputemailnot;

	public static String password = "";
	public static String utilizador = "";
	public static String empresa = "";
	public static String dbserver = "";
	public static String dbserver2 = "";
	public static String dboffline = "";
	public static String cortam = "";
	public static String dbuser = "";
	public static String dbpass = "";
	public static String dbdatabase = "";
	public static String dbconnector = "";
	public static String dbvendedor = "";
	public static String dbport = "";
	public static String dbstrPrinter = "";
	public static String dbprofile = "";
	public static String dbserie = "";
	public static String dbcodenc = "";
	public static String dbcodorc = "";
	public static String notify = "";
	public static String emailuser = "";
	public static String emailpass = "";
	public static String emailnot = "";
	public static String dbprice;
	public static String ftphost;
	public static String ftpuser;
	public static String ftppass;
	public static String ftpdir;
	public static String dbkey = "";
	public static String logging = "";
	public static String logistica = "";
	public static String loja = "";
	public static String autosync = "";
	public static String meuimei = "";
	public static String ftphost2;
	public static String dbapi = "";
	public static String lojatrab = "0";
	public static String opcoes = "000000000000000";

	int success;
	int status = 0;

	// ivas
	public static String ivaempresa = "";
	public static String ivaencomenda = "";
	public static String ivadash = "";
	public static String ivaana = "";

	class SaveProfile extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Estamos quase...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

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

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", login_tag));
			params.add(new BasicNameValuePair("utilizador", utilizador));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("empresa", empresa));
			params.add(new BasicNameValuePair("dbserver", dbserver));
			params.add(new BasicNameValuePair("dbserver2", dbserver2));
			params.add(new BasicNameValuePair("dbport", dbport));
			params.add(new BasicNameValuePair("dbuser", dbuser));
			params.add(new BasicNameValuePair("dbpass", dbpass));
			params.add(new BasicNameValuePair("dbdatabase", dbdatabase));
			params.add(new BasicNameValuePair("dbconnector", dbconnector));
			params.add(new BasicNameValuePair("dbstrPrinter", dbstrPrinter));
			params.add(new BasicNameValuePair("dbvendedor", dbvendedor));
			params.add(new BasicNameValuePair("dboffline", dboffline));
			params.add(new BasicNameValuePair("dbprofile", dbprofile));
			params.add(new BasicNameValuePair("dbserie", dbserie));
			params.add(new BasicNameValuePair("dbcodenc", dbcodenc));
			params.add(new BasicNameValuePair("dbcodorc", dbcodorc));
			params.add(new BasicNameValuePair("emailnot", emailnot));
			params.add(new BasicNameValuePair("emailuser", emailuser));
			params.add(new BasicNameValuePair("emailpass", emailpass));
			params.add(new BasicNameValuePair("dbprice", dbprice));
			params.add(new BasicNameValuePair("dbkey", dbkey));
			params.add(new BasicNameValuePair("dbempiva", ivaempresa));
			params.add(new BasicNameValuePair("dbempenciva", ivaencomenda));
			params.add(new BasicNameValuePair("dbempdashiva", ivadash));
			params.add(new BasicNameValuePair("dbempanaiva", ivaana));
			params.add(new BasicNameValuePair("ftphost", ftphost));
			params.add(new BasicNameValuePair("ftpuser", ftpuser));
			params.add(new BasicNameValuePair("ftppass", ftppass));
			params.add(new BasicNameValuePair("ftpdir", ftpdir));
			params.add(new BasicNameValuePair("dbcortam", cortam));
			params.add(new BasicNameValuePair("dblogistica", logistica));
			params.add(new BasicNameValuePair("dbnotify", notify));
			params.add(new BasicNameValuePair("dblogging", logging));
			params.add(new BasicNameValuePair("dbloja", loja));
			params.add(new BasicNameValuePair("dbautosync", autosync));
			params.add(new BasicNameValuePair("ftphost2", ftphost2));
			params.add(new BasicNameValuePair("dbapi", dbapi));
			params.add(new BasicNameValuePair("versao", getString(R.string.versao)));
			params.add(new BasicNameValuePair("imei", meuimei));
			params.add(new BasicNameValuePair("dblojatrab", lojatrab));
			params.add(new BasicNameValuePair("dbopcoes", opcoes));
			

			// Posting user data to script
			json = null;
			json = jParser.makeHttpRequest(MainScreenActivity.url_save_profile, "GET", params);
			success = 0;
			if (json != null) {
				if (json.has(TAG_SUCCESS)) {
					try {
						success = json.getInt(TAG_SUCCESS);
						System.out.println(success);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();

			if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()
					&& status == 1 && ontem.after(verificacao)) {
				new SavePreferences().execute();
			} else {
				new SavePreferences().execute();
			}

		}
	}
}
