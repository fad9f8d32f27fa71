/*
 * Main menu screen and the home of the static values the other screens read and write. Class
 * loading runs setUrlServidor, so every url_* has a value before any screen starts. onCreate then
 * restores or saves the login values through SharedPref and derives webapi, filtroartigo and
 * urlImg from the login and the default preferences. It builds the grid once from the
 * LoginActivity module and permission flags, and sends each click to a screen by the tile's pid
 * string. CarregaListas then refreshes ArrayLojas and ArrayVendedores in the background, and only
 * when the server answers.
 */
package com.daldadex.comgestonline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.daldadex.comgestonline.Analises.AnalisesActivity;
import com.daldadex.comgestonline.Armazem.ArmazemActivity;
import com.daldadex.comgestonline.adapter.GridViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Menu principal, aberto pelo LoginActivity depois do login (PowerupApp). Guarda os valores
 * partilhados pelos outros ecrãs (public static) e mostra um quadrado por ecrã de topo, conforme
 * os módulos e as permissões que o login carregou. O pid de cada quadrado é o que o clique testa.
 */
public class MainScreenActivity extends AppCompatActivity {

	// Tipos de documento do ERP (SqlHandler)
	public static ArrayList<HashMap<String, String>> ArrayDocumentos = new ArrayList<HashMap<String, String>>();
	// Listas das Análises; o primeiro item é o literal que os ecrãs comparam com ==
	public static List<String> ArrayLojas = new ArrayList<String>();
	/**
	 * Starts with one item, like ArrayLojas, so the Analyses screens have a choice before
	 * CarregaListas ends or when it finds no server.
	 */
	public static List<String> ArrayVendedores = new ArrayList<String>();
	static {
		// Runs once at class load, before any screen reads the lists; CarregaListas later replaces
		// the whole list object, not its items.
		ArrayLojas.add("Todas");
		ArrayVendedores.add("Todos");
	}
	// Talão para a impressora (cabeçalho, detalhe, rodapé)
	public static StringBuilder cab = new StringBuilder();
	/**
	 * The three receipt builders are shared and never cleared here, so whoever prints must empty
	 * them before filling them again.
	 */
	public static StringBuilder det = new StringBuilder();
	public static StringBuilder rod = new StringBuilder();
	public static String caixassep = "";
	public static String docdestproducao = "";
	public static String docdesttransformacao = "";
	public static String docfichatec = "";
	public static String docproducao = "";
	/**
	 * Unlike the other document fields beside it, this one starts as "0" and not as an empty
	 * string.
	 */
	public static String docsatenc = "0";
	public static String doctrans = "";
	public static String doctransformacao = "";
	public static String sersatenc = "";
	public static String sertrans = "";
	// 1 = não abre o teclado no campo do leitor
	public static int escondekeyboard = 0;
	// Filtros SQL dos artigos
	public static String filtroartigo = "";
	/**
	 * Set from the "prefFiltroArtigosPrc" preference in onCreate; when it is true, filtroartigo
	 * holds the clause that filtroPreco builds.
	 */
	public static boolean filtroartigospvp = false;
	public static String filtrofamilia = "";
	// Artigos excluídos da separação (lista SQL, nunca vazia)
	public static String ignoraartigos = "''";
	// 1 quando o menu principal já arrancou (AppAutosync)
	public static int init = 0;
	public static int invhidebut = 0;
	// Conta de envio por omissão quando o utilizador não tem conta de email
	public static String muser = "app@mailer.example";
	public static String mpass = "YOUR_EMAIL_PASSWORD";
	public static String ordenamov = "artigo";
	public static String PATH_FOTOSP = Environment.getExternalStorageDirectory() + "/comfotos/";
	public static boolean recactive = false;
	// "1" enquanto corre uma sincronização ou envio; só recebe os literais "0" e "1"
	public static String runningsync = "0";
	/**
	 * Starts as a parenthesised list with one empty quoted value, so an SQL "in" built from it
	 * stays valid before any document is chosen.
	 */
	public static String satdocs = "('')";
	public static int semregistos = 0;
	// Resultado do último envio de email (GMailSender)
	public static int sendemail = 0;
	public static String senderror = "";
	public static boolean stopsync = false;
	public static int success = 0;
	public static int tenhodados = 0;
	public static String text1 = "";
	public static String text2 = "";
	public static String text3 = "";
	public static String text4 = "";
	// Fotografias dos artigos no servidor: urlImg + código + urlExt
	public static String urlExt = ".jpg";
	/**
	 * Empty until onCreate fills it from the "prefUrlImg" preference or from the fallback chosen
	 * by LoginActivity.empcontrib.
	 */
	public static String urlImg = "";
	public static String urlSep = "_";
	public static int vertodos = 0;
	// Endereço da API REST do ERP (LoginActivity.dbapi com "/" no fim)
	public static String webapi = "";

