/*
 * Records stock movements for a picking: the user enters a picking ID, scans a code (GS1 data also
 * fills the lot and expiry fields), picks an origin location and a quantity, and the launch button
 * either writes a local E/S row pair (offline) or inserts through SqlHandler and keeps a local T
 * row (online). The send button reads the pending local rows into a cursor, and EnviaMovimentoSQL
 * pushes them to the server database as one JDBC batch in a single transaction, then marks them
 * with estado 0. The focus listeners, the launch button and the send task share state through
 * fields: qntant, statusMessage, cursor and the JDBC objects. They also share statics:
 * LoginActivity.dbconnector, which chooses the SQL dialect, ArmazemActivity.offline, which chooses
 * the mode, and DatabaseHandler.myquery, which every DatabaseHandler call here is given just
 * before it runs.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.GS1Code128Data;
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

/**
 * Kept as a ListActivity so the same list can show either the last movements launched or the stock
 * per location of the scanned code, depending on which adapter was set last.
 */
public class ArmazemCSaidaActivity extends ListActivity {

	/**
	 * Acquired by pullWakeLock before the send task starts and released in that task's
	 * onPostExecute, so the two calls must stay paired.
	 */
	protected WakeLock mWakeLock;

	/**
	 * Several calls on db are preceded by an assignment to the static DatabaseHandler.myquery, and
	 * that order must be kept whenever a call is added or moved.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	// Progress Dialog
	private ProgressDialog pDialog;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	/**
	 * Filled by the send dialog from getCurMovforSync and consumed and closed by
	 * EnviaMovimentoSQL, so that task must only be started after this field is assigned.
	 */
	Cursor cursor = null;

	/**
	 * Written by the lookups and by the send task and shown by Mensagem; a value that begins with
	 * "Erro" keeps the activity open and stops the sent rows from being marked.
	 */
	String statusMessage;
	String myquery;
	/**
	 * Set to today's date in yyyy-MM-dd form in onCreate; the send task uses its own local
	 * variables for the timestamps.
	 */
	String data;
	/**
	 * Hold the SQL text added to the batch for each row: cab is the per-row lookup part and lin is
	 * the insert part.
	 */
	String cab, lin;

	int ilin;
	int icab;
	/**
	 * Row counter for a send, reset to 0 and incremented before each row, so the first row gets 1;
	 * it fills LIN_DAD and is appended to the document number to build each row key.
	 */
	int linha = 0;
	int guardado;

	EditText inputPik;
	EditText inputCod;
	EditText inputLote;
	EditText inputValidade;
	EditText inputOrigem;
	EditText inputDestino;
	EditText inputQnt;
	Button btnLanca;
	Button btnEnvia;

	/**
	 * Written as the origin on every local row and used as the filter in every local query here,
	 * so rows from other screens never show up or get sent from this one.
	 */
	String modulo = "Armazem-S";
	/**
	 * Passed as the movement type to SqlHandler.InsereLinhasMovSQL on the online path.
	 */
	String tipo = "M";
	/**
	 * False here, which chooses the armazem_mov layout, the "CS" default destination and the stock
	 * checks on the launch button; each use of entrada switches between these and the entry
	 * behaviour.
	 */
	boolean entrada = false; // Cais Entrada (ArmazemCEntradaActivity)

	/**
	 * Stock of the scanned code at the origin, kept as text; "0" means not known yet, and the
	 * launch button requires it to parse above zero and to be at least the entered quantity.
	 */
	String artigo, qntant = "0";
	/**
	 * pikid holds the last picking ID that was accepted; pikok is compared against "F" before a
	 * picking ID is accepted.
	 */
	String pikid = "", pikok = "0";

	Connection con;
	/**
	 * Shared by both lookups and the send task; fechaConsulta closes these together with the given
	 * connection.
	 */
	private ResultSet resultSet;
	Statement statement;
	SqlConnectionClass connectionClass;
	PreparedStatement preparedStatement;

	/**
	 * Replaced in the background by LoadLocalStocksSQL and bound to the list in its onPostExecute.
	 */
	ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> Linhas;
	/**
	 * Column map handed to db.insertlinhaMov; a new map is built for each row so the E and S rows
	 * do not share values.
	 */
	HashMap<String, String> queryValues;
	ListAdapter2Cor adapter;

