package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Edits the lines of an order. Each added article, or note, is inserted as a row of tabenc keyed
 * by profile, serie, encser, encnum and enclin.
 */
public class EditDetalhesEncomendaActivity extends AppCompatActivity {

	/**
	 * These statics are shared by every instance and kept across visits, so callers set them
	 * before opening the screen.
	 */
	public static String encser = "";
	public static String serie = "";
	public static String dataenc = "";

	ImageButton btnFiltro;
	TextView demb;
	TextView maxdsc;
	EditText txtDesconto;
	EditText txtNota;
	EditText txtCusto;
	EditText txtPrc;
	EditText txtQnt;
	Spinner spinner;
	String estadoenc;
	StringBuilder sbemail;


	public static EditText txtFiltro;

	public static String voltei = "0";



	public static String priceline;

	public static String pidcli = "";

	public static int encnova = 1;

	String unidade = "";

	public static String maxlin = "0";
	public static String maxnum = "0";
	public static String pid;

	public static EditText txtFiltroProduto;

	int consulta = 0;


	public static String filial = "0";

	float qntemb = 1;
	float factor = 1;

	String cemail = "";
	String msg = "";
	/**
	 * The pattern keeps at most three decimals and no grouping, so 1/3 becomes "0.333" and 2.50
	 * becomes "2.5". The decimal separator follows the default locale, hence the comma
	 * replacements below.
	 */
	DecimalFormat df = new DecimalFormat("#####.###");
	boolean flagart = false;
	String plafond = "";
	int bloqueado = 0;

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Voltei R:", voltei);
		Log.e("Pid:", pid);
		Log.e("Consulta:", String.valueOf(consulta));
		// A nonzero consulta skips the reload for one resume and is reset here, so the next resume
		// reloads again.
		if (consulta == 0) {
			if (pid.length() > 0 || (pid.length() > 0 & voltei.startsWith("1"))) {
				btnFiltro.setEnabled(false);
				txtFiltro.setEnabled(false);
				btnFiltro.setVisibility(View.GONE);
				txtFiltro.setVisibility(View.GONE);
				txtFiltroProduto.setText("");
				txtNota.setText("");
				demb.setText("");
				maxdsc.setText("0");
				txtDesconto.setText("0");
				txtFiltroProduto.requestFocus();
				CarregaLinhas();
			}
		} else {
			consulta = 0;
		}
	}




	public void lancalinha() {

		// Code 1 stops new orders. Code 2 only shows the message and goes on. Both checks apply
		// only while no order is open (pid empty).
		if (bloqueado == 1 && pid.length() == 0) {
			AppStatus.Mensagem(EditDetalhesEncomendaActivity.this, plafond);
		} else {
			if (bloqueado == 2 && pid.length() == 0) {
				AppStatus.Mensagem(EditDetalhesEncomendaActivity.this, plafond);
			}

			// Non-sage connectors scale the typed quantity by the package quantity before it is
			// read into qtty below. For example, 2 packs of 6 become 12. Sage connectors use
			// factor instead, further down.
			if (!LoginActivity.dbconnector.startsWith("sage")) {
				if (Float.parseFloat(txtQnt.getText().toString()) > 0) {
					if (qntemb > 0) {
						txtQnt.setText(String.valueOf(df.format(Float.parseFloat(txtQnt.getText().toString()) * qntemb)));
					}
				}
			}

			String familia = spinner.getSelectedItem().toString();
			String qtty = txtQnt.getText().toString();
			String preco = txtPrc.getText().toString();
			String desconto = txtDesconto.getText().toString();
			String nota = txtNota.getText().toString();
			String nomecli = nomecliente.toString();



			if (codigocliente.length() > 0 & !estadoenc.equals("0")) {

				if (qtty.length() > 0 & codigoartigo.length() >0 & codigocliente.length() > 0 & codigofamilia.length() > 0 & !estadoenc.equals("0")) {
					flagart = false;

					try{
						if (nomeartigo.toString().length() == 0) {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this, "Tem que escolher um Artigo.");
							return;
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
					}
					try{
						if(nomecli.toString().startsWith("Indique Cliente")) {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this, "Escolha o Cliente.");
							return;
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						if(familia.toString().startsWith("Familia") & LoginActivity.dboffline.startsWith("0") ) {
							AppStatus.Toast(EditDetalhesEncomendaActivity.this, "Escolha a Familia.");
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						if (qtty.length() == 0) {
							AppStatus.Mensagem(getApplicationContext(), "Quantidade Inválida.");
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						desconto.length();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try{
						if (preco.length() == 0) {
							AppStatus.Mensagem(getApplicationContext(), "Preço Unitário Inválida.");
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}

				if (LoginActivity.dboffline.startsWith("1")) {

					// An empty pid starts a new order. Its number is the highest encnum for this
					// profile, serie and encser plus one, and its first line is 1.
					if (pid.length() == 0) {
						encnova = 1;
						DatabaseHandler.myquery = "select COALESCE(MAX(encnum), 0) as encnum" +
								" from tabenc " +
								"where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and " +
								"serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);

						// db.max() is called right after DatabaseHandler.myquery is assigned; keep
						// the assignment and the call together.
						HashMap<String, String> encnum = db.max();

						if (encnum.size() != 0) {
							try {
								maxnum = encnum.get("conta");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							maxnum = String.valueOf(Integer.parseInt(maxnum)+1);
							// Storing the new number in pid makes every following line take the
							// existing-order branch and land in the same order.
							pid = maxnum;
						} else {
							maxnum = "1";
							pid = "1";
						}
						maxlin = "1";
					} else {
						// For an existing order the next line number is the current highest enclin
						// plus one, and dataenc is kept as its date.
						encnova = 0;
						maxnum = pid;
						DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin" +
								" from tabenc " +
								"where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and " +
								"encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie = " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
						HashMap<String, String> encnum = db.max();

						if (encnum.size() != 0) {
							try {
								maxlin = encnum.get("conta");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							maxlin = String.valueOf(Integer.parseInt(maxlin)+1);
						} else {
							maxlin = "1";
						}
					}

					tencclicod = codigocliente.toString();
					pidcli = codigocliente.toString();

					queryValues = new HashMap<String, String>();

					queryValuesn = new HashMap<String, String>();

					if (txtQnt.getText().toString().trim().length() > 0 && codigoartigo.trim().length() > 0) {

						// Only sage connectors reach this scaling, so a quantity is never
						// multiplied by both qntemb and factor. qtty is re-read so later checks
						// see the scaled value.
						if (LoginActivity.dbconnector.startsWith("sage")) {
							if (factor > 0) {
								if (Float.parseFloat(txtQnt.getText().toString()) > 0) {
									txtQnt.setText(String.valueOf(df.format(factor * Float.parseFloat(txtQnt.getText().toString().trim()))));
									qtty = txtQnt.getText().toString().trim();
								}
							}
						}

						// With ivaencomenda "S" the typed price includes tax, so the net price is
						// price / (1 + rate/100). For example, 12.3 at 23% gives 10, and with qty
						// 2 and discount 10 the base is 10*2*0.9 = 18, tax 4.14 and total 22.14.
						if (LoginActivity.ivaencomenda.startsWith("S")) {
                        /*peso TOTAL QUANTIDADE MENOS O VALOR DO DESCONTO APLICADO A QUANTIDADE*/
							tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) / (1 + ((Float.parseFloat(tenctaxiva.trim()) / 100))))).replaceAll(",", ".");
							float peso = (Float.parseFloat(tencprcalt) * (Float.parseFloat(txtQnt.getText().toString().trim()))) - (Float.parseFloat(tencprcalt) * (Float.parseFloat(txtQnt.getText().toString().trim()))) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100);
                        /*VALOR DA QUANTIDADE MENOS O VALOR DO DESCONTO APLICADO A QUANTIDADE*/
							float pesoi = (Float.parseFloat(tencprcalt) * (Float.parseFloat(txtQnt.getText().toString().trim()))) - (Float.parseFloat(tencprcalt) * (Float.parseFloat(txtQnt.getText().toString().trim()))) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100);

							float pesoit = pesoi * ((Float.parseFloat(tenctaxiva.trim()) / 100));
							float tota = pesoit + peso;

						/*TOTAL DA LINHA*/
							queryValues.put("encser", encser);
							queryValues.put("serie", serie);
							queryValues.put("encnum", maxnum.trim());
							queryValues.put("encref", tencref.trim());
							queryValues.put("encnome", nomeartigo);
							queryValues.put("encqnt", txtQnt.getText().toString().trim().replaceAll(",", "."));
							queryValues.put("encpciva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()))).replaceAll(",", "."));
							queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));
							queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
							queryValues.put("encds1", encds1.replaceAll(",","."));
							queryValues.put("encds2", encds2.replaceAll(",","."));
							queryValues.put("encds0", encds0.replaceAll(",","."));
							queryValues.put("enctotal", (String.valueOf(df.format(tota))).replaceAll(",", "."));
							queryValues.put("encbase", String.valueOf(df.format(peso)).replaceAll(",", "."));
							queryValues.put("enciva", String.valueOf(df.format(pesoit)).replaceAll(",", "."));
							queryValues.put("enctaxiva", tenctaxiva.trim());
							queryValues.put("enccodiva", tenccodiva.trim());
							queryValues.put("encclicod", tencclicod.trim());
							queryValues.put("encclinom", nomecliente);
							// New orders are stamped with today's date as yyyy-MM-dd; existing
							// ones reuse dataenc.
							if (encnova == 1) {
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String onlyDate = simpleDateFormat.format(new Date());
								queryValues.put("encdata", onlyDate);
							} else {
								queryValues.put("encdata", dataenc);
							}

							// An empty cost is stored as "0" rather than an empty string.
							String custo = txtCusto.getText().toString().trim();
							if (custo.length() == 0) {
								custo = "0";
							}
							queryValues.put("enccst", custo);
							queryValues.put("enclin", maxlin.trim());
							queryValues.put("encestado", "9");
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("enccor", "");
							queryValues.put("enctam", "");
							queryValues.put("encfil", filial);
							queryValues.put("encuni", unidade);
							queryValues.put("factor", String.valueOf(factor));
							queryValues.put("enclot", "");
							queryValues.put("encobs", nota);

						} else {
							// Here the typed price excludes tax and tencprcalt holds the gross
							// price. For example, 10 at 23% gives 12.3, and with qty 2 and
							// discount 10 the base is 18 and the total 22.14.
							tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * (1 + ((Float.parseFloat(tenctaxiva.trim()) / 100)))));
							float peso = Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtQnt.getText().toString().trim())) - (Float.parseFloat(txtPrc.getText().toString().trim()) * (Float.parseFloat(txtQnt.getText().toString().trim()))) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100);
							float pesoit = peso * ((Float.parseFloat(tenctaxiva.trim()) / 100));
							float tota = pesoit + peso;


					/*TOTAL DA LINHA*/
							queryValues.put("encser", encser);
							queryValues.put("serie", serie);
							queryValues.put("encnum", maxnum.trim());
							queryValues.put("encref", tencref.trim());
							queryValues.put("encnome", nomeartigo);
							queryValues.put("encqnt", txtQnt.getText().toString().trim().replaceAll(",", "."));
							queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
							queryValues.put("encpsiva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString()))).replaceAll(",", "."));
							queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
							queryValues.put("encds1", encds1.replaceAll(",","."));
							queryValues.put("encds2", encds2.replaceAll(",","."));
							queryValues.put("encds0", encds0.replaceAll(",","."));
							queryValues.put("enctotal", (String.valueOf(df.format(tota))).replaceAll(",", "."));
							queryValues.put("encbase", String.valueOf(df.format(peso)).replaceAll(",", "."));
							queryValues.put("enciva", String.valueOf(df.format(pesoit)).replaceAll(",", "."));
							queryValues.put("enctaxiva", tenctaxiva.trim());
							queryValues.put("enccodiva", tenccodiva.trim());
							queryValues.put("encclicod", tencclicod.trim());
							queryValues.put("encclinom", nomecliente);
							if (encnova == 1) {
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String onlyDate = simpleDateFormat.format(new Date());
								queryValues.put("encdata", onlyDate);
							} else {
								queryValues.put("encdata", dataenc);
							}
							String custo = txtCusto.getText().toString().trim();
							if (custo.length() == 0) {
								custo = "0";
							}
							queryValues.put("enccst", custo);
							queryValues.put("enclin", maxlin.trim());
							queryValues.put("encestado", "9");
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("enccor", "");
							queryValues.put("enctam", "");
							queryValues.put("encfil", filial);
							queryValues.put("encuni", unidade);
							queryValues.put("factor", String.valueOf(factor));
							queryValues.put("enclot", "");
							queryValues.put("encobs", nota);
						}
						new CustomToast();
						CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Artigo Adicionado. " + maxnum + " " + maxlin);
						db.insertlinhaEnc(queryValues);
					} else {
						new CustomToast();
						CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Faltam dados.");
					}

					if (nota.length() > 0 && (!LoginActivity.dbconnector.startsWith("3bcsql") || (LoginActivity.dbconnector.startsWith("3bcsql") && codigoartigo.trim().length() == 0))) {

						DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin" +
								" from tabenc " +
								"where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and " +
								"encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie = " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
						HashMap<String, String> encnum = db.max();

						if (encnum.size() != 0) {
							try {
								maxlin = encnum.get("conta");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							maxlin = String.valueOf(Integer.parseInt(maxlin)+1);
						} else {
							maxlin = "1";
						}

						queryValuesn.put("encser", encser);
						queryValuesn.put("serie", serie);
						queryValuesn.put("encnum", maxnum.trim());
						queryValuesn.put("encref", "*");
						queryValuesn.put("encnome", nota);
						queryValuesn.put("encqnt", "0");
						queryValuesn.put("encpciva", "0");
						queryValuesn.put("encpsiva", "0");
						queryValuesn.put("encdesc", "0");
						queryValuesn.put("encds1", "0");
						queryValuesn.put("encds2", "0");
						queryValuesn.put("encds0", "0");
						queryValuesn.put("enctotal", "0");
						queryValuesn.put("encbase", "0");
						queryValuesn.put("enciva", "0");
						queryValuesn.put("enctaxiva", "0");
						queryValuesn.put("enccodiva", "0");
						queryValuesn.put("encclicod", tencclicod.trim());
						queryValuesn.put("encclinom", nomecliente);
						if (encnova == 1) {
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							String onlyDate = simpleDateFormat.format(new Date());
							queryValuesn.put("encdata", onlyDate);
						} else {
							queryValuesn.put("encdata", dataenc);
						}
						queryValuesn.put("enccst", "0");
						queryValuesn.put("enclin", maxlin.trim());
						queryValuesn.put("encestado", "9");
						queryValuesn.put("dbprofile", LoginActivity.dbprofile);
						queryValuesn.put("enccor", "");
						queryValuesn.put("enctam", "");
						queryValuesn.put("encfil", filial);
						queryValuesn.put("encuni", "");
						queryValuesn.put("factor", "1");
						queryValuesn.put("enclot", "");
						queryValuesn.put("encobs", "");

						new CustomToast();
						CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Comentário Adicionado.");
						db.insertlinhaEnc(queryValuesn);
					}

					// After a line is added the form is reset for the next one: quantity 1,
					// discount 0, and the extra discounts cleared.
					if (pid.length() > 0) {
						btnFiltro.setEnabled(false);
						txtFiltro.setEnabled(false);
						btnFiltro.setVisibility(View.GONE);
						txtFiltro.setVisibility(View.GONE);
						txtFiltroProduto.setText("");
						txtQnt.setText("1");
						txtPrc.setText("");
						txtNota.setText("");
						demb.setText("");
						maxdsc.setText("0");
						txtDesconto.setText("0");
						encds1 = "0";
						encds2 = "0";
						txtFiltroProduto.requestFocus();
					}
					// voltei "1" marks that a line was added during this visit; it is static, so
					// it outlives this instance.
					voltei = "1";

					CarregaLinhas();

					if (msg.trim().length() != 0) {
						AppStatus.Mensagem(EditDetalhesEncomendaActivity.this, msg);
					}
				} else {
					new CustomToast();
					CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "ONLINE");
				}
			} else {
				new CustomToast();
				CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Não pode alterar este documento.");
			}
		}
	}

	private void sendEmail() {

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Enviando Email");
		dialog.setMessage("Aguarde");
		dialog.show();


		// Sending runs off the main thread, since the mail call does network work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String muser = MainScreenActivity.muser;
					String mpass = MainScreenActivity.mpass;

					// Credentials from LoginActivity replace the defaults only when both user and
					// password are non-blank after spaces are removed.
					if (LoginActivity.emailuser.replace(" ", "").trim().length() > 0 && LoginActivity.emailpass.replace(" ", "").trim().length() > 0) {
						muser = LoginActivity.emailuser.replace(" ", "").trim();
						mpass = LoginActivity.emailpass.replace(" ", "").trim();
					}

					GMailSenderV3 sender = new GMailSenderV3(muser, mpass);
					sender.sendMail("Encomenda Registada",
							sbemail.toString(),
							muser,
							cemail,
							"text/html",
							"", "");

					dialog.dismiss();

				} catch (Exception e) {
					Log.e("mylog", "Error: " + e.getMessage());
					LogtoFile.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + ": Erro ao enviar email." + ": " + e.toString());
				}
			}
		}).start();
	}



	String tencref, tencclicod, tencprcalt, tenctaxiva, tenccodiva;

	String encds1 = "0";
	String encds2 = "0";
	String encds0 = "0";


	private void sendmsg(String msg) {

		PackageManager packageManager = getPackageManager();
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// Throws NameNotFoundException when WhatsApp is not installed
			packageManager.getPackageInfo("com.whatsapp",
					PackageManager.GET_META_DATA);
			// setPackage restricts the share to WhatsApp; the check above ensures it is installed.
			i.setPackage("com.whatsapp");
			i.putExtra(Intent.EXTRA_TEXT, msg);

			startActivity(Intent.createChooser(i, "Partilhar..."));
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(EditDetalhesEncomendaActivity.this, "WhatsApp não está instalado.", Toast.LENGTH_SHORT)
					.show();
		}

	}


	/**
	 * Created when the activity object is constructed, with this activity as the context.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	@Override
	public void onBackPressed() {
		// The filter fields are static, so they are cleared here to avoid carrying them into the
		// next visit.
		priceline = "0";
		txtFiltro.setText("");
		txtFiltroProduto.setText("");
		finish();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_detalhes_doc, menu);
		menu.findItem(R.id.ic_action_select_all).setVisible(false);
		menu.findItem(R.id.action_calc).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	String codigocliente = "";
	String nomecliente = "";
	String codigoartigo = "";
	String nomeartigo = "";
	String codigofamilia = "";


	HashMap<String, String> queryValues, queryValuesn;


}
