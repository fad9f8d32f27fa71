/*
 * Lists a salesperson's orders for one document type and lets the user open an order's details.
 * The first load, LoadTpDocumentosSQL, fills the document-type spinner. Picking a type, the
 * "todas"/pending radio buttons and the filter button each start LoadAllDocumentosSQL, which
 * rebuilds the list. Every order query reads the shared fields pid, pident and estado together
 * with the spinner's current selection, so those fields must be set before a task is started. When
 * the details screen returns result code 100, the activity restarts itself so that both loads run
 * again.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncomendasPendentesActivity extends AppCompatActivity
{
	/**
	 * Shared by both load tasks: each onPreExecute puts a new dialog here, and each onPostExecute
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ENCOMENDAS = "encomendas";
	private static final String TAG_PID = "pid";
	private static final String TAG_DATE = "date";
	private static final String TAG_NAME = "name";
	private static final String TAG_TOT = "tot";
	private static final String TAG_MRG = "mrg";
	private static final String TAG_NUM = "num";

	JSONObject json;


	Spinner documentos;
	ImageButton btnFiltro;
	Button btnNewEncomenda;
	ImageButton btnEsconde;
	LinearLayout l1, tpdoc;

	EditText txtFiltro;
	RadioGroup radioGroup;
	RadioButton todas;
	RadioButton pendentes;

	int success;
	String mrg;
	String num;
	String pid;
	String pident;
	/**
	 * Status passed to both queries and to the details screen: "PEN" limits them to pending
	 * orders, and the empty string set by the "todas" button removes that limit.
	 */
	String estado = "PEN"; //pendentes
	protected PowerManager.WakeLock mWakeLock;

	JSONParser jParser = new JSONParser();
	/**
	 * Rows for the ListView. LoadAllDocumentosSQL replaces the whole list with the query result,
	 * and onPostExecute binds the new list to a new adapter.
	 */
	ArrayList<HashMap<String, String>> jVendas;

	/**
	 * Document types shown in the spinner. The spinner's selected entry becomes the dcr argument
	 * of the order query.
	 */
	List<String> ArrayDoc = new ArrayList<String>();
	JSONArray jencomendas = null;

	TextView Mrg;

	ListView lv;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_documentos);

		// Lifts StrictMode's thread checks for the main thread, so work done on it, such as the
		// isServerAvailable checks in the listeners, is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Fixes the orientation to the one the screen has now, so turning the device later does
		// not trigger an orientation change while a load is running.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}
		else{
			// In landscape, a display rotation of ROTATION_90 maps to normal landscape. Any other
			// rotation, for example ROTATION_270, maps to reverse landscape.
			if(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(). getRotation() == Surface.ROTATION_90)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}



		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitle(getString(R.string.listaencpendentes));

		setSupportActionBar(toolbar);

		getString(R.string.app_name).startsWith("3bc");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		/*Toolbar*/

		l1 = (LinearLayout) findViewById(R.id.l1);
		// The filter bar starts hidden. The search menu item shows it, and btnEsconde hides it
		// again.
		l1.setVisibility(LinearLayout.GONE);
		lv = (ListView) findViewById(R.id.list);

		Intent i = getIntent();
		// getting product id (pid) from intent
		pid = i.getStringExtra(TAG_PID);
		// pid and pident from the intent are the first two arguments of both SqlHandler queries
		// until the filter button replaces pid.
		pident = i.getStringExtra("PIDENT");
		Log.d("pid nas vendas:", pid);


		documentos = (Spinner) findViewById(R.id.inputdocumento);
		documentos.setVisibility(View.VISIBLE);

		tpdoc = (LinearLayout) findViewById(R.id.laytpdoc);
		tpdoc.setVisibility(View.VISIBLE);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setVisibility(View.VISIBLE);



		radioGroup.setOnCheckedChangeListener
				(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Each button first sets estado and then starts the reload, because the
						// background task reads estado when it runs. If the server check fails,
						// only a message is shown and the current list stays.
						if(checkedId == R.id.todas)
						{
							//verifica acesso ao servidor
							String status = AppStatus.getInstance(EncomendasPendentesActivity.this).isServerAvailable()? "true" : "false";
							estado = "";
							if (status.equals("true"))
							{
								new LoadAllDocumentosSQL().execute();
							}
							else
							{
								AppStatus.Mensagem(EncomendasPendentesActivity.this, "Equipamento sem acesso ao Servidor.");
							}

						}
						else
						{

							//verifica acesso ao servidor
							String status = AppStatus.getInstance(EncomendasPendentesActivity.this).isServerAvailable()? "true" : "false";
							estado = "PEN";
							if (status.equals("true"))
							{
								new LoadAllDocumentosSQL().execute();
							}
							else
							{
								AppStatus.Mensagem(EncomendasPendentesActivity.this, "Equipamento sem acesso ao Servidor.");
							}

						}
					}
				});



		txtFiltro = (EditText) findViewById(R.id.inputFiltro);

		// Every editor action is consumed. Only an Enter key-down event with non-empty text starts
		// a search. IME actions that arrive without a KeyEvent do nothing.
		txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						//validar para nao vazio
						if(txtFiltro.getText().toString().length()==0){
							Toast toast = Toast.makeText(getApplicationContext(), "Indique codigo de pesquisa", Toast.LENGTH_LONG);
							toast.show();
						}else{

							// btnFiltro is assigned further down in onCreate. This listener can
							// only fire after onCreate has finished, so the field is set by then.
							btnFiltro.performClick();

						}

					}
					return true;
				}
				return true;
			}
		});



		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);

		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Clica botao filtro
				pid = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
				jVendas=null;
				jVendas = new ArrayList<HashMap<String, String>>();

				String status = AppStatus.getInstance(EncomendasPendentesActivity.this).isServerAvailable()? "true" : "false";
				if (status.equals("true"))
				{
					new LoadAllDocumentosSQL().execute();
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext(), "Servidor indisponível.", Toast.LENGTH_SHORT);
					toast.show();
				}


				//esconder teclado
				final InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}

		});


		btnEsconde = (ImageButton) findViewById(R.id.btnEsconde);

		btnEsconde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding the bar does not restore pid, so a filter that was already applied stays
				// in force.
				l1.setVisibility(LinearLayout.GONE);

				//esconder teclado
				final InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			}

		});

		btnNewEncomenda = (Button) findViewById(R.id.btnCriaEncomenda);

		btnNewEncomenda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}

		});

		// Hashmap for ListView
		jVendas = new ArrayList<HashMap<String, String>>();
		ArrayDoc = new ArrayList<String>();

		//verifica acesso ao servidor
		String status = AppStatus.getInstance(this).isServerAvailable()? "true" : "false";
		if (status.equals("true"))
		{
			// Only the document types are loaded here. The order list follows once the spinner has
			// a selection.
			new LoadTpDocumentosSQL().execute();
		}
		else
		{
			Toast toast = Toast.makeText(getApplicationContext(), "Servidor indisponível.", Toast.LENGTH_SHORT);
			toast.show();
		}

		lv.setFastScrollEnabled(true);

		// Click event for single list row
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The R.id.pid view shows the row's "pid" value, so that value is sent to the
				// details screen as both "num" and "doc".
				TextView num = (TextView)view.findViewById(R.id.pid);
				String doc = num.getText().toString();
				Intent objIndent = new Intent(getApplicationContext(), DetalhesEncomendaActivity.class);
				objIndent.putExtra("num", doc);
				objIndent.putExtra("doc", doc);
				objIndent.putExtra("estado", estado);
				// The request code is 100. onActivityResult checks only the result code, which
				// must also be 100 to trigger the reload.
				startActivityForResult(objIndent, 100);

			}
		});

		documentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // A spinner selection reloads the list only when LoginActivity.dboffline starts
                // with "1". Otherwise the list changes only through the radio buttons or the
                // filter.
                if (LoginActivity.dboffline.startsWith("1")) {
                        new LoadAllDocumentosSQL().execute();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

	}/*END ONCREATE*/


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Restarting with the original intent discards the filter and radio state, and both tasks
		// run again from onCreate.
		if (resultCode == 100)
		{
			Intent refresh = getIntent();
			finish();
			startActivity(refresh);
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_listas, menu); /*Menu da action bar*/
		menu.findItem(R.id.action_pesquisa).setVisible(true);
		menu.findItem(R.id.action_novo).setVisible(false);
		menu.findItem(R.id.action_voltar).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A dim-screen wake lock keeps the screen on until releaseWakeLock is called. Each call
	 * creates and acquires a new lock and overwrites mWakeLock.
	 */
	public void pullWakeLock() {
		PowerManager pm= (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		// pullWakeLock must run first; otherwise mWakeLock is null here.
		mWakeLock.release();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			case R.id.action_novo:
				btnNewEncomenda.performClick();
				return true;

			case R.id.action_pesquisa:
				//verifica se linear esta visivel
				if(l1.getVisibility()==LinearLayout.VISIBLE){
					btnFiltro.performClick();
					//esconder teclado
					final InputMethodManager inputManager = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					return true;}else{
					l1.setVisibility(LinearLayout.VISIBLE);
					//forcar teclado
					InputMethodManager inputMethodManager =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// SHOW_FORCED keeps the keyboard up even though the filter field has not been
					// touched yet.
					inputMethodManager.toggleSoftInputFromWindow(
							txtFiltro.getApplicationWindowToken(),
							InputMethodManager.SHOW_FORCED, 0);
					txtFiltro.requestFocus();
					return true;
				}


			case R.id.action_voltar:
				finish();
				return true;

			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Background Async Task to Load all documentos from SqlHandler
	 * */
	class LoadAllDocumentosSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EncomendasPendentesActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting All encomendas of the selected document type
		 * */
		protected String doInBackground(String... args) {

			String dcr = "";
			// Without a selection, because the document types have not loaded, the query is
			// skipped and the current list stays.
			Object selecionado = documentos.getSelectedItem();
			if (selecionado == null) {
				return null;
			}
			dcr = selecionado.toString();


			SqlHandler sh = new SqlHandler();
			jVendas=null;
			jVendas = new ArrayList<HashMap<String, String>>();
			// Query arguments in order: pid, pident, LoginActivity.dbvendedor, estado and the
			// selected document type. The query result becomes the new row list.
			jVendas = sh.getAllEncomendas(pid,pident, LoginActivity.dbvendedor, estado, dcr);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all encomendas
			pDialog.dismiss();

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating loaded data into ListView
					 * */
					ListAdapter2Cor adapter = new ListAdapter2Cor(
							EncomendasPendentesActivity.this, jVendas,
							R.layout.list_documentos_encpen, new String[] { "pid",
							"dadchv", "data", "clinom", "total", "mrg"}, new int[] {
							R.id.pid, R.id.num, R.id.date, R.id.name, R.id.tot, R.id.mrg});

					lv.setAdapter(adapter);


				}
			});

		}

	}

	/**
	 * Background Async Task to Load all tipos de documentos from SqlHandler
	 * */
	class LoadTpDocumentosSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EncomendasPendentesActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All tipos de documentos
		 * */
		protected String doInBackground(String... args) {


			SqlHandler sh = new SqlHandler();//instancia nova sl hand

			ArrayDoc = new ArrayList<String>();
			// The type list is queried with the value estado has at creation, which is "PEN", so
			// only types that have pending orders appear.
			ArrayDoc = sh.getDocumentosEnc(pid,pident, LoginActivity.dbvendedor, estado);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all tipos de documentos
			pDialog.dismiss();

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					// A null or empty result is replaced by an empty list so that the spinner
					// adapter can still be built.
					boolean semDados = ArrayDoc==null || ArrayDoc.isEmpty();
					if(semDados) ArrayDoc= new ArrayList<String>();

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EncomendasPendentesActivity.this,
							R.layout.spinner, ArrayDoc);
					// Setting an adapter that has entries selects the first type, which fires
					// onItemSelected, so the list load can follow straight away.
					documentos.setAdapter(dataAdapter);

					if(semDados){

						// The dialog's only button closes the activity, because with no document
						// types the order query is never run.
						new AlertDialog.Builder(EncomendasPendentesActivity.this)
								.setTitle("Atenção?")
								.setMessage("Não existem dados a apresentar?")
								.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Log.d("AlertDialog", "Positive");
										finish();
									}
								})
								.show();

					}

				}

			});

		}

	}


}/*end activity*/
