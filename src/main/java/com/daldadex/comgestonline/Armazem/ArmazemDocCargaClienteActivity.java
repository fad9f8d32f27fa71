/*
 * Drives a load-checking screen: the user picks a client, document and warehouse, downloads that
 * client's open order lines into the local tabmov table under tipo 'SC', scans product codes to
 * check them against the ordered quantities, and then sends the checked load back to the ERP with
 * a vehicle plate. onCreate wires the spinners, buttons and focus listener, LoadListaDocSQL fills
 * the spinners, SyncDocumentosSQL (menu option opt1) replaces the local 'SC' rows from the server,
 * btnLanca marks a matching line in the local database, and CarregaLinhas redraws the lines still
 * pending. Sending runs from btnEnvia through the plate dialog and Enviadados to one of
 * EnviaDocumentoSQL, EnviaDocumentoSAGE or EnviaDocumentoPHC, chosen by the
 * LoginActivity.dbconnector prefix. The tasks share activity fields instead of parameters:
 * Enviadados must load cursor before a send task starts, and con, statement, statusMessage and
 * pDialog are reused by whichever task is running.
 */
package com.daldadex.comgestonline.Armazem;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the whole load-check workflow. Its AsyncTask inner classes read and write the
 * same instance fields, so the screen's state lives in those fields and not in task parameters or
 * return values.
 */
public class ArmazemDocCargaClienteActivity extends AppCompatActivity {

	/**
	 * Content type attached to the body that postRequest sends, declaring it as JSON encoded in
	 * UTF-8.
	 */
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private ProgressDialog pDialog;
	/**
	 * Holds the scanned or typed product reference. It is static, so it is a class-wide reference
	 * that the focus listener, onResume, btnLanca and LoadArtigoSQL all reach.
	 */
	public static EditText inputCod;
	EditText inputQnt,inputDoc,inputLoj,inputCli,inputLojDest;
	Spinner listadoc,listaloj,listalojdest,listacli;
	Button btnEnvia,btnLanca;
	ImageButton btnArtigo;

	int posicao=0;
	/**
	 * Scratch state for the article lookup and the selected header. LoadArtigoSQL fills artigo,
	 * artigo8, codcor, codtam and the art* fields. The spinner listeners fill clicod, lojcod,
	 * lojdestcod, tipodoc and tipomov, and EnviaDocumentoSQL builds its SQL keys from tipodoc and
	 * lojcod.
	 */
	String artigo,artigo8="",codcor="",codtam="",origem="",chavecmp="",statusMessage="",clicod="",lojcod="",lojdestcod="",
			qntenc="",tipodoc="",tipomov="",artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",artcstciva="0",valbase="0",valiva="0",
			valtotal="0",artfam="",seldbf,cab,lin,myquery,pidlin,fim;
	/**
	 * init selects how the document listener reads the header: 0 reads from the spinners, and
	 * btnLanca sets 1 after the first verified scan, after which lojcod comes from the locked
	 * inputLoj text. size is the row-found flag set by LoadArtigoSQL.
	 */
	int size=0,init=0,idbf=0,pikcomposto=0;
	/**
	 * sepdocori and separmori are read from preferences in onCreate. They filter the spinner
	 * lists, choose the server document in the PHC sync query, and are sent as the doc parameter
	 * by EnviaDocumentoSAGE.
	 */
	String separador=" - ",pident="",rescli="0",resfor="0",sepdocori="",separmori="";
	protected PowerManager.WakeLock mWakeLock;
	String erros="",matricula="";
	JSONParser jParser = new JSONParser();
	/**
	 * Status counters shared by the tasks: linha numbers the lines while a document is sent,
	 * success is read from the server reply in EnviaDocumentoSAGE, and erro is set to 1 by
	 * SyncDocumentosSQL once any error text has been added to erros.
	 */
	int row=0,success=0,successcab=0,limpa=0,numero=0,numeroant=0,erro=0,guardado,icab,ilin;

	/**
	 * Spinner contents. LoadListaDocSQL replaces these lists on a background thread and binds them
	 * to the spinners in onPostExecute.
	 */
	List<String> ArrayID = new ArrayList<String>();
	List<String> ArrayLOJ = new ArrayList<String>();
	List<String> ArrayLOJDEST = new ArrayList<String>();
	List<String> ArrayCLI = new ArrayList<String>();
	List<String> ArrayFOR = new ArrayList<String>();
	List<String> ArrayOBR = new ArrayList<String>();

	SqlConnectionClass connectionClass;
	/**
	 * Shared server connection. onCreate opens it when the server is reachable, LoadArtigoSQL
	 * reopens it when it is null, EnviaDocumentoSQL and EnviaDocumentoPHC close it and open a new
	 * one, and Sair closes it on exit.
	 */
	Connection con;

	ArrayList<HashMap<String, String>> Linhas;
	HashMap<String, String> queryValues;
	PreparedStatement preparedStatement,getdbf;
	ResultSet resultSet;
	ListAdapter2Cor adapter;
	Statement statement;

	ListView lv;
	TextView tlot,tval,txtlojdest;

	/**
	 * Local rows to send. Enviadados fills it from getCurMovforSync, and the send task that runs
	 * reads it and closes it; each task assumes it is already set.
	 */
	Cursor cursor=null;

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int linha=0;
	DecimalFormat df = new DecimalFormat("#######.###");

