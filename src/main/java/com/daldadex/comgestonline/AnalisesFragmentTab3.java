/*
 * Shows sales totals grouped by product family for a date range and for a store, a seller or
 * everything, chosen with two date buttons and a spinner. Picking a spinner item or a date starts
 * LoadTotaisSQL. It reads the dates and the selection back from those views, picks one SQL text by
 * connector prefix, tax mode and selection, runs it over JDBC, and fills Totais and saldo. Its
 * onPostExecute then binds Totais to the ListView and shows saldo rounded to cents, and the two
 * header views re-sort Totais in place. LoadTotais fills the same fields from a JSON HTTP request
 * instead. Tasks and handlers share state through this fragment's fields and through static fields
 * of AnalisesActivity, LoginActivity and SqlConnectionClass, so the views set up in onCreateView
 * and onViewCreated must exist before any load runs.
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
 * A Fragment tab whose background loads and click handlers all write to and read from the same
 * instance fields, so only the latest finished load decides what the list and the total show.
 */
public class AnalisesFragmentTab3 extends Fragment {

	/**
	 * Replaced by a new SqlConnectionClass right before each LoadTotaisSQL run. doInBackground
	 * gets its JDBC connection from its CONN() method.
	 */
	SqlConnectionClass connectionClass;
	/**
	 * The statement and result set are fields rather than locals, so the finally block in
	 * LoadTotaisSQL can close whatever the try block opened before it failed.
	 */
	PreparedStatement ps;
	ResultSet rs;

	// JSON node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Key of the JSON array that LoadTotais walks. Each element must carry the qnt, des and val
	 * keys below.
	 */
	private static final String TAG_TOTAIS = "totaldia";
	/**
	 * qnt, des and val are used both as JSON keys and as the HashMap keys that the adapter and the
	 * sort comparators read. Renaming one means changing all three places.
	 */
	private static final String TAG_QNT = "qnt";
	private static final String TAG_VAL = "val";
	private static final String TAG_DES = "des";	

	/**
	 * One map per family row, holding qnt, des and val as strings. It is null before the first
	 * finished load and after a failed SQL load, and it is replaced whole by each successful load.
	 * The sort handlers reorder it in place.
	 */
	ArrayList<HashMap<String, String>> Totais;	
	
	/**
	 * Written only by LoadTotais: 1 means the JSON reply held data. Its onPostExecute reads it to
	 * choose between filling the list and clearing it.
	 */
	int success = 0;
	// totais JSONArray
	JSONArray jTotais = null;
	
	/**
	 * The last JSON reply, kept in a field so that doInBackground can parse it after the request
	 * returns.
	 */
	JSONObject json;
	JSONParser jParser = new JSONParser();
	
	//Lista
	ListView list;
	/**
	 * Spinner of store and seller labels. Its selected text decides which query branch runs and,
	 * through numloja, the third query parameter.
	 */
	Spinner spinnerloja;
	/**
	 * Button captions hold the start and end dates as yyyymmdd text. doInBackground reads these
	 * captions, not the static fields, when it builds a query.
	 */
	Button btnde,btnate;
	/**
	 * Valor shows the rounded saldo. tQnt and tValor act as clickable column headers for sorting.
	 * Iva shows the tax mode.
	 */
	TextView Iva,tQnt,tValor,Valor;
	View view;
	
	//Progress DIalog
    private ProgressDialog pDialog;
	
	/**
	 * Message shown in a Toast when a SQL load ends with Totais null. It is only overwritten when
	 * a new problem is hit, so it can still hold text from an earlier run.
	 */
	String statusMessage="";
	/**
	 * Third query parameter, cut out of the spinner label in doInBackground. It is bound only when
	 * the chosen SQL has more than two placeholders.
	 */
	String numloja="";
	
	/**
	 * Running sum of every parsable val of the current load. It is reset to 0.00 at the start of
	 * each load and rounded to two decimals only when it is displayed.
	 */
	double saldo;
	/**
	 * Row count of the last SQL load. Zero only sets the "Sem dados" status text.
	 */
	int size=0;

