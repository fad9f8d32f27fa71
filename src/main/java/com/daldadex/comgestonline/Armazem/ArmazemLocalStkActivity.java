/*
 * Lets a warehouse user look up an item by a typed or scanned code, see where its stock sits, and
 * move it to a new location. A lookup runs ConsultaProdutoSQL, which shortens the code, queries
 * the server over the shared JDBC connection for the item's reference, description, location and
 * quantity, and fills the form. It then starts LoadLocalStocksSQL, which lists the item's stock
 * per location through SqlHandler. Saving goes from btnLanca or the Save menu item to gravalocal,
 * which sends the item, colour, size, old and new location through SqlHandler and resets the form
 * when that succeeds. The steps share state through fields: artigo, codcor and codtam from the
 * lookup, and localgrp, which is kept in SharedPref.
 */
package com.daldadex.comgestonline.Armazem;

import android.Manifest;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SharedPref;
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
 * Screen state lives in fields that the UI thread and both AsyncTasks read and write, so the order
 * of the lookup, the list load and the save matters.
 */
public class ArmazemLocalStkActivity extends AppCompatActivity {
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	EditText inputCod, inputDcr, inputLocal, inputNlocal, inputQnt;
	/**
	 * One connection serves the whole screen. It is opened in onCreate when the server is
	 * reachable, opened again by a lookup if it is still null, and closed only in onBackPressed.
	 */
	Connection con;
	private static final String TAG_SUCCESS = "success";
	Button btnLanca, btnVer;
	RadioGroup radioGroup;
	RadioButton btref, btrefcor, btrefcortam;
	/**
	 * The current item's code, read from inputCod by each task. A failed lookup empties inputCod
	 * before the list load rereads it, so artigo becomes empty and btnLanca refuses to save.
	 */
	String artigo = "";
	/**
	 * Shortened form of artigo, derived the same way in both tasks and bound as an alternative
	 * ItemID in the sage queries.
	 */
	String artigo8 = "";
	String lin, cab,codcor = "", codtam = "",pikok = "0";
	/**
	 * Set to 1 when the lookup query returned at least one row and to 0 otherwise. onPostExecute
	 * reads the row only when it is non-zero.
	 */
	int  size = 0, guardado,etq = 0,ilin,icab;
	String data;
	/**
	 * The grouping for lookups and saves: "1" is by reference, "2" adds colour and "3" adds colour
	 * and size, as the sage queries show.
	 */
	String localgrp = "";
	// true while a lookup's result moves the focus from the code field to the new location
	boolean focoDaConsulta;
	JSONParser jsonParser = new JSONParser();
	Cursor cursor = null;
	int linha=0;
	ArrayList<HashMap<String, String>> Linhas, Lista = new ArrayList<>();
	String statusMessage, myquery;
	HashMap<String, String> queryValues;
	SqlConnectionClass connectionClass;
	Statement statement;
	/**
	 * resultSet and preparedStatement are opened in doInBackground, read in onPostExecute and
	 * closed there once the row has been copied.
	 */
	ResultSet resultSet;
	PreparedStatement preparedStatement;
	ListAdapter2Cor adapter;
	ListView lv;
	/**
	 * Each task replaces this with its own dialog and dismisses it in onPostExecute.
	 */
	private ProgressDialog pDialog;
	ImageButton btnBarcode;
	protected PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_local);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.armazemlocal));
		setSupportActionBar(toolbar);
		getString(R.string.app_name).startsWith("3bc");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		final Activity context = this;
		if (AppStatus.getInstance(this).isServerAvailable()){
			connectionClass = new SqlConnectionClass();
			con = connectionClass.CONN();
		}else{
			con = null;
			AppStatus.getInstance(this).Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
		}
		LoginActivity.dbconnector.startsWith("sage");

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		inputCod = (EditText) findViewById(R.id.inputCod);
		inputDcr = (EditText) findViewById(R.id.inputDcr);
		inputLocal = (EditText) findViewById(R.id.inputLocal);
		inputNlocal = (EditText) findViewById(R.id.inputNlocal);
		inputQnt = (EditText) findViewById(R.id.inputQnt);
		lv=(ListView)findViewById(R.id.list);
		btnLanca = (Button) findViewById(R.id.btnLanca);
		btnVer = (Button) findViewById(R.id.btnVer);

		// Today's date as year-month-day text.
		data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		// An empty stored value falls back to group "1", so a first run behaves like the "by
		// reference" choice.
		localgrp = SharedPref.getValue(this, "localgrp");
		if (localgrp.equals("")) {localgrp="1"; }

		btref = (RadioButton) findViewById(R.id.btref);
		btrefcor = (RadioButton) findViewById(R.id.btrefcor);
		btrefcortam = (RadioButton) findViewById(R.id.btrefcortam);

		// Checks the radio button that matches the stored group. A value outside "1" to "3" leaves
		// no button checked and stays in localgrp.
		if (localgrp.equals("")) {localgrp="1";}
		else
		if (localgrp.equals("1")) {btref.setChecked(true);} else
			if (localgrp.equals("2")) {btrefcor.setChecked(true);} else
				if (localgrp.equals("3")) {btrefcortam.setChecked(true);}

		// A new choice is saved at once, so the next opening of the screen restores it. It takes
		// effect on the next lookup or save.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.btref) {localgrp = "1"; SharedPref.saveValue(context, "localgrp", "1"); } else
					if (checkedId == R.id.btrefcor) {localgrp = "2"; SharedPref.saveValue(context, "localgrp", "2"); } else
						if (checkedId == R.id.btrefcortam) {localgrp = "3"; SharedPref.saveValue(context, "localgrp", "3"); }
			}
		});


		//area_of_integrator
		btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
		btnBarcode.setOnClickListener(new View.OnClickListener() {
										  @Override
										  public void onClick(View v) {
											  // The scanner starts only if camera permission is
											  // already granted. Otherwise the user is only told
											  // to grant it in the system settings.
											  if (ContextCompat.checkSelfPermission(ArmazemLocalStkActivity.this, Manifest.permission.CAMERA)
													  == PackageManager.PERMISSION_GRANTED) {
												  IntentIntegrator integrator = new IntentIntegrator(ArmazemLocalStkActivity.this);
												  integrator.addExtra("ASSUME_GS1", true);
												  integrator.initiateScan();
											  } else {
												    AppStatus.Mensagem(ArmazemLocalStkActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
											  }
										  }
									  }
		);

		//area_of_focus_change_listener_for_EANs
		inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
											  @Override
											  public void onFocusChange(View v, boolean hasFocus) {
												  // Leaving the code field starts the lookup, so a
												  // code typed or scanned by a keyboard wedge is
												  // resolved without pressing the button. The
												  // lookup's own focus move is not the user leaving it.
												  if (!hasFocus && !focoDaConsulta) {
													  btnVer.performClick();
												  }
											  }
										  }
		);

		//area_of_set_on_editor_action_listener_ENTER
		inputNlocal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
												  @Override
												  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

													  // Reacts only to the key-down of Enter with a
													  // non-null event. Any other editor action returns
													  // false, so the default handling still happens.
													  if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) &&(event.getAction() == KeyEvent.ACTION_DOWN)) {
														// A value longer than 6 characters is taken as a
														// product code rather than a location. For example
														// "1234567" moves to inputCod and starts a lookup,
														// while "A0102" stays as the new location. Enter is
														// consumed either way.
														if (inputNlocal.getText().toString().length() > 6) {
															inputCod.setText(inputNlocal.getText().toString());
															inputNlocal.setText("");
															btnVer.performClick();
														}
														return true;
													  }
													  return false;
												  }
										}
		);

		//area_of_set_on_view_focus_change_listener_GUARDA
		btnLanca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
											  @Override
											  public void onFocusChange(View v, boolean hasFocus) {
												  // A colour cue while the save button has focus:
												  // black if the new location is longer than 8
												  // characters ("A01-02-03" has 9) and orange
												  // otherwise ("A01-02").
												  if (hasFocus) {
													  if (inputNlocal.getText().toString().length() > 8) {
														  btnLanca.setTextColor(getResources().getColor(R.color.preto));
													  } else {
														  btnLanca.setTextColor(getResources().getColor(R.color.laranja));
													  }
												  } else {
													  btnLanca.setTextColor(getResources().getColor(R.color.preto));
												  }
											  }
		});



		//area_of_click_listener_for_btnLanca

		btnLanca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Checks run in order: item, new location, then server reachability. Each failure
			// shows a toast and nothing is written.
			try {if (artigo.trim().length() == 0) {Toast.makeText(getApplicationContext(), "Introduza o Cod. /Ref.", Toast.LENGTH_LONG).show(); return;}}catch(NullPointerException e){e.printStackTrace();}
			try {if (inputNlocal.getText().toString().trim().length()==0) {Toast.makeText(getApplicationContext(), "Introduza a nova localização", Toast.LENGTH_LONG).show();return; }}catch(NullPointerException e){e.printStackTrace();}
			if (AppStatus.getInstance(ArmazemLocalStkActivity.this).isServerAvailable()) { gravalocal();} else{ Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_LONG).show(); }
		}
		});



		//area_of_click_listener_for_btnVer
		btnVer.setOnClickListener(new View.OnClickListener() {@Override
				public void onClick(View v) {if (inputCod.getText().toString().trim().length() > 0) {String cod = inputCod.getText().toString().trim();	if (cod.length() != 0) {
														new ConsultaProdutoSQL().execute(); }}
													}
											});


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								  @Override
								  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							  }
						});

	}





	@Override
	public void onBackPressed() {
		try {
			// Closes the shared connection before leaving. The home button also comes here.
			if (con != null) {con.close();} }
		catch (SQLException esql) {esql.printStackTrace(); }
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// A scan result goes into inputCod and starts a lookup only if it is not blank. Other
		// results go to the superclass, and result code 100 restarts this activity with its own
		// intent.
		if (scanResult != null) {
			String cb = scanResult.getContents() ;
			inputCod.setText(cb);
			if (inputCod.getText().toString().trim().length() > 0) {
					new ConsultaProdutoSQL().execute();
			}
		}else {
			super.onActivityResult(requestCode, resultCode, intent);
			if (resultCode == 100) {
				Intent inten = getIntent();
				finish();
				startActivity(inten);
			}
		}
	}

	/**
	 * Turns null columns into "" and trims the rest, so " A1 " becomes "A1".
	 */
	private static String texto(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Hides the soft keyboard for the window that holds the view. It does nothing when no input
	 * manager is returned.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null){imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}
	}


	/**
	 * Looks up one item: doInBackground picks and runs the query, onPostExecute fills the form or
	 * clears it, closes the statement and starts the location list.
	 */
	class ConsultaProdutoSQL extends AsyncTask<String, String, String>  {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemLocalStkActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			// Resets the shared outcome so a previous lookup's row flag or message cannot carry
			// over.
			statusMessage = "";
			size = 0;
			artigo = inputCod.getText().toString().trim();
			artigo8 = artigo;
			// For codes starting 20, 21, 22, 27 or 29: a 14-character code keeps its first 8
			// characters, e.g. "21123456789012" gives "21123456", and one starting 020 to 022
			// drops the leading zero, e.g. "02112345678901" gives "2112345". Other codes longer
			// than 6 keep 7 ("1234567890" gives "1234567"), and shorter ones stay unchanged.
			if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) {
				if (artigo.length() == 14) {
					artigo8 = artigo.substring(0, 8);
					if (artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022")) {
						artigo8 = artigo.trim().substring(1, 8);
					}
				}
				else if (artigo.length() > 6) {
				artigo8 = artigo.substring(0, 7); }
			}
			else if (artigo.length() > 6) {
				artigo8 = artigo.substring(0, 7); }


			// values bound to the query placeholders, in order
			ArrayList<String> params = new ArrayList<>();
			try {
				// The connection is tried again here, so a lookup can still work if the server was
				// unreachable when the screen opened.
				if (con == null) {
					if (AppStatus.getInstance(ArmazemLocalStkActivity.this).isServerAvailable()) { connectionClass = new SqlConnectionClass(); con = connectionClass.CONN();
					 }
				}
				if (con == null) {
					statusMessage = "Erro ao ligar ao server";
				} else {

					// The query is picked by the dbconnector prefix. Only the sage branch adds
					// parameters, so the other branches bind none.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
						SqlConnectionClass.sqlquery = "XXX";
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "XXX";
					} else if (LoginActivity.dbconnector.startsWith("sage")) {

						// With cortam starting "S", groups 2 and 3 read per-warehouse Stock rows
						// carrying colour, or colour and size. Group 1 reads the Item row.
						if (LoginActivity.cortam.startsWith("S")) {
							if (localgrp.equals("1")) {
								SqlConnectionClass.sqlquery = "select top 1 Item.ItemID as art_ref,ItemNames.Description as art_dcr,'' as art_cor,'' as art_tam,binlocation as art_loc,AvailableQty as art_qnt" +
										" from Item inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG' left join POSIdentity on Item.ItemID=POSIdentity.ItemID where (Item.ItemID=? or Item.ItemID=? or  POSItemID=? ) Group By Item.ItemID,ItemNames.Description,Item.AvailableQty,binlocation";
								// Parameter order matches the placeholders: the shortened code as
								// ItemID, then the full code as ItemID or POS code.
								params.add(artigo8); params.add(artigo); params.add(artigo);
							}
							else if (localgrp.equals("2")) {
								SqlConnectionClass.sqlquery = "select top 1 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,Stock.colorID as art_cor,'' as art_tam,binlocation as art_loc,AvailableQty as art_qnt" +
										" from stock inner join Color on Stock.colorid=color.colorid inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG'" +
										" left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID where WarehouseID=? and (Stock.ItemID=? or  POSItemID=? ) Group By Stock.ItemID,ItemNames.Description,Stock.ColorID,Stock.AvailableQty,binlocation";
								// The warehouse code LoginActivity.loja comes first for
								// WarehouseID. The full code is used twice, and artigo8 is not
								// used here.
								params.add(LoginActivity.loja); params.add(artigo); params.add(artigo);

							}
							else {
								SqlConnectionClass.sqlquery = "select top 1 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,Stock.colorID as art_cor,Stock.SizeID as art_tam,binlocation as art_loc,AvailableQty as art_qnt" +
										" from stock inner join Color on Stock.colorid=color.colorid inner join Size on Stock.Sizeid=Size.Sizeid inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG'" +
										" left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID and Stock.SizeID=POSIdentity.SizeID where WarehouseID=? and (Stock.ItemID=? or  POSItemID=? ) Group By Stock.ItemID,ItemNames.Description,Stock.ColorID,Stock.AvailableQty,Stock.SizeID,binlocation";
								params.add(LoginActivity.loja); params.add(artigo); params.add(artigo);
							}
						} else {
							// Four placeholders: warehouse, shortened code, full code as ItemID
							// and full code as POS code.
							SqlConnectionClass.sqlquery = "select top 1 Item.ItemID as art_ref,ItemNames.Description as art_dcr,'' as art_cor,'' as art_tam,binlocation as art_loc,AvailableQty as art_qnt from Item inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG' left join POSIdentity on Item.ItemID=POSIdentity.ItemID where WarehouseID=? and (Item.ItemID=? or Item.ItemID=? or  POSItemID=? ) Group By Item.ItemID,ItemNames.Description,Item.AvailableQty,binlocation";
							params.add(LoginActivity.loja); params.add(artigo8); params.add(artigo); params.add(artigo);
						}
							} else if (LoginActivity.dbconnector.startsWith("phc")) {
						SqlConnectionClass.sqlquery = "XXX";
					} else if (LoginActivity.dbconnector.startsWith("eticadata")) {
						SqlConnectionClass.sqlquery = "XXX";
					}
					Log.e("Query", SqlConnectionClass.sqlquery);
					preparedStatement = null;
					preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
					// JDBC parameters are 1-based, so list entry 0 binds to placeholder 1.
					for (int i = 0; i < params.size(); i++) {
						preparedStatement.setString(i + 1, params.get(i));
					}
					resultSet = null;
					resultSet = preparedStatement.executeQuery();
					// The 3bc connectors peek with next() and step back with previous(). The
					// others use isBeforeFirst(), which is true only when rows exist. Either way
					// the cursor stays before the first row for onPostExecute.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
						if (resultSet.next()) {
							size = 1;
							resultSet.previous();
						}
					} else {
						if (resultSet.isBeforeFirst()) {
							size = 1;
						}
					}

				}
			} catch (Exception ex) {
				// Any failure leaves a message starting "Erro", which makes onPostExecute clear
				// the form.
				ex.printStackTrace();
				statusMessage = "Erro..";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (size != 0) {
				try {
					try {
						// Moves onto the first row, since doInBackground left the cursor before
						// it.
						resultSet.next();
						// inputCod now holds the server's reference rather than the scanned code,
						// so the location list is loaded for that reference.
						inputCod.setText(texto(resultSet.getString("art_ref")));
						inputDcr.setText(texto(resultSet.getString("art_dcr")));
						inputLocal.setText(texto(resultSet.getString("art_loc")));
						inputQnt.setText(texto(resultSet.getString("art_qnt")));
						codcor = texto(resultSet.getString("art_cor"));
						codtam = texto(resultSet.getString("art_tam"));
						// The flag is set only around the requestFocus call, so inputCod losing
						// focus here does not start another lookup.
						focoDaConsulta = true;
						inputNlocal.requestFocus();
						focoDaConsulta = false;
						// Selecting the old text means the next typed or scanned location replaces
						// it.
						inputNlocal.selectAll();
					} catch (SQLException e) {e.printStackTrace();statusMessage="Erro SQL"; Log.e("Erro","Erro SQL"); }
				}catch (NullPointerException e) {e.printStackTrace();Log.e("Erro","Erro Null"); }
			} else {
				Log.e("z",statusMessage);
				// This path always sets an "Erro" message, so the clearing block below runs as
				// well.
				statusMessage="Erro CONN";
				inputCod.setText("");
				inputDcr.setText("");
				inputLocal.setText("");
				inputNlocal.setText("");
				inputQnt.setText("");
				codcor = "";
				codtam = "";
					// Giving inputCod focus does not start a lookup, because the listener reacts
					// only to losing focus.
					inputCod.requestFocus();
			}
			Log.e("zzz",statusMessage);
			// Also clears the form when a row was found but reading it failed with "Erro SQL".
			if (statusMessage.startsWith("Erro")){
				inputCod.setText("");
				inputDcr.setText("");
				inputLocal.setText("");
				inputNlocal.setText("");
				inputQnt.setText("");
				codcor = "";
				codtam = "";
					inputCod.requestFocus();
			}
			try {
				// The connection stays open for the next lookup. Only this query's objects are
				// closed.
				if (resultSet != null) {resultSet.close();}
				if (preparedStatement != null) {preparedStatement.close();}
			} catch (SQLException e) {e.printStackTrace();}

				// The list load starts after both success and failure. After a failure inputCod is
				// empty, so it runs with an empty code.
				new LoadLocalStocksSQL().execute();
		}
	}

	/**
	 * Loads the current item's stock per location through SqlHandler, then shows it in the list.
	 */
	class LoadLocalStocksSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemLocalStkActivity.this);
			pDialog.setMessage("A Carregar Locais...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}


		@Override
		protected String doInBackground(String... f_url) {

			// Same shortening of the code as the lookup, now applied to the reference the lookup
			// wrote into inputCod.
			artigo = inputCod.getText().toString().trim();
			artigo8 = artigo;
			if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) {
				if (artigo.length() == 14) {
					artigo8 = artigo.substring(0, 8);
					if (artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022")) {
						artigo8 = artigo.trim().substring(1, 8);
					}
				} else if (artigo.length() > 6) { artigo8 = artigo.substring(0, 7); }
			}
			else {
				if (artigo.length() > 6) { artigo8 = artigo.substring(0, 7); }
			}

			SqlHandler sqlHandler = new SqlHandler();
			Lista=null;
			// getProdutosEmLocais takes the full code, the shortened code and the group, and its
			// result replaces Lista.
			Lista=sqlHandler.getProdutosEmLocais(artigo,artigo8,localgrp);
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// inputCod is emptied here, so afterwards the code is only kept in artigo. gravalocal
			// relies on artigo.
			inputCod.setText("");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The keys map to views by position, so "stkref" fills R.id.ref and "estado"
					// fills R.id.estado. Both arrays must stay the same length and in the same
					// order.
					adapter = new ListAdapter2Cor(ArmazemLocalStkActivity.this, Lista, R.layout.list_linhas_artigo_lotval,
							new String[]{"stkref","stkloc", "stkqnt", "stklot","stkval", "estado"},
							new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot,R.id.validade, R.id.estado});
					// Clearing the adapter first makes the list drop the previous item's rows
					// before the new ones are shown.
					lv.setAdapter(null);
					lv.setAdapter(adapter);
				}
			});
		}
	}


	/**
	 * Shows statusMessage in a dialog. On OK it closes the activity only for a message not
	 * starting "Erro" and when the check on ArmazemActivity.offline passes.
	 */
	public void Mensagem(){
		AlertDialog alertDialog = new AlertDialog.Builder(ArmazemLocalStkActivity.this).create();alertDialog.setTitle("Sincronização");
		alertDialog.setMessage(statusMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
						if (statusMessage.startsWith("Erro")) { } else { if (ArmazemActivity.offline == "1") { finish();} }
					}
				});
		alertDialog.show();}


	/**
	 * Holds the screen dim-lit until releaseWakeLock. mWakeLock is only assigned here, so this
	 * must run before releaseWakeLock.
	 */
	public void pullWakeLock() {PowerManager pm = (PowerManager) getSystemService(this.POWER_SERVICE);mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");mWakeLock.acquire();}
	public void releaseWakeLock() {mWakeLock.release(); }




	/**
	 * Only Cancel (opt1) and Save (opt2) are shown. The other three items are hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_multiopt, menu);
		MenuItem men = menu.findItem(R.id.opt1);
		men.setIcon(R.drawable.ic_action_cancel);
		men.setTitle("Cancelar");
		men.setVisible(true);
		men = menu.findItem(R.id.opt2);
		men.setIcon(R.drawable.ic_action_save);
		men.setTitle("Gravar");
		men.setVisible(true);
		men = menu.findItem(R.id.opt3);
		men.setIcon(R.drawable.ic_action_search);
		men.setVisible(false);
		men = menu.findItem(R.id.opt4);
		men.setIcon(R.drawable.ic_action_share);
		men.setVisible(false);
		men = menu.findItem(R.id.opt5);
		men.setIcon(R.drawable.ic_action_accept);
		men.setVisible(false);

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case (android.R.id.home):onBackPressed();return true;
			// Clears the fields and the list but leaves artigo, codcor and codtam as they are.
			case R.id.opt1:inputCod.setText("");inputDcr.setText("");inputLocal.setText("");inputNlocal.setText("");inputQnt.setText("");lv.setAdapter(null); return true;
			// Save goes through btnLanca, so the same checks apply as for the button.
			case R.id.opt2:btnLanca.performClick(); return true;
			case R.id.opt3:  return  true;
			case R.id.opt4:  return  true;
			case R.id.opt5:  return  true;
			default:return super.onOptionsItemSelected(item);
		}

	}


	/**
	 * Writes the new location for the item found by the last lookup. It needs artigo, codcor and
	 * codtam from that lookup.
	 */
	private  void gravalocal(){

		String itm = artigo;
		// artigo is saved instead of the field text, because inputCod
		// is emptied after the location list loads.
		if (LoginActivity.cortam.startsWith("S")) { itm=artigo; }

		// The old location is the one the lookup put into inputLocal, sent along with the new one.
		String old = inputLocal.getText().toString().trim();
		String loc = inputNlocal.getText().toString().trim();
		// Checks the new location again, so the method does not rely on the caller's check.
		if (loc.length()==0){ AppStatus.Mensagem(this,"Localização não preenchida."); return; }

		SqlHandler sqlHandler = new SqlHandler();
		// Arguments go in this order: item, colour, size, new location, old location, group.
		// Colour and size are empty for group 1.
		sqlHandler.AlteraLocalArmSQL(itm,codcor,codtam,loc,old,localgrp);
		// Only the status "OK" counts as success. Anything else shows a failure toast and keeps
		// the form, so the user can retry.
		if (sqlHandler.statusMessage == "OK") {
			Toast.makeText(getApplicationContext(), "Atualizado com Sucesso no Servidor", Toast.LENGTH_LONG).show();

			inputCod.setText("");
			inputDcr.setText("");
			inputLocal.setText("");
			inputNlocal.setText("");
			inputQnt.setText("");
			// codcor and codtam are left as they are. The next lookup overwrites them.
			artigo8 = "";
			artigo = "";

			// The focus moves back to the empty code field 200 ms later, ready for the next scan.
			// An empty inputCod losing focus starts no lookup.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					inputNlocal.clearFocus();
					inputCod.requestFocus();
				}
			}, 200);

		}
		else {Toast.makeText(getApplicationContext(), "Ligação ao Servidor falhou.", Toast.LENGTH_LONG).show();}

	}

}
