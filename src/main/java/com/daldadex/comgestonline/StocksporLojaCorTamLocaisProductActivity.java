/*
 * Shows the stock of one product in one store or warehouse, split by location, lot or variant, and
 * lets the user print labels or change a lot's date. onCreate reads the product and store codes
 * from the launching Intent, fills the header and wires the search, click and long-click
 * listeners. onResume, a typed search or a date change starts LoadStocksSQL, which builds a query
 * for the active database connector, runs it off the main thread and refills StocksArray.
 * onPostExecute binds StocksArray to the ListView, and the row texts it shows feed the label
 * dialog and the date dialog. The loading flag and a '##' prefix on pid decide whether resuming
 * the screen loads anything.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;
import com.daldadex.comgestonline.Armazem.ArmazemInventarioActivity;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Expects the Intent extras pid, pidloj and nomeloja; pid must be non-null, since onCreate,
 * onResume and the loader all call startsWith on it.
 */
public class StocksporLojaCorTamLocaisProductActivity extends AppCompatActivity {

	private ProgressDialog pDialog;
	SqlConnectionClass connectionClass;
	PreparedStatement ps;
	ResultSet rs;
	String pid;
	/**
	 * Written by doInBackground for each outcome (no connection, success, exception) and shown as
	 * a toast by onPostExecute.
	 */
	String statusMessage;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PID = "pid";
	private static final String TAG_QNT = "qnt";
	private static final String TAG_LOJA = "loja";
	private static final String TAG_COR = "cor";
	private static final String TAG_TAM = "tam";
	private static final String TAG_STKART = "stkart";
	/**
	 * Rows for the list, each a map with the keys Propriedade, Validade and qnt; replaced by
	 * LoadStocksSQL on its worker thread and read in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> StocksArray;
	TextView txtp1, txtp2, txtp3, txtp4;
	EditText txtFiltro;
	
	String pidloj, cor, tam, nomeloja;
	/**
	 * Product kind from the Intent, default 0: it picks the header labels below and, inside the
	 * loader, which query runs (branches test 1 to 4).
	 */
	int tipoproduto=0;
	
	
	ListView lv;
	JSONParser jParser = new JSONParser();
	JSONArray stkart = null;
	/**
	 * Set to 1 before a load starts and never set back to 0 here. After the first load, onResume
	 * does not reload, but a typed search or a date change always does.
	 */
	int loading=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stocks_product_loja);
		// permitAll turns off every StrictMode check for the main thread, so blocking work done in
		// listeners here is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.stocklojaslocal));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		
		// get prefs
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		
		// Printer IP, printer type and default label model are copied into static fields of
		// ArmazemActivity; each defaults to an empty string, and the row click prints only when
		// the IP and type are non-empty.
		ArmazemActivity.impip = prefs.getString("prefIPIPrecos", "");
		ArmazemActivity.imptipo = prefs.getString("prefImpressoraPrecos", "");
		ArmazemActivity.impmodelo = prefs.getString("prefImpressoraPrecosEtqDef", "");
		

		lv = (ListView) findViewById(R.id.list);
		Intent i = getIntent();
		pid = i.getStringExtra(TAG_PID);
		pidloj = i.getStringExtra("pidloj");
		nomeloja = i.getStringExtra("nomeloja");
		tipoproduto = i.getIntExtra("tipoproduto",0);
		cor = i.getStringExtra("cor");
		tam = i.getStringExtra("tam");

		Log.d("chegou pid e:", pid);
		Log.d("chegou pidloj e:", pidloj);
		Log.d("chegou nomeloj e:", nomeloja);

		txtp1 = (TextView) findViewById(R.id.p1);
		txtp1.setText(nomeloja);

		txtp2 = (TextView) findViewById(R.id.p2);
		txtp2.setText(pid);
		txtp3 = (TextView) findViewById(R.id.p3);
		txtp4 = (TextView) findViewById(R.id.p4);
		
		// Type 1 shows the colour and size extras, type 2 a fixed lot heading, and any other value
		// leaves both header fields blank.
		if (tipoproduto == 1){
			txtp3.setText(cor);
			txtp4.setText(tam);
		}else if (tipoproduto == 2) {
			txtp3.setText("Lote - Validade");
			txtp4.setText("");
		} else {
			txtp3.setText("");
			txtp4.setText("");
		}
		
		// A pid starting with '##' means a code must be typed first: the search field is shown,
		// and onResume skips the automatic load.
		if (pid.startsWith("##")) {
			LinearLayout  layref=(LinearLayout) findViewById(R.id.layref);
			layref.setVisibility(View.VISIBLE);		
			
			txtFiltro = (EditText) findViewById (R.id.referencia);
			txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// && binds tighter than ||, so this fires either for a non-null Enter key-down
					// event or for the IME search action, whatever the event is.
					if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN)||(actionId == EditorInfo.IME_ACTION_SEARCH)){
							
						if (txtFiltro.getText().toString().length() == 0) {
							Toast.makeText(
									getApplicationContext(),
									"Indique codigo de pesquisa",
									Toast.LENGTH_LONG).show();
							
							return true;
						}
						
						// Setting loading first stops a later onResume from starting a second
						// load; a new SqlConnectionClass is made for each load.
						loading=1;
						connectionClass = new SqlConnectionClass();
						new LoadStocksSQL().execute();
					}
				// Returning true consumes every editor action, including ones that do not start a
				// search.
				return true;
				}
			});

		}	
		

	

		// Starts with an empty list; the ListView gets no adapter until the first load finishes.
		StocksArray = null;
		StocksArray = new ArrayList<HashMap<String, String>>();
		lv.setFastScrollEnabled(true);
		

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final String pidlote;
				// The variante view holds the row's Propriedade value (see the adapter mapping in
				// onPostExecute), which is used as the lot key for the date change.
				pidlote = ((TextView) view.findViewById(R.id.variante))
						.getText().toString();

				final View yourCustomView = LayoutInflater.from(StocksporLojaCorTamLocaisProductActivity.this).inflate(R.layout.dialog_obs, null);
			      ((EditText) yourCustomView.findViewById(R.id.obs)).setHint("Data a colocar");
			    
			      AlertDialog.Builder ADB = new AlertDialog.Builder(StocksporLojaCorTamLocaisProductActivity.this);
			      ADB.setTitle("Indique nova Data! - AAAA-MM-DD").setView(yourCustomView)
			        .setPositiveButton("Continuar", new DialogInterface.OnClickListener()
			        {
			          public void onClick(DialogInterface dialog, int which)
			          {
			            EditText inputData = (EditText)yourCustomView.findViewById(R.id.obs);
			            // The length test comes first, so the substring checks only run on exactly
			            // ten trimmed characters; a value passes when index 4 and index 7 are both
			            // '-', for example "AAAA-MM-DD" shaped text.
			            if ((inputData.getText().toString().trim().length() != 10)||((inputData.length() == 0)||(!inputData.getText().toString().trim().substring(4, 5).equalsIgnoreCase("-"))||(!inputData.getText().toString().trim().substring(7, 8).equalsIgnoreCase("-"))))
			            	AppStatus.Toast(StocksporLojaCorTamLocaisProductActivity.this, "A Data deverá estar no formato 'AAAA-MM-DD'.");
			              else if (new SqlHandler().AlteraDataLote(txtp2.getText().toString(), pidlote, inputData.getText().toString().trim()).equalsIgnoreCase("OK")){
			            	  
			            	  // A successful change always reloads the list.
					            	StocksArray = null;
									StocksArray = new ArrayList<HashMap<String, String>>();
									loading = 1;
									connectionClass = new SqlConnectionClass();
									new LoadStocksSQL().execute();

			              }else   
			            	  AppStatus.Mensagem(StocksporLojaCorTamLocaisProductActivity.this, "Erro ao alterar a Data.");
			              
			          }
			        })
			        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			        {
			          // Cancel only closes the dialog.
			          public void onClick(DialogInterface dialog, int which) {}
			        }).show();

				return true;
			}
			   
		});
		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getting values from selected ListItem

				if (ArmazemActivity.impip.length()!= 0 && ArmazemActivity.imptipo.length()!= 0 && pid.length()!= 0){
					
					// Row values go to the print screen through static fields of PrintingActivity,
					// set before it starts.
					PrintingActivity.propriedade = ((TextView) view.findViewById(R.id.variante)).getText().toString();
					PrintingActivity.validade = ((TextView) view.findViewById(R.id.desc)).getText().toString();
					String descTexto = ((TextView) view.findViewById(R.id.desc)).getText().toString();
					// Drops the first two characters of the desc text and strips dashes, for
					// example "ab12-34" gives "1234"; shorter text only loses its dashes.
					PrintingActivity.validadecb = descTexto.length() >= 2 ? descTexto.substring(2).replace("-", "") : descTexto.replace("-", "");
					
					new AlertDialog.Builder(StocksporLojaCorTamLocaisProductActivity.this)
							.setTitle("Emitir Etiqueta?")
							.setMessage("")
							.setPositiveButton("Palete",
								new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
												
												// A printer type starting with "0" opens
												// PrintingActivity, one starting with "1" opens
												// XprintActivity, and any other type prints nothing;
												// the three buttons differ only in the label model
												// they pass.
												if (ArmazemActivity.imptipo.startsWith("0")) {
													Intent myIntent = new Intent(getApplicationContext(), PrintingActivity.class);
													myIntent.putExtra("modelo", ArmazemActivity.modelopalete);
													myIntent.putExtra("ip", ArmazemActivity.impip);
													myIntent.putExtra("quantidade", "1");
													myIntent.putExtra("auto", "1");
													startActivity(myIntent);
												}else if (ArmazemActivity.imptipo.startsWith("1")) {
													Intent myIntent = new Intent(getApplicationContext(), XprintActivity.class);
													myIntent.putExtra("modelo", ArmazemActivity.modelopalete);
													myIntent.putExtra("ip", ArmazemActivity.impip);
													myIntent.putExtra("quantidade", "1");		
													myIntent.putExtra("auto", "1");
													startActivity(myIntent);
												}
										}
									})
							.setNeutralButton("Prateleira",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (ArmazemActivity.imptipo.startsWith("0")) {
												Intent myIntent = new Intent(getApplicationContext(),PrintingActivity.class);
												// Shelf labels use the shelf model kept in
												// ArmazemActivity.
												myIntent.putExtra("modelo", ArmazemActivity.modeloprateleira);
												myIntent.putExtra("ip", ArmazemActivity.impip);
												myIntent.putExtra("quantidade", "1");
												myIntent.putExtra("auto", "1");
												startActivity(myIntent);
											}else if (ArmazemActivity.imptipo.startsWith("1")) {
												Intent myIntent = new Intent(getApplicationContext(),XprintActivity.class);
												myIntent.putExtra("modelo", ArmazemActivity.modeloprateleira);
												myIntent.putExtra("ip", ArmazemActivity.impip);
												myIntent.putExtra("quantidade", "1");
												myIntent.putExtra("auto", "1");
												startActivity(myIntent);
											}
										}
									})
							.setNegativeButton("Caixa",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (ArmazemActivity.imptipo.startsWith("0")) {
												Intent myIntent = new Intent(getApplicationContext(),PrintingActivity.class);
												// Box labels use the default model read from
												// preferences in onCreate.
												myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
												myIntent.putExtra("ip", ArmazemActivity.impip);
												myIntent.putExtra("quantidade", "1");
												myIntent.putExtra("auto", "1");
												startActivity(myIntent);
											}else if (ArmazemActivity.imptipo.startsWith("1")) {
												Intent myIntent = new Intent(getApplicationContext(),XprintActivity.class);
												myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
												myIntent.putExtra("ip", ArmazemActivity.impip);
												myIntent.putExtra("quantidade", "1");		
												myIntent.putExtra("auto", "1");
												startActivity(myIntent);
											}
										}
									}).show();
				} 
						
			}
		});
		
	}

	

	/**
	 * Runs one query for the current product and store: onPreExecute blocks the screen with a
	 * progress dialog, doInBackground fills StocksArray and statusMessage, and onPostExecute
	 * rebinds the list.
	 */
	class LoadStocksSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(StocksporLojaCorTamLocaisProductActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot touch the list until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Connection con = null;
			try {
				// A null connection leaves StocksArray as it was and only sets the error message.
				con = connectionClass.CONN();

				if (con == null) {
					statusMessage = "Erro ao ligar ao SQL server";

				} else {

					// Placeholder values in the order the chosen query uses them; every value is
					// bound as a string.
					ArrayList<String> sqlParams = new ArrayList<String>();

					// Any connector whose name starts with "3bc" clears the shared query first;
					// only the longer "3bcsql" prefix then sets a new one.
					if (LoginActivity.dbconnector.startsWith("3bc")) {
						SqlConnectionClass.sqlquery="";
					}

					
					if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						// Only Propriedade, Validade and ART_QNT are read from the result, so the
						// other selected columns do not reach the list.
						SqlConnectionClass.sqlquery="select '' as Propriedade,'' as Validade,ART_REF,LOT_NUM as ART_COR,LOT_VAL as ART_TAM,ROUND(ART_QNT,1) AS ART_QNT,SUBSTRING(CAST(ART_LOJ AS CHAR),1,2)+' - '+SUBSTRING(loj.LOJ_DCR,1,20) AS  ART_LOJ from exs,loj WHERE ART_LOJ=LOJ_COD AND LOT_ACT=1 AND ART_REF = ?"
								+ " and ART_LOJ=? order by LOT_VAL DESC";
						sqlParams.add(pid);
						sqlParams.add(pidloj);
					}
					
					else if (LoginActivity.dbconnector.startsWith("sage")) {
						// For lots, a missing expiry is shown as a fixed placeholder date; rows
						// are kept when they expire after today minus 150 days, have no expiry or
						// have a non-zero quantity.
						if (tipoproduto == 2){
							// Lotes
						SqlConnectionClass.sqlquery = "select CONCAT(PropertyValue1,' - '," +
								"CASE WHEN ExpirationDate is null THEN '1900-01-01' ELSE CAST(ExpirationDate as date) END) " +
								" as ART_LOJ, PropertyValue1 as Propriedade," +
								"CASE WHEN ExpirationDate is null THEN '1900-01-01' ELSE CAST(ExpirationDate as date) END" +
								" as Validade,PhysicalQty as ART_QNT from StockProperty" +
								"  Where ItemID = ? and WarehouseID = ?" +
								" and (CAST(ExpirationDate as date)>getdate()-150 " +
								"or ExpirationDate is null or PhysicalQty!=0) " +
								"order by WarehouseID,ExpirationDate DESC";	
						sqlParams.add(pid.trim());
						sqlParams.add(pidloj.trim());
						
						} else {
							// By default the sku is matched directly against pid through a single
							// placeholder.
							String valueToFilter="?";
							ArrayList<String> filterParams = new ArrayList<String>();
							filterParams.add(pid);

							// In search mode the typed code replaces pid: it is shown in the
							// header, and the sku comes from a subquery that matches the code
							// against either PosItemID or ItemID and returns ItemID.ColorID.SizeID
							// from the first match.
							if (pid.startsWith("##") && txtFiltro.getText().toString().trim().length()>0) {

								final String codigo = txtFiltro.getText().toString().trim();
								runOnUiThread(new Runnable() {
									public void run() {
										txtp2.setText(codigo);
									}
								});

								String filtro = txtFiltro.getText().toString().trim();

								valueToFilter="(select top 1 COALESCE(concat(pos.ItemID,'.',pos.ColorID,'.',pos.SizeID),'')" +
										" from PosIdentity as pos WITH (NOLOCK) where " +
										"PosItemID=? or " +
										"pos.ItemID=?)";
								// The subquery has two placeholders, so the typed code is added
								// twice in place of pid.
								filterParams.clear();
								filterParams.add(filtro);
								filterParams.add(filtro);

								
							}

							// The SELECT runs only when the mapping table exists; Validade shows
							// the sku only when pid is exactly '##'.
							SqlConnectionClass.sqlquery = "IF OBJECT_ID (N'MEGA_Mapa_armazem_stock', N'U') IS NOT NULL\n" +
									"SELECT TOP (1000) MEGA_Mapa_armazem_caixa.code as Propriedade,CASE WHEN '##'=? THEN sku ELSE '' END as Validade," +
									"MEGA_Mapa_armazem_caixa.id as LOJAID, MEGA_Mapa_armazem_caixa.code as ART_LOJ,[unidades] as ART_QNT,[ean]\n" +
									"FROM MEGA_Mapa_armazem_stock WITH (NOLOCK) inner join MEGA_Mapa_armazem_caixa on " +
									"MEGA_Mapa_armazem_stock.id_caixa=MEGA_Mapa_armazem_caixa.id \n" +
									"inner join MEGA_Mapa_armazem_movel on MEGA_Mapa_armazem_caixa.id_movel=MEGA_Mapa_armazem_movel.id and armazem=?" +
									" where sku = "+ valueToFilter +" order by sku,MEGA_Mapa_armazem_caixa.code\n";
							// Order matches the placeholders: pid for the '##' test, the store for
							// armazem, then the sku filter values.
							sqlParams.add(pid);
							sqlParams.add(pidloj);
							sqlParams.addAll(filterParams);

						}
					} else if (LoginActivity.dbconnector.startsWith("phc")) {
						
						// Colour and size rows with stock above zero.
						if(tipoproduto == 1){
							SqlConnectionClass.sqlquery = "SELECT Armazem as Propriedade,'' as Validade,cor as ART_COR,tam as ART_TAM,stock as ART_QNT  FROM sx Where ref = ?"
										+ " and armazem = ? and stock>0 order by Armazem,cor,tam ";
							sqlParams.add(pid.trim());
							sqlParams.add(pidloj.trim());
						}
						
						else if(tipoproduto == 2){
							//Lote
							SqlConnectionClass.sqlquery = "SELECT Armazem as Propriedade,'' as Validade,lote as ART_COR,'' as ART_TAM,stock as ART_QNT  FROM sal Where ref = ?"
										+ " and armazem = ? and stock>0  order by Armazem,lote";		
							// Lot rows with stock above zero.
							sqlParams.add(pid.trim());
							sqlParams.add(pidloj.trim());
						}
						
						else if(tipoproduto == 3){
							//Artigo em Serie
							SqlConnectionClass.sqlquery = "SELECT noarm as Propriedade,'' as Validade,serie as ART_COR,'' as ART_TAM,'1' as ART_QNT  FROM ma Where ref = ?"
									+ " and noarm = ? and casa=1  order by noarm,serie";		
							sqlParams.add(pid.trim());
							sqlParams.add(pidloj.trim());
						}
						
						else if(tipoproduto == 4){
							// Same lot query as type 2.
							SqlConnectionClass.sqlquery = "SELECT Armazem as Propriedade,'' as Validade,lote as ART_COR,'' as ART_TAM,stock as ART_QNT  FROM sal Where ref = ?"
										+ " and armazem = ? and stock>0  order by Armazem,lote";
							sqlParams.add(pid.trim());
							sqlParams.add(pidloj.trim());
						}
						
					}

					// SqlConnectionClass.sqlquery is a static field, so the text logged and
					// prepared here is whatever the branches above left in it.
					Log.e("Query", SqlConnectionClass.sqlquery);

					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					// JDBC placeholders are numbered from 1, hence n + 1.
					for (int n = 0; n < sqlParams.size(); n++) {
						ps.setString(n + 1, sqlParams.get(n));
					}
					rs = ps.executeQuery();
					// A fresh list is built for each successful query, so a failed load keeps the
					// previous rows.
					StocksArray = new ArrayList<HashMap<String, String>>();					
					while (rs.next()) {
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Propriedade", rs.getString("Propriedade"));
						map.put("Validade", rs.getString("Validade"));
						map.put(TAG_QNT, rs.getString("ART_QNT"));
						StocksArray.add(map);

					}
					rs.close();
					ps.close();
					statusMessage = "Dados Atualizados";
				}
			} catch (Exception ex) {
				// Any failure while preparing or running the query, including an empty query text,
				// ends here with a no-results message.
				statusMessage = "Não foram devolvidos resultados";
			} finally {
				// Runs on both success and failure, passing the shared rs and ps fields together
				// with this load's connection.
				SqlConnectionClass.fecha(rs, ps, con);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String r) {
			// Dismisses the dialog opened in onPreExecute before the list is rebuilt.
			pDialog.dismiss();
			// onPostExecute already runs on the main thread, so this block runs at once.
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating loaded SQL data into ListView
					 * */
					ListAdapter2Cor adapter = new ListAdapter2Cor(
							StocksporLojaCorTamLocaisProductActivity.this, StocksArray,
							R.layout.list_stockvariantes, new String[] { TAG_PID,
									"Propriedade", "Validade", TAG_QNT }, new int[] {
									R.id.pidloj, R.id.variante, R.id.desc, R.id.qntloja });
					// updating listview
					
					lv.setAdapter(adapter);

				}
			});
      // Clears the typed code after each load in search mode, so the next search starts from an
      // empty field.
      if (pid.startsWith("##")) txtFiltro.setText("");
			Toast.makeText(StocksporLojaCorTamLocaisProductActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Loads the stocks when resumed, unless a code must be typed first
	 * */
	@Override
	public void onResume() {
		super.onResume();

		// Loads only once per activity instance and never in '##' mode, where a typed code is
		// needed first.
		if (loading==0 && !pid.startsWith("##")) {
			loading=1;
			connectionClass = new SqlConnectionClass();
			new LoadStocksSQL().execute();
		}
	}

	/**
	 * Creating menu items
	 * */

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item1, item2, item3, item4, item5;
		// The shared menu has five slots; only the stock correction entry is shown here.
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		item1 = menu.findItem(R.id.opt1);
		item1.setIcon(R.drawable.ic_script_text_outline);
		item1.setTitle("Corrigir Stocks");
		item1.setVisible(true);

		item2 = menu.findItem(R.id.opt2);
		item2.setIcon(R.drawable.ic_warehouse);
		item2.setTitle("Stocks");
		item2.setVisible(false);

		item3 = menu.findItem(R.id.opt3);
		item3.setIcon(R.drawable.ic_barcode_scan);
		item3.setTitle("C. Barras");
		item3.setVisible(false);

		item4 = menu.findItem(R.id.opt4);
		item4.setIcon(R.drawable.ic_action_sort_by_size_off);
		item4.setTitle("Cardex Offline");
		item4.setVisible(false);

		item5 = menu.findItem(R.id.opt5);
		item5.setIcon(R.drawable.ic_action_save);
		item5.setTitle("Guardar");
		item5.setVisible(false);

		return true;
	}

	/**
	 * Handling menu item select
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		case R.id.opt1:
			Intent i = new Intent(getApplicationContext(),
					ArmazemInventarioActivity.class);
			// sending data to new activity
			i.putExtra(TAG_PID, pid);
			i.putExtra("pidloj", pidloj);
			i.putExtra("tipoproduto", tipoproduto);
			// Opens the inventory screen for the same product, store and product type, with
			// request code 100.
			startActivityForResult(i, 100);
			return true;
		// The hidden entries are consumed without doing anything.
		case R.id.opt2:
			
			return true;
			
		case R.id.opt3:

			return true;
		case R.id.opt4:
		
			return true;

		case R.id.opt5:
			
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
