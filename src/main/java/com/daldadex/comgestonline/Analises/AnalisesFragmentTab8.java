/*
 * A fragment that shows sales totals per day for a date range and for the entry picked in the
 * store spinner, plus the sum of all shown totals. The range is kept as eight-digit year-month-day
 * strings in the static AnalisesActivity.datainicio and datafim fields. Picking a spinner entry or
 * a date starts LoadTotaisSQL. That task chooses a SQL query by the prefix of
 * LoginActivity.dbconnector and runs it over JDBC on a background thread. It fills the shared
 * Totais list and saldo total, which onPostExecute then binds to the list view and the Valor text,
 * or reports through a toast when the load fails.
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared between the UI thread and LoadTotaisSQL. doInBackground writes
 * Totais, saldo, statusMessage and numloja, and onPostExecute reads them after the background work
 * ends.
 */
public class AnalisesFragmentTab8 extends Fragment {
	
	/**
	 * Created anew by each LoadTotaisSQL run in onPreExecute and dismissed in onPostExecute, so
	 * only the latest run's dialog is held here.
	 */
	private ProgressDialog pDialog;
	
	JSONParser jParser = new JSONParser();
	
	private static final String TAG_SUCCESS = "success";

	
	private static final String TAG_TOTAIS = "totaldia";

	/**
	 * Keys of each row map in Totais. The same keys are passed to ListAdapter2Cor as the "from"
	 * columns, so renaming one means changing both places.
	 */
	private static final String TAG_QNT = "qnt";
    private static final String TAG_DES = "des";
    private static final String TAG_VAL = "val";

	
	/**
	 * Message returned by doInBackground and shown in the failure toast. It is set only on a
	 * connection error, an exception, or an empty result.
	 */
	String statusMessage="";
	/**
	 * Value bound to the third query placeholder when a filtered query is chosen. It is cut from
	 * the spinner label in doInBackground.
	 */
	String numloja="";
	
	Button btnde,btnate;
	Spinner spinnerloja;
	  /**
	   * Running sum of the DAD_TOT values of the current load. It is reset to 0 at the start of
	   * each successful connection and rounded to cents before display.
	   */
	  double saldo;	
		  
	ListView list;
	int size=0;
	 TextView Valor;
    JSONArray jTotais = null;
    /**
     * Rows of the current load, one HashMap per result row. A null value tells onPostExecute that
     * the load failed, while an empty list means the query ran and returned nothing.
     */
    ArrayList<HashMap<String, String>> Totais;
    
    /**
     * Root view kept so the background task can read the date buttons and spinner through
     * findViewById.
     */
    View view;
	
