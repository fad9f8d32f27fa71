/*
 * Shows a list of sales totals per date and per store or seller, for a date range and a selection
 * chosen on screen, along with their rounded sum. The two date buttons open DatePickerFragment
 * dialogs. Their callbacks write an eight-digit yyyymmdd string to the button and to the static
 * range fields of AnalisesActivity, then start a reload; choosing a spinner entry also starts a
 * reload. A reload runs LoadTotaisSQL, which reads the range and selection back from the widgets,
 * builds query text chosen by LoginActivity.dbconnector, LoginActivity.ivaana and the selection,
 * runs it over JDBC, and fills Totais and saldo. LoadTotais builds the same row shape from a JSON
 * response fetched over HTTP. Each task's background phase writes its results into fragment
 * fields, and its onPostExecute reads them on the UI thread to bind the list and the total label.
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
 * The fragment keeps widget references and load results in instance fields rather than passing
 * them between methods, so each load task overwrites what the previous one left in Totais, saldo
 * and statusMessage.
 */
public class AnalisesFragmentTab1 extends Fragment {

	/**
	 * Header label whose text reflects LoginActivity.ivaana; it is bound in onViewCreated rather
	 * than in onCreateView.
	 */
	TextView Iva;
	

	/**
	 * Rows for the list adapter: each map has the keys qnt, des and val. A load replaces it with a
	 * fresh list. LoadTotaisSQL sets it to null after an exception, and its onPostExecute reads
	 * null as failure.
	 */
	ArrayList<HashMap<String, String>> Totais;

	/**
	 * JSON key of the status flag in the HTTP response; LoadTotais treats the value 1 as success.
	 */
	private static final String TAG_SUCCESS = "success";
	/**
	 * JSON key of the array of rows in the HTTP response.
	 */
	private static final String TAG_TOTAIS = "totaldia";

	/**
	 * These three keys name the JSON fields and are also the map keys in Totais for both load
	 * paths; in the SQL path qnt receives DAD_LOJ, des receives DAD_DAT and val receives DAD_TOT.
	 */
	private static final String TAG_QNT = "qnt";
	private static final String TAG_DES = "des";
	private static final String TAG_VAL = "val";

	/**
	 * Shows saldo after it is rounded to two decimals, or 0.0 after a failed load.
	 */
	TextView Valor;
	ListView list;
	
	Spinner spinnerloja;
	Button btnde,btnate;
	/**
	 * Running sum of the parsed val of every row in the current load; it is reset to 0 before each
	 * load and rounded only when displayed.
	 */
	double saldo;
	

	/**
	 * Root of the inflated layout, kept so that the tasks can look up the date buttons and the
	 * spinner again by id.
	 */
	View view;
	
	/**
	 * Status read from the JSON response; it is reset to 0 before parsing, so a missing or
	 * unreadable flag leaves it at 0 and LoadTotais shows its failure branch.
	 */
	int success = 0;
	

	/**
	 * One dialog shared by both task types; each onPreExecute replaces it with a new instance, and
	 * onPostExecute dismisses whichever instance the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	

	JSONArray jTotais = null;
	JSONParser jParser = new JSONParser();


	/**
	 * Last JSON response from LoadTotais, stored as a field rather than a local.
	 */
	JSONObject json;
	
	
	//SQL
	SqlConnectionClass connectionClass;
	/**
	 * Message returned by LoadTotaisSQL.doInBackground; onPostExecute shows it in a toast only
	 * when Totais is null.
	 */
	String statusMessage = "";
	/**
	 * Store or seller code cut from the spinner text; the queries compare it with dad_loj,
	 * dad_ven, DefaultWarehouse, SalesmanID, armazem or vendedor, depending on the branch.
	 */
	String numloja="";
	/**
	 * Kept as fields so that the catch block in LoadTotaisSQL can close whatever was opened before
	 * the failure.
	 */
	ResultSet rs;
	PreparedStatement ps;
	/**
	 * Row count of the last SQL load, used to pick the empty-result message.
	 */
	int size = 0;	
	//SQL
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView and sets up the retained instance.
		super.onCreate(savedInstanceState);
		// With a retained instance the field values survive configuration changes, but
		// onCreateView still runs again and rebinds every widget field to the new views.
		setRetainInstance(true);
	}

	/**
	 * Inflates the layout and binds the widgets. Listeners are attached later, in onViewCreated,
	 * so they only refer to widgets that are already bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.analises_tab1_layout, container, false);
		btnde = (Button) view.findViewById(R.id.btn_de);
		btnate = (Button) view.findViewById(R.id.btn_ate);
		spinnerloja = (Spinner) view.findViewById(R.id.spn_loja);
		list = (ListView) view.findViewById(R.id.list);
		Valor = (TextView) view.findViewById(R.id.tt3);
		
		// The buttons start with the shared range held in AnalisesActivity. The tasks read the
		// range back from these button texts, so the two have to stay in step.
		btnde.setText(AnalisesActivity.datainicio);
		btnate.setText(AnalisesActivity.datafim);
		
		// The adapter is installed before the selection listener is attached in onViewCreated.
		setSpinnerContent(view);
		

		return view;
		
	}
	
	/**
	 * Sets the label, attaches the date-button listeners, and attaches the spinner listener that
	 * starts every load.
	 */
	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The label reads "C/Iva" when the flag is "S" and "S/Iva" otherwise; the same flag
		// decides which amount column each query sums.
		Iva=(TextView) view.findViewById(R.id.tt1);	
		if (LoginActivity.ivaana=="S") Iva.setText("C/Iva");
		else Iva.setText("S/Iva");
		
		// Opens the start-date picker; choosing a date reloads the totals.
		btnde.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDatePickerDe();

			}
		});

		// Opens the end-date picker; choosing a date reloads the totals.
		btnate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDatePickerAte();
			}
		});
		
		// Android also delivers onItemSelected for the spinner's initial selection once it is laid
		// out, and that call starts the first load when the tab opens.
		spinnerloja.setOnItemSelectedListener
        (new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
            	// Creates a fresh SqlConnectionClass and starts LoadTotaisSQL, which calls CONN()
            	// on it in the background, so every selection change reloads the totals for the
            	// chosen store or seller.
            	if (LoginActivity.dboffline.startsWith("1")){
            		connectionClass = new SqlConnectionClass(); 
            		new LoadTotaisSQL().execute();
        		}else {
        			connectionClass = new SqlConnectionClass(); 
            		new LoadTotaisSQL().execute();	
        		}
				
			}

			// When nothing is selected, no load starts and the list keeps its current rows.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

           	
        });
	}
	
