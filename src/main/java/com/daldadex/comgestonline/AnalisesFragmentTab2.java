/*
 * Shows per-product sales totals for a date range and a selected spinner entry, as a list of
 * quantity, description and value rows plus a grand total. Picking a date or a spinner entry
 * writes the choice into AnalisesActivity's shared static fields and starts LoadTotaisSQL. That
 * task builds a connector-specific SQL text, runs it over JDBC in the background, and fills the
 * Totais list and the running total saldo. LoadTotais fills the same fields from an HTTP request
 * that returns JSON. Each task's onPostExecute either binds Totais to a ListAdapter2Cor and writes
 * the rounded saldo, or clears the list and shows a toast. Tapping the quantity or value header
 * sorts Totais in place and binds it again.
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
 * The UI callbacks and the background tasks share these fields. The tasks write Totais, saldo,
 * success and message, and the click handlers and onPostExecute methods read them.
 */
public class AnalisesFragmentTab2 extends Fragment {

	/**
	 * These keys are used three ways: as the JSON field names in LoadTotais, as the HashMap keys
	 * of each row, and as the from-columns handed to ListAdapter2Cor. All three uses must stay in
	 * step.
	 */
	private static final String TAG_QNT = "qnt";
	private static final String TAG_VAL = "val";
	private static final String TAG_DES = "des";
	/**
	 * Name of the JSON array that LoadTotais reads its rows from.
	 */
	private static final String TAG_TOTAIS = "totaldia";
	/**
	 * Holds one map per row, with the qnt, des and val keys, all as strings. Null means no
	 * successful load. In that state the header clicks do nothing and LoadTotaisSQL.onPostExecute
	 * shows the toast.
	 */
	ArrayList<HashMap<String, String>> Totais;
	JSONArray jTotais = null;
	JSONParser jParser = new JSONParser();
	JSONObject json;
	View view;
	ListView list;
	Button btnde,btnate;
	Spinner spinnerloja;
	/**
	 * Sum of the parsed val column of the current load. It is reset to 0 before each parse and
	 * rounded to two decimals only when shown.
	 */
	double saldo;
	TextView Valor, Iva, tQnt, tValor;
	private ProgressDialog pDialog;
    /**
     * The statement and result set are fields so the catch block in LoadTotaisSQL.doInBackground
     * can close whatever was opened before a failure.
     */
    ResultSet rs = null;
    PreparedStatement ps = null;
    /**
     * Status text returned by LoadTotaisSQL and shown as a toast when Totais is null.
     */
    String message = "";
    /**
     * Code cut from the spinner label and compared against the filter column of the chosen query
     * branch.
     */
    String numloja = "";
    /**
     * success holds the JSON success flag of the last LoadTotais run. Only the value 1 lets its
     * onPostExecute show the rows.
     */
    int success = 0,size=0;

