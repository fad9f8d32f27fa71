/*
 * Builds the warehouse menu screen: a row of buttons that each open one warehouse screen, and a
 * grid of icon tiles whose string ids either replay one of those buttons or open a screen
 * directly. onCreate wires the buttons first, then disables some of them from the LoginActivity
 * module-flag string and connector prefix, and only after that builds the grid, because getData
 * picks tiles by reading each button's enabled state. Tile clicks branch on the id, sometimes also
 * on the connector prefix or a configured series. The options menu offers a confirmed reset of
 * local stock and movement records, plus back navigation.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.Armazem.ArmazemCEntradaActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocCompraActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocStocksActivity;
import com.daldadex.comgestonline.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import com.daldadex.comgestonline.Armazem.ArmazemFaltasActivity;
import com.daldadex.comgestonline.Armazem.ArmazemCSaidaActivity;
import com.daldadex.comgestonline.Armazem.ArmazemPrecoActivity;
import com.daldadex.comgestonline.Armazem.ArmazemAssociaFamActivity;
import com.daldadex.comgestonline.Armazem.ArmazemNecessidadesActivity;

public class ArmazemActivity extends AppCompatActivity {
	GridView gridView;
	GridViewAdapter gridAdapter;
	CheckBox cbConfirm ;
	String mensagem;
	Button tbProducts;
	Button tbPicking;
	Button tbFaltas;
	Button tbEntradas;
	Button tbSaidas;
	Button tbMovimentar;
	Button tbPreparacao;
	Button tbEtiquetas;
	Button tbDocEntrada;
	TextView TabEstado;
	String pid="";
	String pidfam="";
	public static String piddoc;
	/**
	 * Obtained while the activity is being constructed, before onCreate runs; in this class it is
	 * only used by the restore dialog to clear local movement and stock records.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	HashMap<String, String> queryValues;
	private static final String TAG_SQL = "sqllite";
	private static final String TAG_PID = "pid";
	/**
	 * Mirrors the restore dialog's checkbox: the listener sets 1 when it is ticked and 0 when it
	 * is cleared.
	 */
	int checked=0;
	/**
	 * Static, so the value outlives this activity instance; onCreate sets it to "1" when the login
	 * offline flag starts with "1" and otherwise leaves whatever it already held.
	 */
	public static String offline="";

	/**
	 * Held between pullWakeLock and releaseWakeLock; it stays null until pullWakeLock has run.
	 */
	protected PowerManager.WakeLock mWakeLock;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazemv2);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.armazem));
		setSupportActionBar(toolbar);
		String side=getString(R.string.app_name);

		if (side.startsWith("3bc")) {


		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// An empty server name means the settings are loaded through SharedPref.getPref; otherwise
		// the current values are written with savePref. onResume repeats the same choice each time
		// the screen returns.
		if (LoginActivity.dbserver.length() == 0)
		{
			SharedPref.getPref(this);
		} else {
			SharedPref.savePref(this);
		}
		TabEstado= (TextView) findViewById(R.id.tabestado);
		tbProducts = (Button) findViewById(R.id.tbProducts);
		tbPicking = (Button) findViewById(R.id.tbPicking);
		tbFaltas = (Button) findViewById(R.id.tbFaltas);
		tbEntradas = (Button) findViewById(R.id.tbEntradas);
		tbDocEntrada = (Button) findViewById(R.id.tbDocEntrada);
		tbSaidas = (Button) findViewById(R.id.tbSaidas);
		tbMovimentar = (Button) findViewById(R.id.tbMovimentar);
		tbPreparacao = (Button) findViewById(R.id.tbPreparacao);
		tbEtiquetas = (Button) findViewById(R.id.tbEtiquetas);
		if (LoginActivity.dboffline.startsWith("1"))
		{
			offline="1";
		}

		// The pipe is escaped because String.split takes a regular expression, and a bare "|"
		// would match the empty string and split between every character; escaped, this yields
		// three parts: "LONDON8010", "C0001" and "37".
		String body  = "LONDON8010|C0001|37";

		String[] data = body.split("\\|");

		System.out.println(data[0]);
		System.out.println(data[1]);
		System.out.println(data[2]);

		for(int i=0;i<data.length;i++)
		{}

		System.out.println("Dif Char");

		String qtd  = "LONDON8010|C0001*37";
		// Fixed-position cut: indices 0 to 9 hold "LONDON8010", index 10 is the pipe, so
		// substring(11, 16) takes the five characters "C0001", stopping before the asterisk.
		qtd  = qtd .substring(11, 16);
		System.out.println(qtd);



		// The products screen is opened with empty pid and name extras and PIDENC set to "X".
		tbProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inf = new Intent(getApplicationContext(), EditProductActivity.class);
				inf.putExtra("pid", "");
				inf.putExtra("name", "");
				inf.putExtra("PIDENC","X");
				startActivity(inf);
			}
		});
		tbPicking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inf = new Intent(getApplicationContext(), ArmazemPickingActivity.class);
				inf.putExtra("pid", "");
				startActivity(inf);
			}
		});
		tbFaltas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Faltas opens only when AppStatus reports the server reachable; otherwise a toast
				// is shown and nothing starts.
				if (AppStatus.getInstance(ArmazemActivity.this).isServerAvailable())
				{
					Intent inf = new Intent(getApplicationContext(), ArmazemFaltasActivity.class);
					startActivity(inf);
				} else
				{
					Toast.makeText(getApplicationContext(), "Sem acesso ao Servidor", Toast.LENGTH_LONG).show();
				}
			}
		});
		tbEntradas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inf = new Intent(getApplicationContext(), ArmazemCEntradaActivity.class);
				startActivity(inf);
			}
		});
		tbDocEntrada.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inf = new Intent(getApplicationContext(), ArmazemDocCompraActivity.class);
				startActivity(inf);
			}
		});
		tbSaidas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inf = new Intent(getApplicationContext(), ArmazemCSaidaActivity.class);
				startActivity(inf);
			}
		});
		tbMovimentar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inf = new Intent(getApplicationContext(), ArmazemMovActivity.class);
				startActivity(inf);
			}
		});
		tbPreparacao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inf = new Intent(getApplicationContext(), ArmazemPedidosActivity.class);
				startActivity(inf);
			}
		});
		// Same server check as Faltas, guarding the labels screen.
		tbEtiquetas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AppStatus.getInstance(ArmazemActivity.this).isServerAvailable())
				{
					Intent inf = new Intent(getApplicationContext(), ArmazemEtiqActivity.class);
					startActivity(inf);
				}else
				{
					Toast.makeText(getApplicationContext(), "Sem acesso ao Servidor", Toast.LENGTH_LONG).show();
				}
			}
		});


		if (LoginActivity.pvendas.equals("0"))
		{
		}
		// The ninth character of Modulos is the picking flag, and "0" disables the button. Modulos
		// must hold at least nine characters here, and getData later reads up to the fifteenth, or
		// substring throws StringIndexOutOfBoundsException.
		if (LoginActivity.Modulos.substring(8, 9).equals("0") )
		{
			tbPicking.setEnabled(false);
		}
		// For connectors starting with "3bcsql", the tenth module flag gates the five dock and
		// document buttons. Every other connector loses those five and Faltas unconditionally.
		// Since "3bc" alone does not match, a plain "3bc" connector takes the second branch.
		if (LoginActivity.dbconnector.startsWith("3bcsql"))
		{
			if (LoginActivity.Modulos.substring(9, 10).equals("0") )
			{
				tbEntradas.setEnabled(false);
				tbSaidas.setEnabled(false);
				tbMovimentar.setEnabled(false);
				tbPreparacao.setEnabled(false);
				tbDocEntrada.setEnabled(false);
			}
		}else
		{
			tbEntradas.setEnabled(false);
			tbSaidas.setEnabled(false);
			tbMovimentar.setEnabled(false);
			tbPreparacao.setEnabled(false);
			tbDocEntrada.setEnabled(false);
			tbFaltas.setEnabled(false);
		}

		gridView = (GridView) findViewById(R.id.gridView1);
		// Must run after the enabling rules above, since getData reads isEnabled on the buttons;
		// building the grid earlier would show tiles for buttons that end up disabled.
		gridAdapter = new GridViewAdapter(this, R.layout.grid_menu_lay, getData());
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The item carries the id assigned in getData. It is trimmed before comparison,
				// and an id matching no branch below does nothing.
				Main_ImageItem item = (Main_ImageItem) parent.getItemAtPosition(position);
				String pid=item.getPid().trim();
				Log.d("PID", pid);
				// Ids 1 to 8 replay the matching button's click, so any server check stays in that
				// button's listener; performClick on a disabled button does not fire its listener.
				if (pid.equals("1") )
				{
					tbProducts.performClick();
				} else if (pid.equals("2"))
				{
					tbPicking.performClick();
				}else if (pid.equals("3"))
				{
					tbFaltas.performClick();
				}else if (pid.equals("4"))
				{
					tbEntradas.performClick();
				}else if (pid.equals("5"))
				{
					tbSaidas.performClick();
				}else if (pid.equals("6"))
				{
					tbMovimentar.performClick();
				}else if (pid.equals("7"))
				{
					tbPreparacao.performClick();
				}else if (pid.equals("8"))
				{
					tbEtiquetas.performClick();
				}else if (pid.equals("9"))
				{
					// The entry document screen needs a non-blank series. Without one, a message
					// is shown, and a NullPointerException from the message call is caught and
					// printed rather than crashing the grid.
					if ( LoginActivity.dbserie.trim().length() > 0   ) {
						tbDocEntrada.performClick();
					}else
					{
						try {
							AppStatus.Mensagem(ArmazemActivity.this, "Serie não configurada nas configurações do Nortiva.");
						} catch (NullPointerException ex) {
							ex.printStackTrace();
						}
					}
				}else if (pid.equals("10"))
				{
					Intent inf = new Intent(getApplicationContext(),	ArmazemPrecoActivity.class);
					inf.putExtra("pid", "");
					startActivity(inf);
				}else if (pid.equals("11"))
				{

					Intent inf = new Intent(getApplicationContext(),	NewProductActivity.class);
					inf.putExtra("pid", "");
					startActivity(inf);

				}else if (pid.equals("12"))
				{

					Intent inf = new Intent(getApplicationContext(),	ArmazemAssociaFamActivity.class);
					inf.putExtra("pid", "");
					startActivity(inf);
				}else if (pid.equals("13"))
				{
					// Connectors starting with "3bc" (which includes "3bcsql") or "sage" need a
					// configured series before the stock document screen opens; any other
					// connector opens it with no series check.
					if ((LoginActivity.dbconnector.startsWith("3bc")) || (LoginActivity.dbconnector.startsWith("sage"))) {
						if (LoginActivity.dbserie.trim().length() > 0  ) {
							Intent inf = new Intent(getApplicationContext(), ArmazemDocStocksActivity.class);
							startActivity(inf);
						} else
						{
							try {
								AppStatus.Mensagem(ArmazemActivity.this, "Serie não configurada nas configurações do Nortiva.");
							} catch (NullPointerException ex) {
								ex.printStackTrace();
							}
						}
					}else {
						Intent inf = new Intent(getApplicationContext(), ArmazemDocStocksActivity.class);
						startActivity(inf);
					}
				}else if (pid.equals("14"))
				{
					// The order-fulfilment entry depends on the connector. "3bcsql" asks through a
					// dialog, with Clientes passing modo "1" and Artigos passing modo "2".
					// "eticadata" always uses modo "1". "phc" and "sage" open their own screens.
					// Any other prefix falls through without action, matching getData, which adds
					// tile 14 only for these four prefixes.
					if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						new AlertDialog.Builder(ArmazemActivity.this)

								.setTitle("Como deseja?")
								.setMessage("Indique como organizar a Satisfação das Encomendas")
								.setPositiveButton("Clientes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										Log.d("AlertDialog", "Positive");

										Intent inf = new Intent(getApplicationContext(), ArmazemSatisfazEncActivity.class);
										inf.putExtra("modo", "1");
										startActivity(inf);
									}
								})
								.setNegativeButton("Artigos", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										Log.d("AlertDialog", "Negative");
										Intent inf = new Intent(getApplicationContext(), ArmazemSatisfazEncActivity.class);
										inf.putExtra("modo", "2");
										startActivity(inf);
									}
								})
								.show();
					}else if (LoginActivity.dbconnector.startsWith("eticadata"))
					{
						Log.d("AlertDialog", "Positive");
						Intent inf = new Intent(getApplicationContext(), ArmazemSatisfazEncActivity.class);
						inf.putExtra("modo", "1");
						startActivity(inf);
					}else if (LoginActivity.dbconnector.startsWith("phc"))
					{
						Intent inf = new Intent(getApplicationContext(), ArmazemDocSeparacaoClienteActivity.class);
						startActivity(inf);
					}else if (LoginActivity.dbconnector.startsWith("sage"))
					{
						Intent inf = new Intent(getApplicationContext(), ArmazemDocCargaDocumentoActivity.class);
						startActivity(inf);
					}
				} else if (pid.equals("15")) {
					Intent inf = new Intent(getApplicationContext(), AllFamiliasCatalogActivity.class);
					startActivity(inf);
				} else if (pid.equals("16")) {
					Intent inf = new Intent(getApplicationContext(), ArmazemNecessidadesActivity.class);
					startActivity(inf);
				} else if (pid.equals("17")) {
					Intent inf = new Intent(getApplicationContext(), ArmazemLocalActivity.class);
					inf.putExtra("pid", "");
					startActivity(inf);
				} else if (pid.equals("18")) {
					Intent inf = new Intent(getApplicationContext(), ArmazemDocCargaNovoClienteActivity.class);
					inf.putExtra("pid", "");
					startActivity(inf);
				} else if (pid.equals("19")) {
					Intent inf = new Intent(getApplicationContext(), ArmazemInventarioActivity.class);
					inf.putExtra("pid", "");
					startActivity(inf);
				}

			}

		});


	}

	@Override
	public void onResume(){
		super.onResume();
		if (LoginActivity.dbserver.length() == 0)
		{
			SharedPref.getPref(this);
		} else
		{
			SharedPref.savePref(this);
		}
	}

	/**
	 * Tiles appear in the order they are added, and the third constructor argument is the id that
	 * onItemClick routes on. For example, with every button enabled by the layout, connector "phc"
	 * and stkdisponivel "1", the list holds Familias, Artigo, Pick Offline if the ninth module
	 * flag is not "0", Doc. Stock and Inventario. Separa Enc. and Carregar are added only when
	 * their module flags are set.
	 */
	ArrayList<Main_ImageItem> getData() {

		ArrayList<Main_ImageItem> imageItems = new ArrayList<>();

		if (tbProducts.isEnabled() ){
			Bitmap picture2=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_package_variant_closed);
			imageItems.add(new Main_ImageItem(picture2, "Familias", "15"));
			Bitmap picture3=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_package_variant);
			imageItems.add(new Main_ImageItem(picture3, "Artigo", "1"));

		}
		if (tbPicking.isEnabled() ){
			Bitmap picture3=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_action_codbar);
			imageItems.add(new Main_ImageItem(picture3, "Pick Offline", "2"));

		}
		if (tbFaltas.isEnabled() ){
			Bitmap picture3=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_action_linhas);
			imageItems.add(new Main_ImageItem(picture3, "Faltas", "3"));

		}

		if (tbDocEntrada.isEnabled() ){
			Bitmap pictureDAQui=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_file_document_box_plus_outline);
			imageItems.add(new Main_ImageItem(pictureDAQui, "Doc. Entrada", "9"));

		}
		// Necessidades shares the Faltas gate, so it disappears whenever Faltas is disabled,
		// including for every connector not starting with "3bcsql".
		if (tbFaltas.isEnabled() ){

			Bitmap pictureNec=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_action_linhas);
			imageItems.add(new Main_ImageItem(pictureNec, "Necessidades", "16"));

		}
		if (tbEntradas.isEnabled() ){
			Bitmap picture4=BitmapFactory.decodeResource(getResources(),	R.drawable.men_purchase_icon);
			imageItems.add(new Main_ImageItem(picture4, "Cais Ent.", "4"));

		}
		if (tbSaidas.isEnabled() ){
			Bitmap picture5=BitmapFactory.decodeResource(getResources(),	R.drawable.men_sales_icon);
			imageItems.add(new Main_ImageItem(picture5, "Cais Saida", "5"));

		}
		if (tbMovimentar.isEnabled() ){
			Bitmap picture6=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_action_shuffle);
			imageItems.add(new Main_ImageItem(picture6, "Mov. Arm.", "6"));

		}
		if (tbPreparacao.isEnabled() ){
			Bitmap picture7=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_file_document_box_check_outline);
			imageItems.add(new Main_ImageItem(picture7, "Mov. Pedidos", "7"));

		}
		// Etiquetas and Price Check also need a "sage" or "3bc"-prefixed connector, even when
		// their button is enabled.
		if ((tbEtiquetas.isEnabled()) &&
				((LoginActivity.dbconnector.startsWith("sage")) || (LoginActivity.dbconnector.startsWith("3bc"))
				)) {
			Bitmap picture8=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_action_labels);
			imageItems.add(new Main_ImageItem(picture8, "Etiquetas", "8"));

		}
		if ((tbProducts.isEnabled()) &&
				((LoginActivity.dbconnector.startsWith("sage")) || (LoginActivity.dbconnector.startsWith("3bc"))
				)) {
			Bitmap picture9=BitmapFactory.decodeResource(getResources(),	R.drawable.ic_action_paste);
			imageItems.add(new Main_ImageItem(picture9, "Price Check", "10"));

		}


		// Both the create-article and family-association tiles require paltprc not starting with
		// "0" and a "3bcsql" connector; neither depends on a button state.
		if (  (!LoginActivity.paltprc.startsWith("0"))  && (LoginActivity.dbconnector.startsWith("3bcsql"))
				) {

			Bitmap picture10=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_plus_box_outline);
			imageItems.add(new Main_ImageItem(picture10, "Criar Artigo", "11"));

		}
		if  ( (!LoginActivity.paltprc.startsWith("0") ) && (LoginActivity.dbconnector.startsWith("3bcsql"))) {
			Bitmap picture11=BitmapFactory.decodeResource(getResources(),	R.drawable.men_ic_action_new_event);
			imageItems.add(new Main_ImageItem(picture11, "Ass. Familias", "12"));
		}


		if (  (tbProducts.isEnabled() )  && ((LoginActivity.stkdisponivel.startsWith("1") ))) {
			Bitmap picture12 = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_webpack);
			// Same id 13 either way; only the label differs, and onItemClick applies the series
			// check for "3bc" and "sage" prefixes.
			if (LoginActivity.dbconnector.startsWith("3bc")) {
				imageItems.add(new Main_ImageItem(picture12, "Enc. Sede", "13"));
			}else {
				imageItems.add(new Main_ImageItem(picture12, "Doc. Stock", "13"));
			}
		}
		// The eleventh or fourteenth module flag (indices 10 and 13) enables order separation, but
		// only for the four connectors handled under id 14.
		if ( (LoginActivity.Modulos.substring(10, 11).equals("1") ) ||    ( LoginActivity.Modulos.substring(13, 14).equals("1")  )   ) {
			if (  ( (LoginActivity.dbconnector.startsWith("3bcsql")) || ( LoginActivity.dbconnector.startsWith("eticadata")  ) || ( LoginActivity.dbconnector.startsWith("phc")  ) || ( LoginActivity.dbconnector.startsWith("sage")  )

					)
			) {
				Bitmap picture13 = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_dolly);
				imageItems.add(new Main_ImageItem(picture13, "Separa Enc.", "14"));
			}
		}

		if ( (LoginActivity.dbconnector.startsWith("sage"))) {
			Bitmap picture144 = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_grid);
			imageItems.add(new Main_ImageItem(picture144, "Prateleiras", "17"));

		}

		// The fifteenth module flag (index 14) together with a "phc" connector adds the loading
		// tile; this is the highest index read from Modulos.
		if ( (LoginActivity.Modulos.substring(14, 15).equals("1") )  && ( ( LoginActivity.dbconnector.startsWith("phc")  )
		)) {

			Bitmap picture17 = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_forklift);
			imageItems.add(new Main_ImageItem(picture17, "Carregar", "18"));

		}

		// Inventory follows the picking button and the available-stock flag.
		if (  (tbPicking.isEnabled() )  && ( (LoginActivity.stkdisponivel.startsWith("1") ))){
			Bitmap picture3 = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_linhas);
			imageItems.add(new Main_ImageItem(picture3, "Inventario", "19"));

		}


		return imageItems;
	}
	@SuppressWarnings("unused")
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null) for (int i=0; i<netInfo.length; i++)
			if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
				return true;
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_armazem, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.action_Restore:
				// The reset is offered only while the server is reachable. Otherwise a toast is
				// shown and false is returned, so the menu event is not consumed.
				if (AppStatus.getInstance(this).isServerAvailable()) {
					LayoutInflater li = LayoutInflater.from(this);
					View promptsView = li.inflate(R.layout.dialog_checkbox, null);
					// Rebound each time the dialog is built, so the click handler below reads the
					// checkbox of the dialog currently shown.
					cbConfirm = (CheckBox) promptsView.findViewById(R.id.c1);
					cbConfirm.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								checked = 1;
							} else {
								checked = 0;
							}
						}
					});
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArmazemActivity.this);
					//  Adicionar o titulo a janela
					alertDialogBuilder.setTitle("Limpar Movimentos de Stock e Picking no Terminal?");
					alertDialogBuilder.setView(promptsView);
					// These empty listeners only create the buttons; the real handlers are
					// attached below once the dialog exists.
					alertDialogBuilder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
							.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});

					final AlertDialog dialog = alertDialogBuilder.create();
					dialog.show();
					// Listeners set after show() so the dialog stays open until handled here
					Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Reads the checkbox itself at click time. Only a ticked box clears
							// the local records, movements first and then stock; an unticked box
							// shows a cancel toast. The dialog is dismissed either way.
							if (cbConfirm.isChecked()) {
								db.resetMov();
								db.resetStk();
							} else {
								Toast.makeText(getApplicationContext(), "Operação Cancelada.", Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						}
					});
					Button b2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					b2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					return true;

				}else
				{
					Toast.makeText(getApplicationContext(), "Sem acesso ao Servidor", Toast.LENGTH_LONG).show();

				}
				return false;
			case R.id.action_Sync:
				// Sync and Upload only report that they are not configured, and still consume the
				// event.
				Toast.makeText(getApplicationContext(), "Não Configurado", Toast.LENGTH_LONG).show();
				return true;
			case R.id.action_Upload:
				Toast.makeText(getApplicationContext(), "Não Configurado", Toast.LENGTH_LONG).show();
				return true;
			// The toolbar's up arrow, enabled in onCreate, closes this screen.
			case android.R.id.home:
				finish();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}


	@SuppressWarnings("deprecation")
	public void pullWakeLock() {

		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, and acquire with no timeout
		// holds it until releaseWakeLock is called.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();

	}

	public void releaseWakeLock(){
		// Requires a prior pullWakeLock, or mWakeLock is null. Wake locks are reference counted by
		// default, so releasing more often than acquiring throws a RuntimeException.
		mWakeLock.release();

	}
}
