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
 * Goods-in dock ("Cais Entrada"). Articles arriving at the entry dock (origin "CE" by default) are
 * scanned with their quantity and put away to the destination location, as entry movements. It is
 * the counterpart of ArmazemCSaidaActivity; an entry needs no stock at the origin.
 */
public class ArmazemCEntradaActivity extends ListActivity {

	protected WakeLock mWakeLock;

	DatabaseHandler db = DatabaseHandler.getInstance(this);

	// Progress Dialog
	private ProgressDialog pDialog;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	Cursor cursor = null;

	String statusMessage;
	String myquery;
	String data;
	String cab, lin;

	int ilin;
	int icab;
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

	String modulo = "Armazem-E";
	String tipo = "M";

	String pikid = "", pikok = "0";

	Connection con;
	private ResultSet resultSet;
	Statement statement;
	SqlConnectionClass connectionClass;
	PreparedStatement preparedStatement;

	ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> Linhas;
	HashMap<String, String> queryValues;
	ListAdapter2Cor adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.armazem_centrada);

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
		data = sdf.format(new Date());

		inputOrigem.setText("CE");

		inputPik.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (inputPik.getText().toString().trim().length() > 0) {
						// verifica se o PIK ja existe no ERP
						String existe = "0";

						if (inputPik.getText().toString().trim() != "0" ) {
						connectionClass = new SqlConnectionClass();

						try {

								Connection connection = connectionClass.CONN();

								if (connection == null) {
									statusMessage = "Erro ao ligar ao server";
								} else {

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
								 rows = resultSet.getFetchSize();
								}								
								if ( rows != 0) {
									resultSet.next();
									try {
										existe = resultSet.getString("pikid").trim();
									} catch (NullPointerException e) {
										e.printStackTrace();
										existe = "0";
									}
								} else {
									statusMessage = "Picking n\u00e3o existe";
									existe = "0";
								}

								resultSet.close();
								preparedStatement.close();
								connection.close();
							}	

							} catch (Exception e) {
								e.printStackTrace();
								statusMessage = "Picking n\u00e3o existe..";
							}
						}
						
						
						if ((inputPik.getText().toString().trim().length() != 0) && (pikok != "F") && (existe == "0")) {
							pikid = inputPik.getText().toString().trim();
							CarregaUltimasLinhas();
						} else {
							statusMessage = "Picking ID j\u00e1 est\u00e1 a ser usado no ERP.";
							Mensagem();
						}
					}
				}
			}
		});
		
		
		inputCod.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (inputCod.getText().toString().trim().length() > 0)) {
				  String tmp = AppStatus.removeScanchr(inputCod.getText().toString().trim());
				  inputCod.setText(tmp);
					new GS1Code128Data(tmp, (char) 12);
					if (GS1Code128Data.data.containsKey("01")) { //GTIN
					  String tmpcod = GS1Code128Data.data.get("01");
					  inputCod.setText(tmpcod);	
					}
					if (GS1Code128Data.data.containsKey("02")) { //GTIN de artigos dentro de uma caixa
						String tmpcod = GS1Code128Data.data.get("02");
						inputCod.setText(tmpcod);	
					}
					if (GS1Code128Data.data.containsKey("10")) { //NUMERO LOTE E COLOCA NO LOTE
						String tmplot = GS1Code128Data.data.get("10");
						inputLote.setText(tmplot);
					}
					if (GS1Code128Data.data.containsKey("230")) { //NUMERO LOTE E COLOCA NO LOTE
						String tmplot = GS1Code128Data.data.get("230");
						inputLote.setText(tmplot);
					}
					if (GS1Code128Data.data.containsKey("17")) { //VALIDADE
						String tmpval = GS1Code128Data.data.get("17");
						inputValidade.setText(tmpval);
					}
		

					// Se estiver on-line, vai pesquisar producto ao servidor
					// Verifica conectividade e carrega lista de produtos caso
					// estiver online
					if (AppStatus.getInstance(ArmazemCEntradaActivity.this).isServerAvailable()) {
						// O dispositivo está conectado, carrega artigos do ERP
						new LoadLocalStocksSQL().execute();
					} else {
						// Not connected to the internet or server is not available
						Toast.makeText(getApplicationContext(), "Sem liga\u00e7\u00e3o ao Servidor, tente novamente.",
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

		btnLanca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Alguns validacoes aos campos
				 try {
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

				{
					{
						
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
									"Mov. de produto lan\u00e7ado", Toast.LENGTH_SHORT).show();
						} else {
         //insere na BD
                         SqlHandler sqlhand = new SqlHandler();
                                sqlhand.InsereLinhasMovSQL(cod, cod, cod, lote, val,modulo, des, qnt,tipo,LoginActivity.dbvendedor,pik);
							if (!"0".equals(sqlhand.z)) {
								Toast.makeText(getApplicationContext(),"Erro ao inserir movimento na BD", Toast.LENGTH_SHORT).show();
								return;
							}
							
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
						inputOrigem.setText("CE");
						inputDestino.setText("");
						inputQnt.setText("");
						inputCod.requestFocus();
					}
				}
			}
		});

		btnEnvia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
		    // verifica se ha linhas para enviar
			DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + tipo+ "' and origem LIKE '" + modulo+ "' and estado=9 and dbprofile LIKE '"+ LoginActivity.dbprofile +"'   order by cast(tabmov.id as REAL) DESC ";
			if (db.getrowCount() > 0) {
				new AlertDialog.Builder(ArmazemCEntradaActivity.this).setTitle("Finalizar?")
						.setMessage("Deseja Enviar para Servidor?")
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d("AlertDialog", "Positive");

								// Verificar a conectividade a internet
								if (AppStatus.getInstance(ArmazemCEntradaActivity.this).isServerAvailable()) {
									// Server is available

									// envia linhas do MOV.
									if (LoginActivity.dbconnector.startsWith("3bc.pt") || 
									    LoginActivity.dbconnector.startsWith("3bcmysql") ||
									    LoginActivity.dbconnector.startsWith("3bcsql")) {
										cursor = null;
										cursor = db.getCurMovforSync();

										// verifica se existem linhas
										if (cursor == null || (cursor.getCount() == 0)) {
											Toast.makeText(getApplicationContext(), "N\u00e3o existem linhas a sincronizar.",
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
				Toast.makeText(getApplicationContext(), "Este Documento n\u00e3o tem linhas a enviar.",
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
						if (!AppStatus.getInstance(ArmazemCEntradaActivity.this).isServerAvailable()) {
							Toast.makeText(getApplicationContext(),"Sem liga\u00e7\u00e3o ao Servidor, tente novamente.",Toast.LENGTH_LONG).show();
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

		// Tocar numa localizacao do artigo escolhe-a como destino da arrumacao
		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view, int i, long l) {
				TextView ori = (TextView) view.findViewById(R.id.ori);
				inputDestino.setText(ori.getText().toString());

				TextView lot = (TextView) view.findViewById(R.id.lot);
				if (inputLote.getText().toString().trim().length() == 0) {
					inputLote.setText(lot.getText().toString());
				}
				inputQnt.requestFocus();
				inputQnt.selectAll();
			}
		});

	}
	
	   
	    @Override
		public void onBackPressed() {
	    	if (ArmazemActivity.offline == "1") {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle("Sair?");
				dialog.setMessage("Deseja eliminar o lan\u00e7amento da Entrada?");
				dialog.setButton("N\u00e3o", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setButton2("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						db.deleteMovApagado(LoginActivity.dbprofile,tipo,modulo);
			            DatabaseHandler.myquery=LoginActivity.dbprofile;
						db.updateestadoMov("8",tipo,modulo);
						finish();
					}
				});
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
		DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE estado=9 and dbprofile LIKE '"+ LoginActivity.dbprofile+"' and origem='"+ modulo + "' and (tipo='" + tipo + "' or tipo='T') order by id DESC LIMIT 20 ";
		ArrayList<HashMap<String, String>> linhasMov = db.getLinhasMov(0);
		Log.e("LIST", linhasMov.toString());
		if (linhasMov.size() != 0) {
			setListAdapter(new ListAdapter2Cor(ArmazemCEntradaActivity.this, linhasMov, R.layout.list_centrada_linha, new String[] { "movref", "movdes", "movqnt", "movlot","estado" }, new int[] { R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado }));
		}
		return linhasMov;
	}
	
	private void hideKeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void Mensagem() {
		AlertDialog alertDialog = new AlertDialog.Builder(ArmazemCEntradaActivity.this).create();
		alertDialog.setTitle("Sincroniza\u00e7\u00e3o");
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

	public void pullWakeLock() {
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		mWakeLock.release();
	}

	private static String sqlLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Background Async Task que carrega os stocks do artigo por localização a partir do SQL Server
	 * */
	class LoadLocalStocksSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before loading
			pDialog = new ProgressDialog(ArmazemCEntradaActivity.this);
			pDialog.setMessage("A actualizar localiza\u00e7\u00f5es...");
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
					adapter = new ListAdapter2Cor(ArmazemCEntradaActivity.this, Lista, R.layout.list_centrada_linha, new String[] { "stkref", "stkloc","stkqnt","stklot","stkval","estado" }, new int[] { R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.validade, R.id.estado });
					setListAdapter(adapter);
				}
			});

		}
	}

	private class EnviaMovimentoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			connectionClass = new SqlConnectionClass();

			con = connectionClass.CONN();

			// Showing progress dialog
			pDialog = new ProgressDialog(ArmazemCEntradaActivity.this);
			pDialog.setMessage("A Enviar Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			preparedStatement = null;
			resultSet = null;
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
			String data = (dataofmt.format(new Date()));
			String data2 = (new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			SimpleDateFormat horafmt = new SimpleDateFormat("HH:mm:ss");
			String hora = (horafmt.format(new Date()));

			statusMessage = "Enviando Encomendas";
			publishProgress(statusMessage);
			Log.e("Log", statusMessage);

			if (con != null) {
				try {
					if (LoginActivity.dbconnector.startsWith("3bcsql") || 
						LoginActivity.dbconnector.startsWith("sage") || 
						LoginActivity.dbconnector.startsWith("phc") ) {
						con.setAutoCommit(false);
						statement = null;
						statement = con.createStatement();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			//Coloca o header do SQL
			try {
				cab = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60) ;  ";
				statement.addBatch(cab);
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
					String Chaver = NUMENC+linha;

					// Vamos alimentar o MSSLQ SERVER
					try {
						if (con == null) {
							statusMessage = "Erro ao ligar ao sevidor";
							Log.e("Log", statusMessage);
							return statusMessage;
						} else {
							statusMessage = "Integrando Entrada na linha:" + id;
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
								lin = " INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_TAL, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO) "
					 
										+ "\tVALUES('"+linha+"','" + sqlLiteral(qnt) + "', @artigo,'" + sqlLiteral(idpda) + "','"+ sqlLiteral(lote) + "', '" + sqlLiteral(qnt) + "', '"+ sqlLiteral(data2) + "', '"+ sqlLiteral(data2) + "', '"+ sqlLiteral(NUMENC)+ "', '"+ sqlLiteral(Chaver) + "', '9');"

										+ "  INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) "

										+ " VALUES(@artigo,@descricao,'" + sqlLiteral(lote) + "','" + sqlLiteral(validade) + "','" + sqlLiteral(origem) + "','" + sqlLiteral(destino) + "','" + sqlLiteral(qnt)+ "','" + sqlLiteral(tipo) + "',9,'" + sqlLiteral(operador) + "','" +sqlLiteral(data)+ "',newid()); "

										+ " SET @artigo='*'; SET @descricao='*'; ";
							}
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
						statusMessage = "Erro - Integra\u00e7\u00e3o falhou na linha com o id: "
								+ id;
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
			}

			// se não foi alterado o status o envio foi enviada corretamente
			// alterar os movimentos para utilizado -> 0
			if (!statusMessage.startsWith("Erro")) {
				DatabaseHandler.myquery = LoginActivity.dbprofile;
				db.updateestadoMov("0",tipo,modulo);
			}
			cursor.close();
			Log.e("Log Final", statusMessage);
			return statusMessage;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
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