	/**
	 * Endereço dos scripts do servidor (licenças, perfis e dados); todos os url_* derivam dele.
	 * Tal como LoginActivity.url_logins, o SharedPref guarda-o e repõe-o, e o GPSApplication
	 * repõe-no ao arrancar a aplicação, antes de o login ler as licenças.
	 */
	public static String url_servidor = "http://connect.example/droid_connect_3bcmysqlV2/";
	public static String url_all_detalhesfobra;
	public static String url_all_detalhesguia;
	public static String url_all_detalhespik;
	public static String url_all_editdetalhesfobra;
	public static String url_all_products;
	public static String url_analisespendentesclientes;
	public static String url_analisespendentesfornecedores;
	public static String url_analisestotaisporpagamento;
	public static String url_analisestotaisvendas;
	public static String url_analisesvendasporfamilia;
	public static String url_analisesvendasporproduto;
	public static String url_analisesvendasvendedor;
	public static String url_armazem_mov;
	public static String url_cabecfobra_detalhes;
	public static String url_create_client;
	public static String url_create_linha_fobra;
	public static String url_create_linha_guia_dad;
	public static String url_create_linha_guiadev_dad;
	public static String url_create_linha_pik;
	public static String url_delete_fobra;
	public static String url_delete_lib_product;
	public static String url_delete_lin_product_dad;
	public static String url_delete_linha_pik;
	public static String url_finaliza_guia_dad;
	public static String url_finaliza_pik;
	public static String url_licenca;
	public static String url_product_details;
	public static String url_profile;
	public static String url_profilekey;
	public static String url_profilelist;
	public static String url_save_preferences;
	public static String url_save_profile;
	public static String url_update_fobra;
	static {
		// Builds every url_* from the built-in base at class load, so none of them is null even if
		// no saved server is restored later.
		setUrlServidor(url_servidor);
	}

