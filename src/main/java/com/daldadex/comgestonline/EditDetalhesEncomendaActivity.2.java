package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits the lines of one order. It picks the client and article, fills price and discount from
 * price lines or special prices, and adds, edits or deletes lines in the local database.
 */
public class EditDetalhesEncomendaActivity extends AppCompatActivity {
	/**
	 * These static fields are shared by every instance of this activity and keep their values
	 * between openings.
	 */
	public static int encnova = 1;
	public static String encser = "";
	public static String filial = "0";
	public static String maxlin = "0";
	public static String maxnum = "0";
	public static String pid;
	public static String pidcli = "";
	public static String priceline;
	public static String serie = "";
	public static EditText txtFiltro;
	public static EditText txtFiltroProduto;
	ArrayList<HashMap<String, String>> DetalhesEncomenda;
	String afactor;
	String aiva;
	String alinds1;
	String alinds2;
	String alindsc;
	String alintot;
	String anota;
	String apunit;
	String aqnt;
	String aref;
	Button btnBasev;
	ImageButton btnCliente;
	ImageButton btnFiltro;
	ImageButton btnFiltroProduto;
	Button btnFinalizar;
	Button btnInserelinha;
	Button btnIvav;
	Button btnMorada;
	ImageButton btnPrecos;
	ImageButton btnTamanhos;
	Button btnTotalv;
	ImageButton btnVendasProduto;
	Button btnVermais;
	ImageButton btnViewProducts;
	TextView d0;
	LinearLayout d00;
	TextView demb;
	LinearLayout e0;
	String estado;
	String estadoenc;
	LinearLayout layradio;
	ListView lvenc;
	ListView lvlinhas;
	TextView maxdsc;
	String namefam;
	TextView pfinal;
	String pidlin;
	HashMap<String, String> queryValues;
	HashMap<String, String> queryValuesn;
	RadioGroup radioGroup;
	Spinner spinner;
	Spinner spinnerart;
	Spinner spinnercli;
	String tenccodiva;
	String tencprcalt;
	String tencref;
	String tenctaxiva;
	EditText txtCusto;
	EditText txtDesconto;
	EditText txtIva;
	EditText txtNota;
	EditText txtPrc;
	EditText txtQnt;
	EditText txtRef;
	String pidart = "";
	String artcod = "";
	String unidade = "";
	String fulldesc = "";
	int consulta = 0;
	int bloqueiaprc = 0;
	int bloqueiadsc = 0;
	float qntemb = 1.0F;
	float qntcxa = 1.0F;
	float factor = 1.0F;
	String msg = "";
	String codigocliente = "";
	String nomecliente = "";
	String codigoartigo = "";
	String nomeartigo = "";
	String codigofamilia = "";
	String nomefamilia = "";
	/**
	 * Formats to at most three decimals with no grouping. The decimal separator follows the
	 * default locale, which is why results are passed through replace(",", ".") before they are
	 * parsed or stored.
	 */
	DecimalFormat df = new DecimalFormat("#####.###");
	boolean flagart = false;
	int limpalinha = 0;
	int cliente = 0;
	String nomedocumento = "Nota de Encomenda";
	String encds1 = "0";
	String encds2 = "0";
	String encds0 = "0";
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so it can be joined into
	 * SQL text. A null value becomes the text "null". Where the result is used with LIKE, % and _
	 * inside it still act as wildcards.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is read once and then locked, so the layout chosen here stays for the
		// life of the activity. Rotation 90 maps to landscape and any other landscape rotation to
		// reverse landscape, so the screen keeps the side the device is held on.
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) { // code for portrait mode
			setContentView(R.layout.edit_detalhe_documento);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else { // code for landscape mode
			final WindowManager windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

			if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}

		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.encomenda));
		setSupportActionBar(toolbar);

		getString(R.string.app_name).startsWith("3bc");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		spinner = (Spinner) findViewById(R.id.inputfamilias);
		spinnerart = (Spinner) findViewById(R.id.inputartigos);
		spinnercli = (Spinner) findViewById(R.id.inputclientes);
		btnVermais = (Button) findViewById(R.id.btnVermais);
		btnInserelinha = (Button) findViewById(R.id.btnInsereLinha);
		btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
		btnIvav = (Button) findViewById(R.id.btnIvav);
		btnBasev = (Button) findViewById(R.id.btnBasev);
		btnTotalv = (Button) findViewById(R.id.btnTotalv);

		txtQnt = (EditText) findViewById(R.id.inputqnt);
		txtPrc = (EditText) findViewById(R.id.inputprc);
		txtDesconto = (EditText) findViewById(R.id.inputdsc);
		txtNota = (EditText) findViewById(R.id.inputnota);
		txtRef = (EditText) findViewById(R.id.inputpid);
		maxdsc = (TextView) findViewById(R.id.maxdsc);
		pfinal = (TextView) findViewById(R.id.pfinal);

		btnTamanhos = (ImageButton) findViewById(R.id.btnTamanhos);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);

		btnCliente = (ImageButton) findViewById(R.id.btnCliente);
		btnViewProducts = (ImageButton) findViewById(R.id.btnFichaArtigo);
		btnFiltroProduto = (ImageButton) findViewById(R.id.btnFiltrarArtigo);
		txtFiltroProduto = (EditText) findViewById(R.id.inputFiltroArtigo);

		btnMorada = (Button) findViewById(R.id.btnMorada);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		layradio = (LinearLayout) findViewById(R.id.layradio1);

		lvlinhas = (ListView) findViewById(R.id.listlinhas);
		lvenc = (ListView) findViewById(R.id.listenc);

		lvlinhas.setFastScrollEnabled(true);
		lvenc.setFastScrollEnabled(true);

		d0 = (TextView) findViewById(R.id.d0);
		d00 = (LinearLayout) findViewById(R.id.d00);
		e0 = (LinearLayout) findViewById(R.id.e0);
		demb = (TextView) findViewById(R.id.demb);

		btnPrecos = (ImageButton) findViewById(R.id.btnPrecos);

		if (LoginActivity.paltprc.equals("1")) {
			Log.e("ALT1", "Posso alterar Preços");
		}

		if(orientation == Configuration.ORIENTATION_PORTRAIT) { // code for portrait mode
			btnVermais.setText(getString(R.string.btnVerMais_op2));
		} else {
			btnVermais.setText(getString(R.string.btnVerMais_op1));
		}

		TextView d;
		// Unit choices appear only when empinteiros starts with "1". Otherwise the radio group is
		// hidden and unidade stays empty.
		if (!LoginActivity.empinteiros.startsWith("1")) {
			layradio.setVisibility(View.GONE);
			unidade = "";
		} else {
			unidade = "Unidade";
		}
		d = (TextView) findViewById(R.id.d3);

		// The header shows whether prices are entered with VAT ("C/Iva") or without it ("S/Iva").
		// Every price branch below follows the same ivaencomenda test.
		if (LoginActivity.ivaencomenda.startsWith("S")){
			d.setText("C/Iva");
		}else {
			d.setText("S/Iva");
		}

		if (LoginActivity.dboffline.startsWith("1")) {
			btnFinalizar.setText("Catalogo");
		}

		if (LoginActivity.cortam.startsWith("S")){
			btnTamanhos.setVisibility(View.VISIBLE);
		}

		if (LoginActivity.empcontrib.equals("503490253")) {
			nomedocumento = "Pre-Encomenda";
		}


		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// checkedId is the RadioButton selected
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				if (checkedId == R.id.kilo) {
					unidade = "Kilo";
				} else if (checkedId == R.id.cxa) {
					unidade = "Caixa";
				} else if (checkedId == R.id.uni) {
					unidade = "Unidade";
				} else {
					unidade ="";
				}
			}});


		/*
			RECOLHE QNT
		 */
		txtQnt.setClickable(true);
		// The field is not focusable, so a tap fires the click listener and opens the numeric pad
		// instead of the soft keyboard. The keyboard is hidden first in case it is still showing.
		txtQnt.setFocusableInTouchMode(false);
		txtQnt.setFocusable(false);
		txtQnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
				NumPadActivity NP = new NumPadActivity();
				NP.setAdditionalText("Indique a Qnt! " + demb.getText().toString());
				NP.value = txtQnt.toString();
				NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
					@Override
					public String numPadInputValue(String inputValue) {
						String dcr_total = inputValue.toString();
						// Zero or negative quantities become "1". The input must parse as a
						// number, or parseFloat throws.
						if ( Float.parseFloat(dcr_total.toString().trim())>0 )
							txtQnt.setText(dcr_total);
						else txtQnt.setText("1");

						if (! txtDesconto.getText().toString().trim().contains("+")) {
							// The net unit price in pfinal is price minus price × discount / 100.
							// For example, 20 with 14.5 gives 17.1. Both fields must hold numbers,
							// because parseFloat throws on empty text.
							pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
						}
						return null;
					}

					@Override
					public String numPadCanceled() {
						AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
						return null;
					}

				});

			}

		});

		/*
			RECOLHE DESCONTO
		 */
		txtDesconto.setClickable(true);
		txtDesconto.setFocusableInTouchMode(false);
		txtDesconto.setFocusable(false);

		txtDesconto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The discount can be edited only when paltdsc is "1".
				if ( LoginActivity.paltdsc.equals("1") ) {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
					NumPadActivity NP = new NumPadActivity();
					NP.setAdditionalText("Indique o Desconto!");
					NP.value = txtDesconto.toString();
					NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.DISCOUNT, new NumPadActivity.numbPadInterface() {
						@Override
						public String numPadInputValue(String inputValue) {
							String dcr_total = inputValue.toString().trim();
							if (dcr_total.length() > 0 && !dcr_total.equalsIgnoreCase(".") && !dcr_total.equalsIgnoreCase("+")) {
								if (dcr_total.contains("+")) {
									// desconto composto "d1+d2": converte para um desconto único equivalente
									dcr_total = dcr_total.replace("++", "+").replace("++", "+").replace("++", "+");
									String[] mylist = dcr_total.split("\\+");
									encds1 = mylist[0];
									encds2 = mylist[1];
									// A compound discount "d1+d2" is folded into one equivalent
									// percentage, with each part applied to what the previous one
									// left. For "10+5": 100 - 0.90 × 95 = 14.5. The field shows
									// 14.5 and the parts stay in encds1 and encds2. Only the first
									// two parts are used.
									dcr_total = String.valueOf(df.format(100 - (100 - Float.parseFloat(encds1)) / 100 * ((100 - Float.parseFloat(encds2)) / 100 * 100))).replace(",", ".");
								} else {
									encds1 = dcr_total;
									encds2 = "0";
								}
								// Only a result above 0 and at most 100 is kept. Anything else,
								// including an empty, lone "." or lone "+" input, leaves the
								// discount at "0".
								if (Float.parseFloat(dcr_total.toString().trim()) > 0 && Float.parseFloat(dcr_total.toString().trim()) <= 100)
									txtDesconto.setText(dcr_total);
								else txtDesconto.setText("0");
							} else txtDesconto.setText("0");
							if (!txtDesconto.getText().toString().trim().contains("+")) {
								pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
							return null;
						}

					});
				} else {
					AppStatus.Mensagem(EditDetalhesEncomendaActivity.this , "Não tem permissão para editar este campo.");
				}
			}

		});

		/*
			RECOLHE PREÇO
		 */
		txtPrc.setClickable(true);
		txtPrc.setFocusableInTouchMode(false);
		txtPrc.setFocusable(false);
		txtPrc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( LoginActivity.paltprc.equals("1") || txtPrc.toString()=="0" ) {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
					NumPadActivity NP = new NumPadActivity();
					NP.setAdditionalText("Indique o P.Unit!");
					NP.value = txtPrc.toString();
					NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
						@Override
						public String numPadInputValue(String inputValue) {
							String dcr_total = inputValue.toString();
							// A price of zero or less is stored as "0", unlike quantity, which
							// falls back to "1".
							if ( Float.parseFloat(dcr_total.toString().trim())>0 )
								txtPrc.setText(dcr_total);
							else txtPrc.setText("0");
							if (! txtDesconto.getText().toString().trim().contains("+")) {
								pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
							return null;
						}

					});
				} else {
					AppStatus.Mensagem(EditDetalhesEncomendaActivity.this , "Não tem permissão para editar este campo.");
				}
			}

		});


		/*
		 *Recolhe morada nova
		 */
		btnMorada.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once pid holds an existing order number, the address can no longer be chosen.
				if ( pid.length()>0 ) {
					AppStatus.Mensagem(EditDetalhesEncomendaActivity.this , "Não pode mudar a morada.\nJá tem linhas carregadas.");
				} else {
					alertSingleChoiceItems();
				}
			}
		});


		/*
		 *Filtrar Clientes
		 */
		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				consulta = 1;
				Intent in = new Intent(getApplicationContext(), AllClientsActivity.class);
				in.putExtra("chama", "encomenda");
				startActivityForResult(in, 100);
			}
		});

		/*
			Pesquisa Automática
		 */
		if (LoginActivity.autosearch==1 && LoginActivity.dboffline.startsWith("1")){
			btnFiltroProduto.setVisibility(View.GONE);
			btnCliente.setVisibility(View.VISIBLE);
			txtFiltro.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Clients reload when the filter has three or more characters, is cleared, or
					// is numeric, and only while encnova is 1.
					if ((txtFiltro.length() > 2 || txtFiltro.length()==0 || isNumeric(txtFiltro.getText().toString().trim()) ) && encnova==1) {
						pidcli = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
						Log.e("Carrega Clientes","2");
						CarregaClientes();
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});

			txtFiltroProduto.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Articles reload from three characters on, or when the filter is cleared.
					// Shorter filters trigger nothing.
					if (txtFiltroProduto.length() > 2 || txtFiltroProduto.length() == 0) {
						pidart = ((EditText) findViewById(R.id.inputFiltroArtigo)).getText().toString();
						flagart = true;
						CarregaArtigos();
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});

		}


		/*
		 *Filtrar Produtos
		 */
		btnFiltroProduto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtFiltroProduto.length() > 0 ) {
					pidart = ((EditText) findViewById(R.id.inputFiltroArtigo)).getText().toString();
					flagart = true;

					if (LoginActivity.dboffline.startsWith("1")) CarregaArtigos();
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		});

		/*
		 * Ficha do cliente
		 */
		btnCliente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (codigocliente.length()>0 ) {
					consulta = 1;
					Intent in = new Intent(getApplicationContext(), EditClientActivity.class);
					in.putExtra("pid", codigocliente);
					startActivityForResult(in, 100);
				}
			}
		});


		/*
		 * Ficha do artigo
		 */
		btnViewProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (nomeartigo.length()>0 ) {
					consulta = 1;
					String pid = nomeartigo;
					String pid2 = codigoartigo;
					System.out.println(pid2);
					System.out.println(pid);
					// Starting view product screen
					Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
					in.putExtra("pid", pid2);
					in.putExtra("name", pid);
					in.putExtra("PIDENC", "X");
					startActivityForResult(in, 100);
				} else AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Escolha um produto primeiro.");
			}
		});

		/*
		 * Vendas por Produtos por Cliente
		 */
		btnVendasProduto = (ImageButton) findViewById(R.id.btnVendasProduto);
		btnVendasProduto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (codigoartigo.length()>0 && codigocliente.length()>0) {
					consulta = 1;
					String pid = codigoartigo;
					String pidc = codigocliente;
					Intent in = new Intent(getApplicationContext(), VendasProductporClienteActivity.class);
					in.putExtra("pid", pidc);
					in.putExtra("pidart", pid);
					startActivityForResult(in, 100);
				}
			}
		});

		/*
		 * Cores e Tamanhos
		 */
		btnTamanhos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (codigoartigo.length()>0 && codigocliente.length()>0 && codigofamilia.length()>0 && !estadoenc.equals("0")) {
					consulta = 1;
					pidcli = codigocliente.toString();
					Intent in = new Intent(getApplicationContext(), AllProductsCorTamActivity.class);
					in.putExtra("artcod", artcod);
					in.putExtra("famcod", codigofamilia);
					in.putExtra("pidcli", codigocliente);
					in.putExtra("pidart", codigoartigo);
					in.putExtra("artdcr", nomeartigo);
					in.putExtra("clinom", nomecliente);
					in.putExtra("clicod", codigocliente);
					in.putExtra("artven", txtPrc.getText().toString().trim());
					in.putExtra("artiva", txtIva.getText().toString().trim());
					in.putExtra("artivacod", tenccodiva);
					in.putExtra("artcst", txtCusto.getText().toString().trim());
					in.putExtra("artdsc", txtDesconto.getText().toString().trim());
					in.putExtra("tabela", "tabenc");
					in.putExtra("pid", pid);
					startActivityForResult(in, 100);
				}
			}
		});

		/*
		 * Preços
		 */
		btnPrecos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				consulta = 1;
				Intent in = new Intent(getApplicationContext(), PrecosActivity.class);
				in.putExtra("pid", codigoartigo);
				in.putExtra("dcr", nomeartigo);
				startActivity(in);
			}
		});

		/*
		 * Mostrar Doc
		 */
		btnVermais.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button text acts as the state. op1 closes the screen, while op2 and op3
				// switch back and forth between the lines list and the document list.
				if (btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op1))) {
					finish();
				} else if (btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op2))) {
					d00.setVisibility(View.GONE);
					lvlinhas.setVisibility(View.GONE);
					d0.setVisibility(View.VISIBLE);
					e0.setVisibility(View.VISIBLE);
					lvenc.setVisibility(View.VISIBLE);
					btnVermais.setText( getString(R.string.btnVerMais_op3) );
				} else if (btnVermais.getText().toString().equals(getString(R.string.btnVerMais_op3))) {
					d0.setVisibility(View.GONE);
					e0.setVisibility(View.GONE);
					lvenc.setVisibility(View.GONE);
					d00.setVisibility(View.VISIBLE);
					lvlinhas.setVisibility(View.VISIBLE);
					btnVermais.setText( getString(R.string.btnVerMais_op2) );
				}
			}
		});


		/*
		 * Finalizar
		 */
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				consulta = 0;
				// In offline mode this button opens the catalog for the chosen client and family
				// instead of finalising. It does so only for an editable order with a client
				// chosen.
				if (LoginActivity.dboffline.startsWith("1")) {
					if (codigocliente.length()>0 && codigofamilia.length() >= 0 && !estadoenc.equals("0")) {
						Intent in = new Intent(getApplicationContext(), AllProductsCatalogActivity.class);
						in.putExtra("pidfam", codigofamilia);
						in.putExtra("namefam", nomefamilia);
						in.putExtra("pidcli", codigocliente);
						in.putExtra("namecli", nomecliente);
						in.putExtra("pid", pid);
						in.putExtra("tabela", "tabenc");
						startActivityForResult(in, 100);
					} else AppStatus.Mensagem( getApplicationContext() , "Esta Encomenda não pode ser alterada.") ;
				} else {
					new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
							.setTitle("Finalizar?")
							.setMessage("Deseja Finalizar a Encomenda?")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (LoginActivity.dboffline.startsWith("1")) {
										DatabaseHandler.myquery = LoginActivity.dbprofile;
										db.updateestadoEnc("9", pid);
										AppStatus.Mensagem( getApplicationContext() , "Documento será novamente sincronizado no proximo envio.") ;
									}
								}
							})
							.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// do nothing
								}
							})
							.show();
				}
			}
		});

		/*
		 * Inserir linha
		 */
		btnInserelinha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty discount and limit values are set to "0" first, because the comparison
				// below parses both. A maxdsc of "0" means no limit is checked.
				if ( txtDesconto.getText().toString().length() == 0 ) { txtDesconto.setText("0"); }
				if ( maxdsc.getText().toString().length() == 0 ) { maxdsc.setText("0"); }

				// Articles whose code starts with "*" or "DIVERSOS" let the user type a new
				// description. An empty answer keeps the current name.
				if ( nomeartigo.length()>0 && (codigoartigo.startsWith("*") || codigoartigo.startsWith("DIVERSOS"))) {

					final View yourCustomView = LayoutInflater.from(EditDetalhesEncomendaActivity.this).inflate(R.layout.dialog_obs, null);
					EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
					obs.setHint("descrição");

					AlertDialog builder =
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Indique novo descritivo caso seja de interesse!")
									.setView(yourCustomView)
									.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
											if ( obs.getText().toString().trim().length()>0 ) {
												nomeartigo = obs.getText().toString().trim();
												lancalinha();
											} else {
												lancalinha();
											}
										}
									})
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
				} else {

					String tes = txtDesconto.getText().toString();
					String tes2 = maxdsc.getText().toString();

					// A discount above a non-zero limit needs confirmation before the line is
					// added.
					if (Float.parseFloat(maxdsc.getText().toString())!=0 && (Float.parseFloat(txtDesconto.getText().toString()) > Float.parseFloat(maxdsc.getText().toString()))) {

						AlertDialog builder =
								new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
										.setTitle("Atenção? - "  + maxdsc.getText().toString())
										.setMessage("O Desconto é superior ao permitido, deseja continuar?")
										.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												lancalinha();
											}
										})
										.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// do nothing
											}
										})
										.show();
					} else {
						lancalinha();
					}
				}

			}
		});

		/*
		 * Alterar descritivo e inserir linha
		 */
		btnInserelinha.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if ( txtDesconto.getText().toString().length() == 0 ) { txtDesconto.setText("0"); }
				if ( maxdsc.getText().toString().length() == 0 ) { maxdsc.setText("0"); }

				if ( nomeartigo.length()>0 && (codigoartigo.startsWith("*") || codigoartigo.startsWith("DIVERSOS"))) {

					final View yourCustomView = LayoutInflater.from(EditDetalhesEncomendaActivity.this).inflate(R.layout.dialog_obs, null);
					EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
					obs.setHint("descrição");

					AlertDialog builder =
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Indique novo descritivo caso seja de interesse ou faça OK para continuar!")
									.setView(yourCustomView)
									.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											EditText obs = (EditText) yourCustomView.findViewById(R.id.obs);
											if ( obs.getText().toString().trim().length()>0 ) {
												nomeartigo = obs.getText().toString().trim();
												lancalinha();
											} else {
												lancalinha();
											}
										}
									})
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
				} else {
					AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Não pode alterar descrição neste artigo.");
				}
				// Returning true consumes the long press, so the normal click handler does not
				// also insert a line.
				return true;
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (LoginActivity.dboffline.startsWith("1")) {
					CarregaArtigos();
					txtQnt.setText("1");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d("Artigo Spinner: ",spinnerart.getSelectedItem().toString());
				Log.d("Artigo COD: ",codigoartigo);
				Log.d("Artigo NOME: ",nomeartigo);

				// The discount, its split parts and the lock flags are reset before the lookup, so
				// nothing carries over from the previous article.
				txtDesconto.setText("0");
				encds1 = "0";
				encds2 = "0";
				bloqueiaprc = 0;
				bloqueiadsc = 0;


				if (LoginActivity.dboffline.startsWith("1")) {

					// Reads the client's price line (cliprice) into priceline. If no active client
					// row is found, priceline keeps whatever value the static field already held.
					DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE " + quote(codigocliente) + " and dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and CAST(tabcli.inativo as REAL)=0 ";

					HashMap<String, String> clidetails = db.getClientDetails();

					if (clidetails.size() != 0) {
						try {
							priceline = ((String) clidetails.get("cliprice")).trim();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					DatabaseHandler.myquery = "SELECT * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin=" + quote(LoginActivity.dbprice) +" " +
							"WHERE tabart.dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and pidart LIKE " + quote(codigoartigo) + " ";
					// The inner query joins only price-line entries with ppccli 0, the default
					// price line and a date window that contains today. It orders them by
					// ascending price and groups by article, so one row per article comes back.
					// MainScreenActivity.filtroartigo is appended as extra conditions.
					DatabaseHandler.myquery = "select * from (SELECT * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin=" + quote(LoginActivity.dbprice) +" " +
							"and DATE('now')>=ppcdti and DATE('now')<=ppcdtf WHERE tabart.dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and pidart LIKE " + quote(codigoartigo) + " " + MainScreenActivity.filtroartigo + " order by ppcven asc) group by pidart ";

					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> artdetails = db.getProductDetails();

					DatabaseHandler.myquery  = "SELECT  * FROM tabppc WHERE ppcref LIKE " + quote(codigoartigo) + " and ppccli LIKE " + quote(codigocliente) + " and dbprofile LIKE " + quote(LoginActivity.dbprofile) +" ";
					// Takes the single lowest-priced special price for this article. It is either
					// one set for this client, or one for the client's price line that is valid
					// today.
					DatabaseHandler.myquery  = "SELECT  * FROM tabppc WHERE ppcref LIKE " + quote(codigoartigo) + " and (ppccli like " + quote(codigocliente) +" or (ppccli=0 and ppclin="+ quote(priceline) +" and DATE('now')>=ppcdti and DATE('now')<=ppcdtf)) and dbprofile LIKE " + quote(LoginActivity.dbprofile) +" order by ppcven asc limit 1";
					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> ppcdetails = db.getPpcDetails();



					if (artdetails.size() != 0) {
					System.out.println("preço de artigo");

						txtPrc = (EditText) findViewById(R.id.inputprc);
						txtIva = (EditText) findViewById(R.id.inputiva);
						txtCusto = (EditText) findViewById(R.id.inputcst);
						txtDesconto = (EditText) findViewById(R.id.inputdsc);
						demb = (TextView) findViewById(R.id.demb);
						maxdsc = (TextView) findViewById(R.id.maxdsc);

						try {
							msg = (String) artdetails.get("artmsg");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						maxdsc.setText("0");
						try {
							if (((String) artdetails.get("maxdsc")).trim().length()!=0) {
								maxdsc.setText((String) artdetails.get("maxdsc"));
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						demb.setText("");
						qntemb = (float) 1.0; qntcxa = (float) 1.0;

						// For the sage connector the unit comes from univnd. The factor is taken
						// only when the alternative unit differs from the base unit and is also
						// the sales unit; otherwise factor stays 1.
						if ( LoginActivity.dbconnector.startsWith("sage") ) {
							unidade = "UNI";
							factor = (float) 1.0;
							unidade = ((String) artdetails.get("univnd")).toString().trim();
							if (! ((String) artdetails.get("artuni")).toString().trim().equalsIgnoreCase(((String) artdetails.get("unialt")).toString().trim())) {
								if (((String) artdetails.get("univnd")).toString().trim().equalsIgnoreCase(((String) artdetails.get("unialt")).toString().trim())) {
									if (((String) artdetails.get("factor")).length()!=0) {
										factor = Float.parseFloat((String) artdetails.get("factor"));
									}
								}
							}
						}

						// Builds the packaging hint shown beside the quantity, such as " (6 #
						// 24)". qntemb changes only when artemb is numeric.
						try {
							if (((String) artdetails.get("artemb")).toString().trim().length()!=0) {
								demb.setText(demb.getText() + " (" + (String) artdetails.get("artemb"));
								if (AppStatus.isNumeric((String) artdetails.get("artemb"))) {
									qntemb = Float.parseFloat((String) artdetails.get("artemb"));
								}
							}
							if (((String) artdetails.get("artcxa")).toString().trim().length()!=0) {
								demb.setText(demb.getText() + " # " + (String) artdetails.get("artcxa"));
								if (AppStatus.isNumeric((String) artdetails.get("qntcxa"))) {
									qntcxa = Float.parseFloat((String) artdetails.get("artcxa"));
								}
							}
							demb.setText(demb.getText().toString().replaceAll(".00","") + ")");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						try {
							txtRef.setText((String) artdetails.get("pidart"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							artcod = (String) artdetails.get("artcod");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						// A special price, when found, supplies both price and discount. Otherwise
						// the article's own price lines are used below.
						if (ppcdetails.size() != 0) {
							System.out.println("tem preço de cliente");
							System.out.println("PPC " + (String) ppcdetails.get("ppcref"));
							txtDesconto.setText("0");
							try {
								if (LoginActivity.ivaencomenda.startsWith("S")) {
									txtPrc.setText( (String) ppcdetails.get("ppcven") );
								} else {
									txtPrc.setText( (String) ppcdetails.get("ppcsiva") );
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							try {
								txtDesconto.setText( (String) ppcdetails.get("ppcdsc") );
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							// The background colour marks the price source: red when the special
							// price is below cost, orange for a price-line price, and light blue
							// for a client-specific one. In the orange and blue cases, price and
							// discount are locked unless the user may change both.
							if ( Float.parseFloat((String)ppcdetails.get("ppcven")) < Float.parseFloat((String)artdetails.get("artcst")) ) {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.vermelho));
							} else if ( ((String)ppcdetails.get("ppccli")).equalsIgnoreCase("0") ) {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.laranjaclaro));
								if ( LoginActivity.paltprc.equals("0") || LoginActivity.paltdsc.equals("0")) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
							} else {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.azulbebe));
								if ( LoginActivity.paltprc.equals("0") || LoginActivity.paltdsc.equals("0") ) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
							}
							// A special discount above zero also locks both fields unless the user
							// may change both discounts and prices.
							if ( Float.parseFloat((String)ppcdetails.get("ppcdsc")) > 0 ) {
								txtDesconto.setBackgroundColor(getResources().getColor(R.color.azulbebe));
								if ( LoginActivity.paltdsc.equals("0")) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
								if ( LoginActivity.paltprc.equals("0") || LoginActivity.paltdsc.equals("0") ) {
									bloqueiaprc = 1;
									bloqueiadsc = 1;
								}
							}
							Log.d("Verifica Preço:",String.valueOf(Float.parseFloat((String)ppcdetails.get("ppcven")) < Float.parseFloat((String)artdetails.get("artcst"))));
						} else {
							System.out.println("ART "+ (String)artdetails.get("pidart") + " PRCLIN "+(String)clidetails.get("cliprice") + " PRC1 "+(String)artdetails.get("artprc1civa"));
							try {
								txtPrc.setText("0");
								if (LoginActivity.ivaencomenda.startsWith("S")) {
									// priceline selects one of the fifteen article price columns
									// and the matching discount. VAT-inclusive columns are used
									// when ivaencomenda starts with "S", net ones otherwise. A
									// value outside 1 to 15 leaves the price at "0", which the
									// fallback below replaces.
									if (Float.parseFloat(priceline.toString()) == 1) {
										txtPrc.setText((String) artdetails.get("artprc1civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc1") );
									} else if (Float.parseFloat(priceline.toString()) == 2) {
										txtPrc.setText((String) artdetails.get("artprc2civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc2") );
									} else if (Float.parseFloat(priceline.toString()) == 3) {
										txtPrc.setText((String) artdetails.get("artprc3civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc3") );
									} else if (Float.parseFloat(priceline.toString()) == 4) {
										txtPrc.setText((String) artdetails.get("artprc4civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc4") );
									} else if (Float.parseFloat(priceline.toString()) == 5) {
										txtPrc.setText((String) artdetails.get("artprc5civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc5") );
									} else if (Float.parseFloat(priceline.toString()) == 6) {
										txtPrc.setText((String) artdetails.get("artprc6civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc6") );
									} else if (Float.parseFloat(priceline.toString()) == 7) {
										txtPrc.setText((String) artdetails.get("artprc7civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc7") );
									} else if (Float.parseFloat(priceline.toString()) == 8) {
										txtPrc.setText((String) artdetails.get("artprc8civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc8") );
									} else if (Float.parseFloat(priceline.toString()) == 9) {
										txtPrc.setText((String) artdetails.get("artprc9civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc9") );
									} else if (Float.parseFloat(priceline.toString()) == 10) {
										txtPrc.setText((String) artdetails.get("artprc10civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc10") );
									} else if (Float.parseFloat(priceline.toString()) == 11) {
										txtPrc.setText((String) artdetails.get("artprc11civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc11") );
									} else if (Float.parseFloat(priceline.toString()) == 12) {
										txtPrc.setText((String) artdetails.get("artprc12civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc12") );
									} else if (Float.parseFloat(priceline.toString()) == 13) {
										txtPrc.setText((String) artdetails.get("artprc13civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc13") );
									} else if (Float.parseFloat(priceline.toString()) == 14) {
										txtPrc.setText((String) artdetails.get("artprc14civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc14") );
									} else if (Float.parseFloat(priceline.toString()) == 15) {
										txtPrc.setText((String) artdetails.get("artprc15civa"));
										txtDesconto.setText( (String) artdetails.get("artdsc15") );
									}
									if (Float.parseFloat(priceline.toString()) == 0 || Float.parseFloat(txtPrc.getText().toString()) == 0) {
										txtPrc.setText((String) artdetails.get("artven"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									} else {
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}
								} else {
									if (Float.parseFloat(priceline.toString()) == 1) {
										txtPrc.setText((String) artdetails.get("artprc1siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc1") );
									} else if (Float.parseFloat(priceline.toString()) == 2) {
										txtPrc.setText((String) artdetails.get("artprc2siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc2") );
									} else if (Float.parseFloat(priceline.toString()) == 3) {
										txtPrc.setText((String) artdetails.get("artprc3siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc3") );
									} else if (Float.parseFloat(priceline.toString()) == 4) {
										txtPrc.setText((String) artdetails.get("artprc4siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc4") );
									} else if (Float.parseFloat(priceline.toString()) == 5) {
										txtPrc.setText((String) artdetails.get("artprc5siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc5") );
									} else if (Float.parseFloat(priceline.toString()) == 6) {
										txtPrc.setText((String) artdetails.get("artprc6siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc6") );
									} else if (Float.parseFloat(priceline.toString()) == 7) {
										txtPrc.setText((String) artdetails.get("artprc7siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc7") );
									} else if (Float.parseFloat(priceline.toString()) == 8) {
										txtPrc.setText((String) artdetails.get("artprc8siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc8") );
									} else if (Float.parseFloat(priceline.toString()) == 9) {
										txtPrc.setText((String) artdetails.get("artprc9siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc9") );
									} else if (Float.parseFloat(priceline.toString()) == 10) {
										txtPrc.setText((String) artdetails.get("artprc10siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc10") );
									} else if (Float.parseFloat(priceline.toString()) == 11) {
										txtPrc.setText((String) artdetails.get("artprc11siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc11") );
									} else if (Float.parseFloat(priceline.toString()) == 12) {
										txtPrc.setText((String) artdetails.get("artprc12siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc12") );
									} else if (Float.parseFloat(priceline.toString()) == 13) {
										txtPrc.setText((String) artdetails.get("artprc13siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc13") );
									} else if (Float.parseFloat(priceline.toString()) == 14) {
										txtPrc.setText((String) artdetails.get("artprc14siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc14") );
									} else if (Float.parseFloat(priceline.toString()) == 15) {
										txtPrc.setText((String) artdetails.get("artprc15siva"));
										txtDesconto.setText( (String) artdetails.get("artdsc15") );
									}
									if (Float.parseFloat(priceline.toString()) == 0 || Float.parseFloat(txtPrc.getText().toString()) == 0) {
										txtPrc.setText((String) artdetails.get("artsiva"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									} else {
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}
								}
								// The client's discount wins when it is positive and higher than
								// the article's. Otherwise, if the client is on the default price
								// line and the article's discount is higher, the article discount
								// applies. In any other case the discount from the price line
								// stays.
								if ( Float.parseFloat((String)clidetails.get("clidsc")) > 0 && Float.parseFloat((String)clidetails.get("clidsc"))  > Float.parseFloat((String)artdetails.get("artdsc"))) {
									txtDesconto.setText( (String) clidetails.get("clidsc") );
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.amarelo));
								} else if (Float.parseFloat(priceline.toString()) == Float.parseFloat(LoginActivity.dbprice.toString()) && Float.parseFloat((String) artdetails.get("artdsc")) > Float.parseFloat((String) clidetails.get("clidsc"))) {
									txtDesconto.setText( (String) artdetails.get("artdsc") );
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.prata));
								}
								if (! txtDesconto.getText().toString().trim().contains("+")) {
									pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
						try {
							txtCusto.setText((String) artdetails.get("artcst"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							txtIva.setText((String) artdetails.get("artivatax"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							tencref = null; tenctaxiva = null; tenccodiva = null;
							tencref = (String) artdetails.get("pidart");
							tenctaxiva = (String) artdetails.get("artivatax");
							tenccodiva = (String) artdetails.get("artiva");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						LoginActivity.ivaencomenda.startsWith("S");
					}
				}

				String cDesconto = txtDesconto.toString();
				String cPrc = txtPrc.toString();
				if (cDesconto.trim().length() == 0) { txtDesconto.setText("0"); }
				// After a product filter, choosing an article beyond the first two entries sends a
				// synthetic tap (down then up) to the quantity field, which opens the numeric pad
				// at once.
				if (flagart) {
					if ( spinnerart.getSelectedItemPosition() > 1 ) {
						txtQnt.requestFocus();
						MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
						txtQnt.dispatchTouchEvent(event);
						event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
						txtQnt.dispatchTouchEvent(event);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do nothing, just another required interface callback
			}
		});

		spinnercli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner sp = (Spinner) findViewById(R.id.inputclientes);
				Log.d("Cliente Spinner: ",sp.getSelectedItem().toString());
				Log.d("Cliente COD: ",codigocliente);
				Log.d("Cliente NOME: ",nomecliente);
				// For a new order, the delivery address choice resets to "0" whenever the client
				// changes.
				if (pid.length()==0) {
					filial="0";
					btnMorada.setText(filial);
				}
				CarregaLinhasAnteriores();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do nothing, just another required interface callback
			}

		});

		/**
		 * Get product id from previous activity
		 * */
		Intent in = getIntent();

		// Get product id

		pid = in.getStringExtra("pid");
		pidcli = in.getStringExtra("pidcli");
		// pid, serie and estadoenc are used below without null checks, so the caller has to supply
		// them.
		serie = in.getStringExtra("serie");
		encser = in.getStringExtra("encser");
		estadoenc = in.getStringExtra("estadoenc");

		if (in.hasExtra("cliente")) {
			cliente = in.getIntExtra("cliente", 0);
		}

		System.out.println(pid);
		System.out.println(pidcli);
		System.out.println("Encomenda");
		if ( LoginActivity.dbconnector.startsWith("3bc") ) {
			// With the 3bc connector the series must start with the first four characters of
			// dbserie followed by the seller number padded to two digits. For example, "ABCD" and
			// seller 7 give "ABCD07". Any other series opens the order read-only. dbserie needs at
			// least four characters and dbvendedor must be numeric, or this line throws.
			if ( !serie.startsWith(LoginActivity.dbserie.substring(0,4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor) ))) {
				estadoenc = "0";
			}
		} else {
			if ( !serie.startsWith(LoginActivity.dbserie)) {
				estadoenc = "0";
			}
		}

		// An existing order keeps its client, so the client filter is disabled and hidden.
		if (pid.length()>0){
			btnFiltro.setEnabled(false);
			txtFiltro.setEnabled(false);
			btnFiltro.setVisibility(View.GONE);
			txtFiltro.setVisibility(View.GONE);
		}

		// A read-only order cannot insert lines or be finalised.
		if ( estadoenc.equals("0") ) {
			btnInserelinha.setEnabled(false);
			btnFinalizar.setEnabled(false);
		}


		DetalhesEncomenda = new ArrayList<HashMap<String, String>>();


		if (LoginActivity.dboffline.startsWith("1")) {
			// unidades is the stored quantity divided by the factor. For example, encqnt 36 with
			// factor 12 gives 3 sales units.
			DatabaseHandler.myquery = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM tabenc ";
			DatabaseHandler.myquery += "WHERE dbprofile LIKE " + quote(LoginActivity.dbprofile) + " and encnum LIKE " + quote(pid) + " and serie = " + quote(serie) + " and encser = " + quote(encser) + " ";

			Log.e("Query Linhas Init : ", DatabaseHandler.myquery);

			ArrayList<HashMap<String, String>> detalhes = db.getEncomendasDetails(1);
			// updating listview
			if (detalhes.size() != 0) {

				// Both adapters bind the same view ids; only the price and total columns differ.
				// The VAT-inclusive price and total are shown when ivaencomenda starts with "S",
				// the net price and base otherwise.
				if (LoginActivity.ivaencomenda.startsWith("S")){

					ListAdapter2Cor adapter = new ListAdapter2Cor(
							this, detalhes,
							R.layout.list_detalhe_documentos, new String[] { "encnum",
							"enclin", "encref", "encnome", "encqnt", "encpciva",
							"encdesc", "enctotal", "encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades" }, new int[] {  R.id.pid,R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,
							R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades });
					// updating listview
					lvlinhas.setAdapter(adapter);
				} else {

					ListAdapter2Cor adapter = new ListAdapter2Cor(
							this, detalhes,
							R.layout.list_detalhe_documentos, new String[] { "encnum",
							"enclin", "encref", "encnome", "encqnt", "encpsiva",
							"encdesc", "encbase", "encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[] {  R.id.pid,R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,
							R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades});
					// updating listview
					lvlinhas.setAdapter(adapter);
				}
			}
			Log.e("Carrega Clientes","3");
			CarregaClientes();
		}

		lvenc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,int position, long id) {
				// getting values from selected ListItem
				String pid = ((TextView) arg1.findViewById(R.id.ref)).getText().toString();
				// Fills the article filter with "##" plus the reference. When the auto-search
				// watcher is attached, this change reloads the articles.
				txtFiltroProduto.setText("##" + pid);
				new NumPadActivity().show(EditDetalhesEncomendaActivity.this, "Insira a Quantidade", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
					@Override
					public String numPadInputValue(String inputValue) {
						txtQnt.setText(inputValue.toString());
						txtFiltroProduto.clearFocus();
						txtNota.requestFocus();
						return null;
					}
					@Override
					public String numPadCanceled() {
						AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
						return null;
					}
				});
			}
		});


		// On long-pressing a ListItem
		lvlinhas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,int position, long id) {
				// getting values from selected ListItem
				String pid = ((TextView) arg1.findViewById(R.id.ref)).getText().toString();
				nomeartigo = ((TextView) arg1.findViewById(R.id.dcr)).getText().toString();
				// Starting view product screen
				Intent in = new Intent(getApplicationContext(),EditProductActivity.class);
				in.putExtra("pid", pid);
				in.putExtra("name", nomeartigo);
				in.putExtra("PIDENC", "X");
				startActivityForResult(in, 100);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		// On selecting single ListItem
		lvlinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,int position, long id) {
				// getting values from selected ListItem
				pidlin = ((TextView) arg1.findViewById(R.id.pidlin)).getText().toString();
				nomeartigo = ((TextView) arg1.findViewById(R.id.dcr)).getText().toString();
				aqnt = ((TextView) arg1.findViewById(R.id.qnt)).getText().toString();
				apunit = ((TextView) arg1.findViewById(R.id.punit)).getText().toString();
				alindsc = ((TextView) arg1.findViewById(R.id.lindsc)).getText().toString();
				alinds1 = ((TextView) arg1.findViewById(R.id.linds1)).getText().toString();
				alinds2 = ((TextView) arg1.findViewById(R.id.linds2)).getText().toString();
				alintot = ((TextView) arg1.findViewById(R.id.lintot)).getText().toString();
				aiva = ((TextView) arg1.findViewById(R.id.iva)).getText().toString();
				anota = ((TextView) arg1.findViewById(R.id.encobs)).getText().toString();
				aref = ((TextView) arg1.findViewById(R.id.ref)).getText().toString();
				afactor  = ((TextView) arg1.findViewById(R.id.factor)).getText().toString();
				String astatus = ((TextView) arg1.findViewById(R.id.estado)).getText().toString();
				// A line can be changed only when offline with a state starting "9", or with a
				// state starting "5". Any other state is refused as already integrated.
				if ( (LoginActivity.dboffline.startsWith("1") && astatus.toString().startsWith("9")) || astatus.toString().startsWith("5") ) {

					if (!LoginActivity.dboffline.startsWith("0")) {

						String refpr = ((TextView) arg1.findViewById(R.id.ref)).getText().toString();
						// A line whose reference is exactly "*" can only be deleted, not edited.
						if (refpr.equals("*")) {
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Eliminar?")
									.setMessage("Deseja mesmo Eliminar?")
									.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// continue with delete
											db.deletelinhaEnc(LoginActivity.dbprofile, pid, pidlin, encser,serie);
											limpalinha = 1;
											CarregaLinhas();
										}
									})
									.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									})
									.show();
						} else {
							new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
									.setTitle("Editar Linha?")
									.setMessage("Escolha a opção desejada!")
									.setPositiveButton("Editar", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

					// From here on, the shared field references point at the dialog's views, so
					// the listeners below and the save code read the dialog. Both dialog buttons
					// point them back at the activity's views. Otherwise the main screen's
					// handlers would keep acting on the dismissed layout.
					final View yourCustomView = LayoutInflater.from(EditDetalhesEncomendaActivity.this).inflate(R.layout.pedeqnt, null);
					txtIva = (EditText) yourCustomView.findViewById(R.id.inputiva);
					txtCusto = (EditText) yourCustomView.findViewById(R.id.inputcst);
					txtRef = (EditText) yourCustomView.findViewById(R.id.inputpid);
					txtQnt = (EditText) yourCustomView.findViewById(R.id.inputqnt);
					txtPrc = (EditText) yourCustomView.findViewById(R.id.inputprc);
					txtDesconto = (EditText) yourCustomView.findViewById(R.id.inputdsc);
					txtNota = (EditText) yourCustomView.findViewById(R.id.inputnota);
					txtIva.setText(aiva);

					// For the sage connector the stored quantity is shown divided by the factor,
					// so 24 with factor 12 shows 2. With a zero factor or quantity it is shown as
					// stored, which also avoids dividing by zero.
					if ( LoginActivity.dbconnector.startsWith("sage") && Float.parseFloat(afactor) > 0 && Float.parseFloat(aqnt) > 0 ) {
						txtQnt.setText(String.valueOf(df.format(Float.parseFloat(aqnt) / Float.parseFloat(afactor.trim()))));
					} else {
						txtQnt.setText(aqnt);
					}

					txtPrc.setText(apunit);

					// With a second discount part, the combined value goes in the discount field
					// and "d1+d2" is shown in the notes view, so the split stays visible.
					if ( alinds2.equalsIgnoreCase("0") ) {
						txtDesconto.setText(alindsc);
					} else {
						txtDesconto.setText(alindsc);
						fulldesc = alinds1 + "+" + alinds2;
						TextView xv = (TextView) yourCustomView.findViewById(R.id.xnotas);
						xv.setText(fulldesc);
					}

					// The split parts are seeded from the line, so saving without touching the
					// discount keeps them.
					encds1 = alinds1;
					encds2 = alinds2;

					txtNota.setText(anota);

					// Price and discount are locked when the user lacks permission, or when the
					// last price lookup set the block flags.
					if ( LoginActivity.paltprc.equals("0") || bloqueiaprc == 1) {
						txtPrc.setEnabled(false);
					}

					if ( LoginActivity.paltdsc.equals("0") || bloqueiadsc == 1) {
						txtDesconto.setEnabled(false);
					}

					txtQnt.setFocusableInTouchMode(false);
					txtQnt.setFocusable(false);
					txtQnt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
							NumPadActivity NP = new NumPadActivity();
							NP.setAdditionalText("Indique a Qnt!");
							NP.value = txtQnt.getText().toString();
							NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String inputValue) {
									String dcr_total = inputValue.toString();
									if ( AppStatus.isNumeric(dcr_total) ) {
										if (Float.parseFloat(dcr_total.toString().trim()) > 0)
											txtQnt.setText(dcr_total);
										else txtQnt.setText("1");
									} else {
										txtQnt.setText("1");
									}
									if (!txtDesconto.getText().toString().trim().contains("+")) {
										pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
									return null;
								}

							});
						}

					});

					txtDesconto.setFocusableInTouchMode(false);
					txtDesconto.setFocusable(false);

					txtDesconto.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
							NumPadActivity NP = new NumPadActivity();
							NP.setAdditionalText("Indique o Desconto!");
							NP.value = txtDesconto.getText().toString();
							NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.DISCOUNT, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String inputValue) {
									String dcr_total = inputValue.toString();
									if (dcr_total.length() > 0 && !dcr_total.equalsIgnoreCase(".") && !dcr_total.equalsIgnoreCase("+")) {
										if (dcr_total.contains("+")) {
											dcr_total = dcr_total.replace("++", "+").replace("++", "+").replace("++", "+");
											fulldesc = dcr_total;
											TextView xv = (TextView) yourCustomView.findViewById(R.id.xnotas);
											xv.setText(fulldesc);
											String[] mylist = dcr_total.split("\\+");
											encds1 = mylist[0];
											encds2 = mylist[1];
											dcr_total = String.valueOf(df.format(100 - (100 - Float.parseFloat(encds1)) / 100 * ((100 - Float.parseFloat(encds2)) / 100 * 100))).replace(",", ".");
										} else {
											fulldesc = "";
											TextView xv = (TextView) yourCustomView.findViewById(R.id.xnotas);
											xv.setText(fulldesc);
											encds1 = dcr_total;
											encds2 = "0";
										}
										if (Float.parseFloat(dcr_total.toString().trim()) > 0 && Float.parseFloat(dcr_total.toString().trim()) <= 100)
											txtDesconto.setText(dcr_total);
										else txtDesconto.setText("0");
									} else {
										txtDesconto.setText("0");
									}
									if (!txtDesconto.getText().toString().trim().contains("+")) {
										pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
									return null;
								}

							});
						}

					});

					txtPrc.setFocusableInTouchMode(false);
					txtPrc.setFocusable(false);
					txtPrc.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
							NumPadActivity NP = new NumPadActivity();
							NP.setAdditionalText("Indique o P.Unit!");
							NP.value = txtPrc.getText().toString();
							NP.show(EditDetalhesEncomendaActivity.this, "", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String inputValue) {
									String dcr_total = inputValue.toString();
									if (Float.parseFloat(dcr_total.toString().trim()) > 0)
										txtPrc.setText(dcr_total);
									else txtPrc.setText("0");
									if (!txtDesconto.getText().toString().trim().contains("+")) {
										pfinal.setText(String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) - Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100))));
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									AppStatus.Toast(EditDetalhesEncomendaActivity.this , "Cancelado");
									return null;
								}

							});

							return;
						}
					});

					new AlertDialog.Builder(EditDetalhesEncomendaActivity.this)
							.setTitle(nomeartigo)
							.setView(yourCustomView)
							.setPositiveButton(R.string.lanca, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String pid = namefam;
									String pid2 = txtQnt.getText().toString().trim();
									String pid3 = txtPrc.getText().toString().trim();
									String pid4 = txtDesconto.getText().toString();
									String pid5 = txtNota.getText().toString();
									String pid6 = txtIva.getText().toString();
									String dsc = txtDesconto.getText().toString();
									// The dialog shows the quantity in sales units, so it is
									// multiplied back by the line's factor before storing; 3 with
									// factor 12 stores 36. This applies whenever the factor and
									// the original quantity are positive, whatever the connector.
									if ( Float.parseFloat(afactor) > 0 && Float.parseFloat(aqnt) > 0 ) {
										pid2 = String.valueOf(df.format(Float.parseFloat(pid2) * Float.parseFloat(afactor.trim())));
									}
									pid2.equals("2016");

									try {
										if (pid2.length()==0){
											AppStatus.Mensagem( getApplicationContext() , "Quantidade Inválida.") ;
											return;
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
									try {
										pid4.length();
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
									try {
										if (pid3.length()==0){
											AppStatus.Mensagem( getApplicationContext() , "Preço Unitário Inválida.") ;
											return;
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									}

									// maxnum and maxlin identify the row that updatelinhaEnc
									// rewrites: the order number and this line's number.
									maxnum = EditDetalhesEncomendaActivity.pid;
									maxlin = pidlin;
									new CustomToast();
									CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Alterando Linha.");
									queryValues = new HashMap<String, String>();
									queryValuesn = new HashMap<String, String>();
									float ptot;
									float pbase;
									float pciva;
									if (LoginActivity.ivaencomenda.startsWith("S")){
										// With VAT-inclusive entry, the net price is found by
										// dividing out the rate, so 12.3 at 23% gives 10. Base and
										// total then use the net price: 3 × 10 less 10% is 27, VAT
										// is 6.21 and the total is 33.21. ptot and pbase always
										// hold the same value.
										tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) / ((Float.parseFloat(pid6.trim())/100) + 1)).replaceAll(",", "."));
										ptot = Float.parseFloat(tencprcalt) * Float.parseFloat(pid2) - Float.parseFloat(tencprcalt) * Float.parseFloat(pid2) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pbase = Float.parseFloat(tencprcalt) * Float.parseFloat(pid2) - Float.parseFloat(tencprcalt) * Float.parseFloat(pid2) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pciva = Float.parseFloat(pid6.trim());
									} else {
										// With net entry, the VAT-inclusive price is derived the
										// other way, so 10 at 23% gives 12.3. The base is computed
										// from the net price as entered.
										tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * ((Float.parseFloat(pid6.trim())/100) + 1)));
										ptot = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(pid2) - Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(pid2) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pbase = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(pid2) - Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(pid2) * (Float.parseFloat(txtDesconto.getText().toString().trim())/100);
										pciva = Float.parseFloat(pid6.trim());
									}
									float ivapos = (pbase * (pciva / 100));
									float totalf = ivapos + ptot;
									// Linha
									queryValues.put("encser", encser);
									queryValues.put("encnum", maxnum.trim());
									queryValues.put("encqnt", pid2.replaceAll(",", "."));

									if (LoginActivity.ivaencomenda.startsWith("S")){
										queryValues.put("encpciva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()))).replaceAll(",", "."));
										queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));
									} else {
										queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
										queryValues.put("encpsiva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString()))).replaceAll(",", "."));
									}

									queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
									queryValues.put("encds1", encds1.replaceAll(",", "."));
									queryValues.put("encds2", encds2.replaceAll(",", "."));
									queryValues.put("encds0", encds0.replaceAll(",", "."));
									queryValues.put("enctotal", String.valueOf(df.format(totalf)).replaceAll(",", "."));
									queryValues.put("encbase", String.valueOf(df.format(ptot)).replaceAll(",", "."));
									queryValues.put("enciva", String.valueOf(df.format(ivapos)).replaceAll(",", "."));
									queryValues.put("enclin", maxlin.trim());
									// Every edited line is given state "9", the same value the
									// finalise action uses for documents that are resent on the
									// next synchronisation.
									queryValues.put("encestado", "9");
									queryValues.put("encobs", pid5);

									if (afactor.isEmpty()) {
										afactor = "1";
									}

									queryValues.put("factor", afactor);

									// myquery is loaded with the profile rather than SQL just
									// before the update.
									DatabaseHandler.myquery = LoginActivity.dbprofile;
									db.updatelinhaEnc(queryValues,serie);
									// getting linhas values
									CarregaLinhas();

							  /*
								Reinicia os componentes
 								*/

									txtIva = (EditText) findViewById(R.id.inputiva);
									// After saving, the shared references are pointed back at the
									// activity's own fields.
									txtCusto = (EditText) findViewById(R.id.inputcst);
									txtRef = (EditText) findViewById(R.id.inputpid);
									txtQnt = (EditText) findViewById(R.id.inputqnt);
									txtPrc = (EditText) findViewById(R.id.inputprc);
									txtDesconto = (EditText) findViewById(R.id.inputdsc);
									txtNota = (EditText) findViewById(R.id.inputnota);

								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Cancel also restores the references, so the main screen
									// keeps working on its own fields.
									txtIva = (EditText) findViewById(R.id.inputiva);
									txtCusto = (EditText) findViewById(R.id.inputcst);
									txtRef = (EditText) findViewById(R.id.inputpid);
									txtQnt = (EditText) findViewById(R.id.inputqnt);
									txtPrc = (EditText) findViewById(R.id.inputprc);
									txtDesconto = (EditText) findViewById(R.id.inputdsc);
									txtNota = (EditText) findViewById(R.id.inputnota);
								}
							}).show();
				}
			}).setNeutralButton("Anular", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// continue with delete
											if (LoginActivity.dboffline.startsWith("1")) {
												db.deletelinhaEnc(LoginActivity.dbprofile, pid, pidlin, encser, serie);
												limpalinha = 1;
												CarregaLinhas();
											}
										}
									}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									}).show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "Não Permitido. Documento já integrado.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
