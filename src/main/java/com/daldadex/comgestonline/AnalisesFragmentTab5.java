/*
 * Loads a list of pending amounts per entity and shows it with a grand total. When
 * LoginActivity.dboffline starts with "1", the rows and the total come from two local
 * DatabaseHandler queries; otherwise the LoadTotaisSQL task reads them over a JDBC connection.
 * LoadTotais builds the same rows from an HTTP JSON reply. Each row is a HashMap with the keys
 * "num", "descricao" and "valor", which ListAdapter2Cor binds to list_analises. Tapping the header
 * views re-sorts the rows, and tapping a row opens PendentesporClienteActivity for that row's num.
 * The tasks fill the Totais, saldo and success fields in the background, and their onPostExecute
 * reads them on the UI thread.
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

public class AnalisesFragmentTab5 extends ListFragment{
	
	private ProgressDialog pDialog;
	
	JSONParser jParser = new JSONParser();
	/**
	 * Rows built by the background tasks. Each run replaces this list with a new one, so an
	 * adapter made earlier keeps pointing at the old list.
	 */
	ArrayList<HashMap<String, String>> Totais;
	/**
	 * List that the header clicks sort and show. In the local-database path it holds the rows from
	 * DatabaseHandler; when dboffline starts with "0", the click handlers point it at Totais, so
	 * sorting reorders Totais itself.
	 */
	ArrayList<HashMap<String, String>> penlist;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_TOTAIS = "totaldia";	
	private static final String TAG_DES = "descricao";
	private static final String TAG_VAL = "valor";
	private static final String TAG_QNT = "num";
	/**
	 * Set to 1 by a task only after rows were read; onPostExecute uses it to choose between
	 * filling the list and showing the error toast.
	 */
	int success = 0;
	JSONArray jTotais = null;
	ListView list;
	TextView Valor;
	TextView tEnt;
	TextView tValor;
	LinearLayout ltotal;
	JSONObject json;
	Button btnde;
	Button btnate;
	/**
	 * Running sum of the row values, rounded to two decimals before display.
	 */
	double saldo;
	SqlConnectionClass connectionClass;
	PreparedStatement ps;
	ResultSet rs;
	String statusMessage = "";
	View view;
	
	
	/**
	 * Month arrives zero-based, hence the +1. Day 5 of month index 2 shows as "5-3-" plus the
	 * year, with no zero padding.
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			btnde.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear+1) + "-" + String.valueOf(year));
		}
	};
	
	/**
	 * Writes hour and minute without padding, so 9 hours 5 minutes appears as "9:5".
	 */
	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			btnate.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
		}		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);       
        // Keeps this fragment instance across configuration changes, so fields such as Totais and
        // penlist survive an activity rebuild.
        setRetainInstance(true); 
        
        // Above Gingerbread, installs a thread policy that permits every operation, so StrictMode
        // does not flag disk or network work on this thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
		{
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.analises_tab5_layout, container, false);
    	
    	btnde = (Button) view.findViewById(R.id.btn_de);
    	btnate = (Button) view.findViewById(R.id.btn_ate);
    	Valor = (TextView) view.findViewById(R.id.tt3);
		tEnt = (TextView) view.findViewById(R.id.t2);
		tValor = (TextView) view.findViewById(R.id.t3);
		ltotal = (LinearLayout) view.findViewById(R.id.ttotal);
		// The total row starts hidden and is made visible only by the local-database path in
		// onViewCreated; the date and time buttons stay hidden throughout this code.
		ltotal.setVisibility(View.GONE);
    	btnde.setVisibility(View.GONE);
    	btnate.setVisibility(View.GONE);
    	
    	list=(ListView)view.findViewById(android.R.id.list);     
    	
	    return view;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

