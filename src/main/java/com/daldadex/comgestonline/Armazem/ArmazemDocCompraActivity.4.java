package com.daldadex.comgestonline.Armazem;

import android.annotation.SuppressLint;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmazemDocCompraActivity extends AppCompatActivity {

    EditText inputDestino, inputVossaref;
    String z="", forcod="", tipodoc="", codarm,myquery,dborigem="DocEntrada";
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    int success = 0;
    Cursor cursor=null;
    int linha=0;
    Boolean suspended=false;
    String postBody = "";
    String postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda";
    String resultado = "Erro ao integrar.", resultado2 = "Erro ao integrar.", nota = "";
    private ProgressDialog pDialog;
    String dbtipo = "E";
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    /**
     * Builds a purchase document from the rows of cursor, posts it to postUrlVnd, and on success
     * deletes the local lines and offers a label print. The cursor must already be open and
     * positioned on this document's lines before execute is called.
     */
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancellable so the user cannot leave the screen while the post is
            // running.
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("Criando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Success and both result strings are reset on every run. onPostExecute treats the run
            // as good only when success is still 1 and resultado is empty.
            success=1;
            resultado="";
            resultado2="";
            try {
                linha=0;
                SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String datas = dfs.format(new Date());
                SimpleDateFormat dfs2 = new SimpleDateFormat("yyyy-MM-dd");
                String datas2 = dfs2.format(new Date());
                SimpleDateFormat dfs3 = new SimpleDateFormat("HH:mm:ss");
                String datas3 = dfs3.format(new Date());

                List<String> List = new ArrayList<String>();

                JSONObject JObject = new JSONObject();
                JSONObject JObject2 = new JSONObject();
                JSONObject JObject3 = new JSONObject();
                JSONArray JArray = new JSONArray();
                JSONArray JArray2 = new JSONArray();

                if (cursor.moveToFirst()) {
                    do {
                        linha++;
                        String qt = cursor.getString(7).trim();
                        String tt = cursor.getString(1).trim();
                        String barcode = cursor.getString(13).trim();
                        String nomdocori = cursor.getString(16).trim();
                        // Only the part before the first " - " is sent as transDocument, so "ABC -
                        // 45" gives "ABC". A name without the separator is sent whole.
                        String numdocori[] = nomdocori.split("\\ - ");

                        // Document header is filled from the first line only
                        if (linha==1){
                            JObject.put("wharehouseOutgoing", codarm.replace("#", ""));
                            JObject.put("wharehouseReceipt", codarm.replace("#", "")); //Armazem de Receçao

                            JObject.put("wharehouseID", codarm.replace("#", "")); //Armazem de Entrada
                            JObject.put("transSerial", "");
                            JObject.put("transDocument", numdocori[0]); //Documento Original
                            JObject.put("comments", nota);
                            JObject.put("salesmanID", cursor.getString(10).trim()); //Vendedor
                            JObject.put("clientID", cursor.getString(15).trim()); //Cliente
                            JObject.put("contractReferenceNumber", inputVossaref.getText().toString().trim()); //Vossa Ref.                           
                            JObject.put("tenderID", "");
                            JObject.put("paymentID", "");
                            JObject.put("addressID", "");
                            JObject.put("suspended", suspended);     
                        }
                        
                        JSONObject JObject5 = new JSONObject();
                        JObject5.put("itemID", tt);
                        String asa=cursor.getString(2).trim();
                        // Strips the trailing unit in brackets from the description. With unit
                        // "UN", "Parafuso (UN)" becomes "Parafuso".
                        JObject5.put("description", asa.replace(" ("+cursor.getString(34).trim()+")","")); //Descr do produto
                        JObject5.put("barCode", barcode);
                        JObject5.put("quantity", qt); //Quantidade
                        JObject5.put("price", cursor.getString(14).trim()); //Preço                           
                        JObject5.put("sizeID", "0");  //Tam.                          
                        JObject5.put("colorID", "0"); //Cor                          
                        JObject5.put("DiscountPercent", cursor.getString(18).trim()); //Desc.1  
                        JObject5.put("wharehouseOutgoing", codarm.replace("#", "")); //Armazem Saida
                        JObject5.put("wharehouseId", codarm.replace("#", "")); //Armazem Entrada
                        JObject5.put("wharehouseReceipt", codarm.replace("#", "")); //Armazem Entrada
                        JObject5.put("stockquantity", "0");
                        JObject5.put("unitOfSaleID", cursor.getString(34).trim()); ///Unidade
                        // Property and validity are sent only when column 3 has text, so lines
                        // without a lot carry neither key.
                        if (cursor.getString(3).trim().length()!=0){
                            JObject5.put("propriedade1", cursor.getString(3).trim()); //Propriedade 1
                            JObject5.put("validade1", cursor.getString(4).trim()); ///Validade 1
                        }

                        JArray.put(JObject5);
                        List.add("{"+tt+","+qt+"}");
                        // The loop ends when the cursor has no next row. Every row becomes exactly
                        // one entry in lines.
                        boolean hasNext = cursor.moveToNext();
                        if (!hasNext) break;
                    } while (true);
                }

                JObject.put("lines", JArray);
                JArray2.put(JObject3);

                Log.e("List", List.toString());

                postBody=JObject.toString();

                try {
                    File path = new File(LoginActivity.PATH_BACKUP);
                    if (!path.exists())
                        path.mkdirs();
                    File mypath2 = new File(LoginActivity.PATH_EXPORT);
                    if (!mypath2.exists())
                        mypath2.mkdirs();

                    String nf;
                    // Hyphens replace the colons of the time so the timestamp can serve as a file
                    // name.
                    nf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());

                    Log.d("Path",mypath2 + nf + ".txt");
                    File jsonF = new File(mypath2 + "/" + nf + ".txt");
                    FileWriter file = new FileWriter(jsonF);
                    file.write(JObject.toString());
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed export sets success to 0 but leaves resultado empty. The post still
                    // runs, yet onPostExecute reports the run as an error.
                    success=0;
                }

                System.out.println("JSON file created: " + JObject);

            } catch (JSONException e) {
                e.printStackTrace();
                resultado=e.getMessage();
                success=0;
            }

            try {         
                resultado2=AppStatus.post(postUrlVnd,postBody);
                // Some responses arrive as a JSON-quoted string with escaped quotes. Each \" is
                // turned back into a quote, then the text from the first { to the last } is kept.
                // For example, "{\"A\":1}" in quotes becomes {"A":1}.
                if (resultado2.startsWith("\"{")){
                    resultado2=resultado2.replaceAll("[\\\\]{1}[\"]{1}","\"");
                    resultado2=resultado2.substring(resultado2.indexOf("{"),resultado2.lastIndexOf("}")+1);
                }
                try {

                    JSONObject JObject = new JSONObject(resultado2);
                    String TransSerial = JObject.getString("TransSerial");
                    String TransDocument = JObject.getString("TransDocument");
                    String TransDocNumber = JObject.getString("TransDocNumber");
                    JSONObject JObject2 = JObject.getJSONObject("Entity");
                    PrintingActivity.nomecliente = JObject2.getString("OrganizationName");
                    PrintingActivity.moradacliente = JObject2.getString("AddressLine1");
                    PrintingActivity.localcliente = JObject2.getString("PostalCode");
                    // Removes every ".0" from the number, so a number rendered as "125.0" shows as
                    // "125".
                    resultado2 = TransSerial+"/"+TransDocument+"/"+TransDocNumber.replace(".0","");
                    PrintingActivity.documento = resultado2;
                    resultado="";
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    // The local document is marked with state "0" only after the server reply
                    // parsed into serial, document and number.
                    db.updateestadoDocEnt("0", forcod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
                    LogtoFile.add(datah.format(new Date()) + " : Criado o documento : " + resultado2);

                } catch (JSONException e) {
                    e.printStackTrace();
                    resultado=e.getMessage();
                    success=0;
                    // Shortens the org.json message "Value ... of type java.lang.String cannot be
                    // converted to JSONObject" for display. The server text is removed from it
                    // because resultado2 is already shown beside it.
                    if (resultado.contains("String cannot be converted")){
                        resultado = resultado.replace("Value", "-");
                        resultado = resultado.replace(" of type java.lang.String cannot be converted to JSONObject", "");
                        resultado=resultado.replace(resultado2.replaceAll("\"",""), "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                resultado=e.getMessage();
                success=0;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            Log.d("Response JSON",resultado2);
            if (success==1 && resultado.equals("")) {
                // Local lines of this supplier are deleted only on the success path, so a failed
                // post keeps them for another try.
                db.deletedocMov(LoginActivity.dbprofile, forcod.trim(), "", dbtipo); //Apaga as linhas deste doc.
                CarregaUltimasLinhasNif();
                // The label prompt appears only when both printer IP and printer type are set.
                // Otherwise a plain success message is shown.
                if (ArmazemActivity.impip.length()!=0 && ArmazemActivity.imptipo.length()!=0) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ArmazemDocCompraActivity.this);
                        @SuppressLint("InflateParams") View view = ((LayoutInflater) ArmazemDocCompraActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_new_simnao, null);
                        builder.setView(view);
                        builder.setCancelable(true);
                        final AlertDialog alertDialog = builder.create();

                        LinearLayout laytexte = view.findViewById(R.id.laybutton);
                        // Weight sum 2 because the third button is hidden, so Yes and No share the
                        // row.
                        laytexte.setWeightSum(2);
                        TextView tv_message = view.findViewById(R.id.tv_message);
                        TextView tvTitle = view.findViewById(R.id.tvTitle);

                        TextView btn_ok = view.findViewById(R.id.btn_ok);
                        TextView btn_no = view.findViewById(R.id.btnNo);
                        TextView btn_other = view.findViewById(R.id.btnOther);
                        btn_other.setVisibility(View.GONE);
                        btn_other.setText("");

                        tv_message.setText("Documento integrado com Sucesso.\r\n"+resultado2+resultado+"\r\n\r\nDeseja imprimir etiqueta?");
                        EditText t1 = view.findViewById(R.id.ed_text1);
                        t1.setVisibility(View.GONE);

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // A type starting with "0" opens PrintingActivity and one starting
                                // with "1" opens XprintActivity. Any other type closes the dialog
                                // without printing.
                                if (ArmazemActivity.imptipo.startsWith("0")) {
                                    Intent myintent = new Intent(getApplicationContext(), PrintingActivity.class);
                                    myintent.putExtra("modelo", ArmazemActivity.impmodelo);
                                    myintent.putExtra("ip", ArmazemActivity.impip);
                                    myintent.putExtra("quantidade", "1");
                                    myintent.putExtra("auto", "1");
                                    startActivity(myintent);
                                } else if (ArmazemActivity.imptipo.startsWith("1")) {
                                    Intent myintent = new Intent(getApplicationContext(), XprintActivity.class);
                                    myintent.putExtra("modelo", ArmazemActivity.impmodelo);
                                    myintent.putExtra("ip", ArmazemActivity.impip);
                                    myintent.putExtra("quantidade", "1");
                                    myintent.putExtra("auto", "1");
                                    startActivity(myintent);
                                }
                            }
                        });
                        btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        btn_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // This overrides the builder's cancelable flag, so the dialog closes only
                        // through its buttons.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    AppStatus.Ok(ArmazemDocCompraActivity.this);
                    z="Documento integrado com Sucesso.\r\n\r\n"+resultado2;
                    Mensagem();
                }

            }else{
                AppStatus.Wrong(ArmazemDocCompraActivity.this);
                z="Erro ao Integrar.\r\nRecebido : "+resultado+" : "+resultado2;
                Mensagem();
                // releaseWakeLock is called only on this failure path.
                releaseWakeLock();
            }
        }

    }

}
