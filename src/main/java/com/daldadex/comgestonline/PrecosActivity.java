/*
 * Shows the prices of one product. onCreate reads the product reference and description from the
 * launching Intent and puts them in two header TextViews. It then builds a SQLite query for that
 * article's current price rows, stores it in DatabaseHandler.myquery and calls getPrcProduto for
 * the rows. ListAdapter2Cor binds each returned map to a list_precos row through its "linha",
 * "prcsiva" and "prcciva" keys. The list is filled once, in onCreate, and every options-menu item
 * is hidden, so the toolbar Up button is the only action.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrecosActivity extends AppCompatActivity {
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	JSONObject json;
	JSONArray forart = null;
	ListView lv;
	String pid,off;
	ArrayList<HashMap<String, String>> fornArt;
	
	int success = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.all_precos);
        
        // permitAll lifts every StrictMode thread check on the UI thread, where the database read
        // in this method runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
  	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
  	      StrictMode.setThreadPolicy(policy);
  	    }
        
	    // Define Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = getString(R.string.precos);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        
        getString(R.string.app_name).startsWith("3bc");
        
        // Enable Toolbar Back Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        Intent in = getIntent();
        
        // The caller must supply the "pid" extra, because it is shown in artref, logged and
        // matched in the query; "dcr" is only displayed.
        pid = in.getStringExtra("pid");
        
        lv = (ListView) findViewById(R.id.list);

        TextView artref = ((TextView) findViewById(R.id.artref));
        artref.setText(pid); 
        TextView artdcr = ((TextView) findViewById(R.id.artdcr));
        artdcr.setText(in.getStringExtra("dcr"));
        
        Log.d("pid f:", pid);
        
    	   // Quotes in the product reference are doubled so the SQL literal stays intact
    	   DatabaseHandler.myquery = "select * from (SELECT  * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin='"+ LoginActivity.dbprice+ "' "
    			   + "and DATE('now')>=ppcdti and DATE('now')<=ppcdtf WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 "
    			   + "and pidart LIKE " + DatabaseHandler.likeExato(pid) + " "
    			   + "order by ppcven asc) group by pidart ";
    	
    	   // getPrcProduto takes no arguments, so the query text is set in the static
    	   // DatabaseHandler.myquery just before this call. The left join keeps the article even
    	   // when no price row matches. The price filters (ppccli 0, ppclin equal to
    	   // LoginActivity.dbprice, today between ppcdti and ppcdtf) sit in the join condition, so
    	   // they narrow price rows, not articles. Inner rows are ordered by ppcven ascending, and
    	   // the outer query groups them to one row per pidart.
    	   ArrayList<HashMap<String, String>> prcProduto = db.getPrcProduto();
	       // On an empty result no adapter is set, so the list stays blank and no message is
	       // shown.
	       if (prcProduto.size() != 0) {        	   
	    	   // Map keys and view ids pair by position: "linha" goes to label, "prcsiva" to
	    	   // prcsiva and "prcciva" to prcciva.
	    	   ListAdapter2Cor adapter = new ListAdapter2Cor(PrecosActivity.this, prcProduto, R.layout.list_precos, 
	           		new String[] { "linha", "prcsiva", "prcciva" },
	           		new int[] { R.id.label, R.id.prcsiva, R.id.prcciva});

	    	   // updating listview
	           lv.setAdapter(adapter);
	       }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        
        // menu_multiopt is shared with other screens, so each of its five items is hidden here to
        // leave only the Up button.
        MenuItem item1 = menu.findItem(R.id.opt1);
        item1.setIcon(R.drawable.ic_action_rotate_left);
        item1.setTitle("Limpar");
        item1.setVisible(false);

        MenuItem item2 = menu.findItem(R.id.opt2);
        item2.setIcon(R.drawable.ic_action_save);
        item2.setTitle("Gravar");
        item2.setVisible(false);
        
        MenuItem item3 = menu.findItem(R.id.opt3);
        item3.setIcon(R.drawable.ic_action_import_export);
        item3.setTitle("Mudar Ordem");
        item3.setVisible(false);
        
        MenuItem item4 = menu.findItem(R.id.opt4);
        item4.setIcon(R.drawable.ic_action_search);
        item4.setTitle("Procurar");
        item4.setVisible(false);
        
        MenuItem item5 = menu.findItem(R.id.opt5);
        item5.setIcon(R.drawable.ic_action_accept);
        item5.setVisible(false);
    	
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // opt1 is hidden but still consumed here, returning true with no action.
            case R.id.opt1 :
               return true;
            // Up closes this screen and returns to the one that started it.
            case android.R.id.home:
            	finish();
            	return true;
        }
        // Any other item is left to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

}
