/*
 * Shows a grid of menu tiles and opens another screen based on the pid string carried by the
 * tapped tile. onCreate and onResume both load or save shared preferences depending on whether
 * LoginActivity.dbserver is empty, and onCreate sets the static offline flag from
 * LoginActivity.dboffline. getData builds the tile list handed to GridViewAdapter, and the click
 * listener reads each tile's pid back to choose an action. Helper methods check for a connected
 * network and hold or release a dimmed-screen wake lock; releaseWakeLock depends on pullWakeLock
 * having set mWakeLock first.
 */
package com.daldadex.comgestonline;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.daldadex.comgestonline.Armazem.ArmazemDocStocksActivity;
import com.daldadex.comgestonline.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import com.daldadex.comgestonline.Armazem.ArmazemFaltasActivity;

public class ProducaoActivity extends Activity {

	private static final String TAG_PID = "pid";

	TextView TabEstado;

	public static String piddoc;

	/**
	 * Static and shared across instances; this class only ever sets it to "1" and does not clear
	 * it, so it keeps that value for the rest of the process.
	 */
	public static String offline = ""; // Offline mode

	HashMap<String, String> queryValues;

	private static final String TAG_SQL = "sqllite";

	CheckBox c1;
	/**
	 * Runs as a field initializer, so it executes during construction, before onCreate has been
	 * called.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	GridViewAdapter gridAdapter;
	GridView gridView;

	int checked = 0;

	// WakeLock
	protected PowerManager.WakeLock mWakeLock;

	String pid = "";
	String pidfam = ""; // familias
	String mensagem;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.armazemv2);

		// Get Preferences

		if (LoginActivity.dbserver.length() == 0) {
			// When LoginActivity.dbserver is empty the preferences are fetched with getPref;
			// otherwise the values already held are written with savePref.
			SharedPref.getPref(this);
		} else {
			SharedPref.savePref(this);
		}

		TabEstado = (TextView) findViewById(R.id.tabestado);

		// Any value that merely begins with "1" switches offline mode on.
		if (LoginActivity.dboffline.startsWith("1")) {
			offline = "1";
		}

		// GridView Buttons /////////////////////////
		gridView = (GridView) findViewById(R.id.gridView1);
		// Create object of grid adapter class,and pass array list and grid view
		// resource to it
		gridAdapter = new GridViewAdapter(this, R.layout.grid_menu_lay,
				getData());
		// Set this adapter object to grid view
		gridView.setAdapter(gridAdapter);

		// On Click Listner of grid view
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {

				// Tiles are Main_ImageItem objects because getData supplies them in that form to
				// the adapter.
				Main_ImageItem item = (Main_ImageItem) arg0
						.getItemAtPosition(position); // get selected

				// Trimmed so that padding around the pid cannot make the equals comparisons below
				// fail.
				String pid = item.getPid().trim();
				Log.d("PID", pid);

				if (pid.equals("1")) {
					// Novo Artigo

					Intent i = new Intent(getApplicationContext(),
							EditProductActivity.class);
					// An empty pid and name, together with PIDENC "X", open the editor for a new
					// article rather than an existing one.
					i.putExtra("pid", "");
					i.putExtra("name", "");
					i.putExtra("PIDENC", "X");
					startActivity(i);
					return;

				} else if (pid.equals("2")) {
					// The shortages list needs the server, so its availability is checked before
					// the screen starts; if the server cannot be reached, only a toast is shown.
					if (AppStatus.getInstance(ProducaoActivity.this)
							.isServerAvailable()) { // server available
														// true

						// Carregar a lista de Faltas
						Intent i = new Intent(getApplicationContext(),
								ArmazemFaltasActivity.class);
						startActivity(i);
					} else {
						Toast.makeText(getApplicationContext(),
								"Sem acesso ao Servidor", Toast.LENGTH_LONG)
								.show();
					}

					return;

				} else if (pid.equals("3")) {
				} else if (pid.equals("4")) {
				} else if (pid.equals("5")) {

				} else if (pid.equals("6")) {

				} else if (pid.equals("7")) {
				} else if (pid.equals("8")) {

				} else if (pid.equals("9")) {

				} else if (pid.equals("13")) {
					Intent i = new Intent(getApplicationContext(),
							ArmazemDocStocksActivity.class);
					startActivity(i);

				} 
			}
		});

	}

	// Build the menu items for the gridview
	ArrayList<Main_ImageItem> getData() {
		final ArrayList<Main_ImageItem> imageItems = new ArrayList<Main_ImageItem>();

		// Modulos must hold at least 10 characters, or substring(9, 10) throws
		// StringIndexOutOfBoundsException.
		if (LoginActivity.Modulos.substring(9, 10).equals("0")) {

		
		}

		Bitmap bitmap;

		// The order of the adds sets each tile's grid position, and the third argument is the pid
		// the click listener compares against.
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_ic_action_codbar);
		imageItems.add(new Main_ImageItem(bitmap, "?", "0"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_inventory_maintenance_icon);
		imageItems.add(new Main_ImageItem(bitmap, "Familias", "0"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_product_icon);
		imageItems.add(new Main_ImageItem(bitmap, "Artigo", "1"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_ordering_icon);
		imageItems.add(new Main_ImageItem(bitmap, "..", "2"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_ic_action_linhas);
		imageItems.add(new Main_ImageItem(bitmap, "...", "3"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_page_add_icon);
		imageItems.add(new Main_ImageItem(bitmap, "....", "4"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_ic_action_linhas);
		imageItems.add(new Main_ImageItem(bitmap, ".....", "5"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_ic_action_shuffle);
		imageItems.add(new Main_ImageItem(bitmap, "......", "6"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_page_edit_icon);
		imageItems.add(new Main_ImageItem(bitmap, ".......", "7"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.men_ic_action_labels);
		imageItems.add(new Main_ImageItem(bitmap, "Etiquetas", "8"));

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_action_paste);
		// This tile carries pid "10", so its pid does not follow the position in the list.
		imageItems.add(new Main_ImageItem(bitmap, "..........", "10"));

		return imageItems;
	}

    @Override
    public void onResume() {
        // Repeats the preference check from onCreate, so the sync also runs whenever the screen
        // returns to the foreground.
        super.onResume();

        if (LoginActivity.dbserver.length() == 0) {
            SharedPref.getPref(this);
        } else {
            SharedPref.savePref(this);
        }

    }

    public boolean isNetworkAvailable() {
        // Returns true once any network reports CONNECTED; a null service or a null info array
        // counts as no connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // ver se tem conexão a net
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true; // net ok
                    }
                }
            }
        }
        return false; // net falhou
    }
    /**
     * Acquires a wake lock that keeps the screen (dimmed) and CPU on
     */
    @SuppressLint("InvalidWakeLockTag")
    public void pullWakeLock() {
        //First grab the PowerManager service
        final PowerManager pm = (PowerManager)
                getSystemService(POWER_SERVICE);

        //Next, obtain a WakeLock instance from the PowerManager
        //SCREEN_DIM_WAKE_LOCK = Ensures that the CPU is running
        // and the screen stays on, possibly dimmed.
        mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        //Then acquire the WakeLock
        mWakeLock.acquire();
    }

    /**
     * Method that free WakeLock
     */
    public void releaseWakeLock() {
        // Calling this before pullWakeLock throws NullPointerException, because mWakeLock is only
        // assigned in that method.
        mWakeLock.release();
    }
}
