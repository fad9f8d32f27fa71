/*
 * Shows one family's articles as a catalogue with photos, loaded offline from the local database
 * or from the server by a background task. carregaArtigos chooses the source, and both paths end
 * in mostraArtigos, whose adapter adds a photo to each row it builds. The shared artList feeds
 * both the adapter and the tap handler, which uses the row position to read artcod. Depending on
 * the tabela extra, a tap opens either the article record or the quantity grid of an open order or
 * quote, and a result code of 100 from that screen reloads the list.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daldadex.comgestonline.adapter.ListAdapter2CorObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Catalogo com fotos dos artigos de uma familia (extras pidfam, namefam, pidcli, namecli, pid,
 * tabela). Com tabela "tab000" so consulta: um artigo abre a ficha do artigo; com "tabenc"/"taborc" abre
 * a grelha de quantidades que as lanca na encomenda / orcamento aberto do cliente.
 */
public class AllProductsCatalogActivity extends AppCompatActivity {

	private ProgressDialog pDialog;

	ListView lv;
	TextView txtFamilia;

	/**
	 * Loaded rows keyed by column name. The tap handler indexes this list by list position, so it
	 * must be the same list the current adapter shows.
	 */
	ArrayList<HashMap<String, Object>> artList = new ArrayList<HashMap<String, Object>>();
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	/**
	 * All six values come from the launching intent. pidfam and tabela are used without a null
	 * check, so callers must send them.
	 */
	String pidfam, namefam, pidcli, namecli, pid, tabela;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_familias_catalog);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent i = getIntent();
		pidfam = i.getStringExtra("pidfam");
		namefam = i.getStringExtra("namefam");
		pidcli = i.getStringExtra("pidcli");
		namecli = i.getStringExtra("namecli");
		pid = i.getStringExtra("pid");
		tabela = i.getStringExtra("tabela");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.familiascatalogo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		txtFamilia = (TextView) findViewById(R.id.txtFamilia);
		txtFamilia.setText(pidfam + " - " + namefam);
		lv = (ListView) findViewById(R.id.list);
		lv.setFastScrollEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pidart = ((TextView) view.findViewById(R.id.pid)).getText().toString();
				String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
				// Any tabela starting with "tabenc" or "taborc" goes to the quantity grid. Every
				// other value, such as "tab000", opens the article record.
				if (tabela.startsWith("tabenc") || tabela.startsWith("taborc")) {
					// Encomenda / orcamento aberto: as quantidades sao lancadas na grelha do artigo
					// (cor/tamanho) ou da familia
					Intent in = new Intent(getApplicationContext(), AllProductsCorTamActivity.class);
					// artcod is not shown in the row, so it is taken from artList at the tapped
					// position. If that row has no artcod key, String.valueOf gives the text
					// "null".
					in.putExtra("artcod", String.valueOf(artList.get(position).get("artcod")));
					in.putExtra("famcod", pidfam);
					in.putExtra("pidcli", pidcli);
					// The client code is sent under both pidcli and clicod.
					in.putExtra("clicod", pidcli);
					in.putExtra("clinom", namecli);
					in.putExtra("pidart", pidart);
					in.putExtra("artdcr", name);
					in.putExtra("tabela", tabela);
					in.putExtra("pid", pid);
					startActivityForResult(in, 100);
				} else {
					Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
					in.putExtra("pid", pidart);
					in.putExtra("name", name);
					in.putExtra("PIDENC", "X");
					startActivityForResult(in, 100);
				}
			}
		});

		carregaArtigos();
	}

	void carregaArtigos() {
		if (LoginActivity.dboffline.startsWith("1")) {
			// Same query as the plain article list, with artcod added to the columns. It gives one
			// row per article with today's valid price line for price level dbprice, grouped by
			// pidart and sorted by artdcr.
			DatabaseHandler.myquery = "SELECT * from (SELECT pidart,artcod,artdcr,artven,artsiva,artqnt,artpencli,artpenfor,artfoto,ppcdti,ppcdtf,ppcven,ppcsiva FROM tabart "
					+ "left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile "
					+ "and ppccli=0 and ppclin=" + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprice)) + " and DATE('now')>=ppcdti and DATE('now')<=ppcdtf "
					+ "WHERE tabart.dbprofile=" + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 "
					+ "and artfam LIKE " + DatabaseUtils.sqlEscapeString(pidfam.trim()) + MainScreenActivity.filtroartigo + " order by ppcven asc) group by pidart order by artdcr ";
			artList = db.getAllArtigosCatalog();
			mostraArtigos();
		} else if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadArtigosSQL().execute(pidfam.trim());
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	void mostraArtigos() {
		// O preco mostrado e com IVA quando a empresa trabalha com precos com IVA
		String preco = LoginActivity.ivaempresa.startsWith("S") ? "artven" : "artsiva";
		// The column order differs from the plain list: pidart, artdcr, the price column and
		// artqnt map to the pid, name, price and stock views.
		ListAdapter2CorObj adapter = new ListAdapter2CorObj(AllProductsCatalogActivity.this, artList,
				R.layout.list_artigo_catalog, new String[]{"pidart", "artdcr", preco, "artqnt"},
				new int[]{R.id.pid, R.id.name, R.id.price, R.id.stk}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The photo key is the bound article code, trimmed. For example, code "123" first
				// looks for 123.jpg in MainScreenActivity.PATH_FOTOSP, then falls back to urlImg +
				// "123" + urlExt.
				String idp = ((TextView) row.findViewById(R.id.pid)).getText().toString().trim();
				ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);
				File foto = new File(MainScreenActivity.PATH_FOTOSP, idp + ".jpg");
				// A local file wins over the remote URL. Glide loads either one resized to 200x300
				// and shows noimage if the load fails.
				if (idp.length() > 0 && foto.exists()) {
					Glide.with(getApplicationContext()).load(Uri.fromFile(foto)).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
				} else if (idp.length() > 0 && MainScreenActivity.urlImg.trim().length() != 0) {
					Glide.with(getApplicationContext()).load(MainScreenActivity.urlImg + idp + MainScreenActivity.urlExt).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
				} else {
					imgViewp.setImageResource(R.drawable.noimage);
				}
				return row;
			}
		};
		lv.setAdapter(adapter);
		if (artList.size() == 0) {
			Toast.makeText(getApplicationContext(), "Familia sem artigos", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A ficha do artigo devolve 100 quando alterou o artigo: recarrega o catalogo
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
	class LoadArtigosSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and is dismissed only in onPostExecute.
			pDialog = new ProgressDialog(AllProductsCatalogActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			// Runs on a background thread and replaces the shared artList. mostraArtigos rebinds
			// it afterwards on the main thread.
			artList = sqlh.getAllArtigosFamList(args[0]);
			return sqlh.statusMessage;
		}

		protected void onPostExecute(String z) {
			pDialog.dismiss();
			mostraArtigos();
		}
	}
}
