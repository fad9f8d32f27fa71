/*
 * Screen for moving warehouse stock into a picking order. The user picks a store from the spinner
 * and enters a picking id, then scans a product code, which is split into GS1 fields. Origin and
 * destination are checked against the server, and each launch records an entry/exit pair, either
 * as local SQLite rows (offline) or as direct server inserts plus a local "T" row (online).
 * Pending local rows are later sent by EnviaMovimentoSQL as one JDBC batch and then marked as
 * done. Most state lives in shared fields: qntant (known stock at the origin), z (last status text
 * shown by Mensagem), pDialog (reused by every async task) and cursor (filled by the send button
 * before the send task runs).
 */
package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

/**
 * Activity driving the picking-transfer flow; all listeners, async tasks and helpers below work on
 * the fields declared here.
 */
public class ArmazemPedidosActivity extends Activity {	

	ArrayList<HashMap<String, String>> Linhas;
	/**
	 * Adapter most recently built by LoadLocalStocksSQL or LoadNecessidadesSQL.
	 */
	ListAdapter2Cor adapter;
	ListView lv1,lv2;



	/**
	 * JDBC objects shared between the focus-listener lookups and the send task; ps and rs are
	 * reassigned for each query.
	 */
	SqlConnectionClass connectionClass;
	Connection con;		
	ResultSet rs;
	PreparedStatement ps;
	Statement s;  
	private ProgressDialog pDialog;
	EditText inputCod, inputLote, inputValidade, inputOrigem, inputDestino, inputQnt,inputPik;
	/**
	 * z is the status text that Mensagem displays and that decides whether its OK button finishes
	 * the activity; data is today's date as yyyy-MM-dd, set in onCreate and passed to the needs
	 * query.
	 */
	String artigo,local,z,data,cab,lin;
	Spinner list;
	DatabaseHandler db = DatabaseHandler.getInstance(this); 
	HashMap<String,String> queryValues;
	String myquery;
	/**
	 * Known available quantity at the origin, kept as text and parsed with Float.parseFloat, so it
	 * must stay numeric. "0" means unknown, which makes the origin and destination listeners query
	 * the server. Any value above 0 skips those lookups and becomes the ceiling for btnLanca.
	 */
	String qntant="0";
	String pikid="";
	/**
	 * Starts as "0"; the picking-id check rejects the id when this holds "F".
	 */
	String pikok="0";
	/**
	 * The first spinner selection only sets this to 1, so the selection Android reports when the
	 * adapter is attached does not start a needs load.
	 */
	int init=0;
	JSONParser jsonParser = new JSONParser();
	private static final String TAG_SUCCESS = "success";
	Button btnLanca,btnEnvia;
	int ilin, icab;
	Cursor cursor = null;
	/**
	 * Row counter of the send task; each row's value becomes LIN_DAD and the suffix of LIN_CHV.
	 */
	int linha = 0;
	int guardado;

	/**
	 * Filter values for this screen's rows in tabmov: origem must equal modulo, and the queries
	 * also match tipo 'M'.
	 */
	String modulo = "Pedidos";
	String tipo ="M";

	/**
	 * Result of the background stock or needs query, shown in lv1 or lv2.
	 */
	ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();
	/**
	 * Store names for the spinner, filled by LoadLojasSQL.
	 */
	List<String> ArrayID = new ArrayList<String>();

