/*
 * Looks up an article on the server by code and lets the user edit and save its packaging units:
 * base unit, purchase box, pallet, row, height and sales box, plus minimum stock. The code can be
 * typed, picked from the product list or read with the barcode scanner. Each of these paths ends
 * in ConsultaProdutoSQL, which runs the query on a background thread and fills the fields in
 * onPostExecute from the ResultSet it left open. It then starts LoadLocalStocksSQL, which shows
 * the article's stock per location in the list. The save path checks the required fields and sends
 * them through SqlHandler.AlteraUnidadesSQL. Both tasks and the UI share the con, ps, rs,
 * statusMessage, size, Lista and pDialog fields, so a lookup's background step must finish before
 * its onPostExecute reads rs.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.daldadex.comgestonline.AllProductsbynameActivity;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ArmazemArtigoUnidadesActivity extends AppCompatActivity {

	ListAdapter2Cor adapter;
	ListView lv;

	DatabaseHandler db = DatabaseHandler.getInstance(this);
	ArrayList<HashMap<String, String>> Linhas;
	HashMap<String, String> queryValues;

	JSONParser jsonParser = new JSONParser();
	Cursor cursor = null;
	
	/**
	 * Static, so it always holds the code field of the most recently created instance of this
	 * activity.
	 */
	public static EditText inputCod;
	EditText inputDcr;
	EditText inputUnidade;
	EditText inputCxCmp;
	EditText inputPalete;
	EditText inputFila;
	EditText inputAltura;
	EditText inputCxVnd;
	EditText inputVndSemanal;
	EditText inputStkMin;
	Button btnVer;
	Button btnLanca;

	ImageButton btnSearch;
	ImageButton btnBarcode;

	private ProgressDialog pDialog;
	
	private static final String TAG_SUCCESS = "success";
	
	String data = "";
	int guardado;
	/**
	 * Reset at the start of each lookup; a value starting with "Erro" marks a failed lookup and
	 * makes onPostExecute clear the code and description.
	 */
	String statusMessage = "";
	String artigo = "";

	/**
	 * Set to 1 by btnVer before a lookup starts; the code field's focus listener only clicks
	 * btnVer while this is 0.
	 */
	int loading =0;
	/**
	 * Set by onActivityResult after a scan starts a lookup, so the onResume that follows skips a
	 * second lookup; onResume clears it again.
	 */
	boolean lookupStarted = false;
	
	/**
	 * Opened in onCreate or by ConsultaProdutoSQL and kept open across lookups; it is closed only
	 * in onBackPressed.
	 */
	Connection con;
	/**
	 * Written by the background step of ConsultaProdutoSQL, read in its onPostExecute, then closed
	 * there.
	 */
	PreparedStatement ps;
	ResultSet rs;
	SqlConnectionClass connectionClass;
	
	Statement statement;
	/**
	 * Replaced on each LoadLocalStocksSQL run by the rows from getProdutosEmArmazem, then bound to
	 * the list adapter.
	 */
	ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();

	/**
	 * 1 when the last lookup returned at least one row, 0 otherwise; onPostExecute uses it to
	 * choose between filling the fields and the error path.
	 */
	int size;
	protected PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.artigo_umedidas);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.unimedida));
		setSupportActionBar(toolbar);

		if (getString(R.string.app_name).startsWith("3bc")) {
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// Connects only when the server is reachable; with con left null, the first lookup tries
		// to connect again.
		if (AppStatus.getInstance(this).isServerAvailable()) {
			connectionClass = new SqlConnectionClass();
			con = connectionClass.CONN();
		}else{
			con=null;
			AppStatus.getInstance(this);
			AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");			
		}

		if (LoginActivity.dbconnector.startsWith("sage")){
		}
		
		inputCod 		= (EditText) findViewById(R.id.inputCod);
		inputDcr 		= (EditText) findViewById(R.id.inputDcr);
		inputUnidade 	= (EditText) findViewById(R.id.inputUnidade);
		inputCxCmp 		= (EditText) findViewById(R.id.inputCxCmp);
		inputPalete 	= (EditText) findViewById(R.id.inputPalete);
		inputFila 		= (EditText) findViewById(R.id.inputFila);
		inputAltura 	= (EditText) findViewById(R.id.inputAltura);
		inputCxVnd 		= (EditText) findViewById(R.id.inputCxVnd);
		inputVndSemanal = (EditText) findViewById(R.id.inputVndSemanal);
		inputStkMin 	= (EditText) findViewById(R.id.inputStkMin);
		btnSearch 		= (ImageButton) findViewById(R.id.btnSearch);
		lv = (ListView) findViewById(R.id.list);

		btnLanca = (Button) findViewById(R.id.btnLanca);
		btnVer = (Button) findViewById(R.id.btnVer);
		
		data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		// Leaving the code field triggers a lookup through btnVer, which does nothing for a blank
		// code.
		inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {		        
		        if(!hasFocus) {
	        		if (loading == 0){
	        			btnVer.performClick();
	        			loading = 0;
	        		}
		        }
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// Started with request code 100; onActivityResult restarts this activity when the
				// picker returns result code 100.
				Intent i = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
				i.putExtra("pid", "");
				i.putExtra("pidart", "");
				i.putExtra("chama","unidades");
				startActivityForResult(i, 100);
			}
		});

		btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
		btnBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The scanner only starts when camera permission is already granted; no request is
				// made here, and the message sends the user to the Android settings instead.
				if (ContextCompat.checkSelfPermission(ArmazemArtigoUnidadesActivity.this,
						android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					IntentIntegrator scanIntegrator = new IntentIntegrator(ArmazemArtigoUnidadesActivity.this);
					scanIntegrator.addExtra("ASSUME_GS1", true);
					scanIntegrator.initiateScan();
				}else{
					AppStatus.Mensagem(ArmazemArtigoUnidadesActivity.this, 
							"Deve permitir \u00e1 aplica\u00e7\u00e3o a utiliza\u00e7\u00e3o da Camera!\r\nPoder\u00e1 fazer isso nas defini\u00e7\u00f5es do Android.");
				}
			}
		});

		// When the save button gains focus, its text turns orange for codes of 8 characters or
		// fewer and black for longer ones; for example, a 6-character code shows orange. It always
		// turns black on losing focus.
		btnLanca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			    if (hasFocus) {
					if (inputCod.getText().toString().length() > 8){
						btnLanca.setTextColor(ArmazemArtigoUnidadesActivity.this.getResources().getColor(R.color.preto));
					}else{
						btnLanca.setTextColor(ArmazemArtigoUnidadesActivity.this.getResources().getColor(R.color.laranja));						
					}
			    }else{
					btnLanca.setTextColor(ArmazemArtigoUnidadesActivity.this.getResources().getColor(R.color.preto));
				}
			}
		});
		
		btnLanca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try{
					// The first blank required field shows its toast and stops the save.
					// inputVndSemanal and inputStkMin are not checked, so the minimum stock can be
					// sent blank.
					if (inputCod.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza o Cod. /Ref.",Toast.LENGTH_LONG).show();
						return;
					}					
					if (inputDcr.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(),	"Introduza a nova Descri\u00e7\u00e3o", Toast.LENGTH_LONG).show();
						return;
					}				
					if (inputUnidade.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a nova Unidade do artigo",Toast.LENGTH_LONG).show();
						return;
					}				
					if (inputCxCmp.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a nova Unidade (Cx Compra)",Toast.LENGTH_LONG).show();
						return;
					}				
					if (inputPalete.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a nova Unidade Palete",Toast.LENGTH_LONG).show();
						return;
					}				
					if (inputCxVnd.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a nova Unidade (Cx Venda)",Toast.LENGTH_LONG).show();
						return;
					}				
					if (inputFila.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a nova Fila",Toast.LENGTH_LONG).show();
						return;
					}				
					if (inputAltura.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a nova Altura",Toast.LENGTH_LONG).show();
						return;
					}				
				
				} catch (NullPointerException e) {
		    		e.printStackTrace();
		        }
				
				// Saving is only attempted when the server is reachable at the moment of the
				// click.
				if (AppStatus.getInstance(ArmazemArtigoUnidadesActivity.this).isServerAvailable()) {
					gravalocal();
				}else{
					Toast.makeText(getApplicationContext(), "Sem liga\u00e7\u00e3o ao servidor.", Toast.LENGTH_LONG).show();
				}

			}		
		}); 

		/*
		 * Botao Ver: consulta o artigo indicado
		 */
		btnVer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
								
				// A lookup runs only for a code that is not blank after trimming.
				if (inputCod.getText().toString().trim().length() > 0) {
					
					if (inputCod.getText().toString().trim().length() == 0) return;
					
					loading = 1;
					
					new ConsultaProdutoSQL().execute();
					
				}
				
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
									int position, long id) {
			}
		});

	}

	/*
	 * Se premir o botao BACK 
	 */

	@Override
	public void onBackPressed() {
		// The back key and the home item both close con here.
		try {
			if (con != null)
				con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// finish runs even when closing con throws.
		finish();
	}

	@Override
	public void onResume() {

		super.onResume();

		Log.e("Pid:", inputCod.getText().toString());
				
		// Any non-empty code is looked up again on every resume, except when returning from the
		// scanner, whose result already started a lookup in onActivityResult.
		if (inputCod.getText().toString().length() > 0 && !lookupStarted) {
			new ConsultaProdutoSQL().execute();
		}
		// Cleared on every resume, so only the resume right after a scan skips its lookup.
		lookupStarted = false;

	}

	/*
	 *     	Barcode Scanner
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A non-null result is treated as a scan; anything else, such as the product picker's
		// result, goes to the else branch.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		
		if (scanResult != null) {
			String a_artigo = scanResult.getContents();
			inputCod.setText(a_artigo);
			if (inputCod.getText().toString().trim().length() > 0){
				new ConsultaProdutoSQL().execute();
				// onActivityResult runs before onResume, so this flag is already set when onResume
				// checks it.
				lookupStarted = true;
			}
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
			
			if (resultCode == 100) {
				// Restarts the activity with the same intent so it is built again from scratch.
				Intent refresh = getIntent();
				finish();
				startActivity(refresh);
			}
		}

	}

	/*
	 * Esconde o teclado
	 */
	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/*
	 * Mostra mensagem de sincronização
	 */
	public void Mensagem(){
		// Shows statusMessage; on OK, a message that does not start with "Erro" may also finish
		// the activity, depending on ArmazemActivity.offline.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Sincroniza\u00e7\u00e3o");
		alertDialog.setMessage(statusMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(!statusMessage.startsWith("Erro")) {
					// Fecha a atividade para voltar ao menu
					if (ArmazemActivity.offline == "1")	finish();
				}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Notifica o SO que esta activity pretende usar o WakeLock
	 */
	public void pullWakeLock(){
		// releaseWakeLock must follow this call, because mWakeLock is only assigned here.
		PowerManager pw = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pw.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"My Tag");
		mWakeLock.acquire();
	}


	/**
	 * Notifica o SO que esta activity já não precisa do WakeLock
	 */
	public void releaseWakeLock(){
		mWakeLock.release();
	}

	/* 	
	 * Menu Dinamico
	 */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only opt1 (Cancelar) and opt2 (Gravar) are visible; the other options are hidden and do
		// nothing when selected.
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		MenuItem mOpt1 = menu.findItem(R.id.opt1);
		mOpt1.setIcon(R.drawable.ic_action_cancel);
		mOpt1.setTitle("Cancelar");
		mOpt1.setVisible(true);

		MenuItem mOpt2 = menu.findItem(R.id.opt2);
		mOpt2.setIcon(R.drawable.ic_action_save);
		mOpt2.setTitle("Gravar");
		mOpt2.setVisible(true);

		MenuItem mOpt3 = menu.findItem(R.id.opt3);
		mOpt3.setIcon(R.drawable.ic_action_search);
		mOpt3.setVisible(false);

		MenuItem mOpt4 = menu.findItem(R.id.opt4);
		mOpt4.setIcon(R.drawable.ic_action_share);
		mOpt4.setVisible(false);

		MenuItem mOpt5 = menu.findItem(R.id.opt5);
		mOpt5.setIcon(R.drawable.ic_action_accept);
		mOpt5.setVisible(false);
		
		return true;
	}

	/**
	 * Tratamento das Opções do menu dinamico
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		
			case android.R.id.home:{
				onBackPressed();
				return true;
			}
			case R.id.opt1:{
				// Clears all fields and removes the stock list's adapter.
				limpacamos();
				lv.setAdapter(null);
				return true;
			}
			case R.id.opt2:{
				// Goes through the save button's click handler, so the menu save gets the same
				// required-field checks and server check.
				btnLanca.performClick();
				return true;
			}
			case R.id.opt3:{
				return true;	
			}
			case R.id.opt4:{
				return true;
			}
			case R.id.opt5:{
				return true;
			}
			default: return super.onOptionsItemSelected(item);		
		}
	}
	/*
	 * Grava as unidades do artigo no servidor
	 */
	private void gravalocal() {

		String a_artigo = inputCod.getText().toString().trim();
		SqlHandler sqlHandler = new SqlHandler();

		// Arguments go in this order: code, description, unit, purchase box, pallet, row, height,
		// sales box, minimum stock. The weekly sales field is not sent.
		sqlHandler.AlteraUnidadesSQL	(
				inputCod.getText().toString().trim(),
				inputDcr.getText().toString().trim(),
				inputUnidade.getText().toString().trim(),
				inputCxCmp.getText().toString().trim(),
				inputPalete.getText().toString().trim(),
				inputFila.getText().toString().trim(),
				inputAltura.getText().toString().trim(),
				inputCxVnd.getText().toString().trim(),
				inputStkMin.getText().toString().trim()
				);

		// sqlHandler.statusMessage set to "OK" marks success; any other value shows the failure toast.
		if (sqlHandler.statusMessage == "OK") {

			Toast.makeText(getApplicationContext(), "Atualizado com Sucesso no Servidor",Toast.LENGTH_LONG).show();

			// After a successful save the fields are cleared, and after 200 ms focus returns to
			// the code field, ready for the next article.
			limpacamos();
			
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputCod.requestFocus();
				}
			}, 200);

		} else {
			Toast.makeText(getApplicationContext(), "Liga\u00e7\u00e3o ao Servidor falhou.",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Limpa o conteudo dos campos
	 */
	void limpacamos() {

		inputCod.setText("");
		inputDcr.setText("");
		inputUnidade.setText("");
		inputCxCmp.setText("");
		inputPalete.setText("");
		inputFila.setText("");
		inputAltura.setText("");
		inputCxVnd.setText("");
		inputVndSemanal.setText("");
		inputStkMin.setText("");

	}
	
	/*
	 * Pre Carrega os Locais Disponiveis em Stock
	 */	
	class LoadLocalStocksSQL extends AsyncTask<String, String, String> {
		/**
		 * Antes de comecar em background processo Mostra-se o progresso de
		 * Dialog
		 * */
		@Override

		protected void onPreExecute() {
			super.onPreExecute();

			// pDialog is shared with ConsultaProdutoSQL; each task replaces it with its own
			// dialog.
			pDialog = new ProgressDialog(ArmazemArtigoUnidadesActivity.this);
			pDialog.setMessage("A Carregar Locais...");

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

			pDialog.show();
		}	    
		@Override
		protected String doInBackground(String... args) {
            SqlHandler sqlExec = new SqlHandler();
			// Reads inputCod from the background thread and replaces Lista with the rows for that
			// code and the "0" argument.
			Lista=null;
			Lista = sqlExec.getProdutosEmArmazem(inputCod.getText().toString().trim(),"0");
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			
			pDialog.dismiss();
			
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Maps the row keys stkref, stkdcr, stkloc, stkqnt, stklot, stkval and estado,
					// in order, to the matching views of each list line.
					adapter = new ListAdapter2Cor(ArmazemArtigoUnidadesActivity.this, Lista, R.layout.list_linhas_artigo_lotval,
						new String[] { "stkref","stkdcr","stkloc", "stkqnt", "stklot", "stkval","estado" },
						new int[] { R.id.ref,R.id.dcr,R.id.ori,R.id.qnt,R.id.lot,R.id.validade,R.id.estado});

					lv.setAdapter(null);
					lv.setAdapter(adapter);

				}
			});
		}


	}

	/*
	 * ConsultaProdutoSQL 
	 */	
	class ConsultaProdutoSQL extends AsyncTask<String, String, String> {
		/**
		 * Antes de comecar em background processo Mostra-se o progresso de
		 * Dialog
		 * */
		@Override

		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(ArmazemArtigoUnidadesActivity.this);
			pDialog.setMessage("A Carregar...");

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

			pDialog.show();
		}

		/**
		 * Obter Sql Coneccao *
		 */
		@Override
		protected String doInBackground(String... args) {

			// Both results are reset first, so a failure leaves size at 0 and sends onPostExecute
			// to its error path.
			statusMessage = "";
			size = 0;
			
		      try{
		         // Reconnects here when onCreate found no server, or when an earlier connect
		         // or lookup failed.
		         if (con == null) {
					// Retries the connection only when the server is reachable; otherwise con
					// stays null and the error message is set below.
					if (AppStatus.getInstance(ArmazemArtigoUnidadesActivity.this).isServerAvailable()) {
			            connectionClass = new SqlConnectionClass(); 
			            con = connectionClass.CONN(); 
		         	}
		         }
		         if (con == null) {
		            // Se nao conseguir ligar
		            statusMessage = "Erro ao ligar ao server";
		         } else {
					if (LoginActivity.dbconnector.startsWith("3bcsql")) {

						// Finds the article whose reference dbo.Busca_Artigo returns for the bound
						// code, with each numeric column defaulting to 0. VndSemanal joins exs_vsc
						// and art_min with '###'. It comes from the exs row keyed by the
						// reference, the 'S/LOTE' padding and str(lojatrab,2); for example,
						// lojatrab 3 gives ' 3'. When no such row exists, VndSemanal is ' ### '.
						SqlConnectionClass.sqlquery = "" +
								"select " +
								"art_ref as ref," +
								"rtrim(art_dcr) as dcr," +
								"COALESCE(art_unm,0) as unidade," +
								"COALESCE(art_ebi,0) as cxacmp," +
								"COALESCE(art_emb,0) as palete," +
								"COALESCE(art_rep,0) as fila," +
								"COALESCE(art_alt,0) as altura," +
								"COALESCE(art_pso,0) as cxavnd \n" +
								",ISNULL((select CONCAT(COALESCE(exs_vsc,0),'###',CAST(art_min as decimal(10,2))) from exs with (NOLOCK) where exs.exs_chv=art.art_ref+'S/LOTE         '+str(" +LoginActivity.lojatrab+",2)),' ### ') as VndSemanal from art WITH (NOLOCK) where art_ref = dbo.Busca_Artigo(?)";

					} else if (LoginActivity.dbconnector.startsWith("sage")) {

						SqlConnectionClass.sqlquery = "XXX";

					} else if (LoginActivity.dbconnector.startsWith("phc")) {

						SqlConnectionClass.sqlquery = "XXX";

					} else if (LoginActivity.dbconnector.startsWith("eticadata")) {

						SqlConnectionClass.sqlquery = "XXX";

					}

		            Log.e("Query", SqlConnectionClass.sqlquery);

		            ps = null;
		            ps = con.prepareStatement(SqlConnectionClass.sqlquery);
		            // O codigo do artigo e passado como parametro
		            if (LoginActivity.dbconnector.startsWith("3bcsql")) {
		            	// Only the 3bcsql query has a parameter to bind: the trimmed code.
		            	ps.setString(1, inputCod.getText().toString().trim());
		            }
		            rs = null;
		            rs = ps.executeQuery();

					// isBeforeFirst is true only for a non-empty result, and it leaves the cursor
					// before the first row for onPostExecute to advance.
					if (rs.isBeforeFirst() ) size=1;
		         }
		      } catch (Exception e) {
		    	  e.printStackTrace();
		          statusMessage = "Erro..";
		          // Any failure drops con, so the next lookup reconnects.
		          con = null;
		      }
			    
		    return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			pDialog.dismiss();
			
			if (size != 0){
			try {
				try {
		         
		            // Only the first row is read, even if the query returns more.
		            rs.next();
		            inputCod.setText(rs.getString("ref").trim());
		            inputDcr.setText(rs.getString("dcr").trim());
		            inputUnidade.setText(rs.getString("unidade").trim());
		            inputCxCmp.setText(rs.getString("cxacmp").trim());
		            inputPalete.setText(rs.getString("palete").trim());
		            inputFila.setText(rs.getString("fila").trim());
		            inputAltura.setText(rs.getString("altura").trim());
		            inputCxVnd.setText(rs.getString("cxavnd").trim());
		            // Limite -1 mantem as partes vazias quando nao ha dados de venda
		            inputVndSemanal.setText(rs.getString("VndSemanal").trim().split("\\###", -1)[0].trim());
		            // For example, "12###5.00" splits into "12" and "5.00", giving weekly sales 12
		            // and minimum stock 5.00. The default " ### " gives two blanks, which trim to
		            // empty fields.
		            inputStkMin.setText(rs.getString("VndSemanal").trim().split("\\###", -1)[1].trim());

					// Moves the user straight to the first editable unit field, with its text
					// selected.
					inputUnidade.requestFocus();
					inputUnidade.selectAll();
				
				} catch (SQLException  e) {
					e.printStackTrace();
					statusMessage = "Erro SQL";
					Log.e("Erro", "Erro SQL");			
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				statusMessage = "Erro Null";
				Log.e("Erro", "Erro Null");			
		    }

			} else {
				Log.e("z", statusMessage);
				// Both a failed connection and a query with no rows end here, and both are
				// reported as "Erro CONN".
				statusMessage = "Erro CONN";
				inputCod.setText("");
				inputDcr.setText("");
				inputCod.requestFocus();
			}

			Log.e("zzz", statusMessage);
			
			// Also catches the "Erro SQL" and "Erro Null" set while filling the fields, clearing
			// the code and description so that a half-filled article is not left beside its code.
			if (statusMessage.startsWith("Erro")){
				inputCod.setText("");
				inputDcr.setText("");
				inputCod.requestFocus();
			}

			
			// Fecha a ligacao
			try 
	 		{
	 			// Only the statement and result set are closed; con stays open for later lookups.
	 			// The stock list is then loaded for whatever code remains, even after an error.
	 			if(rs!= null)rs.close();
	 			if(ps!= null)ps.close();
	 		} catch (SQLException e) {
				e.printStackTrace();
			}

			// Carrega os stocks por loja
			new LoadLocalStocksSQL().execute();
			
		}
}
}
