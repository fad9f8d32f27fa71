/*
 * Shows a list of entities with the summed pending amount for each one, plus an overall total,
 * under a header labelled as a supplier column. When LoginActivity.dboffline starts with "1", the
 * rows and total are read at once from the local DatabaseHandler. Otherwise LoadTotaisSQL queries
 * a SQL server in the background, fills the shared Totais list and saldo sum, and binds them in
 * onPostExecute. Tapping the header columns re-sorts the rows in place, and tapping a row opens
 * PendentesporFornecedorActivity for that entity. LoadTotais offers the same flow over an HTTP
 * JSON reply.
 */
package com.daldadex.comgestonline;

import android.app.DatePickerDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

public class AnalisesFragmentTab6 extends ListFragment {

	/**
	 * Keys shared by every row map, by the adapter's from-array and by the JSON items: TAG_QNT
	 * holds the entity number, TAG_DES its name and TAG_VAL the pending amount, all as text.
	 */
	private static final String TAG_QNT = "num";
	private static final String TAG_DES = "descricao";
	private static final String TAG_VAL = "valor";

	/**
	 * Read only by LoadTotais, to find the status flag and the row array in the JSON reply.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_TOTAIS = "totaldia";
	/**
	 * Written by the background tasks and read in onPostExecute; 1 means at least one SQL row was
	 * read, or the JSON reply reported success.
	 */
	int success = 0;
	String message = "";

	JSONObject json = null;
	JSONArray jTotais = null;
	JSONParser jParser = new JSONParser();
	/**
	 * Totais holds the rows of the last server load. In online mode the header taps point penlist
	 * at Totais, so sorting reorders Totais itself; in offline mode penlist holds the local
	 * database rows.
	 */
	ArrayList<HashMap<String, String>> Totais;
	ArrayList<HashMap<String, String>> penlist;
	/**
	 * Running sum of pending values built in doInBackground, then rounded to two decimals in
	 * onPostExecute before it is shown in Valor.
	 */
	double saldo;
	View view;
	TextView Valor;
	private ProgressDialog pDialog;
	ListView list;
	TextView tEnt, tNomeent, tValor;
	Button btnde, btnate;
	LinearLayout ltotal;

	/**
	 * ps and rs are fields so that the finally block in LoadTotaisSQL can close whichever of them
	 * was opened.
	 */
	SqlConnectionClass connectionClass;
	PreparedStatement ps;
	ResultSet rs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the loaded lists across activity recreation such as
		// rotation.
		setRetainInstance(true);
		// permitAll lifts the StrictMode thread checks, so disk work done on the main thread, such
		// as the local database reads in onViewCreated, is not penalised.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.analises_tab5_layout, container, false);
		btnde = (Button) view.findViewById(R.id.btn_de);
		btnate = (Button) view.findViewById(R.id.btn_ate);
		Valor = (TextView) view.findViewById(R.id.tt3);
		tEnt = (TextView) view.findViewById(R.id.t2);
		tValor = (TextView) view.findViewById(R.id.t3);
		tNomeent = (TextView) view.findViewById(R.id.t2);
		ltotal = (LinearLayout) view.findViewById(R.id.ttotal);
		// The total bar starts hidden; only the offline branch makes it visible, and only when the
		// total query returns a row.
		ltotal.setVisibility(View.GONE);
		btnde.setVisibility(View.GONE);
		btnate.setVisibility(View.GONE);
		tNomeent.setText(" Fornecedor");

