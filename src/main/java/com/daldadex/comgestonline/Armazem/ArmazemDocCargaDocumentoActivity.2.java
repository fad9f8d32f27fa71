package com.daldadex.comgestonline.Armazem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.StocksporLojaCorTamLocaisProductActivity;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity{
	Button btnLanca,btnEnvia,btnDetalhada,btnResumida;
	ImageButton btnArtigo, btnScan;
	Statement s;
	ListAdapter2Cor adapter;
	public static EditText inputCod;
	EditText inputDoc,inputQnt;
	List<String> ArrayID = new ArrayList<String>();
	Connection con ;
	Spinner listadocs;
	ListView lv;
	TextView tlot,tval,txconta;

	String myquery,tipo="SC",coddoc="",tipomov="",recuperado="";
	SqlConnectionClass connectionClass;
	Boolean separapede,qntauto,lotesmanuais,naopedelotes;
	int posicao=0,produtook=0,verpicados=0;
	String caixa="",z="",chavedoc="",docstamp="",chavefull="";
	int size=0,init=0;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	public String obrigalote="0",obrigaserie="0",chamalotes="1";
	int detalhe=1;
	String txtLote="",txtValidade="",txtSerie="",queryfilter="";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.armazem_docsepdocumento);

		if (Build.VERSION.SDK_INT > 9)
		{
			// This lifts the main-thread network check, since the SQL connection and queries here
			// run on the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// Comma lists become the inner part of a quoted SQL IN list, so "A,B" gives "A','B".
		MainScreenActivity.docsatenc = sharedPref.getString("prefSatdocori", "0").replace(",", "','");
		MainScreenActivity.sersatenc = sharedPref.getString("prefSatserori", "").replace(",", "','");
		ArmazemActivity.impip= sharedPref.getString("prefIPIDocumentos", "");
		ArmazemActivity.imptipo= sharedPref.getString("prefImpressoraDocumentos", "");
		ArmazemActivity.impmodelo= sharedPref.getString("prefImpressoraDocumentosEtqDef", "");

		// chamar o toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.doccargadocumento));
		setSupportActionBar(toolbar);
		String r = getString(R.string.app_name);
		if (r.startsWith("3bc")){
		}else{
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


		Intent intent  = getIntent();

		// Ler o documento a ser processado dados recebidos pela intent, dependendo da origem escolher o processo ou o documento
		separapede = sharedPref.getBoolean("prefSatseppede", false);
		qntauto = sharedPref.getBoolean("prefSatsepqnt", false);
		lotesmanuais = sharedPref.getBoolean("prefSatloteman", false);
		naopedelotes = sharedPref.getBoolean("prefSatlotenao", false);
		coddoc = intent.getStringExtra("coddoc").trim();

		// A code of 8 or more characters is reshaped into the spinner's key form. Spaces and
		// slashes become " - " separators, and the first three parts are rearranged. For example,
		// "FTX 12/345" becomes "FTX - 12 - 345", which becomes "12 | FTX [345] - X". The code
		// needs at least three parts, or doc[2] throws.
		if (coddoc.length()>=8){
			coddoc = coddoc.replace(" ", " - ");
			coddoc = coddoc.replace("/", " - ");
			String[] doc = coddoc.split("\\ - ");
			coddoc = doc[1] + " | " + doc[0] + " [" + doc[2] + "] - X";
		}

		tipomov = intent.getStringExtra("tipomov").trim();
		// Any movement other than "Venda" works on tipo SF and always picks lots manually.
		// naopedelotes there also stops the lot prompt.
		if (!(tipomov.equalsIgnoreCase("Venda"))){
			this.tipo="SF";
			lotesmanuais = true;
			if (naopedelotes)
				chamalotes="0";
		}


		inputCod = (EditText) findViewById(R.id.inputCod);
		inputQnt = (EditText) findViewById(R.id.inputQnt);
		inputDoc = (EditText) findViewById(R.id.inputDoc);
		listadocs = (Spinner) findViewById(R.id.listadocs);
		lv = (ListView) findViewById(R.id.list);
		tlot = (TextView) findViewById(R.id.txtlot);
		tval = (TextView) findViewById(R.id.txtval);
		txconta = (TextView) findViewById(R.id.txconta);

		btnLanca = (Button) findViewById(R.id.btnLanca);
		btnEnvia = (Button) findViewById(R.id.btnEnvia);
		btnArtigo = (ImageButton) findViewById(R.id.btnFichaArtigo);
		btnScan = (ImageButton) findViewById(R.id.btnBarcode);

		inputDoc.setEnabled(false);

		if (LoginActivity.cortam.startsWith("S")){
			tlot.setText("");
			tval.setText("Qnt.Doc");
		}else{
			if (LoginActivity.dbconnector.startsWith("phc")){
				tlot.setText("");
				tval.setText("Qnt.Doc");
			}
		}

		btnResumida = (Button) findViewById(R.id.button1);
		btnDetalhada = (Button) findViewById(R.id.button2);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		if (AppStatus.getInstance(this).isServerAvailable()) {
			connectionClass = new SqlConnectionClass();
			con = connectionClass.CONN();
		}
		else{
			// con stays null when the server is unreachable. The server check at the end of
			// onCreate then offers only to close.
			con = null;
			AppStatus.getInstance(this).Mensagem(this,"Erro ao Conetar ao Servidor, Verifique a Rede.");
		}


		if (MainScreenActivity.escondekeyboard==1) {
			if (LoginActivity.dbconnector.startsWith("phc") && Build.VERSION.SDK_INT >= 21) {
				// setShowSoftInputOnFocus needs API 21. Here it keeps the soft keyboard hidden for
				// scanner input on phc.
				inputCod.setShowSoftInputOnFocus(false);
			}
		}

		MainScreenActivity.tenhodados = 0;

		if (LoginActivity.dbconnector.startsWith("phc")){
			// phc starts in the summarised view.
			detalhe=0;
		}

		btnResumida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detalhe=0;
				verpicados=0;
				CarregaLinhas();
			}
		});

		btnDetalhada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detalhe=1;
				verpicados=0;
				CarregaLinhas();
			}
		});

		txconta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter text opens the detailed view filtered to picked lines.
				detalhe=1;
				verpicados=1;
				CarregaLinhas();
			}
		});

		/*Botao Picar EAN*/
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ContextCompat.checkSelfPermission(ArmazemDocCargaDocumentoActivity.this, android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
					// permissao ja dada
					// abre scanner
					IntentIntegrator zScanner = new IntentIntegrator(ArmazemDocCargaDocumentoActivity.this);
					zScanner.addExtra("ASSUME_GS1", true);
					zScanner.initiateScan();
				}else {
					// permissao negada
					// mostra uma mensagem
					AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
				}
			}
		});

		final ArmazemDocCargaDocumentoActivity context = this;
		inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (inputCod.getText().toString().trim().length() > 0) {
						String rr = inputCod.getText().toString().trim();
						rr = AppStatus.removeScanchr(rr);
						inputCod.setText(rr);
						// Lot, expiry and serial are cleared before parsing so that values from
						// the previous scan don't carry into this one.
						txtLote="";
						txtValidade="";
						txtSerie="";
						inputQnt.setText("1");

						Log.e("Leitor 2", rr);
						if (rr.trim().length() > 15) {
							// GS1Code128Data fills a static map that is read right after
							// construction. Codes of 15 characters or fewer skip this step and are
							// used as the plain reference.
							GS1Code128Data all = new GS1Code128Data(rr, '\f');
							// The checks run in order, so a later AI overwrites an earlier one. 02
							// wins over 01, 230 over 10, and 15 over 17.
							if (GS1Code128Data.data.containsKey("01")) {
								inputCod.setText(GS1Code128Data.data.get("01"));
								Log.e("GS1 01",GS1Code128Data.data.get("01"));
							}
							if (GS1Code128Data.data.containsKey("02")) {
								inputCod.setText(GS1Code128Data.data.get("02"));
								Log.e("GS1 02",GS1Code128Data.data.get("02"));
							}
							if (GS1Code128Data.data.containsKey("10"))
								txtLote=GS1Code128Data.data.get("10");
							if (GS1Code128Data.data.containsKey("230"))
								txtLote=GS1Code128Data.data.get("230");
							if (GS1Code128Data.data.containsKey("17"))
								txtValidade=GS1Code128Data.data.get("17");
							if (GS1Code128Data.data.containsKey("15"))
								txtValidade=GS1Code128Data.data.get("15");
							if (GS1Code128Data.data.containsKey("3102")) {
								// AI 3102 carries two implied decimals, so "000150" gives 1.5. AI
								// 3103 below carries three, so "001500" also gives 1.5, and it
								// replaces the 3102 value when both are present.
								inputQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3102")) / 100));
							}
							if (GS1Code128Data.data.containsKey("3103")) {
								inputQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3103")) / 1000));
							}
							if (GS1Code128Data.data.containsKey("21"))
								txtSerie=GS1Code128Data.data.get("21");
							if (GS1Code128Data.data.containsKey("30")) {
							}
							// When AI 37 is absent the quantity is set back to 1, which also
							// replaces any weight taken from 3102/3103 above.
							if (GS1Code128Data.data.containsKey("37")) {
								inputQnt.setText(GS1Code128Data.data.get("37"));
							}else{
								inputQnt.setText("1");
							}
							Log.e("Ref 2",inputCod.getText().toString().trim()+" ::: "+ GS1Code128Data.data.get("21"));
						}
						// Without a serial and outside sage, separapede makes the quantity be
						// asked first (posicao 3). Any other case launches the line at once.
						if (txtSerie.length() == 0) {
							if(!LoginActivity.dbconnector.startsWith("sage")){
								if (separapede) {
									posicao = 3;
									InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Activity.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(inputQnt.getWindowToken(), 0);
									tecladonumerico();
								} else {
									btnLanca.performClick();
								}
							}else{
								btnLanca.performClick();
							}
						}else{
							btnLanca.performClick();
						}
					}
				}
				Log.e("Init:", String.valueOf(init));
				// Regaining focus reloads the lines only while the spinner is focusable.
				if (hasFocus){
					if (listadocs.isFocusable()) {
						CarregaLinhas();
					}
				}
			}
		});

		btnEnvia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String formattedDate = df.format(new Date());

				if (MainScreenActivity.docsatenc.trim().length()>0) {

					if (LoginActivity.dbconnector.equalsIgnoreCase("sage")) {
						DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + tipo + "' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by " + MainScreenActivity.ordenamov + " ";
					} else {
						DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='" + tipo + "' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by cast(tabmov.id as REAL) DESC ";
					}
					Log.e("Query", DatabaseHandler.myquery);

					// Sending needs at least one local line of this tipo with quantidade > 0.
					if (db.getrowCount()>0) {

						String title = "";
						if (LoginActivity.dbconnector.startsWith("sage")) {
							title = "Insira o numero da caixa";
						} else {
							if (LoginActivity.dbconnector.startsWith("phc")) {
								title = "Inserir Nota!";
							}
						}
						// Only phc asks for a note before sending, and the text is kept in caixa.
						// The other connectors send directly.
						if (LoginActivity.dbconnector.startsWith("phc")) {

							LayoutInflater li = LayoutInflater.from(ArmazemDocCargaDocumentoActivity.this);
							final View yourCustomView = li.inflate(R.layout.dialog_obs, null);

							new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).setTitle(title).setView(yourCustomView).setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									EditText dialog_caixa = (EditText) yourCustomView.findViewById(R.id.obs);
									caixa = dialog_caixa.getText().toString().trim();
									if (caixa.length() < 0 && !LoginActivity.dbconnector.startsWith("phc")) {
										AppStatus.Toast(ArmazemDocCargaDocumentoActivity.this, "Envio Cancelado, Caixa Inválida.");
									} else {
										Enviadados();
									}

								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Canceled.
								}
							}).show();

						} else {
							Enviadados();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
					}

				}else{
					Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		btnLanca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {
					if (inputCod.length() == 0) {
						inputCod.requestFocus();
						Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					// The quantity must have 1 to 8 characters.
					if (inputQnt.length() == 0 || inputQnt.length() > 8) {
						inputQnt.requestFocus();
						Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// verificar se já foi feito o picking

				queryfilter="";
				String myentidade="";
				// queryfilter narrows the tabmov lines and myentidade narrows tabart by the
				// article's serial and lot flags. A serial matches either nserie or picking.
				if (txtSerie.trim().length()!=0) {
					queryfilter += " and (rtrim(nserie)=rtrim('" + textoSql(txtSerie) + "') or rtrim(picking)=rtrim('" + textoSql(txtSerie) + "'))";
					myentidade += " and artser=1";
				}else {
					queryfilter += " and rtrim(nserie)=''";
					myentidade += " and artser=0";
				}
				if (txtLote.trim().length()!=0) {
					if (LoginActivity.dbconnector.startsWith("phc")) {
						queryfilter += " and rtrim(lote)=rtrim('" + textoSql(txtLote) + "')";
						myentidade += " and artlot=1";
					} else {
						// Outside phc, when lots are chosen later (chamalotes "1"), only lines
						// with no lot yet are matched, whatever lot was scanned.
						if (chamalotes.equalsIgnoreCase("1")) {
							queryfilter += " and rtrim(lote)=rtrim('')";
							myentidade += " and artlot=1";
						} else {
							queryfilter += " and rtrim(lote)=rtrim('" + textoSql(txtLote) + "')";
							myentidade += " and artlot=1";
						}
					}
				}else {
					// se inventariar sem lote teem que filtrar as linhas que não foram picadas com lote ate agora
					if (LoginActivity.dbconnector.startsWith("phc")) {
						queryfilter += " and rtrim(lote)=''";
						myentidade += " and artlot=0";
					}else{
						queryfilter += " and rtrim(lote)=''";
					}
				}

				DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcba LIKE '" + textoSql(inputCod.getText().toString().trim()) + "')  ";
				Log.e("Query", DatabaseHandler.myquery);
				HashMap<String, String> cbacodes = db.getCbaDetails();
				String cbaref = "";
				if (cbacodes.size() != 0) {
					cbaref = cbacodes.get("cbaref");
				} else {
					cbaref = "";
				}
				// On sage without colour/size, the scanned barcode is replaced in the field by its
				// reference, so later tabmov queries use the reference.
				if (cbaref.length()!=0 && LoginActivity.dbconnector.startsWith("sage") && LoginActivity.cortam.startsWith("N")) {
					inputCod.setText(cbaref.trim());
					DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' or artcbp LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' ) " + myentidade + " ";
				} else {
					if (cbaref.length() != 0) {
						// A reference resolved through tabcba is searched without the myentidade
						// serial and lot filter.
						DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + textoSql(cbaref.trim()) + "' )  ";
					} else {
						DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and (pidart LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' or artcbp LIKE '" + textoSql(inputCod.getText().toString().trim()) + "' ) " + myentidade + " ";
					}
				}
				Log.e("Query", DatabaseHandler.myquery);
				HashMap<String, String> map = db.getProductDetails();
				if (map.size()==0){
					inputQnt.setText("1");
					inputCod.setText("");
					txtSerie="";
					txtLote="";
					txtValidade="";
					AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this,"Este produto nao existe no sistema.\nVerifique se tem a base de dados offline atualizada.");
					return;
				} else {
					obrigalote=map.get("artlot");
					obrigaserie=map.get("artser");
				}

				// With colour/size the code is matched against referencia only. Otherwise it is
				// matched against artigo or referencia.
				if (LoginActivity.cortam.startsWith("S")){
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
				}else{
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
				}

				HashMap<String, String> mapr = db.getChave();
				produtook=0;
				if (mapr.size() != 0) {
					produtook = 1;
				}
				// A serial that exists on the document but has no line left with qntenc >
				// quantidade has already been launched. A serial not found at all goes on to the
				// normal checks.
				if(txtSerie.trim().length()!=0) {
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) " + queryfilter + " and estado='9' order by movtam";
					mapr = db.getChave();
					if (mapr.size() != 0) {
						DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) " + queryfilter + " and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
						mapr = db.getChave();
						if (mapr.size() == 0) {
							// The reset and refocus are posted so they run after this click
							// handler returns, behind the message just shown.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									inputQnt.setText("1");
									inputCod.setText("");
									txtSerie="";
									txtLote="";
									txtValidade="";
									inputCod.requestFocus();
								}
							});
							AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este numero de serie ja foi lançado!!!");
							return;
						}
					}
				}
				// With a lot, at least one matching line must still differ between qntenc and
				// quantidade. Otherwise that product and lot is already complete.
				if(txtLote.trim().length()!=0) {
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and (rtrim(artigo)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "') or rtrim(referencia)=rtrim('" + textoSql(inputCod.getText().toString().trim()) + "')) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
					mapr = db.getChave();
					if (mapr.size() == 0) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								txtSerie="";
								txtLote="";
								txtValidade="";
								inputCod.requestFocus();
							}
						});
						AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
						AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto/lote ja foi totalizado!!!");
						return;
					}
				}

				// A lot is required, none was scanned, and lots are chosen later. With manual lots
				// the list is offered. Otherwise the user must scan the GS1-128 label.
				if (chamalotes.equalsIgnoreCase("1") && obrigalote.equalsIgnoreCase("1") && txtLote.trim().length()==0 && txtSerie.length()==0) {
					if (lotesmanuais) {
						buscalotes();
					} else {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								txtSerie="";
								txtLote="";
								txtValidade="";
								inputCod.requestFocus();
							}
						});
						AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto usa lotes e deverá ser picado o EAN128.");
					}
				}else {
					//Se o artigo necessitar de lote e não existir lote
					if (obrigalote.equalsIgnoreCase("1") && (txtLote.trim().length() == 0) && (!(naopedelotes))) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								txtSerie="";
								txtLote="";
								txtValidade="";
								inputCod.requestFocus();
							}
						});
						AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Este produto existe no sistema mas obriga a condições especificas.");
						return;
					} else {
						// Only on sage, with separapede, the quantity is asked on the numeric
						// keypad (posicao 4) before the line is inserted.
						if(LoginActivity.dbconnector.startsWith("sage")) { // intervir apenas no sage e não no phc
							if (separapede){
								posicao=4;
								InputMethodManager imm = (InputMethodManager)((Activity) context).getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(inputQnt.getWindowToken(), 0);
								tecladonumerico();
							}else {
								inserelinha();
							}
						}else {
							inserelinha();
						}
					}
				}

			}
		});

		listadocs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				try {
					// An item containing "[x]" keys the document by x. An item without brackets
					// uses its first two characters. chavefull is the text between "|[" and "]|",
					// or else the whole item.
					if (listadocs.getSelectedItem().toString().trim().length()>0) { //verifica se tem codigo
						String doc = listadocs.getSelectedItem().toString().trim();
						String ch = "";
						chavefull="";
						if (doc.contains("[") && doc.contains("]")) {
							ch = (doc.substring(doc.indexOf("[") + 1, doc.indexOf("]")));
						}
						if (doc.contains("|[") && doc.contains("]|")) {
							chavefull = (doc.substring(doc.indexOf("|[") + 2, doc.indexOf("]|")));
						}else{
							chavefull = doc;
						}
						if (ch.trim().length()>0) {
							chavedoc = ch;
							inputDoc.setText(doc.trim());
						}else{
							chavedoc = doc.trim().substring(0,2);
							inputDoc.setText(doc.trim());
						}

					} else {
						Toast.makeText(getApplicationContext(), "Escolha um documento", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				CarregaLinhas();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		if (AppStatus.getInstance(this).isServerAvailable()) {
			// Lines of this tipo with a movtam value mean an earlier session left data on the
			// terminal.
			DatabaseHandler.myquery = "SELECT movtam FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "' and movtam!='' group by origem ";
			HashMap rr = db.getField();
			recuperado = (String) rr.get("campo");
			if (recuperado.length() != 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).create();
				alertDialog.setTitle("Existem dados no terminal?");
				alertDialog.setMessage("Deseja recuperar a ultima conferencia?");
				alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining recovery deletes this profile's local lines of this tipo
						// before the document is loaded again.
						db.deletedocMovTipo(LoginActivity.dbprofile, tipo);
						if (coddoc.length() != 0) {
							listadocs.setVisibility(View.GONE);
							inputDoc.setVisibility(View.VISIBLE);
							// All keys keep the " - X" suffix, and only the displayed text drops
							// it.
							chavefull = coddoc;
							docstamp = coddoc;
							chavedoc = coddoc;
							inputDoc.setText(coddoc.replace(" - X", ""));
							downloaddoc();

						} else {
							final LoadListaDocSQL load = new LoadListaDocSQL();
							load.execute();
						}
						dialog.dismiss();
					}
				});
				// Setting OK Button
				alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainScreenActivity.tenhodados = 1;
						ArrayID = new ArrayList<String>();
						// Recovery shows only the recovered document in the spinner and marks that
						// there is data (tenhodados 1).
						ArrayID = Collections.singletonList(recuperado);
						CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(ArmazemDocCargaDocumentoActivity.this, (List<String>) ArrayID);
						listadocs.setAdapter(customSpinnerAdapter);
						CarregaLinhas();
						dialog.dismiss();
					}
				});
				// Showing Alert Message
				alertDialog.show();
			} else {
				if(coddoc.length()!=0) {// seleciona o documento
					listadocs.setVisibility(View.GONE);
					inputDoc.setVisibility(View.VISIBLE);
					chavedoc = coddoc;
					chavefull = coddoc;
					chavedoc = coddoc;
					inputDoc.setText(coddoc.replace(" - X", ""));
					downloaddoc();
				}else{
					// abre a lista para selecionar o documento
					final LoadListaDocSQL load = new LoadListaDocSQL();
					load.execute();
				}
			}
		} else {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle("Erro?").setMessage("Erro ao Conetar ao Servidor, Verifique a Conexão.").setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.d("AlertDialog", "Positive");
					finish();
				}
			});
			builder.show();
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final String reftmp = ((TextView) view.findViewById(R.id.ref)).getText().toString();
				final String chave1 = ((TextView) view.findViewById(R.id.id)).getText().toString();

				new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).setTitle("RESET!!!").setMessage("Deseja mesmo fazer reset a esta referencia?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("AlertDialog", "Positive");
						// Reset works by reference, while Ignore works by the line's id.
						db.resetlinhaSeparacao(tipo, reftmp);
						CarregaLinhas();
					}
				}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("AlertDialog", "Negative");
					}
				}).setNeutralButton("Ignorar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("AlertDialog", "Negative");
						db.ignoralinhaSeparacao(tipo, chave1, "");
						CarregaLinhas();
					}
				}).show();
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				Intent in = new Intent(getApplicationContext(),StocksporLojaCorTamLocaisProductActivity.class);
				in.putExtra("pid",((TextView) view.findViewById(R.id.ref)).getText().toString());
				in.putExtra("pidloj", LoginActivity.loja);
				in.putExtra("nomeloja", "Armazem : "+ LoginActivity.loja);
				in.putExtra("tipoproduto", 2);
				in.putExtra("cor",  "");
				in.putExtra("tam",  "");
				// Request code 100 opens stock by location for the held reference.
				startActivityForResult(in, 100);

				return true;
			}
		});

	}

	/**
	 * Single quotes are doubled for SQL string literals, so "d'agua" becomes "d''agua". A null
	 * value becomes an empty string.
	 */
	private static String textoSql(String valor) {
		return valor == null ? "" : valor.replace("'", "''");
	}


}