    /**
     * Replaced with a new instance before every LoadTotaisSQL run. The task writes the query text
     * into its sqlquery field and opens the connection through CONN().
     */
    SqlConnectionClass connectionClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Keeps the same fragment instance across configuration changes, so Totais, saldo and the
		 // other fields survive a rotation instead of being rebuilt.
		 setRetainInstance(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the view field because both background tasks look up the
		// date buttons and the spinner through it.
		view = inflater.inflate(R.layout.analises_tab2_layout, container,
				false);
		btnde = (Button) view.findViewById(R.id.btn_de);
		btnate = (Button) view.findViewById(R.id.btn_ate);
		spinnerloja = (Spinner) view.findViewById(R.id.spn_loja);
		list = (ListView) view.findViewById(R.id.list);

		Valor = (TextView) view.findViewById(R.id.tt3);
		tQnt = (TextView) view.findViewById(R.id.t1);
		tValor = (TextView) view.findViewById(R.id.t3);

		// The buttons start with the shared date range. The tasks read these button texts back, so
		// the button text is the source of the dates used in the query.
		btnde.setText(AnalisesActivity.datainicio);
		btnate.setText(AnalisesActivity.datafim);

		// Spinner entries come from MainScreenActivity.ArrayLojas. Their labels drive the query:
		// the first character selects the filter column, and the characters from index 2 give
		// numloja.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner, MainScreenActivity.ArrayLojas);
		spinnerloja.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The header label follows LoginActivity.ivaana: C/Iva for the "S" case, S/Iva otherwise.
		// The same flag chooses between the tax-including and tax-excluding queries.
		Iva = (TextView) view.findViewById(R.id.tt1);

		if (LoginActivity.ivaana == "S") {
			Iva.setText("C/Iva");
		} else {
			Iva.setText("S/Iva");
		}

		tQnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// There is nothing to sort before a load has produced rows, or after a failed
				// LoadTotaisSQL run has set Totais back to null.
				if (Totais == null) {
					return;
				}
				// Sorts Totais in place, highest quantity first; comparing b with a reverses the
				// natural order. Values are compared as numbers, so "10" comes before "2". A null
				// or non-numeric qnt makes Double.valueOf throw.
				Collections.sort(Totais, new Comparator() {
					public int compare(Object a, Object b) {
						HashMap<String, String> valA = (HashMap<String, String>) a;
						HashMap<String, String> valB = (HashMap<String, String>) b;
						return Double.valueOf(valB.get("qnt")).compareTo(
								Double.valueOf(valA.get("qnt")));
					}
				});
				// A new adapter is built to show the reordered rows. Totais itself was reordered,
				// so later rebinds keep this order until the next load replaces the list.
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
						Totais, R.layout.list_analises, new String[] { TAG_QNT,
								TAG_DES, TAG_VAL }, new int[] { R.id.num,
								R.id.descricao, R.id.valor });
				list.setAdapter(adapter);
			}
		});

		tValor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Totais == null) {
					return;
				}
				// Same as the quantity sort but on val, largest value first, so negative totals
				// end up last.
				Collections.sort(Totais, new Comparator() {
					public int compare(Object a, Object b) {
						HashMap<String, String> valA = (HashMap<String, String>) a;
						HashMap<String, String> valB = (HashMap<String, String>) b;
						return Double.valueOf(valB.get("val")).compareTo(
								Double.valueOf(valA.get("val")));
					}
				});
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
						Totais, R.layout.list_analises, new String[] { TAG_QNT,
								TAG_DES, TAG_VAL }, new int[] { R.id.num,
								R.id.descricao, R.id.valor });
				list.setAdapter(adapter);
			}
		});
		
		// Each date button opens a picker whose callback stores the new date and starts a reload.
		btnde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDatePickerDe();
			}
		});

		btnate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDatePickerAte();

			}
		});

		// Any selection starts a reload with a fresh SqlConnectionClass. The task reads the
		// selected label itself, so position and id are not used here.
		spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (LoginActivity.dboffline.startsWith("1")) {
					connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
				} else {
					connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
				}
			}

			@Override
			public void onNothingSelected(
					AdapterView<?> parent) {

			}
		});
	}
	
	private void showDatePickerDe() {
		DatePickerFragment date = new DatePickerFragment();
		/**
		 * Start the dialog at the saved start date (yyyyMMdd)
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// datainicio must have at least 8 characters of digits, or substring or parseInt throws
		// here before the dialog opens.
		args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4)));
		// The month is 1-based in the text but 0-based in DatePicker, so "12" becomes 11.
		args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4, 6))-1);
		args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8)));
		date.setArguments(args);
		/**
		 * Set Call back to capture selected date
		 */
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");
	}
	
	private void showDatePickerAte() {
		DatePickerFragment date = new DatePickerFragment();
		/**
		 * Start the dialog at the saved end date (yyyyMMdd)
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// Same parsing as showDatePickerDe, applied to datafim. The result goes to ondate2, so the
		// end date is the one updated.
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
	
	/**
	 * Turns the picked date back into yyyyMMdd text, the format the pickers and the queries read.
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is 0-based, so it is shifted by one and padded below 9: 8 gives "09" and
			// 9 gives "10". Days below 10 are padded the same way, so 5 gives "05".
			String data = "" + year + ""
					+ (monthOfYear < 9 ? "0" + (monthOfYear + 1) : (monthOfYear + 1))+""
					+ (dayOfMonth < 10 ? "0" + (dayOfMonth) : (dayOfMonth));
			btnde.setText(data);
			// The shared start date is copied from the button text so both hold the same value.
			// The reload reads the button again in doInBackground.
			AnalisesActivity.datainicio=btnde.getText().toString();
			// A fresh SqlConnectionClass for each run, as in the spinner listener.
			connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();
		}
	};
	
	/**
	 * Mirror of ondate for the end date: it writes btnate and datafim, then reloads.
	 */
	DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String data = "" + year + ""
					+ (monthOfYear < 9 ? "0" + (monthOfYear + 1) : (monthOfYear + 1))+""
					+ (dayOfMonth < 10 ? "0" + (dayOfMonth) : (dayOfMonth));
			btnate.setText(data);
			AnalisesActivity.datafim=btnate.getText().toString();
			connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();

		}
	};
	
	/**
	 * The picker starts at hour 11 and the current minute, and the picked time goes to ontime.
	 */
	private void showTimePicker() {
		TimePickerFragment date = new TimePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("hour", 11);
		args.putInt("minute", calender.get(Calendar.MINUTE));
		date.setArguments(args);
		/**
		 * Set Call back to capture selected time
		 */
		date.setCallBack(ontime);
		date.show(getFragmentManager(), "Time Picker");
	}

	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Writes hour and minute into the end-date button without padding, so 9 and 5 give
			// "9:5".
			btnate.setText(String.valueOf(hour) + ":" + String.valueOf(minute));
		}
	};

	/**
	 * Loads the same rows through an HTTP GET that returns JSON instead of over JDBC. Its outcome
	 * is signalled through the success field rather than through Totais being null.
	 */
	class LoadTotais extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog goes into the shared pDialog field, so onPostExecute dismisses
			// whichever dialog the latest task created.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");

			if (pDialog != null) {
				pDialog.show();
			}
			// Cancelling the dialog cancels the task with interruption. Per the AsyncTask
			// contract, onPostExecute then does not run, and the list keeps its old content.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface arg0) {
		        	LoadTotais.this.cancel(true);
		        }
		});

		}

		protected String doInBackground(String... args) {
			// The range and loja are read again from the widgets at run time and written back to
			// AnalisesActivity, so the shared fields match what the request sends.
			AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de))
					.getText().toString();
			AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate))
					.getText().toString();
			AnalisesActivity.loja = ((Spinner) view.findViewById(R.id.spn_loja))
					.getSelectedItem().toString().trim();

			// The request carries the range, the trimmed spinner label, the login's company and
			// database settings, and the IVA flag, handed to jParser with GET.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
            params.add(new BasicNameValuePair("datainicio", AnalisesActivity.datainicio));
			params.add(new BasicNameValuePair("datafim", AnalisesActivity.datafim));
			params.add(new BasicNameValuePair("loja", AnalisesActivity.loja));
			
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			params.add(new BasicNameValuePair("iva", LoginActivity.ivaana));
			// getting JSON Object
			json = null;
			// The response comes from MainScreenActivity.url_analisesvendasporproduto. It is
			// expected to hold success and a totaldia array of objects with qnt, des and val.
			json = jParser.makeHttpRequest(MainScreenActivity.url_analisesvendasporproduto,"GET", params);

			// check log cat for response
			Log.d("Totais: ", json.toString());
			Log.d("Totais: ", AnalisesActivity.loja);
			
			// saldo restarts at 0 so each run totals only its own rows.
			saldo=0;
			try {
				// Checking for SUCCESS TAG
				success = 0;
				// A missing success key throws JSONException. That exception is caught below with
				// success still 0, so onPostExecute shows the toast.
				success = json.getInt("success");
				if (success == 1) {
					// Totais is replaced only when success is 1. Otherwise the previous rows stay
					// in memory, but onPostExecute checks success and clears the list.
					Totais = null;
					Totais = new ArrayList<HashMap<String, String>>();
					// Getting totals as JSONArray
					jTotais = json.getJSONArray(TAG_TOTAIS);
					for (int i = 0; i < jTotais.length(); i++) {
						JSONObject c = jTotais.getJSONObject(i);

						// Storing each json item in variable
						String qnt = c.getString(TAG_QNT);
						String des = c.getString(TAG_DES);
						String val = c.getString(TAG_VAL);

						// A val that does not parse is kept in the row but left out of saldo. For
						// example, vals "10.5", "x" and "2" give a saldo of 12.5.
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

			// The result string is not used; onPostExecute reads Totais, success and saldo from
			// the fields.
			return null;

		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// isAdded guards against a fragment that was detached while the request ran, in which
			// case getActivity would return null.
			if (isAdded() && success == 1) {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable
				// at once.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						ListAdapter2Cor adapter = new ListAdapter2Cor(
								getActivity(), Totais,
								R.layout.list_analises, new String[] { TAG_QNT,
										TAG_DES, TAG_VAL }, new int[] { R.id.num,
										R.id.descricao, R.id.valor });
						// updating listview
						list.setAdapter(adapter);
						try {
							// Rounds to two decimals for display. For example, 12.346 becomes
							// Math.round(1234.6) = 1235, shown as 12.35.
							saldo=(double) Math.round(saldo*100)/100;
							Valor.setText(String.valueOf(saldo));

						} catch (NullPointerException ex) {
							ex.printStackTrace();
						}
					}
				});
			} else {
				// The failure path clears the list and the total before the toast, so no earlier
				// figures stay on screen.
				list.setAdapter(null);
				try {
					saldo=0;
					Valor.setText(String.valueOf(saldo));
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}

				Toast.makeText(
						getActivity().getApplicationContext(),
						"Não Consegui Conectar ao Servidor / Informação Indisponivél.",
						Toast.LENGTH_LONG).show();
			}
		}

	}
	
	/**
	 * Runs the totals query directly over JDBC through SqlConnectionClass. It returns message, which
	 * holds the status text used when nothing can be shown.
	 */
	class LoadTotaisSQL extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same progress-dialog setup as LoadTotais, sharing the pDialog field with it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");

			if (pDialog != null) {
				pDialog.show();
			}
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface arg0) {
		        	// Cancelling skips onPostExecute, so the list and total keep whatever the
		        	// previous run left.
		        	LoadTotaisSQL.this.cancel(true);
		        }
		});

		}

		protected String doInBackground(String... args) {
			// Declared outside the try so the catch block can close it.
			Connection con = null;
			try {
				// A null connection means the connection could not be opened. Only message is set in
				// that case, and no query is run.
				con = connectionClass.CONN();
				if (con == null) {
					message = "Erro ao ligar ao server";
				} else {
					// The range and label are read from the widgets on each run, as in LoadTotais,
					// so a date picked just before the run is used.
					AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de))
							.getText().toString();
					AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate))
							.getText().toString();
					AnalisesActivity.loja = ((Spinner) view.findViewById(R.id.spn_loja))
							.getSelectedItem().toString().trim();
					// The code is the two characters at index 2 and 3 of the spinner label,
					// trimmed. A label shorter than 4 characters makes substring throw, and that
					// ends up as the generic failure message.
					numloja = AnalisesActivity.loja.substring(2, 4).trim();
					
					saldo=0;
					connectionClass.sqlquery="";
					Totais = null;
					// From here on Totais is non-null unless the query fails, so onPostExecute shows the list, possibly
					// empty, instead of the toast with message. Resetting saldo and the query text keeps
					// anything from a previous run from being reused.
					Totais = new ArrayList<HashMap<String, String>>();

					// The branch is chosen by the prefix of LoginActivity.dbconnector. Each branch
					// writes a query whose columns are aliased qnt, des and val, the names the
					// read loop below expects. Inside each branch, ivaana picks tax-including or
					// tax-excluding values, and the loja label picks the filter.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {

							if (LoginActivity.ivaana == "S") {
								if (AnalisesActivity.loja == "Todas") {
									// The inner query totals quantity and value per document type
									// and article. Rows whose tdc_stk is not 'S' are negated so
									// they subtract, and the outer query adds these per article
									// and description, highest quantity first. With tdc_iva=1,
									// lin_tot is taken as it is; otherwise it is multiplied by
									// 1+lin_iva/100, so 100 at 23 becomes 123.
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja == "Todos") {
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
									// A label starting with L adds the condition dad_loj equal to
									// numloja to the inner query. Everything else matches the
									// unfiltered query.
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_loj='"+ numloja+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
									// A label starting with V filters on dad_ven equal to numloja
									// instead.
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_ven='"+ numloja+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								}
							} else {
								if (AnalisesActivity.loja == "Todas") {
									// Tax-excluding form: lin_tot is kept when tdc_iva=0 and
									// otherwise divided by 1+lin_iva/100, so 123 at 23 becomes
									// 100.
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja == "Todos") {
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_loj='"+ numloja+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
									connectionClass.sqlquery = "select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_ven='"+ numloja+ "' group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
								}
							}
						
					}
					else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							// The prefix tested here does not begin with either prefix tested
							// above, so it reaches this branch. These queries use CASE instead of
							// if() and read tdc_iva through MAX(CAST(...)) because it is not a
							// grouping column. They also group by tdc_stk and lin_dcr, and they
							// have no lin_qnt>0 and lin_prc>0 conditions.
							if (LoginActivity.ivaana == "S") {
								if (AnalisesActivity.loja == "Todas") {
									// Tax-including form: MAX(CAST(tdc_iva AS INT))=1 keeps
									// lin_tot, and otherwise lin_tot is raised by lin_iva percent.
									// The tdc_stk sign rule applies to both quantity and value.
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC ";
								} else if (AnalisesActivity.loja == "Todos") {
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
									// L and V labels add dad_loj or dad_ven equal to numloja, as
									// in the branch above.
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_loj='"+ numloja+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_ven='"+ numloja+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
								}
							} else {
								if (AnalisesActivity.loja == "Todas") {
									// Tax-excluding form: lin_tot is divided by 1+lin_iva/100
									// unless the tdc_iva flag is 0.
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC ";
								} else if (AnalisesActivity.loja == "Todos") {
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_loj='"+ numloja+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
									connectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and dad_num=lin_num and dad_mov='V' and dad_mca>=0 and dad_acm='S' AND lin_DAT>='"+ AnalisesActivity.datainicio+ "' and lin_DAT<='"+ AnalisesActivity.datafim+ "' and dad_ven='"+ numloja+ "' group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
								}
							}
						}
					else if (LoginActivity.dbconnector.startsWith("sage")) {
							// This connector takes three characters, index 2 to 4, so a label
							// shorter than 5 characters throws and ends in the generic failure
							// message. For example, a label "L 12 " gives "12 ", which trims to
							// "12".
							numloja = AnalisesActivity.loja.substring(2, 5).trim();
							if (LoginActivity.ivaana == "S") {
								if (AnalisesActivity.loja == "Todas") {
									// Quantities and tax-included amounts are summed per item,
									// description and SignTaxReport, and amounts of documents
									// whose SignTaxReport is not '+' are negated. Only documents
									// with UpdateTaxReport=1 count. CREATEDATE is converted to
									// text to be compared with the yyyyMMdd range strings.
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								} else if (AnalisesActivity.loja == "Todos") {
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
									// L labels filter on WarehouseID and V labels on SalesmanID,
									// each equal to numloja.
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "' and WarehouseID='"+ numloja+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "' and SalesmanID='"+ numloja+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								}
							} else {
								if (AnalisesActivity.loja == "Todas") {
									// Without tax, TotalAmount is summed instead of
									// TotalTaxIncludedAmount; the rest of the query is unchanged.
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								} else if (AnalisesActivity.loja == "Todos") {
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "' and WarehouseID='"+ numloja+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
									connectionClass.sqlquery = "select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+ AnalisesActivity.datafim+ "' and SalesmanID='"+ numloja+ "'  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
								}
							}
						}
					else if (LoginActivity.dbconnector.startsWith("phc")) {
						if (LoginActivity.ivaana == "S") {
							if (AnalisesActivity.loja == "Todas") {
								// The inner query sums per ref, design and ivaincl. Lines with
								// ivaincl=1 are taken as they are, and others are raised by iva
								// percent. The outer query merges these by design, highest
								// quantity first, counting only lines whose td row has tipodoc
								// below 4.
								connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
							} else if (AnalisesActivity.loja == "Todos") {
								connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								// When numloja equals "1", the filter is fi.armazem<=numloja, so
								// it also takes any lower value. Other codes use equality.
								if (numloja.equals("1")) {
									connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' and fi.armazem<='"+ numloja+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
								} else {
									connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' and fi.armazem='"+ numloja+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
								}
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								// V labels filter on fi.fivendedor equal to numloja.
								connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' and fi.fivendedor='"+ numloja+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
							}
						} else {
							if (AnalisesActivity.loja == "Todas") {
								// Tax-excluding form: lines with ivaincl=0 are taken as they are,
								// and others are divided by 1+iva/100.
								connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
							} else if (AnalisesActivity.loja == "Todos") {
								connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
								// Both arms of this check use fi.armazem equal to numloja.
								if (numloja == "1") {
									connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' and fi.armazem='"+ numloja+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
								} else {
									connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' and fi.armazem='"+ numloja+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
								}
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
								connectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),fi.usrdata,112)<='"+ AnalisesActivity.datafim+ "' and fi.fivendedor='"+ numloja+ "' group by  ref,design,ivaincl) as a group by des order by qnt DESC";
							}
						}
					}
					else if (LoginActivity.dbconnector.startsWith("eticadata")) {
						if (LoginActivity.ivaana == "S") {
							if (AnalisesActivity.loja == "Todas") {
								connectionClass.sqlquery = "SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+ AnalisesActivity.datafim+ "' group by strDescArtigo order by qnt desc";
							} else if (AnalisesActivity.loja == "Todos") {
								connectionClass.sqlquery ="SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+ AnalisesActivity.datafim+ "' group by strDescArtigo order by qnt desc";
							}
						} else {
							if (AnalisesActivity.loja == "Todas") {
								// Without tax, the SIVA columns replace the CIVA ones.
								connectionClass.sqlquery = "SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+ AnalisesActivity.datafim+ "' group by strDescArtigo order by qnt desc";
							} else if (AnalisesActivity.loja == "Todos") {
								connectionClass.sqlquery = "SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+ AnalisesActivity.datainicio+ "' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+ AnalisesActivity.datafim+ "' group by strDescArtigo order by qnt desc";
							}
						}
					}
						
						// Logs the final query text before it is run.
						Log.e("Query", connectionClass.sqlquery);
						
						ps = null;
						// Prepares and runs the chosen text. Any error from the driver goes to the
						// catch below, which sets Totais to null and shows the failure message.
						ps = con.prepareStatement(connectionClass.sqlquery);

						rs = null;
						rs = ps.executeQuery();
						
						// Columns are read by alias, so every query must return qnt, des and val.
						// The order of the puts into the map below has no effect.
						while (rs.next()) {
							String qnt = rs.getString("qnt");
							String des = rs.getString("des");
							String val = rs.getString("val");
							
							// A val that is null or not numeric makes parseDouble throw. That row
							// stays in the list but is left out of saldo.
							try {
								saldo = saldo + Double.parseDouble(val);
							} catch (Exception e) {
							}
							
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TAG_VAL, val);
							map.put(TAG_QNT, qnt);
							map.put(TAG_DES, des);

							Totais.add(map);
						}
						
						if (size == 0) {
							message = "Sem dados a apresentar.";
						}
						// The status is logged here; onPostExecute shows message only when Totais
						// is null.
						Log.e("Estado",message);
						
						// On the success path, resources are closed in reverse order of opening.
						if (rs!=null) {
							rs.close();	
						}
						if (ps!=null) {
							ps.close();	
						}
						if (con!=null) {
							con.close();
						}
				}
			} catch (Exception ex) {
				// Any exception lands here, from the substring on the label to the query itself.
				// Totais goes back to null so onPostExecute shows the toast, and each close is
				// wrapped so a failing close cannot escape the task.
				message = "Não consegui connectar ao Servidor";
				Totais = null;
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
				}
				try {
					if (con != null) {
						con.close();
					}
				} catch (Exception e) {
				}
			}
			// Returns the status text; onPostExecute reads the message field, which holds the same
			// text.
			return message;
		}
		
		@Override
		protected void onPostExecute(String r) {

			// dismiss the dialog once got all details
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// The fragment may have been detached while the query ran. Without an activity,
			// neither the list nor the toast can be updated.
			if (getActivity() == null) {
				return;
			}
			// Totais is null if no load has reached the reset above or if the load failed. In that
			// case the list is cleared, the total shows 0 and message is displayed as a toast.
			if (Totais !=null) {
				// Runs at once, as onPostExecute is already on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL }, new int[] { R.id.num, R.id.descricao, R.id.valor });
						// updating listview
						list.setAdapter(adapter);
						try {
							// Two-decimal rounding for display. For example, 7.456 gives
							// Math.round(745.6) = 746, shown as 7.46.
							saldo=(double) Math.round(saldo*100)/100;
							Valor.setText(String.valueOf(saldo));

						} catch (NullPointerException ex) {
							ex.printStackTrace();
						}
					}
				});
			} else {
				// The list and the total are cleared so no earlier figures remain next to the
				// error toast.
				list.setAdapter(null);
				try {
					saldo=0;
					Valor.setText(String.valueOf(saldo));
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}

				// message is shown here when Totais is null.
				Toast.makeText(	getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
		
	}


}
