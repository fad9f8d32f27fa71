/*
 * Shows sales totals per day for a chosen date range and for a store or seller picked in a
 * spinner, as a list plus a rounded grand total. The two buttons hold the range as yyyyMMdd text,
 * and the date pickers write that text back into them and into the shared AnalisesActivity fields.
 * Picking a date or a spinner entry starts LoadTotaisSQL, which builds a query for the configured
 * database connector over JDBC, fills Totais and saldo, and returns statusMessage. LoadTotais
 * reaches the same list through an HTTP JSON request instead. Both tasks read and write the
 * fragment's fields, so the widgets must be bound in onCreateView before any load starts.
 */
package com.daldadex.comgestonline;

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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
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
 * The fragment keeps its results in fields shared between the background tasks and the UI thread,
 * so the last loaded list and total persist in the instance.
 */
public class AnalisesFragmentTab7 extends Fragment {

	/**
	 * The button captions are the date source for every load: both tasks read them back as
	 * yyyyMMdd strings, and the pickers parse them by fixed substring positions.
	 */
	Button btnde,btnate;
	Spinner spinnerloja;
    ListView list;
    View view;
	TextView Valor;
	// Progress Dialog
	private ProgressDialog pDialog;
	
	/**
	 * Rows for the list adapter, one map per result row keyed by TAG_QNT, TAG_DES and TAG_VAL. A
	 * background task builds them, and onPostExecute reads them on the UI thread. LoadTotaisSQL
	 * sets it to null on failure, and onPostExecute uses that null as the error signal.
	 */
	ArrayList<HashMap<String, String>> Totais;
	
	// JSON parser class
	JSONParser jParser = new JSONParser();
	
	/**
	 * Holds the last parsed response of LoadTotais, so doInBackground can read it after the
	 * request returns.
	 */
	JSONObject json;
	
    /**
     * Set by LoadTotais.doInBackground from the response's success field and read by its
     * onPostExecute; only the value 1 leads to the list being shown.
     */
    int success = 0;
   
    // Todas as Strings	 
    private static final String TAG_SUCCESS = "success";
    /**
     * Name of the JSON array holding the rows in the HTTP response.
     */
    private static final String TAG_TOTAIS = "totaldia";
    /**
     * Row keys shared by both tasks and by the adapter mapping; LoadTotaisSQL stores the DAD_LOJ,
     * DAD_DAT and DAD_TOT columns under them.
     */
    private static final String TAG_QNT = "qnt";
    private static final String TAG_DES = "des";
    private static final String TAG_VAL = "val"; 
      
    JSONArray jTotais = null;
    
	/**
	 * Running sum of the parsed row values, reset at the start of each load and rounded to two
	 * decimals before display.
	 */
	double saldo;

	/**
	 * Message returned by LoadTotaisSQL and shown in the toast when Totais ends up null; an empty
	 * string means the query ran.
	 */
	String statusMessage = "";
	/**
	 * A new instance is assigned before each LoadTotaisSQL run, and doInBackground gets its
	 * Connection from it.
	 */
	SqlConnectionClass connectionClass;
	
    /**
     * Kept as fields so the finally block in LoadTotaisSQL can close whatever the try block
     * managed to open.
     */
    ResultSet rs;
    PreparedStatement ps;
	/**
	 * Third query parameter, cut from the spinner text; only bound when the chosen query has three
	 * placeholders.
	 */
	String numloja = "";
    /**
     * Row count of the last SQL load, used to decide the no-data message.
     */
    int size = 0;
    
