/*
 * Shows per-description sales totals for a date range and a store or seller choice, read directly
 * from a database over JDBC, with values including or excluding tax according to a login flag.
 * Choosing a spinner item or a date starts LoadTotaisSQL. It reads the current button texts and
 * spinner item, picks one SQL text from the connector prefix, the tax flag and the selection,
 * binds its placeholders, and fills Totais and the running total saldo. onPostExecute then binds
 * Totais to the list and writes the rounded total, or clears both and shows status in a toast when
 * Totais is null. The range lives in static AnalisesActivity fields as eight-digit year, month,
 * day strings shared by the date pickers and the background task, and tapping the quantity or
 * value header sorts Totais in place.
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

/**
 * Fragment for one analysis tab: its fields hold the state shared between the UI callbacks and the
 * LoadTotaisSQL task.
 */
public class AnalisesFragmentTab3 extends Fragment {
	
	// Conexao
    SqlConnectionClass  connectionClass;	
	/**
	 * Statement of a load, held in a field so both the normal path and the finally block of
	 * doInBackground can close it.
	 */
	PreparedStatement ps = null;
    /**
     * Result set of a load, closed next to ps on both the normal and the finally path.
     */
    ResultSet rs = null;
    
    // Views
	Button btnde, btnate;
	/**
	 * Message the toast shows when a load leaves Totais null. doInBackground sets it when CONN
	 * gives null, when a query returns no rows and when any exception is caught, and returns it as
	 * the task result.
	 */
	String status = "";
	ListView list;
	/**
	 * Running sum of every parseable val of the current load. It is zeroed before each query and
	 * rounded to two decimals in onPostExecute.
	 */
	double saldo;
	/**
	 * Shows saldo once a load finishes, or 0.0 when no data is loaded.
	 */
	TextView Valor;
	
	/**
	 * Quantity header; a click sorts the loaded rows by qnt, largest first.
	 */
	TextView tQnt;
	/**
	 * Iva shows the tax mode label; tValor is the value header, which sorts rows by val, largest
	 * first.
	 */
	TextView Iva, tValor;

	/**
	 * Rows of the last load that read its rows, each a map keyed by TAG_QNT, TAG_DES and TAG_VAL.
	 * It is null before any load and after a load that threw. doInBackground replaces it and the
	 * header clicks sort it in place.
	 */
	ArrayList<HashMap<String, String>> Totais;
	
	// Json Tag Totais
    private static final String TAG_SUCCESS = "success";
    int success = 0;
    JSONArray jTotais = null;
    private static final String TAG_TOTAIS = "totaldia";
    JSONParser jParser = new JSONParser();
    JSONObject json; 
    Spinner spinnerloja;

    /**
     * Value bound to a third placeholder when the query has one, cut from fixed character
     * positions of the selected item.
     */
    String numloja = "";

	// Numero de dados obtidos na query SQL
	int size = 0;