	/**
	 * Texts shown by EnviaDocumentoSAGE on failure. Each starts as a generic error and is
	 * overwritten by an exception message or, for resultado2, by the HTTP reply body.
	 */
	String resultado2="Erro ao integrar.",resultado="Erro ao integrar.";
	private SQLiteDatabase database;
	/**
	 * Obtained while the field initialisers run, before onCreate, using this activity as the
	 * context passed to the shared handler instance.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	/**
	 * Built once when the instance is created, so it uses the value LoginActivity.dbapi held at
	 * that moment; later changes to dbapi do not reach this field.
	 */
	public String postUrl= LoginActivity.dbapi+"api/document";
	public String postBody="";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_docsepcliente);
		// Permitting everything on the thread policy removes StrictMode checks from the main
		// thread, where onCreate opens the SQL connection through connectionClass.CONN().
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Clears any local 'SC' rows for this profile at start, so lines from an earlier session
		// are not counted again; a sync through menu option opt1 must run before lines appear.
		db.deletedocMovTipo(LoginActivity.dbprofile, "SC");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Both preferences default to "0" when unset. Because "0" is not blank, the check in
		// btnEnvia passes even when neither preference was configured.
		sepdocori=prefs.getString("prefSepdocdest", "0");
		separmori=prefs.getString("prefSeparmdest", "0");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.doccarga));
		setSupportActionBar(toolbar);
		getString(R.string.app_name).startsWith("3bc");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The layEsconde block of the shared layout is hidden from the start.
		LinearLayout layesconde= (LinearLayout) findViewById(R.id.layEsconde);
		layesconde.setVisibility(View.GONE);

		inputCod = (EditText) findViewById(R.id.inputCod);
		inputQnt = (EditText) findViewById(R.id.inputQnt);
		inputDoc = (EditText) findViewById(R.id.inputDoc);
		inputLoj = (EditText) findViewById(R.id.inputLoj);
		inputLojDest = (EditText) findViewById(R.id.inputLojdest);
		inputCli = (EditText) findViewById(R.id.inputCli);
		listadoc= (Spinner) findViewById(R.id.listadoc);
		listaloj = (Spinner) findViewById(R.id.listaloj);
		listalojdest = (Spinner) findViewById(R.id.listalojdest);
		listacli= (Spinner) findViewById(R.id.listacli);
		lv = (ListView) findViewById(R.id.list);
		tlot = (TextView) findViewById(R.id.txtlot);
		tval = (TextView) findViewById(R.id.txtval);
		txtlojdest=(TextView) findViewById(R.id.txtlojdest);
		btnLanca = (Button) findViewById(R.id.btnLanca);
		btnEnvia = (Button) findViewById(R.id.btnEnvia);
		btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);
		// These text fields only mirror the spinner choices. They stay disabled, and btnLanca
		// shows them in place of the spinners once the first product is verified, so the header
		// can no longer change.
		inputDoc.setEnabled(false);
		inputLoj.setEnabled(false);
		inputLojDest.setEnabled(false);
		inputCli.setEnabled(false);

		// Column labels follow the list layout chosen in CarregaLinhas: with cortam starting with
		// "S" the lot and value columns show colour and size, and for PHC connectors they show the
		// ordered quantity instead.
		if (LoginActivity.cortam.startsWith("S")) {
			tlot.setText("Cor");
			tval.setText("Tam.");
		}else {
			if (LoginActivity.dbconnector.startsWith("phc")) {
				tlot.setText("");
				tval.setText("Qnt.Enc");
			}
		}

		final SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

		// Without the server the screen cannot work, so the dialog's only button closes the
		// activity; con stays null in that case.
		if (AppStatus.getInstance(this).isServerAvailable()) {
			connectionClass = new SqlConnectionClass();
			con = connectionClass.CONN();
		}else {
			AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocCargaClienteActivity.this)
					.setTitle("Erro?")
					.setMessage("Erro ao Conetar ao Servidor, Verifique a Conexão.")
					.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("AlertDialog", "Positive");
							finish();
						}
					})
					.show();
		}

		// A barcode scanner that moves focus away after a read submits the code here: leaving
		// inputCod with text clicks btnLanca. Gaining focus reloads the lines only while listadoc
		// is still focusable, which stays true until CarregaLinhas has found rows.
		inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (inputCod.getText().toString().trim().length() >0) {
						btnLanca.performClick();
					}
				}
				Log.e("Init:",String.valueOf(init));
				if (hasFocus) {
					if (listadoc.isFocusable()){
						CarregaLinhas();
					}
				}
			}
		});


		btnEnvia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String currentDt = dt.format(new Date());
				Log.e("Dados", "Cli "+clicod+" Doc "+sepdocori+" Ori "+separmori);
				// Sending needs a client code from the client spinner and both separation
				// preferences. A blank value in any of them shows the "document or series" toast.
				if (clicod.trim().length()>0 && sepdocori.trim().length()>0 && separmori.trim().length()>0){
					// Counts only rows with quantidade above zero. SyncDocumentosSQL inserts every
					// row with quantidade 0, so at least one scanned line is needed before the
					// plate dialog opens.
					DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='SC' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC ";
					Log.e("Query", DatabaseHandler.myquery);
					if (db.getrowCount() > 0) {
						LayoutInflater inflater = LayoutInflater.from(ArmazemDocCargaClienteActivity.this);
						// Asks for the vehicle plate. A blank or whitespace-only plate cancels the
						// send with a toast; otherwise Enviadados asks for final confirmation.
						@SuppressLint("InflateParams") final View yourCustomView = inflater.inflate(R.layout.dialog_matricula, null);
						new android.app.AlertDialog.Builder(ArmazemDocCargaClienteActivity.this)
								.setTitle("Insira a matricula do veiculo de transporte.")
								.setView(yourCustomView)
								.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										EditText input = (EditText) yourCustomView.findViewById(R.id.matricula);
										matricula = input.getText().toString().trim();
										if (matricula.length() > 0) {
											Enviadados();
										}else{
											AppStatus.Toast(ArmazemDocCargaClienteActivity.this,
													"Envio Cancelado, Matricula Inválida.");
										}
									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								})
								.show();
					}else{
						Toast toast = Toast.makeText(getApplicationContext(),"Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT);
						toast.show();
					}
				}else{
					Toast toast = Toast.makeText(getApplicationContext(),"Documento ou Serie Inexistente.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});


		btnLanca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The quantity is reset to 1 on every click, so each scan submits one unit and the
				// length check below passes for that value.
				inputQnt.setText("1");
				try {
					if (inputCod.length() == 0) {
						inputCod.requestFocus();
						Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} catch (final NullPointerException e) {
					e.printStackTrace();
				}
				try {
					if (inputQnt.length() == 0 || inputQnt.length() > 8) {
						inputQnt.requestFocus();
						Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} catch (final NullPointerException e) {
					e.printStackTrace();
				}

				// Finds the line to credit. It takes the first row, ordered by movtam, for this
				// profile and tipo 'SC' whose artigo or referencia equals the scanned text, whose
				// desconto is '0' and whose qntenc is still above quantidade. Example: qntenc 3
				// and quantidade 2 still match, while 3 and 3 no longer do. sqlEscapeString quotes
				// the scanned text.
				DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' " +
						"and tipo='SC' and desconto='0' and (artigo="+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+" or referencia="+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+")" +
						"and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
				Log.e("Query", DatabaseHandler.myquery);
				// getChave runs the query stored in DatabaseHandler.myquery. The chave column is
				// movcor, which SyncDocumentosSQL fills with the server line key chavelin.
				HashMap<String, String> sqldados = db.getChave();
				// An empty map means no line matched, and an empty key is treated the same way:
				// both show the "not in the needs" message and the scan is not counted.
				if(sqldados.size()!=0){
					if (sqldados.get("chave").length()>0){
						// Passes the line key and the quantity text "1" to the local update, then
						// redraws the list so the line's counted quantity is current.
						db.updatelinhaSeparacao("SC", sqldados.get("chave"),0,"","","","1","");
						CarregaLinhas();
						AppStatus.Toast(ArmazemDocCargaClienteActivity.this, "Produto Verificado");
						// After the first verified product, each spinner is hidden, replaced by
						// its text field and made non-focusable, and init becomes 1. From then on
						// the client, document and warehouses cannot be changed for this load.
						listacli.setVisibility((View.GONE));
						inputCli.setVisibility((View.VISIBLE));
						listacli.setFocusable(false);

						listadoc.setVisibility((View.GONE));
						inputDoc.setVisibility((View.VISIBLE));
						listadoc.setFocusable(false);

						listaloj.setVisibility((View.GONE));
						inputLoj.setVisibility((View.VISIBLE));
						listaloj.setFocusable(false);

						listalojdest.setVisibility((View.GONE));
						inputLojDest.setVisibility((View.VISIBLE));
						listalojdest.setFocusable(false);
						init=1;
						// Posting to the handler resets the fields after the current click and
						// focus events finish, so the final requestFocus is not undone by the
						// focus change that triggered the click.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();
							}
						});
					}else{
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();
							}
						});
						AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this,"Este produto não esta nas necessidades sendo que não foi contabilizado.");
					}
				}else{
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							inputQnt.setText("1");
							inputCod.setText("");
							inputCod.requestFocus();
						}
					});
					AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this,"Este produto não esta nas necessidades sendo que não foi contabilizado.");
				}
			}
		});

		//Lista Docs
		listadoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Reads the document and warehouse choices whenever the document spinner reports a
			// selection, including the first one Android reports after an adapter is set.
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
									   final int position, final long id) {

				Log.e("Init", String.valueOf(init));
				// While init is 0 the header still comes from the spinners; a blank document or
				// warehouse entry shows a toast and returns before the lines are reloaded.
				if (init == 0) {
					try {
						if (listadoc.getSelectedItem().toString().trim().length() <= 0) {
							Toast.makeText(getApplicationContext(), "Escolha o Documento", Toast.LENGTH_LONG).show();
							return;
						} else {
							// tipodoc is the leading code of the selected text: three characters
							// for sage connectors and two otherwise. Example: "ENL - Guia" gives
							// "ENL" under sage. The entry must be at least that long, or substring
							// throws StringIndexOutOfBoundsException.
							if (LoginActivity.dbconnector.startsWith("sage")) {
								tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 3);
							}else {
								tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 2);
							}
							inputDoc.setText(listadoc.getSelectedItem().toString().trim());
							// Only for sage connectors with a document code starting "ENL" or "TR"
							// is the destination warehouse spinner made visible; the destination
							// listener resets lojdestcod to "0" while it stays hidden.
							if ((tipodoc.startsWith("ENL")||tipodoc.startsWith("TR")) && LoginActivity.dbconnector.startsWith("sage")) {
								txtlojdest.setText("Arm Destino");
								listalojdest.setVisibility((View.VISIBLE));
								listalojdest.setFocusable(false);
							}
							if (LoginActivity.dbconnector.startsWith("phc")) {
								Log.e("conetor", "PHC");
								// Finds the entry in MainScreenActivity.ArrayDocumentos whose ID
								// equals the whole selected text and maps its TIPO and ENTIDADES
								// to tipomov: Venda with CL gives 1, Venda with AG gives 2, Compra
								// 3, Custo 4, Tranf. 5, an empty TIPO with AG gives 6, and any
								// other case gives 7. rescli and resfor are copied from that same
								// entry in every branch.
								for (Map<String, String> documento : MainScreenActivity.ArrayDocumentos) {
									if (documento.get("ID").trim().equals(listadoc.getSelectedItem().toString().trim())) {
										if (documento.get("TIPO").trim().equals("Venda")) {
											if (documento.get("ENTIDADES").trim().equals("CL")) {
												Log.e("TIPO", documento.get("TIPO").trim());
												tipomov = "1";
												rescli = documento.get("RESCLI");
												resfor = documento.get("RESFOR");
											} else {
												if (documento.get("ENTIDADES").trim().equals("AG")) {
													Log.e("TIPO", documento.get("TIPO").trim());
													tipomov = "2";
													rescli = documento.get("RESCLI");
													resfor = documento.get("RESFOR");
												} else {
													Log.e("TIPO", documento.get("TIPO").trim());
													tipomov = "7";
													rescli = documento.get("RESCLI");
													resfor = documento.get("RESFOR");
												}
											}
										} else if (documento.get("TIPO").trim().equals("Compra")) {
											Log.e("TIPO", documento.get("TIPO").trim());
											tipomov = "3";
											rescli = documento.get("RESCLI");
											resfor = documento.get("RESFOR");
										} else if (documento.get("TIPO").trim().equals("Custo")) {
											Log.e("TIPO", documento.get("TIPO").trim());
											tipomov = "4";
											rescli = documento.get("RESCLI");
											resfor = documento.get("RESFOR");
										} else if (documento.get("TIPO").trim().equals("Tranf.")) {
											Log.e("TIPO", documento.get("TIPO").trim());
											tipomov = "5";
											rescli = documento.get("RESCLI");
											resfor = documento.get("RESFOR");
										} else {
											if (documento.get("TIPO").trim().length() == 0) {
												if (documento.get("ENTIDADES").trim().equals("AG")) {
													Log.e("TIPO", "VAZIO");
													tipomov = "6";
													rescli = documento.get("RESCLI");
													resfor = documento.get("RESFOR");
												} else {
													Log.e("TIPO", documento.get("TIPO").trim());
													tipomov = "7";
													rescli = documento.get("RESCLI");
													resfor = documento.get("RESFOR");
												}
											} else {
												Log.e("TIPO", documento.get("TIPO").trim());
												tipomov = "7";
												rescli = documento.get("RESCLI");
												resfor = documento.get("RESFOR");
											}
										}
									}
								}
							}
						}
					} catch (final NullPointerException e) {
						e.printStackTrace();
					}
					// The warehouse code is the first two characters of the selected text, e.g.
					// "03 - Central" gives "03".
					try {
						if (listaloj.getSelectedItem().toString().trim().length() <= 0) {
							Toast.makeText(getApplicationContext(), "Escolha a loja", Toast.LENGTH_LONG).show();
							return;
						} else {
							lojcod = listaloj.getSelectedItem().toString().trim().substring(0, 2);
							inputLoj.setText(listaloj.getSelectedItem().toString().trim());
						}
					} catch (final NullPointerException e) {
						e.printStackTrace();
					}
				}else{

					// With the header locked, tipodoc is still read from the spinner's current
					// item, but lojcod is taken from the first two characters of the disabled
					// inputLoj text.
					if (LoginActivity.dbconnector.startsWith("sage")) {
						tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 3);
					}else {
						tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 2);
					}
					lojcod=inputLoj.getText().toString().trim().substring(0,2);
				}
				Log.e("1Doc", tipodoc);
				Log.e("1Loj", lojcod);
				Log.e("1LojDest", lojdestcod);
				Log.e("1LojDest", lojdestcod);
				// Every path that does not return early reloads the pending lines for the current
				// choices.
				CarregaLinhas();
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});


		listacli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
									   final int position, final long id) {

				try {
					// Any client selection, including the first one reported after the adapter is
					// set, deletes the local 'SC' rows, so lines synced for another client are
					// discarded and a new sync is needed.
					db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
					if (listacli.getSelectedItem().toString().trim().length() <= 0) {
						Toast.makeText(getApplicationContext(), "Escolha um cliente", Toast.LENGTH_LONG).show();
						return;
					} else {
						// The client code is the text between the first "[" and the first "]" when
						// both are present; otherwise it is the first two characters. Examples:
						// "Cliente Norte [1234]" gives "1234", and "07 - Cliente" gives "07".
						String refcli = "", cli = listacli.getSelectedItem().toString().trim();
						if (cli.contains("[") && cli.contains("]"))
							refcli = cli.substring(cli.indexOf("[") + 1, cli.indexOf("]"));
						if (refcli.trim().length() > 0) {
							clicod = refcli;
							inputCli.setText(listacli.getSelectedItem().toString().trim());
						}else {
							clicod = listacli.getSelectedItem().toString().trim().substring(0, 2);
							inputCli.setText(listacli.getSelectedItem().toString().trim());
						}
					}
				} catch (final NullPointerException e) {
					e.printStackTrace();
				}

				CarregaLinhas();
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		//Listas Lojas
		listaloj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
									   final int position, final long id) {
				try {
					// A blank warehouse entry leaves lojcod unchanged but still reloads the lines.
					if (listaloj.getSelectedItem().toString().trim().length()>0){
						lojcod=listaloj.getSelectedItem().toString().trim().substring(0,2);
						inputLoj.setText(listaloj.getSelectedItem().toString().trim());
					}
				} catch (final NullPointerException e) {
					e.printStackTrace();
				}
				CarregaLinhas();
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		//Lista Loja Destino
		listalojdest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
									   final int position, final long id) {

				// The destination code follows the same bracket rule as the client code. While the
				// spinner is hidden the destination is fixed at "0" and the lines are not
				// reloaded.
				if (listalojdest.getVisibility()==View.VISIBLE){
					String refcli = "", cli = listalojdest.getSelectedItem().toString().trim();
					if (cli.length()<=0) {
						Toast.makeText(getApplicationContext(), "Escolha a loja de Destino", Toast.LENGTH_LONG)
								.show();
						return;
					}
					else {
						if (cli.contains("[") && cli.contains("]"))
							refcli = cli.substring(cli.indexOf("[") + 1,
									cli.indexOf("]"));

						if (refcli.trim().length() > 0) {
							lojdestcod = refcli;
							inputLojDest.setText(listalojdest.getSelectedItem().toString().trim());
						}else {
							lojdestcod = listalojdest.getSelectedItem().toString().trim().substring(0, 2);
							inputLojDest.setText(listalojdest.getSelectedItem().toString().trim());
						}
					}
					CarregaLinhas();
				}else{
					lojdestcod="0";
					inputLojDest.setText(lojdestcod);
					Log.e("HUMM","RIEN");
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		listalojdest.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// A long press only prints the selected destination text to standard output and
				// consumes the event.
				System.out.println(listalojdest.getSelectedItem().toString() + " is long clicked");
				return true;
			}
		});



		if (AppStatus.getInstance(this).isServerAvailable()) {
			// The spinner lists are loaded only when the server is reachable; without it the
			// spinners stay empty and a toast reports that the device has no ERP link.
			new LoadListaDocSQL().execute();
		}else {
			Toast toast = Toast.makeText(getApplicationContext(),"Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG);
			toast.show();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				// Tapping a line stores the text of its id and id2 views in pidlin and chavecmp.
				pidlin = ((TextView) view.findViewById(R.id.id)).getText().toString();
				chavecmp = ((TextView) view.findViewById(R.id.id2)).getText().toString();
				if (chavecmp.trim().length()>1){
					if (pikcomposto==1){

					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Pid:", inputCod.getText().toString());
		// When inputCod already holds text on resume, focus moves to the quantity field once the
		// posted runnable runs after the resume pass.
		if (inputCod.getText().toString().length()>0){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					try {
						inputQnt.requestFocus();
					} catch (final NullPointerException e) {
						e.printStackTrace();
						LogtoFile.add(datah.format(new Date())+" : Erro ao tratar dados 0 - "+e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Final confirmation before sending. On "Sim" it checks the server, loads cursor with the rows
	 * to synchronise, and picks the send task by connector prefix; "3bc" covers the 3bc.pt,
	 * 3bcmysql and 3bcsql connectors alike.
	 */
	private void Enviadados() {
		android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(ArmazemDocCargaClienteActivity.this)
				.setTitle("Finalizar?")
				.setMessage("A Matricula da Carga é "+matricula+"\nDeseja Enviar para Servidor?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("AlertDialog", "Positive");
						if (AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {
							if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")){
								cursor=null;
								// cursor must be set here before any send task starts, because
								// each task reads it directly and closes it itself.
								cursor=db.getCurMovforSync();
								if (cursor==null || cursor.getCount()==0){
									if (cursor != null) cursor.close();
									Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
								}else{
									// Locking the current orientation keeps a rotation from
									// recreating the activity while the task is using its dialog
									// and fields.
									if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
										setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									} else {
										setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									}
									// The wake lock keeps the screen on during the send; each
									// task's onPostExecute releases it through releaseWakeLock.
									pullWakeLock();
									Log.e("Vou enviar","Enviar");
									if (LoginActivity.dbconnector.startsWith("3bc")) {
										new EnviaDocumentoSQL().execute();
									}else {
										if (LoginActivity.dbconnector.startsWith("sage")){
											new EnviaDocumentoSAGE().execute();
										}else{
											if (LoginActivity.dbconnector.startsWith("phc")){
												new EnviaDocumentoPHC().execute();
											}
										}
									}
								}

							}else  {
								Toast.makeText(getApplicationContext(), "Conector não suportado.", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("AlertDialog", "Negative");
					}
				})
				.show();
	}

	@Override
	public void onBackPressed(){
		Sair();
	}

	/**
	 * Loads stock movements through SqlHandler into the list view with the artigo, local, qnt and
	 * lote columns. It returns null when the server is unreachable, and an empty list leaves the
	 * current adapter in place.
	 */
	private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
		ArrayList<HashMap<String, String>> stktmp=null;
		if (AppStatus.getInstance(this).isServerAvailable()) {
			stktmp = new SqlHandler().getAllMovimentosStk("");
			Log.e("LIST", stktmp.toString());
			if (stktmp.size() != 0) {
				lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaClienteActivity.this, stktmp,
						R.layout.list_linhas_artigo, new String[]{"", "artigo", "local", "qnt", "lote", ""},
						new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
			}
		}
		return stktmp;
	}

	/**
	 * Rebuilds the visible list from the local 'SC' rows whose quantidade differs from qntenc and
	 * whose desconto is '0', i.e. lines not yet fully checked that are not composite parts, newest
	 * description first. It is called after every selection change, scan and sync.
	 */
	private ArrayList<HashMap<String, String>>CarregaLinhas() {
		DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='SC' " +
				"and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";

		Log.e("Query", DatabaseHandler.myquery);
		// getLinhasMov runs the query stored in the static DatabaseHandler.myquery, so the query
		// text must be assigned before this call.
		ArrayList<HashMap<String, String>>linhasMov = db.getLinhasMov(0);
		if (linhasMov.size() != 0) {
			// The two layouts differ only in the last columns: with colour and size enabled the
			// movcor and movtam values fill the lot and value columns, otherwise movlot, movval
			// and the nserie column are shown.
			if (LoginActivity.cortam.startsWith("S")){
				lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaClienteActivity.this, linhasMov,
						R.layout.list_linhas_docstk, new String[]{"id","movdcr","movref","movqnt","movcor","movtam","estado","qntenc","movori"},
						new int[]{R.id.id,R.id.dcr,R.id.ref, R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.qntori,R.id.qntenc}));
			}else{
				lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaClienteActivity.this, linhasMov,
						R.layout.list_linhas_docstk, new String[]
						{"id","movdcr","movref","movqnt","movlot","movval","estado","qntenc","movori","nserie"},
						new int[]{R.id.id,R.id.dcr,R.id.ref, R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.qntori,R.id.qntenc,R.id.ser}));
			}
			// Once any pending line exists, the four spinners lose focusability; this also stops
			// the inputCod focus listener from reloading the list each time the field gains focus.
			listacli.setFocusable(false);
			listadoc.setFocusable(false);
			listaloj.setFocusable(false);
			listalojdest.setFocusable(false);
		}
		// When the query finds nothing the adapter is not replaced, so the list keeps showing the
		// last non-empty result.
		return linhasMov;
	}

	/**
	 * Hides the soft keyboard bound to the given view's window; it does nothing if the input
	 * method service is unavailable.
	 */
	private void hideKeyboard(final View view) {
		final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the on-screen number pad with a label picked by posicao: 1 for the identifier, 2 for
	 * the reference, 3 for the quantity. Only posicao 3 uses the typed value, putting it in
	 * inputQnt and clicking btnLanca.
	 */
	private void tecladonumerico(){
		NumPadActivity numPadActivity = new NumPadActivity();
		if (posicao == 1) {
			numPadActivity.setAdditionalText("Identificador");
		}else {
			if (posicao==2){
				numPadActivity.setAdditionalText("Referencia");
			}else{
				if (posicao==3){
					numPadActivity.setAdditionalText("Quantidade");
				}
			}
		}
		numPadActivity.show(ArmazemDocCargaClienteActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {

			@Override
			public String numPadInputValue(String arg0) {
				if (posicao==1){

				}else{
					if (posicao==2){

					}else{
						if (posicao==3){
							inputQnt.setText(arg0.toString());
							btnLanca.performClick();
						}
					}
				}
				return null;
			}

			@Override
			public String numPadCanceled() {
				Toast.makeText(getApplicationContext(),
						"Cancelado", Toast.LENGTH_SHORT).show();
				return null;
			}

		});
	}

	/**
	 * Shows statusMessage in a sync dialog. Pressing OK closes the activity unless the message
	 * starts with "Erro", so after a failed send the local lines stay on screen for another
	 * attempt.
	 */
	public void Mensagem() {
		android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(ArmazemDocCargaClienteActivity.this).create();
		alertDialog.setTitle("Sincronização");
		alertDialog.setMessage(statusMessage);
		alertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (!statusMessage.startsWith("Erro")) {
							finish();
						}
					}
				});
		alertDialog.show(); // mostrar na tela

	}

	/**
	 * Acquires a screen-dim wake lock and stores it in mWakeLock. Each call creates a new lock in
	 * the field, so releaseWakeLock releases the most recent one, and calling releaseWakeLock
	 * before any pull throws because the field is still null.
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
	 * Shows three actions: opt1 titled "Enviar" with the download icon, opt2 titled "Gravar", and
	 * opt3 with the upload icon; opt4 and opt5 are hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);
		MenuItem item = menu.findItem(R.id.opt1);
		item.setIcon(R.drawable.ic_action_download);
		item.setTitle("Enviar");
		item.setVisible(true);

		MenuItem item3 = menu.findItem(R.id.opt2);
		item3.setIcon(R.drawable.ic_action_accept);
		item3.setTitle("Gravar");
		item3.setVisible(true);

		MenuItem item2 = menu.findItem(R.id.opt3);
		item2.setIcon(R.drawable.ic_action_upload);
		item2.setVisible(true);

		item3 = menu.findItem(R.id.opt4);
		item3.setIcon(R.drawable.ic_action_share);
		item3.setVisible(false);

		item3 = menu.findItem(R.id.opt5);
		item3.setIcon(R.drawable.ic_action_accept);
		item3.setVisible(false);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.opt1: {
				// Menu option opt1 starts SyncDocumentosSQL only when the server is reachable and
				// MainScreenActivity.runningsync is "0"; the sync task sets that flag to "1" while
				// it runs and back to "0" when done, which blocks a second sync meanwhile.
				if (AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()
						&& MainScreenActivity.runningsync.startsWith("0")) {
					pullWakeLock();
					new SyncDocumentosSQL().execute();
				}else {
					Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.opt2: {

				return true;
			}
			// The upload action behaves exactly like tapping the send button, including its checks
			// and plate dialog.
			case R.id.opt3: {
				btnEnvia.performClick();
				return true;
			}
			case R.id.opt4:
				return true;
			case R.id.opt5:
				return true;
			case android.R.id.home: {
				Sair();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exit dialog used by the back button and the home arrow. Both choices close the connection
	 * and finish; only "Sim" first deletes the local 'SC' rows, while "Não" keeps them for the
	 * next time the screen is built.
	 */
	private void Sair() {
		final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(ArmazemDocCargaClienteActivity.this).create();
		alertDialog.setTitle("Sair?");
		alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");
		// The deprecated setButton assigns the positive slot and setButton2 the negative one, so
		// "Não" sits in the positive position of this dialog.
		alertDialog.setButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int which) {
						dialog.dismiss();
						try {
							if (con != null) {
								con.close();
							}
						} catch (final SQLException e) {
							e.printStackTrace();
						}
						finish(); // finaliza a activity
					}
				});
		alertDialog.setButton2("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int which) {

						db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
						try {
							if (con != null) {
								con.close();
							}
						} catch (final SQLException e) {
							e.printStackTrace();
						}
						finish();
					}
				});
		alertDialog.show(); // mostrar na tela

	}

	/**
	 * Resolves inputCod into article data on the server: it splits the scanned code locally,
	 * queries the article by connector, and fills the shared art* fields, leaving statusMessage
	 * empty on success or holding the error text to show.
	 */
	class LoadArtigoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
			pDialog.setMessage("A carregar Artigo...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			qntenc = "0";
			artref = "";
			artdcr = "";
			artcst = "0";
			artiva = "0";
			artfam = "";
			artcodiva = "0";
			// artigo keeps the full scanned text and artigo8 a shortened form used as a second key
			// in the queries; the two are equal unless the prefix and length rules below apply.
			artigo = inputCod.getText().toString().trim();
			artigo8 = artigo;
			// Codes starting with one of these prefixes and at least seven characters long are
			// split. A 14-character code keeps its first eight characters as artigo8, or
			// characters 1 to 7 when it starts with 020, 021 or 022; any other length keeps the
			// first seven. Example: "02212345005042" gives "2212345".
			if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21")
					|| artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021")
					|| artigo.startsWith("020")
			) {
				if (artigo.trim().length() >= 7) {
					if (artigo.length()==14) {
						artigo8 = artigo.substring(0, 8);
						if (artigo.trim().substring(0,3).startsWith("020")
								||artigo.trim().substring(0,3).startsWith("021")
								||artigo.trim().substring(0,3).startsWith("022")){
							artigo8 = artigo.trim().substring(1,8);
						}
					}else{
						if (artigo.length()>6) {
							artigo8=artigo.substring(0,7);
						}
					}
					// Colour and size are cut from fixed positions for codes starting 22, or 20
					// with colour and size enabled. Example: "22001234005042" gives codcor "5"
					// from "005" and codtam "42" from "042"; a 13-character code takes its size
					// from positions 11 and 12.
					if (artigo.startsWith("22") ||(artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))) {
						if (artigo.length() == 14) {
							// The pattern strips leading zeros but keeps the last digit, so "007"
							// becomes "7" and "000" becomes "0".
							codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
							codtam = artigo.substring(11, 14).replaceFirst("^0+(?!$)", "");
						}else{
							if (artigo.length()==13) {
								codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
								codtam = artigo.substring(11, 13).replaceFirst("^0+(?!$)", "");
							}
						}
					}else{
						// Other split codes clear colour and size; codes without one of the listed
						// prefixes leave codcor and codtam with the values they already held.
						codcor = "";
						codtam = "";
					}
				}
			}
			statusMessage = "";
			Log.e("CORTAM", codcor+" : T "+codtam);
			try {
				// Reconnects only when there is no connection yet and the server answers; a
				// connection that is still null afterwards becomes the error message.
				if (con == null) {
					if (AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {
						connectionClass = new SqlConnectionClass();
						con = connectionClass.CONN();
					}
				}
				if (con == null) {
					statusMessage = "Erro ao ligar ao server";
				} else {
					List<String> sqlparams = new ArrayList<String>();
					// Each connector gets its own query, and sqlparams lists the values in
					// placeholder order: four for the 3bc connectors, five for sage and two for
					// phc.
					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
						SqlConnectionClass.sqlquery =
								"select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=?"
										+ " OR ART_CBP=?"
										+ " or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
						sqlparams.addAll(Arrays.asList(artigo, artigo8, artigo, artigo8));
					} else {
						if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							SqlConnectionClass.sqlquery =
									"SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=?"
											+ " OR ART_CBP=?"
											+ " OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
							sqlparams.addAll(Arrays.asList(artigo, artigo8, artigo, artigo8));
						} else {
							if (LoginActivity.dbconnector.startsWith("sage")) {
								// Sage uses the plain query for codes starting 22 or 20, or when
								// colour and size are disabled; otherwise it uses the variant that
								// also returns codcor and codtam from POSIdentity for the matching
								// POS item code.
								if ((artigo.startsWith("22") || artigo.startsWith("20")) || !LoginActivity.cortam.startsWith("S")) {
									SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref," +
											"ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst,"
											+ " CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU,"
											+ " Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID " +
											"and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' " +
											"inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID " +
											"inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' " +
											"and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' " +
											"left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=?" +
											" where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=?" +
											" or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
									sqlparams.addAll(Arrays.asList(artigo, artigo, artigo, artigo8, artigo));
								} else {
									SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam," +
											"Item.FamilyID as art_fam,Item.ItemID as art_ref," +
											"ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst," +
											" CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU," +
											" Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID" +
											" and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' " +
											"inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID " +
											"inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' " +
											"left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=?" +
											" where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=?" +
											" or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
									sqlparams.addAll(Arrays.asList(artigo, artigo, artigo, artigo8, artigo));
								}
							} else {
								if (LoginActivity.dbconnector.startsWith("phc")) {
									SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref," +
											"st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst,"
											+ " CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu,"
											+ " st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=?"
											+ " or st.ref in (select ref from bc where codigo=?))";
									sqlparams.addAll(Arrays.asList(artigo, artigo));
								}
							}
						}
					}
					Log.e("Query", SqlConnectionClass.sqlquery);
					preparedStatement = null;
					preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
					// JDBC parameters are numbered from 1, so entry i of the list binds to
					// placeholder i + 1.
					for (int i = 0; i < sqlparams.size(); i++) {
						preparedStatement.setString(i + 1, sqlparams.get(i));
					}
					resultSet = null;
					resultSet = preparedStatement.executeQuery();
					// For the 3bc.pt and 3bcmysql connectors the presence of a row is tested by
					// next() and then previous() to step back, which needs a result set that can
					// move backwards; the other connectors use isBeforeFirst, which is true only
					// when rows exist.
					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
						size=0;
						if (resultSet.next()){
							size=1;
							resultSet.previous();
						}
					} else {
						if (resultSet.isBeforeFirst()) {
							size = 1;
						}
					}
					// Only the first row is read; further matches are ignored.
					if (size != 0) {
						resultSet.next();
						try {
							qntenc = "0";
							artref = "";
							artdcr = "";
							artcst = "0";
							artiva = "0";
							artfam = "";
							artcodiva = "0";
							artref = resultSet.getString("art_ref");
							artdcr = resultSet.getString("art_dcr");
							artcst = resultSet.getString("art_pcu").trim();
							artiva = resultSet.getString("iva_tax").trim();
							artcodiva = resultSet.getString("iva_cod").trim();
							artfam = resultSet.getString("art_fam").trim();
							// An empty reference from the server falls back to the scanned text.
							if (artref.trim().length() == 0) {
								artref = artigo;
							}
							// This condition matches the one that chose the sage colour and size
							// query, so the codcor and codtam columns are read only when that
							// query produced them.
							if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
								codcor = resultSet.getString("codcor");
								codtam = resultSet.getString("codtam");
								Log.e("CORTAM SQL", codcor + " : T " + codtam + " TX: " + artcodiva);
							}
							Log.e("TX SQL", " TX: " + artcodiva);
						} catch (final NullPointerException e) {
							// A null column makes trim throw here; fields assigned before it keep
							// their new values, and the rest keep the defaults reset just above.
							e.printStackTrace();
						}
					} else {
						statusMessage = "Artigo não encontrado.";
					}
					resultSet.close();
					preparedStatement.close();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				// Any SQL or other failure ends up as this message, which onPostExecute shows
				// while returning focus to the code field.
				statusMessage = "Erro - Artigo não encontrado..";
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String file_url) {
			pDialog.dismiss();
			// With a message to show, focus goes back to inputCod with its text selected so the
			// next scan replaces it; on success the field is set to the resolved reference.
			if (statusMessage != "") {
				AppStatus.getInstance(ArmazemDocCargaClienteActivity.this);
				AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, statusMessage);
				try {
					inputQnt.clearFocus();
				} catch (final NullPointerException e) {
					e.printStackTrace();
					LogtoFile.add(datah.format(new Date())+" : Erro ao tratar dados 0 - "+e.getMessage());
				}
				inputCod.requestFocus();
				inputCod.selectAll();
			}else {
				inputCod.setText(artref);
			}
		}
	}

	/**
	 * Fetches the spinner contents from the server on a background thread and binds them on the UI
	 * thread afterwards.
	 */
	class LoadListaDocSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
			pDialog.setMessage("A actualizar Listas...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqllst=new SqlHandler();
			ArrayID = new ArrayList<String>();
			// Documents and destinations are filtered by sepdocori, origin warehouses by
			// separmori, and clients by pident together with sepdocori.
			ArrayID=sqllst.getListDocSeparacao(sepdocori);

			ArrayLOJ = new ArrayList<String>();
			ArrayLOJ=sqllst.getArmazemOri(separmori);

			ArrayLOJDEST = new ArrayList<String>();
			ArrayLOJDEST=sqllst.getArmazemDest(sepdocori);

			ArrayCLI = new ArrayList<String>();
			ArrayCLI=sqllst.getClientesCrg(pident,sepdocori);

			ArrayFOR = new ArrayList<String>();
			ArrayFOR=sqllst.getFornecedoresEnc("1");

			ArrayOBR = new ArrayList<String>();
			ArrayOBR=sqllst.getClientesObrEnc(pident);

			return null;
		}

		@Override
		protected void onPostExecute(final String file_url) {
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					// Setting an adapter makes Android report the initial selection to each
					// spinner's listener once it is laid out, so binding the client list also runs
					// the client listener, which deletes the local 'SC' rows.
					ArmazemDocCargaClienteActivity.CustomSpinnerAdapter adapter = new ArmazemDocCargaClienteActivity.CustomSpinnerAdapter (ArmazemDocCargaClienteActivity.this,ArrayCLI);
					listacli.setAdapter(adapter);

					adapter = new ArmazemDocCargaClienteActivity.CustomSpinnerAdapter (ArmazemDocCargaClienteActivity.this,ArrayID);
					listadoc.setAdapter(adapter);

					adapter = new CustomSpinnerAdapter (ArmazemDocCargaClienteActivity.this,ArrayLOJ);
					listaloj.setAdapter(adapter);

					adapter = new CustomSpinnerAdapter (ArmazemDocCargaClienteActivity.this,ArrayLOJDEST);
					listalojdest.setAdapter(adapter);
				}
			});
		}
	}

	/**
	 * Spinner adapter over a list of display strings. The listeners parse the codes out of these
	 * strings, so their text format decides the extracted codes.
	 */
	class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		private final Context activity;
		private List<String> items;

		public CustomSpinnerAdapter(Context context, List<String> items) {
			// Keeps the given list without copying it; getCount and getItem read it directly.
			this.items=items;
			this.activity = context;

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
			// The item id is simply the position.
			return i;
		}

		/**
		 * Builds a new padded single-line TextView for each drop-down row instead of reusing
		 * convertView.
		 */
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			TextView txt = new TextView(ArmazemDocCargaClienteActivity.this);
			txt.setPadding(10, 15, 10, 15);
			txt.setTextSize(15);
			txt.setGravity(Gravity.CENTER_VERTICAL);

			txt.setText(items.get(position));
			txt.setSingleLine(true);
			txt.setTextColor(Color.parseColor("#000000"));
			txt.setBackgroundResource(R.drawable.border_bottom);
			return txt;
		}

		/**
		 * The closed spinner shows the selected text centred with an expand icon on the right,
		 * again in a new view on every call.
		 */
		public View getView(int i, View view, ViewGroup viewgroup)
		{
			TextView txt = new TextView(ArmazemDocCargaClienteActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(10, 5, 10, 5);
			txt.setTextSize(15);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);

			txt.setText(items.get(i));
			txt.setSingleLine(true);
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;	    }
	}

	/**
	 * Sends the checked lines for connectors starting with "3bc" by writing an ERP header and one
	 * line row per local row in one batch of SQL statements committed together.
	 */
	private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
			pDialog.setMessage("A Enviar Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(final String... args) {
			preparedStatement = null;
			resultSet = null;
			numero=0;
			numeroant=0;
			linha=0;
			lin="";
			cab="";
			myquery="";
			String datahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			final SimpleDateFormat dataamd = new SimpleDateFormat("yyyy-MM-dd");
			String dataenc = dataamd.format(new Date());
			String horas = new SimpleDateFormat("HH:mm:ss").format(new Date());
			statusMessage = "Enviando Encomendas";
			publishProgress(statusMessage);
			Log.e("Log", statusMessage);
			try {
				// Any existing connection is closed and a new one opened, so the batch runs on a
				// fresh session.
				if (AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {
					if (con != null) {
						con.close();
					}
					connectionClass = new SqlConnectionClass();
					con = connectionClass.CONN();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				statusMessage = "Erro..";
			}
			if (con != null) {
				// Manual commit and a batch Statement are set up only for the 3bcsql, sage and phc
				// prefixes; the whole batch is committed or rolled back at the end.
				if (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc")) {
					try {
						con.setAutoCommit(false);
						statement = null;
						statement = con.createStatement();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			}
			// Running totals over the lines read so far: totcmp sums valtotal, ttiecmp sums
			// taxaiva and totivacmp sums ciliv.
			float totcmp=0,ttiecmp=0,totivacmp=0;
			if (cursor.moveToFirst()) {
				do {
					linha++;
					// The cursor columns are read by position, from 0 to 25, so their order must
					// match what getCurMovforSync returns.
					String id = cursor.getString(0).trim();
					String idtab = cursor.getString(1).trim();
					String artdcr=cursor.getString(2).trim().replace('"','"').replace("'","''").replace("`","").replace("´","").trim();
					String artcst=cursor.getString(3).trim();
					String artref=cursor.getString(4).trim();
					String artqnt=cursor.getString(5).trim();
					String artobs=cursor.getString(6).trim();
					String artqntori=cursor.getString(7).trim();
					String artqntenc=cursor.getString(8).trim();
					String artfam=cursor.getString(9).trim();
					String artcodiva=cursor.getString(10).trim();
					String artqntsep=cursor.getString(11).trim();
					String artcodcor=cursor.getString(12).trim();
					String artcodtam=cursor.getString(13).trim();
					String artci=cursor.getString(14).trim();
					String obstkmp=cursor.getString(15).trim();
					String semestoque=cursor.getString(16).trim();
					String composto=cursor.getString(17).trim();
					String valbase=cursor.getString(18).trim();
					String valiva=cursor.getString(19).trim();
					String valtotal=cursor.getString(20).trim();
					String taxaiva=cursor.getString(21).trim();
					String ciliv=cursor.getString(22).trim();
					String chavecmp=cursor.getString(23).trim();
					String chavedoc=cursor.getString(24).trim();
					String linhadoc=cursor.getString(25).trim();
					// Decimal commas are turned into dots before parsing. Example: "12,50" becomes
					// 12.5. A value that still does not parse throws NumberFormatException, which
					// this loop does not catch.
					totcmp+=Float.parseFloat(valtotal.replace(",","."));
					ttiecmp+=Float.parseFloat(taxaiva.replace(",","."));
					totivacmp+=Float.parseFloat(ciliv.replace(",","."));
					try {
						if (con == null) {
							statusMessage = "Erro ao ligar ao sevidor";
							Log.e("Log", statusMessage);
							return statusMessage;
						} else {
							statusMessage = "Integrando Encomenda á loja nº "+ lojcod+" linha:"+linha;
							publishProgress(statusMessage);
							Log.e("Log", "Vou conetar.");
							try {
								// Counts the rows of lie on every line; a positive count sends
								// this line to lie, and zero sends it to LIN.
								seldbf = "SELECT COUNT(LIN_NUM) as conta FROM lie";
								getdbf = null;
								getdbf = con.prepareStatement(seldbf);
								resultSet = null;
								resultSet = getdbf.executeQuery();
								while (resultSet.next()) {
									idbf = 0;
									idbf = Integer.parseInt(resultSet.getString("conta"));
								}
							} catch (final SQLException e) {
								Log.e("Log", "Erro ao verificar se está em Sede DBF");
								LogtoFile.add(datah.format(new Date())+" : Erro ao verificar se está em Sede DBF - "+e.getMessage());
								e.printStackTrace();
							}
							// The first line builds the header: the T-SQL increments ser_num under
							// an exclusive lock for the series key and stores the new number in
							// @id, then inserts the enc header with the totals accumulated so far,
							// which at this point cover only the first line.
							if (linha==1) {
								if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
									cab = "XXX";
								} else {
									if (LoginActivity.dbconnector.startsWith("3bcsql")) {
										// The document key is tipodoc plus four characters of
										// dbserie from position 3 plus str(@id,10,0), which
										// right-aligns the number in ten characters. Example:
										// tipodoc "EN", dbserie "ABCDEF" and @id 5 give "ENCDEF"
										// followed by nine spaces and "5".
										cab = "DECLARE @id INT ; " + "UPDATE ser with (xlock) " + "SET ser_num=ser_num+1, @id = ser_num+1 " +
												"WHERE  ser_chv = '" + tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4); " + "INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT," +
												"DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV,DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR," +
												"DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO,DAD_DTE,DAD_DEM,DAD_LEV," +
												"DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT) " +
												"VALUES('"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4),@id,'"+lojcod+"','"+dataenc+"','"+dataenc+"','"+dataenc+"','1','"+totivacmp+"','"+totivacmp+"','"+totivacmp+"','"+totivacmp+"',"
												+ "(select tdc_dcr from tdc where tdc_cod='"+tipodoc+"'),'"+ttiecmp+"','"+totcmp+"',1,'A','"+LoginActivity.dbvendedor+"','99','"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'"+LoginActivity.dbvendedor+"','9','1','','','','',"
												+ "'"+totivacmp+"','0','','0','"+dataenc+"','"+dataenc+"','"+dataenc+"','"+datahora+"','"+datahora+"','"+datahora+"','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'"+datahora+"')";
									}
								}
							} else {
								// Each later line adds its own ciliv, taxaiva and valtotal to the
								// header totals and increments DAD_MXL by one.
								cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+"+ciliv+",DAD_TOT=DAD_TOT+"+ciliv+",DAD_DEB=DAD_DEB+"+ciliv+",DAD_CRE=DAD_CRE+"+ciliv+",DAD_TOT2=DAD_TOT2+"+ciliv+"," +
										"DAD_IVA=DAD_IVA+"+taxaiva+",DAD_TTI=DAD_TTI+"+valtotal+",DAD_MXL=DAD_MXL+1 where DAD_CHV='"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0) ;";
							}

							if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
								lin="XXX";
							} else {
								if (LoginActivity.dbconnector.startsWith("3bcsql")) {
									if (idbf > 0) {
										lin = "INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS,LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT," +
												"LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL, LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN, LIN_NUM, LIN_ENT," +
												" LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT," +
												"LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA) " +
												" VALUES(0,0,0,'"+LoginActivity.loja+"','"+linhadoc+"',0,0,0,'','"+idtab+"',0,'','',GETDATE()," +
												"(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('"+tipodoc+"',1,2)),'0','"+valbase+"', '" + artqntori + "', '" + artcodtam + "', '" + artdcr + "', '" + artci + "', '" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4), '" + linha + "', @id, '"+lojcod+"', '" + dataenc + "', '" + valtotal + "', '" + composto + "', '" + tipodoc + "'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0)+str(" + linha + ",6,0)," +
												"'"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'A', '" + dataenc + "', '" + artci + "','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";
										Log.e("lin", lin);
									}else {
										lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC," +
												"LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL," +
												"LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV," +
												"LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)  " +
												"VALUES('"+artqntori+"','"+artcodtam+"','"+artdcr+"','"+artci+"',0,0,'"+valtotal+"','"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)," +
												"@id,'"+dataenc+"','"+composto+"',1,'"+lojcod+"','"+linhadoc+"',(select tdc_acm from tdc where tdc_cod='"+tipodoc+"'),'A','"+LoginActivity.loja+"',0,'',0,9," +
												"'"+linha+"',0,'"+artci+"','','"+idtab+"',0,'"+artref+"','"+dataenc+"','"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0)+str("+linha+",6,0),'"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0)" +
												",0,'',1,'','"+artcst+"','"+valtotal+"','"+ciliv+"','','','"+taxaiva+"','',0,'"+datahora+"');  ";
									}
								}
							}
							Log.e("Log", "Query CAB "+cab);
							// Header and line statements are only queued here; nothing reaches the
							// server until executeBatch below.
							statement.addBatch(cab);
							Log.e("Log", "Query LININS "+lin);
							statement.addBatch(lin);
						}
					} catch (final Exception e) {
						// A failure while building a line rolls back, restores autocommit and
						// returns with the failing line number in the message.
						if (con != null) {
							if (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc")) {
								try {
									con.rollback();
									con.setAutoCommit(true);
								} catch (SQLException e1) {
									e1.printStackTrace();
									Log.e("Log", statusMessage);
								}
							}
						}
						statusMessage = "Erro - Integração falhou na linha "+linha;
						return statusMessage;
					}
				} while (cursor.moveToNext());
			}
			// The queued statements run and are committed together, so a failure in any of them
			// rolls back the whole document.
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
			} catch (SQLException e) {
				e.printStackTrace();
				statusMessage = "Erro ao executar o Batch - Commit";
				try {
					con.rollback();
					con.setAutoCommit(true);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			// Only when no step set an "Erro" status are the local 'SC' rows updated;
			// DatabaseHandler.myquery is assigned the profile just before that call.
			if (statusMessage.startsWith("Erro")) {
				Log.e("Erro", statusMessage);
			} else {
				DatabaseHandler.myquery = LoginActivity.dbprofile;
				db.updateestadoDocSep("0", "SC");
			}
			cursor.close();
			Log.e("Log Final", statusMessage);
			return statusMessage;
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			super.onProgressUpdate(values);
			pDialog.setMessage(statusMessage);
		}

		@Override
		protected void onPostExecute(final String file_url) {
			super.onPostExecute(file_url);
			pDialog.dismiss();
			// Success replaces the progress text with the confirmation; Mensagem then closes the
			// activity, while an error message keeps it open.
			if (!statusMessage.startsWith("Erro")) {
				statusMessage = "Envio de Documento efectuada com Sucesso.";
			}
			Mensagem();
			releaseWakeLock();
		}
	}

	/**
	 * Sends the checked lines to PHC by adding each line's loaded quantity to the server line and
	 * writing the plate on the header, with all updates batched and committed together.
	 */
	private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
			pDialog.setMessage("A Atualizar Carga...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(final String... args) {
			preparedStatement = null;
			resultSet = null;
			numero=0;
			numeroant=0;
			linha=0;
			lin="";
			cab="";
			myquery="";
			final SimpleDateFormat horad = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final SimpleDateFormat dataamd = new SimpleDateFormat("yyyy-MM-dd");
			String dataenc = dataamd.format(new Date());
			String horas = new SimpleDateFormat("HH:mm:ss").format(new Date());
			statusMessage = "Criando Documento";
			publishProgress(statusMessage);
			Log.e("Log", statusMessage);
			try {
				if (AppStatus.getInstance(ArmazemDocCargaClienteActivity.this).isServerAvailable()) {
					if (con != null) {
						con.close();
					}
					connectionClass = new SqlConnectionClass();
					con = connectionClass.CONN();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				statusMessage = "Erro..";
			}
			if (con != null) {
				try {
					con.setAutoCommit(false);
					statement = null;
					statement = con.createStatement();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			if (cursor.moveToFirst()) {

				do {
					linha++;
					// Column 7 is the same column the other send tasks read as artqntori, and
					// columns 27 and 28 hold the server line and document keys that the sync
					// stored in chavelin and chavedoc.
					String artqnt=cursor.getString(7).trim();
					cursor.getString(25).trim();
					String chavelin=cursor.getString(27).trim();
					String chavedoc=cursor.getString(28).trim();
					String.valueOf(linha);

					try {
						if (con == null) {
							statusMessage = "Erro ao ligar ao sevidor";
							Log.e("Log", statusMessage);
							cursor.close();
							return statusMessage;
						} else {
							statusMessage = "Integrando Artigos";
							publishProgress(statusMessage);
							Log.e("Log", "Vou conetar.");
							// Adds the loaded quantity to u_qttcrg of that line. Example: u_qttcrg
							// 2 plus "3" gives 5. When u_qttcrg reaches qtt, the sync query no
							// longer returns the line.
							lin=" update bi set u_qttcrg=u_qttcrg+"+artqnt+" where bistamp='"+chavelin+"';\n";
							// single quotes doubled so the typed plate cannot break out of the SQL literal
							lin+=" update bo set matricula=UPPER('"+matricula.replace("'","''")+"') where bostamp='"+chavedoc+"';\n";
							Log.e("Log", "Query Update "+lin);
							statement.addBatch(lin);
						}
					} catch (final Exception e) {
						// A failure while queueing rolls back, restores autocommit and reports the
						// server key of the line that failed.
						if (con != null) {
							try {
								con.rollback();
								con.setAutoCommit(true);
							} catch (SQLException e1) {
								e1.printStackTrace();
								Log.e("Log", statusMessage);
							}
						}
						statusMessage = "Erro - Integração falhou na chave "+chavelin;
						return statusMessage;
					}
				} while (cursor.moveToNext());
			}
			try {
				fim="";
				statement.addBatch(fim);
				// One commit covers every queued update; if the batch or commit fails, all of it
				// is rolled back and the statement is cleared and closed.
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
			} catch (SQLException e) {
				e.printStackTrace();
				statusMessage = "Erro ao executar o Batch - Commit";
				try {
					con.rollback();
					con.setAutoCommit(true);
					statement.clearBatch();
					if (resultSet != null) {
						resultSet.close();
					}
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
					Log.e("Log", statusMessage);
				}
			}
			// The local 'SC' rows are updated only when the send did not fail.
			if (statusMessage.startsWith("Erro")) {
				Log.e("Erro", statusMessage);
			} else {
				DatabaseHandler.myquery = LoginActivity.dbprofile;
				db.updateestadoDocSep("0", "SC");
			}
			cursor.close();
			Log.e("Log Final", statusMessage);
			return statusMessage;
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			super.onProgressUpdate(values);
			pDialog.setMessage(statusMessage);
		}

		@Override
		protected void onPostExecute(final String file_url) {
			super.onPostExecute(file_url);
			pDialog.dismiss();
			if (!statusMessage.startsWith("Erro")) {
				statusMessage = "Envio de Documento efectuada com Sucesso.";
			}
			Mensagem();
			releaseWakeLock();
		}
	}
	/**
	 * Downloads the open lines of the chosen client and document from the server and replaces the
	 * local 'SC' rows with them, inside one SQLite transaction.
	 */
	public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
			pDialog.setMessage("A Receber Dados...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {
			// Locks the orientation it finds: portrait stays portrait, a display rotated 90
			// degrees becomes landscape, and any other rotation becomes reverse landscape.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else {
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			connectionClass = new SqlConnectionClass();
			// Uses its own connection instead of the shared con and closes it at the end.
			Connection connection = connectionClass.CONN();
			// Marks a sync as running so menu option opt1 cannot start another until onPostExecute
			// resets the flag.
			MainScreenActivity.runningsync="1";
			database = db.getWritableDatabase();
			preparedStatement = null;
			resultSet = null;
			erro=0;
			try {
				if (connection == null) {
					statusMessage = "Erro ao ligar ao SQL server";
					Log.e("Log", statusMessage);
					erro = 1;
					erros = erros + statusMessage + "\n";
				} else {

					statusMessage = "Recebendo Dados";
					publishProgress(statusMessage);
					Log.e("Log", statusMessage);
					if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
						SqlConnectionClass.sqlquery="SELECT '' as nserie," +
								"LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, " +
								"ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
								"ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli " +
								"WHERE substr(LIN_TDC,1,4)= '"+LoginActivity.dbserie.trim().substring(0,4)+"' " +
								"and substr(LIN_TDC,5,2)= '"+String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor))+"' AND CLI_COD=LIN_ENT order by LIN_CHV ";
					}else{
						if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							SqlConnectionClass.sqlquery="SELECT '' as nserie," +
									"LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
									"ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli " +
									"WHERE Substring(LIN_TDC,1,4)= '"+LoginActivity.dbserie.trim().substring(0,4)+"' " +
									"and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST("+LoginActivity.dbvendedor.trim()+" AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
						}else{
							if (LoginActivity.dbconnector.startsWith("sage")) {
								if (LoginActivity.cortam.startsWith("S")){
									SqlConnectionClass.sqlquery="SELECT  '' as nserie,TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, "
											+ "SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, "
											+ "CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,"
											+ " CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, "
											+ "CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, "
											+ "TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, "
											+ "CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS "
											+ "LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID  FROM "
											+ "SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and "
											+ "TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "' "
											+ " order by TransDocNumber ";
								}else {
									SqlConnectionClass.sqlquery = "SELECT  '' as nserie,TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, "
											+ "SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, "
											+ "CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,"
											+ " CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, "
											+ "CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, "
											+ "TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, "
											+ "CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS "
											+ "LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO FROM "
											+ "SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and "
											+ "TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "' "
											+ " order by TransDocNumber ";
								}
							}else {
								if (LoginActivity.dbconnector.startsWith("phc")) {
									// Selects PHC lines of document number sepdocori for client
									// clicod with a reference, a positive qtt, qtt different from
									// qtt2 and qtt not yet fully loaded. artqnt is qtt minus
									// u_qttcrg, the quantity still to load. For a composto line in
									// a group sharing lrecno, qttparcial is its qtt divided by the
									// group's non-composto qtt, e.g. 6 over 2 gives 3.00.
									SqlConnectionClass.sqlquery="SELECT '' as nserie,bi.codigo as artcba, " +
											"CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial," +
											"CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN lrecno else '0' END as chavecmp," +
											"composto,lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.u_qttcrg as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr " +
											"FROM bo inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and qtt<>u_qttcrg and bo.no='"+clicod+"' and bo.ndos='"+sepdocori+"'";
								}else{
									if (LoginActivity.dbconnector.startsWith("eticadata")) {
										SqlConnectionClass.sqlquery = "XXX";
									} else {
										if (LoginActivity.dbconnector.startsWith("primavera")) {
											SqlConnectionClass.sqlquery = "XXX";
										} else {
											if (LoginActivity.dbconnector.startsWith("wintouch")) {
												SqlConnectionClass.sqlquery = "XXX";
											}
										}
									}
								}
							}
						}
					}
					// The insert loop below reads the columns of the phc query by name, such as
					// chavelin, artref and composto.
					Log.e("Query", SqlConnectionClass.sqlquery);
					preparedStatement = connection.prepareStatement(SqlConnectionClass.sqlquery);
					resultSet = preparedStatement.executeQuery();
					statusMessage = "Integrando Dados";
					publishProgress(statusMessage);
					Log.e("Log", statusMessage);
					try {
						// Old rows are deleted outside the transaction, so they are gone even if
						// the inserts that follow fail.
						database.delete("tabmov","dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='SC'", null);
						database.beginTransaction();
						while (resultSet.next()) {
							try {
								ContentValues values = new ContentValues();
								// movcor receives the line key because btnLanca's lookup returns
								// movcor as the chave passed to updatelinhaSeparacao, and movtam
								// receives the document key that orders those matches.
								values.put("movcor",resultSet.getString("chavelin").trim());
								values.put("movtam",resultSet.getString("chavedoc").trim());
								values.put("chavelin",resultSet.getString("chavelin").trim());
								values.put("chavedoc",resultSet.getString("chavedoc").trim());
								values.put("artigo",resultSet.getString("artref").trim());
								values.put("descricao",resultSet.getString("artdcr").trim());
								// qntenc holds the quantity still to load and quantidade starts at
								// 0; CarregaLinhas shows the line while the two differ, and
								// btnLanca only matches it while qntenc is still greater.
								values.put("qntenc",resultSet.getString("artqnt").trim());
								values.put("quantidade", 0);
								values.put("estado", "9");
								values.put("tipo", "SC");
								values.put("lote", "");
								values.put("validade", "");
								values.put("origem",resultSet.getString("linha").trim());
								values.put("destino",resultSet.getString("chavecmp").trim());
								// referencia holds the barcode so a scan can match either the
								// article reference or the code, and desconto holds composto,
								// which CarregaLinhas and btnLanca require to be '0'.
								values.put("referencia",resultSet.getString("artcba").trim());
								values.put("taxaiva",resultSet.getString("qttparcial").trim());
								values.put("desconto",resultSet.getString("composto").trim());
								values.put("custo", "");
								values.put("custociva", "");
								values.put("valiva", "");
								values.put("valbase", "");
								values.put("valtotal", "");
								values.put("datadoc", "");
								values.put("nif", "");
								values.put("picking", "");
								values.put("codiva", "");
								values.put("documento", "");
								values.put("entidade", "");
								values.put("operador", "");
								if (LoginActivity.dbconnector.startsWith("phc")) {
									values.put("nserie",resultSet.getString("nserie")!=null?resultSet.getString("nserie"):"");
								}else {
									values.put("nserie","");
								}
								values.put("dbprofile", LoginActivity.dbprofile);
								database.insert("tabmov", null, values);
							} catch (Exception e) {
								// A row that fails is logged with its document key and line number
								// and skipped; the loop continues and the rows inserted before and
								// after it are still committed.
								LogtoFile.add(datah.format(new Date())
										+ " : Erro ao inserir documentos - "
										+ resultSet.getString("chavedoc")
										.trim()
										+ " : "
										+ resultSet.getString("linha")
										.trim()
										+ " - " + e.getMessage());
								if (erro == 0) {
									erros = erros
											+ "Erro ao atualizar documentos\n";
									erro = 1;
								}
							}
						}

						database.setTransactionSuccessful();

						database.endTransaction();
					} catch (Exception e) {
						LogtoFile.add(datah.format(new Date())+ " : Erro ao inserir/atualizar os dados - "+ e.getMessage());
						// If the loop itself throws, the open transaction is ended without being
						// marked successful, which rolls back its inserts.
						if (database.inTransaction()) database.endTransaction();
						if (erro == 0) {
							erros = erros + "Erro ao atualizar dados\n";
							erro = 1;
						}
					}
				}
			} catch (Exception ex) {
				// A failure in the query, or a missing connection detected earlier, is reported
				// through erro and the accumulated erros text.
				statusMessage =  "Não foram devolvidos resultados DOC";
				Log.e("Log", statusMessage);
				erro = 1;
				erros = erros + statusMessage + "\n";
			}
			database.close();
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Log.e("Log Final", statusMessage);
			return statusMessage;
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			super.onProgressUpdate(values);
			pDialog.setMessage(statusMessage);
		}

		@Override
		protected void onPostExecute(final String file_url) {
			super.onPostExecute(file_url);
			pDialog.dismiss();
			// Shows the accumulated error text when any error was recorded, then releases the wake
			// lock taken when the menu option started the sync, clears the running flag and
			// redraws the list from the new rows.
			if (erro == 0) {
				AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this,"Sincronização Concluida com Sucesso.");
			} else {
				AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this, erros);
			}
			releaseWakeLock();
			MainScreenActivity.runningsync="0";
			AppStatus.Ok(ArmazemDocCargaClienteActivity.this);
			CarregaLinhas();
		}
	}

	/**
	 * Sends the checked lines as a form request to the document endpoint of LoginActivity.dbapi
	 * and reads a success flag from the JSON reply; it then also starts an asynchronous JSON post
	 * through postRequest.
	 */
	class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaClienteActivity.this);
			pDialog.setMessage("Enviando Documento...");
			pDialog.setIndeterminate(false);
			// This dialog can be dismissed by the user, unlike the other send tasks, but
			// dismissing it does not stop the background work.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {
			success=0;
			resultado="Erro ao integrar.";
			resultado2="Erro ao integrar.";
			try {
				linha=0;
				String datahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
						datadoc = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				final String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());
				List<String> phcLinhas = new ArrayList<String>();
				// Reads the same 26 positional columns as EnviaDocumentoSQL, but only columns 13
				// and 7 reach the request.
				if (cursor.moveToFirst()) {
					do{
						linha++;
						String id=cursor.getString(0).trim();
						String idtab=cursor.getString(1).trim();
						String artdcr=cursor.getString(2).trim();
						artdcr=artdcr.replace('"','"').replace("'","''").replace("`","").replace("´","").trim();
						String artcst=cursor.getString(3).trim(),
								artref=cursor.getString(4).trim(),
								artqnt=cursor.getString(5).trim(),
								artobs=cursor.getString(6).trim(),
								artqntori=cursor.getString(7).trim(),
								artqntenc=cursor.getString(8).trim(),
								artfam=cursor.getString(9).trim(),
								artcodiva=cursor.getString(10).trim(),
								artqntsep=cursor.getString(11).trim(),
								artcodcor=cursor.getString(12).trim(),
								artcodtam=cursor.getString(13).trim(),
								artci=cursor.getString(14).trim(),
								obstkmp=cursor.getString(15).trim(),
								semestoque=cursor.getString(16).trim(),
								composto=cursor.getString(17).trim(),
								valbase=cursor.getString(18).trim(),
								valiva=cursor.getString(19).trim(),
								valtotal=cursor.getString(20).trim(),
								taxaiva=cursor.getString(21).trim(),
								ciliv=cursor.getString(22).trim(),
								chavecmp=cursor.getString(23).trim(),
								chavedoc=cursor.getString(24).trim(),
								linhadoc=cursor.getString(25).trim();
						Float.parseFloat(valtotal.replace(",","."));
						Float.parseFloat(taxaiva.replace(",","."));
						Float.parseFloat(ciliv.replace(",","."));

						// Each line becomes "{code,quantity}" from columns 13 and 7, and the
						// list's toString joins them. Example: two rows give "[{ABC1,2},
						// {XYZ9,1}]".
						phcLinhas.add("{"+artcodtam+","+artqntori+"}");
					}while (cursor.moveToNext());
				}
				cursor.close();
				Log.e("List", phcLinhas.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request carries the lines, sepdocori as doc, clicod as entidade and today's
				// date as dataentrega.
				params.add(new BasicNameValuePair("linhas", phcLinhas.toString()));
				params.add(new BasicNameValuePair("doc", sepdocori));
				params.add(new BasicNameValuePair("entidade", clicod));
				params.add(new BasicNameValuePair("dataentrega", datadoc));
				Log.d("A Enviar params",
						params.toString());
				JSONObject json = jParser.makeHttpRequest(LoginActivity.dbapi+"api/document", "POST", params);
				Log.d("A Enviar linhas", json.toString());
				// Success is read from the integer under "Documento2"; a missing or non-numeric
				// key throws JSONException, whose message becomes resultado.
				success = json.getInt("Documento2");
			} catch (JSONException e) {
				e.printStackTrace();
				resultado=e.getMessage();
			}
			try {
				// postRequest only queues the call and returns at once, so onPostExecute may run
				// before the reply arrives and then shows resultado2 as it stood at that moment.
				postRequest(postUrl, postBody);
			} catch (IOException e) {
				e.printStackTrace();
				resultado2=e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String file_url) {
			pDialog.dismiss();
			// Success is shown only when the reply's flag was 1; otherwise both result texts are
			// joined with " <-> ".
			if (success==1) {
				AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this,"Documento integrado com Sucesso.");
			}else{
				AppStatus.Mensagem(ArmazemDocCargaClienteActivity.this,resultado+" <-> "+resultado2);
			}
			releaseWakeLock();
		}
	}

	/**
	 * Posts postBody as JSON to postUrl on OkHttp's own threads through enqueue and returns
	 * immediately; the reply is handled in the callback, never on the caller's thread.
	 */
	void postRequest(String postUrl, String postBody) throws IOException {

		OkHttpClient client = new OkHttpClient();

		RequestBody body = RequestBody.create(JSON, postBody);
		Request request = new Request.Builder()
				.url(postUrl)
				.post(body)
				.build();

		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Cancel the post on failure.
				call.cancel();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// the response body can only be read once
				String responseText = response.body().string();
				Log.d("TAG", responseText);
				// Stores the reply text for EnviaDocumentoSAGE; the write happens on an OkHttp
				// thread, not the UI thread.
				resultado2=responseText;
			}
		});
	}
}