	/**
	 * Held only while EnviaMovimentoSQL runs: pullWakeLock acquires it and onPostExecute releases
	 * it.
	 */
	protected PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_pedidos);

		inputCod = (EditText) findViewById (R.id.inputCod);
		inputLote = (EditText) findViewById (R.id.inputLote);
		inputValidade = (EditText) findViewById (R.id.inputValidade);
		inputOrigem = (EditText) findViewById (R.id.inputOrigem);
		inputDestino = (EditText) findViewById (R.id.inputDestino);
		inputQnt = (EditText) findViewById (R.id.inputQnt);
		inputPik = (EditText) findViewById (R.id.inputPik);
		btnLanca = (Button)findViewById(R.id.btnLanca);
		btnEnvia = (Button)findViewById(R.id.btnEnvia);
		list = (Spinner)findViewById(R.id.lista);		
		lv1 = (ListView)findViewById(R.id.list1);
		lv2 = (ListView)findViewById(R.id.list2);

		// Date-only format; the send task builds its own timestamps separately.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		data = sdf.format(new Date());

		// Default destination, put back after each successful launch.
		inputDestino.setText("CS");

		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Items of 5 characters or fewer are ignored. The picking id is the two characters
				// at index 2 and 3 of the trimmed item, e.g. "AB12XYZ" gives "12".
				if (init==1 && list.getSelectedItem().toString().trim().length() > 5) {
					inputPik.setText(list.getSelectedItem().toString().trim().substring(2, 4));
					// Loads the picking needs into lv2 using the id just written.
					new LoadNecessidadesSQL().execute();
				} else {
					init=1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

		inputPik.setOnFocusChangeListener(new  View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus leaves a non-empty picking field; the server lookup is done
				// synchronously before the id is accepted or rejected.
				if (!hasFocus && inputPik.getText().toString().trim().length() > 0) { 	
					
					// Stays "0" unless the picking id is found in the ERP
					String pikexiste = "0";
					
					if (inputPik.getText().toString().trim() != "0") {
                   
						connectionClass = new SqlConnectionClass();         // Cria Ligação ao SQL Server       	     
						try {
							Connection connection = connectionClass.CONN(); 
							if (connection == null) {    
								z = "Erro ao ligar ao server";

							} else {
								// Only the "3bcsql" connector gets a real query and a bound
								// parameter; the other prefixes set placeholder text.
								if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) ) {
									
									//Não Existe
									
			                        SqlConnectionClass.sqlquery="XXX";   
			                       
								} else {
									if (LoginActivity.dbconnector.startsWith(("3bcsql"))) {
										
										SqlConnectionClass.sqlquery="select top 1 lin_num as pikid from ficpdt where lin_num = ? "; 
										
									} else {					  								
										if (LoginActivity.dbconnector.startsWith(("sage"))) {

											SqlConnectionClass.sqlquery="XXX";

										} else {					  								
											if (LoginActivity.dbconnector.startsWith(("phc"))) {							

												SqlConnectionClass.sqlquery="XXX";
											}					  								
										}					  								
									}					  							
								}	
									
								Log.e("Query",SqlConnectionClass.sqlquery);
								ps = null;			  					
								ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
								if (LoginActivity.dbconnector.startsWith(("3bcsql"))) {
									ps.setString(1, inputPik.getText().toString().trim());
								}
								rs = null;
								rs = ps.executeQuery();
								// MySQL connectors: look for a first row; others use the fetch size
								int check = 0;
								if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) ) {														
									if (rs.next()) {
										check = 1;
										rs.previous();
									}
								} else {	
									check = rs.getFetchSize();
								}									
								// When a row is found, pikexiste takes the stored id, so the
								// entered id counts as already present in the ERP.
								if (check!=0 && rs.next())  { 
									try {   											     			        	
										pikexiste = rs.getString("pikid").trim();
									} catch(NullPointerException e) {   			        	
										e.printStackTrace(); 
										pikexiste = "0";
									}
								} else {
									z = "Picking não existe";
									pikexiste = "0";
								}										
								rs.close();
								ps.close();
								connection.close();                            
							}
						} catch  (Exception e)  {          
							e.printStackTrace();
							z = "Picking não existe..";
						}						
					}

					// pikexiste keeps the literal "0" assigned above unless a value was read from
					// a row. In that case, and when pikok is not "F", the id is stored in pikid
					// and the recent movements are reloaded into lv1.
					if (inputPik.getText().toString().trim().length()==0 || pikok == "F" || pikexiste != "0") {
						z = "Picking ID já está a ser usado no ERP.";
						Mensagem();
					    
					} else {
						pikid = inputPik.getText().toString().trim();
						CarregaUltimasLinhas();
					}
				}					
			}
		});    
			

		inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) { 
					if ((inputCod.getText().toString().trim().length())>0) {  

						// The constructor fills the static map GS1Code128Data.data, which is read
						// right after; '\f' is passed as the separator character.
						new GS1Code128Data(inputCod.getText().toString().trim(), '\f');
						if (GS1Code128Data.data.containsKey("01")) {
							// Application identifier 01 (GTIN) replaces the scanned text with just
							// the product code.
							inputCod.setText (GS1Code128Data.data.get("01"));
						} 
						
						if (GS1Code128Data.data.containsKey("10")) {
							inputLote.setText (GS1Code128Data.data.get("10"));
						} 
						
						// Checked after "10", so when both are present "230" decides the lot
						// value.
						if (GS1Code128Data.data.containsKey("230")) {
							inputLote.setText (GS1Code128Data.data.get("230"));
						} 
                   				
						// Application identifier 17 (expiry date) goes to the validity field as
						// read.
						if (GS1Code128Data.data.containsKey("17")) {
							inputValidade.setText(GS1Code128Data.data.get("17")); 
						} 	
					

						if(AppStatus.getInstance(ArmazemPedidosActivity.this).isServerAvailable()){	       			

							// Fills lv1 with the product's stock per location so that a row can be
							// tapped to pick the origin.
							new LoadLocalStocksSQL().execute();											     								


						} else {
							Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
						}
					}					
				}
			}
		}); 

		inputLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});  		

		inputOrigem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) { 
					// The lookup runs only when qntant is not positive; after a tap on a list row,
					// qntant already holds that row's quantity and nothing is queried.
					float quant = Float.parseFloat(qntant.trim()); 
					boolean tt = (quant > 0);
					if (!tt) {   
					
						// Reset first, so a failed query leaves "0" and the check below reports
						// the product as missing.
						qntant = "0";
						connectionClass = new SqlConnectionClass();         // Cria Ligação ao SQL Server       	     
						try {
							Connection connection = connectionClass.CONN(); 
							if (connection == null) {    
								z = "Erro ao ligar ao server";


							} else {
								if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) ) {
									
									//Não Existe
									
			                        SqlConnectionClass.sqlquery="XXX";   
			                       
								} else {
									if (LoginActivity.dbconnector.startsWith(("3bcsql"))) {

										SqlConnectionClass.sqlquery="select artigo as stkref,local as stkloc,"
												+ " quantidade as stkqnt,Lote as stklot,validade as stkval,'' as estado"
												+ " from ArmazemStk where artigo like ? and local like ? "; 
									} else {						  								
										if (LoginActivity.dbconnector.startsWith(("sage"))) {

											SqlConnectionClass.sqlquery="XXX";

										} else {						  								
											if (LoginActivity.dbconnector.startsWith(("phc"))) {							

												SqlConnectionClass.sqlquery="XXX";
											}						  								
										}						  								
									}					  							
								}	
									
								Log.e("Query",SqlConnectionClass.sqlquery);
								ps = null;			  					
								ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
								if (LoginActivity.dbconnector.startsWith(("3bcsql"))) {
									// Pads the code to 15 characters (left-aligned) and the origin
									// to 10 (right-aligned), but the bound values are trimmed
									// again, e.g. "AB" becomes "AB" plus 13 spaces and then "AB".
									// The LIKE parameters therefore equal the trimmed inputs.
									String prod = String.format("%-15s", inputCod.getText().toString().trim()); 
									String local = String.format("%10s", inputOrigem.getText().toString().trim()); 
									ps.setString(1, prod.trim());
									ps.setString(2, local.trim());
								}
								rs = null;
								rs = ps.executeQuery();
								// MySQL connectors: look for a first row; others use the fetch size
								int check = 0;
								if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) ) {														
									if (rs.next()) {
										check = 1;
										rs.previous();
									}
								} else {	
									check = rs.getFetchSize();
								}										
								if (check!=0 && rs.next())  { 
									try {   											     			        	
										// The stock quantity of the first matching row becomes the
										// new ceiling for the launch.
										qntant = rs.getString("stkqnt").trim();
									} catch(NullPointerException e) {   			        	
										e.printStackTrace();
									}
								} else {
									z = "Artigo não encontrado no local";

								}										
								rs.close();
								ps.close();
								connection.close();                            
							}
						} catch  (Exception e)  {          
							e.printStackTrace();
							z = "Artigo não encontrado ..";

						}

					

					// Mensagem may also finish the activity here, because z does not start with
					// "Erro" and the OK handler finishes when offline is "1".
					if (Float.parseFloat(qntant.trim()) == 0) {
						z = "Produto não existe no armazem indicado.";
						Mensagem();
					}
					}	
				}
			}
		});    

		inputDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) { 
					// Same gate as the origin lookup: the destination is looked up only while
					// qntant is not positive.
					float quant = Float.parseFloat(qntant.trim()); 
					boolean tt = (quant > 0);
					if (!tt) {   
						// Emptied first; it stays empty unless a row is read, which triggers the
						// message below.
						local = "";
					
						connectionClass = new SqlConnectionClass();         // Cria Ligação ao SQL Server       	     
						try {
							Connection connection = connectionClass.CONN(); 
							if (connection == null) {    
								z = "Erro ao ligar ao server";


							} else {
								if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) ) {
									
									//Não Existe
									
			                        SqlConnectionClass.sqlquery="XXX";   
			                       
								} else {
									if (LoginActivity.dbconnector.startsWith(("3bcsql"))) {

										// Matches the typed text either as an EAN or as a key; the
										// same text is bound to both parameters.
										SqlConnectionClass.sqlquery="select chave from armazem where EAN like ? or CHAVE like ? ";

									} else {						  								
										if (LoginActivity.dbconnector.startsWith(("sage"))) {

											SqlConnectionClass.sqlquery="XXX";

										} else {						  								
											if (LoginActivity.dbconnector.startsWith(("phc"))) {							

												SqlConnectionClass.sqlquery="XXX";
											}						  								
										}						  								
									}					  							
								}	
									
								Log.e("Query",SqlConnectionClass.sqlquery);
								ps = null;			  					
								ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
								if (LoginActivity.dbconnector.startsWith(("3bcsql"))) {
									ps.setString(1, inputDestino.getText().toString().trim());
									ps.setString(2, inputDestino.getText().toString().trim());
								}
								rs = null;
								rs = ps.executeQuery();
								// MySQL connectors: look for a first row; others use the fetch size
								int check = 0;
								if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) ) {														
									if (rs.next()) {
										check = 1;
										rs.previous();
									}
								} else {	
									check = rs.getFetchSize();
								}										
								if (check!=0 && rs.next())  { 
									try {   											     			        	
										local = rs.getString("chave").trim();
										// Replaces what was typed (for example a scanned EAN) with
										// the location key the server returned.
										inputDestino.setText(local);
									} catch(NullPointerException e) {   			        	
										e.printStackTrace();
									}
								} else {
									z = "Local não encontrado";

								}										
								rs.close();
								ps.close();
								connection.close();                            
							}
						} catch  (Exception e)  {          
							e.printStackTrace();
							z = "Local não encontrado ..";

						}


					if (local.length() == 0) {
						z = "Local não encontrado.";
						Mensagem();
					}
					}	
				}
			}
		});    

		inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) { 
					if ((inputQnt.getText().toString().trim().length())>0) { 
					
					}					
				}

			}
		});


		btnLanca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Checks run in order: picking id present, picking id at most 6 characters,
					// reference, quantity, origin, destination. The first failure shows a toast
					// and stops the launch.
					if (inputPik.length()==0) {
						Toast.makeText(getApplicationContext(), "Introduza o PIK ID", Toast.LENGTH_LONG).show();  
						inputCod.requestFocus();
						return;
					}	
				}    catch(NullPointerException e) {   			        	
					e.printStackTrace();
				}

				try {
					if (inputPik.length()>6) {
						Toast.makeText(getApplicationContext(), "O PIK ID apenas permite 6 Digitos", Toast.LENGTH_LONG).show();  
		   				return;
					}	
				}    catch(NullPointerException e) {   			        	
					e.printStackTrace();
				}

				try {
					if (inputCod.length()==0) {
						Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();  
						inputCod.requestFocus();
						return;
					}	
				}    catch(NullPointerException e) {   			        	
					e.printStackTrace();
				}

				try {
					if (inputQnt.length()==0) {
						Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();  
						inputQnt.requestFocus();
						return;
					}    
				}    catch(NullPointerException e) {   			        	
					e.printStackTrace();
				}

				try {
					if (inputOrigem.length()==0) {
						Toast.makeText(getApplicationContext(), "Introduza a Origem", Toast.LENGTH_LONG).show();  
						inputOrigem.requestFocus();
						return;
					}    
				}    catch(NullPointerException e) {   			        	
					e.printStackTrace();
				}

				try {
					if (inputDestino.length()==0) {
						Toast.makeText(getApplicationContext(), "Introduza o Destino", Toast.LENGTH_LONG).show(); 
						inputDestino.requestFocus();
						return;
					}    
				}    catch(NullPointerException e) {   			        	
					e.printStackTrace();
				}

				String pico = inputPik.getText().toString();
				String artigo = inputCod.getText().toString().trim();
				String lote = inputLote.getText().toString().trim();
				String validade = inputValidade.getText().toString().trim();                        
				String origem = inputOrigem.getText().toString().trim();
				String destino = inputDestino.getText().toString().trim(); 
				String stkqnt = inputQnt.getText().toString().trim();


				// A launch needs a known positive stock at the origin, taken either from the
				// origin lookup or from a tapped list row.
				boolean existeqnt = (Float.parseFloat(qntant.trim()) > 0);

				if (existeqnt) { 	

					float quantant = Float.parseFloat(qntant.trim());
					// A comma decimal separator is accepted, e.g. "2,5" becomes 2.5. With qntant
					// "3", keepup is true; with "3,5" it is false.
					float quantat = Float.parseFloat(stkqnt.trim().replaceAll(",", "."));

					boolean keepup = (quantant >= quantat);

					if (keepup) {

						// Offline mode writes two pending rows (estado 9): an entry "E" to the
						// destination with the positive quantity and the picking id, and an exit
						// "S" from the origin with the negated quantity and no picking id. Both
						// carry modulo as their origem so that this screen's queries find them.
						if(ArmazemActivity.offline.startsWith("1")){

							queryValues = new HashMap<String, String>();            	

							queryValues.put("artigo", artigo.trim());
							queryValues.put("descricao", artigo.trim());
							queryValues.put("lote", lote.trim());
							queryValues.put("validade", validade.trim());
							queryValues.put("origem", modulo);
							queryValues.put("destino", destino.trim());
							queryValues.put("quantidade", stkqnt.trim().replaceAll(",", "."));
							queryValues.put("tipo", "E");
							queryValues.put("estado", "9");
							queryValues.put("operador",LoginActivity.dbvendedor);
							queryValues.put("dbprofile",LoginActivity.dbprofile);
							queryValues.put("picking",pico);

							db.insertlinhaMov(queryValues,"E","");

							queryValues = new HashMap<String, String>();            	

							queryValues.put("artigo", artigo.trim());
							queryValues.put("descricao", artigo.trim());
							queryValues.put("lote", lote.trim());
							queryValues.put("validade", validade.trim());
							queryValues.put("origem", modulo);
							queryValues.put("destino", origem.trim());
							queryValues.put("quantidade", "-" + stkqnt.trim().replaceAll(",", "."));
							queryValues.put("tipo", "S");
							queryValues.put("estado", "9");
							queryValues.put("operador",LoginActivity.dbvendedor);
							queryValues.put("dbprofile",LoginActivity.dbprofile);
							queryValues.put("picking","");

							db.insertlinhaMov(queryValues,"S","");
						
							Toast.makeText(getApplicationContext(), "Mov. de produto lançado", Toast.LENGTH_SHORT).show(); 

						} else {	
							// Online mode inserts the entry at the destination on the server
							// first, then the exit at the origin. If the second call fails, the
							// method returns after the first insert has already been made.
							SqlHandler sqlh = new SqlHandler();	         	  
							sqlh.InsereLinhasMovSQL(artigo, artigo, "", lote, validade, modulo, destino, stkqnt, tipo, LoginActivity.dbvendedor,"0");							  
							if ((sqlh.statusMessage != "OK") ) {
								Toast.makeText(getApplicationContext(), "Erro ao inserir movimento na BD", Toast.LENGTH_SHORT).show(); 	
						    	return;
							}
							
							// Built from the raw field text, so "2,5" gives "-2,5" here. The local
							// "T" row below then stores it with the comma replaced, "-2.5".
							stkqnt = "-" + inputQnt.getText().toString() ;							
							
							sqlh = new SqlHandler();	         	  
							sqlh.InsereLinhasMovSQL(artigo, artigo, "", lote, validade, modulo, origem, stkqnt, tipo, LoginActivity.dbvendedor,"0");							  
							if ((sqlh.statusMessage != "OK") ) {
								Toast.makeText(getApplicationContext(), "Erro ao inserir movimento na BD", Toast.LENGTH_SHORT).show(); 	
						    	return;
							}
								
							Toast.makeText(getApplicationContext(), "Saida/Entrada de produto lançada na BD", Toast.LENGTH_SHORT).show(); 

							queryValues = new HashMap<String, String>();            	

							queryValues.put("artigo", artigo.trim());
							queryValues.put("descricao", artigo.trim());
							queryValues.put("lote", lote.trim());
							queryValues.put("validade", validade.trim());
							queryValues.put("origem", modulo);
							queryValues.put("destino", destino.trim());
							queryValues.put("quantidade", stkqnt.trim().replaceAll(",", "."));
							queryValues.put("tipo", "T");
							queryValues.put("estado", "9");
							queryValues.put("operador",LoginActivity.dbvendedor);
							queryValues.put("dbprofile",LoginActivity.dbprofile);
							queryValues.put("picking",pico);

							// Local record of the online transfer, with type "T";
							// CarregaUltimasLinhas lists these rows alongside type 'M'.
							db.insertlinhaMov(queryValues,"T","");

						}  

						// Refreshes lv1 with the latest rows and clears the form, with the
						// destination back to "CS". qntant is left as it was.
						CarregaUltimasLinhas();
						inputCod.setText("");
						inputLote.setText("");
						inputValidade.setText("");
						inputOrigem.setText("");
						inputDestino.setText("CS");	
						inputQnt.setText("");
						inputCod.requestFocus();

					} else {
						Toast.makeText(getApplicationContext(), "Quantidade superior ao stock existente", Toast.LENGTH_SHORT).show(); 	
					
					}
					
				} else {
					Toast.makeText(getApplicationContext(), "Produto inexistente no armazem indicado", Toast.LENGTH_SHORT).show(); 	
				
				}	
			}
		}); 

		btnEnvia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            
				// DatabaseHandler takes its query through this static field, so it must be set
				// immediately before getrowCount.
				DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='"+ tipo+"' and origem LIKE '"+modulo+"' and estado=9 and dbprofile LIKE '"+LoginActivity.dbprofile+"' "
				+"  order by cast(tabmov.id as REAL) DESC ";	         
				if (db.getrowCount()>0) {
					new AlertDialog.Builder(ArmazemPedidosActivity.this)
					.setTitle("Finalizar?")
					.setMessage("Deseja Enviar para Servidor?")
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Log.d("AlertDialog", "Positive");						    	
															

							if(AppStatus.getInstance(ArmazemPedidosActivity.this).isServerAvailable()){	
								// Only the three connectors with a batch statement in
								// EnviaMovimentoSQL can send; any other prefix gets the "no
								// access" toast.
								if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) || LoginActivity.dbconnector.startsWith(("3bcsql")) ) {

									cursor = null;
									// The cursor is stored in the field because EnviaMovimentoSQL
									// iterates it and closes it.
									cursor = db.getCurMovforSync();
									if (cursor!=null && (cursor.getCount() != 0)) {	                	
										int display_mode = getResources().getConfiguration().orientation;
										// Orientation 1 is portrait. Locking the current
										// orientation keeps a rotation from recreating the
										// activity while the batch is sent.
										if (display_mode == 1) {
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
										} else {
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	   	        	
										}              
										pullWakeLock(); 
										Log.e("Vou enviar","Enviar");
										new EnviaMovimentoSQL().execute();

									} else {
										Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show(); 
									}  
								} else {
									Toast.makeText(getApplicationContext(), "Sem accesos ao Servidor", Toast.LENGTH_LONG).show();
								}  
							}  	

						}
					})
					.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Log.d("AlertDialog", "Negative");

						}
					})
					.show();          	
				}else {
					Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show(); 	
				}               
			}  
		});
		
		// With dboffline "2" the user chooses the mode. "Sim" sets online ("0") and hides the send
		// button, because launches then go straight to the server. "Nao" sets offline ("1") and
		// keeps the button for the later batch send. Any other value forces online.
		if (LoginActivity.dboffline.startsWith("2")) {
		
		new AlertDialog.Builder(this)
		.setTitle("Modo de Trabalho?")
		.setMessage("Deseja Trabalhar Online?")
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d("AlertDialog", "Positive");	
				ArmazemActivity.offline = "0";
				if (!(AppStatus.getInstance(ArmazemPedidosActivity.this).isServerAvailable())) {        	        		
					Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();

				} 		

				btnEnvia.setVisibility(View.GONE);	

			}
		})
		.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d("AlertDialog", "Negative");
				ArmazemActivity.offline = "1";				
			}
		})
		.show(); 
		
		} else {			
				
				ArmazemActivity.offline = "0";					

				btnEnvia.setVisibility(View.GONE);	
		}		
		
		lv1.setFastScrollEnabled(true);
		lv1.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Copies the tapped row's location, lot and quantity into the form. Setting qntant
				// to that quantity makes it the launch ceiling and skips the origin and
				// destination lookups.
				TextView ori = (TextView) view.findViewById(R.id.ori);
				TextView lot = (TextView) view.findViewById(R.id.lot);
				TextView qnt = (TextView) view.findViewById(R.id.qnt);               	 

				inputOrigem.setText(ori.getText().toString());
				inputLote.setText(lot.getText().toString());
				inputQnt.setText(qnt.getText().toString());
				inputDestino.requestFocus();
				qntant = inputQnt.getText().toString();	
			}
		});         

		lv2.setFastScrollEnabled(true);
		lv2.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same handling as lv1, for the needs list; the tapped row's quantity becomes both
				// the proposed quantity and the ceiling.
				TextView ori = (TextView) view.findViewById(R.id.ori);
				TextView lot = (TextView) view.findViewById(R.id.lot);

				TextView qnt = (TextView) view.findViewById(R.id.qnt);

				inputOrigem.setText(ori.getText().toString());
				inputLote.setText(lot.getText().toString());
				inputQnt.setText(qnt.getText().toString());
				inputDestino.requestFocus();
				qntant = inputQnt.getText().toString();
			}
		});   

		if (AppStatus.getInstance(this).isServerAvailable()) {  	

			// Fills the spinner with stores; the first selection this produces is absorbed by the
			// init flag.
			new LoadLojasSQL().execute();

		} else {

			Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.", Toast.LENGTH_LONG).show();  

		}
	}

	
	@Override
	public void onBackPressed() {
	   	
		// Offline exit offers three choices. "Não" stays on the screen. "Sim" deletes the rows
		// marked as deleted and moves this screen's rows to estado 8 before finishing. "Manter"
		// finishes and keeps the pending rows for a later send.
		if (ArmazemActivity.offline == "1") {
		AlertDialog alertDialog2 = new AlertDialog.Builder(ArmazemPedidosActivity.this).create();	 
		alertDialog2.setTitle("Sair?");	
		alertDialog2.setMessage("Deseja eliminar o lançamento da Entrada?");
		
		alertDialog2.setButton("Não", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {            	
		dialog.dismiss();          	
		}
		});
				
		alertDialog2.setButton2("Sim", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

		db.deleteMovApagado(LoginActivity.dbprofile,tipo,modulo);
		// The profile goes through the static field right before updateestadoMov, as in the send
		// task.
		DatabaseHandler.myquery = LoginActivity.dbprofile;        	         
		db.updateestadoMov("8",tipo,modulo);   


		finish();          	
		}
		});

		alertDialog2.setButton3("Manter", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				finish();          	
				}
		});
		alertDialog2.show();
		
		} else {
			// Online exit removes this module's local "T" rows, since their movements are already
			// on the server.
			db.deleteMovTmp(LoginActivity.dbprofile,"T",modulo);
			finish();
		}	            
	}



	/**
	 * Lists the 20 newest pending rows (estado 9) of this profile and module, with type 'M' or
	 * 'T', in lv1. An empty result leaves the previous adapter in place; the list is also
	 * returned.
	 */
	private ArrayList<HashMap<String, String>> CarregaUltimasLinhas(){
		Toast.makeText(getApplicationContext(), "A Carregar movimentos...", Toast.LENGTH_SHORT).show();   

		DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE estado=9 and dbprofile LIKE '"+LoginActivity.dbprofile+"' and origem='"+modulo+"'"
				+" and (tipo='"+tipo+"' or tipo='T') order by id DESC LIMIT 20 ";	         
		ArrayList<HashMap<String, String>> itemList= db.getLinhasMov(0);
		Log.e("LIST", itemList.toString());         	 

		if(itemList.size()!=0){
			ListAdapter2Cor adapter  = new ListAdapter2Cor(this,itemList, 
					R.layout.list_linhas_artigo, 
					new String[] { "movref","movdes", "movqnt","movlot","estado"}, 
					new int[] {R.id.ref, R.id.ori, R.id.qnt,R.id.lot,R.id.estado});  
			lv1.setAdapter(adapter);        	                 

		}
		return itemList;
	}

	/**
	 * Shows the local stock rows with a non-zero quantity for the artigo field (not the input box)
	 * in lv1; an empty result leaves lv1 unchanged.
	 */
	private ArrayList<HashMap<String, String>> CarregaLinhasArtigo(){


		DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"'" 
				+" and (artigo LIKE '"+artigo+"'  and quantidade<>0)";	         
		ArrayList<HashMap<String, String>> itemList= db.getLinhasStk(0);
		Log.e("LIST", itemList.toString());         	 

		if(itemList.size()!=0){
			ListAdapter2Cor adapter  = new ListAdapter2Cor(this,itemList, 
					R.layout.list_linhas_artigo, 
					new String[] { "stkref","stkloc", "stkqnt","stklot","estado"}, 
					new int[] {R.id.ref, R.id.ori, R.id.qnt,R.id.lot,R.id.estado});  
			lv1.setAdapter(adapter);        	                 

		}
		return itemList;
	}



	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager!=null) {           
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}         
	}		

	/**
	 * Shows z in a dialog. OK closes it and also finishes the activity when z does not start with
	 * "Erro" and the mode is offline.
	 */
	public void Mensagem() {
		AlertDialog alertDialog2 = new AlertDialog.Builder(ArmazemPedidosActivity.this).create();	 
		alertDialog2.setTitle("Sincronização");	
		alertDialog2.setMessage(z);			
		alertDialog2.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();       

				if (!z.startsWith("Erro") && ArmazemActivity.offline == "1") {
					finish();
				}



			}
		});       

		alertDialog2.show();
	}		


	/**
	 * Loads from the server the stock per location of the product in inputCod, with lot and
	 * validity, into lv1.
	 */
	class LoadLocalStocksSQL extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();						
			pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
			pDialog.setMessage("A actualizar localizações...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();					


		}

		/**
		 * Loads the warehouse stock of the entered product
		 * */
		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();					                
			Lista = null;
			// The "0" argument is passed as-is; the result replaces Lista, which onPostExecute
			// binds.
			Lista = sqlh.getProdutosEmArmazem(inputCod.getText().toString().trim(), "0");



			return null;					
		}
		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String string) {
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {



					adapter = new ListAdapter2Cor(ArmazemPedidosActivity.this, Lista,
							R.layout.list_linhas_artigo_lotval, 
							new String[] { "stkref","stkloc", "stkqnt","stklot","stkval","estado"}, 
							new int[] {R.id.ref, R.id.ori, R.id.qnt,R.id.lot,R.id.validade,R.id.estado});  
					lv1.setAdapter(adapter);									

				}
			});

		}	
	} 

	/**
	 * Loads the needs of the chosen picking into lv2.
	 */
	class LoadNecessidadesSQL extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();						
			pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
			pDialog.setMessage("A actualizar Lista de produtos...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();					


		}

		/**
		 * Loads the needs of the entered picking
		 * */
		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();					                
			Lista = null;
			// Sends the working store, the picking id, "1" when the selected spinner item contains
			// "(A)" (otherwise "0"), and today's date.
			Lista = sqlh.getNecesidades(LoginActivity.lojatrab, inputPik.getText().toString().trim(), list.getSelectedItem().toString().contains("(A)") ? "1" : "0", data);



			return null;					
		}
		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String string) {
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {



					adapter = new ListAdapter2Cor(ArmazemPedidosActivity.this, Lista,
							R.layout.list_linhas_artigo_lotval, 
							new String[] { "stkref","stkloc", "stkqnt","stklot","stkval","estado"}, 
							new int[] {R.id.ref, R.id.ori, R.id.qnt,R.id.lot,R.id.validade,R.id.estado});  
					lv2.setAdapter(adapter);									

				}
			});

		}	
	} 

	/**
	 * Loads the store list into the spinner.
	 */
	class LoadLojasSQL extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();						
			pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
			pDialog.setMessage("A actualizar Lojas...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();					


		}

		/**
		 * Loads the list of stores
		 * */
		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();					                
			ArrayID = new ArrayList<String>();	
			
				ArrayID = sqlh.getLojasPed();

			return null;					
		}
		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String string) {
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					CustomSpinnerAdapter adapter1 =  new CustomSpinnerAdapter(ArmazemPedidosActivity.this, ArrayID);

					list.setAdapter(adapter1);  
					// The spinner adapter keeps the list it was given, so pointing ArrayID at a
					// new empty list leaves the displayed items unchanged.
					ArrayID = new ArrayList<String>();
				}
			});

		}	
	} 
	
	/**
	 * Spinner adapter over plain strings. It builds a new black TextView on each call: drop-down
	 * rows are 18sp and vertically centred, and the closed view is 16sp, centred, with the expand
	 * icon on the right. getItem returns the string that onItemSelected reads through toString.
	 */
	class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

		private List<String> asr;

		private final Context activity;

		public CustomSpinnerAdapter(Context _contect, List<String> listData) {

			this.asr = listData;
			activity = _contect;

		}

		@Override
		public int getCount() {

			return asr.size();
		}

		@Override
		public Object getItem(int i) {
			return asr.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Uses the position as the id.
			return i;
		}

		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {

			TextView txt = new TextView(ArmazemPedidosActivity.this);
			txt.setPadding(10, 5, 10, 5);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(asr.get(position));
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;

		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			TextView txt = new TextView(ArmazemPedidosActivity.this);
			txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			txt.setPadding(10, 5, 10, 5);
			txt.setTextSize(16);			
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_action_expand,0);

			txt.setText(asr.get(i));
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;

		}

	}
	
	// An AsyncTask class to save movements in server-side using SQL Server SQLconnection
   	private class EnviaMovimentoSQL extends AsyncTask<String, String, String> {


   	   /**
   	    * Opens the JDBC connection here, before the dialog appears; doInBackground returns an
   	    * error right away when it is null.
   	    */
   	   @Override
   	   protected void onPreExecute() {   		  
   		   super.onPreExecute(); 	

   		   connectionClass = new SqlConnectionClass();
   		   con = connectionClass.CONN(); 

   		   // Showing progress dialog
   		   pDialog = new ProgressDialog(ArmazemPedidosActivity.this);
   		   pDialog.setMessage("A Enviar Documento...");
   		   pDialog.setIndeterminate(false);
   		   pDialog.setCancelable(false);
   		   pDialog.show();	    	

   	   }   		
   	   
	   @Override
	   protected String doInBackground(String... args) {
		   ps = null;
		   rs = null;
		   linha = 0;		   
		   lin="";
		   cab="";
		   myquery = "";
		  
		   // d (date and time) becomes ArmazemMov.dtalt, and dord (date only) fills LIN_DAT and
		   // LIN_DMO.
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   String d = sdf.format(new Date());  
		   SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		   String dord = sdf2.format(new Date());   
		   SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
		   String h = sdf3.format(new Date());    			    		
    
		   z = "Enviando Encomendas";  	
		   publishProgress(z);
		   Log.e("Log",z);

		   if (con == null) {             	             

			   z = "Erro ao ligar ao sevidor";
			   Log.e("Log",z);               
			   return z;

		   }

		   // With autocommit off for the listed connectors, every statement added below runs in
		   // one transaction, committed after executeBatch or rolled back on failure.
		   if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) || LoginActivity.dbconnector.startsWith(("3bcsql")) || LoginActivity.dbconnector.startsWith(("sage")) || LoginActivity.dbconnector.startsWith(("phc"))  ) {
			   // Desligar AutoCommit
			   try {
				   con.setAutoCommit(false);
				   s = null;
				   s = con.createStatement();
			   } catch (SQLException e) {
				   e.printStackTrace();
			   }	
		   }

		   try {   
			   // Declares the two T-SQL variables that each row's statements fill and then reset;
			   // this is the first entry in the batch.
			   cab = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60) ;  ";   
			   s.addBatch(cab);

		   } catch(SQLException e ) {
			   e.printStackTrace();
		   }															 
			   			 
		   if (cursor.moveToFirst()) {
			   do {
				   linha ++;
				   // Reads the 27 columns by index in the order the sync cursor returns them;
				   // every value is trimmed before use.
				   String idlin = cursor.getString(0).trim();
				   String artigo = cursor.getString(1).trim();
				   String descricao = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim();
				   String stklot = cursor.getString(3).trim();
				   String stkval = cursor.getString(4).trim();
				   String origemm = cursor.getString(5).trim();
				   String destinoo = cursor.getString(6).trim();    		         
				   String quantidade = cursor.getString(7).trim();
				   String destinol = cursor.getString(8).trim();  
				   String dbprofile = cursor.getString(9).trim(); 
				   String tipoid = cursor.getString(10).trim();  
				   String dtalt = cursor.getString(11).trim();
				   String chave = cursor.getString(12).trim();
				   String estado = cursor.getString(13).trim();
				   String modulo2 = cursor.getString(14).trim();
				   String nref = cursor.getString(15).trim();
				   String vds = cursor.getString(16).trim();
				   String ntr  = cursor.getString(17).trim();
				   String avista = cursor.getString(18).trim();
				   String noccli = cursor.getString(19).trim();
				   String nclo = cursor.getString(20).trim();
				   String nnif = cursor.getString(21).trim();
				   String converter = cursor.getString(22).trim();
				   String resumo = cursor.getString(23).trim();
				   String desc1 = cursor.getString(24).trim();
				   String desc2 = cursor.getString(25).trim();
				   String tpv = cursor.getString(26).trim();

				   // Line key built by concatenation, e.g. tpv "12" at row 3 gives "123".
				   String dch = tpv + linha;

				   try {
					   if (con == null) {             	             

						   z = "Erro ao ligar ao sevidor";
						   Log.e("Log",z);               
						   return z;

					   }

					   z = "Integrando Documento Entrada na linha:" + idlin;	
					   publishProgress(z); 
					   Log.e("Log","Vou conetar.");    					

					   if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql")) ) {

						   // In this branch only lin is built; cab is not reassigned, so the batch
						   // receives the previous cab text again before each row.
						   lin = "INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO) "
								   +"\tVALUES('"+linha+"','"+sqlLiteral(quantidade)+"', '"+sqlLiteral(artigo)+"','"+sqlLiteral(stklot)+"', '"+sqlLiteral(quantidade)+"', '"+dord+"', '"+dord+"', '"+sqlLiteral(tpv)+"', '"+sqlLiteral(dch)+"', '9') ;";

					   } else {
						   if (LoginActivity.dbconnector.startsWith(("3bcsql"))) {

							   // Resolves the article by reference or by barcode. When neither
							   // matches, the row's estado value is used as the reference and the
							   // description becomes "ARTIGO INEXISTENTE".
							   cab = " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE "
									   +"ART_REF='"+sqlLiteral(artigo)+"' OR ART_REF=(SELECT ART_REF FROM CBA WHERE "
									   +"ART_CBA='"+sqlLiteral(artigo)+"');  IF (@artigo is null) begin  set @artigo = '"+sqlLiteral(estado)+"'  end; "
									   +"if (@descricao is null) begin  set @descricao = 'ARTIGO INEXISTENTE'  end; "	;

							   // Adds the order line to ficpdt and a movement to ArmazemMov, then
							   // sets both variables back to NULL. A SELECT that assigns variables
							   // leaves them unchanged when no row matches, so without the reset a
							   // later unknown article would inherit the previous row's values.
							   lin = " INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_TAL, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO) "
									   +"\tVALUES('"+linha+"','"+sqlLiteral(quantidade)+"', @artigo,'"+sqlLiteral(estado)+"','"+sqlLiteral(stklot)+"', '"+sqlLiteral(quantidade)+"', '"+dord+"', '"+dord+"', '"+sqlLiteral(tpv)+"', '"+sqlLiteral(dch)+"', '9'); "
									   +" INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave)  "
									   +"VALUES(@artigo,@descricao,'"+sqlLiteral(stklot)+"','"+sqlLiteral(stkval)+"','"+sqlLiteral(origemm)+"','"+sqlLiteral(destinoo)+"','"+sqlLiteral(quantidade)+"','"+sqlLiteral(destinol)+"',9,'"+sqlLiteral(tipoid)+"','"+d+"',newid()); "
									   +" SET @artigo=NULL; SET @descricao=NULL; ";				
						   }
					   }

					   Log.e("Log","Query FICPDT " + cab);
					   s.addBatch(cab);
					   Log.e("Log","Query FICPDT " + lin);
					   s.addBatch(lin);
				   } catch (Exception ex) {

					   // Tentar fazer roolback se erro
					   if (con != null) {
						   if (LoginActivity.dbconnector.startsWith(("3bcsql")) || LoginActivity.dbconnector.startsWith(("sage")) || LoginActivity.dbconnector.startsWith(("phc"))  ) {
							   try {
								   con.rollback();
								   con.setAutoCommit(true);
							   } catch (SQLException e) {
								   e.printStackTrace();
								   Log.e("Log",z);
							   }			
						   }	
					   }

					   // Stops at the first row whose statements cannot be built. The error names
					   // the local row id, and the batch is never executed.
					   z = "Erro - Integração falhou na linha com o id: " + idlin;
					   SqlConnectionClass.fecha(rs, s, con);
					   cursor.close();
					   return z;

				   }
			   } while (cursor.moveToNext());
		   }
			 
		   // Se correr tudo bem então faz o Commit do Batch
    		
		   try {
			   // Runs all queued statements and then commits. A failure rolls back and sets z to
			   // an error, so the local rows stay pending.
			   s.executeBatch();
			   con.commit();
			   con.setAutoCommit(true);
			   s.clearBatch();    

			   if (rs != null) rs.close();       
			   if (s != null) s.close();           
			   if (con != null) con.close();

		   } catch (SQLException e) {
			   e.printStackTrace();
			   z = "Erro ao executar o Batch - Commit";		
			   if (con != null) {
				   try {
					   con.rollback();
					   con.setAutoCommit(true);
				   } catch (SQLException e1) {
					   e1.printStackTrace();
				   }
				   try {
					   if (s != null) s.close();
					   con.close();
				   } catch (SQLException e1) {
					   e1.printStackTrace();
				   }
			   }
		   }       	     
     		
		   // Se tudo correr bem então coloca os registots enviados como feito            	     
		   if (!z.startsWith("Erro")) { 
			   //Atualiza Estado para feito
			   DatabaseHandler.myquery = LoginActivity.dbprofile;        	         
			   db.updateestadoMov("0",tipo,modulo);            	
		   }

		   cursor.close();
		   Log.e("Log Final",z);
		   return z;
	   } 

   	   @Override
   	   protected void onProgressUpdate(String... progress) {
   		   super.onProgressUpdate(progress);
   		   // Shows the shared z field; publishProgress is always called with that same text.
   		   pDialog.setMessage(z);
   		   
   	   }

   	   @Override
   	   protected void onPostExecute(String result) {
   		super.onPostExecute(result);
   		pDialog.dismiss();
   		// Any z not starting with "Erro" is replaced by the success text, and Mensagem then
   		// finishes the activity in offline mode.
   		if (!z.startsWith("Erro")) {
   			z = "Envio de Documento efectuada com Sucesso.";
   		}
   		Mensagem();
   		// Releases the lock taken by pullWakeLock before the task started.
   		releaseWakeLock();
   	   }
   }		
	
	/**
	 * Doubles single quotes for use inside '...' literals and passes null through as null. For the
	 * MySQL prefixes it first doubles backslashes, since MySQL treats a backslash as an escape
	 * inside string literals by default. Example: a'b\c becomes a''b\\c there and a''b\c
	 * elsewhere.
	 */
	private static String sqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		String v = value;
		if (LoginActivity.dbconnector.startsWith(("3bc.pt")) || LoginActivity.dbconnector.startsWith(("3bcmysql"))) {
			v = v.replace("\\", "\\\\");
		}
		return v.replace("'", "''");
	}

	public void pullWakeLock() {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, while the batch is sent.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	/**
	 * Must follow pullWakeLock, since mWakeLock is only assigned there.
	 */
	public void releaseWakeLock() {
		mWakeLock.release();	  		 

	}

}
