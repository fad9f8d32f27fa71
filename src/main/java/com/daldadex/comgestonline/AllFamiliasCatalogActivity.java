/*
 * Browses the article catalog at two levels on one ListView: first the families, then the articles
 * of the chosen family. nivel records which level is shown, and row clicks, Back, the Up button
 * and returns from the article card all branch on it. Each level loads from the device database
 * when dboffline starts with "1", or otherwise from the server on a background task. Each load
 * ends in mostraFamilias or mostraArtigos, which set nivel and rebind the list. pidfam and namefam
 * keep the chosen family for the article load and for the header.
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
 * Catalogo por familias (menu do Armazem): lista as familias e, ao escolher uma, os artigos dessa
 * familia com foto, preco e stock; um artigo abre a ficha do artigo. Voltar na lista de artigos
 * regressa as familias.
 */
public class AllFamiliasCatalogActivity extends AppCompatActivity {

	/**
	 * Used by both load tasks; each task creates its own non-cancelable dialog and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog pDialog;

	ListView lv;
	TextView txtFamilia;
	Toolbar toolbar;

	/**
	 * Object maps, as ListAdapter2CorObj takes them. famList is kept after moving into a family,
	 * so Back can show it again without reloading.
	 */
	ArrayList<HashMap<String, Object>> famList = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> artList = new ArrayList<HashMap<String, Object>>();
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	// 0 - lista de familias; 1 - lista de artigos da familia escolhida
	int nivel = 0;
	String pidfam = "", namefam = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_familias_catalog);

		// Lets the device-database reads, which run on the main thread here, pass StrictMode.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.familiascatalogo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		txtFamilia = (TextView) findViewById(R.id.txtFamilia);
		lv = (ListView) findViewById(R.id.list);
		lv.setFastScrollEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// At the family level the family's code and name are read from its row. At the
				// article level the row opens the article card with extra PIDENC set to X and
				// request code 100.
				if (nivel == 0) {
					pidfam = ((TextView) view.findViewById(R.id.pidfam)).getText().toString();
					namefam = ((TextView) view.findViewById(R.id.namefam)).getText().toString();
					carregaArtigos();
				} else {
					String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
					String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
					Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
					in.putExtra("pid", pid);
					in.putExtra("name", name);
					in.putExtra("PIDENC", "X");
					startActivityForResult(in, 100);
				}
			}
		});

		carregaFamilias();
	}

	void carregaFamilias() {
		nivel = 0;
		txtFamilia.setText("Famílias");
		if (LoginActivity.dboffline.startsWith("1")) {
			famList = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, String>> locais = db.getAllFamilias();
			for (HashMap<String, String> f : locais) {
				// Each String map is copied into an Object map with the same entries, because the
				// adapter takes Object maps.
				famList.add(new HashMap<String, Object>(f));
			}
			mostraFamilias();
		} else if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadFamiliasSQL().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	void carregaArtigos() {
		if (LoginActivity.dboffline.startsWith("1")) {
			// The query text is placed in the static DatabaseHandler.myquery before
			// getAllArtigosCatalog runs. It left-joins each active article of the profile in
			// family pidfam to the price-list rows for line dbprice with ppccli 0 whose ppcdti to
			// ppcdtf range holds today. Articles without such a row therefore still appear, with
			// empty ppc columns. The inner rows are ordered by ppcven ascending, and the outer
			// query groups by pidart, giving one row per article sorted by artdcr.
			DatabaseHandler.myquery = "SELECT * from (SELECT pidart,artdcr,artven,artsiva,artqnt,artpencli,artpenfor,artfoto,ppcdti,ppcdtf,ppcven,ppcsiva FROM tabart "
					+ "left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile "
					+ "and ppccli=0 and ppclin=" + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprice)) + " and DATE('now')>=ppcdti and DATE('now')<=ppcdtf "
					+ "WHERE tabart.dbprofile=" + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 "
					+ "and artfam LIKE " + DatabaseUtils.sqlEscapeString(pidfam.trim()) + " order by ppcven asc) group by pidart order by artdcr ";
			artList = db.getAllArtigosCatalog();
			mostraArtigos();
		} else if (AppStatus.getInstance(this).isServerAvailable()) {
			// The trimmed family code is passed as the task's single argument, args[0].
			new LoadArtigosSQL().execute(pidfam.trim());
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	void mostraFamilias() {
		nivel = 0;
		txtFamilia.setText("Famílias");
		// Also resets nivel and the header, so Back from the articles returns to a consistent
		// family view.
		ListAdapter2CorObj adapter = new ListAdapter2CorObj(AllFamiliasCatalogActivity.this, famList,
				R.layout.list_fam_catalog, new String[]{"pidfam", "namefam"},
				new int[]{R.id.pidfam, R.id.namefam});
		lv.setAdapter(adapter);
		if (famList.size() == 0) {
			Toast.makeText(getApplicationContext(), "Sem familias", Toast.LENGTH_SHORT).show();
		}
	}

	void mostraArtigos() {
		nivel = 1;
		// For example, family code 10 named Tintos gives the header "10 - Tintos".
		txtFamilia.setText(pidfam + " - " + namefam);
		// O preco mostrado e com IVA quando a empresa trabalha com precos com IVA
		String preco = LoginActivity.ivaempresa.startsWith("S") ? "artven" : "artsiva";
		ListAdapter2CorObj adapter = new ListAdapter2CorObj(AllFamiliasCatalogActivity.this, artList,
				R.layout.list_artigo_catalog, new String[]{"pidart", "artdcr", preco, "artqnt"},
				new int[]{R.id.pid, R.id.name, R.id.price, R.id.stk}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter fills the row first, and its R.id.pid text then names the
				// photo. A local PATH_FOTOSP/<code>.jpg is used first; otherwise, when urlImg is
				// not blank, the image is loaded from urlImg + code + urlExt; otherwise noimage is
				// set. Every branch sets the ImageView, so a recycled row never keeps the previous
				// article's photo.
				View row = super.getView(position, convertView, parent);
				String idp = ((TextView) row.findViewById(R.id.pid)).getText().toString().trim();
				ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);
				File foto = new File(MainScreenActivity.PATH_FOTOSP, idp + ".jpg");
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
	public void onBackPressed() {
		// Na lista de artigos, voltar mostra de novo as familias
		if (nivel == 1) {
			mostraFamilias();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A ficha do artigo devolve 100 quando alterou o artigo: recarrega os artigos da familia
		if (resultCode == 100 && nivel == 1) {
			carregaArtigos();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up behaves like Back: from the articles it returns to the families, and from the
			// families it closes the screen.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Le as familias do servidor
	 */
	class LoadFamiliasSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllFamiliasCatalogActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			// famList is replaced in the background and is only rebound in onPostExecute, on the
			// main thread.
			famList = sqlh.getAllFamiliasList();
			return sqlh.statusMessage;
		}

		protected void onPostExecute(String z) {
			pDialog.dismiss();
			mostraFamilias();
		}
	}

	/**
	 * Le do servidor os artigos da familia indicada
	 */
	class LoadArtigosSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllFamiliasCatalogActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			// Replaces artList with the family's articles; mostraArtigos then sets nivel to 1.
			artList = sqlh.getAllArtigosFamList(args[0]);
			return sqlh.statusMessage;
		}

		protected void onPostExecute(String z) {
			pDialog.dismiss();
			mostraArtigos();
		}
	}
}
