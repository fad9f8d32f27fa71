/*
 * Adds and removes the lines of one "Folha de Obra", identified by the pid extra. The user picks a
 * client, a family and an article from three spinners, enters quantity, price and discount or a
 * note, and the line is posted to the server. LoadDetalhesFobra fetches the existing lines and
 * also gathers the family and client lists. In offline mode (LoginActivity.dboffline starting with
 * "1"), clients, families, articles and the article price come from the local DatabaseHandler
 * tables instead of LoadArtigos and LoadPrc. The spinner adapters copy the selected code and
 * description into activity fields, which feed the local SQL and the parameters NovaLinha sends.
 * Inserting or deleting a line reloads the list through LoadDetalhesFobra.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDetalhesFobraActivity extends ListActivity {
	
	Button btnVermais;
	
	Button btnInserelinha;
	Button btnFinalizar;
	
	EditText txtName;
	
	EditText txtQnt;
	EditText txtPrc;
	EditText txtDesconto;
	EditText txtFiltro;
	EditText txtFiltroProduto;
	EditText txtRef;
	EditText txtIva;
	EditText txtCusto;
	EditText txtSumtot;
	EditText txtNota;
	ImageButton btnViewProducts;
	ImageButton btnVendasProduto;

	
	ImageButton btnFiltro;
	ImageButton btnFiltroProduto;
	// Progress Dialog
	private ProgressDialog pDialog;
	
	/**
	 * Stage counter shared across LoadDetalhesFobra runs: families are collected only while it is
	 * 0 and clients only while it is 1. It becomes 1 when a response reports success2 = 1 and 2
	 * when one reports success3 = 1.
	 */
	int carrega=0;
	
	/**
	 * Set to 1 by NovaLinha's background step when the server answers success = 1, else 0. Its
	 * onPostExecute reads it to choose between the cancellation toast and a reload of the lines.
	 */
	int guardado=0;
	
	/**
	 * VAT code of the chosen article as returned by LoadPrc. With artivatax and artivaseq it is
	 * posted by NovaLinha; LoadPrc resets each to "" before reading, so a missing key sends an
	 * empty value.
	 */
	String artivacod="";
	String artivatax="";
	
	String artivaseq="";
	/**
	 * Sent as the "offline" parameter by LoadDetalhesFobra. It is assigned "offline" only when
	 * dboffline starts with "1"; otherwise it keeps its current value, null until then.
	 */
	String offline;

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * success2 and success3 flag the families and clients sections of the details response
     * separately from success, which covers the lines, so each section is judged on its own.
     */
    private static final String TAG_SUCCESS2 = "success2";
    private static final String TAG_SUCCESS3 = "success3";
    private static final String TAG_PID = "pid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PIDLIN = "pidlin";
    private static final String TAG_REF = "ref";
    private static final String TAG_DCR = "dcr";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_PUNIT = "punit";
    private static final String TAG_DSC = "dsc";
    private static final String TAG_LINTOT = "lintot";
    
    private static final String TAG_CLICOD = "clicod";
    private static final String TAG_CLI = "nomecli";
    private static final String TAG_PRICE = "price";
    private static final String TAG_PRODUCT = "product";
    private static final String TAG_CLIENTES = "clientes";
    private static final String TAG_ARTIGOS = "products";
    private static final String TAG_DETALHES = "detobra";
    private static final String TAG_FAMILIAS = "Familias";

    
    // Linhas mostradas no ListView
    ArrayList<HashMap<String, String>> DetalhesFobra;
    // Parser para o Json
    JSONParser jParser = new JSONParser();
    
    // Vars da class
    String pid,name,nomecli,clicod,pidlin;
	Spinner spinner;
	Spinner spinnerart;
	Spinner spinnercli;
	// Vars para o Spinner
	 List<String> ArrayFamilias = new ArrayList<String>();
	 /**
	  * Buffers filled on a background thread and copied into the String[] fields on the UI thread.
	  * ArrayCod and ArrayDes hold article codes and names in LoadArtigos but client codes and
	  * names in LoadDetalhesFobra, and each consumer replaces them with new lists after copying.
	  */
	 List<String> ArrayArtigos = new ArrayList<String>();
	 List<String> ArrayClientes = new ArrayList<String>();
	 List<String> ArrayCod = new ArrayList<String>();
	 List<String> ArrayDes = new ArrayList<String>();
	 List<String> ArrayFamCod = new ArrayList<String>();
	 List<String> ArrayFamDes = new ArrayList<String>();
	 // vars para array de string
	 String[] stringfam;
	 /**
	  * Parallel arrays behind the spinners: each adapter gets the code array and shows the
	  * description at the same index, so each code array must match its description array in
	  * length and order.
	  */
	 String[] stringart;
	 String[] stringartcod;
	 String[] stringartdes;
	 String[] stringclicod;
	 String[] stringclides;
	 String[] stringfamcod;
	 String[] stringfamdes;
	 String[] stringcli;
	 // para a Class
	 String codigofamilia, codigocliente, codigoartigo;
	 /**
	  * Selected code and description of each spinner, written by the adapters' getCustomView while
	  * drawing the selected position; the offline SQL and NovaLinha read the selection from these
	  * fields.
	  */
	 String nomecliente,nomefamilia,nomeartigo;
	 // dados do artigo escolhido
	 String tencref, tenctaxiva, tenccodiva, tencclicod, tencprcalt;
	 // String for test if success = 1
	 int success = 0;
	 int successfam = 0;
	 int successcli = 0;
	 /**
	  * Client's price line number (cliprice), read offline when an article is chosen; the values 1
	  * to 5 select the matching artprcN price column.
	  */
	 String priceline;
	 /**
	  * pidart holds the article filter text; CarregaArtigos uses it and then clears it.
	  */
	 String namefam,pidart="";
	 // Create a DatabaseHandle
	 DatabaseHandler db = DatabaseHandler.getInstance(EditDetalhesFobraActivity.this);
	 
	 	/**
	 	 * Shared holder for whichever JSON array a background task is currently iterating.
	 	 */
	 	JSONArray detalhes = null;
	 	JSONObject json;
	 	/**
	 	 * Set when the article filter runs a search and cleared on insert; while set, choosing an
	 	 * article beyond the second spinner position moves the cursor to the quantity field.
	 	 */
	 	boolean flagart=false;
	/**
	 * Binds the views, wires the button, spinner and list listeners, reads the pid, nomecli and
	 * clicod extras and starts the first LoadDetalhesFobra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_detalhe_documento);

		
		spinner = (Spinner) findViewById(R.id.inputfamilias);
		spinnerart = (Spinner) findViewById(R.id.inputartigos);
		spinnercli = (Spinner) findViewById(R.id.inputclientes);


		btnVermais = (Button) findViewById(R.id.btnVermais);

		btnInserelinha = (Button) findViewById(R.id.btnInsereLinha);
		btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
		
		txtQnt = (EditText) findViewById(R.id.inputqnt);
		txtPrc = (EditText) findViewById(R.id.inputprc);
		txtNota = (EditText) findViewById(R.id.inputnota);
		txtRef = (EditText) findViewById(R.id.inputpid);
		txtDesconto = (EditText) findViewById(R.id.inputdsc);

		
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		// The client filter controls are hidden, so this screen offers no typed client search;
		// offline, clients are matched against the clicod extra.
		btnFiltro.setVisibility(View.GONE);
		txtFiltro.setVisibility(View.GONE);


		btnFiltroProduto = (ImageButton) findViewById(R.id.btnFiltrarArtigo);
		txtFiltroProduto = (EditText) findViewById(R.id.inputFiltroArtigo);
		btnFiltroProduto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-empty filter starts a search; the typed text goes into pidart, and
				// flagart marks that the next article choice should jump to the quantity field.
				if (txtFiltroProduto.length() > 0) {
					EditText txtFiltroartigos = (EditText) findViewById(R.id.inputFiltroArtigo);
					pidart=txtFiltroartigos.getText().toString();
					flagart=true;
					// The search runs only offline, against the local tables through
					// CarregaArtigos; online the text just stays in pidart.
					if (LoginActivity.dboffline.startsWith("1")) {
					CarregaArtigos();}
					InputMethodManager inputManager =
		                    (InputMethodManager) getSystemService(
		                            Context.INPUT_METHOD_SERVICE);
		            
		            // Closes the soft keyboard after searching so the refreshed article list is
		            // visible.
		            inputManager.hideSoftInputFromWindow(
		                    getCurrentFocus().getWindowToken(),
		                    0);
					}

			}
			});
		
		btnViewProducts = (ImageButton) findViewById(R.id.btnFichaArtigo);
		// view product click event
		btnViewProducts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// STARTING NEW ACTIVITY
				String produto = spinnerart.getSelectedItem().toString();
				// Opens the product card for the reference shown in txtRef, passing the selected
				// article item (a code, since the article adapter holds codes) as the name and "X"
				// as PIDENC.
				String pid = txtRef.getText().toString();
				Intent i = new Intent(getApplicationContext(), EditProductActivity.class);
				i.putExtra(TAG_PID, pid);
				i.putExtra(TAG_NAME, produto);
				i.putExtra("PIDENC", "X");
				// Starting new intent
				startActivityForResult(i, 100);
			}
		});
		
		btnVermais.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("pid enviado nos detalhes:",pid);
				// Hands over to EditFobraActivity for the same pid and client name and finishes
				// this screen, so this one is removed from the back stack.
				Intent intent = new Intent(getApplicationContext(), EditFobraActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("name", nomecli);
				
				startActivityForResult(intent, 100);
				finish();
			}
		});
		
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("pid enviado nos detalhes:",pid);
				// Confirming only closes the screen; nothing is sent, because lines are stored one
				// at a time by NovaLinha.
				new AlertDialog.Builder(EditDetalhesFobraActivity.this)
			      .setTitle("Finalizar?")
			      .setMessage("Deseja Finalizar a Folha de Obra?")
			      .setPositiveButton("Sim", new DialogInterface.OnClickListener(){

			    	  public void onClick(DialogInterface dialog, int which) {
			    	      Log.d("AlertDialog","Positive");
			    	      finish();
			    	    }
			      })
			      .setNegativeButton("Nao", new DialogInterface.OnClickListener() {

				    	  public void onClick(DialogInterface dialog, int which) {
				    	      Log.d("AlertDialog","Negative");
				    	    }
				      })
			      .show();
					

				
			}
		});

		// button insert line
		btnInserelinha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// These copies are used only for validation; NovaLinha reads the fields again
				// itself.
				String nomefamilia = spinner.getSelectedItem().toString();
				String qnt = txtQnt.getText().toString();
				String prc = txtPrc.getText().toString();
				String dsc  = txtDesconto.getText().toString();
				String nota  = txtNota.getText().toString();
				
				String nomecliente = spinnercli.getSelectedItem().toString();
				String nomeartigo = spinnerart.getSelectedItem().toString();

				// Clears the search flag so later article choices no longer move the cursor to the
				// quantity field.
				flagart=false;
				// Check for blank data
				try {
					// The spinners hold code strings, so these prefix checks test the selected
					// code. A client code starting with "Cliente" or a family code starting with
					// "Familia" counts as none chosen: a toast asks for a choice and no line is
					// sent.
					if (nomecliente.toString().startsWith("Cliente")) {
						Toast.makeText(getApplicationContext(),
								"Escolha o Cliente", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					if (nomefamilia.toString().startsWith("Familia")) {
						Toast.makeText(getApplicationContext(),
								"Escolha a Familia", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// An article code starting with "*" is accepted with just a note. Any other
				// article needs quantity, discount and price, checked in that order and stopping
				// at the first empty field. Example: with quantity and price both empty, only the
				// quantity message appears.
				if (nomeartigo.toString().startsWith("*")) {
					try {
					if (nota.length()==0) {
						Toast.makeText(getApplicationContext(),
						"Insira a Nota ou escolha o Artigo",
						Toast.LENGTH_LONG).show();
						return;}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					
				}
				else {
					
					try {
						if (qnt.length()==0) {
							Toast.makeText(getApplicationContext(),
							"Introduza a Quantidade",
							Toast.LENGTH_LONG).show();
							return;}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					
					try {
						if (dsc.length()==0) {
							Toast.makeText(getApplicationContext(),
							"Introduza ao Desconto",
							Toast.LENGTH_LONG).show();
							return;}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					
					try {
						if (prc.length()==0) {
							Toast.makeText(getApplicationContext(),
							"Introduza o Preço",
							Toast.LENGTH_LONG).show();
							return;}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
				}

				// creating new linha in background thread
				new NovaLinha().execute();
				
			}
			});


		// Choosing a family reloads the article spinner and clears the quantity. Offline the
		// articles come from the local tables filtered by codigofamilia; online LoadArtigos
		// requests them with the selected family code.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					if (LoginActivity.dboffline.startsWith("1")){
					
					CarregaArtigos();
					
					txtQnt.setText("");
					}else
					{
						new LoadArtigos().execute();
						txtQnt.setText("");
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});


		spinnerart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
										
						// Offline, this builds price, discount, cost and VAT for the chosen
						// article from the local tables; online it clears the quantity and runs
						// LoadPrc.
						Log.d("Artigo Spinner: ",spinnerart.getSelectedItem().toString());
						Log.d("Artigo COD: ", codigoartigo);
						Log.d("Artigo NOME: ", nomeartigo);
						
						if (LoginActivity.dboffline.startsWith("1")){
							// Each DatabaseHandler lookup reads the static
							// DatabaseHandler.myquery, so every query must be assigned right
							// before the call that consumes it.
							DatabaseHandler.myquery = "SELECT  * FROM tabcli " +
									"WHERE pidcli LIKE '" + sqlText(codigocliente) + "' and dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabcli.inativo as REAL)=0 ";

							// get cliente details
							HashMap<String, String> clidetails = db.getClientDetails();
							
							// priceline keeps its previous value when the client row is missing or
							// has no cliprice, because the NullPointerException from trim is
							// caught.
							if (clidetails.size() != 0){
								
								try {
									priceline=clidetails.get("cliprice").trim();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
							
							DatabaseHandler.myquery = "SELECT  * FROM tabart " +
									"WHERE pidart LIKE '" + sqlText(codigoartigo) + "' and dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 ";
							
							// Joins the general price-list rows (ppccli 0, line
							// LoginActivity.dbprice, today between ppcdti and ppcdtf) to the
							// article and groups by pidart, giving one row per article for
							// getProductDetails. MainScreenActivity.filtroartigo is appended as
							// extra SQL.
							DatabaseHandler.myquery = 
									"select * from (SELECT * FROM tabart " +
									"left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile " +
									"and ppccli=0 and ppclin='"
									+ LoginActivity.dbprice
									+ "' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf " +
									"WHERE tabart.dbprofile LIKE '"+ LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and pidart LIKE '"
									+ sqlText(codigoartigo) +"' "+MainScreenActivity.filtroartigo+ " order by ppcven asc) group by pidart";
				
							System.out.println(DatabaseHandler.myquery);
				
							// get produto details
							HashMap<String, String> artdetails =  db.getProductDetails();
							
							
							
							DatabaseHandler.myquery = "SELECT  * FROM tabppc "
									+ "WHERE ppcref LIKE '%" + sqlText(codigoartigo.toString().trim()) + "%' and ppccli LIKE '" + sqlText(codigocliente.toString().trim()) + "' and dbprofile LIKE '" + LoginActivity.dbprofile
									+ "' ";
			
							// Returns at most one price-list row, ordered by ppcven ascending:
							// either a row for this client or a general row for line dbprice that
							// is valid today.
							DatabaseHandler.myquery = "SELECT  * FROM tabppc "
									+ "WHERE ppcref LIKE '" + sqlText(codigoartigo.toString().trim()) + "' and (ppccli like '"
									+ sqlText(codigocliente.toString().trim()) + "' or (ppccli=0 and ppclin='"
									+ LoginActivity.dbprice + "' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf)) and dbprofile LIKE '" +
									LoginActivity.dbprofile + "' order by ppcven asc limit 1";
			
							System.out.println(DatabaseHandler.myquery);
							
							HashMap<String, String> ppcdetails = db.getPpcDetails();
				
							// The fields change only when the article row is found; otherwise
							// price, cost and VAT keep their previous contents.
							if (artdetails.size() != 0)
							{System.out.println("entrei");
							
							txtPrc = (EditText) findViewById(R.id.inputprc);
							txtIva = (EditText) findViewById(R.id.inputiva);
							txtCusto = (EditText) findViewById(R.id.inputcst);
							txtDesconto = (EditText) findViewById(R.id.inputdsc);
							// display product data in EditText
							try {
								txtRef.setText(artdetails.get("pidart"));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							// escolher o preço da lista de preço!
							if (ppcdetails.size() != 0) {
								
								// A matching price-list row overrides the article's own prices. It
								// uses ppcven when prices include VAT (ivaencomenda starting with
								// "S"), ppcsiva otherwise, and the row's discount ppcdsc.
								System.out.println("PPC " + ppcdetails.get("ppcref"));
								
								try {
									if (LoginActivity.ivaencomenda.startsWith("S")){
										txtPrc.setText(ppcdetails.get("ppcven"));
									}
									else
									{
										txtPrc.setText(ppcdetails.get("ppcsiva"));
									}
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
								
								try {
									txtDesconto.setText(ppcdetails.get("ppcdsc"));
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
								
								// Compares ppcven with artcst as floats, even when ppcsiva is the
								// price shown. Example: ppcven 4.0 against cost 5.0 turns the
								// price red; 6.0 against 5.0 gives light blue.
								if(
										(Float.parseFloat(ppcdetails.get("ppcven")))
										<
										(Float.parseFloat(artdetails.get("artcst")))
										) {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.vermelho));} else {
								txtPrc.setBackgroundColor(getResources().getColor(R.color.azulbebe));
								}
								Log.d("Verifica Preço:", String.valueOf(
										(Float.parseFloat(ppcdetails.get("ppcven")))
										<
										(Float.parseFloat(artdetails.get("artcst")))
										));
							} else
							
							{
							
							// escolher o preço da linha de preço do cliente
							System.out.println("ART "+artdetails.get("pidart") +" PRCLIN "+clidetails.get("cliprice") + " PRC1 "+ artdetails.get("artprc1civa"));
								
							try {
								
								// With no price-list row, the price comes from the client's price
								// line. Starting at "0" means a priceline outside 1 to 5 leaves
								// zero in place, which sends it to the fallback below.
								txtPrc.setText("0");
								
								if (LoginActivity.ivaencomenda.startsWith("S")){
								if  (Float.parseFloat(priceline.toString())==1) {								
									txtPrc.setText(artdetails.get("artprc1civa"));
									} else
									if  (Float.parseFloat(priceline.toString())==2) {								
										txtPrc.setText(artdetails.get("artprc2civa"));
									} else
										if  (Float.parseFloat(priceline.toString())==3) {								
											txtPrc.setText(artdetails.get("artprc3civa"));
										} else
											if  (Float.parseFloat(priceline.toString())==4) {								
												txtPrc.setText(artdetails.get("artprc4civa"));
											} else
												if  (Float.parseFloat(priceline.toString())==5) {								
													txtPrc.setText(artdetails.get("artprc5civa"));
												}
								
								// Yellow marks a price taken from the client's line; if the line
								// is 0 or its price is 0, the general price artven is shown on
								// silver instead. Example: priceline "2" with artprc2civa "12.50"
								// gives 12.50 on yellow; priceline "0" gives artven on silver.
								if (Float.parseFloat(priceline.toString())!=0 && Float.parseFloat(txtPrc.getText().toString())!=0) {
									
									txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
								}else
								{
									txtPrc.setText(artdetails.get("artven"));
									txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));							
								}
								} else
								{
									// The same selection for prices without VAT, using the
									// artprcNsiva columns and artsiva as the fallback.
									if  (Float.parseFloat(priceline.toString())==1) {								
										txtPrc.setText(artdetails.get("artprc1siva"));
										} else
										if  (Float.parseFloat(priceline.toString())==2) {								
											txtPrc.setText(artdetails.get("artprc2siva"));
										} else
											if  (Float.parseFloat(priceline.toString())==3) {								
												txtPrc.setText(artdetails.get("artprc3siva"));
											} else
												if  (Float.parseFloat(priceline.toString())==4) {								
													txtPrc.setText(artdetails.get("artprc4siva"));
												} else
													if  (Float.parseFloat(priceline.toString())==5) {								
														txtPrc.setText(artdetails.get("artprc5siva"));
													}
									
									if (Float.parseFloat(priceline.toString())!=0 && Float.parseFloat(txtPrc.getText().toString())!=0) {
										
										txtPrc.setBackgroundColor(getResources().getColor(R.color.amarelo));
									}else
									{
										txtPrc.setText(artdetails.get("artsiva"));
										txtPrc.setBackgroundColor(getResources().getColor(R.color.prata));
									}

								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							
							try {
								txtDesconto.setText(artdetails.get("artdsc"));
								txtDesconto.setText(ppcdetails.get("ppcdsc"));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							
							// This last assignment wins, so without a price-list row the discount
							// field shows 0.
							txtDesconto.setText("0");
								
							}
			
							try {
								txtCusto.setText(artdetails.get("artcst"));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							try {
								txtIva.setText(artdetails.get("artivatax"));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							try {
								// Keeps the chosen article's reference, VAT rate and VAT code.
								tencref=null;
								tenctaxiva=null;
								tenccodiva=null;
								tencref = artdetails.get("pidart");
								tenctaxiva = artdetails.get("artivatax");
								tenccodiva = artdetails.get("artiva");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
			
							// The price stays editable when LoginActivity.paltprc is "1" or when
							// the shown text is exactly "0", so a missing price can be typed in;
							// otherwise it is locked. Both VAT branches apply the same rule.
							if (LoginActivity.ivaencomenda.startsWith("S")){
								if (LoginActivity.paltprc.equals("1") || txtPrc.getText().toString().equals("0")){
									txtPrc.setFocusableInTouchMode(true);
									txtPrc.setFocusable(true);
									txtPrc.setClickable(true);
								}
								else
								{
									txtPrc.setFocusableInTouchMode(false);
									txtPrc.setFocusable(false);
									txtPrc.setClickable(false);
								}
							}
							else
							{
								if (LoginActivity.paltprc.equals("1") || txtPrc.getText().toString().equals("0")){
									txtPrc.setFocusableInTouchMode(true);
									txtPrc.setFocusable(true);
									txtPrc.setClickable(true);
								}
								else
								{
									txtPrc.setFocusableInTouchMode(false);
									txtPrc.setFocusable(false);
									txtPrc.setClickable(false);
								}
							}
				            
							}
						} // fechamos o pesquisar na base de dados
						else
						{
							// Online, the price comes from the server through LoadPrc, which also
							// fills the VAT fields that NovaLinha sends.
							txtQnt.setText("");
							new LoadPrc().execute();
						}
					

					if (txtPrc.toString() != "0.000"){
					}
					
					// After a filter search, choosing an article past the second position focuses
					// the quantity field; the synthetic down and up touch pair acts like a tap on
					// it.
					if (flagart && spinnerart.getSelectedItemPosition() >1)
					{

						txtQnt.requestFocus();
						
						txtQnt.dispatchTouchEvent(
								MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
				                           MotionEvent.ACTION_DOWN, 0, 0, 0));
						txtQnt.dispatchTouchEvent(
				    		    	MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
			                            MotionEvent.ACTION_UP, 0, 0, 0));	
						
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					
				}
			});
		
		


		

		// Recebe das listas o pid e o nome do cliente/Fobra
		Intent intent = getIntent();
		// Get pid, nomecli and clicod from the calling activity
		pid = intent.getStringExtra(TAG_PID);
		// Log.d throws on a null message, so the caller has to supply pid, nomecli and clicod for
		// this screen to start.
		nomecli = intent.getStringExtra(TAG_CLI);
		clicod = intent.getStringExtra(TAG_CLICOD);

		Log.d("pid recebido nos detalhes:",pid);
		Log.d("nomecli recebido nos detalhes:",nomecli);
		Log.d("clicod recebido nos detalhes:",clicod);
		
		// Hashmap para o ListView de Detalhes
		DetalhesFobra = new ArrayList<HashMap<String, String>>();
		
		// chama a classe de carregar Linhas no background thread
		new LoadDetalhesFobra().execute(); // carrega Linhas, Familias e Clientes
		


		// get listview
		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		// Tapping a line reads pidlin from the row's pidlin view and, after confirmation, deletes
		// that line through DeleteLinha.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				
				// linha a eliminar
				pidlin = ((TextView) view.findViewById(R.id.pidlin)).getText().toString();
				
		

				  new AlertDialog.Builder(EditDetalhesFobraActivity.this)
			      .setTitle("Eliminar?")
			      .setMessage("Deseja mesmo Eliminar?")
			      .setPositiveButton("Sim", new DialogInterface.OnClickListener(){
				
			    	  public void onClick(DialogInterface dialog, int which) {
			    	      Log.d("AlertDialog","Positive");
			    	      new DeleteLinha().execute();

			    	    }
			      })
			      .setNegativeButton("Nao", new DialogInterface.OnClickListener() {

				    	  public void onClick(DialogInterface dialog, int which) {
				    	      Log.d("AlertDialog","Negative");
				    	    }
				      })
			      .show();
				
			}
		});


		}


	@Override
    public void onBackPressed() {
		// Back closes the screen without sending anything; pid is only logged.
		Log.d("pid enviado dos detalhes:",pid);
		finish();
    }


	// quote a value for use inside an SQL string literal
	private static String sqlText(String value) {
		// Doubles each single quote, e.g. d'agua becomes d''agua; a null argument becomes the text
		// "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}


	/**
	 * Carregar os Artigos da base de dados local
	 * */

	private List<String> CarregaArtigos() {
					
		// Fills the article spinner from the local tables and returns the descriptions found. A
		// filter whose first character is a digit is treated as a code (campofiltro "pidart"),
		// anything else as a description ("artdcr"). Without a filter, the family code selects the
		// articles.
		String campofiltro="artdcr";
		if (pidart.length()>0){
			if (TextUtils.isDigitsOnly(pidart.substring(0, 1))) {
				campofiltro="pidart";
				}
			}
		
		// escape quotes typed in the filter before building the query
		String filtro = pidart.replace("'", "''");
		// Here myquery holds only a condition, and the 0 or 1 passed to the getTag calls follows
		// whether a filter was given. Example: "123" gives pidart LIKE '123%' or artdcr LIKE
		// '%123%' with campofiltro "pidart"; "tubo" builds the same condition with "artdcr".
		if (pidart.length()>0){
			DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile
					+ "' and (pidart LIKE '"+ filtro 
					+ "%' or artdcr LIKE '%"+ filtro + "%')" ;}
					else
					{									       
						DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile
								+ "' and artfam LIKE '%"+ sqlText(codigofamilia) + "%'" ;}
		
		List<String> CS;
		List<String> CScod;
		
		if (pidart.length()==0){

			CS = db.getTagArtigos(campofiltro,0);
			CScod = db.getTagCodArtigos(campofiltro,0);
			db.getTagQntArtigos(campofiltro,0);
		} else
		{
			CS = db.getTagArtigos(campofiltro,1);
			CScod = db.getTagCodArtigos(campofiltro,1);
			db.getTagQntArtigos(campofiltro,1);
		}
		
		// An empty result leaves the previous article adapter in place. Codes and descriptions
		// come from separate calls, so they line up by index only if both return their rows in the
		// same order.
		if (CS.size()!=0){
		 stringartcod = CScod.toArray(new String[0]);
		 stringartdes = CS.toArray(new String[0]);
			spinnerart.setAdapter(new MyAdapterArt(this, R.layout.spinner2rows1image, stringartcod));
		
		}
		// Clearing the filter here makes the next family selection list the whole family again.
		pidart="";
		return CS;
		
		}


	private List<String> CarregaClientes() {
		
		// Offline client load: matches clicod against name and ncom by substring and against
		// pidcli, and fills the client spinner when anything matches. It then loads the families
		// too, so this one call refreshes both spinners.
		String pesquisa = sqlText(clicod);
				
				DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile
						+ "' and (name LIKE '%"+ pesquisa + "%' or ncom LIKE '%"+ pesquisa + "%' or pidcli LIKE '"+ pesquisa + "')  " ;
				
				List<String> CS = db.getTagClientes(1);
				List<String> CScod = db.getTagCodClientes(1);
				Log.d("CS",CS.toString());
				Log.d("CScod",CScod.toString());
				
				if (CS.size()!=0){
					
					stringclides = CS.toArray(new String[0]);
					stringclicod = CScod.toArray(new String[0]);
					
							 
					spinnercli.setAdapter(new MyAdapterCli(this, R.layout.spinner2rows1image, stringclicod));
				}
				
				CarregaFamilias();

				return CS;
				}


		private List<String> CarregaFamilias() {

			
			// Lists every family of the current profile; an empty result keeps the old adapter.
			DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile
					+ "' ";	
			List<String> CS = db.getTagFamilias(0);
			List<String> CScod = db.getTagCodFamilias(0);
			
			if (CS.size()!=0){
			 stringfamdes = CS.toArray(new String[0]);
			 stringfamcod = CScod.toArray(new String[0]);
			 
				spinner.setAdapter(new MyAdapterFam(this, R.layout.spinner2rows1image, stringfamcod));
				}
			
			return CS;
			}



	

	
	/**
	 * Shows the family code and description for each position and, while drawing the selected
	 * position, copies them into codigofamilia and nomefamilia. The rest of the screen reads the
	 * selection through those fields. A new row is inflated on every call.
	 */
	public class MyAdapterFam extends ArrayAdapter<String>{

		public MyAdapterFam (Context context,int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}	
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
		return getCustomView(position, convertView, parent);
		}	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}	
		public View getCustomView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater=getLayoutInflater();
		View row=inflater.inflate(R.layout.spinner2rows1image, parent, false);
		
		TextView label=(TextView)row.findViewById(R.id.ref);
		
		label.setText(stringfamcod[position]);
		if (position == spinner.getSelectedItemPosition()) {
			codigofamilia = stringfamcod[position];
		}
		
		label=(TextView)row.findViewById(R.id.descricao);
		label.setText(stringfamdes[position]);
		if (position == spinner.getSelectedItemPosition()) {
			nomefamilia = stringfamdes[position];
		}
		
		ImageView icon=(ImageView)row.findViewById(R.id.image);
		icon.setImageResource(R.drawable.ic_action_about);
		
		return row;
	  }
	}
	/**
	 * Same pattern for clients, feeding codigocliente and nomecliente, which the offline price
	 * queries and NovaLinha use.
	 */
	public class MyAdapterCli extends ArrayAdapter<String>{

		public MyAdapterCli (Context context,int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}	
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
		return getCustomView(position, convertView, parent);
		}	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}	
		public View getCustomView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater=getLayoutInflater();
		View row=inflater.inflate(R.layout.spinner2rows1image, parent, false);
		
		TextView label=(TextView)row.findViewById(R.id.ref);
		
		label.setText(stringclicod[position]);
		if (position == spinnercli.getSelectedItemPosition()) {
			codigocliente = stringclicod[position];
		}
		
		label=(TextView)row.findViewById(R.id.descricao);
		label.setText(stringclides[position]);
		if (position == spinnercli.getSelectedItemPosition()) {
			nomecliente = stringclides[position];
		}
		
		ImageView icon=(ImageView)row.findViewById(R.id.image);
		icon.setImageResource(R.drawable.ic_action_about);
		
		return row;
	  }
	}
	/**
	 * Same pattern for articles, feeding codigoartigo and nomeartigo, which the offline lookup and
	 * NovaLinha use.
	 */
	public class MyAdapterArt extends ArrayAdapter<String>{

		public MyAdapterArt (Context context,int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}	
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
		return getCustomView(position, convertView, parent);
		}	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}	
		public View getCustomView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater=getLayoutInflater();
		View row=inflater.inflate(R.layout.spinner2rows1image, parent, false);
		
		TextView label=(TextView)row.findViewById(R.id.ref);
		
		label.setText(stringartcod[position]);
		if (position == spinnerart.getSelectedItemPosition()) {
			codigoartigo = stringartcod[position];
		}
		
		label=(TextView)row.findViewById(R.id.descricao);
		label.setText(stringartdes[position]);
		if (position == spinnerart.getSelectedItemPosition()) {
			nomeartigo = stringartdes[position];
		}
		
		ImageView icon=(ImageView)row.findViewById(R.id.image);
		icon.setImageResource(R.drawable.ic_action_about);
		
		return row;
	  }
	}

	/**
	 * Background Async Task to send a new line to the server
	 * */
	class NovaLinha extends AsyncTask<String, String, String> {
		
		
		

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// The dialog is stored in the shared pDialog field, and each task dismisses whatever
			// that field holds when it finishes.
			super.onPreExecute();
			pDialog = new ProgressDialog(EditDetalhesFobraActivity.this);
			pDialog.setMessage("Inserindo Linha..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			// Builds the POST for a new line. It carries the sheet pid, the client (name is set
			// from nomecliente), the article code and name from the adapter fields, and the typed
			// price, quantity, discount and note. It also sends the VAT fields from LoadPrc, the
			// series and the LoginActivity connection settings.
			name = nomecliente;

			String qnt = txtQnt.getText().toString();
			String prc = txtPrc.getText().toString();
			String dsc  = txtDesconto.getText().toString();
			String nota  = txtNota.getText().toString();
			
			Log.d("Nota",nota);
			// Building Parametes
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_PID, pid));
	        params.add(new BasicNameValuePair(TAG_NAME, name));
	        params.add(new BasicNameValuePair("ivaencomenda", LoginActivity.ivaencomenda.trim()));
	        params.add(new BasicNameValuePair("codigoartigo", codigoartigo));
			params.add(new BasicNameValuePair("nomeartigo", nomeartigo));
			params.add(new BasicNameValuePair("codigocliente", codigocliente));
			params.add(new BasicNameValuePair("nomecliente", nomecliente));
	        params.add(new BasicNameValuePair("prc", prc));
	        params.add(new BasicNameValuePair("qnt", qnt));
			params.add(new BasicNameValuePair("dsc", dsc));
			params.add(new BasicNameValuePair("nota", nota));
	        params.add(new BasicNameValuePair("iva", artivacod));
	        params.add(new BasicNameValuePair("ivatax", artivatax));
	        params.add(new BasicNameValuePair("ivaseq", artivaseq));
	        params.add(new BasicNameValuePair("serie", LoginActivity.dbserie));
	        
	        params.add(new BasicNameValuePair("empresa",LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver",LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser",LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass",LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));

			// getting JSON Object
			JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_create_linha_fobra,
					"POST", params);

			// check log cat for res
			Log.d("Create Response", json.toString());

			// check for success tag
			guardado=0;
			// guardado was reset just above, so a reply without a numeric success leaves it at 0
			// and the insert counts as failed.
			try {
				int success = json.getInt(TAG_SUCCESS);
				
				if (success == 1) {
					guardado=1;
				}
				else
				{
					guardado=0;
				}
				
			}
			
			catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (guardado==0){
				try {
					Toast toast = Toast.makeText(getApplicationContext(), "Operação Cancelada.", Toast.LENGTH_LONG);
					toast.show();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// LoadDetalhesFobra appends rows, so the list is replaced before reloading;
				// otherwise every line would appear twice. Price and note are cleared for the next
				// line, while quantity and discount stay.
				DetalhesFobra = null;
				DetalhesFobra=  new ArrayList<HashMap<String, String>>();
				
				
				txtPrc.setText("");
				txtNota.setText("");

				// update info
				new LoadDetalhesFobra().execute();
			}
			
			

		}

	}
	
	
