/*
 * Collects a new client's details from a form and sends them, together with the company and
 * database settings stored in LoginActivity, to the create-client URL in a POST request made
 * through JSONParser. The Save button and the action-bar save item run the same required-field
 * check. Only the action-bar path asks for confirmation before starting CreateNewClient. The task
 * copies the field text on the UI thread, sends the request in the background and records the
 * outcome in guardado. onPostExecute then reads guardado and either opens the client list and
 * closes this screen, or shows a failure toast.
 */
package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for creating a new Client
 */
public class NewClientActivity extends Activity {

	// Progress Dialog
	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// JSON response tags
	private static final String TAG_SUCCESS = "success";
	
	EditText inputName;
	EditText inputNcom;
	EditText inputMorada;
	EditText inputLocalidade;
	EditText inputCodpostal;
	EditText inputPais;
	EditText inputNif;
	EditText inputTelefone;
	EditText inputFax;
	EditText inputTelemovel;
	EditText inputEmail;
	
	/**
	 * Outcome of the last request, written by doInBackground (1 for success, 0 for failure) and
	 * read by onPostExecute. A JSONException leaves it unchanged, so onPostExecute acts on the
	 * previous value, or on 0 for the first run.
	 */
	int guardado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_client);
		
		inputName = (EditText) findViewById(R.id.inputName);
		inputNcom = (EditText) findViewById(R.id.inputNcom);
		inputMorada = (EditText) findViewById(R.id.inputMorada);
		inputLocalidade = (EditText) findViewById(R.id.inputLocalidade);
		inputCodpostal = (EditText) findViewById(R.id.inputCodpostal);
		inputPais = (EditText) findViewById(R.id.inputPais);
		inputNif = (EditText) findViewById(R.id.inputNif);
		inputTelefone = (EditText) findViewById(R.id.inputTelefone);
		inputFax = (EditText) findViewById(R.id.inputFax);
		inputTelemovel = (EditText) findViewById(R.id.inputTelemovel);
		inputEmail = (EditText) findViewById(R.id.inputEmail);
		
		Button btnGuardar = (Button) findViewById(R.id.btnSavecli);
		Button btnCancelar = (Button) findViewById(R.id.btnVoltar);
		
		// save button click event
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Name, Morada, Localidade, Codigo Postal and NIF are required; the other six
					// fields may be empty. For example, name "Ana" with an empty NIF shows the
					// toast and sends no request.
					if(inputName.getText().toString().length()<1||inputMorada.getText().toString().length()<1||inputLocalidade.getText().toString().length()<1||inputCodpostal.getText().toString().length()<1||inputNif.getText().toString().length()<1){
						Toast.makeText(getApplicationContext(), "Insira os dados em falta : Nome, Morad, Localidade, Codigo Postal, Nif.",Toast.LENGTH_LONG).show();
						return;
					}
				}catch(NullPointerException e)
				{
					// If any view is null, the check is abandoned here and the task below still
					// starts.
					e.printStackTrace();		
				}
				// creating new client in background thread
				new CreateNewClient().execute();			
			}
		});
		
		// Opens the client list and finishes this activity, so Back does not return to the
		// half-filled form.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// view clients
				Intent i = new Intent(getApplicationContext(), AllClientsActivity.class);
				startActivity(i);
				finish();
			}
		});
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_ficha, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Only closes this screen, without starting the client list as the Cancel button does.
		case R.id.action_voltar:
			finish();
			return true;
		case R.id.action_guardar:
			// guardar cliente
			try{
				if(inputName.getText().toString().length()<1||inputMorada.getText().toString().length()<1||inputLocalidade.getText().toString().length()<1||inputCodpostal.getText().toString().length()<1||inputNif.getText().toString().length()<1){
					Toast.makeText(getApplicationContext(), "Insira os dados em falta : Nome, Morad, Localidade, Codigo Postal, Nif.",Toast.LENGTH_LONG).show();
					// On a failed check, returns before any dialog is built, so nothing is sent.
					return false;
				}
			}catch(NullPointerException e)
			{
				e.printStackTrace();		
			}
			// Asks for confirmation first. "Não" only dismisses the dialog; "Sim" starts the same
			// task the Save button uses.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Gravar?");
			alertDialog.setMessage("Deseja mesmo Gravar?");
			alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new CreateNewClient().execute();
				}
			});
			alertDialog.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Background Async Task to Create new client
	 * */
	class CreateNewClient extends AsyncTask<String, String, String> {

		/**
		 * Snapshot of the form taken in onPreExecute, so doInBackground never touches the views.
		 */
		private String name, ncom, morada, localidade, codpostal, pais, nif, telefone, fax, telemovel, email;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read here because onPreExecute runs on the UI thread, where the EditText views may
			// be accessed, before doInBackground starts on a worker thread.
			name = inputName.getText().toString();
			ncom = inputNcom.getText().toString();
			morada = inputMorada.getText().toString();
			localidade = inputLocalidade.getText().toString();
			codpostal = inputCodpostal.getText().toString();
			pais = inputPais.getText().toString();
			nif = inputNif.getText().toString();
			telefone = inputTelefone.getText().toString();
			fax = inputFax.getText().toString();
			telemovel = inputTelemovel.getText().toString();
			email = inputEmail.getText().toString();
			pDialog = new ProgressDialog(NewClientActivity.this);
			pDialog.setMessage("Criando Cliente..");
			pDialog.setIndeterminate(false);
			// Cancelling the dialog only hides it; the request keeps running and onPostExecute
			// still acts on the result.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Creating client
		 * */
		protected String doInBackground(String... args) {
			
			// field values are read on the UI thread in onPreExecute

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("ncom", ncom));
			params.add(new BasicNameValuePair("morada", morada));
			params.add(new BasicNameValuePair("localidade", localidade));
			params.add(new BasicNameValuePair("codpostal", codpostal));
			params.add(new BasicNameValuePair("pais", pais));
			params.add(new BasicNameValuePair("nif", nif));
			params.add(new BasicNameValuePair("telefone", telefone));
			params.add(new BasicNameValuePair("fax", fax));
			params.add(new BasicNameValuePair("telemovel", telemovel));
			params.add(new BasicNameValuePair("email", email));
			// The company and the database server, user, password and name come from static fields
			// on LoginActivity. This means a login must have set them before this screen is used.
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa ));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass ));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

			// sending client data through http POST request
			JSONObject json = jsonParser.makeHttpRequest(
					MainScreenActivity.url_create_client, "POST", params);

			// check json success tag
			try {
				Log.d("Create Response", json.toString());
				int success = json.getInt(TAG_SUCCESS);

				// Only a success value of exactly 1 counts as created; 0 or any other number is
				// treated as a failure.
				if (success == 1) {
					// successfully created
					
					guardado = 1;
				} else {
					// failed to create client
					guardado = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once the request is done
			pDialog.dismiss();
			// On success, shows the client list and finishes this activity so the saved form is
			// not left on the back stack.
			if(guardado==1)
			{
				// Cliente criado com sucesso, lancar activitie e capturar lista desse cliente.
				Intent i = new Intent(getApplicationContext(), AllClientsActivity.class);
				startActivity(i);
				finish();
			}
			// On failure, the form stays open with its values, so the user can correct them and
			// save again.
			if(guardado==0)
			{
				try {
				Toast.makeText(getApplicationContext(),"O Cliente nao Consegue ser criado",Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
