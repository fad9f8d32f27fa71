/*
 * Shows the articles of one product family in a list, read either from the local database in
 * offline mode or from the server by a background task. carregaArtigos picks the source. Both
 * paths fill the shared artList and end in mostraArtigos, which binds it to the list. A tap opens
 * the article record and a long press opens its photo, both with request code 100. A result code
 * of 100 from either screen triggers a fresh load.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2CorObj;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Artigos de uma familia (extras "pidfam" e "namefam", da lista de familias): codigo, preco e
 * stock. Um artigo abre a ficha do artigo; um toque longo abre a sua foto.
 */
public class AllProductsActivity extends AppCompatActivity {

	private ProgressDialog pDialog;

	ListView lv;
	/**
	 * Rows keyed by column name. Each load, offline or from the server, replaces the whole list,
	 * and mostraArtigos then reads it.
	 */
	ArrayList<HashMap<String, Object>> artList = new ArrayList<HashMap<String, Object>>();
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";

	/**
	 * Family code and name come from the launching intent. Every load calls trim() on pidfam and
	 * filters on it, so callers must send it.
	 */
	String pidfam, namefam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_products);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent i = getIntent();
		pidfam = i.getStringExtra("pidfam");
		namefam = i.getStringExtra("namefam");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(namefam);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// So a lista: sem pesquisa nem botoes de lancamento
		findViewById(R.id.laycab).setVisibility(View.GONE);
		findViewById(R.id.laylanca).setVisibility(View.GONE);

		lv = (ListView) findViewById(R.id.list);
		lv.setFastScrollEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The article code and name are read back from the row's bound TextViews rather
				// than from artList. They are whatever the adapter put in R.id.pid and R.id.name.
				String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
				String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
				Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
				in.putExtra(TAG_PID, pid);
				in.putExtra(TAG_NAME, name);
				in.putExtra("PIDENC", "X");
				startActivityForResult(in, 100);
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
				Intent in = new Intent(getApplicationContext(), ProductImageZoomActivity.class);
				in.putExtra(TAG_PID, pid);
				startActivityForResult(in, 100);
				// Returning true consumes the long press, so the normal item click does not also
				// open the article record.
				return true;
			}
		});

		carregaArtigos();
	}

	void carregaArtigos() {
		// There are three paths: offline mode when dboffline starts with "1", the server task when
		// the ERP server port answers, and otherwise only a message while the list keeps its
		// previous contents.
		if (LoginActivity.dboffline.startsWith("1")) {
			// The price join keeps only lines with ppccli=0 for the user's price level dbprice
			// that are valid today. The left join can give several rows per article, and the outer
			// group by pidart reduces them to one each, sorted by artdcr.
			// MainScreenActivity.filtroartigo is appended as is after the family condition. The
			// query text is placed in DatabaseHandler.myquery before getAllArtigosCatalog is
			// called.
			DatabaseHandler.myquery = "SELECT * from (SELECT pidart,artdcr,artven,artsiva,artqnt,artpencli,artpenfor,artfoto,ppcdti,ppcdtf,ppcven,ppcsiva FROM tabart "
					+ "left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile "
					+ "and ppccli=0 and ppclin=" + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprice)) + " and DATE('now')>=ppcdti and DATE('now')<=ppcdtf "
					+ "WHERE tabart.dbprofile=" + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 "
					+ "and artfam LIKE " + DatabaseUtils.sqlEscapeString(pidfam.trim()) + MainScreenActivity.filtroartigo + " order by ppcven asc) group by pidart order by artdcr ";
			artList = db.getAllArtigosCatalog();
			mostraArtigos();
		} else if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadAllProductsSQL().execute(pidfam.trim());
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	void mostraArtigos() {
		// O preco mostrado e com IVA quando a empresa trabalha com precos com IVA
		String preco = LoginActivity.ivaempresa.startsWith("S") ? "artven" : "artsiva";
		// Maps pidart, the chosen price column, artdcr and artqnt, in that order, to the pid,
		// price, name and stock views. For example, with ivaempresa "S" the price view shows
		// artven.
		ListAdapter2CorObj adapter = new ListAdapter2CorObj(AllProductsActivity.this, artList,
				R.layout.list_item, new String[]{"pidart", preco, "artdcr", "artqnt"},
				new int[]{R.id.pid, R.id.price, R.id.name, R.id.stk});
		lv.setAdapter(adapter);
		// The adapter is still set when the list is empty, so rows from an earlier load disappear.
		if (artList.size() == 0) {
			Toast.makeText(getApplicationContext(), "Familia sem artigos", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A ficha do artigo devolve 100 quando alterou o artigo: recarrega a lista
		if (resultCode == 100) {
			carregaArtigos();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Le do servidor os artigos da familia indicada
	 */
	class LoadAllProductsSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(AllProductsActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			// Runs off the main thread and replaces the shared artList. The list is only rebound
			// later, in onPostExecute on the main thread.
			artList = sqlh.getAllArtigosFamList(args[0]);
			return sqlh.statusMessage;
		}

		protected void onPostExecute(String z) {
			pDialog.dismiss();
			mostraArtigos();
		}
	}
}
