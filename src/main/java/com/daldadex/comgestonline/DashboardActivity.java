/*
 * Loads sales and purchase totals from the company database for the year picked in a spinner,
 * shows them as a two-colour list with summed totals, and can pass monthly series to a chart
 * screen. onCreate wires the buttons and checkboxes and starts LoadAnosSQL, which fills the year
 * spinner. Each of the three buttons sets pid and starts LoadTotaisSQL, which picks one SQL string
 * from the chart flag, LoginActivity.ivadash, the prefix of LoginActivity.dbconnector, mensal and
 * pid. It runs that string over JDBC and turns each row into a map keyed DAD_DAT, DAD_LOJ,
 * DAD_TOT2 and DAD_TOT. Its onPostExecute binds the maps to ListAdapter2Cor, shows the rounded
 * totals, colours them by pid and, in chart mode, opens DashboardActivityChart.
 */
package com.daldadex.comgestonline;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is shared through fields rather than task parameters: click handlers set pid and replace
 * Totaispordia and connectionClass, LoadTotaisSQL reads them on a worker thread and writes the
 * totals and chart lists, and onPostExecute reads those results back on the UI thread. A
 * maintainer adding a new load path must set the same fields in the same order before calling
 * execute().
 */
public class DashboardActivity extends ListActivity {

	private final static String TAG_SUCCESS = "success";
	private final static String TAG_TOTAL = "total";
	private final static String TAG_TOTAIS = "totaldia";
	private final static String TAG_LOJA = "loja";
	private final static String TAG_TOTALCMP = "totalcmp";
	private final static String TAG_DATA = "data";
	private final static String TAG_DATAANO = "dataano";
	private final static String TAG_ANO = "ano";
	/**
	 * A fresh SqlConnectionClass is assigned by each button handler just before LoadTotaisSQL
	 * starts. doInBackground calls CONN() on it, and the query text travels through the static
	 * SqlConnectionClass.sqlquery rather than through this instance.
	 */
	SqlConnectionClass connectionClass; // To process the connection progress of
										// sql server
	Spinner spinnerano;
	/**
	 * Kept as fields so the loop in doInBackground can use them. They are closed after the loop
	 * finishes normally.
	 */
	ResultSet resultSet;
	PreparedStatement preparedStatement;
	Button btnVendas, btnCompras, btnCompara;

	/**
	 * Holds "1" when the monthly checkbox is ticked and "0" otherwise. It is tested with ==
	 * against the literal "1"; that matches only because the listener assigns these exact
	 * literals, which share one interned instance.
	 */
	String mensal = "0";
	/**
	 * Set on the worker thread from the spinner at the start of every totals load and concatenated
	 * into every query as the year. Being public static, its value stays readable after the task
	 * ends, until the next load overwrites it.
	 */
	public static String anodash;

	CheckBox chkmensal, chkiva;
	TextView ValorCompras, ValorVendas;
	EditText txtFiltro;

	/**
	 * Guards the one-time year load in onCreate; it is set to 0 just before the check, so the year
	 * task starts on every onCreate.
	 */
	int inicio;
	/**
	 * 1 while a chart request from the options menu is in progress, 0 otherwise. doInBackground
	 * reads it to choose the twelve-month queries and to fill the chart lists. onPostExecute
	 * clears it, but only on the success path.
	 */
	int chart = 0;
	/**
	 * Chart series exposed as public static fields. Each totals load assigns brand new lists, so
	 * anything still holding a previous list keeps the older data. They are filled only when chart
	 * is 1.
	 */
	public static ArrayList<BarEntry> ArrayVendasBar = new ArrayList<BarEntry>(); 
	public static ArrayList<BarEntry> ArrayComprasBar= new ArrayList<BarEntry>(); 
	public static ArrayList<Entry> ArrayComprasLin = new ArrayList<Entry>(); 
	public static ArrayList<Entry> ArrayVendasLin= new ArrayList<Entry>(); 
	/**
	 * One of the literals "Vendas", "Compras" or "Compara", set by the button handlers. The
	 * queries and the colouring compare it with ==, which relies on those same literals being
	 * assigned.
	 */
	String pid;
	int success = 0;
	JSONParser jParser = new JSONParser();
	/**
	 * Replaced by the list from SqlHandler.getAnosTrabalho on the worker thread, then handed to
	 * the spinner adapter.
	 */
	List<String> ArrayAnos = new ArrayList<String>();
	/**
	 * Rows for the list, one map per result row. Each button creates a new list before the task
	 * runs, so rows from a previous load are never mixed in.
	 */
	ArrayList<HashMap<String, String>> Totaispordia;
	JSONArray jTotais = null;

	JSONObject json;
	JSONArray detalhes = null;
	/**
	 * Empty string means the last totals load worked. doInBackground resets it to the literal ""
	 * and replaces it only with other literals, which lets onPostExecute test it with ==.
	 */
	String errorMessage = "";
	/**
	 * Shared by both tasks. Each onPreExecute stores a new dialog here, and each onPostExecute
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * Running sums of the DAD_TOT2 and DAD_TOT columns over all rows of the last load. They are
	 * reset to 0.0 before the row loop and rounded to two decimals when shown.
	 */
	double saldocompras, saldovendas;
	/**
	 * Built once in onCreate and reused. The menu handler overwrites its "Tipo" extra on each
	 * chart request, so the last choice wins.
	 */
	private Intent chartIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		// On API levels above GINGERBREAD, the thread policy is replaced with one that permits
		// everything. Any disk or network access made on the UI thread, for example during the
		// click handlers, is then not flagged or stopped by StrictMode.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		chartIntent = new Intent(DashboardActivity.this, DashboardActivityChart.class);
		spinnerano = (Spinner) findViewById(R.id.spinano);
		chkmensal = (CheckBox) findViewById(R.id.chkmensal);
		chkiva = (CheckBox) findViewById(R.id.chkiva);
		ValorCompras = (TextView) findViewById(R.id.tt2);
		ValorVendas = (TextView) findViewById(R.id.tt3);

		// Keeps mensal in step with the monthly checkbox. The value is read only when the next
		// totals query is built, so ticking the box alone does not reload anything.
		chkmensal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				boolean checkmensal;

				// Collapses the checked state into a boolean and then into the "1"/"0" string that
				// the query selection compares against.
				if (((CheckBox) view).isChecked()) {
					checkmensal = true;
				} else {
					checkmensal = false;
				}

