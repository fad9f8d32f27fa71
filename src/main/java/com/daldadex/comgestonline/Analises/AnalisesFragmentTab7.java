/*
 * Shows a daily sales summary per store or vendor for a chosen date range, taking the data from
 * whichever backend database the login selected. The two date buttons and the store spinner set
 * the filters, held in static fields of AnalisesActivity. Any change to a filter starts a new
 * LoadTotaisSQL task. That task shows a progress dialog, runs a database-specific query with JDBC
 * on a worker thread, fills Totais and saldo, and then fills the list and the total label on the
 * UI thread. The fragment, the task and the date listeners all share the Totais, saldo,
 * statusMessage and numloja fields.
 */
package com.daldadex.comgestonline.Analises;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
 * Keeps its instance across configuration changes, so the last loaded rows and total stay in its
 * fields while the views are rebuilt.
 */
public class AnalisesFragmentTab7 extends Fragment {
	
	/**
	 * Root of the inflated layout; the background task reads the current filter widgets through
	 * it.
	 */
	View view;
    /**
     * Rows for the list, one map per result row; null means there is nothing to show and the
     * status message should be shown instead.
     */
    ArrayList<HashMap<String, String>> Totais;
	
	// JSON Node names
    private static final String TAG_TOTAIS = "totaldia";
    /**
     * Map key for the store or vendor label (DAD_LOJ), shown in the R.id.descricao view.
     */
    private static final String TAG_QNT = "qnt";
    /**
     * Map key for the date (DAD_DAT), shown in the R.id.num view.
     */
    private static final String TAG_DES= "des";
    /**
     * Map key for the total (DAD_TOT), shown in the R.id.valor view.
     */
    private static final String TAG_VAL = "val";
    private static final String TAG_SUCCESS = "success";
    
    // totais JSONArray
    int success = 0;
    JSONArray jTotais = null;
    JSONParser jParser = new JSONParser();
    JSONObject json;
    
    /**
     * Text returned by the task and shown in a toast when no rows are set; empty after a run that
     * found rows.
     */
    String statusMessage = "";
    /**
     * Label that shows saldo, the sum of the numeric totals.
     */
    TextView Valor;
	/**
	 * Created anew by every task run; it is dismissed in onPostExecute or by cancelling it.
	 */
	private ProgressDialog pDialog;
	Button btnate, btnde;
	Spinner spinnerloja;
	ListView list;
	/**
	 * Store or vendor id taken from the spinner text; bound as the third query parameter when the
	 * query has one.
	 */
	String numloja ="";
	/**
	 * Row count of the last run; zero sets the "no data" message.
	 */
	int size = 0;
	// SQL Connection Class instance
	SqlConnectionClass connectionClass;
	/**
	 * Statement and result set of the current run, kept as fields so the error path can close
	 * them.
	 */
	PreparedStatement ps ;
	ResultSet rs ;
	/**
	 * Running sum of the DAD_TOT values that parse as numbers; reset at the start of each query
	 * and rounded to cents before display.
	 */
	double saldo;
	