	/**
	 * Looks up the views, sets the default destination and wires the listeners; the mode dialog at
	 * the end only appears when the login allows offline work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both layouts must contain every view id looked up below, or the listener setup fails on
		// a null view.
		setContentView(entrada ? R.layout.armazem_centrada : R.layout.armazem_mov);

		inputCod = (EditText) findViewById(R.id.inputCod);
		inputLote = (EditText) findViewById(R.id.inputLote);
		inputValidade = (EditText) findViewById(R.id.inputValidade);
		inputOrigem = (EditText) findViewById(R.id.inputOrigem);
		inputDestino = (EditText) findViewById(R.id.inputDestino);
		inputQnt = (EditText) findViewById(R.id.inputQnt);
		inputPik = (EditText) findViewById(R.id.inputPik);

		btnLanca = (Button) findViewById(R.id.btnLanca);
		btnEnvia = (Button) findViewById(R.id.btnEnvia);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Pattern yyyy-MM-dd, the same date format the send task uses for its date-only columns.
		data = sdf.format(new Date());

		// Prefilled destination; the launch button puts the same value back after each movement.
		inputDestino.setText("CS");

		// When the picking ID field loses focus, checks whether a row with that number already
		// exists in ficpdt, and accepts the ID only if no row is found.
		inputPik.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (inputPik.getText().toString().trim().length() > 0) {
						// verifica se o PIK ja existe no ERP
						String existe = "0";

						// The value "0" skips the lookup, so existe stays "0" and the ID is
						// accepted straight away.
						if (!"0".equals(inputPik.getText().toString().trim())) {
						connectionClass = new SqlConnectionClass();
						Connection connection = null;

						try {

								connection = connectionClass.CONN();

								// A null connection only sets the message; existe stays "0", so
								// the ID is still accepted below.
								if (connection == null) {
									statusMessage = "Erro ao ligar ao server";
								} else {

								// The query text is chosen from the connector prefix, and only the
								// '3bcsql' branch binds the typed ID as parameter 1.
								if (LoginActivity.dbconnector.startsWith("3bc.pt")) {
									SqlConnectionClass.sqlquery = "XXX";
								} else if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
									SqlConnectionClass.sqlquery = "XXX";
								} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
									SqlConnectionClass.sqlquery = "select top 1 lin_num as pikid from ficpdt where lin_num = ? ";
								} else if (LoginActivity.dbconnector.startsWith("sage")) {
									SqlConnectionClass.sqlquery = "XXX";
								} else if (LoginActivity.dbconnector.startsWith("phc")) {
									SqlConnectionClass.sqlquery = "XXX";
								} 
								Log.e("Query", SqlConnectionClass.sqlquery);
								preparedStatement = null;
								preparedStatement = connection.prepareStatement(SqlConnectionClass.sqlquery);
								if (LoginActivity.dbconnector.startsWith("3bcsql")) {
									preparedStatement.setString(1, inputPik.getText().toString().trim());
								}
								resultSet = null;
								resultSet = preparedStatement.executeQuery();
								
								int rows = 0;
								if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
								  while(resultSet.next()) {
									rows = 1;
									resultSet.previous();
									break;
								  }
								} 
								else {
								 rows = resultSet.next() ? 1 : 0;
								}								
								if ( rows != 0) {
									if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
										resultSet.next();
									}
									try {
										// A null pikid column makes trim throw, and the ID is then
										// treated as free.
										existe = resultSet.getString("pikid").trim();
									} catch (NullPointerException e) {
										e.printStackTrace();
										existe = "0";
									}
								} else {
									// No matching row means the ID is free; existe stays "0" and
									// only the message is set.
									statusMessage = "Picking n\u00e3o existe";
									existe = "0";
								}

								// Closed here on the success path; the catch block closes the same
								// objects through fechaConsulta.
								resultSet.close();
								preparedStatement.close();
								connection.close();
							}	

							} catch (Exception e) {
								e.printStackTrace();
								statusMessage = "Picking n\u00e3o existe..";
								// Closes the result set, the statement and this local connection
								// through the shared fields.
								fechaConsulta(connection);
								// Only 3bcsql has a query here; the others' "XXX" always fails, and the ID is taken as before.
								if (LoginActivity.dbconnector.startsWith("3bcsql")) {
									statusMessage = "Erro ao verificar o Picking ID no ERP.";
									Mensagem();
									return;
								}
							}
						}
						
						
						// Accepts when the text is non-empty, pikok is not "F" and existe still
						// holds the "0" literal assigned in this method; on accept the list is
						// refilled with the latest local movements.
						if ((inputPik.getText().toString().trim().length() != 0) && (pikok != "F") && (existe == "0")) {
							pikid = inputPik.getText().toString().trim();
							CarregaUltimasLinhas();
						} else {
							// Mensagem can close the activity after OK, because this message does
							// not begin with "Erro".
							statusMessage = "Picking ID j\ufffd est\ufffd a ser usado no ERP.";
							Mensagem();
						}
					}
				}
			}
		});
		
		
		// When the code field loses focus with text in it, clears the known stock, strips scanner
		// characters, copies GS1 fields into the form and loads the stock per location for the
		// code.
		inputCod.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (inputCod.getText().toString().trim().length() > 0)) {
				  qntant = "0";
				  String tmp = AppStatus.removeScanchr(inputCod.getText().toString().trim());
				  inputCod.setText(tmp);
					// The constructor parses tmp with form feed as the field separator and fills
					// the static GS1Code128Data.data map that the checks below read.
					new GS1Code128Data(tmp, '\f');
					// Checks run in a fixed order and a later one overwrites an earlier one: a
					// scan that holds both 01 and 02 leaves the 02 value in the code field, and
					// one that holds both 10 and 230 leaves the 230 value in the lot field.
					if (GS1Code128Data.data.containsKey("01")) { //GTIN
					  inputCod.setText(GS1Code128Data.data.get("01"));
					}
					if (GS1Code128Data.data.containsKey("02")) { //GTIN de artigos dentro de uma caixa
						inputCod.setText(GS1Code128Data.data.get("02"));
					}
					if (GS1Code128Data.data.containsKey("10")) { //NUMERO LOTE E COLOCA NO LOTE
						inputLote.setText(GS1Code128Data.data.get("10"));
					}
					if (GS1Code128Data.data.containsKey("230")) { //NUMERO LOTE E COLOCA NO LOTE
						inputLote.setText(GS1Code128Data.data.get("230"));
					}
					if (GS1Code128Data.data.containsKey("17")) { //VALIDADE
						inputValidade.setText(GS1Code128Data.data.get("17"));
					}
		

					// Se estiver on-line, vai pesquisar producto ao servidor
					// Verifica conectividade e carrega lista de produtos caso
					// estiver online
					if (AppStatus.getInstance(ArmazemCSaidaActivity.this).isServerAvailable()) {
						// O dispositivo está conectado, carrega artigos do ERP
						new LoadLocalStocksSQL().execute();
					} else {
						// Not connected to the internet or server is not available
						Toast.makeText(getApplicationContext(), "Sem liga\ufffd\ufffdo ao Servidor, tente novamente.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		inputLote.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Entering the origin clears the known stock; leaving it asks the server for the stock of
		// the code at that location, unless qntant is already above zero (for example after a list
		// row was tapped).
		inputOrigem.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// ao entrar no campo, o stock obtido anteriormente deixa de valer
				if (hasFocus) {
					qntant = "0";
				}
				// ao sair do campo, obtem o stock do artigo no local indicado
				if (!hasFocus) {
					
					// qntant must be numeric here; it is either "0", a value returned by the
					// server, or the quantity text copied from a tapped row.
					if (!(Float.parseFloat(qntant.toString().trim())>0)) {
					qntant = "0";
					
					connectionClass = new SqlConnectionClass();
					Connection connection = null;
					try {

						connection = connectionClass.CONN();

						if (connection == null) {
							statusMessage = "Erro ao ligar ao server";
						} else {

							if (LoginActivity.dbconnector.startsWith("3bc.pt")) {
								SqlConnectionClass.sqlquery = "XXX";
							} else if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
								SqlConnectionClass.sqlquery = "XXX";
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								SqlConnectionClass.sqlquery = "select artigo as stkref,local as stkloc, quantidade as stkqnt,Lote as stklot,validade as stkval,'' as estado from ArmazemStk where artigo like ? and local like ? ";
							} else if (LoginActivity.dbconnector.startsWith("sage")) {
								SqlConnectionClass.sqlquery = "XXX";
							} else if (LoginActivity.dbconnector.startsWith("phc")) {
								SqlConnectionClass.sqlquery = "XXX";
							} 					
							Log.e("Query", SqlConnectionClass.sqlquery);
							preparedStatement = null;
							preparedStatement = connection.prepareStatement(SqlConnectionClass.sqlquery);
							if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// Padding and then trimming leaves the values as typed: "ABC"
								// becomes "ABC" followed by 12 spaces and is then trimmed back to
								// "ABC", so LIKE matches the exact text unless the user typed
								// wildcards.
								String ref = String.format("%-15s", inputCod.getText().toString().trim());
								String local = String.format("%10s", inputOrigem.getText().toString().trim());
								preparedStatement.setString(1, ref.trim());
								preparedStatement.setString(2, local.trim());
							}
							resultSet = null;
							resultSet = preparedStatement.executeQuery();
			
							int rows = 0;
							if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
							  while(resultSet.next()) {
								rows = 1;
								resultSet.previous();
								break;
							  }
							} 
							else {
							 rows = resultSet.next() ? 1 : 0;
							}								
							if ( rows != 0) {
								if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
									resultSet.next();
								}
								try {
									// Only the first returned row is read, so with several lots at
									// one location qntant holds the quantity of whichever row
									// comes first.
									qntant = resultSet.getString("stkqnt").trim();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							} else {
								statusMessage = "Artigo n\ufffdo encontrado no local";
							}
				
							resultSet.close();
							preparedStatement.close();
							connection.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
						statusMessage = "Artigo n\ufffdo encontrado ..";
						fechaConsulta(connection);
					}

					// True only while qntant still holds the "0" literal set above, meaning no row
					// was read, and then the user is told the product is not at that location.
					if (qntant == "0") {
						statusMessage = "Produto n\ufffdo existe no armazem indicado.";
						Mensagem();
					}
				 }		
				}	
			}
		});

		// Consumes only the key-down of Enter so the key does not act on the field; editor actions
		// without a key event and all other keys return false and are handled as usual.
		inputDestino.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						return true;
					}
				}
				return false;
			}
		});

		inputQnt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Validates the fields in a fixed order and stops at the first one that fails; then checks
		// the quantity against the known stock, stores the movement in the chosen mode and clears
		// the form for the next scan.
		btnLanca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Alguns validacoes aos campos
				 try {
					// An empty picking ID moves focus to the code field, not to the picking ID
					// field.
					if (inputPik.length() == 0) {
					Toast.makeText(getApplicationContext(),
								"Introduza o PIK ID", Toast.LENGTH_LONG).show();
						inputCod.requestFocus();
						return;
					}
				 } catch (NullPointerException e) {
						e.printStackTrace();
				 }
				 
				 try {
					// Seven or more characters are rejected, for example "1234567".
					if (inputPik.length() > 6) {
					   Toast.makeText(getApplicationContext(),
								"O PIK ID apenas permite 6 Digitos", Toast.LENGTH_LONG).show();
						return;
					}
				 } catch (NullPointerException e) {
						e.printStackTrace();
				 }
				
				 try {
					if (inputCod.length() == 0) {
		              	Toast.makeText(getApplicationContext(),
							"Introduza a Referencia", Toast.LENGTH_LONG).show();
						inputCod.requestFocus();
						return;
					}
				 } catch (NullPointerException e) {
						e.printStackTrace();
				 }

				 try {
					if (inputQnt.length() == 0) {
					Toast.makeText(getApplicationContext(),
								"Introduza a Quantidade", Toast.LENGTH_LONG)
								.show();
						inputQnt.requestFocus();
						return;
					}
				 } catch (NullPointerException e) {
						e.printStackTrace();
				 }

				 try {
					if (inputOrigem.length() == 0) {
					Toast.makeText(getApplicationContext(),
								"Introduza a Origem", Toast.LENGTH_LONG)
								.show();
						inputOrigem.requestFocus();
						return;
					}
				 } catch (NullPointerException e) {
						e.printStackTrace();
				 }
				 

				 try {
					if (inputDestino.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Introduza o Destino", Toast.LENGTH_LONG).show();
						inputDestino.requestFocus();
						return;
					}
				 } catch (NullPointerException e) {
						e.printStackTrace();
				 }

				// Receber os campos do formulário
				String pik = inputPik.getText().toString();
				String cod = inputCod.getText().toString().trim();
				String lote = inputLote.getText().toString().trim();
				String val = inputValidade.getText().toString().trim();
				String ori = inputOrigem.getText().toString().trim();
				String des = inputDestino.getText().toString().trim();
				String qnt = inputQnt.getText().toString().trim();

				// Example: qntant "10" with quantity "2,5" gives 2.5 <= 10 and passes, while
				// quantity "12" shows the quantity-over-stock toast; qntant "0" fails the outer
				// test and shows the product-missing toast.
				if (entrada || (Float.parseFloat(qntant.toString().trim())>0)) {
				
					if (entrada || Float.parseFloat(qntant.toString().trim())>=(Float.parseFloat(qnt.toString().trim().replace(",", ".")))) {
						
					// se estiver a trabalhar offline
						if (ArmazemActivity.offline.startsWith("1")) {
							queryValues = new HashMap<String, String>();
							queryValues.put("artigo", cod.trim());
							queryValues.put("descricao", cod.trim());
							queryValues.put("lote", lote.trim());
							queryValues.put("validade", val.trim());
							queryValues.put("origem", modulo);
							queryValues.put("destino", des.trim());
							queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
							queryValues.put("tipo", "E");
							queryValues.put("estado", "9");
							queryValues.put("operador", LoginActivity.dbvendedor);
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("picking", pik);
							db.insertlinhaMov(queryValues, "E","");
							queryValues = new HashMap<String, String>();
							queryValues.put("artigo", cod.trim());
							queryValues.put("descricao", cod.trim());
							queryValues.put("lote", lote.trim());
							queryValues.put("validade", val.trim());
							queryValues.put("origem", modulo);
							queryValues.put("destino", ori.trim());
							queryValues.put("quantidade", "-"+qnt.trim().replaceAll(",", "."));
							queryValues.put("tipo", "S");
							queryValues.put("estado", "9");
							queryValues.put("operador", LoginActivity.dbvendedor);
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("picking", "");
							db.insertlinhaMov(queryValues, "S","");

							Toast.makeText(getApplicationContext(),
									"Mov. de produto lan\ufffdado", Toast.LENGTH_SHORT).show();
						} else {
         //insere na BD
                         SqlHandler sqlhand = new SqlHandler();
                                sqlhand.InsereLinhasMovSQL(cod, cod, cod, lote, val,entrada ? modulo : ori, des, qnt,tipo,LoginActivity.dbvendedor,pik);
							if (!"0".equals(sqlhand.statusMessage)) {
								Toast.makeText(getApplicationContext(),"Erro ao inserir movimento na BD", Toast.LENGTH_SHORT).show();
								return;
							}
							
							// The local T row only feeds the recent-movements list; the send count
							// and the sync mark only look at E and S rows.
							queryValues = new HashMap<String, String>();
							queryValues.put("artigo", cod.trim());
							queryValues.put("descricao", cod.trim());
							queryValues.put("lote", lote.trim());
							queryValues.put("validade", val.trim());
							queryValues.put("origem", modulo);
							queryValues.put("destino", des.trim());
							queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
							queryValues.put("tipo", "T");
							queryValues.put("estado", "9");
							queryValues.put("operador", LoginActivity.dbvendedor);
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("picking", pik);
							db.insertlinhaMov(queryValues, "T","");
						}	
						// fill the List View from the local database
						CarregaUltimasLinhas();
						// clear campos
						inputCod.setText("");
						inputLote.setText("");
						inputValidade.setText("");
						// Resets the origin and destination to their defaults so the next scan
						// starts from a clean form.
						inputOrigem.setText(entrada ? "CE" : "");
						inputDestino.setText(entrada ? "" : "CS");
						inputQnt.setText("");
						inputCod.requestFocus();
					} else { 
						Toast.makeText(getApplicationContext(),"Quantidade superior ao stock existente", Toast.LENGTH_SHORT).show();
					}
				} else { // Artigo não existe no local indicado!
					Toast.makeText(getApplicationContext(),"Produto inexistente no armazem indicado", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnEnvia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
		    // verifica se ha linhas para enviar
			DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE (tipo='E' or tipo='S') and origem LIKE '" + modulo+ "' and estado=9 and dbprofile LIKE '"+ LoginActivity.dbprofile +"'   order by cast(tabmov.id as REAL) DESC ";
			if (db.getrowCount() > 0) {
				new AlertDialog.Builder(ArmazemCSaidaActivity.this).setTitle("Finalizar?")
						.setMessage("Deseja Enviar para Servidor?")
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d("AlertDialog", "Positive");

								// Verificar a conectividade a internet
								if (AppStatus.getInstance(ArmazemCSaidaActivity.this).isServerAvailable()) {
									// Server is available

									// envia linhas do MOV.
									if (LoginActivity.dbconnector.startsWith("3bc.pt") || 
									    LoginActivity.dbconnector.startsWith("3bcmysql") ||
									    LoginActivity.dbconnector.startsWith("3bcsql")) {
										cursor = null;
										// Rows returned here are what EnviaMovimentoSQL reads by
										// column index.
										cursor = db.getCurMovforSync();

										// verifica se existem linhas
										if (cursor == null || (cursor.getCount() == 0)) {
											Toast.makeText(getApplicationContext(), "N\ufffdo existem linhas a sincronizar.",
													Toast.LENGTH_LONG).show();

										} else {

											// Fixa a orientação atual
											if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
												setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
											} else {
												setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
											}
											// Pull Wake Lock
											pullWakeLock();

											// Agora sim vamos sincronizar com o SQL SERVER
											Log.e("Vou enviar", "Enviar");

											new EnviaMovimentoSQL().execute();

										}
									} else {
										Toast.makeText(getApplicationContext(), "Sem accesos ao Servidor",
												Toast.LENGTH_LONG).show();
									}
								}

							}

						}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d("AlertDialog", "Negative");
							}
						}).show();
			} else {
				Toast.makeText(getApplicationContext(), "Este Documento n\ufffdo tem linhas a enviar.",
						Toast.LENGTH_SHORT).show();
			}
	    }
		});

	// Pergunta o modo de trabalho
	if (LoginActivity.dboffline.startsWith("1")) {
		new AlertDialog.Builder(this).setTitle("Modo de Trabalho?")
				.setMessage("Deseja Trabalhar Online?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("AlertDialog", "Positive");
						ArmazemActivity.offline = "0";
						// verifica se o server esta online
						if (!AppStatus.getInstance(ArmazemCSaidaActivity.this).isServerAvailable()) {
							Toast.makeText(getApplicationContext(),"Sem liga\ufffd\ufffdo ao Servidor, tente novamente.",Toast.LENGTH_LONG).show();
						}
						// escondemos o botao de enviar
						btnEnvia.setVisibility(View.GONE);
					}
				}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("AlertDialog", "Negative");
						ArmazemActivity.offline = "1";
					}

				}).show();
	      }

		// Preenche os campos com os dados do item clicado
		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view, int i, long l) {
				TextView ori = (TextView) view.findViewById(R.id.ori);
				inputOrigem.setText(ori.getText().toString());

				TextView lot = (TextView) view.findViewById(R.id.lot);
				inputLote.setText(lot.getText().toString());
				
				TextView qnt = (TextView) view.findViewById(R.id.qnt);
				inputQnt.setText(qnt.getText().toString());
				inputQnt.requestFocus();
				inputQnt.selectAll();
				
				// With a row quantity of 8, qntant becomes "8": leaving the origin then skips the
				// server lookup, and a typed quantity of 5 passes the stock check.
				qntant = inputQnt.getText().toString();
			}
		});

	}
	
	   
	    /**
	     * In offline mode asks what to do with the pending rows; otherwise drops this module's T
	     * rows and closes the activity.
	     */
	    @Override
		public void onBackPressed() {
	    	if (ArmazemActivity.offline == "1") {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle("Sair?");
				dialog.setMessage("Deseja eliminar o lan\ufffdamento da Entrada?");
				dialog.setButton("N\ufffdo", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setButton2("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// "Sim" deletes rows for E and S and then sets their estado to 8;
						// updateestadoMov is given the profile through DatabaseHandler.myquery,
						// which here holds the profile and not a query.
						db.deleteMovApagado(LoginActivity.dbprofile,"E",modulo);
						db.deleteMovApagado(LoginActivity.dbprofile,"S",modulo);
			            DatabaseHandler.myquery=LoginActivity.dbprofile;
						db.updateestadoMov("8","E",modulo);
						db.updateestadoMov("8","S",modulo);
						finish();
					}
				});
				// "Manter" closes the activity and leaves the pending rows for a later send.
				dialog.setButton3("Manter", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog.show();
			} else {
				db.deleteMovTmp(LoginActivity.dbprofile,"T",modulo);	
				finish();
			}
		}

