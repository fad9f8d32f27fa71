/*
 * Drives a warehouse screen that fulfils open sales-order lines against the ERP database, reached
 * either through a client list or straight through order lines, depending on the modo intent
 * extra. The flow starts with a list of clients or order lines in lv2. A tapped row fills the
 * client key (chave1) or the line key (linchv). Lot stock then loads into lv1, and btnLanca sends
 * the chosen line, code, lot, expiry and quantity to SqlHandler.AtualizaLinhaEncSQL, then shows
 * the line's serial numbers and reloads the lines. Scanned codes, including GS1 strings, go
 * through LoadVerRefSQL to find the matching line and quantities. The AsyncTask inner classes
 * share con, ps, rs, pDialog, Lista and the selection fields, so each task relies on the keys and
 * l2 that earlier clicks and tasks left behind.
 */
package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

public class ArmazemSatisfazEncActivity extends Activity {
	
	EditText inputCod;
	EditText inputLote;
	EditText inputValidade;
	EditText inputQnt;
	EditText inputQntEnc;
	EditText inputExiste;
	EditText inputPik;
    Button btnLimpa,btnEnvia;
    Button btnLanca;
	LinearLayout layrem;
    protected PowerManager.WakeLock mWakeLock;
    Spinner lista;
    DatabaseHandler db=DatabaseHandler.getInstance(this);
    String myquery,z;
    String qntant="0";
    String pikid = "";
    String pikok = "0";
    /**
     * Starts at 0 so the first onItemSelected call, which a Spinner fires when it is first laid
     * out, only sets this to 1 and does nothing else; only later selections update inputPik and
     * reload.
     */
    int init = 0;
	/**
	 * Single JDBC connection shared by onCreate and the query tasks; tasks open it lazily when it
	 * is null, and onDestroy and onBackPressed close it.
	 */
	Connection con;
	SqlConnectionClass connectionClass;
	/**
	 * Rows built by SqlHandler for whichever list was loaded last; each loader task replaces it in
	 * doInBackground and binds it in onPostExecute, so a later task overwrites the rows of an
	 * earlier one.
	 */
	ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>(), Linhas;
	ListAdapter2Cor adapter=null;
	HashMap<String, String> queryValues;
	private static final String TAG_SUCCESS = "success";
	ListView lv1, lv2;
	String cab, lin, artigo, data, local;
	int ilin, icab, guardado;
	/**
	 * Statement and result set are shared between doInBackground and onPostExecute of
	 * LoadVerRefSQL and LoadNumSeriesSQL; the result set stays open across the thread switch and
	 * is closed only after its rows are read on the UI thread.
	 */
	PreparedStatement ps;
	ResultSet rs;
	/**
	 * Set from rs.getFetchSize() after a query; LoadVerRefSQL reads rows only when this is above
	 * zero and treats zero, including after a failed query, as nothing found.
	 */
	int sqlok = 0;
	/**
	 * chave is the key read from the last tapped lv2 row; chave1 keeps the client key chosen in
	 * the client list, and it is the filter the line queries, the lot lookup and the write use.
	 */
	String chave1 = "", chave = "", myref = "", descricao = "";
	/**
	 * One dialog field for every task: each onPreExecute replaces it, so a dismiss acts on the
	 * dialog of the most recently started task.
	 */
	private ProgressDialog pDialog;
	/**
	 * Key of the order line being fulfilled. Empty means no line is selected, which stops btnLanca
	 * and makes LoadVerRefSQL search by client key instead of by line.
	 */
	String sqllotes = "", linchv = "",nserie="";
	/**
	 * Raised by btnLanca when the typed quantity is larger than inputExiste. It is reset to 0
	 * before the confirmation dialog is built.
	 */
	int stop = 0;
	JSONParser jsonParser = new JSONParser();
	Cursor cursor = null;
	/**
	 * Which content lv2 holds: 1 for clients (set by LoadListClientesSQL), 2 for order lines (set
	 * by LoadListArtigosSQL, or in onCreate when modo starts with "2"). lv2 clicks and
	 * LoadListArtigosSQL branch on it.
	 */
	int linha = 0,l2=0;
	/**
	 * Replaced in onCreate by the "modo" intent extra; only its first character is tested, with
	 * "1" enabling client-key line lookups and "2" skipping the client list.
	 */
	String modo="0";
	/**
	 * Items shown in the lista spinner, filled by LoadLojasSQL.
	 */
	List<String> ArrayID = new ArrayList<String>();

