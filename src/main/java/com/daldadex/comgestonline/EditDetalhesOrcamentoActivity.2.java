package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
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
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for viewing and editing the lines of a quotation. New lines are priced from the local
 * offline tables, and existing lines in state "9" can be edited or deleted.
 */
public class EditDetalhesOrcamentoActivity extends AppCompatActivity{

	Button btnVermais, btnInserelinha,btnFinalizar, btnIvav, btnBasev, btnTotalv, btnMorada;
	ImageButton btnCliente, btnViewProducts,btnTamanhos,btnVendasProduto,btnFiltro,btnFiltroProduto,btnPrecos;
	Spinner spinner, spinnerart, spinnercli;
	EditText txtQnt, txtPrc, txtDesconto, txtNota, txtRef, txtCusto,txtIva;
	public static EditText txtFiltro, txtFiltroProduto;
	ListView lvlinhas, lvenc;
	LinearLayout d00,e0,layradio;
	TextView d0,demb;
	RadioGroup radioGroup;
	HashMap<String, String> queryValuesn, queryValues;
	ArrayList<HashMap<String, String>> DetalhesEncomenda;
	/**
	 * encnova is static and shared. The client live filter reacts only while it is 1.
	 */
	public static int encnova=1;
	public static String pid,pidcli="",serie="",encser="",filial="0";
	String pidart="";
	String artcod="",pidlin, namefam, unidade="", fulldesc="",estadoenc;
	String alinds1,alinds2,apunit,aqnt,alindsc,anota,aref,aiva,alintot,estado,afactor;
	int consulta=0;
	public static String maxnum="0",maxlin="0",priceline;
	/**
	 * Packing, box and unit conversion quantities all default to 1 for each newly selected
	 * article.
	 */
	float qntemb=1,qntcxa=1,factor=1;
	String msg="";
	String codigocliente="", nomecliente="", codigoartigo="", nomeartigo="", codigofamilia="", nomefamilia="",tencprcalt,tencref,tenctaxiva,tenccodiva;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	/**
	 * Formats with up to three decimals and no grouping, using the locale's separator. Callers
	 * replace ',' with '.' before the value is parsed or stored.
	 */
	DecimalFormat df = new DecimalFormat("#####.###");
	boolean flagart=false;
	int limpalinha=0,cliente=0;
	String nomedocumento="Orcamento";
	String encds1="0",encds2="0",encds0="0";

