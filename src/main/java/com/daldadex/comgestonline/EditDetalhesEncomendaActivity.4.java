package com.daldadex.comgestonline;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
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

public class EditDetalhesEncomendaActivity extends AppCompatActivity {
    
    private WoosimPrnMng mPrnMng = null;

    BluetoothPrinter mPrinter;

    public static String pid;
    public static String priceline;

    public static String dataenc = "";
    public static String encser = "";
    public static String serie = "";
    public static String pidcli = "";

    EditText txtCusto,txtPrc,txtIva,txtDesconto;
    String artcod="";
    String estado,cemail="",nomeenc="",clicodenc="",numeroenc="",tenccodiva,totalenc="",ivaenc="",baseenc="";
    String codigocliente = "";
    String nomecliente = "";
    String codigoartigo = "";
    String nomeartigo = "";
    String codigofamilia = "";
    String nomefamilia = "";
    String estadoenc;
    String nomedocumento="Nota de Encomenda";

    StringBuilder sb, sbemail,sbprinter ;

    DatabaseHandler db = DatabaseHandler.getInstance(this);
    HashMap<String, String> enctot = new HashMap<String, String>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                priceline = "0";
                finish();
                return true;
            case R.id.action_imprimir:


                try {
                    if (pid.length() == 0 || estadoenc.toString().startsWith("5")) {
                        AppStatus.Toast(this, "Erro. Documento por finalizar. ");
                        return false;
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth == null) {
                    return false;
                } else {
                    if (!bluetooth.isEnabled()) {
                        AppStatus.Toast(this, "Deve ligar o Bluetooth. ");
                        return false;
                    }

                }


                StringBuilder sbcab = new StringBuilder();
                StringBuilder sbdet = new StringBuilder();
                StringBuilder sbrod = new StringBuilder();


                sbdet.append("\n");
                sbdet.append(LoginActivity.empnome).append("\n");
                sbdet.append(LoginActivity.empmorada).append("\n");
                sbdet.append(LoginActivity.empcodpostal).append("\n");
                sbdet.append("").append(LoginActivity.empcontrib).append("\n");
                sbdet.append("").append(LoginActivity.emptelefone).append("\n");
                sbdet.append("Email: ").append(LoginActivity.empemail).append("\n");
                sbdet.append("\n\n");
                sbdet.append("Exmo.(s)");
                sbdet.append("\n\n");


                if(LoginActivity.dboffline.startsWith("1")){
                    StringBuilder qry = new StringBuilder();
                    qry.append("SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +""+sqlText(pid)+"') and serie like '"+sqlText(serie)+"' and encser like '"+sqlText(encser)+"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ");

                    DatabaseHandler.myquery = qry.toString();

                    enctot = db.getTotalEncomendas();
                    if(enctot.size()==0){
                        return false;
                    }
                    try {

                    clicodenc = enctot.get("encclicod");
                    nomeenc = enctot.get("encclinom");
                    numeroenc = enctot.get("");
                    dataenc = enctot.get("encdata");
                    baseenc = enctot.get("encbase");
                    ivaenc = enctot.get("enciva");
                    totalenc = enctot.get("enctotal");}
                    catch(NullPointerException n){
                        n.printStackTrace();
                    }
                }

                String a = String.format("", Float.parseFloat(baseenc));
                while (a.length() < 8){
                    a = " "+a;
                }

                String b = String.format("", Float.parseFloat(ivaenc));
                while (b.length() < 8){
                    b = " "+b;
                }

                String c = String.format("", Float.parseFloat(totalenc));
                while (c.length() < 8){
                    c = " "+c;
                }


                sbdet.append(nomeenc).append("\n");
                sbdet.append("Cliente No.: ").append(clicodenc).append("\n");
                sbdet.append("\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("DATA:").append("     ").append(dataenc).append("\n");
                sbdet.append(nomedocumento).append(":").append("    ").append(numeroenc);
                sbdet.append("\n\n");
                sbdet.append("---------------------------------------------");
                if(LoginActivity.papersize==4){
                    sbdet.append("");
                }else{
                    sbdet.append("\n");
                }
                sbdet.append("Artigo               ");
                if(LoginActivity.papersize==4){
                    sbdet.append("               ");
                }
                sbdet.append("Qnt   Preco  Dsc   Total");
                sbdet.append("");
                if(LoginActivity.papersize==4){
                    sbdet.append("");
                }else{
                    sbdet.append("\n");
                }
                if(LoginActivity.dboffline.startsWith("1")){
                    sbdet.append(DatabaseHandler.detalhesprinter.toString());
                }else{
                    sbdet.append(sbprinter);
                }



                sbdet.append("");
                if(LoginActivity.papersize==4){
                    sbdet.append("");
                }else{
                    sbdet.append("\n");
                }
                sbdet.append("\n\n");



                sbdet.append("Total Iliquido ....:         ").append(a).append("   Euros").append("\n\n");
                sbdet.append("Total Iva .........:         ").append(b).append("   Euros").append("\n\n");
                sbdet.append("Total da Encomenda.:         ").append(c).append("   Euros").append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("   ------------------------------");
                sbdet.append("\n\n");
                sbdet.append("            Assinatura");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");
                sbdet.append("\n\n");



                int check;

                if (!LoginActivity.dbstrPrinter.startsWith("") && !LoginActivity.dbstrPrinter.startsWith("")
                        && LoginActivity.dbstrPrinter.contains(":")) {


                    if (LoginActivity.dbstrPrinter.contains(":")) {
                        try {
                            SharedPref.saveActivePrinter(this, 1);
                            String strAddr = LoginActivity.dbstrPrinter.toString();

                            MainScreenActivity.cab =sbcab;
                            MainScreenActivity.det =sbdet;
                            MainScreenActivity.rod =sbrod;

                            mPrnMng = printerFactory.createPrnMng(EditDetalhesEncomendaActivity.this, strAddr, new TestPrinter(0, this,"","", "", "","12345678", "", "12:30", "SHORT", "LONG",0.0,0.0,"23", "0", ""));

                        } catch (Exception e) {
                            Toast.makeText(EditDetalhesEncomendaActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                } else {
                    mPrinter = new BluetoothPrinter(LoginActivity.dbstrPrinter);
                    if (LoginActivity.dbstrPrinter.startsWith("") || !LoginActivity.dbstrPrinter.startsWith("")) {
                        mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.T9);
                    } else {
                        if (LoginActivity.dbstrPrinter.startsWith("")) {
                            mPrinter.setCurrentPrintType(BluetoothPrinter.PrinterType.TIII);
                        }
                    }

                    check = mPrinter.open();
                    if (check == 0) {
                        String printcopy;
                        printcopy="";
                        printcopy=printcopy+"\n";
                        mPrinter.send(Funcoes.convertToASCII2(printcopy));

                        mPrinter.setPrinter(4);
                        mPrinter.setPrinter(4);

                        mPrinter.setPrinter(10, 80);
                        mPrinter.send(new byte[]{});
                        mPrinter.send(Funcoes.convertToASCII2("   "+"\n"));
                        mPrinter.send(new byte[]{});
                        printcopy=sbdet.toString()+"\n\n\n";
                        mPrinter.send(Funcoes.convertToASCII2(printcopy));

                        mPrinter.setPrinter(4);


                        mPrinter.close();
                        return true;
                    } else if (check == 2) {

                        AppStatus.Mensagem(getApplicationContext(), "");
                        return false;
                    }
                }

                // falls through to the e-mail action
            case R.id.action_email:

                try {
                    if (LoginActivity.dboffline.startsWith("0") && (pid.length() == 0 || estado.toString().startsWith("5"))) {
                        Toast.makeText(getApplicationContext(),
                                "Erro. Documento por finalizar. ", Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                sbemail = new StringBuilder();

                if(LoginActivity.dboffline.startsWith("1")){
                    DatabaseHandler.myquery = "SELECT  * FROM tabcli WHERE pidcli LIKE '"+sqlText(codigocliente)+"' and dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +"' and CAST(tabcli.inativo as REAL)=0 ";

                    HashMap<String, String> client_details = db.getClientDetails();
                    if(client_details.size()!=0){
                        try {

                            cemail = client_details.get("email");

                        } catch (NullPointerException n) {
                            n.printStackTrace();
                        }
                    }

                    StringBuilder qry = new StringBuilder();
                    qry.append("SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +""+sqlText(pid)+"') and serie like '"+sqlText(serie)+"' and encser like '"+sqlText(encser)+"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ");
                    DatabaseHandler.myquery = qry.toString();
                    enctot = db.getTotalEncomendas();
                    if(enctot.size()==0){
                        return false;
                    }

                    try {
                        clicodenc = enctot.get("encclicod");
                        nomeenc = enctot.get("encclinom");
                        numeroenc = enctot.get("");
                        dataenc = enctot.get("encdata");
                        baseenc = enctot.get("encbase");
                        ivaenc = enctot.get("enciva");
                        totalenc = enctot.get("enctotal");
                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    }
                }




                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
                i.putExtra(Intent.EXTRA_SUBJECT,nomedocumento);

                String detalhes = LoginActivity.dboffline.startsWith("1")
                        ? DatabaseHandler.detalhes.toString()
                        : sb.toString();

                sbemail.append("<html><head></head>");
                sbemail.append("<title></title>");
                sbemail.append("<p><b>"+nomedocumento+"");
                sbemail.append("");
                sbemail.append(""+nomeenc+"");
                sbemail.append("");
                sbemail.append("Cliente : "+clicodenc+"");
                sbemail.append("");
                sbemail.append(""+LoginActivity.empcontrib+"");
                sbemail.append("");
                sbemail.append(""+LoginActivity.emptelefone+"");
                sbemail.append("");
                sbemail.append("Email: "+LoginActivity.empemail+"");
                sbemail.append("");
                sbemail.append("DATA:     "+dataenc+"");
                sbemail.append("");
                sbemail.append(""+nomedocumento+":    "+numeroenc+"");
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append("<table>");
                sbemail.append("<tbody>");
                sbemail.append("");
                sbemail.append("<td style=\"width: 250px;\">"+String.format("", "Artigo / Codigo")+"");
                sbemail.append("<td style=\"width: 50px;\">"+String.format("", "")+"");
                sbemail.append("<td style=\"width: 100px;\">"+String.format("", "P.Unit.")+"");
                sbemail.append("<td style=\"width: 100px;\">"+String.format("", "")+"");
                sbemail.append("<td style=\"width: 100px;\">"+String.format("", "Total")+"");
                sbemail.append("");
                sbemail.append("</tbody>");
                sbemail.append("</table>");
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append(detalhes);
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Total Iliquido ....:         "+baseenc+""+"   Euros");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Total Iva .........:         "+ivaenc+""+"   Euros");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Total da Encomenda :         "+totalenc+""+"   Euros");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("-------------------------------------------------------");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("");
                sbemail.append("Obrigado pela preferencia.");
                sbemail.append("");
                sbemail.append("</html>");

                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sbemail.toString()));
                i.setType("text/html");

                if (cemail.length() != 0 && LoginActivity.emailuser.replace(" ","").trim().length() >0
                        && !LoginActivity.emailuser.startsWith("comgestapp")) {
                    sendEmail();
                } else {
                    startActivity(Intent.createChooser(i, "Contas Correio :"));
                }


                return true;
            case R.id.action_pdf:


                try {
                    if (LoginActivity.dboffline.startsWith("0") && (pid.length() == 0 || estado.toString().startsWith("5"))) {
                        Toast.makeText(getApplicationContext(),
                                "Erro. Documento por finalizar. ", Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                if(LoginActivity.dboffline.startsWith("1")){
                    StringBuilder qry = new StringBuilder();
                    qry.append("SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ sqlText(LoginActivity.dbprofile) +""+sqlText(pid)+"') and serie like '"+sqlText(serie)+"' and encser like '"+sqlText(encser)+"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ");

                    DatabaseHandler.myquery = qry.toString();

                    enctot = db.getTotalEncomendas();
                    if(enctot.size()==0){
                        return false;
                    }

                    try {
                        clicodenc = enctot.get("encclicod");
                        nomeenc = enctot.get("encclinom");
                        numeroenc = enctot.get("");
                        dataenc = enctot.get("encdata");
                        baseenc = enctot.get("encbase");
                        ivaenc = enctot.get("enciva");
                        totalenc = enctot.get("enctotal");
                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    }
                }


                detalhes = LoginActivity.dboffline.startsWith("1")
                        ? DatabaseHandler.detalhes.toString()
                        : sb.toString();
                Intent in = new Intent(Intent.ACTION_SEND);

                in.putExtra(Intent.EXTRA_EMAIL, new String[] { cemail });
                in.putExtra(Intent.EXTRA_SUBJECT,nomedocumento);
                in.setType("message/rfc822");
                detalhes ="<html><head></head><title></title><p><b>"+nomedocumento+""+clicodenc+""+nomeenc+"</p><p>DATA:     "+dataenc+""+nomedocumento+":    "+numeroenc+"" +
                        "".replace(" ", "") +
                        "" +
                        detalhes+
                        "<p>--------------------------------------------------------------------------------------------------</p>" +
                        "<p></p>" +
                        "<p>Total Iliquido ....:         "+baseenc+""+ivaenc+
                        "   Euros</p>" +
                        "<p></p>" +
                        "<p>Total da Encomenda :         "+totalenc+
                        "   Euros</p>" +
                        "<p></p><p></p>" +
                        "-------------------------------------------------------" +
                        "<p></p><p></p>" +
                        "<p>Obrigado pela preferencia.</p>" +
                        "</html>";
                in.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(detalhes));

                return true;
            case R.id.action_esconde:

                LinearLayout laycab = (LinearLayout) findViewById(R.id.laycab);
                if (laycab.getVisibility() == View.VISIBLE) {
                    laycab.setVisibility(View.GONE);
                } else {
                    laycab.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.action_calc:
                ArrayList<HashMap<String, Object>> activityAppList = new ArrayList<HashMap<String, Object>>();

                PackageManager packageManager = getPackageManager();


                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                for (int e = 0; e < packageInfos.size(); e++) {
                    if (packageInfos.get(e).packageName.toString().toLowerCase().contains("calcul")) {
                        HashMap<String, Object> appMap = new HashMap<String, Object>();
                        appMap.put("appName", packageInfos.get(e).applicationInfo.loadLabel(packageManager));
                        appMap.put("packageName", packageInfos.get(e).packageName);
                        activityAppList.add(appMap);
                    }
                }
                if (activityAppList.size() >= 1) {
                    String name = (String) activityAppList.get(0).get("packageName");
                    Intent intent = packageManager.getLaunchIntentForPackage(name);
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    AppStatus.Toast(this, "Não existe calculadora no sistema");
                    return false;
                }

                return true;
            case R.id.action_lista:
                if(codigocliente.length() >0 && codigofamilia.length() >0  && !estadoenc.equals("0")) {
                    pidcli=codigocliente.toString();
                    Intent showDetail = new Intent(getApplicationContext(),AllProductsCorTamActivity.class);
                    showDetail.putExtra("clicod", codigocliente);
                    showDetail.putExtra("pidcli", codigocliente);
                    showDetail.putExtra("clinom", nomecliente);
                    showDetail.putExtra("famcod", codigofamilia);
                    if(codigoartigo.length() >0 ) {
                        showDetail.putExtra("artcod", artcod);
                        showDetail.putExtra("pidart", codigoartigo);
                        showDetail.putExtra("artdcr", nomeartigo);
                        showDetail.putExtra("artven", txtPrc.getText().toString().trim());
                        showDetail.putExtra("artiva", txtIva.getText().toString().trim());
                        showDetail.putExtra("artivacod", tenccodiva);
                        showDetail.putExtra("artcst", txtCusto.getText().toString().trim());
                        showDetail.putExtra("artdsc", txtDesconto.getText().toString().trim());

                    }else {
                        showDetail.putExtra("artcod", "");
                        showDetail.putExtra("pidart", "");
                        showDetail.putExtra("artdcr", "");
                        showDetail.putExtra("artven", "0");
                        showDetail.putExtra("artiva", "0");
                        showDetail.putExtra("artivacod", "0");
                        showDetail.putExtra("artcst", "0");
                        showDetail.putExtra("artdsc", "0");

                    }
                    showDetail.putExtra("tabela", "tabenc");
                    showDetail.putExtra("pid", pid);
                    startActivityForResult(showDetail, 100);
                }



                return true;

            case R.id.ic_action_select_all:
               if(codigoartigo.length() >0
                        && codigocliente.length() >0
                        && codigofamilia.length() >=0
                        &&  !estadoenc.equals("0")) {

                    Intent showfamDetail = new Intent(getApplicationContext(),AllProductsCatalogActivity.class);

                    showfamDetail.putExtra("pidfam", codigofamilia);
                    showfamDetail.putExtra("namefam", nomefamilia);
                    showfamDetail.putExtra("pidcli", codigocliente);
                    showfamDetail.putExtra("namecli", nomecliente);


                    showfamDetail.putExtra("pid", pid);
                    showfamDetail.putExtra("tabela", "tabenc");
                    startActivityForResult(showfamDetail, 100);
                }




                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }


}