	/**
	 * Wires every view listener, opens the connection when the server answers, and starts the
	 * first list load, which is order lines for modo "2" and clients otherwise.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_satisfaz_enc);
		
        layrem=(LinearLayout)findViewById(R.id.layrem);
        inputCod = (EditText) findViewById(R.id.inputCod);

		inputLote = (EditText) findViewById(R.id.inputLote);
		inputValidade = (EditText) findViewById(R.id.inputValidade);
		inputExiste = (EditText) findViewById(R.id.inputExiste);
		inputQntEnc = (EditText) findViewById(R.id.inputQntEnc);
		inputQnt = (EditText) findViewById(R.id.inputQnt);
		inputPik= (EditText) findViewById(R.id.inputPik);
        btnLanca=(Button)findViewById(R.id.btnLanca);
        btnEnvia=(Button)findViewById(R.id.btnEnvia);
        btnLimpa=(Button)findViewById(R.id.btnLimpa);
        lista = (Spinner) findViewById(R.id.lista);

        lv1 = (ListView) findViewById(R.id.listLin);
        lv2 = (ListView) findViewById(R.id.listCab);
        // Copies the "prefSatdocori" preference into the static MainScreenActivity.docsatenc, with
        // "0" when it is unset.
        MainScreenActivity.docsatenc = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString("prefSatdocori", "0");
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		data=dateFormat.format(date);
	    modo = getIntent().getStringExtra("modo");
	    
		
		connectionClass = new SqlConnectionClass();
		
			// The connection is opened here only when the server check passes; otherwise con stays
			// null and each query task tries again before querying.
			if (AppStatus.getInstance(this).isServerAvailable()) {
				connectionClass = new SqlConnectionClass();
				con = connectionClass.CONN();
			} else {
				
				con = null;
				AppStatus.getInstance(this).Mensagem(ArmazemSatisfazEncActivity.this,"Erro ao Conetar ao Servidor, Verifique a Rede.");
			}
				
				// A selection copies two characters of the chosen spinner text into inputPik and,
				// in modo "1", reloads the order lines.
				lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
						if (init == 1) {
							// Takes characters 2 and 3 of the trimmed item, e.g. "AB12 x" gives
							// "12"; items shorter than four characters would make substring throw.
							inputPik.setText(lista.getSelectedItem().toString().trim().substring(2, 4));
							if (modo.startsWith("1"))
							{
						        new LoadListArtigosSQL().execute();
							}
						} else {
							init = 1;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						return;
					}
				});
				
				// On gaining focus, code text is selected after 200 ms so the next scan replaces
				// it. On losing focus, the code is parsed and looked up.
				inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if ((hasFocus) && (inputCod.getText().toString().trim().length() > 0))
							new Handler().postDelayed(new Runnable() {
								public void run() {
									inputCod.selectAll();
								}
							}, 200);
						if ((!hasFocus) && (inputCod.getText().toString().trim().length() > 0)) {
							String myref1;
							myref1 = inputCod.getText().toString().trim();
							// Constructing GS1Code128Data class object
							if (myref1.trim().length()> 15 ) {
								linchv="";
								final char fnc1 = 0x0C; // FNC1 group separator
								// The parser fills the static map GS1Code128Data.data, keyed by
								// GS1 application identifier, which the checks below read.
								new GS1Code128Data(myref1, fnc1);
								// AI 01 is the GTIN, and it replaces the whole scanned string in
								// the code field.
								if (GS1Code128Data.data.containsKey("01")) {
									inputCod.setText(GS1Code128Data.data.get("01"));
								}
								// AI 10 (batch/lot) fills the lot; AI 230 is checked afterwards,
								// so it wins when both are present.
								if (GS1Code128Data.data.containsKey("10")) {
									inputLote.setText(GS1Code128Data.data.get("10"));
								}
								if (GS1Code128Data.data.containsKey("230")) {
									inputLote.setText(GS1Code128Data.data.get("230"));
								}
								// GS1 dates are YYMMDD, so prefixing "20" gives an eight-digit
								// year-month-day string. AI 15 is checked after AI 17 and wins
								// when both are present.
								if (GS1Code128Data.data.containsKey("17")) {
									inputValidade.setText("20" + GS1Code128Data.data.get("17"));
								}
								if (GS1Code128Data.data.containsKey("15")) {
									inputValidade.setText("20" + GS1Code128Data.data.get("15"));
								}
								if (GS1Code128Data.data.containsKey("21")) {
								}
								// The last AI digit gives the implied decimals: "001250" under
								// 3102 becomes 1250/100 = 12.5, and under 3103 becomes 1.25. 3103
								// is checked last and wins.
								if (GS1Code128Data.data.containsKey("3102")) {
									inputQnt.setText(String.valueOf((Float.parseFloat(GS1Code128Data.data.get("3102")) / 100)));
								}
								if (GS1Code128Data.data.containsKey("3103")) {
									inputQnt.setText(String.valueOf((Float.parseFloat(GS1Code128Data.data.get("3103")) / 1000)));
								}
								if (GS1Code128Data.data.containsKey("30")) {
								}
							}
							// The lookup runs for plain codes as well as GS1 strings, using
							// whatever code and lot are in the fields at this point.
							if (AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
								new LoadVerRefSQL().execute();
							} else {
								con = null;
								AppStatus.getInstance(ArmazemSatisfazEncActivity.this).Mensagem(ArmazemSatisfazEncActivity.this,"Erro ao Conetar ao Servidor, Verifique a Rede.");
							}
						} 
					}

				});
				
				// Leaving the lot field reruns the lookup, so a typed lot adds the lot filter to
				// the query.
				inputLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if ((!hasFocus) && (inputCod.getText().toString().trim().length() > 0)) {
							if (AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
								new LoadVerRefSQL().execute();
							} else {
								Toast.makeText(getApplicationContext(),"Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
							}
						} 
					}

				});
				
				inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							inputQnt.getText().toString().trim().length();
						} 
					}

				});
				
				// Checks run in a fixed order: code, lot and quantity must be non-empty, then the
				// quantity is compared with the stock, and last an order line key is required. The
				// first failing check shows a toast and returns.
				btnLanca.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try {
							if (inputCod.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"Introduza a Referencia", Toast.LENGTH_LONG).show();
								new Handler().postDelayed(new Runnable() {
									
									public void run() {
										inputCod.requestFocus();
									}
								}, 200);
								
								return;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							if (inputLote.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"Introduza o Lote", Toast.LENGTH_LONG).show();
								new Handler().postDelayed(new Runnable() {
									
									public void run() {
										inputLote.requestFocus();
									}
								}, 200);
								
								return;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							if (inputQnt.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"Introduza a Quantidade!", Toast.LENGTH_LONG).show();
								new Handler().postDelayed(new Runnable() {
									
									public void run() {
										inputQnt.requestFocus();
									}
								}, 200);
								
								return;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						// When either field is empty or not a number, the exception is caught and
						// stop is left unchanged.
						try {
							// Asking for more than the lot holds does not block the entry; it only
							// sets stop so a confirmation dialog is shown.
							if (Float.parseFloat(inputQnt.getText().toString().trim().replace(",", ".")) > Float
									.parseFloat(inputExiste.getText().toString().trim().replace(",", "."))) {
								stop = 1;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							// The line key comes from an lv2 row click or from a LoadVerRefSQL
							// result; without it there is no line to update.
							if ((linchv.length()==0)) {
								Toast.makeText(getApplicationContext(),"Não existe linha de encomenda relacionada com este produto.", Toast.LENGTH_LONG).show();
								return;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}			
						// stop 1 asks for confirmation; "Sim" performs the same write as the
						// direct path below, and "Nao" returns focus to the quantity field.
						if (stop>0) {
							String mensagem="";
							if (stop==1)
							{
								mensagem = "Quantidade insuficiente neste lote.\r\nDeseja Continuar?";
							}
							stop=0;
							new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
							.setTitle("Mensagem?")
							.setMessage(mensagem)
							.setPositiveButton("Sim",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											Log.d("AlertDialog",
													"Positive");

											// Field values are read when "Sim" is pressed, not
											// when the dialog was built.
											String artigo=inputCod.getText().toString().trim();
											String lote=inputLote.getText().toString().trim();
											String validade=inputValidade.getText().toString().trim();
											String quantidade=inputQnt.getText().toString().trim().replace(",",".");
											String quantiencomenda=inputQntEnc.getText().toString().trim().replace(",",".");
											
											SqlHandler sqlh = new SqlHandler();
											// Arguments are the line key, code, lot, expiry,
											// quantity, ordered quantity and client key, followed
											// by "" and "0"; commas in quantities were turned into
											// dots first.
											sqlh.AtualizaLinhaEncSQL(linchv,artigo,lote,validade,quantidade,quantiencomenda,chave1,"","0");
											if (sqlh.statusMessage == "OK") {
												// This path passes no argument, so LoadNumSeriesSQL
												// falls back to linchv, which this path does not
												// clear.
												new LoadNumSeriesSQL()
														.execute();
												// limpar variaveis
												inputCod.setText("");
												inputLote.setText("");
												inputValidade.setText("");
												inputQnt.setText("");
												inputExiste.setText("");
												inputQntEnc.setText("");
												lv1.setAdapter(null);
									            inputCod.requestFocus();
											} else
												Toast.makeText(
														getApplicationContext(),
														"Erro ao inserir movimento na BD",
														Toast.LENGTH_SHORT)
														.show();
										}
									})
							.setNegativeButton("Nao",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											Log.d("AlertDialog",
													"Negative");
								            new Handler().postDelayed(new Runnable() {
												
												public void run() {
													inputQnt.requestFocus();
												}
											}, 200);
										}
									}).show();
						} else {
							String artigo=inputCod.getText().toString().trim();
							String lote=inputLote.getText().toString().trim();
							String validade=inputValidade.getText().toString().trim();
							String quantidade=inputQnt.getText().toString().trim().replace(",",".");
							String quantiencomenda=inputQntEnc.getText().toString().trim().replace(",",".");
							
							SqlHandler sqlh = new SqlHandler();
							sqlh.AtualizaLinhaEncSQL(linchv,artigo,lote,validade,quantidade,quantiencomenda,chave1,"","0");
							if (sqlh.statusMessage == "OK") {
								// The key is passed as an argument because linchv is cleared on
								// the next lines, before doInBackground reads anything.
								new LoadNumSeriesSQL()
										.execute(linchv);
								// limpar variaveis
					            linchv="";
								inputCod.setText("");
								inputLote.setText("");
								inputValidade.setText("");
								inputQnt.setText("");
								inputExiste.setText("");
								inputQntEnc.setText("");
								lv1.setAdapter(null);
					            inputCod.requestFocus();
							} else
								Toast.makeText(getApplicationContext(),
										"Erro ao inserir movimento na BD",
										Toast.LENGTH_SHORT).show();
						}
					}

				});
				
				// The "Inicio" button returns to the starting list: order lines for modo "2",
				// clients otherwise. It also clears the lot list.
				btnEnvia.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
				        if (modo.startsWith("2"))
				        {
				        new LoadListArtigosSQL().execute();
				        }
				        else
				        {
						new LoadListClientesSQL().execute();
				        }
				        lv1.setAdapter(null);
				}});

				// Clears the line key and every input, then refocuses the code field after 200 ms
				// so the focus change settles first.
				btnLimpa.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
					      linchv="";
							inputCod.setText("");
							inputLote.setText("");
							inputValidade.setText("");
							inputQnt.setText("");
							inputExiste.setText("");
							inputQntEnc.setText("");
							lv1.setAdapter(null);
				            new Handler().postDelayed(new Runnable() {
								
								public void run() {
									inputCod.requestFocus();
								}
							}, 200);
				}});
				// With offline at "0", onBackPressed closes the connection and finishes without
				// asking.
				ArmazemActivity.offline = "0";
				btnEnvia.setText("Inicio");

									      
		            btnLimpa.setVisibility(View.VISIBLE);
					  // For connectors other than 3bcsql, lv2 gets MATCH_PARENT size with layout
					  // weight 1.4.
					  if (!LoginActivity.dbconnector.startsWith("3bcsql")) {
						    lv2.getLayoutParams();
						    lv2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Float.parseFloat("1.4")));		  
					  }
					  lv2.setFastScrollEnabled(true);
					  lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					  
					  @Override
					  public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					  { 
					    // In the client list, the client key is read from the pid view for 3bcsql
					    // and from the name view for other connectors.
					    if (l2==1) { // clicks na lista de clientes 
					    	if (LoginActivity.dbconnector.startsWith("3bcsql")) {
					    	chave = ((TextView) view.findViewById(R.id.pid)).getText().toString();
					    	} else {
					    	chave = ((TextView) view.findViewById(R.id.name)).getText().toString();
					    	}
					    	// The copy keeps the client key after chave is overwritten by a later
					    	// order-line click.
					    	chave1 = chave;
					    	Log.e("chave cliente",chave1);
					    	new LoadListArtigosSQL().execute(); 
					    
					    } else  if (l2==2) { // clicks na lista de produtos encomendados
					    	// In the line list, the row gives the line key, article code and
					    	// ordered quantity. Lot, quantity, expiry and stock are cleared before
					    	// lots are loaded for that article.
					    	linchv= ((TextView) view.findViewById(R.id.chave)).getText().toString();
					    	chave = ((TextView) view.findViewById(R.id.pid)).getText().toString();
					    	inputCod.setText(((TextView) view.findViewById(R.id.pid)).getText().toString());
					    	
					    	inputQntEnc.setText(((TextView)view.findViewById(R.id.qnt)).getText().toString());
					        if (LoginActivity.dbconnector.startsWith("3bcsql"))
					        {
					        	inputLote.setText("");
								inputQnt.setText("");
								inputValidade.setText("");
								inputExiste.setText("");
					        }
					        else
					        {
					        	inputLote.setText("");
								inputQnt.setText("");
								inputValidade.setText("");
								inputExiste.setText("");	
					        }
					    	Log.e("chave artigo",chave);
					    	new LoadStocksRefSQL().execute(); 
					    
					    }
																  
					  }
					  
					  });
		
					  lv1.setFastScrollEnabled(true);
					  // Tapping a lot fills lot, expiry and stock, then proposes the smaller of
					  // stock and ordered quantity: stock 8 with 10 ordered gives 8, stock 12
					  // gives 10. If either field is empty, the row quantity is used.
					  lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						  
						  @Override
						  public void onItemClick(AdapterView<?> parent, View view,int position, long id)
						  { 
							  inputLote.setText(((TextView) view.findViewById(R.id.lot)).getText().toString());
							  inputValidade.setText(((TextView) view.findViewById(R.id.validade)).getText().toString());
							  inputExiste.setText(((TextView) view.findViewById(R.id.qnt)).getText().toString());
							  if ((inputExiste.getText().toString().trim().length()>0) && (inputQntEnc.getText().toString().trim().length()>0)) {
								  if (Float.parseFloat(inputExiste.getText().toString()) >= Float.parseFloat(inputQntEnc.getText().toString())) {  	
									  inputQnt.setText(inputQntEnc.getText().toString());
								  } else {
									  inputQnt.setText(((TextView) view.findViewById(R.id.qnt)).getText().toString());
								  }
							  }
							  else {
							  inputQnt.setText(((TextView)view.findViewById(R.id.qnt)).getText().toString());
							  }
							  btnLanca.requestFocus();					    
							  }
																	  
					  }
					  
					  );

				
				// With modo "2" and l2 set to 2 first, LoadListArtigosSQL filters by chave1, which
				// is still empty here.
				if (AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
					   if (modo.startsWith("2"))
				       {
				    	l2=2;
						new LoadListArtigosSQL().execute();
						}
						else
						{
						new LoadListClientesSQL().execute();
						} 	   
				} else Toast.makeText(getApplicationContext(),"Equipamento sem acesso ao Servidor.", Toast.LENGTH_LONG).show();                              
	} 

	/**
	 * Closes the shared connection; failures are only printed.
	 */
	@Override
	protected void onDestroy() {
		try {if (con!=null) con.close();} catch (SQLException e) { e.printStackTrace(); }
		super.onDestroy();
	}