	/**
	 * Quotes a value as an SQL string literal and doubles any embedded quotes. A null value
	 * becomes the literal 'null' through String.valueOf.
	 */
	private static String sqlText(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is chosen from the orientation at start and then locked, so later rotation
		// does not swap layouts. Landscape distinguishes 90° rotation from any other rotation to
		// keep the physical side.
		int orientationt=getResources().getConfiguration().orientation;
		if(orientationt==Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.edit_detalhe_documento);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else

		{
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			int rotation = display.getRotation();
			if (rotation== Surface.ROTATION_90) {
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setContentView(R.layout.edit_detalhe_documento_p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.orcamento));
		setSupportActionBar(toolbar);
		getString(R.string.app_name).startsWith("3bc");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		spinner = (Spinner) findViewById(R.id.inputfamilias);
		spinnerart = (Spinner) findViewById(R.id.inputartigos);
		spinnercli  = (Spinner) findViewById(R.id.inputclientes);
		btnVermais =(Button) findViewById(R.id.btnVermais);
		btnInserelinha=(Button) findViewById(R.id.btnInsereLinha);
		btnFinalizar=(Button) findViewById(R.id.btnFinalizar);
		btnIvav=(Button)findViewById(R.id.btnIvav);
		btnBasev=(Button) findViewById(R.id.btnBasev);
		btnTotalv=(Button) findViewById(R.id.btnTotalv);
		txtQnt=(EditText)findViewById(R.id.inputqnt);
		txtPrc=(EditText)findViewById(R.id.inputprc);
		txtDesconto=(EditText)findViewById(R.id.inputdsc);
		txtNota=(EditText)findViewById(R.id.inputnota);
		txtRef=(EditText)findViewById(R.id.inputpid);
		btnTamanhos = (ImageButton) findViewById(R.id.btnTamanhos);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		txtFiltro=(EditText)findViewById(R.id.inputFiltro);
		btnCliente = (ImageButton) findViewById(R.id.btnCliente);
		btnViewProducts = (ImageButton) findViewById(R.id.btnFichaArtigo);
		btnFiltroProduto=(ImageButton)findViewById(R.id.btnFiltrarArtigo);
		txtFiltroProduto=(EditText)findViewById(R.id.inputFiltroArtigo);

		btnMorada = (Button)findViewById(R.id.btnMorada);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		layradio=(LinearLayout)findViewById(R.id.layradio1);

		lvlinhas = (ListView)findViewById(R.id.listlinhas);
		lvenc = (ListView)findViewById(R.id.listenc);
		lvlinhas.setFastScrollEnabled(true);
		lvenc.setFastScrollEnabled(true);
		d0=(TextView)findViewById(R.id.d0);
		d00=(LinearLayout)findViewById(R.id.d00);
		e0=(LinearLayout)findViewById(R.id.e0);
		demb=(TextView)findViewById(R.id.demb);
		btnPrecos=(ImageButton)findViewById(R.id.btnPrecos);
		// The label decides what the button does. op1 (landscape) closes the screen, while op2 and
		// op3 (portrait) swap between the lines list and the document list.
		if(orientationt==Configuration.ORIENTATION_PORTRAIT) {
			btnVermais.setText(getString(R.string.btnVerMais_op2));
		}else{
			btnVermais.setText(getString(R.string.btnVerMais_op1));
		}
		// Without empinteiros the unit choice is hidden and lines carry no unit.
		if(!LoginActivity.empinteiros.startsWith("1")){
			layradio.setVisibility(View.GONE);
			unidade="";
		}else{
			unidade="Unidade";
		}
		TextView tvIva = (TextView) findViewById(R.id.d3);
		if(LoginActivity.ivaencomenda.startsWith("S")){
			tvIva.setText("C/Iva");}
		else{
			tvIva.setText("S/Iva");}

		if(LoginActivity.empcontrib.equals("503490253")){
			nomedocumento="Orcamento";
		}
		if(LoginActivity.dboffline.startsWith("1")){
			btnFinalizar.setText("Catalogo");
		}
		if(LoginActivity.cortam.startsWith("S")){
			btnTamanhos.setVisibility(View.VISIBLE);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.kilo)
					unidade="Kilo";
				else if(checkedId==R.id.cxa)
					unidade="Caixa";
				else if(checkedId==R.id.uni)
					unidade="Unidade";
				else unidade="";
			}
		});

		// The field is not focusable, so the soft keyboard never opens. A tap opens the numpad
		// instead.
		txtQnt.setClickable(true);
		txtQnt.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
		txtQnt.setFocusable(false);
		txtQnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
				NumPadActivity numPad = new NumPadActivity();
				numPad.setAdditionalText("Indique a Qnt! "+demb.getText().toString());
				numPad.value=txtQnt.getText().toString();
				numPad.show(EditDetalhesOrcamentoActivity.this,"",numPad.TEXT,new NumPadActivity.numbPadInterface() {

					@Override
					public String numPadInputValue(String value) {
						String txt=value.toString();
						// A zero or negative quantity becomes 1. Text that is not a number makes
						// parseFloat throw.
						if( Float.parseFloat(txt.toString().trim()) > 0 ) {
							txtQnt.setText(txt);
						}else {
							txtQnt.setText("1");
						}
						return null;
					}

					@Override
					public String numPadCanceled() {
						AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
						return null;
					}
				});
			}
		});

		txtDesconto.setClickable(true);
		txtDesconto.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
		txtDesconto.setFocusable(false);
		txtDesconto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(LoginActivity.paltdsc.equals("1")) {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
					NumPadActivity numPad = new NumPadActivity();
					numPad.setAdditionalText("Indique o Desconto!");
					numPad.value = txtDesconto.getText().toString();
					numPad.show(EditDetalhesOrcamentoActivity.this, "", numPad.DISCOUNT, new NumPadActivity.numbPadInterface() {

						@Override
						public String numPadInputValue(String value) {
							String txt = value.toString();
							if (txt.length() > 0 && !txt.equalsIgnoreCase(".") && !txt.equalsIgnoreCase("+")) {
								if (txt.contains("+")) {
									txt=txt.replace("++", "+").replace("++", "+").replace("++", "+");
									String[] srtd = txt.split("\\+");
									String Desc1 = srtd[0];
									String Desc2 = srtd[1];
									encds1 = Desc1;
									encds2 = Desc2;
									// two chained discounts combined into a single percentage
									txt=String.valueOf(
											df.format(100f-(100f-Float.parseFloat(encds1))/100f*((100f-Float.parseFloat(encds2))/100f*100f)));
									// df formats with the default locale's decimal separator, so a
									// comma is turned into a dot before parsing and storing.
									txt=txt.replace(",",".");
								} else {
									encds1 = txt;
									encds2 = "0";
								}

								// Only discounts in (0, 100] are kept; anything else becomes 0.
								if (Float.parseFloat(txt.toString().trim()) > 0 && Float.parseFloat(txt.toString().trim()) <= 100) {
									txtDesconto.setText(txt);
								} else {
									txtDesconto.setText("0");
								}
							} else {
								txtDesconto.setText("0");
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Cancelado");
							return null;
						}
					});
				}else{
					AppStatus.Mensagem(EditDetalhesOrcamentoActivity.this, "Não tem permissão para editar este campo.");
				}
			}
		});

		txtPrc.setClickable(true);
		txtPrc.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
		txtPrc.setFocusable(false);
		txtPrc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginActivity.paltprc.equals("1") || txtPrc.toString() == "0") {
					InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
					NumPadActivity numPad = new NumPadActivity();
					numPad.setAdditionalText("Indique o P.Unit!");
					numPad.value = txtPrc.getText().toString();
					numPad.show(EditDetalhesOrcamentoActivity.this, "", numPad.TEXT, new NumPadActivity.numbPadInterface() {

						@Override
						public String numPadInputValue(String value) {
							String txt = value.toString();
							// A zero or negative price becomes 0.
							if (Float.parseFloat(txt.toString().trim()) > 0) {
								txtPrc.setText(txt);
							} else {
								txtPrc.setText("0");
							}
							return null;
						}

						@Override
						public String numPadCanceled() {
							AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Cancelado");
							return null;
						}
					});
				}else{
					AppStatus.Mensagem(EditDetalhesOrcamentoActivity.this, "Não tem permissão para editar este campo.");
				}
			}
		});

		btnMorada.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A non-empty pid means an existing document, whose delivery address is fixed once
				// lines exist.
				if(pid.length()>0) {
					AppStatus.Mensagem(EditDetalhesOrcamentoActivity.this,"Não pode mudar a morada.\nJá tem linhas carregadas.");
				}
				else{
					alertSingleChoiceItems();

				}
			}
		});

		btnFiltro.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				consulta=1;
				Intent i = new Intent(getApplicationContext(), AllClientsActivity.class);
				i.putExtra("chama", "orcamento");
				startActivityForResult(i, 100);
			}
		});

		if(LoginActivity.autosearch == 1) {
			if(LoginActivity.dboffline.startsWith("1")){
				btnFiltroProduto.setVisibility(View.GONE);
				btnCliente.setVisibility(View.VISIBLE);
				txtFiltro.addTextChangedListener(new TextWatcher(){
					@Override
					public void afterTextChanged(Editable s){
						// The list is reloaded only after three or more characters, or when the
						// field is cleared, and only for a new document.
						if(txtFiltro.length()>2||txtFiltro.length()==0)
							if(encnova==1) {
								pidcli = ((EditText)findViewById(R.id.inputFiltro)).getText().toString();
								CarregaClientes();
							}
					}
					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){}
					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count){}
				});
				txtFiltroProduto.addTextChangedListener(new TextWatcher(){
					@Override
					public void afterTextChanged(Editable s){
						// Same threshold as the client filter. flagart records that the article
						// came from a search, which later triggers the automatic quantity prompt.
						if(txtFiltroProduto.length()>2||txtFiltroProduto.length()==0){
								pidart = ((EditText)findViewById(R.id.inputFiltroArtigo)).getText().toString();
								flagart=true;
								CarregaArtigos();
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){}
					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count){}
				});
			}
		}
		btnFiltroProduto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(txtFiltroProduto.length()>0){
					pidart = ((EditText)findViewById(R.id.inputFiltroArtigo)).getText().toString();
					flagart=true;
					CarregaArtigos();
					InputMethodManager inputManager = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		});

		btnCliente.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (codigocliente.length() > 0) {
					consulta = 1;
					Intent i = new Intent(getApplicationContext(), EditClientActivity.class);
					i.putExtra("pid", codigocliente);
					startActivityForResult(i, 100);
				}
			}
		});

		btnViewProducts.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                    if(nomeartigo.length()>0){
                    consulta=1;
                    String name = nomeartigo;
                    String pid = codigoartigo;
                    System.out.println(pid);
                    System.out.println(name);
                    // Starting new intent
                    Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
                    in.putExtra("pid", pid);
                    in.putExtra("name", name);
		    in.putExtra("PIDENC", "X");
                    startActivityForResult(in, 100);
                    } else {
                    AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Escolha um produto primeiro.");
                    }
                }
            });

        btnVendasProduto = (ImageButton) findViewById(R.id.btnVendasProduto);
        btnVendasProduto.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                	if(codigoartigo.length()>0&&codigocliente.length()>0){
                    consulta=1;
                    String pidartn = codigoartigo;
                    String pidcli = codigocliente;
                    // Starting new intent
                    Intent util = new Intent(getApplicationContext(), VendasProductporClienteActivity.class);
                    util.putExtra("pid", pidcli);
                    util.putExtra("pidart", pidartn);
                    startActivityForResult(util, 100);
                	}
                }
            });
        btnTamanhos.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                    // Sizes and colours need an article, a client and a family, and a document
                    // that is not read-only.
                    if(codigoartigo.length()>0 && codigocliente.length()>0 && codigofamilia.length()>0&&!estadoenc.equals("0")){
                    consulta=1;
					pidcli = codigocliente.toString();
					Intent util = new Intent(getApplicationContext(), AllProductsCorTamActivity.class);
					util.putExtra("artcod", artcod);
					util.putExtra("famcod", codigofamilia);
					util.putExtra("pidcli", codigocliente);
					util.putExtra("pidart", codigoartigo);
					util.putExtra("artdcr", nomeartigo);
					util.putExtra("clinom", nomecliente);
					util.putExtra("clicod", codigocliente);
					util.putExtra("artven", txtPrc.getText().toString().trim());
					util.putExtra("artiva", txtIva.getText().toString().trim());
					util.putExtra("artivacod", tenccodiva);
					util.putExtra("artcst", txtCusto.getText().toString().trim());
					util.putExtra("artdsc", txtDesconto.getText().toString().trim());
					util.putExtra("tabela", "taborc");
					util.putExtra("pid", pid);
					startActivityForResult(util, 100);
                    }
                }
            });

        btnPrecos.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                consulta=1;

                Intent in = new Intent(getApplicationContext(), PrecosActivity.class);
                in.putExtra("pid", codigoartigo);
                in.putExtra("dcr", nomeartigo);
                startActivity(in);

            }
        });


        btnVermais.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                if(btnVermais.getText().toString()==getString(R.string.btnVerMais_op1)){
                    finish();
                }
                else if(btnVermais.getText().toString()==getString(R.string.btnVerMais_op2)){
                    lvlinhas.setVisibility(View.GONE);
                    d0.setVisibility(View.VISIBLE);
                    e0.setVisibility(View.VISIBLE);
                    lvenc.setVisibility(View.VISIBLE);
                    btnVermais.setText(getString(R.string.btnVerMais_op3));
                }
                else if(btnVermais.getText().toString()==getString(R.string.btnVerMais_op3)){
                    d0.setVisibility(View.GONE);
                    e0.setVisibility(View.GONE);
                    lvenc.setVisibility(View.GONE);
                    lvlinhas.setVisibility(View.VISIBLE);
                    btnVermais.setText(getString(R.string.btnVerMais_op2));
                }

			}
		});

        btnFinalizar.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v)
                {
                	// In offline mode this button is labelled Catalogo and opens the catalog for
                	// the chosen client. Online it does nothing.
                	if(LoginActivity.dboffline.startsWith("1")) {
                		if (codigocliente.length() > 0 && codigofamilia.length() >= 0 && !estadoenc.equals("0")) {
							Intent util = new Intent(getApplicationContext(), AllProductsCatalogActivity.class);
							util.putExtra("pidfam", codigofamilia);
							util.putExtra("namefam", nomefamilia);
							util.putExtra("pidcli", codigocliente);
							util.putExtra("namecli", nomecliente);
							util.putExtra("pid", pid);
							util.putExtra("tabela", "taborc");
							// starting new activity and expecting some response back
							startActivityForResult(util, 100);
						}
					}
                }
            });

        btnInserelinha.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // Generic articles ("*" or "DIVERSOS") may get a free description. Leaving it
                // blank keeps the current name.
                if(codigoartigo.equalsIgnoreCase("*")||codigoartigo.equalsIgnoreCase("DIVERSOS")) {
			View my = LayoutInflater.from(EditDetalhesOrcamentoActivity.this).inflate(R.layout.dialog_obs, null);
			EditText txtdcr=(EditText) my.findViewById(R.id.obs);
			txtdcr.setHint("descrição");
                    new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
                            .setTitle("Indique novo descritivo caso seja de interesse!")
                            .setView(my)
                            .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener(){
				    public void onClick(final DialogInterface dialogfam, final int qnt){
					EditText txtInput = (EditText) my.findViewById(R.id.obs);
					if(txtInput.getText().toString().trim().length()>0){
					nomeartigo=txtInput.getText().toString().trim();
					lancalinha();
					}
					else{
					lancalinha();
					}
			    }
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				    public void onClick(final DialogInterface dialogfam, final int qnt){
					}
			}).show();
                } else {lancalinha();}
            }
        });

		// Changing family reloads the offline article list and resets the quantity to 1.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(LoginActivity.dboffline.startsWith("1")) {
					CarregaArtigos();
					txtQnt.setText("1");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

        spinnerart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				Log.d("Artigo Spinner: ", spinnerart.getSelectedItem().toString());
				Log.d("Artigo COD: ", codigoartigo);
				Log.d("Artigo NOME: ", nomeartigo);
				// Each newly selected article starts with no discount until prices are loaded
				// below.
				txtDesconto.setText("0");

				if(LoginActivity.dboffline.startsWith("1")) {
					DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE " + sqlText(codigocliente) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and CAST(tabcli.inativo as REAL)=0 ";
					HashMap<String, String> clinewetail = db.getClientDetails();
					if (clinewetail.size() != 0) {
						try {
							// priceline is static. If the client row lacks cliprice, the value
							// from the previous client stays in use.
							priceline = ((String) clinewetail.get("cliprice")).trim();
						}catch(NullPointerException e){
							e.printStackTrace();
						}
					}

					DatabaseHandler.myquery = "SELECT  * FROM tabart WHERE pidart LIKE " + sqlText(codigoartigo) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 "+MainScreenActivity.filtroartigo+" ";
					// Joins the article with the general prices (ppccli=0) of the session price
					// line that are valid today. The outer GROUP BY keeps one row per article.
					DatabaseHandler.myquery = "select * from (SELECT * FROM tabart left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile and ppccli=0 and ppclin="+sqlText(LoginActivity.dbprice)+" and DATE('now')>=ppcdti and DATE('now')<=ppcdtf WHERE tabart.dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 and pidart LIKE " + sqlText(codigoartigo) + " "+MainScreenActivity.filtroartigo+" order by ppcven asc) group by pidart";
					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> artnewetail = db.getProductDetails();
					DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE ppcref LIKE " + sqlText(codigoartigo) + " and ppccli LIKE " + sqlText(codigocliente) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " ";
					// Takes the price for this client, or the general price of the client's price
					// line that is valid today, cheapest first, one row only.
					DatabaseHandler.myquery = "SELECT  * FROM tabppc WHERE ppcref LIKE " + sqlText(codigoartigo) + " and (ppccli like " + sqlText(codigocliente) + " or (ppccli=0 and ppclin="+sqlText(priceline)+" and DATE('now')>=ppcdti and DATE('now')<=ppcdtf)) and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " order by ppcven asc limit 1";
					System.out.println(DatabaseHandler.myquery);
					HashMap<String, String> clientppcnetail = db.getPpcDetails();
					if (artnewetail.size() != 0) {
						System.out.println("preço de cliente");
						// These fields may have been pointed at an edit dialog's views, so they
						// are bound again to the activity layout before being filled. txtIva and
						// txtCusto are bound only here or in the edit dialog.
						txtPrc = (EditText) findViewById(R.id.inputprc);
						txtIva = (EditText) findViewById(R.id.inputiva);
						txtCusto = (EditText) findViewById(R.id.inputcst);
						txtDesconto = (EditText) findViewById(R.id.inputdsc);
						demb = (TextView) findViewById(R.id.demb);
						try{
						msg = (String) artnewetail.get("artmsg");
						}catch(NullPointerException e){
							e.printStackTrace();
						}
						demb.setText("");
						qntemb=1;
						qntcxa=1;
						// The sale unit comes from the article. The factor is used only when the
						// base unit differs from the alternate unit and the sale unit is the
						// alternate one; otherwise it stays 1.
						if (LoginActivity.dbconnector.startsWith("sage")) {
							unidade="UNI";
							factor=1;
							unidade=((String) artnewetail.get("univnd")).toString().trim();
							if (!((String) artnewetail.get("artuni")).toString().trim().equalsIgnoreCase(((String) artnewetail.get("unialt")).toString().trim()) && ((String) artnewetail.get("univnd")).toString().trim().equalsIgnoreCase(((String) artnewetail.get("unialt")).toString().trim()) && ((String) artnewetail.get("factor")).length()!=0) {
								factor=Float.parseFloat((String) artnewetail.get("factor"));
							}
						}
						try{
							// Builds the packing label as " (emb # cxa)". A numeric value also
							// sets qntemb or qntcxa; otherwise they stay at 1.
							if(((String) artnewetail.get("artemb")).toString().trim().length()!=0) {
						demb.setText(demb.getText() + " (" + (String) artnewetail.get("artemb"));
							if(AppStatus.isNumeric((String) artnewetail.get("artemb"))) {qntemb = Float.parseFloat((String) artnewetail.get("artemb"));}
							}
							if(((String) artnewetail.get("artcxa")).toString().trim().length()!=0) {
						demb.setText(demb.getText() + " # " + (String) artnewetail.get("artcxa"));
							if(AppStatus.isNumeric((String) artnewetail.get("artcxa"))) {qntcxa = Float.parseFloat((String) artnewetail.get("artcxa"));}
							}
							demb.setText(demb.getText().toString().replaceAll(".00","") + ")");
						}catch(NullPointerException e){
							e.printStackTrace();
						}

						try {
							txtRef.setText((CharSequence) artnewetail.get("pidart"));
						}
						catch(NullPointerException e){
							e.printStackTrace();
						}

						try{artcod=(String)artnewetail.get("artcod");}catch(NullPointerException e){e.printStackTrace();}

						if (clientppcnetail.size() != 0) {
							System.out.println("PPC " + (String) clientppcnetail.get("ppcref"));
							txtDesconto.setText("0");
							try {
								if(LoginActivity.ivaencomenda.startsWith("S")){
									txtPrc.setText((CharSequence) clientppcnetail.get("ppcven"));}
                                else{
									txtPrc.setText((CharSequence) clientppcnetail.get("ppcsiva"));}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							try {
								txtDesconto.setText((CharSequence) clientppcnetail.get("ppcdsc"));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							// Red marks a special price below cost, light orange a general
							// price-line price (ppccli 0), and light blue a price specific to this
							// client.
							if (Float.parseFloat((String) clientppcnetail.get("ppcven")) < Float.parseFloat((String) artnewetail.get("artcst"))){
								txtPrc.setBackgroundColor(getResources().getColor(R.color.vermelho));
							}else if (((String) clientppcnetail.get("ppccli")).equalsIgnoreCase("0")){
								txtPrc.setBackgroundColor(getResources().getColor(R.color.laranjaclaro));
							}else{
								txtPrc.setBackgroundColor(getResources().getColor(R.color.azulbebe));
							}
							// destaca se a tabela de preços tem desconto indicado
							if (Float.parseFloat((String) clientppcnetail.get("ppcdsc")) > 0) {
								txtDesconto.setBackgroundColor(getResources().getColor(R.color.azulbebe));
							}else{
								txtDesconto.setBackgroundColor(getResources().getColor(R.color.vermelho));
							}
							Log.d("Verifica Preço:", String.valueOf(Float.parseFloat((String) clientppcnetail.get("ppcven")) < Float.parseFloat((String) artnewetail.get("artcst"))));
						} else {
							System.out.println("ART " +(String) artnewetail.get("pidart") + " PRCLIN " + (String) clinewetail.get("cliprice") + " PRC1 "+ (String) artnewetail.get("artprc1civa"));
							try {
								txtPrc.setText("0");
								if(LoginActivity.ivaencomenda.startsWith("S")){
								//Preco c/Iva
								if (Float.parseFloat(priceline.toString()) == 1) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc1civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc1"));
								} else if (Float.parseFloat(priceline.toString()) == 2) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc2civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc2"));
								} else if (Float.parseFloat(priceline.toString()) == 3) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc3civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc3"));
								} else if (Float.parseFloat(priceline.toString()) == 4) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc4civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc4"));
								} else if (Float.parseFloat(priceline.toString()) == 5) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc5civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc5"));
								} else if (Float.parseFloat(priceline.toString()) == 6) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc6civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc6"));
								} else if (Float.parseFloat(priceline.toString()) == 7) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc7civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc7"));
								} else if (Float.parseFloat(priceline.toString()) == 8) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc8civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc8"));
								} else if (Float.parseFloat(priceline.toString()) == 9) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc9civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc9"));
								} else if (Float.parseFloat(priceline.toString()) == 10) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc10civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc10"));
								} else if (Float.parseFloat(priceline.toString()) == 11) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc11civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc11"));
								} else if (Float.parseFloat(priceline.toString()) == 12) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc12civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc12"));
								} else if (Float.parseFloat(priceline.toString()) == 13) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc13civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc13"));
								} else if (Float.parseFloat(priceline.toString()) == 14) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc14civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc14"));
								} else if (Float.parseFloat(priceline.toString()) == 15) {
									txtPrc.setText((CharSequence) artnewetail.get("artprc15civa"));
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc15"));
								}
									// A zero price line or a zero table price falls back to the
									// base article price, shown in silver. A usable table price is
									// shown in yellow.
									if (Float.parseFloat(priceline.toString()) != 0 && Float.parseFloat(txtPrc.getText().toString())!=0){
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}else{
										txtPrc.setText((CharSequence) artnewetail.get("artven"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									}
								}else{
									//Preco S/Iva das Tabelas
									if (Float.parseFloat(priceline.toString()) == 1) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc1siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc1"));
									} else if (Float.parseFloat(priceline.toString()) == 2) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc2siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc2"));
									} else if (Float.parseFloat(priceline.toString()) == 3) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc3siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc3"));
									} else if (Float.parseFloat(priceline.toString()) == 4) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc4siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc4"));
									} else if (Float.parseFloat(priceline.toString()) == 5) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc5siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc5"));
									} else if (Float.parseFloat(priceline.toString()) == 6) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc6siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc6"));
									} else if (Float.parseFloat(priceline.toString()) == 7) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc7siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc7"));
									} else if (Float.parseFloat(priceline.toString()) == 8) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc8siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc8"));
									} else if (Float.parseFloat(priceline.toString()) == 9) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc9siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc9"));
									} else if (Float.parseFloat(priceline.toString()) == 10) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc10siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc10"));
									} else if (Float.parseFloat(priceline.toString()) == 11) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc11siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc11"));
									} else if (Float.parseFloat(priceline.toString()) == 12) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc12siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc12"));
									} else if (Float.parseFloat(priceline.toString()) == 13) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc13siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc13"));
									} else if (Float.parseFloat(priceline.toString()) == 14) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc14siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc14"));
									} else if (Float.parseFloat(priceline.toString()) == 15) {
										txtPrc.setText((CharSequence) artnewetail.get("artprc15siva"));
										txtDesconto.setText((CharSequence) artnewetail.get("artdsc15"));
									}
									if (Float.parseFloat(priceline.toString()) != 0 && Float.parseFloat(txtPrc.getText().toString())!=0){
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}else{
										txtPrc.setText((CharSequence) artnewetail.get("artsiva"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									}
								}
								// validacao desconto do cliente com maior peso do que o desconto do produto
								if (Float.parseFloat((String) clinewetail.get("clidsc")) >0 && Float.parseFloat((String) clinewetail.get("clidsc"))>Float.parseFloat((String) artnewetail.get("artdsc"))) {
									txtDesconto.setText((CharSequence) clinewetail.get("clidsc"));
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.amarelo));
								}else if(Float.parseFloat(priceline.toString())== Float.parseFloat(LoginActivity.dbprice.toString()) && Float.parseFloat((String) artnewetail.get("artdsc"))>Float.parseFloat((String) clinewetail.get("clidsc"))){
									txtDesconto.setText((CharSequence) artnewetail.get("artdsc"));
									txtDesconto.setBackgroundColor(getResources().getColor(R.color.prata));
								}
							}catch(NullPointerException e){
								e.printStackTrace();
							}
						}
						try {
							txtCusto.setText((CharSequence) artnewetail.get("artcst"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							txtIva.setText((CharSequence) artnewetail.get("artivatax"));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							tencref = null;
							tenctaxiva = null;
							tenccodiva = null;
							tencref = (String) artnewetail.get("pidart");
							tenctaxiva = (String) artnewetail.get("artivatax");
							tenccodiva = (String) artnewetail.get("artiva");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						LoginActivity.ivaencomenda.startsWith("S");
					}
				}
				txtPrc.toString();
				if(txtDesconto.toString().trim().length() == 0) {
					txtDesconto.setText("0");
				}
                // When the article came from a filter search and a real item is selected, a
                // synthetic tap on the quantity field runs its click listener and opens the numpad
                // straight away.
                if(flagart==true&&spinnerart.getSelectedItemPosition()>1){
                    txtQnt.requestFocus();
                    long downTime = SystemClock.uptimeMillis();
                    long eventTime = SystemClock.uptimeMillis();
                    int metaState = 0;
                    MotionEvent evt = MotionEvent.obtain(
                    downTime, 
                    eventTime, 
                    MotionEvent.ACTION_DOWN, 
                    0, 
                    0, 
                    metaState
                    );
                    txtQnt.dispatchTouchEvent(evt);
                    evt = MotionEvent.obtain(
                    eventTime, 
                    eventTime, 
                    MotionEvent.ACTION_UP, 
                    0, 
                    0, 
                    metaState
                    );
                    txtQnt.dispatchTouchEvent(evt);
                }
			}
 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			 
		});

	spinnercli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			Log.d("Cliente Spinner: ", spinnercli.getSelectedItem().toString());
			Log.d("Cliente COD: ", codigocliente);
			Log.d("Cliente NOME: ", nomecliente);
            // A new document resets the branch address to "0" whenever the client changes.
            if(pid.length()==0) {filial="0";btnMorada.setText("0");}
			CarregaLinhasAnteriores();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	});
	// pid, serie and estadoenc are read without defaults. Each must be present, because they are
	// dereferenced below.
	Intent i = getIntent();
	pid = i.getStringExtra("pid");
	pidcli = i.getStringExtra("pidcli");
	serie = i.getStringExtra("serie");
	encser = i.getStringExtra("encser");
	estadoenc = i.getStringExtra("estadoenc");
	if (i.hasExtra("cliente")) {cliente=i.getIntExtra("cliente", 0);}
    System.out.println(pid);
    System.out.println(pidcli);
	String tipreceb="Orcamento";
	System.out.println(tipreceb);
	// The document can be edited only if its series starts with the session series. For 3bc the
	// prefix is the first four characters of dbcodorc plus the seller number padded to two digits:
	// seller "7" with dbcodorc "AB12X" gives "AB1207". dbcodorc needs at least four characters.
	if(!LoginActivity.dbconnector.startsWith("3bc")) {
		if (!serie.startsWith(LoginActivity.dbserie)) {estadoenc = "0";}
	}else{
		String dbvendedor=String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor));
		String prenchvl=LoginActivity.dbcodorc.substring(0, 4)+dbvendedor;
		if (!serie.startsWith(prenchvl)) {estadoenc = "0";}
	}
	
	// An existing document keeps its client, so the client filter is hidden.
	if(pid.length()>0){
	btnFiltro.setEnabled(false);
	txtFiltro.setEnabled(false);
	btnFiltro.setVisibility(View.GONE);
	txtFiltro.setVisibility(View.GONE);
	}
	// Estado "0" marks a read-only document, so inserting lines and opening the catalog are
	// disabled.
	if(estadoenc.equals("0")){
	btnInserelinha.setEnabled(false);
	btnFinalizar.setEnabled(false);
	}

	Log.d("Pid :", "Pid : "+pid+" Serie : "+serie  +" CodEnc : "+encser);
	DetalhesEncomenda = new ArrayList<HashMap<String, String>>();
	if(LoginActivity.dboffline.startsWith("1")){
		// unidades is the stored quantity expressed in sale units. For example, encqnt 24 with
		// factor 12 gives 2.
		DatabaseHandler.myquery = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM taborc WHERE dbprofile LIKE "+sqlText(LoginActivity.dbprofile)+" and encnum LIKE "+sqlText(pid)+" and serie like "+sqlText(serie)+" and encser like "+sqlText(encser)+" " ;
		Log.e("Query Linhas Init : ", DatabaseHandler.myquery);
		ArrayList<HashMap<String, String>> orcamentonew = db.getOrcamentosDetails(1);
		
		if (orcamentonew.size() != 0) {
			// With prices including IVA the list shows the gross unit price and total; otherwise
			// it shows the net price and the base.
			if(LoginActivity.ivaencomenda.startsWith("S")){
			ListAdapter2Cor adapter = new ListAdapter2Cor(
					EditDetalhesOrcamentoActivity.this, orcamentonew,
					R.layout.list_detalhe_documentos, new String[] { "encnum", "enclin", "encref", "encnome", "encqnt", "encpciva", "encdesc", "enctotal", "encestado", "enctaxiva","encuni", "enclot", "serie", "encobs", "encds1", "encds2", "factor", "unidades" }, new int[] { R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr,
							R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades});
			lvlinhas.setAdapter(adapter);

			}
			else{
			ListAdapter2Cor adapter = new ListAdapter2Cor(
					EditDetalhesOrcamentoActivity.this, orcamentonew,
					R.layout.list_detalhe_documentos, new String[] { "encnum", "enclin", "encref", "encnome", "encqnt", "encpsiva", "encdesc", "encbase", "encestado", "enctaxiva", "encuni", "enclot", "serie", "encobs", "encds1", "encds2", "factor", "unidades" }, new int[] { R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr,
                            R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2, R.id.factor, R.id.unidades});
			lvlinhas.setAdapter(adapter);
			}
		}
		CarregaClientes();
	}

	lvenc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
		// With the live article filter active, this text change reloads the article list through
		// the watcher. The "##" prefix becomes part of the article filter.
		txtFiltroProduto.setText("##"+((TextView) view.findViewById(R.id.ref)).getText().toString());
			NumPadActivity numPad = new NumPadActivity();
			numPad.show(EditDetalhesOrcamentoActivity.this, "Insira a Quantidade", numPad.TEXT, new NumPadActivity.numbPadInterface() {

				@Override
				public String numPadInputValue(String value) {
					txtQnt.setText(value.toString());
					txtFiltroProduto.clearFocus();
					txtNota.requestFocus();
					return null;
				}

				@Override
				public String numPadCanceled() {
					AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Cancelado");
					return null;
				}
			});
		}
	});

	lvlinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			pidlin=((TextView)view.findViewById(R.id.pidlin)).getText().toString();
			nomeartigo=((TextView)view.findViewById(R.id.dcr)).getText().toString();
			aqnt=((TextView)view.findViewById(R.id.qnt)).getText().toString();
			apunit=((TextView)view.findViewById(R.id.punit)).getText().toString();
			alindsc=((TextView)view.findViewById(R.id.lindsc)).getText().toString();
			alinds1=((TextView)view.findViewById(R.id.linds1)).getText().toString();
			alinds2=((TextView)view.findViewById(R.id.linds2)).getText().toString();
			alintot=((TextView)view.findViewById(R.id.lintot)).getText().toString();
			aiva=((TextView)view.findViewById(R.id.iva)).getText().toString();
			anota=((TextView)view.findViewById(R.id.encobs)).getText().toString();
			aref=((TextView)view.findViewById(R.id.ref)).getText().toString();
			afactor=((TextView)view.findViewById(R.id.factor)).getText().toString();
			String estadolin=((TextView)view.findViewById(R.id.estado)).getText().toString();
			// Only lines in state "9" of an offline document can be changed. Lines with reference
			// "*" can only be deleted.
			if(LoginActivity.dboffline.startsWith("1")&&estadolin.toString().startsWith("9")) {
				if(((TextView) view.findViewById(R.id.ref)).getText().toString().equals("*")) {
					new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
							.setTitle("Eliminar?")
							.setMessage("Deseja mesmo Eliminar?")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									db.deletelinhaOrc(LoginActivity.dbprofile,pid, pidlin, encser, serie);
									limpalinha=1;
									CarregaLinhas();
								}
							}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
						}
					}).show();
				}else {
					new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
						.setTitle("Editar Linha?")
						.setMessage("Escolha a opção desejada!")
						.setPositiveButton("Editar", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, final int which) {

								LayoutInflater inflaterdep1 = LayoutInflater.from(EditDetalhesOrcamentoActivity.this);
								final View yourCustomView = inflaterdep1.inflate(R.layout.pedeqnt, null);
								// The activity fields are pointed at the dialog's views so that
								// the numpad listeners and the save code below read what is typed
								// in the dialog. Both dialog buttons point them back at the
								// activity views (see the Lança and cancel handlers).
								txtIva=(EditText)yourCustomView.findViewById(R.id.inputiva);
								txtCusto=(EditText)yourCustomView.findViewById(R.id.inputcst);
								txtRef=(EditText)yourCustomView.findViewById(R.id.inputpid);
								txtQnt=(EditText)yourCustomView.findViewById(R.id.inputqnt);
								txtPrc=(EditText)yourCustomView.findViewById(R.id.inputprc);
								txtDesconto=(EditText)yourCustomView.findViewById(R.id.inputdsc);
								txtNota=(EditText)yourCustomView.findViewById(R.id.inputnota);
								txtIva.setText(aiva);
								// With the sage connector the stored quantity is in base units, so
								// it is shown divided by the line factor. For example, encqnt 24
								// with factor 12 shows 2.
								if(LoginActivity.dbconnector.startsWith("sage")){
									if (Float.parseFloat(afactor)>0&&Float.parseFloat(aqnt)>0){
										txtQnt.setText(String.valueOf(df.format(Float.parseFloat(aqnt) / Float.parseFloat(afactor.trim()))));
									}else {txtQnt.setText(aqnt);}
								}else {txtQnt.setText(aqnt);}
								txtPrc.setText(apunit);
								// Both branches show the combined discount. When a second discount
								// exists, the "d1+d2" form is also shown in xnotas.
								if(alinds2.equalsIgnoreCase("0")){txtDesconto.setText(alindsc);}
								else{txtDesconto.setText(alindsc);fulldesc=alinds1+"+"+alinds2;
								((TextView) yourCustomView.findViewById(R.id.xnotas)).setText(fulldesc);
								}
								// The existing split is kept so that saving without touching the
								// discount stores the same two parts.
								encds1=alinds1;
								encds2=alinds2;
								txtNota.setText(anota);
								if(LoginActivity.paltprc.equals("0")) {txtPrc.setEnabled(false);}
								if(LoginActivity.paltdsc.equals("0")) {txtDesconto.setEnabled(false);}

								txtQnt.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
								txtQnt.setFocusable(false);
								txtQnt.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
										NumPadActivity numPad = new NumPadActivity();
										numPad.setAdditionalText("Indique a Qnt!");
										numPad.value=txtQnt.getText().toString();
										numPad.show(EditDetalhesOrcamentoActivity.this,"",numPad.TEXT,new NumPadActivity.numbPadInterface() {

											@Override
											public String numPadInputValue(String value) {
												String txt=value.toString();
												// Non-numeric or non-positive input becomes 1.
												if (AppStatus.isNumeric(txt)) {
												if( Float.parseFloat(txt.toString().trim()) > 0 ) {
													txtQnt.setText(txt);
												}else {
													txtQnt.setText("1");
												}
												}else{
													txtQnt.setText("1");
												}
												return null;
											}

											@Override
											public String numPadCanceled() {
												AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
												return null;
											}
										});
									}
								});

								txtDesconto.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
								txtDesconto.setFocusable(false);
								txtDesconto.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(txtDesconto.getWindowToken(), 0);
										NumPadActivity numPad = new NumPadActivity();
										numPad.setAdditionalText("Indique o Desconto!");
										numPad.value=txtDesconto.getText().toString();
										numPad.show(EditDetalhesOrcamentoActivity.this, "", numPad.DISCOUNT, new NumPadActivity.numbPadInterface() {

											@Override
											public String numPadInputValue(String value) {
												String txt = value.toString();
												if (txt.length() > 0 && !txt.equalsIgnoreCase(".") && !txt.equalsIgnoreCase("+")) {
													if (txt.contains("+")) {
														txt=txt.replace("++", "+").replace("++", "+").replace("++", "+");
														fulldesc=txt;
														((TextView) yourCustomView.findViewById(R.id.xnotas)).setText(fulldesc);
														String[] srtd = txt.split("\\+");
														String Desc1 = srtd[0];
														String Desc2 = srtd[1];
														encds1 = Desc1;
														encds2 = Desc2;
														txt=String.valueOf(
																df.format(100f-(100f-Float.parseFloat(encds1))/100f*((100f-Float.parseFloat(encds2))/100f*100f)));
														txt=txt.replace(",",".");
													} else {
														fulldesc="";
														((TextView) yourCustomView.findViewById(R.id.xnotas)).setText(fulldesc);
														encds1 = txt;
														encds2 = "0";
													}
													if (Float.parseFloat(txt.toString().trim()) > 0 && Float.parseFloat(txt.toString().trim()) <= 100) {
														txtDesconto.setText(txt);
													} else {
														txtDesconto.setText("0");
													}
												} else {
													txtDesconto.setText("0");
												}
												if( Float.parseFloat(txt.toString().trim()) > 0 ) {
													txtDesconto.setText(txt);
												}else {
													txtDesconto.setText("0");
												}
												return null;
											}

											@Override
											public String numPadCanceled() {
												AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
												return null;
											}
										});
									}
								});

								txtPrc.setFocusableInTouchMode(false);// user touches widget on phone with touch screen
						txtPrc.setFocusable(false);
						txtPrc.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(txtPrc.getWindowToken(), 0);
								NumPadActivity numPad = new NumPadActivity();
								numPad.setAdditionalText("Indique o P.Unit!");
								numPad.value=txtPrc.getText().toString();
								numPad.show(EditDetalhesOrcamentoActivity.this,"",numPad.TEXT,new NumPadActivity.numbPadInterface() {

									@Override
									public String numPadInputValue(String value) {
										String txt=value.toString();
										if( Float.parseFloat(txt.toString().trim()) > 0 ) {
											txtPrc.setText(txt);
										}else {
											txtPrc.setText("0");
										}
										return null;
									}

									@Override
									public String numPadCanceled() {
										AppStatus.Toast(EditDetalhesOrcamentoActivity.this,"Cancelado");
										return null;
									}
								});
							}
						});
						new AlertDialog.Builder(EditDetalhesOrcamentoActivity.this)
								.setTitle(nomeartigo)
								.setView(yourCustomView)
								.setPositiveButton(R.string.lanca,
										new DialogInterface.OnClickListener(){
											public void onClick(final DialogInterface dialogfam, final int qnt){

												String codigofamilia=namefam;
												String Input = txtQnt.getText().toString();
												String Prc = txtPrc.getText().toString();
												String Desc = txtDesconto.getText().toString();
												String Nota = txtNota.getText().toString();
												String ivav = txtIva.getText().toString();

												// This is the inverse of the division made when the
												// dialog opened: 2 typed with factor 12 is stored as
												// 24.
												if (Float.parseFloat(afactor) > 0) {
													Input = String.valueOf(df.format(Float.parseFloat(Input) * Float.parseFloat(afactor.trim())));}
												Input.equals("2016");
											try{
												if(Input.length()==0){
													AppStatus.Mensagem(getApplicationContext(), "Quantidade Inválida.");
													return;
												}
											}catch(NullPointerException e){
												e.printStackTrace();
											}
											try{
												Desc.length();
											}catch(NullPointerException e){
												e.printStackTrace();
											}
											try{
												if(Prc.length()==0){
													AppStatus.Mensagem(getApplicationContext(), "Preço Unitário Inválida.");
													return;
												}
											}catch(NullPointerException e){
												e.printStackTrace();
											}

											// The static maxnum and maxlin identify the document
											// and line being rewritten.
											maxnum=pid;
											maxlin=pidlin;
											CustomToast customtoast = new CustomToast();
											CustomToast.showToastMessage(EditDetalhesOrcamentoActivity.this,"Alterando Linha.");
												queryValues = new HashMap<String, String>();
												queryValuesn = new HashMap<String, String>();
												float ttotal=0;
												float tbase=0;
												float tiva=0;
												if(LoginActivity.ivaencomenda.startsWith("S")){
													tencprcalt=String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) / (Float.parseFloat(ivav.trim()) / 100 + 1)).replaceAll(",", "."));
													// Worked example with a price of 12.30 including
													// IVA, IVA 23, quantity 3 and discount 10: net unit
													// 12.30/1.23 = 10, base 30 - 3 = 27, IVA 6.21, total
													// 33.21. The discount is taken off the net amount
													// before IVA is added.
													tbase=(Float.parseFloat(tencprcalt)*Float.parseFloat(Input)) - ((Float.parseFloat(tencprcalt)*Float.parseFloat(Input))*(Float.parseFloat(txtDesconto.getText().toString().trim())/100));
													ttotal=(Float.parseFloat(tencprcalt)*Float.parseFloat(Input)) - ((Float.parseFloat(tencprcalt)*Float.parseFloat(Input))*(Float.parseFloat(txtDesconto.getText().toString().trim())/100));
													tiva=tbase*(Float.parseFloat(ivav.trim())/100);
													ttotal=tbase+tiva;
												}else{
													// Here the typed price is already net, so tencprcalt
													// holds the gross price: 10 at 23% gives 12.3. Base,
													// IVA and total then follow the same steps as the
													// branch above.
													tencprcalt=String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(ivav.trim()) / 100 + 1)));
													tbase=(Float.parseFloat(txtPrc.getText().toString().trim())*Float.parseFloat(Input)) - ((Float.parseFloat(txtPrc.getText().toString().trim())*Float.parseFloat(Input))*(Float.parseFloat(txtDesconto.getText().toString().trim())/100));
													tiva=tbase*(Float.parseFloat(ivav.trim())/100);
													ttotal=tbase+tiva;
												}
												queryValues.put("encser", encser);
												queryValues.put("encnum", maxnum.trim());
												queryValues.put("encqnt", Input.replaceAll(",", "."));
												if(LoginActivity.ivaencomenda.startsWith("S")){
													queryValues.put("encpciva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()))).replaceAll(",", "."));
													queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));}
												else{
													queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
													queryValues.put("encpsiva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString()))).replaceAll(",", "."));}
												queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
												queryValues.put("encds1", encds1.replaceAll(",", "."));
												queryValues.put("encds2", encds2.replaceAll(",", "."));
												queryValues.put("encds0", encds0.replaceAll(",", "."));
												queryValues.put("enctotal", String.valueOf(df.format(ttotal)).replaceAll(",", "."));
												queryValues.put("encbase", String.valueOf(df.format(tbase)).replaceAll(",", "."));
												queryValues.put("enciva", String.valueOf(df.format(tiva)).replaceAll(",", "."));
												queryValues.put("enclin", maxlin.trim());
												// Saved lines keep state "9", which is what lets
												// them be edited or deleted again from the list.
												queryValues.put("encestado", "9");
												queryValues.put("encobs", Nota);
												// An empty factor is stored as 1.
												if (afactor.isEmpty()) {
													afactor = "1";
												}
												queryValues.put("factor", afactor);
													DatabaseHandler.myquery = LoginActivity.dbprofile;
													db.updatelinhaOrc(queryValues, serie);
												CarregaLinhas();
													txtIva=(EditText)findViewById(R.id.inputiva);
													txtCusto=(EditText)findViewById(R.id.inputcst);
													txtRef=(EditText)findViewById(R.id.inputpid);
													txtQnt=(EditText)findViewById(R.id.inputqnt);
													txtPrc=(EditText)findViewById(R.id.inputprc);
													txtDesconto=(EditText)findViewById(R.id.inputdsc);
													txtNota=(EditText)findViewById(R.id.inputnota);

											}
										}).setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener(){
											public void onClick(final DialogInterface dialogfam, final int qnt){
												txtIva=(EditText)findViewById(R.id.inputiva);
												txtCusto=(EditText)findViewById(R.id.inputcst);
												txtRef=(EditText)findViewById(R.id.inputpid);
												txtQnt=(EditText)findViewById(R.id.inputqnt);
												txtPrc=(EditText)findViewById(R.id.inputprc);
												txtDesconto=(EditText)findViewById(R.id.inputdsc);
												txtNota=(EditText)findViewById(R.id.inputnota);
											}
										}).show();
							}
						}).setNeutralButton("Anular", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// Anular removes the line. limpalinha is set before the reload.
								db.deletelinhaOrc(LoginActivity.dbprofile,pid, pidlin, encser, serie);
								limpalinha=1;
								CarregaLinhas();
							}
						}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, final int which){
							}
						}).show();
				}

		}else{AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Não Permitido. Documento já integrado.");
    }
			
		}
	});

	}

}