tEnt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Needs rows to be loaded already: Collections.sort on a null penlist throws
				// NullPointerException.
				if(LoginActivity.dboffline.toString().startsWith("0") == true){
					penlist = null;
					penlist = Totais;
				}
				// Parses "num" as a Double and sorts ascending, so "10" comes after "9"; a
				// non-numeric num throws NumberFormatException.
				Collections.sort(penlist, new Comparator() {
				    public int compare(Object o1, Object o2) {
				        Double x1 = Double.valueOf(((HashMap) o1).get("num").toString());
				        Double x2 = Double.valueOf(((HashMap) o2).get("num").toString());
				        return x1.compareTo(x2);
				    }});
			    
			    // A new adapter is set after each sort, so the list redraws in the new order.
			    ListAdapter2Cor adapterc = new ListAdapter2Cor(
			    		getActivity(), penlist,
			            R.layout.list_analises, new String[] {"num", "descricao",
			                    "valor"}, new int[] {R.id.num,
			                    R.id.descricao, R.id.valor});
			    // updating listview
				list.setAdapter(adapterc);
			}});

tValor.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				if(LoginActivity.dboffline.toString().startsWith("0") == true){
					penlist = null;
					penlist = Totais;
				}
				// o2 and o1 are swapped in the comparison, so the sort is descending by value:
				// rows worth 10.5 and 200 end up as 200 first.
				Collections.sort(penlist, new Comparator() {
				    public int compare(Object o1, Object o2) {
				        Double x1 = Double.valueOf(((HashMap) o2).get("valor").toString());
				        Double x2 = Double.valueOf(((HashMap) o1).get("valor").toString());
				        return x1.compareTo(x2);
				    }});
			    
			    ListAdapter2Cor adapterc = new ListAdapter2Cor(
			    		getActivity(), penlist,
			            R.layout.list_analises, new String[] {"num", "descricao",
			                    "valor"}, new int[] {R.id.num,
			                    R.id.descricao, R.id.valor});
			    // updating listview
				list.setAdapter(adapterc);
			}});
        
        
btnde.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDatePicker();
				
			}
		});

		
