package com.daldadex.comgestonline;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a connector and restoring server-backed profiles. The static db* fields are
 * shared by every instance of this activity.
 */
public class LoginActivity extends ListActivity {
	String tempkey;
	
	public static String meuimei = "";
	public static String dbapi = "";
	public static String dbconnector = "";
	public static String dbprofile = "";
	public static String dbkey = "";
	public static String dbserie = "";
	
	// JSON Parser
	JSONParser jParser;

	
	private ProgressDialog pDialog;

	JSONArray ArrayPerfis = null;	
	/**
	 * Shared by all tasks below. Each request clears it to null first, so a failed request is
	 * never mistaken for the previous reply.
	 */
	JSONObject json;
	LinearLayout e;
	LinearLayout l6;
	LinearLayout l7;
	LinearLayout l9;

	TextView txtserie;
	TextView txtvendedor;
	TextView txtcodenc;

	AutoCompleteTextView inputdbconnector;
	EditText inputdbapi;
	EditText inputdbkey;
	EditText inputdbcodenc;
	EditText inputdbcodorc;
	EditText inputdbdatabase;
	EditText inputdbuser;
	EditText inputdbprofile;
	EditText inputUtilizador;
	EditText inputdbserie;

	ArrayList<String> Perfis;

	int success;
	private static String TAG_SUCCESS = "success";
	private static String TAG_LIC = "val";

	
	/**
	 * Applies the loaded backed-up profile to the form for the chosen connector
	 */
	class LoadPerfil extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			// No background work. onPostExecute acts on json left by an earlier request, and
			// dismisses a pDialog that an earlier task must already have created.
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (json != null)
			{
				
				String labelserie = "Serie";
				String labelvendedor = "Vendedor";
				txtserie = (TextView) findViewById(R.id.txtserie);
				txtvendedor = (TextView) findViewById(R.id.txtvendedor);
				dbconnector = inputdbconnector.getText().toString();
				
			    // Matches on prefix, so any connector name beginning with "phc", "eticadata" or
			    // "3bc" gets that layout. Other names keep the Serie/Vendedor labels.
			    if (dbconnector.startsWith("phc"))
			    {
			    	labelserie = "Ano";
			    	labelvendedor = "Utilizador";
			    	txtserie.setText(labelserie);
			    	txtvendedor.setText(labelvendedor);
			    	inputUtilizador.setHint("Utilizador");
			    	inputdbserie.setHint("");
			    }
			    else if (dbconnector.startsWith("eticadata"))
			    {
			    	labelserie = "Exercicio";
			    	labelvendedor = "Vendedor";
			    	txtserie.setText(labelserie);
					txtvendedor.setText(labelvendedor);			    		    			    	
			    }
			    else if (dbconnector.startsWith("3bc"))
			    {
			    	labelserie = "Cod. Enc.";
			    	labelvendedor = "Utilizador";
			    	txtserie.setText(labelserie);
			    	txtvendedor.setText(labelvendedor);
			    	inputUtilizador.setHint("Utilizador");
			    	inputdbserie.setHint("EN0000");
			    	inputdbcodorc.setHint("OR0000");
			    }
			    else 
			    {			    	
			    	txtserie.setText(labelserie);
					txtvendedor.setText(labelvendedor);
			    }
			    

				txtcodenc = (TextView) findViewById(R.id.txtcodenc);
				LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutcodenc);

				// The order-code row is only shown for connectors that are not 3bc.
				if (dbconnector.startsWith("3bc")) {
					ll.setVisibility(View.GONE);
					txtcodenc.setText("");
					inputdbcodenc.setHint("");
				} else {
					ll.setVisibility(View.VISIBLE);
					txtcodenc.setText("Cod Enc");
					inputdbcodenc.setHint("Cod. Enc.");
				}