    /**
     * Sets up retention and the thread policy before any view exists.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        // A retained fragment survives configuration changes with its fields intact, so Totais,
        // saldo and the running task references are not rebuilt.
        setRetainInstance(true);
        // On API levels above Gingerbread the thread policy is replaced with one that permits
        // everything, so StrictMode does not flag disk or network work on the calling thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
          StrictMode.ThreadPolicy policy = 
              new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }
        
    }
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated root is stored in the field because both tasks look up the date buttons and
		// spinner through it in doInBackground.
		view = inflater.inflate(R.layout.analises_tab7_layout, container, false);


		btnde= (Button)view.findViewById(R.id.btn_de);
		btnate= (Button)view.findViewById(R.id.btn_ate);
		spinnerloja = (Spinner)view.findViewById(R.id.spn_loja);
		list = (ListView)view.findViewById(R.id.list);
		Valor = (TextView) view.findViewById(R.id.tt3);
		
		// The captions start from the shared AnalisesActivity dates, so every tab opens on the
		// same range; these strings must be yyyyMMdd, or the picker parsing fails.
		btnde.setText(AnalisesActivity.datainicio);
		btnate.setText(AnalisesActivity.datafim);
		
		// The adapter is set here, before onViewCreated attaches the selection listener, so the
		// spinner has entries when a selection event arrives.
		setSpinnerContent(view);
		
		return view;

	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


        
        // Each date button opens its own picker, and each picker reports back to a different
        // listener (ondate or ondate2).
        btnde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				showDatePickerDe();

			}
		});
        
        btnate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				showDatePickerAte();

			}
		});



        // A spinner selection reloads the data for the new entry, with a fresh SqlConnectionClass
        // each time.
        spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

             public void onItemSelected(AdapterView<?> parent,
                     View view, int pos, long id) {
            	 
            	 // Both branches assign a new connection helper and start LoadTotaisSQL, so the
            	 // dboffline setting does not change which task runs.
            	 if (LoginActivity.dboffline.startsWith("1")) {
            		 connectionClass = new SqlConnectionClass();
            		 new LoadTotaisSQL().execute();
            	 } else {
            		 connectionClass = new SqlConnectionClass();
            		 new LoadTotaisSQL().execute();
            	 }       	 

         }

         // No reload happens when the selection is cleared; the list keeps its last contents.
         public void onNothingSelected(AdapterView<?> parent) {
             return;
       }


   });

	}
	

	
	/**
     * 
     * Mostrar calendário (data inicial)
     */
	private void showDatePickerDe() {

        // Opens the picker preset to the current start date; the chosen date goes to ondate.
        DatePickerFragment date = new DatePickerFragment();

        Calendar calender = Calendar.getInstance();

        Bundle args = new Bundle();

        // Year, month and day come from fixed positions of the yyyyMMdd string: characters 0 to 3,
        // 4 to 5 and 6 to 7. A shorter or non-numeric value throws here.
        args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4)));
        // The picker counts months from zero, so the parsed month is decreased by one; text month
        // 09 becomes 8.
        args.putInt("month", (Integer.parseInt(AnalisesActivity.datainicio.substring(4, 6)))-1);
        args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8)));
        date.setArguments(args);

       /**
       * Set Call back to capture selected date
       */

        date.setCallBack(ondate);

       // The picker is shown through the fragment manager; the listener set above receives the
       // result.
       date.show(getFragmentManager(), "Date Picker");
    }
	
	/**
	 * Mostrar calendário (data final)
	 */

	 private void showDatePickerAte() {

	     // Same flow as showDatePickerDe, but it reads the end date and reports to ondate2.
	     DatePickerFragment date = new DatePickerFragment();

	     Calendar calender = Calendar.getInstance();

	     Bundle args = new Bundle();

	     // Same fixed-position parsing as the start date, with the month again shifted to the
	     // zero-based picker value.
	     args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0, 4)));
	     args.putInt("month", (Integer.parseInt(AnalisesActivity.datafim.substring(4, 6)))-1);
	     args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6, 8)));
	     date.setArguments(args);

	     /**
	      * Set Call back to capture selected date
	      */

	     date.setCallBack(ondate2);

	     // Shown under the same tag as the start picker.
	     date.show(getFragmentManager(), "Date Picker");
	 }
	 /**
	  * Mostrar relógio
	  */

	 private void showTimePicker() {

	     // Builds a time picker whose result goes to ontime.
	     TimePickerFragment time = new TimePickerFragment();

	     Calendar calender = Calendar.getInstance();

	     Bundle args = new Bundle();

	     // The hour is fixed at 11, while the minute comes from the current clock.
	     args.putInt("hour", 11);
	     args.putInt("minute", calender.get(Calendar.MINUTE));
	     time.setArguments(args);

	     /**
	      * Set Call back to capture selected time
	      */

	     time.setCallBack(ontime);

	     time.show(getFragmentManager(), "Time Picker");
	 }

	 /**
	  * Receives the start date: it formats it, stores it in the button and the shared field, then
	  * reloads.
	  */
	 DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
	         public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {

			 // Builds yyyyMMdd with zero padding: monthOfYear is zero-based, so values below 9
			 // (months 1 to 9 after adding one) get a leading 0. For example, monthOfYear 8 and
			 // day 7 give 09 and 07, while monthOfYear 9 gives 10.
			 String dataini = ""+year +""+((monthOfYear<9)?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1))+""+((dayOfMonth<10)?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth));

        // The button text must be updated before the reload, because LoadTotaisSQL reads the dates
        // back from the buttons, not from the shared fields.
        btnde.setText(dataini);
        AnalisesActivity.datainicio = dataini;  


		 // A new connection helper and task are created for each change; an AsyncTask instance can
		 // run only once.
		 connectionClass = new SqlConnectionClass();
		 new LoadTotaisSQL().execute();


	         }
	   };
	   
	   
	/**
	 * Receives the end date, with the same formatting and reload order as ondate.
	 */
	DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {

     public void onDateSet(DatePicker view, int year, int monthOfYear,
        int dayOfMonth) {

		 // Same padding rule as the start date; monthOfYear 11 and day 31 give 12 and 31 after the
		 // year.
		 String datafim = ""+year +""+((monthOfYear<9)?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1))+""+((dayOfMonth<10)?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth));

		// Updated before the reload for the same reason as in ondate: the task reads the button
		// caption.
		btnate.setText(datafim);
		AnalisesActivity.datafim =  datafim;


		 connectionClass = new SqlConnectionClass();
		 new LoadTotaisSQL().execute();

			}
		};
		
		/**
		 * Writes the chosen time into the end-date button as hour:minute with no zero padding, so
		 * 9 and 5 show as 9:5.
		 */
		TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {

		   public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		   btnate.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
				 
					}
		};     
		

	/**
	 * Fills the spinner with the entries of MainScreenActivity.ArrayVendedores; the tasks later
	 * slice these entries by position to get the letter and the number.
	 */
	private void setSpinnerContent(View view) {
        
        // The adapter wraps the shared list, so it shows whatever entries that list holds when the
        // spinner draws.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, MainScreenActivity.ArrayVendedores);
    
        spinnerloja.setAdapter(adapter);
    
        adapter.notifyDataSetChanged();
    
	}

	/**
	 * Counts the question-mark characters in the query; LoadTotaisSQL uses this to decide whether
	 * a third parameter is bound. For example, a query ending in dad_loj=? with two date
	 * placeholders returns 3.
	 */
	private static int contarParametros(String sql) {
		int n = 0;
		for (int i = 0; i < sql.length(); i++) {
			if (sql.charAt(i) == '?')
				n++;
		}
		return n;
	}


	
	
	/**
	 * Loads the same totals through an HTTP JSON request instead of JDBC, marking the outcome in
	 * success rather than in a null Totais.
	 */
	class LoadTotais extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each run and stored in the shared pDialog field. Cancelling
            // it calls cancel(true), which makes AsyncTask skip onPostExecute for this run.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("A actualizar...");
			if (pDialog != null) {
            pDialog.show();
			}
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					
				}
			});
            
        }
 
        /**
         * getting Totais from url
         * */
        protected String doInBackground(String... args) {
        	
        	
        	// The range and store selection are read from the widgets into the shared
        	// AnalisesActivity fields, so other tabs see the same selection.
        	AnalisesActivity.datainicio = ((Button)view.findViewById(R.id.btn_de)).getText().toString();
    		AnalisesActivity.datafim = ((Button)view.findViewById(R.id.btn_ate)).getText().toString();
    		AnalisesActivity.loja = ((Spinner)view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim(); 
    		

            //Building Parameters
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
 
			JSONParser parser = new JSONParser();
			json = null;
			// The request goes to MainScreenActivity.url_analisesvendasvendedor as GET; the line
			// after it calls toString on the result.
			json = parser.makeHttpRequest(MainScreenActivity.url_analisesvendasvendedor, "GET", params);
	        
	        Log.d("Totais: ", json.toString());
	        
	        // Reset before parsing, so a failed or empty response shows a total of 0.
	        saldo = 0.00;
	        
	        try {
	        	// success is cleared first, so a missing or non-integer success field leaves it at
	        	// 0 and onPostExecute takes the error path.
	        	success = 0;
		        success = json.getInt(TAG_SUCCESS);
		        Totais = null;
				// A new list replaces the old one, so rows from an earlier load never mix with
				// this one.
				Totais = new ArrayList<HashMap<String, String>>();
		        if (success == 1) {
		                JSONArray jTotais = json.getJSONArray(TAG_TOTAIS);
		                // Each array element becomes one map; a missing qnt, des or val key throws
		                // JSONException and stops the loop, keeping the rows added so far.
		                for (int i = 0; i < jTotais.length(); i++) {
		                 JSONObject c = jTotais.getJSONObject(i);
		                 
		                 // Guardar todos os elementos em variaveis
		                 String qnt = c.getString(TAG_QNT);
		                 String des = c.getString(TAG_DES);
		                 String val = c.getString(TAG_VAL);
						try {
		                 // Values that are not numbers are skipped for the total but still appear
		                 // in the list.
		                 saldo += Double.parseDouble(val);
						} catch (Exception e) {}
		                 HashMap<String, String> map = new HashMap<String, String>();
		                 
		                 // Adicionar valores ao Hashmap
		                 map.put(TAG_QNT, qnt);
		                 map.put(TAG_DES, des);
		                 map.put(TAG_VAL, val);
		                 
		                 Totais.add(map);
		                }
		        }
		        
		        } catch (JSONException e) {
		        e.printStackTrace();
		        }
			return null;
		 }

		  /**
		   * Runs on the UI thread after doInBackground; it dismisses the dialog, then shows either
		   * the rows or an empty list with a zero total and a toast.
		   */
		  protected void onPostExecute(String file_url) {

	        	if (pDialog != null) {
	                pDialog.dismiss();
	        	}
	        	
	            // The list is only filled while the fragment is attached and the response reported
	            // success 1.
	            if (isAdded() && success == 1) {
	            	
		            	getActivity().runOnUiThread(new Runnable() {
	                
						public void run() {
		                 
						// The adapter puts des into the num view, qnt into descricao and val into
						// valor, in the order of the two arrays.
						ListAdapter2Cor adapter = new ListAdapter2Cor(
		                 	getActivity(), Totais,
		                        R.layout.list_analises, new String[] { TAG_DES,TAG_QNT,TAG_VAL}, 
		                        new int[] { R.id.num,R.id.descricao,R.id.valor });
		                // updating listview
						 list.setAdapter(adapter);
		                try{
		                	// Rounds to two decimals by scaling: 1234.5678 becomes 123456.78,
		                	// rounds to 123457, and divides back to 1234.57.
		                	saldo = ((double)Math.round((saldo * 100)))/100;
		                	Valor.setText(String.valueOf(saldo));
		                	} 
		                catch( NullPointerException e ) {
		                e.printStackTrace(); 
		                }       

	            	}
	            }); 

            } else {
            	 // Clearing the adapter removes the previous rows, so stale totals are not left on
            	 // screen.
            	 list.setAdapter(null); 
            	 try{
            		 saldo = 0.00;
                 	Valor.setText(String.valueOf(saldo));
                 	} 
                 catch( NullPointerException e ) {
                 e.printStackTrace();
                }
                  		   
            	// A fixed message is shown here, unlike LoadTotaisSQL, which shows its
            	// statusMessage.
            	Toast.makeText(getActivity().getApplicationContext(), "N\u00e3o Consegui Conectar ao Servidor / Informa\u00e7\u00e3o Indisponiv\u00e9l.", Toast.LENGTH_LONG).show();
            }
	        
		  	}
		  
		  }
	
	/**
	 * Loads the totals over JDBC. The query text depends on LoginActivity.dbconnector and on the
	 * spinner entry, and the date range plus an optional store or seller number are bound as
	 * parameters.
	 */
	class LoadTotaisSQL extends AsyncTask<String, String, String> {
		
	    /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same dialog handling as LoadTotais: cancelling it cancels the task, so onPostExecute
            // does not run for that load.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("A actualizar...");
			if (pDialog != null) {
            pDialog.show();
			}
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					
				}
			});
            
        }
        
    
        @Override
        protected String doInBackground(String... params) {
        	// Declared outside the try so that the finally block can close it.
        	Connection con = null;
        	
        	try {
            
            // CONN may return null. In that case no query runs, Totais is cleared and statusMessage
            // carries the message shown in the toast.
            con = connectionClass.CONN();
            
            // With no connection, Totais is null, so onPostExecute clears the list and toasts this
            // message.
            if (con == null) {
               statusMessage = "Erro ao ligar ao server";
               Totais = null;
            } 
            else {
    		
    		// The dates come from the button captions, which the picker listeners update before
    		// starting the task.
    		AnalisesActivity.datainicio = ((Button)view.findViewById(R.id.btn_de)).getText().toString();
    		AnalisesActivity.datafim = ((Button)view.findViewById(R.id.btn_ate)).getText().toString();
    		AnalisesActivity.loja = ((Spinner)view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
    		// Takes the characters at index 2 and 3 of the entry and trims them; for an entry
    		// whose characters there are 7 and a space, numloja is 7. An entry shorter than 4
    		// characters throws and lands in the catch block.
    		numloja = AnalisesActivity.loja.substring(2, 4).trim();
    		
    		// Both are reset per run, so the total and the message describe only this load.
    		saldo = 0.00;
    		statusMessage = "";
    		
        		// The shared query string is cleared first, so a connector that matches no branch
        		// below leaves it empty.
        		SqlConnectionClass.sqlquery = "";
        		Totais = null;
        		Totais = new ArrayList<HashMap<String, String>>();

                // Connectors starting with 3bc.pt or 3bcmysql read the dad table. Each query sums
                // dad_tot per day and store for sales movements in the date range.
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                	
                    if (AnalisesActivity.loja == "Todas")
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                    else if (AnalisesActivity.loja == "Todos")    
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";
                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";                          
                
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            
                    // The 3bcsql connector uses the same dad queries as the branch above.
                    if (AnalisesActivity.loja == "Todas")
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                    else if (AnalisesActivity.loja == "Todos")    
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";
                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
                    	SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";                          
                    
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                	
                // For this connector the number spans index 2 to 4, one character more than for
                // the others, to allow three-character seller or warehouse codes.
                numloja = AnalisesActivity.loja.substring(2, 5).trim();
                	
                	// Both blocks sum sale amounts per day and warehouse, or per salesman for V
                	// entries, and negate documents whose SignTaxReport is not a plus sign. The
                	// first block sums TotalAmount and the else block TotalNetAmount. CREATEDATE
                	// is compared as CONVERT style 112 text, which matches the yyyyMMdd button
                	// strings.
                	if (LoginActivity.ivaana == "S") {
 
                		//Com Iva   		
                		if (AnalisesActivity.loja == "Todas")
                			SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
		                else if (AnalisesActivity.loja == "Todos")    
		                	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
	                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
	                    	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and DefaultWarehouse=?    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
	                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
	                    	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
	                
                	
                	} else {
                		
                		//Sem Iva
		                if (AnalisesActivity.loja == "Todas")
		                	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
	                    else if (AnalisesActivity.loja == "Todos")    
	                    	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
		                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
		                    	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and DefaultWarehouse=?    group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
		                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
		                    	SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
	                
		                }
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                	
                    // These queries return DAD_TOT as an average margin text with a trailing
                    // percent sign, so Double.parseDouble fails on it and saldo stays 0 for this
                    // connector. Dates are filtered through style 112 but returned in style 105
                    // (dd-mm-yyyy). For an L entry whose number is 1, warehouses 1 and 0 are both
                    // included, and the query has only two placeholders.
                    if (AnalisesActivity.loja == "Todas")
                    	SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,armazem as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? group by fdata,armazem order by fdata DESC ,armazem";
                    else if (AnalisesActivity.loja == "Todos")
                    	SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20)  as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? group by fdata,vendedor,vendnm order by fdata DESC";
                    else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
	                    	if ("1".equals(numloja))
		                    	SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,armazem as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? and (armazem='1' or armazem='0')  group by armazem,fdata order by fdata DESC";
	                    	else
		                    	SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,armazem as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? and armazem=?  group by armazem,fdata order by fdata DESC";
                        else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
	                    	SqlConnectionClass.sqlquery = "SELECT CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20)  as DAD_LOJ,'' AS DAD_TOT2,SUBSTRING(CAST(CAST(AVG(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN  ft.ettiliq<0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END ) AS decimal(10,2)) AS VARCHAR(10)),1,6)+'%' as DAD_TOT FROM ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>=? and CONVERT(VARCHAR(10),fdata,112)<=? and vendedor=?  group by fdata,vendedor,vendnm order by fdata DESC";
                    
                }
        		 
        		// Logs the chosen query text before it is prepared, so the branch taken can be
        		// seen in the log.
        		Log.e("Query",SqlConnectionClass.sqlquery);

   				ps = null;        
   				// Every query here takes the start and end dates as its first two parameters, in
   				// that order.
   				ps = con.prepareStatement(SqlConnectionClass.sqlquery);
   				ps.setString(1, AnalisesActivity.datainicio);
   				ps.setString(2, AnalisesActivity.datafim);
   				// The third parameter is bound only when the query text holds more than two
   				// placeholders, so the date-only queries and the phc warehouse-1 query skip it.
   				if (contarParametros(SqlConnectionClass.sqlquery) > 2)
   					ps.setString(3, numloja);
   				rs = null;
   				// executeQuery throws on an empty query string or a driver error; both end in the
   				// catch block with Totais set to null.
   				rs = ps.executeQuery();
                   
                    while(rs.next()) 
                    {
                    // DAD_LOJ is stored under TAG_QNT and DAD_DAT under TAG_DES, so the adapter
                    // shows the date in the num view and the store or seller in descricao.
                    String qnt  = rs.getString("DAD_LOJ");
                    String des = rs.getString("DAD_DAT");
                    String val = rs.getString("DAD_TOT");
   					try {
 		                // Rows whose total does not parse, such as the phc percentage strings, add
 		                // nothing to saldo but still get a list row.
 		                saldo += Double.parseDouble(val);
   					} catch (Exception e) {}
                    
                    HashMap<String, String> map = new HashMap<String, String>();
                    
                    map.put(TAG_QNT, qnt);
                    map.put(TAG_DES, des);
                    map.put(TAG_VAL, val);
            
                    Totais.add(map);
                    }
                    
                    // With zero rows Totais stays a non-null empty list, so onPostExecute shows
                    // the empty list and a zero total; the message set here is only logged and
                    // returned.
                    size = Totais.size();
                    if(size==0)
                    {
                    	 statusMessage = "Sem dados a apresentar.";
                    }

    				Log.e("Estado", statusMessage);
  				
   				// Closed here on success; the finally block closes them again, which JDBC treats
   				// as a no-op for already closed objects.
   				if (rs!=null)
   					rs.close();
   				if (ps!=null)
   					ps.close();
   				if (con!=null)
   					con.close();
 
            }}
        	catch (Exception e) {
        		// Any exception lands here, from the driver, from substring on a short spinner
        		// entry or from a missing column. Any partial list is discarded.
        		Log.e("Erro", "LoadTotaisSQL", e);
        		// Totais is nulled here, so onPostExecute shows this message even if some rows
        		// were read before the failure.
        		statusMessage = "N\u00e3o consegui connectar ao Servidor";
        		Totais = null;
            }
            finally {
            	// Each close has its own try, so one failing close does not stop the others.
            	try { if (rs!=null) rs.close(); } catch (Exception e) {}
            	try { if (ps!=null) ps.close(); } catch (Exception e) {}
            	try { if (con!=null) con.close(); } catch (Exception e) {}
            }
 
            // The result is ignored by onPostExecute, which reads the statusMessage field
            // directly.
            return statusMessage;
        }
           
        @Override
        protected void onPostExecute(String f) {
        	// The dialog is dismissed before the attachment check, so it is closed even when the
        	// fragment has been detached.
        	if (pDialog != null) {
                pDialog.dismiss();
        	}
        	
            // Totais is replaced with a new list before querying, so it is non-null after any load
            // that reached the database, even with zero rows. When the connection or the query
            // fails, it is cleared and the toast with statusMessage is shown.
            if (!isAdded())
            	return;
            // A non-null list means the query ran. The rows and the rounded total are shown even
            // when the list is empty.
            if (Totais != null) {
                
            	getActivity().runOnUiThread(new Runnable() {
                
				public void run() {
                 
				// Same view mapping as in LoadTotais: des, qnt and val go to num, descricao and
				// valor.
				ListAdapter2Cor adapter = new ListAdapter2Cor(
                 	getActivity(), Totais,
                        R.layout.list_analises, new String[] { TAG_DES,TAG_QNT,TAG_VAL}, 
                        new int[] { R.id.num,R.id.descricao,R.id.valor });
                // updating listview
				 list.setAdapter(adapter);
				 try {             	
					 // arredondar a 2 casas decimais
					 saldo = ((double)Math.round((saldo * 100)))/100;
					 Valor.setText(String.valueOf(saldo));
					} 
					catch( NullPointerException e ) {
					e.printStackTrace(); 
					}    

            }
        	});
            } else {
            	// On failure the old rows are removed and the total shows 0.0.
            	list.setAdapter(null);
            	try{             	 
            		 saldo = 0.00;
           	         Valor.setText(String.valueOf(saldo));
           		} 
           		catch( NullPointerException e ) {
            	e.printStackTrace(); 
           		}
                  		   
            	// Shows the message set by this run: the connection error, or the generic server
            	// error from the catch block.
            	Toast.makeText(getActivity().getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
            }

          }
        
     }
	
}