btnate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showTimePicker();
				
			}
		});
        
        // getListView returns the same android.R.id.list view that is held in list.
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
 
        lv.setDrawSelectorOnTop(true);
 
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        { 
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
            	    // Reads the id from the tapped row's text view rather than from the data list,
            	    // so it always matches what is shown, whatever the current sort order.
            	    String pid = ((TextView) v.findViewById(R.id.num)).getText().toString();
            	    Log.d("pid para pendentes:", pid);
                    Intent intent = new Intent(getActivity().getApplicationContext(),PendentesporClienteActivity.class);
                    intent.putExtra("pid", pid);
                    startActivityForResult(intent, 100);
            }
        });
        
        // Local path: both queries run synchronously on this thread. Any other dboffline value
        // starts LoadTotaisSQL instead.
        if(LoginActivity.dboffline.toString().startsWith("1") == true){
        	DatabaseHandler db = new DatabaseHandler(getActivity());
        	// Each call on db comes right after its own assignment to myquery. This query groups
        	// the pending amounts per entity, joined to the entity name for the current profile,
        	// and orders the rows by name.
        	db.myquery="SELECT  tabpen.penent AS num,tabcli.name AS descricao, sum(tabpen.penpend) as valor FROM tabpen,tabcli WHERE tabpen.penent=tabcli.pidcli and tabpen.dbprofile=tabcli.dbprofile and tabpen.pentent LIKE 'C' and tabpen.dbprofile LIKE '" + LoginActivity.dbprofile + "' group by tabpen.penent order by tabcli.name ";
        	penlist = null;
        	penlist = db.getTotaisPendentes();
		 	// With an empty result no adapter is set, so the list stays empty.
		 	if(penlist.size()!=0){
		 	ListAdapter2Cor adapterc = new ListAdapter2Cor(
		                getActivity(), penlist,
		                R.layout.list_analises, new String[] {"num", "descricao",
		                        "valor"}, new int[] {R.id.num,
		                        R.id.descricao, R.id.valor});
		 	 // updating listview
		    list.setAdapter(adapterc);
		   
		    }
		 	// Second query on the same handler: a single sum over all matching rows, shown as the
		 	// grand total.
		 	db.myquery = "SELECT  sum(tabpen.penpend) as valor FROM tabpen Where tabpen.pentent LIKE 'C' and dbprofile LIKE '"+LoginActivity.dbprofile+"'";
        	HashMap<String,String> Total = db.getTotalPendentes();
        	// The total row is shown only when the map has entries; the catch covers a null Valor
        	// view.
        	if(Total.size()!=0){ 
            	ltotal.setVisibility(View.VISIBLE);
            try{	
                Valor.setText(Total.get("valor"));
            	}catch(NullPointerException npe){
            		npe.printStackTrace();
            }
            }
        }
        else{
        	new LoadTotaisSQL().execute();
        }
		
    }
	 
	/**
	 * Seeds the picker with today's year, zero-based month and day; the chosen date comes back
	 * through ondate.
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
	
	private void showTimePicker() {
        TimePickerFragment time = new TimePickerFragment();
        /**
         * Set Up initial time Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // The start hour is fixed at 11 and the minute is the current one; the result comes back
        // through ontime.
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
 	 * HTTP variant: asks the url_analisespendentesclientes endpoint for the same per-entity rows
 	 * as JSON.
 	 */
 	class LoadTotais extends AsyncTask<String, String, String> {
 		 
         /**
          * Before starting background thread Show Progress Dialog
          * */
         @Override
         protected void onPreExecute() {
             super.onPreExecute();
             // pDialog is a field shared with LoadTotaisSQL. Cancelling the dialog cancels this
             // task, and AsyncTask then calls onCancelled instead of onPostExecute, so the list is
             // left as it was.
             pDialog = new ProgressDialog(getActivity());
             pDialog.setMessage("A actualizar...");
             if(pDialog!=null)
             	pDialog.show();
             pDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
     			public void onCancel(DialogInterface arg0) {
     				LoadTotais.this.cancel(true);
     			}
     	       });
         }
 
         /**
          * getting All Totais from url
          * */
         protected String doInBackground(String... args) {
             // Building Parameters
             List<NameValuePair> params = new ArrayList<NameValuePair>();
             // The login and database settings are sent as request parameters of the GET call.
             params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
             params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
             params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
             params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
             params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
             params.add(new BasicNameValuePair("iva", LoginActivity.ivaana));
             // getting JSON string from URL
             json = null;
             json = jParser.makeHttpRequest(MainScreenActivity.url_analisespendentesclientes, "GET", params);
             // Check your log cat for JSON reponse
             Log.d("Totais: ", json.toString());
             // saldo is reset before parsing so that a new run does not add to the previous total.
             saldo = 0;
             try {
            	 // Checking for SUCCESS TAG
            	  success = 0;
                  // A missing or non-integer "success" throws JSONException, which is caught
                  // below, so success stays 0 and the failure path runs.
                  success = json.getInt(TAG_SUCCESS);
                 if (success == 1) 
                 {
                	 // Totais is replaced only on success; on failure it keeps the rows from the
                	 // last good load.
                	 Totais = null;
                	 Totais = new ArrayList<HashMap<String, String>>();
                	 jTotais = json.getJSONArray(TAG_TOTAIS);
		                // looping through all totals
		                for (int i = 0; i < jTotais.length(); i++) 
		                {
		                    JSONObject c = jTotais.getJSONObject(i);
		 
		                    // Storing each json item in variable
		                    String num = c.getString(TAG_QNT);
		                    String des = c.getString(TAG_DES);
		                    String val = c.getString(TAG_VAL);
		                    // A value that does not parse is left out of saldo, but its row is
		                    // still added with the raw string.
		                    try{
		    					   saldo = saldo + Double.parseDouble(val);
		    					   }catch(Exception e){
		    					      
		    					}
		 
		                    // creating new HashMap
		                    HashMap<String, String> map = new HashMap<String, String>();
		                    
		                    // adding each child node to HashMap key => value
		 
		                    map.put(TAG_QNT, num);
		                    map.put(TAG_DES, des);
		                    map.put(TAG_VAL, val);
		 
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
             if(pDialog!=null)
            	 pDialog.dismiss();
             // A detached fragment or a failed load clears the list, shows 0.0 as the total and
             // shows a long toast.
             if (isAdded() == false || success != 1) 
        	 {
        		 //nao foram encontrados dados
        		 list.setAdapter(null);
        		 try{
        			 saldo = 0;
        			 Valor.setText(String.valueOf(saldo));
        		 }catch(NullPointerException npe){
        			 npe.printStackTrace();
        		 }
        		 Toast.makeText(getActivity().getApplicationContext(),"Não Consegui Conectar ao Servidor / Informação Indisponivél.", Toast.LENGTH_LONG).show();
        	 }
			else
			{
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				getActivity().runOnUiThread(new Runnable() {
				    public void run() {
						 ListAdapter2Cor adapter = new ListAdapter2Cor(
					             getActivity(), Totais,
					             R.layout.list_analises, new String[]{"num", "descricao","valor"},
					             new int[]{R.id.num,R.id.descricao, R.id.valor});
						 // updating listview
						 list.setAdapter(adapter);

							try{
								// Rounds to two decimals: 1234.567 * 100 = 123456.7, Math.round
								// gives 123457, and dividing by 100 gives 1234.57.
								saldo =  (double) Math.round(saldo * 100) / 100;
								Valor.setText(String.valueOf(saldo));
							}catch(NullPointerException npe){
								npe.printStackTrace();
							}
						 
				    }
				});
			   	
			}
         }
     }
 	
 	/**
 	 * JDBC variant: picks a query by the connector prefix, maps each result row into the shared
 	 * row format and sums the amounts.
 	 */
 	class LoadTotaisSQL extends AsyncTask<String, String, String> {
	   
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
	        pDialog.setMessage("A actualizar...");
	        if(pDialog!=null)
	           	pDialog.show();
	        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				LoadTotaisSQL.this.cancel(true);
			}
	       });
		} 
		
		protected String doInBackground(String...strings) {  
			// success and saldo are reset first, so a failed run never reports values left over
			// from an earlier one.
			success = 0;
			saldo = 0;
			connectionClass = new SqlConnectionClass();        // Connection Class Initialization
	        Connection con = connectionClass.CONN(); 
	        Totais = null;
	        Totais = new ArrayList<HashMap<String, String>>();
	        // Rows are collected here and assigned to Totais only after the loop ends; if an
	        // exception occurs, Totais stays the empty list created above.
	        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            try {
                    if (con == null) 
                    {
                    	statusMessage = "Erro ao ligar ao SQL server";
                    } 
                    else 
                    { 
                    	// The query is chosen by the prefix of LoginActivity.dbconnector. If no
                    	// prefix matches, the static sqlquery keeps whatever value it already had.
                    	// Each query aliases its columns as DAD_ENT, CLI_NOM and DAD_PEN, so the
                    	// loop below reads the same names.
                    	if(LoginActivity.dbconnector.toString().startsWith("3bc.pt")==true||LoginActivity.dbconnector.toString().startsWith("3bcmysql")==true){
                    		SqlConnectionClass.sqlquery="SELECT DAD_ENT,CLI_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,cli WHERE DAD_ENT=CLI_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='V') group by DAD_ENT order by DAD_ENT";
                    	}else{
                    		if(LoginActivity.dbconnector.toString().startsWith("3bcsql")==true){
                    			// Same as the query above but uses SUBSTRING and also groups by
                    			// CLI_NOM.
                    			SqlConnectionClass.sqlquery="SELECT DAD_ENT,CLI_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,cli WHERE DAD_ENT=CLI_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='V') group by DAD_ENT,CLI.CLI_NOM order by DAD_ENT";        	 
                    		}else{
                        		if(LoginActivity.dbconnector.toString().startsWith("sage")==true){
                        			SqlConnectionClass.sqlquery= "SELECT CustomerLedgerAccount.PartyID AS DAD_ENT,Customer.OrganizationName AS CLI_NOM,SUM(ROUND(TotalPendingAmount,2)) AS DAD_PEN FROM CustomerLedgerAccount,Customer WHERE CustomerLedgerAccount.PartyID=Customer.PartyID and TotalPendingAmount<>0 group by CustomerLedgerAccount.PartyId,Customer.OrganizationName order by CustomerLedgerAccount.PartyID";
                            	}else{
                        			if(LoginActivity.dbconnector.toString().startsWith("phc")==true){
                        				SqlConnectionClass.sqlquery= "SELECT cc.no AS DAD_ENT,cl.nome as CLI_NOM,Cast(SUM(ROUND((edeb-ecred)-(edebf-ecredf),2)) AS DECIMAL(15,2)) AS DAD_PEN FROM cc,ft,td,cl WHERE cc.no=cl.no and cc.ccstamp=ft.ftstamp and td.ndoc=ft.ndoc and ROUND((edeb-ecred)-(edebf-ecredf),2)<>0 and edeb>=0 and ecred>=0 and recibado=0 group by cc.no,cl.nome order by cc.no";	
                        			}	                            		
                            	}                    		                   		
                    		}              		                 		
                    	}
                    	ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    	rs=ps.executeQuery();
                    	// Uses US symbols, so the separator is always a dot, with no grouping and
                    	// at most two decimals. Trailing zeros are dropped and HALF_EVEN rounding
                    	// applies: 1234.5 gives "1234.5" and 0.125 gives "0.12".
                    	DecimalFormat numberFormat = new DecimalFormat("#######.##", DecimalFormatSymbols.getInstance(Locale.US));
                    	while (rs.next())
                    	{ 
	                    		HashMap<String, String> map = new HashMap<String, String>();
	                    		
	                    		// adding each child node to HashMap key => value
	                    		
	                    		map.put(TAG_QNT, rs.getString("DAD_ENT"));
	                    		map.put(TAG_DES, rs.getString("CLI_NOM"));
	                    		map.put(TAG_VAL, String.valueOf(numberFormat.format(rs.getDouble("DAD_PEN"))));
	                    		
	                    		// The sum uses the raw column string, not the formatted one, so
	                    		// the total keeps full precision. A null or non-numeric value
	                    		// fails to parse and is skipped by the catch below.
	                    		String valor = rs.getString("DAD_PEN");
	                    		// adding HashList to ArrayList
	                    		rows.add(map);
	                    		// success becomes 1 only if at least one row is read; an empty
	                    		// result therefore takes the toast path in onPostExecute.
	                    		success = 1;
	                    		try{
	                    			saldo = saldo + Double.parseDouble(valor);
	 	    					   }catch(Exception e){
	 	    					      
	 	    					   }
                    	}
                    	Totais = rows;
                    	rs.close();
                        ps.close();
                        con.close();
                        statusMessage = "Dados Atualizados";
                    }
            }
            catch (Exception ex)
            {
            	// Any exception, including SQLException from prepare or execute, turns the run
            	// into a failure.
            	success = 0;
            	statusMessage = "Não foram devolvidos resultados";
            }
            finally
            {
            	// Closes again whatever is still open, also after an exception. Closing an already
            	// closed JDBC object has no effect, and any errors here are ignored.
            	try { if (rs != null) rs.close(); } catch (Exception e) { }
            	try { if (ps != null) ps.close(); } catch (Exception e) { }
            	try { if (con != null) con.close(); } catch (Exception e) { }
            }
			
			return null;
		}
		
		protected void onPostExecute(String result) {  
			if(pDialog!=null)
	           	pDialog.dismiss();
	       
			// The dialog is dismissed first; if the fragment is no longer attached, the views are
			// left untouched.
			if (!isAdded())
				return;
			if (success == 1)
			{
				getActivity().runOnUiThread(new Runnable() {
				    public void run() {
						 ListAdapter2Cor adapter = new ListAdapter2Cor(
					             getActivity(), Totais,
					             R.layout.list_analises, new String[]{"num", "descricao","valor"},
					             new int[]{R.id.num,R.id.descricao, R.id.valor});
						 // updating listview
						 list.setAdapter(adapter);

							try{
								// Same two-decimal rounding as in LoadTotais before the total is
								// displayed.
								saldo =  (double) Math.round(saldo * 100) / 100;
								Valor.setText(String.valueOf(saldo));
							}catch(NullPointerException npe){
								npe.printStackTrace();
							}
						 
				    }
				});
			   	
			}else{
				// On failure the list is cleared, the total shows 0.0 and a long toast reports the
				// problem.
				list.setAdapter(null);
				try{
   				saldo = 0;
   				Valor.setText(String.valueOf(saldo));
				}catch(NullPointerException npe){
					npe.printStackTrace();
				}
   			 Toast.makeText(getActivity().getApplicationContext(),"Não Consegui Conectar ao Servidor / Informação Indisponivél.", Toast.LENGTH_LONG).show();			
   		}
				
	 }
   }
}