//METODO QUE ABRA O DATEPICKER
 		private void showDatePickerDe() {
 			//Criar a Instância do DatePickerFragment
 			DatePickerFragment date = new DatePickerFragment();
 				Calendar calendar = Calendar.getInstance();
 				/**
 				 * Inserir Valores Iniciais que aparecerão nos Picker
 				 */
 				Bundle args = new Bundle();
 				// The picker's initial value is parsed from the yyyymmdd text: chars 0-4 give the
 				// year, 4-6 the month and 6-8 the day. datainicio needs at least eight digits, or
 				// parseInt or substring throws.
 				args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0,4)));
 				// DatePicker months are zero-based, so a month substring of "03" is passed as 2.
 				args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4,6))-1);
 				args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6,8)));
 			
 			// The picker fragment receives these arguments before it is shown.
 			date.setArguments(args);
 			/**
 			 * Definir CallBack - ouvido OnDateSet
 			 */
 			date.setCallBack(ondate);
 			// ondate receives the chosen date and writes it back as the new start of the range.
 			date.show(getFragmentManager(), "Date Picker");
 		}

 		/**
 		 * Turns the picked date into yyyymmdd text, stores it as the start of the range, and
 		 * reloads.
 		 */
 		DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
 			public void onDateSet(DatePicker view, int year, int monthOfYear,
 					int dayOfMonth) {
 				// monthOfYear is zero-based. A value below 9 means months 1 to 9, which need a
 				// leading zero: 8 gives "09" and 9 gives "10".
 				String mes = monthOfYear < 9 ? ("0" + String.valueOf((monthOfYear + 1))) : String.valueOf((monthOfYear + 1));
 				// A day below 10 gets a leading zero, so 7 becomes "07" and 15 stays "15".
 				String dia = dayOfMonth < 10 ? ("0" + String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth);
 				// For a four-digit year the result is eight digits. It is the same format that
 				// showDatePickerDe parses, and the queries compare it as text, where yyyymmdd
 				// order matches date order.
 				String Data = year + "" + mes+ "" + dia;
 				// The button and the static field are both updated, because the load task reads
 				// the range back from the button text.
 				btnde.setText(Data);
 				AnalisesActivity.datainicio=Data;
 				
 				// The reload uses the new start date together with the current end date and
 				// selection.
 				connectionClass = new SqlConnectionClass(); 
 				new LoadTotaisSQL().execute();
 			}
 		};
 		
 	 //METODO QUE ABRA O DATEPICKER
		private void showDatePickerAte() {
			//Criar a Instância do DatePickerFragment
			DatePickerFragment date = new DatePickerFragment();

				Calendar calendar = Calendar.getInstance();
				/**
				 * Inserir Valores Iniciais que aparecerão nos Picker
				 */
				Bundle args = new Bundle();
				// Parses the end of the range the same way as the start, so datafim must also be
				// eight digits in yyyymmdd form.
				args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0,4)));
				args.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4,6))-1);
				args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6,8)));
			
			// The picker fragment receives these arguments before it is shown.
			date.setArguments(args);
			/**
			 * Definir CallBack - ouvido OnDateSet
			 */
			date.setCallBack(ondate2);
			date.show(getFragmentManager(), "Date Picker");
		}

		/**
		 * Same formatting as ondate, but it updates btnate and AnalisesActivity.datafim before
		 * reloading.
		 */
		DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
 			public void onDateSet(DatePicker view, int year, int monthOfYear,
 					int dayOfMonth) {
 				// Zero-pads the one-based month: monthOfYear 0 gives "01" and 11 gives "12".
 				String mes = monthOfYear < 9 ? ("0" + String.valueOf((monthOfYear + 1))) : String.valueOf((monthOfYear + 1));
 				String dia = dayOfMonth < 10 ? ("0" + String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth);
 				// The eight-digit end date is compared with <= in every query, so rows dated on
 				// that day are included.
 				String Data = year + "" + mes+ "" + dia;
 				btnate.setText(Data);
 				AnalisesActivity.datafim=Data;
 				
 				// Reloads with the new end date.
 				connectionClass = new SqlConnectionClass(); 
 				new LoadTotaisSQL().execute();
 			}
 		};
 		
		//METODO QUE ABRE O TIMEPICKER
 		private void showTimePicker() {
 			// Presets a TimePickerFragment with hour 11 and the current minute, and routes the
 			// result to ontime.
 			TimePickerFragment time = new TimePickerFragment();
 			
 			Calendar calendar = Calendar.getInstance();
 			
 			Bundle args = new Bundle();
 			args.putInt("hour", 11);
 			args.putInt("minute", calendar.get(Calendar.MINUTE));
 			time.setArguments(args);
 			
 			time.setCallBack(ontime);
 			time.show(getFragmentManager(), "Time Picker");
 		}
 		
		/**
		 * Writes the chosen time to btnate without zero padding.
		 */
		TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hour 9 and minute 5 produce the text "9:5".
				btnate.setText(String.valueOf(hourOfDay)+":"+String.valueOf(minute));
			}
		};
		
		/**
		 * Fills the spinner from the shared MainScreenActivity.ArrayLojas list.
		 */
		private void setSpinnerContent(View view) {
			
			// A raw ArrayAdapter shows each element's toString() in R.layout.spinner; the load
			// tasks later read getSelectedItem().toString() from it.
			ArrayAdapter a = new ArrayAdapter(getActivity(),
					R.layout.spinner, MainScreenActivity.ArrayLojas);
			spinnerloja.setAdapter(a);
			a.notifyDataSetChanged();

		}
		
		
		/**
		 * Loads the same rows over HTTP: the background phase sends the range, selection and
		 * LoginActivity settings as GET parameters and parses a JSON object holding a success flag
		 * and a row array.
		 */
		class LoadTotais extends AsyncTask<String, String, String> {

		    /**
		     * Before starting background thread Show Progress Dialog
		     * */
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        // A new dialog is made for each run; it needs getActivity() to be non-null when
		        // the task starts.
		        pDialog = new ProgressDialog(getActivity());
		        pDialog.setMessage("A actualizar...");
		     
		        if (pDialog != null) {
		  	      pDialog.show();
		      } 
		        
		      // Cancelling the dialog, for example with the back key, calls cancel(true);
		      // AsyncTask then runs onCancelled instead of onPostExecute, so the list is left as
		      // it was.
		      pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		  	    @Override 
		  	    public void onCancel(DialogInterface dialog) {
		      	LoadTotais.this.cancel(true);
		  	    }    
		     });
		        
		    }

		    /**
		     * getting all totals from url
		     * */
		    protected String doInBackground(String... args) {
		    	// The range and selection are read back from the widgets and copied into the
		    	// static fields of AnalisesActivity; the spinner text is trimmed before it is
		    	// sent.
		    	AnalisesActivity.datainicio=((Button) view.findViewById(R.id.btn_de)).getText().toString();
	        	AnalisesActivity.datafim=((Button) view.findViewById(R.id.btn_ate)).getText().toString();
	        	AnalisesActivity.loja=((Spinner) view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim(); 
	        	     // Building Parameters
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("datainicio", AnalisesActivity.datainicio ));
	            params.add(new BasicNameValuePair("datafim", AnalisesActivity.datafim));
	            params.add(new BasicNameValuePair("loja", AnalisesActivity.loja));
	            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa ));
		        params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver ));
		        params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser ));
		        params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass ));
		        params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase ));
		        params.add(new BasicNameValuePair("iva", LoginActivity.ivaana ));
	           	JSONParser jParser = new JSONParser();
	           	json = null;
	            // Result of the GET request to MainScreenActivity.url_analisestotaisvendas, parsed
	            // into a JSONObject by JSONParser.
	            json = jParser.makeHttpRequest(MainScreenActivity.url_analisestotaisvendas,
	                    "GET", params);

	            Log.d("Totais: ", json.toString());
	            // Cleared before parsing, so the total covers only this response.
	            saldo=0;
	            try {
			          // Checking for SUCCESS TAG
			          success = 0;
			          success = json.getInt(TAG_SUCCESS);
	          
			          // A fresh list for each run; when success is not 1 it stays empty.
			          Totais = null;
			          Totais = new ArrayList<HashMap<String, String>>();
			         
			          
			          if (success == 1) {
			        	  
			        	  // Each element must have the string fields qnt, des and val. A missing
			        	  // field throws a JSONException that ends the loop, leaving the rows
			        	  // already added with success still 1.
			        	  JSONArray total = json.getJSONArray(TAG_TOTAIS);
			        	  
	
				    		 // looping through all totals
				    	      for (int i = 0; i < total.length(); i++) {
				    	    	  
				    	    	 // Each array element becomes one row of the list.
				    	    	 JSONObject c = total.getJSONObject(i);
				    	         
				    	         // Storing each json item in variable
				    	         String qnt = c.getString(TAG_QNT);
				    	         String des = c.getString(TAG_DES);
				    	         String val = c.getString(TAG_VAL);
				    	         
				    	         try {
				    	        	 // A value that does not parse is left out of saldo but still
				    	        	 // shown as a row; for val "12.50" saldo grows by 12.5, and
				    	        	 // for "abc" it is unchanged.
				    	        	 saldo+=Double.parseDouble(val);
				    	         }catch(Exception ex){
	                 				
	                 			}
				    	         
				    	         // Adding value HashMap key => value
				    	         HashMap<String, String> map = new HashMap<String, String>();
				    	 
				    	         
				    	         // The JSON field names are reused as map keys, so the adapter's
				    	         // from array below can find them.
				    	         map.put(TAG_QNT, qnt);
				    	         map.put(TAG_DES, des);
				    	         map.put(TAG_VAL, val);
			
				    	         
				    	         // Rows keep the order of the JSON array.
				    	         Totais.add(map);
				    	      }
	
			          }
	          
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				// The result value is unused; onPostExecute relies on the fields set above.
				return null;
		    }

		    /**
		     * After completing background task Dismiss the progress dialog
		     * **/
		    protected void onPostExecute(String file_url) {
		    	// dismiss the dialog after getting all totals
		        if (pDialog != null) {
		  	      // The dialog is dismissed before the result is checked, whether the load
		  	      // succeeded or not.
		  	      pDialog.dismiss();
		      } 
		    		// isAdded() rules out a fragment that has left its activity, which would make
		    		// getActivity() null inside the runnable; success must also be 1.
		    		if (isAdded() && success == 1) {
		    		// The runnable binds the adapter and sets the total label.
		    		getActivity().runOnUiThread(new Runnable() {
		                public void run() {
		            		
		                	
		            		
					    	   // The key and id arrays pair by position: des goes to R.id.num, qnt
					    	   // to R.id.descricao and val to R.id.valor.
					    	   ListAdapter2Cor adapter = new ListAdapter2Cor(
		                         getActivity(), Totais, R.layout.list_analises, new String[] { TAG_DES, TAG_QNT, TAG_VAL },
		         	                                  new int[] { R.id.num, R.id.descricao, R.id.valor });
			                   // Replacing the adapter drops the rows of the previous load.
			                   list.setAdapter(adapter);
			                      
			                   // Rounds saldo to two decimals: 1234.5678 × 100 = 123456.78, which
			                   // rounds to 123457 and divides back to 1234.57.
			                   try
			                   {
			                    // Atualizar o Valor
			                    saldo = (double) (Math.round(saldo * 100)) / 100;
			                                    
			                   }catch(NullPointerException e)
			                   {
			                       e.printStackTrace();
			                   }
			                   
			                   try
			                   {
			                	   // String.valueOf(double) drops trailing zeros, so 1234.50 shows
			                	   // as "1234.5"; magnitudes of 10^7 or more appear in E notation.
			                	   Valor.setText(String.valueOf(saldo));
			                   	                                    
			                   }catch(NullPointerException e)
			                   {
			                       e.printStackTrace();
			                   }
		                }
		         });
			      
		    		} else  {
		    			// On failure the list is emptied and the label shows "0.0" before the
		    			// fixed message is toasted.
		    			list.setAdapter(null);
		                try
		                {
		                	saldo=0;
		                    Valor.setText(String.valueOf(saldo));
		                   	                                    
		                }catch(NullPointerException e)
		                {
		                    e.printStackTrace();
		                }
						    // The toast uses the application context and a fixed message, whatever
						    // the cause.
						    Toast.makeText(
									getActivity()
											.getApplicationContext(),
									"Não Consegui Conectar ao Servidor / Informação Indisponivél.", Toast.LENGTH_LONG)
									.show();
					}
		 
		    }
	
		}
		
		//SQL
		class LoadTotaisSQL extends AsyncTask<String, String, String>
		 {

			/**
			 * LoadTotaisSQL is the load path every listener starts. Its background phase opens a
			 * JDBC connection through connectionClass, builds one query, and turns each result row
			 * into a Totais map; its onPostExecute binds the rows or shows statusMessage.
			 * onPreExecute shows the shared progress dialog, and cancelling the dialog cancels
			 * this task.
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			    // Needs an attached activity when the task starts, because the dialog is built
			    // from getActivity().
			    pDialog = new ProgressDialog(getActivity()); //Create a new Progress Dialog
			    pDialog.setMessage("A actualizar...");
			     
			    if (pDialog != null) {
			  	      pDialog.show();
			      } 

		        // Cancelling the dialog cancels this task, so onPostExecute does not run and the
		        // list keeps its previous rows.
		        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    	    @Override 
		    	    public void onCancel(DialogInterface dialog) {
		        	LoadTotaisSQL.this.cancel(true);
		    	    }    
		       });
			}
			 
			@Override

			protected String doInBackground(String... args) {

			// A local connection; the statement and result set are fields, so both the success
			// path and the catch block can close all three.
			Connection con = null;
			try {
			// connectionClass must be set before execute(), which every caller in this class does;
			// a null connection only sets statusMessage, and none of the steps below run.
			con = connectionClass.CONN(); //Connection Object
			if (con == null) {
			  statusMessage = "Erro ao ligar ao server";

			} else {
						// Reads the range and selection back from the widgets, as LoadTotais does;
						// the loja text is trimmed before use.
						AnalisesActivity.datainicio=((Button) view.findViewById(R.id.btn_de)).getText().toString();
			        	AnalisesActivity.datafim=((Button) view.findViewById(R.id.btn_ate)).getText().toString();
			        	AnalisesActivity.loja=((Spinner) view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim(); 
				
			        	// Takes chars 2 and 3 of the selection text and trims them: for "AB12CD"
			        	// this gives "12". The text needs at least four characters, or substring
			        	// throws into the catch block.
			        	numloja=AnalisesActivity.loja.substring(2,4).trim();
						// saldo and Totais are reset only after a connection exists.
						saldo=0;
				    	// Clearing the shared query text means that when no branch below matches,
				    	// no earlier query is run again.
				    	SqlConnectionClass.sqlquery = "";
				    	Totais = null;
				    	Totais = new ArrayList<HashMap<String, String>>();
				    	
				    	
				    	// The first two connector prefixes share the same queries against the dad
				    	// table; the branches below pick other prefixes and other table layouts.
				    	if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql"))
				    	{
    	
				    		
//////////// INICIO DA QUERY  ////////////////////////////////	 	
							    	 if (LoginActivity.ivaana=="S") {
					      		      if (AnalisesActivity.loja=="Todas")
					      		      {
					      		    	SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'" + 
					      			              		    		  "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }else if (AnalisesActivity.loja=="Todos")
					      		      {
					      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'" + 
					      			              		    		  "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
					      		      {
					      		    	  // A selection starting with L filters dad_loj by
					      		    	  // numloja.
					      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_loj='"+numloja+"'" +
				      		      			              		    		  "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
					      		      {
					      		    	  // A selection starting with V filters dad_ven by numloja
					      		    	  // instead, while still grouping by date and store.
					      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_ven='"+numloja+"'" +
				      		      			              		    		  "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }
							    	 }else{
							  		      // Without ivaana "S", the inner query sums dad_tti per
							  		      // date, store and dad_tdc, negated by IF when DAD_TOT is
							  		      // not positive, and the outer query adds those sums per
							  		      // date and store.
							  		      if (AnalisesActivity.loja=="Todas")
							      		      {
							      		    	// Groups of +30 and -5 on the same date and store
							      		    	// make a row of 25.
							      		    	SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST(IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'" 
							      		    	  		+ " group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
							      		      }else if (AnalisesActivity.loja=="Todos")
							      		      {
							      		    	SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST(IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'" 
							      		    	  		+ " group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
							      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
							      		    	  // As the L case above, filtered on dad_loj, using
							      		    	  // the signed dad_tti sums.
							      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST(IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_loj='"+numloja+"'" 
							  			              		    		  + " group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
							      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
							      		    	 // As the V case above, filtered on dad_ven, using
							      		    	 // the signed dad_tti sums.
							      		    	 SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST(IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_ven='"+numloja+"'" 
							  			              		    		  + " group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
							      		      }
							  		      
							    	 }
							    	 
				    	}
				    	
				    	
				    	else if (LoginActivity.dbconnector.startsWith("3bcsql"))
				    	{
				    		 // This prefix uses queries of the same shape, keeping the dad filters
				    		 // and yyyymmdd text comparison.
				    		 if (LoginActivity.ivaana=="S") {
					      		      if (AnalisesActivity.loja=="Todas")
					      		      {
					      		    	  // With ivaana "S" and no filter, it sums dad_tot per
					      		    	  // date and store, cast to DECIMAL(10,2).
					      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad" +
					    		      			             " where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'" +                        
					    		      			             "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }else if (AnalisesActivity.loja=="Todos")
					      		      {
					      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad "+
					    		      			             "where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'"+ 
					    		      			             "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
					      		      {
					      		    	  // A selection starting with L filters dad_loj by
					      		    	  // numloja.
					      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad"+ 
					    		      			              		    		  " where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_loj='"+numloja+"'"+ 
				      		      			              		    		  "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
					      		      {
					      		    	 // A selection starting with V filters dad_ven by numloja.
					      		    	 SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad"+ 
					    		      			              		    		  " where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_ven='"+numloja+"'"+ 
				      		      			              		    		  "  group by dad_dat,dad_loj order by dad_dat DESC";
					      		      }
					    	 }else{
					    		 // Without ivaana "S", the sign of each date, store and dad_tdc
					    		 // group is chosen by CASE on AVG(DAD_TOT) rather than IF, and the
					    		 // outer query again sums per date and store.
					    		 if (AnalisesActivity.loja=="Todas")
				      		      {
				      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'" 
					      		    	  		+ "  group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
				      		      }else if (AnalisesActivity.loja=="Todos")
				      		      {
				      		    	 SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"'" 
					      		    	  		+ "  group by dad_dat,dad_loj,dad_tdc ) a group by dad_dat,dad_loj order by dad_dat DESC";
				      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")){
				      		    	  // Same signed sums, filtered on dad_loj.
				      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_loj='"+numloja+"'" 
					  			              		    		  + " group by dad_dat,dad_loj,dad_tdc ) a  group by dad_dat,dad_loj order by dad_dat DESC";
				      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")){
				      		    	  // Same signed sums, filtered on dad_ven.
				      		    	  SqlConnectionClass.sqlquery="select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,sum(DAD_TOT) as DAD_TOT from (select DAD_DAT,DAD_LOJ,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>='"+AnalisesActivity.datainicio+"' and DAD_DAT<='"+AnalisesActivity.datafim+"' and dad_ven='"+numloja+"'" 
				  			              		    		  + " group by dad_dat,dad_loj,dad_tdc ) a  group by dad_dat,dad_loj order by dad_dat DESC";
				      		      }
					    	 }
				    		
				    	}
				    	else if (LoginActivity.dbconnector.startsWith("sage"))
				    	{
				    		// This prefix recomputes numloja from chars 2-4, three characters, so
				    		// the text needs at least five characters.
				    		numloja=AnalisesActivity.loja.substring(2,5).trim();
							    	 if (LoginActivity.ivaana=="S") {
					      		      if (AnalisesActivity.loja=="Todas")
					      		      {
					      		    	  // The inner query joins SaleTransaction, Documents and
					      		    	  // Warehouse and keeps only UpdateTaxReport = 1. It sums
					      		    	  // TotalAmount per warehouse, date and SignTaxReport,
					      		    	  // negated unless the sign is '+'. CONVERT style 112
					      		    	  // turns CREATEDATE into yyyymmdd text, so it compares
					      		    	  // with the picker strings.
					      		    	  SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
				    		      			              		    		  "     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
					      		      }else if (AnalisesActivity.loja=="Todos")
					      		      {
					      		    	  // Same query as "Todas": both labels list every
					      		    	  // warehouse per date.
					      		    	  SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
				    		      			              		    		  "     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
					      		      {
					      		    	  // An L selection filters DefaultWarehouse by numloja.
					      		    	  // DAD_LOJ is built as the first two characters of the
					      		    	  // id, then ' - ', then up to 20 characters of the
					      		    	  // description.
					      		    	  SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
				    		      			              		    		  " and DefaultWarehouse='"+numloja+"'   "+
				    		      			              		    		  " group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
					      		      {
					      		    	 // A V selection joins Salesman instead of Warehouse and
					      		    	 // groups by SalesmanID; its label takes three characters
					      		    	 // of the id, which matches the three-character numloja
					      		    	 // cut above.
					      		    	 SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
				    		      			              		    		  " and SaleTransaction.SalesmanID='"+numloja+"'    "+
				    		      			              		    		  " group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
					      		      }
					    	 }else{
							  		      // Without ivaana "S", the same four shapes sum
							  		      // TotalNetAmount instead of TotalAmount.
							  		      if (AnalisesActivity.loja=="Todas")
							      		      {
							      		    	  SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
							    		      			              		    		  "     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
							      		      }else if (AnalisesActivity.loja=="Todos")
							      		      {
							      		    	  SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
							    		      			              		    		  "     group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
							      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
							      		      {
							      		    	  // Net amounts filtered by warehouse.
							      		    	  SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
							    		      			              		    		  " and DefaultWarehouse='"+numloja+"'   "+
							    		      			              		    		  " group by DefaultWarehouse,CreateDate,SignTaxReport,Warehouse.Description ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
							      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
							      		      {
							      		    	  // Net amounts filtered by SalesmanID and labelled
							      		    	  // with the salesman name.
							      		    	  SqlConnectionClass.sqlquery="select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),CREATEDATE,112)<='"+AnalisesActivity.datafim+"'" +
							    		      			              		    		  " and SaleTransaction.SalesmanID='"+numloja+"'    "+
							    		      			              		    		  " group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
							      		      }
							  		      
							    	 }
				    		
				    	}	
				    	else if (LoginActivity.dbconnector.startsWith("phc"))
				    	{
				    		
							    	 // This prefix reads ft joined to td on ndoc and keeps tipodoc
							    	 // < 4. With ivaana "S" it sums etotal rounded to two
							    	 // decimals, and fdata is compared as yyyymmdd text through
							    	 // CONVERT style 112.
							    	 if (LoginActivity.ivaana=="S") {
					      		      if (AnalisesActivity.loja=="Todas")
					      		      {
					      		    	  // "Todas" lists one row per date and armazem.
					      		    	  SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
				    		      			              		    		  "   group by fdata,armazem order by fdata DESC";
					      		      }else if (AnalisesActivity.loja=="Todos")
					      		      {
					      		    	  SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20) as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
					    		      			              		    		  " group by fdata,vendedor,vendnm order by fdata DESC,vendedor";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
					      		      {
					      		    	  // The code "1" also takes armazem '0' into the same
					      		    	  // totals; rows are still grouped per armazem, so both
					      		    	  // can appear.
					      		    	  if ("1".equals(numloja)){
					      		    		SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"' " +
		  		      			              		    		  " and (armazem='1' or armazem='0') group by armazem,fdata order by fdata DESC";
					      		    	  }
					      		    	  else SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
					      		      			              		    		  " and armazem='"+numloja+"' group by armazem,fdata order by fdata DESC";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
					      		      {
					      		    	 // A V selection filters vendedor by numloja.
					      		    	 SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20) as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
		      			              		    		  " and vendedor='"+numloja+"' group by fdata,vendedor,vendnm order by fdata DESC";
					      		      }
							    	 }else{
							  		      // Without ivaana "S", the same shapes sum ettiliq
							  		      // instead of etotal.
							  		      if (AnalisesActivity.loja=="Todas")
					      		      {
					      		    	  SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
					    		      			              		    		  " group by fdata,armazem order by fdata DESC";
					      		      }else if (AnalisesActivity.loja=="Todos")
					      		      {
					      		    	  // Seller rows for every vendedor, summing ettiliq.
					      		    	  SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20)  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
					    		      			              		    		  " group by fdata,vendedor,vendnm order by fdata DESC,vendedor";
					      		      }
					      		      else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L"))
					      		      {
					      		    	  // As above, the code "1" includes armazem '0'.
					      		    	  if ("1".equals(numloja)){
					      		    		  SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td" +
		  					      		    		  " \twhere ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
			  		      				              		    		  " and (armazem='1' or armazem='0') group by armazem,fdata order by fdata DESC";	  
					      		    	  }
					      		    	  else SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,armazem as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
				      		      			              		    		  " and armazem='"+numloja+"' group by armazem,fdata order by fdata DESC";
					      		      }else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V"))
					      		      {
					      		    	 // One seller's ettiliq totals per date.
					      		    	 SqlConnectionClass.sqlquery="select CONVERT(VARCHAR(10),fdata,112) AS DAD_DAT,SUBSTRING(CAST(vendedor AS CHAR),1,2)+' - '+SUBSTRING(vendnm,1,20)  as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as DAD_TOT from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),fdata,112)<='"+AnalisesActivity.datafim+"'" +
		      			              		    		  " and vendedor='"+numloja+"' group by fdata,vendedor,vendnm order by fdata DESC";
					      		      }
							  		      
							    	 }	
				    		
				    	}
				    	else if (LoginActivity.dbconnector.startsWith("eticadata"))
				    	{
				    		
						    	 if (LoginActivity.ivaana=="S") {
				    		      if (AnalisesActivity.loja=="Todas")
				      		      {
				      		    	  // Groups by dtmdata and strCodSeccao; DAD_DAT is cast to
				      		    	  // date.
				      		    	  SqlConnectionClass.sqlquery="select CAST(Mov_Venda_Cab.dtmdata as date) as DAD_DAT,Mov_Venda_Cab.strCodSeccao as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+AnalisesActivity.datafim+"'" +
				    		      			              		    		  " group by dtmdata,strCodSeccao order by dad_dat DESC";
				      		      }else if (AnalisesActivity.loja=="Todos")
				      		      {
						      		// Same query as "Todas".
						      		SqlConnectionClass.sqlquery="select CAST(Mov_Venda_Cab.dtmdata as date) as DAD_DAT,Mov_Venda_Cab.strCodSeccao as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+AnalisesActivity.datafim+"'" +
						      			              		    		  " group by dtmdata,strCodSeccao order by dad_dat DESC";
					      		      }
							    	 }else{
							  		      // Without ivaana "S", fltSubTotal replaces fltTotal in
							  		      // the signed sum.
							  		      if (AnalisesActivity.loja=="Todas")
					      		      {
							    		// Per-date, per-section sums of the signed subtotal.
							    		SqlConnectionClass.sqlquery="select CAST(Mov_Venda_Cab.dtmdata as date) as DAD_DAT,Mov_Venda_Cab.strCodSeccao as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+AnalisesActivity.datafim+"'" +
						    		      			              		    		  " group by dtmdata,strCodSeccao order by dad_dat DESC";
					      		      }else if (AnalisesActivity.loja=="Todos")
					      		      {
							    		// Same query as "Todas".
							    		SqlConnectionClass.sqlquery="select CAST(Mov_Venda_Cab.dtmdata as date) as DAD_DAT,Mov_Venda_Cab.strCodSeccao as DAD_LOJ,' ' as DAD_TOT2,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as DAD_TOT from Mov_Venda_Cab,Tbl_Tipos_Documentos where Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>='"+AnalisesActivity.datainicio+"' and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<='"+AnalisesActivity.datafim+"'" +
						    		      			              		    		  " group by dtmdata,strCodSeccao order by dad_dat DESC";
					      		      }
							  		      
							    	 }	
				    		
				    	}
				    	
				    	
//////////// FIM DA QUERY  ////////////////////////////////	  
				    	 
				    	 
				    	 Log.e("Query", SqlConnectionClass.sqlquery);
				    	
			
				    	// The statement runs the text built above as it stands, with no parameters
				    	// bound.
				    	ps = null;
				    	ps = con.prepareStatement(SqlConnectionClass.sqlquery);
	
				    	rs = null;
				    	// An error from preparing or running the query goes to the catch block,
				    	// which sets Totais to null.
				    	rs = ps.executeQuery();
				    	
				    	
				    	
				    	// Every branch aliases its columns DAD_LOJ, DAD_DAT and DAD_TOT, so this
				    	// one loop reads the results of all of them.
				    	while (rs.next())

				    	 {
				    		// The aliases map into the list keys: DAD_LOJ to qnt, DAD_DAT to des
				    		// and DAD_TOT to val.
				    		String qnt = rs.getString("DAD_LOJ");
				    		String des = rs.getString("DAD_DAT");
				    		String val = rs.getString("DAD_TOT");
				    		
	                 		try {
	                 			// A null or non-numeric DAD_TOT throws inside parseDouble and is
	                 			// skipped, so the row is listed but adds nothing to saldo.
	                 			saldo+=Double.parseDouble(val);
	                 		} catch(Exception ex){
	                 				
	                 			}
	                 		
				    		// Adding value HashMap key => value
					        HashMap<String, String> map = new HashMap<String, String>();

				    		map.put(TAG_QNT, qnt);
					        map.put(TAG_DES, des);
					        map.put(TAG_VAL, val);

				            // Rows keep the ORDER BY of the query, newest date first.
				            Totais.add(map);
				    		
				    	 }

				    	// Counted after the loop to choose the status text.
				    	size = Totais.size();
				    	statusMessage = "";
				    	if (size == 0) {
	
				    		// With zero rows, Totais is an empty list rather than null, so
				    		// onPostExecute binds an empty list and shows 0.0; this message is
				    		// only logged and returned.
				    		statusMessage = "Sem dados a apresentar.";
	
				    	}
				    	Log.e("Estado", statusMessage);
				    	// Resources are closed in reverse order of opening on the success path.
				    	if (rs != null) {
	
				    		rs.close();
	
				    	}
				    	if (ps != null) {
	
				    		ps.close();
	
				    	}
				    	if (con != null) {
	
				    		con.close();
	
				    	}
			}

			} catch (Exception ex) {

				// Any failure, such as a short selection text, a bad query or a dropped
				// connection, ends here with this message.
				statusMessage = "Não consegui connectar ao Servidor";
				// A null Totais tells onPostExecute to take the failure branch and toast
				// statusMessage.
				Totais = null;
				// Each close has its own catch, so a failure while closing one resource does not
				// stop the others from closing.
				try { if (rs != null) rs.close(); } catch (Exception e) { }
				try { if (ps != null) ps.close(); } catch (Exception e) { }
				try { if (con != null) con.close(); } catch (Exception e) { }
			}

			// The returned message reaches onPostExecute as r, but the toast reads the
			// statusMessage field.
			return statusMessage;

			}
			 
			@Override

			protected void onPostExecute(String r) {
				 // dismiss the dialog after getting all totals
		        if (pDialog != null) {
		  	      // The dialog goes away before the result is checked.
		  	      pDialog.dismiss();
		      } 
		        
				// A fragment that has left its activity has no context for the adapter or the
				// toast, so nothing is updated.
				if (getActivity() == null) {
					return;
				}
				// A non-null Totais means the query ran; an empty list still counts and shows no
				// rows.
				if (Totais != null){
	    			// The runnable binds the rows and the rounded total.
	    			getActivity().runOnUiThread(new Runnable() {
		                public void run() {
		            		
		                	
		                	
						    	   // Same pairing as in LoadTotais: des goes to R.id.num, qnt to
						    	   // R.id.descricao and val to R.id.valor.
						    	   ListAdapter2Cor adapter = new ListAdapter2Cor(
			                         getActivity(), Totais, R.layout.list_analises, new String[] { TAG_DES, TAG_QNT, TAG_VAL },
			         	                                  new int[] { R.id.num, R.id.descricao, R.id.valor });
				                   // Replacing the adapter drops the rows of the previous load.
				                   list.setAdapter(adapter);
				                   
			                      
				                   // Two-decimal rounding: -0.125 × 100 = -12.5, and Math.round
				                   // gives -12, so the label shows -0.12.
				                   try
				                   {
				                    // Atualizar o Valor
				                	saldo = (double) (Math.round(saldo * 100)) / 100;
				                                    
				                   }catch(NullPointerException e)
				                   {
				                       e.printStackTrace();
				                   }
				                   
				                   try
				                   {
				                	   // saldo appears through String.valueOf, for example "250.0"
				                	   // for 250.
				                	   Valor.setText(String.valueOf(saldo));
				                   	                                    
				                   }catch(NullPointerException e)
				                   {
				                       e.printStackTrace();
				                   }
			                }
			         });
				      
			    		} else  {
			    			// On failure the list is cleared and the label reset before the toast
			    			// explains why.
			    			list.setAdapter(null);
			                try
			                {
			                	saldo=0;
			                    Valor.setText(String.valueOf(saldo));
			                   	                                    
			                }catch(NullPointerException e)
			                {
			                    e.printStackTrace();
			                }
							    // Shows statusMessage, for example "Não consegui connectar ao
							    // Servidor" after an exception in doInBackground.
							    Toast.makeText(
										getActivity()
												.getApplicationContext(),
												statusMessage, Toast.LENGTH_LONG)
										.show();
						}
				 
			
			}
			
		
		}

		//SQL

	}
