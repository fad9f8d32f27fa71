/*
 * Shows sales totals grouped by payment description for a chosen date range and a chosen store or
 * seller, as a list with a grand total. The start and end dates live in static fields of
 * AnalisesActivity, and the two date buttons mirror them. Picking a date or a spinner entry starts
 * LoadTotaisSQL. That task builds a SQL query from the connector prefix, the IVA flag and the
 * selection, and fills the shared Totais list and the saldo sum. Its onPostExecute then binds the
 * list, or clears it and shows a toast. LoadTotais fills the same fields from an HTTP JSON reply
 * instead, and the two header views re-sort Totais in place.
 */
package com.daldadex.comgestonline;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.Analises.AnalisesActivity;

/**
 * Both background tasks are inner classes, so they write straight into this fragment's fields.
 * They also read its views, which are inflated in onCreateView and wired in onViewCreated.
 */
public class AnalisesFragmentTab4 extends Fragment {

	/**
	 * Both tasks share one progress dialog. Each run builds a new one in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	private ProgressDialog pDialog;
	/**
	 * Every path that starts LoadTotaisSQL assigns a new instance here first, because
	 * doInBackground opens its connection through this field.
	 */
	SqlConnectionClass connectionClass;
	//Objectcs TextView
	TextView Iva, Valor;
	//Objectos ListView
	ListView list;
	//Object Buttons
	Button btnde,btnate;
	//Object spinners
	Spinner spinnerloja;
	//Criar variavel view
	View view;
	//
	private static final String TAG_DES = "des";
	/**
	 * These keys are the JSON field names, the SQL column aliases and the map keys that
	 * ListAdapter2Cor binds to the row views, so all four must stay in step.
	 */
	private static final String TAG_QNT = "qnt";
	private static final String TAG_VAL = "val";
	private static final String TAG_TOTAIS= "totaldia";
	/**
	 * LoadTotais reads this key and keeps the value in success; only a value of 1 makes that task
	 * parse and show the rows.
	 */
	private static final String TAG_SUCCESS = "success";
	/**
	 * LoadTotais resets this to 0 before it reads the reply, so a JSON failure leaves it at 0 and
	 * its onPostExecute takes the error branch.
	 */
	int success = 0;
	//Arraylist
	ArrayList<HashMap<String, String>> Totais;

	// array do json de totais
	JSONArray jTotais = null;
	// JSON Parser
	JSONParser jParser = new JSONParser();
	// Json
	JSONObject json;
	/**
	 * These are the column headers that double as sort buttons; onViewCreated attaches their click
	 * handlers.
	 */
	TextView tQnt, tValor;
	// SQL objectos
	PreparedStatement ps;
	/**
	 * The statement and result set are fields rather than locals, so the finally block in
	 * LoadTotaisSQL can close whatever was opened before an exception.
	 */
	ResultSet rs;
	/**
	 * LoadTotaisSQL returns this text, and its onPostExecute shows it in the toast when Totais is
	 * null.
	 */
	String statusMessage = "";
	/**
	 * This holds the code cut from the spinner label: characters 2 to 3, or 2 to 4 for the "sage"
	 * prefix, trimmed. For a label "L 07 ..." that gives "07".
	 */
	String numloja="";
	/**
	 * This is the running sum of every row's val that parses as a double. onPostExecute rounds it
	 * to two decimals before showing it in Valor.
	 */
	double saldo;
	/**
	 * LoadTotaisSQL sets this to the row count; a count of 0 sets the "Sem dados a apresentar."
	 * message, but the empty list is still bound.
	 */
	int size=0;

