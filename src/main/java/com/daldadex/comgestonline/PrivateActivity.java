/*
 * Shows a private-area menu as a grid of icon tiles and opens the matching screen when a tile is
 * tapped. getData builds the Main_ImageItem list (icon, caption, pid string) that GridViewAdapter
 * renders. The click listener reads the tapped item's pid back and compares it with fixed strings
 * to choose the activity to start. onCreate and onResume run the same SharedPref step, chosen by
 * whether LoginActivity.dbserver is empty. The class also holds a connectivity check and a pair of
 * methods that take and release a screen-dim wake lock.
 */
package com.daldadex.comgestonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.daldadex.comgestonline.Pos.PosActivity;
import com.daldadex.comgestonline.adapter.GridViewAdapter;
import com.daldadex.comgestonline.sunmi.FunctionActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivateActivity extends AppCompatActivity {

	HashMap<String, String> queryValues;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    TextView TabEstado;
    
	String mensagem;
    
    GridView gridView;
    GridViewAdapter gridAdapter;
    /**
     * Assigned only by pullWakeLock and stays null until that method has run.
     */
    protected PowerManager.WakeLock mWakeLock;

     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazemv2);


	    // Define Toolbar
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    String title = getString(R.string.privado);
	    toolbar.setTitle(title);
	    setSupportActionBar(toolbar);

	    getString(R.string.app_name).startsWith("3bc");

	    // Enable Toolbar Back Button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
        // LoginActivity.dbserver must be non-null here. An empty value selects SharedPref.getPref,
        // and any other value selects savePref.
        if (LoginActivity.dbserver.length() == 0) {
        	SharedPref.getPref(this);
        } else {
        	SharedPref.savePref(this);
        }
        
        TabEstado = (TextView) (findViewById(R.id.tabestado));
        
        gridView = (GridView) findViewById(R.id.gridView1);
        // getData runs once here, so the tiles are fixed for the life of this activity.
        gridAdapter = new GridViewAdapter(this, R.layout.grid_menu_lay, getData());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 

			// The pid comes from the tapped Main_ImageItem and is trimmed, so surrounding spaces
			// still match the literal checks below.
			String pid = ((Main_ImageItem)parent.getItemAtPosition(position)).getPid().trim();
				Log.d("PID", pid);
				
				// Tile "1" opens AssinaturaActivity with an empty "pid" extra.
				if (pid.equals("1")) {
			    	Intent in = new Intent(getApplicationContext(), AssinaturaActivity.class);
			    	
					// Sending pid to fta
					in.putExtra("pid", "");
					
					startActivity(in);
					
					}
					
				
					// The checks are separate ifs, but a pid equals at most one literal, so at
					// most one screen starts per tap.
					if (pid.equals("2")) {
						Intent in = new Intent(getApplicationContext(), AllVisitasActivity.class);

						startActivity(in);
						
			    	}
					
					if (pid.equals("3")) {
						// Tile "3" opens PosActivity with no extras.
						Intent in = new Intent(getApplicationContext(), PosActivity.class);

						startActivity(in);

					}

				if (pid.equals("4")) {
					// Tile "4" opens FunctionActivity with no extras.
					Intent in = new Intent(getApplicationContext(), FunctionActivity.class);

					startActivity(in);

				}
				
				if (pid.equals("5")) {
			    	
			    }
				
				if (pid.equals("6")) {
			    	
			    }
				
				if (pid.equals("7")) {
			    	
			    }
				
				if (pid.equals("8")) {
			    	
			    }
				
				if (pid.equals("9")) {
			    	
			    }
				
				if (pid.equals("10")) {
			    	
			    }
				
				if (pid.equals("11")) {
			    	
			    }
				
				if (pid.equals("12")) {
			    	
			    	}
					
				}
				
        });
    }


    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Repeats the onCreate SharedPref step, so it also runs each time the screen comes back to
    	// the foreground.
    	if (LoginActivity.dbserver.length() == 0) {
        	SharedPref.getPref(this);
        } else {
        	SharedPref.savePref(this);
        }
    	
    }
    
    /**
     * List order is grid order, and each pid string here must equal a literal tested in the click
     * listener for its tile to open anything. For example, the "POS" tile carries "3" and so
     * reaches PosActivity.
     */
    ArrayList<Main_ImageItem> getData() {
        final ArrayList<Main_ImageItem> imageItems = new ArrayList<>();
      
        // Every call decodes a fresh Bitmap from the drawable resources.
        Bitmap bitmaphp = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_ic_action_important);
        imageItems.add(new Main_ImageItem(bitmaphp, "Assinatura", "1"));

	    Bitmap bitmapAgenda = BitmapFactory.decodeResource(this.getResources(),
			    R.drawable.ic_action_event);
	    imageItems.add(new Main_ImageItem(bitmapAgenda, "Visitas", "2"));

	    Bitmap bitmapPayment = BitmapFactory.decodeResource(this.getResources(),
			    R.drawable.ic_cart_outline);
	    imageItems.add(new Main_ImageItem(bitmapPayment, "POS", "3"));

		Bitmap bitmapTicket = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_print);
		imageItems.add(new Main_ImageItem(bitmapTicket, "Imp Sunmi", "4"));

        return imageItems;
    }


    
	/**
	 * Returns true as soon as any network reports State.CONNECTED. It returns false when
	 * ConnectivityManager is unavailable, when the network array is null, or when no entry is
	 * connected.
	 */
	public boolean isNetworkAvailable() {
	    final ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm == null)
	        return false;
	    final NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
	    if (allNetworkInfo != null) {
	        for (int i = 0; i < allNetworkInfo.length; i++) {
	            if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	public void pullWakeLock() {
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, and is acquired without a timeout, so
        // it is held until releaseWakeLock runs.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }


    public void releaseWakeLock() {
        // Call this only after pullWakeLock. Each pullWakeLock call replaces mWakeLock, so pair
        // every acquire with one release before acquiring again.
        mWakeLock.release();

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All five shared menu items are hidden, leaving only the toolbar Up button.
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		MenuItem item1 = menu.findItem(R.id.opt1);
		item1.setIcon(R.drawable.ic_action_rotate_left);
		item1.setTitle("Limpar");
		item1.setVisible(false);

		MenuItem item2 = menu.findItem(R.id.opt2);
		item2.setIcon(R.drawable.ic_action_save);
		item2.setTitle("Gravar");
		item2.setVisible(false);

		MenuItem item3 = menu.findItem(R.id.opt3);
		item3.setIcon(R.drawable.ic_action_search);
		item3.setVisible(false);

		MenuItem item4 = menu.findItem(R.id.opt4);
		item4.setIcon(R.drawable.ic_action_share);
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
			// opt1 is consumed without doing anything.
			case R.id.opt1 :
				return true;
			// Up finishes this screen.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