	/**
	 * Keeps the instance on rotation and, on API levels above Gingerbread, sets a thread policy
	 * that permits all operations.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    		StrictMode.setThreadPolicy(policy);   		
    	}

    }
	
		
	/**
	 * Inflates the layout, caches the widgets, labels the date buttons with the shared start and
	 * end dates, and fills the spinner; listeners are attached later in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.analises_tab7_layout, container, false);
			// get views
	        btnde = (Button) view.findViewById(R.id.btn_de);
	        btnate = (Button) view.findViewById(R.id.btn_ate);
	        spinnerloja = (Spinner) view.findViewById(R.id.spn_loja);
	        list = (ListView) view.findViewById(R.id.list);
	        Valor = (TextView) view.findViewById(R.id.tt3);
	        
	        // The button texts are read back by the task as the query dates, so they must stay in
	        // yyyyMMdd form.
	        btnde.setText(AnalisesActivity.datainicio);
	        btnate.setText(AnalisesActivity.datafim);
	        // Setting the adapter here, before the selection listener exists, means this call does
	        // not itself start a load.
	        setSpinnerContent(view);
	    return view;
	}
	
	/**
	 * Wires the date buttons to their pickers and the spinner to a reload; from here on every
	 * filter change starts a new LoadTotaisSQL.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			// Botão Data Ínicio
	       btnde.setOnClickListener(new View.OnClickListener() {
			
	    	   	 @Override
	    	   	 public void onClick(View v) {
	    	   		showDatePickerDe();
	    	     }
	    	   
	    	});
	       // Botão Data Fim
	       btnate.setOnClickListener(new View.OnClickListener() {

	       	 @Override
		     public void onClick(View v) {	  
	    	       showDatePickerAte();
		     }
		   
		});
	       
	       // Escolha da Loja
	       spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	        {                     
	           // Each selection creates a fresh connection helper and starts a new load, whatever
	           // the value of LoginActivity.dboffline.
	           @Override
	           public void onItemSelected(AdapterView<?> adapter, 
	        		   View view, 
	        		   int position, 
	        		   long id) {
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
	               // Do nothing..
	           }
	        });
	}
	
	/**
     * Show datepicker to choose date
     * then setup textview with selected string date
     * */
    private void showDatePickerDe() {
        DatePickerFragment date = new DatePickerFragment();        
        /**
         * Set up the start date into the dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // The shared start date is parsed as yyyyMMdd: characters 0-3 give the year, 4-5 the month
        // and 6-7 the day. The month is lowered by one because the picker counts months from 0, so
        // "...05.." becomes 4. A string that is shorter or not numeric throws here.
        int ano = Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4));
        int mes = Integer.parseInt(AnalisesActivity.datainicio.substring(4, 6)) -1;
        int dia = Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8));
        args.putInt("year", ano);
        args.putInt("month", mes);
        args.putInt("day", dia);
        date.setArguments(args);        
        date.setCallBack(ondate); // define the function to be executed after choosing date
        date.show(getFragmentManager(), "Date Picker");
    }
	
    /**
     * Show datepicker to choose date
     * then setup textview with selected string date
     * */
    private void showDatePickerAte() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set up the end date into the dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // The same yyyyMMdd split as the start picker, applied to the shared end date.
        args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0, 4)));
        args.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4, 6))-1);
        args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6, 8)));
        date.setArguments(args);        
        date.setCallBack(ondate2); // define the function to be executed after choosing date
        date.show(getFragmentManager(), "Date Picker");
    }
	
	
    // when Date picker dialog event is raised
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener()
    {
 
        // Builds yyyyMMdd from the picker values. monthOfYear counts from 0, so a value under 9
        // gives a one-digit month that needs a leading zero: 8 becomes "09" and 9 becomes "10". A
        // dayOfMonth of 5 becomes "05".
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth)
        {
        	// date as yyyyMMdd
        	String data = year + "" + ((monthOfYear < 9)?("0" + String.valueOf(monthOfYear+1)):String.valueOf(monthOfYear+1)) + ""
        			+ ((dayOfMonth < 10)?("0"+ String.valueOf(dayOfMonth)):String.valueOf(dayOfMonth));
        	btnde.setText(data);
        	// Writing the static field keeps the date when the view is rebuilt, and the next
        	// picker opens on it; the task then reads the button text as well.
        	AnalisesActivity.datainicio = data;
        	connectionClass = new SqlConnectionClass();
			// A new task is started on every date change, even if the previous one is still
			// running.
			new LoadTotaisSQL().execute();
        }
    };
 // when Date picker dialog event is raised
    DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener()
    {
 
        // Same formatting as the start listener, but it writes the end button and
        // AnalisesActivity.datafim.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth)
        {
        	// date as yyyyMMdd
        	String data = year + "" + ((monthOfYear < 9)?("0" + String.valueOf(monthOfYear+1)):String.valueOf(monthOfYear+1)) + ""
        			+ ((dayOfMonth < 10)?("0"+ String.valueOf(dayOfMonth)):String.valueOf(dayOfMonth));
        	btnate.setText(data);
        	AnalisesActivity.datafim = data;
        	connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();
        	
        }
    };
    
    /**
     * Show Dialog to choose Time
     * */
    private void showTimePicker() {
    	TimePickerFragment time = new TimePickerFragment();
    	Calendar calender = Calendar.getInstance();    	
        
        Bundle args = new Bundle();
        args.putInt("hour",  11);
        args.putInt("minute", calender.get(Calendar.MINUTE));
        time.setArguments(args);
        time.setCallBack(ontime);
        time.show(getFragmentManager(), "Time Picker");
    }
    
    // when Time picker time is set
    TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener()
    {
 
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute)
        {
        	btnate.setText( String.valueOf(hour) + ":" + String.valueOf(minute) );
        }
    };

 // Set spinner content
    private void setSpinnerContent(View view){
    		ArrayAdapter<CharSequence> adapter = new ArrayAdapter( this.getActivity(), R.layout.spinner, MainScreenActivity.ArrayVendedores);
    		spinnerloja.setAdapter(adapter);
    		adapter.notifyDataSetChanged();
    }


	   /**
	    * One load of the totals: a progress dialog on the UI thread, then the JDBC query in the
	    * background, then the list and total rebuilt from the shared fields.
	    */
	   class LoadTotaisSQL extends AsyncTask<String, String, String> {

	    	/**
	    	 * Shows the progress dialog before the query starts; cancelling the dialog cancels the
	    	 * task.
	    	 */
	    	@Override
	        protected void onPreExecute() {
		    		 super.onPreExecute();
		                pDialog = new ProgressDialog(AnalisesFragmentTab7.this.getActivity());
		                pDialog.setMessage("A actualizar...");
		                if (pDialog != null){
		                	pDialog.show();
		                }
		                
		                // With cancel(true), AsyncTask calls onCancelled rather than
		                // onPostExecute, so a cancelled run leaves the list as it was.
		                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		                	
		                	@Override
		                	public void onCancel(DialogInterface dialog) {
		                		cancel(true);
		                	}
		                });
	    	}

	        /**
	         * Returns statusMessage. As side effects it sets Totais, saldo and size, which
	         * onPostExecute reads.
	         */
	        @Override
	        protected String doInBackground(String... f_url) {
	            Connection con = null;
	            try{
	                    con = connectionClass.CONN();
	                    // No connection sets Totais to null, so the UI clears the list and shows
	                    // this message.
	                    if (con == null) {
			                        statusMessage = "Erro ao ligar ao server";
			                        Totais = null;
			                    } else {
			                    	// The current widget values are copied back into the shared
			                    	// filter fields, so the query always uses what is on screen at
			                    	// run time.
			                    	AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de)).getText().toString();
			                    	AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate)).getText().toString();
			                    	AnalisesActivity.loja = ((Spinner) view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
			                    	// Takes characters 2-3 of the spinner text as the id: for an
			                    	// item like "L 5 - X" this gives "5 ", trimmed to "5". An
			                    	// entry shorter than 4 characters throws and goes to the catch
			                    	// block.
			                    	numloja = AnalisesActivity.loja.substring(2, 4).trim();
			                    	// Clears the state of any earlier run; Totais gets a new list,
			                    	// so rows from a previous run are not reused.
			                    	saldo = 0;
			                    	statusMessage = "";
			                    	SqlConnectionClass.sqlquery = "";
			                    	Totais = null;
			                    	Totais = new ArrayList<HashMap<String, String>>();
			                        //Creating SQL Query
			                    	    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){		                    	    				                  	    	
			                    	    	if (AnalisesActivity.loja == "Todas") {
			                            	    SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
			                    	    	} else if (AnalisesActivity.loja == "Todos") {
			                            	    SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";			                    	    	
			                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
			                    	    		SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";			                    	    		
			                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
			                    	    		SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";			                    	    			
			                    	    	}		                                
		                                } else if (LoginActivity.dbconnector.startsWith("3bcsql")){			                                	
					                        //Creating SQL Query
					                    	    if (AnalisesActivity.loja == "Todas") {			                            	    			                            				                        
					                    	    	// The "3bcsql" connector runs the same dad queries
					                    	    	// as the branch above.
					                    	    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
					                    	    	} else if (AnalisesActivity.loja == "Todos") {
					                            	    SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";			                    	    	
					                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
					                    	    		SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";			                    	    		
					                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
					                    	    		SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";			                    	    			
					                    	    	}					                    
				                    	    } 
				                    	    else if (LoginActivity.dbconnector.startsWith("sage")){			                                	
					                    	    // The id here is three characters (positions 2-4),
					                    	    // so "V 123 - X" gives "123"; the rest of the flow
					                    	    // is unchanged.
					                    	    numloja =  AnalisesActivity.loja.substring(2, 5).trim();
				                    	    	// When ivaana is "S" the totals use TotalAmount;
				                    	    	// otherwise the branch below uses TotalNetAmount.
				                    	    	if ("S".equals(LoginActivity.ivaana)){					                    	    												
					                        //Creating SQL Query
					                    	    if (AnalisesActivity.loja == "Todas") {			                            	    			                            				                        
					                    	    	// The inner query sums amounts per warehouse, day
					                    	    	// and sign. When SignTaxReport is not '+' the amount
					                    	    	// is negated, so those documents subtract. The outer
					                    	    	// query adds up those signed sums per day and
					                    	    	// warehouse. CONVERT style 112 turns dates into
					                    	    	// yyyyMMdd, so the string comparisons match the
					                    	    	// format of the date buttons.
					                    	    	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
					                    	    	} else if (AnalisesActivity.loja == "Todos") {
					                            	    SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";			                    	    	
					                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
					                    	    		SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and DefaultWarehouse=?    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";			                    	    		
					                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
					                    	    		// The vendor variant groups by SalesmanID and labels
					                    	    		// rows with the id and salesman name. It puts the id
					                    	    		// in the Armazem column so the outer query is the
					                    	    		// same.
					                    	    		SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";			                    	    			
					                    	    	}
				                    	    	}else{			                    	    				                  	    	
					                    	    	if (AnalisesActivity.loja == "Todas") {			                            	    			                            				                        
						                    	    	// Same structure as the ivaana branch, but it sums
						                    	    	// TotalNetAmount.
						                    	    	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
						                    	    	} else if (AnalisesActivity.loja == "Todos") {				                            	    			                            				                        
						                            	    SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
						                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){				                    	    		
						                    	    		SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and DefaultWarehouse=?    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";			
						                    	    		
						                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
						                    	    		
						                    	    		SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";			                    	    			
						                    	    	}
					                    	    	}		                    	    	
		                                } else if (LoginActivity.dbconnector.startsWith("phc")){			                                	
					                    	    if (AnalisesActivity.loja == "Todas") {			                            	    			                            				                        
					                    	    	// Returns the average margin percent per day and
					                    	    	// warehouse as text ending in '%'. Row dates use
					                    	    	// style 105 (dd-mm-yyyy). For ettiliq 200 and ecusto
					                    	    	// 150 the margin is (50/200)*100 = "25.00%". For
					                    	    	// ettiliq -200 and ecusto -150 the factor -100 gives
					                    	    	// -25. The '%' means these totals fail to parse, so
					                    	    	// saldo stays 0.
					                    	    	SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,armazem as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? group by fdata,armazem order by fdata DESC ,armazem";			                    	    	
					                    	    	} else if (AnalisesActivity.loja == "Todos") {
					                    	    	// Same margin calculation, but grouped by vendor
					                    	    	// with the label built from the vendor id and name.
					                    	    	SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20)  as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? group by fdata,vendedor,vendnm order by fdata DESC";					                    	    	
					                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
					                    	    	// store 1 also includes warehouse 0
					                    	    	if ("1".equals(numloja)){
					                    	    		// The warehouses are written into the query itself,
					                    	    		// so it has only two placeholders and numloja is not
					                    	    		// bound.
					                    	    		SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,armazem as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? and (armazem='1' or armazem='0')  group by armazem,fdata order by fdata DESC";			                    	    			
					                    	    	}else{
					                    	    		SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,armazem as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? and armazem=?  group by armazem,fdata order by fdata DESC";			                    	    			
					                    	    	}
					                    	    	} else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
					                    	    		SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20)  as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? and vendedor=?  group by fdata,vendedor,vendnm order by fdata DESC";					                    	    			
					                    	    	}
					                    	    	
		                                }		                               
			                        // Logs the chosen query text at error level.
			                        Log.e("Query", SqlConnectionClass.sqlquery);
			                        ps = null;
			                        // The query is prepared even when no branch above set it; in
			                        // that case the text is still the empty string set before the
			                        // branches.
			                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
			                        // parameters in order: start date, end date, store/vendor id
			                        String[] params = { AnalisesActivity.datainicio, AnalisesActivity.datafim, numloja };
			                        // Counts the '?' characters to decide how many of the three
			                        // values to bind. For example, "Todas" has 2 and binds only
			                        // the dates, while the L and V queries have 3 and also bind
			                        // numloja.
			                        int paramCount = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
			                        for (int i = 0; i < paramCount && i < params.length; i++) {
			                        	ps.setString(i + 1, params[i]);
			                        }
			                        rs = null;
			                        rs = ps.executeQuery();
			                        // Each row becomes one map. The raw DAD_TOT string is stored
			                        // even when it is not numeric, so PHC percentages still appear
			                        // in the list.
			                        while (rs.next()){
			                        	String data;
			                        	String loja;
			                        	loja = rs.getString("DAD_LOJ");
			                            data = rs.getString("DAD_DAT");
			                            String valor = rs.getString("DAD_TOT");
			                        	// A null value also throws here and is skipped the same
			                        	// way as non-numeric text.
			                        	try{																			      						                              				                        		                        		
				                        		saldo += Double.parseDouble(valor);			                        		
			                        	}catch(Exception e){
			                        		// non-numeric totals are not summed
			                        	}			                        	
			                        	// Fresh map per row; the adapter reads it by the TAG_*
			                        	// keys.
			                        	HashMap<String, String> map = new HashMap<String, String>();
			                            // adding each key-value pair
			            			          map.put(TAG_QNT, loja);			            			          
			                              map.put(TAG_DES, data);			                                
			                              map.put(TAG_VAL, valor);
			                              Totais.add(map);
			                        }
			                        // An empty result keeps Totais as an empty list, not null, so
			                        // the UI shows an empty list and no toast.
			                        size = Totais.size();
			                        if (size==0){
			                                statusMessage = "Sem dados a apresentar.";
			                            }
			                        Log.e("Estado", statusMessage);			                        
			                        // Closed in reverse order of opening on the success path; the
			                        // catch block repeats this for failures.
			                        if (rs != null) rs.close();
			                        if (ps != null) ps.close();
			                        if (con != null) con.close();
			                    }
	            } catch (Exception ex) {
	                 // Any exception lands here, including SQL errors and substring failures on
	                 // the spinner item. Any partial list is discarded.
	                 Log.e("Erro", "LoadTotaisSQL", ex);
	                 // Overwrites any earlier status, so every failure reports the same message.
	                 statusMessage = "Não consegui connectar ao Servidor";
	                 Totais = null;
	                 try { if (rs != null) rs.close(); } catch (Exception e) { }
	                 try { if (ps != null) ps.close(); } catch (Exception e) { }
	                 try { if (con != null) con.close(); } catch (Exception e) { }
	             }
	            // The same text is also held in statusMessage, which is what onPostExecute shows.
	            return statusMessage;
	        }

	        /**
	         * Runs on the UI thread after a run that was not cancelled; it publishes either the
	         * rows and rounded total or a cleared list with a toast.
	         */
	        @Override
	        protected void onPostExecute(String result) {            	
	        	// Dismissed first, so the dialog closes even when the fragment is no longer
	        	// attached.
	        	if (pDialog !=null){
		            pDialog.dismiss();
		        }
	        	// Stops here when the fragment is detached, because getActivity() and the views
	        	// would not be usable.
	        	if (!isAdded())
	        		return;
	        	if (Totais != null){
	            	getActivity().runOnUiThread(new Runnable() {
	          			
	                      	  @Override
	                      	  public void run() {
	                      		// The date goes to R.id.num, the store or vendor label to
	                      		// R.id.descricao, and the total to R.id.valor, following the order
	                      		// of the two arrays.
	                      		ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises,
					                        		new String[] { TAG_DES,TAG_QNT,TAG_VAL }, new int[] { R.id.num, R.id.descricao, R.id.valor });
	                        	// updating listview
	                        	list.setAdapter(adapter);
	                        	try{	                        		
	                        		// Rounds to cents: 1234.567 becomes Math.round(123456.7) =
	                        		// 123457, which gives 1234.57.
	                        		saldo = Math.round(saldo*100)/ 100.0;
	                        		Valor.setText(String.valueOf(saldo));
	                        	}catch(NullPointerException e){
	                        		e.printStackTrace();
	                        	}
	                	  }	              	    
	                	});
	            	
	            }else{
	      		  // Totais is null when no run has reached the query stage yet or the last run
	      		  // failed. The list and total are cleared and the status message is shown.
	      		  list.setAdapter(null);
	      		  // Resets the shared total so that a later successful run starts from a clear
	      		  // display.
	      		  try{	                        		
                		saldo = 0;                		
                		Valor.setText(String.valueOf(saldo));
                	}catch(NullPointerException e){
                		e.printStackTrace();
                	}
	      			// Shows whatever message the failed run set, such as a connection error.
	      			Toast.makeText(getActivity().getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
	      	   }
	        }
	    }
}
