/*
 * Shows two action-bar tabs, each attached to its own fragment through a TabListener, and sets the
 * shared static date range to today. The tabs start with "Pendentes por Cliente" and "Pendentes ao
 * Fornecedor". It also offers a connectivity check that reports whether any network is up.
 */
package com.daldadex.comgestonline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.daldadex.comgestonline.Analises.AnalisesFragmentTab5;
import com.daldadex.comgestonline.Analises.AnalisesFragmentTab6;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class PendentesActivity extends Activity {

    //analises varibles
    ActionBar.Tab Tab1, Tab2, Tab3, Tab4, Tab5, Tab6;
    Fragment GraficosFragmentTab1 = new AnalisesFragmentTab5();
    Fragment GraficosFragmentTab2 = new AnalisesFragmentTab6();

    public static String datainicio, datafim, loja;
    int inicio;
    JSONParser jParser = new JSONParser();
    JSONArray detalhes  = null;
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analises_main);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Tab1 = actionBar.newTab().setText("Pendentes por Cliente");
        Tab2 = actionBar.newTab().setText("Pendentes ao Fornecedor");

        Tab1.setTabListener(new TabListener(GraficosFragmentTab1));
        Tab2.setTabListener(new TabListener(GraficosFragmentTab2));

        actionBar.addTab(Tab1);
        actionBar.addTab(Tab2);

        // Both ends of the range are today's date as compact yyyyMMdd text (for example 20240315).
        // Because they are public static fields, any other class can read them without a reference
        // to this activity.
        SimpleDateFormat mydateformat = new SimpleDateFormat("yyyyMMdd");
        Date myDate = new Date();
        datainicio =mydateformat.format(myDate);
        datafim=mydateformat.format(myDate);
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state. Returns false when the service is missing, the array is null, or no entry is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager == null){
            return false;
        }
        NetworkInfo[] networks = manager.getAllNetworkInfo();
        if(networks!= null){
            for(int i = 0; i < networks.length; i++){
                if(networks[i].getState() == NetworkInfo.State.CONNECTED){
                    return true;
                }
            }
        }
        return false;
    }
}