    // ProgressBar Dialog
    private ProgressDialog pDialog;

	
	// Tags do JSON 
    private static final String TAG_QNT = "qnt";
    /**
     * Map keys for a row; the adapters map TAG_QNT, TAG_DES and TAG_VAL, in that order, to the
     * num, descricao and valor views.
     */
    private static final String TAG_DES = "des";
    private static final String TAG_VAL = "val";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance when the activity is re-created, so Totais, saldo and the other
		// fields survive. onCreateView still runs again and rebuilds the views from the static
		// dates.
		setRetainInstance(true);
	}
	
    View view;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        // Inflated with attachToRoot false: the container only supplies layout parameters, and the
        // fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.analises_tab3_layout,
				container, false);
        // Botao das data
	    btnde = (Button) view.findViewById(R.id.btn_de);
        btnate = (Button) view.findViewById(R.id.btn_ate);
		
        // Spinner whose selected item text drives both the filter choice and numloja.
        spinnerloja = (Spinner) view.findViewById(R.id.spn_loja);
        
	    list = (ListView) view.findViewById(R.id.list);
	    
	    Valor = (TextView) view.findViewById(R.id.tt3);
	    tQnt = (TextView) view.findViewById(R.id.t1);
	    tValor = (TextView) view.findViewById(R.id.t3);
	    
	    // Colocar data inicio
	    btnde.setText(AnalisesActivity.datainicio);
	    
	    // Colocar data fim
	    btnate.setText(AnalisesActivity.datafim);
	    
	    // Items come from MainScreenActivity.ArrayLojas; their text format matters because
	    // doInBackground cuts numloja from fixed positions.
	    ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), R.layout.spinner,MainScreenActivity.ArrayLojas);
	    spinnerloja.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);
		
		// Iva is looked up here, on the view passed in, rather than in onCreateView.
		Iva = (TextView) view.findViewById(R.id.tt1);
		
		// The same ivaana value "S" that picks the tax-included queries in doInBackground. Calling
		// equals on the literal also gives S/Iva, with no exception, when ivaana is null.
		if("S".equals(LoginActivity.ivaana)){
			Iva.setText("C/Iva");
			}else{
				Iva.setText("S/Iva");
			}
		
		// Sorting works on the shared Totais list itself, so a later value-header click re-sorts
		// this same list.
		tQnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing to sort before the first load finishes or after a load that threw.
				if (Totais == null) {
					return;
				}
				// Ordenar descendentemente pela quantidade
				Collections.sort(Totais, new Comparator<HashMap<String, String>>() {
		            // Arguments are swapped (m2 first) so the order is descending: with qnt "5" in
		            // m1 and "12" in m2 the compare is 12 against 5, positive, so m2 sorts first.
		            // A null or non-numeric qnt makes Double.valueOf throw, which ends the click
		            // before the list is rebound.
		            public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
		                Double s1 = Double.valueOf(m2.get(TAG_QNT));
		                Double s2 = Double.valueOf(m1.get(TAG_QNT));
		                return s1.compareTo(s2);
		            }

		        });

		// A fresh adapter over the now-sorted list makes the ListView draw the rows in their new
		// order.
		ListAdapter2Cor adapter2 = new ListAdapter2Cor(getActivity(),
				Totais, R.layout.list_analises,
				new String[] { TAG_QNT, TAG_DES, TAG_VAL },
				new int[] { R.id.num, R.id.descricao, R.id.valor });

            list.setAdapter(adapter2);
			}
		});
		
		// Same in-place sort as the quantity header, but keyed on val.
		tValor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (Totais == null) {
					return;
				}
				// Ordenar descendentemente pelo valor
				Collections.sort(Totais, new Comparator<HashMap<String, String>>() {
		            // Swapped arguments again give descending order: a val of "250.5" in m2 beats
		            // "99" in m1. Values must parse as doubles or the sort throws.
		            public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
		                Double s1 = Double.valueOf(m2.get(TAG_VAL));
		                Double s2 = Double.valueOf(m1.get(TAG_VAL));
		                return s1.compareTo(s2);
		            }

		        });

		// The adapter is rebuilt for the same reason as after the quantity sort.
		ListAdapter2Cor adapter2 = new ListAdapter2Cor(getActivity(),
				Totais, R.layout.list_analises,
				new String[] { TAG_QNT, TAG_DES, TAG_VAL },
				new int[] { R.id.num, R.id.descricao, R.id.valor });

            list.setAdapter(adapter2);
			}
		});
		
	    // Botao da Data De
	    btnde.setOnClickListener(new View.OnClickListener() {
	    	
            @Override
            public void onClick(View v) {

                // Mostrar o calendário
                showDatePickerDe();

            }
        });
	    
	    
	    // Botao da Data Até
	    btnate.setOnClickListener(new View.OnClickListener() {
	    	
            @Override
            public void onClick(View v) {

                // Mostrar o calendário
                showDatePickerAte();

            }
        });

	    // Each selection starts a new load with a fresh SqlConnectionClass.
	    spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    /**
		     * OnItemSelected Listener
		     **/
		     @Override
		    public void onItemSelected(AdapterView<?> spinnerloja, View view,  int position, long id) {
		    	 
		    	if (LoginActivity.dboffline.startsWith("1")){
            		
            		// connectionClass must be set before execute, because doInBackground reads
            		// this field on the worker thread to open the connection.
            		connectionClass = new SqlConnectionClass();
                	new LoadTotaisSQL().execute();    	
            		
            	}else{
            		
                	connectionClass = new SqlConnectionClass();
                	new LoadTotaisSQL().execute();
            	}

            }

            // Nothing selected leaves the list and total as they are.
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

	}
	
	