	public static void setUrlServidor(String servidor) {
		if (servidor == null || servidor.trim().length() == 0) {
			return;
		}
		url_servidor = servidor.trim().endsWith("/") ? servidor.trim() : servidor.trim() + "/";
		url_all_detalhesfobra = url_servidor + "get_all_detalhesfobra.php";
		url_all_detalhesguia = url_servidor + "get_all_detalhesguia.php";
		url_all_detalhespik = url_servidor + "get_all_detalhespik.php";
		url_all_editdetalhesfobra = url_servidor + "get_all_editdetalhesfobra.php";
		url_all_products = url_servidor + "get_all_products.php";
		url_analisespendentesclientes = url_servidor + "get_analisespendentesclientes.php";
		url_analisespendentesfornecedores = url_servidor + "get_analisespendentesfornecedores.php";
		url_analisestotaisporpagamento = url_servidor + "get_analisestotaisporpagamento.php";
		url_analisestotaisvendas = url_servidor + "get_analisestotaisvendas.php";
		url_analisesvendasporfamilia = url_servidor + "get_analisesvendasporfamilia.php";
		url_analisesvendasporproduto = url_servidor + "get_analisesvendasporproduto.php";
		url_analisesvendasvendedor = url_servidor + "get_analisesvendasvendedor.php";
		url_armazem_mov = url_servidor + "armazem_mov.php";
		url_cabecfobra_detalhes = url_servidor + "get_cabecfobra_detalhes.php";
		url_create_client = url_servidor + "create_client.php";
		url_create_linha_fobra = url_servidor + "create_linha_fobra.php";
		url_create_linha_guia_dad = url_servidor + "create_linha_guia_dad.php";
		url_create_linha_guiadev_dad = url_servidor + "create_linha_guiadev_dad.php";
		url_create_linha_pik = url_servidor + "create_linha_pik.php";
		url_delete_fobra = url_servidor + "delete_fobra.php";
		url_delete_lib_product = url_servidor + "delete_lib_product.php";
		url_delete_lin_product_dad = url_servidor + "delete_lin_product_dad.php";
		url_delete_linha_pik = url_servidor + "delete_linha_pik.php";
		url_finaliza_guia_dad = url_servidor + "finaliza_guia_dad.php";
		url_finaliza_pik = url_servidor + "finaliza_pik.php";
		url_licenca = url_servidor + "get_Licenca.php";
		url_product_details = url_servidor + "get_product_details.php";
		url_profile = url_servidor + "get_Profile.php";
		url_profilekey = url_servidor + "get_ProfileKey.php";
		url_profilelist = url_servidor + "get_ProfileList.php";
		url_save_preferences = url_servidor + "save_Preferences.php";
		url_save_profile = url_servidor + "save_Profile.php";
		url_update_fobra = url_servidor + "update_fobra.php";
	}