	   JSONObject json;
		/**
		 * Replaced by a new SqlConnectionClass before every load. doInBackground calls CONN() on
		 * whichever instance is current when it runs.
		 */
		SqlConnectionClass connectionClass ;
	    PreparedStatement ps;
	    ResultSet rs;
	    int success = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance survives configuration changes, so fields such as Totais and saldo
		// persist while the views are rebuilt in onCreateView.
		setRetainInstance(true);
	}
	    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
        view = inflater.inflate(R.layout.analises_tab1_layout, container, false);    
        btnde= (Button) view.findViewById(R.id.btn_de);
        btnate = (Button) view.findViewById(R.id.btn_ate);
        spinnerloja = (Spinner) view.findViewById(R.id.spn_loja);	
        list = (ListView) view.findViewById(R.id.list);	
        Valor = (TextView)view.findViewById(R.id.tt3);
         
  		// The buttons start with the shared range held by AnalisesActivity, so every analysis tab
  		// shows the same dates.
  		btnde.setText(AnalisesActivity.datainicio);
  		btnate.setText(AnalisesActivity.datafim);

  		// Filling the spinner here, before the listener is attached in onViewCreated, means the
  		// initial selection reaches onItemSelected once the view is laid out, which starts the
  		// first load.
  		setSpinnerContent(view);
       return view;
    }


	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		 
		 
		 	
	       btnde.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					showDatePickerDe(); 
	
					
				}
			});
			  
			
			btnate.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
				showDatePickerAte();
  				}
  			});
				
     
			  // Every selection, including the first automatic one, creates a fresh
			  // SqlConnectionClass and runs a new LoadTotaisSQL that reads the selected label
			  // itself.
			  spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		            @Override
		            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
		                		                
                              
		                if (LoginActivity.dboffline.startsWith("1")) {
		  		      
		                	 connectionClass = new SqlConnectionClass();
		         	        new LoadTotaisSQL().execute();		         	        		            		            		          
		  	    		
		      		} else {
		      
		      			connectionClass = new SqlConnectionClass();
		    	         	new LoadTotaisSQL().execute();	  								      		}
										
		            	
		   	      			
		          		 
                          
		            }
		            @Override
		            public void onNothingSelected(AdapterView<?> arg0) {
		                
		            }
		        });
	
	}
	
	  /**
	   * Start-date callback: builds the eight-digit date string, shows it on the "de" button,
	   * stores it as the shared start date and reloads.
	   */
	  DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) 
	        {
				String anoi;
				String manoi;
				String diai;
	        	anoi=year+"";
	            // monthOfYear is 0-based, so values 0 to 8 are padded. For example, 2 becomes "03"
	            // and 10 becomes "11".
	            manoi=(monthOfYear)<9?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1);
				// For example, dayOfMonth 7 becomes "07" and 15 stays "15", which keeps the string
				// at eight characters for the substring parsing in showDatePickerDe.
				diai=(dayOfMonth)<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);	
	        
				// Year, two-digit month and two-digit day are joined without separators. This
				// matches the CONVERT style 112 and DAD_DAT strings the queries compare against.
				String outputDate =  anoi+""+manoi+""+diai;		 
			 	       
		          // The button text has to change before the load starts, because doInBackground
		          // reads the range back from the button texts rather than from the picker.
		          btnde.setText(outputDate);
		          AnalisesActivity.datainicio=outputDate;
		   	      connectionClass = new SqlConnectionClass();
		          new LoadTotaisSQL().execute();
		          


	        }
	    };
	      /**
	       * End-date callback, the same as ondate but writing to the "ate" button and
	       * AnalisesActivity.datafim.
	       */
	      DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) 
	        {
				String anoi;
				String manoi;
				String diai;
	        	anoi=year+"";
	            manoi=(monthOfYear)<9?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1);
				diai=(dayOfMonth)<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);	
	        
				String outputDate =  anoi+""+manoi+""+diai;		 
			  

				btnate.setText(outputDate);
				AnalisesActivity.datafim=outputDate;
		   	      connectionClass = new SqlConnectionClass();
				
		            	new LoadTotaisSQL().execute();
	        }
	    };
	    
	    /**
	     * Writes the picked time to the "ate" button without padding, so hour 9 and minute 5
	     * appear as "9:5".
	     */
	    TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
	        @Override
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	        {
	            btnate.setText(String.valueOf(hourOfDay)+":"+String.valueOf(minute));
	        }
	    };

		/**
		 * Opens the date picker at the current start date and routes the chosen date to ondate.
		 */
		private void showDatePickerDe() {
			 
	        DatePickerFragment date = new DatePickerFragment();
	        /**
	         * Set up the current start date in the dialog
	         */
	        Calendar calender = Calendar.getInstance();
	        Bundle args = new Bundle();
	        // The start date must be at least eight digits in year-month-day order, or substring
	        // or parseInt throws here on the UI thread.
	        args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4)));
	        // The stored month is 1-based while the picker expects 0-based months, so "03" becomes
	        // 2.
	        args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4, 6))-1);
	        args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8)));
	        date.setArguments(args);
	        /**
	         * Set Call back to capture selected date
	         */
	        date.setCallBack(ondate);
	        // Shown through the fragment manager so the dialog is managed as a fragment.
	        date.show(getFragmentManager(), "Date Picker");
	       
	    }
		/**
		 * Opens the date picker at the current end date and routes the chosen date to ondate2. It
		 * parses datafim with the same eight-digit layout as showDatePickerDe.
		 */
		private void showDatePickerAte() {
			 
	        DatePickerFragment date = new DatePickerFragment();
	        /**
	         * Set up the current end date in the dialog
	         */
	        Calendar calender = Calendar.getInstance();
	        Bundle args = new Bundle();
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
	     * Prepares a time picker with the hour fixed at 11 and the minute taken from the current
	     * clock, and sends the result to ontime.
	     */
	    private void showTimePicker() {
	    
	        TimePickerFragment time = new TimePickerFragment();
	        /**
	         * Set up the initial time in the dialog
	         */
	        Calendar calender = Calendar.getInstance();
	        Bundle args = new Bundle();
	 
	        args.putInt("hour",11 );
	        args.putInt("minute", calender.get(Calendar.MINUTE));
	 
	        time.setArguments(args);
	        /**
	         * Set Call back to capture selected time
	         */
	 
	        time.setCallBack(ontime);
	        time.show(getFragmentManager(), "Time Picker");
	 
	    }
	    /**
	     * Binds the spinner to MainScreenActivity.ArrayLojas through the R.layout.spinner item
	     * layout. The first character of each label later decides which filter doInBackground
	     * applies.
	     */
	    private void setSpinnerContent(View view) {
			// Spinner Drop down elements

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, MainScreenActivity.ArrayLojas);
			spinnerloja.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	}

	  /**
	   * Runs one totals load: a progress dialog on the UI thread, the query on a background
	   * thread, then the list and total update back on the UI thread.
	   */
	  class LoadTotaisSQL extends AsyncTask<String, String, String> {
	    
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // A new dialog per run, with a message shown while the query is in progress.
	            pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("A actualizar...");
				if (pDialog != null)
					pDialog.show();
				// Cancelling the dialog cancels the task with interruption. A cancelled AsyncTask
				// skips onPostExecute, so the list keeps its previous contents.
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						LoadTotaisSQL.this.cancel(true);
					}
				});
	        }
	        /**
	         * Returns statusMessage. Its real output is left in the Totais, saldo and numloja
	         * fields for onPostExecute.
	         */
	        @Override
			protected String doInBackground(String... params) {

	        	try {

		    	    Connection conn = connectionClass.CONN();	    	    
	                // On a null connection statusMessage is set and Totais is cleared, so onPostExecute
	                // shows the message instead of the previous rows.
	                if (conn == null) {
	                    statusMessage = "Erro ao ligar ao server";
	                    Totais = null;
	                } else {
	                	 // The range and selection are read back from the views, and the shared
	                	 // AnalisesActivity fields are overwritten, so other tabs see the same
	                	 // values.
	                	 AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de)).getText().toString();
	                	 AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate)).getText().toString();
	                	 AnalisesActivity.loja =(((Spinner) view.findViewById(R.id.spn_loja))).getSelectedItem().toString().trim(); //loja selecionada	                 	                		    		
	                	 // Takes characters 2 and 3 of the label and trims them. For example, the
	                	 // label "L 5 Loja" gives "5". Labels shorter than four characters throw
	                	 // and end in the catch below.
	                	 numloja=AnalisesActivity.loja.substring(2, 4).trim();
	                	 // Reset before the row loop, so saldo holds only the sum of this run's
	                	 // rows.
	                	 saldo=0.00;
	                	 SqlConnectionClass.sqlquery="";
	                	 Totais=null;
	                	 
	                	 // A fresh list is built each run, so onPostExecute never binds rows from
	                	 // an earlier range.
	                	 Totais = new ArrayList<HashMap<String, String>>();

	                	 // Set only by branches whose query has a third placeholder, so
	                	 // setString(3, ...) is called exactly when the SQL expects it.
	                	 boolean filtraloja = false;

	                   // The 3bc connector family reads the dad table, where DAD_DAT is compared
	                   // directly with the year-month-day strings.
	                   if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) //3bc.pt
	    			       {                		               	 	 
	    			    	   // The first two comparisons set the same unfiltered query with only
	    			    	   // the two date placeholders.
	    			    	   if (AnalisesActivity.loja=="Todas")
	    			    	   {
	    			    			// Sums dad_tot per day and store for rows matching the
	    			    			// movement, type and flag conditions, rounded to two decimals.
	    			    			// DAD_TOT2 is a constant blank column, and the newest days
	    			    			// come first.
	    			    			SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	    			    					+ "AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
	    			    	   } else if (AnalisesActivity.loja=="Todos")
	    			    	   {
	    			   				SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	    			    					+ "AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
	    			    	   }
	    			    	   else if( (AnalisesActivity.loja.substring(0, 1).trim()).startsWith("L"))
	    			    	   {    			    
	    			    		 // Labels starting with "L" add dad_loj=? as the third parameter,
	    			    		 // so only the selected store's days are summed.
	    			    		 SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	   			    					+ "AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";  
	    			    		 filtraloja = true;
	    			    	   }
	    			    	   
	    			    	   else if((AnalisesActivity.loja.substring(0, 1).trim()).startsWith("V"))
	    			    	   {
	    			    		   // Labels starting with "V" add dad_ven=? instead, filtering by
	    			    		   // seller while still grouping by day and store.
	    			    		   SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	    			    						+ "AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";    						    	   
	    			    		   filtraloja = true;
	    			    	   }
		    			                	                    
	    			       } //Daldadex Online para SQL
	    		     	   else if (LoginActivity.dbconnector.startsWith("3bcsql"))
	    			       {		    	    		   
	    			    	   // The 3bcsql prefix sets query text identical to the 3bc branch,
	    			    	   // case for case.
	    			    	   if (AnalisesActivity.loja=="Todas")
	    			    	   {
	    			    			SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	    			    					+ "AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
	    			    	   } else if (AnalisesActivity.loja=="Todos")
	    			    	   {
	    			   				SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	    			    					+ "AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
	    			    	   }
	    			    	   else if( (AnalisesActivity.loja.substring(0, 1).trim()).startsWith("L"))
	    			    	   {    			    
	    			    		 SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	   			    					+ "AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";  
	    			    		 filtraloja = true;
	    			    	   }
	    			    	   
	    			    	   else if((AnalisesActivity.loja.substring(0, 1).trim()).startsWith("V"))
	    			    	   {
	    			    		   SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' "
	    			    						+ "AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";    						    	   
	    			    		   filtraloja = true;
	    			    	   }
	    			       } 
	    		     	  else if (LoginActivity.dbconnector.startsWith("sage"))
		    			       {

	    		     		   // The sage connector takes three characters (positions 2 to 4)
	    		     		   // instead of two, since the salesman labels built by the query
	    		     		   // below are up to three characters.
	    		     		   numloja=(AnalisesActivity.loja.substring(2, 5)).trim();

	    		     		  // When ivaana is "S", the sage queries sum TotalAmount, and
	    		     		  // otherwise TotalNetAmount. The rest of the SQL is the same in both
	    		     		  // halves.
	    		     		  if ("S".equals(LoginActivity.ivaana))
			    			      {
	    	    		    		  if (AnalisesActivity.loja=="Todas")
				    			    	   {
				    			    			// The inner query converts CREATEDATE to style 112
				    			    			// (year-month-day digits) so the string parameters
				    			    			// compare correctly. It sums per warehouse, date and
				    			    			// document sign, negating totals whose SignTaxReport
				    			    			// is not "+". The outer query adds those signed sums
				    			    			// per day and warehouse.
				    			    			SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
				    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem,"
				    			    					+" SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
				    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT"
				    			    					+" from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID"
				    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
				    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
				    			    					+"    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a"
				    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
				    			    	   } else if (AnalisesActivity.loja=="Todos")
				    			    	   {
				    			    		   SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
					    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem,"
					    			    					+" SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
					    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT"
					    			    					+" from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID"
					    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
					    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
					    			    					+"    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a"
					    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
				    			    	   }
				    			    	   else if( (AnalisesActivity.loja.substring(0, 1).trim()).startsWith("L"))
				    			    	   {    			    			    	    			    		
					    			    	   // Adds DefaultWarehouse=? inside the inner query, so
					    			    	   // the filter applies before the per-day grouping.
					    			    	   SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
						    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem,"
						    			    					+" SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
						    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT"
						    			    					+" from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID"
						    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
						    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
						    			    					+"and DefaultWarehouse=?    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a"
						    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
					    			    	   filtraloja = true;
				    			    	    }
				    			    	   
				    			    	   else if((AnalisesActivity.loja.substring(0, 1).trim()).startsWith("V"))
				    			    	   {						    			    		   						    			    				    			    			    	   
						    			 	   // The seller variant joins Salesman instead of
						    			 	   // Warehouse. It builds the label from the first
						    			 	   // three characters of SalesmanID and the name, and
						    			 	   // filters on SaleTransaction.SalesmanID=?.
						    			 	   SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
							    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem,"
							    			    					+" SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
							    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT"
							    			    					+" from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID"
							    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
							    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
							    			    					+"and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a"
							    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
						    			 	   filtraloja = true;
				    			    	   }
			    		       } else { // SEM IVA ACRESCENTADO
			    		    	   
			    		    		  // The same four cases as above, summing TotalNetAmount
			    		    		  // instead of TotalAmount.
			    		    		  if (AnalisesActivity.loja=="Todas")
				    			    	   {
				    			    			SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
						    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem,"
						    			    					+" SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
						    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT"
						    			    					+" from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID"
						    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
						    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
						    			    					+"    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a"
						    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
				    			    	   } else if (AnalisesActivity.loja=="Todos")
				    			    	   {
				    			    		   SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
					    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem,"
					    			    					+" SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
					    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT"
					    			    					+" from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID"
					    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
					    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
					    			    					+"    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a"
					    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
				    			    	   }
				    			    	   else if( (AnalisesActivity.loja.substring(0, 1).trim()).startsWith("L"))
				    			    	   {    			    			    	    			    		
					    			    	   SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
						    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem,"
						    			    					+" SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
						    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT"
						    			    					+" from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID"
						    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
						    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
						    			    					+"and DefaultWarehouse=?    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a"
						    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
					    			    	   filtraloja = true;
				    			    	    }
				    			    	   
				    			    	   else if((AnalisesActivity.loja.substring(0, 1).trim()).startsWith("V"))
				    			    	   {						    			    		   						    			    				    			    			    	   
						    			 	   SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from " 
							    			    					+"(select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem,"
							    			    					+" SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,"
							    			    					+"CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT"
							    			    					+" from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID"
							    			    					+" and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and "
							    			    					+"CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? "
							    			    					+"and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a"
							    			    					+" group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
						    			 	   filtraloja = true;
				    			    	   }
			    		       }
			    			    	   
		    			    	  
			    		     }
	    				      
	    				
	    		   else if (LoginActivity.dbconnector.startsWith("phc"))
			       {
	    				  // The phc connector lists individual documents instead of daily sums.
	    				  // Each row is one open document (fechada=0) of series ndos=1 in the
	    				  // range, with DAD_TOT being its rounded etotaldeb.
	    				  if (AnalisesActivity.loja=="Todas")
		    			    	   {
		    			    			// The extra nome column joins year, series number, series
		    			    			// name and document number into one label. Only phc
		    			    			// queries return it, which is why the row loop reads nome
		    			    			// just for this connector.
		    			    			SqlConnectionClass.sqlquery="select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'"
		    			    					+"+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome"		    			    					
		    			    					+",nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,"
		    			    					+"CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? "
		    			    					+"and fechada=0 order by dataobra desc ";
		    			    	   } else if (AnalisesActivity.loja=="Todos")
		    			    	   {
		    			   				SqlConnectionClass.sqlquery="select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'"
		    			    					+"+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome" 		    			    					
		    			    					+",nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,"
		    			    					+"CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? "
		    			    					+"and fechada=0 order by dataobra desc  ";
		    			    	   }
		    			    	   else if( (AnalisesActivity.loja.substring(0, 1).trim()).startsWith("L"))
		    			    	   {  
		    			    		   // Store "1" also takes documents with armazem '0'. That
		    			    		   // query has the warehouses written in and no third
		    			    		   // placeholder, so filtraloja stays false.
		    			    		   if ("1".equals(numloja))	    			    		
		    			    		   {
		    			    		     SqlConnectionClass.sqlquery="select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'"
		    			    					+"+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome"		    			    					
		    			    					+",nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,"
		    			    					+"CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? "
		   			    					+"and  (armazem='1' or armazem='0') and fechada=0 order by dataobra desc ";			    		     
		    			    		   } 
		    			    		   else
		    			    		   {			    		
		    			    			 // Other stores bind numloja to armazem=? as the third
		    			    			 // parameter.
		    			    			 SqlConnectionClass.sqlquery="select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'"
		    			    					+"+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome"		    			    					
		    			    					+",nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,"
		    			    					+"CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? "
		    			    					+"and armazem=? and fechada=0 order by dataobra desc ";
		    			    			 filtraloja = true;
		    			    		   }
		    			    	   }   			    	   
		    			    	   else if((AnalisesActivity.loja.substring(0, 1).trim()).startsWith("V"))
		    			    	   {
		    			    		   // Seller labels filter on the vendedor column through the
		    			    		   // third placeholder.
		    			    		   SqlConnectionClass.sqlquery="select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'"
		    			    					+"+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome"		    			    					
		    			    					+",nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,"
		    			    					+"CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? "
		    			    					+"and vendedor=? and fechada=0 order by dataobra desc ";    						    	   		    			    		   
		    			    		   filtraloja = true;
		    			    	   }
	    	    	   }
	

	    	 // The chosen SQL text is written to the log before it runs.
	    	 Log.e("Query",SqlConnectionClass.sqlquery);
	                    ps = null;
	                    rs = null;
	                   try {
	                   // Parameters 1 and 2 are always the start and end dates, in that order,
	                   // matching the first two placeholders of every query above.
	                   ps =  conn.prepareStatement(SqlConnectionClass.sqlquery);
	                   ps.setString(1, AnalisesActivity.datainicio);
	                   ps.setString(2, AnalisesActivity.datafim);
	                   // Binding a third value to a query without a third placeholder fails, and
	                   // leaving one unbound fails too, so this flag must agree with the SQL
	                   // chosen.
	                   if (filtraloja)
	                   {  ps.setString(3, numloja);  }
	                    rs = null;
	                    rs =  ps.executeQuery();	              
	                	
	                            // Each result row becomes one map. DAD_LOJ goes under the qnt key
	                            // and DAD_DAT under the des key, which the adapter below shows in
	                            // the descricao and num views.
	                            while (rs.next()) {
	                                String qnt = rs.getString("DAD_LOJ");
	                                String des = rs.getString("DAD_DAT");
	                                String val = rs.getString("DAD_TOT");
	                                // Reading nome from a non-phc result set would throw because
	                                // the column doesn't exist, so other connectors store an empty
	                                // string.
	                                String nome = LoginActivity.dbconnector.startsWith("phc") ? rs.getString("nome") : "";
	                                // A null or non-numeric DAD_TOT is left out of saldo but the
	                                // row is still listed.
	                                try {
				                        saldo = saldo+Double.parseDouble(val);
			                        } catch (Exception e) {
			                        	
			                        }
			                                		                        					                             
	                                HashMap<String,String> map = new HashMap<String,String>();

			        	            // adding each column of the row to the HashMap key => value
			        	            map.put(TAG_QNT, qnt);
			        	            map.put(TAG_DES, des);
			        	            map.put(TAG_VAL, val);
			        	            map.put("nome", nome);
			        	            
			                        Totais.add(map);
	                            }
	                   
	                    
	                    			
	                            // An empty result keeps Totais as an empty, non-null list, so
	                            // onPostExecute shows an empty list with total 0.0. This message
	                            // is then only logged, not toasted.
	                            if (Totais.size() == 0) {
		                    	    statusMessage = "Sem dados a apresentar.";
		                    	}
	                    Log.e("Estado",statusMessage);
	                   } finally {
	                    // Closed in reverse order of opening, whether or not the query
	                    // succeeds.
	                    if (rs != null)
	                    { rs.close(); }
	                    if (ps != null)
	                    {  ps.close();  }	
	                    if (conn !=null)
	                    {   conn.close();   }
	                   }

	                }
	            } catch (Exception ex) {
	                // Any failure, including a bad label length or an SQL error, ends up with this
	                // one message. Totais is cleared so that the message is shown.
	                statusMessage = "Não consegui connectar ao Servidor";
	                Totais = null;
	            }
	            // Reaching here after an exception or a null connection returns the error text,
	            // with Totais null as the signal for onPostExecute.
	            return statusMessage;
	        }
	        /**
	         * Runs on the UI thread after doInBackground unless the task was cancelled. It
	         * dismisses the dialog, then either binds the rows and total or clears them and shows
	         * statusMessage.
	         */
	        @Override
	        protected void onPostExecute(String result) {

			            // dismiss the dialog
			            if (pDialog != null) {
						pDialog.dismiss();
					}
			            // If the fragment is no longer attached, getActivity may be null, so the
			            // UI update is skipped after the dialog is dismissed.
			            if (!isAdded())
			            	return;
			        	
			            // updating UI
			            if (Totais!=null) {
			            	// The adapter and total are built from the Totais and saldo fields
			            	// filled in the background step.
			            	getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {			                	
				                // Maps the date to R.id.num, the store or seller to
				                // R.id.descricao, the total to R.id.valor and the phc document
				                // label to R.id.nome, in array order.
				                ListAdapter2Cor adapter = new ListAdapter2Cor(
				                		getActivity(), Totais, R.layout.list_analises_2lines ,
										new String[] { TAG_DES,TAG_QNT, TAG_VAL,"nome"}, new int[] {R.id.num, R.id.descricao,R.id.valor,R.id.nome });
						

			                	
							    // updating listview
							    list.setAdapter(adapter);
			
							    try {

								    // Rounds to cents. For example, 1234.5678 becomes 123456.78,
								    // rounds to 123457, and divides back to 1234.57.
								    saldo = Math.round(saldo * 100)/100.00;
				                	Valor.setText(String.valueOf(saldo));			           				                	
	                        } catch (NullPointerException e) {
	                        	e.printStackTrace();
	                        }   
							}
						});
			        	}else {
	                        // Totais is null when the load failed or could not connect. The
	                        // list is cleared, Valor shows 0.0 and statusMessage is shown in a toast.
	                        list.setAdapter(null);
	                        // The shown total is forced to 0 so it never shows a figure from a
	                        // previous successful range.
	                        try {
	                        	saldo=0;
                        	Valor.setText(String.valueOf(saldo));		        	
                        } catch (NullPointerException e) {
                        	e.printStackTrace();
                        } 				           		                	
	                    // The application context keeps the toast independent of the fragment's
	                    // view.
	                    Toast.makeText(getActivity().getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
	                    }
	                    
	
	        }
	    }
}
