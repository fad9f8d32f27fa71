/*
 * Edits or creates a document header identified by the pid extra, together with its lines, client
 * and technician. onCreate wires the views and picks the mode: an empty pid opens the form
 * editable with today's date, while an existing document stays locked until Editar is pressed.
 * LoadLinhasFobra fetches lines, technicians and, when online, clients from the server, fills the
 * list and both spinners, then starts LoadCabecDetails to fill the header fields. In offline mode
 * CarregaClientes fills the client spinner from the local database instead. SaveCabecDetails posts
 * the header, using the client code that MyAdapterCli records as the selected row is drawn.
 */
package com.daldadex.comgestonline;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListActivity, so getListView and setListAdapter act on the layout's list, which shows the
 * document lines.
 */
public class EditFobraActivity extends ListActivity {
/**
 * Code and name of the client currently selected in the client spinner. MyAdapterCli.getCustomView
 * writes them as rows are drawn; the save task and the lines screen read them.
 */
String codigocliente,nomecliente;
	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * One map per document line, keyed by the TAG_ constants. LoadLinhasFobra fills it on a
	 * background thread and binds it to the list in its onPostExecute.
	 */
	ArrayList<HashMap<String, String>> DetalhesFobra;
	/**
	 * Document id taken from the launching intent. An empty string means a new document: onCreate
	 * switches to create mode, and the save task closes the screen afterwards.
	 */
	String pid;
	/**
	 * Client filter text. It starts as the TAG_NAME extra and is replaced by the filter box on
	 * each Filtrar press; both the server request and the local client query read it.
	 */
	String pidcli="";
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	ImageButton btnFiltro;
	EditText txtdata; //data
	EditText txtcontacto; //cabcontacto
	EditText txtdadtot; //cabdadtot
	EditText txtequip; //cabequip
	EditText txtmarca; //cabmarca
	EditText txtmodelo; //cabmodelo
	EditText txtobs1; //cabobs1
	EditText txtserie; //cabserie
	EditText txtobs2; //cabobs2
	EditText txtkms; //cabkms
	EditText txtSumtot;
	EditText txttempo; //cabtempo
	EditText txtName;
	Button btnGravaObra;
	Button btnInsereLinhas;
	/**
	 * Mode flag: 0 means the header is locked and the main button reads Editar; 1 means the next
	 * press validates and saves.
	 */
	int edit;
	/**
	 * Holds client names from the server's Totallinhas array. ArrayCod and ArrayDes hold the
	 * trimmed code and name at the same index, so the three stay parallel.
	 */
	List<String> Totallinhas = new ArrayList<String>();
	/**
	 * Technician names from the server, bound to spinnertec after each load.
	 */
	List<String> tecnicos  = new ArrayList<String>();
	List<String> ArrayCod  = new ArrayList<String>();
	List<String> ArrayDes  = new ArrayList<String>();
	Spinner spinner;
	Spinner spinnertec;
	EditText txtFiltro;
	/**
	 * Parallel arrays indexed by spinner position. stringclicod backs the client adapter, so the
	 * selected item is a client code; stringclides supplies the second text of each row.
	 */
	String[] stringclicod;
	String[] stringclides;
	String[] stringcli;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DETALHES = "detobra";
	private static final String TAG_TECNICOS = "tecnicos";
	private static final String TAG_DETALHESCAB = "detobracab";
	private static final String TAG_PID = "pid";
	private static final String TAG_PIDLIN = "pidlin";
	private static final String TAG_REF= "ref";
	private static final String TAG_DCR= "dcr";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_PUNIT= "punit";
	private static final String TAG_LINTOT = "lintot";
	private static final String TAG_CLICOD = "clicod";
	private static final String TAG_NAME = "name";
	private static final String TAG_TOTALLINHAS= "Totallinhas";
	private static final String TAG_TECNICO= "tecnico";
	private static final String TAG_CABTEMPO= "cabtempo";
	private static final String TAG_CABCONTACTO= "cabcontacto";
	private static final String TAG_CABDADTOT= "cabdadtot";
	private static final String TAG_CABOBS1= "cabobs1";
	private static final String TAG_CABEQUIP= "cabequip";
	private static final String TAG_CABMARCA= "cabmarca";
	private static final String TAG_CABMODELO= "cabmodelo";
	private static final String TAG_CABSERIE= "cabserie";
	private static final String TAG_CABKMS= "cabkms";
	private static final String TAG_CABOBS2= "cabobs2";
	private static final String TAG_CABDATA= "cabdata";
	// JSON array currently being read from the server response
	JSONArray detalhes = null;
	String nomecli;
	String clicod;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_fobra);
		spinner = (Spinner) findViewById(R.id.spinfobracli);
		spinnertec = (Spinner) findViewById(R.id.spinfobratec);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		// Starts locked; the branch on pid further down may switch to edit mode.
		edit = 0;
		txtdata = (EditText) findViewById(R.id.fobradata);
		txtcontacto = (EditText) findViewById(R.id.fobratel);
		txtdadtot = (EditText) findViewById(R.id.fobratot);
		txtobs1 = (EditText) findViewById(R.id.fobraobs1);
		txtequip = (EditText) findViewById(R.id.fobraequip);
		txtmarca = (EditText) findViewById(R.id.fobramarca);
		txtmodelo = (EditText) findViewById(R.id.fobramodelo);
		txtserie = (EditText) findViewById(R.id.fobraserie);
		txtkms = (EditText) findViewById(R.id.fobrakms);
		txttempo = (EditText) findViewById(R.id.fobratempo);
		txtobs2 = (EditText) findViewById(R.id.fobraobs2);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		// Every header field, the filter box and its button begin disabled, and the filter is
		// hidden. Only the new-document branch turns the filter back on.
		txtdata.setEnabled(false);
		txtcontacto.setEnabled(false);
		txtdadtot.setEnabled(false);
		txtobs1.setEnabled(false);
		txtequip.setEnabled(false);
		txtmarca.setEnabled(false);
		txtmodelo.setEnabled(false);
		txtserie.setEnabled(false);
		txtkms.setEnabled(false);
		txttempo.setEnabled(false);
		txtobs2.setEnabled(false);
		btnFiltro.setEnabled(false);
		txtFiltro.setEnabled(false);
		btnFiltro.setVisibility(View.GONE);
		txtFiltro.setVisibility(View.GONE);

		// buttons
		btnGravaObra = (Button) findViewById(R.id.btnGravarfobra);
		btnInsereLinhas = (Button) findViewById(R.id.btnInserelinhas);
	
		// Botao editar
		btnGravaObra.setText("Editar");
		
		// Filtrar applies the typed text to the client list, either locally or through a fresh
		// server load.
		btnFiltro.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final EditText txtName = (EditText) findViewById(R.id.inputFiltro);

				// The typed text becomes pidcli, which both client loaders read.
				pidcli =txtName.getText().toString();
				
				
				// For a new document in offline mode the filter runs against the local client
				// table. Otherwise the whole server load runs again with the new pidcli.
				if (pid.length() == 0 && LoginActivity.dboffline.startsWith("1")) {CarregaClientes();}
				else{
				 	// Loading lines in Background Thread
					DetalhesFobra = null;
					// Replacing the list keeps the reload from appending the same lines a second
					// time.
					DetalhesFobra = new ArrayList<HashMap<String, String>>();
				new LoadLinhasFobra().execute();
				}
				 
				// Hides the soft keyboard through the window token of the currently focused view.
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}

		});	
		
		// create/Save button click event
		btnGravaObra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The client spinner returns the code string from stringclicod. The technician
				// spinner returns the technician name.
				String spinsel = spinner.getSelectedItem().toString();
				String spinsel2 = spinnertec.getSelectedItem().toString();
				String dtmvto = txtdata.getText().toString(); 
				
				// A press while in edit mode validates, starts the save and locks the fields
				// again. The date must be non-empty, and a client or technician selection starting
				// with Cliente or Tecnico counts as no choice. Each failure shows a toast and
				// returns before anything is sent.
				if(edit==1){	
					//validar data
					try{if(dtmvto.length()==0){Toast.makeText(getApplicationContext(),"Falta a data",Toast.LENGTH_LONG).show();return;}}
						catch (NullPointerException e){e.printStackTrace();}
					//validar cliente 
					try{if(spinsel.toString().startsWith("Cliente")){Toast.makeText(getApplicationContext(),"Escolha o Cliente",Toast.LENGTH_LONG).show();return;}}
					catch (NullPointerException e){e.printStackTrace();}
					//validar Tecnico
					try{if(spinsel2.toString().startsWith("Tecnico")){Toast.makeText(getApplicationContext(),"Escolha o Tecnico",Toast.LENGTH_LONG).show();return;}}
					catch (NullPointerException e){e.printStackTrace();}
					// gravar cabeçalho
					new SaveCabecDetails().execute();	
					
					// Locking does not clear the text, so the save task still reads the values
					// typed before the press.
					txtdata.setEnabled(false);
					txtcontacto.setEnabled(false);
					txtdadtot.setEnabled(false);
					txtobs1.setEnabled(false);
					txtequip.setEnabled(false);
					txtmarca.setEnabled(false);
					txtmodelo.setEnabled(false);
					txtserie.setEnabled(false);
					txtkms.setEnabled(false);
					txttempo.setEnabled(false);
					txtobs2.setEnabled(false);
					btnGravaObra.setText("Editar");
					btnFiltro.setEnabled(false);
					txtFiltro.setEnabled(false);
					btnFiltro.setVisibility(View.GONE);
					txtFiltro.setVisibility(View.GONE);
					
				}
				else{
					// The first press unlocks the editable header fields. For an existing
					// document, date, total and the first observations field stay locked.
					edit=1;
					txtcontacto.setEnabled(true);
					txtequip.setEnabled(true);
					txtmarca.setEnabled(true);
					txtmodelo.setEnabled(true);
					txtserie.setEnabled(true);
					txtkms.setEnabled(true);
					txttempo.setEnabled(true);
					txtobs2.setEnabled(true);
					btnGravaObra.setText("Gravar");	
					
				}
			}

		});
		
		// Opens the lines screen for this document, passing the id and the selected client.
		btnInsereLinhas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("pid enviado do edit:", pid);
				// pedir ao servidor os seguintes detalhes 
				Intent i = new Intent(getApplicationContext(), EditDetalhesFobraActivity.class);
				// Passando o ID do doc para o edit
				i.putExtra(TAG_PID, pid);
				// nomecliente and codigocliente hold whatever the client adapter last recorded as
				// selected.
				i.putExtra("nomecli",  nomecliente);
				i.putExtra("clicod",  codigocliente);
				// starting new activity and expecting some response back
				startActivityForResult(i, 100);
				
				// This screen closes right after launching the lines screen.
				finish();// fecha esta atividade
			}

		});
		// Hashmap for ListView
		DetalhesFobra = new ArrayList<HashMap<String, String>>();

		Intent intent=getIntent();
		// pid and pidcli come only from the launching intent; they are read after the listeners
		// are set, but none of those listeners runs before onCreate returns.
		pid = intent.getStringExtra(TAG_PID);
		pidcli = intent.getStringExtra(TAG_NAME);
		
		System.out.println(pidcli );
		System.out.println(pid );
		Log.d("pid recebido no editfobra:", pid);
		// An empty pid means a new document. Every header field except the total is unlocked, and
		// Inserir linhas stays off, since the lines screen would receive an empty pid. The filter
		// is shown and the date is prefilled.
		if (pid.length() == 0) {
			edit=1;
			txtdata.setEnabled(true);
			txtcontacto.setEnabled(true);
			txtobs1.setEnabled(true);
			txtequip.setEnabled(true);
			txtmarca.setEnabled(true);
			txtmodelo.setEnabled(true);
			txtserie.setEnabled(true);
			txtkms.setEnabled(true);
			txttempo.setEnabled(true);
			txtobs2.setEnabled(true);
			btnInsereLinhas.setEnabled(false);
			btnGravaObra.setText("Gravar");	
			btnFiltro.setEnabled(true);
			txtFiltro.setEnabled(true);
			btnFiltro.setVisibility(View.VISIBLE);
			txtFiltro.setVisibility(View.VISIBLE);;
			// Both branches run LoadLinhasFobra. Offline mode first fills the client spinner from
			// the local database.
			if (LoginActivity.dboffline.startsWith("1")){
			CarregaClientes();
			new LoadLinhasFobra().execute(); // Carrega 
			}else
			{new LoadLinhasFobra().execute(); // Carrega
			}
			// Formatar data e hora
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			// The pattern yyyy-MM-dd gives a four-digit year, then a zero-padded month and day, in
			// the device's default time zone.
			String datapre = dateFormat.format(date);
			txtdata.setText(datapre);
			
			
		} else if (LoginActivity.dboffline.startsWith("1")){
			CarregaClientes();
			new LoadLinhasFobra().execute();
		} else {
			Log.d("pid recebido no editfobra diferente de 0 :", pid);
			new LoadLinhasFobra().execute();
		}


		// Get listview
		ListView lv = getListView();  
		// Fast scroll adds a draggable thumb for long line lists.
		lv.setFastScrollEnabled(true);
				
		
	}
	
	/**
	 * Fills the client spinner from the local database, filtered by pidcli and the login profile,
	 * and returns the matching client names.
	 */
	private List<String> CarregaClientes(){
		
		
		System.out.println(pidcli);
		// escape quotes so the profile and filter text cannot break out of the SQL literals
		String filtro = pidcli == null ? null : pidcli.replace("'", "''");
		String perfil = LoginActivity.dbprofile == null ? null : LoginActivity.dbprofile.replace("'", "''");
		//apenas mostro parte da lista de clientes que contenham esse valor
		DatabaseHandler.myquery = "dbprofile LIKE '" +  perfil + "' and (name LIKE '%" +  filtro + "%' or ncom LIKE '%" + filtro + "%' or pidcli LIKE '" +  filtro + "')  ";
		// The filter is stored in the static DatabaseHandler.myquery before these two lookups.
		// With profile P1 and filter ab it reads dbprofile LIKE 'P1' and (name LIKE '%ab%' or ncom
		// LIKE '%ab%' or pidcli LIKE 'ab'). A null pidcli is concatenated as the text null.
		List<String> lables = db.getTagClientes(1);
		List<String> lablescod = db.getTagCodClientes(1);
		Log.d("CS",lables.toString());
		Log.d("CScod",lablescod.toString());
		// With no match, the previous spinner adapter and arrays stay as they were and the empty
		// list is returned.
		if(lables.size()==0){return lables;}
		stringclides = lables.toArray(new String[] {});
		stringclicod = lablescod.toArray(new String[] {});
		// The adapter gets the code array as its items. Names are looked up by the same position
		// in stringclides, so both lists must have equal length and order.
		spinner.setAdapter(new MyAdapterCli(EditFobraActivity.this, R.layout.spinner2rows1image, stringclicod));
		
		return lables;
	
			
	}
	
	
	/**
	 * Two-line spinner row showing client code and name. It is used both for the closed spinner
	 * and for its dropdown.
	 */
	public class MyAdapterCli extends ArrayAdapter<String>{

		public MyAdapterCli(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}  


		/**
		 * The dropdown rows use the same layout as the closed spinner.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}


		/**
		 * The closed spinner shows the same code-and-name row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Builds a row from the two parallel arrays by position. As a side effect, when the row is
		 * the spinner's selected position, it records that client's code and name into
		 * codigocliente and nomecliente.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.spinner2rows1image, parent, false);
			TextView label = (TextView)row.findViewById(R.id.ref);
			label.setText(stringclicod[position]);
			// The selection is captured only when the selected row is drawn. Until the spinner
			// renders, codigocliente keeps its previous value.
			if (position == spinner.getSelectedItemPosition()) {codigocliente= stringclicod[position];}

			TextView label2 = (TextView)row.findViewById(R.id.descricao);
			label2.setText(stringclides[position]);
			if (position == spinner.getSelectedItemPosition()) {nomecliente= stringclides[position];}
			
			ImageView icon = (ImageView)row.findViewById(R.id.image);
			icon.setImageResource(R.drawable.ic_action_about);

			return row;
		}
	}
	
	
	/**
	 * Background load of lines, technicians and clients from one server response, followed by the
	 * header load.
	 */
	class LoadLinhasFobra extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is a single shared field. Each task overwrites it in onPreExecute and
			// dismisses it in onPostExecute.
			pDialog = new ProgressDialog(EditFobraActivity.this);
			pDialog.setMessage("A Carregar Listas...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the lines, technicians and clients from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			Log.d("pid vai do editfobra:", pid);
			// Sends the client filter, document id and connection settings held in LoginActivity
			// as GET parameters.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pidcli", pidcli));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_all_editdetalhesfobra, "GET",
					params);
			
			// Check your log cat for JSON response
			Log.d("Detalhes da Folha Obra para editar: ", json.toString());

			// Three separate try blocks each check success, so a missing array skips only that
			// part. For example, no tecnicos array still leaves the lines and clients loaded.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Only a success value of 1 adds lines; any other value leaves DetalhesFobra as it
				// was.
				if (success == 1) {
					// Getting Array of lines
					detalhes = json.getJSONArray(TAG_DETALHES);

					// looping through all lines
					for (int i = 0; i < detalhes.length(); i++) {
						// Each line object must carry all seven keys; a missing key throws and
						// ends the loop, keeping the lines added so far.
						JSONObject c = detalhes.getJSONObject(i);
						// Storing each json item in variable
						String pid2 = c.getString(TAG_PID);
						String pidlin = c.getString(TAG_PIDLIN);
						String ref = c.getString(TAG_REF);
						String dcr = c.getString(TAG_DCR);
						String qnt = c.getString(TAG_QNT);
						String pvp = c.getString(TAG_PUNIT);
						String lintot = c.getString(TAG_LINTOT);

						// creating new HashMap
						HashMap<String, String> map2 = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map2.put(TAG_PID, pid2);
						map2.put(TAG_PIDLIN, pidlin);
						map2.put(TAG_REF, ref);
						map2.put(TAG_DCR, dcr);
						map2.put(TAG_QNT, qnt);
						map2.put(TAG_PUNIT, pvp);
						map2.put(TAG_LINTOT, lintot);

						// adding HashList to ArrayList
						DetalhesFobra.add(map2);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//buscar tecnicos
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// The same response also carries the technician names; detalhes is reused as the
				// holder for each array.
				if (success == 1) {
					// Tecnicos
					detalhes=null;
					detalhes = json.getJSONArray(TAG_TECNICOS);

					for (int i = 0; i < detalhes.length(); i++) {
						JSONObject c = detalhes.getJSONObject(i);
						String tecnico = c.getString(TAG_TECNICO);
						
						
						tecnicos.add(tecnico);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			//buscar Totallinhas
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// The Totallinhas array carries clients as name and clicod pairs.
				if (success == 1) {
					// Getting Array of clients
					detalhes = null;
					detalhes = json.getJSONArray(TAG_TOTALLINHAS);

					for (int i = 0; i < detalhes.length(); i++) {
						JSONObject c = detalhes.getJSONObject(i);
						 nomecli = c.getString(TAG_NAME);
						 clicod = c.getString(TAG_CLICOD);
						 
						Totallinhas.add(nomecli);
						
						 // Trimmed copies feed the spinner arrays, while Totallinhas keeps the
						 // untrimmed name.
						 String des = nomecli.trim();
						 String cod = clicod.trim();

							ArrayCod.add(cod);
							ArrayDes.add(des);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and fill the spinners and list
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all data
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// onPostExecute already runs on the UI thread, so this block runs straight away.
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					if (LoginActivity.dboffline.startsWith("0"))
					{
						// Server clients fill the spinner only when dboffline starts with 0;
						// offline mode keeps what CarregaClientes set.
						stringclicod = ArrayCod
								.toArray(new String[] {});
						stringclides = ArrayDes
								.toArray(new String[] {});
						stringcli = Totallinhas.toArray(new String[] {});
						// create an ArrayAdapter from the String Array
						spinner.setAdapter(new MyAdapterCli(EditFobraActivity.this, R.layout.spinner2rows1image, stringclicod));
						// Fresh lists mean a later load starts the parallel arrays from empty.
						ArrayCod = new ArrayList<String>();
						ArrayDes = new ArrayList<String>();
						Totallinhas = new ArrayList<String>();
					}
					// create an ArrayAdapter from the String Array de tecnicos
											ArrayAdapter<String> dataAdaptertec = new ArrayAdapter<String>(
							EditFobraActivity.this,
							R.layout.spinner,
							tecnicos);
					
					// attaching data adapter to spinner
					spinnertec.setAdapter(dataAdaptertec);
											
					// Reset again outside the branch, so offline loads do not keep server client
					// names either.
					Totallinhas = new ArrayList<String>();
					
					
					// Maps each line's id, reference, description, quantity, unit price and total
					// to the matching views in list_detalhe_documentos.
					ListAdapter2Cor adapter2 = new ListAdapter2Cor(
							EditFobraActivity.this, DetalhesFobra,
							R.layout.list_detalhe_documentos, new String[] {TAG_PID,TAG_REF,TAG_DCR,TAG_QNT,TAG_PUNIT,TAG_LINTOT}, new int[] {
									R.id.pid, R.id.ref, R.id.dcr,
									R.id.qnt, R.id.punit, R.id.lintot });
					// updating listview
					setListAdapter(adapter2);
					
					// The header load is chained here, so it starts only after lines and spinners
					// are in place.
					new LoadCabecDetails().execute(); // Carrega os detalhes
				}
			});

		}
	}	
	
	/**
	 * Background Async Task to Load the header by making HTTP Request
	 * */
	class LoadCabecDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Unlike the lines load, this dialog can be cancelled with back.
			super.onPreExecute();
			pDialog = new ProgressDialog(EditFobraActivity.this);
			pDialog.setMessage("A Carregar Cab..."); // Processar os dados...
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting the header from url
		 * */
		protected String doInBackground(String... args) {
			// A single try around the request: a JSON error anywhere leaves every header field
			// unchanged.
			try {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
				// getting header details by making HTTP request
				// Note that header details url will use GET request
				JSONObject json = new JSONParser().makeHttpRequest(MainScreenActivity.url_cabecfobra_detalhes, "GET", params);

				// check your log for json response
				Log.d("Cabeçalho da Fobra Details", json.toString());

				// json success tag
				int success = json.getInt(TAG_SUCCESS);
				// Only the first object of detobracab is used as the header.
				if (success == 1) {
					// successfully received header details
					JSONArray productObjj = json.getJSONArray(TAG_DETALHESCAB); // JSON
																			// Array

					// get first header object from JSON Array
					final JSONObject product = productObjj.getJSONObject(0);

					// display header data in EditText
					runOnUiThread(new Runnable() {
						public void run() {
							// Looks the views up again by id; they resolve to the same widgets
							// bound in onCreate.
							txtdata = (EditText) findViewById(R.id.fobradata);
							txtcontacto = (EditText) findViewById(R.id.fobratel);
							txtdadtot = (EditText) findViewById(R.id.fobratot);
							txtobs1 = (EditText) findViewById(R.id.fobraobs1);
							txtequip = (EditText) findViewById(R.id.fobraequip);
							txtmarca = (EditText) findViewById(R.id.fobramarca);
							txtmodelo = (EditText) findViewById(R.id.fobramodelo);
							txtserie = (EditText) findViewById(R.id.fobraserie);
							txtkms = (EditText) findViewById(R.id.fobrakms);
							txttempo = (EditText) findViewById(R.id.fobratempo);
							txtobs2 = (EditText) findViewById(R.id.fobraobs2);
						
							// Each field sits in its own try, so a missing key leaves only that
							// field as it was.
							try {
								txtdata.setText(product.getString(TAG_CABDATA));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								txtcontacto.setText(product.getString(TAG_CABCONTACTO));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								txtdadtot.setText(product.getString(TAG_CABDADTOT));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							

							try {
								txtobs1.setText(product.getString(TAG_CABOBS1));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								txtequip.setText(product.getString(TAG_CABEQUIP));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								txtmarca.setText(product.getString(TAG_CABMARCA));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								txtmodelo.setText(product.getString(TAG_CABMODELO));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								txtserie.setText(product.getString(TAG_CABSERIE));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								txtkms.setText(product.getString(TAG_CABKMS));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								txttempo.setText(product.getString(TAG_CABTEMPO));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								txtobs2.setText(product.getString(TAG_CABOBS2));
							} catch (JSONException e) {
								e.printStackTrace();
							}						
							
						}

					});

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Only closes the dialog; the fields were already filled from doInBackground through
		 * runOnUiThread.
		 */
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();
			
			
			
		}
	}


	/**
	 * Background Async Task to Save  by making HTTP Request
	 * */
	class SaveCabecDetails extends AsyncTask<String, String, String> {
		/**
		 * Set only when the server answers success 1; onPostExecute shows the error toast when it
		 * stays false.
		 */
		boolean gravado = false;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditFobraActivity.this);
			pDialog.setMessage("Actualizando Folha Obra ..."); // Actualizar os dados no servidor
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Saving header
		 * */
		protected String doInBackground(String... args) {

			// getting updated data from EditTexts
			final String data = txtdata.getText().toString(); 
			// The values are read from the EditTexts at the moment the task runs.
			final String contacto = txtcontacto.getText().toString(); 
			final String equip = txtequip.getText().toString(); 
			final String marca = txtmarca.getText().toString(); 
			final String modelo = txtmodelo.getText().toString(); 
			final String serie = txtserie.getText().toString(); 
			final String kms = txtkms.getText().toString(); 
			final String tempo = txttempo.getText().toString(); 
			final String obs2 = txtobs2.getText().toString(); 
			final String outrasobs = txtobs1.getText().toString(); 
		
			// spinsel is the client code, since the spinner items come from stringclicod. It is
			// sent under TAG_NAME, while codigocliente goes under TAG_CLICOD.
			final String spinsel = spinner.getSelectedItem().toString();
			final String spinsel2 = spinnertec.getSelectedItem().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			
			// The pid value is copied into the parameter list here, before the intent is read
			// again below.
			params.add(new BasicNameValuePair(TAG_PID, pid));
			
			params.add(new BasicNameValuePair(TAG_CABCONTACTO, contacto));

			
			params.add(new BasicNameValuePair(TAG_CABEQUIP, equip));

			
			params.add(new BasicNameValuePair(TAG_CABMARCA, marca));

			
			params.add(new BasicNameValuePair(TAG_CABMODELO, modelo));

			params.add(new BasicNameValuePair(TAG_CABSERIE, serie));
			
			params.add(new BasicNameValuePair(TAG_CABKMS, kms));
			
			params.add(new BasicNameValuePair(TAG_CABTEMPO, tempo));
			
			params.add(new BasicNameValuePair(TAG_CABOBS2, obs2));
			
			params.add(new BasicNameValuePair(TAG_CABOBS1, outrasobs));

			params.add(new BasicNameValuePair(TAG_CABDATA, data));

			params.add(new BasicNameValuePair(TAG_NAME, spinsel));
			
			// codigocliente depends on MyAdapterCli having drawn the selected row.
			params.add(new BasicNameValuePair(TAG_CLICOD, codigocliente));
			
			params.add(new BasicNameValuePair(TAG_TECNICO, spinsel2));
			
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			
			//Pego no pid no Intent que vem de Detalhes para o caso do botao gravar
			Intent i = getIntent();
			// Reassigning pid from the intent does not change the parameters already built. It
			// restores the id that onPostExecute checks to decide whether to finish.
			pid = i.getStringExtra(TAG_PID);
			Log.d("pid is for update:", pid);
			Log.d("name is for update:", contacto);
			Log.d("pid is for update:", equip);
			Log.d("name is for update:", marca);
			Log.d("pid is for update:", modelo);
			Log.d("name is for update:", serie);
			Log.d("nome is for update:",spinsel);
			Log.d("tecnico is for update:",spinsel2);
			
			// sending modified data through http request
			// Notice that update url accepts POST method
			JSONObject json = new JSONParser().makeHttpRequest(MainScreenActivity.url_update_fobra, "POST",
					params);
			try {
				// check json success tag
				int success = json.getInt(TAG_SUCCESS);
				
				// Result code 100 with the original intent tells the caller the document was
				// updated.
				if (success == 1) {
					// successfully updated
					// send result code 100 to notify about the update
					setResult(100, getIntent());
					gravado = true;
					
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog once updated
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once updated
			pDialog.dismiss();
			// Any answer other than success 1, including a JSON error, shows this toast.
			if (!gravado){Toast.makeText(getApplicationContext(),"Erro ao gravar a Folha Obra",Toast.LENGTH_LONG).show();}
			// An empty pid means a new document was created, so the screen closes; an existing
			// document stays open.
			if (pid.length()==0){ finish();}//se for um registo novo termina aqui
		}
	}

	/**
	 * Background Async Task to Delete the Folha obra
	 * */
	class DeleteFobra extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditFobraActivity.this);
			pDialog.setMessage("Apagando Folha obra...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting Folha obra
		 * */
		protected String doInBackground(String... args) {

			// Check for success tag
			int success;
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// The document id and the LoginActivity connection settings are the only
				// parameters.
				params.add(new BasicNameValuePair(TAG_PID, pid));
				params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
				params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
				params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
				params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
				params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));

				// deleting by making HTTP request
				JSONObject json = new JSONParser().makeHttpRequest(
						MainScreenActivity.url_delete_fobra, "POST", params);

				// check your log for json response
				Log.d("Delete client", json.toString());

				// json success tag
				success = json.getInt(TAG_SUCCESS);
				// On success 1 it sets result code 100 and calls finish from the background
				// thread. The dialog is still dismissed in onPostExecute.
				if (success == 1) {
					// successfully deleted
					// notify previous activity by sending code 100
					Intent i = getIntent();
					setResult(100, i);
					finish();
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
			// dismiss the dialog once deleted
			pDialog.dismiss();

		}

	}

	


}
