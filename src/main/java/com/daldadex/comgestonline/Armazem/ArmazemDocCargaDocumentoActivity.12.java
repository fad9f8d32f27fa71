package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {

	String myquery;
	private ProgressDialog pDialog;
	Statement s;
	String tipo = "SC";
	String postBody = "";
	String postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda";
	String nota = "", tipomov = "", z = "";
	int fechadocori = 1;
	int success = 0;
	Cursor cursor = null;
	int linha = 0;
	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String resultado = "Erro ao integrar.", resultado2 = "Erro ao integrar.";
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	// Builds the sales document JSON from the cursor rows, saves a copy to a file,
	// posts it to the API and shows the result.
	class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

		/**
		 * The progress dialog cannot be cancelled, so input stays blocked until onPostExecute
		 * dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
			pDialog.setMessage("Criando Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// State lives in activity fields, so it is reset on every run.
			success = 1;
			resultado = "";
			resultado2 = "";
			try {

				linha = 0;
				String dataf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String datahoraf = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String horaf = new SimpleDateFormat("HH:mm:ss").format(new Date());

				List<String> list = new ArrayList<String>();

				JSONObject json = new JSONObject();
				JSONObject dados1 = new JSONObject();
				JSONObject dados2 = new JSONObject();
				JSONArray dados3 = new JSONArray();


					if (cursor.moveToFirst()) {
						while (true) {
							linha += 1;
							// recebe dados
							String[] camposmov = cursor.getString(16).trim().split("\\ - ");
							String quantidade = cursor.getString(7).trim();
							String artigo = cursor.getString(1).trim();
							String cod1 = cursor.getString(13).trim();
							// Header fields come only from the first row; later rows add lines
							// only.
							if (linha == 1) {
								dados1.put("wharehouseOutgoing", LoginActivity.lojatrab);
								dados1.put("wharehouseReceipt", LoginActivity.lojatrab);
								dados1.put("wharehouseID", LoginActivity.lojatrab);
								dados1.put("transSerial", camposmov[8]);
								dados1.put("transDocument", camposmov[7]);
								dados1.put("comments", nota);
								dados1.put("salesmanID", cursor.getString(10).trim());
								dados1.put("clientID", cursor.getString(15).trim());

								dados1.put("contractReferenceNumber", camposmov[6]);
								dados1.put("tenderID", camposmov[3]);
								dados1.put("paymentID", camposmov[4]);
								dados1.put("addressID", camposmov[5]);
								if (!camposmov[9].equalsIgnoreCase("0")) {
									camposmov[9].equalsIgnoreCase("1");
								}

								dados1.put("canceladocorigem", fechadocori);
								if (!tipomov.equalsIgnoreCase("Venda")) {
									dados1.put("suspended", false);
								}
							}
							// preenche linhas
							dados2 = new JSONObject();

							dados2.put("itemID", artigo);

							// The unit is dropped from the description, e.g. "Caixa (UN)" with
							// unit "UN" becomes "Caixa".
							dados2.put("description", cursor.getString(2).trim().replace(" (" + cursor.getString(34).trim() + ")" , ""));
							dados2.put("barCode", cod1);
							dados2.put("quantity", quantidade);
							dados2.put("price", cursor.getString(14).trim());
							dados2.put("sizeID", "0");
							dados2.put("colorID", "0");
							dados2.put("DiscountPercent", cursor.getString(18).trim());

							dados2.put("wharehouseOutgoing", LoginActivity.lojatrab);
							dados2.put("wharehouseId",  LoginActivity.lojatrab);
							dados2.put("wharehouseReceipt", LoginActivity.lojatrab);
							dados2.put("stockquantity", "0");

							dados2.put("unitOfSaleID", cursor.getString(34).trim() );

							// Lot data is sent only when column 3 is non-empty; outside "Venda" a
							// blank expiry in column 4 falls back to today as yyyy-MM-dd.
							if (cursor.getString(3).trim().length() != 0) {
								// lote
								dados2.put("propriedade1", cursor.getString(3).trim());
								if (!tipomov.equalsIgnoreCase("Venda")) {
									SimpleDateFormat fdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									dados2.put("validade1",
											cursor.getString(4).trim()
													.length() > 0 ? cursor
													.getString(4).trim() : fdf
													.format(new Date())
													.toString());
								}

							}

							dados2.put("originTransDocument",
									camposmov[1]);
							dados2.put("originTransSerial", camposmov[0]);
							dados2.put("originTransDocNumber", camposmov[2]);
							dados2.put("originLineItemID", cursor.getString(32).trim());

							dados3.put(dados2);

							// Entries look like "{item,quantity}" and are used only for the log.
							String verifica = "{" + artigo + "," + quantidade
									+ "}";
							list.add(verifica);

							if (!cursor.moveToNext()){
								break;
							}
						}
					}

					dados1.put("lines", dados3);
					json = dados1;
					dados3 = new JSONArray();
					dados3.put(dados2);



					Log.e("List", list.toString());
					postBody = json.toString();

					try {
						File file1 = new File(LoginActivity.PATH_BACKUP);
						if (!file1.exists()) {
							file1.mkdirs();
						}

						File file2 = new File(LoginActivity.PATH_EXPORT);
						if (!file2.exists()) {
							file2.mkdirs();
						}

						// The time part uses dashes so the name has no colons; two sends within
						// the same second write to the same file.
						String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());

						String path = file2 + timeStamp + ".txt";

						Log.d("Path", path);
						File myFile = new File(file2+ "/" +timeStamp+".txt");
						FileWriter writer = new FileWriter(myFile);
						writer.write(json.toString());
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed backup only clears the flag; the post still follows.
						success=0;
					}

					System.out.println("JSON file created: "+json);

			} catch (JSONException e) {
				e.printStackTrace();
				resultado = e.getMessage();

				success=0;
			}

			// The post runs even when building the JSON or writing the file failed, sending
			// whatever postBody holds at that point.
			try {

				resultado2 = AppStatus.post(postUrlVnd, postBody);
				// The API can return the JSON encoded as a string, e.g. "{\"A\":1}" with outer
				// quotes; escaped quotes are unescaped and the text is cut to the outermost
				// braces, giving {"A":1}.
				if (resultado2.startsWith("\"{")) {
					resultado2 = resultado2.replaceAll("[\\\\]{1}[\"]{1}",
							"\"");
					resultado2 = resultado2.substring(
							resultado2.indexOf("{"),
							resultado2.lastIndexOf("}") + 1);
				}

				try {
					JSONObject obj2 = new JSONObject(resultado2);

					String serie = obj2.getString("TransSerial");
					String tipo = obj2.getString("TransDocument");
					String numero = obj2.getString("TransDocNumber");
					// Customer and document data are stored before the print prompt, which can
					// open PrintingActivity.
					PrintingActivity.nomecliente = obj2.getJSONObject("Entity").getString("OrganizationName");
					PrintingActivity.moradacliente = obj2.getJSONObject("Entity").getString("AddressLine1");
					PrintingActivity.localcliente = obj2.getJSONObject("Entity").getString("PostalCode");

					// The number arrives as a decimal text, e.g. serie "A", tipo "FT", numero
					// "15.0" gives "A/FT/15".
					resultado2 = serie + "/" + tipo + "/"
							+ numero.replace(".0", "");
					PrintingActivity.documento = resultado2;
					resultado = "";
					DatabaseHandler.myquery = LoginActivity.dbprofile;
					LogtoFile.add(datah.format(new Date()) + " : Criado o documento : "+ resultado2);

				} catch (JSONException e) {
					e.printStackTrace();
					resultado = e.getMessage();

					success=0;
					// Reduces the parser message so the dialog shows a shorter error instead of
					// the full exception text.
					if (resultado.contains("String cannot be converted")) {
						resultado = resultado.replace("Value", "-");
						resultado = resultado.replace(
								" of type java.lang.String cannot be converted to JSONObject",
								"");
						resultado = resultado.replace(resultado2.replaceAll("\"", ""),
								"");
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				resultado = e.getMessage();

				success=0;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			Log.d("Response JSON", resultado2);

			// Success needs both the flag and an empty resultado; resultado is cleared only after
			// the response parsed.
			if (success == 1 && resultado.equals("")) {

				// This is the field tipo ("SC"), not the TransDocument read from the response,
				// because that local exists only inside doInBackground; local movement rows of
				// that type are removed once the document is accepted.
				db.deletedocMovTipo(LoginActivity.dbprofile,tipo);
				CarregaLinhas();

				// se tem impressora

				if(ArmazemActivity.impip.length() != 0 && ArmazemActivity.imptipo.length() != 0) {

					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ArmazemDocCargaDocumentoActivity.this);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View promptsView = inflater
								.inflate(R.layout.dialog_new_simnao, null);

						builder.setView(promptsView);

						builder.setCancelable(true);

						final AlertDialog alertDialog = builder.create();

						LinearLayout laybutton = (LinearLayout) promptsView.findViewById(R.id.laybutton);
						// Weight sum 2 fits the two buttons left visible once btnOther is hidden.
						laybutton.setWeightSum(2f);

						TextView tv_message = (TextView) promptsView
								.findViewById(R.id.tv_message);
						TextView tv_title = (TextView) promptsView
								.findViewById(R.id.tvTitle);
						TextView bt_ok = (TextView) promptsView
								.findViewById(R.id.btn_ok);
						TextView bt_nao = (TextView) promptsView
								.findViewById(R.id.btnNo);
						TextView bt_outro = (TextView) promptsView
								.findViewById(R.id.btnOther);
						bt_outro.setVisibility(View.GONE);
						bt_outro.setText("");
						tv_message.setText("Documento integrado com Sucesso." + "\r\n" + resultado2 + resultado + "\r\n" +"\r\n" + "Deseja imprimir etiqueta?" );
						EditText red = (EditText) promptsView
								.findViewById(R.id.ed_text1);
						red.setVisibility(View.GONE);

						bt_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();

								// Type starting with "0" opens PrintingActivity, "1" opens
								// XprintActivity, any other value prints nothing.
								if(ArmazemActivity.imptipo.startsWith("0")){
									Intent icliente = new Intent(getApplicationContext(), PrintingActivity.class);
									icliente.putExtra("modelo", ArmazemActivity.impmodelo);
									icliente.putExtra("ip",ArmazemActivity.impip);
									icliente.putExtra("quantidade","1");
									icliente.putExtra("auto","1");
									startActivity(icliente);
								}else{
									if(ArmazemActivity.imptipo.startsWith("1")){
										Intent icliente = new Intent(getApplicationContext(), XprintActivity.class);
										icliente.putExtra("modelo", ArmazemActivity.impmodelo);
										icliente.putExtra("ip",ArmazemActivity.impip);
										icliente.putExtra("quantidade","1");
										icliente.putExtra("auto","1");
										startActivity(icliente);
									}
								}
							}
						});

						bt_nao.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();

							}
						});

						bt_outro.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});

						// -- fix bg
						alertDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));

						// Applied after create, so the Back key does not close it; only the
						// buttons do.
						alertDialog.setCancelable(false);

						alertDialog.show();
					} catch (Exception err) {
						err.printStackTrace();
					}


				}else{
						AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
						z = "Documento integrado com Sucesso."
								+ "\r\n" + "\r\n" + resultado2;
						Mensagem();
					}

			} else {
				// The text "null" in either result also triggers sendEmail before the error is
				// shown.
				if(resultado.contains("null") || resultado2.contains("null")){
					sendEmail();
				}
				AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
				AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Erro ao Integrar."
						+ "\r\nRecebido : " + resultado+" : "+resultado2);
			}
			// Runs on success and failure alike.
			releaseWakeLock();
		}
	}



}