	/*
	    Carrega as ultimas 20 linhas de movimentos lançadas
	 */

	private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {
		Toast.makeText(getApplicationContext(), "A Carregar movimentos...",Toast.LENGTH_SHORT).show();
		DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE estado=9 and dbprofile LIKE '"+ LoginActivity.dbprofile+"' and origem='"+ modulo + "' and (tipo='E' or tipo='S' or tipo='T') order by id DESC LIMIT 20 ";
		ArrayList<HashMap<String, String>> linhasMov = db.getLinhasMov(0);
		Log.e("LIST", linhasMov.toString());
		if (linhasMov.size() != 0) {
			setListAdapter(new ListAdapter2Cor(ArmazemCSaidaActivity.this, linhasMov, R.layout.list_linhas_artigo, new String[] { "movref", "movdes", "movqnt", "movlot","estado" }, new int[] { R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado }));
		}
		return linhasMov;
	}
	
	/*
	  Apenas as linhas do artigo.
	 */
	private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {
		// Uses the field artigo and lists only rows with non-zero stock; the adapter is replaced
		// only when something was found.
		DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (artigo LIKE '" + artigo+ "'  and quantidade<>0)";
		ArrayList<HashMap<String, String>> linhasStk = db.getLinhasStk(0);
		Log.e("LIST", linhasStk.toString());
		if (linhasStk.size() != 0) {
			setListAdapter(new ListAdapter2Cor(ArmazemCSaidaActivity.this, linhasStk, R.layout.list_linhas_artigo, new String[] { "stkref", "stkloc", "stkqnt", "stklot","estado" }, new int[] { R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado }));
		}
		return linhasStk;
	}