	private static final String TAG_PID = "pid";
	/**
	 * Gives the log lines a sortable prefix of year-month-day and then 24-hour time with seconds.
	 */
	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	GridView gridView;
	GridViewAdapter gridAdapter;
	TextView TabEstado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.app_name));
		// The toolbar becomes the action bar, and that is where onCreateOptionsMenu puts the
		// menu_main items.
		setSupportActionBar(toolbar);

		// Sem servidor em memória (processo recriado) os valores do login vêm das preferências;
		// senão são gravados. O onResume repete a regra.
		if (LoginActivity.dbserver == null || LoginActivity.dbserver.length() == 0) {
			// No server in memory: the login values are read back from the saved preferences
			// before the grid below reads the LoginActivity flags.
			SharedPref.getPref(this);
		} else {
			// Server already in memory: it is saved, so a later process restart can restore it by
			// the branch above.
			SharedPref.savePref(this);
		}

		// Set before the grid and the lists are built and never put back to 0 in this class.
		init = 1;

		// Os ecrãs do armazém juntam "api/document" a este endereço quando são criados
		String api = LoginActivity.dbapi == null ? "" : LoginActivity.dbapi.trim();
		if (api.length() != 0 && !api.endsWith("/")) {
			api = api + "/";
		}
		webapi = api;

		// Filtros das preferências, calculados como no UserPreferencesActivity
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// filtroartigo is written only when this flag is true; when it is false, filtroartigo
		// keeps whatever value it already had.
		filtroartigospvp = myPrefs.getBoolean("prefFiltroArtigosPrc", false);
		if (filtroartigospvp) {
			filtroartigo = filtroPreco(myPrefs.getString("preflinhapreco", ""));
		}
		// A non-blank preference always wins. The fallback applies only when the preference is
		// blank and empcontrib is not null, and an empcontrib outside the four cases leaves urlImg
		// empty.
		urlImg = myPrefs.getString("prefUrlImg", "");
		if (urlImg.trim().length() == 0 && LoginActivity.empcontrib != null) {
			if (LoginActivity.empcontrib.equalsIgnoreCase("514207280"))
				urlImg = "http://shop1.example/images_prods_static/SKU_GROUP/";
			else if (LoginActivity.empcontrib.equalsIgnoreCase("503490253"))
				urlImg = "http://shop2.example/files/product_photos/";
			else if (LoginActivity.empcontrib.equalsIgnoreCase("513237909"))
				urlImg = "http://shop3.example/img/import/";
			else if (LoginActivity.empcontrib.equalsIgnoreCase("508608880"))
				urlImg = "http://shop4.example/images/products/";
		}

		TabEstado = (TextView) findViewById(R.id.tabestado);
		// Shows the shop and the user that the login loaded.
		TabEstado.setText("Loja: " + LoginActivity.loja + "    Utl: " + LoginActivity.utilizador);

		gridView = (GridView) findViewById(R.id.gridView1);
		// getData runs once here, so the tiles shown follow the flags as they are at creation; a
		// change to them shows only when the activity is created again.
		gridAdapter = new GridViewAdapter(this, R.layout.grid_menu_lay, getData());
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The trimmed pid is compared with the literals that getData passes as the third
				// argument of each Main_ImageItem.
				String pid = ((Main_ImageItem) parent.getItemAtPosition(position)).getPid().trim();
				Log.d("PID", pid);
				// Any pid outside these branches does nothing, so a new tile needs its own branch
				// here.
				if (pid.equals("1")) { // Clientes
					Intent i = new Intent(getApplicationContext(), AllClientsActivity.class);
					startActivity(i);
				} else if (pid.equals("2")) { // Fornecedores
					Intent i = new Intent(getApplicationContext(), AllFornecedoresActivity.class);
					startActivity(i);
				} else if (pid.equals("3")) { // Artigos
					Intent i = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
					// The product list opens with an empty pidart and with chama set to "main".
					i.putExtra("pidart", "");
					i.putExtra("chama", "main");
					startActivity(i);
				} else if (pid.equals("15")) { // Famílias
					Intent i = new Intent(getApplicationContext(), AllFamiliasActivity.class);
					startActivity(i);
				} else if (pid.equals("4")) { // Armazém
					Intent i = new Intent(getApplicationContext(), ArmazemActivity.class);
					startActivity(i);
				} else if (pid.equals("20")) { // Análises
					Intent i = new Intent(getApplicationContext(), AnalisesActivity.class);
					startActivity(i);
				} else if (pid.equals("21")) { // Dashboard
					Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
					startActivity(i);
				} else if (pid.equals("22")) { // Pendentes
					Intent i = new Intent(getApplicationContext(), PendentesActivity.class);
					startActivity(i);
				} else if (pid.equals("60")) { // Transporte
					Intent i = new Intent(getApplicationContext(), TransporteActivity.class);
					startActivity(i);
				} else if (pid.equals("30")) { // Orçamentos
					startActivity(new Intent(getApplicationContext(), AllOrcamentosActivity.class));
				} else if (pid.equals("31")) { // Encomendas
					Intent i = new Intent(getApplicationContext(), EncomendasPendentesActivity.class);
					// The pending orders screen gets an empty pid and PIDENT "1".
					i.putExtra("pid", "");
					i.putExtra("PIDENT", "1");
					startActivity(i);
				} else if (pid.equals("32")) { // Vendas
					startActivity(new Intent(getApplicationContext(), AllVendasActivity.class));
				} else if (pid.equals("33")) { // Compras
					startActivity(new Intent(getApplicationContext(), AllComprasActivity.class));
				} else if (pid.equals("34") || pid.equals("35")) { // Guias / Devoluções: documento novo
					// One branch serves both tiles: "34" opens DetalhesGuiaActivity and "35" opens
					// DetalhesGuiaDevActivity, each with an empty pid and name.
					Intent i = new Intent(getApplicationContext(), pid.equals("34") ? DetalhesGuiaActivity.class : DetalhesGuiaDevActivity.class);
					i.putExtra("pid", "");
					i.putExtra("name", "");
					startActivity(i);
				} else if (pid.equals("36")) { // Folhas de obra: folha nova
					Intent i = new Intent(getApplicationContext(), EditFobraActivity.class);
					i.putExtra("pid", "");
					startActivity(i);
				} else if (pid.equals("37")) { // Entregas
					startActivity(new Intent(getApplicationContext(), AllEntregasActivity.class));
				} else if (pid.equals("40")) { // Produção
					startActivity(new Intent(getApplicationContext(), MainProducaoActivity.class));
				} else if (pid.equals("41")) { // Privado
					startActivity(new Intent(getApplicationContext(), PrivateActivity.class));
				}
			}
		});

		// Lojas e vendedores das Análises
		new CarregaListas().execute();

		// Logged after the grid and the click handler are set, so the line is written only when
		// onCreate gets this far.
		LogtoFile.add(datah.format(new Date()) + " : Entrei no Menu Principal");
	}

	@Override
	public void onResume() {
		// Repeats the onCreate rule every time the menu comes back to the front, so values changed
		// on other screens are saved again, or reloaded if the process lost them.
		super.onResume();
		if (LoginActivity.dbserver == null || LoginActivity.dbserver.length() == 0) {
			SharedPref.getPref(this);
		} else {
			SharedPref.savePref(this);
		}
	}

	// Filtro dos artigos pela linha de preço (o mesmo do UserPreferencesActivity)
	private static String filtroPreco(String linhaprc) {
		// Only letters, digits and underscore are accepted as the price line. For example, "1"
		// gives " and artprc1civa<>'0' ", while "", " " or "1 a" fall back to the artven clause
		// below.
		String linha = linhaprc.trim();
		if (linha.length() != 0 && linha.matches("[A-Za-z0-9_]+"))
			return " and artprc" + linha + "civa<>'0' ";
		return " and artven<>'0' ";
	}

	/**
	 * Quadrados do menu, pela ordem da grelha. Os ecrãs que entrarem depois juntam aqui o seu
	 * quadrado (com o seu pid) e o ramo correspondente no clique.
	 */
	ArrayList<Main_ImageItem> getData() {
		// The order of the adds below is the order of the grid; nothing sorts the list later.
		final ArrayList<Main_ImageItem> imageItems = new ArrayList<>();

		// This test is the reverse of most below: any value that does not start with "0", the
		// empty string included, shows the Clientes tile.
		if (!LoginActivity.pclientes.startsWith("0")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_new_event);
			imageItems.add(new Main_ImageItem(b, "Clientes", "1"));
		}

		if (!LoginActivity.pfornecedores.startsWith("0")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_forklift);
			imageItems.add(new Main_ImageItem(b, "Fornecedores", "2"));
		}

		// Artigos and Famílias are added with no flag test, so they are always shown.
		Bitmap bArtigos = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_package_variant);
		imageItems.add(new Main_ImageItem(bArtigos, "Artigos", "3"));

		Bitmap bFamilias = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_grid);
		imageItems.add(new Main_ImageItem(bFamilias, "Famílias", "15"));

		if (LoginActivity.armdisponivel.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_dolly);
			imageItems.add(new Main_ImageItem(b, getString(R.string.armazem), "4"));
		}

		if (LoginActivity.anadisponivel.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_grid);
			imageItems.add(new Main_ImageItem(b, "Análises", "20"));
		}

		// Needs both the module and the user's permission, and the same holds for the orders pair
		// below.
		if (LoginActivity.dashdisponivel.startsWith("1") && LoginActivity.pdashboard.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_webpack);
			imageItems.add(new Main_ImageItem(b, "Dashboard", "21"));
		}

		if (LoginActivity.pccorrentes.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_file_document_box_check_outline);
			imageItems.add(new Main_ImageItem(b, "Pendentes", "22"));
		}

		if (LoginActivity.transdisponivel.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_forklift);
			imageItems.add(new Main_ImageItem(b, getString(R.string.transporte), "60"));
		}

		// One condition adds two tiles, quotes and pending orders, and both use the same bitmap.
		if (LoginActivity.encdisponivel.startsWith("1") && LoginActivity.pencomendas.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_file_document_box_plus_outline);
			imageItems.add(new Main_ImageItem(b, getString(R.string.listaorcamentos), "30"));
			imageItems.add(new Main_ImageItem(b, getString(R.string.listaencpendentes), "31"));
		}

		if (LoginActivity.pvendas.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_linhas);
			imageItems.add(new Main_ImageItem(b, getString(R.string.listavendas), "32"));
		}

		if (LoginActivity.pcompras.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_linhas);
			imageItems.add(new Main_ImageItem(b, getString(R.string.listacompras), "33"));
		}

		if (LoginActivity.pguias.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_file_document_box_plus_outline);
			imageItems.add(new Main_ImageItem(b, getString(R.string.docs_guias), "34"));
			imageItems.add(new Main_ImageItem(b, getString(R.string.docs_guiasdev), "35"));
		}

		if (LoginActivity.pfobra.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_tools);
			imageItems.add(new Main_ImageItem(b, getString(R.string.docs_fobras), "36"));
		}

		// This flag is tested for "S" and not for "1" like the module flags.
		if (LoginActivity.logistica.startsWith("S")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_package_variant_closed);
			imageItems.add(new Main_ImageItem(b, getString(R.string.entregas), "37"));
		}

		if (LoginActivity.proddisponivel.startsWith("1")) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_factory);
			imageItems.add(new Main_ImageItem(b, getString(R.string.menuproducao), "40"));
		}

		// Privado is added with no condition, so it is always the last tile.
		Bitmap bPrivado = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_important);
		imageItems.add(new Main_ImageItem(bPrivado, getString(R.string.privado), "41"));

		return imageItems;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The parent's result is returned, so the menu is shown as the base class decides.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any id not handled here goes to the parent at the end.
		switch (item.getItemId()) {
			case R.id.action_main_preferencias:
				startActivity(new Intent(getApplicationContext(), UserPreferencesActivity.class));
				return true;
			case R.id.action_main_manutencao:
				startActivity(new Intent(getApplicationContext(), Sql_login.class));
				return true;
			case R.id.action_main_sync:
				Intent i = new Intent(getApplicationContext(), SyncActivity.class);
				// The same SyncActivity runs a full sync with "auto" set to "" and a partial one
				// with "syncparcial".
				i.putExtra("auto", "");
				startActivity(i);
				return true;
			case R.id.action_main_syncparcial:
				Intent ip = new Intent(getApplicationContext(), SyncActivity.class);
				ip.putExtra("auto", "syncparcial");
				startActivity(ip);
				return true;
			case R.id.action_main_sair:
				// Logged before finish. finish closes only this activity, and the static values
				// stay in memory while the process lives.
				LogtoFile.add(datah.format(new Date()) + " : Saí da aplicação");
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Carrega do ERP as lojas e os vendedores das Análises; sem servidor ficam só "Todas" e
	 * "Todos".
	 */
	class CarregaListas extends AsyncTask<String, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
		 * writes visible there, and they stay null when the server is not available.
		 */
		List<String> lojas;
		List<String> vendedores;

		protected String doInBackground(String... args) {
			// When the server does not answer, no query is made and both shared lists keep their
			// current contents.
			if (AppStatus.getInstance(MainScreenActivity.this).isServerAvailable()) {
				SqlHandler sqlhandler = new SqlHandler();
				lojas = sqlhandler.getLojas();
				vendedores = sqlhandler.getVendedores();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if (lojas != null) {
				// Replaces the shared list reference instead of clearing it, so a null result
				// never empties the existing list.
				ArrayLojas = lojas;
			}
			if (vendedores != null) {
				ArrayVendedores = vendedores;
			}
		}
	}
}
