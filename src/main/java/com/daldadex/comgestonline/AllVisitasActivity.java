/*
 * Reads the device's saved visits from the local database into a list and offers a menu action to
 * create a new one. Because CarregaVisitas runs on every resume and rebuilds the adapter, changes
 * made in EditVisitaActivity appear when the user returns.
 */
package com.daldadex.comgestonline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the client visits stored on the device (tabvis) for the current dbprofile, newest first.
 * A row opens the visit in EditVisitaActivity ("pid" = its id); "Nova" opens it with "pid" "0".
 * EditVisitaActivity returns no result, so the list is read again in onResume.
 */
public class AllVisitasActivity extends AppCompatActivity {

	DatabaseHandler db = DatabaseHandler.getInstance(this);
	/**
	 * Replaced on every resume, and the adapter is rebuilt from it each time.
	 */
	ArrayList<HashMap<String, String>> visitasList;
	ListAdapter2Cor adapter = null;
	ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_visitas);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitle(getString(R.string.listavisitas));
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The visit id is read back from the row's pid view, trimmed, and passed as a
				// string.
				String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString().trim();
				Intent in = new Intent(getApplicationContext(), EditVisitaActivity.class);
				in.putExtra("pid", pid);
				startActivity(in);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		CarregaVisitas();
	}

	private void CarregaVisitas() {
		// The escaped dbprofile is matched with LIKE, so % and _ in the profile name behave as
		// wildcards. Visits on the same date are ordered by descending id.
		DatabaseHandler.myquery = "SELECT id,codent,nomeent,assunto,data,novadata FROM tabvis WHERE dbprofile LIKE "
				+ android.database.DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " order by data desc,id desc";
		visitasList = db.getAllVisitas();
		// The adapter is still rebuilt when the result is empty, which clears rows from a previous
		// load.
		if (visitasList.size() == 0) {
			Toast.makeText(getApplicationContext(), "Não existem visitas registadas.", Toast.LENGTH_SHORT).show();
		}
		adapter = new ListAdapter2Cor(AllVisitasActivity.this, visitasList, R.layout.list_visitas,
				new String[]{"id", "data", "nomeent", "assunto", "novadata"},
				new int[]{R.id.pid, R.id.date, R.id.name, R.id.assunto, R.id.ndata});
		lv.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared multi-option menu shows only opt1, relabelled "Nova" with the new icon. opt0
		// and opt2 to opt5 are hidden.
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);
		MenuItem item1 = menu.findItem(R.id.opt1);
		item1.setIcon(R.drawable.ic_action_new);
		item1.setTitle("Nova");
		item1.setVisible(true);
		menu.findItem(R.id.opt0).setVisible(false);
		menu.findItem(R.id.opt2).setVisible(false);
		menu.findItem(R.id.opt3).setVisible(false);
		menu.findItem(R.id.opt4).setVisible(false);
		menu.findItem(R.id.opt5).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.opt1:
				Intent in = new Intent(getApplicationContext(), EditVisitaActivity.class);
				in.putExtra("pid", "0");
				startActivity(in);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