/**
 *  * Background Async Task to Delete a line
 * */


class DeleteLinha extends AsyncTask<String, String, String> {

/**
 * Before starting background thread Show Progress Dialog
 */
@Override
protected void onPreExecute() {
// Same dialog handling as the other tasks, through the shared pDialog field.
super.onPreExecute();
pDialog = new ProgressDialog(EditDetalhesFobraActivity.this);
pDialog.setMessage("Apagando linha...");
pDialog.setIndeterminate(false);
pDialog.setCancelable(true);
pDialog.show();
}

/**
 * Deleting line
 */
protected String doInBackground(String... args) {

try {
	
	// Posts the sheet pid and the tapped line's pidlin. On success, result code 100 with the
	// starting intent is set for the activity that opened this screen.
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair(TAG_PID, pid));
	params.add(new BasicNameValuePair(TAG_PIDLIN, pidlin));
	params.add(new BasicNameValuePair("empresa",LoginActivity.empresa));
	params.add(new BasicNameValuePair("dbserver",LoginActivity.dbserver));
	params.add(new BasicNameValuePair("dbuser",LoginActivity.dbuser));
	params.add(new BasicNameValuePair("dbpass",LoginActivity.dbpass));
	params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));
	Log.d("Pid : ", pid);
	Log.d("Pidlin : ", pidlin);
	
	// send Http request
	JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_delete_lib_product, "POST", params);

	// check your log cat for Json response
	Log.d("Delete Product from lib", json.toString());

	// Check for success response
	int success = json.getInt(TAG_SUCCESS);

	if (success == 1) {
		
		// line deleted
		// send result back
		Intent i = getIntent();
		// send result code 100 to notify about the deletion
		setResult(100, i);
		
		}
	
	} 
