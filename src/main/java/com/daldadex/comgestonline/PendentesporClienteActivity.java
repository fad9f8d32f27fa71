/*
 * Shows one client's pending documents and turns them into a statement that can be shared, printed
 * or mailed as an HTML attachment. When LoginActivity.dboffline starts with "1", rows come from
 * the local tables through DatabaseHandler. CarregaTotais then fills the spinner, and
 * CarregaClientes sets name. Otherwise LoadPenClientsSQL fetches rows plus a [name, total] list
 * from SqlHandler on a background thread. Every output path reads the statement text from static
 * builders: DatabaseHandler's detalhes, detalhesprinter, detalheshtml and rodape when offline,
 * SqlHandler's sb and sbprinter when online. sendcc_tomail builds the HTML and EnviaEmail writes
 * it to a file and mails it.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.utils.TestPrinter;
import com.daldadex.comgestonline.utils.WoosimPrnMng;
import com.daldadex.comgestonline.utils.printerFactory;
import com.sdk.bluetooth.android.BluetoothPrinter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendentesporClienteActivity extends AppCompatActivity {


	/**
	 * Rows for the online list, replaced as a whole by LoadPenClientsSQL; the adapter binds their
	 * keys pid, date, tdd, num, tot, pgo and pen.
	 */
	ArrayList<HashMap<String, String>> PenClients;

	Spinner spinner;
	/**
	 * name is the client name used in every statement and sumtot the online total. Both stay null
	 * until a load sets them, and a null name is appended as the text "null".
	 */
	String date, num, tdd, pid, pgo, pen, name, sumtot, tot;

	Button btnEmail, btnPrint;
	String print = "";

	//-------------bluetooth
	BluetoothPrinter mPrinter;

	// JSON Node names
	private static final String TAG_PENTOTCLI = "pentotcli";
	private static final String TAG_SUMTOT = "sumtot";
	private static final String TAG_PENDENTES = "pencli";
	private static final String TAG_NAME = "name";
	private static final String TAG_DATE = "date";
	/**
	 * TAG_NUM is the extra key under which DetalhesVendaActivity receives the selected document
	 * number.
	 */
	private static final String TAG_NUM = "num";
	private static final String TAG_TDD = "tdd";
	private static final String TAG_TOT = "tot";
	private static final String TAG_PGO = "pgo";
	private static final String TAG_PEN = "pen";
	private static final String TAG_PID = "pid";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_SUCCESS = "success";

	/**
	 * Recipient for btnEmail's share intent, read from the launching intent's "email" extra; it is
	 * null when that extra is absent.
	 */
	String cemail = "";

	int success;
	// Progress Dialog
	private ProgressDialog pDialog;
	protected PowerManager.WakeLock mWakeLock;

	StringBuilder sbemail = new StringBuilder();

	/**
	 * ficheiro is the attachment name chosen by EnviaEmail. emaildest may be prefilled from the
	 * client record and ends up holding the address the dialog accepted.
	 */
	String ficheiro, emaildest = "";

	// JSON parser class
	JSONParser jParser = new JSONParser();
	/**
	 * Online spinner contents: index 0 is the client name and index 1 the total, when both come
	 * back.
	 */
	List<String> PenSumTot = new ArrayList<String>();

	/**
	 * The instance is requested while the activity is being constructed, before onCreate.
	 * CarregaTotais, CarregaClientes and sendcc_tomail all query through it.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	JSONObject json;
	ListAdapter2Cor adapter;
	ListView lv;
	File backupDir, exportDir, file;
	/**
	 * Printer manager returned by printerFactory on the Wi-Fi print path.
	 */
	private WoosimPrnMng mPrnMng = null;

	JSONArray pencli = null;
	JSONArray pencli2 = null;


	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.pendentes_entidade);

		// On SDKs above Gingerbread the thread policy is lifted so disk or network calls made on
		// the main thread are not flagged by StrictMode.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.listapendentes));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		boolean tercgest = getString(R.string.app_name).startsWith("3bc");
		spinner = (Spinner) findViewById(R.id.inputnamepen);

		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnPrint = (Button) findViewById(R.id.btnPrint);
		lv = (ListView) findViewById(R.id.list);
		Intent i = getIntent();
		// Get client id (from intent)
		pid = i.getStringExtra("pid");
		cemail = i.getStringExtra("email");
		Log.d("pid nos pendentes:", "Este:" + pid);
		// Hashmap for ListView
		PenClients = new ArrayList<HashMap<String, String>>();
		// New empty builders here discard text left by an earlier screen before LoadPenClientsSQL
		// runs.
		SqlHandler.sb = new StringBuilder();
		SqlHandler.sbprinter = new StringBuilder();

		// A profile flag starting with "1" means offline: rows come from the local tabpen table
		// instead of the server.
		if (LoginActivity.dboffline.startsWith("1")) {

			DatabaseHandler dbHandler = DatabaseHandler.getInstance(this);
			// Query all pendentes da entidade
			DatabaseHandler.myquery = "SELECT  * FROM tabpen WHERE penent LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(pid))
					+ " and pentent LIKE 'C' and dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " order by pendata asc ";
			// getAllPendentes is called right after the static myquery is set. pid and dbprofile
			// go in as escaped SQL literals, only rows with pentent 'C' match, and results are
			// ordered by pendata ascending.
			ArrayList<HashMap<String, String>> allPendentes = dbHandler.getAllPendentes();
			// updating listview

			if (allPendentes.size() != 0) {
				// The offline column names (penent, pendata, pentdoc and so on) map onto the same
				// view ids that the online adapter fills from its own keys.
				ListAdapter2Cor pendentesAdapter = new ListAdapter2Cor(this, allPendentes, R.layout.list_pendentes_entidade,
						new String[]{"penent", "pendata", "pentdoc", "pendoc", "pentot", "penpago", "penpend"},
						new int[]{R.id.pid, R.id.date, R.id.tdd, R.id.num, R.id.tot, R.id.pgo, R.id.pen});

				lv.setAdapter(pendentesAdapter);
				// Runs only when offline rows exist, so the spinner and name are loaded only in
				// that case.
				CarregaTotais();
			} else {
				AppStatus.Toast(getApplicationContext(), "Não foram encontrados pendentes.");
				// finish() does not end onCreate, so the listeners below are still attached before
				// the screen closes.
				finish();
			}
		} else {
			if (AppStatus.getInstance(this).isServerAvailable()) {
				// Without a reachable server nothing loads: the list stays empty and name and
				// sumtot stay null.
				new LoadPenClientsSQL().execute();
			} else {
				try {
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

		btnEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Plain-text statement. Its lines and total use the same offline/online split as
				// printing: detalhes and rodape offline, SqlHandler.sb and sumtot online.
				StringBuilder sb = new StringBuilder();
				sb.append("\n\n").append("Exmo.(s) Cliente").append("\n\n").append(name).append("\n\n").append("\n\n")
						.append("Vimos deste modo comunicar os documentos em debito:").append("\n\n").append("\n")
						.append("\n").append("DATA").append("               ").append("DOCUMENTO").append("              ")
						.append("TOTAL").append("          ").append("PAGO").append("            ").append("PENDENTE");
				sb.append("\n\n");
				sb.append("------------------------------------------------------------------------------------------------------------");
				sb.append("\n\n");
				if (LoginActivity.dboffline.startsWith("1")) {
					sb.append(DatabaseHandler.detalhes.toString());
				} else {
					sb.append(SqlHandler.sb);
				}
				sb.append("\n");

				if (LoginActivity.dboffline.startsWith("1")) {
					sb.append(DatabaseHandler.rodape.toString());
				} else {
					sb.append("Total em Debito:   ").append(sumtot).append("").append("\n");
				}
				sb.append("\n").append("\n").append("\n").append("Cumprimentos,").append("A Gerencia")
						.append("\n")
						.append("</p><p>").append("\n").append("\n");

				// ACTION_SEND with type message/rfc822 lets the chooser offer mail apps.
				// EXTRA_EMAIL takes a String array, here holding the one address cemail.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{cemail});
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Resumo de Pendentes");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
				shareIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(shareIntent, "Escolha Aplicação :"));
			}
		});

		btnPrint.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				// No default adapter means the device has no Bluetooth, and the click then does
				// nothing.
				if (mBluetoothAdapter == null) {
					return;
				}

				else if (!mBluetoothAdapter.isEnabled()) {
					Toast.makeText(getApplicationContext(), "Deve ligar o Bluetooth. ", Toast.LENGTH_LONG).show();
				} else if (LoginActivity.dbstrPrinter.startsWith("SPRT")
						|| LoginActivity.dbstrPrinter.startsWith("Tiii") || !LoginActivity.dbstrPrinter.contains(":")) {// bluetooth

					// Reached when the printer string starts with SPRT or Tiii or contains no
					// colon; the whole string is handed to BluetoothPrinter.
					mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
					// Only strings starting with Tiii get TIII; every other value gets T9. Traced:
					// "Tiii-01" → TIII, "SPRT-01" → T9, "00-11" → T9.
					if (!LoginActivity.dbstrPrinter.startsWith("SPRT") && LoginActivity.dbstrPrinter.startsWith("Tiii")) {
						if (LoginActivity.dbstrPrinter.startsWith("Tiii")
								|| LoginActivity.dbstrPrinter.startsWith("GI")) {
							mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
						}
					} else {
						mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);
					}
					// The code treats 0 as opened and 2 as no connection; any other result shows
					// nothing and leaves the printer unused.
					int resultado = mPrinter.open();

					if (resultado == 0) {// printer opened
						StringBuilder cab = new StringBuilder();
						StringBuilder rod = new StringBuilder();
						byte[] fontaumentada = {0x1D, 0x21, 0x10};
						byte[] fontnormal = {0x1D, 0x21, 0x00};
						// The company name is sent between the two font commands, so only that
						// line uses fontaumentada.
						mPrinter.send(fontaumentada);
						mPrinter.send(Funcoes.convertToASCII2(LoginActivity.empnome.toString() + "\n"));
						mPrinter.send(fontnormal);
						cab.append(LoginActivity.empmorada).append("\n");
						cab.append(LoginActivity.empcodpostal).append("\n");
						cab.append("NIF.:  ").append(LoginActivity.empcontrib).append("\n");
						cab.append("Tel.:  ").append(LoginActivity.emptelefone).append("\n");
						cab.append("Email: ").append(LoginActivity.empemail).append("\n");
						cab.append("\n\n");
						cab.append("Exmo.(s) Cliente");
						cab.append("\n");
						cab.append(name);
						cab.append("\n");
						cab.append("\n\n");
						cab.append("Vimos deste modo comunicar os Valores em debito.");
						cab.append("\n");
						cab.append("------------------------------------------------");
						cab.append("\n");
						cab.append("DATA").append("       ").append("Documento").append("            ")
								.append("TOTAL")
								.append("      ").append("PEND");
						cab.append("\n");
						cab.append("------------------------------------------------");
						cab.append("\n");
						// Header, detail lines, footer and sign-off are sent as separate chunks in
						// print order, each passed through Funcoes.convertToASCII2.
						mPrinter.send(Funcoes.convertToASCII2(cab.toString()));
						mPrinter.setPrinter(4);
						mPrinter.setPrinter(4);
						mPrinter.setPrinter(10, 80);

						// This local print shadows the field of the same name.
						String print = "";

						if (LoginActivity.dboffline.startsWith("1")) {
							print = DatabaseHandler.detalhesprinter.toString() + "\n";
						} else {
							print = SqlHandler.sbprinter.toString() + "\n";
						}
						mPrinter.send(Funcoes.convertToASCII2(print));

						//to print bold
						mPrinter.send(fontaumentada);
						// The footer goes between the same two font commands as the company name.
						// Offline it is the rodape builder; online it is "Pendente: " followed by
						// sumtot.
						if (LoginActivity.dboffline.startsWith("1")) {
							rod.append(DatabaseHandler.rodape.toString());
						} else {
							rod.append("Pendente: ").append(sumtot).append("").append("\n");
						}
						mPrinter.send(Funcoes.convertToASCII2(rod.toString()));
						mPrinter.send(fontnormal);
						StringBuilder sbassin = new StringBuilder();
						sbassin.append("\n\n").append("\n\n").append("Cumprimentos,").append("\n").append("A Gerencia")
								.append("\n")
								.append("\n\n").append("\n\n").append("\n\n").append("\n\n").append("\n\n");
						mPrinter.send(Funcoes.convertToASCII2(sbassin.toString()));
						mPrinter.setPrinter(4);
						// Closed only after the last chunk and setPrinter call, on the opened
						// path.
						mPrinter.close();
					} else if (resultado == 2) {// no connection to the printer
						Toast.makeText(PendentesporClienteActivity.this.getApplicationContext(),"Sem conexão á Impressora", Toast.LENGTH_LONG).show();
					}
				} else {//wifi e woosim
					// The outer tests route only strings containing a colon and not starting with
					// SPRT or Tiii here.
					if (LoginActivity.dbstrPrinter.contains(":")) {//wifi

						// The lines as on the Bluetooth path (DatabaseHandler offline, the server's
						// lines online); the footer always comes from DatabaseHandler.
						StringBuilder rod = new StringBuilder();
						StringBuilder cab = new StringBuilder();
						StringBuilder detalhes = new StringBuilder();
						// Same header as the Bluetooth path, but built as one text with the
						// company name on its first line and no font commands.
						cab.append(LoginActivity.empnome.toString()).append("\n");
						cab.append(LoginActivity.empmorada).append("\n");
						cab.append(LoginActivity.empcodpostal).append("\n");
						cab.append("NIF.:  ").append(LoginActivity.empcontrib).append("\n");
						cab.append("Tel.:  ").append(LoginActivity.emptelefone).append("\n");
						cab.append("Email: ").append(LoginActivity.empemail).append("\n");
						cab.append("\n\n");
						cab.append("Exmo.(s) Cliente\n");
						cab.append(name).append("\n");
						cab.append("\n\n");
						cab.append("Vimos deste modo comunicar os Valores em aberto.\n");
						cab.append("------------------------------------------------\n");
						cab.append("DATA").append("       ").append("Documento").append("            ").append("TOTAL")
								.append(
										"      ").append("PEND").append("\n");
						cab.append("------------------------------------------------\n");

						//detalhes
						detalhes.append(LoginActivity.dboffline.startsWith("1") ? DatabaseHandler.detalhesprinter.toString() : SqlHandler.sbprinter.toString()).append("\n\n");

						rod.append("\n").append(DatabaseHandler.rodape.toString()).append("\n");
						rod.append("\n\n");
						rod.append("\n\n");
						rod.append("Cumprimentos,").append("\n").append("A Gerencia").append("\n").append("\n\n")
								.append("\n\n").append("\n\n").append("\n\n").append("\n\n");

						//-------------------------------
						try {
							// saveActivePrinter stores 1, then the three builders are published
							// through MainScreenActivity's static cab, det and rod before
							// printerFactory creates the manager for strprnport.
							SharedPref.saveActivePrinter(PendentesporClienteActivity.this, 1);
							String strprnport = LoginActivity.dbstrPrinter.toString();
							MainScreenActivity.cab = cab;
							MainScreenActivity.det = detalhes;
							MainScreenActivity.rod = rod;

							int teste = 0;
							TestPrinter tp = new TestPrinter(teste, PendentesporClienteActivity.this, "A",
									"B", "C", "D", "12345678",
									"2025-01-01", "12:30", "SHORT", "LONG", 0.0,
									0.0, "23", "0", "€");
//				Create the corresponding Printer interface by printer model name.
							mPrnMng = printerFactory.createPrnMng(PendentesporClienteActivity.this, strprnport, tp);

						} catch (Exception e) {
							// Any exception from this setup is reported only as a long toast of
							// its message.
							Toast.makeText(PendentesporClienteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
						//-----------------------------------------------------
					}
				}
			}
		});

		// on selecting a single pending document
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Opening a document's detail needs the server, even for offline profiles.
				if (AppStatus.getInstance(PendentesporClienteActivity.this).isServerAvailable()) {
					String snum;
					// getting values from selected ListItem
					if (LoginActivity.dbconnector.startsWith("phc")) {
						snum = ((TextView) view.findViewById(R.id.tdd)).getText().toString();
					} else {
						snum = ((TextView) view.findViewById(R.id.num)).getText().toString();
					}

					// Starting new intent
					Intent in = new Intent(getApplicationContext(), DetalhesVendaActivity.class);
					// sending document number to next activity
					in.putExtra(TAG_NUM, snum);
					Log.d("pid do pencli doc:", pid);
					// starting new activity and expecting some response back
					startActivityForResult(in, 100);
				} else {
					Toast.makeText(getApplicationContext(),"Equipamento sem Internet.", Toast.LENGTH_LONG).show();
				}

			}
		});

	}
	//------------------------------------------------------------------------------------

	private List<String> CarregaTotais() {

		// Stored in the static myquery immediately before getTagPendentes, the same set-then-call
		// order onCreate uses. Here it is only a WHERE condition, not a full SELECT.
		DatabaseHandler.myquery = "penent LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(pid)) + " and pentent='C' and dbprofile LIKE "
				+ DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile);

		List<String> names = db.getTagPendentes();
		// With no names, the spinner keeps whatever adapter it already had.
		if (names.size() != 0) {
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					names);
			// attaching data adapter to spinner
			spinner.setAdapter(dataAdapter);
		}

		// CarregaClientes overwrites myquery, so it must run only after getTagPendentes has been
		// called.
		CarregaClientes();

		return names;
	}

	private List<String> CarregaClientes() {

		// Selects the client by pidcli within the current dbprofile, with both values escaped as
		// SQL literals.
		DatabaseHandler.myquery = "dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and (pidcli LIKE "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(pid)) + ")  ";

		List<String> Clinames = db.getTagClientes(1);
		if (Clinames.size() != 0) {
			// The first row's name. With no rows, name keeps its previous value, which
			// is null on the first load.
			name = Clinames.get(0);
		}
		return Clinames;

	}

	/**
	 * Returns true as soon as any entry from getAllNetworkInfo is CONNECTED. It returns false with
	 * no ConnectivityManager, a null array or nothing connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] NetInfo = connectivityManager.getAllNetworkInfo();
			if (NetInfo != null) {
				for (int i = 0; i < NetInfo.length; i++) {
					if (NetInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// opt1 sends the HTML statement, opt2 and opt3 replay the print and email buttons, and
		// opt4 and opt5 are hidden.
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);
		MenuItem opt1 = menu.findItem(R.id.opt1);
		opt1.setIcon(R.drawable.ic_action_send_now);
		opt1.setTitle("Enviar");
		opt1.setVisible(true);

		MenuItem opt2 = menu.findItem(R.id.opt2);
		opt2.setIcon(R.drawable.ic_printer);
		opt2.setTitle("Imprimir");
		opt2.setVisible(true);

		MenuItem opt3 = menu.findItem(R.id.opt3);
		opt3.setIcon(R.drawable.ic_action_email);
		opt3.setTitle("Enviar Email");
		opt3.setVisible(true);

		MenuItem opt4 = menu.findItem(R.id.opt4);
		opt4.setIcon(R.drawable.ic_action_sort_by_size_off);
		opt4.setTitle("Cardex Offline");
		opt4.setVisible(false);

		MenuItem opt5 = menu.findItem(R.id.opt5);
		opt5.setIcon(R.drawable.ic_action_sort_by_size);
		opt4.setTitle("Cardex");
		opt5.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// opt2 and opt3 call performClick, so the menu runs exactly the button listeners set in
		// onCreate. opt4 and opt5 are consumed without action, and home closes the screen.
		switch (item.getItemId()) {

			case R.id.opt1:
				sendcc_tomail();
				return true;

			case R.id.opt2:
				btnPrint.performClick();
				return true;

			case R.id.opt3:
				btnEmail.performClick();
				return true;

			case R.id.opt4:
				return true;

			case R.id.opt5:
				return true;

			case android.R.id.home:
				finish();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before the activity's window goes away, whichever
		// task created it.
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Each call makes a new screen-dim lock and replaces mWakeLock. EnviaEmail acquires it in
	 * doInBackground and releases it in onPostExecute.
	 */
	public void pullWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		this.mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		// mWakeLock is null unless pullWakeLock ran first, and release would then throw.
		this.mWakeLock.release();
	}

	public void sendcc_tomail() {

		DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(pid)) + " and dbprofile LIKE "
				+ DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and CAST(tabcli.inativo as REAL)=0 ";

		// getClientDetails runs after myquery is set to this client's row in the current profile,
		// limited to rows whose inativo casts to 0.
		HashMap<String, String> entidades = db.getClientDetails();
		if (entidades.size() != 0) {

			try {
				// With no row returned, emaildest keeps the value it already had.
				emaildest = entidades.get("email");

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		// A new builder on each call, so repeated sends don't pile pages into one document.
		sbemail = new StringBuilder();
		sbemail.append("<!DOCTYPE html>");
		sbemail.append("<html>");
		sbemail.append("<head>");
		sbemail.append("<title></title>");
		sbemail.append("</head>");

		sbemail.append("<body>");

		sbemail.append("<p>");
		sbemail.append("Exmo.(s) Cliente");
		sbemail.append("</p><p>");
		sbemail.append(name);
		sbemail.append("</p><p>");
		sbemail.append("</p><p>");
		sbemail.append("Vimos deste modo comunicar os documentos não regularizados:");
		sbemail.append("</p><p>");
		sbemail.append("</p><p>");
		sbemail.append("</p><p>");

		// The detail rows are inserted straight into this table body: detalheshtml offline,
		// SqlHandler.sb online.
		sbemail.append("<table style='border-collapse: collapse; width: 100%;' border='1'>");
		sbemail.append("<tbody>");
		sbemail.append("<tr>");
		sbemail.append("<td>").append("DATA").append("               ").append("</td><td>").append("DOCUMENTO")
				.append("              ").append("</td><td>").append("TOTAL").append("          ").append("</td><td>")
				.append("PAGO").append("            ").append("</td><td>").append("PENDENTE").append("</td>");
		sbemail.append("</tr>");

		if (LoginActivity.dboffline.startsWith("1")) {
			sbemail.append(DatabaseHandler.detalheshtml.toString());
		} else {
			sbemail.append(SqlHandler.sb);
		}

		sbemail.append("</tbody>");
		sbemail.append("</table>");
		sbemail.append("</p><p>");

		// Same footer split as the plain-text email: rodape offline, "Total em Debito" plus sumtot
		// online.
		if (LoginActivity.dboffline.startsWith("1")) {
			sbemail.append(DatabaseHandler.rodape.toString());
		} else {
			sbemail.append("Total em Debito:   ").append(sumtot).append("").append("\n");
		}

		sbemail.append("</p><p>");
		sbemail.append("</p><p>");

		sbemail.append("</p><p></p><p>").append("Cumprimentos,").append("</p><p>");
		sbemail.append("</p><p>");
		sbemail.append("</body>");
		sbemail.append("</html>");

		// Pass null as the parent view because its going in the dialog layout
		final View yourCustomView = LayoutInflater.from(PendentesporClienteActivity.this).inflate(R.layout.dialog_email,
				null);
		EditText iemail2 = (EditText) yourCustomView.findViewById(R.id.email);
		// The dialog opens prefilled with the address found for the client, trimmed.
		iemail2.setText(emaildest.trim());

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PendentesporClienteActivity.this)
				.setTitle("Introduza o email de destino:").setView(yourCustomView)
				.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						EditText iemail = (EditText) yourCustomView.findViewById(R.id.email);
						// Only a non-empty address that AppStatus.isValidEmail accepts starts
						// EnviaEmail. Anything else shows a message and sends nothing.
						if (AppStatus.isValidEmail(iemail.getText().toString().trim())
								&& iemail.getText().toString().trim().length() > 0) {
							emaildest = iemail.getText().toString().trim();
							new EnviaEmail().execute();
						} else {
							AppStatus.Mensagem(PendentesporClienteActivity.this,
									"Operação cancelada. O email introduzido é inválido.");
						}
					}

				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {// cancels the dialog.
					}
				}); // end the builder by creating the dialog box

		// display the dialog box
		dialogBuilder.show();
	}

	/**
	 * Writes sbemail to an HTML file in PATH_EXPORT and mails it as an attachment, holding a wake
	 * lock throughout and a non-cancelable dialog while the screen stays open.
	 */
	class EnviaEmail extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is the same field LoadPenClientsSQL uses, so onDestroy dismisses whichever
			// dialog is current.
			pDialog = new ProgressDialog(PendentesporClienteActivity.this);
			pDialog.setTitle("A Enviar Email");
			pDialog.setMessage("Aguarde...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Writes the HTML summary to a file and sends it by email
		 */
		protected String doInBackground(String... args) {

			// ------------------------------------------------
			pullWakeLock();

			// Spaces are stripped from name (or from pid when no name was loaded), so "Cliente 1"
			// becomes "Cliente1.html".
			ficheiro = (name != null ? name : pid).replace(" ", "") + ".html";

			// Both directories are created with mkdirs when missing, but the file is written only
			// into PATH_EXPORT.
			backupDir = new File(LoginActivity.PATH_BACKUP);
			// have the object build the directory structure, if needed.
			if (!backupDir.exists()) {

				backupDir.mkdirs();
			}

			exportDir = new File(LoginActivity.PATH_EXPORT);
			if (!exportDir.exists()) {

				exportDir.mkdirs();
			}

			file = new File(exportDir, ficheiro);
			try {
				// An older file with the same name is deleted first. A write failure is only
				// printed, and the mail is still attempted afterwards.
				if (file.exists()) {
					file.delete();
				}
				FileWriter writer = new FileWriter(file);
				writer.append(sbemail.toString());

				writer.flush();
				writer.close();

			} catch (IOException e2) {
				e2.printStackTrace();
			}

			// The send runs on its own thread and join() waits for it, so doInBackground returns
			// only after sendMail has finished or failed.
			Thread thr = new Thread(new Runnable() {
				public void run() {
					try {
						String muser = MainScreenActivity.muser;
						String mpass = MainScreenActivity.mpass;
						// LoginActivity's credentials replace MainScreenActivity's only when both
						// are non-blank after spaces are removed; for example " a b " becomes
						// "ab".
						if ((LoginActivity.emailuser.replace(" ", "").trim().length() > 0)
								&& (LoginActivity.emailpass.replace(" ", "").trim().length() > 0)) {
							muser = LoginActivity.emailuser.replace(" ", "").trim();
							mpass = LoginActivity.emailpass.replace(" ", "").trim();
						}

						GMailSenderV3 sender = new GMailSenderV3(muser, mpass);
						// The attachment path is PATH_EXPORT concatenated with ficheiro. It
						// matches the file written above, built with new File(exportDir,
						// ficheiro), only if PATH_EXPORT ends with a separator.
						sender.sendMail("Pendentes em anexo",
								"Estimado Cliente,\n\nEnviamos em anexo um resumo dos vossos pendentes.\n\n\n\n"
										+ DatabaseHandler.rodape.toString() + "\n\n\n\n\nCumprimentos,\n",
								muser, emaildest, "text/html", LoginActivity.PATH_EXPORT + ficheiro, ficheiro);

					} catch (Exception e) {
						// A failure is logged and written to LogtoFile with a timestamp. The
						// outcome shown later comes from MainScreenActivity.sendemail and
						// senderror, not from this catch.
						Log.e("mylog2", "Error: " + e.getMessage());
						String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						LogtoFile.add(data + " : Erro ao enviar email.: " + e.toString());
					}
				}
			});
			thr.start();
			try {
				thr.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after sending the email
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					// sendemail equal to 1 means success. Both flags are reset afterwards, so the
					// next send starts from 0 and an empty error.
					if (MainScreenActivity.sendemail == 1) {
						Toast.makeText(PendentesporClienteActivity.this.getApplicationContext(),
								"Email enviado com sucesso.", Toast.LENGTH_SHORT).show();
					} else {
						// An authentication failure reported with this exact prefix is replaced by
						// a friendlier message before display.
						if (MainScreenActivity.senderror.startsWith(
								"Erro ao Enviar Email: javax.mail.AuthenticationFailedException")) {
							MainScreenActivity.senderror = "Erro na autenticação do email.\nVerifique se ativou o uso de aplicações menos seguras na sua conta.";
						}
						AppStatus.Mensagem(PendentesporClienteActivity.this, MainScreenActivity.senderror);
					}
					MainScreenActivity.sendemail = 0;
					MainScreenActivity.senderror = "";
					releaseWakeLock();

					// Orientation is forced from LoginActivity.portrait: 1 gives portrait, any
					// other value landscape.
					if (LoginActivity.portrait == 1) {
						// mudar para retrato
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			});
		}

	}

	/**
	 * Fetches one client's rows and totals from SqlHandler off the main thread, then binds the
	 * spinner and list in onPostExecute.
	 */
	class LoadPenClientsSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PendentesporClienteActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the client's pending documents and totals
		 */
		protected String doInBackground(String... args) {

			SqlHandler sqlhandler = new SqlHandler();

			PenClients = null;
			// Both fields are replaced rather than appended to, so each run shows only the latest
			// fetch.
			PenClients = sqlhandler.getDetalhesPendenteCli(pid);

			PenSumTot = null;
			PenSumTot = sqlhandler.getTotalPendenteCli(pid);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after loading the pending documents
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					// Creating adapter for spinner
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PendentesporClienteActivity.this,
							android.R.layout.simple_list_item_1, PenSumTot);

					// attaching data adapter to spinner
					spinner.setAdapter(dataAdapter);
					// getTotalPendenteCli gives [name, total], or no total when nothing came back.
					if (PenSumTot.size() > 1) {
						// For example, ["Cliente 1", "120.00"] sets name to Cliente 1 and sumtot
						// to 120.00.
						name = PenSumTot.get(0);
						sumtot = PenSumTot.get(1);
					}

					// Online rows use the keys pid through pen, bound to the same view ids the
					// offline adapter uses.
					adapter = new ListAdapter2Cor(PendentesporClienteActivity.this, PenClients,
							R.layout.list_pendentes_entidade,
							new String[]{"pid", "date", "tdd", "num", "tot", "pgo", "pen"},
							new int[]{R.id.pid, R.id.date, R.id.tdd, R.id.num, R.id.tot, R.id.pgo, R.id.pen});
					// updating listview
					lv.setAdapter(adapter);

				}
			});
		}

	}

}
