/*
 * Shows the warehouse menu as a grid of icons and sends each choice to the screen that handles it.
 * onCreate copies stored preferences into static fields and picks label template files by printer
 * type. It then enables or disables a set of buttons using the connector name and the flag strings
 * in LoginActivity. Only after that does it build the grid with getData, which reads those enabled
 * states, so the order matters. Short and long clicks on the grid are dispatched by each item's
 * pid string, and the options menu starts a partial sync or clears local stock and picking
 * movements.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AllFamiliasCatalogActivity;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.CodigosBarrasActivity;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.Main_ImageItem;
import com.daldadex.comgestonline.NewProductActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SharedPref;
import com.daldadex.comgestonline.SyncActivity;
import com.daldadex.comgestonline.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import com.daldadex.comgestonline.ArmazemPickingActivity;
import com.daldadex.comgestonline.ArmazemDocSeparacaoClienteActivity;

public class ArmazemActivity extends AppCompatActivity {

	/**
	 * Intent extra key "pid"; most screens started here get an empty value under it.
	 */
	private static final String TAG_PID = "pid";
	private static final String TAG_SQL = "sqllite";
	public static String piddoc;
	/**
	 * Static, so it always points at the view of the most recently created instance; onCreate
	 * fills it with the work warehouse and the user.
	 */
	public static TextView Lastsync;
	public static TextView Off;
	public static String obrigaartigo = "0";
	/**
	 * Under a connector starting with 3bcsql, onCreate sets this and the next two fields from
	 * characters 0, 1 and 2 of LoginActivity.opcoes; otherwise they keep their "0" defaults.
	 */
	public static String multiarmazem = "0";
	public static String armazemprincipal = "0";
	public static String compracentralizada = "0";



	/**
	 * Filled from stored preferences in onCreate, with an empty string when a key was never saved.
	 */
	public static String doccmp2 = "";
	public static String filtrodocstk = "";
	public static String filtrodoccmp = "";
	public static String filtrodocvnd = "";
	/**
	 * Order count typed on the numeric pad for the sage separation flow. Being static, the last
	 * value outlives the activity.
	 */
	public static int numenc = 1;
	String mensagem;
	/**
	 * These three come from preferences. When both docorisep and docorisat are empty, grid entries
	 * 14, 23 and 24 are left out, and their click handlers show a message instead.
	 */
	String docorisat;
	String docoricar;
	String docorisep;
	/**
	 * Set only by pullWakeLock; releaseWakeLock needs it to have run first.
	 */
	protected PowerManager.WakeLock mWakeLock;
	HashMap<String, String> queryValues;
	/**
	 * Besides their own click actions, these buttons' enabled states decide which grid entries
	 * getData lists, and several grid entries act by calling performClick on them.
	 */
	Button tbProducts;
	Button tbPicking;
	Button tbFaltas;
	Button tbEntradas;
	Button tbDocEntrada;
	Button tbSaidas;
	Button tbMovimentar;
	Button tbPreparacao;
	Button tbEtiquetas;
	String pid = "";
	String pidfam = "";
	/**
	 * Becomes 1 when the connector equals "3bcsql" ignoring case. It hides several grid entries
	 * and sends entry 1 to the options screen.
	 */
	int novoformato = 0;
	GridView gridView;
	GridViewAdapter gridAdapter;
	/**
	 * Built in a field initializer with this activity as context, before onCreate runs; used here
	 * only by the restore action.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	TextView Loja;
	TextView TabEstado;
	/**
	 * Mirrors the restore checkbox as 1 or 0 each time it changes.
	 */
	int checked = 0;
	CheckBox chkLimpar;
	public static String serie = "";
	public static String impmodelo = "";
	public static String imptipo = "";
	public static String impip = "";
	/**
	 * Label template file names; onCreate gives each one the extension that matches the configured
	 * price printer type.
	 */
	public static String modeloestante = "";
	public static String modeloprateleira = "";
	public static String modelopalete = "";
    public static String doccmp = "";
    public static String docvnd = "";
    public static String armres = "";
    public static String armtmp = "";
    public static String armok="";
    public static String armord="";
    /**
     * Set to "1" in onCreate when LoginActivity.dboffline starts with "1".
     */
    public static String offline = "";
  


	/**
	 * Sets up the toolbar and fields, applies module and connector flags to the buttons, then
	 * builds the grid and attaches its click handlers, in that order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazemv2);
        Toolbar toolbararmazem = (Toolbar) findViewById(R.id.toolbar);
        toolbararmazem.setTitle(getString(R.string.armazem));
        setSupportActionBar(toolbararmazem);

        boolean desktopMode = getString(R.string.app_name).startsWith("3bc");
		// Shows the up arrow; pressing it arrives as android.R.id.home in onOptionsItemSelected,
		// which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		



		// Registo das Preferencias
		if (LoginActivity.dbserver.length() == 0) {
			// With an empty dbserver SharedPref.getPref is called, otherwise SharedPref.savePref;
			// onResume repeats the same choice.
			SharedPref.getPref(this);
		} else {
			SharedPref.savePref(this);
		}

		// SharedPrefs
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Each read falls back to a default when the key is absent: "0" for the ordering option
        // and an empty string for all the others.
        armord = myPrefs.getString("prefOrdenacaoArm","0");
        armres = myPrefs.getString("prefArmazemRes", "");
		armtmp = myPrefs.getString("prefArmazemTmp", "");
		serie = myPrefs.getString("prefSerieArm", "");
		doccmp = myPrefs.getString("prefDocCompra", "");
        doccmp2 = myPrefs.getString("prefDocCompra2", "");
        armok = myPrefs.getString("prefArmazens", "");
		filtrodocstk = myPrefs.getString("prefDocStocks", "");
		filtrodoccmp = myPrefs.getString("prefDocCompras", "");
		filtrodocvnd = myPrefs.getString("prefDocVendas", "");
        // Document origins for separation, loading and order satisfaction; empty values turn the
        // related menu entries off.
        docorisep = myPrefs.getString("prefSepdocori", "");
        docoricar = myPrefs.getString("prefCrgdocori", "");
        docorisat = myPrefs.getString("prefSatdocori", "");


		// Prefencias de Impressoras
		imptipo = myPrefs.getString("prefImpressoraPrecos", "");
		// The first character picks the extension: "0" gives .zpl, "1" gives .tsc, and anything
		// else, including an empty preference, gives .sun. For example, a value starting with "1"
		// sets modeloestante to "etq-estante.tsc".
		if (imptipo.startsWith("0")) {
			modeloprateleira = "etq-prateleria.zpl";
			modeloestante = "etq-estante.zpl";
			modelopalete = "etq-palete.zpl";
		} else if (imptipo.startsWith("1")) {
			modeloprateleira = "etq-prateleria.tsc";
			modeloestante = "etq-estante.tsc";
			modelopalete = "etq-palete.tsc";
		} else {
			modeloprateleira = "etq-prateleria.sun";
			modeloestante = "etq-estante.sun";
			modelopalete = "etq-palete.sun";
		}	

		// Inicio
		// Verifica se fica com novo disign
		if (LoginActivity.dbconnector.equalsIgnoreCase("3bcsql")) {
			// Only an exact match sets the flag; a connector such as "3bcsqlx" passes the
			// startsWith checks below but keeps novoformato at 0.
			novoformato = 1;
		}
		// The views must be looked up here, before the enable logic below and before getData reads
		// their state.
		TabEstado = (TextView)findViewById(R.id.tabestado);
		tbProducts = (Button) findViewById(R.id.tbProducts);
		tbPicking = (Button) findViewById(R.id.tbPicking);
		tbFaltas = (Button) findViewById(R.id.tbFaltas);
		tbEntradas = (Button) findViewById(R.id.tbEntradas);
		tbDocEntrada = (Button) findViewById(R.id.tbDocEntrada);
		tbSaidas = (Button) findViewById(R.id.tbSaidas);
		tbMovimentar = (Button) findViewById(R.id.tbMovimentar);
		tbPreparacao = (Button) findViewById(R.id.tbPreparacao);
		tbEtiquetas = (Button) findViewById(R.id.tbEtiquetas);
		Lastsync = (TextView) findViewById(R.id.lastsync);
		Off = (TextView) findViewById(R.id.off);
		Loja = (TextView) findViewById(R.id.loja);
		if (LoginActivity.dboffline.startsWith("1")) {
			offline = "1";
		}

		Off.setText(LoginActivity.Off);
		// For lojatrab "A1" and user "joao" this shows "Arm. Trab.: A1    Utl: joao".
		Lastsync.setText("Arm. Trab.: " + LoginActivity.lojatrab + "    Utl: " + LoginActivity.dbvendedor );
		Loja.setText(LoginActivity.loja);

        // Teste Dif Char
		String txt_char = "LONDON8010|C0001|37";
		String data[] = txt_char.split("\\|");
		System.out.println(data[0]);
		System.out.println(data[1]);
		System.out.println(data[2]);
		for (int i = 0; i < data.length; i++) {

		}

		System.out.println("Dif Char");
		String txt_dif_char = "LONDON8010|C0001*37";
		String pid = txt_dif_char.substring(11, 16);
		System.out.println(pid);

		// Opens the product editor with empty pid and name and PIDENC "X". Grid entry 1 reaches
		// this through performClick when novoformato is 0.
		tbProducts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {						
				Intent i = new Intent(getApplicationContext(), EditProductActivity.class);
				i.putExtra(TAG_PID, "");
				i.putExtra("name", "");
				i.putExtra("PIDENC", "X");
				startActivity(i);
			}
		});


		// Grid entry 2 reaches this through performClick; a long press on the same entry opens the
		// per-entity picking screen instead.
		tbPicking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
					Intent i = new Intent(getApplicationContext(), ArmazemPickingActivity.class);
					i.putExtra(TAG_PID, "");
					startActivity(i);
			}
		});
		
		tbFaltas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Opens the shortages screen only when AppStatus reports the server as reachable;
				// otherwise a long toast is shown and nothing starts.
				if (AppStatus.getInstance(ArmazemActivity.this).isServerAvailable()) {

					Intent i = new Intent(getApplicationContext(),
							ArmazemFaltasActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(getApplicationContext(),
							"Sem acesso ao Servidor", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		tbEntradas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ArmazemCEntradaActivity.class);
				startActivity(i);
			}
		});
		
		tbDocEntrada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ArmazemDocCompraActivity.class);
				startActivity(i);
			}
		});
		
		
		tbSaidas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ArmazemCSaidaActivity.class);
				startActivity(i);
			}
		});
		
		// Opens stock movements with the extra "init" set to "B4".
		tbMovimentar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ArmazemMovActivity.class);
				i.putExtra("init","B4");
				startActivity(i);
			}
		});

		tbPreparacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
					Intent i = new Intent(getApplicationContext(), ArmazemPedidosActivity.class);
					startActivity(i);	
			}
		});

		// Same server check as the shortages button, guarding the label printing screen.
		tbEtiquetas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStatus.getInstance(ArmazemActivity.this)
						.isServerAvailable()) {					
					Intent i = new Intent(getApplicationContext(),
							ArmazemEtiqActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(getApplicationContext(),
							"Sem acesso ao Servidor", Toast.LENGTH_LONG).show();
				}

			}
		});


		
		if (LoginActivity.pvendas.equals("0")){
		}

		
		// The character at index 8 of Modulos is the picking flag. getData later reads up to index
		// 14, so Modulos must hold at least 15 characters, or substring throws
		// StringIndexOutOfBoundsException.
		if (LoginActivity.Modulos.substring(8, 9).equals("0")) {
			tbPicking.setEnabled(false);
		}

		// For 3bcsql, opcoes must hold at least 3 characters. Example: opcoes "101" with Modulos
		// index 9 set to "1" keeps entries, exits and movements on, but turns preparation off
		// because index 1 is "0".
		if (LoginActivity.dbconnector.startsWith("3bcsql")) {
			multiarmazem = LoginActivity.opcoes.substring(0,1);
			armazemprincipal = LoginActivity.opcoes.substring(1,2);
			compracentralizada = LoginActivity.opcoes.substring(2,3);
			if (LoginActivity.Modulos.substring(9, 10).equals("0")) {
				tbEntradas.setEnabled(false);
				tbSaidas.setEnabled(false);
				tbMovimentar.setEnabled(false);
				tbPreparacao.setEnabled(false);
				tbDocEntrada.setEnabled(false);
			}
			if (LoginActivity.opcoes.substring(0,1).equals("0")){
				tbEntradas.setEnabled(false);
				tbSaidas.setEnabled(false);
				tbMovimentar.setEnabled(false);;
			}
			if (LoginActivity.opcoes.substring(1,2).equals("0")) {
				tbPreparacao.setEnabled(false);
			}
			// Shortages are disabled in both branches, so getData never lists grid entries 3 and
			// 16, which depend on this button.
			tbFaltas.setEnabled(false);
		} else {
			tbEntradas.setEnabled(false);
			tbSaidas.setEnabled(false);
			tbMovimentar.setEnabled(false);
			tbPreparacao.setEnabled(false);
			tbDocEntrada.setEnabled(false);
			tbFaltas.setEnabled(false);
		}

		// Runs after the else branch above, which disabled document entry for every connector not
		// starting with 3bcsql, so sage gets that button back.
		if (LoginActivity.dbconnector.startsWith("sage")) {
			tbDocEntrada.setEnabled(true);
		}

 	
		// getData reads the enabled states set above, so it has to be built after them.
		gridView = (GridView) findViewById(R.id.gridView1);
		gridAdapter = new GridViewAdapter(this, R.layout.grid_menu_lay_peq,  getData());
		gridView.setAdapter(gridAdapter);

		// A long press opens the per-entity variant of entries 2 (picking by entity), 14, 23 and 24
		// (coddoc "-ENT-"; for 14 on connectors other than sage, the loading by customer).
		// Returning true consumes the press, so the short-click handler does not also run.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
											public boolean onItemLongClick(AdapterView<?> parent,
																		   View v, int position, long id) {
												// getPid gives the entry's menu id string; it is
												// trimmed before being compared with the ids that
												// getData assigned.
												Main_ImageItem mod = (Main_ImageItem) parent.getItemAtPosition(position);
												String mlabel = mod.getPid().trim();
												// Long press on entry 2 opens picking by entity for
												// every connector.
												if (mlabel.equals("2")) {
													Intent i = new Intent(getApplicationContext(), ArmazemPickingEntidadeActivity.class);
													i.putExtra(TAG_PID, "");
													startActivity(i);
												}
												// On long press, entry 24 acts only for 3bcsql and
												// 23 for sage and 3bcsql; entry 14 opens the entity
												// list for sage and the loading by customer otherwise.
												if (mlabel.equals("14")) {
													// Same guard as the short click: at least one of the
													// separation or satisfaction document origins must
													// be configured.
													if (docorisep.length() == 0 && docorisat.length() == 0) {
														AppStatus.Mensagem(ArmazemActivity.this,"Para usar esta opção deve definir as Series e Documentos a usar na Separação");
													} else {
														if (LoginActivity.dbconnector.startsWith("sage")) {
															Intent i = new Intent(getApplicationContext(), ArmazemDocCargaEntidadeActivity.class);
															i.putExtra("coddoc", "-ENT-");
															i.putExtra("tipomov", "Venda");
															startActivity(i);
														} else {
															Intent i = new Intent(getApplicationContext(), ArmazemDocCargaClienteActivity.class);
															startActivity(i);
														}
													}
												}
												if (mlabel.equals("23")) {
													if (docorisep.length() == 0 && docorisat.length() == 0) {
														AppStatus.Mensagem(ArmazemActivity.this,"Para usar esta opção deve definir as Series e Documentos a usar na Separação");
													} else {
														if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bcsql")) {
															Intent i = new Intent(getApplicationContext(), ArmazemDocCargaEntidadeActivity.class);
															i.putExtra("coddoc", "-ENT-");
															i.putExtra("tipomov", "Compra");
															startActivity(i);
														}
													}
												}
												if (mlabel.equals("24")) {
													if (docorisep.length() == 0 && docorisat.length() == 0) {
														AppStatus.Mensagem(ArmazemActivity.this,"Para usar esta opção deve definir as Series e Documentos a usar na Separação");
													} else {
														if (LoginActivity.dbconnector.startsWith("3bcsql")) {
															Intent i = new Intent(getApplicationContext(), ArmazemDocCargaEntidadeActivity.class);
															i.putExtra("coddoc", "-ENT-");
															i.putExtra("tipomov", "Venda");
															startActivity(i);
														}
													}
												}
												return true;
											}
										});

		// Dispatches a short click by the entry's pid string. Entries 2 to 8 replay the matching
		// button's click, so the server checks in those listeners also apply here.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
					View v, int position, long id) {
					Main_ImageItem mod = (Main_ImageItem) parent.getItemAtPosition(position);
					String mlabel = mod.getPid().trim();
					Log.d("PID", mlabel);
                    if (mlabel.equals("1")){ // Artigos
                        // With the new format, entry 1 opens the options screen in "artigo" mode
                        // instead of the product editor.
                        if (novoformato == 1) {
                            Intent i = new Intent(getApplicationContext(),ArmazemOptionsActivity.class);
                            i.putExtra("viewmode", "artigo");
                            startActivity(i);
                        } else {
                            tbProducts.performClick();
                        }
                    } else if(mlabel.equals("2")){ // Picking
						tbPicking.performClick();
                    } else if(mlabel.equals("3")){ // Faltas
                        tbFaltas.performClick();
                    } else if(mlabel.equals("4")) { // Entradas
                        tbEntradas.performClick();
                    } else if(mlabel.equals("5")) { // Saídas
                        tbSaidas.performClick();
                    } else if(mlabel.equals("6")) { // Movimentos
                        tbMovimentar.performClick();
                    } else if(mlabel.equals("7")) { // Lojas
                        tbPreparacao.performClick();
                    } else if(mlabel.equals("8")) { // Etiquetas
                        tbEtiquetas.performClick();
                    } else if(mlabel.equals("9")) { // Doc. Entrada
						// Entry 9 for sage needs both dbserie and dbapi to be non-blank. Other
						// connectors need dbserie unless the connector starts with "3bc":
						// "eticadata" with a blank serie gets the message, while "3bcsql" with a
						// blank serie proceeds.
						if (LoginActivity.dbconnector.startsWith("sage")) {
							if (LoginActivity.dbserie.trim().length() > 0 && LoginActivity.dbapi.trim().length() > 0) {
								tbDocEntrada.performClick();
							} else {
								try {
									AppStatus.Mensagem(ArmazemActivity.this, "Serie / Api URL não configurada nas configurações do DaldaDex.");
								} catch (NullPointerException nfe) {
									nfe.printStackTrace();
								}
							}
						} else {
							if (LoginActivity.dbserie.trim().length() <= 0 && !LoginActivity.dbconnector.startsWith("3bc")){
								try {
									AppStatus.Mensagem(ArmazemActivity.this,
											"Serie não configurada nas configurações do DaldaDex.");
								} catch (NullPointerException nfe) {
									nfe.printStackTrace();
								}
							} else {
								tbDocEntrada.performClick();
							}
						}
                    } else if(mlabel.equals("10")) { // Price Check
						Intent i = new Intent(getApplicationContext(),ArmazemPrecoActivity.class);
						i.putExtra(TAG_PID, "");
						startActivity(i);
                    } else if(mlabel.equals("11")) { // Criar Artigo
						Intent i = new Intent(getApplicationContext(),NewProductActivity.class);
						i.putExtra(TAG_PID, "");
						startActivity(i);
                    } else if(mlabel.equals("12")) { // Associa Fam
						Intent i = new Intent(getApplicationContext(), ArmazemAssociaFamActivity.class);
						i.putExtra(TAG_PID, "");
						startActivity(i);
                    } else if(mlabel.equals("13")) { // Documento Stock
                        // Only a connector starting with "x3bc" is checked for a serie. Sage needs
                        // both serie and API URL. Any other connector, 3bcsql included, opens the
                        // stock document screen directly.
                        if (LoginActivity.dbconnector.startsWith("x3bc")) {
                            if (LoginActivity.dbserie.trim().length() > 0) {
                                Intent i = new Intent(getApplicationContext(),ArmazemDocStocksActivity.class);
                                startActivity(i);
                            } else {
                                try {
                                    AppStatus.Mensagem(ArmazemActivity.this,
                                            "Serie não configurada nas configurações do DaldaDex.");
                                } catch (NullPointerException nfe) {
                                    nfe.printStackTrace();
                                }
                            }
                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                            if (LoginActivity.dbserie.trim().length() > 0 && LoginActivity.dbapi.trim().length() > 0 ){
                                Intent i = new Intent(getApplicationContext(),ArmazemDocStocksActivity.class);
                                startActivity(i);
                            } else {
								try {
									AppStatus.Mensagem(ArmazemActivity.this,
											"Serie / Api URL não configurada nas configurações do DaldaDex.");
								} catch (NullPointerException nfe) {
									nfe.printStackTrace();
								}
							}
                        } else {
                            Intent i = new Intent(getApplicationContext(), ArmazemDocStocksActivity.class);
                            startActivity(i);
                        }
                    } else if(mlabel.equals("14")) { // Sat Encomendas
                        // Entry 14 needs a configured separation or satisfaction origin; after
                        // that, the connector prefix decides the flow.
                        if (docorisep.length() == 0 && docorisat.length() == 0) {
                            AppStatus.Mensagem(ArmazemActivity.this, "Para usar esta opção deve definir as Series e Documentos a usar na Separação");
                        } else {
                        	if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								// For 3bcsql the user picks how to organise order satisfaction:
								// "Clientes" starts modo 1 and "Artigos / Clientes" starts modo 2,
								// both with caixa "0" and tipomov "V".
								new AlertDialog.Builder(ArmazemActivity.this)
										.setTitle("Como deseja?")
										.setMessage("Indique como organizar a Satisfação das Encomendas")
										.setPositiveButton("Clientes",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												Log.d("AlertDialog", "Positive");
												Intent i = new Intent(getApplicationContext(), ArmazemSatisfazEncActivity.class);
												i.putExtra("modo", "1");
												i.putExtra("caixa", "0");
												i.putExtra("tipomov", "V");
												startActivity(i);
											}
										})
										.setNegativeButton("Artigos / Clientes",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												Log.d("AlertDialog", "Negative");
												Intent i = new Intent(getApplicationContext(),
														ArmazemSatisfazEncActivity.class);
												i.putExtra("modo", "2");
												i.putExtra("caixa", "0");
												i.putExtra("tipomov", "V");
												startActivity(i);
											}
										})
										.setNeutralButton("Fornecedores", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												Log.d("AlertDialog", "Neutral");
												Intent i = new Intent(getApplicationContext(),
														ArmazemSatisfazEncActivity.class);
												i.putExtra("modo", "1");
												i.putExtra("caixa", "0");
												i.putExtra("tipomov", "C");
												AppStatus.Toast(ArmazemActivity.this,"Não disponivel de momento.");
											}
										})
										.show();
							} else {
                        		// Eticadata skips the choice and goes straight to satisfaction by
                        		// customer (modo 1).
                        		if (LoginActivity.dbconnector.startsWith("eticadata")) {
									Log.d("AlertDialog", "Positive");
									Intent i = new Intent(getApplicationContext(), ArmazemSatisfazEncActivity.class);
									i.putExtra("modo", "1");
									i.putExtra("caixa", "0");
									i.putExtra("tipomov", "V");
									startActivity(i);
								} else {
                        			// PHC opens separation by customer document.
                        			if (LoginActivity.dbconnector.startsWith("phc")) {
										Intent i = new Intent(getApplicationContext(), ArmazemDocSeparacaoClienteActivity.class);
										startActivity(i);
									} else {
                        				if (LoginActivity.dbconnector.startsWith("sage")) {
                        					// For this one taxpayer number, the user types or
                        					// scans an order code. removeScanchr is applied to the
                        					// text before it is trimmed and passed as coddoc for a
                        					// sales loading.
                        					if (LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
												final View dialogView = LayoutInflater.from(ArmazemActivity.this).inflate(R.layout.dialog_texto, null);
												final EditText text = (EditText) dialogView.findViewById(R.id.txt);
												AlertDialog alertDialog = new AlertDialog.Builder(ArmazemActivity.this)
														.setTitle("Indique a Encomenda").setView(dialogView).setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int whichButton) {
																EditText text = (EditText) dialogView.findViewById(R.id.txt);
																text.setText(AppStatus.removeScanchr(text.getText().toString()));
																Intent i = new Intent(getApplicationContext(), ArmazemDocCargaDocumentoActivity.class);
																i.putExtra("coddoc", text.getText().toString().trim());
																i.putExtra("tipomov", "Venda");
																startActivity(i);
															}
														}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int whichButton) {
															}
														}).show();
											} else {
												// Other sage companies are asked how many orders to
												// separate on a numeric pad, and the answer decides
												// between single-document loading and batch
												// satisfaction.
												final NumPadActivity numPadActivity = new NumPadActivity();
												numPadActivity.setAdditionalText("Nº Enc. a separar");
												numPadActivity.show(ArmazemActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
													@Override
													public String numPadInputValue(String texto) {
														// Dots are removed before parsing, so "1.2" is read
														// as 12. Blank or dots-only input starts nothing.
														// Whatever remains must be digits, otherwise
														// nothing is started.
														if (texto.trim().replace(".","").length()!=0) {
															try {
																numenc = Integer.parseInt(texto.trim().replace(".",""));
															} catch (NumberFormatException e) {
																return null;
															}
															// Example: "1" or "60" opens single-document loading
															// with an empty coddoc. "7" opens batch satisfaction
															// (modo 2). "0" and negative numbers also fall into
															// the batch branch.
															if (numenc == 1 || numenc > 50) {
																Intent i = new Intent(getApplicationContext(), ArmazemDocCargaDocumentoActivity.class);
																i.putExtra("coddoc", "");
																i.putExtra("tipomov", "Venda");
																startActivity(i);
															} else {
																// For this other taxpayer number, a second pad asks
																// for the first box number, and the untrimmed text
																// is passed as caixa. Blank input starts nothing.
																// With numenc 0 the check fails, so caixa stays "0".
																if (LoginActivity.empcontrib.equalsIgnoreCase("515268178") && numenc != 0) {
																	// Caixas
																	final NumPadActivity numPadActivity = new NumPadActivity();
																	numPadActivity.setAdditionalText("Indique o Nº da primeira Caixa?");
																	numPadActivity.show(ArmazemActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
																		@Override
																		public String numPadInputValue(String texto) {
																			if (texto.trim().length() != 0 ) {
																				Intent i = new Intent(getApplicationContext(), ArmazemSatisfazEncActivity.class);
																				i.putExtra("modo", "2");
																				i.putExtra("caixa", texto);
																				i.putExtra("tipomov", "V");
																				startActivity(i);
																			}
																			return null;
																		}

																		@Override
																		public String numPadCanceled() {
																			Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
																			return null;
																		}
																	});
																} else {
																	Intent i = new Intent(getApplicationContext(), ArmazemSatisfazEncActivity.class);
																	i.putExtra("modo", "2");
																	i.putExtra("caixa", "0");
																	i.putExtra("tipomov", "V");
																	startActivity(i);
																}
															}
														}
														return null;
													}

													@Override
													public String numPadCanceled() {
														Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
														return null;
													}
												});
											}
										}
									}
                        		}
                        }
                    }
                  } else if(mlabel.equals("15")){ // Familias Catalogo
                        // Entry 15 opens the family catalogue without any connector or module
                        // check.
                        Intent i = new Intent(getApplicationContext(), AllFamiliasCatalogActivity.class);
                        startActivity(i);

                    } else if(mlabel.equals("16")){ // Neccessidades
                    // Entry 16 is handled, but getData lists it only when shortages are enabled,
                    // which onCreate never does.
                    Intent i = new Intent(getApplicationContext(), ArmazemNecessidadesActivity.class);
                    startActivity(i);
                } else if(mlabel.equals("17")) { // Localizações em Stock
                    	Intent i = new Intent(getApplicationContext(),ArmazemLocalStkActivity.class);
						i.putExtra(TAG_PID, "");
						startActivity(i);

					} else if(mlabel.equals("18")) { // Carregar
                    	// Entry 18 is listed only for phc with a loading origin and Modulos index
                    	// 14 set to "1".
                    	Intent i = new Intent(getApplicationContext(),ArmazemDocCargaNovoClienteActivity.class);
						i.putExtra(TAG_PID, "");
						startActivity(i);
				} else if(mlabel.equals("19")) { // Inventário Diário
					// Daily inventory starts with empty pid and pidloj and an int tipoproduto of
					// 0.
					Intent i = new Intent(getApplicationContext(), ArmazemInventarioActivity.class);
					i.putExtra("pid", "");
					i.putExtra("pidloj", "");
					i.putExtra("tipoproduto", 0);
					startActivity(i);

				} else if(mlabel.equals("20")) { // Códigos de Barras
					Intent i = new Intent(getApplicationContext(), CodigosBarrasActivity.class);
					i.putExtra(TAG_PID, "");
					startActivity(i);

				} else if(mlabel.equals("21")) { // Separar Transferencia
						// Entry 21 opens transfer separation for sage and single-document sales
						// loading for phc; any other connector does nothing.
						if (LoginActivity.dbconnector.startsWith("sage")) {
							Intent i = new Intent(getApplicationContext(), ArmazemSeparaTransferenciaActivity.class);
							startActivity(i);
						} else {
							if (LoginActivity.dbconnector.startsWith("phc")) {
								Intent i = new Intent(getApplicationContext(), ArmazemDocCargaDocumentoActivity.class);
								i.putExtra("coddoc", "");
								i.putExtra("tipomov", "Venda");
								startActivity(i);
							}
						}

				} else if(mlabel.equals("22")) { // Caixas
					// Entry 22 opens the options screen in "caixas" mode. getData labels it "Mov.
					// Caixas" under sage and "Multi Arm." under 3bcsql.
					if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bcsql")) {
						Intent i = new Intent(getApplicationContext(), ArmazemOptionsActivity.class);
						i.putExtra("viewmode", "caixas");
						startActivity(i);
					}
				} else if(mlabel.equals("23")) { // Rec Enc For
					if (docorisep.length() == 0 && docorisat.length() == 0) {
						AppStatus.Mensagem(ArmazemActivity.this,"Para usar esta opção deve definir as Series e Documentos a usar na Separação");
					} else {
						// Entries 23 and 24 open the same document loading screen with an empty
						// coddoc. They differ only in tipomov: "Compra" for receiving supplier
						// orders, "Venda" for separating sales orders.
						Intent i = new Intent(getApplicationContext(), ArmazemDocCargaDocumentoActivity.class);
						i.putExtra("coddoc", "");
						i.putExtra("tipomov", "Compra");
						startActivity(i);
					}
				} else if(mlabel.equals("24")) { // Separa Enc. Off
					if (docorisep.length() == 0 && docorisat.length() == 0) {
						AppStatus.Mensagem(ArmazemActivity.this,"Para usar esta opção deve definir as Series e Documentos a usar na Separação");
					} else {
						Intent i = new Intent(getApplicationContext(), ArmazemDocCargaDocumentoActivity.class);
						i.putExtra("coddoc", "");
						i.putExtra("tipomov", "Venda");
						startActivity(i);
					}
				} else if(mlabel.equals("25")) { // Doc. Venda
					// Entry 25 shares its visibility rule with entry 9, since both follow the
					// document entry button.
					Intent i = new Intent(getApplicationContext(), ArmazemDocVendaActivity.class);
					startActivity(i);

				} else if(mlabel.equals("26")) { // Uni. Medidas
					// Entry 26 is listed only under a 3bcsql-prefixed connector while novoformato
					// is 0.
					Intent i = new Intent(getApplicationContext(), ArmazemArtigoUnidadesActivity.class);
					startActivity(i);

				}
			}

		});

	}

	@Override
	public void onResume() {
		// Calls SharedPref.getPref or SharedPref.savePref again each time the activity comes back
		// to the foreground, chosen by whether dbserver is empty at that moment.
		super.onResume();
		// Registo das Preferencias
		if (LoginActivity.dbserver.length() == 0) {
			SharedPref.getPref(this);
		} else {
			SharedPref.savePref(this);
		}
	}

	// Menu items for the gridview
	ArrayList<Main_ImageItem> getData() {

		// Builds the grid entries in display order. Each one pairs an icon and a label with the
		// pid string that the click handlers compare against. A pid may appear under more than one
		// label, so the handlers depend only on the pid.
		final ArrayList<Main_ImageItem> imageItems = new ArrayList<>();

		// Entries 15 and 1 both follow the products button, which onCreate never disables.
		if (tbProducts.isEnabled()) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_package_variant_closed);
			imageItems.add(new Main_ImageItem(bZoom, "Familias","15"));
		}

		if (tbProducts.isEnabled()) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_package_variant);
			imageItems.add(new Main_ImageItem(bZoom, "Artigo","1"));
		}


		if (tbPicking.isEnabled()) {
			Bitmap bPicking = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_codbar);
			imageItems.add(new Main_ImageItem(bPicking, "Pick Offline","2"));
		}

		// Labels need a sage or 3bc-prefixed connector and the old format.
		if (tbEtiquetas.isEnabled()) {
			if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc")) {
				if (novoformato == 0){
					Bitmap bEtiquetas = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_labels);
					imageItems.add(new Main_ImageItem(bEtiquetas, "Etiquetas","8"));
				}
			}
		}

		if (tbProducts.isEnabled()) {
			// Barcodes are listed only when cortam is exactly "N".
			if (LoginActivity.cortam.equals("N")) {
				if (novoformato == 0) {
					Bitmap bSqLite = BitmapFactory.decodeResource(getResources(), R.drawable.ic_barcode_scan);
					imageItems.add(new Main_ImageItem(bSqLite, "C. Barras","20"));
				}
			}
		}

		// Entries 11, 26 and 12 need a connector starting with "3bcsql" that is not exactly
		// "3bcsql", because an exact match sets novoformato to 1.
		if (!LoginActivity.paltprc.startsWith("0")) {
			if (LoginActivity.dbconnector.startsWith("3bcsql")) {
				if (novoformato == 0){
					Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_plus_box_outline);
					imageItems.add(new Main_ImageItem(bZoom, "Criar Artigo","11"));
				}
			}
		}

		if (LoginActivity.dbconnector.startsWith("3bcsql")) {
			if (novoformato == 0){
				Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_tools);
				imageItems.add(new Main_ImageItem(bZoom, "Uni. Medida","26"));
			}
		}

		if (!LoginActivity.paltprc.startsWith("0")) {
			if (LoginActivity.dbconnector.startsWith("3bcsql") ) {
				if (novoformato == 0){
					Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_new_event);
					imageItems.add(new Main_ImageItem(bZoom, "Ass. Familias","12"));
				}
			}
		}

		if (tbProducts.isEnabled()) {
			// When stkdisponivel starts with "1", pid 13 is listed as "Dossier Int" for phc and as
			// "Doc. Stock" for every other connector.
			if (LoginActivity.stkdisponivel.startsWith("1")) {
				Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_webpack);
				if (LoginActivity.dbconnector.startsWith("3bc")) {
					imageItems.add(new Main_ImageItem(bZoom, "Doc. Stock","13"));
				} else {
					if (LoginActivity.dbconnector.startsWith("phc")) {
						imageItems.add(new Main_ImageItem(bZoom, "Dossier Int","13"));
					} else {
						imageItems.add(new Main_ImageItem(bZoom, "Doc. Stock","13"));
					}
				}
			}
		}

		// Store orders follow the preparation button, which under 3bcsql depends on Modulos index
		// 9 and opcoes index 1, and is off for other connectors.
		if (tbPreparacao.isEnabled()) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_file_document_box_check_outline);
			imageItems.add(new Main_ImageItem(bZoom, "Ped. Lojas","7"));
		}

		// Entries 14 and 24 share one rule: a separation or satisfaction origin is configured, and
		// Modulos index 10 or index 13 is "1".
		if ((docorisep.length() > 0 || docorisat.length() > 0) && (LoginActivity.Modulos.substring(10, 11).equals("1") || LoginActivity.Modulos.substring(13, 14).equals("1"))) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_dolly);
			imageItems.add(new Main_ImageItem(bZoom, "Separa Enc.","14"));
		}

		if ((docorisep.length() > 0 || docorisat.length() > 0) && (LoginActivity.Modulos.substring(10, 11).equals("1") || LoginActivity.Modulos.substring(13, 14).equals("1") )) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_dolly);
			imageItems.add(new Main_ImageItem(bZoom, "Separa Enc. Off","24"));
		}

		// Shelf locations (pid 17) are listed only for sage.
		if (LoginActivity.dbconnector.startsWith("sage")) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_grid);
			imageItems.add(new Main_ImageItem(bZoom, "Prateleiras","17"));
		}

		// Loading (pid 18) needs all three: a loading origin, Modulos index 14 set to "1", and a
		// phc connector.
		if (docoricar.length() > 0 && LoginActivity.Modulos.substring(14, 15).equals("1") && LoginActivity.dbconnector.startsWith("phc")) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_forklift);
			imageItems.add(new Main_ImageItem(bZoom, "Carregar","18"));
		}

		// Pid 21 is labelled "Separa Trans." for sage and "Separa P.List." for phc. Both need
		// Modulos index 10 or 13 set to "1".
		if (LoginActivity.dbconnector.startsWith("sage")) {
			if ((LoginActivity.Modulos.substring(10, 11).equals("1") || LoginActivity.Modulos.substring(13, 14).equals("1") )) {
				if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("eticadata") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("sage")){
					Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_dolly);
					imageItems.add(new Main_ImageItem(bZoom, "Separa Trans.","21"));
				}
			}
		} else {
			if (LoginActivity.dbconnector.startsWith("phc")) {
				if ((LoginActivity.Modulos.substring(10, 11).equals("1") || LoginActivity.Modulos.substring(13, 14).equals("1") )) {
					Bitmap bZoom = BitmapFactory.decodeResource(getResources(),
							R.drawable.men_ic_dolly);
					imageItems.add(new Main_ImageItem(bZoom, "Separa P.List.", "21"));
				}
			}
		}

		// Under sage, pid 22 is listed as box movements with the same module rule.
		if (LoginActivity.dbconnector.startsWith("sage")) {
			if ((LoginActivity.Modulos.substring(10, 11).equals("1") || LoginActivity.Modulos.substring(13, 14).equals("1"))) {
				if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("eticadata") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("sage")) {
					Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_pontos);
					imageItems.add(new Main_ImageItem(bZoom, "Mov. Caixas","22"));
				}
			}
		}

		// Under 3bcsql, pid 22 is listed as multi-warehouse, and only while the move button stayed
		// enabled.
		if (LoginActivity.dbconnector.startsWith("3bcsql")) {
			if (tbMovimentar.isEnabled()) {
				if (LoginActivity.Modulos.substring(10, 11).equals("1") || LoginActivity.Modulos.substring(13, 14).equals("1")) {
					if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("eticadata") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("sage")) {
						Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_pontos);
						imageItems.add(new Main_ImageItem(bZoom, "Multi Arm.", "22"));
					}
				}
			}
		}

		// Supplier order receiving (pid 23) uses the same rule as entries 14 and 24.
		if ((docorisep.length() > 0 || docorisat.length() > 0) && (LoginActivity.Modulos.substring(10, 11).equals("1") || LoginActivity.Modulos.substring(13, 14).equals("1"))){
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_dolly);
			imageItems.add(new Main_ImageItem(bZoom, "Rec Enc For","23"));
		}

		// Price check needs a sage or 3bc-prefixed connector and the old format.
		if (tbProducts.isEnabled()) {
			if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc")) {
				if (novoformato == 0) {
					Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_paste);
					imageItems.add(new Main_ImageItem(bZoom, "Price Check", "10"));
				}
			}
		}

		if (tbFaltas.isEnabled()) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_linhas);
			imageItems.add(new Main_ImageItem(bZoom, "Faltas","3"));
		}

		// Purchase document (9) and sales document (25) both follow the document entry button,
		// which 3bcsql can enable through Modulos index 9 and sage always re-enables.
		if (tbDocEntrada.isEnabled()) {
			Bitmap bEtiquetas = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_file_document_box_plus_outline);
			imageItems.add(new Main_ImageItem(bEtiquetas, "Doc. Compra","9"));
		}

		if (tbFaltas.isEnabled()) {
			Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_linhas);
			imageItems.add(new Main_ImageItem(bZoom, "Necessidades","16"));
		}

		if (tbDocEntrada.isEnabled()) {
			Bitmap bEtiquetas = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_file_document_box_plus_outline);
			imageItems.add(new Main_ImageItem(bEtiquetas, "Doc. Venda","25"));
		}

		// Daily inventory is listed for any connector starting with "3bc", whatever the format.
		if (LoginActivity.dbconnector.startsWith("3bc")) {
				Bitmap bZoom = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_webpack);
				imageItems.add(new Main_ImageItem(bZoom, "Inv. Diario","19"));
		}
		return imageItems;

	}

	/**
	 * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
	 * state. It returns false when the service is missing, the list is null, or none is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_armazem, menu);
		// Inflates menu_armazem into the action bar menu; the chosen item is handled in
		// onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The toolbar up arrow closes this screen.
		case android.R.id.home:
			this.finish();
			return true;			
		// Download and upload only show a "Não Configurado" toast.
		case R.id.action_Download:
			Toast.makeText(getApplicationContext(), "Não Configurado",
					Toast.LENGTH_LONG).show();
			return true;
		case R.id.action_Upload:
			Toast.makeText(getApplicationContext(), "Não Configurado",
					Toast.LENGTH_LONG).show();
			return true;
		case R.id.action_Sync:

			// Starts SyncActivity with auto set to "syncparcial".
			Intent i = new Intent(getApplicationContext(), SyncActivity.class);
			i.putExtra("auto", "syncparcial");
			startActivity(i);

			return true;
		case R.id.action_Restore:
			// Clear Table Stock and Mov
			View dialogViewClear = LayoutInflater.from(this).inflate(
					R.layout.dialog_checkbox, null);

			// Clearing stock and picking data is guarded by a checkbox in a custom dialog view.
			chkLimpar = (CheckBox) dialogViewClear.findViewById(R.id.c1);
			chkLimpar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked == true) {
							checked = 1;
						} else {
							checked = 0;
						}

					}
				});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Limpar Movimentos de Stock e Picking no Terminal?");
			builder.setView(dialogViewClear);

			// Add action buttons
			builder.setPositiveButton("SIM",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
					
						}
					});
			builder.setNegativeButton("NÃO",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {													
						}
					});

			// The button listeners are replaced after show(), when AlertDialog has created its
			// buttons. That way a click does not dismiss the dialog by itself; each handler calls
			// dismiss explicitly.
			final AlertDialog dialog = builder.create();
			dialog.show();

			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a ticked checkbox clears data, running db.resetMov and then
					// db.resetStk. Pressing SIM without the tick shows "Operação Cancelada." and
					// still closes the dialog.
					if (chkLimpar.isChecked() == true) {
						db.resetMov();
						db.resetStk();

					} else {
						Toast.makeText(getApplicationContext(),
								"Operação Cancelada.", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();

				}
			});
			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// NÃO just closes the dialog and leaves the local data as it is.
					dialog.dismiss();
				}
			});

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void pullWakeLock() {
		// Keeps the screen on but dimmed. The lock is acquired with no timeout, and each call
		// replaces the field with a new lock.
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		// Releases whichever lock pullWakeLock stored last. Calling this before pullWakeLock
		// dereferences a null field.
		mWakeLock.release();
	}


}