		// android.R.id.list is the id ListFragment uses for its list, so this field and
		// getListView() in onViewCreated refer to the same widget.
		list = (ListView) view.findViewById(android.R.id.list);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tEnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In online mode penlist is aimed at Totais so that the sort works on the server
				// rows; in offline mode penlist already holds the rows read in onViewCreated.
				if (LoginActivity.dboffline.startsWith("0")){
					penlist= null;
					penlist=Totais;	
				}	
				// sort ascending by entity number
				Collections.sort(penlist, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						HashMap<String, String> m1 = (HashMap<String, String>) o1;
						HashMap<String, String> m2 = (HashMap<String, String>) o2;
						// Numbers are parsed as doubles, so "9" sorts before "10", where string
						// order would put "10" first; a value that does not parse throws and stops
						// the sort.
						Double vali1 = Double.valueOf(m1.get(TAG_QNT));
						Double vali2 = Double.valueOf(m2.get(TAG_QNT));
						return (vali1.compareTo(vali2));
					}
				});
				// A new adapter is bound because the list was reordered in place, which redraws
				// the rows in the new order.
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
						penlist, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES,
						TAG_VAL }, new int[] { R.id.num, R.id.descricao,R.id.valor });
				list.setAdapter(adapter);

			}
		});
		tValor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginActivity.dboffline.startsWith("0")){
					penlist= null;
					penlist=Totais;	
				}	
				// sort descending by value
				Collections.sort(penlist, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						HashMap<String, String> m1 = (HashMap<String, String>) o1;
						HashMap<String, String> m2 = (HashMap<String, String>) o2;
						Double vali1 = Double.valueOf(m1.get(TAG_VAL));
						Double vali2 = Double.valueOf(m2.get(TAG_VAL));
						// Comparing vali2 to vali1 gives descending order: values 5.5 and 12 sort
						// as 12 first, then 5.5.
						return (vali2.compareTo(vali1));
					}
				});
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
						penlist, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES,
						TAG_VAL }, new int[] { R.id.num, R.id.descricao,R.id.valor });
				list.setAdapter(adapter);

			}
		});
		// Both picker buttons are hidden in onCreateView, so these listeners only fire if the
		// buttons are made visible.
		btnde.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();

			}
		});
		btnate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker();

			}
		});

		final ListView lv = getListView();

		lv.setFastScrollEnabled(true);
		lv.setDrawSelectorOnTop(true);
		// The entity number is read from the row's R.id.num view rather than from the position, so
		// it matches the row shown after any sort.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getting values from selected ListItem
				String pid = ((TextView) view.findViewById(R.id.num))
						.getText().toString();
				// starting new activity and expecting some response back
				Intent in = new Intent(getActivity().getApplicationContext(),
						PendentesporFornecedorActivity.class);
				in.putExtra("pid", pid);
				// Opens the detail screen with request code 100, passing the entity number as the
				// "pid" extra.
				startActivityForResult(in, 100);
			}
		});
		// The offline branch runs synchronously on the UI thread. Each query is handed over
		// through the static DatabaseHandler.myquery field, which is set just before the matching
		// read call.
		if (LoginActivity.dboffline.startsWith("1")) {

			DatabaseHandler db = new DatabaseHandler(getActivity());
			// Groups local pending rows of type 'F' for the current dbprofile by entity, summing
			// penpend. The aliases num, descricao and valor match the TAG keys, so the rows fit
			// the adapter unchanged.
			DatabaseHandler.myquery = "SELECT  tabpen.penent AS num,tabfor.name AS descricao, sum(tabpen.penpend) as valor FROM tabpen,tabfor WHERE tabpen.penent=tabfor.pidfor and tabpen.dbprofile=tabfor.dbprofile and tabpen.pentent LIKE 'F' and tabpen.dbprofile LIKE '"
					+ LoginActivity.dbprofile
					+ "' group by tabpen.penent order by tabfor.name ";
			penlist = null;
			penlist = db.getTotaisPendentes();
			// An empty result leaves the list with no adapter.
			if (penlist.size() != 0) {
				// Updating local data into ListView
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
						penlist, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES,
						TAG_VAL }, new int[] { R.id.num, R.id.descricao,R.id.valor });
				list.setAdapter(adapter);
			}

			// Second query: one overall sum of all pending 'F' rows for the profile, shown in the
			// total bar.
			DatabaseHandler.myquery = "SELECT  sum(tabpen.penpend) as valor FROM tabpen Where tabpen.pentent LIKE 'F' and dbprofile LIKE '"
					+ LoginActivity.dbprofile + "'";
			HashMap<String, String> penetntot = db.getTotalPendentes();
			if (penetntot.size() != 0) {
				ltotal.setVisibility(View.VISIBLE);
				try {
					Valor.setText(penetntot.get("valor"));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}

		} else {
			new LoadTotaisSQL().execute();
		}
	}

	/**
	 * Seeds the date dialog with today's date; MONTH is zero-based, as Calendar returns it.
	 */
	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		/**
		 * Set Up Current Date Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		/**
		 * Set Call back to capture selected date
		 */
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");
	}

	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1: day 5, monthOfYear 2 and year Y give
			// "5-3-Y".
			btnde.setText(String.valueOf(dayOfMonth) + "-"
					+ String.valueOf(monthOfYear + 1) + "-"
					+ String.valueOf(year));
		}
	};

	private void showTimePicker() {
		TimePickerFragment time = new TimePickerFragment();
		/**
		 * Set Up Initial Time Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// The hour is fixed at 11; only the minute comes from the current time.
		args.putInt("hour", 11);
		args.putInt("minute", calender.get(Calendar.MINUTE));
		time.setArguments(args);
		/**
		 * Set Call back to capture selected time
		 */
		time.setCallBack(ontime);
		time.show(getFragmentManager(), "Time Picker");
	}

	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Fields are not zero-padded: hour 11 and minute 5 give "11:5".
			btnate.setText(String.valueOf(hourOfDay) + ":"
					+ String.valueOf(minute));
		}
	};

	class LoadTotaisSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog cancels the task; a cancelled AsyncTask skips onPostExecute,
			// and the dialog closes itself on cancel.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			if (pDialog != null) {
				pDialog.show();
			}
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		/**
		 * getting All Totais from the SQL server
		 * */
		protected String doInBackground(String... args) {
			// Shared state is reset first, so a failed run cannot show the success flag or the sum
			// of an earlier run.
			success = 0;
			saldo = 0;
			connectionClass = new SqlConnectionClass();
			Connection con = connectionClass.CONN();
			Totais = null;
			// Rows are gathered in the local linhas list and only assigned to Totais at the end,
			// after the finally block.
			Totais = new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String>> linhas = new ArrayList<HashMap<String, String>>();
			try {
				// With no connection, success stays 0, so onPostExecute clears the list and shows
				// the failure toast.
				if (con == null) {
					message = "Erro ao ligar ao SQL server";
				} else {
					// The query is chosen by the connector prefix. Every variant returns the
					// columns DAD_ENT, FOR_NOM and DAD_PEN, which the loop below reads.
					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql"))
					{
						SqlConnectionClass.sqlquery = "SELECT DAD_ENT,FOR_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,tfo WHERE DAD_ENT=FOR_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='C') group by DAD_ENT order by DAD_ENT" ;
					}else
					if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						// This variant uses SUBSTRING and also groups by FOR_NOM, since some SQL
						// dialects require every column that is not aggregated to appear in GROUP
						// BY.
						SqlConnectionClass.sqlquery = "SELECT DAD_ENT,FOR_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,tfo WHERE DAD_ENT=FOR_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='C') group by DAD_ENT,TFO.FOR_NOM order by DAD_ENT";
					} else
					if (LoginActivity.dbconnector.startsWith("sage")) {
						// The summed pending amount is multiplied by -1, which flips its sign.
						SqlConnectionClass.sqlquery = "SELECT SupplierLedgerAccount.PartyID AS DAD_ENT,Customer.OrganizationName AS FOR_NOM,SUM(ROUND(TotalPendingAmount,2))*(-1) AS DAD_PEN FROM SupplierLedgerAccount,Customer " +
								"WHERE SupplierLedgerAccount.PartyID=Customer.PartyID and TotalPendingAmount<>0 group by SupplierLedgerAccount.PartyId,Customer.OrganizationName order by SupplierLedgerAccount.PartyID";
					} else
					if (LoginActivity.dbconnector.startsWith("phc")) {
						SqlConnectionClass.sqlquery = "SELECT fc.no AS DAD_ENT,fl.nome as FOR_NOM,Cast(SUM(ROUND((ecred-edeb)-(ecredf-edebf),2)) AS DECIMAL(15,2)) AS DAD_PEN FROM fc,fo,fl Where fc.no=fl.no and fc.fcstamp=fo.fostamp and ROUND((ecred-edeb)-(ecredf-edebf),2)<>0 and edeb>=0 and ecred>=0 and recibado=0 group by fc.no,fl.nome order by fc.no DESC" ;
					}
					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					rs = ps.executeQuery();
					// US symbols force '.' as the decimal separator whatever the device locale, so
					// the sort comparators can parse the values back. At most two decimals are
					// kept with no trailing zeros: 1234.567 becomes "1234.57" and 10.0 becomes
					// "10".
					DecimalFormat df = new DecimalFormat("#######.##", DecimalFormatSymbols.getInstance(Locale.US));
					while (rs.next()) {
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put(TAG_QNT, rs.getString("DAD_ENT"));
						map.put(TAG_DES, rs.getString("FOR_NOM"));
						// A null or unparsable DAD_PEN throws here and jumps to the outer catch,
						// which ends the whole load.
						map.put(TAG_VAL, df.format(Double.parseDouble(rs.getString("DAD_PEN"))));
						// saldo adds up the raw, unrounded value; rounding is done once, on the
						// final sum, in onPostExecute.
						String des = rs.getString("DAD_PEN");
						// adding HashList to ArrayList
						linhas.add(map);
						// success becomes 1 only once a row is read, so an empty result also ends
						// in the failure toast.
						success = 1;
						try {
							saldo = saldo
									+ Double.parseDouble(des);
						} catch (Exception e) {
						}
					}
					// The finally block closes these again; closing a JDBC object a second time
					// has no effect.
					rs.close();
					ps.close();
					con.close();
					message = "Dados Atualizados";
				}
			} catch (Exception ex) {
				// After any SQL or parse error, success is 0. Rows already read are still assigned
				// to Totais, but they are not shown.
				success = 0;
				message = "Não foram devolvidos resultados";
			} finally {
				try {
					if (rs != null) rs.close();
				} catch (Exception e) {
				}
				try {
					if (ps != null) ps.close();
				} catch (Exception e) {
				}
				try {
					if (con != null) con.close();
				} catch (Exception e) {
				}
			}
			Totais = linhas;
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// getActivity() is null once the fragment is detached, so UI updates stop here when it
			// is no longer added.
			if (!isAdded())
				return;
			// updating UI from Background Thread
			if (success == 1) {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the block at
				// once.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {

						/**
						 * Updating SQL data into ListView
						 * */
						ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
								Totais, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES,
								TAG_VAL }, new int[] { R.id.num, R.id.descricao,R.id.valor });
						// updating listview
						list.setAdapter(adapter);
						try {
							// Rounds to two decimals: 1234.5678 becomes 123456.78, rounds to
							// 123457, and divides back to 1234.57.
							long teste = Math.round(saldo * 100);
							saldo = (double) teste / 100;
							Valor.setText(String.valueOf(saldo));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

					}
				});
			} else {
				// On failure the list is cleared, the total shows 0.0 and a toast reports that the
				// data is unavailable.
				list.setAdapter(null);
				try {
					saldo = 0;
					Valor.setText(String.valueOf(saldo));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				Toast toast = Toast
						.makeText(
								getActivity().getApplicationContext(),
								"Não Consegui Conectar ao Servidor / Informação Indisponivél.",
								Toast.LENGTH_LONG);
				toast.show();
			}
		}

	}
	/**
	 * Same flow as LoadTotaisSQL, but the rows come from a JSON reply to a GET request that
	 * carries the login fields as parameters.
	 */
	class LoadTotais extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			if (pDialog != null) {
				pDialog.show();
			}
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		/**
		 * getting All Totais from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			params.add(new BasicNameValuePair("iva", LoginActivity.ivaana));

			// getting JSON string from URL
			json = null;
			json = jParser.makeHttpRequest(MainScreenActivity.url_analisespendentesfornecedores, "GET",
					params);

			// Check your log cat for JSON response
			Log.d("Totais: ", json.toString());
			saldo = 0;
			try {
				// Checking for SUCCESS TAG
				success = 0;
				// Rows are parsed only when the reply's success field is 1; a missing key throws
				// JSONException, which is caught and leaves success at 0.
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of Totais
					Totais = null;
					Totais = new ArrayList<HashMap<String, String>>();
					jTotais = json.getJSONArray(TAG_TOTAIS);

					// looping through all Totais
					for (int i = 0; i < jTotais.length(); i++) {
						// Each item must have num, descricao and valor. Values are kept exactly as
						// the server sent them, whereas the SQL path reformats them with
						// DecimalFormat.
						JSONObject c = jTotais.getJSONObject(i);

						// Storing each json item in variable
						String num = c.getString(TAG_QNT);
						String descricao = c.getString(TAG_DES);
						String valor = c.getString(TAG_VAL);
						try {
							saldo = saldo
									+ Double.parseDouble(valor);
						} catch (Exception e) {
						}
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_QNT, num);
						map.put(TAG_DES, descricao);
						map.put(TAG_VAL, valor);

						// adding HashList to ArrayList
						Totais.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// updating UI from Background Thread
			if (isAdded() && success == 1) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {

						/**
						 * Updating parsed JSON data into ListView
						 * */
						ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
								Totais, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES,
								TAG_VAL }, new int[] { R.id.num, R.id.descricao,R.id.valor });
						// updating listview
						list.setAdapter(adapter);
						try {
							long teste = Math.round(saldo * 100);
							saldo = (double) teste / 100;
							Valor.setText(String.valueOf(saldo));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

					}
				});
			} else {
				list.setAdapter(null);
				try {
					saldo = 0;
					Valor.setText(String.valueOf(saldo));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				Toast toast = Toast
						.makeText(
								getActivity().getApplicationContext(),
								"Não Consegui Conectar ao Servidor / Informação Indisponivél.",
								Toast.LENGTH_LONG);
				toast.show();
			}
		}

	}
}