catch (JSONException e) {
e.printStackTrace();
}

return null;
}

/**
 * After completing background task Dismiss the progress dialog
 * *
 */
protected void onPostExecute(String file_url) {
// dismiss the dialog once line deleted
pDialog.dismiss();

// Take the data again & update ListView
DetalhesFobra = null;
// The lines are reloaded after any reply, so a failed delete shows the list unchanged.
DetalhesFobra=  new ArrayList<HashMap<String, String>>();
new LoadDetalhesFobra().execute();

}

}


	/**
	 * Carregar o preço do artigo escolhido
	 * */
	class LoadPrc extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable progress dialog while the article price is fetched.
			pDialog = new ProgressDialog(EditDetalhesFobraActivity.this);
			pDialog.setMessage("A Carregar Prc...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		protected String doInBackground(String... args) {
			try {

			// Requests the details for the selected article item, which is its code because the
			// article adapter holds codes. On success, only the first product of the array is
			// used.
			String produto = spinnerart.getSelectedItem().toString();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Estes sao os parametros
			params.add(new BasicNameValuePair("pidnome", produto));
			params.add(new BasicNameValuePair("empresa",LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver",LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser",LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass",LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));

			
			// getting JSON string from URL (now passing the parameter)
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_product_details, "GET", params);

			// Check your log cat for JSON reponse
			Log.d("Preço", json.toString());

			// Checking for SUCCESS TAG
			int success = json.getInt(TAG_SUCCESS);

			if (success == 1) {
				// successfully received product details
				JSONArray productObj = json.getJSONArray(TAG_PRODUCT); // JSON Array
				// get first product object from JSON Array
				JSONObject product = productObj.getJSONObject(0); 

			    // View updates are posted to the UI thread. Each key is read in its own try, so
			    // one missing key doesn't skip the others, and a missing VAT key leaves that field
			    // at "" rather than the previous article's value.
			    runOnUiThread(new Runnable() {
					public void run() {
						
						txtPrc =(EditText)findViewById(R.id.inputprc);
						// display product data in EditText
						try {
							txtRef.setText(product.getString(TAG_PID));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							txtPrc.setText(product.getString(TAG_PRICE));
							} catch (JSONException e) {
							e.printStackTrace();
							}
						
						try {
						artivacod="";
						artivacod = product.getString("iva");
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							artivatax="";
							artivatax = product.getString("ivatax");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							artivaseq="";
							artivaseq = product.getString("ivaseq");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						

						
					}
				});
				

			}
			
		} catch (JSONException e) {
				e.printStackTrace();
			} 
		
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
		}

	}


	/**
	 * Carregar os Artigos da familia escolhida a partir do servidor
	 * */
	class LoadArtigos extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditDetalhesFobraActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			// Unlike the insert, delete and price dialogs, the loading dialogs can't be cancelled.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			// Lists the articles of the selected family code, sent as namefam. Codes and names are
			// trimmed before being stored, while ArrayArtigos keeps the untrimmed name.
			namefam=spinner.getSelectedItem().toString();
			
			Log.d("Artigos: ", namefam);
			// Building Parametes
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			

			params.add(new BasicNameValuePair("namefam", namefam));
			params.add(new BasicNameValuePair("empresa",LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver",LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser",LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass",LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));
	
			JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_all_products, "GET", params);

			// Check your log cat for JSON reponse
			Log.d("Artigos: ", json.toString());
			try {
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) { //Check for success
					// get/loop thru the Array
					detalhes = null;
					detalhes = json.getJSONArray(TAG_ARTIGOS);

					for (int i = 0; i < detalhes.length(); i++) {
						
						
						JSONObject c = detalhes.getJSONObject(i);

						// Store each json item in variable
						String pid = c.getString(TAG_PID);
						String name = c.getString(TAG_NAME);
						
						
						ArrayArtigos.add(name);
						pid=pid.trim();
						name=name.trim();
						
						ArrayCod.add(pid);
						ArrayDes.add(name);


					}
				}
			}
				
			catch (JSONException e) {
				e.printStackTrace();
				}
			return null;
			}

		/**
		 * Copies the buffers into the arrays behind the article adapter, then replaces them so the
		 * next load starts empty. If no articles came back, the spinner gets an empty adapter.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					
					stringartcod = ArrayCod.toArray(new String[0]);
					stringartdes = ArrayDes.toArray(new String[0]);
					stringart = ArrayArtigos.toArray(new String[0]);
					
					spinnerart.setAdapter(new MyAdapterArt(EditDetalhesFobraActivity.this, R.layout.spinner2rows1image, stringartcod));
					
					ArrayCod=new ArrayList<String>();
					ArrayDes=new ArrayList<String>();
					ArrayArtigos=new ArrayList<String>();
					}
			});
		}
			
	}
	


	/**
	 * Carregar as Linhas, Familias e Clientes da Folha de Obra
	 * */
	class LoadDetalhesFobra extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditDetalhesFobraActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			
			// Building Parametes
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Requests the lines of sheet pid for client nomecli, together with the families and
			// clients. The three sections are parsed in separate try blocks, so a JSONException in
			// one still lets the others be read.
			if (LoginActivity.dboffline.startsWith("1")){
				offline="offline";
			}
			params.add(new BasicNameValuePair("offline", offline));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("pidcli", nomecli));
			params.add(new BasicNameValuePair("empresa",LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver",LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser",LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass",LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase",LoginActivity.dbdatabase));
	
			// json is a shared field and is reset before the request.
			json =null;
			json = jParser.makeHttpRequest(MainScreenActivity.url_all_detalhesfobra, "GET", params);

			// Check your log cat for JSON reponse
			Log.d("Detalhes da Folha Obra: ", json.toString());
			try {
				success=0;
				success = json.getInt(TAG_SUCCESS);
				Log.d("Success Linhas: ", String.valueOf(success));
				if (success == 1) { //Check for success
					// linhas found
					// get/loop thru the Array
					detalhes = json.getJSONArray(TAG_DETALHES);
					// Each line becomes a map keyed by the TAG names and is appended to
					// DetalhesFobra; the keys must match those passed to ListAdapter2Cor in
					// onPostExecute.
					for (int i = 0; i < detalhes.length(); i++) {
						
						JSONObject c = detalhes.getJSONObject(i);

						// Store each json item in object
						String pid = c.getString(TAG_PID);
						String pidlin = c.getString(TAG_PIDLIN);
						String ref = c.getString(TAG_REF);	
						String dcr = c.getString(TAG_DCR);		
						String qnt = c.getString(TAG_QNT);
						String punit = c.getString(TAG_PUNIT);
						String dsc = c.getString(TAG_DSC);	
						String lintot= c.getString(TAG_LINTOT);
							
							// create new HashMap para o List View
							HashMap<String, String> map = new HashMap<String, String>();
	
							// adding each child node to HashMap key => value
							// buffer para as linhas
							map.put(TAG_PID, pid);
							map.put(TAG_PIDLIN, pidlin);
							map.put(TAG_REF, ref);
							map.put(TAG_DCR, dcr);
							map.put(TAG_QNT, qnt);
							map.put(TAG_PUNIT, punit);
							map.put(TAG_DSC, dsc);
							map.put(TAG_LINTOT, lintot);
							// adding HashList to ArrayList
							DetalhesFobra.add(map);
						
					}
				}

			} 
			catch (JSONException e) {
				e.printStackTrace();
				}
			
			try {
				successfam = 0;
				successfam = json.getInt(TAG_SUCCESS2);
				Log.d("Success FAM: ", String.valueOf(successfam));
				if (successfam == 1) { //Check for success

					// Families are gathered only while carrega is 0. On a first response with both
					// flags set, carrega goes 0 to 1 here and then 2 after clients, so later
					// reloads add no families and the family spinner keeps its list.
					if (carrega==0)
					{
					// get/loop thru the Array
					detalhes = null;
					detalhes = json.getJSONArray(TAG_FAMILIAS);					


					for (int i = 0; i < detalhes.length(); i++) {
						
						JSONObject c = detalhes.getJSONObject(i);

						// Store each json item in variable
						String name = c.getString(TAG_NAME);
						String pidfam = c.getString("pidfam");
						
						
						ArrayFamilias.add(name);
						
						// buffer para as families
						
						ArrayFamCod.add(pidfam);
						ArrayFamDes.add(name);


					}	
					}
					carrega=1;
				}
			}
				
			catch (JSONException e) {
				e.printStackTrace();
				}
			
			try {
				successcli = 0;
				successcli = json.getInt(TAG_SUCCESS3);
				Log.d("Success CLI: ", String.valueOf(successcli));
				if (successcli == 1) { //Check for success/
					// Clients are read only when carrega is 1, which means right after the
					// families of the same response; any success3 of 1 then moves carrega to 2.
					if (carrega==1)
					{
					// get/loop thru the Array
					detalhes = null;
					detalhes = json.getJSONArray(TAG_CLIENTES);

					for (int i = 0; i < detalhes.length(); i++) {
						
						JSONObject c = detalhes.getJSONObject(i);
						String clicod = c.getString(TAG_CLICOD);
						String nomecli = c.getString(TAG_CLI);
						clicod=clicod.trim();
						nomecli=nomecli.trim();
						
						ArrayCod.add(clicod);
						ArrayDes.add(nomecli);

					}
					}
					carrega=2;
				}
			}
				
			catch (JSONException e) {
				e.printStackTrace();
				}
			return null;
			}

		/**
		 * After completing background task Dismiss the progress dialog and load all
		 * lines in the List View
		 * **/
		protected void onPostExecute(String file_url) {
			// Everything below depends on success3 being 1; otherwise only the connection toast
			// appears and the line list is not refreshed.
			Log.d("Success CLI onPost: ", String.valueOf(successcli));
			pDialog.dismiss();
			Log.d("Success CLI After Dismiss: ", String.valueOf(successcli));
			if (successcli == 1) { //Check for success/

				Log.d("A Testar o CLI: ", String.valueOf(successcli));
			// onPostExecute already runs on the UI thread, so this Runnable runs at once, before
			// the list adapter is set. Offline, CarregaClientes reloads clients and families from
			// the local tables and the server's client and family arrays go unused.
			runOnUiThread(new Runnable() {
				public void run() {

					Log.d("A Validar Offline: ", LoginActivity.dboffline);
					if (LoginActivity.dboffline.startsWith("1")){
						Log.d("A Carregar Offline: ", LoginActivity.dboffline);
						CarregaClientes();
					}else{
					
					// Online, the client spinner is rebuilt from the shared buffers, which are
					// then replaced for their next use.
					stringclicod = ArrayCod.toArray(new String[0]);
					stringclides = ArrayDes.toArray(new String[0]);
					stringcli = ArrayClientes.toArray(new String[0]);
					
					spinnercli.setAdapter(new MyAdapterCli(EditDetalhesFobraActivity.this, R.layout.spinner2rows1image, stringclicod));
					
					ArrayCod=new ArrayList<String>();
					ArrayDes=new ArrayList<String>();
					ArrayClientes=new ArrayList<String>();
					
					// as famílias só vêm na primeira carga: as seguintes mantêm a lista
					if (ArrayFamCod.size() > 0) {
					stringfamcod = ArrayFamCod.toArray(new String[0]);
					stringfamdes = ArrayFamDes.toArray(new String[0]);
					stringfam = ArrayFamilias.toArray(new String[0]);

					spinner.setAdapter(new MyAdapterFam(EditDetalhesFobraActivity.this, R.layout.spinner2rows1image, stringfamcod));
					}
					// The family buffers are replaced even when empty, so the next response can't
					// add to old entries.
					ArrayFamCod=new ArrayList<String>();
					ArrayFamDes=new ArrayList<String>();
					ArrayFamilias=new ArrayList<String>();
					}
					
				}
			});

			/**
			 * Updating parsed JSON data into ListView* 
			 */
			ListAdapter2Cor adapter = new ListAdapter2Cor(EditDetalhesFobraActivity.this, DetalhesFobra, R.layout.list_detalhe_documentos,
					new String[] {TAG_PID, TAG_PIDLIN, TAG_REF, TAG_DCR, TAG_QNT, TAG_PUNIT, TAG_DSC, TAG_LINTOT
				}, new int[] {R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot });

			// Binds each line map's keys to the row views, including the pidlin view that the
			// delete handler reads.
			setListAdapter(adapter);
			
			}else {
				Toast toast = Toast.makeText(getApplicationContext(), "Não Consegui Conectar ao Servidor", Toast.LENGTH_LONG);
				toast.show();}
			}

		}


	}