	/**
	 * When ArmazemActivity.offline is "1", leaving needs confirmation; otherwise the connection is
	 * closed and the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if (ArmazemActivity.offline=="1") {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Sair?");
			alertDialog.setMessage("Deseja mesmo Sair?");
			alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.show();
		} else {
			try {if (con!=null) con.close();} catch (SQLException e) { e.printStackTrace(); }
			finish();
		}
	}

	/**
	 * Looks up the scanned or typed code, with the lot when given, against the open order lines
	 * and fills the quantity fields from the first matching row. When the row is incomplete, it
	 * loads the lot list instead.
	 */
	class LoadVerRefSQL extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
			pDialog.setMessage("A verificar Codigo...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			// Code and lot are read from the fields when the task runs, not when it was started.
			String codigo = inputCod.getText().toString().trim();
			String lote = inputLote.getText().toString().trim();
			List<String> parametros = new ArrayList<String>();
		
			SqlConnectionClass.sqlquery = "";
			// Only the 3bcsql and eticadata connectors get a lookup query. Which one is used
			// depends on whether a lot was typed, on modo, and on whether a line key is already
			// known.
			if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("eticadata")) {
		    sqllotes="";
			
			if (inputLote.getText().toString().trim().length()>0) {
				// This clause is concatenated right after "left join exs on
				// lie.art_ref=exs.art_ref", so it extends that join condition. Its placeholder
				// comes before those in the where clause, which is why the lot is always bound
				// first.
				sqllotes=" and lot_num= ? ";
				if (modo.startsWith("1")) {
					if (linchv.length()>0) {
						Log.e("teste1","teste1");
						if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							// Binds lot, line key, then the code twice, so the code can match
							// either the article reference or a barcode in cba. The largest stock
							// row is taken first.
							SqlConnectionClass.sqlquery  = "select top 1 lot_val as validade,lin_chv,lie.art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as quantidade, CASE WHEN art_qnt is not NULL THEN art_qnt ELSE '' END as existe from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD left join cba on lie.art_ref=cba.art_ref left join exs on lie.art_ref=exs.art_ref "+sqllotes+ " where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_chv=? and lin_lot='S/LOTE' and lin_tal='' and lin_stk=''  and (lie.art_ref=? or lie.art_ref=(SELECT ART_REF FROM CBA WHERE ART_CBA=?) ) and exs.art_qnt>0 order by exs.art_qnt DESC ";
							parametros.add(lote);
							parametros.add(linchv);
							parametros.add(codigo);
							parametros.add(codigo);
						} else {
							if (LoginActivity.dbconnector.startsWith("eticadata")) {
						// Matches only the sale line id. The line's own lot and stock come back,
						// and the typed lot is not bound.
						SqlConnectionClass.sqlquery  = "select Mov_Venda_Lin.id as lin_chv,"+
								                        "Mov_Venda_Lin.strCodArtigo as codigo,"+
								                        "strDescArtigo as nome,"+
								                        "Mov_Venda_Lin.strCodLote as lote,"+
								                        "CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as quantidade,"+
								                        "CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as existe,"+
								                        "CAST(dtmSaida as DATE) as validade "+
								                        "from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote "+
								                        "on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+
								                        "and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
								                        "and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=1  "+ 
								                        "inner join Tbl_Gce_ArtigosLotes "+
								                        "on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+ 
								                        "and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
								                        "where Mov_Venda_Lin.id=?";
								parametros.add(linchv);
							}
						}
					} else {
						Log.e("teste1","teste2");
				    	if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							// Same as the line query above, but filtered by the client key in
							// lin_ent instead of a line key; the bind order is lot, chave1, code,
							// code.
							SqlConnectionClass.sqlquery  = "select top 1 lot_val as validade,lin_chv,lie.art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as quantidade, CASE WHEN art_qnt is not NULL THEN art_qnt ELSE '' END as existe from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD left join cba on lie.art_ref=cba.art_ref left join exs on lie.art_ref=exs.art_ref "+sqllotes+ " where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent=? and lin_lot='S/LOTE' and lin_tal='' and lin_stk=''  and (lie.art_ref=? or lie.art_ref=(SELECT ART_REF FROM CBA WHERE ART_CBA=?) ) and exs.art_qnt>0 order by exs.art_qnt DESC ";
							parametros.add(lote);
							parametros.add(chave1);
							parametros.add(codigo);
							parametros.add(codigo);
						} else {
							if (LoginActivity.dbconnector.startsWith("eticadata")) {
								// Binds the code twice (article code or barcode), then chave1
								// three times. The three fields are taken from fixed 7-character
								// slices of chave1 starting at positions 1, 11 and 21.
								SqlConnectionClass.sqlquery  = "select top 1 Mov_Venda_Lin.id as lin_chv,"+
	                                                           "Mov_Venda_Lin.strCodArtigo as codigo,"+
	                                                           "strDescArtigo as nome,"+
	                                                           "Mov_Venda_Lin.strCodLote as lote,"+
	                                                           "CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as quantidade,"+
	                                                           "CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as existe,"+
	                                                           "CAST(dtmSaida as DATE) as validade "+
	                                                           "from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote "+
	                                                           "on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+
	                                                           "and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
	                                                           "and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=1  "+
	                                                           "inner join Tbl_Gce_ArtigosLotes "+
	                                                           "on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+
	                                                           "and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
	                                                           "where ( Mov_Venda_Lin.strCodArtigo=? "+
	                                                           "or Mov_Venda_Lin.strCodArtigo=(Select strCodArtigo from Tbl_Gce_ArtigosCodigoBarras where strCodBarras<>'' and strCodBarras=?) ) "+
	                                                           "and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) "+
	                                                           "and intNumero=SUBSTRING(?,21,7)";
								parametros.add(codigo);
								parametros.add(codigo);
								parametros.add(chave1);
								parametros.add(chave1);
								parametros.add(chave1);
							}


						}
					}
				} else {
					// Outside modo "1" only the lot and article reference filter the lines, with
					// no client or line key.
					SqlConnectionClass.sqlquery  = "select  top 1 lot_val as validade,lin_chv,lie.art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as quantidade, CASE WHEN art_qnt is not NULL THEN art_qnt ELSE '' END as existe from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD left join exs on lie.art_ref=exs.art_ref "+sqllotes+ " where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_lot='S/LOTE' and lin_tal='' and lin_stk=''  and lie.art_ref=? and exs.art_qnt>0 order by exs.art_qnt DESC ";
					parametros.add(lote);
					parametros.add(codigo);
				}
			} else {
				if (modo.startsWith("1"))
				{
					if (linchv.length()>0) {
						Log.e("teste","teste1");
						if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							// Without a lot, the remaining quantity is summed per group and stock
							// is returned as '', which leaves the min rule in onPostExecute unused
							// and routes to the lot list.
							SqlConnectionClass.sqlquery  = "select top 1 lin_chv,lie.art_ref as codigo,lin_dcr as nome, SUM((lin_qnt-(lin_sat+lin_nsat))) as quantidade, '' as existe from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD left join exs on lie.art_ref=exs.art_ref where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_chv=?  and lie.art_ref=? and exs.art_qnt>0 group by lie.lin_chv,lie.art_ref,lin_dcr,lin_num,exs.art_qnt"; 
							parametros.add(linchv);
							parametros.add(codigo);
						} else {
							if (LoginActivity.dbconnector.startsWith("eticadata")) {
						SqlConnectionClass.sqlquery  = "select Mov_Venda_Lin.id as lin_chv,"+
	                                                   "Mov_Venda_Lin.strCodArtigo as codigo,"+
	                                                   "strDescArtigo as nome,"+
	                                                   "Mov_Venda_Lin.strCodLote as lote,"+
	                                                   "CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as quantidade,"+
	                                                   "CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as existe,"+
	                                                   "CAST(dtmSaida as DATE) as validade "+
	                                                   "from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote "+
	                                                   "on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+
	                                                   "and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
	                                                   "and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=1  "+
	                                                   "inner join Tbl_Gce_ArtigosLotes "+
	                                                   "on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+
	                                                   "and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
	                                                   "where Mov_Venda_Lin.id=?";
								parametros.add(linchv);
							}

						}
					} else {
						Log.e("teste","teste2");
				    	if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							// Takes the largest remaining quantity. The code may match
							// art.art_ref, lie.art_ref or a barcode, so it is bound three times
							// after the client key.
							SqlConnectionClass.sqlquery  = "select top 1 lin_chv,lie.art_ref as codigo,lin_dcr as nome, MAX(lin_qnt-(lin_sat+lin_nsat)) as quantidade, '' as existe from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD left join art on lie.art_ref=art.art_ref left join cba on lie.art_ref=cba.art_ref left join exs on lie.art_ref=exs.art_ref where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent=? and (art.art_ref=? or lie.art_ref=? or (lie.art_ref=cba.art_ref and art_cba=?)) and exs.art_qnt>0 group by lie.lin_chv,lie.art_ref,lin_dcr,lin_num,exs.art_qnt"; 
							parametros.add(chave1);
							parametros.add(codigo);
							parametros.add(codigo);
							parametros.add(codigo);
						} else {
							if (LoginActivity.dbconnector.startsWith("eticadata")) {
								SqlConnectionClass.sqlquery  = "select top 1 Mov_Venda_Lin.id as lin_chv,"+
	                                                           "Mov_Venda_Lin.strCodArtigo as codigo,"+
	                                                           "strDescArtigo as nome,"+
	                                                           "Mov_Venda_Lin.strCodLote as lote,"+
	                                                           "CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as quantidade,"+
	                                                           "CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo03) as decimal (10,2)) as existe,"+
	                                                           "CAST(dtmSaida as DATE) as validade "+
	                                                           "from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote "+
	                                                           "on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+
	                                                           "and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
	                                                           "and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=1  "+
	                                                           "inner join Tbl_Gce_ArtigosLotes "+
	                                                           "on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo "+
	                                                           "and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote "+
	                                                           "where ( Mov_Venda_Lin.strCodArtigo=? "+
	                                                           "or Mov_Venda_Lin.strCodArtigo=(Select strCodArtigo from Tbl_Gce_ArtigosCodigoBarras where strCodBarras<>'' and strCodBarras=?) ) "+
	                                                           "and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) "+
	                                                           "and intNumero=SUBSTRING(?,21,7)";
								parametros.add(codigo);
								parametros.add(codigo);
								parametros.add(chave1);
								parametros.add(chave1);
								parametros.add(chave1);
							}
						}
					}
				} else {
			    	Log.e("teste","teste3");
					// This branch filters lin_ent by the client key in chave1. Bind order is
					// chave1, then code.
					SqlConnectionClass.sqlquery  = "select top 1 lin_chv,lie.art_ref as codigo,lin_dcr as nome, SUM((lin_qnt-(lin_sat+lin_nsat))) as quantidade, '' as existe from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD left join exs on lie.art_ref=exs.art_ref where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent=?  and lie.art_ref=? and exs.art_qnt>0 group by lie.art_ref,lin_dcr,lin_num,exs.art_qnt"; 	
					parametros.add(chave1);
					parametros.add(codigo);
				}
			}
		} else SqlConnectionClass.sqlquery ="XXX"; 
			
			Log.e("Query LoadVerRef",SqlConnectionClass.sqlquery);
			// Cleared before the query so that a connection failure or exception leaves it at 0.
			sqlok = 0;
			try {
				// Reopens the shared connection when an earlier attempt left it null and the
				// server now answers.
				if (con == null && AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
					connectionClass = new SqlConnectionClass();
					con = connectionClass.CONN();
				}
				if (con == null) {
					z = "Erro ao ligar ao servidor";
					Log.e("zzz", z);
    		 } else {
					ps = null;
					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					// Placeholders are bound in list order, so each branch above must add
					// parameters in the order its ? marks appear.
					for (int i = 0; i < parametros.size(); i++) {
						ps.setString(i + 1, parametros.get(i));
					}
					rs = null;
					rs = ps.executeQuery();
					sqlok = rs.getFetchSize();	    		 		    		  
		      }
			} catch (Exception ex) {
				z = "Não consegui connectar ao Servidor";
				Log.e("Query", "Erro :: "+SqlConnectionClass.sqlquery);
				Log.e("Query", "Erro : "+ex.getMessage());
				rs = null;
			}
			return z;
		}

		@Override
		protected void onPostExecute(String r) {
			
			pDialog.dismiss();

			// A fetch size of 0 takes the not-found branch at the bottom, which clears every
			// field.
			if (sqlok > 0) {
				Log.e("Registos dev VerRef:", String.valueOf(sqlok));
				
				
				try {
				  // A query that ran but matched no row clears the form; in order-line mode the
				  // line key is dropped as well.
				  if (rs.next()==false) {
					System.out.println("ResultSet Vazio");
					if (inputLote.getText().toString().trim().length()>=0) {
							inputCod.setText("");
							inputLote.setText("");
							inputValidade.setText("");
							inputQnt.setText("");
							inputExiste.setText("");
							inputQntEnc.setText("");
							inputCod.requestFocus();
							Toast.makeText(getApplicationContext(),"Não encontrei esse ref/lote no ERP", Toast.LENGTH_LONG).show();
				            if (l2==2) linchv="";
					}
				} else {
					System.out.println("ResultSet com Resultados");
					sqlok=1;
					// Expiry is copied only when a lot was typed. Left empty, it later routes to
					// the lot list instead of the confirmation.
					if (inputLote.getText().toString().trim().length()>0) {    	 
						try{inputValidade.setText(rs.getString("validade"));
						} catch (NullPointerException e) { e.printStackTrace(); }
					} else {
						inputValidade.setText("");
					}
					// The line key always comes from the result, so a lookup by client can pick
					// the line itself.
					try{linchv=(rs.getString("lin_chv"));
					} catch (NullPointerException e) { e.printStackTrace(); }
					
					try{inputCod.setText(rs.getString("codigo"));
					} catch (NullPointerException e) { e.printStackTrace(); }
					
					try{inputQntEnc.setText(rs.getString("quantidade"));
					} catch (NullPointerException e) { e.printStackTrace(); }
					
					try{descricao=(rs.getString("nome"));
					} catch (NullPointerException e) { e.printStackTrace(); }
					
					try{inputExiste.setText(rs.getString("existe"));
					} catch (NullPointerException e) { e.printStackTrace(); }
					// Proposes the smaller of stock and remaining quantity, e.g. stock 5 with 7
					// remaining gives 5.
					try {
						if ((inputExiste.getText().toString().trim().length()>0) && (inputQntEnc.getText().toString().trim().length()>0)) {
							if (Float.parseFloat(inputExiste.getText().toString().trim()) >= Float.parseFloat(inputQntEnc.getText().toString().trim())) {  	
								inputQnt.setText(inputQntEnc.getText().toString().trim());
							} else {
								inputQnt.setText(inputExiste.getText().toString().trim());
							}
						}
					} catch (NullPointerException e) { e.printStackTrace(); }
					z="Dados Atualizados";
				}
				
				rs.close();
				ps.close();}
				catch (NumberFormatException e) {
					e.printStackTrace();} 
				catch (SQLException e) {
					e.printStackTrace();}
				
				// Code, lot, expiry and quantity must all be filled for a direct confirmation;
				// when any is empty, the lots for the article are listed in lv1 instead.
				if ((inputCod.getText().toString().length() > 0) && (inputLote.getText().toString().length() > 0)
					 && (inputValidade.getText().toString().length() > 0)
					 && (inputQnt.getText().toString().length() > 0)
					 && (inputQnt.getText().toString().length() > 0)) {
							
						// A confirmation is offered only when stock covers the whole remaining
						// quantity. When it does not, nothing further happens and the user adjusts
						// the quantity.
						if (Float.parseFloat(inputExiste.getText().toString().trim()) >= Float
										.parseFloat(inputQntEnc.getText().toString().trim()))
							{
								String myquantidade,myref, mylote;
								mylote=inputLote.getText().toString().trim();
								myref=inputCod.getText().toString().trim();
								myquantidade=inputQnt.getText().toString().trim();
								String message = "Vai ser separada a quantidade de "+myquantidade+" da referencia "+myref+" no lote "+mylote+".\r\n" + "Queira confirmar a separação";
							  
								new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
								.setTitle("Continuar?")
								.setMessage(message)
								.setPositiveButton("Sim",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												 Log.d("AlertDialog", "Positive");
												 // Reruns the btnLanca click, so its checks and the
												 // write happen exactly as for a manual click.
												 btnLanca.performClick();	
												}
										})
								.setNegativeButton("Nao",
										new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface dialog,int id){
												Log.d("AlertDialog", "Negative");
										    }
									}).show();
					    		
						} 
				}  else {
			        	   new LoadStocksRefSQL().execute(); 
			               } 
			        		

		         } else {
		        	// Reached when the fetch size is 0, which includes a failed query as well as
		        	// an empty result.
		        	inputCod.setText("");
					inputLote.setText("");
					inputValidade.setText("");
					inputQnt.setText("");
					inputExiste.setText("");
					inputQntEnc.setText("");
					lv1.setAdapter(null);
		            inputCod.requestFocus();
		        	Toast.makeText(getApplicationContext(),"Não encontrei esse lote no ERP", Toast.LENGTH_LONG).show(); 
		            if (l2==2) linchv="";
		        } 
		   
		}

	}

	/**
	 * Fetches the lots of the current article for the current line and client, and lists them in
	 * lv1 for a row tap to fill lot, expiry and quantity.
	 */
	class LoadStocksRefSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
			pDialog.setMessage("A carregar stocks...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			Lista = null;
			// Arguments are the article code, the line key and the client key; the line key may be
			// empty when the search came from a scan.
			Lista = sqlh.getLotesEmArmazem(inputCod.getText().toString().trim(),linchv,chave1);
		    Log.e("Lista",Lista.toString());		
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			ArmazemSatisfazEncActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					// Row keys map in order to the reference, location, quantity, lot, expiry and
					// state views of each row.
					adapter = new ListAdapter2Cor(ArmazemSatisfazEncActivity.this, Lista, R.layout.list_linhas_artigo_lotval, new String[] { "stkref", "stkloc", "stkqnt", "stklot", "stkval", "estado" }, new int[] {R.id.ref, R.id.ori, R.id.qnt, R.id.lot,	R.id.validade, R.id.estado });
					// updating listview
					lv1.setAdapter(adapter);

				}
			});
		}

	}
	
	
    /**
     * Reads the serial numbers recorded for one sale line and shows them. Either way, after OK it
     * reloads the order lines; its dialog cannot be cancelled.
     */
    class LoadNumSeriesSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
                super.onPreExecute();

                pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
                pDialog.setMessage("A carregar numeros de serie...");
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
                // Joins the sale line to its serial-number rows on exercise, section, document
                // type, number and line number, then filters by the line id.
                SqlConnectionClass.sqlquery ="select strNrSerie1 as nserie from  Mov_Venda_Lin,Mov_Venda_LinNrSerie where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha and Mov_Venda_Lin.id=?";
                try {
            		 // Reopens the shared connection when it is null and the server answers.
            		 if (con == null && AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
							connectionClass = new SqlConnectionClass();
							con = connectionClass.CONN();
            		 }
            		 if (con == null  && AppStatus.getInstance(ArmazemSatisfazEncActivity.this).isServerAvailable()) {
							connectionClass = new SqlConnectionClass();
							con = connectionClass.CONN();
            		 }
            		 if (con == null) {
							z = "Erro ao ligar ao servidor";
							Log.e("zzz", z);
						  } else {
								ps = null;
								ps = con.prepareStatement(SqlConnectionClass.sqlquery);
								// An explicit argument wins over linchv, so the caller can pass
								// the key before linchv is cleared.
								ps.setString(1, args.length > 0 ? args[0] : linchv);
								rs = null;
								rs = ps.executeQuery();
								sqlok = rs.getFetchSize();	    		 		    		  
						  }
                } catch (Exception ex) {
                        z = "Não consegui connectar ao Servidor";
						Log.e("Query", "Erro :: "+SqlConnectionClass.sqlquery);
						Log.e("Query", "Erro : "+ex.getMessage());
						rs = null;
                }

                return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
                pDialog.dismiss();
                ArmazemSatisfazEncActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                        	
                        	  String message = "";
                          	  boolean found=false;
                    		try {
                    			// Builds one "SN: value" line per row. found is set only when at
                    			// least one row was read.
                    			while (rs.next()) {
                                    try{message=message+"SN: "+rs.getString("nserie")+"\r\n";
                                    } catch (NullPointerException e) { e.printStackTrace(); }
                    				found = true;
                    			} 
                        	  
                    			rs.close();
                    			ps.close();
                    			}	catch (NumberFormatException e) {
                    				e.printStackTrace();} 
                    			catch (SQLException e) {
                    				e.printStackTrace();} 
                            catch (Exception e) {
                            	e.printStackTrace(); }
                                    				
                    		
                    		// found stays false both when there were no rows and when rs is null
                    		// after a failed query, so the same alert covers both.
                    		if (found==true)
                    		{
			                          	new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
						                     .setTitle("Numeros de Serie")
						                     .setMessage(message)
						             		 .setCancelable(false)
						                     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						                               public void onClick(DialogInterface dialog,int id) {
						                                         Log.d("AlertDialog", "Positive");
												        		 new LoadListArtigosSQL().execute();

						                                 }
						                     })
						             		 .show();
                    		} else {
                    	          	new AlertDialog.Builder(ArmazemSatisfazEncActivity.this)
						                     .setTitle("Alerta")
						                     .setMessage("Erro ao ligar ao servidor.Terá que consultar os Numeros de Serie em papel.")
						             		 .setCancelable(false)
						                     .setPositiveButton("Aceitar", new DialogInterface.OnClickListener() {
						                               public void onClick(DialogInterface dialog,int id) {
						                                         Log.d("AlertDialog", "Positive");
												        		 new LoadListArtigosSQL().execute();
						                                 }
						                     })
						             		 .show();                   
                    		}
                        	
                        }
                });
        }

}
	
    /**
     * Loads the order lines for the current key into lv2 and switches lv2 clicks to line mode.
     */
    class LoadListArtigosSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A actualizar listas...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
            Log.e("Onde","LoadListArtigosSQL");
        }

        @Override
        protected String doInBackground(String... args) {
            SqlHandler sqlh = new SqlHandler();
            Lista = null;
            // In line mode the client key chosen earlier is used; otherwise the key of the client
            // row just tapped is used, which equals chave1 at that moment.
            if (l2==2)
            {
            Lista = sqlh.getDetalhesComEnc(modo,chave1,0,"0"); 
            } else
            {        
            Lista = sqlh.getDetalhesComEnc(modo,chave,0,"0"); 
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            ArmazemSatisfazEncActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                
					// Unlike the client list, each row also carries a serial-number column.
					adapter = new ListAdapter2Cor(ArmazemSatisfazEncActivity.this, Lista, R.layout.list_satisfaz, new String[] {"chave", "cod", "nome", "conta", "nserie"}, new int[] {R.id.chave, R.id.pid, R.id.name,R.id.qnt, R.id.nserie });                                              
                    // update listview
                    lv2.setAdapter(adapter);
                    // Set only after the list is bound, so a tap on the new rows is handled as an
                    // order-line click.
                    l2=2;
                }
            });
        }
    }


	/**
	 * Loads the clients with open orders for modo into lv2 and resets the form.
	 */
	class LoadListClientesSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
			pDialog.setMessage("A actualizar listas...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			pDialog.show();
			Log.e("Onde","LoadListClientesSQL");
		}

		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			Lista = null;
			// Both connectors make the same call with "V".
			if (LoginActivity.dbconnector.startsWith("3bcsql")) {
			  Lista = sqlh.getClientesComEnc(modo,"V"); 
			} else {
			  Lista = sqlh.getClientesComEnc(modo,"V"); 
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			ArmazemSatisfazEncActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					adapter = new ListAdapter2Cor(ArmazemSatisfazEncActivity.this, Lista, R.layout.list_satisfaz, new String[] {
							"chave", "cod", "nome", "conta" }, new int[] {
							R.id.chave, R.id.pid, R.id.name,R.id.qnt});
					// update listview
					lv2.setAdapter(adapter);
					// Switches lv2 clicks to client mode and clears every input and the lot list,
					// since any previous line no longer applies.
					l2=1;
		            inputCod.setText("");
		            inputLote.setText("");
		            inputValidade.setText("");
		            inputQnt.setText("");
		            inputExiste.setText("");
		            inputQntEnc.setText("");
		            lv1.setAdapter(null);
				}
			});
		}
	}

    /**
     * Fetches the list from SqlHandler.getLojasPed and shows it in the lista spinner.
     */
    class LoadLojasSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemSatisfazEncActivity.this);
            pDialog.setMessage("A actualizar Lojas...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            SqlHandler sqlh = new SqlHandler();
            ArrayID = new ArrayList<String>();
                        
            ArrayID = sqlh.getLojasPed();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            ArmazemSatisfazEncActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
                            ArmazemSatisfazEncActivity.this,
                            ArrayID);
                    
                    lista.setAdapter(adapter);
                    // The adapter keeps the list it was given; only the field is pointed at a new
                    // empty list.
                    ArrayID = new ArrayList<String>();                      
                }
            });
        }
   
    }






