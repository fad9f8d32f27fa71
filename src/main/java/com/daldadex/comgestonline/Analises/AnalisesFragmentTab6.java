/*
 * Shows a list of pending amounts per supplier entity, with a grand total below it. When
 * LoginActivity.dboffline starts with "1", onViewCreated reads rows and the total from the local
 * DatabaseHandler. Otherwise it starts LoadTotaisSQL, which queries the remote server and fills
 * Totais and saldo for onPostExecute to display. Rows are HashMaps keyed num/descricao/valor.
 * Clicking the t2 or t3 header re-sorts penlist and rebinds the list. Clicking a row opens
 * PendentesporFornecedorActivity for that entity code.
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
import com.daldadex.comgestonline.PendentesporFornecedorActivity;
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

public class AnalisesFragmentTab6 extends ListFragment {
	// ArrayList
	ArrayList<HashMap<String, String>> Totais;
	/**
	 * List that the header clicks sort: filled from DatabaseHandler offline, and pointed at Totais
	 * at click time when online.
	 */
	ArrayList<HashMap<String, String>> penlist;
	ListView list;
	TextView tNomeent;
	TextView tEnt;
	TextView tValor;
	TextView Valor;
	/**
	 * Running sum of the raw DAD_PEN values, reset per run and rounded to cents only when
	 * displayed.
	 */
	double saldo;
	Button btnde;
	Button btnate;
	LinearLayout ltotal;
	View view;
	// Progress Dialog
	private ProgressDialog pDialog;
	SqlConnectionClass connectionClass;
	ResultSet rs;
	PreparedStatement ps;
	/**
	 * Set to 1 once at least one result row is read; onPostExecute chooses between showing data
	 * and the error toast from this value.
	 */
	int success = 0;
	String msg = "";
	// Tags JSON
	JSONObject json;
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * These keys are shared by the row maps, the adapter's from-array and the comparators, which
	 * use the literals "num" and "valor".
	 */
	private static final String TAG_QNT = "num";
	private static final String TAG_DES = "descricao";
	private static final String TAG_VAL = "valor";
	private static final String TAG_TOTAIS = "totaldia";
	JSONArray jTotais = null;
	JSONParser jParser = new JSONParser();

	/**
	 * Writes day-month-year into btnde; monthOfYear is zero-based, so a picked January (0) is
	 * shown as "1".
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			btnde.setText(String.valueOf(dayOfMonth) + "-"
					+ String.valueOf(monthOfYear + 1) + "-"
					+ String.valueOf(year));
		}
	};

	/**
	 * Writes hour:minute without zero padding, so 11 and 5 show as "11:5".
	 */
	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			btnate.setText(String.valueOf(hourOfDay) + ":"
					+ String.valueOf(minute));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain the fragment across configuration changes
        setRetainInstance(true);
		// Permitir acesso à rede na thread principal
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll lifts the StrictMode network-on-main-thread check, which applies only
			// above GINGERBREAD.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.analises_tab5_layout, container, false);
		
		 btnde=(Button)view.findViewById(R.id.btn_de);
		 btnate=(Button)view.findViewById(R.id.btn_ate);
		 Valor=(TextView)view.findViewById(R.id.tt3);
		 tEnt=(TextView)view.findViewById(R.id.t2);
		 tValor=(TextView)view.findViewById(R.id.t3);
		 // tNomeent and tEnt are looked up by the same id, so the " Fornecedor" label below lands
		 // on the view whose click sorts by code.
		 tNomeent=(TextView)view.findViewById(R.id.t2);
		 ltotal=(LinearLayout)view.findViewById(R.id.ttotal);
		 // The total row and both picker buttons start hidden. The total row shows once a total
		 // is loaded.
		 ltotal.setVisibility(View.GONE);
		 btnde.setVisibility(View.GONE);
		 btnate.setVisibility(View.GONE);
		 tNomeent.setText(" Fornecedor");
		 // This is the ListFragment's android.R.id.list, the same view getListView returns later.
		 list = (ListView) view.findViewById(android.R.id.list);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	       
		 tEnt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
				// Online, penlist is aliased to Totais, so sorting reorders the loaded rows in
				// place; offline, penlist already holds the local rows.
				if (LoginActivity.dboffline.startsWith("0")) {
					penlist=null;
					penlist=Totais;
				}
				// Sorts ascending by entity code compared as doubles, so "9" comes before "10"; a
				// null or non-numeric code makes Double.valueOf throw.
				Collections.sort(penlist, new Comparator<HashMap<String,String>>(){

					@Override
					public int compare(HashMap<String, String> arg0,
							HashMap<String, String> arg1) {
						return ((Double.valueOf(arg0.get("num"))).compareTo(Double.valueOf(arg1.get("num"))));
					}
				});
				// A new adapter is bound so the list shows the new order.
				ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), penlist,
						R.layout.list_analises, new String[] { TAG_QNT,TAG_DES,TAG_VAL }, new int[] { R.id.num,R.id.descricao,R.id.valor });

					// updating listview
				list.setAdapter(adapter);
				}});
			 tValor.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
					if (LoginActivity.dboffline.startsWith("0")) {
						penlist=null;
						penlist=Totais;
					}
					Collections.sort(penlist, new Comparator<HashMap<String,String>>(){

						@Override
						public int compare(HashMap<String, String> arg0,
								HashMap<String, String> arg1) {
							// arg1 is compared to arg0, giving descending order by amount: 250.5
							// comes before 40.
							return ((Double.valueOf(arg1.get("valor"))).compareTo(Double.valueOf(arg0.get("valor"))));
						}
					});
					ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), penlist,
							R.layout.list_analises, new String[] { TAG_QNT,TAG_DES,TAG_VAL }, new int[] { R.id.num,R.id.descricao,R.id.valor });

						// updating listview
						list.setAdapter(adapter);
					}});

	    btnde.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View v) {
	    	showDatePicker();
	    }});
	    
	    btnate.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View v) {
	    	showTimePicker();
	    }});
	  //Selecionar Fornecedor na Lista
	    // Get ListView object from xml
	  	ListView listView = getListView();
	  				
	    listView.setFastScrollEnabled(true);
	    
	    listView.setDrawSelectorOnTop(true);
	    
	  	// listening to single listitem click
	  	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	  	// listening to single list item on click
	  	public void onItemClick(AdapterView<?> parent,
	  	View view, int position, long id) {
	  	// selected item
	  	String pid =((TextView) view.findViewById(R.id.num)).getText().toString();
	  				
	  	// Iniciar Novo Intent
	  	Intent in = new Intent(getActivity().getApplicationContext(),PendentesporFornecedorActivity.class);
	      // sending pid to next activity
	  	in.putExtra("pid", pid);
	  	// The code is read from the row's R.id.num view, so it matches the displayed row whatever
	  	// the sort order; it travels as the "pid" extra with request code 100.
	  	startActivityForResult(in, 100);
	  	}
	  			
	  	});
	  			
	  	// Offline path. Each query is assigned to the static DatabaseHandler.myquery just before
	  	// the fetch call it goes with, and the profile is matched with LIKE.
	  	if (LoginActivity.dboffline.startsWith("1")) {
	  	DatabaseHandler dbc = new DatabaseHandler(getActivity());
	  	// Sums pending amounts per entity of type 'F' for the current profile, ordered by name;
	  	// the aliases num/descricao/valor match the adapter keys.
	  	DatabaseHandler.myquery="SELECT  tabpen.penent AS num,tabfor.name AS descricao, sum(tabpen.penpend) as valor FROM tabpen,tabfor WHERE tabpen.penent=tabfor.pidfor and tabpen.dbprofile=tabfor.dbprofile and tabpen.pentent LIKE 'F' and tabpen.dbprofile LIKE '"+LoginActivity.dbprofile+"' group by tabpen.penent order by tabfor.name ";
	  	penlist=null;
		penlist = dbc.getTotaisPendentes();
		// An empty result leaves the list without an adapter.
		if(penlist.size()!=0){
		// Adapter
		ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), penlist,
				R.layout.list_analises, new String[] { TAG_QNT,TAG_DES,TAG_VAL }, new int[] { R.id.num,R.id.descricao,R.id.valor });

		// updating listview
			list.setAdapter(adapter);
	  	}
		 // Calculo do Total Pendentes
			DatabaseHandler.myquery="SELECT  sum(tabpen.penpend) as valor FROM tabpen Where tabpen.pentent LIKE 'F' and dbprofile LIKE '"+LoginActivity.dbprofile+"'";
			// A separate query gives the overall sum; the total row is made visible only when that
			// map is non-empty.
			HashMap<String, String> mTotal = dbc.getTotalPendentes();
			if(mTotal.size()!=0){
			ltotal.setVisibility(View.VISIBLE);
	  	// Verificar se o Campo Tem Valor Estabelecido
	  	   try {
	  		Valor.setText(mTotal.get("valor"));   
	  		} catch (NullPointerException e) {  
	  			e.printStackTrace();  
	  	     }
			}	     
	  }else{
			// Online path: the list and total are filled later by onPostExecute.
			new LoadTotaisSQL().execute();
	    	}
	}

	/**
	 * Seeds the picker with today's date; "month" uses Calendar's zero-based month, matching
	 * ondate's +1.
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
		 * Set Up Fixed Hour and Current Minute Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// The hour is always 11; only the minute comes from the current time.
		args.putInt("hour", 11);
		args.putInt("minute", calender.get(Calendar.MINUTE));
		time.setArguments(args);
		/**
		 * Set Call back to capture selected time
		 */
		time.setCallBack(ontime);
		time.show(getFragmentManager(), "Time Picker");
	}

	/********************************* Query SQL **********************************/
	class LoadTotaisSQL extends AsyncTask<String, String, String> {
		/**
		 * Antes de Executar
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog cancels the task with interruption; AsyncTask then skips
			// onPostExecute.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			if (pDialog != null)
				pDialog.show();
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		/**
		 * Correr em Segundo plano
		 * */
		protected String doInBackground(String... args) {
			// Reset success flag
			success = 0;
			// Shared state is reset so a failed run cannot show the previous run's total.
			saldo = 0;
			connectionClass = new SqlConnectionClass();
			// A null connection only sets msg; success stays 0 and Totais ends up empty.
			Connection con = connectionClass.CONN();
			Totais=null;
			Totais = new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String>> linhas = new ArrayList<HashMap<String, String>>();
			try {
				if (con == null) {
					msg = "Erro ao ligar ao SQL server";
				} else {
					// The connector prefix picks the SQL dialect (SUBSTR vs SUBSTRING, different
					// GROUP BY columns). Every branch returns DAD_ENT, FOR_NOM and DAD_PEN for the
					// loop below.
					if (LoginActivity.dbconnector.startsWith("3bc.pt")
							|| LoginActivity.dbconnector.startsWith("3bcmysql")) {
						SqlConnectionClass.sqlquery = "SELECT DAD_ENT,FOR_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,tfo WHERE DAD_ENT=FOR_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='C') group by DAD_ENT order by DAD_ENT";
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "SELECT DAD_ENT,FOR_NOM,SUM(ROUND(DAD_TOT-DAD_PGO,2)) AS DAD_PEN FROM dad,tdc,tfo WHERE DAD_ENT=FOR_COD AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' and (dad_mov='C') group by DAD_ENT,TFO.FOR_NOM order by DAD_ENT";
					} else if (LoginActivity.dbconnector.startsWith("sage")) {
						// This branch negates the summed pending amount.
						SqlConnectionClass.sqlquery ="SELECT SupplierLedgerAccount.PartyID AS DAD_ENT,Supplier.OrganizationName AS FOR_NOM,SUM(ROUND(TotalPendingAmount,2))*(-1) AS DAD_PEN FROM SupplierLedgerAccount,Supplier WHERE SupplierLedgerAccount.PartyID=Supplier.SupplierID and TotalPendingAmount<>0 group by SupplierLedgerAccount.PartyId,Supplier.OrganizationName order by SupplierLedgerAccount.PartyID";
					} else if(LoginActivity.dbconnector.startsWith("phc")){
						SqlConnectionClass.sqlquery ="SELECT fc.no AS DAD_ENT,fl.nome as FOR_NOM,Cast(SUM(ROUND((ecred-edeb)-(ecredf-edebf),2)) AS DECIMAL(15,2)) AS DAD_PEN FROM fc,fo,fl Where fc.no=fl.no and fc.fcstamp=fo.fostamp and ROUND((ecred-edeb)-(ecredf-edebf),2)<>0 and edeb>=0 and ecred>=0 and recibado=0 group by fc.no,fl.nome order by fc.no DESC";
					}
					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					rs = ps.executeQuery();
					// US symbols force a point separator; the pattern keeps at most two decimals
					// and drops trailing zeros, so 1234.567 becomes "1234.57" and 12.0 becomes
					// "12".
					DecimalFormat d = new DecimalFormat("#######.##", DecimalFormatSymbols.getInstance(Locale.US));
					while (rs.next()) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_QNT, rs.getString("DAD_ENT"));
						map.put(TAG_DES, rs.getString("FOR_NOM"));
						// A null or non-numeric DAD_PEN throws here, jumping to the catch; the
						// rows read so far still reach Totais, but success becomes 0.
						map.put(TAG_VAL, d.format(Double.parseDouble(rs.getString("DAD_PEN"))));
						String peVal = rs.getString("DAD_PEN");
	                    linhas.add(map);
						success = 1;
						// The unformatted value is summed, so per-row display rounding does not
						// skew the total.
						try {saldo += Double.parseDouble(peVal);} catch (Exception ex) {}
					}
					rs.close();
					ps.close();
					con.close();
					msg = "Dados Atualizados";
				}
			} catch (Exception ex) {
				// Any SQL or parsing failure ends the run as unsuccessful with this message.
				success = 0;
				msg = "Não foram devolvidos resultados";
			} finally {
				// These closes repeat those in the try; exceptions from a second close are
				// swallowed.
				try { if (rs != null) rs.close(); } catch (Exception e) {}
				try { if (ps != null) ps.close(); } catch (Exception e) {}
				try { if (con != null) con.close(); } catch (Exception e) {}
			}
			// Totais is assigned only here, after the connection is closed, and onPostExecute
			// reads it.
			Totais = linhas;
			return null;
		}
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			if (pDialog != null)
				pDialog.dismiss();
			// If the fragment is no longer attached, the UI is not touched.
			if (!isAdded())
				return;
			if (success == 1) {
				// onPostExecute already runs on the UI thread, so runOnUiThread executes the
				// Runnable immediately.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Adapter
						ListAdapter2Cor adapter = new ListAdapter2Cor(
								getActivity(), Totais,
								R.layout.list_analises, new String[] { TAG_QNT,TAG_DES,TAG_VAL }, new int[] { R.id.num,R.id.descricao,R.id.valor });

						// updating listview
						list.setAdapter(adapter);
						ltotal.setVisibility(View.VISIBLE);
					   //Total das Pendencias
						 try {
							 // Rounds to cents: 1234.567 × 100 = 123456.7, rounded to 123457, then
							 // ÷ 100 gives 1234.57.
							 saldo=(double)Math.round((saldo*100))/100;
								Valor.setText(String.valueOf(saldo));   
					   		} catch (NullPointerException e) {  
				   			e.printStackTrace();  	     }
					}
				});
			} else {
				// On failure the list is cleared and the total shows "0.0", the String.valueOf of
				// a zero double.
				list.setAdapter(null);
				try {saldo=(double)Math.round((0*100))/100;
			Valor.setText(String.valueOf(saldo));   
		} catch (NullPointerException e) {  
			e.printStackTrace();  
	     }
				Toast.makeText(getActivity().getApplicationContext(),"Não Consegui Conectar ao Servidor / Informação Indisponivél.",Toast.LENGTH_LONG).show();
				
			}
		}
	}
}