	/**
	 * Standard fragment creation. The only extra step is setRetainInstance, so fields such as
	 * Totais survive a configuration change while the view is rebuilt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keep the fragment across configuration changes
		setRetainInstance(true);
	}


	/**
	 * Inflates the tab and caches the views that the tasks and listeners use later. Listeners are
	 * attached in onViewCreated, not here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.analises_tab3_layout,container, false);

		//preparar interface
		btnde = (Button)view.findViewById(R.id.btn_de);
		btnate = (Button)view.findViewById(R.id.btn_ate);
		spinnerloja = (Spinner)view.findViewById(R.id.spn_loja);
		list = (ListView)view.findViewById(R.id.list);
		// Valor (tt3) shows the total, while tQnt (t1) and tValor (t3) are the header cells that
		// onViewCreated makes sortable.
		Valor = (TextView)view.findViewById(R.id.tt3);		
		tQnt = (TextView)view.findViewById(R.id.t1);
		tValor = (TextView)view.findViewById(R.id.t3);
		

		// Seeds the captions from the shared start and end dates, so a rebuilt view shows the same
		// range that the next query will read back.
		btnde.setText(AnalisesActivity.datainicio);

		btnate.setText(AnalisesActivity.datafim);
		
		// The spinner lists MainScreenActivity.ArrayLojas as given. Queries depend on each label's
		// first character and on its characters from index 2 onward.
		ArrayAdapter<String> arrayAdapterloja = new ArrayAdapter<String>(getActivity(), R.layout.spinner, MainScreenActivity.ArrayLojas);
	
		spinnerloja.setAdapter(arrayAdapterloja);
		
		arrayAdapterloja.notifyDataSetChanged();

		return view;
	}


	/**
	 * Background Async Task to load the totals by making HTTP Request
	 * */
	class LoadTotais extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog appears before the
			// request starts.
			super.onPreExecute();
			// A new dialog goes into the shared pDialog field, replacing the reference held by any
			// earlier task.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			if (pDialog!=null) {
			    pDialog.show();
			}
			// Cancelling the dialog with back cancels this task. AsyncTask then calls onCancelled
			// instead of onPostExecute, so the list is left as it was.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface pDialog) {
					cancel(true);
				}
			});

		}

		/**
		 * getting the totals from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			AnalisesActivity.datainicio = ((Button)view.findViewById(R.id.btn_de)).getText().toString();
			// The range and the selection come from the views, and are written back to the static
			// fields so the other tabs and the date pickers see the same values.
			AnalisesActivity.datafim = ((Button)view.findViewById(R.id.btn_ate)).getText().toString();
			// trim() removes padding around the spinner label before it is sent as the loja
			// parameter.
			AnalisesActivity.loja = (((Spinner)view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim());
			
			// The server receives the dates, the selection, the company and the database
			// connection values as plain name/value pairs and must do the grouping itself.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("datainicio", AnalisesActivity.datainicio));
			params.add(new BasicNameValuePair("datafim", AnalisesActivity.datafim));
			//parametros lojas
			params.add(new BasicNameValuePair("loja", AnalisesActivity.loja));
			// empresa and the db values are read from static fields that LoginActivity filled
			// earlier.
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			//db info
			params.add(new BasicNameValuePair("dbserver",LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser",LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass",LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));
			// Sends the tax mode so the server can return values with or without tax, matching
			// what the SQL branches do locally.
			params.add(new BasicNameValuePair("iva",LoginActivity.ivaana));
				
			// getting JSON string from URL
			json = null;
			// The request is a GET to the family-sales endpoint, and the reply is parsed into a
			// JSONObject by JSONParser.
			json = jParser.makeHttpRequest(MainScreenActivity.url_analisesvendasporfamilia, "GET", params);
			// controlar resposta
			Log.d("Totais: ", json.toString());
			// The sum starts from zero on every request, so totals from earlier loads never carry
			// over.
			saldo=0.00;
			try {
				success=0;
				// success is reset to 0 first, so a JSONException thrown by getInt leaves 0 behind
				// and onPostExecute clears the list.
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// The new list is built only when success is 1. Otherwise Totais keeps its
					// earlier rows, but onPostExecute does not show them.
					Totais = null;
					Totais = new ArrayList<HashMap<String, String>>();
					// totais encontrados
					jTotais = json.getJSONArray(TAG_TOTAIS);

					// percorrer todos os resultados
					for (int i = 0; i < jTotais.length(); i++) {
						
						// getJSONObject and getString throw JSONException on a missing key. That
						// aborts the whole loop, and the rows read so far stay in Totais.
						JSONObject c = jTotais.getJSONObject(i);
						
						// guardar cada item json em cada variavel

						String qnt = c.getString(TAG_QNT);
						String tdc = c.getString(TAG_DES);
						String val = c.getString(TAG_VAL);

						try {
							// A val that does not parse, for example "abc", is still listed but
							// adds nothing to saldo. For example, "12.50" and "7.25" give a saldo
							// of 19.75.
							saldo=saldo+Double.parseDouble(val);
						} catch (Exception e) {
						}						
						// criar HashMap
						HashMap<String, String> totais = new HashMap<String, String>();

						// adicionar cada child ao HashMap Key => Value
						totais.put(TAG_QNT, qnt);
						totais.put(TAG_DES, tdc);
						totais.put(TAG_VAL, val);

						// adicionar HashList à ArrayList
						Totais.add(totais);
					}
				 
				} 

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The result is unused: onPostExecute works only from the fields.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(final String file_url) {
			// dismiss the dialog after getting all totals
			if (pDialog!=null) {
			    // Dismisses whichever dialog is currently held in pDialog.
			    pDialog.dismiss();
			}
			// updating UI from Background Thread
			if (isAdded() && success == 1) {
				// isAdded guards getActivity(), which returns null once the fragment is detached.
				// onPostExecute already runs on the main thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
						ListAdapter2Cor ItensLista = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL}, new int[] {R.id.num, R.id.descricao, R.id.valor});			
						// A new adapter is built each time, mapping qnt, des and val to the num,
						// descricao and valor views of list_analises.
						list.setAdapter(ItensLista);

					// round the total to cents
					try {
						// Rounds to two decimals: 1234.5678 × 100 = 123456.78, Math.round gives
						// 123457, and dividing by 100 gives 1234.57.
						double cents = Math.round(saldo*100);
						cents = cents / 100;
						  
						saldo = cents;
						// String.valueOf drops trailing zeros, so a total of 19.50 shows as 19.5.
						Valor.setText(String.valueOf(saldo));
					} catch (NullPointerException e) {
				    	e.printStackTrace();
				    }
					}
				});
			} else {
				// When the reply had no data or the fragment is detached, the list is cleared and
				// the total is shown as 0.0.
				list.setAdapter(null);
				try {
		    		saldo = 0.00;
		        	  
		    		Valor.setText(String.valueOf(saldo));
		    	} catch (NullPointerException e) {
		    		e.printStackTrace();
		    	}
			}
		}

	}
	
	
	/**
	 * Loads the family totals straight from the database over JDBC. The spinner listener and both
	 * date listeners start this task, always with a fresh connectionClass.
	 */
	class LoadTotaisSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same dialog handling as LoadTotais: one shared pDialog, and cancelling the dialog
			// cancels this task.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("A actualizar...");
			if (pDialog!=null) {
			    pDialog.show();
			}
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface pDialog) {
					cancel(true);
				}
			});

		}

		/**
		 * getting the totals per family from the database
		 * */
		
		protected String doInBackground(String... params) {
			// Declared outside the try so the finally block can close the connection whatever
			// happens.
			Connection con = null;
			try {
	    		con = connectionClass.CONN();
	    		// When no connection is made, only the message is set. Totais keeps whatever the
	    		// previous load left, and onPostExecute shows that list again.
	    		if (con == null) {
	    			statusMessage = "Erro ao ligar ao server";
	    		} else {
	    			// Building Parameters
	    			AnalisesActivity.datainicio = ((Button)view.findViewById(R.id.btn_de)).getText().toString();
	    			// Both dates are read as the yyyymmdd captions that the date listeners write.
	    			AnalisesActivity.datafim = ((Button)view.findViewById(R.id.btn_ate)).getText().toString();
	    			AnalisesActivity.loja = (((Spinner)view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim());
	    			// Takes label characters 2 and 3 as the store or seller code. For example, "L
	    			// 7 ..." gives "7 ", which trims to "7". A label shorter than four characters
	    			// throws, which lands in the outer catch. For "Todas" this gives "da", which
	    			// is never bound because those queries have only two placeholders.
	    			numloja=AnalisesActivity.loja.substring(2, 4).trim();

	    			// saldo is reset here, after the connection check, so a failed connection
	    			// leaves the previous sum in place.
	    			saldo=0.00;
	    			// sqlquery is a shared static field. Clearing it means a selection that no
	    			// branch below matches leaves an empty query rather than the last one used.
	    			SqlConnectionClass.sqlquery="";
					// A new list per load, so rows from an earlier load never mix into this one.
					// It replaces Totais once its rows are read, so the header sorts never touch
					// a list that is still being filled.
					ArrayList<HashMap<String, String>> novos = new ArrayList<HashMap<String, String>>();
		    		// Branches first on the connector prefix from LoginActivity, then on the tax
		    		// mode, then on the spinner selection. Each leaf sets one SQL text whose
		    		// placeholders are start date, end date and, for store or seller selections,
		    		// numloja.
		    		if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
		    			// Tax mode "S" asks for values with tax included. The else branch removes
		    			// tax instead.
		    			if (LoginActivity.ivaana == "S") {//COM IVA
						    if (AnalisesActivity.loja == "Todas") {
			
						    	// The inner query sums lines per document type and article.
						    	// Document types whose tdc_stk is not 'S' count negative. Values
						    	// already taxed (tdc_iva=1) are kept, and others are multiplied by
						    	// 1+lin_iva/100, so 100 at lin_iva 23 becomes 123.00. The outer
						    	// query then sums per family description, highest value first.
						    	SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
		    		
		    			} else if (AnalisesActivity.loja == "Todos") {
		    				
		    				// Same text as the "Todas" case, so both all-items labels give
		    				// identical results.
		    				SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
			    		
		    			} else if (AnalisesActivity.loja.startsWith("L")) {    				
		    				
		    				// Adds dad_loj=? as a third placeholder, which numloja fills to limit
		    				// rows to one store.
		    				SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=? and dad_loj=? group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
		    			} else if (AnalisesActivity.loja.startsWith("V")) {			    				
			    				
		    				// Adds dad_ven=? instead, so numloja is bound as the seller code.
		    				SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2)),if(tdc_iva=1,round(sum(lin_tot),2),round(sum(lin_tot*((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=? and dad_ven=? group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
				    	
		    			}				
			    	} else {//SEM IVA
			    		if (AnalisesActivity.loja == "Todas") {
			    			
		    				// Without tax, already untaxed lines (tdc_iva=0) are kept, and others
		    				// are divided by 1+lin_iva/100, so 123.00 at lin_iva 23 becomes
		    				// 100.00. The sign rule for tdc_stk is the same.
		    				SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
				    	
			    		} else if (AnalisesActivity.loja == "Todos") {
			    			
			    			SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
				    		
			    		} else if (AnalisesActivity.loja.startsWith("L")) {    				
			    			
			    			SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=? and dad_loj=? group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
				    		
			    		} else if (AnalisesActivity.loja.startsWith("V")) {			    				
			    				
			    			SqlConnectionClass.sqlquery="select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,if(tdc_stk='S',sum(lin_qnt),sum(lin_qnt*(-1))) as qnt,if(tdc_stk='S',if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2)),if(tdc_iva=0,round(sum(lin_tot),2),round(sum(lin_tot/((lin_iva/100)+1)),2))*(-1)) as val from lin,dad,fam,art,tdc where lin_qnt>0 and lin_prc>0 and substr(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S' and lin_DAT>=? and lin_DAT<=? and dad_ven=? group by lin_tdc,lin.art_ref) as a  group by des order by val DESC";
				    	
			    		}
			    	}
		    		
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						// This branch uses CASE and MAX(CAST(tdc_iva AS INT)) instead of if(),
						// because tdc_iva is not a grouping column here. The inner query groups by
						// document type, family and tdc_stk.
						if (LoginActivity.ivaana == "S") {//COM IVA
						    if (AnalisesActivity.loja == "Todas") {
			
						    	// Per document type and family, the stock flag picks the sign and
						    	// the tdc_iva flag decides whether lin_tot is used as is or
						    	// grossed up by 1+lin_iva/100. The outer query sums per family,
						    	// highest value first.
						    	SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
		    		
		    			} else if (AnalisesActivity.loja == "Todos") {
		    				
		    				SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
			    		
		    			} else if (AnalisesActivity.loja.startsWith("L")) {    				
		    				
		    				// Third placeholder dad_loj=? filters by store, using numloja.
		    				SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=? and dad_loj=? group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
		    			} else if (AnalisesActivity.loja.startsWith("V")) {			    				
		    				
		    				// Third placeholder dad_ven=? filters by seller, using numloja.
		    				SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=1 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot*((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=? and dad_ven=? group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
						    	
		    			}				
					} else {//SEM IVA
						// Same structure as the taxed branch, but tdc_iva=0 keeps lin_tot and
						// other lines are divided by 1+lin_iva/100.
						if (AnalisesActivity.loja == "Todas") {
			    			
			    			SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
					    	
		    			} else if (AnalisesActivity.loja == "Todos") {
			    			
			    			SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=?  group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
					    	
			    		} else if (AnalisesActivity.loja.startsWith("L")) {    				
			    			
			    			SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=? and dad_loj=? group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
				    		
			    		} else if (AnalisesActivity.loja.startsWith("V")) {			    				
			    				
			    			SqlConnectionClass.sqlquery= "select des as des,round(sum(qnt),2) as qnt,round(sum(val),2) as val from (select fam_dcr as des,CASE WHEN tdc_stk='S' THEN sum(lin_qnt) ELSE sum(lin_qnt*(-1)) END as qnt,CASE WHEN tdc_stk='S' THEN CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2) END ELSE CASE WHEN MAX(CAST(tdc_iva AS INT))=0 THEN round(sum(lin_tot),2)*(-1) ELSE round(sum(lin_tot/((lin_iva/100)+1)),2)*(-1) END END  as val from lin,dad,fam,art,tdc where substring(lin_tdc,1,2)=tdc_cod and lin_tdc=dad_tdc and lin_num=dad_num and lin.art_ref=art.art_ref and art.art_fam=fam.fam_cod and dad_mov='V' and dad_mca>=0 and dad_acm='S'  and lin_DAT>=? and lin_DAT<=? and dad_ven=? group by lin_tdc,fam_dcr,tdc_stk) as a  group by des order by val DESC";
					    	
		    			}				
			    	}
			    } else if (LoginActivity.dbconnector.startsWith("sage")) {
			    	// This schema uses a longer code: characters 2 to 4, for example "L 123 ..."
			    	// gives "123". This overwrites the value set above.
			    	numloja = AnalisesActivity.loja.substring(2, 5).trim();
			    	// The queries in this branch sum SaleTransactionDetails per family path, and
			    	// order by quantity rather than value.
			    	if (LoginActivity.ivaana == "S") {//COM IVA
					    if (AnalisesActivity.loja == "Todas") {
			    		
					    	// Rows are grouped by family path and by the document's SignTaxReport,
					    	// so a family with both '+' and other-signed documents appears as two
					    	// rows: one positive and one negated. Dates are compared as CONVERT
					    	// style 112 text, which matches the yyyymmdd captions.
					    	SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=?  group by Family.FullPath,SignTaxReport order by qnt DESC";
			
			    		} else if (AnalisesActivity.loja == "Todos") {
				    		
			    			SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=?  group by Family.FullPath,SignTaxReport order by qnt DESC";
			    			
			    		} else if (AnalisesActivity.loja.startsWith("L")) {    				
					    	
			    			// WarehouseID=? is the third placeholder, filled with numloja.
			    			SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and WarehouseID=? group by Family.FullPath,SignTaxReport order by qnt DESC ";
			    			
			    		} else if (AnalisesActivity.loja.startsWith("V")) {			    				
							    	
			    			// SalesmanID=? is the third placeholder, filled with numloja.
			    			SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalTaxIncludedAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalTaxIncludedAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and SalesmanID=? group by Family.FullPath,SignTaxReport order by qnt DESC ";
		    			}				
			    	} else {//SEM IVA
				    	if (AnalisesActivity.loja == "Todas") {
				    		// Without tax, TotalAmount is summed instead of
				    		// TotalTaxIncludedAmount. Grouping and signs are unchanged.
				    		SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=?  group by Family.FullPath,SignTaxReport order by qnt DESC";
						    	
			    		} else if (AnalisesActivity.loja == "Todos") {
			    			
				    		SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,\tCASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=?  group by Family.FullPath,SignTaxReport order by qnt DESC";
					    	
			    		} else if (AnalisesActivity.loja.startsWith("L")) {    				
			    			
			    			// Untaxed amounts limited to one warehouse by the third placeholder.
			    			SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and WarehouseID=? group by Family.FullPath,SignTaxReport order by qnt DESC";
							    	
			    		} else if (AnalisesActivity.loja.startsWith("V")) {			    				
				    		
				    		// Untaxed amounts limited to one salesman by the third placeholder.
				    		SqlConnectionClass.sqlquery="select Family.FullPath as des,round(sum(Quantity),2) as qnt,CASE WHEN Documents.SignTaxReport='+' then round(sum(SaleTransactionDetails.TotalAmount),2) ELSE round(sum(-SaleTransactionDetails.TotalAmount),2) END as val from SaleTransactionDetails,Documents,Item,Family where SaleTransactionDetails.ItemID=Item.ItemID and Item.FamilyID=Family.FamilyID and SaleTransactionDetails.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)>=? and CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,112)<=? and SalesmanID=? group by Family.FullPath,SignTaxReport order by qnt DESC ";
				    			
			    		}				
			    	}
		    	} else if (LoginActivity.dbconnector.startsWith("phc")) {
		    		
			    	// The queries in this branch read fi lines joined to td and stfami, and keep
			    	// only documents with td.tipodoc below 4. Results are not ordered.
			    	if (LoginActivity.ivaana == "S") {//COM IVA
					    if (AnalisesActivity.loja == "Todas") {

					    	// Lines with an empty fi.familia are labelled 'SEM FAMILIA'. A line
					    	// whose ivaincl is 1 is kept, and any other is multiplied by
					    	// 1+iva/100, so 50.00 at iva 23 becomes 61.50.
					    	SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
			    		} else if (AnalisesActivity.loja == "Todos") {
			    			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=?  group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
		    			} else if (AnalisesActivity.loja.startsWith("L")) {
				    		// For code "1" the filter is armazem <= ? instead of equality, so rows
				    		// with armazem values below "1" are counted as well.
				    		if ("1".equals(numloja)) {
				    			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and  fi.armazem<=?  group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
				    		} else {
				    			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and  fi.armazem=?  group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
				    		}
				    		
			    		} else if (AnalisesActivity.loja.startsWith("V")) {			    				
			    			// fi.fivendedor=? limits rows to the seller code in numloja.
			    			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=1 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido*(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and  fi.fivendedor=?  group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";	    	
			    		}				
			    	} else {//SEM IVA
				    	if (AnalisesActivity.loja == "Todas") {
				    		// Untaxed: a line whose ivaincl is 0 is kept, and any other is divided
				    		// by 1+iva/100, so 61.50 at iva 23 becomes 50.00.
				    		SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=?  group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
				    	} else if (AnalisesActivity.loja == "Todos") {
				    		SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
		    			} else if (AnalisesActivity.loja.startsWith("L")) {
				    		// The same rule for code "1" using armazem <= ? applies without tax.
				    		if ("1".equals(numloja)) {
				    			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and  fi.armazem<=? group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
				    		} else {
				    			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and  fi.armazem=? group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
				    		}
				    		
			    		} else if (AnalisesActivity.loja.startsWith("V")) {			    				
			    			// Untaxed values limited to one seller through fi.fivendedor.
			    			SqlConnectionClass.sqlquery="select des,sum(qnt) as qnt,sum(val) as val from (select CASE WHEN fi.familia='' THEN 'SEM FAMILIA' ELSE stfami.nome END as des,CAST(round(sum(qtt),2) AS DECIMAL(10,2)) as qnt,CASE WHEN ivaincl=0 THEN CAST(ROUND(SUM(etiliquido),2) AS DECIMAL(10,2)) ELSE CAST(ROUND(SUM(etiliquido/(1+(iva/100))),2) AS DECIMAL(10,2)) END AS  val from fi,td,stfami where fi.ndoc=td.ndoc and fi.familia=stfami.ref and td.tipodoc<4 and CONVERT(VARCHAR(10),fi.usrdata,112)>=? and CONVERT(VARCHAR(10),fi.usrdata,112)<=? and  fi.fivendedor=? group by fi.ref,ivaincl,stfami.nome,fi.familia ) as a group by des";
			    	
			    		}				
			    	}
		    		
		    	} else if (LoginActivity.dbconnector.startsWith("eticadata")) {
					    // Only the two all-items labels have a query here. A store or seller
					    // selection leaves sqlquery empty.
					    if (LoginActivity.ivaana == "S") {//COM IVA
							    if (AnalisesActivity.loja == "Todas") {
							
							    	// val is (merchandise value minus discounts) times intsinal,
							    	// which carries the document's sign. Only document types with
							    	// bitAfectaVolumeVnd=1 count, grouped by article type
							    	// description, highest quantity first.
							    	SqlConnectionClass.sqlquery="SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
							    	
			    		} else if (AnalisesActivity.loja == "Todos") {
			    			
			    			SqlConnectionClass.sqlquery="SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaCIVA-fltValorDescontosCIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
			    			
		    		}		    				
						} else {//SEM IVA
					    	if (AnalisesActivity.loja == "Todas") {
					    		
					    		// Untaxed version: the same query using the SIVA columns.
					    		SqlConnectionClass.sqlquery="SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
				    	} else if (AnalisesActivity.loja == "Todos") {
				    			
								SqlConnectionClass.sqlquery="SELECT Tbl_Gce_Tipos_Artigos.strDescricao as des,SUM(CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2))) AS qnt,SUM(CAST(ROUND(((fltValorMercadoriaSIVA-fltValorDescontosSIVA)*intsinal),2) AS DECIMAL(10,2))) AS val FROM Mov_Venda_Lin inner join Tbl_Gce_Artigos on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_Artigos.strCodigo inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo inner join Mov_Venda_Cab on Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 WHERE CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)>=? and CONVERT(VARCHAR(10),Mov_Venda_Cab.dtmdata,112)<=? group by Tbl_Gce_Tipos_Artigos.strDescricao order by qnt desc";
					    	
			    		}				
			    	}
		    		
		    	}

	    		// Logs the chosen SQL, which is empty when no branch matched.
	    		Log.e("Query", SqlConnectionClass.sqlquery);
			    	
				//executar a query
		    	ps=null;
	    		// The statement is prepared from whatever sqlquery holds, including an empty
	    		// string, and any driver error goes to the catch below.
	    		ps = con.prepareStatement(SqlConnectionClass.sqlquery);
	    		// Dates are bound as strings, so they are compared in yyyymmdd text form and not
	    		// as date values.
	    		ps.setString(1, AnalisesActivity.datainicio);
	    		ps.setString(2, AnalisesActivity.datafim);
	    		// Only store and seller queries have a third placeholder, so counting '?' decides
	    		// whether numloja is bound.
	    		if (countParameters(SqlConnectionClass.sqlquery) > 2) {
	    			ps.setString(3, numloja);
	    		}
				rs=null;
				// executeQuery yields rows with the des, qnt and val columns that every query
				// above names.
				rs = ps.executeQuery();
				
				// buscar todos resultados
				while (rs.next()) {
					// Adicionar cada entrada ao Hash
					String qnt = rs.getString("qnt");
					// getString gives the text form of each column, so the list shows values
					// exactly as the driver formats them.
					String tdc = rs.getString("des");
					String val = rs.getString("val");					
	
					try {
						// A SQL NULL val makes parseDouble throw. The row is still listed but adds
						// nothing to saldo.
						saldo=saldo+Double.parseDouble(val);
					} catch (Exception e) {
					}					
					// criar HashMap
					HashMap<String, String> finalResult = new HashMap<String, String>();
	
					// adicionar cada child ao HashMap Key => Value
					finalResult.put(TAG_QNT, qnt);
					finalResult.put(TAG_DES, tdc);
					finalResult.put(TAG_VAL, val);
	
					// adicionar HashList à ArrayList
					novos.add(finalResult);	
				}
				Totais = novos;
				
				// An empty result still leaves Totais as a non-null empty list, so onPostExecute
				// shows an empty list and 0.0 with no Toast.
				size = Totais.size();
				if (size == 0) {
					// This message is only logged on this path, because the Toast is shown only
					// when Totais is null.
					statusMessage = "Sem dados a apresentar.";
				}
				Log.e("Estado", statusMessage);
				
				
				// Closing here covers the normal path. The finally block repeats the close, with
				// each call in its own try, for the case where an exception skipped these lines.
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();			
		    	if (con!= null)
					con.close();
	    		}
    		} catch (Exception ex) {
    			 // Any exception lands here, including SQL errors, an empty query and labels too
    			 // short for substring. Totais is set to null so onPostExecute shows this message.
    			 statusMessage = "Não consegui connectar ao Servidor";
    			 Totais = null;
    		} finally {
    			try { if (rs != null) rs.close(); } catch (Exception e) { }
    			try { if (ps != null) ps.close(); } catch (Exception e) { }
    			try { if (con != null) con.close(); } catch (Exception e) { }
    		}
			
			// The returned message reaches onPostExecute, which shows statusMessage directly.
			return statusMessage;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		protected void onPostExecute(String message) {
			// dismiss the dialog after getting all totals
			if (pDialog!=null) {
			    // Dismisses the dialog that pDialog currently holds.
			    pDialog.dismiss();
			}
			// updating UI from Background Thread
			 if (!isAdded()) {
				 // Once detached, the fragment has no activity, so nothing is drawn.
				 return;
			 }
			 // A non-null Totais, even an empty one, is displayed. Null means the load failed.
			 if (Totais != null) {
				 getActivity().runOnUiThread(new Runnable() {
					public void run() {
					/**
					 * Updating the loaded data into ListView
					 * */
						ListAdapter2Cor ItensLista = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL}, new int[] {R.id.num, R.id.descricao, R.id.valor});			
						list.setAdapter(ItensLista);

					// round the total to cents
					try {
						// Rounds to cents: 19.999 × 100 = 1999.9, which rounds to 2000, and
						// dividing by 100 gives 20.0.
						double cents = Math.round(saldo*100);
						cents = cents / 100;
						  
						saldo = cents;
						Valor.setText(String.valueOf(saldo));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					}
				});
			 } else {
				 // On failure the list and total are cleared and the status text is shown as a
				 // Toast.
				 list.setAdapter(null);
				 try {
					 saldo = 0.00;
					 Valor.setText(String.valueOf(saldo));
				 } catch (NullPointerException e) {
					 e.printStackTrace();
				 }
				 // Uses the application context for the Toast. isAdded was checked above, so
				 // getActivity is not null here.
				 Toast.makeText(getActivity().getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
			 }
		}	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Listeners are attached here, after onCreateView has stored btnde, btnate, tQnt, tValor
		// and spinnerloja in the fields used below.
		super.onViewCreated(view, savedInstanceState);
	    
	    // Iva (tt1) is looked up from the view passed in, which is the one onCreateView returned.
	    Iva = (TextView)view.findViewById(R.id.tt1);
	    // The label is set from the same tax mode flag the SQL branches use.
	    if(LoginActivity.ivaana == "S") {
	    	Iva.setText("C/Iva");	
	    } else {
	    	Iva.setText("S/Iva");
	    }
	    
        // sort the list by quantity, descending
        tQnt.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Sorts Totais in place by quantity, highest first, because s2 is compared to s1.
    			// Nothing happens before a finished load (Totais is null then). A null or
    			// non-numeric qnt throws from Double.valueOf. The adapter is rebuilt so the list
    			// shows the new order.
    			if (Totais == null) {
    				return;
    			}
    			Collections.sort(Totais, new Comparator<HashMap<String, String>>() {
        		    public int compare(HashMap<String, String> s1, HashMap<String, String> s2) {
        		        return Double.valueOf(s2.get("qnt")).compareTo(Double.valueOf(s1.get("qnt")));
        		    }
        		});
    	        
    			// The list is rebuilt from the same Totais object that was just sorted.
    			ListAdapter2Cor ItensLista = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL}, new int[] {R.id.num, R.id.descricao, R.id.valor});			
    			list.setAdapter(ItensLista);
    		}
    			
        });

			// sort the list by value, descending
			tValor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same rules as the quantity sort, applied to val. A row whose val is null or
					// not a number makes Double.valueOf throw.
					if (Totais == null) {
						return;
					}
					Collections.sort(Totais, new Comparator<HashMap<String, String>>() {
						public int compare(HashMap<String, String> s1, HashMap<String, String> s2) {
							// s2 is compared to s1, so higher values come first. For example, val
							// 30, 5 and 12 sort as 30, 12, 5.
							return Double.valueOf(s2.get("val")).compareTo(Double.valueOf(s1.get("val")));
						}
					});

					ListAdapter2Cor ItensLista = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises, new String[] { TAG_QNT, TAG_DES, TAG_VAL}, new int[] {R.id.num, R.id.descricao, R.id.valor});
					list.setAdapter(ItensLista);
				}

			});

        // Each date button opens a picker seeded from the stored date. Choosing a date reloads
        // through ondate or ondate2.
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
	    

        // A change of store or seller starts a new SQL load. The spinner also reports its initial
        // selection, which usually triggers the first load.
        spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    				// Both settings of dboffline run the same code: a fresh SqlConnectionClass,
    				// then LoadTotaisSQL.
    				if (LoginActivity.dboffline.startsWith("1")) {
						connectionClass = new SqlConnectionClass();
						new LoadTotaisSQL().execute();					
    				} else {
						connectionClass = new SqlConnectionClass();
						new LoadTotaisSQL().execute();
    				}
    			
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {
    		}
        });	
	}
	
    /**
     * Counts every '?' in the SQL text, including any inside a quoted literal, so a query must not
     * contain '?' other than as a placeholder. For example, "a>=? and b<=? and c=?" gives 3.
     */
    private static int countParameters(String sql) {
    	int count = 0;
    	for (int i = 0; i < sql.length(); i++) {
    		if (sql.charAt(i) == '?') {
    			count++;
    		}
    	}
    	return count;
    }

    /**
     * Expects datainicio as yyyymmdd and splits it into year, month and day. A shorter or
     * non-numeric value makes substring or parseInt throw on the main thread.
     */
    private void showDatePickerDe() {
    	DatePickerFragment date = new DatePickerFragment();
    	/**
    	* Set up the stored start date into the dialog
    	*/
    	Calendar calender = Calendar.getInstance();
    	Bundle args = new Bundle();
    	args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0,4)));
    	// The picker's months count from 0, so "09" becomes 8.
    	args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4,6)) - 1 );
    	args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6,8)));
    	
    	date.setArguments(args);
    	/**
    	* Set Call back to capture selected date
    	*/
    	date.setCallBack(ondate);
    	// ondate receives the chosen day and starts the reload.
    	date.show(getFragmentManager(), "Date Picker");
    }
    
    /**
     * Same as showDatePickerDe, but seeded from datafim and answered by ondate2.
     */
    private void showDatePickerAte() {
    	DatePickerFragment date = new DatePickerFragment();
    	/**
    	* Set up the stored end date into the dialog
    	*/
    	Calendar calender = Calendar.getInstance();
    	Bundle args = new Bundle();
    	args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0,4)));
    	args.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4,6)) - 1 );
    	args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6,8)));
    	
    	date.setArguments(args);
    	/**
    	* Set Call back to capture selected date
    	*/
    	date.setCallBack(ondate2);
    	date.show(getFragmentManager(), "Date Picker");
    }
    
    /**
     * Opens a time picker that starts at hour 11 with the current minute. ontime receives the
     * answer.
     */
    private void showTimePicker() {
    	TimePickerFragment time = new TimePickerFragment();
    	/**
    	* Set up the initial time into the dialog
    	*/
    	Calendar calender = Calendar.getInstance();
    	Bundle args = new Bundle();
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
	 * Turns the picked day into yyyymmdd, writes it to the start button and the shared start date,
	 * then reloads.
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The month is 0-based, so it is padded while still below 9: monthOfYear 8 gives "09"
			// and 9 gives "10". The day is padded below 10, so 5 gives "05".
			String dataext=""+year+""+(monthOfYear<9?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1))+""+(dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth))+"";			    
	      	btnde.setText(dataext);
	      	AnalisesActivity.datainicio=dataext;
	      	connectionClass = new SqlConnectionClass();
			// Each pick starts a new load, even if the same date was picked again.
			new LoadTotaisSQL().execute();
    	}
    };

   
    /**
     * Same formatting as ondate, but writes the end button and datafim before reloading.
     */
    DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String dataext=""+year+""+(monthOfYear<9?"0"+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1))+""+(dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth))+"";			    
	       	btnate.setText(dataext);
	       	AnalisesActivity.datafim=dataext;
	       	connectionClass = new SqlConnectionClass();
			new LoadTotaisSQL().execute();
    	}
    };
   
    /**
     * Writes hour and minute into the end date button unpadded, so 9 and 5 give "9:5". It does not
     * reload.
     */
    TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    btnate.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
    }
    };

}