/**
 * Spinner adapter over a list of strings that builds a new black TextView on every call instead of
 * reusing convertView. It is an inner class, so views are created with the enclosing activity as
 * context.
 */
class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
    
    private final Context activity;
    private List<String> items;


    public CustomSpinnerAdapter(Context context,List<String> asr) {
        this.items = asr;
        activity = context;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int i)
    {
        return items.get(i);
    }

    public long getItemId(int i)
    {
        // The row id is just the position.
        return i;
    }

    

    
    /**
     * Drop-down rows use 18sp text, vertically centred.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	TextView txt = new TextView(ArmazemSatisfazEncActivity.this);
        txt.setPadding(10, 5, 10, 5);
        txt.setTextSize(18);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText(items.get(position));
        txt.setTextColor(Color.parseColor("#000000") );
        return txt;
    }

    
     /**
      * The closed spinner shows centred 16sp text with the expand icon on the right.
      */
     @Override
     public View getView(int i, View view, ViewGroup viewgroup) {
         TextView txt = new TextView(ArmazemSatisfazEncActivity.this);
         txt.setGravity(Gravity.CENTER);
         txt.setPadding(10, 5, 10, 5);
         txt.setTextSize(16);
         txt.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_expand, 0);
         txt.setText(items.get(i));
         txt.setTextColor(Color.parseColor("#000000"));
         return txt;

     }

}
	
}
