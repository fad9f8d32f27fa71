/*
 * Shows the pending amounts owed by each customer as a list with a grand total, from either a
 * local database or a remote SQL server. When LoginActivity.dboffline starts with "1",
 * onViewCreated reads penlist and the total from DatabaseHandler straight away. Otherwise it
 * starts LoadTotaisSQL, which runs a connector-specific query off the UI thread, fills Totais and
 * saldo, and then binds the list in onPostExecute. Clicking the two header labels re-sorts the
 * list shared through penlist, and clicking a row opens PendentesporClienteActivity for that
 * customer number.
 */
package com.daldadex.comgestonline.Analises;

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

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.PendentesporClienteActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.TimePickerFragment;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalisesFragmentTab5 extends ListFragment{
	
	View view;
    private ProgressDialog pDialog;
    // JSON parser class
    JSONParser jParser = new JSONParser();
    Button btnde;
    Button btnate;
    LinearLayout ltotal;
	 PreparedStatement ps;
	 SqlConnectionClass connectionClass;
	 String statusMessage="";
	 ResultSet rs;
	 int success = 0;
	 double saldo;
	 ArrayList<HashMap<String, String>> Totais,penlist;
	 JSONArray jTotais = null;
	 
	 private static final String TAG_SUCCESS = "success";
	    private static final String TAG_TOTAIS = "totaldia";
	    private static final String TAG_QNT = "num";
	    private static final String TAG_DES = "descricao";
	    private static final String TAG_VAL = "valor";
	    
	    JSONObject json;
	    
	 TextView Valor,tEnt,tValor;
	 ListView list;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // The retained instance keeps fields such as Totais, penlist and saldo across
	        // configuration changes. The StrictMode policy permits all operations on the calling
	        // thread, so thread-policy checks no longer apply to this thread.
	        setRetainInstance(true);
	  		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	  		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  		      StrictMode.setThreadPolicy(policy);
	  		    }
	    }
	 
	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 
		  View view = inflater.inflate(R.layout.analises_tab5_layout, container, false);
		
		  btnde = (Button)  view.findViewById(R.id.btn_de);
		  btnate  = (Button)  view.findViewById(R.id.btn_ate);
		  Valor = (TextView)  view.findViewById(R.id.tt3);
		  tEnt = (TextView)  view.findViewById(R.id.t2);
		  tValor = (TextView)  view.findViewById(R.id.t3);
		  ltotal = (LinearLayout)  view.findViewById(R.id.ttotal);
		  // The total row and the date/time buttons start hidden. The total row is shown once a
		  // total is found.
		  ltotal.setVisibility(View.GONE);
		  btnde.setVisibility(View.GONE);
		  btnate.setVisibility(View.GONE);
		  list = (ListView) view.findViewById( android.R.id.list );
		  
		  

	    return view;
	  }
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
		  super.onViewCreated(view, savedInstanceState);
		  // Sorts the list ascending by customer number. In online mode penlist becomes the same
		  // list object as Totais, so sorting reorders Totais as well.
		  tEnt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (LoginActivity.dboffline.startsWith("0")){
						penlist = null;
						penlist=Totais;
									}	
					
					Collections.sort(penlist, new Comparator() {

						  public int compare(Object a, Object b) {
							 
						    // Numbers are compared as doubles, not as text. For example, "12"
						    // sorts before "101" because 12.0 is less than 101.0, and each "num"
						    // must parse as a number.
						    String s1 = (String)((HashMap)a).get("num"); 
						    String s2 = (String)((HashMap)b).get("num"); 

						    Double SN1=Double.valueOf(s1);
						    Double SN2=Double.valueOf(s2);
						    return SN1.valueOf(s1).compareTo(SN2);
					        
						  }});
					
					
					
						ListAdapter2Cor adapter5 = new ListAdapter2Cor(getActivity(), penlist, R.layout.list_analises,new String[] { "num", "descricao","valor" }, new int[] {R.id.num,R.id.descricao, R.id.valor });
						list.setAdapter(adapter5);
					
				}
			});
		  tValor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (LoginActivity.dboffline.startsWith("0")){
						penlist = null;
						penlist=Totais;
									}	
				
					// descending by value
					Collections.sort(penlist, new Comparator() {

						  public int compare(Object a, Object b) {
							 
						    // Arguments are swapped (b before a) to get descending order. For
						    // example, rows with values "50" and "120.5" end up with 120.5 first.
						    // Online values come from the Locale.US formatter, so they use a dot
						    // and parse with Double.valueOf.
						    return Double.valueOf(((HashMap<String, String>)b).get("valor")).compareTo(Double.valueOf(((HashMap<String, String>)a).get("valor")));
					        
						  }});
					
					
					
						ListAdapter2Cor adapter5 = new ListAdapter2Cor(getActivity(), penlist, R.layout.list_analises,new String[] { "num", "descricao","valor" }, new int[] {R.id.num,R.id.descricao, R.id.valor });
						list.setAdapter(adapter5);
					
				}
			});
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
		  
		  // ListView & TextView
		  
		    ListView lv = getListView();
		    lv.setFastScrollEnabled(true);
		    
		    lv.setDrawSelectorOnTop(true);
		    // Listening to single listitem click
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        	// The customer number is taken from the row's displayed text, not from the
		        	// backing list. It is passed on as the "pid" extra with request code 100.
		        	TextView textQNT = (TextView) view.findViewById(R.id.num);
					// getting id from textview
					String pid = textQNT.getText().toString();
					
				// Starting new intent
				 Log.d("pid para pendentes:", pid);
					  
					 Intent i = new Intent(getActivity().getApplicationContext(), PendentesporClienteActivity.class);
					  
					 // sending pid to next activity
					 i.putExtra("pid", pid);
					  
					 // starting new activity and expecting some response back
					  
					startActivityForResult(i, 100);
					
				 }
					 
		    });
		  
		  // In offline mode the data comes from the local database, filtered by
		  // LoginActivity.dbprofile. Each query is placed in the static DatabaseHandler.myquery
		  // just before the handler call that follows it.
		  if (LoginActivity.dboffline.startsWith("1")){
			  DatabaseHandler db = new DatabaseHandler(getActivity());
		        // Groups the customer entries (pentent 'C') by entity and sums their pending
		        // amounts, ordered by customer name. The adapter is set only when at least one row
		        // comes back.
		        DatabaseHandler.myquery = "SELECT  tabpen.penent AS num,tabcli.name AS descricao, sum(tabpen.penpend) as valor FROM tabpen,tabcli WHERE tabpen.penent=tabcli.pidcli and tabpen.dbprofile=tabcli.dbprofile and tabpen.pentent LIKE 'C' and tabpen.dbprofile LIKE '"+LoginActivity.dbprofile+"' group by tabpen.penent order by tabcli.name ";
		       penlist = db.getTotaisPendentes();
		      if (penlist.size()!=0){
		      
		      ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), penlist, R.layout.list_analises,new String[] { "num", "descricao","valor" }, new int[] {R.id.num,R.id.descricao, R.id.valor });
		              list.setAdapter(adapter); 
		      }
		      DatabaseHandler.myquery = "SELECT  sum(tabpen.penpend) as valor FROM tabpen Where tabpen.pentent LIKE 'C' and dbprofile LIKE '"+LoginActivity.dbprofile+"'";
		      
		      // This local map hides the Totais list field. The total row is made visible only
		      // when the map has entries.
		      HashMap<String, String> Totais = db.getTotalPendentes();
		      if (Totais.size()!=0){
		      ltotal.setVisibility(View.VISIBLE);
		      try {
		     Valor.setText(Totais.get("valor"));
		     
		     
		      }
		      catch  (NullPointerException e) {
		 			e.printStackTrace();
		 		}
		      }
		  }else{
		  new LoadTotaisSQL().execute();
		  }
		  
	 }
	 
	 
    /**
     * The dialog starts on today's date. The selection is delivered to ondate.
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
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Calendar months start at zero, so one is added. For example, dayOfMonth 5 with
            // monthOfYear 2 shows "5-3-" followed by the year.
            btnde.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear+1) + "-" + String.valueOf(year));
        }
    };
    TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int min) {
            // Minutes are not zero-padded, so 9:05 shows as "9:5".
            btnate.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(min));
        }
    };

    private void showTimePicker() {
        TimePickerFragment time = new TimePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // The hour is preset to 11, while the minute is the current one.
        args.putInt("hour", 11);
        args.putInt("minute", calender.get(Calendar.MINUTE));
        time.setArguments(args);
        time.setCallBack(ontime);
        time.show(getFragmentManager(), "Time Picker");
    }
    /**
     * Loads the per-customer pending totals from the remote SQL server on a background thread and
     * shows them in onPostExecute.
     */
    class LoadTotaisSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			
			if (pDialog != null) {
		        pDialog.show();
		    }
			// Cancelling the progress dialog cancels the task, with interruption allowed.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()  {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		        	LoadTotaisSQL.this.cancel(true);
		        }
		    });

		}

		@Override
		protected String doInBackground(String... args) {
			// Counters and Totais are reset at the start of each run. A run that fails or returns
			// no rows therefore leaves success at 0 and Totais empty.
			success=0;
			saldo=0;
			connectionClass = new SqlConnectionClass();
			Connection con = connectionClass.CONN(); // Connect to database
			Totais=null;
			Totais= new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			try {
			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
 	        } else {
 	        	// The query is chosen by connector prefix and passed through the static
 	        	// SqlConnectionClass.sqlquery. Every variant returns the columns DAD_ENT, CLI_NOM
 	        	// and DAD_PEN, which the loop below reads. When no prefix matches, the field is
 	        	// run with whatever it already holds.
 	        	if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
 				// Sums total minus paid per entity over the matching documents, with each
 				// difference rounded to two decimals.
 				SqlConnectionClass.sqlquery="SELECT DAD_ENT,CLI_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,cli WHERE DAD_ENT=CLI_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='V') group by DAD_ENT order by DAD_ENT";
 				}else if (LoginActivity.dbconnector.startsWith("3bcsql")){
 				 SqlConnectionClass.sqlquery="SELECT DAD_ENT,CLI_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,cli WHERE DAD_ENT=CLI_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='V') group by DAD_ENT,CLI.CLI_NOM order by DAD_ENT";
				}else if (LoginActivity.dbconnector.startsWith("sage")){
					SqlConnectionClass.sqlquery="SELECT CustomerLedgerAccount.PartyID AS DAD_ENT,Customer.OrganizationName AS CLI_NOM,SUM(ROUND(TotalPendingAmount,2)) AS DAD_PEN FROM CustomerLedgerAccount,Customer WHERE CustomerLedgerAccount.PartyID=Customer.PartyID and TotalPendingAmount<>0 group by CustomerLedgerAccount.PartyId,Customer.OrganizationName order by CustomerLedgerAccount.PartyID";
				}else if (LoginActivity.dbconnector.startsWith("phc")){
						SqlConnectionClass.sqlquery="SELECT cc.no AS DAD_ENT,cl.nome as CLI_NOM,Cast(SUM(ROUND((edeb-ecred)-(edebf-ecredf),2)) AS DECIMAL(15,2)) AS DAD_PEN FROM cc,ft,td,cl WHERE cc.no=cl.no and cc.ccstamp=ft.ftstamp and td.ndoc=ft.ndoc and ROUND((edeb-ecred)-(edebf-ecredf),2)<>0 and edeb>=0 and ecred>=0 and recibado=0 group by cc.no,cl.nome order by cc.no";
				}
 				
 					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
 				   	rs = ps.executeQuery();
 				   	

					// Gives at most two decimals with no trailing zeros: 1234.50 becomes "1234.5"
					// and 7.0 becomes "7". The value is read as a double.
					DecimalFormat df = new DecimalFormat("#######.##", DecimalFormatSymbols.getInstance(Locale.US));
 				   	  while (rs.next()){  
 				   		HashMap<String, String> map = new HashMap<String, String>(); 
 				   		
 				   		map.put("num", rs.getString("DAD_ENT"));
 				   		map.put("descricao", rs.getString("CLI_NOM"));
 				   		map.put("valor", df.format(rs.getDouble("DAD_PEN")));
 				   		// The raw text is parsed separately for the running total. A row whose
 				   		// amount will not parse is still listed but is left out of saldo.
 				   		String av=rs.getString("DAD_PEN");
 				   		
 				   		rows.add(map);
 				   	  // success becomes 1 once at least one row has been read. An empty result
 				   	  // keeps it at 0, which leads to the failure branch in onPostExecute.
 				   	  success=1;
 				   	  try{
 				  		saldo+=Double.parseDouble(av);
 				    	}   
 				   catch (Exception e) {
 				    	  
 				      }
 				   	}
 				 
 				   // Rows are collected in a local list and published to Totais only after the
 				   // whole result set has been read.
 				   Totais = rows;
 				   rs.close();
 				   ps.close();
 				   con.close();
 				   statusMessage = "Dados Atualizados";  
 	    }
 	   }
 	         catch (Exception e) {
 	      // Any failure in connecting, querying or reading ends up here. Rows read before the
 	      // failure are not shown.
 	      statusMessage = "Não foram devolvidos resultados";
 	      success=0;
 	        }
 	         finally {
 	        	 // Each close has its own try block, so a failure in one close does not stop the
 	        	 // rest.
 	        	 try { if (rs != null) rs.close(); } catch (Exception e) { }
 	        	 try { if (ps != null) ps.close(); } catch (Exception e) { }
 	        	 try { if (con != null) con.close(); } catch (Exception e) { }
 	         }
 	  
 	    return null;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the isAdded check, so it closes even when the
			// fragment has been detached. The check stops getActivity being used after detachment.
			if (pDialog != null) {
		        pDialog.dismiss();
		    }
			if (!isAdded())
				return;
			if(success==1){
				getActivity().runOnUiThread(new Runnable() {
		    		  @Override
		    		  public void run() {
		    		ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises,new String[] { "num", "descricao","valor" }, new int[] {R.id.num,R.id.descricao, R.id.valor });
		            list.setAdapter(adapter); 
		            ltotal.setVisibility(View.VISIBLE);
		    		  try {
		    			  // Rounds to two decimals: 1234.567 becomes 123456.7, rounds to 123457
		    			  // and then becomes 1234.57. String.valueOf is used here rather than the
		    			  // row formatter, so a whole total such as 7 shows as "7.0".
		    			  saldo =(double)Math.round(saldo*100)/100;
		 	     		Valor.setText(String.valueOf(saldo));
		    			 } catch (NullPointerException e) {
		    					e.printStackTrace();
		    				}
		    		      }
		         });  
				
				
		
			}else{
			// On failure the list is cleared and the total shows 0.0. The visibility of the total
			// row is left as it is.
			list.setAdapter(null);
			 try {
				 saldo=0.00;
		     Valor.setText(String.valueOf(saldo));
			 } catch (NullPointerException e) {
					e.printStackTrace();
				}
			 Toast.makeText(getActivity().getApplicationContext(), "Não Consegui Conectar ao Servidor / Informação Indisponivél.", Toast.LENGTH_LONG).show(); 
			}
			
				
		}
   }
   


}
