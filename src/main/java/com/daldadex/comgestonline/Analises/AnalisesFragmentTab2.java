/*
 * Shows a per-article sales ranking, with quantity, description and value, for a date range and
 * for the store, seller or "all" entry picked in a spinner, plus a grand total of the values. The
 * two date buttons open pickers that write yyyyMMdd text into AnalisesActivity's static date
 * fields and reload; a spinner selection also reloads. Each load runs LoadTotaisSQL, which builds
 * one SQL text in SqlConnectionClass.sqlquery, binds the dates and the store or seller code, and
 * collects the rows into Totais and their value sum into saldo. onPostExecute hands Totais to a
 * ListAdapter2Cor. Tapping the quantity or value header re-sorts the same list in descending
 * order.
 */
package com.daldadex.comgestonline.Analises;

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

import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.TimePickerFragment;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalisesFragmentTab2 extends Fragment {
	int success = 0;
	/**
	 * Rows of the last load, each a map with the keys "qnt", "des" and "val" holding the raw
	 * column text. It is null before the first load and after a failed one; the sort handlers and
	 * onPostExecute test for that.
	 */
	ArrayList<HashMap<String, String>> Totais;
	JSONArray jTotais = null;
	JSONParser jParser = new JSONParser();
	JSONObject json;
	private ProgressDialog pDialog;
	String message = "";
	View view;
	/**
	 * Running sum of the parsed "val" column over all rows of the current load. It is reset to 0
	 * at the start of each load, rounded to two decimals in onPostExecute, and shown in Valor.
	 */
	double saldo;
	TextView Valor;
	TextView Iva;
	/**
	 * Store or seller code cut out of the spinner text. It is always the third bind value, so it
	 * is used only by queries with a third '?'.
	 */
	String numloja="";
	Button btnde, btnate;
	Spinner spinnerloja;
	ListView list;
	int size = 0;
	TextView tQnt, tValor;
	/**
	 * These keys must match the map keys written in doInBackground and the column aliases read
	 * there, because the adapter's from-array looks rows up by them.
	 */
	private static final String TAG_QNT = "qnt";
	private static final String TAG_VAL = "val";
	private static final String TAG_DES = "des";
	
	
	private static final String TAG_TOTAIS = "totaldia";
	/**
	 * Replaced by a new instance before every load; doInBackground takes its JDBC connection from
	 * it.
	 */
	SqlConnectionClass connectionClass;
	/**
	 * The statement and result set are fields rather than locals so that the finally block in
	 * doInBackground can reach them after an exception.
	 */
	PreparedStatement ps;
	ResultSet rs;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so fields such as Totais and
		// saldo keep their values when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		view = inflater.inflate(R.layout.analises_tab2_layout, container, false);
		btnde = (Button) view.findViewById(R.id.btn_de);
		btnate = (Button) view.findViewById(R.id.btn_ate);
		spinnerloja =(Spinner) view.findViewById(R.id.spn_loja);
		list = (ListView) view.findViewById(R.id.list);
		Valor = (TextView) view.findViewById(R.id.tt3);
		tQnt = (TextView) view.findViewById(R.id.t1);
		tValor = (TextView) view.findViewById(R.id.t3);
		// The button labels start from the shared static dates. doInBackground later reads these
		// labels back as the range to query, so the label text is what drives the query.
		btnde.setText(AnalisesActivity.datainicio);
		btnate.setText(AnalisesActivity.datafim);	
		// Spinner entries come from MainScreenActivity.ArrayLojas. doInBackground parses the
		// selected entry by position: its first character picks a store or seller filter, and
		// fixed character ranges give the code.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner, MainScreenActivity.ArrayLojas);	
		spinnerloja.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Iva = (TextView) view.findViewById(R.id.tt1);
		// The same "S" test on LoginActivity.ivaana chooses the tax-inclusive query variants in
		// doInBackground, so this label states whether the values shown include tax.
		if("S".equals(LoginActivity.ivaana)){
			Iva.setText("C/Iva");
        }else{
        	Iva.setText("S/Iva");
        }
		tQnt.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Sorts by quantity in descending order (right compared with left), then rebuilds the
			// adapter so the list shows the new order. Before a finished load Totais is null and
			// nothing happens; every qnt must be numeric text, or Double.valueOf throws.
			if (Totais == null) {
				return;
			}
			Collections.sort(Totais, new Comparator<HashMap<String, String>>(){
					@Override
					public int compare(HashMap<String, String> ltotais, HashMap<String, String> rtotais) {
						return  Double.valueOf(rtotais.get(TAG_QNT)).compareTo(Double.valueOf(ltotais.get(TAG_QNT)));
			        }
				});
				// The adapter is rebuilt over the re-sorted list. It maps qnt, des and val, in
				// that order, to the num, descricao and valor views of each row.
				ListAdapter2Cor adapter = new ListAdapter2Cor(
						getActivity(), Totais,
						R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL},
						new int[] { R.id.num, R.id.descricao, R.id.valor });
				// updating listview
				list.setAdapter(adapter);
			}
		});
		tValor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Totais == null) {
					return;
				}
				// Same as the quantity sort but on "val", highest value first. For example, "5.5"
				// comes before "12" is false here: 12 is compared as a number and comes first. A
				// null or non-numeric val makes Double.valueOf throw inside the sort.
				Collections.sort(Totais, new Comparator<HashMap<String, String>>(){
					@Override
					public int compare(HashMap<String, String> ltotais, HashMap<String, String> rtotais) {
						return  Double.valueOf(rtotais.get(TAG_VAL)).compareTo(Double.valueOf(ltotais.get(TAG_VAL)));
			        }
				});
				ListAdapter2Cor adapter = new ListAdapter2Cor(
						getActivity(), Totais,
						R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL},
						new int[] { R.id.num, R.id.descricao, R.id.valor });
				// updating listview
				list.setAdapter(adapter);
			}
		});
		
		// Each date button opens a picker seeded from the current shared date. Its listener stores
		// the chosen date and starts a reload.
		btnde.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePickerDe();
			}
		});
		btnate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePickerAte();
			}
		});
		// Each selection starts a full reload, including the selection the spinner reports for its
		// first item once it is shown, which gives the tab its initial data.
		spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
		    @Override  
		    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		    	// Both branches create a fresh SqlConnectionClass and start a new LoadTotaisSQL,
		    	// so the dboffline flag makes no difference to what runs here.
		    	if(LoginActivity.dboffline.startsWith("1")){
		    		connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
		    	}else{
		    		connectionClass = new SqlConnectionClass();
					new LoadTotaisSQL().execute();
		    	}
			}
			@Override  
			public void onNothingSelected(AdapterView<?> parent) {     
			}    
		});	
	}

	/**
	 * Opens a DatePickerFragment seeded from AnalisesActivity.datainicio, with ondate as its
	 * callback.
	 */
	private void showDatePickerDe() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// datainicio must be at least eight digits in yyyyMMdd form. Characters 0–3 give the year,
		// 4–5 the month, minus 1 because the picker counts months from 0, and 6–7 the day. Shorter
		// or non-numeric text throws here.
		args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4)));
		args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4,6))-1);
		args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8)));
		date.setArguments(args);
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");

	}
	/**
	 * Handles the "from" date: writes it to the button and to the shared start date, then reloads.
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Builds yyyyMMdd text from the picker's 0-based month. monthOfYear 2 gives "03" and
			// monthOfYear 9 gives "10", because the test is against 9 before adding 1. dayOfMonth
			// 5 gives "05".
			String data= year+"" +
			(monthOfYear<9?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1))+""+
			(dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth));
			btnde.setText(data);
			// The shared field is set before the reload starts; doInBackground still takes the
			// range from the button labels, which were set just above, so both sources agree.
			AnalisesActivity.datainicio=data;	
			connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();
		}
	};
	/**
	 * Mirror of showDatePickerDe for the end date: it seeds from AnalisesActivity.datafim under
	 * the same yyyyMMdd rule and uses ondate2 as its callback.
	 */
	private void showDatePickerAte() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0, 4)));
		args.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4,6))-1);
		args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6, 8)));
		date.setArguments(args);
		date.setCallBack(ondate2);
		date.show(getFragmentManager(), "Date Picker");

	}
	/**
	 * Handles the "to" date the same way as ondate, but writes to btnate and
	 * AnalisesActivity.datafim.
	 */
	DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String data= year+"" +
			(monthOfYear<9?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1))+""+
			(dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth));
			btnate.setText(data);
			AnalisesActivity.datafim=data;
			connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();
		}
	};
	/**
	 * Opens a TimePickerFragment preset to hour 11 and the current minute, with ontime as its
	 * callback.
	 */
	private void showTimePicker() {
		TimePickerFragment time = new TimePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("hour", 11);
		args.putInt("minute", calender.get(Calendar.MINUTE));
		time.setArguments(args);
		time.setCallBack(ontime);
		time.show(getFragmentManager(), "Time Picker");
	}
	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Writes hour and minute without zero padding, so hour 11 and minute 5 give "11:5" on
			// the end-date button.
			btnate.setText(String.valueOf(hour)+":"+String.valueOf(minute));
		}
	};

	/**
	 * Counts every '?' character in the SQL text. doInBackground uses the count to decide how many
	 * bind values to set, so a query with two '?' receives only the two dates. For example, "a>=?
	 * and b<=? and c=?" gives 3.
	 */
	private static int contarParametros(String sql) {
		int n = 0;
		for (int i = 0; i < sql.length(); i++) {
			if (sql.charAt(i) == '?') {
				n++;
			}
		}
		return n;
	}

	/**
	 * Runs one load: onPreExecute shows a cancellable progress dialog, doInBackground queries the
	 * database and fills Totais and saldo, and onPostExecute shows the result or a toast. It
	 * returns the message text as its result.
	 */
	class LoadTotaisSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Showing progress dialog while the totals are loaded
			pDialog = new ProgressDialog(AnalisesFragmentTab2.this.getActivity());
            pDialog.setMessage("A actualizar...");
            if(pDialog != null){
            	pDialog.show();
            }
            // Cancelling the dialog cancels the task with interruption allowed. AsyncTask then
            // skips onPostExecute, so the list keeps its previous adapter.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	LoadTotaisSQL.this.cancel(true);
                }
                });
		}

		/**
		 * Returns the status message. Rows go into the shared Totais and saldo fields rather than
		 * into the return value, and onPostExecute reads them from there.
		 */
		protected String doInBackground(String... args) {			
			Connection conn = null;
			try {	
				conn = connectionClass.CONN();
                	 
                // Without a connection no query runs, and only the message is set for
                // onPostExecute.
                if(conn==null){
             	   message="Erro ao ligar ao server";
                }else {
                	 // The range and selection are read back from the widgets on each run, so the
                	 // query always matches what the buttons and spinner show at that moment.
                	 AnalisesActivity.datainicio=((Button)view.findViewById(R.id.btn_de)).getText().toString();
                	 AnalisesActivity.datafim=((Button)view.findViewById(R.id.btn_ate)).getText().toString();
                	 AnalisesActivity.loja=((Spinner)view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
                	// Takes characters 2–3 of the selection, trimmed, as the code. The text must
                	// be at least four characters long or substring throws, and the catch below
                	// turns that into the connection error message. "Todas" gives "da", which is
                	// bound only if the chosen query has a third '?'.
                	numloja = AnalisesActivity.loja.substring(2, 4).trim();
                	// Resets the total, the query text and the row list, so a reload never adds to
                	// the rows or sum of an earlier one.
                	saldo=0;
        			SqlConnectionClass.sqlquery="";
        			Totais = null;
        			Totais = new ArrayList<HashMap<String, String>>();
        			// The query dialect is chosen by the prefix of LoginActivity.dbconnector:
        			// "3bc.pt"/"3bcmysql", "3bcsql", "sage", "phc" and "eticadata". Any other
        			// prefix leaves sqlquery as the empty text set above.
        			if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {	
        				// The "S" branch returns values including tax, and the else branch returns
        				// values excluding tax.
        				if("S".equals(LoginActivity.ivaana)){	
         	                // In this dialect the inner query sums per document type and article,
         	                // and the outer one adds those per article and description, with the
         	                // largest quantity first.
         	                if(AnalisesActivity.loja=="Todas"){
         		               // Quantities and values count positive when tdc_stk is 'S' and
         		               // negative otherwise. When tdc_iva is 1, lin_tot is taken as it
         		               // stands; otherwise it is grossed up by lin_iva, so lin_tot 100
         		               // with lin_iva 23 gives 123. Only lines with positive quantity and
         		               // price are counted. Two '?' are bound: the start and end dates.
         		               SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
         	                		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
         	                		+ "if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,"
         	                		+ "round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
         	                		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
         	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
         	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
         		               +" and lin_DAT<=? "
         		                      + "group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
         	                }else if(AnalisesActivity.loja=="Todos"){
         		               SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
      	                		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
      	                		+ "if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,"
      	                		+ "round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
      	                		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
      	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
      	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
         		               +" and lin_DAT<=? "
         		                      + "group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
         	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){ //loja
        		            	 // Store selection: the same tax-inclusive sums, limited by
        		            	 // dad_loj=? to the store code, which is bound as the third
        		            	 // parameter.
        		            	 SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
         	                		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
         	                		+ "if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,"
         	                		+ "round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
         	                		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
         	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
         	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
         		               +" and lin_DAT<=? "
         		                      + "and dad_loj=? group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
         	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){ //vendedor
        		               // Seller selection: limited by dad_ven=?, with numloja bound as the
        		               // seller code.
        		               SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
         	                		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
         	                		+ "if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,"
         	                		+ "round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
         	                		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
         	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
         	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
         		               +" and lin_DAT<=? "
         		                      + "and dad_ven=? group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
         	                  	}          
                         }else{
                             // Tax-exclusive variants for the same dialect follow, with the same
                             // filters and grouping as above.
                             if(AnalisesActivity.loja=="Todas"){
                            // Here tdc_iva 0 keeps lin_tot, and any other value divides by
                            // (1+lin_iva/100), so 123 with lin_iva 23 gives 100. Sign handling and
                            // the date filters are the same as in the tax-inclusive text.
                            SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
                            		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
                            		+ "if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,"
                            		+ "round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
                            		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
                            		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
                            		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
                            +" and lin_DAT<=? "
                                   + "group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
                            }else if(AnalisesActivity.loja=="Todos"){
                            // Same unfiltered tax-exclusive text as "Todas".
                            SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
                            		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
                            		+ "if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,"
                            		+ "round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
                            		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
                            		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
                            		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
                            +" and lin_DAT<=? "
                                   + "group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
                            }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
                            	  // Tax-exclusive totals for one store, with the code bound to
                            	  // dad_loj as the third parameter.
                            	  SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
                              		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
                              		+ "if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,"
                              		+ "round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
                              		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
                              		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
                              		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
                              +" and lin_DAT<=? "
                              		+ "and dad_loj=? group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
                            }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
                            	  // Tax-exclusive totals for one seller, with the code bound to
                            	  // dad_ven as the third parameter.
                            	  SqlConnectionClass.sqlquery="select art_ref,des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
                                  		+ " art_ref,lin_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',"
                                  		+ "if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,"
                                  		+ "round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,tdc "
                                  		+ "where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
                                  		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
                                  		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
                                  +" and lin_DAT<=? "
                                  		+ "and dad_ven=? group by lin_tdc,art_ref) as a group by art_ref,des order by qnt DESC";
                                }
                           }
        			} else if(LoginActivity.dbconnector.startsWith("3bcsql")){	
        				// The "3bcsql" dialect writes the same logic with CASE expressions.
        				// tdc_iva is wrapped in MAX(CAST(... AS INT)) because it is not in the
        				// inner GROUP BY, while tdc_stk and lin_dcr are added to that GROUP BY so
        				// they can be used ungrouped. This dialect drops the positive quantity and
        				// price filter.
        				if("S".equals(LoginActivity.ivaana)){	
	  	                if(AnalisesActivity.loja=="Todas"){
	  	                	// The outer select lists only des, qnt and val, but still groups by
	  	                	// art_ref, so two articles with the same description stay as separate
	  	                	// rows.
	  	                	SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
	 	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
	 	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN "
	 	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
	 	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
	 	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
	 	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
	  		               +" and lin_DAT<=? "
	  		                      + "group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC ";
	  	                }else if(AnalisesActivity.loja=="Todos"){
	  	                	// Unfiltered, identical to the "Todas" text above.
	  	                	SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
	   	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
	   	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN "
	   	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
	   	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
	   	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
	   	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
	   		               +" and lin_DAT<=? "
	   		                      + "group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
	  	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){ //loja
	 		            	 // Store filter on dad_loj, bound from numloja as the third '?'.
	 		            	 SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
		 	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
		 	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN "
		 	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
		 	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
		 	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
		 	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
		  		               +" and lin_DAT<=? "
		 		                      + "and dad_loj=? group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
	 	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){ //vendedor
	  		               // Seller filter on dad_ven, bound from numloja as the third '?'.
	  		               SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
	 	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
	 	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN "
	 	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
	 	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
	 	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
	 	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
	  		               +" and lin_DAT<=? "
	  		                      + "and dad_ven=? group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
	  	                  	}          
        				}else{
         	                // Tax-exclusive CASE variants: when the tdc_iva maximum is 0 the total
         	                // is kept; otherwise it is divided by (1+lin_iva/100).
         	                if(AnalisesActivity.loja=="Todas"){
         	                	// No store or seller filter, so only the two dates are bound.
         	                	SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
	         	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
	         	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN "
	         	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
	         	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
	         	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
	         	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
	         		               +" and lin_DAT<=? "
	         		                      + "group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC ";
	         	                }else if(AnalisesActivity.loja=="Todos"){
	         	                	SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
		      	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
		      	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN "
		      	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
		      	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
		      	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
		      	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
		      		               +" and lin_DAT<=? "
		      		                      + "group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
	         	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
	         	                	  	 // Tax-exclusive totals limited to one store via dad_loj.
	         	                	  	 SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
		         	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
		         	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN "
		         	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
		         	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
		         	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
		         	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
		         		               +" and lin_DAT<=? "
		         		                      + "and dad_loj=? group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
	  	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
	  	                		  // Tax-exclusive totals limited to one seller via dad_ven.
	  	                		  SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select"
		             	                		+ " art_ref,lin_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN "
		             	                		+ "CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN "
		             	                		+ "round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,tdc "
		             	                		+ "where substring(lin_tdc,1,2)=tdc_cod and dad_tdc=lin_tdc and "
		             	                		+ "dad_num=lin_num and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and "
		             	                		+ "dad_ven>=0 and dad_acm='S' AND lin_DAT>=?"
		             		               +" and lin_DAT<=? "
		             		                      + "and dad_ven=? group by tdc_stk,lin_tdc,art_ref,lin_dcr) as a group by art_ref,des order by qnt DESC";
	  	                	} 
        			}} else if(LoginActivity.dbconnector.startsWith("sage")){
        				// For "sage" the code is re-cut as characters 2–4, trimmed, so the
        				// selection must be at least five characters long here. "Todas" gives
        				// "das".
        				numloja=AnalisesActivity.loja.substring(2, 5).trim();  
         	               if("S".equals(LoginActivity.ivaana)){
         	                // Sage queries take the creation date, converted to text, compared
         	                // with the yyyyMMdd date parameters, and they keep only documents with
         	                // UpdateTaxReport=1.
         	                if(AnalisesActivity.loja=="Todas"){
         	                	// The value uses the tax-included amount and is negated when
         	                	// SignTaxReport is not '+'. The grouping includes SignTaxReport,
         	                	// so an item with both signs in the range yields two rows, one
         	                	// positive and one negative.
         	                	SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) "
         	                			+ "ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val"
                                       + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and "
         	                			+ "Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
         	                			+ " group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                   	                }else if(AnalisesActivity.loja=="Todos"){
                   	                	// Unfiltered, the same as "Todas".
                   	                	SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then "
                   	                			+ "round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val"
                                                  + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and "
                  	                			+ "Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
                  	                			+ " group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                   	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){ //loja
                   	                	// Store filter on WarehouseID, bound from numloja as the
                   	                	// third '?'.
                   	                	SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) "
                	                			+ "ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val"
                                               + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and "
                	                			+ "Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
                	                			+ "and WarehouseID=?  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                       	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){ //vendedor
                       	                // Seller filter on SalesmanID, bound from numloja as the
                       	                // third '?'.
                       	                SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) "
             	                			+ "ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val"
                                            + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID "
                       	                			+ "and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
                       	                			+ "and SalesmanID=?  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                          	                }                         			
                        }else{
                            // Tax-exclusive Sage variants use TotalAmount in place of
                            // TotalTaxIncludedAmount, with the same sign rule and grouping.
                            if(AnalisesActivity.loja=="Todas"){
                            	// No filter beyond the dates and UpdateTaxReport.
                            	SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) "
             	                			+ "ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val"
                                           + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and "
             	                			+ "Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
             	                			+ " group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                            }else if(AnalisesActivity.loja=="Todos"){
                            	SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then "
                        			+ "round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val"
                                      + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and "
                       	                			+ "Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
                       	                			+ " group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                            }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){ //loja
                            	// Store filter on WarehouseID.
                            	SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) "
             	                			+ "ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val"
                                           + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID and "
             	                			+ "Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
             	                			+ "and WarehouseID=?  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                            }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){ //vendedor
                            	// Seller filter on SalesmanID.
                            	SqlConnectionClass.sqlquery="select description as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) "
                 	                			+ "ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val"
                                               + " from SaleTransactionDetails,Documents where SaleTransactionDetails.TransDocument=Documents.TransDocumentID "
                 	                			+ "and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
                 	                			+ "and SalesmanID=?  group by ItemID,SaleTransactionDetails.Description,SignTaxReport order by qnt DESC";
                                  }
                              }
        			}else if(LoginActivity.dbconnector.startsWith("phc")){
         	               // PHC queries read lines from fi joined to td on ndoc, keep td.tipodoc
         	               // below 4, and compare usrdata as text with the yyyyMMdd dates.
         	               if("S".equals(LoginActivity.ivaana)){
         	                if(AnalisesActivity.loja=="Todas"){
         	                // Inner rows are grouped per ref, design and ivaincl. With ivaincl 1,
         	                // etiliquido is kept; otherwise it is multiplied by (1+iva/100), so
         	                // 100 at iva 23 gives 123. The outer query adds these per description,
         	                // so articles sharing a description are merged.
         	                SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN "
         	                			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                        + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? "
        	                			+ "group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                   	                }else if(AnalisesActivity.loja=="Todos"){
                   	                	// Unfiltered, the same as "Todas".
                   	                	SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN "
                   	                			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                               + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? "
                    	                			+ "group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                   	                }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){ //loja
                   	                // A store code of exactly "1" uses fi.armazem<=?, which also
                   	                // takes warehouses numbered below it. Other codes use an exact
                   	                // match.
                   	                if("1".equals(numloja)){
                   	                		SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN "
              	                			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                           + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? "
             	                			+ "and fi.armazem<=? group by  ref,design,ivaincl) as a group by des order by qnt DESC";
             	                	}else{
         	                		SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN "
           	                			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                        + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? "
          	                			+ "and fi.armazem=? group by  ref,design,ivaincl) as a group by des order by qnt DESC";
         	                	}
                            	}else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){ //vendedor
        		               // Seller filter on fi.fivendedor, bound from numloja.
        		               SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN "
        		               	+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                  + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? "
                        	                			+ "and fi.fivendedor=? group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                         }          
                        }else{
                            // Tax-exclusive PHC variants: with ivaincl 0 etiliquido is kept;
                            // otherwise it is divided by (1+iva/100).
                            if(AnalisesActivity.loja=="Todas"){
                            	// Only the two dates are bound.
                            	SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN"
                     	                			+ " CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                                 + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=?"
                     	                			+ " and CONVERT(VARCHAR(10),fi.usrdata,112)<=? "
                     	                			+ "group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                            }else if(AnalisesActivity.loja=="Todos"){
                            	// Same filters as "Todas". The extra " " literal only adds a space
                            	// before the second date test.
                            	SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN "
                         			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                   + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=?"
                         			+ " "
                         			+ "and CONVERT(VARCHAR(10),fi.usrdata,112)<=? group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                            }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){ //loja
                            		// In this tax-exclusive branch both the "1" case and the other
                            		// case use fi.armazem=?, an exact warehouse match.
                            		if("1".equals(numloja)){
                            			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN "
		                        			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
		                                   + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=?"
		                        			+ " and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.armazem=? "
		                        			+ "group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                            		}else{
                            			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN "
    		                        			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
    		                                   + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=?"
    		                        			+ " and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.armazem=? "
    		                        			+ "group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                            		}
                            }else if(AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){ //vendedor
                            	// Seller filter on fi.fivendedor.
                            	SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select design as des,CAST(ROUND(SUM(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN "
            	                			+ "CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val"
                                       + " from fi,td where fi.ndoc=td.ndoc and td.tipodoc<4  and CONVERT(VARCHAR(10),fi.usrdata,112)>=?"
            	                			+ " and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.fivendedor=? "
            	                			+ "group by  ref,design,ivaincl) as a group by des order by qnt DESC";
                              }
                        }
 			}else if(LoginActivity.dbconnector.startsWith("eticadata")){
         	               if("S".equals(LoginActivity.ivaana)){
         	                if(AnalisesActivity.loja=="Todas"){
         	                	// The value is the line's merchandise amount minus discounts, with
         	                	// tax included, times intsinal, rounded to two decimals and then
         	                	// summed.
         	                	SqlConnectionClass.sqlquery="SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val"
		                                       + " FROM Mov_Venda_Lin "
		                                       + "inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero "
		                                       + "inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 "
		                                       + "WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? "
		                                       + "group by strDescArtigo order by qnt desc";
                   	                }else if(AnalisesActivity.loja=="Todos"){
                   	                	// Same text as "Todas".
                   	                	SqlConnectionClass.sqlquery="SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val"
		                                       + " FROM Mov_Venda_Lin "
		                                       + "inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero "
		                                       + "inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 "
		                                       + "WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? "
		                                       + "group by strDescArtigo order by qnt desc";
                   	                }
                              }else{
                               if(AnalisesActivity.loja=="Todas"){
                            	   // The tax-exclusive form swaps in the amounts without tax (the
                            	   // SIVA columns) and is otherwise identical.
                            	   SqlConnectionClass.sqlquery="SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val"
                                                      + " FROM Mov_Venda_Lin "
                                                      + "inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero "
                                                      + "inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 "
                                                      + "WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? "
                                                      + "group by strDescArtigo order by qnt desc";
                                }else if(AnalisesActivity.loja=="Todos"){
                                	// Same text as the "Todas" variant just above.
                                	SqlConnectionClass.sqlquery="SELECT strDescArtigo as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val"
                                            + " FROM Mov_Venda_Lin "
                                            + "inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero "
                                            + "inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 "
                                            + "WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? "
                                            + "group by strDescArtigo order by qnt desc";
                                }
                           }
        			}
        			// Logs the final SQL text at error level under the tag "Query".
        			Log.e("Query", SqlConnectionClass.sqlquery);
        			ps=null;
    				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
    				// Bind values are positional: start date, end date, then the store or seller
    				// code. Every query above places its '?' in that order.
    				String[] parametros = { AnalisesActivity.datainicio, AnalisesActivity.datafim, numloja };
    				// Only as many values as the query has '?' are bound, capped at three. A
    				// date-only query therefore never gets numloja, and a filtered query gets all
    				// three.
    				int nparam = contarParametros(SqlConnectionClass.sqlquery);
    				for (int i = 0; i < nparam && i < parametros.length; i++) {
    					ps.setString(i + 1, parametros[i]);
    				}
    				rs=null;
	 				rs = ps.executeQuery();
	 				while(rs.next())
	 				{
	 				 // Columns are read as text by their aliases, so each dialect must alias its
	 				 // columns qnt, des and val.
	 				 String qnt =rs.getString("qnt");
	 			   String des =rs.getString("des");
	 			   String val =rs.getString("val");	
	 			   
	 			   // Values that are null or not numeric are left out of saldo, because the parse
	 			   // exception is swallowed. The row is still added with its raw text.
	 			   try{
	 			        saldo+=Double.parseDouble(val);
	 			   }catch(Exception e){}
	 				
	 				HashMap<String, String> map = new HashMap<String, String>();              
	 				map.put("qnt", qnt);
	 				map.put("des", des);
	 				map.put("val", val);

	 				Totais.add(map);
	 			 }
	 				// size is never changed from 0 in the code shown, so this message is set on
	 				// every run that reaches this point, whether or not rows were found.
	 				if(size==0){
	 					message = "Sem dados a apresentar.";
	             	}
	 				Log.e("Estado", message);
	 				
	 				// Closing here on success; the finally block closes again, and each of those
	 				// closes is wrapped so a second close cannot escape.
	 				if(rs!=null){
	 					rs.close();
	 				}
	 				if(ps!=null){
	 					ps.close();
	 				}
                	if(conn!=null){
                		conn.close();
                	}
                }
             } catch (Exception e) {
                 // Any exception in the query path, including a substring or binding error, ends
                 // up here. It sets the message and clears Totais, so onPostExecute empties the
                 // list, zeroes the total and shows the toast.
                 message ="Não consegui connectar ao Servidor";
                 Totais = null;
             } finally {
                 // Each resource is closed in its own try, so a failure closing one still lets the
                 // others be closed.
                 try { if (rs != null) rs.close(); } catch (Exception e) { }
                 try { if (ps != null) ps.close(); } catch (Exception e) { }
                 try { if (conn != null) conn.close(); } catch (Exception e) { }
             }
		 // This value becomes the message argument of onPostExecute, which shows it only when
		 // Totais is null.
		 return message;
		}
		
		@Override
        protected void onPostExecute(String message) {
            // dismiss the dialog once done
        	if(pDialog != null){
                // The dialog is dismissed before the attachment check, so it never stays open even
                // if the fragment has left its activity.
                pDialog.dismiss();
            }
            // With no activity the list, the total and the toast cannot be updated, so the result
            // is dropped.
            if (getActivity() == null) {
                return;
            }
            // Showing the loaded totals in the ListView
            if (Totais != null) {
            	 // onPostExecute already runs on the UI thread, so runOnUiThread runs this block
            	 // at once.
            	 getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Builds a new adapter over the freshly loaded list, with the same
						// field-to-view mapping the sort handlers use.
						ListAdapter2Cor adapter = new ListAdapter2Cor(
								getActivity(), Totais,
								R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL},
				        		new int[] { R.id.num, R.id.descricao, R.id.valor });
						 // updating listview
						 list.setAdapter(adapter);
		                  	try
		   			     	{
		   			        	// Rounds to two decimals through whole cents, so 10.126 becomes
		   			        	// 1012.6, rounds to 1013, and ends as 10.13.
		   			        	saldo=(Math.round(saldo*100))/100.0;
		   			            Valor.setText(String.valueOf(saldo));
		   			     }catch(NullPointerException e){
		   			    	 e.printStackTrace();
		   			     }
					}
	             });
			}else{
				 // On failure the list is cleared and the total is shown as 0.0 before the message
				 // appears as a long toast.
				 list.setAdapter(null);
				 try
		   		     {
			   			    saldo=0;
		   			        Valor.setText(String.valueOf(saldo));
		   			     }catch(NullPointerException e){
		   			    	 e.printStackTrace();
		   			     }
				 // The toast uses the application context, and getActivity() has already been
				 // checked above, so the call is made only while the fragment is attached.
				 Toast.makeText(
                         getActivity().getApplicationContext(),
                         message, Toast.LENGTH_LONG)
                         .show();
			}
        }      
	}	
}
