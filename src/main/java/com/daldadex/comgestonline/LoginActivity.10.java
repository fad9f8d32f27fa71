package com.daldadex.comgestonline;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ListActivity {

    public static String dbconnector = "";
    public static String dbserie = "";
    public static String meuimei = "";
    public static String empresa = "";
    /**
     * Fifteen-character module string, replaced by the "modulos" value of the licence reply.
     */
    public static String Modulos = "000000000000000";
    // Progress Dialog
	private ProgressDialog pDialog;
	private static String login_tag = "login";


	String licok;
	JSONObject json = null;
	JSONArray licarray = null;
	private static String TAG_LIC = "val";
	private static String TAG_SUCCESSLIC = "successlic";
	int successlic;

	// UI references.
	EditText inputUtilizador;
	EditText inputdbkey;
    EditText inputdbapi;

    EditText inputEmpresa;
	AutoCompleteTextView inputdbconnector;
	EditText inputdbserver;
	EditText inputdbserver2;
	EditText inputdbport;
	EditText inputdbuser;
	EditText inputdbpass;
	EditText inputdbserie;
    EditText inputdbcodenc;
    EditText inputdbcodorc;
	EditText inputdbvendedor;
	EditText inputdbdatabase;
	EditText inputdbprofile;
	CheckBox inputdboffline;
	CheckBox chkcortam;
	CheckBox chklogistica;
	CheckBox chkautosync;
	CheckBox chkivaempresa;
	CheckBox chkivaencomenda;
	CheckBox chknotify;
	CheckBox chklogging;
	EditText inputdbstrPrinter;
	EditText inputdbprice;

	//ftp config
	EditText iftphost;
	EditText iftphost2;
	EditText iftpuser;
	EditText iftppass;
	EditText iftpdir;
	LinearLayout x;
	TextView loginErrorMsg;
	LinearLayout e;
	LinearLayout l1;
	LinearLayout  b;
    LinearLayout  c;
    LinearLayout  d;
	TextView txtserie;
	TextView txtvendedor;
    TextView txtcodenc;
	LinearLayout llperfil;
	LinearLayout l8;
    LinearLayout  l10;

	LinearLayout l6;
	LinearLayout l7;
	LinearLayout l9;
	LinearLayout param;
    LinearLayout param2;
    ImageButton btnDelete;
    private DatabaseHandler db;


    int edit= 0;
	int init = 0;
    JSONParser jParser;
    SimpleDateFormat data;

    /**
     * Fetches the licence for the typed company and this IMEI, then shows its status and sets the
     * config form up for the chosen connector.
     */
    class LoadModulos extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("A Carregar Modulos...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Reset first so that a missing or unreadable reply leaves 0, and none of the status
			// messages in onPostExecute are shown.
			successlic = 0;
			inputEmpresa = (EditText) findViewById(R.id.loginEmpresa);
			empresa = inputEmpresa.getText().toString();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", login_tag));
			params.add(new BasicNameValuePair("empresa",empresa));
			params.add(new BasicNameValuePair("imei",meuimei));
			Log.d("Imei: ", meuimei);
			Log.d("PID_EMPRESA: ", empresa);
			Log.d("PID do TAG: ", login_tag);

			// getting JSON Object
			json = null;
			json = jParser.makeHttpRequest(MainScreenActivity.url_licenca, "GET", params);
			// checking log for json response
			if(json!=null){
			Log.d("Licen\u00e7a: ", json.toString());
			if(json.has(TAG_SUCCESSLIC)){
				try{
					successlic = 0;
					successlic = json.getInt(TAG_SUCCESSLIC);
				} catch(JSONException e){
					e.printStackTrace();
				}
			if(json.has(TAG_LIC)){

				try{
					licarray = json.getJSONArray(TAG_LIC);
					if(licarray.length()!=0){
						System.out.println("existe");
						try{
							// The stored licence is cleared before the new entries are read; a
							// NullPointerException here is logged and the entries are still
							// processed.
							db.resetLic();
						}
						catch(NullPointerException e){
							e.printStackTrace();
						}
						// Each entry overwrites Modulos and licok, so only the last entry decides
						// the modules and the expiry state.
						for(int i = 0; i< licarray.length(); i++){
							JSONObject c = licarray.getJSONObject(i);
							Date valid = data.parse(c.getString("validade"));
							// Today is formatted and parsed back with the same pattern, so both
							// dates have the same precision before they are compared.
							String today = data.format(new Date());
							Date today2 = data.parse(today);
							Modulos = c.getString("modulos");
							// licok is set only when at least one entry is read; with an empty or
							// absent "val" array it keeps its earlier value.
							licok = "";
							// Expired only when the validity date is strictly before today; a
							// licence valid until today still counts as valid.
							if(valid.before(today2)){
								licok = "ko";
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();
			// The form is only reconfigured when init is 0.
			if(init==0){

				if (json!=null){

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Status codes: 1 means loaded, 2 means no licence yet, 3 means
							// registration mode, 4 means a wrong DB login.
							if(successlic==1 && licok==""){
								Toast.makeText(getApplicationContext(),"Modulos carregados com sucesso.",
										Toast.LENGTH_LONG).show();
							}
                            if(successlic==2){
                                x.setVisibility(View.GONE);
                                loginErrorMsg.setText("Terminal sem licen\u00e7a.\nVai ser criada licen\u00e7a com 30 Dias para este Imei: ");
                                loginErrorMsg.append(meuimei);
                                AppStatus.Mensagem(LoginActivity.this, loginErrorMsg.getText().toString() + "\n");
                            }
                            if(successlic==3){
                                x.setVisibility(View.GONE);
                                loginErrorMsg.setText("Est\u00e1 em modo de Registo");
                            }
                            if(successlic==4){
                                x.setVisibility(View.GONE);
                                loginErrorMsg.setText("Login DB errado");
                            }
							// Checked after the status codes, so the expiry text replaces any
							// message set above.
							if(licok == "ko"){
                                x.setVisibility(View.GONE);
								loginErrorMsg.setText("A licen\u00e7a deste Terminal expirou, contace o Distribuidor. \nImei: ");
								loginErrorMsg.append(meuimei);
							}

							}
						});
				} else {
					Toast.makeText(getApplicationContext(),"Conex\u00e3o ao servidor de valida\u00e7\u00e3o falhou",
							Toast.LENGTH_LONG).show();
				}
				Log.e("Modulos no Config", Modulos);
				// Runs after the request has finished, so it sees the updated Modulos.
				carrega();


				txtserie =(TextView)findViewById(R.id.txtserie);
				txtvendedor =(TextView)findViewById(R.id.txtvendedor);
				dbconnector = inputdbconnector.getText().toString();
				// The connector's prefix picks the field labels and hints; any other prefix gets
				// the generic Serie/Vendedor labels.
				if (dbconnector.startsWith("phc")){
					txtserie.setText("Ano");
					txtvendedor.setText("Utilizador");
                    inputUtilizador.setHint("Utilizador");
                    inputdbserie.setHint("");
				}
				else if (dbconnector.startsWith("eticadata")) {
					txtserie.setText("Exercicio");
					txtvendedor.setText("Vendedor");
				}
				else if (dbconnector.startsWith("3bc")) {
					txtserie.setText("Cod. Enc.");
					txtvendedor.setText("Utilizador");
                    inputUtilizador.setHint("Utilizador");
                    inputdbserie.setHint("EN0000");
                    inputdbcodorc.setHint("OR0000");
				}
				else{
					txtserie.setText("Serie");
					txtvendedor.setText("Vendedor");
				}

				txtcodenc = (TextView)findViewById(R.id.txtcodenc);
				LinearLayout cods = (LinearLayout)findViewById(R.id.linearLayoutcodenc);
				// 3bc connectors have no order-code row, so it is hidden and its label and hint
				// are blanked.
				if (dbconnector.startsWith("3bc")){
					cods.setVisibility(View.GONE);
					txtcodenc.setText("");
					inputdbcodenc.setHint("");
				}
				else{
					cods.setVisibility(View.VISIBLE);
					txtcodenc.setText("Cod Enc");
					inputdbcodenc.setHint("Cod. Enc.");
				}


				if (dbconnector.startsWith("3bc")) {
					l6.setVisibility(View.GONE);
					l7.setVisibility(View.GONE);
					l9.setVisibility(View.GONE);
                    TextView serie = (TextView) findViewById(R.id.txtserie);
                    serie.setVisibility(View.GONE);
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.GONE);

					// Default database and user for 3bc are filled in only when the fields are
					// empty, so typed values are kept.
					if(inputdbdatabase.getText().toString().trim().length() == 0){
						inputdbdatabase.setText("emp01_dados");
					}
					if(inputdbuser.getText().toString().trim().length() == 0){
						inputdbuser.setText("sa");
					}

				}
				else {
					l6.setVisibility(View.VISIBLE);
					l7.setVisibility(View.VISIBLE);
					l9.setVisibility(View.VISIBLE);
                    TextView serie = (TextView) findViewById(R.id.txtserie);
                    serie.setVisibility(View.VISIBLE);
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.VISIBLE);
					// Empty fields are set to an empty string here, so any 3bc defaults already in
					// them are left as they are.
					if(inputdbdatabase.getText().toString().trim().length() == 0){
						inputdbdatabase.setText("");
					}
					if(inputdbuser.getText().toString().trim().length() == 0){
						inputdbuser.setText("");
					}
				}

				// This makes l9 visible again, undoing the hiding above; only connectors starting
				// with "3bcsql" hide l6, l7, l9 and the series fields again below.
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
				e.setVisibility(View.VISIBLE);
				llperfil.setVisibility(View.VISIBLE);
				l8.setVisibility(View.VISIBLE);
				l9.setVisibility(View.VISIBLE);
				l10.setVisibility(View.VISIBLE);
				param.setVisibility(View.VISIBLE);
                param2.setVisibility(View.VISIBLE);
                x.setVisibility(View.GONE);
				if(dbconnector.startsWith("3bcsql")){
					l6.setVisibility(View.GONE);
					l7.setVisibility(View.GONE);
					l9.setVisibility(View.GONE);
                    TextView serie = (TextView) findViewById(R.id.txtserie);
                    serie.setVisibility(View.GONE);
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.GONE);

				}

				Log.e("Info", "A Carregar Config");
				// Fields are unlocked only in edit mode; the IVA checkboxes keep their current
				// state for 3bc connectors.
				if(edit>0){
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

					if(!inputdbconnector.getText().toString().startsWith("3bc")){
					chkivaempresa.setEnabled(true);
					chkivaencomenda.setEnabled(true);}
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
		 }
	}

}