	/**
	 * Hides the soft keyboard of the window that holds v; a missing input service does nothing.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Shows statusMessage; on OK the activity stays open when the message begins with "Erro" or
	 * offline mode is not "1", and closes otherwise.
	 */
	public void Mensagem() {
		AlertDialog alertDialog = new AlertDialog.Builder(ArmazemCSaidaActivity.this).create();
		alertDialog.setTitle("Sincroniza\ufffd\ufffdo");
		alertDialog.setMessage(statusMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (statusMessage.startsWith("Erro") || (ArmazemActivity.offline != "1")) {
					return;
				} else {
				finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Each call creates a new lock and replaces the field, so it must be matched by exactly one
	 * releaseWakeLock.
	 */
	public void pullWakeLock() {
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		mWakeLock.release();
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal, turning O'Brien into O''Brien; a
	 * null value throws.
	 */
	private static String sqlLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Closes the current result set and prepared statement together with the connection passed in.
	 */
	private void fechaConsulta(Connection connection) {
		SqlConnectionClass.fecha(resultSet, preparedStatement, connection);
	}

	/**
	 * Background Async Task que carrega os stocks do artigo por localização a partir do SQL Server
	 * */
	class LoadLocalStocksSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before loading
			pDialog = new ProgressDialog(ArmazemCSaidaActivity.this);
			pDialog.setMessage("A actualizar localiza\ufffd\ufffdes...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * loading all stocks from SQL Server
		 * */
		protected String doInBackground(String... args) {
			SqlHandler sqlhand = new SqlHandler();
			// Some Time consuming task
			Lista = null;
			// Reads the code field at run time, so a later edit of the field before this runs
			// changes what is loaded.
			Lista = sqlhand.getProdutosEmArmazem(inputCod.getText().toString().trim(),"0");
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating stock data into ListView
					 * */
					adapter = new ListAdapter2Cor(ArmazemCSaidaActivity.this, Lista, R.layout.list_linhas_artigo_lotval, new String[] { "stkref", "stkloc","stkqnt","stklot","stkval","estado" }, new int[] { R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.validade, R.id.estado });
					setListAdapter(adapter);
				}
			});

		}
	}

	/**
	 * Sends the pending rows: the connection is opened in onPreExecute, each cursor row adds its
	 * SQL to one batch, and the batch runs in a single transaction that either commits and marks
	 * the rows sent or rolls back and reports an error.
	 */
	private class EnviaMovimentoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			connectionClass = new SqlConnectionClass();

			con = connectionClass.CONN();

			// Showing progress dialog
			pDialog = new ProgressDialog(ArmazemCSaidaActivity.this);
			pDialog.setMessage("A Enviar Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			preparedStatement = null;
			statement = null;
			resultSet = null;
			// Resets the counters so that each send numbers its rows from 1 again.
			linha = 0;
			lin = "";
			cab = "";
			myquery = "";

			/**
			 ***************************************************************************
			 * Aqui vai-se processar todas as linhas da tabela tabmov por sincronizar e coloca-las no MSSQL
			 ***************************************************************************/

			// Datas
			SimpleDateFormat dataofmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// data is a full timestamp for ArmazemMov.dtalt; data2 is the date alone for LIN_DAT
			// and LIN_DMO.
			String data = (dataofmt.format(new Date()));
			String data2 = (new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			SimpleDateFormat horafmt = new SimpleDateFormat("HH:mm:ss");
			String hora = (horafmt.format(new Date()));

			statusMessage = "Enviando Encomendas";
			publishProgress(statusMessage);
			Log.e("Log", statusMessage);

			// Autocommit is turned off and a Statement created only for these three prefixes; for
			// any other prefix statement stays null.
			if (con != null) {
				try {
					if (LoginActivity.dbconnector.startsWith("3bcsql") || 
						LoginActivity.dbconnector.startsWith("sage") || 
						LoginActivity.dbconnector.startsWith("phc") ) {
						con.setAutoCommit(false);
						statement = con.createStatement();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			//Coloca o header do SQL
			try {
				// Declares the two variables once at the head of the batch; the per-row SQL
				// assigns them and resets them.
				cab = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60) ;  ";
				// Sem ligação (ou noutro conector) não existe Statement; o erro é tratado nas linhas
				if (statement != null) {
					statement.addBatch(cab);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			// Activar o cursor
			if (cursor.moveToFirst()) {
				// Se o cursor possuir vários valores
				do {// Aqui vamos percorrer o cursor

					linha++;

					String id = cursor.getString(0).trim();
					String artigo = cursor.getString(1).trim();
					// Doubles single quotes and removes backticks and acute accents from the
					// description.
					String descricao = cursor.getString(2).trim().replace('"',
							'"').replace("'", "''").replace("`", "")
							.replace("\u00b4", "").trim(); // description
					String lote = cursor.getString(3).trim();
					String validade = cursor.getString(4).trim();
					String origem = cursor.getString(5).trim();
					String destino = cursor.getString(6).trim();
					String qnt = cursor.getString(7).trim();
					String tipo = cursor.getString(8).trim();
					String estado = cursor.getString(9).trim(); // Estado 9
					String operador = cursor.getString(10).trim();
					String createdAt = cursor.getString(11).trim();
					String updatedAt = cursor.getString(12).trim();
					String idpda = cursor.getString(13).trim();
					String QTY = cursor.getString(14).trim();
					String QTYdisp = cursor.getString(15).trim();
					String QTYorig = cursor.getString(16).trim();
					String QTYmax = cursor.getString(17).trim();
					String QTYmin = cursor.getString(18).trim();
					String PVP = cursor.getString(19).trim();
					String campo1 = cursor.getString(20).trim();
					String campo2 = cursor.getString(21).trim();
					String campo3 = cursor.getString(22).trim();
                    String caboc = cursor.getString(23).trim();
					String NET = cursor.getString(24).trim();
					String Tax = cursor.getString(25).trim();
					String NUMENC = cursor.getString(26).trim();
					// String concatenation and not addition: NUMENC "77" with linha 3 gives "773".
					String Chaver = NUMENC+linha;

					// Vamos alimentar o MSSLQ SERVER
					try {
						// Without a connection the cursor is closed and the error is returned
						// before any SQL runs.
						if (con == null) {
							statusMessage = "Erro ao ligar ao sevidor";
							Log.e("Log", statusMessage);
							cursor.close();
							return statusMessage;
						} else {
							statusMessage = "Integrando Documento Entrada na linha:" + id;
							publishProgress(statusMessage);
							Log.e("Log", "Vou conetar.");

							// Verifica a base de dados Origem
							if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
								// Script SQL como texto para criar o Documento
								lin = "INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO) \tVALUES('"
										+ linha + "','" + sqlLiteral(qnt) + "', '" + sqlLiteral(idpda) + "','" + sqlLiteral(idpda) + "', '" + sqlLiteral(qnt) + "', '" + sqlLiteral(data2) + "', '" + sqlLiteral(data2) + "', '" + sqlLiteral(NUMENC) + "', '" + sqlLiteral(Chaver) + "', '9') ;";
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// Script SQL como texto para criar o Documento
								cab = " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='"+ sqlLiteral(artigo) + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='"+ sqlLiteral(artigo) + "');  IF (@artigo is null) begin  set @artigo = '"+ sqlLiteral(idpda) + "'  end; if (@descricao is null) begin  set @descricao = 'ARTIGO INEXISTENTE'  end; ";
								// Adds a ficpdt line and an ArmazemMov row that share @artigo and
								// @descricao; the trailing SET to NULL matters, because a SELECT
								// that finds no row leaves the variables unchanged and the next
								// row would otherwise reuse the previous article.
								lin = " INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_TAL, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO) "
					 
										+ "\tVALUES('"+linha+"','" + sqlLiteral(qnt) + "', @artigo,'" + sqlLiteral(idpda) + "','"+ sqlLiteral(lote) + "', '" + sqlLiteral(qnt) + "', '"+ sqlLiteral(data2) + "', '"+ sqlLiteral(data2) + "', '"+ sqlLiteral(NUMENC)+ "', '"+ sqlLiteral(Chaver) + "', '9');"

										+ "  INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) "

										+ " VALUES(@artigo,@descricao,'" + sqlLiteral(lote) + "','" + sqlLiteral(validade) + "','" + sqlLiteral(origem) + "','" + sqlLiteral(destino) + "','" + sqlLiteral(qnt)+ "','" + sqlLiteral(tipo) + "',9,'" + sqlLiteral(operador) + "','" +sqlLiteral(data)+ "',newid()); "

										+ " SET @artigo=NULL; SET @descricao=NULL; ";
							}
							// Each row adds two entries to the batch; nothing reaches the server
							// until executeBatch after the loop.
							statement.addBatch(cab);
							statement.addBatch(lin);
						}

					} catch (Exception ex) {
						if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || 
											LoginActivity.dbconnector.startsWith("sage") || 
											LoginActivity.dbconnector.startsWith("phc") ) ) {
							try {
								con.rollback();
								con.setAutoCommit(true);
							} catch (SQLException e) {
								e.printStackTrace();
								Log.e("Log", statusMessage);
							}
						}
						statusMessage = "Erro - Integra\ufffd\ufffdo falhou na linha com o id: "
								+ id;
						cursor.close();
						try {
							if (con != null) {
								con.close();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						return statusMessage;
					}

				} while (cursor.moveToNext());
			}
			// Executa o batch e confirma a transação
			try {
				statement.executeBatch();
				con.commit();
				con.setAutoCommit(true);
				statement.clearBatch();
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				statusMessage = "Erro ao executar o Batch - Commit";
				try {
					con.rollback();
					con.setAutoCommit(true);
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
				try {
					con.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}

			// se não foi alterado o status o envio foi enviada corretamente
			// alterar os movimentos para utilizado -> 0
			if (!statusMessage.startsWith("Erro")) {
				DatabaseHandler.myquery = LoginActivity.dbprofile;
				db.updateestadoMov("0","E",modulo);
				db.updateestadoMov("0","S",modulo);
			}
			// Closes the cursor on the normal path; the early returns above close it themselves.
			cursor.close();
			Log.e("Log Final", statusMessage);
			return statusMessage;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Shows the field statusMessage, which doInBackground set just before calling
			// publishProgress.
			pDialog.setMessage(statusMessage);
		}

		@Override
		protected void onPostExecute(String isSuccess) {
			super.onPostExecute(isSuccess);
			pDialog.dismiss();
			// Show Message
			if (!statusMessage.startsWith("Erro")) {
				statusMessage = "Envio de Documento efectuada com Sucesso.";
			}

			Mensagem();
			releaseWakeLock();
		}
	}

}
