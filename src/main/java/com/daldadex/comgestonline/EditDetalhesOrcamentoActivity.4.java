package com.daldadex.comgestonline;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.daldadex.comgestonline.utils.TestPrinter;
import com.daldadex.comgestonline.utils.WoosimPrnMng;
import com.daldadex.comgestonline.utils.printerFactory;
import com.sdk.bluetooth.android.BluetoothPrinter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditDetalhesOrcamentoActivity extends AppCompatActivity {
	 

	String artcod = "", cemail = "", nomeenc = "", clicodenc = "", numeroenc = "", totalenc = "", ivaenc = "",baseenc = "";
	public static String pid, pidcli = "";
	public static String dataenc = "";// Data da encomenda
	public static String encser = "";
	public static String serie = "";
	String tenccodiva, codigocliente = "", nomecliente = "",  codigoartigo="",nomeartigo="",codigofamilia="",nomefamilia="";
	String estado, estadoenc;
	StringBuilder sb, sbemail, sbprinter;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	public static String priceline;
	EditText txtCusto, txtDesconto, txtIva, txtPrc;
	String nomedocumento = "Orcamento";
	BluetoothPrinter mPrinter;
	private WoosimPrnMng mPrnMng = null;
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			priceline = "0";
			finish();
			return true;
		case R.id.action_esconde:
			// Oculta Cabecalho
			final LinearLayout laycab = (LinearLayout) findViewById(R.id.laycab);
			if (laycab.getVisibility() == laycab.VISIBLE) {
				laycab.setVisibility(laycab.GONE);
			} else {
				laycab.setVisibility(laycab.VISIBLE);
			}
			return true;
		case R.id.ic_action_select_all:
			if (codigoartigo.length() > 0 && codigocliente.length() > 0  	&& codigofamilia.length() >= 0 && !estadoenc.equals("0")) {
				Intent intent = new Intent(getApplicationContext(),	AllProductsCorTamActivity.class);
				intent.putExtra("pidfam", codigofamilia);
				intent.putExtra("namefam", nomefamilia);
				intent.putExtra("pidcli", codigocliente);
				intent.putExtra("namecli", nomecliente);
				intent.putExtra("pid", pid);
				intent.putExtra("tabela", "taborc");
				startActivityForResult(intent, 100);
 
			}
			return true;
		case R.id.action_lista:
			if (codigocliente.length() > 0 && codigofamilia.length() > 0  && !estadoenc.equals("0")) {
				pidcli = codigocliente.toString();
				Intent intent = new Intent(getApplicationContext(),	AllProductsCorTamActivity.class);
				intent.putExtra("clicod", codigocliente);
				intent.putExtra("pidcli", codigocliente);
				intent.putExtra("clinom", nomecliente);	
				intent.putExtra("famcod", codigofamilia);	
				if (codigoartigo.length()>0) {
					intent.putExtra("artcod", artcod);
					intent.putExtra("pidart", codigoartigo);
					intent.putExtra("artdcr", nomeartigo);	
					intent.putExtra("artven", txtPrc.getText().toString().trim());
					intent.putExtra("artiva", txtIva.getText().toString().trim());
					intent.putExtra("artivacod", tenccodiva);
					intent.putExtra("artcst", txtCusto.getText().toString().trim());
					intent.putExtra("artdsc", txtDesconto.getText().toString().trim());
				} else {
					intent.putExtra("artcod", "");
					intent.putExtra("pidart", "");
					intent.putExtra("artdcr", "");	
					intent.putExtra("artven", "0");
					intent.putExtra("artiva", "0");
					intent.putExtra("artivacod", "0");
					intent.putExtra("artcst", "0");
					intent.putExtra("artdsc", "0");
				}
				intent.putExtra("tabela", "taborc");
				intent.putExtra("pid", pid);
				startActivityForResult(intent, 100);
			}
			return true;
		case R.id.action_email:
			break;

		case R.id.action_pdf:
			try {
				if (LoginActivity.dboffline.startsWith("0")) {
					if (pid.length() == 0 || estado.toString().startsWith("5")) {
						Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
						return false;
					}
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
			if (LoginActivity.dboffline.startsWith("1")) {
				DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '"
						+ sqlLiteral(LoginActivity.dbprofile)
						+ ""
						+ sqlLiteral(pid) + "') and serie like '" + sqlLiteral(serie)
						+ "' and encser like '" + sqlLiteral(encser) + "' "
						+ "group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";

				HashMap<String, String> cl1 = db.getTotalOrcamentos();
				if (cl1.size() == 0) {
					return false;
				}
				try {
					clicodenc = cl1.get("encclicod");
					nomeenc = cl1.get("encclinom");
					numeroenc = cl1.get("");
					dataenc = cl1.get("encdata");
					baseenc = cl1.get("encbase");
					ivaenc = cl1.get("enciva");
					totalenc = cl1.get("enctotal");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			String det1 = "";
			if (LoginActivity.dboffline.startsWith("1")) {
				det1 = DatabaseHandler.detalhes.toString();
			} else {
				det1 = sb.toString();
			}

			Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
			emailIntent1.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
			emailIntent1.putExtra(Intent.EXTRA_SUBJECT, nomedocumento);
			emailIntent1.setType("message/rfc822");
			emailIntent1.putExtra(
					Intent.EXTRA_TEXT,
							Html.fromHtml("<html>"						
									+ "<head></head><title></title><p><b>"
									+ nomedocumento
									+ ""
									+ clicodenc
									+ ""
									+ nomeenc
									+ "</p><p>DATA:     "
									+ dataenc
									+ ""
									+ nomedocumento
									+ ":    "
									+ numeroenc
									+ ""
									+ "".replace(" ", "")
									+ ""
									+ det1
									+ "<p>--------------------------------------------------------------------------------------------------</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>Total Iliquido ....:         "
									+ baseenc
									+ ""
									+ ivaenc
									+ "   Euros"
									+ "" + "</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>Total do Orçamento :         "
									+ totalenc
									+ "   Euros"
									+ "" + "</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>"
									+ "</p>"
									+ "-------------------------------------------------------"
									+ "<p>"
									+ "</p>"
									+ "<p>"
									+ "</p>"
									+ "<p>Obrigado pela preferencia.</p>"
									+ "</html>"
									
							));
			return true;

		case R.id.action_imprimir:
			try {
				if (				pid.length() == 0 ||			estado.toString().startsWith("5")) {
					AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Erro. Documento por finalizar. ");
					return false;
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				return false; // Device does not support Bluetooth
			} else {
				if (!bluetoothAdapter.isEnabled()) {
					// INFORMA AO UTILIZADOR PARA LIGAR O BLUETOOTH
					AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "Deve ligar o Bluetooth. ");
					return false;
				} else {

					StringBuilder cab = new StringBuilder();
					StringBuilder det = new StringBuilder();
					StringBuilder rod = new StringBuilder();

					
					
					det.append(LoginActivity.empnome).append("\n");
					det.append(LoginActivity.empmorada).append("\n");
					det.append(LoginActivity.empcodpostal).append("\n");
					det.append(LoginActivity.empcontrib).append("\n");
					det.append(LoginActivity.emptelefone).append("\n");
					det.append("Email: ").append(LoginActivity.empemail).append("\n");
						
					det.append("\n\n");
					det.append("Exmo.(s)");
					det.append("\n\n");

					if (LoginActivity.dboffline.startsWith("1")) {
						
						
						DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '"
								+ sqlLiteral(LoginActivity.dbprofile)
								+ ""
								+ sqlLiteral(pid) + "') and serie like '" + sqlLiteral(serie)
								+ "' and encser like '" + sqlLiteral(encser) + "' "
								+ "group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";

						HashMap<String, String> cl1 = db.getTotalOrcamentos();
						if (cl1.size() == 0) {
							return false;
						}
						try {
							clicodenc = cl1.get("encclicod");
							nomeenc = cl1.get("encclinom");
							numeroenc = cl1.get("");
							dataenc = cl1.get("encdata");
							baseenc = cl1.get("encbase");
							ivaenc = cl1.get("enciva");
							totalenc = cl1.get("enctotal");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					String BASE = String.format("", Float.parseFloat(baseenc));
					while (BASE.length() < 8) {
							BASE = " " + BASE;
					}

					String IVA = String.format("", Float.parseFloat(ivaenc));
					while (IVA.length() < 8) {
							IVA = " " + IVA;
					}

					String TOTAL = String.format("", Float.parseFloat(totalenc));
					while (TOTAL.length() < 8) {
							TOTAL = " " + TOTAL;
					}	
					
				
					det.append(nomeenc).append("\n");			
					det.append("Cliente No.: ").append(clicodenc).append("\n");
					det.append("\n");
					det.append("\n\n");
					det.append("\n\n");					
					det.append("DATA:").append("     ").append(dataenc).append("\n");
					det.append(nomedocumento).append(":").append("    ")
							.append(numeroenc);
					det.append("\n\n");
					
					det.append("---------------------------------------------");
					if (LoginActivity.papersize==4) {
						det.append("");	
					} else {
						det.append("\n");
						}
					
					det.append("Artigo               ");
					if (LoginActivity.papersize==4) {
						det.append("               ");	
					} 
					det.append("Qnt   Preco  Dsc   Total");
					det.append("");
					if (LoginActivity.papersize==4) {
						det.append("");	
					} else {
						det.append("\n");
					}
					
					if (LoginActivity.dboffline.startsWith("1")) { // SE NA ESTA OFFLINE
						det.append(DatabaseHandler.detalhesprinter.toString());
					} else {
						det.append(sbprinter);
					}
					det.append("");
					if (LoginActivity.papersize==4) {
						det.append("");	
					} else {
						det.append("\n");
					}

					det.append("\n\n");
					det.append("Total Iliquido ....:         ").append(BASE).append("   Euros").append("\n\n");
					det.append("Total Iva .........:         ").append(IVA).append("   Euros").append("\n\n");
					det.append("Total da Encomenda.:         ").append(TOTAL).append("   Euros").append("\n\n");
					det.append("\n\n");
					det.append("\n\n");
					det.append("\n\n");
					det.append("   ------------------------------");
					det.append("\n\n");
					det.append("            Assinatura");
					det.append("\n\n");
					det.append("\n\n");
					det.append("\n\n");
					det.append("\n\n");

					if (!LoginActivity.dbstrPrinter.startsWith("") && !LoginActivity.dbstrPrinter.startsWith("") && LoginActivity.dbstrPrinter.contains(":")) {
						if (LoginActivity.dbstrPrinter.contains(":")) {
							try {
								SharedPref.saveActivePrinter(this, 1);
								String addressPrinter = LoginActivity.dbstrPrinter.toString(); 
								// Cria o Gestor de impressoras
								MainScreenActivity.cab = cab;
								MainScreenActivity.det = det;
								MainScreenActivity.rod = rod;
								mPrnMng = printerFactory.createPrnMng(EditDetalhesOrcamentoActivity.this, addressPrinter, new TestPrinter(0, EditDetalhesOrcamentoActivity.this,"","","","","12345678","","12:30","SHORT","LONG",0.0,0.0,"23","0",""));
							} catch (Exception e) {
								Toast.makeText(EditDetalhesOrcamentoActivity.this,	e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					} else {
						mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
						if (LoginActivity.dbstrPrinter.startsWith("")
								|| !LoginActivity.dbstrPrinter.startsWith("")) {
							mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);
						} else if (LoginActivity.dbstrPrinter
								.startsWith("")) {
							mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
						}
						int iret = mPrinter.open();

						if (iret == 0) {
							String det2 = "";
							det2 += "" + "\n";
							mPrinter.send(Funcoes.convertToASCII2(det2));
							mPrinter.setPrinter(4);
							mPrinter.setPrinter(4);
							mPrinter.setPrinter(10, 80);
							mPrinter.send(new byte[] {});
							mPrinter.send(Funcoes.convertToASCII2("   \n"));
							mPrinter.send(new byte[] {});
							String det3 = det.toString() + "\n\n\n";
							mPrinter.send(Funcoes.convertToASCII2(det3));
							mPrinter.setPrinter(4);
							mPrinter.close();
							return true;
						} else if (iret == 2) {
							AppStatus.Mensagem(getApplicationContext(), "");
							return false;
						}
					}
				}
			}
			break;

		case R.id.action_calc:
			PackageManager p = getPackageManager();
			final List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			for (PackageInfo pi : p.getInstalledPackages(0)) {
				if (pi.packageName.toString().toLowerCase().contains("calcul")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("appName", pi.applicationInfo.loadLabel(p));
					map.put("packageName", pi.packageName);  
					items.add(map);
				}
			}
			if (items.size() >= 1) {
				  
					String packageName = (String) (items.get(0)). get("packageName");
					Intent i = p.getLaunchIntentForPackage(packageName);
					if (i != null) {
						 startActivity(i);
					}
	 
				return true;
			} else {
				AppStatus.Toast(EditDetalhesOrcamentoActivity.this, "N\u00e3o existe calculadora no sistema");
				return false;
			}
		default:
			return super.onOptionsItemSelected(item);
		}

		try {
			if (LoginActivity.dboffline.startsWith("0")) {
				if (				pid.length() == 0 ||				estado.toString().startsWith("5")) {
					Toast.makeText(getApplicationContext(), "Erro. Documento por finalizar. ", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}

		sbemail = new StringBuilder();
		if (LoginActivity.dboffline.startsWith("1")) {
			 
			DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE '"+sqlLiteral(codigocliente)+"' and dbprofile LIKE '" + sqlLiteral(LoginActivity.dbprofile) + "' ";
			HashMap<String, String> cl = db.getClientDetails();
			if (cl.size() != 0) {
				try {
					cemail = cl.get("email");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '"
					+ sqlLiteral(LoginActivity.dbprofile)
					+ ""
					+ sqlLiteral(pid) + "') and serie like '" + sqlLiteral(serie)
					+ "' and encser like '" + sqlLiteral(encser) + "' "
					+ "group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";
 
			HashMap<String, String> cl1 = db.getTotalOrcamentos();
			if (cl1.size() == 0) {
				return false;
			}
			try {
				clicodenc = cl1.get("encclicod");
				nomeenc = cl1.get("encclinom");
				numeroenc = cl1.get("");
				dataenc = cl1.get("encdata");
				baseenc = cl1.get("encbase");
				ivaenc = cl1.get("enciva");
				totalenc = cl1.get("enctotal");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		String det1 = "";
		if (LoginActivity.dboffline.startsWith("1")) {
			det1 = DatabaseHandler.detalhes.toString();
		} else {
			det1 = sb.toString();
		}

		sbemail.append(

				"<html><head></head><title></title><p><b>")
				.append(nomedocumento).append("").append("")
				.append("").append(nomeenc).append("").append("")
				.append("Cliente : ").append(clicodenc).append("")
				.append("").append("").append(LoginActivity.empcontrib)
				.append("").append("").append("").append(LoginActivity.emptelefone)
				.append("").append("").append("Email: ")
				.append(LoginActivity.empemail).append("").append("")
				.append("DATA:").append("     ").append(dataenc)
				.append("").append("").append(nomedocumento)
				.append(":").append("    ").append(numeroenc)
				.append("").append("")
				.append("-------------------------------------------------------")
				.append("").append("<table><tbody>")
				.append("").append("<td style=\"width: 250px;\">")
				.append("" + String.format("", "Artigo / Codigo")
						+ "")					.append("")					.append("<td style=\"width: 50px;\">")
				.append("" + String.format("", "") + "")
				.append("")					.append("<td style=\"width: 100px;\">")
				.append("" + String.format("", "P.Unit.") + "")
				.append("")					.append("<td style=\"width: 100px;\">")
				.append("" + String.format("", "") + "")
				.append("")					.append("<td style=\"width: 100px;\">")
				.append("" + String.format("", "Total") + "")					.append("").append("")
				.append("</tbody></table>").append("")
				.append("-------------------------------------------------------")
				.append("").append(det1).append("")
				.append("-------------------------------------------------------")					.append("").append("")
				.append("")
				.append("Total Iliquido ....:         ")
				.append(baseenc)
				.append("   Euros")
				.append("").append("").append("")
				.append("Total Iva .........:         ")
				.append(ivaenc)
				.append("   Euros")
				.append("").append("").append("")
				.append("Total do Or\u00e7amento :         ")
				.append(totalenc)
				.append("   Euros")
				.append("").append("").append("")
				.append("-------------------------------------------------------")					.append("")					.append("")					.append("")					.append("Obrigado pela preferencia.")					.append("")					.append("</html>");

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, nomedocumento);
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(sbemail.toString()));
		emailIntent.setType("text/html");

		if (cemail.length() != 0
				&& LoginActivity.emailuser.replace(" ", "").trim().length() > 0
				&& LoginActivity.emailuser.startsWith("comgestapp") == false) {
			sendEmail();
		} else {
			startActivity(Intent.createChooser(emailIntent, "Contas Correio :"));
		}
		return true;
	}

	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