	/**
	 * Retaining the instance keeps fields such as Totais, saldo and the task references through
	 * rotation. onCreateView still runs again and rebinds the views.
	 */
	@Override
	public void onCreate(Bundle savedInstancestate){
		super.onCreate(savedInstancestate);
		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Every view lookup below must follow this inflate, because the tasks later call
		// findViewById on this stored view from doInBackground.
		view = inflater.inflate(R.layout.analises_tab4_layout, container, false);
		//Object Buttons
		btnde = (Button) view.findViewById(R.id.btn_de);
		btnate = (Button) view.findViewById(R.id.btn_ate);
		//Spinner Loja
		spinnerloja=(Spinner) view.findViewById(R.id.spn_loja);
		// Listview totais
		list = (ListView) view.findViewById(R.id.list);
		//Total de Vendas
		Valor = (TextView) view.findViewById(R.id.tt3);
		//Cabeçalhos que ordenam a lista por quantidade e por valor
		tQnt = (TextView) view.findViewById(R.id.t1);
		// The buttons start from the dates already held in AnalisesActivity, which are expected as
		// yyyyMMdd text because the date pickers parse them by position.
		tValor = (TextView) view.findViewById(R.id.t3);
		// Atribuir a data inicio à data do botao
		btnde.setText(AnalisesActivity.datainicio);
		// Atribuir a data fim à data do botao
		btnate.setText(AnalisesActivity.datafim);
		// The spinner entries come from MainScreenActivity.ArrayLojas. The queries later read the
		// first character of the chosen entry ("L" or "V") and the code at positions 2 onward, so
		// the entries must keep that layout.
		ArrayAdapter<String> adp2 =new ArrayAdapter<String>(getActivity(),R.layout.spinner, MainScreenActivity.ArrayLojas);
		adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerloja.setAdapter(adp2);
		return view;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		//Objectcs TextView
		Iva = (TextView) view.findViewById(R.id.tt1);
		// The label only reflects the flag; the same ivaana=="S" test in LoadTotaisSQL picks
		// gross-total columns, and the else branches pick net ones.
		if(LoginActivity.ivaana=="S"){
			Iva.setText("C/Iva");}
		else{Iva.setText("S/Iva");}
		// The null check skips sorting when no load has succeeded yet, or when the last
		// LoadTotaisSQL failed and set Totais to null.
		tQnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Totais == null)
					return;
				// The sort is in place and descending, because b is compared with a. Counts 3, 10
				// and 7 come out as 10, 7, 3. A row whose qnt is null or not numeric makes
				// Double.valueOf throw during the sort.
				Collections.sort(Totais, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> a, HashMap<String, String> b) {
						return Double.valueOf(b.get("qnt")).compareTo(Double.valueOf(a.get("qnt")));
					}});
				// A new adapter is built over the same reordered list and set, so the ListView
				// redraws in the new order.
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises,
						new String[] {TAG_QNT,TAG_DES,TAG_VAL}, new int[] {R.id.num,R.id.descricao,R.id.valor});
				list.setAdapter(adapter);
			}
		});
		// This handler works like the quantity one, but it orders by the numeric val, highest
		// first. Values 12.5, 100 and 40 become 100, 40, 12.5.
		tValor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Totais == null)
					return;
				Collections.sort(Totais, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> a, HashMap<String, String> b) {
						return Double.valueOf(b.get("val")).compareTo(Double.valueOf(a.get("val")));
					}});
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises,
						new String[] {TAG_QNT,TAG_DES,TAG_VAL}, new int[] {R.id.num,R.id.descricao,R.id.valor});
				list.setAdapter(adapter);
			}
		});
		// Each date button opens its own picker. The listener attached there writes the chosen
		// date back and reloads.
		btnde.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				showDatePickerDe();
			}
		});
		btnate.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				showDatePickerAte();
			}
		});
		// Android delivers an initial selection once the spinner is laid out, so this listener
		// also triggers the first load when the tab is shown, not only on user changes.
		spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> av, View v, int i,long l) {
				// Either setting of dboffline leads to the SQL loader with a fresh connection
				// class. The JSON task is not started from here.
				if (LoginActivity.dboffline.startsWith("1")){
					connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
				} else {
					connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
		});
	}
	//DataPicker de
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		// The picker gives a zero-based month, so month+1 is used, and month and day are padded to
		// two digits. Month index 0 and day 9 become "01" and "09", after the four-digit year.
		@Override public void onDateSet(DatePicker view, int year, int month, int day) {
			String datainicio =  ""+year+""+(((month+1) <10) ? "0"+(month+1)+"":(month+1)+"")+""+((day <10) ? "0"+day+"":day+"");
			btnde.setText(datainicio);
			// The value is stored in the shared static so other tabs and the next picker opening
			// see the same start date. The reload below then reads it back from the button text.
			AnalisesActivity.datainicio=(datainicio);
			connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();
		}
	};
	//DataPicker ate
	DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
		@Override public void onDateSet(DatePicker view, int year, int month, int day) {
			// The end date uses the same yyyyMMdd format as the start date. The string comparisons
			// in the queries (>= start, <= end) depend on both having that fixed width.
			String datafim =  ""+year+""+(((month+1) <10) ? "0"+(month+1)+"":(month+1)+"")+""+((day <10) ? "0"+day+"":day+"");
			btnate.setText(datafim);
			AnalisesActivity.datafim=(datafim);
			connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();
		}
	};
	//TimePicker de
	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		// This writes the unpadded hour and minute into the end-date button, so 9 and 5 show as
		// "9:5".
		@Override public void onTimeSet(TimePicker view, int hornOfDay, int minute) {
			btnate.setText(String.valueOf(hornOfDay)+":"+String.valueOf(minute));
		}
	};
	//DataPicker de
	private void showDatePickerDe() {
		DatePickerFragment date = new DatePickerFragment();
		/**
		 * Set Up Start Date Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// This parses the stored start date by position: characters 0 to 3 give the year, 4 to 5
		// the month and 6 to 7 the day. A value shorter than eight characters makes substring
		// throw.
		args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4)));
		// One is subtracted to match the zero-based month that DatePicker uses. The month+1 in
		// ondate adds it back.
		args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4, 6))-1);
		args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8)));
		date.setArguments(args);
		/**
		 * Set Call back to capture selected date
		 */
		date.setCallBack(ondate);
		// The chosen date comes back through ondate, which updates the button and
		// AnalisesActivity.datainicio and starts a reload.
		date.show(getFragmentManager(), "Date Picker");
	}
	//DataPicker Ate
	private void showDatePickerAte() {
		DatePickerFragment date = new DatePickerFragment();
		/**
		 * Set Up End Date Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// This mirrors showDatePickerDe for the end date, and the result is routed to ondate2.
		args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0, 4)));
		args.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4, 6))-1);
		args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6, 8)));
		date.setArguments(args);
		/**
		 * Set Call back to capture selected date
		 */
		date.setCallBack(ondate2);
		date.show(getFragmentManager(), "Date Picker");
	}
	//TimePicker
	private void showTimePicker() {
		// The time dialog opens at hour 11 with the current minute, and the pick is delivered to
		// ontime.
		TimePickerFragment time = new TimePickerFragment();
		/**
		 * Set Up hour 11 and current minute Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("hour", 11);
		args.putInt("minute", calender.get(Calendar.MINUTE));
		time.setArguments(args);
		/**
		 * Set Call back to capture selected time
		 */
		time.setCallBack(ontime);
		time.show(getFragmentManager(), "Time Picker");
	}

	/*
	 * Algoritmo JSON */

	class LoadTotais extends AsyncTask<String, String, String> {
		/**
		 * ANTES DE COMECAR MOSTRA 'CARREGANDO'
		 * */
		@Override
		protected void onPreExecute() {
			// The dialog is created and shown before doInBackground starts. Cancelling it cancels
			// this task with interruption, and AsyncTask then skips onPostExecute.
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			if(pDialog != null)
				pDialog.show();
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		/**
		 * Pega os totais por forma de pagamento
		 * */
		@Override
		protected String doInBackground(String... args) {
			// The current button texts and spinner entry are copied into the AnalisesActivity
			// statics, so the request uses exactly what the screen shows.
			AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de)).getText().toString();
			AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate)).getText().toString();
			AnalisesActivity.loja = ((Spinner) view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// These pairs go as request parameters. Along with the date range and selection, they
			// carry the login session's company, database settings and the IVA flag from
			// LoginActivity.
			params.add(new BasicNameValuePair("datainicio", AnalisesActivity.datainicio));
			params.add(new BasicNameValuePair("datafim", AnalisesActivity.datafim));
			params.add(new BasicNameValuePair("loja", AnalisesActivity.loja));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			params.add(new BasicNameValuePair("iva", LoginActivity.ivaana));

			// getting JSON string from URL
			json = null;
			// json is cleared first so a stale object from an earlier run is never parsed again.
			json = jParser.makeHttpRequest(MainScreenActivity.url_analisestotaisporpagamento, "GET", params);

			// Check your log cat for JSON reponse
			Log.d("Totais: ", json.toString());
			// saldo restarts at 0 for every run, so the total only covers rows from this reply.
			saldo = 0;
			try {
				// Checking for SUCCESS TAG
				success = 0;
				// If getInt throws, success stays at 0 from the line above. The catch below then
				// leaves Totais as it was, and onPostExecute shows the error toast.
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// totais found
					// Getting Array of Totais
					Totais = null;
					// A new list is built rather than cleared in place, so an adapter already
					// bound to the old list keeps its own rows until onPostExecute rebinds.
					Totais = new ArrayList<HashMap<String, String>>();
					jTotais = json.getJSONArray(TAG_TOTAIS);
					// looping through All Totais
					for (int i = 0; i < jTotais.length(); i++) {
						// Each element of the "totaldia" array must have qnt, des and val;
						// getString throws JSONException on a missing key, which stops the loop
						// and leaves the rows read so far in Totais.
						JSONObject c = jTotais.getJSONObject(i);

						// Storing each json item in variable
						String qnt = c.getString(TAG_QNT);
						String des = c.getString(TAG_DES);
						String val = c.getString(TAG_VAL);

						// A val that does not parse is left out of the total but is still added to
						// the list.
						try {
							saldo = saldo + Double.parseDouble(val);
						} catch (Exception e) {
						}
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_QNT, qnt);
						map.put(TAG_DES, des);
						map.put(TAG_VAL, val);
						// adding HashList to ArrayList
						Totais.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result string is unused; onPostExecute decides from success and Totais.
			return null;
		}

		/**
		 * DEPOIS DE COMPLETAR FECHA O TIMER E MOSTRA A LIST
		 * **/
		protected void onPostExecute(String file_url) {
			// fechar o dialog depois de carregar
			if(pDialog != null)
				pDialog.dismiss();
			// use runOnUiThread to change any UI from a non-UI thread
			if (isAdded() && (success == 1)){
				// isAdded guards getActivity, which is null once the fragment is detached.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						 /* Atualizando parsed JSON para a ListView*/
						ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais,
								R.layout.list_analises, new String[] {TAG_QNT,
										TAG_DES,TAG_VAL},
								new int[] {R.id.num, R.id.descricao,R.id.valor});
						// updating listview
						list.setAdapter(adapter);
						try {
							// Rounding to cents: 1234.567 times 100 rounds to 123457, and dividing
							// by 100 gives 1234.57.
							saldo = (double) Math.round(saldo * 100) / 100;
							Valor.setText(String.valueOf(saldo));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				});
			}else {
				// On failure the list is emptied and the total shows 0.0 before the fixed error
				// toast.
				list.setAdapter(null);
				try {
					saldo = 0;
					Valor.setText(String.valueOf(saldo));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				Toast.makeText(getActivity().getApplicationContext(),
						"Não Consegui Conectar ao Servidor / Informação Indisponivél.",
						Toast.LENGTH_LONG).show();}
		}
	}

	/**
	 * The SQL loader talks to the database directly through SqlConnectionClass. It writes the
	 * query into the static SqlConnectionClass.sqlquery, reads three columns aliased qnt, des and
	 * val, and fills the same Totais and saldo fields as the JSON task.
	 */
	class LoadTotaisSQL extends AsyncTask<String, String, String> {
		/**
		 * ANTES DE COMECAR MOSTRA 'CARREGANDO'
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This sets up the same shared dialog as LoadTotais. Cancelling it cancels this task,
			// so onPostExecute does not run.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			if(pDialog != null)
				pDialog.show();
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		/**
		 * Pega os totais por forma de pagamento
		 * */
		@Override
		protected String doInBackground(String... args) {
			// conn is declared outside the try so the finally block can close it on every path.
			Connection conn = null;
			try {
				// connectionClass must be set before execute; every caller in this class assigns a
				// new SqlConnectionClass right before starting the task.
				conn = connectionClass.CONN();
				// With no connection, only the message is set. No query runs, and Totais keeps
				// whatever value it had before.
				if (conn == null) {
					statusMessage = "Erro ao ligar ao server";
				} else {
					// Query data
					AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de)).getText().toString();
					AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate)).getText().toString();
					// The selection text is trimmed and stored. Its characters 2 to 3 become
					// numloja, which the store and seller queries use, so entries shorter than
					// four characters make substring throw.
					AnalisesActivity.loja = ((Spinner)view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
					//Numero da loja ou vendedor
					numloja= AnalisesActivity.loja.substring(2, 4).trim();
					//Zerar saldo
					saldo=0;
					// The query text and the result list are reset so that nothing from an earlier
					// run leaks into this one.
					SqlConnectionClass.sqlquery = "";
					Totais = null;
					// creating new ArrayList
					Totais = new ArrayList<HashMap<String, String>>();
					// The connector prefix chooses the SQL dialect. Within each dialect the
					// ivaana=="S" branch sums gross totals and the other sums net amounts. The
					// first two variants have no store filter; "L" entries filter by store and "V"
					// entries by seller through numloja.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
						if(LoginActivity.ivaana=="S"){
							if (AnalisesActivity.loja=="Todas"){
								// This counts rows per dad_tp1 and sums dad_tot, joined to pag for
								// the description, limited to the date range on DAD_DAT. Results
								// are ordered by the summed value, highest first.
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tp1 order by val DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tp1 order by val DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								// This is the same query plus dad_loj equal to numloja.
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_loj='"+ numloja+"' group by dad_tp1 order by val DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								// This is the same query plus dad_ven equal to numloja.
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_ven='"+ numloja+"' group by dad_tp1 order by val DESC";
							}
						} else {
							if (AnalisesActivity.loja=="Todas"){
								// The inner query groups by dad_tdc and dad_tp1 and signs each
								// group's dad_tti sum by DAD_TOT. The outer query adds the groups
								// per dad_tp1. Groups of 10 with a positive DAD_TOT and 4 with a
								// negative one give 10 - 4 = 6.
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_loj='"+ numloja+"' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_ven='"+ numloja+"' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
							}
						}
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						if(LoginActivity.ivaana=="S"){
							if (AnalisesActivity.loja=="Todas"){
								// This dialect casts the sum to DECIMAL(10,2) and also groups by
								// pag_dcr, since that column is selected.
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tp1,pag_dcr order by val DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tp1,pag_dcr order by val DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_loj='"+ numloja+"' group by dad_tp1,pag_dcr order by val DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_ven='"+ numloja+"' group by dad_tp1,pag_dcr order by val DESC";
							}
						} else {
							if (AnalisesActivity.loja=="Todas"){
								// The sign test here uses AVG(DAD_TOT)>0 inside CASE, in place of
								// the IF form above. The outer query orders by sum(val) and groups
								// by des as well as dad_tp1.
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_loj='"+ numloja+"' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+ AnalisesActivity.datainicio+"' and DAD_DAT<='"+ AnalisesActivity.datafim+"' and dad_ven='"+ numloja+"' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
							}
						}
					} else if (LoginActivity.dbconnector.startsWith("sage")) {
						// For this connector numloja is taken again with one more character,
						// positions 2 to 4. "L 101 ..." gives "101".
						numloja= AnalisesActivity.loja.substring(2, 5).trim();
						if(LoginActivity.ivaana=="S"){
							if (AnalisesActivity.loja=="Todas"){
								// des joins the first three characters of TransDocument, " - " and
								// the payment description. A row counts as negative unless
								// SignTaxReport is "+". Date style 112 turns CREATEDATE into
								// yyyymmdd text, matching the button format.
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"' and DefaultWarehouse='"+ numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"' and SalesmanID='"+ numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							}
						} else {
							if (AnalisesActivity.loja=="Todas"){
								// These are the same four variants, but they sum TotalNetAmount
								// instead of TotalAmount.
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"' and DefaultWarehouse='"+ numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+"' and SalesmanID='"+ numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
							}
						}
					} else if (LoginActivity.dbconnector.startsWith("phc")) {
						if(LoginActivity.ivaana=="S"){
							if (AnalisesActivity.loja=="Todas"){
								// This counts fno and sums etotal per tpdesc for td.tipodoc below
								// 4, with the same style-112 date comparison.
								SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"'  group by tpdesc order by val DESC,tpdesc DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' group by tpdesc order by val DESC,tpdesc DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								// Store code "1" also takes rows with armazem '0'; any other code
								// matches armazem exactly.
								if ("1".equals(numloja)) {
									SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' and (armazem='1' or armazem='0') group by tpdesc order by val DESC,tpdesc DESC";
								} else {SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' and armazem='"+ numloja+"' group by tpdesc order by val DESC,tpdesc DESC";}
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' and vendedor='"+ numloja+"' group by tpdesc order by val DESC,tpdesc DESC";
							}
						} else {
							if (AnalisesActivity.loja=="Todas"){
								// These net-amount variants sum ettiliq instead of etotal, and the
								// store and seller filters stay the same.
								SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td  where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' group by tpdesc order by val DESC,tpdesc DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' group by tpdesc order by val DESC,tpdesc DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								if ("1".equals(numloja)) {SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' and (armazem='1' or armazem='0') group by tpdesc order by val DESC,tpdesc DESC";
								} else {SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' and armazem='"+ numloja+"' group by tpdesc order by val DESC,tpdesc DESC";}
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+ AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+ AnalisesActivity.datafim+"' and vendedor='"+ numloja+"' group by tpdesc order by val DESC,tpdesc DESC";
							}
						}
					} else if(LoginActivity.dbconnector.startsWith("eticadata")) {
						if (LoginActivity.ivaana=="S"){
							if (AnalisesActivity.loja=="Todas"){
								// This counts and sums fltTotal times intsinal per
								// payment-condition description, and keeps only document types
								// with bitAfectaVolumeVnd=1. Only the two unfiltered variants are
								// built for this connector.
								SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='"+ AnalisesActivity.datainicio+"' and Mov_Venda_Cab.dtmdata<='"+ AnalisesActivity.datafim+"' group by Tbl_CondPagamento.strDescricao order by val DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='"+ AnalisesActivity.datainicio+"' and Mov_Venda_Cab.dtmdata<='"+ AnalisesActivity.datafim+"' group by Tbl_CondPagamento.strDescricao order by val DESC";
							}
						} else {
							if (AnalisesActivity.loja=="Todas"){
								// This net variant uses fltSubTotal in place of fltTotal.
								SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='"+ AnalisesActivity.datainicio+"' and Mov_Venda_Cab.dtmdata<='"+ AnalisesActivity.datafim+"' group by Tbl_CondPagamento.strDescricao order by val DESC";
							} else if (AnalisesActivity.loja=="Todos") {
								SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='"+ AnalisesActivity.datainicio+"' and Mov_Venda_Cab.dtmdata<='"+ AnalisesActivity.datafim+"' group by Tbl_CondPagamento.strDescricao order by val DESC";
							}
						}
					}

					// The final query text is logged before it is prepared.
					Log.e("Query", SqlConnectionClass.sqlquery);
					ps = null;
					// The statement is built from the concatenated text with no bound parameters,
					// so the dates and numloja are part of the SQL string itself.
					ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
					rs=null;
					rs = ps.executeQuery();
					// Each result row becomes one map keyed by the TAG constants. The column
					// aliases qnt, des and val are required in every query above.
					while (rs.next()) {
						// Storing each row item in variable
						String qnt = rs.getString("qnt");
						String des = rs.getString("des");
						String val = rs.getString("val");
						// A null or unparsable val is left out of saldo but still shown in the
						// list.
						try {
							saldo = saldo + Double.parseDouble(val);
						} catch (Exception e) {
						}
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_QNT, qnt);
						map.put(TAG_DES, des);
						map.put(TAG_VAL, val);
						// adding HashList to ArrayList
						Totais.add(map);
					}
						// An empty result keeps an empty, non-null Totais, so onPostExecute binds
						// an empty list. The message is only logged, not shown.
						size = Totais.size();
						if (size == 0) {
							statusMessage = "Sem dados a apresentar.";
						}
					Log.e("Estado", statusMessage);
					// These closes cover the normal path, and the finally block repeats them;
					// closing an already closed JDBC resource has no effect.
					if (rs != null)
						rs.close();
					if (ps != null)
						ps.close();
					if (conn != null)
						conn.close();
				}
			} catch (Exception e) {
				// Any failure, such as a connection, SQL or substring error, nulls Totais. That
				// makes onPostExecute clear the list and show this message.
				statusMessage = "Não consegui connectar ao Servidor";
				Totais = null;
			} finally {
				// Each close has its own try so that one failing close does not skip the others.
				try { if (rs != null) rs.close(); } catch (Exception e) { }
				try { if (ps != null) ps.close(); } catch (Exception e) { }
				try { if (conn != null) conn.close(); } catch (Exception e) { }
			}
		// The returned message is not read by onPostExecute, which uses the statusMessage field
		// directly.
		return statusMessage;
	}

		/**
		 * DEPOIS DE COMPLETAR FECHA O TIMER E MOSTRA A LIST
		 * **/
		protected void onPostExecute(String file_url) {
			// fechar o dialog depois de carregar
			if(pDialog != null)
				pDialog.dismiss();
			// If the fragment has detached, the early return avoids touching its activity or
			// views.
			if (getActivity() == null)
				return;
			// use runOnUiThread to change any UI from a non-UI thread
			if (Totais != null){
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						/**
						 * Atualizando os totais para a ListView
						 * */
						ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais,
								R.layout.list_analises, new String[] {TAG_QNT,
										TAG_DES,TAG_VAL},
								new int[] {R.id.num, R.id.descricao,R.id.valor});
						// updating listview
						list.setAdapter(adapter);
						try {
							// The total is rounded to cents the same way as in LoadTotais, for
							// example 99.995 times 100 rounds to 10000, which gives 100.0.
							saldo = (double) Math.round(saldo * 100) / 100;
							Valor.setText(String.valueOf(saldo));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				});
			}else {
				// A null Totais, set by an exception or left over from a failed run, clears the
				// list and shows 0.0.
				list.setAdapter(null);
				try {
					saldo = 0;
					Valor.setText(String.valueOf(saldo));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// The toast shows the message set in doInBackground, so the user sees whether the
				// connection or the query failed.
				Toast.makeText(getActivity().getApplicationContext(),
						statusMessage,
						Toast.LENGTH_LONG).show();}
		}
	}
}