				if (dbconnector.startsWith("3bc")) {
					
					l6.setVisibility(View.GONE);
					l7.setVisibility(View.GONE);
					l9.setVisibility(View.GONE);
					TextView tv = (TextView) findViewById(R.id.txtserie);
					tv.setVisibility(View.GONE);
					EditText tt = (EditText) findViewById(R.id.dbserie);
					tt.setVisibility(View.GONE);
					
					// Defaults fill only blank fields, including whitespace-only ones, so values
					// the user typed are kept.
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
					TextView tv = (TextView) findViewById(R.id.txtserie);
					tv.setVisibility(View.VISIBLE);
					EditText tt = (EditText) findViewById(R.id.dbserie);
					tt.setVisibility(View.VISIBLE);
					
					// For other connectors, a blank field is set to an empty string, which drops
					// whitespace-only input.
					if (inputdbdatabase.getText().toString().trim().length() == 0) {
						inputdbdatabase.setText("");
					}

					if (inputdbuser.getText().toString().trim().length() == 0) {
						inputdbuser.setText("");
					}	
					
				}

				Toast.makeText(getApplicationContext(),
						"Carregado perfil em Backup no Servidor",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Não existe este perfil em Backup no Servidor",
						Toast.LENGTH_LONG).show();
			}
		}

	}


	
	
	/**
	 * Gets the list of available profiles from the server
	 * */
	class GetPerfis extends AsyncTask<String, String, String> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("A receber perfis...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			inputdbprofile = (EditText) findViewById(R.id.dbprofile);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("imei", meuimei));
			json = null;

			json = jParser.makeHttpRequest(MainScreenActivity.url_profilelist, "GET",
					params);

			if (json != null) {
				// Reset before parsing. If "success" is missing or not a number, getInt throws and
				// success stays 0, which is reported as a connection failure.
				success = 0;
				
					try {
						
						success = json.getInt(TAG_SUCCESS);
						
						if (success == 1) {
							// Rebuilt only on success 1. Each entry reads "dbprofile |
							// Profile_autkey", for example "loja | K1" for dbprofile "loja" and
							// key "K1".
							Perfis = new ArrayList<String>();
							ArrayPerfis = json.getJSONArray("perfis");

							for (int i = 0; i < ArrayPerfis.length(); i++) {
								JSONObject c = ArrayPerfis.getJSONObject(i);
								String concat = "";
								concat = c.getString("dbprofile") + " | "
										+ c.getString("Profile_autkey");
								Perfis.add(concat);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			return null;
		}

		protected void onPostExecute(String result) {

			pDialog.dismiss();
			// success 2 means the server has no profiles for this device. A null reply, a missing
			// "success" key or any other code is reported as a connection failure.
			if (json != null && json.has("success") && success == 1)
			{
				alertSingleChoiceItems(Perfis, "listaperfis");			
			}
			else if (json != null && json.has("success") && success == 2)
			{				
				Toast.makeText(getApplicationContext(),"Não existem perfis em Backup no Servidor para este equipamento.",
						Toast.LENGTH_LONG).show();
			}
			else{
				
				Toast.makeText(getApplicationContext(),
						"Não consegui ligar ao servidor.",
						Toast.LENGTH_LONG).show();
				
			}
					
		}

	}	
	

	
	
	/**
	 * Gets the key of a selected profile
	 * */
	class GetPerfilID extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("A receber a chave...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				inputdbprofile = (EditText) findViewById(R.id.dbprofile);
				inputdbkey = (EditText) findViewById(R.id.dbkey);
				inputdbapi = (EditText) findViewById(R.id.dbapi);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("imei", meuimei));
				params.add(new BasicNameValuePair("dbprofile", inputdbprofile
						.getText().toString()));
				// getting JSON string from URL
				json = null;

				json = jParser.makeHttpRequest(MainScreenActivity.url_profilekey, "GET",
						params);

				if (json != null) {
					// This reply is recognised by "successp", not "success". Only the first
					// element of the "val" array is read.
					if (json.has("successp")) {
						JSONArray jArray = json.getJSONArray(TAG_LIC);
						final JSONObject client = jArray.getJSONObject(0);
						// tempkey is written on the UI thread, the same thread that reads it in
						// onPostExecute.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									tempkey = client.getString("Profile_autkey");																									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// Any non-null reply shows the key. If the reply lacked "successp", tempkey keeps
			// whatever value it held before.
			if (json != null) {
				AppStatus.Mensagem(LoginActivity.this, "Chave : " + tempkey);
			} else {
				Toast.makeText(getApplicationContext(),
						"Não existe este perfil em Backup no Servidor",
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