/**
 * DATE PICKER
 **/  
	
	private void showDatePickerDe() {
        // Opens the date picker already set to the current start date held in
        // AnalisesActivity.datainicio.
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Data inicial passada ao fragmento
         */
        
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // datainicio must hold at least eight digits as year, month, day. A shorter or non-numeric
        // text throws here, on the UI thread, before the picker opens.
        args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4)));
        // DatePicker months start at 0, so the two month digits drop by one: "03" is passed as 2.
        args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4, 6))-1);
        args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8)));
        date.setArguments(args);
        /**
         * Aqui esta a definição do evento do CallBack
         */
        date.setCallBack(ondate);
        // The tag lets the fragment manager track the dialog fragment.
        date.show(getFragmentManager(), "Date Picker");
    }
	
    // Data escolhida (De): actualiza o botao e recarrega os totais
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {   	

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Builds the eight-digit text, padding month and day to two digits. Picker month 2
            // becomes "03" and day 5 becomes "05", so the result is the year followed by "0305".
            // The month test is <9 because the picker month is one below the printed month.
            String data = year + "" + ((monthOfYear<9) ? "0"+String.valueOf(monthOfYear+1) : String.valueOf(monthOfYear+1)) + "" + ((dayOfMonth<10) ? "0"+String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
            // The button text is set first because doInBackground reads the range from the
            // buttons, not from the static fields.
            btnde.setText(data);
			// Keeping datainicio in step lets the next picker open on this date and lets other
			// tabs read it.
			AnalisesActivity.datainicio = data;
			// A fresh connection helper for the load started next, as in the spinner listener.
			connectionClass = new SqlConnectionClass();
          	new LoadTotaisSQL().execute();
        }
    };
    
    /**
     * Same as showDatePickerDe, but for the end date held in AnalisesActivity.datafim.
     */
    private void showDatePickerAte() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Data final passada ao fragmento
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // datafim must hold at least eight digits as year, month, day, or parsing throws on the UI
        // thread.
        args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0, 4)));
        // The month drops by one for the zero-based DatePicker.
        args.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4, 6))-1);
        args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6, 8)));
        date.setArguments(args);
        /**
         * Set call back to capture selected date
         */
        date.setCallBack(ondate2);
        date.show(getFragmentManager(), "Date Picker");
    }

    // Data escolhida (Até): actualiza o botao e recarrega os totais
    DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Same two-digit padding as ondate: picker month 10 and day 25 give the year followed
            // by "1125".
            String data = year + "" + ((monthOfYear<9) ? "0"+String.valueOf(monthOfYear+1) : String.valueOf(monthOfYear+1)) + "" + ((dayOfMonth<10) ? "0"+String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
            // The button text is what doInBackground reads back as the end date.
            btnate.setText(data);
			AnalisesActivity.datafim = data;
			// A fresh connection helper, then a reload with the new range.
			connectionClass = new SqlConnectionClass();
          	new LoadTotaisSQL().execute();
        }
    };
    
    /**
     * Opens a time picker set to hour 11 and the current minute.
     */
    private void showTimePicker() {
        TimePickerFragment time = new TimePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // The hour is fixed at 11 and does not follow the clock; only the minute comes from the
        // Calendar.
        args.putInt("hour", 11);
        args.putInt("minute", calender.get(Calendar.MINUTE));
        time.setArguments(args);
        /**
         * Set call back to capture time onTimeSetListener
         */
        time.setCallBack(ontime);
        time.show(getFragmentManager(), "Time Picker");
    }

    // Hora escolhida
    TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Writes the hour and minute without zero padding into the end-date button, so 9 and 5
            // show as "9:5".
            btnate.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
        }
    };
	
	
	/**
	 * Totais por familia
	 **/

	class LoadTotaisSQL extends AsyncTask<String, String, String> {

		/**
		 * Runs on the UI thread before the query. It shows a progress dialog whose cancel calls
		 * cancel(true), which interrupts the worker; AsyncTask then calls onCancelled instead of
		 * onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog for each run is stored in the shared pDialog, so onPostExecute
			// dismisses the most recent one.
			pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("A actualizar...");
            if (pDialog != null){
            pDialog.show();
            }
            
            // The dialog cancels on back press or an outside touch, and that ends this task
            // through cancel(true).
            pDialog.setOnCancelListener   (new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
			    	cancel(true);
			    }
			});
		}

		/**
		 * Runs on a worker thread. It builds one query from the connector prefix, the tax flag and
		 * the spinner selection, runs it, and stores the rows in Totais and their summed val in
		 * saldo.
		 */
		@Override
		protected String doInBackground(String... args) {
			// The connection stays local to one run and is closed in the finally block.
			Connection conn = null;

			try {

				// When CONN gives null, only status changes: Totais keeps the rows of the previous
				// load, so onPostExecute shows those and gives no toast unless no load has read
				// rows yet.
				conn = connectionClass.CONN();
				if (conn == null) {

					status = "Erro ao ligar ao server";

				} else {
					
					// The date range and selection are read back from the views and copied to the
					// static AnalisesActivity fields, so the button texts decide what is queried.
					AnalisesActivity.datainicio = ((Button)view.findViewById(R.id.btn_de)).getText().toString();
					AnalisesActivity.datafim = ((Button)view.findViewById(R.id.btn_ate)).getText().toString();
					// With no selected item, getSelectedItem is null and toString throws; the
					// catch below turns that into the failure status.
					AnalisesActivity.loja = ((Spinner)view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
				    // Keeps characters 2 and 3 of the item, trimmed. For "Todas" this gives "da",
				    // which is never bound, because the unfiltered queries have only two
				    // placeholders. An item shorter than four characters throws, and the catch
				    // below handles it.
				    numloja = AnalisesActivity.loja.substring(2,4).trim();
					
				    // Each load sums from zero, so totals never carry over between runs.
				    saldo = 0;
					
					// Cleared before the branches, so a combination that matches none of them
					// leaves an empty query instead of the previous one.
					SqlConnectionClass.sqlquery = "";

                    // A new list is filled on every run and replaces the old one once the rows
                    // are read, so rows never pile up across reloads and the header sorts never
                    // touch a list that is still being filled.
                    ArrayList<HashMap<String, String>> novos = new ArrayList<HashMap<String, String>>();
					
                    // Branch for the two connectors whose SQL uses the if() and substr()
                    // functions; the next branches use CASE WHEN and CONVERT forms.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
					
                    	// "S" selects the tax-included value formulas; any other value, null
                    	// included, selects the tax-excluded ones.
                    	if("S".equals(LoginActivity.ivaana)){
                    		
    						if(AnalisesActivity.loja == "Todas"){
    							
    							// The inner query totals lines per lin_tdc and article, and
    							// negates quantity and value when tdc_stk is not 'S'. When tdc_iva
    							// is 1, lin_tot is kept as is; otherwise it is grossed up, so
    							// lin_tot 100 at lin_iva 23 gives 123. The outer query sums per
    							// des and orders by val, highest first. Only lines with lin_qnt>0,
    							// lin_prc>0 and lin_DAT between the bound dates count.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? "
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						} else if(AnalisesActivity.loja == "Todos"){
    							
    							// Same text as the Todas branch, so both selections give the same
    							// unfiltered result.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? "
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
    							
    							// Adds dad_loj=? as the third placeholder, bound to numloja.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? and dad_loj=?"
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
    							
    							// Adds dad_ven=? as the third placeholder, bound to numloja.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? and dad_ven=?"
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						}
    						
                    	} else {
                    		
                    		// ---------------- SC IVA  ----------------------------------------
                    		
    						if(AnalisesActivity.loja == "Todas"){
    							
    							// Tax-excluded form: lin_tot is kept when tdc_iva is 0, otherwise
    							// divided by (lin_iva/100)+1, so 123 at lin_iva 23 gives 100. The
    							// grouping, signs and filters match the tax-included text.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? "
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						} else if(AnalisesActivity.loja == "Todos"){
    							
    							// Same text as the tax-excluded Todas query.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? "
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
    							
    							// Tax-excluded with the dad_loj=? store filter as the third
    							// placeholder.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? and dad_loj=?"
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
    							
    							// Tax-excluded with the dad_ven=? seller filter as the third
    							// placeholder.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from "
    									+ "(select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,"
    									+ "if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val "
    									+ "from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num "
    									+ "and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod "
    									+ "and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
    									+ "and lin_DAT>=? and lin_DAT<=? and dad_ven=?"
    									+ " group by lin_tdc,lin.art_ref) as a "
    									+ " group by des order by val DESC";
    							
    						}
                    	} // if ivaincluido

                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                    	
                        // "S" selects the grossed-up tax-included formulas, as in the branch
                        // above.
                        if ("S".equals(LoginActivity.ivaana)){
    						
    						if(AnalisesActivity.loja == "Todas") {
    							
    							// tdc_iva is not in the inner GROUP BY (lin_tdc, fam_dcr,
    							// tdc_stk), so it is read through MAX(CAST(... AS INT)) to make it
    							// an aggregate the CASE can test per group. Unlike the if()
    							// branch, there are no lin_qnt>0 or lin_prc>0 conditions, and the
    							// inner grouping is by description, not article.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
    		    						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
    		    						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END " +
    		    								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
    		    								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
    		    								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
    		    								" and lin_DAT>=? and lin_DAT<=? " +
    		    								" group by lin_tdc,fam_dcr,tdc_stk" +
    		    								") as a " +
    		    								" group by des order by val DESC";
    							
    						} else if(AnalisesActivity.loja == "Todos"){
    							
                            	// Same text as the Todas query of this branch.
                            	SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
        	    						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
        	    						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END " +
        	    								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
        	    								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
        	    								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
        	    								" and lin_DAT>=? and lin_DAT<=? " +
        	    								" group by lin_tdc,fam_dcr,tdc_stk" +
        	    								") as a " +
        	    								" group by des order by val DESC";
    								
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
                                
    							// Adds dad_loj=? bound to numloja.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
        		    						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
        		    						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END " +
        		    								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
        		    								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
        		    								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
        		    								" and lin_DAT>=? and lin_DAT<=? and dad_loj=?" +
        		    								" group by lin_tdc,fam_dcr,tdc_stk" +
        		    								") as a " +
        		    								" group by des order by val DESC";
    								
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
    							
    							// Adds dad_ven=? bound to numloja.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
    		    						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
    		    						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END " +
    		    								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
    		    								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
    		    								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
    		    								" and lin_DAT>=? and lin_DAT<=? and dad_ven=?" +
    		    								" group by lin_tdc,fam_dcr,tdc_stk" +
    		    								") as a " +
    		    								" group by des order by val DESC";
    							
    						}
                        	
                    	} else {
                            
                            // ---------------- SC IVA  ----------------------------------------
                        	
                        	if(AnalisesActivity.loja == "Todas") {
    							
    							// Tax-excluded CASE form: the value is kept when MAX of tdc_iva is
    							// 0, otherwise divided by (lin_iva/100)+1.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
    		    						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
    		    						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END " +
    		    								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
    		    								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
    		    								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
    		    								" and lin_DAT>=? and lin_DAT<=? " +
    		    								" group by lin_tdc,fam_dcr,tdc_stk" +
    		    								") as a " +
    		    								" group by des order by val DESC";
    							
    						} else if(AnalisesActivity.loja == "Todos"){
    							
                            	// Same text as the tax-excluded Todas query.
                            	SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
            						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
            						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END " +
            								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
            								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
            								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
            								" and lin_DAT>=? and lin_DAT<=? " +
            								" group by lin_tdc,fam_dcr,tdc_stk" +
            								") as a " +
            								" group by des order by val DESC";
    								
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
                                
                        		// Tax-excluded with the dad_loj=? filter.
                        		SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
		        						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
		        						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END " +
		        								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
		        								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
		        								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
		        								" and lin_DAT>=? and lin_DAT<=? and dad_loj=?" +
		        								" group by lin_tdc,fam_dcr,tdc_stk" +
		        								") as a " +
		        								" group by des order by val DESC";
    								
    						} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
    							
    							// Tax-excluded with the dad_ven=? filter.
    							SqlConnectionClass.sqlquery = "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (" +
    		    						"select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt," +
    		    						"CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END " +
    		    								"ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where " +
    		    								"substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and " +
    		    								"dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' " +
    		    								" and lin_DAT>=? and lin_DAT<=? and dad_ven=?" +
    		    								" group by lin_tdc,fam_dcr,tdc_stk" +
    		    								") as a " +
    		    								" group by des order by val DESC";
    							
    						}
                    	}
                    } else if (LoginActivity.dbconnector.startsWith("sage")){
                    	
                    	// This connector uses characters 2 to 4, three characters, trimmed:
                    	// "Todas" gives "das". An item shorter than five characters throws, and
                    	// the catch below handles it.
                    	numloja = AnalisesActivity.loja.substring(2,5).trim();
                    	
                    	// Com Iva ou não?
                    	
                    	if("S".equals(LoginActivity.ivaana)){
                    		
                    		// IVA Incluido
                    		
                    		if(AnalisesActivity.loja == "Todas"){
								
								// Groups by Family.FullPath and SignTaxReport, so one family can
								// appear in two rows, one per sign. Rows where SignTaxReport is
								// not '+' are negated. CONVERT style 112 turns CREATEDATE into
								// eight-digit yyyymmdd text, which compares as text with the bound
								// date strings. Rows are ordered by qnt, highest first.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt," +
										"\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? " + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC";
								
							} else if(AnalisesActivity.loja == "Todos"){
								
								// Same text as the Todas query above.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt," +
										"\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? " + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC";
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
								
								// Adds WarehouseID=? bound to numloja.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and WarehouseID=?" + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC ";
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
								
								// Adds SalesmanID=? bound to numloja.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and SalesmanID=?" + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC ";
								
							}
                    		
                    	} else {
                    		
                    		// IVA Excluido
                    		
                    		if(AnalisesActivity.loja == "Todas"){
								
								// Tax-excluded: sums TotalAmount in place of
								// TotalTaxIncludedAmount, with the same sign rule and grouping.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt," +
										"\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? " + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC";
								
							} else if(AnalisesActivity.loja == "Todos"){
								
								// Same text as the tax-excluded Todas query.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt," +
										"\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? " + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC";
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
								
								// Tax-excluded with the WarehouseID=? filter.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and WarehouseID=?" + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC";
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
								
								// Tax-excluded with the SalesmanID=? filter.
								SqlConnectionClass.sqlquery = "select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val " +
										"from SaleTransactionDetails,Documents,Item,Family " +
										"where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID " +
										"and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and SalesmanID=?" + 
										" group by Family.FullPath,SignTaxReport order by qnt DESC ";
								
							}
                    		
                    	}
                    	
                    } else if (LoginActivity.dbconnector.startsWith("phc")){
                    	
                    	// The inner query groups by fi.ref, ivaincl and family; lines whose
                    	// familia is empty are labelled 'SEM FAMILIA'. The outer query sums per
                    	// des and has no ORDER BY, so row order is whatever the server returns.
                    	if("S".equals(LoginActivity.ivaana)){
						
						if(AnalisesActivity.loja == "Todas") {
				
							// The value is kept when ivaincl is 1, otherwise grossed up:
							// etiliquido 100 at iva 23 gives 123. Only rows with td.tipodoc<4 and
							// fi.usrdata between the bound dates count, and each total is cast to
							// DECIMAL(10,2).
							SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
									"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
									"CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
									"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? " +
									"group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
							
						} else {
							
							if(AnalisesActivity.loja == "Todos"){
				
								// Same text as the Todas query of this branch.
								SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
										"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
										"CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
										"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? " +
										" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
							
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
								
								// When numloja is exactly "1", the filter is fi.armazem<=?, which
								// matches rows at or below the bound value instead of only equal
								// ones.
								if ("1".equals(numloja)) {
									SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
											"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
											"CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
											"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and " + 
											"CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.armazem<=? " +
											" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
								} else {
									// Any other store number filters on fi.armazem=?.
									SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
											"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
											"CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
											"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and " + 
											"CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.armazem=? " +
											" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
								}
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
								
								// Seller filter on fi.fivendedor=? bound to numloja.
								SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
										"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
										"CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
										"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and " +
										"CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.fivendedor=? " +
										" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
								
							}
						}
                    	} else {
						
						// Tax-excluded: the value is kept when ivaincl is 0, otherwise divided by
						// 1+(iva/100), so 123 at iva 23 gives 100.
						if(AnalisesActivity.loja == "Todas") {
				
							// Same joins, labels and grouping as the tax-included form.
							SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
									"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
									"CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
									"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? " +
									" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
							
						} else {
							
							if(AnalisesActivity.loja == "Todos"){
				
								// Same text as the tax-excluded Todas query.
								SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
										"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
										"CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
										"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=?" +
										" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
							
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
								
								// Again "1" switches the filter to fi.armazem<=?.
								if ("1".equals(numloja)) {
									SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
											"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
											"CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
											"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and " + 
											"CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.armazem<=?" +
											" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
								} else {
									// Other store numbers use fi.armazem=?.
									SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
											"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
											"CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
											"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and " + 
											"CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.armazem=?" +
											" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
								}
								
							} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
								
								// Tax-excluded with the fi.fivendedor=? filter.
								SqlConnectionClass.sqlquery = "select des,sum(qnt) as qnt,sum(val) as val from (" +
										"select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt," +
										"CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val " +
										"from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and " +
										"CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and fi.fivendedor=?" +
										" group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
								
							}
                    	} // iva exluido
                    	} // If IVA Incluido
                    }  else if (LoginActivity.dbconnector.startsWith("eticadata")){
                    	
                    	if("S".equals(LoginActivity.ivaana)){
                    		
                    		// Joins sale lines to headers, articles, article types and document
                    		// types with bitAfectaVolumeVnd=1. It sums per type description,
                    		// multiplying merchandise minus discounts (tax-inclusive columns) by
                    		// intsinal, and orders by qnt, highest first.
                    		if (AnalisesActivity.loja == "Todas"){
                    			// TODAS COM IVA
                    			
                    			SqlConnectionClass.sqlquery =  "SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val " +
                    					"FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo " +
                    					"inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on " +
                    					"Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and " +
                    					"Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join " + 
                    					"Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 " +
                    					"WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
                    			
                    		} else if (AnalisesActivity.loja == "Todos"){
                    			// TODOS COM IVA
                    			
                    			SqlConnectionClass.sqlquery = "SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val " +
                    			"FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo " +
                    			"inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on " +
                    			"Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and " +
                    			"Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join " + 
                    			"Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 " +
                    			"WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
                    			
                    		}
                    	} else {
                    		
                    		// Tax-excluded form: the same query built on the SIVA value and
                    		// discount columns.
                    		if (AnalisesActivity.loja == "Todas"){
                    			// TODAS SEM IVA
                    			
                    			SqlConnectionClass.sqlquery = "SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val " +
                    			"FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo " +
                    			"inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on " +
                    			"Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and " +
                    			"Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join " + 
                    			"Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 " +
                    			"WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
                    			
                    		} else if (AnalisesActivity.loja == "Todos"){
                    			// TODOS SEM IVA
                    			
                    			SqlConnectionClass.sqlquery = "SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val " +
                    			"FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo " +
                    			"inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on " +
                    			"Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and " +
                    			"Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join " + 
                    			"Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 " +
                    			"WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
                    			
                    		}
                    		
                    	}
                    }

					// Logs the chosen query text at error level on each run.
					Log.e("Query", SqlConnectionClass.sqlquery);
					
					ps = null;
					// The chosen text is prepared as is, with only its placeholders bound below.
					ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
					
					// Parametros: data inicio, data fim e, quando filtrado, loja/vendedor
					String[] parametros = { AnalisesActivity.datainicio, AnalisesActivity.datafim, numloja };
					// Counts '?' as the drop in length when they are removed: a text with three of
					// them is three characters shorter, so the dates and numloja are bound, while
					// a two-placeholder text gets only the dates.
					int nparametros = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
					// The count is capped at three, the length of parametros, so extra
					// placeholders stay unbound.
					for (int p = 0; p < nparametros && p < parametros.length; p++) {
						ps.setString(p + 1, parametros[p]);
					}
					
					rs = null;
					// Runs the query; any SQL error jumps to the catch below.
					rs = ps.executeQuery();

					while (rs.next()) {

						// Columns are read by the labels des, qnt and val, which every query text
						// above uses as its output names. getString returns null for an SQL NULL.
						String num = rs.getString("qnt");
						String descricao = rs.getString("des");
						String valor = rs.getString("val");
						
						try{
							// A null val throws NullPointerException and a non-numeric one throws
							// NumberFormatException; both are swallowed, so the row is still
							// listed but left out of saldo.
							saldo = saldo + Double.parseDouble(valor);
						}catch(Exception x){
						}

						// A new map for each row, so rows share no state.
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value

						map.put(TAG_QNT, num);
						map.put(TAG_DES, descricao);
						map.put(TAG_VAL, valor);

						// adding HashList to ArrayList
						novos.add(map);

					} // While
					// Totais is swapped in only after every row is read; an exception in the loop
					// leaves it unchanged until the catch sets it to null.
					Totais = novos;
					size = Totais.size();
					
					// This message is only logged on this path, because Totais is now an empty
					// list rather than null.
					if(size == 0){
						status = "Sem dados a apresentar.";
					}

					Log.e("Estado", status);

					// Closes in reverse order of opening: result set, statement, connection.
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
					if (conn != null) {
						conn.close();
					}

				}

			} catch (Exception ex) {
				// Any failure in the block lands here, whether connecting, building the query,
				// substring or SQL. Totais is cleared so the failure is reported.
				status = "Não consegui connectar ao Servidor";
				Totais = null;
			} finally {
				// The finally block closes again for the paths that threw before the closes above;
				// closing an already closed JDBC object has no effect, and each close is wrapped
				// so one failure does not skip the others.
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception e) {
				}
				try {
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
				}
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
				}
			}

			// The returned status reaches onPostExecute as result, though that method reads the
			// status field.
			return status;
		}

		/**
		 * Runs on the UI thread after doInBackground, unless the task was cancelled.
		 */
		@Override
		protected void onPostExecute(final String result) {

			// The dialog is dismissed before the detach check, so it closes even when the fragment
			// has left its activity.
			if (pDialog != null){
            pDialog.dismiss();
			}
			// getActivity is null once the fragment is detached; the adapter and toast below both
			// need it.
			if (getActivity() == null) {
				return;
			}

			// Totais is only non-null once some run has read its rows, and a run that throws
			// clears it. A
			// successful query with zero rows therefore shows an empty list and a total of 0.0
			// with no toast. The toast path runs only while Totais is null.
			if (Totais != null) {

				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// straight away.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Binds the rows to the list with the same column-to-view mapping the
						// header sorts use.
						ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(),
								Totais, R.layout.list_analises,
								new String[] { TAG_QNT, TAG_DES, TAG_VAL },
								new int[] { R.id.num, R.id.descricao, R.id.valor });

						list.setAdapter(adapter);
				   		
						try{
							// aproximação das casas decimais

							saldo = Math.round(saldo * 100) / 100.0;
							
							// Shows the rounded total; because saldo itself is rounded, the stored
							// value also has two decimals.
							Valor.setText(String.valueOf(saldo));
							
						}catch(NullPointerException e){
							e.printStackTrace();
						}

					}
				});
			} else {
				// With no data loaded, the list is cleared and the total shows 0.0.
				list.setAdapter(null);
		   		// A float zero prints as "0.0", the same text a double zero would give.
		   		float saldof = 0;
		   		
				try{
					
					// saldo is reset so the field matches the 0.0 shown.
					saldo = saldof;
					Valor.setText(String.valueOf(saldof));
					
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				
				// Shows status, such as the connection failure text set in the catch or when CONN
				// gives null.
				Toast.makeText(getActivity().getApplicationContext(), status, Toast.LENGTH_LONG).show();
			}
		
		}
	}
	
}
