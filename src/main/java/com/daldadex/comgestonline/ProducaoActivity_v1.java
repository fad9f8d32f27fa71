/*
 * Shows a production menu as a grid of icon tiles and starts a screen for the tapped tile. getData
 * builds the Main_ImageItem list rendered by GridViewAdapter, and the click listener reads the
 * tapped item's pid back to decide the action. Pid "1" opens EditProductActivity with empty pid
 * and name and PIDENC "X". Pid "2" opens ArmazemFaltasActivity when AppStatus reports the server
 * reachable, and shows a toast otherwise. onCreate and onResume run the same SharedPref step, and
 * onCreate can set the static offline flag from LoginActivity.dboffline. The class also carries
 * connectivity and wake-lock helpers.
 */
package com.daldadex.comgestonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.Armazem.ArmazemFaltasActivity;
import com.daldadex.comgestonline.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ProducaoActivity_v1 extends Activity {

	HashMap<String, String> queryValues;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    TextView TabEstado;
    
    String pid = "";
    String pidfam = "";
    int checked = 0;
    
	String mensagem;
    
    GridView gridView;
    GridViewAdapter gridAdapter;
    /**
     * Assigned only in pullWakeLock and null before it runs.
     */
    protected PowerManager.WakeLock mWakeLock;
     
    private static final String TAG_PID = "pid";
    private static final String TAG_SQL = "sqllite";

    /**
     * Static, so it is shared by every instance and outlives this activity. onCreate sets it to
     * "1", and nothing in this class resets it to "".
     */
    public static String offline = "";
    public static String piddoc;
    
    CheckBox c1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazemv2);

        // LoginActivity.dbserver must be non-null. When it is empty, getPref runs; otherwise
        // savePref runs.
        if (LoginActivity.dbserver.length() == 0) {
        	SharedPref.getPref(this);
        } else {
        	SharedPref.savePref(this);
        }
        
        TabEstado = (TextView) (findViewById(R.id.tabestado));
        
        // dboffline must be non-null. Any value beginning with "1" (e.g. "1" or "10") sets the
        // flag.
        if (LoginActivity.dboffline.startsWith("1")) {
        	offline = "1";
        }

        gridView = (GridView) findViewById(R.id.gridView1);
        // The tile list is built once per onCreate and is not refreshed in onResume.
        gridAdapter = new GridViewAdapter(this, R.layout.grid_menu_lay, getData());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 

			// Trimmed so that padding in the item's pid does not break the literal comparisons
			// below.
			String pid = ((Main_ImageItem)parent.getItemAtPosition(position)).getPid().trim();
				Log.d("PID", pid);
				
				if (pid.equals("1")) {
			    	Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
			    	
					// Sending pid to fta
					in.putExtra("pid", "");
					// Both "pid" and "name" go out as empty strings, and "PIDENC" is set to "X".
					in.putExtra("name", "");
					in.putExtra("PIDENC", "X");
					
					startActivity(in);
					
					}
					
				
					if (pid.equals("2")) {
						
						// The server check runs on every tap of tile "2", before any screen is
						// started, so the user cannot reach ArmazemFaltasActivity while AppStatus
						// reports the server unavailable.
						if (AppStatus.getInstance(ProducaoActivity_v1.this).isServerAvailable()) {
               	    		
	               	    	Intent in = new Intent(getApplicationContext(), ArmazemFaltasActivity.class);
			            	
							startActivity(in);
							
               	    	} else {
               	    		
               	    		// When the server is unreachable, only this long toast appears, and
               	    		// the user stays on the grid.
               	    		Toast.makeText(getApplicationContext(), "Sem acesso ao Servidor", Toast.LENGTH_LONG).show();
               	    		
               	    		}
    			    	
			    	}
					
					if (pid.equals("3")) {
			    	
			    }
				
				if (pid.equals("4")) {
			    	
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
				
				if (pid.equals("13")) {
			    	
			    	}
					
				if (pid.equals("14")) {
			    	
			    }
				
				if (pid.equals("15")) {
				    	
			    }
				
				if (pid.equals("16")) {
			    	
			    	}
					
				}
				
        });
    }


    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Same SharedPref step as in onCreate, repeated each time the activity resumes.
    	if (LoginActivity.dbserver.length() == 0) {
        	SharedPref.getPref(this);
        } else {
        	SharedPref.savePref(this);
        }
    	
    }
    
    /**
     * Builds ten tiles with pids "0" through "8" and then "10", in grid order. A tile acts on tap
     * only if its pid equals a literal handled in the click listener.
     */
    ArrayList<Main_ImageItem> getData() {
        final ArrayList<Main_ImageItem> imageItems = new ArrayList<Main_ImageItem>();
        
        LoginActivity.Modulos.substring(9, 10).equals("0");

        Bitmap bitmapCodbar = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_ic_action_codbar);
        // This first tile carries pid "0", which the click listener compares with no literal.
        imageItems.add(new Main_ImageItem(bitmapCodbar, "?", "0"));

        Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_product_icon);
        imageItems.add(new Main_ImageItem(bitmap1, ".", "1"));

        Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_ordering_icon);
        imageItems.add(new Main_ImageItem(bitmap2, "..", "2"));

        Bitmap bitmap3 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_ic_action_linhas);
        imageItems.add(new Main_ImageItem(bitmap3, "...", "3"));

        Bitmap bitmap4 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_page_add_icon);
        imageItems.add(new Main_ImageItem(bitmap4, "....", "4"));

        Bitmap bitmap5 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_ic_action_linhas);
        imageItems.add(new Main_ImageItem(bitmap5, ".....", "5"));

        Bitmap bitmap6 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_ic_action_shuffle);
        imageItems.add(new Main_ImageItem(bitmap6, "......", "6"));

        Bitmap bitmap7 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_page_edit_icon);
        imageItems.add(new Main_ImageItem(bitmap7, ".......", "7"));

        Bitmap bitmapLabels = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.men_ic_action_labels);
        // pid "8" is the "Etiquetas" tile, and the next tile jumps to pid "10".
        imageItems.add(new Main_ImageItem(bitmapLabels, "Etiquetas", "8"));

        Bitmap bitmap10 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_action_paste);
        imageItems.add(new Main_ImageItem(bitmap10, "..........", "10"));

        return imageItems;
    }


    
	/**
	 * True when ConnectivityManager lists at least one network in State.CONNECTED. A missing
	 * service or a null array gives false.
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
        // Holds the screen on, dimmed, with no timeout until releaseWakeLock runs. A second call
        // overwrites mWakeLock, so release before acquiring again.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }


    public void releaseWakeLock() {
        // Requires a prior pullWakeLock, since mWakeLock is assigned nowhere else.
        mWakeLock.release();

    }

}
