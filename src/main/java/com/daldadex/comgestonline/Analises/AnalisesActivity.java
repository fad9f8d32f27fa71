/*
 * Builds a tabbed analysis screen in the action bar and sets the report date range that the static
 * fields share. onCreate makes eight tabs, links each one through a TabListener to one of the
 * fragments held in fields, and adds only the tabs that apply. The first four tabs need AppStatus
 * to report the server available. The seventh and eighth tabs also need a particular connector
 * prefix. The fifth and sixth tabs are always added, after the others. Last, both dates are set to
 * today.
 */
package com.daldadex.comgestonline.Analises;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TabListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class AnalisesActivity extends Activity{
	ActionBar.Tab Tab1,Tab2,Tab3,Tab4,Tab5,Tab6,Tab7,Tab8;
	/**
	 * Static, so one value is shared by every instance and can be read as
	 * AnalisesActivity.datainicio without an activity reference. onCreate fills both fields with
	 * eight-digit year-month-day strings.
	 */
	public static String datainicio,datafim;
	public static String loja;
	int inicio;
	JSONParser jParser = new JSONParser();
	JSONArray detalhes = null;
	DatabaseHandler db=DatabaseHandler.getInstance(this);
	/**
	 * Each fragment is created once per activity instance and is passed to exactly one tab's
	 * listener in onCreate.
	 */
	Fragment GraficosFragmentTab1 = new AnalisesFragmentTab1();
	Fragment GraficosFragmentTab2 = new AnalisesFragmentTab2();
	Fragment GraficosFragmentTab3 = new AnalisesFragmentTab3();
	Fragment GraficosFragmentTab4 = new AnalisesFragmentTab4();
	Fragment GraficosFragmentTab5 = new AnalisesFragmentTab5();
	Fragment GraficosFragmentTab6 = new AnalisesFragmentTab6();
	Fragment GraficosFragmentTab7 = new AnalisesFragmentTab7();
	Fragment GraficosFragmentTab8 = new AnalisesFragmentTab8();



	@Override
		protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analises_main);
	
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
				Tab1 = actionBar.newTab().setText("Vendas Globais");
				Tab2 = actionBar.newTab().setText("Vendas por Produto");
				// Only the label of the third tab depends on the connector prefix. It is linked to
				// the same fragment in both cases.
				if (LoginActivity.dbconnector.startsWith("eticadata")){
					Tab3 = actionBar.newTab().setText("Vendas por Tipo");
				}else{
					Tab3 = actionBar.newTab().setText("Vendas por Familia");
				}
				Tab4 = actionBar.newTab().setText("Vendas por Modalidade");
		        Tab5 = actionBar.newTab().setText("Pendentes por Cliente");
		        Tab6 = actionBar.newTab().setText("Pendentes ao Fornecedor");
		        Tab7 = actionBar.newTab().setText("Margens por Vendedor");
		        Tab8 = actionBar.newTab().setText("Encomendas Pendentes");
				
		        // When the server is unavailable, tabs one to four are never added, and tabs seven
		        // and eight are not added either. The only tabs shown are then "Pendentes por
		        // Cliente" and "Pendentes ao Fornecedor".
		        if (AppStatus.getInstance(this).isServerAvailable()) {
		        	Tab1.setTabListener(new TabListener(GraficosFragmentTab1));
		        	Tab2.setTabListener(new TabListener(GraficosFragmentTab2));
		        	Tab3.setTabListener(new TabListener(GraficosFragmentTab3));
		        	Tab4.setTabListener(new TabListener(GraficosFragmentTab4));
		        	
	        	    Tab7.setTabListener(new TabListener(GraficosFragmentTab7));
	        	    Tab8.setTabListener(new TabListener(GraficosFragmentTab8));
		        	actionBar.addTab(Tab1);
		        	actionBar.addTab(Tab2);
		        	actionBar.addTab(Tab3);
		        	actionBar.addTab(Tab4);
		        	// Tabs seven and eight get listeners whatever the connector is, but they are
		        	// added to the bar only for this prefix.
		        	if (LoginActivity.dbconnector.startsWith("phc")){
		        	      
		        	      actionBar.addTab(Tab7);
		        	      actionBar.addTab(Tab8);
		        	}
		        }
		        
		       
        Tab5.setTabListener(new TabListener(GraficosFragmentTab5));
        Tab6.setTabListener(new TabListener(GraficosFragmentTab6));
       
        // These two tabs are added outside the server check, so they always show, placed after any
        // tabs added above.
        actionBar.addTab(Tab5);
        actionBar.addTab(Tab6);
        
        
        //data actual por defeito
     	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
     	Date date1 = new Date();
     	// Start and end are given the same value, so the default range covers only the current
     	// day.
     	datainicio=dateFormat.format(date1);
     	datafim=dateFormat.format(date1);
	}
	 /**
	  * Returns true as soon as any network the system reports is in the CONNECTED state. It
	  * returns false when the connectivity service or its network list is null, or when nothing is
	  * connected.
	  */
	 public boolean isNetworkAvailable() {
	        ConnectivityManager mConnectivity = (ConnectivityManager) this
	                .getSystemService(Context.CONNECTIVITY_SERVICE);

	        if (mConnectivity == null) {
	            return false;
	        } else {
	            NetworkInfo[] info = mConnectivity.getAllNetworkInfo();

	            if (info != null) {
	                for (int i = 0; i < info.length; i++) {
	                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                        return true;
	                    }
	                }
	            }
	        }
	        return false;
	    }
	
}