				if (checkmensal == true) {
					mensal = "1";
				} else {
					mensal = "0";
				}
			}
		});
		// Reset just before the check, so the guard below never skips the year load in onCreate.
		inicio = 0;
		// The checkbox starts from the static LoginActivity.ivadash flag, and a toast says which
		// mode is active. setChecked runs before the listener is attached, so this initial state
		// does not write back to the flag.
		if ("S".equals(LoginActivity.ivadash)) {
			Toast.makeText(this, "Analises COM iva incluido", Toast.LENGTH_LONG)
					.show();
			chkiva.setChecked(true);
		} else {
			Toast.makeText(this, "Analises SEM iva incluido",
					Toast.LENGTH_LONG).show();
			chkiva.setChecked(false);
		}

		// Writes the tax choice back to LoginActivity.ivadash as "S" or "N". Because that field is
		// static in another class, the choice outlives this screen, and the next doInBackground
		// reads it to pick between the S and non-S query sets.
		chkiva.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					LoginActivity.ivadash = "S";
				} else {
					LoginActivity.ivadash = "N";
				}
			}
		}

		);

		// Each of the three buttons follows the same steps: set pid, start a new empty row list,
		// and then, only if the server is reachable, create a new connection helper and start the
		// totals task. When the server is unreachable, only a toast appears. Totaispordia has
		// still been replaced, but the list on screen keeps its old adapter.
		btnVendas = (Button) findViewById(R.id.btnVendas);
		btnVendas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pid = "Vendas";
				// The old list is dropped rather than cleared, so the adapter built by the
				// previous load keeps its rows until setListAdapter swaps it.
				Totaispordia = null;
				Totaispordia = new ArrayList<HashMap<String, String>>();
				if (AppStatus.getInstance(DashboardActivity.this)
						.isServerAvailable()) {
					connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Equipamento sem Internet.", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// Same flow as the sales button with pid set to "Compras". For most prefixes this puts
		// purchase totals in DAD_TOT. The branch querying Buytransaction and Documents instead
		// puts them in DAD_TOT2 and sets DAD_TOT to 0.
		btnCompras = (Button) findViewById(R.id.btnCompras);
		btnCompras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pid = "Compras";
				Totaispordia = null;
				Totaispordia = new ArrayList<HashMap<String, String>>();
				if (AppStatus.getInstance(DashboardActivity.this)
						.isServerAvailable()) {
					connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Equipamento sem Internet.", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// Same flow with pid "Compara", which selects the queries returning both sales (DAD_TOT)
		// and purchases (DAD_TOT2) per row. The options menu triggers this button programmatically
		// for chart requests.
		btnCompara = (Button) findViewById(R.id.btnCompara);
		btnCompara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pid = "Compara";
				Totaispordia = null;
				Totaispordia = new ArrayList<HashMap<String, String>>();
				if (AppStatus.getInstance(DashboardActivity.this)
						.isServerAvailable()) {
					connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Equipamento sem Internet.", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// Gives the field a list before any button is pressed.
		Totaispordia = new ArrayList<HashMap<String, String>>();

		// Starts the year spinner load. Totals cannot load until it finishes, because
		// doInBackground reads the spinner's selected item.
		if (inicio == 0) {
			new LoadAnosSQL().execute();
			inicio = 1;
		}
		// Fast scroll helps with long daily lists. The item click handler is empty, so tapping a
		// row has no effect.
		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	/**
	 * A result code of 100 restarts this screen by finishing it and starting the same Intent
	 * again. onCreate then runs again, reloading the years and reapplying the tax flag from
	 * LoginActivity.ivadash.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);

		// Any other result code is ignored.
		if (resultCode == 100) {
			Intent refresh = getIntent();
			finish();
			startActivity(refresh);
		}
	}
	
	/**
	 * Fills the year spinner. It shows a blocking dialog, fetches the years on a worker thread,
	 * and sets the spinner adapter on the UI thread.
	 */
	class LoadAnosSQL extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so the user cannot interact until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(DashboardActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlhandler = new SqlHandler();
			ArrayAnos = new ArrayList<String>();
			// The list from getAnosTrabalho becomes ArrayAnos, replacing the empty list created on
			// the previous line.
			ArrayAnos = sqlhandler.getAnosTrabalho();

			return null;
		}

		protected void onPostExecute(String file_url) {
			// Dismissed before the adapter is built, so the dialog closes even if building the
			// adapter throws.
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
			// at once.
			runOnUiThread(new Runnable() {
				public void run() {
					// ArrayAdapter keeps a reference to the list it is given and draws each year
					// with the R.layout.spinner row layout.
					ArrayAdapter adapter = new ArrayAdapter<String>(
							DashboardActivity.this, R.layout.spinner,
							ArrayAnos);
					spinnerano.setAdapter(adapter);
					// Only the field is repointed to a new empty list; the adapter still holds the
					// year list, so the spinner keeps its items.
					ArrayAnos = new ArrayList<String>();
				}
			});
		}
	}

	/**
	 * Loads totals for the selected year. It chooses one query string from the current flags, runs
	 * it, builds the list rows, sums the totals and, in chart mode, fills the four chart series.
	 */
	class LoadTotaisSQL extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new non-cancelable dialog replaces any reference still held in pDialog.
			pDialog = new ProgressDialog(DashboardActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// Cleared first so a success on this run is not masked by an error left from an
			// earlier run.
			errorMessage = "";
			try {
				// Connect to database
				Connection con = connectionClass.CONN();
				if (con == null) {
					errorMessage = "Erro ao ligar ao server";

				} else {
					// The year comes from the spinner on the worker thread. If the spinner has no
					// selection, getSelectedItem returns null and the resulting exception lands in
					// the catch below with the generic server message.
					anodash = spinnerano.getSelectedItem().toString();
					// Chart mode. Its comparison queries use a twelve-row month table (1 to 12)
					// left-joined to the data, so a chart always gets one row per month. Its
					// sales-only and purchase-only queries return just the months that have data.
					if (chart == 1){
						// "S", announced by the toast in onCreate as analysis with IVA included,
						// selects queries over dad_tot, TotalAmount, etotal or fltTotal. Otherwise
						// the queries use dad_tti, TotalNetAmount, ettiliq or fltSubTotal.
						if ("S".equals(LoginActivity.ivadash)) {
							// Branches on the start of LoginActivity.dbconnector. These first two
							// prefixes share one dialect that uses substr, IFNULL, lpad and IF.
							// The other prefixes use NVARCHAR casts, STR, REPLACE, CASE and
							// DATEADD.
							if (LoginActivity.dbconnector.startsWith("3bc.pt")|| LoginActivity.dbconnector.startsWith("3bcmysql")) {
								// The == test matches because pid always holds one of the literals
								// assigned in the click handlers.
								if (pid == "Vendas") {
									// Monthly sales. DAD_DAT is the first seven characters of the
									// date, so 2023-03-15 becomes 2023-03. The filter keeps rows
									// with dad_mov 'V', non-negative dad_ven, dad_acm 'S', and
									// either dad_mca at or above 0 or dad_mca -1 with a positive
									// dad_tti. DAD_TOT2 is a single space, so it adds nothing to
									// the purchases sum.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,substr(DAD_DAT,1,7) AS DAD_DAT,'Todas' as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat) order by dad_dat";
								} else if (pid == "Compras") {
									// Same as the sales query with dad_mov 'C'. The purchase total
									// still comes back in DAD_TOT, so it is added to saldovendas
									// and the purchases sum stays 0.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,substr(DAD_DAT,1,7) AS DAD_DAT,'Todas' as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat) order by dad_dat ";
								} else {
									// Comparison. The a table lists months 1 to 12. The b subquery
									// sums dad_tot into DAD_TOT when dad_mov is 'V' and into
									// DAD_TOT2 when it is 'C'. When a month has no data, IFNULL
									// rebuilds DAD_DAT from anodash and lpad(mes,2,'0'), giving
									// e.g. 2023-07, and zeros both totals.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,convert(lpad(a.mes,2,'0'),char) as MES,IFNULL(DAD_DAT,CONVERT(CONCAT('"
											+ anodash
											+ "','-',convert(lpad(a.mes,2,'0'),char)),char)) as DAD_DAT,IFNULL(DAD_LOJ,0) AS DAD_LOJ,IFNULL(DAD_TOT,0) AS DAD_TOT,IFNULL(DAD_TOT2 ,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join (select convert(month(dad_dat),char) as mes,substr(DAD_DAT,1,7) AS DAD_DAT,DAD_LOJ,sum(if(dad_mov='V',DAD_TOT,00000000.00)) as DAD_TOT, sum(if(dad_mov='C',DAD_TOT,00000000.00)) as DAD_TOT2 from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat) order by dad_dat) b"
											+ "	on  a.mes = b.mes order by a.mes";
								}
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// The date is built as CAST(year) + '-' + REPLACE(STR(month,2),'
								// ','0'). For March, STR(3,2) gives ' 3' and REPLACE turns it into
								// '03', so DAD_DAT becomes 2023-03.
								if (pid == "Vendas") {
									// Same filter as the sales query of the previous prefix, but
									// newest month first because of ORDER BY dad_dat DESC.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,'Todas' as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat) order by dad_dat DESC";
								} else if (pid == "Compras") {
									// Purchases with the same shape; the total is again returned
									// in DAD_TOT.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,'Todas' as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat) order by dad_dat DESC";
								} else {
									// Comparison with the twelve-month table. The month is padded
									// with right('00'+mes, 2), so 7 becomes '007' and then '07'.
									// COALESCE turns months without data into zeros.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,CONCAT('"
											+ anodash
											+ "','-',right('00'+convert(varchar(2), a.mes), 2)) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join ( select 'Todas' AS DAD_LOJ,month(dad_dat) as MES,substring(CAST(DAD_DAT as CHAR(10)),1,7) AS DAD_DAT,sum(CASE WHEN dad_mov='V' THEN DAD_TOT ELSE 00000000.00 END) as DAD_TOT, sum(CASE WHEN dad_mov='C' THEN DAD_TOT ELSE 00000000.00 END) as DAD_TOT2 from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat),substring(CAST(DAD_DAT as CHAR(10)),1,7)   ) b"
											+ "	on  a.mes = b.mes";
								}
							} else if (LoginActivity.dbconnector.startsWith("sage")) {
								// This prefix reads SaleTransaction or Buytransaction joined to
								// Documents with UpdateTaxReport 1. Amounts are negated when
								// SignTaxReport is not '+', and only rows within 12 months of the
								// server's current date are kept, in addition to the year filter.
								if (pid == "Vendas") {
									// The inner query gives one row per creation date and sign.
									// The outer query groups by the formatted month and sums. For
									// example, +500.00 and -120.00 in the same month give 380.00.
									// The result is cast to DECIMAL(10,2).
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CREATEDATE AS DAD_DAT,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from Saletransaction,Documents where Saletransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash
											+ "' group by CREATEDATE,SignTaxReport) as a group by CreateDate order by CREATEDATE";
								} else if (pid == "Compras") {
									// Purchases are returned in DAD_TOT2, with DAD_TOT fixed at 0,
									// unlike the other prefixes. The purchases sum therefore gets
									// the value and the sales sum stays 0.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CREATEDATE AS DAD_DAT,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash
											+ "' group by CREATEDATE,SignTaxReport) as a group by CreateDate order by CREATEDATE";
								} else {
									// Sales rows and purchase rows, each per month, are combined
									// with UNION and summed per month in b. MES is the two
									// characters at positions 6 and 7 of yyyy-mm, e.g. '03' from
									// 2023-03, and is joined to the twelve-month table.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
											+ anodash
											+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join (select 'Todas' as DAD_LOJ,SUBSTRING(CREATEDATE,6,2) AS MES,CREATEDATE AS DAD_DAT,CAST(SUM(TotalAmount) AS DECIMAL(10,2)) AS DAD_TOT,CAST(SUM(TotalAmount2) AS DECIMAL(10,2)) as DAD_TOT2 from (select CREATEDATE,sum(DAD_TOT2) as TotalAmount2,sum(DAD_TOT) as TotalAmount from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from Saletransaction,Documents where Saletransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash
											+ "' group by CREATEDATE,SignTaxReport) as a group by CreateDate"
											+ "	UNION select CREATEDATE,sum(DAD_TOT2) as TotalAmount2,sum(DAD_TOT) as TotalAmount from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash + "' group by CREATEDATE,SignTaxReport) as a"
											+ " group by CreateDate	) as x group by CREATEDATE ) b"
											+ "	on  a.mes = b.mes  order by DAD_DAT";
								}
							} else if (LoginActivity.dbconnector.startsWith("phc")) {
								// This prefix reads ft joined to td for sales and fo joined to cm1
								// for purchases. Only rows meeting the td.tipodoc, FOLANFC and
								// fapuraiva conditions are kept.
								if (pid == "Vendas") {
									// Monthly sales are the sum of etotal, rounded and cast to
									// DECIMAL(10,2), with the newest month first.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
											+ anodash
											+ "' group by year(fdata),MONTH(fdata) order by fdata DESC";
								} else if (pid == "Compras") {
									// Purchases are grouped by the year and month of data and
									// returned in DAD_TOT, newest first.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
											+ anodash
											+ "' group by year(data),MONTH(data) order by year(data) DESC,MONTH(data) DESC ";
								} else {
									// The sales half fills DAD_TOT and sets DAD_TOT2 to '0'. The
									// purchases half does the opposite. b sums both per month, and
									// the twelve-month join fills months without data with zeros.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
											+ anodash
											+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join (select 'Todas' as DAD_LOJ,SUBSTRING(fdata,6,2) AS MES,fdata AS DAD_DAT,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from (select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS fdata,'0' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
											+ anodash
											+ "' group by year(fdata),MONTH(fdata)  UNION"
											+ "	select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS fdata,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
											+ anodash
											+ "' group by year(data),MONTH(data) ) as x group by fdata  ) b"
											+ "	on  a.mes = b.mes order by DAD_DAT";
								}
							} else if (LoginActivity.dbconnector
									.startsWith("eticadata")) {
								// This prefix multiplies each amount by intSinal before summing,
								// so documents whose type carries a negative sign reduce the
								// total. Only document types flagged with bitAfectaVolumeVnd or
								// bitAfectaVolumeCmp equal to 1 are counted.
								if (pid == "Vendas") {
									// Monthly sales are the sum of fltTotal times intSinal,
									// grouped by year and month of dtmdata.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and  year(Mov_Venda_Cab.dtmdata) LIKE '"
											+ anodash
											+ "' group by year(Mov_Venda_Cab.dtmdata),MONTH(Mov_Venda_Cab.dtmdata) order by year(Mov_Venda_Cab.dtmdata),month(Mov_Venda_Cab.dtmdata) DESC";
								} else if (pid == "Compras") {
									// Purchases use the same formula on Mov_Compra_Cab, with the
									// total in DAD_TOT.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and  year(Mov_Compra_Cab.dtmdata) LIKE '"
											+ anodash
											+ "' group by year(Mov_Compra_Cab.dtmdata),MONTH(Mov_Compra_Cab.dtmdata) order by year(Mov_Compra_Cab.dtmdata),month(Mov_Compra_Cab.dtmdata) DESC";
								} else {
									// Comparison. Both halves here sum fltSubTotal times intSinal.
									// DAD_TOT carries sales and DAD_TOT2 carries purchases, with
									// one row per month.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
											+ anodash
											+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ " left  join (select 'Todas' as DAD_LOJ,SUBSTRING(dtmdata,6,2) AS MES,dtmdata AS DAD_DAT,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from (select CAST(year(dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(dtmdata) AS NVARCHAR(2)),2),' ','0') AS dtmdata,'0' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and year(dtmdata) LIKE '"
											+ anodash
											+ "' group by year(dtmdata),MONTH(dtmdata)  UNION select CAST(year(dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(dtmdata) AS NVARCHAR(2)),2),' ','0') AS dtmdata,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1  and year(dtmdata) LIKE '"
											+ anodash
											+ "' group by year(dtmdata),MONTH(dtmdata) ) as x group by dtmdata  ) b on  a.mes = b.mes order by DAD_DAT";
								}
							}
						} else {
							// Non-S branch. The inner query groups by year, month and dad_tdc and
							// sums dad_tti, using the positive sum when DAD_TOT is positive and
							// the negated sum otherwise. The outer query adds those group totals
							// per month.
							if (LoginActivity.dbconnector.startsWith("3bc.pt")|| LoginActivity.dbconnector.startsWith("3bcmysql")) {
								if (pid == "Vendas") {
									// Example: for dad_tdc groups in one month with dad_tti sums
									// of 200 (positive DAD_TOT) and 50 (non-positive DAD_TOT), the
									// month shows 200 + (-50) = 150.
									SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,DAD_TOT2,sum(dad_tot) as DAD_TOT from (select 'Todas' as DAD_LOJ,substr(DAD_DAT,1,7) AS DAD_DAT,' ' as DAD_TOT2,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat),dad_tdc) as a group by substr(dad_dat,1,4),substr(dad_dat,6,2) order by dad_dat";
								} else if (pid == "Compras") {
									SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,DAD_TOT2,sum(dad_tot) as DAD_TOT from (select 'Todas' as DAD_LOJ,substr(DAD_DAT,1,7) AS DAD_DAT,' ' as DAD_TOT2,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat),dad_tdc) as a group by substr(dad_dat,1,4),substr(dad_dat,6,2) order by dad_dat";
								} else {
									// Comparison in the non-S form. Each dad_tdc group's signed
									// dad_tti sum goes to DAD_TOT when dad_mov is 'V' and to
									// DAD_TOT2 when it is 'C'. The kk subquery re-sums per month,
									// and months without data fall back to zeros.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,convert(lpad(a.mes,2,'0'),char) as MES,IFNULL(DAD_DAT,CONVERT(CONCAT('"
											+ anodash
											+ "','-',convert(lpad(a.mes,2,'0'),char)),char)) as DAD_DAT,IFNULL(DAD_TOT,0) AS DAD_TOT,IFNULL(DAD_TOT2 ,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join (select mes,DAD_LOJ,DAD_DAT,sum(DAD_TOT2) as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select convert(month(dad_dat),char) as mes,substr(DAD_DAT,1,7) AS DAD_DAT,DAD_LOJ,if(dad_mov='V',IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)),00000000.00) as DAD_TOT, if(dad_mov='C',IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)),00000000.00) as DAD_TOT2,dad_tdc from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat),dad_tdc) kk group by substr(dad_dat,1,4),substr(dad_dat,6,2) order by dad_dat) b"
											+ "	on  a.mes = b.mes order by a.mes";
								}
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// Here the sign of each dad_tdc group is chosen by AVG(DAD_TOT) >
								// 0 instead of a single DAD_TOT value. The outer query sums the
								// groups per month string, newest first.
								if (pid == "Vendas") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select 'Todas' as DAD_LOJ,CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat),dad_tdc ) a group by dad_dat order by dad_dat DESC";
								} else if (pid == "Compras") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select 'Todas' as DAD_LOJ,CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by year(dad_dat),month(dad_dat),dad_tdc ) a group by dad_dat order by dad_dat DESC";
								} else {
									// Comparison with sign by AVG(DAD_TOT), split into DAD_TOT and
									// DAD_TOT2 by dad_mov. The outer DAD_DAT is rebuilt from
									// anodash and the padded month, so every one of the twelve
									// rows carries a proper year-month label.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
											+ anodash
											+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join (select MES,'Todas' as DAD_LOJ,DAD_DAT,sum(DAD_TOT2) as DAD_TOT2,sum(dad_tot) as DAD_TOT from ( select 'Todas' AS DAD_LOJ,month(dad_dat) as MES,year(dad_dat)+'-'+right('00'+convert(varchar(2), month(dad_dat)), 2) AS DAD_DAT,CASE WHEN dad_mov='V' THEN CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END ELSE 00000000.00 END as DAD_TOT, CASE WHEN dad_mov='C' THEN CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END ELSE 00000000.00 END as DAD_TOT2 from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
											+ anodash
											+ "' group by dad_mov,year(dad_dat),month(dad_dat),dad_tdc) a group by mes,DAD_DAT) b"
											+ "	on  a.mes = b.mes";

								}
							} else if (LoginActivity.dbconnector.startsWith("sage")) {
								// Same structure as the S branch of this prefix, but summing
								// TotalNetAmount, with the same sign flip and 12-month window.
								if (pid == "Vendas") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CREATEDATE AS DAD_DAT,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from Saletransaction,Documents where Saletransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash
											+ "' group by CREATEDATE,SignTaxReport) as a group by CreateDate order by CREATEDATE";
								} else if (pid == "Compras") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CREATEDATE AS DAD_DAT,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash
											+ "' group by CREATEDATE,SignTaxReport) as a group by CreateDate order by CREATEDATE";
								} else {
									// Net comparison combining sales and purchase months with
									// UNION, matched to the twelve-month table through positions 6
									// and 7 of the month string.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
											+ anodash
											+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join (select 'Todas' as DAD_LOJ,SUBSTRING(CREATEDATE,6,2) AS MES,CREATEDATE AS DAD_DAT,CAST(SUM(TotalNetAmount) AS DECIMAL(10,2)) AS DAD_TOT,CAST(SUM(TotalNetAmount2) AS DECIMAL(10,2)) as DAD_TOT2 from (select CREATEDATE,sum(DAD_TOT2) as TotalNetAmount2,sum(DAD_TOT) as TotalNetAmount from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from Saletransaction,Documents where Saletransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash
											+ "' group by CREATEDATE,SignTaxReport) as a group by CreateDate"
											+ "	UNION select CREATEDATE,sum(DAD_TOT2) as TotalNetAmount2,sum(DAD_TOT) as TotalNetAmount from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
											+ anodash
											+ "' group by CREATEDATE,SignTaxReport) as a"
											+ " group by CreateDate	) as x group by CREATEDATE ) b"
											+ "	on  a.mes = b.mes  order by DAD_DAT";
								}
							} else if (LoginActivity.dbconnector.startsWith("phc")) {
								// Same as the S branch of this prefix with ettiliq summed in place
								// of etotal.
								if (pid == "Vendas") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
											+ anodash
											+ "' group by year(fdata),MONTH(fdata) order by fdata DESC";
								} else if (pid == "Compras") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
											+ anodash
											+ "' group by year(data),MONTH(data) order by year(data) DESC,MONTH(data) DESC ";
								} else {
									// The comparison puts sales ettiliq in DAD_TOT and purchases
									// ettiliq in DAD_TOT2, one row per month.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
											+ anodash
											+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ "	left  join (select 'Todas' as DAD_LOJ,SUBSTRING(fdata,6,2) AS MES,fdata AS DAD_DAT,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from (select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS fdata,'0' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
											+ anodash
											+ "' group by year(fdata),MONTH(fdata)  UNION"
											+ "	select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS fdata,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
											+ anodash
											+ "' group by year(data),MONTH(data) ) as x group by fdata  ) b"
											+ "	on  a.mes = b.mes order by DAD_DAT";
								}
							} else if (LoginActivity.dbconnector.startsWith("eticadata")) {
								// Same as the S branch of this prefix with fltSubTotal times
								// intSinal.
								if (pid == "Vendas") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and  year(Mov_Venda_Cab.dtmdata) LIKE '"
											+ anodash
											+ "' group by year(Mov_Venda_Cab.dtmdata),MONTH(Mov_Venda_Cab.dtmdata) order by year(Mov_Venda_Cab.dtmdata),month(Mov_Venda_Cab.dtmdata) DESC";
								} else if (pid == "Compras") {
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and  year(Mov_Compra_Cab.dtmdata) LIKE '"
											+ anodash
											+ "' group by year(Mov_Compra_Cab.dtmdata),MONTH(Mov_Compra_Cab.dtmdata) order by year(Mov_Compra_Cab.dtmdata),month(Mov_Compra_Cab.dtmdata) DESC";
								} else {
									// The comparison uses fltSubTotal times intSinal in both
									// halves, just as the S comparison of this prefix does.
									SqlConnectionClass.sqlquery = "select 'Todas' as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
											+ anodash
											+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
											+ " left  join (select 'Todas' as DAD_LOJ,SUBSTRING(dtmdata,6,2) AS MES,dtmdata AS DAD_DAT,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from (select CAST(year(dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(dtmdata) AS NVARCHAR(2)),2),' ','0') AS dtmdata,'0' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and year(dtmdata) LIKE '"
											+ anodash
											+ "' group by year(dtmdata),MONTH(dtmdata)  UNION select CAST(year(dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(dtmdata) AS NVARCHAR(2)),2),' ','0') AS dtmdata,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1  and year(dtmdata) LIKE '"
											+ anodash
											+ "' group by year(dtmdata),MONTH(dtmdata) ) as x group by dtmdata  ) b on  a.mes = b.mes order by DAD_DAT";
								}
							}
						}
							
					} else {

						// List mode. Rows are split per store or section in DAD_LOJ. mensal
						// chooses monthly or daily grouping for sales and purchases, while the
						// comparison queries stay monthly in both modes.
						if ("S".equals(LoginActivity.ivadash)) {
							if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
								// The monthly choice is tested with == against "1", which holds
								// because the checkbox listener assigns only the literals "1" and
								// "0".
								if (mensal == "1") {
									if (pid == "Vendas") {
										// Joins loj to label each store as the first two
										// characters of dad_loj, ' - ', and the first ten of
										// loj_dcr. For code 01 and description Loja Centro Norte,
										// the label is 01 - Loja Centr. Rows are grouped by month
										// and store, newest first.
										SqlConnectionClass.sqlquery = "select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									} else {
										// Sales and purchases per month and store in one row.
										// DAD_TOT sums rows with dad_mov 'V' and DAD_TOT2 sums
										// rows with dad_mov 'C'.
										SqlConnectionClass.sqlquery = "select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,sum(if(dad_mov='V',DAD_TOT,00000000.00)) as DAD_TOT, sum(if(dad_mov='C',DAD_TOT,00000000.00)) as DAD_TOT2 from dad ,loj where dad_loj=loj_cod and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									}
								} else {
									// Daily mode groups by the raw dad_dat and store, so DAD_DAT
									// is the full date rather than year-month.
									if (pid == "Vendas") {
										SqlConnectionClass.sqlquery = "select DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj order by dad_dat DESC";
									} else {
										// With mensal off, the comparison still groups by month,
										// exactly as in the monthly branch.
										SqlConnectionClass.sqlquery = "select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,sum(if(dad_mov='V',DAD_TOT,00000000.00)) as DAD_TOT, sum(if(dad_mov='C',DAD_TOT,00000000.00)) as DAD_TOT2 from dad ,loj where dad_loj=loj_cod and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// This dialect shows dad_loj as it is, without joining loj for a
								// description, and casts totals to DECIMAL(10,2).
								if (mensal == "1") {
									if (pid == "Vendas") {
										SqlConnectionClass.sqlquery = "select CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									} else {
										SqlConnectionClass.sqlquery = "select CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,DAD_LOJ,CAST(sum(CASE WHEN dad_mov='V' THEN DAD_TOT ELSE 00000000.00 END) AS DECIMAL(10,2)) as DAD_TOT, CAST(sum(CASE WHEN dad_mov='C' THEN DAD_TOT ELSE 00000000.00 END) AS DECIMAL(10,2)) as DAD_TOT2 from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									}
								} else {
									if (pid == "Vendas") {
										// Daily sales per store, grouped by dad_dat and dad_loj,
										// newest date first.
										SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj order by dad_dat DESC";
									} else {
										// The comparison is monthly even in daily mode.
										SqlConnectionClass.sqlquery = "select CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,DAD_LOJ,CAST(sum(CASE WHEN dad_mov='V' THEN DAD_TOT ELSE 00000000.00 END) AS DECIMAL(10,2)) as DAD_TOT, CAST(sum(CASE WHEN dad_mov='C' THEN DAD_TOT ELSE 00000000.00 END) AS DECIMAL(10,2)) as DAD_TOT2 from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj order by dad_dat DESC";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("sage")) {
								// Sales label each warehouse as the first two characters of its
								// id, '-', and the first ten characters of Warehouse.Description.
								// The extra Armazem column sorts rows but is not read by the row
								// loop. Purchases and comparisons show the raw DefaultWarehouse.
								if (mensal == "1") {
									if (pid == "Vendas") {
										// Monthly sales per warehouse with the sign flip and the
										// 12-month window, newest month first and then by
										// warehouse id.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+'-'+SUBSTRING(Warehouse.Description,1,10) AS DefaultWarehouse,DefaultWarehouse As Armazem,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "' group by DefaultWarehouse,CREATEDATE,SignTaxReport,Warehouse.Description) as a group by DefaultWarehouse,CreateDate,Armazem order by CREATEDATE DESC,Armazem";
									} else if (pid == "Compras") {
										// Purchases per warehouse and month, again returned in
										// DAD_TOT2.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "' group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate order by CREATEDATE DESC,DefaultWarehouse";
									} else {
										// Sales and purchases per month and warehouse are combined
										// with UNION and summed in x, with sales in DAD_TOT and
										// purchases in DAD_TOT2.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents where SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate UNION select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT2,0 as DAD_TOT from BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate ) as x group by CREATEDATE,DefaultWarehouse order by CREATEDATE DESC";
									}
								} else {
									if (pid == "Vendas") {
										// Daily sales format CREATEDATE with CONVERT style 112, a
										// compact yyyymmdd string such as 20230315. This query has
										// no 12-month window, only the year filter.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+'-'+SUBSTRING(Warehouse.Description,1,10) AS DefaultWarehouse,DefaultWarehouse As Armazem,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,DefaultWarehouse,Armazem  order by CREATEDATE DESC,Armazem";
									} else if (pid == "Compras") {
										// Daily purchases, formatted the same way, with the total
										// in DAD_TOT2.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'    group by DefaultWarehouse,CreateDate,SignTaxReport ) as a group by CREATEDATE,DefaultWarehouse  order by CREATEDATE DESC,DefaultWarehouse";
									} else {
										// In daily mode the comparison is the same monthly query
										// as in monthly mode, with the 12-month window.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents where SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate UNION select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT2,0 as DAD_TOT from BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate ) as x group by CREATEDATE,DefaultWarehouse order by CREATEDATE DESC";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("phc")) {
								// Sales use armazem and purchases use fosl as the DAD_LOJ value.
								if (mensal == "1") {
									if (pid == "Vendas") {
										// Monthly sales per armazem. Besides the year filter,
										// fdata must fall within 12 months of the server date.
										SqlConnectionClass.sqlquery = "select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,armazem  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and fdata>= DATEADD(month, -12, GETDATE()) and year(fdata) LIKE '"
												+ anodash
												+ "' group by armazem,year(fdata),MONTH(fdata) order by fdata DESC,armazem ";
									} else if (pid == "Compras") {
										// Monthly purchases per fosl, newest first, with no
										// 12-month window.
										SqlConnectionClass.sqlquery = "select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,fosl  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by fosl,year(data),MONTH(data) order by year(data) DESC,MONTH(data) DESC,fosl";
									} else {
										SqlConnectionClass.sqlquery = "select fdata as DAD_DAT,armazem,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS fdata,'Todas' as DAD_LOJ,'0' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
												+ anodash
												+ "' group by year(fdata),MONTH(fdata),armazem "
												+ " UNION	select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS fdata,'T' as armazem,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by year(data),MONTH(data),fosl ) as x group by fdata,armazem order by fdata DESC";
									}
								} else {
									if (pid == "Vendas") {
										// Daily sales per armazem, with the date in style 112
										// (yyyymmdd).
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
												+ anodash
												+ "' group by armazem,fdata order by fdata DESC,armazem";
									} else if (pid == "Compras") {
										// Daily purchases per fosl, with the date in style 112.
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),data,112) AS DAD_DAT,fosl as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by fosl,data order by data DESC,fosl";
									} else {
										// Both halves label their rows 'T', so x is grouped into
										// one row per month with DAD_LOJ 'T'. Sales go into
										// DAD_TOT and purchases into DAD_TOT2.
										SqlConnectionClass.sqlquery = "select fdata as DAD_DAT,armazem as DAD_LOJ,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS fdata,'T' as armazem,'0' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
												+ anodash
												+ "' group by year(fdata),MONTH(fdata),armazem "
												+ " UNION	select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS fdata,'T' as armazem,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by year(data),MONTH(data),fosl ) as x group by fdata,armazem order by fdata DESC";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("eticadata")) {
								// This prefix uses strCodSeccao from the header tables as DAD_LOJ.
								if (mensal == "1") {
									if (pid == "Vendas") {
										// Monthly sales per section within 12 months of the server
										// date, ordered by the built year-month string descending
										// and then by section.
										SqlConnectionClass.sqlquery = "select CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and Mov_Venda_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Venda_Cab.dtmdata),MONTH(Mov_Venda_Cab.dtmdata) order by CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') DESC,StrCodSeccao ";
									} else if (pid == "Compras") {
										// Monthly purchases per section with the same window and
										// ordering.
										SqlConnectionClass.sqlquery = "select CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and Mov_Compra_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Compra_Cab.dtmdata),MONTH(Mov_Compra_Cab.dtmdata) order by CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') DESC,StrCodSeccao";
									} else {
										// The sales and purchase halves are combined with UNION
										// and summed per month and section, with sales in DAD_TOT
										// and purchases in DAD_TOT2.
										SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ as DAD_LOJ,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,0 as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and Mov_Venda_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Venda_Cab.dtmdata),MONTH(Mov_Venda_Cab.dtmdata)"
												+ " UNION select CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT2,0 as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and Mov_Compra_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Compra_Cab.dtmdata),MONTH(Mov_Compra_Cab.dtmdata)) as x group by DAD_DAT,DAD_LOJ order by DAD_DAT DESC";
									}
								} else {
									if (pid == "Vendas") {
										// Daily sales per section with a style 112 date and no
										// 12-month window.
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112) AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Venda_Cab.dtmdata order by Mov_Venda_Cab.dtmdata DESC,StrCodSeccao";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),Mov_Compra_Cab.dtmdata,112) AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Compra_Cab.dtmdata order by Mov_Compra_Cab.dtmdata DESC,StrCodSeccao";
									} else {
										// Unlike the other prefixes, the daily comparison here is
										// per day and section rather than per month.
										SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ as DAD_LOJ,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112) AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,0 as DAD_TOT2,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Venda_Cab.dtmdata"
												+ " UNION	select CONVERT(VARCHAR(10),Mov_Compra_Cab.dtmdata,112) AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,CAST(Round(sum(fltTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT2,0 as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Compra_Cab.dtmdata) as x group by DAD_DAT,DAD_LOJ order by DAD_DAT DESC";
									}
								}
							}

						} else {
							// Non-S branch with store labels. Each store and dad_tdc group gives a
							// signed dad_tti sum, and the outer query re-sums them per month and
							// store.
							if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
								if (mensal == "1") {
									if (pid == "Vendas") {
										// Example: in March, store 01 has a dad_tdc group summing
										// 300 with positive DAD_TOT and one summing 40 with
										// non-positive DAD_TOT, so its March row shows 260.
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,DAD_TOT2,sum(dad_tot) as DAD_TOT from (select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj,dad_tdc) as k group by substr(dad_dat,1,4),substr(dad_dat,6,2),dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,DAD_TOT2,sum(dad_tot) as DAD_TOT from (select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj,dad_tdc) as k group by substr(dad_dat,1,4),substr(dad_dat,6,2),dad_loj order by dad_dat DESC";
									} else {
										// Comparison per month and store with signed dad_tti,
										// split between DAD_TOT and DAD_TOT2 by dad_mov.
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,sum(DAD_TOT2) as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,if(dad_mov='V',IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)),00000000.00) as DAD_TOT, if(dad_mov='C',IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)),00000000.00) as DAD_TOT2,dad_tdc from dad,loj where dad_loj=loj_cod and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj,dad_tdc) kk group by substr(dad_dat,1,4),substr(dad_dat,6,2),dad_loj order by dad_dat DESC";
									}
								} else {
									if (pid == "Vendas") {
										// Daily net sales per store. The groups are split by
										// dad_tdc and then re-summed per date and store.
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,DAD_TOT2,sum(dad_tot) as DAD_TOT from (select DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj,dad_tdc) as k group by dad_dat,dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,DAD_TOT2,sum(dad_tot) as DAD_TOT from (select DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,' ' as DAD_TOT2,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as DAD_TOT from dad ,loj where dad_loj=loj_cod and  dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj,dad_tdc) as k group by dad_dat,dad_loj order by dad_dat DESC";
									} else {
										// The daily-mode comparison is still monthly per store.
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,sum(DAD_TOT2) as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select substr(DAD_DAT,1,7) AS DAD_DAT,concat(substr(dad_loj,1,2),' - ',substr(loj_dcr,1,10)) as DAD_LOJ,if(dad_mov='V',IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)),00000000.00) as DAD_TOT, if(dad_mov='C',IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)),00000000.00) as DAD_TOT2,dad_tdc from dad,loj where dad_loj=loj_cod and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj,dad_tdc) kk group by substr(dad_dat,1,4),substr(dad_dat,6,2),dad_loj order by dad_dat DESC";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// Sign by AVG(DAD_TOT) for each store and dad_tdc group, then
								// summed per month string and store.
								if (mensal == "1") {
									if (pid == "Vendas") {
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select DAD_LOJ,CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select DAD_LOJ,CAST(year(DAD_DAT) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(DAD_DAT) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,' ' as DAD_TOT2,CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by year(dad_dat),month(dad_dat),dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
									} else {
										// Twelve-month comparison split by store. A month with
										// several stores yields several rows, and a month with no
										// data yields one row with DAD_LOJ 0 and zero totals.
										SqlConnectionClass.sqlquery = "select COALESCE(DAD_LOJ,0) as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
												+ anodash
												+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
												+ "	left  join (select MES,DAD_LOJ,DAD_DAT,sum(DAD_TOT2) as DAD_TOT2,sum(dad_tot) as DAD_TOT from ( select DAD_LOJ,month(dad_dat) as MES,year(dad_dat)+'-'+right('00'+convert(varchar(2), month(dad_dat)), 2) AS DAD_DAT,CASE WHEN dad_mov='V' THEN CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END ELSE 00000000.00 END as DAD_TOT, CASE WHEN dad_mov='C' THEN CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END ELSE 00000000.00 END as DAD_TOT2 from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_mov,year(dad_dat),month(dad_dat),dad_loj,dad_tdc) a group by mes,DAD_DAT,dad_loj) b"
												+ "	on  a.mes = b.mes";
									}
								} else {
									if (pid == "Vendas") {
										// Daily net sales per store, with the sign chosen by
										// AVG(DAD_TOT) for each dad_tdc group.
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,sum(dad_tot) as DAD_TOT from (select DAD_LOJ,DAD_DAT,' ' as DAD_TOT2,CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END as DAD_TOT from dad where dad_mov='C' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
									} else {
										// In daily mode the comparison is the same twelve-month
										// query per store as in monthly mode.
										SqlConnectionClass.sqlquery = "select COALESCE(DAD_LOJ,0) as DAD_LOJ,right('00'+convert(varchar(2), a.mes), 2) as MES,'"
												+ anodash
												+ "'+'-'+right('00'+convert(varchar(2), a.mes), 2) as DAD_DAT, COALESCE(DAD_TOT,0) AS DAD_TOT, COALESCE(DAD_TOT2,0) AS DAD_TOT2 from (SELECT 1 AS 'mes' UNION SELECT 2 AS 'mes' UNION SELECT 3 AS 'mes' UNION SELECT 4 AS 'mes' UNION SELECT 5 AS 'mes' UNION SELECT 6 AS 'mes' UNION SELECT 7 AS 'mes' UNION SELECT 8 AS 'mes' UNION SELECT 9 AS 'mes' UNION SELECT 10 AS 'mes' UNION SELECT 11 AS 'mes' UNION SELECT 12 AS 'mes') a"
												+ "	left  join (select MES,DAD_LOJ,DAD_DAT,sum(DAD_TOT2) as DAD_TOT2,sum(dad_tot) as DAD_TOT from ( select DAD_LOJ,month(dad_dat) as MES,year(dad_dat)+'-'+right('00'+convert(varchar(2), month(dad_dat)), 2) AS DAD_DAT,CASE WHEN dad_mov='V' THEN CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END ELSE 00000000.00 END as DAD_TOT, CASE WHEN dad_mov='C' THEN CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END ELSE 00000000.00 END as DAD_TOT2 from dad where (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND year(DAD_DAT) LIKE '"
												+ anodash
												+ "' group by dad_mov,year(dad_dat),month(dad_dat),dad_loj,dad_tdc) a group by mes,DAD_DAT,dad_loj) b"
												+ "	on  a.mes = b.mes";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("sage")) {
								// Net amounts per warehouse. The three monthly queries follow the
								// S branch of this prefix but sum TotalNetAmount.
								if (mensal == "1") {
									if (pid == "Vendas") {
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+'-'+SUBSTRING(Warehouse.Description,1,10) AS DefaultWarehouse,DefaultWarehouse As Armazem,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "' group by DefaultWarehouse,CREATEDATE,SignTaxReport,Warehouse.Description) as a group by DefaultWarehouse,CreateDate,Armazem order by CREATEDATE DESC,Armazem";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "' group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate order by CREATEDATE DESC,DefaultWarehouse";
									} else {
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents where SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate UNION select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT2,0 as DAD_TOT from BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate ) as x group by CREATEDATE,DefaultWarehouse order by CREATEDATE DESC";
									}
								} else {
									if (pid == "Vendas") {
										// Daily net sales per warehouse, with style 112 dates and
										// no 12-month window.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+'-'+SUBSTRING(Warehouse.Description,1,10) AS DefaultWarehouse,DefaultWarehouse As Armazem,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,DefaultWarehouse,Armazem  order by CREATEDATE DESC,Armazem";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT2,0 as DAD_TOT from Buytransaction,Documents where Buytransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'    group by DefaultWarehouse,CreateDate,SignTaxReport ) as a group by CREATEDATE,DefaultWarehouse  order by CREATEDATE DESC,DefaultWarehouse";
									} else {
										// The daily-mode comparison is the monthly warehouse query
										// with the 12-month window.
										SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,DefaultWarehouse AS DAD_LOJ,CAST(sum(DAD_TOT2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(DAD_TOT) AS DECIMAL(10,2)) as DAD_TOT from (select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents where SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate UNION select CREATEDATE,DefaultWarehouse,sum(DAD_TOT2) as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select CAST(year(CREATEDATE) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(CREATEDATE) AS NVARCHAR(2)),2),' ','0') AS CREATEDATE,DefaultWarehouse,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT2,0 as DAD_TOT from BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -12, GETDATE()) and year(CREATEDATE) LIKE '"
												+ anodash
												+ "'  group by DefaultWarehouse,CREATEDATE,SignTaxReport) as a group by DefaultWarehouse,CreateDate ) as x group by CREATEDATE,DefaultWarehouse order by CREATEDATE DESC";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("phc")) {
								// Same layout as the S branch of this prefix, with ettiliq in
								// place of etotal.
								if (mensal == "1") {
									if (pid == "Vendas") {
										SqlConnectionClass.sqlquery = "select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,armazem  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and fdata>= DATEADD(month, -12, GETDATE()) and year(fdata) LIKE '"
												+ anodash
												+ "' group by armazem,year(fdata),MONTH(fdata) order by fdata DESC,armazem ";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,fosl  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by fosl,year(data),MONTH(data) order by year(data) DESC,MONTH(data) DESC,fosl";
									} else {
										SqlConnectionClass.sqlquery = "select fdata as DAD_DAT,armazem,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS fdata,'Todas' as DAD_LOJ,'0' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
												+ anodash
												+ "' group by year(fdata),MONTH(fdata),armazem "
												+ " UNION	select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS fdata,'T' as armazem,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by year(data),MONTH(data),fosl ) as x group by fdata,armazem order by fdata DESC";
									}
								} else {
									if (pid == "Vendas") {
										// Daily net sales per armazem, with the date in style 112.
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
												+ anodash
												+ "' group by armazem,fdata order by fdata DESC,armazem";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),data,112) AS DAD_DAT,fosl as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by fosl,data order by data DESC,fosl";
									} else {
										// All rows are labelled 'T', giving one monthly row with
										// net sales and purchases.
										SqlConnectionClass.sqlquery = "select fdata as DAD_DAT,armazem as DAD_LOJ,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CAST(year(fdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(fdata) AS NVARCHAR(2)),2),' ','0') AS fdata,'T' as armazem,'0' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and year(fdata) LIKE '"
												+ anodash
												+ "' group by year(fdata),MONTH(fdata),armazem "
												+ " UNION	select CAST(year(data) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(data) AS NVARCHAR(2)),2),' ','0') AS fdata,'T' as armazem,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT2,'0' as DAD_TOT from fo,cm1 where fo.doccode=cm1.cm and FOLANFC=1 and fapuraiva=1 and year(data) LIKE '"
												+ anodash
												+ "' group by year(data),MONTH(data),fosl ) as x group by fdata,armazem order by fdata DESC";
									}
								}
							} else if (LoginActivity.dbconnector.startsWith("eticadata")) {
								// Same layout as the S branch of this prefix, with fltSubTotal in
								// place of fltTotal.
								if (mensal == "1") {
									if (pid == "Vendas") {
										SqlConnectionClass.sqlquery = "select CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and Mov_Venda_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Venda_Cab.dtmdata),MONTH(Mov_Venda_Cab.dtmdata) order by CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') DESC,StrCodSeccao ";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and Mov_Compra_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Compra_Cab.dtmdata),MONTH(Mov_Compra_Cab.dtmdata) order by CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') DESC,StrCodSeccao";
									} else {
										SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CAST(year(Mov_Venda_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Venda_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,0 as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and Mov_Venda_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Venda_Cab.dtmdata),MONTH(Mov_Venda_Cab.dtmdata)"
												+ " UNION select CAST(year(Mov_Compra_Cab.dtmdata) AS NVARCHAR(4))+'-'+REPLACE(STR(CAST(MONTH(Mov_Compra_Cab.dtmdata) AS NVARCHAR(2)),2),' ','0') AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT2,0 as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and Mov_Compra_Cab.dtmdata>= DATEADD(month, -12, GETDATE()) and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,year(Mov_Compra_Cab.dtmdata),MONTH(Mov_Compra_Cab.dtmdata)) as x group by DAD_DAT,DAD_LOJ order by DAD_DAT DESC";
									}
								} else {
									if (pid == "Vendas") {
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112) AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Venda_Cab.dtmdata order by Mov_Venda_Cab.dtmdata DESC,StrCodSeccao";
									} else if (pid == "Compras") {
										SqlConnectionClass.sqlquery = "select CONVERT(VARCHAR(10),Mov_Compra_Cab.dtmdata,112) AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Compra_Cab.dtmdata order by Mov_Compra_Cab.dtmdata DESC,StrCodSeccao";
									} else {
										// Daily comparison per date and section, combining net
										// sales and purchases with UNION.
										SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,SUM(DAD_TOT) AS DAD_TOT,SUM(DAD_TOT2) as DAD_TOT2 from ("
												+ " select CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112) AS DAD_DAT,Mov_Venda_Cab.strCodSeccao  as DAD_LOJ,0 as DAD_TOT2,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and year(Mov_Venda_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Venda_Cab.dtmdata"
												+ " UNION	select CONVERT(VARCHAR(10),Mov_Compra_Cab.dtmdata,112) AS DAD_DAT,Mov_Compra_Cab.strCodSeccao  as DAD_LOJ,CAST(Round(sum(fltSubTotal*intSinal),2) AS DECIMAL(10,2)) as DAD_TOT2,0 as DAD_TOT from Mov_Compra_Cab,Tbl_Tipos_Documentos where Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeCmp=1 and year(Mov_Compra_Cab.dtmdata) LIKE '"
												+ anodash
												+ "' group by strCodSeccao,Mov_Compra_Cab.dtmdata) as x group by DAD_DAT,DAD_LOJ order by DAD_DAT DESC";
									}
								}
							}
							}
						}
					
					// Logs the full query text at error level under the tag Query on every load.
					Log.e("Query", SqlConnectionClass.sqlquery);

					// The year is already inside the SQL text, so the statement has no parameters
					// to bind.
					preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
					resultSet = null;
					resultSet = preparedStatement.executeQuery();
					String dad_dat, dad_loj, total, totalcom;
					// Totals are reset before reading rows, so a load that returns no rows shows
					// 0.0 for both.
					saldocompras = saldovendas = 0.0;
					// New lists are assigned rather than cleared, so a chart screen holding the
					// previous lists keeps its data while this load fills new ones.
					ArrayComprasLin = new ArrayList<Entry>();
					ArrayVendasBar = new ArrayList<BarEntry>(); 
					ArrayComprasBar = new ArrayList<BarEntry>(); 
					ArrayVendasLin = new ArrayList<Entry>(); 
					 
					// Row counter used as the chart x index. For the comparison queries, which
					// return one row per month, index 0 is January and index 11 is December.
					int qtos=0;
					while (resultSet.next()) {
						// Totals are read as strings because the queries return them with
						// different SQL types, including the placeholder ' ' and the text '0'.
						dad_dat = resultSet.getString("DAD_DAT");
						dad_loj = resultSet.getString("DAD_LOJ");
						totalcom = resultSet.getString("DAD_TOT2");
						total = resultSet.getString("DAD_TOT");
						// Chart values are trimmed and decimal commas become dots, so "1234,50"
						// parses as 1234.5. A value that still fails to parse, such as the blank
						// DAD_TOT2 of a sales-only query, throws, and the outer catch then reports
						// the whole load as failed.
						if (chart == 1) {
						total = total.trim().replaceAll(",", ".");
						totalcom=totalcom.trim().replaceAll(",", ".");
						// Entry and BarEntry take the value first and the x index second, so each
						// month's sales and purchases share the same x position.
						ArrayVendasLin.add(new Entry(Float.parseFloat(total),qtos));
						ArrayComprasLin.add(new Entry(Float.parseFloat(totalcom), qtos));
						ArrayVendasBar.add(new BarEntry(Float.parseFloat(total), qtos));
						ArrayComprasBar.add(new BarEntry(Float.parseFloat(totalcom), qtos));}
						// Parse failures are swallowed per row, so placeholder and null cells add
						// nothing. For example, a sales query whose DAD_TOT2 is ' ' leaves the
						// purchases sum at 0. Outside chart mode, commas are not converted, so a
						// value like "12,5" is skipped as well.
						try {
							saldocompras += Double.parseDouble(totalcom);
						} catch (Exception e) {
						}
						try {
							saldovendas += Double.parseDouble(total);
						} catch (Exception e) {
						}
						// The keys must match the from array given to ListAdapter2Cor in
						// onPostExecute, or the cells stay empty.
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put("DAD_DAT", dad_dat);
						map.put("DAD_LOJ", dad_loj);
						map.put("DAD_TOT2", totalcom);
						map.put("DAD_TOT", total);
						// adding HashList to ArrayList
						Totaispordia.add(map);
						qtos++;
					}
					// Closed only after every row has been read. If an exception occurs while
					// reading rows, control goes straight to the catch.
					resultSet.close();
					preparedStatement.close();
				}
			} catch (Exception e) {
				// Every failure gets this one message, including SQL errors, a null spinner
				// selection and chart parse errors. Rows added before the failure stay in
				// Totaispordia but are not shown, because onPostExecute builds the adapter only on
				// success.
				errorMessage = "Não consegui connectar ao Servidor";
			}
			// onPostExecute reads the errorMessage field rather than this return value.
			return errorMessage;
		}

		/**
		 * Runs on the UI thread after doInBackground and closes the dialog before anything else.
		 */
		protected void onPostExecute(String msg) {
			pDialog.dismiss();
			// Succeeds only when errorMessage still holds the literal "" assigned at the start of
			// doInBackground.
			if (errorMessage == "") {
				runOnUiThread(new Runnable() {
					public void run() {
						// ListAdapter2Cor pairs each key with a view id in order: DAD_DAT with
						// data, DAD_LOJ with loja, DAD_TOT2 with totalcmp and DAD_TOT with total.
						ListAdapter2Cor adapter = new ListAdapter2Cor(
								DashboardActivity.this, Totaispordia,
								R.layout.list_dashboard, new String[] {
										"DAD_DAT", "DAD_LOJ", "DAD_TOT2",
										"DAD_TOT" }, new int[] { R.id.data,
										R.id.loja, R.id.totalcmp, R.id.total });
						// Replacing the adapter is what makes the new rows visible; the previous
						// adapter keeps the old list until this call.
						setListAdapter(adapter);
						try {	
							// Rounds to two decimals: 1234.5678 * 100 = 123456.78, Math.round
							// gives 123457, and dividing by 100 gives 1234.57.
							saldocompras = Math.round(saldocompras * 100D)/100D;
							// A NullPointerException is caught and printed instead of propagated.
							ValorCompras.setText(String.valueOf(saldocompras));}
						catch (NullPointerException e) {e.printStackTrace();	}
						try {	
							// Rounds the sales total the same way as the purchases total above.
							saldovendas = Math.round(saldovendas * 100D)/100D;
							ValorVendas.setText(String.valueOf(saldovendas));}
						catch (NullPointerException e) {e.printStackTrace();	}
						
						// The chart screen starts only after the static chart lists hold this
						// load's data. Its "Tipo" extra was put by the menu handler before this
						// callback ran.
						if (chart == 1) {
							startActivity(chartIntent);
						}
						// chart is cleared only on this success path. After a failed load or when
						// the server is unreachable, it stays at 1 until a later load succeeds.
						chart = 0;
					}
				});
			} else {
				// On failure, the list and the totals keep whatever the previous successful load
				// showed.
				Toast.makeText(getApplicationContext(),
						"Não Consegui Obter Resultados do Servidor",
						Toast.LENGTH_LONG).show();
			}
			// The colouring runs whether or not the load succeeded. For "Vendas", both totals get
			// verdedash.
			if (pid == "Vendas") {
				ValorCompras.setBackgroundColor(getResources().getColor(
						R.color.verdedash));
				ValorVendas.setBackgroundColor(getResources().getColor(
						R.color.verdedash));
			} else if (pid == "Compras") {
				// For "Compras", both totals get vermelhodash.
				ValorCompras.setBackgroundColor(getResources().getColor(
						R.color.vermelhodash));
				ValorVendas.setBackgroundColor(getResources().getColor(
						R.color.vermelhodash));
			} else {
				// For "Compara", the purchases total gets vermelhodash and the sales total gets
				// verdedash.
				ValorCompras.setBackgroundColor(getResources().getColor(
						R.color.vermelhodash));
				ValorVendas.setBackgroundColor(getResources().getColor(
						R.color.verdedash));
			}
		}
	}

	/**
	 * Inflates menu_dashboard, whose items are handled in onOptionsItemSelected. Returning true
	 * makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_dashboard, menu);
		return true;
	}

	/**
	 * Each of the three chart items triggers the same comparison load in chart mode; only the
	 * "Tipo" extra for the chart screen differs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_Compras) {
			// chart must be set before performClick, because the click starts the task that reads
			// it. performClick runs the compare handler at once: it sets pid to "Compara" and
			// starts the task when the server is reachable.
			chart = 1;
			btnCompara.performClick();
			// Putting the extra after the click still works: onPostExecute, which starts the chart
			// screen, cannot run on the UI thread until this handler has returned.
			chartIntent.putExtra("Tipo", "Compras");
		} else if (id == R.id.action_Vendas) {
			chart = 1;
			btnCompara.performClick();
			// Same sequence with "Vendas" as the chart type.
			chartIntent.putExtra("Tipo", "Vendas");
		} else if (id == R.id.action_Mixed) {
			chart = 1;
			btnCompara.performClick();
			// Same sequence with "Mixed" as the chart type.
			chartIntent.putExtra("Tipo", "Mixed");
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

}
