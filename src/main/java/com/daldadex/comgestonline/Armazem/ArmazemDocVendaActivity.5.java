package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Spinner;
import android.widget.TextView;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmazemDocVendaActivity extends AppCompatActivity {

    Spinner lista;
	EditText inputDestino;
	EditText inputVossaref;
	private ProgressDialog pDialog;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	String z ="";
	String clicod = "";
	String tipodoc  ="";
	int size = 0;
	String dborigem ="DocVenda";
	String dbtipo = "V";
	int success = 0 ;
	List<String> ArrayID = new ArrayList<String>();
	ListAdapter2Cor adapter;

	Cursor cursor = null;
	int linha = 0;
	Boolean suspended = false;

	String postBody = "";
	String postUrlVnd = LoginActivity.dbapi+"/api/DocumentoVenda";
	String resultado = "Erro ao integrar.";
	String resultado2= "Erro ao integrar.";
	String nota = "";
	String codarm;

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String myquery;


	/**
	 * Background Async Task to load the list of sales documents from the SQL server
	 * */
	class LoadListaDocSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the document list
		 * */
		protected String doInBackground(String... args) {

			SqlHandler sql = new SqlHandler();

			ArrayID = new ArrayList<String>();
			ArrayID = sql.getListDocVendas();

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the progress dialog
			pDialog.dismiss();

			// A list with exactly one entry is treated as having no documents. The dialog cannot
			// be cancelled, and its OK button closes the activity.
			if(ArrayID.size()== 1) {

				AlertDialog dialogo = new AlertDialog.Builder(ArmazemDocVendaActivity.this).create();
                dialogo.setTitle("Info!");

                dialogo.setMessage("Não existem documentos disponiveis para o seu utilizador!");
				dialogo.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialogo.setCancelable(false);
				dialogo.show();
			}else{
			// updating UI on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {

					CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ArmazemDocVendaActivity.this, ArrayID);

					lista.setAdapter(adapter);
					// The field is replaced only after the adapter has been built from the old
					// list, so the spinner keeps the loaded entries.
					ArrayID = new ArrayList<String>();

				}
			});
			}
		}
	}


	/**
	 * Builds a sales document from the rows in cursor, saves it as a text file in the export
	 * folder and posts it to postUrlVnd. cursor and codarm must be set before execute.
	 */
	class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
			pDialog.setMessage("Criando Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * builds the document JSON, saves it to a file and posts it to the API
		 * */
		protected String doInBackground(String... args) {

			// These fields are shared across runs, so they are reset here. onPostExecute reports
			// success only if success is still 1 and resultado is still empty.
			success = 1;
			resultado = "";
			resultado2 = "";
			try {


				linha = 0;

				String datahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());


				List<String> LISTproduto = new ArrayList<String>();

				JSONObject docjson = new JSONObject();

				JSONObject docmovs = new JSONObject();
				JSONObject parceiro = new JSONObject();
				JSONArray arraydocjson = new JSONArray();

				// first origin document reference found among the lines
				String trkorigi = "";

				if (cursor.moveToFirst()) {
					do {
						linha += 1;


						String produto = cursor.getString(7).trim();
						String quantidade = cursor.getString(1).trim();
						String barcode = cursor.getString(13).trim();

						String trkcode = cursor.getString(16).trim();
						// Only the text before the first " - " is used as transDocument. Without
						// that separator the whole value is used.
						String[] trkcodesplit = trkcode.split("\\ - ");

						String trackcode = cursor.getString(16).trim();
						// Column 16 is expected to hold a "#" followed by a mode. Mode "0"
						// suppresses the lot and origin fields below, and mode "2" adds the origin
						// document fields.
						String[] trackcodeSplit = trackcode.split("\\#");

						// Header fields are taken from the first row only, so later rows cannot
						// change the client, salesman or reference.
						if (linha == 1) {

							// "#" characters are removed from codarm, and the same warehouse is
							// used as outgoing, receipt and id.
							docjson.put("wharehouseOutgoing", codarm.replace("#",""));
							docjson.put("wharehouseReceipt", codarm.replace("#",""));
							docjson.put("wharehouseID", codarm.replace("#",""));
							docjson.put("transSerial", "");
							docjson.put("transDocument", trkcodesplit[0]);
							docjson.put("comments", nota);
							docjson.put("salesmanID", cursor.getString(10).trim());
							docjson.put("clientID", cursor.getString(15).trim());
							docjson.put("contractReferenceNumber", inputVossaref.getText().toString().trim());
							docjson.put("tenderID", "");
							docjson.put("paymentID", "");
							docjson.put("addressID","");

							docjson.put("suspended", suspended);



						}

						JSONObject produtoJson = new JSONObject();
						produtoJson.put("itemID", quantidade);
						// Removes the unit suffix from column 34 out of the description. For
						// example, "Agua (UN)" with unit "UN" becomes "Agua".
						produtoJson.put("description", cursor.getString(2).trim().replace(" (" + cursor.getString(34).trim() + ")", ""));
						produtoJson.put("barCode", barcode);
						produtoJson.put("quantity", produto);
						produtoJson.put("price", cursor.getString(14).trim());
						produtoJson.put("sizeID", "0");
						produtoJson.put("colorID", "0");
						produtoJson.put("DiscountPercent", cursor.getString(18).trim());
						produtoJson.put("wharehouseOutgoing", codarm.replace("#",""));
						produtoJson.put("wharehouseId", codarm.replace("#",""));
						produtoJson.put("wharehouseReceipt", codarm.replace("#",""));

						produtoJson.put("stockquantity", "0");
						produtoJson.put("unitOfSaleID", cursor.getString(34).trim());

						if (cursor.getString(3).trim().length() != 0 && !trackcodeSplit[1].equalsIgnoreCase("0")) {
							produtoJson.put("propriedade1", cursor.getString(3).trim());
							produtoJson.put("validade1", cursor.getString(4).trim());
						}

						if (cursor.getString(31).trim().length() != 0 && !trackcodeSplit[1].equalsIgnoreCase("0")) {

							String trkOriginal = cursor.getString(31).trim();
							// Column 31 is read as "document serial/number". For example, "FT
							// A/123" gives document "FT", serial "A" and number "123".
							String[] trkSplit = trkOriginal.split("\\ ");

							String trkhist = trkSplit[1];
							String[] trkhistSplit = trkhist.split("\\/");

							if (trackcodeSplit[1].equalsIgnoreCase("2")) {
								produtoJson.put("originTransDocument", trkSplit[0]);
								produtoJson.put("originTransSerial", trkhistSplit[0]);
								produtoJson.put("originTransDocNumber", trkhistSplit[1]);
								// The origin line id is sent with a leading minus sign.
								produtoJson.put("originLineItemID", "-" + cursor.getString(32).trim());
								// Only the first origin reference found among the lines is sent as
								// the document-level originatingON.
								if (trkorigi.length() == 0) {
									trkorigi = cursor.getString(31).trim();
								}
							}
						}

						arraydocjson.put(produtoJson);

						LISTproduto.add("{" + quantidade + "," + produto + "}");


					} while (cursor.moveToNext());
				}

				// originatingON is sent only when at least one line had mode "2" and a non-empty
				// column 31.
				if (trkorigi.length() != 0) {
					docjson.put("originatingON", trkorigi);
				}

				docjson.put("lines", arraydocjson);

				JSONArray arrl = new JSONArray();
				arrl.put(docmovs);

				Log.e("List",LISTproduto.toString());

				postBody = docjson.toString();

				// Create JSON file
				try {
					// Create backup directory if it doesn't exist
					File backupDir = new File(LoginActivity.PATH_BACKUP);
					if (!backupDir.exists()) {
						backupDir.mkdirs();
					}

					// Create export directory if it doesn't exist
					File exportDir = new File(LoginActivity.PATH_EXPORT);
					if (!exportDir.exists()) {
						exportDir.mkdirs();
					}

					// Get current date and time
					String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());

					Log.d("Path",exportDir + currentDateTime + ".txt");

					// Create export file
					File exportFile = new File(exportDir + "/" + currentDateTime + ".txt");
					FileWriter exportWriter = new FileWriter(exportFile);
					exportWriter.write(docjson.toString());
					exportWriter.close();

				} catch (IOException e) {
					e.printStackTrace();
					// A failed file write marks the run as failed, but the document is still
					// posted below.
					success = 0;
				}

				System.out.println("JSON file created: " + docjson);

			} catch (JSONException e) {
				e.printStackTrace();
				resultado = e.getMessage();
				success = 0;
			}


			// The post runs even if building or saving failed. In that case success is already 0,
			// so onPostExecute reports an error whatever the reply is.
			try {
				resultado2 = AppStatus.post(postUrlVnd, postBody);
				// A reply that arrives as a quoted JSON string is unescaped and cut down to its
				// outer braces. For example, "{\"a\":1}" becomes {"a":1}.
				if(resultado2.startsWith("\"{")) {
					resultado2 = resultado2.replaceAll("[\\\\]{1}[\"]{1}", "\"");
					resultado2 = resultado2.substring(resultado2.indexOf("{"), resultado2.lastIndexOf("}") + 1);
				}
				try {
					JSONObject jObj = new JSONObject(resultado2);
					String obj1 = jObj.getString("TransSerial");
					String obj2 = jObj.getString("TransDocument");
					String obj3 = jObj.getString("TransDocNumber");
					PrintingActivity.nomecliente = jObj.getJSONObject("Entity").getString("OrganizationName");
					PrintingActivity.moradacliente =jObj.getJSONObject("Entity").getString("AddressLine1");
					PrintingActivity.localcliente =jObj.getJSONObject("Entity").getString("PostalCode");
					// A number returned as a decimal is shown without ".0". For example, "123.0"
					// becomes "123".
					obj3 = obj3.replace(".0", "");
					// The document id has the form serial/document/number. It is also handed to
					// PrintingActivity for the label.
					resultado2 = obj1 + "/" + obj2 + "/" + obj3;
					PrintingActivity.documento = resultado2;
					resultado = "";

					DatabaseHandler.myquery= LoginActivity.dbprofile;

					db.updateestadoDocEnt("0", clicod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());

					LogtoFile.add(datah.format(new Date())+" : Criado o documento : "+resultado2);



				} catch (JSONException e) {
					e.printStackTrace();
					resultado = e.getMessage();
					success = 0;
					// When the reply is not a JSON object, the exception text is trimmed so that
					// mainly the server's own message remains.
					if (resultado.contains("String cannot be converted")) {
						resultado = resultado.replace("Value", "-");
						resultado = resultado.replace(" of type java.lang.String cannot be converted to JSONObject", "");
						resultado = resultado.replace(resultado2.replaceAll("\"", ""),"");
					}
				}


			} catch (IOException e) {
				e.printStackTrace();
				resultado = e.getMessage();
				success = 0;
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the progress dialog
			pDialog.dismiss();

			Log.d("Response JSON", resultado2);
			if (success == 1 && resultado.equals("")) {

				// Local movement lines are deleted only after a confirmed integration.
				db.deletedocMov(LoginActivity.dbprofile,clicod.trim(), "", dbtipo);


				CarregaUltimasLinhasNif();




				// The label prompt appears only when both a printer address and a printer type are
				// configured. Otherwise only a success message is shown.
				if (ArmazemActivity.impip.length() != 0 && ArmazemActivity.imptipo.length() != 0) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(ArmazemDocVendaActivity.this);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogView = inflater.inflate(R.layout.dialog_new_simnao, null);
						builder.setView(dialogView);
						builder.setCancelable(true);

						final AlertDialog alertDialog = builder.create();

						LinearLayout laybutton = (LinearLayout) dialogView.findViewById(R.id.laybutton);
						laybutton.setWeightSum(2.0f);

						TextView msg = (TextView) dialogView.findViewById(R.id.tv_message);
						TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
						TextView B1 = (TextView) dialogView.findViewById(R.id.btn_ok);
						TextView B2 = (TextView) dialogView.findViewById(R.id.btnNo);
						TextView B3 = (TextView) dialogView.findViewById(R.id.btnOther);
						B3.setVisibility(View.GONE);
						B3.setText("");
						msg.setText("Documento integrado com Sucesso.\r\n" + resultado2 + resultado + "\r\n\r\nDeseja imprimir etiqueta?");
						EditText ed = (EditText) dialogView.findViewById(R.id.ed_text1);
						ed.setVisibility(View.GONE);

						//set listeners
						B1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
								// A type starting with "0" opens PrintingActivity and one starting
								// with "1" opens XprintActivity. Any other type closes the dialog
								// without printing.
								if (ArmazemActivity.imptipo.startsWith("0")) {
									Intent myIntent = new Intent(getApplicationContext(), PrintingActivity.class);
									myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
									myIntent.putExtra("ip", ArmazemActivity.impip);
									myIntent.putExtra("quantidade", "1");
									myIntent.putExtra("auto", "1");
									startActivity(myIntent);
								} else if (ArmazemActivity.imptipo.startsWith("1")) {

									Intent myIntent = new Intent(getApplicationContext(), XprintActivity.class);
									myIntent.putExtra("modelo", ArmazemActivity.impmodelo);
									myIntent.putExtra("ip", ArmazemActivity.impip);
									myIntent.putExtra("quantidade", "1");
									myIntent.putExtra("auto", "1");
									startActivity(myIntent);
								}
							}
						});

						B2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();

							}
						});

						B3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});


						alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						alertDialog.setCancelable(false);
						alertDialog.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AppStatus.Ok(ArmazemDocVendaActivity.this);
					z = "Documento integrado com Sucesso.\r\n\r\n" + resultado2;
					Mensagem();
				}


			} else {
				AppStatus.Wrong(ArmazemDocVendaActivity.this);
				z = "Erro ao Integrar.\r\nRecebido : " + resultado + " : " + resultado2;
				Mensagem();
				releaseWakeLock();
			}


		}


	}

}
